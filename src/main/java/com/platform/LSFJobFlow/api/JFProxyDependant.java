package com.platform.LSFJobFlow.api;

/**
 * A work item that depends on a proxy, as JFFlowDefinitionManager.getProxyDependants lists it.
 * The server sends each one as an element
 * <pre>
 * &lt;item&gt;&lt;instanceId&gt;12&lt;/instanceId&gt;&lt;itemName&gt;alice:payroll:load&lt;/itemName&gt;&lt;event GeneratorType="..." Name="..." IsProxy="true"&gt;definition&lt;/event&gt;&lt;/item&gt;
 * </pre>
 * read by JFOutParams.getParamProxyDependantsArray: the item name is split at its first colon
 * into owner and work item, and the event is built from its generator type and definition.
 */
public class JFProxyDependant {

    private int m_instanceId = 0;
    private String m_owner = null;
    private String m_workItem = null;
    private JFEvent m_event = null;

    JFProxyDependant() {
    }

    /**
     * @return the id of the flow instance that holds the dependant work item.
     */
    public int getInstanceId() {
        return m_instanceId;
    }

    /**
     * @return the owner of the dependant work item.
     */
    public String getOwner() {
        return m_owner;
    }

    /**
     * @return the name of the dependant work item, without its owner.
     */
    public String getWorkItem() {
        return m_workItem;
    }

    /**
     * @return the proxy event the work item waits for, or null when the server sent none.
     */
    public JFEvent getEvent() {
        return m_event;
    }

    void setInstanceId(int instanceId) {
        m_instanceId = instanceId;
    }

    void setOwner(String owner) {
        m_owner = owner;
    }

    void setWorkItem(String workItem) {
        m_workItem = workItem;
    }

    void setEvent(JFEvent event) {
        m_event = event;
    }
}
