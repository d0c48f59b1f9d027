package com.platform.LSFJobFlow.api;

import java.net.ProtocolException;

import org.w3c.dom.Element;

/**
 * The job identity of the caller, as JFAdminManager.getJIDInfo gives it: the user under which the
 * server runs the caller's jobs, and the Kerberos principal whose ticket it holds for them (when
 * the caller sent one). It is read from elements placed directly in the answer, beside
 * &lt;return&gt;:
 * <pre>
 * &lt;userName&gt;alice&lt;/userName&gt;&lt;uid&gt;1000&lt;/uid&gt;&lt;gid&gt;1000&lt;/gid&gt;&lt;domain&gt;CORP&lt;/domain&gt;&lt;krbPrincipal&gt;alice@CORP.EXAMPLE&lt;/krbPrincipal&gt;
 * </pre>
 * userName is required; uid and gid are -1 and domain and krbPrincipal "" when absent.
 */
public class JFJIDInfo {

    private String m_userName = null;
    private int m_uid = -1;
    private int m_gid = -1;
    private String m_domain = "";
    private String m_krbPrincipal = "";

    JFJIDInfo(Element params) throws ProtocolException {
        for (Element child : JFCommon.childElements(params)) {
            String name = child.getNodeName();
            String value = JFCommon.textOf(child);
            if (name.equals("userName")) {
                m_userName = value;
            } else if (name.equals("uid")) {
                m_uid = JFCommon.toInt(name, value);
            } else if (name.equals("gid")) {
                m_gid = JFCommon.toInt(name, value);
            } else if (name.equals("domain")) {
                m_domain = value;
            } else if (name.equals("krbPrincipal")) {
                m_krbPrincipal = value;
            }
        }
        if (m_userName == null || m_userName.length() == 0) {
            throw new ProtocolException(JFCommon.serviceError("SVC_OUTP_NOT_FND", "userName"));
        }
    }

    /**
     * @return the user the caller's jobs run as.
     */
    public String getUserName() {
        return m_userName;
    }

    /**
     * @return the user id of that user, -1 when not given.
     */
    public int getUID() {
        return m_uid;
    }

    /**
     * @return the group id of that user, -1 when not given.
     */
    public int getGID() {
        return m_gid;
    }

    /**
     * @return the domain of that user, "" when there is none.
     */
    public String getDomain() {
        return m_domain;
    }

    /**
     * @return the Kerberos principal whose ticket the server holds for the jobs, "" when none.
     */
    public String getKerberosPrincipal() {
        return m_krbPrincipal;
    }
}
