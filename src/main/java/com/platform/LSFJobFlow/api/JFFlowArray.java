package com.platform.LSFJobFlow.api;

/**
 * A flow array: one flow definition run once for each element from a first to a last element,
 * such as 1 to 10. The array has its own name, under which the flow is written into its parent
 * flow.
 */
public class JFFlowArray implements Cloneable {

    private String m_name = null;

    private JFFlow m_flow = null;

    private String m_firstElement = null;

    private String m_lastElement = null;

    /**
     * @param name the name of the array.
     * @param flow the flow definition run for every element.
     * @param firstElement the first element, a positive number or a variable reference "#{NAME}".
     * @param lastElement the last element, in the same form.
     * @throws NullPointerException if the name or the flow is null.
     */
    public JFFlowArray(String name, JFFlow flow, String firstElement, String lastElement) {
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
     * @return the flow definition run for every element.
     */
    public JFFlow getFlowDefinition() {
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
     * Checks the flow definition and the element range.
     * @throws JFException if the flow is invalid or the range is missing or malformed.
     */
    public void validate() throws JFException {
        m_flow.validate();
        checkElements(m_name, m_firstElement, m_lastElement);
    }

    /**
     * A deep copy: the flow definition is copied too.
     */
    public Object clone() {
        JFFlowArray arr = null;
        try {
            arr = (JFFlowArray) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        arr.m_flow = (JFFlow) m_flow.clone();
        return arr;
    }

    /**
     * Checks an element range: both ends set, each a positive number or a variable reference,
     * and a numeric range not running backwards.
     * @throws JFException naming the array and its range if the check fails.
     */
    static void checkElements(String name, String firstElement, String lastElement) throws JFException {
        long first = (firstElement == null) ? 0 : JFJobArray.indexValue(firstElement.trim());
        long last = (lastElement == null) ? 0 : JFJobArray.indexValue(lastElement.trim());
        if (first == 0 || last == 0 || (first > 0 && last > 0 && first > last)) {
            throw new JFException(JFResource.getString("FLOWARRAY_ELEMENTS_INVALID",
                                                       new Object[] { name, firstElement, lastElement }));
        }
    }
}
