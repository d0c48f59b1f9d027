package com.platform.LSFJobFlow.api;

/**
 * A user account as the flow server names it: a plain name such as "alice", or a domain account,
 * whose domain and name are joined by a backslash.
 */
public class JFUser {

    /**
     * The server type that a server on a WIN32 platform reports.
     */
    public static final String SERVER_TYPE_WIN32 = "WIN32";

    /**
     * The account name of the guest user, who may look but not manage flows.
     */
    public static final String GUEST = "guest";

    /**
     * The server type, once the server has reported it.
     */
    private static String m_serverType = null;

    private String m_name;

    /**
     * @param name the account name, optionally with a domain and a backslash before it.
     * @throws NullPointerException if the name is null.
     */
    public JFUser(String name) {
        if (name == null) {
            throw new NullPointerException(JFResource.getString("USERNAME_NOT_FND"));
        }
        m_name = name;
    }

    /**
     * @return the name as given.
     */
    public String getName() {
        return m_name;
    }

    /**
     * The name as the server uses it, for example as the owner part of a flow name
     * "owner:flow". Accounts whose case does not matter (every account on a WIN32 server, and
     * domain accounts while the server type is not known) are written in lower case.
     * @return the server form of the name.
     */
    public String toJSUserName() {
        String name = toJSUserNamePreservingCase();
        if (isCaseInsensitive(name)) {
            return name.toLowerCase();
        }
        return name;
    }

    /**
     * The server form of the name with its letter case kept: surrounding blanks are removed and
     * a doubled backslash before the account part is made single.
     * @return the server form of the name.
     */
    public String toJSUserNamePreservingCase() {
        return deFormatString(m_name);
    }

    /**
     * @return true if this is the guest account, in any letter case and any domain.
     */
    public boolean isGuest() {
        String name = toJSUserNamePreservingCase();
        return GUEST.equalsIgnoreCase(name.substring(name.lastIndexOf('\\') + 1));
    }

    /**
     * The type of the server's platform, such as "WIN32". It is asked of the server once, while a
     * user is logged in, and kept.
     * @return the server type, or null while it is not known.
     */
    public static synchronized String getServerType() {
        if (m_serverType == null && JFLoginManager.getUserName() != null) {
            try {
                m_serverType = (String) new JFAdminManager().getServerInfo().get("SERVER_TYPE");
            } catch (Exception e) {
                JFDebug.println("JFUser.getServerType(): server type not known: " + e);
            }
        }
        return m_serverType;
    }

    /**
     * Turns a user name as it is written in a definition back into the account name: surrounding
     * blanks are removed and a doubled backslash between domain and name is made single.
     * @param userString the user name as written; null gives null.
     * @return the account name.
     */
    public static String deFormatString(String userString) {
        if (userString == null) {
            return null;
        }
        return JFXMLSource.replaceString(userString.trim(), "\\\\", "\\");
    }

    /**
     * Two users are equal when their server names are; domain accounts compare in any case.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof JFUser)) {
            return false;
        }
        String name = toJSUserNamePreservingCase();
        String otherName = ((JFUser) other).toJSUserNamePreservingCase();
        if (name.indexOf('\\') != -1 || otherName.indexOf('\\') != -1) {
            return name.equalsIgnoreCase(otherName);
        }
        return name.equals(otherName);
    }

    @Override
    public int hashCode() {
        return toJSUserNamePreservingCase().toLowerCase().hashCode();
    }

    /**
     * The rule that JFJob.setUserName applies: on a WIN32 server every account ignores case;
     * while the server type is not known, domain accounts do.
     */
    private static boolean isCaseInsensitive(String name) {
        String serverType = getServerType();
        if (serverType != null) {
            return serverType.equals(SERVER_TYPE_WIN32);
        }
        return name.indexOf('\\') != -1;
    }
}
