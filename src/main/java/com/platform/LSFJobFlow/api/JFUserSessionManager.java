package com.platform.LSFJobFlow.api;

/**
 * Keeps the id of the user session that the library works for. JFLoginManager keys its login
 * contexts by this id, so one process can hold several signed-in users at once: a thread serves
 * one session at a time, set with setUserSessionId. A thread that never sets one, and the threads
 * it starts, work in the default session, so a plain program needs no session handling at all.
 */
public class JFUserSessionManager {

    /** The session of every thread that has not chosen another. */
    public static final String DEFAULT_SESSION_ID = "default";

    private static final JFUserSessionManager m_instance = new JFUserSessionManager();

    /**
     * Threads started by a thread inherit its session, so work handed to a new thread still runs
     * as the same user.
     */
    private final InheritableThreadLocal<String> m_sessionId = new InheritableThreadLocal<String>() {
        protected String initialValue() {
            return DEFAULT_SESSION_ID;
        }
    };

    private JFUserSessionManager() {
    }

    /**
     * @return the one session manager of the library.
     */
    public static JFUserSessionManager getUserSessionManager() {
        return m_instance;
    }

    /**
     * @return the id of the session the calling thread works for.
     */
    public String getUserSessionId() {
        return m_sessionId.get();
    }

    /**
     * Makes the calling thread (and the threads it starts afterwards) work for the given session.
     * Logins, requests and logouts made from then on use the login of that session.
     *
     * @param sessionId the session id; a null id makes a later login fail
     */
    public void setUserSessionId(String sessionId) {
        JFDebug.println("JFUserSessionManager: thread " + Thread.currentThread().getName()
                + " works for session " + sessionId);
        m_sessionId.set(sessionId);
    }
}
