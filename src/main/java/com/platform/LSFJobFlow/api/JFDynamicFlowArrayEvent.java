package com.platform.LSFJobFlow.api;

/**
 * An event on a dynamic flow array. It has the types, the comparisons and the definition text of
 * a flow array event, "Type(arrayName)[op value]", and names a JFDynamicFlowArray instead of a
 * JFFlowArray.
 */
public class JFDynamicFlowArrayEvent extends JFFlowArrayEvent {

    public static final String EVENT_GENERATOR_TYPE = "dynamicflowarray";

    /**
     * The dynamic flow array watched; null for proxy events and for events parsed from a
     * definition until the array is looked up.
     */
    JFDynamicFlowArray m_dynamicFlowArrRef = null;

    /**
     * An event on the given dynamic flow array, of one of the four state types.
     * @throws NullPointerException if the array is null.
     */
    public JFDynamicFlowArrayEvent(JFDynamicFlowArray flowArray, int type) {
        super(nameOf(flowArray), type);
        m_dynamicFlowArrRef = flowArray;
        setProxy(false);
    }

    /**
     * An event on the given dynamic flow array with a comparison.
     * @throws NullPointerException if the array is null.
     */
    public JFDynamicFlowArrayEvent(JFDynamicFlowArray flowArray, int type, String comparisonOp, int comparisonValue) {
        super(nameOf(flowArray), type, comparisonOp, comparisonValue);
        m_dynamicFlowArrRef = flowArray;
        setProxy(false);
    }

    public JFDynamicFlowArrayEvent() {
    }

    public String getEventGeneratorType() {
        return EVENT_GENERATOR_TYPE;
    }

    /**
     * @return the dynamic flow array watched, or null for a proxy event.
     */
    public JFDynamicFlowArray getEventDynamicFlowArray() {
        return m_dynamicFlowArrRef;
    }

    /**
     * Proxy events use the stored name; otherwise a referenced array's current name wins.
     */
    public String getFlowArrayName() {
        if (!isProxy() && m_dynamicFlowArrRef != null) {
            return m_dynamicFlowArrRef.getName();
        }
        return m_flowArrName;
    }

    private static String nameOf(JFDynamicFlowArray flowArray) {
        if (flowArray == null) {
            throw new NullPointerException(JFResource.getString("EVENT_NULL"));
        }
        return flowArray.getName();
    }
}
