package com.platform.LSFJobFlow.api;

/**
 * The exception the library raises for a failed call or a bad definition. A
 * server answer may add the exceptions that the daemon reported.
 */
public class JFException extends Exception {

    private JFDaemonExceptionData[] m_exceptions = null;

    public JFException(String message) {
        super(message);
    }

    public JFException(String message, JFDaemonExceptionData[] exceptions) {
        super(message);
        m_exceptions = exceptions;
    }

    /**
     * @return the exceptions that the daemon sent with the error, or null.
     */
    public JFDaemonExceptionData[] getExceptions() {
        return m_exceptions;
    }
}
