/*
 * Builds and runs raw SQLite queries over the tasks table and returns a Cursor of matching task
 * rows for list screens. Each method fills three StringBuilders (select, from, where) and a list
 * of bound arguments, then appends filter fragments in a fixed sequence: parent, smart-list rule,
 * deletion, starred, subtask, date window, completion, unscheduled, list, user, context, tag,
 * excluded ids, extra date ranges, limit and sort. Most values are concatenated straight into the
 * SQL text; only the parent id and excluded task ids use '?' placeholders, so selectionArgs must
 * be filled in the same order as those placeholders appear. Shared preferences set the Focus-list
 * subtask and completed-task windows, and the static wellerixPref sets the default sort.
 */
package com.wellerix.todopro.data.model;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.local.table.TaskTable;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.data.model.attributes.TodoContext;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.model.smartlist.TodoListFocus;
import com.wellerix.todopro.ui.tasks.DatesFilterBean;
import com.wellerix.todopro.util.APDate;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;

public class TodoTask extends TodoObject {
    /**
     * Read only when the list's sort type is -1; if it is null or holds an order other than 0, 1
     * or 2, that query gets no ORDER BY clause at all.
     */
    private static WellerixPref wellerixPref;


    /**
     * Returns tasks due before the current moment, with optional list, context, tag, parent and id
     * exclusions. listId, when given, replaces list, and the resulting list must be non-null
     * because its sort type is read near the end. notInTaskIds and arrayList must be non-null,
     * since their size() is called even when empty. The caller owns the returned Cursor and has to
     * close it.
     */
    public static Cursor tasksWithDateRangeOverdue(Date now, Date start, Date end, Boolean includeCompleted, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean includeStartDates, int limit, ArrayList<String> notInTaskIds, boolean starred, String listId, String parentId, ArrayList<DatesFilterBean> arrayList) {

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // Current time in Unix seconds, the unit the due_date column is compared in; it becomes
        // the upper bound of the non-Focus date window.
        long lastMomentDate = now.getTime() / 1000;

        Boolean or = false; // Set once the first id has been written to the NOT IN list

        StringBuilder selectstring;

        selectstring = new StringBuilder();
        StringBuilder fromstring = new StringBuilder();
        StringBuilder wherestring = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();


        selectstring.append("SELECT ");
        selectstring.append(TaskTable.getTASK_TABLE_COLUMNS());
        // Turns due_date (Unix seconds) into a local calendar date string, so the first sort key
        // groups tasks by day regardless of time of day.
        selectstring.append(", date(due_date, 'unixepoch','localtime') as duedateDay ");
        // A null list_id is replaced by a fixed constant string, so every row carries a non-null
        // listid value.
        selectstring.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        // Correlated scalar subqueries: noti is non-null when the task has a notification row and
        // noti2 is its trigger_date; if several rows match, SQLite takes the first one returned.
        selectstring.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        selectstring.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
        selectstring.append(" from ");
        fromstring.append(Constants.TABLE_TASKS + " tasks ");


        wherestring.append(" WHERE ");

        // parentId is the first '?' in the statement, so it is added to selectionArgs before any
        // excluded ids.
        if (parentId != null) {
            wherestring.append("(" + Constants.COLUMN_PARENT_ID + " = ?) AND ");
            selectionArgs.add(parentId);
        }


        TodoList iListTemp = list;

        // A non-null listId overrides the list argument; if the lookup finds nothing, iListTemp
        // becomes null and the later getSortType call fails.
        if (listId != null) {
            iListTemp = TodoList.Companion.getList(listId);
        }


        // Smart lists add their own rule group. A rule string containing an empty pair of
        // parentheses is left out, so no empty group enters the WHERE; on a JSONException the rule
        // is dropped, the error is logged and the query goes on without it.
        if (iListTemp instanceof SmartList) {
            try {
                String temppp = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) iListTemp);
                if (temppp.contains("()") == false) {
                    wherestring.append("(" + temppp + ") AND ");
                }
            } catch (JSONException e) {
                Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
            }
        }

        // Always present and has no leading AND, which lets every later fragment start with "
        // AND".
        wherestring.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

        Boolean isFocusSubtasks = false;
        // Identity comparison with the shared Focus instance; subtasks are shown only for that
        // list and only when the FocusListSubtasks preference is on (default false).
        if (iListTemp == TodoListFocus.sharedInstance()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
            isFocusSubtasks = prefs.getBoolean("FocusListSubtasks", false);
        }

        if (starred) {
            wherestring.append(" AND (starred != 0) ");
        }

        if (isFocusSubtasks) {
            // Nothing to do here
        } else {
            // Outside Focus-with-subtasks, only top-level tasks (parent_id NULL) are returned.
            wherestring.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
        }

        StringBuilder compoundWherestring = new StringBuilder();
        StringBuilder includeStartDatesString = new StringBuilder();

        // With subtasks enabled, rows of type 1 are compared on project_due_date and all others on
        // due_date. In the plain case this start condition is only "due_date > 0.0", which keeps
        // any task that has a due date, and startTimestamp is not used.
        if (start != null) {
            // Add a start condition
            long startTimestamp = start.getTime() / 1000;
            if (isFocusSubtasks == true) {
                compoundWherestring.append(" ( ( ( type=1) AND project_due_date >= " + startTimestamp + " ) ");
                compoundWherestring.append(" OR ( ( type!=1 ) AND due_date >= " + startTimestamp + " ) ) ");
            } else {
                compoundWherestring.append(" due_date > 0.0");
            }
        }
        if (end != null) {
            // Add an end condition
            long endTimestamp = end.getTime() / 1000;

            // For the Focus case the upper bound is end; the start-date group, when requested, is
            // kept apart so it can be ORed with the due-date window below.
            if (isFocusSubtasks == true) {
                if (compoundWherestring.length() > 0) {
                    compoundWherestring.append(" AND ");
                }
                compoundWherestring.append(" ( ( ( type=1) AND project_due_date < " + endTimestamp + " ) ");
                compoundWherestring.append(" OR ( (type!=1) AND due_date < " + endTimestamp + " ) ) ");

                if (includeStartDates) {
                    includeStartDatesString.append(" ( ( ( type=1) AND project_start_date < " + endTimestamp + " AND project_start_date > 0 )");
                    includeStartDatesString.append(" OR ( ( type!=1) AND start_date < " + endTimestamp + " AND start_date > 0 ) )");
                }
            } else {
                // Non-Focus lists bound due_date by the current moment (lastMomentDate), not by
                // end; for now = 1700000000000 ms the clause is "due_date < 1700000000".
                if (compoundWherestring.length() > 0) {
                    compoundWherestring.append(" AND ");
                }
                compoundWherestring.append("due_date < " + lastMomentDate);
                if (includeStartDates) {
                    // Start dates are not applied to regular task lists
                }
            }
        }
        // Joins the due-date window and the start-date group with OR inside one AND group, so a
        // task matches if either its due date or its start date falls in range; with neither
        // present nothing is added.
        if ((compoundWherestring.length() > 0) || (includeStartDatesString.length() > 0)) {
            wherestring.append(" AND ( ");

            if (compoundWherestring.length() > 0) {
                wherestring.append(" (");
                wherestring.append(compoundWherestring.toString());
                wherestring.append(" ) ");
            }

            if (includeStartDatesString.length() > 0) {
                if (compoundWherestring.length() > 0) {
                    wherestring.append(" OR ");
                }
                wherestring.append(" (");
                wherestring.append(includeStartDatesString.toString());
                wherestring.append(" ) ");
            }
            wherestring.append(" ) ");
        }


        if (includeCompleted) {

            Context ctx = TodoApp.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // Include all completed tasks in result, subject to completed filters
            if (iListTemp == TodoListFocus.sharedInstance()) {
                // Special handling for Focus list - there's an option to show completed tasks but limit by time
                long completedFilterSeconds = 0;
                // The Focus window is read only if the key exists; without it the value stays 0
                // and completed tasks are excluded. A non-numeric stored string makes parseLong
                // throw NumberFormatException.
                if (prefs.contains("FocusListCompleted")) {
                    completedFilterSeconds = Long.parseLong(prefs.getString("FocusListCompleted", ctx.getString(R.string.two_days_value)));
                }
                if (completedFilterSeconds > 0) {
                    // Include all completed tasks after some time in the past
                    Date date = new Date();
                    // The window starts from the current time passed through
                    // APDate.deNormalizeDate, in seconds, minus the filter; with a filter of
                    // 172800 and a base of 1700000000 the clause becomes "completion_date >
                    // 1699827200".
                    date = APDate.deNormalizeDate(date);
                    long currentTimestamp = date.getTime() / 1000;
                    currentTimestamp = currentTimestamp - completedFilterSeconds;
                    wherestring.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + currentTimestamp + ") ");
                } else {
                    // Don't include any completed tasks
                    wherestring.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
                }
            } else {
                // Other lists
                String completedFilter = prefs.getString("CompletedTasksFilter", ctx.getString(R.string.two_weeks_value));
                // Integer.parseInt throws on a non-numeric or out-of-range string; the value is
                // later cast to int and negated.
                long completedFilterSeconds = Integer.parseInt(completedFilter);
                if (completedFilterSeconds > 0) {
                    // Include all completed tasks after some time in the past
                    Calendar cal = Calendar.getInstance();
                    // Moves the calendar back by the filter seconds; a value of 1209600 gives a
                    // cutoff 14 days before now. A value of 0 or less adds no condition, so all
                    // completed tasks qualify.
                    cal.add(Calendar.SECOND, ((int) completedFilterSeconds) * -1);
                    Date date = cal.getTime();
                    long currentTimestamp = date.getTime() / 1000;
                    wherestring.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + currentTimestamp + " ) ");
                } else {
                    // Include all completed tasks regardless of time
                }
            }
        } else {
            wherestring.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
        }

        // With no date bounds and no completed tasks the call is asking for unscheduled tasks:
        // those with both due and start dates equal to 0, using the project_ columns for type 1
        // rows when Focus subtasks are on.
        if (start == null && end == null && !includeCompleted) {
            // handle unscheduled tasks
            if (isFocusSubtasks == true) {
                wherestring.append(" AND ( ");
                wherestring.append(" ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0 ) ) ");
                wherestring.append(" OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ) ");
                wherestring.append(" ) ");
            } else {
                wherestring.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ");
            }
        }


        // List, user, context and tag fragments are appended as returned with no joiner, so any
        // non-empty fragment must bring its own leading AND for the SQL to stay valid.
        wherestring.append(TodoList.Companion.sqlListFilterStringForList(iListTemp, isFocusSubtasks));


        wherestring.append(TodoTask.userFilterSQLString(TodoApp.getCurrentUser()));

        // Add context filter
        wherestring.append(TodoContext.Companion.sqlFilterStringForContext(context));

        // add tag filter
        wherestring.append(Tag.Companion.sqlFilterStringForTag(tags, or));

        // task_id NOT IN (a, b, c)

        if (notInTaskIds.size() > 0) {

            // Builds one placeholder per id; for ids ["a","b"] the text is "task_id NOT IN ( ?, ?
            // )" and both ids are appended to selectionArgs after the parent id.
            wherestring.append(" AND (" + Constants.COLUMN_TASK_ID + " NOT IN ( ");

            for (int i = 0; i < notInTaskIds.size(); i++) {
                String taskid = notInTaskIds.get(i);
                // or is still false here because the tag filter above received it before this loop
                // sets it; it now only separates placeholders.
                if (or) {
                    wherestring.append(", ");
                } else {
                    or = true;
                }

                wherestring.append("?");
                selectionArgs.add(taskid);
            }

            wherestring.append(") )");
        }

        // Extra ranges are ORed in one AND group and compared inclusively; beans (100,200) and
        // (300,400) give "( (due_date >=100 AND due_date <=200) OR (due_date >=300 AND due_date
        // <=400) )". Their start and end values go straight into the SQL text.
        if (arrayList.size() > 0) {
            wherestring.append(" AND ( ");
            for (int m = 0; m < arrayList.size(); m++) {
                wherestring.append("  (due_date >=" + arrayList.get(m).getStart() + "  AND due_date <=" + arrayList.get(m).getEnd() + " ) ");

                if (m < arrayList.size() - 1) {

                    wherestring.append(" OR ");

                }
            }

            wherestring.append(" ) ");
        }

        // A limit of 0 or less adds no LIMIT clause.
        if (limit > 0) {
            wherestring.append(" LIMIT ");
            wherestring.append(limit);
        }


        // Sort type -1 defers to the stored app-wide order. Order 0 sorts by due day, then
        // priority descending, then tasks with a notification trigger before those without (the
        // CASE puts NULLs last), then trigger date, sort_order and name; 1 sorts by priority then
        // due day descending; 2 sorts by name ignoring case.
        if (iListTemp.getSortType() == -1) {
            if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 0)
            {
                wherestring.append(" order by duedateDay, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
            }
            else if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 2){
                wherestring.append(" order by name COLLATE NOCASE");
            } else if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 1){
                wherestring.append(" order by priority, duedateDay  desc, sort_order, name asc ");
            }
        } else if (iListTemp.getSortType() == 0) {
            wherestring.append(" order by duedateDay, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
        } else if (iListTemp.getSortType() == 2) {
            wherestring.append(" order by name COLLATE NOCASE");
        } else if (iListTemp.getSortType() == 1) {
            wherestring.append(" order by priority, duedateDay  desc, sort_order, name asc  ");
        }


        Cursor cursor = null;


        // Parts are joined in this fixed order; the where builder also holds the LIMIT and ORDER
        // BY text.
        String finalstructure = selectstring.toString() + fromstring.toString() + wherestring.toString();

        // Only selectionArgs is bound; its size has to equal the number of '?' placeholders in the
        // final text.
        cursor = db.rawQuery(finalstructure, selectionArgs.toArray(new String[0]));


        return cursor;

    }



    /**
     * Like the overdue query, but for a date window: due_date runs from start (inclusive) to end
     * (exclusive), tasks whose start date has already passed today's midnight are left out, and
     * there is no duedateDay column. isCompFilter wraps the whole filter in parentheses and
     * requires completion_date to be non-zero. The same non-null rules for the list, notInTaskIds
     * and arrayList apply, though notInTaskIds is never read here.
     */
    public static Cursor tasksNext7WithDateRange(Date start, Date end, Boolean includeCompleted, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean includeStartDates, int limit, ArrayList<String> notInTaskIds, boolean starred, String listId, String parentId, boolean isCompFilter, ArrayList<DatesFilterBean> arrayList) {

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        long nextMorningDate = APDate.todayMidnight().getTime() / 1000;

        Boolean or = false;

        StringBuilder selectstring;

        selectstring = new StringBuilder();
        StringBuilder fromstring = new StringBuilder();
        StringBuilder wherestring = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();


        selectstring.append("SELECT ");

        selectstring.append(TaskTable.getTASK_TABLE_COLUMNS());


        selectstring.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        selectstring.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        selectstring.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
        selectstring.append(" from ");
        fromstring.append(Constants.TABLE_TASKS + " tasks ");

        if (isCompFilter)
            wherestring.append(" WHERE  ( ");
        else
            wherestring.append(" WHERE   ");


        if (parentId != null) {
            wherestring.append("(" + Constants.COLUMN_PARENT_ID + " = ?) AND ");
            selectionArgs.add(parentId);
        }


        TodoList iListTemp = list;

        if (listId != null) {
            iListTemp = TodoList.Companion.getList(listId);
        }


        if (iListTemp instanceof SmartList) {
            try {
                String temppp = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) iListTemp);
                if (temppp.contains("()") == false) {
                    wherestring.append("(" + temppp + ") AND ");
                }
            } catch (JSONException e) {
                Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
            }
        }

        wherestring.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

        Boolean isFocusSubtasks = false;
        if (iListTemp == TodoListFocus.sharedInstance()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
            isFocusSubtasks = prefs.getBoolean("FocusListSubtasks", false);
        }

        if (starred) {
            wherestring.append(" AND (starred != 0) ");
        }

        if (isFocusSubtasks) {
            // Nothing to do here
        } else {
            wherestring.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
        }

        // Keeps tasks with no start date (NULL or 0) or with a start date after nextMorningDate; a
        // task that starts at or before that moment is excluded.
        wherestring.append(" AND ((" + Constants.COLUMN_START_DATE + " IS NULL OR " + Constants.COLUMN_START_DATE + " = 0 ) OR ( " + Constants.COLUMN_START_DATE + " > 0 AND " + Constants.COLUMN_START_DATE + " > " + nextMorningDate + " )) ");
        StringBuilder compoundWherestring = new StringBuilder();
        StringBuilder includeStartDatesString = new StringBuilder();

        if (start != null) {
            // Add a start condition
            long startTimestamp = start.getTime() / 1000;
            if (isFocusSubtasks == true) {
                compoundWherestring.append(" ( ( ( type=1) AND project_due_date >= " + startTimestamp + " ) ");
                compoundWherestring.append(" OR ( ( type!=1 ) AND due_date >= " + startTimestamp + " ) ) ");
            } else {
                // Unlike the overdue query, the lower bound here uses startTimestamp, inclusive.
                compoundWherestring.append(" due_date >= " + startTimestamp);
            }
        }
        if (end != null) {
            // Add an end condition
            long endTimestamp = end.getTime() / 1000;

            if (isFocusSubtasks == true) {
                if (compoundWherestring.length() > 0) {
                    compoundWherestring.append(" AND ");
                }
                compoundWherestring.append(" ( ( ( type=1) AND project_due_date < " + endTimestamp + " ) ");
                compoundWherestring.append(" OR ( (type!=1) AND due_date < " + endTimestamp + " ) ) ");

                if (includeStartDates) {
                    includeStartDatesString.append(" ( ( ( type=1) AND project_start_date < " + endTimestamp + " AND project_start_date > 0 )");
                    includeStartDatesString.append(" OR ( ( type!=1) AND start_date < " + endTimestamp + " AND start_date > 0 ) )");
                }
            } else {
                if (compoundWherestring.length() > 0) {
                    compoundWherestring.append(" AND ");
                }
                // The upper bound is end in seconds and is exclusive, so a due_date exactly equal
                // to end is left out.
                compoundWherestring.append("due_date < " + endTimestamp);
                if (includeStartDates) {
                    // Start dates are not applied to regular task lists
                }
            }
        }
        if ((compoundWherestring.length() > 0) || (includeStartDatesString.length() > 0)) {
            wherestring.append(" AND ( ");

            if (compoundWherestring.length() > 0) {
                wherestring.append(" (");
                wherestring.append(compoundWherestring.toString());
                wherestring.append(" ) ");
            }

            // Here the start-date group is joined with AND, so in the Focus case both the due-date
            // window and the start-date window have to match.
            if (includeStartDatesString.length() > 0) {
                if (compoundWherestring.length() > 0) {
                    wherestring.append(" AND ");
                }
                wherestring.append(" (");
                wherestring.append(includeStartDatesString.toString());
                wherestring.append(" ) ");
            }
            wherestring.append(" ) ");
        }

        // Used only when isCompFilter is set; the plain path picks its order from the list's sort
        // type instead.
        String orderby = " sort_order ASC";
        if (includeCompleted) {

            Context ctx = TodoApp.getContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // Include all completed tasks in result, subject to completed filters
            if (iListTemp == TodoListFocus.sharedInstance()) {
                // Special handling for Focus list - there's an option to show completed tasks but limit by time
                long completedFilterSeconds = 0;
                if (prefs.contains("FocusListCompleted")) {
                    completedFilterSeconds = Long.parseLong(prefs.getString("FocusListCompleted", ctx.getString(R.string.two_days_value)));
                }
                if (completedFilterSeconds > 0) {
                    // Include all completed tasks after some time in the past
                    Date date = new Date();
                    date = APDate.deNormalizeDate(date);
                    long currentTimestamp = date.getTime() / 1000;
                    currentTimestamp = currentTimestamp - completedFilterSeconds;
                    wherestring.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + currentTimestamp + ") ");
                    // Once recent completed tasks are included in Focus, the completion order
                    // replaces sort_order ASC: newest completion first, then priority, then name.
                    orderby = " completion_date DESC, priority, name ";
                } else {
                    // Don't include any completed tasks
                    wherestring.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
                }
            } else {
                // Other lists
                String completedFilter = prefs.getString("CompletedTasksFilter", ctx.getString(R.string.two_weeks_value));
                long completedFilterSeconds = Integer.parseInt(completedFilter);
                if (completedFilterSeconds > 0) {
                    // Include all completed tasks after some time in the past
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.SECOND, ((int) completedFilterSeconds) * -1);
                    Date date = cal.getTime();
                    long currentTimestamp = date.getTime() / 1000;
                    wherestring.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + currentTimestamp + " ) ");
                    // These OR terms have no enclosing parentheses of their own, so under SQL
                    // precedence (AND binds before OR) a task with a null or empty list_id matches
                    // this part of the WHERE regardless of the preceding AND terms.
                    wherestring.append(" OR (list_id IS NULL) OR (list_id = '') ");
                } else {
                    // Include all completed tasks regardless of time
                }
                // Other lists switch to completion order whenever completed tasks are requested,
                // even if the filter window is 0.
                orderby = " completion_date DESC, priority, name ";
            }
        } else {
            wherestring.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
        }

        if (start == null && end == null && !includeCompleted) {
            // handle unscheduled tasks
            if (isFocusSubtasks == true) {
                wherestring.append(" AND ( ");
                wherestring.append(" ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0 ) ) ");
                wherestring.append(" OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ) ");
                wherestring.append(" ) ");
            } else {
                wherestring.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ");
            }
        }


        wherestring.append(TodoList.Companion.sqlListFilterStringForList(iListTemp, isFocusSubtasks));


        wherestring.append(TodoTask.userFilterSQLString(TodoApp.getCurrentUser()));


        // Add context filter
        wherestring.append(TodoContext.Companion.sqlFilterStringForContext(context));


        // add tag filter
        wherestring.append(Tag.Companion.sqlFilterStringForTag(tags, or));



        // Same inclusive, ORed due-date ranges as the overdue query, taken from the
        // DatesFilterBean list.
        if (arrayList.size() > 0) {
            wherestring.append(" AND ( ");
            for (int m = 0; m < arrayList.size(); m++) {
                wherestring.append("  (due_date >=" + arrayList.get(m).getStart() + "  AND due_date <=" + arrayList.get(m).getEnd() + " ) ");

                if (m < arrayList.size() - 1) {

                    wherestring.append(" OR ");

                }
            }

            wherestring.append(" ) ");
        }

        if (limit > 0) {
            wherestring.append(" LIMIT ");
            wherestring.append(limit);
        }


        if (isCompFilter) {

            wherestring.append(" ) and (completion_date <>0)");
            wherestring.append(" order by " + orderby);

        } else {
            // Same sort-type mapping as the overdue query, but keyed on due1.
            if (iListTemp.getSortType() == -1) {
                if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 0)
                {
                    wherestring.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2,sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
                }
                else if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 2){
                    wherestring.append(" order by name COLLATE NOCASE");
                } else if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 1){
                    wherestring.append(" order by priority, due1  desc, sort_order, name asc ");
                }
            } else if (iListTemp.getSortType() == 0) {
                wherestring.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2,sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
            } else if (iListTemp.getSortType() == 2) {
                wherestring.append(" order by name COLLATE NOCASE");
            } else if (iListTemp.getSortType() == 1) {
                wherestring.append(" order by priority, due1  desc, sort_order, name asc  ");
            }
        }


        Cursor cursor = null;


        // The cursor is tied to the shared database from DatabaseHelper and has to be closed by
        // the caller.
        String finalstructure = selectstring.toString() + fromstring.toString() + wherestring.toString();

        cursor = db.rawQuery(finalstructure, selectionArgs.toArray(new String[0]));


        return cursor;

    }


}
