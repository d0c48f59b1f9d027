package com.platform.LSFJobFlow.api;

import java.util.Objects;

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
        return Objects.equals(m_proxyName, other.m_proxyName)
                && Objects.equals(m_location, other.m_location);
    }

    public int hashCode() {
        return Objects.hash(m_proxyName, m_location);
    }
}
