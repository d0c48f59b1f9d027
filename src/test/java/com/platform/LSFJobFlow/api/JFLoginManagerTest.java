/*
 * Checks which user the server calls run as, through a login, a second login, a default login and
 * a logout. It also checks that a failed JAAS login keeps the session that existed before it, and
 * it logs in from encrypted token bytes. The JAAS Configuration is global to the JVM, so the test
 * that replaces it puts the saved one back in its finally block.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JFLoginManagerTest {

    @TempDir
    Path dir;

    @Test
    void callsGoAsTheLoggedInUserAndFailAfterLogout() throws Exception {
        // The fixture has already logged in as u1, who is an admin.
        try (JFStandInFixture f = new JFStandInFixture(dir)) {
            JFAdminManager admin = new JFAdminManager();
            assertEquals("u1", JFLoginManager.getUserName());
            assertTrue(admin.isAdmin());

            JFLoginManager.login("CORP\\u2", "secret");
            assertEquals("CORP\\u2", JFLoginManager.getUserName());
            assertFalse(admin.isAdmin());
            JFJIDInfo jid = admin.getJIDInfo();
            assertEquals("u2", jid.getUserName());
            assertEquals("CORP", jid.getDomain());

            // login(false) takes the operating system user from the user.name property.
            JFLoginManager.login(false);
            assertEquals(System.getProperty("user.name"), JFLoginManager.getUserName());
            assertEquals(System.getProperty("user.name"), admin.getJIDInfo().getUserName());

            JFLoginManager.logout();
            // After logout, server calls fail with a NullPointerException that carries the
            // resource message.
            NullPointerException e = assertThrows(NullPointerException.class, admin::isAdmin);
            assertEquals(JFResource.getString("SVC_INVK_SUBJECT_NULL"), e.getMessage());
        }
    }

    /** A sign-in service that refuses every password. */
    public static class Refuse implements LoginModule {
        public void initialize(Subject s, CallbackHandler h, Map<String, ?> state, Map<String, ?> options) {
        }
        /**
         * login always throws, so a JAAS context with this module marked REQUIRED fails every
         * attempt.
         */
        public boolean login() throws LoginException {
            throw new FailedLoginException("wrong password");
        }
        public boolean commit() {
            return false;
        }
        public boolean abort() {
            return true;
        }
        public boolean logout() {
            return true;
        }
    }

    @Test
    void aRefusedLoginKeepsTheSessionBeforeIt() throws Exception {
        JFLoginManager.login("u1", "pw");
        // The global configuration is saved so it can be restored, because setConfiguration
        // changes it for the whole JVM.
        Configuration conf = Configuration.getConfiguration();
        Configuration.setConfiguration(new Configuration() {
            // The same entry is returned for any application name, so whichever name the library
            // asks for is refused.
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry(Refuse.class.getName(),
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>())};
            }
        });
        try {
            // A password login and a login by name both fail, and in both cases getUserName still
            // reports u1.
            assertThrows(LoginException.class, () -> JFLoginManager.login("u2", "wrong"));
            assertEquals("u1", JFLoginManager.getUserName());
            assertThrows(LoginException.class, () -> JFLoginManager.login("eauth"));
            assertEquals("u1", JFLoginManager.getUserName());
        } finally {
            Configuration.setConfiguration(conf);
            JFLoginManager.logout();
        }
    }

    @Test
    void logsInWithDataEncryptedUnderTheKeyOfThePlaceholderSeed() throws Exception {
        // Seeding SHA1PRNG before its first use makes it repeat its output, so a fixed AES key is
        // generated. The successful login below shows that JFLoginManager decrypts with that same
        // key.
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(new byte[16]);
        kgen.init(128, sr);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, kgen.generateKey());

        // The decrypted token yields the user name that follows its prefix.
        assertTrue(JFLoginManager.login(cipher.doFinal("token:pacuser".getBytes())));
        assertEquals("pacuser", JFLoginManager.getUserName());
        // Data that does not decrypt, an empty array and null each make login return false instead
        // of throwing.
        assertFalse(JFLoginManager.login("junk data".getBytes()));
        assertFalse(JFLoginManager.login(new byte[0]));
        assertFalse(JFLoginManager.login((byte[]) null));
        JFLoginManager.logout();
    }
}
