package com.platform.LSFJobFlow.api;

/**
 * An exception event on a dynamic flow array: a misschedule, or an overrun or underrun of a
 * number of minutes. It has the definition text of a flow array exception event,
 * "Type,arrayName[,minutes]", and names a JFDynamicFlowArray instead of a JFFlowArray.
 */
public class JFDynamicFlowArrayExceptionEvent extends JFFlowArrayExceptionEvent {

    public static final String EVENT_GENERATOR_TYPE = "dynamicflowarray_except";

    /**
     * The dynamic flow array watched; null for events parsed from a definition until the array
     * is looked up.
     */
    JFDynamicFlowArray m_dynamicFlowArrRef = null;

    /**
     * A misschedule exception. Overrun and underrun need minutes and the three-argument
     * constructor.
     * @throws NullPointerException if the array is null.
     */
    public JFDynamicFlowArrayExceptionEvent(JFDynamicFlowArray refArr, int exceptionType) {
        if (refArr == null) {
            throw new NullPointerException(JFResource.getString("EVENT_NULL"));
        }
        switch (exceptionType) {
        case MISSCHEDULE:
            m_exceptType = exceptionType;
            m_dynamicFlowArrRef = refArr;
            break;
        case OVERRUN:
        case UNDERRUN:
            throw new IllegalArgumentException(JFResource.getString("EXCEPT_INIT_TYPE"));
        default:
            throw new IllegalArgumentException(JFResource.getString("EXCEPT_INVALID_TYPE"));
        }
    }

    /**
     * An exception with a time value, for overrun and underrun.
     * @throws NullPointerException if the array is null.
     */
    public JFDynamicFlowArrayExceptionEvent(JFDynamicFlowArray refArr, int exceptionType, int time) {
        if (refArr == null) {
            throw new NullPointerException(JFResource.getString("EVENT_NULL"));
        }
        m_exceptType = exceptionType;
        m_dynamicFlowArrRef = refArr;
        m_value = time;
    }

    public JFDynamicFlowArrayExceptionEvent() {
    }

    public String getEventGeneratorType() {
        return EVENT_GENERATOR_TYPE;
    }

    /**
     * @return the dynamic flow array watched.
     */
    public JFDynamicFlowArray getEventDynamicFlowArray() {
        return m_dynamicFlowArrRef;
    }

    /**
     * A referenced dynamic flow array's current name wins over the stored name.
     */
    protected String exceptFlowArrName() {
        if (m_dynamicFlowArrRef != null) {
            return m_dynamicFlowArrRef.getName();
        }
        return m_flowArrName;
    }

    public String toString() {
        return "Dynamic Flow Array: " + exceptFlowArrName() + " " + eventTypeString() + " "
            + JFResource.getString("Exception");
    }
}
