// Stand-in for the cluster's sign-in service: a JAAS login module that checks nothing.
// It keeps the user that the subject already holds; otherwise it signs in the user running the process.
package com.platform.LSF.security;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.spi.LoginModule;

import com.sun.security.auth.module.UnixSystem;

public class LSFLoginModule implements LoginModule {

    private Subject m_subject;

    public void initialize(Subject subject, CallbackHandler handler,
                           Map<String, ?> sharedState, Map<String, ?> options) {
        m_subject = subject;
    }

    public boolean login() {
        return true;
    }

    public boolean commit() {
        if (m_subject.getPrincipals(LSFUser.class).isEmpty()) {
            String name = System.getProperty("user.name");
            int uid = 0;
            int gid = 0;
            try {
                UnixSystem unix = new UnixSystem();
                uid = (int) unix.getUid();
                gid = (int) unix.getGid();
            } catch (Throwable notUnix) {
                // keep 0 where the platform has no numeric ids
            }
            m_subject.getPrincipals().add(new LSFUser(name, uid, gid, null));
        }
        if (m_subject.getPublicCredentials(EauthCredentials.class).isEmpty()) {
            String name = m_subject.getPrincipals(LSFUser.class).iterator().next().getUserName();
            m_subject.getPublicCredentials().add(new EauthCredentials(name.getBytes()));
        }
        return true;
    }

    public boolean abort() {
        return true;
    }

    public boolean logout() {
        m_subject.getPrincipals().removeAll(m_subject.getPrincipals(LSFUser.class));
        m_subject.getPublicCredentials().removeAll(m_subject.getPublicCredentials(EauthCredentials.class));
        return true;
    }
}
