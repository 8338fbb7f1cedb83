/*
 * Turns one date criterion of a smart list, read from JSON, into a SQL WHERE fragment over task
 * date columns. The JSON constructor reads the object stored under a key such as startDate,
 * dueDate, modifiedDate or completedDate. It fills type and relation, then either an exact date, a
 * date range, a relative period and value, or an interval range. buildSQLFilterUsingStartDates
 * later turns those fields into SQL text, resolving relative values against the device clock at
 * build time, so the same filter gives different timestamps on different days. All helpers use the
 * default time zone, and every timestamp in the SQL is whole seconds since 1970.
 */
package com.wellerix.todopro.data.model.smartlist;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its public fields are filled once by the JSON constructor, and nothing in this class changes
 * them afterwards, so the SQL builder can be called again with the same result apart from the
 * moving clock.
 */
public class DateFilter extends Filter {
    /**
     * Seconds since 1970 that a start or due date column may hold in place of a real date. The SQL
     * builder uses one of them as placeholderDate so that such rows are kept out of date
     * comparisons. The due-date Is branch also writes the past value as a literal, so the two must
     * stay equal.
     */
    public static final long DISTANT_FUTURE_INTERVAL_SINCE_1970 = 64092211200L;
    public static final long DISTANT_PAST_INTERVAL_SINCE_1970 = -62135769600L;

    /**
     * Comparison kinds. A missing or unrecognized JSON type leaves the field at 0, so such a
     * filter behaves as None.
     */
    public static final int SmartListDateFilterTypeNone = 0;
    public static final int SmartListDateFilterTypeAny = 1;
    public static final int SmartListDateFilterTypeIs = 2;
    public static final int SmartListDateFilterTypeNot = 3;
    public static final int SmartListDateFilterTypeAfter = 4;
    public static final int SmartListDateFilterTypeBefore = 5;

    /**
     * Units for relative dates, mapped to Calendar fields in dateForPeriod. Day (0) is also what a
     * missing or unknown JSON period leaves in place.
     */
    public static final int SmartListDatePeriodDay = 0;
    public static final int SmartListDatePeriodWeek = 1;
    public static final int SmartListDatePeriodMonth = 2;
    public static final int SmartListDatePeriodYear = 3;

    /**
     * Exact uses date or dateRange, and Relative uses period with periodValue or intervalRange.
     * Exact (0) is the default when the JSON relation is absent or unknown.
     */
    public static final int SmartListDateFilterRelationExact = 0;
    public static final int SmartListDateFilterRelationRelative = 1;

    public int type;
    public int relation;
    /**
     * The JSON key the filter was read from. The SQL builder picks the column from it and returns
     * an empty string for any key it does not know.
     */
    public String primaryKey;
    /**
     * Set only for an exact relation with a non-empty date string; the SQL builder prefers it over
     * dateRange.
     */
    public Date date;
    public DateRange dateRange;
    /**
     * A signed count of period units from now. For example, Week with periodValue -1 means seven
     * days before the current moment.
     */
    public int period;
    public int periodValue;
    public DateIntervalRange intervalRange;

    /**
     * The quoted 'X' is a literal letter, not a zone pattern, so both formats parse in the default
     * time zone. Strings containing X go to df and all others to df2. SimpleDateFormat keeps
     * mutable state, so these per-instance formatters must not be used from two threads at once.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'");
    DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");


    /**
     * Leaves primaryKey null. The SQL builder switches on primaryKey, and a switch on a null
     * String throws NullPointerException, so a filter made this way needs primaryKey set before
     * building SQL.
     */
    protected DateFilter(JSONObject json) {
        super(json);
        filterName = "DateFilter";
    }

    /**
     * Parsing stops early for Any and None, leaving relation, dates and periods at their defaults.
     * A date that does not match the chosen pattern throws ParseException, and a non-numeric
     * interval bound throws NumberFormatException.
     */
    protected DateFilter(JSONObject json, String key) throws JSONException, ParseException {

        this(json);
        primaryKey = key;
        // A missing or non-object value leaves every field at its default, which gives a None
        // filter.
        JSONObject dateObject = json.optJSONObject(key);
        if (dateObject != null) {
            String filterType = dateObject.optString("type");
            if (filterType != null) {
                if (filterType.equals("none"))
                    type = SmartListDateFilterTypeNone;
                else if (filterType.equals("any"))
                    type = SmartListDateFilterTypeAny;
                else if (filterType.equals("is"))
                    type = SmartListDateFilterTypeIs;
                else if (filterType.equals("not"))
                    type = SmartListDateFilterTypeNot;
                else if (filterType.equals("after"))
                    type = SmartListDateFilterTypeAfter;
                else if (filterType.equals("before"))
                    type = SmartListDateFilterTypeBefore;
            }
            // These two types need no date, so the relation and date keys are not read at all.
            if (type == SmartListDateFilterTypeAny || type == SmartListDateFilterTypeNone ) {
                return;
            }
            String filterRelation = dateObject.optString("relation");
            if (filterRelation != null) {
                if (filterRelation.equals("exact"))
                    relation = SmartListDateFilterRelationExact;
                else if (filterRelation.equals("relative"))
                    relation = SmartListDateFilterRelationRelative;
            }
            if (relation == SmartListDateFilterRelationExact) {
                String dateString = dateObject.optString("date");
                // A non-empty date wins; the dateRange object is only looked at when the date
                // string is empty.
                if ((dateString != null) && (dateString.length() > 0)) {
                    if (dateString.contains("X")) {
                        date = df.parse(dateString);
                    } else {
                        date = df2.parse(dateString);
                    }
                } else {
                    JSONObject dateRangeObject = dateObject.optJSONObject("dateRange");
                    if (dateRangeObject != null) {
                        String startString = dateRangeObject.optString("start");
                        String endString = dateRangeObject.optString("end");
                        if ((startString != null) && (endString != null)) {
                            Date start;
                            Date end;
                            // This runs only when dateString is empty, so contains finds no X and
                            // df2 parses both range bounds.
                            if (dateString.contains("X")) {
                                start = df.parse(startString);
                                end = df.parse(endString);
                            } else {
                                start = df2.parse(startString);
                                end = df2.parse(endString);
                            }
                            if ((start != null) && (end != null)) {
                                dateRange = new DateRange();
                                dateRange.start = start;
                                dateRange.end = end;
                            }
                        }
                    }
                }
            } else if (relation == SmartListDateFilterRelationRelative) {
                // Relative dates store either an interval range or a single period with a value,
                // never both.
                String period1 = dateObject.optString("period");
                if (period1 != null) {
                    if (period1.equals("day"))
                        period = SmartListDatePeriodDay;
                    else if (period1.equals("week"))
                        period = SmartListDatePeriodWeek;
                    else if (period1.equals("month"))
                        period = SmartListDatePeriodMonth;
                    else if (period1.equals("year"))
                        period = SmartListDatePeriodYear;

                    // When intervalRangeStart is present the filter stores an interval range and
                    // periodValue stays 0. Otherwise the single period/value pair is used.
                    JSONObject intervalRangeStart = dateObject.optJSONObject("intervalRangeStart");
                    JSONObject intervalRangeEnd = dateObject.optJSONObject("intervalRangeEnd");
                    if (intervalRangeStart != null) {
                        String ps = intervalRangeStart.optString("period");
                        int periodStart = SmartListDatePeriodDay;
                        if (ps != null) {
                            if (ps.equals("day"))
                                periodStart = SmartListDatePeriodDay;
                            else if (ps.equals("week"))
                                periodStart = SmartListDatePeriodWeek;
                            else if (ps.equals("month"))
                                periodStart = SmartListDatePeriodMonth;
                            else if (ps.equals("year"))
                                periodStart = SmartListDatePeriodYear;
                        }
                        // intervalRangeEnd must be present whenever intervalRangeStart is, because
                        // its period is read directly here. A missing or unknown end period counts
                        // as Day.
                        String pe = intervalRangeEnd.optString("period");
                        int periodEnd = SmartListDatePeriodDay;
                        if (pe != null) {
                            if (pe.equals("day"))
                                periodEnd = SmartListDatePeriodDay;
                            else if (pe.equals("week"))
                                periodEnd = SmartListDatePeriodWeek;
                            else if (pe.equals("month"))
                                periodEnd = SmartListDatePeriodMonth;
                            else if (pe.equals("year"))
                                periodEnd = SmartListDatePeriodYear;
                        }
                        // Both numeric bounds come from the start object as strings. A missing key
                        // gives an empty string, and parseInt then throws NumberFormatException.
                        String s = intervalRangeStart.optString("start");
                        String e = intervalRangeStart.optString("end");

                        if ((s != null) && (e != null)) {
                            int start = Integer.parseInt(s);
                            int end = Integer.parseInt(e);

                            // Example: periodStart Day with start -3 and periodEnd Day with end 0
                            // later yields SQL from midnight three days ago through 23:59:30
                            // today.
                            intervalRange = new DateIntervalRange();
                            intervalRange.periodStart = periodStart;
                            intervalRange.periodEnd = periodEnd;
                            intervalRange.start = start;
                            intervalRange.end = end;
                        }
                    } else {
                        // A missing value gives 0, so the filter refers to the current day.
                        periodValue = dateObject.optInt("value");
                    }
                    // Logs the parsed value under the tag DTS on every relative parse.
                    Log.i("DTS", "" + periodValue);
                }
                else {
                    // Same interval parsing as above, but period is left at its default of Day and
                    // no single value is read.
                    JSONObject intervalRangeStart = dateObject.optJSONObject("intervalRangeStart");
                    JSONObject intervalRangeEnd = dateObject.optJSONObject("intervalRangeEnd");
                    if (intervalRangeStart != null) {
                        String ps = intervalRangeStart.optString("period");
                        int periodStart = SmartListDatePeriodDay;
                        if (ps != null) {
                            if (ps.equals("day"))
                                periodStart = SmartListDatePeriodDay;
                            else if (ps.equals("week"))
                                periodStart = SmartListDatePeriodWeek;
                            else if (ps.equals("month"))
                                periodStart = SmartListDatePeriodMonth;
                            else if (ps.equals("year"))
                                periodStart = SmartListDatePeriodYear;
                        }
                        String pe = intervalRangeEnd.optString("period");
                        int periodEnd = SmartListDatePeriodDay;
                        if (pe != null) {
                            if (pe.equals("day"))
                                periodEnd = SmartListDatePeriodDay;
                            else if (pe.equals("week"))
                                periodEnd = SmartListDatePeriodWeek;
                            else if (pe.equals("month"))
                                periodEnd = SmartListDatePeriodMonth;
                            else if (pe.equals("year"))
                                periodEnd = SmartListDatePeriodYear;
                        }
                        String s = intervalRangeStart.optString("start");
                        String e = intervalRangeStart.optString("end");

                        if ((s != null) && (e != null)) {
                            int start = Integer.parseInt(s);
                            int end = Integer.parseInt(e);

                            intervalRange = new DateIntervalRange();
                            intervalRange.periodStart = periodStart;
                            intervalRange.periodEnd = periodEnd;
                            intervalRange.start = start;
                            intervalRange.end = end;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses includeProjects false, so due-date After and Before filters leave out the start-date
     * and project alternatives that flag adds.
     */
    @Override
    public String buildSQLFilter() {
        return buildSQLFilterUsingStartDates(false);
    }

    /**
     * An exact span of days. The SQL covers from midnight of start through 23:59:30 of end.
     */
    public class DateRange {
        public Date start;
        public Date end;
    }

    /**
     * Offsets from the current moment: start counts periodStart units and end counts periodEnd
     * units, each resolved by dateForPeriod.
     */
    public class DateIntervalRange {
        public int periodStart;
        public int periodEnd;
        public int start;
        public int end;
    }

    /**
     * Returns now shifted by value units of period, keeping the current time of day. Adding to
     * DAY_OF_WEEK moves by whole days, and Week multiplies the count by seven, so Week with value
     * 2 moves 14 days ahead. A period outside 0..3 falls back to adding hours.
     */
    Date dateForPeriod(int period, int value) {
        Calendar c = new GregorianCalendar();
        int calendarPeriod = Calendar.HOUR;
        switch (period) {
            case SmartListDatePeriodDay:
                calendarPeriod = Calendar.DAY_OF_WEEK;
                break;
            case SmartListDatePeriodWeek:
                calendarPeriod = Calendar.DAY_OF_WEEK;
                value = 7 * value;
                break;
            case SmartListDatePeriodMonth:
                calendarPeriod = Calendar.MONTH;
                break;
            case SmartListDatePeriodYear:
                calendarPeriod = Calendar.YEAR;
                break;
        }
        c.add(calendarPeriod, value);
        Date theDate = c.getTime();
        return theDate;
    }

    /**
     * Adds beforeDays days to the given date and keeps its time of day. A negative count goes
     * back, so -3 gives the same clock time three days earlier.
     */
    public Date dateAtBeforeDays(Date date, int beforeDays) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, beforeDays);
        Date theDate = cal.getTime();
        return theDate;
    }

    /**
     * Clears hour, minute and second, then moves by advanceDays through DAY_OF_YEAR. The default
     * lenient calendar rolls past the year's end, so day 365 plus 1 in a 365-day year becomes the
     * first day of the next year. Milliseconds are kept, and callers drop them by dividing by
     * 1000.
     */
    public Date dateAtMidnightAddingDays(Date date, int advanceDays) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + advanceDays);
        Date theDate = c.getTime();
        return theDate;
    }

    /**
     * Uses 23:59:30.000 as the end of the day, so the SQL upper bound for a day is 30 seconds
     * short of the next midnight.
     */
    public Date dateJustBeforeMidnight(Date date) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 30);
        c.set(Calendar.MILLISECOND, 0);
        Date theDate = c.getTime();
        return theDate;
    }

    /**
     * Takes seconds, not milliseconds. The given moment and now are both moved to noon of their
     * own calendar day in the default zone, so the two values are equal exactly when both fall on
     * the same day.
     */
    public boolean isToday(long date){
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(date*1000);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Calendar today = new GregorianCalendar();
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis()==today.getTimeInMillis();
    }

    /**
     * Returns the fragment wrapped in parentheses. It returns an empty string when the key is
     * unknown or an exact Is, Not, After or Before filter lacks its date, and "()" for a type
     * outside 0..5. includeProjects only changes due-date After and Before.
     */
    public String buildSQLFilterUsingStartDates(boolean includeProjects) {
        // Build time in seconds. Only the Before branches use it, to leave out start dates equal
        // to this moment.
        long nowDate = System.currentTimeMillis()/1000;
        String columnName = null;
        String projectColumnName = null;
        long placeholderDate = 0;
        boolean withStartDate = false;
        boolean dueDateWithStartDate = false;

        // Only start and due dates get a placeholder and the type=1 project alternatives. Modified
        // and completed dates compare their plain column alone.
        switch (primaryKey) {
            case "startDate":
                columnName = "start_date";
                placeholderDate = DISTANT_PAST_INTERVAL_SINCE_1970;
                withStartDate = true;
                break;

            case "dueDate":
                columnName = "due_date";
                placeholderDate = DISTANT_FUTURE_INTERVAL_SINCE_1970;
                dueDateWithStartDate = true;
                break;

            case "modifiedDate":
                columnName = "mod_date";
                break;

            case "completedDate":
                columnName = "completion_date";
                break;
        }

        if (columnName == null)
            return "";


        // Example: start_date gives project_start_date and due_date gives project_due_date.
        // Completion and modified dates map back to their own column, so any project clause for
        // them tests the same column.
        projectColumnName = String.format(Locale.getDefault(), "project_%s", columnName);
        if (projectColumnName != null && projectColumnName.equalsIgnoreCase("project_completion_date")) {
            projectColumnName = "completion_date";
        }
        if (projectColumnName != null && projectColumnName.equalsIgnoreCase("project_mod_date")) {
            projectColumnName = "mod_date";
        }
        StringBuilder sb = new StringBuilder();

        sb.append("(");
        switch (type) {
            // For start and due dates, ordinary rows need the column to be 0, while type=1 rows
            // accept NULL or 0 in the project column.
            case SmartListDateFilterTypeNone:
                if(dueDateWithStartDate || withStartDate) {
                    sb.append("(");
                    sb.append(String.format(Locale.getDefault(), "(type!=1 AND (%s IS 0))", columnName));
                    sb.append(" OR ");
                    sb.append(String.format(Locale.getDefault(), "(type=1 AND (%s IS NULL OR %s IS 0))", projectColumnName, projectColumnName));
                    sb.append(")");
                }else {
                        sb.append("(");
                        sb.append(String.format(Locale.getDefault(), "%s IS NULL", columnName));
                        sb.append(String.format(Locale.getDefault(), " OR %s = 0", columnName));
                        if (placeholderDate != 0)
                            sb.append(String.format(Locale.getDefault(), " OR %s = %s ", columnName, placeholderDate));
                        sb.append(")");
                }
                break;
            // A start or due row matches when its column is positive, non-null and not the
            // placeholder. The two keys produce the same shape and differ only in the placeholder
            // value.
            case SmartListDateFilterTypeAny:
                if(dueDateWithStartDate){
                    sb.append("(");
                    sb.append(
                            String.format(Locale.getDefault(),
                                    "(%s >0 AND type!=1 AND %s IS NOT NULL AND %s != %s)",
                                    columnName,
                                    columnName,
                                    columnName,
                                    placeholderDate
                            )
                    );
                    sb.append(" OR ");
                    sb.append(
                            String.format(Locale.getDefault(),
                                    "(%s >0 AND type=1 AND %s IS NOT NULL AND %s != %s)",
                                    projectColumnName,
                                    projectColumnName,
                                    projectColumnName,placeholderDate
                            )
                    );
                    sb.append(")");
                }else if(withStartDate){
                    sb.append("(");
                    sb.append(
                            String.format(Locale.getDefault(),
                                    "(%s >0 AND type!=1 AND %s IS NOT NULL AND %s != %s)",
                                    columnName,
                                    columnName,
                                    columnName,
                                    placeholderDate
                            )
                    );
                    sb.append(" OR ");
                    sb.append(
                            String.format(Locale.getDefault(),
                                    "(%s >0 AND type=1 AND %s IS NOT NULL AND %s != %s)",
                                    projectColumnName,
                                    projectColumnName,
                                    projectColumnName,placeholderDate
                            )
                    );
                    sb.append(")");
                }
                else{
                    sb.append("(");
                    sb.append(String.format(Locale.getDefault(), "%s IS NOT NULL", columnName));
                    if (placeholderDate != 0) {
                        sb.append(String.format(Locale.getDefault(), " AND %s != %s", columnName, placeholderDate));
                    } else {
                        sb.append(String.format(Locale.getDefault(), " AND %s != %s", columnName, placeholderDate));
                    }
                    sb.append(")");
                }
                break;

            case SmartListDateFilterTypeIs:
            case SmartListDateFilterTypeNot: {
                // Both stay 0 if relation is neither exact nor relative.
                long firstTimestamp = 0;
                long lastTimestamp = 0;
                if (relation == SmartListDateFilterRelationExact) {
                    if (date != null) {
                        // A single day runs from its midnight to 23:59:30. On a day without a
                        // clock change, lastTimestamp is 86370 seconds after firstTimestamp,
                        // whatever the time of day in date.
                        Date adjustedDate1 = dateAtMidnightAddingDays(date, 0);
                        Date adjustedDate2 = dateJustBeforeMidnight(date);
                        firstTimestamp = adjustedDate1.getTime() / 1000;
                        lastTimestamp = adjustedDate2.getTime() / 1000;
                    } else if (dateRange != null) {
                        if ((dateRange.start != null) && (dateRange.end != null)) {
                            Date adjustedDate1 = dateAtMidnightAddingDays(dateRange.start, 0);
                            Date adjustedDate2 = dateJustBeforeMidnight(dateRange.end);
                            firstTimestamp = adjustedDate1.getTime() / 1000;
                            lastTimestamp = adjustedDate2.getTime() / 1000;
                        } else {
                            return "";
                        }
                    } else {
                        return "";
                    }
                } else if (relation == SmartListDateFilterRelationRelative) {
                    if (intervalRange != null) {
                        // Each end of the interval is resolved from now, then widened to whole
                        // days: midnight of the first day through 23:59:30 of the last.
                        Date adjustedDate1 = dateForPeriod(intervalRange.periodStart, intervalRange.start);
                        Date adjustedDate2 = dateForPeriod(intervalRange.periodEnd, intervalRange.end);
                        adjustedDate1 = dateAtMidnightAddingDays(adjustedDate1, 0);
                        adjustedDate2 = dateJustBeforeMidnight(adjustedDate2);
                        firstTimestamp = adjustedDate1.getTime() / 1000;
                        lastTimestamp = adjustedDate2.getTime() / 1000;
                    } else {
                        // A single relative day. For example, Day with periodValue 1 covers all of
                        // tomorrow.
                        Date adjustedDate1 = dateForPeriod(period, periodValue);
                        Date adjustedDate2 = adjustedDate1;
                        adjustedDate1 = dateAtMidnightAddingDays(adjustedDate1, 0);
                        adjustedDate2 = dateJustBeforeMidnight(adjustedDate2);
                        firstTimestamp = adjustedDate1.getTime() / 1000;
                        lastTimestamp = adjustedDate2.getTime() / 1000;
                    }
                }
                // A due-date Is also matches ordinary tasks whose start date lies before the end
                // of the span. Due bounds are strict, and start dates of 0 or the distant-past
                // placeholder are skipped.
                if (type == SmartListDateFilterTypeIs) {
                    if(dueDateWithStartDate){
                        sb.append("(");
                        sb.append(String.format(Locale.getDefault(),
                                "(type!=1 AND ((due_date > %s AND due_date < %s) OR (start_date IS NOT NULL AND start_date != 0 AND start_date < %s AND start_date != -62135769600)))",
                                firstTimestamp, lastTimestamp, lastTimestamp));
                        sb.append(" OR ");
                        sb.append(String.format(Locale.getDefault(),
                                "(type=1 AND ((project_due_date > %s AND project_due_date < %s) OR (project_start_date IS NOT NULL AND project_start_date != 0 AND project_start_date < %s AND project_start_date != -62135769600.000000)))",
                                firstTimestamp, lastTimestamp, lastTimestamp));
                        sb.append(")");
                    }
                    else {
                        // Start dates add a parenthesized type=1 alternative on the project column
                        // with strict bounds. Modified and completed dates get only the inclusive
                        // range on their own column.
                        if(withStartDate) {
                            sb.append("(");
                        }
                        sb.append(String.format(Locale.getDefault(), "%s IS NOT NULL AND %s != 0 AND %s >= %s AND %s <= %s",
                                columnName, columnName, columnName, firstTimestamp, columnName, lastTimestamp));

                        if(withStartDate) {
                            sb.append(" OR ");
                            sb.append(String.format(Locale.getDefault(), "(type=1 AND (%s > %s AND %s < %s))",
                                    projectColumnName, firstTimestamp, projectColumnName, lastTimestamp));
                            sb.append(")");
                        }
                    }
                } else {
                    // Not matches rows lying before the first or after the last timestamp. Start
                    // and due keys wrap this in the type!=1 and type=1 alternatives.
                    if(dueDateWithStartDate || withStartDate){
                        sb.append("(");
                        sb.append("(type!=1 AND ");
                    }
                    sb.append(String.format(Locale.getDefault(), "(%s < %s OR %s > %s)", columnName, firstTimestamp, columnName, lastTimestamp));
                    if(dueDateWithStartDate || withStartDate){
                        sb.append(")");
                        sb.append(" OR ");
                        sb.append(String.format(Locale.getDefault(), "(type=1 AND (%s < %s OR %s > %s))",
                                projectColumnName, firstTimestamp, projectColumnName, lastTimestamp));
                        sb.append(")");
                    }
                }
                break;
            }
            case SmartListDateFilterTypeAfter: {
                Date theDate = null;
                long theTimestamp = 0;
                if (relation == SmartListDateFilterRelationExact) {
                    if (date != null) {
                        theDate = date;
                    } else {
                        return "";
                    }
                } else if (relation == SmartListDateFilterRelationRelative) {
                    theDate = dateForPeriod(period, periodValue);
                }
                // Moving to 23:59:30 makes After mean later than the end of the chosen day, so
                // rows on that day itself do not match.
                if (theDate != null) {
                    theDate = dateJustBeforeMidnight(theDate);
                }
                if (theDate != null) {
                    theTimestamp = theDate.getTime() / 1000;
                }
                long today = System.currentTimeMillis()/1000;
                // theTimestamp is 23:59:30 of the chosen day, so this asks whether that day is
                // today. A relative filter with periodValue 0 always lands here.
                boolean todayfilter = isToday(theTimestamp);
                // For today, rows with bit 1 of flags clear compare due_date with the end of
                // today. Rows with the bit set compare it with the current moment, so they also
                // match when due later today.
                if (dueDateWithStartDate && todayfilter) {
                    if(includeProjects) {
                        sb.append("(");
                        sb.append(String.format(Locale.getDefault(),
                                "(type!=1 AND ((((flags & %s != %s) AND (due_date > %s) AND (due_date != %s)) OR ((flags & %s = %s) AND (due_date > %s) AND (due_date != %s))) OR (start_date IS NOT NULL AND start_date > %s))) )",
                                1,1,theTimestamp, placeholderDate,1,1,today, placeholderDate, theTimestamp));
                        sb.append(" OR ");
                        sb.append(String.format(Locale.getDefault(),
                                "(type=1 AND ((((flags & %s != %s) AND (project_due_date > %s) AND (project_due_date != %s)) OR ((flags & %s = %s) AND (project_due_date > %s) AND (project_due_date != %s))) OR (project_start_date IS NOT NULL AND project_start_date > %s)))",
                                1,1,theTimestamp,placeholderDate,1,1,today,placeholderDate, theTimestamp));
                        sb.append(")");
                    }
                    else{
                        sb.append("(");
                        sb.append(String.format(Locale.getDefault(),
                                "(type!=1 AND (((flags & %s != %s) AND (due_date > %s) AND (due_date != %s)) OR ((flags & %s = %s) AND (due_date > %s) AND (due_date != %s))))",
                                1,1,theTimestamp, placeholderDate,1,1,today, placeholderDate));
                        sb.append(" OR ");
                        sb.append(String.format(Locale.getDefault(),
                                "(type=1 AND (((flags & %s != %s) AND (project_due_date > %s) AND (project_due_date != %s)) OR ((flags & %s = %s) AND (project_due_date > %s) AND (project_due_date != %s))))",
                                1,1,theTimestamp,placeholderDate,1,1,today,placeholderDate));
                        sb.append(")");
                    }
                }
                else if(dueDateWithStartDate && includeProjects){
                    sb.append("(");
                    sb.append(String.format(Locale.getDefault(),
                            "(((due_date > %s) AND (due_date != %s)) OR (start_date > %s AND start_date IS NOT NULL))",
                            theTimestamp, placeholderDate, theTimestamp));
                    sb.append(" OR ");
                    sb.append(String.format(Locale.getDefault(),
                            "(type=1 AND (((project_due_date > %s) AND (project_due_date != %s)) OR (project_start_date > %s AND project_start_date IS NOT NULL)))",
                            theTimestamp, placeholderDate, theTimestamp));
                    sb.append(")");
                }
                else {
                    // General After: the column must be past the end of the day and not the
                    // placeholder. Start and due keys add the project-column alternative for
                    // type=1 rows.
                    if(dueDateWithStartDate || withStartDate){
                        sb.append("(");
                        sb.append("(type!=1 AND ");
                    }
                    sb.append(String.format(Locale.getDefault(), "((%s > %s) AND (%s != %s))", columnName, theTimestamp, columnName, placeholderDate));
                    if(dueDateWithStartDate || withStartDate){
                        sb.append(")");
                        sb.append(" OR ");
                        sb.append(String.format(Locale.getDefault(),"(type=1 AND ((%s > %s) AND (%s != %s)))",
                                projectColumnName, theTimestamp, projectColumnName, placeholderDate));
                        sb.append(")");
                    }
                }

                break;
            }
            case SmartListDateFilterTypeBefore: {
                Date theDate = null;
                long theTimestamp = 0;
                if (relation == SmartListDateFilterRelationExact) {
                    if (date != null) {
                        theDate = date;
                    } else {
                        return "";
                    }
                } else if (relation == SmartListDateFilterRelationRelative) {
                    theDate = dateForPeriod(period, periodValue);
                }
                // Midnight makes Before mean earlier than the start of the chosen day.
                if (theDate != null) {
                    theDate = dateAtMidnightAddingDays(theDate, 0);
                }
                if (theDate != null) {
                    theTimestamp = theDate.getTime() / 1000;
                }
                long today = System.currentTimeMillis()/1000;
                boolean todayfilter = isToday(theTimestamp);
                // Same bit-1 split as After for today. Here rows with the bit set compare due_date
                // with the current moment, and start dates equal to nowDate are left out.
                if(dueDateWithStartDate && todayfilter){
                    if(includeProjects) {
                        sb.append("(");
                        sb.append(String.format(Locale.getDefault(),
                                "(type!=1 AND ((((flags & %s != %s) AND (due_date IS NOT NULL AND due_date > 0 AND due_date < %s) AND (due_date != %s)) OR ((flags & %s = %s) AND (due_date IS NOT NULL AND due_date > 0 AND due_date < %s) AND (due_date != %s))) OR (start_date IS NOT NULL AND start_date > 0 AND start_date != 0 AND start_date < %s AND start_date != %s)))",
                                1,1,theTimestamp, placeholderDate,1,1,today,placeholderDate, theTimestamp, nowDate));
                        sb.append(" OR ");
                        sb.append(String.format(Locale.getDefault(),
                                "(type=1 AND ((((flags & %s != %s) AND (project_due_date IS NOT NULL AND project_due_date > 0 AND project_due_date < %s) AND (project_due_date != %s)) OR ((flags & %s = %s) AND (project_due_date IS NOT NULL AND project_due_date > 0 AND project_due_date < %s) AND (project_due_date != %s))) OR (project_start_date IS NOT NULL AND project_start_date > 0 AND project_start_date < %s AND project_start_date != %s)))",
                                1,1,theTimestamp, placeholderDate,1,1,today,placeholderDate ,theTimestamp, nowDate));
                        sb.append(")");
                    }
                    else{
                        sb.append("(");
                        sb.append(String.format(Locale.getDefault(),
                                "(type!=1 AND (((flags & %s != %s) AND (due_date IS NOT NULL AND due_date > 0 AND due_date < %s) AND (due_date != %s)) OR ((flags & %s = %s) AND (due_date IS NOT NULL AND due_date > 0 AND due_date < %s) AND (due_date != %s))))",
                                1,1,theTimestamp, placeholderDate,1,1,today,placeholderDate));
                        sb.append(" OR ");
                        sb.append(String.format(Locale.getDefault(),
                                "(type=1 AND (((flags & %s != %s) AND (project_due_date IS NOT NULL AND project_due_date > 0 AND project_due_date < %s) AND (project_due_date != %s)) OR ((flags & %s = %s) AND (project_due_date IS NOT NULL AND project_due_date > 0 AND project_due_date < %s) AND (project_due_date != %s))))",
                                1,1,theTimestamp, placeholderDate,1,1,today,placeholderDate));
                        sb.append(")");
                    }
                }
                else if(dueDateWithStartDate && includeProjects){
                    sb.append("(");
                    sb.append(String.format(Locale.getDefault(),
                            "(type!=1 AND (((due_date > 0 AND due_date < %s) AND (due_date != %s)) OR (start_date IS NOT NULL AND start_date > 0 AND start_date < %s AND start_date != %s)))",
                            theTimestamp, placeholderDate, theTimestamp, nowDate));
                    sb.append(" OR ");
                    sb.append(String.format(Locale.getDefault(),
                            "(type=1 AND (((project_due_date > 0 AND project_due_date < %s) AND (project_due_date != %s)) OR (project_start_date IS NOT NULL AND project_start_date > 0 AND project_start_date < %s AND project_start_date != %s)))",
                            theTimestamp, placeholderDate, theTimestamp, nowDate));
                    sb.append(")");
                }
                else {
                    if (dueDateWithStartDate || withStartDate) {
                        sb.append("(");
                        sb.append("(type!=1 AND ");
                    }
                    sb.append(String.format(Locale.getDefault(),
                            "(type!=1 AND(%s IS NOT NULL AND %s > 0 AND %s < %s) AND (%s != %s))",
                            columnName, columnName, columnName, theTimestamp, columnName, placeholderDate));
                    sb.append(" OR ");
                    sb.append(String.format(Locale.getDefault(),
                            "(type=1 AND(%s IS NOT NULL AND %s > 0 AND %s <  %s) AND (%s != %s) )",
                            projectColumnName, projectColumnName, projectColumnName, theTimestamp, projectColumnName, placeholderDate));
                    if (dueDateWithStartDate || withStartDate) {
                        sb.append(")");
                        sb.append(" OR ");
                        sb.append(String.format(Locale.getDefault(), "(type=1 AND ((%s > 0 AND %s < %s) AND (%s != %s)))",
                                projectColumnName, projectColumnName, theTimestamp, projectColumnName, placeholderDate));
                        sb.append(")");
                    }
                }
                break;
            }

            default:
                break;
        }
        // Closes the outer parenthesis opened before the switch, so an unmatched type yields "()".
        sb.append(")");
        return sb.toString();
    }

}
