package com.platform.LSFJobFlow.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A flow source that reads a definition from an XML file, such as one that JFFlow.save wrote.
 * The file is parsed and its root element handed to JFXMLSource.
 */
class JFXMLFileSource extends JFXMLSource {

    /**
     * Reads and parses the file. It is read as UTF-8, the encoding that JFFlow.save writes, and
     * the unicode escapes that save writes are resolved.
     * @param fileName the path of the file.
     * @throws IOException if the file cannot be read.
     * @throws JFException if the file is not well-formed XML.
     */
    public JFXMLFileSource(String fileName) throws IOException, JFException {
        super(JFXMLStringSource.parse(new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8)));
    }
}
