package com.platform.LSFJobFlow.api;

/**
 * Gives the connections to the flow server. Type 1 is HTTP, the only one the
 * server offers.
 */
class ConnectionFactory {

    private static final ConnectionFactory m_instance = new ConnectionFactory();

    private ConnectionFactory() {
    }

    static ConnectionFactory getInstance() {
        return m_instance;
    }

    /**
     * @param type the kind of connection, 1 for HTTP
     * @param url "http://host:port" of the server
     * @param timeout connect and read timeout in milliseconds
     * @param encrypt true to encrypt the requests and answers
     * @return the connection.
     */
    CommBrokerINF getCommBroker(int type, String url, int timeout, boolean encrypt) {
        return new JFHttpCommBroker(url, timeout, encrypt);
    }

    void releaseCommBroker(CommBrokerINF broker) {
        broker.releaseConnection();
    }
}
