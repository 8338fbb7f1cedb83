/*
 * Builds and runs one raw SQLite query over the tasks table for a date-ranged task view and
 * returns the Cursor from rawQuery. The caller is responsible for closing it. Both static methods
 * assemble the SELECT by appending clauses in a fixed order: computed columns, the parent and
 * smart-list filters, the deleted check, then the subtask and date-range rules for the focus list.
 * After those come the completion window read from shared preferences, the list/user/context/tag
 * filters, the excluded ids, and finally ORDER BY and LIMIT. The parent id and excluded ids are
 * bound through a placeholder list that must match the SQL's order, while dates are written inline
 * as Unix seconds.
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
import com.wellerix.todopro.util.APDate;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;

public class TodoTask extends TodoObject {

    /**
     * Read only when a list's sort type is -1; while it is null, such lists get no ORDER BY clause
     * at all.
     */
    private static WellerixPref wellerixPref;

    /**
     * Returns tasks for a date window. listId, when non-null, replaces list. A limit of zero or
     * less means no LIMIT. startRangeDate and dontIncludeIds are dereferenced unconditionally, so
     * neither may be null.
     */
    public static Cursor listToday(Date startRangeDate, Date endRangeDate, Date maxDate, Boolean includesCompleted, TodoList list, TodoContext todoContext, ArrayList<Tag> tags, Boolean includeStartDate, int limit, ArrayList<String> dontIncludeIds, boolean isStarred, String listId, String parent_id) {

        SQLiteDatabase localDataBase = DatabaseHelper.getInstance()
                .getWritableDatabase();
        Boolean isAdding = false;
        // Values bound to the "?" placeholders, in query order
        ArrayList<String> selectionArgs = new ArrayList<>();
        // Today's midnight in Unix seconds; it is the upper bound for start_date in the non-focus
        // start-date branch, so tasks started on or before today qualify.
        long currentDate = (APDate.todayMidnight()).getTime() / 1000L;
        // Read before any null check, so a null startRangeDate throws here and the later null
        // branches are never taken.
        long startingDate = startRangeDate.getTime() / 1000L;
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(TaskTable.getTASK_TABLE_COLUMNS());
        // Local calendar date of due_date as text; it is the first key of the default sort, so
        // tasks are grouped by day before priority.
        query.append(",date(due_date, 'unixepoch','localtime') as day ");
        // Gives every row a non-null listid by mapping a null list_id to a fixed id string.
        query.append(" ,CASE WHEN list_id is null THEN '"+"9F6338F5-94C7-4B04-8E24-8F829UNFILED"+"' ELSE list_id END as listid");
        // Scalar subqueries: noti is the task's id when a notification row exists and NULL
        // otherwise, and noti2 is its trigger_date; when a task has several notifications, SQLite
        // takes the first row returned.
        query.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        query.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
        query.append(" from ");
        query.append(Constants.TABLE_TASKS + " tasks ");
        query.append(" WHERE ");
        // Ends with AND so the deleted clause completes it; its placeholder comes first in the
        // SQL, which is why parent_id must be the first selection argument.
        if(parent_id != null){
            query.append( "("+ Constants.COLUMN_PARENT_ID + " = ?) AND ");
            selectionArgs.add(parent_id);
        }

        TodoList currentList;

        // An explicit listId wins over the passed list; whatever getList returns is then used for
        // every list-dependent step below.
        if(listId != null) {
            currentList = TodoList.Companion.getList(listId);
        } else {
            currentList = list;
        }

        if(currentList instanceof SmartList) {
            try {
                String statement = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList)currentList);
                // A statement containing "()" holds an empty group and would be invalid SQL, so
                // the smart-list filter is skipped in that case.
                if(!statement.contains("()")) {
                    query.append("("+statement+") AND ");
                }
            } catch (JSONException e) {
                Log.d("completed", "completedCountWithDateRange: "+e.getMessage(), e);
            }
        }
            // Always appended, so the trailing " AND " left by the parent or smart-list fragment
            // is always followed by a clause; every later clause therefore starts with AND.
            query.append(" (" + Constants.COLUMN_DELETED + " = 0  OR "
                + Constants.COLUMN_DELETED
                + " IS NULL ) ");

        // Subtasks are only shown in the focus list when the user enabled it
        Boolean isFromFocus = false;
        // Compared by identity with the shared focus instance. isFromFocus ends up true only when
        // the "FocusListSubtasks" preference is on, so otherwise the focus list gets the same
        // subtask and date rules as any other list.
        if (currentList == TodoListFocus.sharedInstance()) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(TodoApp.getContext());
            isFromFocus = true;
            Boolean shouldShowSuntasksInFocusList = sp.getBoolean(
                    "FocusListSubtasks", false);
            if (shouldShowSuntasksInFocusList) {
                isFromFocus = true;
            } else {
                isFromFocus = false;
            }
        }

        if (isStarred)
            query.append(" AND (starred != 0) ");

        // Without the focus subtask setting only top-level tasks are returned.
        if(!isFromFocus){
            query.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
        }

        // Two fragments that are later joined with OR, so a task passes if it matches either its
        // due-date test or its start-date test.
        StringBuilder dueDateQuery = new StringBuilder();
        StringBuilder startDateQuery = new StringBuilder();
        if (startRangeDate != null) {
            long startingDateLong = startRangeDate.getTime() / 1000L;
            // Projects (type=1) are tested on project_due_date and every other type on due_date.
            if (isFromFocus) {
                dueDateQuery
                        .append(" ( ( ( type=1) AND project_due_date >= "
                                + startingDateLong + " ) ");
                dueDateQuery.append(" OR ( ( type!=1 ) AND due_date >= "
                        + startingDateLong + " ) ) ");
            } else {
                // Outside focus the lower bound goes into the start-date fragment, so dueDateQuery
                // stays empty for non-focus lists.
                startDateQuery.append(
                        "  due_date >= " + startingDate);
            }
        }
        if (endRangeDate != null) {
            long endingDateLong = endRangeDate.getTime() / 1000L;
            if (isFromFocus) {

                // Joins the lower and upper bounds with AND, giving project_due_date or due_date
                // in [start, end).
                if (dueDateQuery.length() > 0) {
                    dueDateQuery.append(" AND ");
                }
                dueDateQuery
                        .append(" ( ( ( type=1) AND project_due_date < "
                                + endingDateLong + " ) ");
                dueDateQuery.append(" OR ( (type!=1) AND due_date < "
                        + endingDateLong + " ) ) ");

                // A task whose start date is set (greater than 0) and falls before the end also
                // qualifies, even when its due date is outside the window.
                if (includeStartDate) {
                    startDateQuery
                            .append(" ( ( ( type=1) AND project_start_date < "
                                    + endingDateLong
                                    + " AND project_start_date > 0 )");
                    startDateQuery
                            .append(" OR ( ( type!=1) AND start_date < "
                                    + endingDateLong
                                    + " AND start_date > 0 ) )");
                }

            } else {
                if (dueDateQuery.length() > 0) {
                    dueDateQuery.append(" AND ");
                    dueDateQuery.append( "due_date < "
                            + endingDateLong);
                }
                // With S=start, E=end and C=midnight, this yields " due_date >= S AND start_date >
                // 0.0 AND start_date <= C )  OR  ( due_date >= S AND due_date <E AND start_date =
                // 0 OR start_date IS NULL". This fragment is unbalanced on its own: the " (" and "
                // ) " wrappers added at the join close it.
                if(includeStartDate) {
                    startDateQuery.append(" AND ");
                    startDateQuery.append( " start_date > 0.0 AND start_date <= "
                            + currentDate + " )  OR ");
                    startDateQuery.append( " ( due_date >= " + startingDate + " AND due_date <"
                            + endingDateLong + " AND ");
                    startDateQuery.append(Constants.COLUMN_START_DATE + " = 0  OR "
                            + Constants.COLUMN_START_DATE + " IS NULL ");
                }
            }
        }
        // Adds "AND ( (due) OR (start) )" only when at least one fragment is non-empty, so with no
        // range there is no date condition here.
        if (dueDateQuery.length() > 0 || startDateQuery.length() >0 ) {
            query.append(" AND ( ");

            if (dueDateQuery.length() > 0) {
                query.append(" (");
                query.append(dueDateQuery.toString());
                query.append(" ) ");
            }
            if(startDateQuery.length() > 0){
                if(dueDateQuery.length() > 0) {
                    query.append(" OR ");
                }

                query.append(" (");
                query.append(startDateQuery.toString());
                query.append(" ) ");
            }
            query.append(" ) ");
        }

        if (includesCompleted) {
            Context context = TodoApp.getContext();
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);

            // For the focus list the completion window comes from "FocusListCompleted". If that
            // key is absent the window stays 0, which keeps only rows with completion_date 0.
            if (currentList == TodoListFocus.sharedInstance()) {
                long focus_max_seconds = 0;
                if (sp.contains("FocusListCompleted"))
                    focus_max_seconds = Long.parseLong(sp.getString(
                            "FocusListCompleted",
                            context.getString(R.string.two_days_value)));
                if (focus_max_seconds > 0) {
                    // For example, a stored 3600 gives a cutoff of the de-normalized current time
                    // in seconds minus 3600; only rows completed after that pass, and rows with
                    // completion_date 0 fail the comparison.
                    focus_max_seconds = (APDate.deNormalizeDate(new Date())
                            .getTime() / 1000L) - focus_max_seconds;
                    query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + focus_max_seconds
                            + ") ");
                } else {
                    query.append(" AND ("
                            + Constants.COLUMN_COMPLETION_DATE+ " = 0 ) ");
                }

            } else {
                // Integer.parseInt throws on a non-numeric value. For example, "86400" keeps rows
                // completed within the last day. A value of 0 or less adds no completion
                // condition, so completed and open tasks are both returned.
                String completedTasksFilter = sp.getString(
                        "CompletedTasksFilter",
                        context.getString(R.string.two_weeks_value));
                int completedTimePeriodSeconds = Integer.parseInt(completedTasksFilter);
                if (completedTimePeriodSeconds > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.SECOND, completedTimePeriodSeconds * -1);
                    Date endDate = cal.getTime();
                    long endingDateLong = endDate.getTime() / 1000L;
                    query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > "
                            + endingDateLong + " ) ");
                }
            }
        } else {
            // Without completed tasks only rows with completion_date 0 remain.
            query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
        }

        // With no range and no completed tasks, only undated tasks remain; in focus mode projects
        // are checked on their project dates and other types on due_date and start_date.
        if (startRangeDate == null && endRangeDate == null && !includesCompleted) {


            if (isFromFocus) {
                query.append(" AND ( ");
                query.append(" ( (" + Constants.COLUMN_TYPE
                        + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE +" = 0 AND "+ Constants.COLUMN_PROJECT_START_DATE +" = 0 ) ) ");
                query.append(" OR ( (" + Constants.COLUMN_TYPE
                        + "!=1) AND (" + Constants.COLUMN_DUE_DATE+ " = 0 AND "+ Constants.COLUMN_START_DATE +" = 0 ) ) ");
                query.append(" ) ");
            } else {
                query.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND "+ Constants.COLUMN_START_DATE +" = 0 ) ");
            }
        }
        // These filter strings are appended with no separator added here, after the date and
        // completion clauses and before the exclusion list.
        query.append(TodoList.Companion.sqlListFilterStringForList(currentList, isFromFocus));
        query.append(TodoTask.userFilterSQLString(TodoApp
                .getCurrentUser()));
        query.append(TodoContext.Companion.sqlFilterStringForContext(todoContext));
        // isAdding is still false at this point; the same variable then drives the comma logic of
        // the exclusion loop.
        query.append(Tag.Companion.sqlFilterStringForTag(tags, isAdding));

        // For example, ids [a, b] produce "task_id NOT IN ( ?, ? )" and append a and b to
        // selectionArgs after any parent id.
        if (dontIncludeIds.size() > 0) {

            query.append(" AND (" + Constants.COLUMN_TASK_ID + " NOT IN ( ");
            for (int i = 0; i < dontIncludeIds.size(); i++) {
                String task_id = dontIncludeIds.get(i);
                // Puts a comma before every placeholder except the first.
                if (isAdding)
                    query.append(", ");
                else
                    isAdding = true;
                query.append("?");
                selectionArgs.add(String.valueOf(task_id));
            }
            query.append(") )");
        }
        String orderString = null;
        // -1 defers to the app's task sort preference. 0 sorts by day, then priority descending,
        // then tasks with a notification trigger ahead of those without (ordered by trigger), then
        // sort_order and name. 2 sorts by name ignoring case. 1 sorts by priority and due1
        // descending. Any other value adds no ORDER BY.
        if (currentList.getSortType() == -1) {
            if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 0) {
                orderString = " order by day, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, sort_order, name asc ";
                query.append(orderString);
            } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 2) {
                query.append(" order by name COLLATE NOCASE");
            } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 1) {
                query.append(" order by priority, due1  desc, sort_order, name asc ");
            }
        } else if (currentList.getSortType() == 0) {
            orderString = " order by day, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, sort_order, name asc ";
            query.append(orderString);
        } else if (currentList.getSortType() == 2) {
            query.append(" order by name COLLATE NOCASE");
        } else if (currentList.getSortType() == 1) {
            query.append(" order by priority, due1  desc, sort_order, name asc  ");
        }
        // LIMIT is written as a literal number because only string selection arguments are bound.
        if (limit > 0) {
            query.append(" LIMIT ");
            query.append(limit);
        }

        // The placeholder count in the SQL must equal the size of selectionArgs, or rawQuery
        // fails.
        return localDataBase.rawQuery(query.toString(), selectionArgs.toArray(new String[0]));
    }

    /**
     * Produces the same SQL as listToday for the same arguments, with the same preconditions:
     * startRangeDate and dontIncludeIds must not be null. An edit to a clause here changes only
     * this method's results.
     */
    public static Cursor tasksWithDateRangeToday(Date startRangeDate, Date endRangeDate,
            Date dueDate, Boolean includesCompleted, TodoList list, TodoContext todoContext, ArrayList<Tag> tags,
            Boolean includeStartDates, int limit, ArrayList<String> dontIncludeIds, boolean isStarred, String listId, String parentId) {

        SQLiteDatabase localDataBase = DatabaseHelper.getInstance()
                .getWritableDatabase();
        Boolean isAdding = false;
        // Values bound to the "?" placeholders, in query order
        ArrayList<String> selectionArgs = new ArrayList<>();
        long currentDate = (APDate.todayMidnight())
                .getTime() / 1000L;
        // Dereferenced before any null check, so a null startRangeDate throws here.
        long startingDate = startRangeDate.getTime() / 1000L;
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(TaskTable.getTASK_TABLE_COLUMNS());
        query.append(",date(due_date, 'unixepoch','localtime') as day ");
        query.append(" ,CASE WHEN list_id is null THEN '"+"9F6338F5-94C7-4B04-8E24-8F829UNFILED"+"' ELSE list_id END as listid");
        query.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        query.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
        query.append(" from ");
        query.append(Constants.TABLE_TASKS + " tasks ");
        query.append(" WHERE ");

        // The parent placeholder precedes all others, so parentId is bound first.
        if(parentId != null){
            query.append( "("+ Constants.COLUMN_PARENT_ID + " = ?) AND ");
            selectionArgs.add(parentId);
        }

        TodoList currentList;

        if(listId != null) {
            currentList = TodoList.Companion.getList(listId);
        } else {
            currentList = list;
        }

        // The smart-list filter is skipped when it contains an empty group or when JSON parsing
        // fails.
        if(currentList instanceof SmartList) {
            try {
                String statement = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList)currentList);
                if(!statement.contains("()")) {
                    query.append("("+statement+") AND ");
                }
            } catch (JSONException e) {
                Log.d("completed", "completedCountWithDateRange: "+e.getMessage(), e);
            }
        }
            query.append(" (" + Constants.COLUMN_DELETED + " = 0  OR "
                + Constants.COLUMN_DELETED
                + " IS NULL ) ");

        // Subtasks are only shown in the focus list when the user enabled it
        Boolean isFromFocus = false;
        // Subtasks and project-aware date columns apply only to the focus list with
        // "FocusListSubtasks" enabled.
        if (currentList == TodoListFocus.sharedInstance()) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(TodoApp.getContext());
            isFromFocus = true;
            Boolean shouldShowSuntasksInFocusList = sp.getBoolean(
                    "FocusListSubtasks", false);
            if (shouldShowSuntasksInFocusList) {
                isFromFocus = true;
            } else {
                isFromFocus = false;
            }
        }

        if (isStarred)
            query.append(" AND (starred != 0) ");

        if(!isFromFocus){
                query.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
        }

        StringBuilder dueDateQuery = new StringBuilder();
        StringBuilder startDateQuery = new StringBuilder();
        if (startRangeDate != null) {
            long startingDateLong = startRangeDate.getTime() / 1000L;
            // Focus mode tests project_due_date for projects and due_date for other types;
            // otherwise the lower bound becomes a plain due_date test in the start-date fragment.
            if (isFromFocus) {
                dueDateQuery
                        .append(" ( ( ( type=1) AND project_due_date >= "
                                + startingDateLong + " ) ");
                dueDateQuery.append(" OR ( ( type!=1 ) AND due_date >= "
                        + startingDateLong + " ) ) ");
            } else {
                startDateQuery.append(
                        "  due_date >= " + startingDate);
            }
        }
        if (endRangeDate != null) {
            long endingDateLong = endRangeDate.getTime() / 1000L;
            if (isFromFocus) {

                if (dueDateQuery.length() > 0) {
                    dueDateQuery.append(" AND ");
                }
                dueDateQuery
                        .append(" ( ( ( type=1) AND project_due_date < "
                                + endingDateLong + " ) ");
                dueDateQuery.append(" OR ( (type!=1) AND due_date < "
                        + endingDateLong + " ) ) ");

                if (includeStartDates) {
                    startDateQuery
                            .append(" ( ( ( type=1) AND project_start_date < "
                                    + endingDateLong
                                    + " AND project_start_date > 0 )");
                    startDateQuery
                            .append(" OR ( ( type!=1) AND start_date < "
                                    + endingDateLong
                                    + " AND start_date > 0 ) )");
                }

            } else {
                if (dueDateQuery.length() > 0) {
                    dueDateQuery.append(" AND ");
                    dueDateQuery.append( "due_date < "
                            + endingDateLong);
                }
                // The same unbalanced start-date fragment as in listToday, closed by the wrappers
                // added at the join below.
                if(includeStartDates) {
                    startDateQuery.append(" AND ");
                    startDateQuery.append( " start_date > 0.0 AND start_date <= "
                            + currentDate + " )  OR ");
                    startDateQuery.append( " ( due_date >= " + startingDate + " AND due_date <"
                            + endingDateLong + " AND ");
                    startDateQuery.append(Constants.COLUMN_START_DATE + " = 0  OR "
                            + Constants.COLUMN_START_DATE + " IS NULL ");
                }
            }
        }
        // The due-date and start-date fragments are ORed together inside one AND group.
        if (dueDateQuery.length() > 0 || startDateQuery.length() >0 ) {
            query.append(" AND ( ");

            if (dueDateQuery.length() > 0) {
                query.append(" (");
                query.append(dueDateQuery.toString());
                query.append(" ) ");
            }
            if(startDateQuery.length() > 0){
                if(dueDateQuery.length() > 0) {
                    query.append(" OR ");
                }

                query.append(" (");
                query.append(startDateQuery.toString());
                query.append(" ) ");
            }
            query.append(" ) ");
        }

        if (includesCompleted) {
            Context context = TodoApp.getContext();
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);

            // Focus completion window: a missing key means open tasks only, and a positive value
            // keeps rows completed after now minus that many seconds.
            if (currentList == TodoListFocus.sharedInstance()) {
                long focus_max_seconds = 0;
                if (sp.contains("FocusListCompleted"))
                    focus_max_seconds = Long.parseLong(sp.getString(
                            "FocusListCompleted",
                            context.getString(R.string.two_days_value)));
                if (focus_max_seconds > 0) {
                    focus_max_seconds = (APDate.deNormalizeDate(new Date())
                            .getTime() / 1000L) - focus_max_seconds;
                    query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + focus_max_seconds
                            + ") ");
                } else {
                    query.append(" AND ("
                            + Constants.COLUMN_COMPLETION_DATE+ " = 0 ) ");
                }

            } else {
                String completedTasksFilter = sp.getString(
                        "CompletedTasksFilter",
                        context.getString(R.string.two_weeks_value));
                // A non-numeric preference throws; a value of 0 or less leaves completion
                // unrestricted.
                int completedTimePeriodSeconds = Integer.parseInt(completedTasksFilter);
                if (completedTimePeriodSeconds > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.SECOND, completedTimePeriodSeconds * -1);
                    Date endDate = cal.getTime();
                    long endingDateLong = endDate.getTime() / 1000L;
                    query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > "
                            + endingDateLong + " ) ");
                }
            }
        } else {
            query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
        }

        // Without a range or completed tasks only undated tasks are kept.
        if (startRangeDate == null && endRangeDate == null && !includesCompleted) {


            if (isFromFocus) {
                query.append(" AND ( ");
                query.append(" ( (" + Constants.COLUMN_TYPE
                        + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE +" = 0 AND "+ Constants.COLUMN_PROJECT_START_DATE +" = 0 ) ) ");
                query.append(" OR ( (" + Constants.COLUMN_TYPE
                        + "!=1) AND (" + Constants.COLUMN_DUE_DATE+ " = 0 AND "+ Constants.COLUMN_START_DATE +" = 0 ) ) ");
                query.append(" ) ");
            } else {
                query.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND "+ Constants.COLUMN_START_DATE +" = 0 ) ");
            }
        }
        query.append(TodoList.Companion.sqlListFilterStringForList(currentList, isFromFocus));
        query.append(TodoTask.userFilterSQLString(TodoApp
                .getCurrentUser()));
        query.append(TodoContext.Companion.sqlFilterStringForContext(todoContext));
        query.append(Tag.Companion.sqlFilterStringForTag(tags, isAdding));

        // Excluded ids are bound after any parent id, one placeholder each.
        if (dontIncludeIds.size() > 0) {

            query.append(" AND (" + Constants.COLUMN_TASK_ID + " NOT IN ( ");
            for (int i = 0; i < dontIncludeIds.size(); i++) {
                String task_id = dontIncludeIds.get(i);
                if (isAdding)
                    query.append(", ");
                else
                    isAdding = true;
                query.append("?");
                selectionArgs.add(String.valueOf(task_id));
            }
            query.append(") )");
        }
        String orderString = null;
        // Sort choice mirrors listToday; an unknown sort type, or a null wellerixPref with sort type
        // -1, leaves rows in SQLite's own order.
        if (currentList.getSortType() == -1) {
            if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 0) {
                orderString = " order by day, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, sort_order, name asc ";
                query.append(orderString);
            } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 2) {
                query.append(" order by name COLLATE NOCASE");
            } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 1) {
                query.append(" order by priority, due1  desc, sort_order, name asc ");
            }
        } else if (currentList.getSortType() == 0) {
            orderString = " order by day, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, sort_order, name asc ";
            query.append(orderString);
        } else if (currentList.getSortType() == 2) {
            query.append(" order by name COLLATE NOCASE");
        } else if (currentList.getSortType() == 1) {
            query.append(" order by priority, due1  desc, sort_order, name asc  ");
        }
        if (limit > 0) {
            query.append(" LIMIT ");
            query.append(limit);
        }

        // Bound values follow placeholder order: the parent id, then the excluded ids.
        return localDataBase.rawQuery(query.toString(), selectionArgs.toArray(new String[0]));
    }
}
