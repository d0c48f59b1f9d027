/*
 * Checks that the encryptor built from a 16-byte key turns bytes into text that does not show the
 * plain password, and that unmarshallChannel gives back the exact bytes.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class JFEncryptionTest {

    @Test
    void encryptsAndReadsBackAPassword() throws Exception {
        byte[] key = "0123456789abcdef".getBytes();
        JFEncryptionINF enc = JFEncryptor.getEncryptor(key);
        String text = enc.marshallChannel("s3cret pass".getBytes());
        assertFalse(text.contains("s3cret"));
        assertEquals("s3cret pass", new String(enc.unmarshallChannel(text)));
        // A 100-character input checks the round trip for text much longer than the password,
        // whatever layout the encoded text takes.
        String longText = "x".repeat(100);
        String wrapped = enc.marshallChannel(longText.getBytes());
        assertEquals(longText, new String(enc.unmarshallChannel(wrapped)));
    }
}
