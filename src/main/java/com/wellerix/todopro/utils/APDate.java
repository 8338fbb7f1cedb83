package com.wellerix.todopro.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Date helpers of the older classes: util.APDate's, plus the row texts and the GMT day form. */
public final class APDate {

	private APDate() {
	}

	public static int timeZoneOffset(Date date) {
		return com.wellerix.todopro.util.APDate.timeZoneOffset(date);
	}

	public static Date normalizeDate(Date date) {
		return com.wellerix.todopro.util.APDate.normalizeDate(date);
	}

	public static Date deNormalizeDate(Date date) {
		return com.wellerix.todopro.util.APDate.deNormalizeDate(date);
	}

	public static Date normalizeDateFromGMTDate(Date date) {
		return com.wellerix.todopro.util.APDate.normalizeDateFromGMTDate(date);
	}

	public static Date setTimeOnDate(Date day, Date time) {
		return com.wellerix.todopro.util.APDate.setTimeOnDate(day, time);
	}

	public static Date todayMidnight() {
		return com.wellerix.todopro.util.APDate.todayMidnight();
	}

	public static DateFormat getShortDateInstanceWithoutYears() {
		return com.wellerix.todopro.util.APDate.getShortDateInstanceWithoutYears();
	}

	/** Today as a date without a time (normalized). */
	public static Date today() {
		return normalizeDate(new Date());
	}

	/** Midnight GMT of the local calendar day of a date without a time: the form the server reads. */
	public static Date denormalizeDateToMidnightGMT(Date date) {
		if (date == null) return null;
		Calendar local = Calendar.getInstance();
		local.setTime(date);
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		gmt.clear();
		gmt.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return gmt.getTime();
	}

	/** A due date as a task row shows it, e.g. "Wed Mar 4". */
	public static String dueDateString(Date date) {
		return new SimpleDateFormat("EE MMM d").format(date);
	}

	/** A due date with its time, e.g. "Wed Mar 4 5:30 PM". */
	public static String dueDateTimeString(Date date) {
		return dueDateString(date) + " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
	}
}
