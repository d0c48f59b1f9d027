/*
 * Carries one server request per call to send: sendRecv hands the answer text to a JFCharReader,
 * and sendRecvByFile writes it to a temporary file. The connection that send opens stays in
 * m_connection until releaseConnection disconnects it or the next send replaces it. With
 * encryption on, only the request body and a 200 answer body go through crypt; headers travel as
 * given.
 */
package com.platform.LSFJobFlow.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Sends a request to the flow server over HTTP: a POST of the "content"
 * property to url/uri, with every other property but "method" as a header.
 * With encryption on, the request and the answer bodies travel through the
 * channel encryptor. The answer's JS-ServerIntVersion header is recorded as
 * the server version; an answer 412 means the server refuses the client's
 * version.
 */
class JFHttpCommBroker implements CommBrokerINF {

    static final String SERVER_VERSION_HEADER = "JS-ServerIntVersion";
    static final String ENCRYPTED_HEADER = "JS-Encrypted";

    // placeholder key of the channel encryption
    private static final byte[] CHANNEL_KEY = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };

    /**
     * Base address; each request goes to it plus "/" plus the request's uri property, so base "B"
     * with uri "login" gives "B/login".
     */
    private final String m_url;
    /**
     * Used as both the connect and the read timeout, in milliseconds as HttpURLConnection takes
     * them; 0 waits without limit.
     */
    private final int m_timeout;
    private final boolean m_encrypt;
    /**
     * Connection of the last send; null before the first send and after releaseConnection.
     */
    private HttpURLConnection m_connection = null;

    JFHttpCommBroker(String url, int timeout, boolean encrypt) {
        m_url = url;
        m_timeout = timeout;
        m_encrypt = encrypt;
    }

    public JFCharReader sendRecv(Properties request) throws IOException {
        return new JFCharReader(send(request).toCharArray());
    }

    public File sendRecvByFile(Properties request) throws IOException {
        // The file is removed only when the JVM exits, so each call leaves one more file on disk
        // until then.
        File file = File.createTempFile("jfresp", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), send(request).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public void releaseConnection() {
        if (m_connection != null) {
            m_connection.disconnect();
            m_connection = null;
        }
    }

    private String send(Properties request) throws IOException {
        // A request without content sends an empty body, which is still encrypted when encryption
        // is on.
        byte[] body = request.getProperty("content", "").getBytes(StandardCharsets.UTF_8);
        if (m_encrypt) {
            body = crypt(true, body);
        }

        m_connection = (HttpURLConnection) new URL(m_url + "/" + request.getProperty("uri")).openConnection();
        m_connection.setConnectTimeout(m_timeout);
        m_connection.setReadTimeout(m_timeout);
        m_connection.setDoOutput(true);
        m_connection.setRequestMethod(request.getProperty("method", "POST"));
        m_connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        // Every property except method, uri and content becomes a header; it is set after
        // Content-Type, so a property of that name replaces it.
        for (Enumeration names = request.propertyNames(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            if (!name.equals("method") && !name.equals("uri") && !name.equals("content")) {
                m_connection.setRequestProperty(name, request.getProperty(name));
            }
        }
        if (m_encrypt) {
            m_connection.setRequestProperty(ENCRYPTED_HEADER, "true");
        }
        JFDebug.println("JFHttpCommBroker: POST " + m_connection.getURL());
        OutputStream out = m_connection.getOutputStream();
        out.write(body);
        out.close();

        int status = m_connection.getResponseCode();
        // The version is recorded before the status is checked, so a refused 412 answer still
        // updates it.
        String version = m_connection.getHeaderField(SERVER_VERSION_HEADER);
        if (version != null) {
            JFConfigManager.setServerVersion(version, false);
        }
        String text = "";
        // Status 400 and above is read from the error stream, which can be null; then text stays
        // empty and the error carries no body.
        InputStream in = status < 400 ? m_connection.getInputStream() : m_connection.getErrorStream();
        if (in != null) {
            try {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
        // 412 is checked before the generic non-200 case so callers can catch the refusal as
        // JFIncompatibleIOException; its message is the undecrypted answer text.
        if (status == HttpURLConnection.HTTP_PRECON_FAILED) {
            throw new JFIncompatibleIOException(text);
        }
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException(JFResource.getString("COMM_ERR") + ": " + status + " " + text);
        }
        // Only a 200 answer is decrypted, and the channel text is turned into bytes as US-ASCII,
        // the same encoding crypt uses when it encrypts.
        if (m_encrypt) {
            text = new String(crypt(false, text.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
        }
        return text;
    }

    /**
     * Encrypts bytes into the channel's text, or decrypts the channel's text.
     */
    private static byte[] crypt(boolean encrypt, byte[] data) throws IOException {
        // A JFException from the encryptor is rethrown as an IOException with its message only, so
        // callers of send handle one exception type.
        try {
            JFEncryptionINF encryptor = JFEncryptor.getEncryptor(CHANNEL_KEY);
            if (encrypt) {
                return encryptor.marshallChannel(data).getBytes(StandardCharsets.US_ASCII);
            }
            return encryptor.unmarshallChannel(new String(data, StandardCharsets.US_ASCII));
        } catch (JFException e) {
            throw new IOException(e.getMessage());
        }
    }
}
