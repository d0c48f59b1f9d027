package com.platform.LSFJobFlow.api;

import java.io.CharArrayReader;

/**
 * A reader over the characters of a server answer; toString() gives the whole text.
 */
class JFCharReader extends CharArrayReader {

    JFCharReader(char[] text) {
        super(text);
    }

    public String toString() {
        return new String(buf, 0, count);
    }
}
