package com.platform.LSFJobFlow.api;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An alarm defined on the server, which a handler can raise, as JFAdminManager.getAlarmDefinitions
 * lists them. The server sends each one as an element
 * <pre>
 * &lt;item Name="ops" Type="Email" Description="..." Recipients="ops@example.com" Command=""/&gt;
 * </pre>
 * Name is required; the others are optional and "" when absent. An alarm of type "Email" mails its
 * recipients; one of type "Script" runs its command.
 */
public class JFAlarmDef {

    private String m_name;
    private String m_type;
    private String m_description;
    private JFEmailAddress m_recipients;
    private String m_command = "";

    JFAlarmDef(String name, String type, String description, JFEmailAddress recipients) {
        m_name = name;
        m_type = type;
        m_description = description;
        m_recipients = (recipients == null) ? new JFEmailAddress("") : recipients;
    }

    /**
     * Replaces the definition with the one the element holds.
     */
    void fromXML(Node node) throws JFException {
        if (!(node instanceof Element)) {
            throw new JFException(JFResource.getString("JFERR_INVALID_XML_NODE") + node.getNodeName());
        }
        Element item = (Element) node;
        m_name = item.getAttribute("Name");
        if (m_name.length() == 0) {
            throw new JFException(JFCommon.serviceError("SVC_OUTP_NOT_FND", "Name"));
        }
        m_type = item.getAttribute("Type");
        m_description = item.getAttribute("Description");
        m_recipients = new JFEmailAddress(item.getAttribute("Recipients"));
        m_command = item.getAttribute("Command");
    }

    public String getName() {
        return m_name;
    }

    /**
     * @return how the alarm is raised: "Email", "Script" or another type the server knows.
     */
    public String getType() {
        return m_type;
    }

    public String getDescription() {
        return m_description;
    }

    /**
     * @return who is mailed when the alarm is raised; an empty address when nobody is.
     */
    public JFEmailAddress getRecipients() {
        return m_recipients;
    }

    /**
     * @return the command run when the alarm is raised, "" when there is none.
     */
    public String getCommand() {
        return m_command;
    }
}
