package com.platform.LSFJobFlow.api;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers shared by the definition classes: variable lists, variable references, exit code
 * lists and checks on text; and by the classes read from server answers: child elements, their
 * text, required and numeric values and the messages for their faults.
 */
public class JFCommon {

    /**
     * A variable reference as it is written in definitions: "#{NAME}", the name starting with a
     * letter or '_' and going on with letters, digits or '_'.
     */
    static final Pattern VAR_REF = Pattern.compile("#\\{[a-zA-Z_][a-zA-Z_0-9]*\\}");

    private JFCommon() {
    }

    /**
     * Checks a list of environment variables in the form "NAME=value;NAME=value", the form that
     * user variable lists have. A list that is empty or only blanks sets nothing and passes.
     * @param envVars the list; null passes.
     * @return true if every entry is NAME=value with a valid name.
     */
    public static boolean checkEnvVars(String envVars) {
        if (envVars == null || envVars.trim().length() == 0) {
            return true;
        }
        return JFUserVarFile.getCheckedVarList(envVars).isFmtOK();
    }

    /**
     * @param text the text to check; null has none.
     * @return true if the text holds a character outside 7-bit ASCII.
     */
    public static boolean containNonASCIIChar(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7F) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param text the text to check; null has none.
     * @return true if the text holds at least one well-formed variable reference "#{NAME}".
     */
    public static boolean containsValidVarRef(String text) {
        if (text == null) {
            return false;
        }
        return VAR_REF.matcher(text).find();
    }

    /**
     * Reads a variable list "NAME=value;NAME=value" into properties. Names are trimmed, values
     * are kept as written and each entry is split at its first '='. Entries without a name are
     * skipped.
     * @param varList the list; null or empty gives empty properties.
     * @return the variables.
     */
    public static Properties fromVarList(String varList) {
        Properties props = new Properties();
        if (varList == null) {
            return props;
        }

        StringTokenizer st = new StringTokenizer(varList, ";");
        while (st.hasMoreTokens()) {
            String entry = st.nextToken();
            int eq = entry.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = entry.substring(0, eq).trim();
            if (name.length() > 0) {
                props.setProperty(name, entry.substring(eq + 1));
            }
        }
        return props;
    }

    /**
     * Writes variables as a list "NAME=value;NAME=value", sorted by name so that the same
     * variables always give the same text. fromVarList reads it back.
     * @param vars the variables; null gives "".
     * @return the list.
     */
    public static String toVarList_withequal(Properties vars) {
        if (vars == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        for (String name : new TreeSet<String>(vars.stringPropertyNames())) {
            if (buf.length() > 0) {
                buf.append(';');
            }
            buf.append(name).append('=').append(vars.getProperty(name));
        }
        return buf.toString();
    }

    /**
     * Reads a list of exit codes separated by blanks, such as "1 2 3".
     * @param text the list.
     * @return the codes in the order written; an empty list gives an empty array.
     * @throws NumberFormatException if an entry is not an integer.
     */
    public static int[] stringToIntegerArray(String text) {
        StringTokenizer st = new StringTokenizer(text);
        int[] values = new int[st.countTokens()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(st.nextToken());
        }
        return values;
    }

    /**
     * Writes a list of exit codes separated by blanks, the form stringToIntegerArray reads.
     * @param values the codes; null gives "".
     * @return the list, such as "1 2 3".
     */
    public static String integerArrayToString(int[] values) {
        if (values == null) {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buf.append(' ');
            }
            buf.append(values[i]);
        }
        return buf.toString();
    }

    /**
     * @return the message for a fault in a server answer: the service error, then the message of
     *         the key (such as SVC_OUTP_NOT_FND or SVC_OUTP_NOT_NUM) naming the value at fault.
     */
    static String serviceError(String key, String name) {
        return JFResource.getString("SVC_ERR") + ": " + JFResource.getString(key, new Object[] { name });
    }

    /**
     * @return the value of an attribute that the server must send.
     * @throws ProtocolException if the attribute is missing or empty.
     */
    static String requiredAttribute(Element element, String name) throws ProtocolException {
        String value = element.getAttribute(name);
        if (value.length() == 0) {
            throw new ProtocolException(serviceError("SVC_OUTP_NOT_FND", name));
        }
        return value;
    }

    /**
     * @return the integer that an optional attribute holds, 0 when it is missing or empty.
     * @throws ProtocolException if the attribute holds something else.
     */
    static int intAttribute(Element element, String name) throws ProtocolException {
        String value = element.getAttribute(name);
        return (value.length() == 0) ? 0 : toInt(name, value);
    }

    /**
     * @return the integer that the named value of a server answer holds.
     * @throws ProtocolException if the value is not an integer.
     */
    static int toInt(String name, String value) throws ProtocolException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ProtocolException(serviceError("SVC_OUTP_NOT_NUM", name));
        }
    }

    /**
     * @return the element children of the node, in document order.
     */
    static List<Element> childElements(Node node) {
        List<Element> elements = new ArrayList<Element>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) children.item(i));
            }
        }
        return elements;
    }

    /**
     * @return the value of the element's first child, its text; "" when the element is empty.
     */
    static String textOf(Element element) {
        Node text = element.getFirstChild();
        return (text == null) ? "" : text.getNodeValue();
    }
}
