// Stand-in for the flow server: the stored flow definitions, loaded at start from the folder that the
// settings name (flowsDir), with their versions and states kept in memory after that.
//
// Each *.xml file of the folder is a definition as the library writes it for a JFFlow (root JobFlowReq,
// the flow's full name "owner:flow" in MainEntry). The files are loaded in the order of their names; a
// file whose flow is already stored adds the next version of that flow (1.0, 1.1, 1.2, ...) and becomes
// its default version. Holding, publishing, the default version and removal change only the memory.
package com.platform.LSFJobFlow.standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JFStandInFlows {

    /** One version of a stored flow. */
    static class Version {
        final String m_version;
        final String m_user;
        final String m_time;
        final String m_comments;
        /** The stored JobFlowReq element, without white space between elements. */
        final Element m_root;

        Version(String version, String user, String time, String comments, Element root) {
            m_version = version;
            m_user = user;
            m_time = time;
            m_comments = comments;
            m_root = root;
        }

        /** Adds the version's record (version, submissionUser, submissionTime, comments) under parent. */
        void writeRecord(Element parent) {
            String[][] parts = { { "version", m_version }, { "submissionUser", m_user }, { "submissionTime", m_time },
                    { "comments", m_comments } };
            for (String[] part : parts) {
                parent.appendChild(parent.getOwnerDocument().createElement(part[0])).setTextContent(part[1]);
            }
        }

        /**
         * A copy of the definition: a document whose root is the stored JobFlowReq, with the version's
         * record (writeRecord, in a flowVersion element) as first child of the main flow's JobFlowDef.
         */
        Document definition() throws Exception {
            Document doc = JFStandInServer.newDocument();
            Element root = (Element) doc.appendChild(doc.importNode(m_root, true));
            for (Element flowDef : JFStandInServer.children(root, "JobFlowDef")) {
                if (flowDef.getAttribute("Name").equals(root.getAttribute("MainEntry"))) {
                    writeRecord((Element) flowDef.insertBefore(doc.createElement("flowVersion"), flowDef.getFirstChild()));
                    break;
                }
            }
            return doc;
        }
    }

    /** A stored flow: its versions, default version and states. */
    static class Flow {
        final String m_name;
        final String m_owner;
        final List<Version> m_versions = new ArrayList<Version>();
        String m_defaultVersion;
        boolean m_onHold = false;
        boolean m_published = false;

        Flow(String name, String owner) {
            m_name = name;
            m_owner = owner;
        }

        /** The version of that number; the default version for null or ""; null when there is none. */
        Version version(String version) {
            String wanted = (version == null || version.length() == 0) ? m_defaultVersion : version;
            for (Version v : m_versions) {
                if (v.m_version.equals(wanted)) {
                    return v;
                }
            }
            return null;
        }
    }

    private final Map<String, Flow> m_flows = new LinkedHashMap<String, Flow>();

    public JFStandInFlows(JFStandInServer server) throws Exception {
        File dir = server.file("flowsDir", "flows");
        File[] files = dir.listFiles((d, name) -> name.endsWith(".xml"));
        if (files == null) {
            System.err.println("flow server stand-in: no folder of stored flows " + dir + ", none loaded");
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            load(file);
        }
    }

    private void load(File file) throws Exception {
        Element root;
        try {
            root = parseDefinition(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("stored flow " + file + " cannot be read: " + e, e);
        }
        String name = root.getAttribute("MainEntry");
        int colon = name.indexOf(':');
        if (!root.getNodeName().equals("JobFlowReq") || colon <= 0) {
            throw new IllegalArgumentException("stored flow " + file
                    + " is not a flow definition named \"owner:flow\" (root JobFlowReq, MainEntry)");
        }
        String owner = owner(root);
        Flow flow = m_flows.get(name);
        if (flow == null) {
            flow = new Flow(name, owner);
            m_flows.put(name, flow);
        }
        String number = "1." + flow.m_versions.size();
        String time = JFStandInServer.timeText(file.lastModified(), ZoneId.systemDefault());
        flow.m_versions.add(new Version(number, owner, time, "loaded from " + file.getName(), root));
        flow.m_defaultVersion = number;
    }

    /** The owner of a stored definition: its Owner attribute, else the part of MainEntry before ':'. */
    static String owner(Element root) {
        String name = root.getAttribute("MainEntry");
        return root.getAttribute("Owner").length() > 0 ? root.getAttribute("Owner")
                : name.substring(0, Math.max(name.indexOf(':'), 0));
    }

    /**
     * Parses a definition as the library writes it: its unicode escapes resolved, the DTD that its
     * document type names not loaded, white space and comments between elements dropped.
     */
    static Document parseDefinition(String text) throws Exception {
        Document doc = JFStandInServer.parse(unescape(text));
        compact(doc.getDocumentElement());
        return doc;
    }

    /** Resolves the escapes "\\uXXXX" of characters above 0x7F, as the library's reader does. */
    private static String unescape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\' && i + 6 <= text.length() && text.charAt(i + 1) == 'u') {
                try {
                    int value = Integer.parseInt(text.substring(i + 2, i + 6), 16);
                    if (value > 0x7F) {
                        out.append((char) value);
                        i += 5;
                        continue;
                    }
                } catch (NumberFormatException e) {
                    // not an escape: kept as written
                }
            }
            out.append(ch);
        }
        return out.toString();
    }

    private static void compact(Element element) {
        Node n = element.getFirstChild();
        while (n != null) {
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.COMMENT_NODE
                    || (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)) {
                element.removeChild(n);
            } else if (n instanceof Element) {
                compact((Element) n);
            }
            n = next;
        }
    }

    /** The stored flow of that full name, or null. */
    Flow flow(String name) {
        return m_flows.get(name);
    }

    /** The stored flows in the order they were loaded. */
    Collection<Flow> all() {
        return m_flows.values();
    }

    void remove(String name) {
        m_flows.remove(name);
    }

}
