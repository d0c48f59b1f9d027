/*
 * Checks that a flow instance reads the same way from a server answer parsed by JFSAXParser and
 * from a DOM element wrapped in JFOutParams, and that state-change messages update the instance
 * and its jobs and notify observers. Both readers get the same INSTANCE XML, which carries the
 * flow definition, two job instances, one occurred event and one variable. assertReadAsSent checks
 * the resulting object in full. The update test starts from the SAX result and feeds it messages
 * built by stateChange.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class JFFlowInstanceTest {

    /** Instance 7 of flow u1:f: J1 is done, J2 waits on Done(J1), which has happened. */
    private static final String INSTANCE = "<flowInstance><flowDefinition>"
        + "<JobFlowReq DTDVersion=\"3.0\" MainEntry=\"u1:f\" Description=\"\"><JobFlowDef Name=\"u1:f\">"
        + "<ActivityDef Name=\"u1:f:J1\" ImplementType=\"Job\" ImplementRefer=\"u1:f:J1\"/>"
        + "<ActivityDef Name=\"u1:f:J2\" ImplementType=\"Job\" ImplementRefer=\"u1:f:J2\"><Events CombinationType=\"And\">"
        + "<Event GeneratorType=\"lsf\"><![CDATA[Done(u1:f:J1)]]></Event></Events></ActivityDef></JobFlowDef>"
        + "<JobDef ExecutionType=\"lsf\" Name=\"u1:f:J1\"><Command Value=\"sleep 1\"/></JobDef>"
        + "<JobDef ExecutionType=\"lsf\" Name=\"u1:f:J2\"><Command Value=\"sleep 2\"/></JobDef>"
        + "</JobFlowReq></flowDefinition>"
        + "<id>7</id><name>7:u1:f</name><state>1</state><statusCode>0</statusCode>"
        + "<startTime><dateTime>2024-05-01T10:00:00+02:00</dateTime></startTime><jobInstances>"
        + "<item><id>101</id><name>7:u1:f:J1</name><jobDefinitionName>u1:f:J1</jobDefinitionName><state>7</state>"
        + "<statusCode>0</statusCode><finishTime><dateTime>2024-05-01T10:00:02+02:00</dateTime></finishTime><events/></item>"
        + "<item><id>0</id><name>7:u1:f:J2</name><jobDefinitionName>u1:f:J2</jobDefinitionName><state>3</state>"
        + "<statusCode>0</statusCode><events><item><Event GeneratorType=\"lsf\"><![CDATA[Done(u1:f:J1)]]></Event>"
        + "<time><dateTime>2024-05-01T10:00:02+02:00</dateTime></time></item></events></item>"
        + "</jobInstances><variables><item varName=\"A\" varValue=\"1\"/></variables><localVars/><inputVars/><events/>"
        + "</flowInstance>";

    private static JFFlowInstance readBySAX() throws Exception {
        // The instance XML is wrapped in a response element whose return is 0, the shape the SAX
        // parser reads.
        String answer = "<JF_GetInstanceInfoResponse><return>0</return>" + INSTANCE + "</JF_GetInstanceInfoResponse>";
        return new JFSAXParser(new JFCharReader(answer.toCharArray())).getFlowInstance();
    }

    private static void assertReadAsSent(JFFlowInstance fi) {
        assertEquals(7, fi.getInstanceId());
        assertEquals(JFFlowInstance.FLOW_RUNNING, fi.getState());
        // No owner element is sent, so the expected owner u1 matches the owner part of the flow
        // name.
        assertEquals("u1", fi.getOwner());
        assertEquals("u1:f", fi.getFlowDefinition().getName());
        assertEquals("sleep 2", fi.getFlowDefinition().getJob("J2").getAttribute("Command"));
        // The variables element is expected to fill the local variables, not the input variables.
        assertEquals("1", fi.getLocalVariables().getProperty("A"));
        JFJobInstance[] jobs = fi.getJobInstances();
        assertEquals(2, jobs.length);
        // assertSame requires the job instance to point at the very job object of the parsed
        // definition, not an equal copy.
        assertSame(fi.getFlowDefinition().getJob("J1"), jobs[0].getJobDefinition());
        assertEquals(JFJobInstance.JOB_DONE, jobs[0].getState());
        // Server times are expected back as yyyy-MM-dd HH:mm:ss at the clock time as written, with
        // the offset dropped.
        assertEquals("2024-05-01 10:00:02", jobs[0].getFinishTimeOnServer());
        assertEquals(JFJobInstance.JOB_WAITING, jobs[1].getState());
        JFEventInstance[] events = jobs[1].getEventInstances();
        assertEquals(1, events.length);
        // The event is sent with full job names, but its definition is generated with the short
        // name J1.
        assertEquals("Done(J1)", events[0].getEventDefinition().generateDefinition());
        assertEquals("2024-05-01 10:00:02", events[0].getTimeObj().getTimeStringOnServer());
    }

    @Test
    void readsAnInstanceAnswerBySAX() throws Exception {
        assertReadAsSent(readBySAX());
    }

    @Test
    void readsTheSameInstanceFromAnOutParam() throws Exception {
        // The same XML is parsed by the JDK DOM builder, and the document element is handed to
        // JFOutParams, which looks up the flowInstance child by name.
        JFOutParams out = new JFOutParams(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader("<JF_XResponse><return>0</return>" + INSTANCE + "</JF_XResponse>")))
            .getDocumentElement());
        assertReadAsSent(out.getParamFlowInstance("flowInstance"));
    }

    /**
     * Name is the id followed by :u1:f; extra attributes come as name/value pairs, so an odd count
     * of extras would index past the end of more.
     */
    private static JFUpdateMsg stateChange(String type, String id, String object, String state, String... more) {
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("Id", id);
        attrs.put("Name", id + ":u1:f");
        attrs.put("ObjectName", object);
        attrs.put("State", state);
        for (int i = 0; i < more.length; i += 2) {
            attrs.put(more[i], more[i + 1]);
        }
        return new JFUpdateMsg(type, JFUpdateMsg.OP_STATE_CHANGE, attrs);
    }

    @Test
    void statusUpdatesChangeStatesAndNotifyObservers() throws Exception {
        JFFlowInstance fi = readBySAX();
        List<Object> heard = new ArrayList<Object>();
        // The observer records the object it is given, so both the count and the source of
        // notifications can be checked.
        fi.addObserver((o, arg) -> heard.add(o));

        // An LSF-type message for 7:u1:f:J2 with state 5 is expected to make J2 running and to set
        // its job id to 102 and its start time.
        fi.onStatusUpdate(stateChange(JFFlowInstance.LSF_TYPE, "7", "7:u1:f:J2", "5",
            "StartTime", "2024-05-01T10:05:00+02:00", "JobId", "102"));
        JFJobInstance j2 = fi.getJobInstances()[1];
        assertEquals(JFJobInstance.JOB_RUNNING, j2.getState());
        assertEquals(102, j2.getInstanceId());
        assertEquals("2024-05-01 10:05:00", j2.getStartTimeOnServer());

        // A subflow-type message naming the instance itself, with state 2, moves the whole flow to
        // done and sets its finish time.
        fi.onStatusUpdate(stateChange(JFFlowInstance.SUBFLOW_TYPE, "7", "7:u1:f", "2",
            "ExitCode", "0", "FinishTime", "2024-05-01T10:09:00+02:00"));
        assertEquals(JFFlowInstance.FLOW_DONE, fi.getState());
        assertEquals("2024-05-01 10:09:00", fi.getFinishTimeOnServer());
        // Each applied message gives one notification, and the instance itself is the observed
        // object.
        assertEquals(2, heard.size());
        assertSame(fi, heard.get(0));

        // a message for another instance changes nothing and tells no one
        fi.onStatusUpdate(stateChange(JFFlowInstance.SUBFLOW_TYPE, "8", "8:u1:f", "4"));
        assertEquals(JFFlowInstance.FLOW_DONE, fi.getState());
        assertEquals(2, heard.size());
    }
}
