/*
 * Holds one daemon-reported error as a code and a message, both set only by fromXML; until then
 * they stay 0 and "".
 */
package com.platform.LSFJobFlow.api;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One exception that the daemon reported with an error answer, read from an
 * element <code>&lt;item Code="8004" Message="..."/&gt;</code>.
 */
public class JFDaemonExceptionData {

    private int m_code = 0;
    private String m_message = "";

    public int getCode() {
        return m_code;
    }

    public String getMessage() {
        return m_message;
    }

    void fromXML(Node node) throws JFException {
        if (!(node instanceof Element)) {
            throw new JFException(JFResource.getString("JFERR_INVALID_XML_NODE") + node.getNodeName());
        }
        Element item = (Element) node;
        // A missing Code attribute reads as "", so parseInt fails and the invalid-node JFException
        // is thrown, leaving m_code unchanged; a missing Message simply becomes "".
        try {
            m_code = Integer.parseInt(item.getAttribute("Code"));
        } catch (NumberFormatException e) {
            throw new JFException(JFResource.getString("JFERR_INVALID_XML_NODE") + node.getNodeName());
        }
        m_message = item.getAttribute("Message");
    }
}
