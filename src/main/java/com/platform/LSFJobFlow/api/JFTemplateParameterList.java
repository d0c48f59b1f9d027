package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of one part of a job template, in the order they were given.
 */
public class JFTemplateParameterList implements Cloneable {

    private List m_parameters = new ArrayList();

    public JFTemplateParameterList() {
    }

    public void addParameter(JFTemplateParameter parameter) {
        if (parameter != null) {
            m_parameters.add(parameter);
        }
    }

    /**
     * @return the parameters, in order.
     */
    public JFTemplateParameter[] getParameters() {
        JFTemplateParameter[] list = new JFTemplateParameter[m_parameters.size()];
        m_parameters.toArray(list);
        return list;
    }

    String toXML() {
        StringBuffer xml = new StringBuffer(128);
        for (int i = 0; i < m_parameters.size(); i++) {
            xml.append(((JFTemplateParameter) m_parameters.get(i)).toXML());
        }
        return xml.toString();
    }

    public Object clone() {
        JFTemplateParameterList list = new JFTemplateParameterList();
        for (int i = 0; i < m_parameters.size(); i++) {
            list.addParameter((JFTemplateParameter) ((JFTemplateParameter) m_parameters.get(i)).clone());
        }
        return list;
    }
}
