package com.platform.LSFJobFlow.api;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Brief information about a flow definition on the server, as
 * JFFlowDefinitionManager.getPseudoFlows lists them; JFFlowDefinitionManager.getFlow gives the
 * whole definition. The server sends each one as an element with one child element per value:
 * <pre>
 * &lt;item&gt;&lt;name&gt;alice:payroll&lt;/name&gt;&lt;owner&gt;alice&lt;/owner&gt;&lt;version&gt;1.2&lt;/version&gt;&lt;onHold&gt;false&lt;/onHold&gt;&lt;published&gt;true&lt;/published&gt;&lt;submissionTime&gt;...&lt;/submissionTime&gt;&lt;/item&gt;
 * </pre>
 * name is required. owner defaults to the part of the name before its first colon, version to
 * "1.0", onHold and published to false (only "true", in any case, gives true); submissionTime is a
 * time text as JFTime reads it, as in a flow version.
 */
public class JFPseudoFlow {

    private String m_name = null;
    private String m_owner = null;
    private String m_version = "1.0";
    private boolean m_onHold = false;
    private boolean m_published = false;
    private JFTime m_submissionTime = null;

    JFPseudoFlow() {
    }

    void fromXML(Node node) throws JFException {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            throw new JFException(JFResource.getString("JFERR_INVALID_XML_NODE") + node.getNodeName());
        }
        for (Element child : JFCommon.childElements(node)) {
            String name = child.getNodeName();
            String value = JFCommon.textOf(child);
            if (name.equals("name")) {
                m_name = value;
            } else if (name.equals("owner")) {
                m_owner = value;
            } else if (name.equals("version")) {
                m_version = value;
            } else if (name.equals("onHold")) {
                m_onHold = Boolean.parseBoolean(value);
            } else if (name.equals("published")) {
                m_published = Boolean.parseBoolean(value);
            } else if (name.equals("submissionTime")) {
                if (child.hasChildNodes()) {
                    m_submissionTime = new JFTime(child);
                }
            }
        }
        if (m_name == null || m_name.length() == 0) {
            throw new JFException(JFCommon.serviceError("SVC_OUTP_NOT_FND", "name"));
        }
        if (m_owner == null || m_owner.length() == 0) {
            int colon = m_name.indexOf(':');
            m_owner = (colon > 0) ? m_name.substring(0, colon) : "";
        }
    }

    /**
     * @return the full name of the flow, "owner:flow".
     */
    public String getName() {
        return m_name;
    }

    public String getOwner() {
        return m_owner;
    }

    /**
     * @return the default version of the flow, the one a trigger runs.
     */
    public String getVersion() {
        return m_version;
    }

    /**
     * @return true when the flow is on hold, so its trigger events start no instance.
     */
    public boolean isOnHold() {
        return m_onHold;
    }

    /**
     * @return true when the flow is published, so other users can use it.
     */
    public boolean isPublished() {
        return m_published;
    }

    /**
     * @return when the default version was submitted, or null when not given.
     */
    public JFTime getSubmissionTime() {
        return m_submissionTime;
    }
}
