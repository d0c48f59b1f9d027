package com.platform.LSFJobFlow.api;

import com.platform.LSF.security.EauthCredentials;
import com.platform.LSF.security.LSFUser;

import java.security.Principal;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Class JFLoginManager.<br>
 * -------------------------------<br>
 * login/logout per user session. A user session must have been started
 * through JFUserSessionManager before any method in this class is called.<br>
 * <br>
 */
public class JFLoginManager {

    static boolean m_isPACLogin = false;

    private static HashMap m_loginContextMap;
    private static HashMap m_oldLoginContextMap;

    // set expiration timeout to 24 hours
    private static final long EXPIRE_TIMEOUT = 24 * 60 * 60 * 1000;

    /**
     * If external login is configured, login using the username/password
     * entered by command line or GUI prompt window. Otherwise login using eauth.
     * @param isCommandLine
     * @throws LoginException
     * @throws SecurityException
     */
    public synchronized static void login(boolean isCommandLine) throws LoginException {

        m_isPACLogin = false;
        JFConfigManager.needRefresh();
        if (JFConfigManager.isExternalLogin()) {
            if (isCommandLine)
                JFLoginManager.login("UsernamePasswordCLI");
            else
                JFLoginManager.login("UsernamePasswordGUI");
        } else
            JFLoginManager.login("eauth");

        JFAdminManager.needRefresh();
    }

    /**
     * Login with the specified loginContext.
     * @param loginContext
     * @throws LoginException
     * @throws SecurityException
     */
    public synchronized static void login(String loginContext) throws LoginException {

        m_isPACLogin = false;
        JFConfigManager.needRefresh();
        LoginContext lc = new LoginContext(loginContext, new Subject());
        try {
            lc.login();
        } catch (LoginException e) {
            throw e;
        }
        addToMap(lc);
        JFAdminManager.needRefresh();
    }

    private static String decrypt(byte[] data, byte[] seed) {

        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            sr.setSeed(seed);
            kgen.init(128, sr);
            SecretKey skey = kgen.generateKey();

            SecretKeySpec skeySpec = new SecretKeySpec(skey.getEncoded(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] original = cipher.doFinal(data);

            return new String(original);

        } catch (Exception e) {
            JFDebug.println("Authentication fails because decryption is failed.");
        }

        return null;
    }
    /**
     * Authenticate using user data from PAC
     * @param data
     * @return true if authentication succeeds; false otherwise.
     */
    public synchronized static boolean login(byte[] data) throws LoginException {

        JFConfigManager.needRefresh();

        // placeholder seed
        byte[] seed = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                    0x00};

        String txt = decrypt(data, seed);
        if (txt == null)
            return false;

        int i = txt.indexOf(':');
        if (i < 0) {
            JFDebug.println("Authentication fails because data format is not right.");
            return false;
        }

        m_isPACLogin = true;
        JFLoginManager.login(txt.substring(i + 1), txt + ":pac_login_request");
        JFAdminManager.needRefresh();
        return true;
    }

    /**
     * login with the given user name (optionally "domain\\user") and password.
     * @param user
     * @param pass
     * @throws LoginException
     * @throws SecurityException
     */
    public synchronized static void login(String user, String pass) throws LoginException {

        JFConfigManager.needRefresh();
        String domain = null;
        String userName = null;

        int i = user.indexOf('\\');
        if (i < 0)
            userName = user;
        else {
            domain = user.substring(0, i);
            userName = user.substring(i + 1);
        }

        LSFUser lu = new LSFUser(userName, 0, 0, domain);
        EauthCredentials pc = new EauthCredentials(pass.getBytes());

        Subject subject = new Subject();
        subject.getPrincipals().add(lu);
        subject.getPublicCredentials().add(pc);

        LoginContext lc = new LoginContext("UsernamePassword", subject);

        try {
            lc.login();
        } catch (LoginException e) {
            throw e;
        }
        addToMap(lc);
        JFAdminManager.needRefresh();
    }

    /**
     * <p> Retrieve the login username via Subject.
     *
     * @return the username that has been authenticated.
     */
    public synchronized static String getUserName() {

        Subject s = getSubject();
        if (s == null)
            return null;
        Set pl = s.getPrincipals();
        if (pl == null)
            return null;
        Iterator it = pl.iterator();
        if (it == null || !it.hasNext())
            return null;

        return ((Principal)it.next()).getName();
    }

    /**
     * Back up the current login context.
     */
    public synchronized static void backupLoginContext() {
        m_oldLoginContextMap.clear();
        m_oldLoginContextMap.putAll(m_loginContextMap);
    }

    /**
     * Restore the login context with the saved backup.
     */
    public synchronized static void restoreLoginContext() {
        m_loginContextMap.clear();
        m_loginContextMap.putAll(m_oldLoginContextMap);
    }

    /**
     * get Subject
     *
     * @return the current Subject.
     */
    static synchronized Subject getSubject() {

        if (m_loginContextMap == null)
            return null;

        String loginSession = JFUserSessionManager.getUserSessionManager().getUserSessionId();
        JFLoginInfo loginInfo = (JFLoginInfo)m_loginContextMap.get(loginSession);
        if (loginInfo == null)
            return null;

        loginInfo.m_timeStamp = new Date().getTime();
        return loginInfo.m_loginContext.getSubject();
    }

    private synchronized static void addToMap(LoginContext lc) {
        String loginSession = JFUserSessionManager.getUserSessionManager().getUserSessionId();
        if (loginSession == null)
            throw new NullPointerException("Null session id");

        JFLoginInfo loginInfo = new JFLoginInfo(new Date().getTime(), lc);
        m_loginContextMap.put(loginSession, loginInfo);
    }

    public synchronized static Subject getOldSubject() {

        if (m_oldLoginContextMap == null)
            return null;

        String loginSession = JFUserSessionManager.getUserSessionManager().getUserSessionId();
        JFLoginInfo loginInfo = (JFLoginInfo)m_oldLoginContextMap.get(loginSession);
        if (loginInfo == null)
            return null;

        return loginInfo.m_loginContext.getSubject();
    }

    /**
     * Logout.
     */
    public synchronized static void logout() {
        m_isPACLogin = false;
        String loginSession = JFUserSessionManager.getUserSessionManager().getUserSessionId();
        m_loginContextMap.remove(loginSession);
    }

    /**
     * remove expired session objects from m_loginContextMap
     */
    static synchronized void periodic() {

        // skip cleanup when there is at most one session
        if (m_loginContextMap.size() <= 1)
            return;

        // set current time
        long t = new Date().getTime();

        // remove timeout objects
        Iterator it = m_loginContextMap.values().iterator();
        while (it.hasNext())
            if (t - ((JFLoginInfo)it.next()).m_timeStamp > EXPIRE_TIMEOUT) {
                JFDebug.println("JFLoginManager removing expired session");
                it.remove();
            }
    }

    private JFLoginManager() {
    }

    /**
     * initialize static variables
     */
    static {
        m_loginContextMap = new HashMap();
        m_oldLoginContextMap = new HashMap();

        // create a Timer to clean up the expired objects.
        Timer timer = new Timer();

        // schedule the cleanup to run every 24 hours
        timer.schedule(new JFPeriodic(), EXPIRE_TIMEOUT, EXPIRE_TIMEOUT);
    }
}
