package com.platform.LSFJobFlow.api;

import javax.security.auth.login.LoginContext;

/**
 * The login of one user session, as JFLoginManager keeps it: the login context and the time it
 * was last used, by which expired sessions are removed.
 */
class JFLoginInfo {

    /** Last use, in milliseconds since the epoch. */
    long m_timeStamp;
    LoginContext m_loginContext;

    JFLoginInfo(long timeStamp, LoginContext loginContext) {
        m_timeStamp = timeStamp;
        m_loginContext = loginContext;
    }
}
