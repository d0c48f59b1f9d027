// Stand-in for the cluster's sign-in library: the principal of a signed-in user.
package com.platform.LSF.security;

import java.io.Serializable;
import java.security.Principal;

public class LSFUser implements Principal, Serializable {

    private final String m_userName;
    private final int m_uid;
    private final int m_gid;
    private final String m_domain;

    public LSFUser(String userName, int uid, int gid, String domain) {
        m_userName = userName;
        m_uid = uid;
        m_gid = gid;
        m_domain = domain;
    }

    public String getName() {
        return m_domain == null ? m_userName : m_domain + "\\" + m_userName;
    }

    public String getUserName() {
        return m_userName;
    }

    public int getUID() {
        return m_uid;
    }

    public int getGID() {
        return m_gid;
    }

    public String getDomain() {
        return m_domain;
    }

    public boolean equals(Object o) {
        return o instanceof LSFUser && getName().equals(((LSFUser) o).getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }

    public String toString() {
        return getName();
    }
}
