/*
 * Abstract base for events. Subclasses supply the generator type, parsing and generating of the
 * definition string, and toString, while this class keeps a free-form attribute map. Equality is
 * decided by type, generated definition, TimeDuration and Description, and cloning rebuilds the
 * event from its type and definition through the event factory before copying the attributes.
 */
package com.platform.LSFJobFlow.api;

import java.util.Properties;

public abstract class JFEvent implements Cloneable {

    private java.util.Properties m_Props;

    public JFEvent() {

        m_Props = new java.util.Properties();

    }

    public void setEventObject(Object object) {

    }

    public abstract String getEventGeneratorType();

    public abstract void initFromDefinition(String eventDef)
            throws JFException;

    public abstract String generateDefinition();

    public void setAttribute(String key, String value) {

        m_Props.setProperty(key, value);
    }

    public void unsetAttribute(String key) {

        m_Props.remove(key);
    }

    public String getAttribute(String key) {

        return m_Props.getProperty(key);
    }

    public boolean isProxy() {

        return false;
    }

    public java.util.Properties getAttributes() {

        return m_Props;
    }

    public void setAttributes(java.util.Properties props) {

        m_Props = props;
    }

    void setParentName(String parentName) {

    }

    String getFullWorkItemName() {

        return "";

    }

    public void removeAllAttributes() {
        m_Props = new java.util.Properties();

    }

    /**
     * Requires equals first, then compares PositionX and PositionY; a coordinate missing on this
     * event is not compared.
     */
    public boolean equalsWithPosition(JFEvent otherEvent) {

        if (!equals(otherEvent)) {
            return false;
        }

        String x1 = getAttribute("PositionX");
        String y1 = getAttribute("PositionY");

        String x2 = otherEvent.getAttribute("PositionX");
        String y2 = otherEvent.getAttribute("PositionY");

        if (x1 == y1 && x2 == y2)

            return true;

        if (x1 != null && !x1.equals(x2) || y1 != null && !y1.equals(y2)) {
            return false;
        }

        return true;
    }

    /**
     * Checks run in order and the first mismatch returns false, logging the differing type or
     * definition.
     */
    public boolean equals(JFEvent evt) {

        if (!getEventGeneratorType().equals(evt.getEventGeneratorType())) {
            JFDebug.println("Gen: <" + getEventGeneratorType() + "> Other Gen: <"
                    + evt.getEventGeneratorType() + ">");
            return false;
        }

        if (!generateDefinition().equals(evt.generateDefinition())) {
            JFDebug.println("Def: <" + generateDefinition() + "> Other Def: <"
                    + evt.generateDefinition() + ">");
            return false;
        }

        // A null and an empty TimeDuration count as equal. Example: null against "" passes, while
        // "5" against null fails.
        String duration1 = getAttribute("TimeDuration");

        String duration2 = evt.getAttribute("TimeDuration");
        if (duration1 == null) {
            if (duration2 == null || duration2.equals("")) {

            } else {

                return false;
            }
        } else {
            if (duration1.equals("")) {

                if (duration2 == null || duration2.equals("")) {

                } else {

                    return false;
                }
            } else {

                if (!duration1.equals(duration2)) {

                    return false;
                }
            }
        }

        // Description uses the same rule, where null and empty are equivalent.
        String desc1 = getAttribute("Description");

        String desc2 = evt.getAttribute("Description");

        JFDebug.println("desc1: <" + desc1 + "> desc2: <" + desc2 + ">");

        if (desc1 == null) {

            if (desc2 == null || desc2.equals("")) {

            } else {

                return false;
            }
        } else {
            if (desc1.equals("")) {

                if (desc2 == null || desc2.equals("")) {

                } else {

                    return false;
                }
            } else {

                if (!desc1.equals(desc2)) {

                    return false;
                }
            }
        }

        return true;
    }

    public abstract String toString();

    public String getEventTypeDescription() {

        return toString();
    }

    public String getExpression() {

        return null;
    }

    public Object clone() {

        try {
            // The copy is re-created from the generated definition, so its subclass state comes
            // from re-parsing. Any exception, including a factory failure, makes clone return
            // null.
            JFEvent evt = JFEventFactory.getEventFactory().createEvent(
                    getEventGeneratorType(), generateDefinition());

            evt.setAttributes((Properties) getAttributes().clone());

            return evt;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Accepts only letters, digits, '_', '-', '.', '\' and ':' characters. Example: "a:b" is
     * valid, while ":a", "a:" and "a::b" are not.
     */
    public static boolean isValidProxyName(String proxyName) {

        if (proxyName == null || proxyName.length() == 0) {
            return false;

        }

        // true while the previous character was a colon
        boolean colon = false;

        for (int i = 0; i < proxyName.length(); i++) {
            char ch = proxyName.charAt(i);

            if (ch == ':') {
                if (i == 0 || i == proxyName.length() - 1 || colon) {
                    return false;
                }

                colon = true;
            } else if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '-'
                    || ch == '.' || ch == '\\') {
                if (colon)
                    colon = false;
            } else {
                return false;
            }
        }

        return true;
    }

}
