/*
 * Checks how JFOutParams reads manual jobs and proxy locations out of a parsed server response.
 * answer wraps the given parameter elements in a response with return 0, parses it with the JDK
 * DOM parser and passes the root element in. The tests cover missing attributes, bad attributes
 * and repeated items.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.net.ProtocolException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class JFOutParamsTest {

    /**
     * The return element and the wrapper are added here, so each test gives only the parameter
     * element it needs.
     */
    private static JFOutParams answer(String params) throws Exception {
        String xml = "<JF_XResponse><return>0</return>" + params + "</JF_XResponse>";
        return new JFOutParams(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement());
    }

    @Test
    void readsManualJobsFromItemAttributes() throws Exception {
        JFPseudoManualJobInstance[] jobs = answer("<manualJobs>"
                + "<item Name=\"12:alice:f:approve\" State=\"5\" Owner=\"alice\" NotificationAddress=\"ops@example.com\"/>"
                + "<item Name=\"13:bob:f:check\" State=\"3\"/>"
                + "</manualJobs>").getParamManualJobs("manualJobs");

        assertEquals(2, jobs.length);
        assertEquals("12:alice:f:approve", jobs[0].getName());
        assertEquals(5, jobs[0].getState());
        assertEquals("alice", jobs[0].getOwner());
        assertEquals("ops@example.com", jobs[0].getNotificationAddress().getAddress());
        // The second item has only Name and State. Its missing attributes read as null, but the
        // notification address is an empty object rather than null.
        assertEquals(3, jobs[1].getState());
        assertNull(jobs[1].getOwner());
        assertNull(jobs[1].getDescription());
        assertTrue(jobs[1].getNotificationAddress().isEmpty());
    }

    @Test
    void refusesManualJobsWithoutNameOrNumericState() throws Exception {
        JFOutParams noName = answer("<manualJobs><item State=\"5\"/></manualJobs>");
        // A missing Name fails as a ProtocolException whose message names the attribute. A State
        // that is not a number fails as a JFException instead.
        ProtocolException e = assertThrows(ProtocolException.class, () -> noName.getParamManualJobs("manualJobs"));
        assertTrue(e.getMessage().contains("Name"));

        JFOutParams badState = answer("<manualJobs><item Name=\"12:a:f:j\" State=\"run\"/></manualJobs>");
        assertThrows(JFException.class, () -> badState.getParamManualJobs("manualJobs"));
    }

    @Test
    void dropsDuplicateProxyLocations() throws Exception {
        String feed = "<item><proxyName>alice:payroll:feed</proxyName><proxyLocation>alice:billing</proxyLocation></item>";
        // The feed item appears twice, and only one copy is kept. An item with the same proxy name
        // but a different location stays, so three items give two, in the order they first appear.
        JFProxyLocation[] locations = answer("<proxyLocations>" + feed
                + "<item><proxyName>alice:payroll:feed</proxyName><proxyLocation>bob:audit</proxyLocation></item>"
                + feed + "</proxyLocations>").getParamProxyLocationsArray("proxyLocations");

        assertEquals(2, locations.length);
        assertEquals("alice:billing", locations[0].getLocation());
        assertEquals("bob:audit", locations[1].getLocation());
    }
}
