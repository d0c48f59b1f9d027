package com.platform.LSFJobFlow.api;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Brief information about a flow instance, as JFFlowManager.getPseudoInstances lists them;
 * JFFlowManager.getInstance gives the whole instance. The server sends each one as an element
 * whose children have the names and values of a flow instance's:
 * <pre>
 * &lt;item&gt;&lt;id&gt;12&lt;/id&gt;&lt;name&gt;12:alice:payroll&lt;/name&gt;&lt;owner&gt;alice&lt;/owner&gt;&lt;state&gt;1&lt;/state&gt;&lt;startTime&gt;...&lt;/startTime&gt;&lt;finishTime&gt;...&lt;/finishTime&gt;&lt;/item&gt;
 * </pre>
 * id, name and state are required; owner, startTime and finishTime are optional (startTime and
 * finishTime are time texts as JFTime reads them). The state is one of the JFFlowInstance.FLOW_*
 * codes.
 */
public class JFPseudoFlowInstance {

    private long m_id = 0;
    private String m_name = null;
    private String m_owner = null;
    private int m_state = JFFlowInstance.FLOW_WAITING;
    private JFTime m_startTime = null;
    private JFTime m_finishTime = null;

    JFPseudoFlowInstance() {
    }

    void fromXML(Node node) throws JFException {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            throw new JFException(JFResource.getString("JFERR_INVALID_XML_NODE") + node.getNodeName());
        }
        boolean hasId = false;
        boolean hasState = false;
        for (Element child : JFCommon.childElements(node)) {
            String name = child.getNodeName();
            String value = JFCommon.textOf(child);
            try {
                if (name.equals("id")) {
                    m_id = Long.parseLong(value);
                    hasId = true;
                } else if (name.equals("name")) {
                    m_name = value;
                } else if (name.equals("owner")) {
                    m_owner = value;
                } else if (name.equals("state")) {
                    m_state = Integer.parseInt(value);
                    hasState = true;
                } else if (name.equals("startTime")) {
                    if (child.hasChildNodes()) {
                        m_startTime = new JFTime(child);
                    }
                } else if (name.equals("finishTime")) {
                    if (child.hasChildNodes()) {
                        m_finishTime = new JFTime(child);
                    }
                }
            } catch (NumberFormatException e) {
                throw new JFException(JFCommon.serviceError("SVC_OUTP_NOT_NUM", name));
            }
        }
        String missing = !hasId ? "id" : (m_name == null || m_name.length() == 0) ? "name"
                : !hasState ? "state" : null;
        if (missing != null) {
            throw new JFException(JFCommon.serviceError("SVC_OUTP_NOT_FND", missing));
        }
    }

    public long getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    /**
     * @return the user who owns the instance, or null when the server did not say.
     */
    public String getOwner() {
        return m_owner;
    }

    /**
     * @return one of the JFFlowInstance.FLOW_* codes.
     */
    public int getState() {
        return m_state;
    }

    /**
     * @return when the instance started, or null when it has not.
     */
    public Date getStartTime() {
        return (m_startTime == null) ? null : m_startTime.getTime();
    }

    /**
     * @return when the instance finished, or null when it has not.
     */
    public Date getFinishTime() {
        return (m_finishTime == null) ? null : m_finishTime.getTime();
    }

    public String getStartTimeString() {
        return (m_startTime == null) ? null : m_startTime.getTimeString();
    }

    public String getFinishTimeString() {
        return (m_finishTime == null) ? null : m_finishTime.getTimeString();
    }
}
