package com.wellerix.todopro.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers. A date without a time is stored "normalized": at 12:00 local time of its day.
 * The server gets it "de-normalized": the same wall-clock time read as GMT.
 */
public final class APDate {

    private APDate() {
    }

    /** Offset of the default zone from GMT in seconds at the given moment (now when null). */
    public static int timeZoneOffset(Date date) {
        long when = date == null ? System.currentTimeMillis() : date.getTime();
        return TimeZone.getDefault().getOffset(when) / 1000;
    }

    private static Date atNoon(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** Noon local time of the day the date falls on. */
    public static Date normalizeDate(Date date) {
        if (date == null) return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return atNoon(cal);
    }

    /** The local wall-clock time of the date taken as GMT, e.g. 12:00 local becomes 12:00 GMT. */
    public static Date deNormalizeDate(Date date) {
        if (date == null) return null;
        return new Date(date.getTime() + timeZoneOffset(date) * 1000L);
    }

    /** Noon local time of the GMT calendar day of a date the server sent without a time. */
    public static Date normalizeDateFromGMTDate(Date date) {
        if (date == null) return null;
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTime(date);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH), gmt.get(Calendar.DAY_OF_MONTH));
        return atNoon(cal);
    }

    /** The day of the first date with the time of day of the second. */
    public static Date setTimeOnDate(Date day, Date time) {
        if (day == null) return null;
        if (time == null) return day;
        Calendar t = Calendar.getInstance();
        t.setTime(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        cal.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, t.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private static Date midnight(int daysFromToday) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return cal.getTime();
    }

    /** Start of today, local time. */
    public static Date todayMidnight() {
        return midnight(0);
    }

    /** Start of tomorrow, local time. */
    public static Date tomorrowMidnight() {
        return midnight(1);
    }

    /** Compares the calendar days of two dates: -1 when the first is earlier, 0 same day, 1 later. */
    public static int comparateDates(Date first, Date second) {
        int a = dayKey(first), b = dayKey(second);
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    private static int dayKey(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }

    /** The locale's short date format with the year left out, e.g. "3/14". */
    public static DateFormat getShortDateInstanceWithoutYears() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
        if (format instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) format).toPattern()
                    .replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
            return new SimpleDateFormat(pattern);
        }
        return format;
    }
}
