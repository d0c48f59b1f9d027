package com.platform.LSFJobFlow.api;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * A connection to the flow server that sends one request and receives its
 * answer. The request properties are "uri" (the service), "content" (the
 * request document) and the headers that go with it.
 */
interface CommBrokerINF {

    /**
     * @return the answer as a reader over its text.
     */
    JFCharReader sendRecv(Properties request) throws IOException;

    /**
     * @return a temporary file holding the answer.
     */
    File sendRecvByFile(Properties request) throws IOException;

    /**
     * Closes the connection.
     */
    void releaseConnection();
}
