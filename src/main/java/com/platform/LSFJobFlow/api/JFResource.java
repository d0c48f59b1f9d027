package com.platform.LSFJobFlow.api;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The library's messages, read from the JFResource bundle. A key that the
 * bundle lacks comes back as the key itself.
 */
public class JFResource {

    private static final ResourceBundle m_bundle =
        ResourceBundle.getBundle("com.platform.LSFJobFlow.api.JFResource");

    private JFResource() {
    }

    public static String getString(String key) {
        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException e) {
            JFDebug.println("JFResource: no message for " + key);
            return key;
        }
    }

    /**
     * @return the message of <code>key</code> with <code>args</code> put in its {0}, {1}... places.
     */
    public static String getString(String key, Object[] args) {
        return new MessageFormat(getString(key)).format(args);
    }
}
