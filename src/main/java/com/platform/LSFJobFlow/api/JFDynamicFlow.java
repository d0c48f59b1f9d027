/*
 * Models one dynamic flow definition as two property maps. The attribute map is seeded in the
 * named constructor with the login user under UserName, and the variable map holds the flow's
 * variables. toXML writes both as a JobDynamicFlowDef element whose name is qualified by the
 * parent flow's name. The no-argument constructor leaves the maps and user null, so clone, equals,
 * toXML and the attribute accessors need setAttributes and setVarProps called first.
 */
package com.platform.LSFJobFlow.api;

import java.util.Iterator;
import java.util.Properties;

public class JFDynamicFlow implements Cloneable {

    private String m_dynamicFlowDefName = null;

    /**
     * Free-form attributes keyed by name, such as UserName or the target and update settings;
     * every key except the position keys and VariableList becomes a child element in toXML.
     */
    private Properties m_dynamicFlowProps = null;
    private String m_curUser = null;

    /**
     * Variables written out as the single VariableList attribute, never taken from the attribute
     * map.
     */
    private Properties m_dynamicFlowVarProps = null;

    public static final String USE_PARENT = "ParentFlow";
    public static final String USE_INSERTED = "InsertedFlow";
    public static final String USE_OVERRIDE = "Override";

    public static final String AUTOMATIC = "Automatic";
    public static final String MANUAL = "Manual";
    public static final String DEFAULT = "Default";

    public static final String TARGET_FLOWDEF_NAME = "TargetFlowDefName";
    public static final String TARGET_FLOWDEF_VERSION = "TargetFlowDefVersion";
    public static final String UPDATE_TYPE = "UpdateType";
    public static final String USER_NAME = "UserName";
    public static final String VRIABLE_LIST = "VariableList";

    public static final String STD_OUT_TYPE = "FlowUseStdoutFrom";
    public static final String STD_ERR_TYPE = "FlowUseStderrFrom";

    public JFDynamicFlow() {

    }

    public JFDynamicFlow(String defName) {

        m_dynamicFlowDefName = defName;
        m_dynamicFlowProps = new Properties();

        m_dynamicFlowVarProps = new Properties();

        m_curUser = JFLoginManager.getUserName();
        m_dynamicFlowProps.setProperty(USER_NAME, m_curUser);
    }

    public String getName() {

        return m_dynamicFlowDefName;
    }

    public void setName(String defName) {

        if (defName == null) {
            throw new NullPointerException(JFResource
                    .getString("FLOWNAME_NULL"));
        }

        m_dynamicFlowDefName = defName;
    }

    /**
     * Both property maps are cloned, so later attribute or variable changes on the copy do not
     * reach this flow; the map entries themselves are shared strings.
     */
    public Object clone() {

        JFDynamicFlow flow = null;

        try {
            flow = (JFDynamicFlow) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }

        flow.m_dynamicFlowDefName = m_dynamicFlowDefName;

        flow.m_curUser = m_curUser;

        flow.m_dynamicFlowProps = (Properties) m_dynamicFlowProps.clone();

        flow.m_dynamicFlowVarProps = (Properties) m_dynamicFlowVarProps.clone();
        return flow;
    }

    /**
     * Overloads rather than overrides Object.equals, so collections still use identity; all four
     * fields must be non-null here.
     */
    public boolean equals(JFDynamicFlow dynamicFlow) {

        return m_dynamicFlowProps.equals(dynamicFlow.m_dynamicFlowProps)
                && m_dynamicFlowVarProps.equals(dynamicFlow.m_dynamicFlowVarProps)
                && m_curUser.equals(dynamicFlow.m_curUser)
                && m_dynamicFlowDefName.equals(dynamicFlow.m_dynamicFlowDefName);
    }

    /**
     * Returns true only when the stored name actually changes. Example: stored "ABC", new "abc" on
     * a WIN32 server returns false and keeps "ABC"; on any other reported server type it stores
     * "abc" and returns true.
     */
    public boolean setUserName(String userName) {

        String oldUser = m_dynamicFlowProps.getProperty(USER_NAME);
        if (oldUser != null) {

            if (oldUser.equals(userName)) {
                return false;
            }

            if (oldUser.equalsIgnoreCase(userName)) {
                String server_type = JFUser.getServerType();

                if (server_type != null && server_type.equals("WIN32")) {
                    // With no known server type, a case-only difference is ignored only if the new
                    // name contains a backslash.
                    return false;
                } else if (server_type == null && userName.indexOf("\\") != -1) {

                    return false;
                }
            }
        }

        m_dynamicFlowProps.setProperty(USER_NAME, userName);

        return true;
    }

    public void validate() throws JFException {

    }

    String toXML(String parentName) throws JFException {

        StringBuffer buf = new StringBuffer(1024);

        String flowDefName = getName();

        if (parentName == null)
            throw new JFException(JFResource.getString("FLOW_NO_PARENT"));

        // Example: parent "P" and flow "D" give the element name "P:D".
        String fullDefName = parentName + ":" + flowDefName;

        buf.append("\n" + "<JobDynamicFlowDef " + " " + "Name" + "=" + "\""
                + fullDefName + "\"" + ">");

        for (Iterator itr = m_dynamicFlowProps.keySet().iterator(); itr
                .hasNext();) {

            String propName = (String) itr.next();
            // Position keys are left out of the XML, and VariableList is skipped here so the one
            // built from the variable map below is the only copy.
            if (propName.equals("PositionX") || propName.equals("PositionY") || propName.equals(VRIABLE_LIST))
                continue;

            appendAttribute(buf, propName, JFXMLSource
                    .convertToXMLAttrString(m_dynamicFlowProps
                            .getProperty(propName)));
        }

        appendAttribute(buf, VRIABLE_LIST, JFXMLSource
                .convertToXMLAttrString(JFCommon
                        .toVarList_withequal(m_dynamicFlowVarProps)));

        // buf is never null at this point, so a string is always returned.
        buf.append("\n</JobDynamicFlowDef>");

        if (buf != null) {
            if (JFDebug.debugMode) {
                System.out.println("buf=" + buf.toString());
            }

            return buf.toString();
        }

        return null;
    }

    public void setAttribute(String propName, String propValue) {

        m_dynamicFlowProps.setProperty(propName, propValue);
    }

    public String getAttribute(String propName) {

        return m_dynamicFlowProps.getProperty(propName);
    }

    /**
     * Also drops the UserName entry set by the constructor.
     */
    public void removeAllAttributes() {

        m_dynamicFlowProps = new Properties();
    }

    /**
     * Returns the live map, so callers' changes alter this flow directly.
     */
    Properties getAttributes() {

        return m_dynamicFlowProps;
    }

    void setAttributes(java.util.Properties props) {

        m_dynamicFlowProps = props;
    }

    /**
     * Null or empty values add nothing, so an empty variable list produces no VariableList child.
     */
    protected void appendAttribute(StringBuffer buff, String name, String value) {

        if (name == null || value == null || value.length() == 0)
            return;

        if (buff == null) {
            throw new NullPointerException(JFResource
                    .getString("INTERNAL_ERROR"));
        }

        buff.append("\n" + "  <" + name);
        buff.append("  Value=" + "\"" + value + "\"");

        buff.append("/>");
    }

    public void setVarProps(Properties varProps) {

        m_dynamicFlowVarProps = varProps;
    }

    public Properties getVarProps() {

        return m_dynamicFlowVarProps;
    }
}
