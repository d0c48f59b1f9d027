package com.platform.LSFJobFlow.api;

/**
 * Where a proxy lives, as JFFlowDefinitionManager.getProxyLocations lists it. The server sends
 * each one as an element
 * <pre>
 * &lt;item&gt;&lt;proxyName&gt;alice:payroll:feed&lt;/proxyName&gt;&lt;proxyLocation&gt;alice:billing&lt;/proxyLocation&gt;&lt;/item&gt;
 * </pre>
 * read by JFOutParams.getParamProxyLocationsArray, which drops an entry equal to an earlier one:
 * two locations are equal when both their proxy names and their locations are.
 */
public class JFProxyLocation {

    private String m_proxyName = null;
    private String m_location = null;

    JFProxyLocation() {
    }

    /**
     * @return the name of the proxy.
     */
    public String getProxyName() {
        return m_proxyName;
    }

    /**
     * @return the flow in which the proxy is defined.
     */
    public String getLocation() {
        return m_location;
    }

    void setProxyName(String proxyName) {
        m_proxyName = proxyName;
    }

    void setLocation(String location) {
        m_location = location;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JFProxyLocation)) {
            return false;
        }
        JFProxyLocation other = (JFProxyLocation) o;
        return (m_proxyName == null ? other.m_proxyName == null : m_proxyName.equals(other.m_proxyName))
                && (m_location == null ? other.m_location == null : m_location.equals(other.m_location));
    }

    public int hashCode() {
        int hash = (m_proxyName == null) ? 0 : m_proxyName.hashCode();
        return 31 * hash + ((m_location == null) ? 0 : m_location.hashCode());
    }
}
