package com.platform.LSFJobFlow.api;

/**
 * An event raised by a dynamic flow's result or by its job counts. It has the types, the
 * comparisons and the definition text of a flow event, "Type(flowName)[op value]", and names a
 * JFDynamicFlow instead of a JFFlow.
 */
public class JFDynamicFlowEvent extends JFFlowEvent {

    public static final String EVENT_GENERATOR_TYPE = "dynamicflow";

    /**
     * The dynamic flow watched; null for proxy events and for events parsed from a definition
     * until the flow is looked up.
     */
    JFDynamicFlow m_dynamicFlowRef = null;

    /**
     * An event on the given dynamic flow. Only Done, End and Fail may be built without a
     * comparison; the others need one.
     * @throws NullPointerException if the flow is null.
     */
    public JFDynamicFlowEvent(JFDynamicFlow ref, int eventVal) {
        super(nameOf(ref), eventVal);
        m_dynamicFlowRef = ref;
        setProxy(false);
    }

    /**
     * An event on the given dynamic flow with a comparison.
     * @throws NullPointerException if the flow is null.
     */
    public JFDynamicFlowEvent(JFDynamicFlow ref, int eventVal, String op, int val) {
        super(nameOf(ref), eventVal, op, val);
        m_dynamicFlowRef = ref;
        setProxy(false);
    }

    public JFDynamicFlowEvent() {
    }

    public String getEventGeneratorType() {
        return EVENT_GENERATOR_TYPE;
    }

    /**
     * @return the dynamic flow watched, or null for a proxy event.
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

    private static String nameOf(JFDynamicFlow ref) {
        if (ref == null) {
            throw new NullPointerException(JFResource.getString("EVENT_NULL"));
        }
        return ref.getName();
    }
}
