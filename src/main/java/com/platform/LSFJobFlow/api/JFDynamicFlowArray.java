package com.platform.LSFJobFlow.api;

/**
 * A dynamic flow array: a dynamic flow, that is a reference to a flow definition that the server
 * holds, run once for each element from a first to a last element.
 */
public class JFDynamicFlowArray implements Cloneable {

    private String m_name = null;

    private JFDynamicFlow m_flow = null;

    private String m_firstElement = null;

    private String m_lastElement = null;

    /**
     * @param name the name of the array.
     * @param flow the dynamic flow run for every element.
     * @param firstElement the first element, a positive number or a variable reference "#{NAME}".
     * @param lastElement the last element, in the same form.
     * @throws NullPointerException if the name or the flow is null.
     */
    public JFDynamicFlowArray(String name, JFDynamicFlow flow, String firstElement, String lastElement) {
        if (name == null) {
            throw new NullPointerException(JFResource.getString("FLOWNAME_NULL"));
        }
        if (flow == null) {
            throw new NullPointerException(JFResource.getString("FLOW_NULL"));
        }
        m_name = name;
        m_flow = flow;
        m_firstElement = firstElement;
        m_lastElement = lastElement;
    }

    public String getName() {
        return m_name;
    }

    /**
     * @return the dynamic flow run for every element.
     */
    public JFDynamicFlow getFlowDefinition() {
        return m_flow;
    }

    public String getFirstElement() {
        return m_firstElement;
    }

    public void setFirstElement(String firstElement) {
        m_firstElement = firstElement;
    }

    public String getLastElement() {
        return m_lastElement;
    }

    public void setLastElement(String lastElement) {
        m_lastElement = lastElement;
    }

    /**
     * Checks the dynamic flow and the element range.
     * @throws JFException if the flow is invalid or the range is missing or malformed.
     */
    public void validate() throws JFException {
        m_flow.validate();
        JFFlowArray.checkElements(m_name, m_firstElement, m_lastElement);
    }

    /**
     * A deep copy: the dynamic flow is copied too.
     */
    public Object clone() {
        JFDynamicFlowArray arr = null;
        try {
            arr = (JFDynamicFlowArray) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        arr.m_flow = (JFDynamicFlow) m_flow.clone();
        return arr;
    }
}
