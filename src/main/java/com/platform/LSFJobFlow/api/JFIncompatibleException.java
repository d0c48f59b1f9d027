package com.platform.LSFJobFlow.api;

/**
 * Raised when the server is too old for the feature that was asked for.
 */
public class JFIncompatibleException extends JFException {

    public JFIncompatibleException(String message) {
        super(message);
    }
}
