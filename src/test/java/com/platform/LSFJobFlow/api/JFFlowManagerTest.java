/*
 * Exercises JFFlowManager and JFJobManager on instances triggered from two stored flows, u1:f and
 * u1:g, set up by the shared start helper. Each test triggers a flow through
 * JFFlowDefinitionManager and acts on the instance by id, or on its items by the full name
 * id:owner:flow:item. After each action the test fetches the instance again to read the new
 * states. Forbidden actions are checked by their exact resource message.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class JFFlowManagerTest {

    @TempDir
    Path dir;

    /**
     * Stores two flows and starts the stand-in. u1:f: job J1; manual job M after J1; job N after M; job
     * array JA; subflow S (job SJ) after JA; flow array FA (job FJ) after J1; job P after the proxy event
     * End(u2:Remote:J). u1:g: job A; job B after A; job array C after A.
     */
    static JFStandInFixture start(Path dir) throws Exception {
        // Login happens here rather than in a before-each method, so a test runs as u1 only by
        // calling start.
        JFLoginManager.login("u1", "secret");
        // createDirectories returns the path, and the saves below write into it.
        Path flows = Files.createDirectories(dir.resolve("flows"));
        JFFlow f = new JFFlow("u1:f");
        f.setAttribute("Description", "R&D's <f>");
        JFJob j1 = new JFJob("J1");
        j1.setAttribute(JFJob.JOB_CMD_LINE, "sleep 1");
        f.addJob(j1);
        JFJob m = new JFJob("M", JFJob.EXECUTION_TYPE_MANUAL);
        m.setAttribute(JFJob.DESCRIPTION, "check the totals");
        f.addJob(m, new JFJobEvent(j1, JFJobEvent.JOB_DONE));
        f.addJob(new JFJob("N"), new JFJobEvent(m, JFJobEvent.JOB_DONE));
        // JA has indices 1-3, and subflow S waits for the whole array to be done.
        JFJobArray ja = new JFJobArray("JA", new JFJob("JA"), "1-3");
        f.addJobArray(ja);
        JFFlow s = new JFFlow("S");
        s.addJob(new JFJob("SJ"));
        f.addFlow(s, new JFJobArrayEvent(ja, JFJobArrayEvent.JOBARRAY_DONE));
        JFFlow fd = new JFFlow("FD");
        fd.addJob(new JFJob("FJ"));
        // The flow array runs FD once for each listed element, 1 and 2, after J1 is done.
        f.addFlowArray(new JFFlowArray("FA", fd, "1", "2"), new JFJobEvent(j1, JFJobEvent.JOB_DONE));
        // P waits on an End event of a job in u2's flow, which no test here runs, so P can start
        // only through completeDependency.
        f.addJob(new JFJob("P"), new JFJobEvent("u2:Remote:J", JFJobEvent.JOB_END));
        f.save(flows.resolve("f.xml").toString());

        JFFlow g = new JFFlow("u1:g");
        JFJob a = new JFJob("A");
        g.addJob(a);
        g.addJob(new JFJob("B"), new JFJobEvent(a, JFJobEvent.JOB_DONE));
        g.addJobArray(new JFJobArray("C", new JFJob("C"), "1-2"), new JFJobEvent(a, JFJobEvent.JOB_DONE));
        g.save(flows.resolve("g.xml").toString());
        return new JFStandInFixture(dir);
    }

    static JFJobInstance job(JFFlowInstance fi, String name) {
        for (JFJobInstance j : fi.getJobInstances()) {
            // Job instance names are the instance name plus a colon and the job name; for instance
            // 5:u1:f, job J1 is 5:u1:f:J1.
            if (j.getName().equals(fi.getName() + ":" + name)) {
                return j;
            }
        }
        // An unknown job fails the test instead of returning null.
        throw new AssertionError("no job " + name);
    }

    static int state(JFFlowManager manager, long id, String job) throws Exception {
        // The instance is fetched again on every call, so the state reflects actions taken just
        // before.
        return job(manager.getInstance(id), job).getState();
    }

    static String message(Executable call) {
        return assertThrows(JFException.class, call).getMessage();
    }

    @Test
    void listsAndReadsATriggeredInstance() throws Exception {
        try (JFStandInFixture fixture = start(dir)) {
            JFFlowDefinitionManager definitions = new JFFlowDefinitionManager();
            // The second argument is the variable string, and DAY=monday should come back as an
            // input variable.
            long id = definitions.triggerFlow("f", "DAY=monday");
            definitions.triggerFlow("g", "");
            JFFlowManager manager = new JFFlowManager();

            // Both instances belong to u1 and are listed with their id-prefixed names; f's
            // instance is expected first.
            JFPseudoFlowInstance[] listed = manager.getPseudoInstances(new JFFilter("u1"));
            assertEquals(2, listed.length);
            assertEquals(id, listed[0].getId());
            assertEquals(id + ":u1:f", listed[0].getName());
            // A null filter lists all instances, while a u2 filter lists none.
            assertEquals(2, manager.getPseudoInstances(null).length);
            assertEquals(0, manager.getPseudoInstances(new JFFilter("u2")).length);

            JFFlowInstance fi = manager.getInstance(id);
            assertEquals("u1:f", fi.getFlowDefinition().getName());
            assertEquals("R&D's <f>", fi.getFlowDefinition().getAttribute("Description"));
            assertEquals("1.0", fi.getCurrentlyUsedVersion());
            assertEquals("sleep 1", fi.getFlowDefinition().getJob("J1").getAttribute(JFJob.JOB_CMD_LINE));
            assertEquals("monday", fi.getInputVariables().getProperty("DAY"));
            assertEquals(JFFlowInstance.FLOW_RUNNING, fi.getState());
            assertEquals(JFJobInstance.JOB_RUNNING, job(fi, "J1").getState());
            assertEquals(JFJobInstance.JOB_WAITING, job(fi, "M").getState());
            assertEquals(JFJobInstance.JOB_WAITING, job(fi, "P").getState());
            // Right after the trigger, array JA and its index 3 run, while the subflow and the
            // flow array wait on their events.
            JFJobArrayInstance ja = fi.getJobArrayInstances()[0];
            assertEquals(JFJobInstance.JOB_RUNNING, ja.getJobInstance().getState());
            assertEquals(JFJobInstance.JOB_RUNNING, ja.getIndexState(3));
            assertEquals(JFFlowInstance.FLOW_WAITING, fi.getSubFlowInstances()[0].getState());
            assertEquals(JFFlowInstance.FLOW_WAITING, fi.getFlowArrayInstances()[0].getState());

            // J1 done: the manual job and the flow array start, and the event shows when it happened
            new JFJobManager().setJobComplete(id + ":u1:f:J1");
            fi = manager.getInstance(id);
            assertEquals(JFJobInstance.JOB_DONE, job(fi, "J1").getState());
            assertEquals(JFJobInstance.JOB_RUNNING, job(fi, "M").getState());
            assertNotNull(job(fi, "M").getEventInstances()[0].getTimeObj());
            JFFlowArrayInstance fa = fi.getFlowArrayInstances()[0];
            assertEquals(JFFlowInstance.FLOW_RUNNING, fa.getState());
            assertEquals(2, fa.getElementInfos().length);
            // Elements are fetched by index, and element 2 is named with the index in parentheses
            // after the flow array's full name.
            JFFlowInstance element = manager.getFlowArrayElementInstance(fa, 2);
            assertEquals(id + ":u1:f:FA(2)", element.getName());
            assertEquals(JFJobInstance.JOB_RUNNING, element.getJobInstances()[0].getState());
            // both elements done: the flow array reads back its finish time as well as its start time
            new JFJobManager().setJobComplete(manager.getFlowArrayElementInstance(fa, 1).getJobInstances()[0].getName());
            new JFJobManager().setJobComplete(element.getJobInstances()[0].getName());
            fa = manager.getInstance(id).getFlowArrayInstances()[0];
            assertEquals(JFFlowInstance.FLOW_DONE, fa.getState());
            assertNotNull(fa.getStartTime());
            assertNotNull(fa.getFinishTime());

            assertEquals("1000", manager.getPolicyInfo().getPolicy("MaxFlowInstances"));
        }
    }

    @Test
    void suspendsResumesKillsAndReruns() throws Exception {
        try (JFStandInFixture fixture = start(dir)) {
            long id = new JFFlowDefinitionManager().triggerFlow("g", "");
            JFFlowManager manager = new JFFlowManager();
            JFJobManager jobs = new JFJobManager();

            // Suspending first lets the test check that A's completion does not start B.
            manager.suspendInstance(id);
            assertEquals(JFFlowInstance.FLOW_SUSPENDED, manager.getInstance(id).getState());
            // a suspended flow starts nothing: B waits until the flow resumes
            jobs.setJobComplete(id + ":u1:g:A");
            assertEquals(JFJobInstance.JOB_WAITING, state(manager, id, "B"));
            manager.resumeInstance(id);
            assertEquals(JFFlowInstance.FLOW_RUNNING, manager.getInstance(id).getState());
            assertEquals(JFJobInstance.JOB_RUNNING, state(manager, id, "B"));

            // B exits (killed), the array finishes: the flow exits; rerun from B as starting point
            jobs.killJob(id + ":u1:g:B");
            jobs.setJobComplete(id + ":u1:g:C");
            assertEquals(JFFlowInstance.FLOW_EXIT, manager.getInstance(id).getState());
            // The starting point is set, cleared and set again, which checks both directions
            // before the rerun uses it.
            manager.setJobAsRerunStartingPoint(id, id + ":u1:g:A", false);
            assertTrue(job(manager.getInstance(id), "A").isStartingPointToRerunFlow());
            manager.unsetJobAsRerunStartingPoint(id, id + ":u1:g:A");
            assertFalse(job(manager.getInstance(id), "A").isStartingPointToRerunFlow());
            manager.setJobAsRerunStartingPoint(id, id + ":u1:g:A", false);
            // This variable string separates its pairs with an ampersand.
            manager.rerunInstance(id, "X=1&Y=2", true);
            JFFlowInstance fi = manager.getInstance(id);
            assertEquals(JFFlowInstance.FLOW_RUNNING, fi.getState());
            // Rerunning from A restarts A and puts B and the array back to waiting.
            assertEquals(JFJobInstance.JOB_RUNNING, job(fi, "A").getState());
            assertEquals(JFJobInstance.JOB_WAITING, job(fi, "B").getState());
            assertEquals(JFJobInstance.JOB_WAITING, fi.getJobArrayInstances()[0].getJobInstance().getState());
            assertEquals("1", fi.getInputVariables().getProperty("X"));
            assertEquals("2", fi.getInputVariables().getProperty("Y"));

            // done, then rerun from the start
            for (String item : new String[] { "A", "B", "C" }) {
                jobs.setJobComplete(id + ":u1:g:" + item);
            }
            assertEquals(JFFlowInstance.FLOW_DONE, manager.getInstance(id).getState());
            // The no-argument rerun of a done flow restarts it, so B waits again.
            manager.rerunInstance(id);
            assertEquals(JFJobInstance.JOB_WAITING, state(manager, id, "B"));

            // Kill marks both the flow and its running job A as killed.
            manager.killInstance(id);
            fi = manager.getInstance(id);
            assertEquals(JFFlowInstance.FLOW_KILLED, fi.getState());
            assertEquals(JFJobInstance.JOB_KILLED, job(fi, "A").getState());
        }
    }

    @Test
    void aCompletedDependencyLetsItsItemRunOnce() throws Exception {
        try (JFStandInFixture fixture = start(dir)) {
            long id = new JFFlowDefinitionManager().triggerFlow("f", "");
            JFFlowManager manager = new JFFlowManager();

            // Completing P's proxy event by hand starts P once, and a repeat is refused as already
            // occurred.
            manager.completeDependency(new JFJobEvent("u2:Remote:J", JFJobEvent.JOB_END), id + ":u1:f:P");
            assertEquals(JFJobInstance.JOB_RUNNING, state(manager, id, "P"));
            assertEquals(JFResource.getString("COMP_DEP_FAIL") + JFResource.getString("COMP_DEP_EVENT_ALREADY_OCCURRED"),
                message(() -> manager.completeDependency(new JFJobEvent("u2:Remote:J", JFJobEvent.JOB_END), id + ":u1:f:P")));
        }
    }

    @Test
    void actionsTheStateForbidsAnswerTheManagersErrors() throws Exception {
        try (JFStandInFixture fixture = start(dir)) {
            long id = new JFFlowDefinitionManager().triggerFlow("g", "");
            JFFlowManager manager = new JFFlowManager();

            // On a running instance, resume and rerun are not allowed, and the message alone tells
            // which refusal happened.
            assertEquals(JFResource.getString("IMGR_ERR_INVALID_OPERATION"), message(() -> manager.resumeInstance(id)));
            assertEquals(JFResource.getString("IMGR_ERR_FLOW_STILL_ACTIVE"), message(() -> manager.rerunInstance(id)));
            // B is still waiting, so it cannot become a starting point.
            assertEquals(JFResource.getString("INVALID_STATUS_FOR_START_PONIT"),
                message(() -> manager.setJobAsRerunStartingPoint(id, id + ":u1:g:B", false)));
            manager.killInstance(id);
            // After the kill, both a second kill and a rerun are refused, and id + 1 names no
            // instance.
            assertEquals(JFResource.getString("FLOW_FINISHED"), message(() -> manager.killInstance(id)));
            assertEquals(JFResource.getString("RERUN_KILLED_FLOW"), message(() -> manager.rerunInstance(id)));
            assertEquals(JFResource.getString("IMGR_ERR_FLOW_NOT_FOUND"), message(() -> manager.getInstance(id + 1)));
        }
    }
}
