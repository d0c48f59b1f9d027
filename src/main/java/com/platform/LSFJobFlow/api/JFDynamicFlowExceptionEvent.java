package com.platform.LSFJobFlow.api;

/**
 * An exception event on a dynamic flow: a misschedule, a flow that cannot run, or an overrun or
 * underrun of a number of minutes. It has the definition text of a flow exception event,
 * "Type,flowName[,minutes]", and names a JFDynamicFlow instead of a JFFlow.
 */
public class JFDynamicFlowExceptionEvent extends JFFlowExceptionEvent {

    public static final String EVENT_GENERATOR_TYPE = "dynamicflow_except";

    /**
     * The dynamic flow watched; null for events parsed from a definition until the flow is
     * looked up.
     */
    JFDynamicFlow m_dynamicFlowRef = null;

    /**
     * A misschedule or cannot-run exception. Overrun and underrun need minutes and the
     * three-argument constructor.
     * @throws NullPointerException if the flow is null.
     */
    public JFDynamicFlowExceptionEvent(JFDynamicFlow inFlow, int excType) {
        if (inFlow == null) {
            throw new NullPointerException(JFResource.getString("EVENT_NULL"));
        }
        switch (excType) {
        case MISSCHEDULE:
        case CANNOT_RUN:
            m_exceptType = excType;
            m_dynamicFlowRef = inFlow;
            break;
        case OVERRUN:
        case UNDERRUN:
            throw new IllegalArgumentException(JFResource.getString("EXCEPT_INIT_TYPE"));
        default:
            throw new IllegalArgumentException(JFResource.getString("JOBEVENT_INVALID_TYPE"));
        }
    }

    /**
     * An exception with a time value, for overrun and underrun.
     * @throws NullPointerException if the flow is null.
     */
    public JFDynamicFlowExceptionEvent(JFDynamicFlow inFlow, int excType, int minutes) {
        if (inFlow == null) {
            throw new NullPointerException(JFResource.getString("EVENT_NULL"));
        }
        m_exceptType = excType;
        m_dynamicFlowRef = inFlow;
        m_value = minutes;
    }

    public JFDynamicFlowExceptionEvent() {
    }

    public String getEventGeneratorType() {
        return EVENT_GENERATOR_TYPE;
    }

    /**
     * Reads "Type,flowName[,minutes]". The dynamic flow itself is looked up by name afterwards,
     * so no flow object is made here.
     */
    public void initFromDefinition(String inString) throws JFException {
        super.initFromDefinition(inString);
        m_flowRef = null;
    }

    /**
     * @return the dynamic flow watched.
     */
    public JFDynamicFlow getEventDynamicFlow() {
        return m_dynamicFlowRef;
    }

    /**
     * A referenced dynamic flow's current name wins over the stored name.
     */
    public String getFlowName() {
        if (m_dynamicFlowRef != null) {
            return m_dynamicFlowRef.getName();
        }
        return m_flowName;
    }

    public String toString() {
        return "Dynamic Flow: " + getFlowName() + " " + eventTypeString() + " "
            + JFResource.getString("Exception");
    }
}
