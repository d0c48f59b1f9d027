package com.platform.LSFJobFlow.api;

import java.net.ProtocolException;

import org.w3c.dom.Element;

/**
 * A host of the cluster, as JFAdminManager.getAgentHosts lists them and getHostInfo gives one.
 * The server sends a host as an element whose attributes carry it:
 * <pre>
 * &lt;item HostName="node1" HostType="X64" HostModel="PC" Server="true" Status="ok"
 *       Cpus="2" Resources="mg bigmem"/&gt;
 * </pre>
 * HostName is required; the others are optional (Server defaults to false, Cpus to 0).
 */
public class JFHost {

    private String m_hostName;
    private String m_hostType;
    private String m_hostModel;
    private boolean m_serverHost;
    private String m_status;
    private int m_numCpus;
    private String m_resources;

    JFHost(Element host) throws ProtocolException {
        m_hostName = JFCommon.requiredAttribute(host, "HostName");
        m_hostType = host.getAttribute("HostType");
        m_hostModel = host.getAttribute("HostModel");
        m_serverHost = Boolean.parseBoolean(host.getAttribute("Server"));
        m_status = host.getAttribute("Status");
        m_numCpus = JFCommon.intAttribute(host, "Cpus");
        m_resources = host.getAttribute("Resources");
    }

    public String getHostName() {
        return m_hostName;
    }

    /**
     * @return the host type, "" when unknown.
     */
    public String getHostType() {
        return m_hostType;
    }

    /**
     * @return the host model, "" when unknown.
     */
    public String getHostModel() {
        return m_hostModel;
    }

    /**
     * @return true when the host can run jobs.
     */
    public boolean isServerHost() {
        return m_serverHost;
    }

    /**
     * @return the status of the host as the batch system reports it, "" when unknown.
     */
    public String getStatus() {
        return m_status;
    }

    /**
     * @return the number of CPUs of the host, 0 when unknown.
     */
    public int getNumCpus() {
        return m_numCpus;
    }

    /**
     * @return the resources the host offers, separated by blanks; "" when none.
     */
    public String getResources() {
        return m_resources;
    }
}
