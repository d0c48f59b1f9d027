package com.platform.LSFJobFlow.api;

import java.net.ProtocolException;

import org.w3c.dom.Element;

/**
 * The state of the flow server, as JFAdminManager.getServerStatus gives it. The server sends it as
 * the first element of its "hosts" answer, with attributes:
 * <pre>
 * &lt;item HostName="master1" Port="1966" Version="9.12" Status="running"
 *       StartTime="..." FailoverHost="master2"/&gt;
 * </pre>
 * HostName is required; the others are optional (Port defaults to 0). StartTime is a time text as
 * JFTime reads it.
 */
public class JFServerInfo {

    private String m_hostName;
    private int m_port;
    private String m_version;
    private String m_status;
    private JFTime m_startTime = null;
    private String m_failoverHost;

    JFServerInfo(Element info) throws ProtocolException {
        m_hostName = JFCommon.requiredAttribute(info, "HostName");
        m_port = JFCommon.intAttribute(info, "Port");
        m_version = info.getAttribute("Version");
        m_status = info.getAttribute("Status");
        String startTime = info.getAttribute("StartTime");
        if (startTime.length() > 0) {
            m_startTime = new JFTime(startTime);
        }
        m_failoverHost = info.getAttribute("FailoverHost");
    }

    /**
     * @return the host the server runs on.
     */
    public String getHostName() {
        return m_hostName;
    }

    /**
     * @return the port the server listens on, 0 when not given.
     */
    public int getPort() {
        return m_port;
    }

    /**
     * @return the version of the server, "" when not given.
     */
    public String getVersion() {
        return m_version;
    }

    /**
     * @return the status of the server, "" when not given.
     */
    public String getStatus() {
        return m_status;
    }

    /**
     * @return when the server started, or null when not given.
     */
    public JFTime getStartTime() {
        return m_startTime;
    }

    /**
     * @return the host that takes over when this one fails, "" when there is none.
     */
    public String getFailoverHost() {
        return m_failoverHost;
    }
}
