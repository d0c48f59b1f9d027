// Stand-in for the flow server: the run-time variables it keeps (global ones, and those of a flow instance or
// of one item of an instance), held in memory and written to the snapshot file when a snapshot is taken.
package com.platform.LSFJobFlow.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class JFStandInVariables {

    // the library's codes (JFAdminManager)
    static final int VAR_NOT_FOUND = 50;
    static final int INVALID_VAR_DEFINITION = 51;

    /** Scope key of the global variables. */
    static final String GLOBAL = "";

    // a variable name, which is also an element name in the answers
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    // scope key -> variables (sorted by name); the key is "" for globals, "<id>|<scope>" otherwise
    private final Map<String, TreeMap<String, String>> m_scopes = new HashMap<String, TreeMap<String, String>>();

    /** The key of an instance's variables (scope "") or of one of its items. */
    static String key(long id, String scope) {
        return id + "|" + scope;
    }

    /**
     * The key a read names: "" for the globals; an instance name "id:user:flow" for the instance's own
     * variables; "id:user:" followed by the item for an item's.
     */
    static String keyOfName(String name) {
        if (name == null || name.length() == 0) {
            return GLOBAL;
        }
        String[] parts = name.split(":", 3);
        long id;
        try {
            id = Long.parseLong(parts[0]);
        } catch (NumberFormatException e) {
            return "|" + name;
        }
        if (parts.length < 3 || parts[2].indexOf(':') < 0) {
            return key(id, "");
        }
        return key(id, parts[2]);
    }

    /** The variables of a scope, kept: what is put in them is set. */
    TreeMap<String, String> scope(String key) {
        return m_scopes.computeIfAbsent(key, k -> new TreeMap<String, String>());
    }

    /** The variables of a scope, by name; empty when none were set. */
    Map<String, String> get(String key) {
        return m_scopes.getOrDefault(key, new TreeMap<String, String>());
    }

    /**
     * Sets the variables of a list "NAME=value;NAME=value".
     *
     * @return 0, or INVALID_VAR_DEFINITION (nothing set) when an entry is not NAME=value
     */
    int set(String key, String varList) {
        Map<String, String> parsed = new TreeMap<String, String>();
        for (String[] entry : entries(varList)) {
            if (entry[1] == null || !NAME.matcher(entry[0]).matches()) {
                return INVALID_VAR_DEFINITION;
            }
            parsed.put(entry[0], entry[1]);
        }
        scope(key).putAll(parsed);
        return 0;
    }

    /**
     * Removes the variables a list names ("A;B", a value after '=' is ignored).
     *
     * @return 0, or VAR_NOT_FOUND (nothing removed) when one of them is not set
     */
    int remove(String key, String varList) {
        TreeMap<String, String> vars = m_scopes.get(key);
        List<String> names = new ArrayList<String>();
        for (String[] entry : entries(varList)) {
            if (vars == null || !vars.containsKey(entry[0])) {
                return VAR_NOT_FOUND;
            }
            names.add(entry[0]);
        }
        for (String name : names) {
            vars.remove(name);
        }
        return 0;
    }

    /**
     * The entries of a list "NAME=value;NAME=value" ('&' separates them as ';' does), blank ones left out, each as { name, value }: the
     * name trimmed, the value as written after '=', null when the entry has no '='.
     */
    static List<String[]> entries(String varList) {
        List<String[]> entries = new ArrayList<String[]>();
        for (String entry : (varList == null ? "" : varList).split("[;&]")) {
            int eq = entry.indexOf('=');
            if (entry.trim().length() > 0) {
                entries.add(eq < 0 ? new String[] { entry.trim(), null }
                        : new String[] { entry.substring(0, eq).trim(), entry.substring(eq + 1) });
            }
        }
        return entries;
    }

    /** Writes every variable to the file, one line "scope key|name=value". */
    void save(File file) throws IOException {
        Properties all = new Properties();
        for (Map.Entry<String, TreeMap<String, String>> scope : m_scopes.entrySet()) {
            for (Map.Entry<String, String> var : scope.getValue().entrySet()) {
                all.setProperty(scope.getKey() + "|" + var.getKey(), var.getValue());
            }
        }
        OutputStream out = new FileOutputStream(file);
        try {
            all.store(out, "variables of the flow server stand-in");
        } finally {
            out.close();
        }
    }

    /** Reads the variables a snapshot wrote, when the file exists. */
    void load(File file) throws IOException {
        if (!file.isFile()) {
            return;
        }
        Properties all = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            all.load(in);
        } finally {
            in.close();
        }
        for (String name : all.stringPropertyNames()) {
            int bar = name.lastIndexOf('|');
            scope(name.substring(0, Math.max(bar, 0))).put(name.substring(bar + 1), all.getProperty(name));
        }
    }
}
