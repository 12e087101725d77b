/*
 * dateFromString is the one parser that the other methods build on. It returns null instead of
 * throwing, and the systemFormat methods then show the raw text. A date that can't be read
 * therefore reaches the screen unchanged instead of failing.
 */
package com.belvinor.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Server dates are read with English patterns; what the user sees follows the device's locale.
 */
public class DateUtils {

	/** The format of getCurrentDate(), which stored dates are read back with. */
	public static final String CURRENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** The date in the given pattern, e.g. ("2026-12-24", "yyyy-MM-dd"), or null when it doesn't parse. */
	public static Date dateFromString(String date, String pattern) {
		if (date == null) {
			return null;
		}
		// A new formatter on each call means no SimpleDateFormat instance, which keeps parse
		// state, is shared between threads calling these static methods.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		// Strict parsing rejects out-of-range fields: a 30th of February gives null instead of
		// rolling into March. DateFormat.parse may stop before the end of the text, so characters
		// after the pattern are ignored.
		format.setLenient(false);
		try {
			return format.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Now, as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentDate() {
		// Formatted in English with the default time zone, so dateFromString with
		// CURRENT_DATE_FORMAT reads it back to the same second.
		return new SimpleDateFormat(CURRENT_DATE_FORMAT, Locale.ENGLISH).format(new Date());
	}

	/** The time in milliseconds in the given display pattern, e.g. ("MMM dd, yyyy", ms) gives "Dec 24, 2026". */
	public static String getFormattedSystemTime(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** The date alone, in the device locale's short date format. */
	public static String systemFormatDate(Date date) {
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
	}

	/** A date read with the given pattern, shown in the device locale's short date format; text that doesn't parse is shown as it is. */
	public static String systemFormatDate(String date, String pattern) {
		Date parsed = dateFromString(date, pattern);
		return parsed == null ? date : systemFormatDate(parsed);
	}

	/** A date read with the given pattern, shown in the device locale's short date and time formats; text that doesn't parse is shown as it is. */
	public static String systemFormatDateTime(String date, String pattern) {
		Date parsed = dateFromString(date, pattern);
		// The short date and the short time are joined by one space; in a US locale the time part
		// looks like 6:30 PM.
		return parsed == null ? date : systemFormatDate(parsed) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(parsed);
	}
}
