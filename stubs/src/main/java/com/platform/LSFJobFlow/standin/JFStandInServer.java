// Stand-in for the flow server, a host that commands the machines of a cluster and is not rebuilt here.
// It answers the library's HTTP requests from state kept in memory, from the cluster description in its
// settings file and from the flow definitions stored in the folder that the settings name.
package com.platform.LSFJobFlow.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cryptix.provider.Cryptix;
import cryptix.provider.key.RawSecretKey;
import xjava.security.Cipher;

public class JFStandInServer {

    /** The return code of a method this stand-in does not know. */
    public static final int UNKNOWN_METHOD = -1;

    // placeholder key of the channel encryption, the same as the library's
    private static final byte[] CHANNEL_KEY = new byte[16];

    private final Properties m_settings = new Properties();
    private final File m_settingsDir;
    private final Map<String, JFStandInMethod> m_methods = new HashMap<String, JFStandInMethod>();
    private HttpServer m_http;

    /**
     * @param settingsFile the settings: version, the cluster description, the folder of stored flows
     */
    public JFStandInServer(File settingsFile) throws Exception {
        InputStream in = new FileInputStream(settingsFile);
        try {
            m_settings.load(in);
        } finally {
            in.close();
        }
        m_settingsDir = settingsFile.getAbsoluteFile().getParentFile();
        JFStandInFlows flows = new JFStandInFlows(this);
        JFStandInInstances instances = new JFStandInInstances(this);
        new JFStandInAdmin(this, instances);
        new JFStandInScheduler(this, flows, instances);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: JFStandInServer <port> <settings file>");
            System.exit(2);
        }
        JFStandInServer server = new JFStandInServer(new File(args[1]));
        server.start(Integer.parseInt(args[0]));
        System.out.println("flow server stand-in listening on 127.0.0.1:" + server.port());
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free port. */
    public void start(int port) throws IOException {
        m_http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        m_http.createContext("/", this::exchange);
        m_http.start();
    }

    public int port() {
        return m_http.getAddress().getPort();
    }

    public void stop() {
        m_http.stop(0);
    }

    public String setting(String name, String def) {
        return m_settings.getProperty(name, def).trim();
    }

    /** A comma-separated setting as a list; empty when unset. */
    public List<String> list(String name) {
        List<String> values = new ArrayList<String>();
        for (String v : setting(name, "").split(",")) {
            if (v.trim().length() > 0) {
                values.add(v.trim());
            }
        }
        return values;
    }

    /** True for a flow admin: a user whom the setting admins or rootAdmins names. */
    public boolean isAdmin(String user) {
        return list("admins").contains(user) || list("rootAdmins").contains(user);
    }

    /** The server's time zone: the setting timeZone, else this machine's. */
    public ZoneId zone() {
        String zone = setting("timeZone", "");
        return zone.length() == 0 ? ZoneId.systemDefault() : ZoneId.of(zone);
    }

    /** A time (milliseconds) as the library reads it: ISO 8601 to the second, with the offset of the zone. */
    public static String timeText(long time, ZoneId zone) {
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(time).truncatedTo(ChronoUnit.SECONDS), zone)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** A path setting, relative to the settings file's folder. */
    public File file(String name, String def) {
        File f = new File(setting(name, def));
        return f.isAbsolute() ? f : new File(m_settingsDir, f.getPath());
    }

    /** Registers the code that answers method of service. */
    public void register(String service, String method, JFStandInMethod code) {
        m_methods.put(service + "/" + method, code);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String version = setting("version", "9.13");
            String oldest = setting("minClientVersion", "0");
            ex.getResponseHeaders().set("JS-ServerIntVersion", version);
            String client = ex.getRequestHeaders().getFirst("JS-ClientIntVersion");
            if (client != null && Float.parseFloat(client) < Float.parseFloat(oldest)) {
                reply(ex, 412, "The server " + version + " does not accept clients older than " + oldest
                        + "; this client is " + client + ".");
                return;
            }
            boolean encrypted = "true".equals(ex.getRequestHeaders().getFirst("JS-Encrypted"));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (encrypted) {
                body = new String(crypt(false, body.getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
            }
            Element request = parse(body).getDocumentElement();
            String service = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            JFStandInCall call = new JFStandInCall(ex.getRequestHeaders(), request, newDocument());
            JFStandInMethod code = m_methods.get(service + "/" + request.getNodeName());
            if (code == null) {
                call.fail(UNKNOWN_METHOD);
            } else {
                synchronized (this) {
                    code.call(call);
                }
            }
            String answer = write(call.document());
            reply(ex, 200, encrypted ? new String(crypt(true, answer.getBytes(StandardCharsets.UTF_8)),
                    StandardCharsets.US_ASCII) : answer);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e));
        }
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The channel encryption the library uses: CAST5 with zero padding to whole blocks,
     * the result as MIME base64 text.
     */
    private static byte[] crypt(boolean encrypt, byte[] data) throws Exception {
        synchronized (CHANNEL_KEY) {
            if (Security.getProvider("Cryptix") == null) {
                Security.addProvider(new Cryptix());
            }
            Cipher cipher = Cipher.getInstance("CAST5", "Cryptix");
            RawSecretKey key = new RawSecretKey("CAST5", CHANNEL_KEY);
            if (encrypt) {
                byte[] padded = new byte[data.length + 8 - data.length % 8];
                System.arraycopy(data, 0, padded, 0, data.length);
                cipher.initEncrypt(key);
                return Base64.getMimeEncoder().encode(cipher.crypt(padded));
            }
            cipher.initDecrypt(key);
            byte[] plain = cipher.crypt(Base64.getMimeDecoder().decode(data));
            int length = plain.length;
            while (length > 1 && plain[length - 1] == 0) {
                length--;
            }
            byte[] text = new byte[length];
            System.arraycopy(plain, 0, text, 0, length);
            return text;
        }
    }

    public static Document newDocument() throws Exception {
        return builder().newDocument();
    }

    public static Document parse(String xml) throws Exception {
        return builder().parse(new InputSource(new StringReader(xml)));
    }

    /** A parser that loads no external DTD or entity (a flow definition names a DTD that is not there). */
    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return factory.newDocumentBuilder();
    }

    /** The child elements of that name (every child element for null); none for a null parent. */
    public static List<Element> children(Element parent, String name) {
        List<Element> all = new ArrayList<Element>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
                all.add((Element) n);
            }
        }
        return all;
    }

    /** The first child element of that name, or null. */
    public static Element child(Element parent, String name) {
        List<Element> all = children(parent, name);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The document as compact text, with no white space added between elements. */
    public static String write(Document doc) throws Exception {
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }
}
