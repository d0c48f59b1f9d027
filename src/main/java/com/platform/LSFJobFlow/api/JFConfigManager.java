package com.platform.LSFJobFlow.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * <p>
 * Here we get the config from js.conf file into m_properties
 * You also get the version from the server on it.
 * </p>
 */
public class JFConfigManager {

    private static Properties m_properties = new Properties();

    public static final int CLIENT_TIME = 0;
    public static final int SERVER_TIME = 1;
    public static final int UTC_TIME = 2;
    public static final int CUSTOM_TIME = 3;

    public static final String CLIENT_TIMEZONE_STR = "Client";
    public static final String SERVER_TIMEZONE_STR = "Server";
    public static final String UTC_TIMEZONE_STR = "UTC";

    static final String CLIENT_INTERNAL_VERSION = "9.12";

    private static JFVersion m_oldServerVersion = null;
    private static JFVersion m_serverVersion = null;
    private static JFVersion m_clientVersion = new JFVersion(CLIENT_INTERNAL_VERSION);
    private static Object mutex = new Object();
    private static boolean m_wasKey64 = false;

    /**
     * Constructs a new <code>JFConfigManager</code> that can be used to parse
     * property information.
     */
    private JFConfigManager() {

    }

    /**
     * Add a new <code>Properties</code> object to the cache.
     * 
     * @param props a properties list.
     */

    public static void init(Properties props) {

        m_properties = props;
        addWorkDir();
    }

    /**
     * Get config from js.conf into m_properties.
     * 
     * @throws JFException if a communication or runtime error occurred.
     */

    public static void init() throws JFException {

        String filename = null;
        final String JS_CONF = "js.conf";

        String envDir = System.getProperty("JS_ENVDIR");

        if (envDir == null) {
            envDir = System.getProperty("file.separator") + "etc";
        }

        filename = envDir + System.getProperty("file.separator") + JS_CONF;
        FileInputStream fr = null;
        try {
            fr = new FileInputStream(filename);

            String key = null;
            String value = null;
            String initline;
            int eqIndex;
            int endIndex;

            while (true) {
                initline = getNextLine(fr);

                if (initline == null) {
                    break;
                }
                if (initline.length() == 0) {
                    continue;
                }
                eqIndex = initline.indexOf('=');
                endIndex = initline.length();

                if (eqIndex <= 0 || eqIndex >= endIndex - 1) {
                    continue;
                }
                key = initline.substring(0, eqIndex);
                value = initline.substring(eqIndex + 1);
                value = value.replace('\'', ' ');
                value = value.replace('\"', ' ');

                key = key.trim();
                value = value.trim();

                synchronized (mutex) {
                    m_properties.setProperty(key, value);
                }
            }
        } catch (FileNotFoundException e) {
            throw new JFException(JFResource.getString("CFGMGR_NO_CONFFILE")
                    + ": " + filename);
        } catch (IOException e) {
            throw new JFException(JFResource
                    .getString("CFGMGR_ERROR_READ_CONFFILE")
                    + ": " + filename);
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                }
            }
        }

        //
        // Check whether LSF_ENVDIR is configured in js.conf
        //

        String LSF_ENVDIR = getConfig("LSF_ENVDIR");

        if (LSF_ENVDIR != null) {
            System.setProperty("LSF_ENVDIR", LSF_ENVDIR);
        }

        addWorkDir();
    }

    /**
     * Add work directory
     */
    private static void addWorkDir() {

        String workdir = getConfig("JS_WORK_DIR");

        if (workdir != null && !workdir.equals("")) {

            return;
        }

        String jsdir = getConfig("JS_HOME");

        if (jsdir != null && !jsdir.equals("")) {
            String workDir = jsdir + File.separator + "work";
            addConfig("JS_WORK_DIR", workDir);
        }
    }

    /**
     * needRefresh
     */
    static void needRefresh() {

		JFDebug.println("JFConfigManager.needRefresh() called");
        synchronized (mutex) {
            m_serverVersion = null;
	}
        JFEncryption128.setKey64(false);
    }

    /**
     * saveServerVersion
     */
    public static void saveServerVersion() {

        synchronized (mutex) {
            m_oldServerVersion = m_serverVersion;
            m_wasKey64 = JFEncryption128.isKey64();
        }
    }

    /**
     * restoreServerVersion
     */
    public static void restoreServerVersion() {
	
		JFDebug.println("JFConfigManager.restoreServerVersion() called");

        synchronized (mutex) {
            if (m_oldServerVersion != null) {
                m_serverVersion = m_oldServerVersion;
            }
        }
        JFEncryption128.setKey64(m_wasKey64);
    }

    /**
     * Get a property with named by <code>key</code>.
     * 
     * @param key name of property
     * 
     * @return value of the given property.
     */
    public static String getConfig(String key) {

        synchronized (mutex) {
            return m_properties.getProperty(key);
        }
    }

    /**
     * Get a property with names by <code>key</code>.
     * 
     * @param key name of property
     * @param def default value.
     * 
     * @return value of the given property.
     */
    public static String getConfig(String key, String def) {

        synchronized (mutex) {
            return m_properties.getProperty(key, def);
        }
    }

    /**
     * Adds a property with name <code>key</code> to the cache.
     * 
     * @param key name of property
     * @param value value of property
     */
    public static void addConfig(String key, String value) {

        synchronized (mutex) {
            m_properties.setProperty(key, value);
        }
    }

    /*
     * Return true if JS_LOGIN_REQUIRED=TRUE in JS_CONF
     */
    public static boolean isExternalLogin() {

        String value = getConfig("JS_LOGIN_REQUIRED");

        if (value != null && value.equalsIgnoreCase("TRUE")) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Return true if JS_DEFAULT_USER_VARIABLE_VALUE_IS_EMPTY=TRUE in JS_CONF
     */
    public static boolean isDefaultEmptyValueEnabled() {

        String value = getConfig("JS_DEFAULT_USER_VARIABLE_VALUE_IS_EMPTY");

        if (value != null && value.equalsIgnoreCase("TRUE")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the cached time zone preference if exists, otherwise compare the
     * server version with 5.5 to see if the server supports time zone feature.
     * 
     * @return 0 for client, 1 for server, 2 for UTC.
     */
    public static int getTimeZoneFlag() {

        String timezone = getConfig("JS_TIME_ZONE");

        if (SERVER_TIMEZONE_STR.equalsIgnoreCase(timezone)) {
            return SERVER_TIME;
        } else if (UTC_TIMEZONE_STR.equals(timezone)) {
            return UTC_TIME;
        } else {

            JFVersion serverVer = JFConfigManager.getServerVersion();

            if (serverVer != null && serverVer.compareTo("5.5") < 0) {
                return SERVER_TIME;
            } else {
                return CLIENT_TIME;
            }
        }
    }

    private static String getNextLine(FileInputStream fr) throws IOException {

        int i = 0;
        StringBuffer result = new StringBuffer();
        boolean inQuote = false;
        final int impossibleByte = -1;

        while (true) {

            i = fr.read();

            if (i == impossibleByte) {
                break;
            }

            if (i == '\r') {

                i = fr.read();

                if (i == '\n') {
                    break;
                } else {
                    result.append(' ');
                }
            }

            if (i == '\n') {
                break;
            }

            if (i == '\"') {
                if (!inQuote) {
                    inQuote = true;
                } else {
                    inQuote = false;
                }
            }

            if (i == '#' && !inQuote) {
                while (i != impossibleByte && i != '\n') {
                    i = fr.read();
                }
                break;
            }

            if (i == '\\') {

                char prev = (char) i;

                i = fr.read();

                if (i == impossibleByte) {
                    break;
                }

                if (i == '\r') {

                    i = fr.read();

                    if (i != '\n') {
                        result.append(' ');
                    }
                } else if (i != '\n' && !Character.isWhitespace((char) i)) {
                    result.append(prev);
                }
            }

            if (Character.isWhitespace((char) i)) {
                i = 32;
            }

            result.append((char) i);
        }

        for (int j = result.length() - 1; j >= 0; j--) {
            if (result.charAt(j) == ' ') {
                result.setLength(result.length() - 1);
            } else {
                break;
            }
        }

        if (((i == impossibleByte) && (result.length() <= 0))) {
            return null;
        }
        return result.toString();
    }

    static void setServerVersion(String version) {

        synchronized (mutex) {
            m_serverVersion = new JFVersion(version);
        }
    }

    static void setServerVersion(JFVersion version) {

        synchronized (mutex) {
            m_serverVersion = version;
        }
    }

    static void setServerVersion(String version, boolean overwrite) {

        synchronized (mutex) {
            if (m_serverVersion == null) {
                m_serverVersion = new JFVersion(version);
            } else if (overwrite) {
                m_serverVersion = new JFVersion(version);
                JFDebug.println("JFConfigManager::setServerVersion("
                        + version + ", " + overwrite);
            }
        }
    }

    static void setServerVersion(JFVersion version, boolean overwrite) {

        synchronized (mutex) {
            if (m_serverVersion == null) {
                m_serverVersion = version;
            } else if (overwrite) {
                m_serverVersion = version;
            }
        }
    }

    static JFVersion getServerVersion() {

        synchronized (mutex) {
            return m_serverVersion;
        }
    }

    /**
     * Call this method to guarantee to return the server version if the server
     * is working properly.
     * 
     * @param callServerToGet true to force call server to get the info.
     * @return the server version object, null if failed to get the object.
     * @throws JFException if an RM error occurred.
     * @throws IOException if an I/O error occurred.
     */
    public static JFVersion getServerVersion(boolean callServerToGet)
            throws JFException, IOException {

        synchronized (mutex) {
            if (!callServerToGet || m_serverVersion != null) {
                return m_serverVersion;
            }
        }

        try {
		    JFDebug.println("JFConfigManager::getServerVersion() call server to get the version number.");
            // query the server so that its version gets recorded
            (new JFAdminManager()).isRootAdmin();
        } catch (JFIncompatibleIOException e) {
            JFDebug.println("catch version error from server " + e + "Ignore it.");
        }

        synchronized (mutex) {
            return m_serverVersion;
        }
    }

    static void setClientVersion(String version) {

        synchronized (mutex) {
            m_clientVersion = new JFVersion(version);
        }
    }

    static void setClientVersion(JFVersion version) {

        synchronized (mutex) {
            m_clientVersion = version;
        }
    }

    static JFVersion getClientVersion() {

        synchronized (mutex) {
            return m_clientVersion;
        }
    }

    static JFVersion getEffectiveClientVersion() {

        JFVersion version550 = new JFVersion("5.50");
        synchronized (mutex) {
            if (m_serverVersion != null && m_serverVersion.equals(version550)) {
                JFDebug.println("JFConfigManager::getEffectiveClientVersion() returns 5.50");
                return version550;
            } else {
                return m_clientVersion;
            }
        }
    }

/**
     * Check the server version to see if the server supports feature associated
     * with the specified version. If the server doesn't support the feature,
     * JFIncompatibleException will be thrown.
     * 
     * @param clientVersion version to check
     * @param component name of the component for localized error message
     * 
     * @throws JFIncompatibleException if the server doesn't support this
     *             feature. The error message has included the component name.
     * @throws JFException if an RM error occurred. The error message will not
     *             include the component name.
     * @throws IOException if an I/O error occurred.
     */
    public static void checkServerVersionCompatible(JFVersion clientVersion,
            String component) throws JFIncompatibleException, JFException,
            IOException {

        checkServerVersionCompatible(clientVersion, component, null);
    }

    /**
     * Check the server version to see if the server supports feature associated
     * with the specified version. If the server doesn't support the feature,
     * JFIncompatibleException will be thrown.
     * 
     * @param clientVersion client version to check
     * @param component name of the component for localized error message
     * @param subComponent sub-component name of the component
     * 
     * @throws JFIncompatibleException if the server doesn't support this
     *             feature. The error message has included the component name.
     * @throws JFException if an RM error occurred. The error message will not
     *             include the component name.
     * @throws IOException if an I/O error occurred.
     */

    public static void checkServerVersionCompatible(JFVersion clientVersion,
            String component, String subComponent)
            throws JFIncompatibleException, JFException, IOException {

        JFVersion version = getServerVersion(true);

		JFDebug.println("checkServerVersionCompatible(). the server version" + (version != null ? version.getVersion() : null));
		JFDebug.println("checkServerVersionCompatible(). the checking version" + clientVersion.getVersion());

        if (version != null && version.compareTo(clientVersion) >= 0) {
            return;
        }

        String errmsg;

        if (subComponent == null) {
            Object[] args = {"\"" + component + "\""};
            errmsg = JFResource.getString("OUTDATED_SERVER_DETECTED");
            MessageFormat formatter = new MessageFormat(errmsg);

            throw new JFIncompatibleException(formatter.format(args));
        } else {

            Object[] args = {"\"" + component + "\"", "\"" + subComponent + "\""};
            errmsg = JFResource.getString("OUTDATED_SERVER_DETECTED_FOR");
            MessageFormat formatter = new MessageFormat(errmsg);

            throw new JFIncompatibleException(formatter.format(args));
        }
    }

    /**
     * Check the server version to see if the server supports feature associated
     * with the specified version.
     * 
     * @param version version to check
     * 
     * @return true if the current server can support the version specified.
     */

    public static boolean checkServerVersionCompatible(JFVersion version) {
        try {
            checkServerVersionCompatible(version, "");
            return true;
        } catch (JFIncompatibleException e1) {
            return false;
        } catch (JFException e2) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Check the server version and throw an exception if the server version is
     * the same as the specified version.
     * 
     * @param version version to check
     * @param errorMsg error message to be thrown in exception
     * 
     * @throws JFIncompatibleException if the server is equal to specified
     *             version
     * @throws JFException if an RM error occurred. The error message will not
     *             include the component name.
     * @throws IOException if an I/O error occurred.
     */

    public static void checkServerVersionInvalid(JFVersion version, String errorMsg)
            throws JFIncompatibleException, JFException, IOException {

        JFVersion serverVersion = getServerVersion(true);

		JFDebug.println("checkServerVersionInvalid(). the server version" + (serverVersion != null ? serverVersion.getVersion() : null));
		JFDebug.println("checkServerVersionInvalid(). the checking version" + version.getVersion());

        if (serverVersion != null && serverVersion.compareTo(version) != 0)
            return;

        Object[] args = {errorMsg};
        String errmsg = JFResource.getString("UNSUPPORTED_SERVER_DETECTED");
        MessageFormat formatter = new MessageFormat(errmsg);

        throw new JFIncompatibleException(formatter.format(args));
    }

}
