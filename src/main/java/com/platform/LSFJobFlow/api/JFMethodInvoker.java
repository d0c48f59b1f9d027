/*
 * Builds one request and sends it through a JFServiceProxy. The constructor creates a document
 * whose root element is named after the method, callers add parameters through inParams, then call
 * invoke for a DOM answer or invokeBySAX for a parser. Only invoke fills outParams, which stays
 * null until it succeeds.
 */
package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.net.ProtocolException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * One call of a server method: the request document <code>&lt;JF_X&gt;</code>
 * holds the in-parameters, the answer's document element the out-parameters.
 */
class JFMethodInvoker {

    private final JFServiceProxy m_proxy;
    private final Document m_request;

    /**
     * Appends children to the root of m_request; parameters must be added before invoke, which
     * sends the document as it stands.
     */
    JFInParams inParams;
    JFOutParams outParams = null;

    JFMethodInvoker(JFServiceProxy proxy, String methodName) {
        m_proxy = proxy;
        try {
            // A parser configuration failure becomes unchecked here because the constructor
            // declares no exceptions.
            m_request = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e.getMessage());
        }
        // The method name becomes the root, so "login" gives an empty login element under which
        // each parameter is placed.
        m_request.appendChild(m_request.createElement(methodName));
        inParams = new JFInParams(m_request);
    }

    /**
     * Sends the request and keeps the answer in outParams.
     */
    void invoke() throws IOException {
        Document response;
        try {
            // Parser, transformer and SAX failures all become ProtocolException carrying the
            // SVC_ERR text.
            response = m_proxy.invoke(m_request);
        } catch (SAXException e) {
            throw serviceError(e.getMessage());
        } catch (ParserConfigurationException e) {
            throw serviceError(e.getMessage());
        } catch (TransformerException e) {
            throw serviceError(e.getMessage());
        }
        // A missing answer is reported the same way as a failed parse.
        if (response == null) {
            throw serviceError(JFResource.getString("SVC_INVK_NO_RESP"));
        }
        outParams = new JFOutParams(response.getDocumentElement());
    }

    /**
     * Sends the request and reads the answer with the SAX parser.
     */
    JFSAXParser invokeBySAX() throws IOException {
        JFSAXParser parser;
        try {
            parser = m_proxy.invokeBySAX(m_request);
        } catch (SAXException e) {
            throw serviceError(e.getMessage());
        } catch (ParserConfigurationException e) {
            throw serviceError(e.getMessage());
        } catch (TransformerException e) {
            throw serviceError(e.getMessage());
        }
        if (parser == null) {
            throw serviceError(JFResource.getString("SVC_INVK_NO_RESP"));
        }
        return parser;
    }

    /**
     * Returns rather than throws, so each catch can write throw serviceError(...) and the compiler
     * sees it end the method.
     */
    private static ProtocolException serviceError(String detail) {
        return new ProtocolException(JFResource.getString("SVC_ERR") + ": " + detail);
    }
}
