/*
 * Tests that flow definitions survive a trip to XML and back, and checks validation, event
 * parsing, job definition encoding, activity removal and cloning. buildFlow assembles one flow
 * that holds several kinds of activity, event and handler, and the round-trip test compares its
 * regenerated XML with the first output. The class logs in once as u1 before any test. The test
 * that logs out logs u1 back in within its finally block, so later tests still have that session.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JFFlowXMLTest {

    @TempDir
    Path dir;

    /**
     * The login runs once for the whole class rather than before each test, so any test that ends
     * the session has to restore it itself.
     */
    @BeforeAll
    static void login() throws Exception {
        JFLoginManager.login("u1", "pw");
    }

    /**
     * Builds a flow with a job, a job array, a subflow, a flow array, a dynamic flow, a time
     * trigger and handlers, each linked to the next by a different event type. The order of the
     * add calls fixes the activity order, which is why index 1 of getAllActivitiesWithType is the
     * manual job M.
     */
    private static JFFlow buildFlow() throws Exception {
        JFFlow main = new JFFlow("Main");
        main.setAttribute("Description", "R&D's nightly <load>");
        JFJob a = new JFJob("A");
        a.setAttribute(JFJob.JOB_CMD_LINE, "sleep 1");
        a.setAttribute(JFJob.DESCRIPTION, "caf\u00e9 & co");
        a.addHandler(new JFHandler(new JFJobEvent(a, JFJobEvent.JOB_FAIL), JFHandler.RERUN, 2, 3));
        JFJobArray arr = new JFJobArray("Arr", new JFJob("ArrJob"), "1-10:2");
        JFFlow sub = new JFFlow("Sub");
        sub.addJob(new JFJob("S1"));
        JFFlow arrDef = new JFFlow("ArrDef");
        arrDef.addJob(new JFJob("F1"));
        // The last element is the variable expression #{N}, not a number. validate accepts it
        // here, while a null last element fails in the validation test.
        JFFlowArray farr = new JFFlowArray("FArr", arrDef, "1", "#{N}");
        JFDynamicFlow dyn = new JFDynamicFlow("Dyn");
        dyn.setAttribute(JFDynamicFlow.TARGET_FLOWDEF_NAME, "u1:Other");
        dyn.getVarProps().setProperty("X", "1");

        main.setTriggerEvents(new JFEvent[] {new JFTimeEvent("Daily", "u1", "8", "0", null)}, JFFlow.COMB_AND);
        main.addJob(a);
        main.addJob(new JFJob("M", JFJob.EXECUTION_TYPE_MANUAL), new JFJobEvent(a, JFJobEvent.JOB_DONE));
        // This event names another user's job by its path string instead of by a JFJob object, so
        // it refers to nothing inside this flow.
        main.addJobArray(arr, new JFJobEvent("u2:Remote:J", JFJobEvent.JOB_END));
        main.addFlow(sub, new JFJobArrayEvent(arr, JFJobArrayEvent.JOBARRAY_DONE));
        // The link event combines a flow event with a file event under COMB_OR.
        main.addFlowArray(farr, new JFLinkEvent(new JFEvent[] {new JFFlowEvent(sub, JFFlowEvent.FLOW_DONE),
            new JFFileEvent("/tmp/x", JFFileEvent.FILE_EXIST, null, JFFileEvent.VAL_NONE)}, JFFlow.COMB_OR));
        main.addDynamicFlow(dyn, new JFFlowArrayEvent(farr, JFFlowArrayEvent.FLOWARRAY_END));
        main.addJob(new JFJob("Last"), new JFDynamicFlowEvent(dyn, JFFlowEvent.FLOW_DONE));
        main.addJob(new JFJob("OnLate"), new JFFlowExceptionEvent(sub, JFFlowExceptionEvent.OVERRUN, 30));
        // The alarm handler watches the main flow itself, and its alarm job is attached afterwards
        // with setAlarmJob.
        JFHandler alarm = new JFHandler(new JFFlowExceptionEvent(main, JFFlowExceptionEvent.MISSCHEDULE), JFHandler.ALARM);
        alarm.setAlarmJob(new JFJob("Alarm1", JFJob.EXECUTION_TYPE_ALARM));
        main.addHandler(alarm);
        return main;
    }

    @Test
    void writesAFlowAndLoadsItBackFromAFileAndAString() throws Exception {
        JFFlow main = buildFlow();
        String xml = main.toXML();
        String file = dir.resolve("main.xml").toString();
        main.save(file);

        // One copy is read from the saved file and one is parsed from the string, so both readers
        // are checked against the same expected XML.
        JFFlow[] loaded = {JFFlow.load(file), new JFXMLStringSource(xml).createFlow()};
        for (JFFlow back : loaded) {
            // the loaded main flow keeps the Name of its JobFlowDef as an attribute
            back.removeAttribute("Name");
            // Comparing the whole regenerated text with the original checks attributes, events,
            // triggers and handlers all at once.
            assertEquals(xml, back.toXML());
            assertArrayEquals(main.getAllActivitiesWithType(), back.getAllActivitiesWithType());
            // Last was added with JFFlowEvent.FLOW_DONE, but its event must come back as the
            // dynamic-flow subtype.
            assertTrue(back.getEvent("Last") instanceof JFDynamicFlowEvent);
            assertEquals("caf\u00e9 & co", back.getJob("A").getAttribute(JFJob.DESCRIPTION));
            assertEquals("R&D's nightly <load>", back.getAttribute("Description"));
            assertEquals("Alarm1", back.getHandlers()[0].getAlarmJob().getName());
        }
        assertEquals("Manual Job[M]", main.getAllActivitiesWithType()[1]);
    }

    @Test
    void validateRejectsBadFlowEnvironmentVariables() throws Exception {
        JFFlow flow = new JFFlow("Main");
        flow.addJob(new JFJob("A"));
        flow.setAttribute(JFFlow.FLOW_ENV_VARS, "2X=1");

        // toXML runs the same check as validate, and its message names the flow.
        JFException e = assertThrows(JFException.class, flow::toXML);
        assertEquals(JFResource.getString("FLOW_ENV_VARS_INVALID", new Object[] {"Main"}), e.getMessage());
        flow.setAttribute(JFFlow.FLOW_ENV_VARS, "X=1;Y=a b");
        flow.validate();
    }

    @Test
    void keepsAJobPasswordEncryptedInItsDefinition() throws Exception {
        JFJob job = new JFJob("A");
        job.setUserPassword("s3cret pass");
        // The generated definition must not contain the plain password. initFromDefinition still
        // restores it, and it also replaces the name B with the A from the definition.
        String definition = job.generateDefinition();
        assertFalse(definition.contains("s3cret"));

        JFJob back = new JFJob("B").initFromDefinition(definition);
        assertEquals("A", back.getName());
        assertEquals("s3cret pass", back.getUserPassword());
    }

    @Test
    void eventFactoryBuildsKnownKindsAndRefusesOthers() throws Exception {
        JFEventFactory factory = JFEventFactory.getEventFactory();
        JFEvent manual = factory.createEvent("manual", "Done(Main:M)");
        assertEquals("manual", manual.getEventGeneratorType());
        // A dynamic flow array exception definition has the form kind, flow:activity, number, and
        // it regenerates unchanged.
        JFEvent dynArr = factory.createEvent("dynamicflowarray_except", "Overrun,Main:DArr,7");
        assertTrue(dynArr instanceof JFDynamicFlowArrayExceptionEvent);
        assertEquals("Overrun,Main:DArr,7", dynArr.generateDefinition());

        // An unknown generator name fails with a message that contains the name.
        JFException e = assertThrows(JFException.class, () -> factory.createEvent("nosuch", "Done(A)"));
        assertEquals(JFResource.getString("EVENT_GENERATOR_UNKNOWN", new Object[] {"nosuch"}), e.getMessage());
    }

    @Test
    void validateRejectsBadArrayRangesAndVariableExpressions() throws Exception {
        JFFlow flow = new JFFlow("Main");
        // A descending range such as 5-1 fails validation. A list that ends in a variable bound,
        // 1-5,#{LAST}, passes.
        JFJobArray arr = new JFJobArray("Arr", new JFJob("J"), "5-1");
        flow.addJobArray(arr);
        assertThrows(JFException.class, flow::validate);
        arr.setArrayIndex("1-5,#{LAST}");
        flow.validate();

        // A flow array with a null last element fails validation until setLastElement gives it
        // one.
        JFFlowArray farr = new JFFlowArray("FArr", new JFFlow("Def"), "1", null);
        flow.addFlowArray(farr);
        assertThrows(JFException.class, flow::validate);
        farr.setLastElement("3");
        flow.validate();

        JFJob ve = new JFJob("VE", JFJob.EXECUTION_TYPE_VE);
        JFVariableEvent vev = new JFVariableEvent(ve, JFVariableEvent.VARIABLE);
        vev.setExpression("#{X} == 1 && (");
        flow.addJob(ve);
        flow.addJob(new JFJob("After"), vev);
        assertThrows(JFException.class, flow::validate);
        vev.setExpression("#{X} == 1 && (#{Y} > 2 || Z != \"a b\")");
        flow.validate();
    }

    @Test
    void badEventDefinitionsAreRefused() {
        JFEventFactory factory = JFEventFactory.getEventFactory();
        // The first three definitions are malformed (an unclosed parenthesis twice, and a variable
        // event with no expression), and they fail with JFException.
        assertThrows(JFException.class, () -> factory.createEvent("FileAgent_v1.0", "arrival(/tmp/x"));
        assertThrows(JFException.class, () -> factory.createEvent("link", "Done(J"));
        assertThrows(JFException.class, () -> factory.createEvent("variable", "J"));
        // This flow definition fails with IllegalArgumentException instead, so code that catches
        // only JFException would not stop it.
        assertThrows(IllegalArgumentException.class, () -> factory.createEvent("flow", "NumDone(F)>=0"));
    }

    @Test
    void exitEventsKeepTheirComparisonThroughTheirDefinition() throws Exception {
        JFEventFactory factory = JFEventFactory.getEventFactory();
        JFEvent farr = new JFFlowArrayEvent("FA", JFFlowArrayEvent.FLOWARRAY_EXIT);
        // An exit event of a flow array, written out and parsed again, keeps the plain form
        // Exit(FA).
        assertEquals("Exit(FA)", factory.createEvent("flowarray", farr.generateDefinition()).generateDefinition());
        JFJobArrayEvent arr = new JFJobArrayEvent("A", JFJobArrayEvent.JOBARRAY_EXIT);
        assertEquals("Ends with exit code 0", arr.getEventTypeDescription());
        assertEquals("Exit(A)", arr.generateDefinition());
        // The comparison values 1 and 2 come from the comma form. initFromCLIDefinition then
        // replaces them with the 3 and 4 of the command-line form.
        JFJobEvent job = (JFJobEvent) factory.createEvent("lsf", "Exit(J,==,1,2)");
        assertArrayEquals(new int[] {1, 2}, job.getComparisonValues());
        job.initFromCLIDefinition("Exit(J) == 3,4");
        assertArrayEquals(new int[] {3, 4}, job.getComparisonValues());
    }

    @Test
    void removingAnActivityDropsItFromTheExitConditionAndFromEventsOnIt() throws Exception {
        JFFlow flow = new JFFlow("Main");
        JFJob a = new JFJob("A");
        JFFlow sub = new JFFlow("Sub");
        flow.addJob(a);
        flow.addFlow(sub);
        flow.addJob(new JFJob("B"), new JFJobEvent(a, JFJobEvent.JOB_DONE));
        flow.addJob(new JFJob("C"), new JFFlowEvent(sub, JFFlowEvent.FLOW_DONE));
        flow.addJob(new JFJob("D"), new JFFlowEvent("u2:Other", JFFlowEvent.FLOW_DONE));
        // The exit condition lists A and B and waits on an event of A. Removing A leaves only B in
        // the list.
        flow.setExitCondition(new String[] {"A", "B"}, new JFJobEvent(a, JFJobEvent.JOB_END));
        flow.remove("A");
        flow.remove("Sub");
        assertArrayEquals(new String[] {"B"}, flow.getExitActivities());
        // Removing A drops B's event, and removing Sub drops C's. D's event names another user's
        // flow by string, so it stays.
        assertNull(flow.getEvent("B"));
        assertNull(flow.getEvent("C"));
        assertTrue(flow.getEvent("D") instanceof JFFlowEvent);
    }

    @Test
    void setsAnExitConditionWithNoUserLoggedIn() throws Exception {
        // No session exists while the exit condition is set. The finally block logs u1 back in so
        // the later tests keep working.
        JFLoginManager.logout();
        try {
            JFFlow flow = new JFFlow("Main");
            JFJob a = new JFJob("A");
            flow.addJob(a);
            flow.setExitCondition(new String[] {"A"}, new JFJobEvent(a, JFJobEvent.JOB_DONE));
            assertTrue(flow.getExitCondition() instanceof JFJobEvent);
        } finally {
            JFLoginManager.login("u1", "pw");
        }
    }

    @Test
    void copiesAJobWhoseAlarmHandlerHasNoAlarmJobYet() throws Exception {
        JFJob job = new JFJob("A");
        // The alarm handler has no alarm job yet, so cloning must cope with that being absent. A
        // handler made with the no-argument constructor must clone too.
        job.addHandler(new JFHandler(new JFJobEvent(job, JFJobEvent.JOB_FAIL), JFHandler.ALARM));
        JFJob copy = (JFJob) job.clone();
        assertEquals(JFHandler.ALARM, copy.getHandlers()[0].getAction());
        assertTrue(new JFHandler().clone() instanceof JFHandler);
    }
}
