/*
 * Builds raw SQLite queries over the tasks table for the Today and Overdue task views and returns
 * the open Cursor to the caller, who must close it. Each method adds WHERE tests in a fixed order:
 * an optional parent filter, the smart-list predicate, not-deleted, starred, subtask visibility, a
 * due/start date window and a completion window. Then come the list, user, context, tag and
 * excluded-id filters, plus the Today-only due-date buckets, then an ORDER BY picked from the
 * list's sort type and an optional LIMIT. Only the parent id and excluded ids are bound as
 * parameters; dates and preference values are concatenated as numbers. Both methods read default
 * SharedPreferences and the static wellerixPref.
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
     * Consulted only when a list's sort type is -1; while it is null that case appends no ORDER
     * BY, so rows come back in SQLite's unspecified order.
     */
    private static WellerixPref wellerixPref;

    // Tasks for the "Today" view, optionally limited to the given due date ranges
    public static Cursor tasksWithDateRangeToday(Date date, Date startDate, Date endDate, Boolean includeCompleted, TodoList todoList, TodoContext context, ArrayList<Tag> tags,
                                                 Boolean includeStartDates, int limit, ArrayList<String> excludedTaskIds, boolean starredOnly, String listId,
                                                 String parentid, ArrayList<DatesFilterBean> filterArray) {
        // Both queries run on the DatabaseHelper singleton's database, and the returned Cursor
        // stays tied to it.
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        Boolean anyTask = false;
        // Timestamps in the tasks table are Unix seconds, as the date(..., 'unixepoch') conversion
        // shows, so every Date is divided by 1000; firstSeconds is today's local midnight and
        // secSeconds the caller's reference date.
        long firstSeconds = ((APDate.todayMidnight().getTime() / 1000));
        long secSeconds = ((date.getTime() / 1000));
        // Bind values must be added in the same order as their ? placeholders appear: parent id
        // first, then excluded task ids.
        ArrayList<String> args = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(TaskTable.getTASK_TABLE_COLUMNS());
        // Local calendar date of due_date, used as the first key of the default sort so tasks
        // group by day.
        sql.append(",date(due_date, 'unixepoch','localtime') as day ");
        // Maps a null list_id to a fixed identifier string, so unfiled tasks still carry a list id
        // in the cursor.
        sql.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        // Correlated scalar subqueries: noti is non-null when the task has any notification row,
        // and noti2 holds a trigger date; the default sort uses both to put tasks with reminders
        // first.
        sql.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        sql.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
        sql.append(" from ");

        sql.append(Constants.TABLE_TASKS + " tasks ");
        sql.append(" WHERE ");

        // The clause ends in AND because the deleted test is always appended next, which keeps the
        // WHERE well formed whichever optional pieces are present.
        if (parentid != null) {
            sql.append("(" + Constants.COLUMN_PARENT_ID + " = ?) AND ");
            args.add(parentid);
        }

        TodoList list;
        // An explicit listId wins over the passed list; list is dereferenced later for
        // getSortType, so a null here throws.
        if (listId != null) {
            list = TodoList.Companion.getList(listId);
        } else {
            list = todoList;
        }
        // A smart list adds its stored predicate; one containing "()" is skipped because an empty
        // group is not valid SQL, and a JSONException is only logged, so the query then runs
        // without the smart-list filter.
        if (list instanceof SmartList) {
            try {
                String smartSQL = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) list);
                if (!smartSQL.contains("()")) {
                    sql.append("(" + smartSQL + ")" + " AND ");
                }
            } catch (JSONException e) {
                Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
            }
        }

        sql.append(" (" + Constants.COLUMN_DELETED + " = 0 ");
        sql.append(" OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

        // Subtasks are included only for the focus list with the FocusListSubtasks preference on;
        // every other list restricts to top-level tasks through parent_id IS NULL.
        Boolean focusFilterSubtasks = false;
        if (list == TodoListFocus.sharedInstance()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
            focusFilterSubtasks = sharedPref.getBoolean("FocusListSubtasks", false);
        }

        if (starredOnly) {
            sql.append(" AND (starred != 0) ");
        }
        boolean includeSubtasks;
        if (!focusFilterSubtasks) {
            sql.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
            includeSubtasks = false;
        } else {
            includeSubtasks = true;
        }

        // typeClause holds the due-window test and startClause the start-date test; step 136 wraps
        // them in one AND group and joins them with OR.
        StringBuilder typeClause = new StringBuilder();
        StringBuilder startClause = new StringBuilder();

        if (startDate != null) {
            long startSeconds = (startDate.getTime() / 1000);
            // When subtasks are included, rows of type 1 are compared on project_due_date and all
            // other rows on due_date.
            if (includeSubtasks) {
                typeClause.append(" ( ( ( type=1) AND project_due_date >= " + startSeconds + " ) ");
                typeClause.append(" OR ( ( type!=1 ) AND due_date >= " + startSeconds + " ) ) ");
            } else {
                // Without subtasks the lower due bound comes from the reference date (secSeconds),
                // not from startDate.
                startClause.append("  due_date >= " + secSeconds);
            }
        }

        if (endDate != null) {
            long endSeconds = (endDate.getTime() / 1000);
            if (includeSubtasks) {
                if (typeClause.length() > 0) {
                    typeClause.append(" AND ");
                }
                typeClause.append(" ( ( ( type=1) AND project_due_date < " + endSeconds + " ) ");
                typeClause.append(" OR ( (type!=1) AND due_date < " + endSeconds + " ) ) ");
                if (includeStartDates) {
                    startClause.append(" ( ( ( type=1) AND project_start_date < " + endSeconds + " AND project_start_date > 0 )");
                    startClause.append(" OR ( ( type!=1) AND start_date < " + endSeconds + " AND start_date > 0 ) )");
                }
            } else {
                if (typeClause.length() > 0) {
                    typeClause.append(" AND ");
                    typeClause.append("due_date < " + endSeconds);
                }
                if (includeStartDates) {
                    // Closes and reopens the parentheses that wrap this clause below
                    startClause.append(" AND ");
                    // With startDate set, the wrapped clause becomes ( due_date >= D AND
                    // start_date > 0.0 AND start_date <= M ) OR ( due_date >= D AND due_date < E
                    // AND start_date = 0 OR start_date IS NULL ), where D is secSeconds, M is
                    // firstSeconds and E is endSeconds.
                    startClause.append(" start_date > 0.0 AND start_date <= " + firstSeconds + " )  OR ");
                    startClause.append(" ( due_date >= " + secSeconds + " AND due_date <" + endSeconds + " AND ");
                    startClause.append(Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL ");
                }
            }
        }

        // The group is added only when one of the clauses has text; because the two are ORed, a
        // row that passes the start-date test is kept even outside the due window.
        if (typeClause.length() > 0 || startClause.length() > 0) {
            sql.append(" AND ( ");
            if (typeClause.length() > 0) {
                sql.append(" (");
                sql.append(typeClause.toString());
                sql.append(" ) ");
            }
            if (startClause.length() > 0) {
                if (typeClause.length() > 0) {
                    sql.append(" OR ");
                }
                sql.append(" (");
                sql.append(startClause.toString());
                sql.append(" ) ");
            }
            sql.append(" ) ");
        }

        // With includeCompleted, the filter keeps only rows whose completion_date falls inside a
        // lookback window measured in seconds; the focus list and other lists read different
        // preferences.
        if (includeCompleted) {
            Context appContext = TodoApp.getContext();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (list == TodoListFocus.sharedInstance()) {
                long completeValue = 0;
                // If FocusListCompleted is absent, completeValue stays 0 and only uncompleted rows
                // (completion_date = 0) are kept; a value of 86400 keeps tasks completed after the
                // current time, as returned by APDate.deNormalizeDate, minus one day.
                if (sharedPref.contains("FocusListCompleted")) {
                    String val = sharedPref.getString("FocusListCompleted", appContext.getString(R.string.two_days_value));
                    completeValue = Long.parseLong(val);
                }
                if (completeValue > 0) {
                    Date date1 = new Date();
                    long curSeconds = APDate.deNormalizeDate(date1).getTime() / 1000;
                    long pastSeconds = curSeconds - completeValue;
                    sql.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + pastSeconds + ") ");
                } else {
                    sql.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
                }
            } else {
                // For other lists, CompletedTasksFilter is parsed as an int of seconds, and a
                // non-numeric value throws NumberFormatException; 0 or less adds no completion
                // test at all, so completed and uncompleted rows both pass.
                String completedVal = sharedPref.getString("CompletedTasksFilter", appContext.getString(R.string.two_weeks_value));
                int completedInt = Integer.parseInt(completedVal);

                if (completedInt > 0) {
                    Calendar cal = Calendar.getInstance();
                    // Example: completedInt 3600 moves the calendar back one hour, giving
                    // completion_date > now minus 3600.
                    cal.add(Calendar.SECOND, completedInt * -1);
                    long completeSeconds = cal.getTime().getTime() / 1000;
                    sql.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + completeSeconds + " ) ");
                }
            }
        } else {
            // Without includeCompleted, only rows that were never completed (completion_date = 0)
            // are kept.
            sql.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
        }

        // With no date bounds and no completed tasks, only undated tasks are kept: due and start
        // both 0, checked on the project columns for type 1 rows when subtasks are included.
        if (startDate == null && endDate == null && !includeCompleted) {
            if (includeSubtasks) {
                sql.append(" AND ( ");
                sql.append(" ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0 ) ) ");
                sql.append(" OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ) ");
                sql.append(" ) ");

            } else {
                sql.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ");
            }
        }

        // includeSubtasks is passed on so the list filter treats subtasks the same way as the
        // clauses above.
        sql.append(TodoList.Companion.sqlListFilterStringForList(list, includeSubtasks));

        sql.append(userFilterSQLString(TodoApp.getCurrentUser()));
        sql.append(TodoContext.Companion.sqlFilterStringForContext(context));
        sql.append(Tag.Companion.sqlFilterStringForTag(tags, false));

        // Adds one ? per excluded id, with anyTask deciding whether a comma comes first; an empty
        // list adds nothing, and a null list throws.
        if (excludedTaskIds.size() > 0) {
            sql.append(" AND (" + Constants.COLUMN_TASK_ID + " NOT IN ( ");
            for (int i = 0; i < excludedTaskIds.size(); i++) {
                String excludeId = excludedTaskIds.get(i);
                if (anyTask) {
                    sql.append(", ");
                } else {
                    anyTask = true;
                }
                sql.append("?");
                args.add(excludeId);
            }
            sql.append(") )");
        }

        // Each DatesFilterBean adds an inclusive due_date range, and the ranges are ORed; two
        // beans [a,b] and [c,d] give AND ( (due_date >= a AND due_date <= b) OR (due_date >= c AND
        // due_date <= d) ). The bounds are concatenated as they are, so they must be Unix seconds.
        if (filterArray.size() > 0) {
            sql.append(" AND ( ");
            for (int i = 0; i < filterArray.size(); i++) {
                sql.append("  (due_date >=" + filterArray.get(i).getStart() + "  AND due_date <=" + filterArray.get(i).getEnd() + " ) ");
                if (i < filterArray.size() - 1) {
                    sql.append(" OR ");
                }
            }
            sql.append(" ) ");
        }

        // Sort type -1 falls back to the app-wide task sort order
        if (list.getSortType() == -1) {
            // Sort order 0 orders by day, then priority descending, then tasks with a trigger date
            // before those without, then by trigger date, notification presence, sort_order and
            // name; sort types outside -1 to 2 add no ORDER BY.
            if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 0) {
                sql.append(" order by day, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, sort_order, name asc ");
            } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 2) {
                sql.append(" order by name COLLATE NOCASE");
            } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 1) {
                sql.append(" order by priority, due1  desc, sort_order, name asc ");
            }
        } else if (list.getSortType() == 0) {
            sql.append(" order by day, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, sort_order, name asc ");
        } else if (list.getSortType() == 2) {
            sql.append(" order by name COLLATE NOCASE");
        } else if (list.getSortType() == 1) {
            sql.append(" order by priority, due1  desc, sort_order, name asc  ");
        }

        // A limit of 0 or less returns every matching row.
        if (limit > 0) {
            sql.append(" LIMIT ");
            sql.append(limit);
        }

        // Placeholders are bound from args in insertion order; the Cursor is returned positioned
        // before its first row.
        Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
        return cursor;
    }

    /**
     * Builds the Overdue query with the same pipeline as the Today query, with these differences.
     * The day alias is duedateDay. Without subtasks, startDate adds due_date > 0.0 and endDate
     * adds due_date < the reference date, so the dates' own values are used only on the subtask
     * path. There is no filterArray step, and the default sort checks sort_order before
     * notification presence.
     */
    public static Cursor tasksWithDateRangeOverdue(Date date, Date startDate, Date endDate, Boolean includeCompleted, TodoList todoList, TodoContext context, ArrayList<Tag> tags,
                                                   Boolean includeStartDates, int limit, ArrayList<String> excludedTaskIds, boolean starredOnly, String listId,
                                                   String parentid) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        Boolean anyTask = false;
        // secSeconds is the overdue cut-off: without subtasks, only tasks due before this instant
        // qualify.
        long secSeconds = ((date.getTime() / 1000));
        ArrayList<String> args = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(TaskTable.getTASK_TABLE_COLUMNS());
        // Local due day, used as the leading key of the default sort and as a key of sort type 1.
        sql.append(", date(due_date, 'unixepoch','localtime') as duedateDay ");
        sql.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        sql.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        sql.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
        sql.append(" from ");

        sql.append(Constants.TABLE_TASKS + " tasks ");
        sql.append(" WHERE ");

        // As in the Today query, the parent test ends in AND because the deleted test always
        // follows.
        if (parentid != null) {
            sql.append("(" + Constants.COLUMN_PARENT_ID + " = ?) AND ");
            args.add(parentid);
        }

        TodoList list;
        if (listId != null) {
            list = TodoList.Companion.getList(listId);
        } else {
            list = todoList;
        }
        // A smart-list predicate containing "()" is skipped, and a JSONException leaves the query
        // without any smart-list filter.
        if (list instanceof SmartList) {
            try {
                String smartSQL = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) list);
                if (!smartSQL.contains("()")) {
                    sql.append("(" + smartSQL + ")" + " AND ");
                }
            } catch (JSONException e) {
                Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
            }
        }

        sql.append(" (" + Constants.COLUMN_DELETED + " = 0 ");
        sql.append(" OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

        // Subtasks appear only for the focus list with FocusListSubtasks enabled; otherwise
        // parent_id IS NULL applies.
        Boolean focusFilterSubtasks = false;
        if (list == TodoListFocus.sharedInstance()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
            focusFilterSubtasks = sharedPref.getBoolean("FocusListSubtasks", false);
        }

        if (starredOnly) {
            sql.append(" AND (starred != 0) ");
        }
        boolean includeSubtasks;
        if (!focusFilterSubtasks) {
            sql.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
            includeSubtasks = false;
        } else {
            includeSubtasks = true;
        }

        StringBuilder typeClause = new StringBuilder();
        StringBuilder startClause = new StringBuilder();

        if (startDate != null) {
            long startSeconds = (startDate.getTime() / 1000);
            if (includeSubtasks) {
                typeClause.append(" ( ( ( type=1) AND project_due_date >= " + startSeconds + " ) ");
                typeClause.append(" OR ( ( type!=1 ) AND due_date >= " + startSeconds + " ) ) ");
            } else {
                // Requiring due_date > 0.0 drops undated tasks, which can never be overdue.
                typeClause.append(" due_date > 0.0");
            }
        }

        if (endDate != null) {
            long endSeconds = (endDate.getTime() / 1000);
            if (includeSubtasks) {
                if (typeClause.length() > 0) {
                    typeClause.append(" AND ");
                }
                typeClause.append(" ( ( ( type=1) AND project_due_date < " + endSeconds + " ) ");
                typeClause.append(" OR ( (type!=1) AND due_date < " + endSeconds + " ) ) ");
                if (includeStartDates) {
                    startClause.append(" ( ( ( type=1) AND project_start_date < " + endSeconds + " AND project_start_date > 0 )");
                    startClause.append(" OR ( ( type!=1) AND start_date < " + endSeconds + " AND start_date > 0 ) )");
                }
            } else {
                if (typeClause.length() > 0) {
                    typeClause.append(" AND ");
                }
                // Example: with both dates non-null and a reference date of 1700000000 seconds,
                // typeClause becomes due_date > 0.0 AND due_date < 1700000000; if only endDate is
                // set, just the upper bound is added.
                typeClause.append("due_date < " + secSeconds);
            }
        }

        // The date group is wrapped in its own parentheses so its OR cannot escape into the
        // surrounding AND chain.
        if (typeClause.length() > 0 || startClause.length() > 0) {
            sql.append(" AND ( ");
            if (typeClause.length() > 0) {
                sql.append(" (");
                sql.append(typeClause.toString());
                sql.append(" ) ");
            }
            if (startClause.length() > 0) {
                if (typeClause.length() > 0) {
                    sql.append(" OR ");
                }
                sql.append(" (");
                sql.append(startClause.toString());
                sql.append(" ) ");
            }
            sql.append(" ) ");
        }

        // The completion window follows the same preference rules as the Today query: a missing
        // FocusListCompleted key keeps only uncompleted rows, and a CompletedTasksFilter of 0 or
        // less adds no test.
        if (includeCompleted) {
            Context appContext = TodoApp.getContext();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (list == TodoListFocus.sharedInstance()) {
                long completeValue = 0;
                if (sharedPref.contains("FocusListCompleted")) {
                    String val = sharedPref.getString("FocusListCompleted", appContext.getString(R.string.two_days_value));
                    completeValue = Long.parseLong(val);
                }
                if (completeValue > 0) {
                    Date date1 = new Date();
                    long curSeconds = APDate.deNormalizeDate(date1).getTime() / 1000;
                    long pastSeconds = curSeconds - completeValue;
                    sql.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + pastSeconds + ") ");
                } else {
                    sql.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
                }
            } else {
                String completedVal = sharedPref.getString("CompletedTasksFilter", appContext.getString(R.string.two_weeks_value));
                int completedInt = Integer.parseInt(completedVal);

                if (completedInt > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.SECOND, completedInt * -1);
                    long completeSeconds = cal.getTime().getTime() / 1000;
                    sql.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + completeSeconds + " ) ");
                }
            }
        } else {
            sql.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
        }

        // With no date bounds and no completed tasks, this falls back to undated tasks only.
        if (startDate == null && endDate == null && !includeCompleted) {
            if (includeSubtasks) {
                sql.append(" AND ( ");
                sql.append(" ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0 ) ) ");
                sql.append(" OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ) ");
                sql.append(" ) ");

            } else {
                sql.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ");
            }
        }

        // The list, user, context and tag fragments are appended in the same order as in the Today
        // query.
        sql.append(TodoList.Companion.sqlListFilterStringForList(list, includeSubtasks));

        sql.append(userFilterSQLString(TodoApp.getCurrentUser()));
        sql.append(TodoContext.Companion.sqlFilterStringForContext(context));
        sql.append(Tag.Companion.sqlFilterStringForTag(tags, false));

        // Excluded ids are bound as parameters after the parent id, matching their placeholder
        // order.
        if (excludedTaskIds.size() > 0) {
            sql.append(" AND (" + Constants.COLUMN_TASK_ID + " NOT IN ( ");
            for (int i = 0; i < excludedTaskIds.size(); i++) {
                String excludeId = excludedTaskIds.get(i);
                if (anyTask) {
                    sql.append(", ");
                } else {
                    anyTask = true;
                }
                sql.append("?");
                args.add(excludeId);
            }
            sql.append(") )");
        }

        // Sort type -1 falls back to the app-wide task sort order
        if (list.getSortType() == -1) {
            // This default sort checks sort_order before notification presence, unlike the Today
            // ordering.
            if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 0) {
                sql.append(" order by duedateDay, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
            } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 2) {
                sql.append(" order by name COLLATE NOCASE");
            } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 1) {
                sql.append(" order by priority, duedateDay  desc, sort_order, name asc ");
            }
        } else if (list.getSortType() == 0) {
            sql.append(" order by duedateDay, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
        } else if (list.getSortType() == 2) {
            sql.append(" order by name COLLATE NOCASE");
        } else if (list.getSortType() == 1) {
            sql.append(" order by priority, duedateDay  desc, sort_order, name asc  ");
        }

        // The LIMIT is appended last, after ORDER BY, as SQLite requires; 0 or less means no
        // limit.
        if (limit > 0) {
            sql.append(" LIMIT ");
            sql.append(limit);
        }

        // args has exactly one entry per ? in the SQL, so rawQuery binds every placeholder.
        Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
        return cursor;
    }
}
