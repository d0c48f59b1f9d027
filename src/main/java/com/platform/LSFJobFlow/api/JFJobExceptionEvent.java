package com.platform.LSFJobFlow.api;

import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 *
 * JFJobExceptionEvent is used for handling Job Exceptions.
 * This class can refer to the following types of exceptions:
 * <ul>
 *    <li><code>Misschedule</code> is raised when a scheduled job
 *          misses its schedule.
 *    <li><code>StartFailed</code> is raised when the job fails to
 *          start.
 *    <li><code>CannotRun</code> is raised when a job cannot run.
 *    <li><code>Overrun</code> is raised when a job stays in the
 *          running state for more than the user-specified time.
 *    <li><code>Underrun</code> is raised when a job stays in the
 *          running state for less than the user-specified time.
 * </ul>
 *
 * @see JFFlowExceptionEvent
 * @see JFJobArrayExceptionEvent
 */
public class JFJobExceptionEvent extends JFEvent {

    /** event generator type */
    public static final String EVENT_GENERATOR_TYPE = "job_except";

    /** Job exception type constants */

    public static final int MISSCHEDULE	= 0;
    public static final int START_FAILED= 1;
    public static final int CANNOT_RUN	= 2;
    public static final int OVERRUN	= 3;
    public static final int UNDERRUN	= 4;

    private int m_exceptType = -1; /** type of this exception event */
    private String m_eventParent = ""; /** name of this event's parent */

    /** Job referred to in this event.*/
    JFJob m_jobRef = null;

    /** If m_jobRef is null, m_jobName holds the name of the job to
      * which this event applies. */
    String m_jobName = "";

    /** used for Overrun and Underrun exceptions to specify the
          time in minutes. */
    int m_value = 0;


    /**
     *  Constructs a finalized JFJobExceptionEvent object with the specified type.
     *
     *  @param job the Job referred to by this event
     *  @param eType the type of the Job exception event.
     */
    public JFJobExceptionEvent(JFJob job, int eType) {

        if (job==null)
            throw new NullPointerException(JFResource.getString("EVENT_NULL"));

        // Overrun and Underrun need a time value, so this constructor refuses them and they must
        // be built with the three-argument constructor. Any other number is rejected as invalid.
        switch(eType) {
        case MISSCHEDULE:
        case START_FAILED:
        case CANNOT_RUN:
            m_exceptType = eType;
            m_jobRef = job;
            break;
        case OVERRUN:
        case UNDERRUN:
            throw new IllegalArgumentException(JFResource.getString("EXCEPT_INIT_TYPE"));
        default:
            throw new IllegalArgumentException(JFResource.getString("EXCEPT_INVALID_TYPE"));
        }
    }

    /**
     *  Constructs a finalized JFJobExceptionEvent object with the specified type and value.
     *
     *  @param job the Job referred to by this event
     *  @param type the type of the Job exception event.
     *  @param value should be specified for OVERRUN and UNDERRUN.
     */
    public JFJobExceptionEvent(JFJob job, int type, int value) {
        // The type is stored as given. The value is kept for any type, but getValue and setValue
        // reach it only when the type is OVERRUN or UNDERRUN.
        if (job==null)
            throw new NullPointerException(JFResource.getString("EVENT_NULL"));
        m_exceptType = type;
        m_jobRef = job;
        m_value = value;
    }

    /**
     *  Returns this object's exception event type.
     */
    public int getEventType() {
        return m_exceptType;
    }

    /**
     *  Sets this object's exception event type.
     *
     *   @param eType the type of the Job exception event.
     */
    public void setEventType(int eType) {
        switch(eType) {
        case MISSCHEDULE:
        case START_FAILED:
        case CANNOT_RUN:
        case OVERRUN:
        case UNDERRUN:
            m_exceptType = eType;
            break;
        default:
            throw new IllegalArgumentException(JFResource.getString("EXCEPT_INVALID_TYPE"));
        }
    }

    /**
     *  Returns this object's Job referrent.
     */
    public JFJob getEventJob() {
        return m_jobRef;
    }

    /**
     *  Sets this object's Job referrent.
     */
    public void setEventJob(JFJob job) {
        if (job==null)
            throw new NullPointerException(JFResource.getString("EVENT_NULL"));
        m_jobRef = job;
    }

    /**
     *  Returns the specified time value of this object.
     */
    public int getValue() {
        // Asking for the minutes on any other type throws rather than returning the default 0.
        if ((m_exceptType != OVERRUN) &&
            (m_exceptType != UNDERRUN))
            throw new IllegalStateException(JFResource.getString("EXCEPT_TIME_REQD"));
        return m_value;
    }

    /**
     *  Sets the specified time value of this object.
     */
    public void setValue(int value) {
        // Set the type to OVERRUN or UNDERRUN before setting the value, or this throws.
        if ((m_exceptType != OVERRUN) &&
            (m_exceptType != UNDERRUN))
            throw new IllegalStateException(JFResource.getString("EXCEPT_TIME_REQD"));
        m_value = value;
    }

    /**
     * The type stays -1 until initFromDefinition or setEventType sets it, so getEventType returns
     * -1 and eventType returns "".
     */
    public JFJobExceptionEvent() {

	// used in the generateDefinition() method.
	// Since this object can serve as the prototype for all
	// events of this type, this variable gets set when
	// the event is exported, and needs to be unset after definitions
	// are generated
	//
	m_eventParent = "";
    }

    /**
     * This method should return the event generator type that is used
     * in the XML that sends this event to JFE. For instance, "flow" for
     * a JFFlowEvent; "link" for a JFLinkEvent, etc.
     * @return the default name
     */
    public String getEventGeneratorType() {

        return EVENT_GENERATOR_TYPE;

    }

    /**
     * Initializes this event with the packaged event definition string
     * in which all data needed to specify the type of an event and
     * the identities of the source and sink workItems are enclosed.
     * @param eventDef the event definition to be initialized from.
     */
    public void initFromDefinition (String eventDef) throws JFException {

        if (eventDef==null)
            throw new NullPointerException(JFResource.getString("EVENT_DEFN_NULL"));

        try {
            // The definition is the type, the job name and, for Overrun and Underrun only, the
            // minutes, separated by commas. For example, "Overrun, jobA, 30" gives OVERRUN, job
            // name "jobA" and value 30. The type is matched ignoring case, each field is trimmed,
            // and any extra tokens are ignored.
            StringTokenizer st = new StringTokenizer(eventDef,",");
            String eType = st.nextToken().trim();

            if (eType.equalsIgnoreCase("Misschedule"))
                m_exceptType = MISSCHEDULE;
            else
            if (eType.equalsIgnoreCase("StartFailed"))
                m_exceptType = START_FAILED;
            else
            if (eType.equalsIgnoreCase("CannotRun"))
                m_exceptType = CANNOT_RUN;
            else
            if (eType.equalsIgnoreCase("Overrun"))
                m_exceptType = OVERRUN;
            else
            if (eType.equalsIgnoreCase("Underrun"))
                m_exceptType = UNDERRUN;
            else
                throw new JFException(JFResource.getString("EVENT_DEF_INC"));
            // Only the name is stored here; m_jobRef is left as it was. While a reference is set,
            // exceptJobName returns the referenced job's name instead of this one. JFJobInstance
            // fills in the reference when events are read from XML.
            m_jobName = st.nextToken().trim();
            if ((m_exceptType == OVERRUN)||
                (m_exceptType == UNDERRUN))
                m_value = Integer.valueOf(st.nextToken().trim()).intValue();

        }
        catch(NumberFormatException nfe) {
            throw new JFException(JFResource.getString("EXCEPT_DEFN_NAN"));
        }
        catch(NoSuchElementException nsee) {
            throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
        }
    }

    /**
     * Generates the text definition of this event: the exception type,
     * the full job name and, for Overrun and Underrun, the time value,
     * separated by commas.
     * @return text definition of this event
     */
    public String generateDefinition() {

        // This produces the same layout that initFromDefinition reads, except that the name may
        // carry a parent prefix. For example, Overrun on jobA under parent flowA with 30 gives
        // "Overrun,flowA:jobA,30".
        StringBuffer sb = new StringBuffer(10);
        sb.append(eventType());
        sb.append(","+getFullWorkItemName());
        if ((m_exceptType == OVERRUN)||
            (m_exceptType == UNDERRUN))
            sb.append(","+m_value);
        // The parent prefix applies to one generation only, so setParentName must be called again
        // before each definition that needs it.
        m_eventParent = "";
	    return sb.toString();
    }

    /**
     * Return a full name of the underlying workItem of this event,
     * taking into account this workItem's parent's name, if set.
     * @return fully specified workItem name of this event
     */
    String getFullWorkItemName() {

        return m_eventParent + exceptJobName();
    }

    /**
     * These are fixed keywords that initFromDefinition parses, so they must not be localized. An
     * unset type (-1) gives an empty string.
     */
    private String eventType() {

        switch (m_exceptType) {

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

    /**
     * Localized names used only for display by toString.
     */
    private String eventTypeString() {

        switch (m_exceptType) {

        case MISSCHEDULE:
            return JFResource.getString("Misschedule");
        case START_FAILED:
            return JFResource.getString("StartFailed");
        case CANNOT_RUN:
            return JFResource.getString("CannotRun");
        case OVERRUN:
            return JFResource.getString("Overrun");
        case UNDERRUN:
            return JFResource.getString("Underrun");
        default:
            return "";
        }

    }

    private String eventTypeDesc() {

        switch (m_exceptType) {

        case MISSCHEDULE:
            return JFResource.getString("EVENT_DESC_MISSCHEDULE");
        case START_FAILED:
            return JFResource.getString("EVENT_DESC_START_FAILED");
        case CANNOT_RUN:
            return JFResource.getString("EVENT_DESC_CANNOT_RUN");
        case OVERRUN:
            return JFResource.getString("EVENT_DESC_OVERRUN");
        case UNDERRUN:
            return JFResource.getString("EVENT_DESC_UNDERRUN");
        default:
            return "";
        }

    }

    /**
     * Returns the name of the job being referred to in the event:
     * the referenced job's name if set, otherwise the stored job name.
     */
    String exceptJobName() {

	if (m_jobRef != null)
	    return m_jobRef.getName();
	else
	    return m_jobName;
    }

    public String getJobName() {
	return exceptJobName();
    }

    public void setJobName(String jobName) {
        // This renames the shared JFJob object itself, so every holder of that job sees the new
        // name. m_jobName is kept in step in case the reference is later dropped.
        if (m_jobRef != null)
          m_jobRef.setName(jobName);
	m_jobName = jobName;
    }

    void setParentName(String parentName) {
	// An empty parent leaves any earlier prefix in place rather than clearing it, and a null
	// parent throws NullPointerException. For example, "flowA" becomes the prefix "flowA:".
	if (!parentName.equals(""))
	    m_eventParent = parentName + ":";
    }

    public String toString() {
        return "Job: "+exceptJobName()+" "+eventTypeString()+" "+JFResource.getString("Exception");
    }

    /**
     * Returns a short text string describing the type of
     * this event. Message parameters are used for events that have
     * an associated time value.
     * @return text event type description
     */
    public String getEventTypeDescription() {

        String desc = null;

        switch (m_exceptType) {

        case OVERRUN:
        case UNDERRUN:
            desc = eventTypeDesc();
            // The minutes are passed as a String so MessageFormat does not apply locale number
            // formatting. For example, 1500 stays "1500" rather than "1,500".
            MessageFormat mf=new MessageFormat(JFResource.getString("OVER_OR_UNDER_RUN_MINUTES"));
            Object o[]=new Object[2];
            o[0]=desc;
            o[1]=new String("");
            o[1]=(String)o[1]+m_value;
            desc=mf.format(o);
            break;
        default:
            desc = eventTypeDesc();
        }


        return desc;
    }

    public void setEventObject(Object eventObj) {
        // A non-JFJob object throws ClassCastException. Null is accepted here, unlike in
        // setEventJob, and the name then falls back to m_jobName.
        m_jobRef = (JFJob)eventObj;
    }

    /**
     * Returns short English summaries that are not localized; for example, Overrun with 30 gives
     * "Runs > 30 min". An unset type gives an empty string.
     */
    public String getExpression() {
	String s = "";
	switch (m_exceptType) {

	case MISSCHEDULE:
	    return "Misses schedule";
	case START_FAILED:
	    return "Fails to start";
	case CANNOT_RUN:
	    return "Cannot run";
	case OVERRUN:
	    return "Runs > "+m_value+" min";
	case UNDERRUN:
	    return "Runs < "+m_value+" min";
	}

	return s;
    }
}
