/*
 * Models an exception trigger on a flow array: a missed schedule, or a run that lasts longer
 * (overrun) or shorter (underrun) than a number of minutes. An instance is built in one of two
 * ways: from a JFFlowArray reference plus a type, or empty and then filled by initFromDefinition
 * from comma-separated text such as "Overrun,arr1,30". generateDefinition writes that same format
 * back. It names the array by its reference when there is one, and otherwise by the parsed name,
 * prefixed by whatever setParentName stored. The prefix is cleared after each generateDefinition,
 * so setParentName has to be called again before the next one.
 */
package com.platform.LSFJobFlow.api;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class JFFlowArrayExceptionEvent extends JFEvent
{
    public static final String EVENT_GENERATOR_TYPE = "flowarray_except";
  
    public static final int MISSCHEDULE = 0;
    public static final int OVERRUN     = 3;
    public static final int UNDERRUN    = 4;

    /**
     * Stays -1 until a constructor or initFromDefinition sets a type; for -1, eventType,
     * eventTypeString and getExpression all return "".
     */
    protected int m_exceptType = -1;
    /**
     * Holds either "" or a parent name followed by ":"; setParentName sets it and
     * generateDefinition clears it.
     */
    protected String m_eventParent = "";

    /**
     * Name read by initFromDefinition; exceptFlowArrName uses it only when m_flowArrRef is null.
     */
    protected String m_flowArrName = "";

    JFFlowArray m_flowArrRef = null;
    /**
     * Minutes for OVERRUN and UNDERRUN; stays 0 for MISSCHEDULE, where getValue refuses to return
     * it.
     */
    protected int m_value = 0;


    // Misschedule-exception constructor
    public JFFlowArrayExceptionEvent(JFFlowArray refArr, int exceptionType)
    {
      if (refArr == null)
      {
	  throw new NullPointerException(JFResource.getString("EVENT_NULL"));
      }
      // Only MISSCHEDULE is accepted here, because the time types carry minutes and need the
      // three-argument constructor.
      switch(exceptionType)
      {
	case MISSCHEDULE:
	    m_exceptType = exceptionType;
	    m_flowArrRef = refArr;
	    break;
	case OVERRUN:
	case UNDERRUN:
	    throw new IllegalArgumentException(JFResource.getString("EXCEPT_INIT_TYPE"));
	default:
	    throw new IllegalArgumentException(JFResource.getString("EXCEPT_INVALID_TYPE"));
      }
    }

    // Time-exception constructor
    public JFFlowArrayExceptionEvent(JFFlowArray refArr, int exceptionType, int time)
    {
      if (refArr == null)
      {
	  throw new NullPointerException(JFResource.getString("EVENT_NULL"));
      }

      // Unlike the two-argument constructor, this one stores the type unchecked, so any int,
      // MISSCHEDULE included, is kept along with the time.
      m_exceptType = exceptionType;
      m_flowArrRef = refArr;
      m_value = time;
    }

    // Returns the type of exception event
    public int getEventType()
    {
	return m_exceptType;
    }

    // Returns the flow array traped by the exception event
    public JFFlowArray getEventFlowArray()
    {
	return m_flowArrRef;
    }

    // Gets the overrun or underrun time
    public int getValue() 
    {
      // Misschedule events carry no time, so reading one is refused instead of returning the
      // default 0.
      if ( (m_exceptType != OVERRUN) && (m_exceptType != UNDERRUN))
      {
	throw new IllegalStateException(JFResource.getString("EXCEPT_TIME_REQD"));
      }
      return m_value;
    }

// ============================================
// Extensions for the JFEvent abstract class
// ============================================

    public JFFlowArrayExceptionEvent()
    {
    }

    public String getEventGeneratorType()
    {
	return EVENT_GENERATOR_TYPE;
    }

    public void initFromDefinition(String eventDefn)
      throws JFException
    {
      if (eventDefn == null)
      {
	throw new NullPointerException(JFResource.getString("EVENT_DEFN_NULL"));
      }
      
      try
      {
	// Expects "Type,name[,minutes]" with the type matched case-insensitively; StringTokenizer
	// merges adjacent commas, and any tokens after the ones read are ignored. Example: "Underrun,
	// arr1, 15" gives UNDERRUN, name "arr1", value 15.
	StringTokenizer st = new StringTokenizer(eventDefn, ",");
        String nextToken = st.nextToken().trim();

        if (nextToken.equalsIgnoreCase("Misschedule"))
        {
          m_exceptType = MISSCHEDULE;
        }
        else if (nextToken.equalsIgnoreCase("Overrun"))
        {
          m_exceptType = OVERRUN;
        }
        else if (nextToken.equalsIgnoreCase("Underrun"))
        {
          m_exceptType = UNDERRUN;
        }
        else
        {
          throw new JFException(JFResource.getString("EVENT_DEF_INC"));
        }

	m_flowArrName = st.nextToken().trim();

        if ( (m_exceptType == OVERRUN) || (m_exceptType == UNDERRUN))
        {
	  // A missing minutes token raises NoSuchElementException and a non-integer one raises
	  // NumberFormatException; the handlers below turn both into JFException.
	  m_value = Integer.valueOf(st.nextToken().trim()).intValue();
        }
      }
      catch (NumberFormatException nfEx)
      {
	throw new JFException(JFResource.getString("EXCEPT_DEFN_NAN"));
      }
      catch (NoSuchElementException nsEx)
      {
	throw new JFException(JFResource.getString("EVENT_DEFN_INC"));
      }
    }

    /**
     * Writes the form initFromDefinition reads. Example: OVERRUN on array "arr" with value 30,
     * after setParentName("P"), gives "Overrun,P:arr,30".
     */
    public String generateDefinition()
    {
      // Build buffer
      StringBuffer buf = new StringBuffer(10);

      // Add type
      buf.append(eventType());

      // Add parameters
      buf.append("," + getFullWorkItemName());
      if ( (m_exceptType == OVERRUN) || (m_exceptType == UNDERRUN))
      {
	buf.append("," + m_value);
      }

      // Reset parent information
      m_eventParent = "";

      // Done
      return buf.toString();
    }


    String getFullWorkItemName()
    {
      return m_eventParent + exceptFlowArrName();
    }

    protected String eventType()
    {
      switch (m_exceptType)
      {
        case MISSCHEDULE:
          return "Misschedule";
        case OVERRUN:
          return "Overrun";
        case UNDERRUN:
          return "Underrun";
        default:
          return "";
      }
    }

    /**
     * Localized label used by toString; eventType instead gives the fixed tokens written into
     * definitions.
     */
    protected String eventTypeString()
    {
      switch (m_exceptType)
      {
        case MISSCHEDULE:
          return JFResource.getString("Misschedule");
        case OVERRUN:
          return JFResource.getString("Overrun");
        case UNDERRUN:
          return JFResource.getString("Underrun");
        default:
          return "";
      }
    }

    protected String exceptFlowArrName()
    {
	if (m_flowArrRef != null)
	{
	    return m_flowArrRef.getName();
	}
	else
	{
	    return m_flowArrName;
	}
    }

    /**
     * An empty parent leaves any earlier prefix in place instead of clearing it.
     */
    void setParentName(String parent)
    {
      if (!parent.equals(""))
      {
        m_eventParent = parent + ":";
      }
    }


    public String toString()
    {
      return "Flow Array: " + exceptFlowArrName() + " " +
	eventTypeString() + " " + JFResource.getString("Exception");
    }
    /**
     * Short readable condition; for example, OVERRUN with 45 gives "Runs > 45 min".
     */
    public String getExpression()
    {
        String operator = "";
        switch (m_exceptType)
        {
            case MISSCHEDULE:
	        operator = "Misses schedule";
                break;

            case OVERRUN:
	        operator = "Runs > " + m_value + " min";
                break;

            case UNDERRUN:
	        operator = "Runs < " + m_value + " min";
                break;

            default:
                operator = "";
                break;
        }

        return operator;
    }
}
