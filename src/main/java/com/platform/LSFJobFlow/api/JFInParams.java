package com.platform.LSFJobFlow.api;

import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The in-parameters of a request: each becomes a child element
 * <code>&lt;name&gt;value&lt;/name&gt;</code> of the request document. A flow
 * travels as the text of its XML; an event as its definition, with its
 * generator type and attributes as attributes of the element.
 */
class JFInParams {

    private final Document m_request;

    JFInParams(Document request) {
        m_request = request;
    }

    private Element add(String name, String value) {
        Element param = m_request.createElement(name);
        if (value != null) {
            param.appendChild(m_request.createTextNode(value));
        }
        m_request.getDocumentElement().appendChild(param);
        return param;
    }

    void addParam(String name, String value) {
        add(name, value);
    }

    void addParam(String name, int value) {
        add(name, Integer.toString(value));
    }

    void addParam(String name, long value) {
        add(name, Long.toString(value));
    }

    void addParam(String name, boolean value) {
        add(name, Boolean.toString(value));
    }

    void addParam(String name, JFFlow flow) throws JFException {
        add(name, flow.toXML());
    }

    void addParam(String name, JFEvent event) {
        Element param = add(name, event.generateDefinition());
        param.setAttribute("GeneratorType", event.getEventGeneratorType());
        Properties attributes = event.getAttributes();
        for (Enumeration keys = attributes.propertyNames(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            param.setAttribute(key, attributes.getProperty(key));
        }
    }
}
