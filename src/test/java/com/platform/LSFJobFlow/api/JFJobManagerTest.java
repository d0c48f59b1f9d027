/*
 * Runs JFJobManager operations against an in-process server started by start(dir), and reads the
 * results back through JFFlowManager. Each test triggers a stored flow and builds job ids as
 * instance id:u1:flow:job. Each test then takes a job or job array through hold, release,
 * completion, kill and rerun in a fixed order, because each check depends on the state the
 * previous call left. Failures are checked by comparing the text from message with JFResource
 * strings.
 */
package com.platform.LSFJobFlow.api;

import static com.platform.LSFJobFlow.api.JFFlowManagerTest.job;
import static com.platform.LSFJobFlow.api.JFFlowManagerTest.message;
import static com.platform.LSFJobFlow.api.JFFlowManagerTest.start;
import static com.platform.LSFJobFlow.api.JFFlowManagerTest.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JFJobManagerTest {

    @TempDir
    Path dir;

    @Test
    void holdsReleasesRunsKillsAndCompletesAJob() throws Exception {
        try (JFStandInFixture fixture = start(dir)) {
            long id = new JFFlowDefinitionManager().triggerFlow("g", "DAY=monday");
            JFFlowManager manager = new JFFlowManager();
            JFJobManager jobs = new JFJobManager();
            String a = id + ":u1:g:A";
            String b = id + ":u1:g:B";

            // B is held before A completes, so it stays waiting after A is done instead of
            // starting.
            jobs.holdJob(b);
            assertTrue(job(manager.getInstance(id), "B").isOnHold());
            // A done: the held job B keeps waiting until it is released
            jobs.setJobComplete(a);
            assertEquals(JFJobInstance.JOB_WAITING, state(manager, id, "B"));
            jobs.releaseJob(b);
            assertEquals(JFJobInstance.JOB_RUNNING, state(manager, id, "B"));
            // After a kill, runJob puts B back into the running state.
            jobs.killJob(b);
            assertEquals(JFJobInstance.JOB_KILLED, state(manager, id, "B"));
            jobs.runJob(b);
            assertEquals(JFJobInstance.JOB_RUNNING, state(manager, id, "B"));
            assertEquals("monday", jobs.getJobVarsInfo(b).getVariable("DAY"));

            // By now B is not held, A is already done, and Z does not exist, so each of these
            // calls fails with its own resource text.
            assertEquals(JFResource.getString("JOB_NOT_HOLD"), message(() -> jobs.releaseJob(b)));
            assertEquals(JFResource.getString("SETJOBCOMPLETE_JOBDONE"), message(() -> jobs.setJobComplete(a)));
            assertEquals(JFResource.getString("JOB_NOT_FOUND"), message(() -> jobs.killJob(id + ":u1:g:Z")));
        }
    }

    @Test
    void holdsReleasesKillsRerunsAndCompletesAJobArray() throws Exception {
        try (JFStandInFixture fixture = start(dir)) {
            long id = new JFFlowDefinitionManager().triggerFlow("g", "DAY=monday");
            JFFlowManager manager = new JFFlowManager();
            JFJobManager jobs = new JFJobManager();
            String c = id + ":u1:g:C";

            // The array C is held before A completes. It then stays waiting and held, and its
            // element 2 runs only after releaseJobArray.
            jobs.holdJobArray(c);
            jobs.setJobComplete(id + ":u1:g:A");
            JFJobArrayInstance array = manager.getInstance(id).getJobArrayInstances()[0];
            assertTrue(array.getJobInstance().isOnHold());
            assertEquals(JFJobInstance.JOB_WAITING, array.getJobInstance().getState());
            jobs.releaseJobArray(c);
            assertEquals(JFJobInstance.JOB_RUNNING, manager.getInstance(id).getJobArrayInstances()[0].getIndexState(2));
            // the server's own text is the message of a job array that is not waiting
            assertTrue(message(() -> jobs.holdJobArray(c)).contains(c));

            // killJob takes the array id and kills the whole array, including element 1.
            jobs.killJob(c);
            array = manager.getInstance(id).getJobArrayInstances()[0];
            assertEquals(JFJobInstance.JOB_KILLED, array.getJobInstance().getState());
            assertEquals(JFJobInstance.JOB_KILLED, array.getIndexState(1));
            jobs.runJobArray(c, true);
            assertEquals(JFJobInstance.JOB_RUNNING, manager.getInstance(id).getJobArrayInstances()[0].getIndexState(1));
            // setJobComplete on the array id marks both the array and element 2 done.
            jobs.setJobComplete(c);
            array = manager.getInstance(id).getJobArrayInstances()[0];
            assertEquals(JFJobInstance.JOB_DONE, array.getJobInstance().getState());
            assertEquals(JFJobInstance.JOB_DONE, array.getIndexState(2));
            assertEquals("monday", jobs.getJobArrayVarsInfo(c).getVariable("DAY"));
        }
    }

    @Test
    void listsAndCompletesManualJobs() throws Exception {
        try (JFStandInFixture fixture = start(dir)) {
            long id = new JFFlowDefinitionManager().triggerFlow("f", "");
            JFFlowManager manager = new JFFlowManager();
            JFJobManager jobs = new JFJobManager();
            // No manual job is running until J1 completes.
            assertEquals(0, jobs.getPseudoManualJobs().length);

            jobs.setJobComplete(id + ":u1:f:J1");
            JFPseudoManualJobInstance[] manual = jobs.getPseudoManualJobs();
            // After J1 completes, M becomes the one running manual job, and it carries its
            // description.
            assertEquals(1, manual.length);
            assertEquals(id + ":u1:f:M", manual[0].getName());
            assertEquals(JFJobInstance.JOB_RUNNING, manual[0].getState());
            assertEquals("check the totals", manual[0].getDescription());
            // The filter for u2 finds nothing, because the instance was triggered as u1.
            assertEquals(0, jobs.getPseudoManualJobs(new JFFilter("u2")).length);

            // Completing M stores the completion text, starts N, and leaves no running manual job
            // for u1.
            jobs.completeManualJob(manual[0].getName(), "totals fine");
            JFFlowInstance fi = manager.getInstance(id);
            assertEquals(JFJobInstance.JOB_DONE, job(fi, "M").getState());
            assertEquals("totals fine", job(fi, "M").getCompletionDescription());
            assertEquals(JFJobInstance.JOB_RUNNING, job(fi, "N").getState());
            assertEquals(0, jobs.getPseudoManualJobs(new JFFilter("u1")).length);
            // M is no longer running, so the three-argument call fails with two resource strings
            // joined together.
            assertEquals(JFResource.getString("MANUAL_ACK_MANUAL_JOB") + JFResource.getString("MANUAL_ERR_JOB_NOT_RUNNING"),
                message(() -> jobs.completeManualJob(manual[0].getName(), "again", 3)));
        }
    }
}
