package com.platform.LSFJobFlow.api;

/**
 * Gives the encryption for a key.
 */
class JFEncryptor {

    private JFEncryptor() {
    }

    static JFEncryptionINF getEncryptor(byte[] key) throws JFException {
        return new JFEncryption128(key);
    }
}
