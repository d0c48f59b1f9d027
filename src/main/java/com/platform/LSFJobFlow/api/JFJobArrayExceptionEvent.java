package com.platform.LSFJobFlow.api;

import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 *  JobArrayException Event class contains the definition of the event.
 */
public class JFJobArrayExceptionEvent extends JFEvent
{

public static final String EVENT_GENERATOR_TYPE = "jobarray_except";
    
// Exception type values
/**
 *  Constant that defines the "Miss Scheduled Exception" event for job array.
 */
public static final int MISSCHEDULE = 0;
/**
 *  Constant that defines the "Start Failed Exception" event for job array.
 */
public static final int START_FAILED = 1;
/**
 *  Constant that defines the "Cannot Run Exception" event for job array.
 */
public static final int CANNOT_RUN = 2;
/**
 *  Constant that defines the "Run Over Minutes Exception" event for job array.
 */
public static final int OVERRUN = 3;
/**
 *  Constant that defines the "Run Less Minutes Exception" event for job array.
 */
public static final int UNDERRUN = 4;

/**
 *  Stores the type of exception: Misschedule, StartFailed, 
 *  CannotRun, Overrun, or Underrun
 */
private int m_exceptType = -1;
private String m_eventParent = "";
String m_jobArrName = "";
JFJobArray m_jobArrRef = null;
int m_value = 0;              // Not required for Misschedule, Startfailed, 
                              // and Cannotrun.

/**  
 *  Constructs a Job Array Exception Event for the given Job Array and type
 *  of exception specified. Overrun or Underrun require a time in minutes,
 *  so the third argument should be used for those exception types. 
 *  @param jobArr The Job Array on which the Exception Event will be defined.
 *  @param type The type of exception defined by the event, i.e.
 *  JFJoArrayExceptionEvent.MISSCHEDULE.
 *  @throws NullPointerException If the Job Array is null.
 *  @throws IllegalArguementException If the type of exception is invalid, or
 *  if it requires a time value.
 */
public JFJobArrayExceptionEvent (JFJobArray jobArr, int type)
{
    if (jobArr == null)
        throw new NullPointerException (
            JFResource.getString ("EVENT_NULL"));
    // Overrun and Underrun are rejected here because they need a minutes value. Use the
    // three-argument constructor for them.
    switch (type)
    {
        case MISSCHEDULE:
        case START_FAILED:
        case CANNOT_RUN:
            m_exceptType = type;
            m_jobArrRef = jobArr;
            break;
        case UNDERRUN:
        case OVERRUN:
            throw new IllegalArgumentException (JFResource.getString
                ("EXCEPT_INIT_TYPE"));
        default:
            throw new IllegalArgumentException (
                JFResource.getString ("EXCEPT_INVALID_TYPE"));
    }
}

/**  
 *  Constructs a Job Array exception event for the given type of exception
 *  specified and time in minutes.
 *  @param jobArr The Job Array on which the Exception Event will be defined.
 *  @param type The type of exception defined by the event, i.e.
 *  JFJobArrayExceptionEvent.OVERRUN.
 *  @param value The time in minutes used in the Overrun or Underrun event.
 *  @throws NullPointerException If the Job array is null.
 *  @see JFJobArray
 */
public JFJobArrayExceptionEvent (JFJobArray jobArr, int type, int value)
{
    if (jobArr == null)
        throw new NullPointerException (
            JFResource.getString ("EVENT_NULL"));

    // The type is stored without checking it against the constants above.
    m_exceptType = type;
    m_jobArrRef = jobArr;
    m_value = value;
}

/**  
 *  Returns the event type for this Exception Event, which will be one of the 
 *  event types defined at the top of this class, i.e.
 *  JFJobArrayExceptionEvent.START_FAILED.
 *  @return The type of exception defined by this event.
 */
public int getEventType()
{
    return m_exceptType;
}

/**  
 *  Returns the Job Array in the JobFlow definition that matches the Job Array 
 *  on which the Exception Event is defined.
 *  @return The Job Array on which the Exception Event is defined.
 *  @see JFJobArray
 */
public JFJobArray getEventJobArray()
{
    return m_jobArrRef;
}

/**  
 *  Returns the time value in minutes for the Overrun or Underrun Exception
 *  Event.
 *  @return The time in minutes that the event is defined for.
 *  @throws IllegalStateException if the Exception Event is not of type 
 *  JFJobArrayExceptionEvent.OVERRUN or JFJobArrayExceptionEvent.UNDERRUN.
 */
public int getValue()
{
    // m_value means something only for Overrun and Underrun, so reading it for any other type
    // throws.
    if (m_exceptType == OVERRUN ||
        m_exceptType == UNDERRUN)
        return m_value;
    else
        throw new IllegalStateException (
            JFResource.getString ("EXCEPT_TIME_REQD"));
}

/**
 * m_exceptType stays -1 until initFromDefinition or a constructor sets it.
 */
public JFJobArrayExceptionEvent ()
{
}

/*
 * Returns the string identifying the Event-type of this Exception Event.
 * @return The identifier for Exception-type events.
 */
public String getEventGeneratorType()
{
    return(EVENT_GENERATOR_TYPE);
}

/**
 * Parses "Type,JobArrayName[,minutes]", for example "Overrun, arr1, 30" gives OVERRUN, "arr1" and
 * 30. Tokens are trimmed and the type is matched ignoring case. Minutes are read only for Overrun
 * and Underrun.
 */
public void initFromDefinition(String definition)
    throws
        JFException
{
    if (definition == null)
        throw new NullPointerException (
            JFResource.getString ("EVENT_DEFN_NULL"));
    try
    {
        StringTokenizer elements = new StringTokenizer
            (definition, ",");
        String evType = elements.nextToken().trim();
        // A type not listed here leaves m_exceptType as it was, so no minutes token is read for
        // it.
        if (evType.equalsIgnoreCase ("Misschedule"))
            m_exceptType = MISSCHEDULE;
        else if (evType.equalsIgnoreCase ("StartFailed"))
            m_exceptType = START_FAILED;
        else if (evType.equalsIgnoreCase ("CannotRun"))
            m_exceptType = CANNOT_RUN;
        else if (evType.equalsIgnoreCase ("Overrun"))
            m_exceptType = OVERRUN;
        else if (evType.equalsIgnoreCase ("Underrun"))
            m_exceptType = UNDERRUN;

        m_jobArrName = elements.nextToken().trim();

        if (m_exceptType == OVERRUN ||
            m_exceptType == UNDERRUN)
            m_value = Integer.valueOf(elements.nextToken().trim()).intValue();
    }
    catch (NumberFormatException nfe)
    {
        // Reached only when the minutes token is not an integer.
        throw new JFException (JFResource.getString ("EXCEPT_DEFN_NAN"));
    }
    catch (NoSuchElementException nse)
    {
        // A missing type, name or minutes token ends up here.
        throw new JFException (JFResource.getString ("EVENT_DEFN_INC"));
    }
}

public String generateDefinition()
{
    StringBuffer defn = new StringBuffer (10);

    defn.append (eventType());
    // With parent "flow" and job array "arr1" this writes ",flow:arr1".
    defn.append ("," + getFullWorkItemName());
    if (m_exceptType == OVERRUN ||
        m_exceptType == UNDERRUN)
        defn.append ("," + m_value);

    // The parent prefix is cleared once used, so it applies to this one definition only. Call
    // setParentName again before each generateDefinition if the prefix is needed.
    m_eventParent = "";
    return defn.toString();
}

String getFullWorkItemName()
{
    return m_eventParent + exceptJobArrName();
}

private String eventType()
{
    // These tokens must stay the same as those initFromDefinition accepts, or a generated
    // definition will not parse back.
    switch (m_exceptType)
    {
        case MISSCHEDULE:
            return "Misschedule";
        case START_FAILED:
            return "StartFailed";
        case CANNOT_RUN:
            return "CannotRun";
        case OVERRUN:
            return "Overrun";
        case UNDERRUN:
            return "Underrun";
        default:
            return "";
    }
}

private String eventTypeString()
{
    switch (m_exceptType)
    {
        case MISSCHEDULE:
            return JFResource.getString ("Misschedule");
        case START_FAILED:
            return JFResource.getString ("StartFailed");
        case CANNOT_RUN:
            return JFResource.getString ("CannotRun");
        case OVERRUN:
            return JFResource.getString ("Overrun");
        case UNDERRUN:
            return JFResource.getString ("Underrun");
        default:
            return "";
    }
}

private String eventTypeDesc()
{
    switch (m_exceptType)
    {
        case MISSCHEDULE:
            return JFResource.getString ("EVENT_DESC_MISSCHEDULE");
        case START_FAILED:
            return JFResource.getString ("EVENT_DESC_START_FAILED");
        case CANNOT_RUN:
            return JFResource.getString ("EVENT_DESC_CANNOT_RUN");
        case OVERRUN:
            return JFResource.getString ("EVENT_DESC_OVERRUN");
        case UNDERRUN:
            return JFResource.getString ("EVENT_DESC_UNDERRUN");
        default:
            return "";
    }
}

String exceptJobArrName()
{
    // A referenced job array takes precedence. The name parsed from a definition is used only when
    // no object has been set.
    return m_jobArrRef != null ? m_jobArrRef.getName() : m_jobArrName;
}

void setJobArrayName (String name)
{
    // if object exists, change in there 
    if (m_jobArrRef != null)
        m_jobArrRef.setName (name);
    // fallback
    m_jobArrName = name;
}

void setParentName (String parent)
{
    // An empty parent leaves any earlier prefix in place rather than clearing it.
    if (!parent.equals(""))
        m_eventParent = parent + ":";
}

String getParentName()
{
    return m_eventParent;
}

/*
 * Provide brief string describing exception-event.
 */
public String toString()
{
    return ("Job Array: " + exceptJobArrName() + " " +
        eventTypeString() + " " + JFResource.getString ("Exception"));
}

/**
 *  Returns a string containing a description of the event.
 *  @return The description of the event.
 */
public String getEventTypeDescription()
{
    String description;
    switch (m_exceptType)
    {
    case OVERRUN:
    case UNDERRUN:
        String fmt = JFResource.getString ("OVER_OR_UNDER_RUN_MINUTES");
        MessageFormat mfmt = new MessageFormat (fmt);
        Object[] msgArg =
        {
            eventTypeDesc(),              // Event Clause
            String.valueOf(m_value)      // time
        };
        description = mfmt.format (msgArg);
        break;
    default:
        description = eventTypeDesc();
        break;
    }
    return description;
}

/**
 *  Sets the target object to which the event refers.
 *  @param obj The target object
 */
public void setEventObject(Object obj)
{
    // Anything that is not a JFJobArray throws ClassCastException here.
    m_jobArrRef = (JFJobArray)obj;
}

public String getExpression()
{
    String retval = "";
    // For a type that is not one of the constants, the expression stays empty.
    switch (m_exceptType)
    {
        case MISSCHEDULE:
            retval = "Misses schedule";
            break;
        case START_FAILED:
            retval = "Fails to start";
            break;
        case CANNOT_RUN:
            retval = "Cannot run";
            break;
        case OVERRUN:
            retval = "Runs > " + m_value + " min";
            break;
        case UNDERRUN:
            retval = "Runs < " + m_value + " min";
            break;
    }
    return retval;
}

}
