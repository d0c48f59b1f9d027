package com.platform.LSFJobFlow.api;

/**
 * Gives the connections to the flow server. Type 1 is HTTP, the only one the
 * server offers.
 */
class ConnectionFactory {

    static final int HTTP = 1;

    private static final ConnectionFactory m_instance = new ConnectionFactory();

    private ConnectionFactory() {
    }

    static ConnectionFactory getInstance() {
        return m_instance;
    }

    /**
     * @param type the kind of connection, HTTP
     * @param url "http://host:port" of the server
     * @param timeout connect and read timeout in milliseconds
     * @param encrypt true to encrypt the requests and answers
     * @return the connection, or null for an unknown type.
     */
    CommBrokerINF getCommBroker(int type, String url, int timeout, boolean encrypt) {
        if (type != HTTP) {
            JFDebug.println("ConnectionFactory: unknown connection type " + type);
            return null;
        }
        return new JFHttpCommBroker(url, timeout, encrypt);
    }

    void releaseCommBroker(CommBrokerINF broker) {
        broker.releaseConnection();
    }
}
