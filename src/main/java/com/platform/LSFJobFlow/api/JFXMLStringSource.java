package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A flow source that reads a definition from XML text, such as the text that JFFlow.toXML or
 * JFJob.generateDefinition writes. The text is parsed and its root element handed to JFXMLSource.
 */
class JFXMLStringSource extends JFXMLSource {

    /**
     * Parses the XML text.
     * @param xml the definition: a JobFlowReq document for createFlow, a JobDef for createJob.
     * @throws JFException if the text is not well-formed XML.
     */
    public JFXMLStringSource(String xml) throws JFException {
        super(parse(xml));
    }

    /**
     * Builds the job that the text defines, when its root element is a JobDef.
     * @return the job with its attributes and handlers.
     * @throws JFException if the job definition is invalid.
     */
    JFJob createJob() throws JFException {
        return getJob((Element) m_root);
    }

    /**
     * Parses a document, after resolving the unicode escapes written by JFUTFConverter, and
     * returns its root element. The document type declaration that definitions carry names a DTD
     * that is not at hand, so it is not read.
     * @param xml the text of the document.
     * @return the document element.
     * @throws JFException if the document cannot be read or is not well-formed.
     */
    static Element parse(String xml) throws JFException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            factory.setNamespaceAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Resolve every external entity, the DTD included, to empty text.
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            return builder.parse(new InputSource(new StringReader(JFUTFConverter.fromUnicodeEscape(xml))))
                .getDocumentElement();
        } catch (SAXException e) {
            throw parseError(e);
        } catch (ParserConfigurationException e) {
            throw parseError(e);
        } catch (IOException e) {
            throw parseError(e);
        }
    }

    private static JFException parseError(Exception e) {
        JFDebug.println("JFXMLStringSource.parse: " + e);
        return new JFException(JFResource.getString("SCHED_ERR_FLOW_PARSE") + " " + e.getMessage());
    }
}
