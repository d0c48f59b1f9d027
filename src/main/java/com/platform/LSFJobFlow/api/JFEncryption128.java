package com.platform.LSFJobFlow.api;

import cryptix.provider.Cryptix;
import cryptix.provider.key.RawSecretKey;

import java.security.Security;

import java.util.Base64;

import xjava.security.Cipher;

/**
 * <p>
 * Encryption128 is an algorithm that uses CAST128 and a password(key). The API
 * uses Cryptix package.
 * </p>
 */

class JFEncryption128 implements JFEncryptionINF {

    private static Object mutex = new Object();

    private static final String CAST128 = "CAST5";

    private RawSecretKey m_secretKey;
    private RawSecretKey m_secretKey64;
    private static boolean m_key64Flag = false;
    private static Cipher m_algorithm = null;

    /**
     * Constructs a new <code>JFEncryption128</code> with a given key.
     * 
     * @param key a byte array that specifies the key.
     * @throws JFException if a runtime error occurred.
     */

    public JFEncryption128(byte[] key) throws JFException {

        if (m_algorithm == null) {
            synchronized (mutex) {
                try {

                    Security.addProvider(new Cryptix());
                    m_algorithm = Cipher.getInstance(CAST128, "Cryptix");

                } catch (Exception e) {
                    throw new JFException(JFResource
                            .getString("ENCRYPT_INIT_FAILED"));
                }
            }
        }

        if (key != null) {
            setSecretKey(key);
        }
    }

    /**
     * Get the BASE64 string of the encryption.
     * 
     * @param text A byte array that contains characters to encrypt.
     * @return the encryption of the plaintext.
     * @throws JFException if a runtime exception occurred.
     */
    public String marshallChannel(byte[] text) throws JFException {

        byte[] encodedText;
        byte[] packageText;

        synchronized (mutex) {
            int mod = 8 - (text.length % 8);

            packageText = new byte[text.length + mod];

            for (int i = 0; i < text.length; i++) {
                packageText[i] = text[i];
            }

            try {

                if (m_key64Flag) {
                    m_algorithm.initEncrypt(m_secretKey64);
                } else {
                    m_algorithm.initEncrypt(m_secretKey);
                }

                encodedText = m_algorithm.crypt(packageText);

            } catch (Exception e) {
                throw new JFException(JFResource
                        .getString("ENCRYPT_ENCRYPT_FAILED"));
            }

            Base64.Encoder encoder = Base64.getMimeEncoder();

            return encoder.encodeToString(encodedText);
        }
    }

    /**
     * Get the plaintext from a BASE64 encrypted string.
     * 
     * @param text A BASE64 string that contains characters to decrypt.
     * @return the decryption of the text.
     * @throws JFException if a runtime exception occurred.
     */
    public byte[] unmarshallChannel(String text) throws JFException {

        byte[] plainText;
        synchronized (mutex) {

            try {

                byte[] encodedBytes;
                Base64.Decoder decoder = Base64.getMimeDecoder();

                encodedBytes = decoder.decode(text);

                if (m_key64Flag) {
                    m_algorithm.initDecrypt(m_secretKey64);
                } else {
                    m_algorithm.initDecrypt(m_secretKey);
                }

                byte[] paddedText = m_algorithm.crypt(encodedBytes);
                int length = paddedText.length;

                // strip trailing zero padding, keeping at least the first byte
                while (length > 1 && paddedText[length - 1] == '\0') {
                    length--;
                }

                plainText = new byte[length];

                for (int i = 0; i < length; i++) {
                    plainText[i] = paddedText[i];
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new JFException(JFResource
                        .getString("ENCRYPT_DECRYPT_FAILED"));
            }
            return plainText;
        }
    }

    /**
     * Set the key of the session.
     * 
     * @param key a byte array that specifies the key.
     * 
     * @throws JFException if a runtime exception occurred.
     */

    private void setSecretKey(byte[] key) throws JFException {

        try {
            m_secretKey = new RawSecretKey(CAST128, key);

            byte[] key64 = new byte[8];
            for (int i = 0; i < 8; i++) {
                key64[i] = key[i];
            }

            m_secretKey64 = new RawSecretKey(CAST128, key64);
        } catch (Exception e) {
            throw new JFException(JFResource.getString("ENVRYPT_INVALID_KEY"));
        }
    }

    /**
     * set 64- bit encryption flag.
     */
    static void setKey64(boolean flag) {
        m_key64Flag = flag;
    }

    static boolean isKey64() {
        return m_key64Flag;
    }

}
