package com.platform.LSFJobFlow.api;

import java.util.Properties;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * The policy settings of the server's instance manager, as JFFlowManager.getPolicyInfo gives
 * them. The server sends them as the element inside its "policy" answer, one attribute per
 * setting, for example
 * <pre>
 * &lt;item MaxFlowInstances="1000" FlowRetentionHours="72" AllowRerunActiveFlow="true"/&gt;
 * </pre>
 * The names and values of the settings are the server's; this class keeps every attribute as it
 * came.
 */
public class JFInstanceManagerPolicy {

    private Properties m_policies = new Properties();

    JFInstanceManagerPolicy(Element policy) {
        NamedNodeMap attributes = policy.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            m_policies.setProperty(attribute.getName(), attribute.getValue());
        }
    }

    /**
     * @return the value of the named setting, or null when the server sent no such setting.
     */
    public String getPolicy(String name) {
        return m_policies.getProperty(name);
    }

    /**
     * @return a copy of every setting, name to value.
     */
    public Properties getPolicies() {
        Properties copy = new Properties();
        copy.putAll(m_policies);
        return copy;
    }
}
