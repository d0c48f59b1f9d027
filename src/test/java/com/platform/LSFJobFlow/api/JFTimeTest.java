/*
 * Checks how JFTime reads server times and formats them. A version-history answer is parsed
 * through JFOutParams into JFFlowVersion records. Its submission time is then read as an instant,
 * as the server's own wall clock, and as text in the zone that the JS_TIME_ZONE setting picks. The
 * second test covers the older text format and texts that give no time at all.
 */
package com.platform.LSFJobFlow.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.text.ParseException;
import java.time.Instant;
import java.util.Date;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class JFTimeTest {

    @AfterEach
    void forgetConfig() {
        // The tests change JS_TIME_ZONE, so the settings are emptied after each test; otherwise a
        // later test would format times in the zone left here.
        JFConfigManager.init(new Properties());
    }

    @Test
    void readsFlowVersionsWithTheServersTime() throws Exception {
        // A successful answer (return 0) with one version whose submission time carries a +02:00
        // offset.
        String xml = "<JF_GetFlowVersionHistoryResponse><return>0</return><flowVersionHistory><item>"
            + "<version>1.1</version><submissionUser>u1</submissionUser>"
            + "<submissionTime><dateTime>2024-05-01T10:15:30+02:00</dateTime></submissionTime>"
            + "<comments>fix</comments></item></flowVersionHistory></JF_GetFlowVersionHistoryResponse>";
        JFFlowVersion[] versions = new JFOutParams(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement())
            .getParamFlowVersionArray("flowVersionHistory");

        assertEquals(1, versions.length);
        assertEquals("1.1", versions[0].getVersion());
        assertEquals("u1", versions[0].getSubmissionUser().getName());
        assertEquals("fix", versions[0].getComments());
        JFTime time = versions[0].getSubmissionTime();
        // 10:15:30 at +02:00 is 08:15:30 UTC, so the instant keeps the moment and drops the
        // offset.
        assertEquals(Date.from(Instant.parse("2024-05-01T08:15:30Z")), time.getTime());
        // The on-server text keeps the wall clock the server wrote, whatever JS_TIME_ZONE says.
        assertEquals("2024-05-01 10:15:30", time.getTimeStringOnServer());
        JFConfigManager.addConfig("JS_TIME_ZONE", "UTC");
        assertEquals("2024-05-01 08:15:30", time.getTimeString());
        JFConfigManager.addConfig("JS_TIME_ZONE", "server");
        assertEquals("2024-05-01 10:15:30", time.getTimeString());
        JFConfigManager.addConfig("JS_TIME_ZONE", JFConfigManager.SERVER_TIMEZONE_STR);
        assertEquals("2024-05-01 10:15:30", time.getTimeString());
    }

    @Test
    void oldServerTimesKeepTheirWallClockAndBadTextsGiveNoTime() throws Exception {
        // The old format pads a one-digit day with a second space.
        JFTime old = new JFTime(JFDateTimeParser.oldParse("Wed May  1 10:15:30 2024"));
        assertEquals("2024-05-01 10:15:30", old.getTimeStringOnServer());
        // Trailing text after the year is refused, so the whole text must match the old format.
        assertThrows(ParseException.class, () -> JFDateTimeParser.oldParse("Wed May 1 10:15:30 2024 x"));
        assertThrows(ParseException.class, () -> JFDateTimeParser.oldParse("2024-05-01T10:15:30+02:00"));

        // Unreadable text does not throw from the constructor; it leaves the time null, and the
        // empty text below gives a null string.
        assertNull(new JFTime("10:15 yesterday").getTime());
        assertNull(new JFTime("").getTimeString());
    }
}
