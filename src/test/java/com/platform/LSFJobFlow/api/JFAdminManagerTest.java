/*
 * Exercises JFAdminManager against a fixture opened on a fresh temporary directory, each test in a
 * try-with-resources block so the fixture is closed when the test ends. The fixture takes optional
 * name and value settings, such as a time zone or a version, which the tests then observe through
 * the manager's answers. Answers are checked as user u1 sees them, and one test logs in as u2 to
 * reach a permission error. Tests that need a flow use JFFlowManagerTest.start to get a fixture
 * with flow g, and its message helper to read an exception's text.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JFAdminManagerTest {

    /**
     * JUnit creates a new directory for each test, and every fixture of one test shares it, which
     * the shutdown test relies on.
     */
    @TempDir
    Path dir;

    @Test
    void answersTheClusterQueries() throws Exception {
        // The timeZone setting is checked at the end: Asia/Tokyo is nine hours ahead of UTC, so
        // the offset of getServerTime must be 9 * 3600 = 32400 seconds.
        try (JFStandInFixture f = new JFStandInFixture(dir, "timeZone", "Asia/Tokyo")) {
            JFAdminManager admin = new JFAdminManager();
            assertArrayEquals(new String[] { "u1", "lsfadmin" }, admin.getAdmins());
            assertArrayEquals(new String[] { "ops" }, admin.getControlAdmins());
            assertTrue(admin.isRootAdmin());
            assertTrue(admin.Null());
            assertEquals(100, admin.getMaxUserPriority());
            assertEquals("/home/u1", admin.getDefaultFlowWorkingDir());
            assertEquals("UNIX", admin.getServerInfo().get("SERVER_TYPE"));
            assertNotNull(admin.getServerStatus());
            assertEquals("u1", admin.getJIDInfo().getUserName());

            // The local host name is expected among the agent hosts next to node1, so it is looked
            // up rather than written out; node2 must be left out because only server hosts are
            // kept.
            String local = InetAddress.getLocalHost().getHostName();
            List<String> hosts = Arrays.asList(admin.getAgentHostsCached());
            assertTrue(hosts.contains("node1") && hosts.contains(local), hosts.toString());
            assertFalse(hosts.contains("node2"), "only server hosts are kept");
            assertArrayEquals(new String[] { "X86_64" }, admin.getAgentHostModelsCached());
            assertEquals(4, admin.getHostInfo("node1").getNumCpus());

            assertArrayEquals(new String[] { "normal", "short", "night" }, admin.getQueues());
            assertTrue(admin.getQueueInfo("short").contains("15 minutes"));
            assertArrayEquals(new String[] { "short", "large" }, admin.getAppProfiles());
            assertTrue(admin.getAppProfileInfo("large").contains("64 GB"));
            assertArrayEquals(new String[] { "gold", "silver" }, admin.getServiceClasses());
            assertTrue(admin.getServiceClassInfo("gold").contains("deadline"));

            JFAlarmDef[] alarms = admin.getAlarmDefinitions();
            assertEquals("ops", alarms[0].getName());
            assertEquals(2, alarms[0].getRecipients().getAddresses().length);
            assertEquals("qsub", admin.getAllOtherBatchCfg().get(0).getSubmitCmd());

            assertTrue(admin.isGroupAdmin());
            assertTrue(admin.isGroupAdminFor("alice"));
            assertFalse(admin.isGroupAdminFor("carol"));
            assertTrue(admin.isEnableGroupAdmin());
            assertFalse(admin.isChangeFlowOwner());

            assertEquals("Asia/Tokyo", admin.getServerTimeZone());
            assertEquals(9 * 3600, OffsetDateTime.parse(admin.getServerTime()).getOffset().getTotalSeconds());
        }
    }

    @Test
    void aFailedGroupFetchLeavesNoGroupToAdminister() throws Exception {
        // With version 9.1 the group fetch is expected to fail: the first call throws, and the
        // second call returns false instead of throwing again.
        try (JFStandInFixture f = new JFStandInFixture(dir, "version", "9.1")) {
            JFAdminManager admin = new JFAdminManager();
            assertThrows(JFException.class, () -> admin.isGroupAdminFor("carol"));
            assertFalse(admin.isGroupAdminFor("carol"));
        }
    }

    @Test
    void adminActionsAreForAdminsAndShutdownStopsTheServer() throws Exception {
        try (JFStandInFixture f = new JFStandInFixture(dir)) {
            JFAdminManager admin = new JFAdminManager();
            admin.reconfigAdmin();
            admin.reconfigAlarm();
            Properties debug = new Properties();
            debug.setProperty("JS_DEBUG", "true");
            admin.reconfigDebug(debug);
            admin.setGlobalVariables("KEPT=1");
            admin.snapshotDaemon();

            // As u2 the same reconfiguration fails, with the failure text and the permission text
            // joined with no separator; logging back in as u1 makes the remaining calls run as u1
            // again.
            JFLoginManager.login("u2", "secret");
            JFException e = assertThrows(JFException.class, admin::reconfigAdmin);
            assertEquals(JFResource.getString("DAEMON_RECONFIG_FAIL") + JFResource.getString("PERMISSION_DENIED"),
                    e.getMessage());
            JFLoginManager.login("u1", "secret");

            admin.shutdownDaemon();
            // Shutdown may take effect later, so isAdmin is polled every 50 ms for up to 5000 ms;
            // the check passes once a call throws IOException and fails if the server still
            // answers after that time.
            long end = System.currentTimeMillis() + 5000;
            assertThrows(IOException.class, () -> {
                while (System.currentTimeMillis() < end) {
                    admin.isAdmin();
                    Thread.sleep(50);
                }
            });
        }
        // A new fixture on the same directory must read back KEPT=1, set before the shutdown, so
        // global variables have to outlive the server that stored them.
        try (JFStandInFixture f = new JFStandInFixture(dir)) {
            assertEquals("1", new JFAdminManager().getGlobalVariables().getProperty("KEPT"));
        }
    }

    @Test
    void keepsGlobalVariables() throws Exception {
        try (JFStandInFixture f = new JFStandInFixture(dir)) {
            JFAdminManager admin = new JFAdminManager();
            // Variables are given as semicolon-separated NAME=value pairs, and a value may hold a
            // space; after A is removed only B is left, and removing A again fails with
            // VAR_NOT_FOUND.
            admin.setGlobalVariables("A=1;B=x y");
            admin.removeGlobalVariables("A");
            Properties vars = admin.getGlobalVariables();
            assertEquals(1, vars.size());
            assertEquals("x y", vars.getProperty("B"));
            JFException e = assertThrows(JFException.class, () -> admin.removeGlobalVariables("A"));
            assertEquals(JFResource.getString("VAR_NOT_FOUND"), e.getMessage());
        }
    }

    @Test
    void anInstanceHasOneSetOfVariablesForEveryView() throws Exception {
        try (JFStandInFixture f = JFFlowManagerTest.start(dir)) {
            JFAdminManager admin = new JFAdminManager();
            // The trigger's input X=1 and the later V and W must appear together in the local
            // variables, alike from the admin manager, the flow instance and job A's variable
            // info, while getInputVariables keeps only X.
            long id = new JFFlowDefinitionManager().triggerFlow("g", "X=1");
            admin.setVariableValues(id, "V=1;W=2");
            Properties expected = new Properties();
            expected.setProperty("X", "1");
            expected.setProperty("V", "1");
            expected.setProperty("W", "2");
            assertEquals(expected, admin.getLocalVariables(id));
            assertEquals(expected, new JFFlowManager().getInstance(id).getLocalVariables());
            assertEquals("{X=1}", new JFFlowManager().getInstance(id).getInputVariables().toString());
            assertEquals("2", new JFJobManager().getJobVarsInfo(id + ":u1:g:A").getVariable("W"));
        }
    }

    @Test
    void instanceVariablesAreSetOnlyOnAnActiveInstance() throws Exception {
        try (JFStandInFixture f = JFFlowManagerTest.start(dir)) {
            JFAdminManager admin = new JFAdminManager();
            String notFound = JFResource.getString("JFERROR_FLOW_NOTFOUND");
            // Instance 99999 is expected not to exist, so both setters report
            // JFERROR_FLOW_NOTFOUND; after killInstance the same setter reports
            // JFERROR_INST_FINISHED instead.
            assertEquals(notFound, JFFlowManagerTest.message(() -> admin.setVariableValues(99999, "A=1")));
            assertEquals(notFound, JFFlowManagerTest.message(() -> admin.setItemVariableValues(99999, "J", "A=1")));

            long id = new JFFlowDefinitionManager().triggerFlow("g", "");
            new JFFlowManager().killInstance(id);
            assertEquals(JFResource.getString("JFERROR_INST_FINISHED"),
                    JFFlowManagerTest.message(() -> admin.setVariableValues(id, "A=1")));
        }
    }

    @Test
    void anUnknownQueueGivesTheLibrarysMessage() throws Exception {
        try (JFStandInFixture f = new JFStandInFixture(dir)) {
            // The expected text is the query failure text followed directly by INVALID_QUEUE_NAME,
            // both read from JFResource, so the check does not depend on the wording of the
            // resources.
            JFException e = assertThrows(JFException.class, () -> new JFAdminManager().getQueueInfo("nosuch"));
            assertEquals(JFResource.getString("LSFCFG_GET_QUEUEINFO") + JFResource.getString("INVALID_QUEUE_NAME"),
                    e.getMessage());
        }
    }
}
