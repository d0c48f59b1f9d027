package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A user group that the caller administers, as JFAdminManager.getUserGroups lists them. The server
 * sends each one as an element
 * <pre>
 * &lt;item&gt;&lt;groupName&gt;sales&lt;/groupName&gt;&lt;member&gt;alice&lt;/member&gt;&lt;member&gt;bob&lt;/member&gt;&lt;/item&gt;
 * </pre>
 * groupName is required; a group may have no member. A member "all" stands for every user.
 */
public class JFUserGroup {

    private String m_groupName = null;
    private List<JFUser> m_members = new ArrayList<JFUser>();

    JFUserGroup() {
    }

    void fromXML(Node node) throws JFException {
        if (!(node instanceof Element)) {
            throw new JFException(JFResource.getString("JFERR_INVALID_XML_NODE") + node.getNodeName());
        }
        for (Element child : JFCommon.childElements(node)) {
            String value = JFCommon.textOf(child);
            if (child.getNodeName().equals("groupName")) {
                m_groupName = value;
            } else if (child.getNodeName().equals("member")) {
                if (value.length() > 0) {
                    m_members.add(new JFUser(value));
                }
            } else {
                throw new JFException(JFResource.getString("JFERR_INVALID_XML_NODE") + child.getNodeName());
            }
        }
        if (m_groupName == null || m_groupName.length() == 0) {
            throw new JFException(JFCommon.serviceError("SVC_OUTP_NOT_FND", "groupName"));
        }
    }

    public String getGroupName() {
        return m_groupName;
    }

    /**
     * @return the members of the group, in the order the server gave them.
     */
    public List<JFUser> getGroupMembers() {
        return m_members;
    }
}
