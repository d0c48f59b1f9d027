package com.platform.LSFJobFlow.api;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the times that the server writes. Since 5.5 a time is the server's wall-clock time with
 * its offset from UTC, for example "2024-05-01T10:15:30+02:00" (ISO 8601; "Z" stands for
 * +00:00). Servers before 5.5 wrote their local time without a zone, as C's ctime() does, for
 * example "Wed May  1 10:15:30 2024".
 */
class JFDateTimeParser {

	/**
	 * The pattern of the old format; runs of white space count as one space.
	 */
	private static final String OLD_FORMAT = "EEE MMM d HH:mm:ss yyyy";

	/**
	 * The pattern written for the current format.
	 */
	private static final DateTimeFormatter FORMAT =
		DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ssxxx", Locale.US);

	private JFDateTimeParser() {
	}

	/**
	 * Reads a time of the current format.
	 *
	 * @throws java.time.format.DateTimeParseException if the text is not of that format.
	 */
	static OffsetDateTime parse(String text) {
		return OffsetDateTime.parse(text.trim(), DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	/**
	 * Reads a time of the old format and gives it back in the current format. Old servers sent no
	 * zone, so the time is taken as the client's local time, which keeps the wall-clock time that
	 * the server wrote.
	 *
	 * @throws ParseException if the text is null or not a whole time of the old format.
	 */
	static String oldParse(String text) throws ParseException {
		if (text == null) {
			throw new ParseException("no time given", 0);
		}
		String normalized = text.trim().replaceAll("\\s+", " ");
		SimpleDateFormat oldFormat = new SimpleDateFormat(OLD_FORMAT, Locale.US);
		oldFormat.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = oldFormat.parse(normalized, pos);
		// The whole text must be the time: trailing characters are an error, not ignored.
		if (date == null || pos.getIndex() != normalized.length()) {
			int errorAt = (pos.getErrorIndex() >= 0) ? pos.getErrorIndex() : pos.getIndex();
			throw new ParseException("\"" + text + "\"", errorAt);
		}
		JFDebug.println("JFDateTimeParser::oldParse: <" + text + "> read as " + date);
		return OffsetDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).format(FORMAT);
	}
}
