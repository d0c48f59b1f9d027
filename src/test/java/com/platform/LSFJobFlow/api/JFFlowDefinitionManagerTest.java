/*
 * Exercises JFFlowDefinitionManager against a fixture opened over a temporary directory: flows are
 * saved as XML under dir/flows, then each test drives the manager and reads the results back.
 * Saving the same flow name twice yields versions 1.0 and 1.1, and the later one becomes the
 * default. Because every test runs as u1, short names such as Main are expected to resolve to
 * u1:Main. Error cases compare the whole exception message built from JFResource strings, not just
 * the exception type.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class JFFlowDefinitionManagerTest {

    @TempDir
    Path dir;

    @BeforeEach
    void login() throws Exception {
        // Every test runs as u1, and the expected flow names, owners and filters below depend on
        // it.
        JFLoginManager.login("u1", "secret");
    }

    /** Stores the flows (in this order, so a repeated flow gets the next version) and starts the stand-in. */
    private JFStandInFixture start(JFFlow... flows) throws Exception {
        // The flows folder must exist before save writes into it; with no flows, the fixture opens
        // over an empty folder.
        Files.createDirectories(dir.resolve("flows"));
        for (int i = 0; i < flows.length; i++) {
            // Files are named by position, flow0.xml, flow1.xml and so on, so stored(i) reloads
            // exactly the i-th flow for comparison.
            flows[i].save(stored(i));
        }
        // Callers close the returned fixture through try-with-resources.
        return new JFStandInFixture(dir);
    }

    private String stored(int i) {
        return dir.resolve("flows").resolve("flow" + i + ".xml").toString();
    }

    /** u1:name: job A, then manual job M once A is done. */
    private static JFFlow flow(String name) {
        JFFlow flow = new JFFlow("u1:" + name);
        JFJob a = new JFJob("A");
        a.setAttribute(JFJob.JOB_CMD_LINE, "sleep 1");
        flow.addJob(a);
        flow.addJob(new JFJob("M", JFJob.EXECUTION_TYPE_MANUAL), new JFJobEvent(a, JFJobEvent.JOB_DONE));
        return flow;
    }

    /** u1:Report: job C waits on the proxy event Done(u1:Main:A), job D on C. */
    private static JFFlow report() {
        JFFlow flow = new JFFlow("u1:Report");
        JFJob c = new JFJob("C");
        // The event names a job of another flow by its full name, which makes C a proxy dependant
        // of u1:Main:A rather than a local dependency.
        flow.addJob(c, new JFJobEvent("u1:Main:A", JFJobEvent.JOB_DONE));
        flow.addJob(new JFJob("D"), new JFJobEvent(c, JFJobEvent.JOB_DONE));
        return flow;
    }

    private static String message(Executable call) {
        // Returns only the message, so callers compare the full formatted text.
        return assertThrows(JFException.class, call).getMessage();
    }

    @Test
    void everySubmitIsRefusedByTheLicenceCheck() throws Exception {
        // No flows are stored; each submit is expected to fail anyway.
        try (JFStandInFixture f = start()) {
            JFFlowDefinitionManager manager = new JFFlowDefinitionManager();
            // Each submit variant is tried once without and once with a credential, because the
            // two paths fail with different messages.
            for (String credential : new String[] { null, "secret" }) {
                List<Executable> submits = Arrays.asList(
                    () -> manager.submitFlow(flow("F"), "first", true, credential),
                    () -> manager.submitDuplicateFlow(flow("F"), "", false, credential),
                    () -> manager.submitAndUpdateFlow(flow("F"), "", false, credential),
                    () -> manager.submitAndRunFlow(flow("F"), "X=1", credential));
                for (Executable submit : submits) {
                    JFException e = assertThrows(JFException.class, submit);
                    // Without a credential, the message is the submit prefix joined directly to
                    // the full-licence error, with no separator.
                    if (credential == null) {
                        assertEquals(JFResource.getString("SCHED_SUBMIT_FLOW")
                                + JFResource.getString("ERR_REQUIRE_FULL_LICENSE"), e.getMessage());
                    } else {
                        assertEquals(JFResource.getString("SCHED_SUBMIT_FLOW"), e.getMessage());
                        // With a credential, the top message is the bare prefix, and the detail
                        // sits in the first nested exception, which is expected to carry code 10.
                        assertEquals(10, e.getExceptions()[0].getCode());
                        // the definition travelled, renamed to the user's full name
                        assertTrue(e.getExceptions()[0].getMessage().contains("u1:F"));
                    }
                }
            }
        }
    }

    @Test
    void readsBackTheStoredFlowByNameAndByVersion() throws Exception {
        // The second version adds job B and a description with characters XML must escape, so its
        // stored file differs from the first and the round trip also checks escaping.
        JFFlow second = flow("Main");
        second.addJob(new JFJob("B"));
        second.setAttribute("Description", "R&D's nightly <load>");
        // Stored in this order, flow0.xml becomes version 1.0 and flow1.xml becomes version 1.1.
        try (JFStandInFixture f = start(flow("Main"), second)) {
            JFFlowDefinitionManager manager = new JFFlowDefinitionManager();
            // Asked by name, getFlow returns the default version, which here is the later file;
            // the two are compared as XML.
            assertEquals(JFFlow.load(stored(1)).toXML(), manager.getFlow("Main").toXML());
            assertEquals("R&D's nightly <load>", manager.getFlow("Main").getAttribute("Description"));

            // History index 0 is the oldest version, and asking for it by full name brings back
            // the first file's content.
            JFFlowVersion first = manager.getFlowVersionHistory("Main")[0];
            JFFlow back = manager.getFlowByVersion("u1:Main", first);
            assertEquals(JFFlow.load(stored(0)).toXML(), back.toXML());
            assertEquals("1.0", back.getFlowVersion().getVersion());
        }
    }

    @Test
    void listsVersionsAndSetsTheDefaultVersion() throws Exception {
        JFFlow second = flow("Main");
        second.addJob(new JFJob("B"));
        try (JFStandInFixture f = start(flow("Main"), second)) {
            JFFlowDefinitionManager manager = new JFFlowDefinitionManager();
            JFFlowVersion[] history = manager.getFlowVersionHistory("Main");
            // The history lists versions oldest first, and each version records the user who
            // submitted it.
            assertEquals(Arrays.asList("1.0", "1.1"), Arrays.asList(history[0].getVersion(), history[1].getVersion()));
            assertEquals("u1", history[1].getSubmissionUser().getName());
            // Before any change, the listed default is the newest version.
            assertEquals("1.1", manager.getPseudoFlows(null)[0].getVersion());

            // After the default is switched to 1.0, both the list and getFlow follow it.
            manager.setDefaultVersionForFlow("Main", "1.0");
            assertEquals("1.0", manager.getPseudoFlows(null)[0].getVersion());
            assertEquals(JFFlow.load(stored(0)).toXML(), manager.getFlow("Main").toXML());
            // Setting a version that was never stored fails with the set-version prefix, the flow
            // name, a colon and then the not-found text.
            assertEquals(JFResource.getString("SCHED_SET_VERSION", new Object[] { "Main" }) + ": "
                    + JFResource.getString("SCHED_ERR_FLOW_VERSION_NOT_FOUND"),
                    message(() -> manager.setDefaultVersionForFlow("Main", "2.0")));
        }
    }

    @Test
    void setsTheUpdateTypeOfADynamicFlowItem() throws Exception {
        JFFlow main = flow("Main");
        JFDynamicFlow dyn = new JFDynamicFlow("Dyn");
        // Dyn targets u1:Other, which is also stored so the update type can be set against it.
        dyn.setAttribute(JFDynamicFlow.TARGET_FLOWDEF_NAME, "u1:Other");
        main.addDynamicFlow(dyn);
        try (JFStandInFixture f = start(main, flow("Other"))) {
            JFFlowDefinitionManager manager = new JFFlowDefinitionManager();
            // The item is addressed as owner:flow:item, and the MANUAL constant is expected to
            // read back as the attribute text Manual.
            manager.setUpdateType("u1:Main:Dyn", "u1:Other", JFDynamicFlow.MANUAL, false);
            assertEquals("Manual", manager.getFlow("Main").getDynamicFlow("Dyn").getAttribute(JFDynamicFlow.UPDATE_TYPE));

            // Pointing setUpdateType at job A, which is not a dynamic flow item, fails with the
            // not-dynamic error.
            assertEquals(JFResource.getString("SCHED_SET_UPDATE_TYPE", new Object[] { "u1:Main:A" }) + ": "
                    + JFResource.getString("SCHED_ERR_FLOW_IS_NOT_DYNAMIC_FLOW"),
                    message(() -> manager.setUpdateType("u1:Main:A", "u1:Other", JFDynamicFlow.AUTOMATIC, true)));
        }
    }

    @Test
    void holdReleasePublishUnpublishAndRemoveShowInTheList() throws Exception {
        try (JFStandInFixture f = start(flow("Main"), report())) {
            JFFlowDefinitionManager manager = new JFFlowDefinitionManager();
            // A filter on u1 lists both stored flows, while a u2 filter lists none.
            JFFilter mine = new JFFilter("u1");
            // Hold takes the short name and publish takes the full name; the test uses both forms.
            manager.holdFlow("Main");
            manager.publishFlow("u1:Report");
            JFPseudoFlow[] flows = manager.getPseudoFlows(mine);
            // The list is expected in the order u1:Main, then u1:Report, which the index checks
            // below rely on.
            assertEquals("u1:Main", flows[0].getName());
            assertTrue(flows[0].isOnHold() && !flows[0].isPublished());
            assertTrue(!flows[1].isOnHold() && flows[1].isPublished());
            assertEquals(0, manager.getPseudoFlows(new JFFilter("u2")).length);

            manager.releaseFlow("Main");
            manager.unpublishFlow("Report");
            flows = manager.getPseudoFlows(mine);
            assertFalse(flows[0].isOnHold() || flows[1].isPublished());

            // Report waits on Main's job A: only a forced removal takes Main away
            assertEquals(JFResource.getString("SCHED_REMOVE_FLOW", new Object[] { "Main" }) + ": "
                    + JFResource.getString("SCHED_ERR_PROXY_EXISTS"), message(() -> manager.removeFlow("Main")));
            // The forced overload removes Main even though Report still depends on it, and Report
            // stays listed.
            manager.removeFlow("Main", true);
            assertEquals("u1:Report", manager.getPseudoFlows(mine)[0].getName());
            // Removing the last flow leaves even the unfiltered list empty.
            manager.removeFlow("Report");
            assertEquals(0, manager.getPseudoFlows(null).length);
        }
    }

    @Test
    void triggersTheDefaultOrAGivenVersionWithVariables() throws Exception {
        // The same flow stored twice gives versions 1.0 and 1.1, so the default is 1.1.
        try (JFStandInFixture f = start(flow("Main"), flow("Main"))) {
            JFFlowDefinitionManager manager = new JFFlowDefinitionManager();
            // Without a version, the default version is triggered; the three-argument form takes
            // semicolon-separated variables and an explicit version.
            long first = manager.triggerFlow("Main");
            long second = manager.triggerFlow("u1:Main", "X=1;Y=2", "1.0");
            assertTrue(first > 0 && second > 0);
            assertNotEquals(first, second);

            // Both instance ids are listed for u1, and sorting makes the comparison independent of
            // list order.
            long[] listed = Arrays.stream(new JFFlowManager().getPseudoInstances(new JFFilter("u1")))
                    .mapToLong(JFPseudoFlowInstance::getId).sorted().toArray();
            assertArrayEquals(new long[] { Math.min(first, second), Math.max(first, second) }, listed);
            JFFlowInstance given = new JFFlowManager().getInstance(second);
            // The second instance runs the requested 1.0 and holds Y=2 from its variable string,
            // while the first runs the default 1.1.
            assertEquals("1.0", given.getCurrentlyUsedVersion());
            assertEquals("2", given.getInputVariables().getProperty("Y"));
            assertEquals("1.1", new JFFlowManager().getInstance(first).getCurrentlyUsedVersion());

            // A held flow cannot be triggered; the message names the flow as it was passed and
            // adds the on-hold text.
            manager.holdFlow("Main");
            assertEquals(JFResource.getString("SCHED_TRIGGER_FLOW", new Object[] { "Main" }) + ": "
                    + JFResource.getString("COMP_DEP_FLOW_ONHOLD"), message(() -> manager.triggerFlow("Main")));
        }
    }

    @Test
    void answersProxyLocationsAndDependantsAndCompletesADependency() throws Exception {
        try (JFStandInFixture f = start(flow("Main"), report())) {
            JFFlowDefinitionManager manager = new JFFlowDefinitionManager();
            // Only Report waits on another flow, so exactly one location is expected: proxy
            // u1:Main:A, located in u1:Report.
            JFProxyLocation[] locations = manager.getProxyLocations();
            assertEquals(1, locations.length);
            assertEquals("u1:Main:A", locations[0].getProxyName());
            assertEquals("u1:Report", locations[0].getLocation());

            JFProxyDependant[] dependants = manager.getProxyDependants("u1:Main:A");
            assertEquals(1, dependants.length);
            JFProxyDependant c = dependants[0];
            // A dependant reports its owner, its work item as flow:item without the owner, and its
            // event text with the full proxy name.
            assertEquals("u1", c.getOwner());
            assertEquals("Report:C", c.getWorkItem());
            assertEquals("Done(u1:Main:A)", c.getEvent().generateDefinition());

            // Completing the dependency on the definition removes it from the dependants, so a
            // second completion fails as already occurred.
            manager.completeDependency(c.getEvent(), "u1:Report:C");
            assertEquals(0, manager.getProxyDependants("u1:Main:A").length);
            assertEquals(JFResource.getString("COMP_DEP_FAIL") + JFResource.getString("COMP_DEP_EVENT_ALREADY_OCCURRED"),
                    message(() -> manager.completeDependency(c.getEvent(), "u1:Report:C")));

            // a running instance of Report waits on the proxy too; asked for the flow, its item is listed
            long id = manager.triggerFlow("Report");
            // The query by the flow name u1:Main still finds the item, now tied to the id of the
            // triggered instance.
            dependants = manager.getProxyDependants("u1:Main");
            assertEquals(1, dependants.length);
            assertEquals(id, dependants[0].getInstanceId());
            assertEquals("Report:C", dependants[0].getWorkItem());
        }
    }

    @Test
    void anUnknownFlowOrItemGivesTheNotFoundMessage() throws Exception {
        try (JFStandInFixture f = start(flow("Main"))) {
            JFFlowDefinitionManager manager = new JFFlowDefinitionManager();
            // Each call below names something that is not stored, and each call joins the
            // not-found text to its prefix differently.
            String notFound = JFResource.getString("SCHED_ERR_FLOW_NOT_FOUND");
            // getFlow joins the prefix and the not-found text directly, while hold and trigger
            // insert the name and a colon between them.
            assertEquals(JFResource.getString("SCHED_QUERY_FLOW") + notFound, message(() -> manager.getFlow("Nope")));
            assertEquals(JFResource.getString("SCHED_HOLD_FLOW", new Object[] { "Nope" }) + ": " + notFound,
                    message(() -> manager.holdFlow("Nope")));
            // Only u1's flow is stored, so a full name with owner u2 is not found either.
            assertEquals(JFResource.getString("SCHED_TRIGGER_FLOW", new Object[] { "u2:Main" }) + ": " + notFound,
                    message(() -> manager.triggerFlow("u2:Main")));
            // An unknown flow's version history is empty rather than an error.
            assertEquals(0, manager.getFlowVersionHistory("Nope").length);
            // Pairing this proxy event with u1:Main:M is expected to fail with the
            // work-item-not-found text.
            assertEquals(JFResource.getString("COMP_DEP_FAIL") + JFResource.getString("COMP_DEP_WORK_ITEM_NOT_FOUND"),
                    message(() -> manager.completeDependency(new JFJobEvent("u1:Main:A", JFJobEvent.JOB_DONE), "u1:Main:M")));
        }
    }
}
