// Stand-in for the flow server: one call of a server method, its in-params and its answer.
package com.platform.LSFJobFlow.standin;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.Headers;

public class JFStandInCall {

    private final Headers m_headers;
    private final Element m_request;
    private final Document m_answer;
    private final Element m_root;
    private final Element m_return;

    JFStandInCall(Headers headers, Element request, Document answer) {
        m_headers = headers;
        m_request = request;
        m_answer = answer;
        m_root = answer.createElement(request.getNodeName() + "Response");
        answer.appendChild(m_root);
        m_return = add("return", "0");
    }

    /** The user named by the JS-User header. */
    public String user() {
        return header("JS-User");
    }

    /** The first value of a request header (JS-UID, JS-GID, JS-Domain...), or null. */
    public String header(String name) {
        return m_headers.getFirst(name);
    }

    public String method() {
        return m_request.getNodeName();
    }

    /** The in-param element, or null when the request has none of that name. */
    public Element paramElement(String name) {
        return JFStandInServer.child(m_request, name);
    }

    /** The text of the in-param, or null when the request has none of that name. */
    public String param(String name) {
        Element e = paramElement(name);
        return e == null ? null : e.getTextContent();
    }

    public String param(String name, String def) {
        String value = param(name);
        return value == null ? def : value;
    }

    public long paramLong(String name, long def) {
        String value = param(name);
        try {
            return value == null ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean paramBoolean(String name) {
        return Boolean.parseBoolean(param(name, "false").trim());
    }

    /** The in-params in the order sent. */
    public List<Element> params() {
        return JFStandInServer.children(m_request, null);
    }

    /** Sets the answer's return code: 0 for success, else the error. */
    public void fail(int code) {
        m_return.setTextContent(Integer.toString(code));
    }

    public Document document() {
        return m_answer;
    }

    /** Adds an out-param with text (none when value is null). */
    public Element add(String name, String value) {
        return add(m_root, name, value);
    }

    /** Adds a child element with text (none when value is null) under parent. */
    public Element add(Element parent, String name, String value) {
        Element e = m_answer.createElement(name);
        if (value != null) {
            e.setTextContent(value);
        }
        parent.appendChild(e);
        return e;
    }

    /** Adds an out-param holding one child element per value, each named item. */
    public Element addList(String name, Iterable<String> values) {
        Element list = add(name, null);
        for (String value : values) {
            add(list, "item", value);
        }
        return list;
    }

    /** Copies an element of another document under parent. */
    public Element importInto(Element parent, Element other) {
        return (Element) parent.appendChild(m_answer.importNode(other, true));
    }
}
