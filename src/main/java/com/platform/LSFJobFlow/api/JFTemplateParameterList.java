/*
 * Keeps the parameters of one part of a job template in the order they were added, skipping nulls,
 * hands them out as an array, writes them as one XML fragment by joining each parameter's own XML
 * in order, and copies them by cloning each parameter.
 */
package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of one part of a job template, in the order they were given.
 */
public class JFTemplateParameterList implements Cloneable {

    private List<JFTemplateParameter> m_parameters = new ArrayList<JFTemplateParameter>();

    public JFTemplateParameterList() {
    }

    /**
     * A null parameter is dropped without notice, so toXML and clone never meet a null entry.
     */
    public void addParameter(JFTemplateParameter parameter) {
        if (parameter != null) {
            m_parameters.add(parameter);
        }
    }

    /**
     * @return the parameters, in order.
     */
    public JFTemplateParameter[] getParameters() {
        return m_parameters.toArray(new JFTemplateParameter[m_parameters.size()]);
    }

    String toXML() {
        StringBuffer xml = new StringBuffer(128);
        for (JFTemplateParameter parameter : m_parameters) {
            xml.append(parameter.toXML());
        }
        return xml.toString();
    }

    public Object clone() {
        JFTemplateParameterList list = new JFTemplateParameterList();
        for (JFTemplateParameter parameter : m_parameters) {
            list.addParameter((JFTemplateParameter) parameter.clone());
        }
        return list;
    }
}
