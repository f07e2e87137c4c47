/*
 * Computes the start and end of a day in the default time zone, and converts between dates and
 * dd/MM/yyyy text. Every call builds its own Calendar or SimpleDateFormat, so the methods share no
 * state across threads.
 */
package vn.daltenor.commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as days: their bounds, and the dd/MM/yyyy form the screens show and read.
 */
public class DateUtil {
	private static final String DATE_FORMAT = "dd/MM/yyyy";

	public static Date getBeginOfDate(Date date) {
		return atTime(date, 0, 0, 0, 0);
	}

	public static Date getEndOfDate(Date date) {
		// The last millisecond of the same day, so a range from getBeginOfDate to this one covers
		// the whole day inclusively.
		return atTime(date, 23, 59, 59, 999);
	}

	private static Date atTime(Date date, int hour, int minute, int second, int millisecond) {
		// Calendar.getInstance uses the default time zone, so the bounds are local days.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, millisecond);
		return cal.getTime();
	}

	public static Date parseDate(String text) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// Strict parsing rejects out-of-range values such as day 31 of a 30-day month, instead of
		// rolling them into the next month.
		format.setLenient(false);
		return format.parse(text);
	}

	/**
	 * Returns null for a null date.
	 */
	public static String formatOnlyDate(Date date) {
		// A new SimpleDateFormat per call, since instances of it are not safe to share between
		// threads.
		return date == null ? null : new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	public static Date today() {
		return getBeginOfDate(new Date());
	}

	/**
	 * The month is zero-based, as Calendar and DatePicker give it.
	 */
	public static Date fromDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// clear zeroes the time fields, so the result is midnight with no leftover milliseconds
		// from the current time.
		cal.clear();
		cal.set(year, month, day);
		return cal.getTime();
	}
}
