package com.platform.LSFJobFlow.api;

import java.text.ParseException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.w3c.dom.Node;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.SimpleTimeZone;
import com.ibm.icu.util.TimeZone;

/**
 * A time sent by the server, such as the start or finish of a flow or job. The server writes its
 * wall-clock time with its offset from UTC (see JFDateTimeParser), so the time can be shown as on
 * the server or, as the JS_TIME_ZONE setting picks, in the client's zone or in UTC.
 */
public class JFTime {

	/**
	 * The pattern of the strings that getTimeString and getTimeStringOnServer return.
	 */
	public static final String DISPLAY_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private String m_text = null;
	private Date m_time = null;
	/**
	 * The server's offset from UTC at that time, in milliseconds.
	 */
	private int m_serverOffset = 0;

	/**
	 * Reads the time from the server's text. A null or empty text is no time, and so is a text that
	 * cannot be read, which is only logged: getTime() then returns null.
	 */
	JFTime(String text) {
		m_text = text;
		if (text == null || text.trim().length() == 0) {
			return;
		}
		try {
			OffsetDateTime time = JFDateTimeParser.parse(text);
			m_time = Date.from(time.toInstant());
			m_serverOffset = time.getOffset().getTotalSeconds() * 1000;
		} catch (DateTimeParseException e) {
			JFDebug.println("JFTime: wrong format of time <" + text + ">: " + e.getMessage());
		}
	}

	/**
	 * Reads the time from the text of the node: the element that holds the time, or its text node.
	 */
	JFTime(Node node) {
		this(node == null ? null : node.getTextContent());
	}

	/**
	 * Reads the time from an element of a server answer: its text node, or for a server before 5.5
	 * its text in the old format (see JFDateTimeParser.oldParse).
	 *
	 * @return the time, or null for an old-format text that cannot be read, which is only logged.
	 */
	static JFTime fromXML(Node timeNode) {
		JFVersion serverVersion = JFConfigManager.getServerVersion();
		if (serverVersion == null || serverVersion.compareTo("5.5") >= 0) {
			return new JFTime(timeNode.getFirstChild());
		}
		try {
			return new JFTime(JFDateTimeParser.oldParse(timeNode.getTextContent()));
		} catch (ParseException pe) {
			JFDebug.println("JFTime::fromXML: wrong format of time " + pe.getMessage());
			return null;
		}
	}

	/**
	 * Returns the time, or null if none was sent.
	 */
	public Date getTime() {
		if (m_time == null) {
			return null;
		}
		return new Date(m_time.getTime());
	}

	/**
	 * Returns the time in the zone that JFConfigManager.getTimeZoneFlag() picks: the server's, UTC,
	 * or else the client's. Null if no time was sent.
	 */
	public String getTimeString() {
		if (m_time == null) {
			return null;
		}
		switch (JFConfigManager.getTimeZoneFlag()) {
			case JFConfigManager.SERVER_TIME:
				return getTimeStringOnServer();
			case JFConfigManager.UTC_TIME:
				return format(TimeZone.getTimeZone("UTC"));
			default:
				return format(TimeZone.getDefault());
		}
	}

	/**
	 * Returns the time as the server's clock showed it. Null if no time was sent.
	 */
	public String getTimeStringOnServer() {
		if (m_time == null) {
			return null;
		}
		return format(new SimpleTimeZone(m_serverOffset, JFConfigManager.SERVER_TIMEZONE_STR));
	}

	/**
	 * Returns the name of the client's time zone as the server is told it: the zone's ID, or for
	 * a custom zone its display name.
	 */
	public static String getClientTimeZone() {
		TimeZone zone = TimeZone.getDefault();
		String name = zone.getID();
		if (name.equals("Custom")) {
			name = zone.getDisplayName();
		}
		return name;
	}

	/**
	 * Returns the text as the server sent it, or null.
	 */
	public String toString() {
		return m_text;
	}

	private String format(TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat(DISPLAY_FORMAT);
		format.setTimeZone(zone);
		return format.format(m_time);
	}
}
