package com.platform.LSFJobFlow.api;

import java.io.IOException;

/**
 * Raised by the transport when the server refuses the client's version.
 */
public class JFIncompatibleIOException extends IOException {

    public JFIncompatibleIOException(String message) {
        super(message);
    }
}
