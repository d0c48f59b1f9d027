package com.platform.LSFJobFlow.api;

/**
 * An encryption that turns bytes into text for the wire and back.
 */
interface JFEncryptionINF {

    String marshallChannel(byte[] text) throws JFException;

    byte[] unmarshallChannel(String text) throws JFException;
}
