/*
 * Checks the version checks between client and server, using an in-process server with some
 * settings overridden. A server that reports an older version refuses a call that needs a newer
 * one but still answers others. A server that requires a newer client refuses calls, though its
 * version can still be read. Encrypted calls get answered.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JFServerVersionTest {

    @TempDir
    Path dir;

    @Test
    void anOldServerRefusesVersionedCalls() throws Exception {
        try (JFStandInFixture f = new JFStandInFixture(dir, "version", "8.0")) {
            // Passing true to getServerVersion makes it read the overridden 8.0.
            assertEquals("8.0", JFConfigManager.getServerVersion(true).getVersion());
            JFAdminManager admin = new JFAdminManager();
            // The error message names the refused operation, and isAdmin, which needs no newer
            // version, still works.
            JFIncompatibleException e = assertThrows(JFIncompatibleException.class, admin::getMaxUserPriority);
            assertTrue(e.getMessage().contains(JFResource.getString("Get_Max_User_Priority")), e.getMessage());
            assertTrue(admin.isAdmin());
        }
    }

    @Test
    void theServerRefusesAnOldClient() throws Exception {
        try (JFStandInFixture f = new JFStandInFixture(dir, "minClientVersion", "9.5")) {
            // The refusal comes as JFIncompatibleIOException, while the version still reads as the
            // default 9.13.
            assertThrows(JFIncompatibleIOException.class, new JFAdminManager()::isAdmin);
            assertEquals("9.13", JFConfigManager.getServerVersion(true).getVersion());
        }
    }

    @Test
    void encryptedCallsAreAnswered() throws Exception {
        try (JFStandInFixture f = new JFStandInFixture(dir)) {
            // JS_ENCRYPTION is shared configuration, so the finally block sets it back to false
            // for the other tests.
            JFConfigManager.addConfig("JS_ENCRYPTION", "true");
            try {
                assertArrayEquals(new String[] { "u1", "lsfadmin" }, new JFAdminManager().getAdmins());
            } finally {
                JFConfigManager.addConfig("JS_ENCRYPTION", "false");
            }
        }
    }
}
