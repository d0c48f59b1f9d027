package com.platform.LSFJobFlow.api;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The variables a job or job array of a flow instance sees, with their values, as
 * JFJobManager.getJobVarsInfo and getJobArrayVarsInfo give them. They are read from the children
 * of the "varsInfo" answer, one element per variable, as a flow instance holds its variables:
 * <pre>
 * &lt;varsInfo&gt;&lt;item varName="INPUT" varValue="/data/in"/&gt;&lt;item varName="COUNT" varValue="3"/&gt;&lt;/varsInfo&gt;
 * </pre>
 * A later item with the name of an earlier one replaces it.
 */
public class JFVarsInfo {

    private Properties m_variables = new Properties();

    JFVarsInfo() {
    }

    void fromXML(Node node) throws JFException {
        for (Element item : JFCommon.childElements(node)) {
            if (!item.getNodeName().equals("item") || !item.hasAttribute("varName")) {
                throw new JFException(JFResource.getString("JFERR_INVALID_XML_NODE") + item.getNodeName());
            }
            m_variables.setProperty(item.getAttribute("varName"), item.getAttribute("varValue"));
        }
    }

    /**
     * @return the value of the named variable, or null when the job sees no such variable.
     */
    public String getVariable(String name) {
        return m_variables.getProperty(name);
    }

    /**
     * @return a copy of every variable, name to value.
     */
    public Properties getVariables() {
        Properties copy = new Properties();
        copy.putAll(m_variables);
        return copy;
    }
}
