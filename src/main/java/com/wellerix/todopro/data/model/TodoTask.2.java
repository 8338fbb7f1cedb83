/*
 * Builds SQLite queries over the tasks table that filter by parent, list or smart list, deleted
 * and starred flags, subtask visibility, due and start dates, completion age, context, tags, user
 * and excluded task ids. Each method appends its conditions to a StringBuilder in a fixed order
 * and runs the text through the writable database from DatabaseHelper. Focus-list and
 * completed-task settings come from the default SharedPreferences on every call, so a changed
 * setting applies to the next query. The count method reads one integer and closes its cursor. The
 * two overloads of tasksWithDateRangeAlphabetical return an open cursor with computed day and list
 * columns, ordered and optionally limited; one also accepts due-date windows.
 */
package com.wellerix.todopro.data.model;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import com.wellerix.todopro.util.Constants;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;

/**
 * All shown members are static and share no fields, so each call rebuilds its SQL from its
 * arguments and the current preferences.
 */
public class TodoTask extends TodoObject {

    /**
     * Counts matching tasks by putting SELECT count in countBuilder and the shared filter clauses
     * in builder, then joining the two. exclude must be non-null, and includingCompleted and
     * withStartDate must be non-null because they are unboxed. The result is 0 when the query
     * returns no row.
     */
    public static int completedCountWithDateRange(Date from, Date to, Boolean includingCompleted, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean withStartDate, int limit, ArrayList<String> exclude, boolean starred, String listId,String parentId) {
        final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        boolean shouldListFocusSubTasks = false;
        Boolean other = false;

        // Every fragment added to builder starts with " AND", so builder can be appended right
        // after the deleted-flag clause in countBuilder.
        StringBuilder builder = new StringBuilder();

        StringBuilder countBuilder = new StringBuilder();
        countBuilder.append("SELECT count(");
        countBuilder.append(Constants.COLUMN_TASK_ID);
        countBuilder.append(")");
        countBuilder.append(TaskTable.getTASK_TABLE_COLUMNS());
        countBuilder.append(" from ");

        countBuilder.append(Constants.TABLE_TASKS);
        countBuilder.append(" WHERE ");
        // This condition, the list condition and the smart-list condition all end in "AND ", which
        // leaves a dangling AND. The deleted-flag clause appended afterwards always completes it.
        if(parentId!=null){
            countBuilder.append("("+Constants.COLUMN_PARENT_ID + " = " + DatabaseUtils.sqlEscapeString(parentId) + ") AND ");
        }
        if(listId!=null){
            countBuilder.append("(" + Constants.COLUMN_LIST_ID + " = " + DatabaseUtils.sqlEscapeString(listId) + ") AND ");
        }

        // A smart list adds its own stored WHERE text. Any text containing "()" is skipped,
        // because an empty parenthesised condition is not valid SQLite.
        if(list instanceof  SmartList){
            try {
                String where = TodoList.Companion.sqlWhereStatementForSmartListOLD((SmartList) list);
                if (!where.contains("()")) {
                    countBuilder.append("(" + where + ") AND ");
                }
            } catch (JSONException ex){
                Log.d("completed","completedCountWithDateRange: " + ex.getMessage(),ex);
            }
        }


        // This clause is appended unconditionally and treats a NULL deleted column as not deleted.
        // It also closes any "AND " left by the optional clauses above.
        countBuilder.append(" (");
        countBuilder.append(Constants.COLUMN_DELETED);
        countBuilder.append(" = 0 ");
        countBuilder.append(" OR ");
        countBuilder.append(Constants.COLUMN_DELETED);
        countBuilder.append(" IS NULL ) ");


        if (starred) {
            countBuilder.append(" AND (starred != 0"+") ");
        }
        Boolean focusSubtasks = false;
        // The check is an identity comparison with the shared focus instance. Any other list keeps
        // focusSubtasks false and never reads the preference.
        if (list == TodoListFocus.sharedInstance()) {
            Context taskContext = TodoApp.getContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(taskContext);
            focusSubtasks = pref.getBoolean("FocusListSubtasks", false);
        }

        // With focus subtasks on, child tasks stay in the result. Otherwise only rows with no
        // parent id pass.
        if (focusSubtasks)
        {
            shouldListFocusSubTasks = true;
        }
        else {
            countBuilder.append(" AND (");
            countBuilder.append(Constants.COLUMN_PARENT_ID);
            countBuilder.append(" IS NULL ) ");
        }

        StringBuilder dueSQL = new StringBuilder();
        StringBuilder startSQL = new StringBuilder();
        if (from != null) {
            // Dates are stored in whole seconds. For example, 5,000,999 ms becomes 5,000.
            long start = (long) from.getTime() / 1000;

            // In focus-subtask mode, rows whose type is 1 are compared on project_due_date and all
            // other rows on due_date.
            if (shouldListFocusSubTasks) {
                dueSQL.append(" ( ( ( type=1) AND project_due_date >= " + start + " ) ");
                dueSQL.append(" OR ( ( type!=1 ) AND due_date >= " + start + " ) ) ");
            } else {
                dueSQL.append(" due_date >= " + start );
            }
        }

        if (to != null) {
            // Together with the from bound this gives a half-open range: due_date >= from and
            // due_date < to.
            long end = (long) to.getTime() / 1000;
            if (shouldListFocusSubTasks) {
                if (dueSQL.length() > 0) {
                    dueSQL.append(" AND ");
                }
                dueSQL.append(" ( ( ( type=1) AND project_due_date < " + end + " ) ");
                dueSQL.append(" OR ( (type!=1) AND due_date < " + end + " ) ) ");
                // Start-date matching only takes effect when an upper bound is given. A start date
                // of 0 never matches because of the "> 0" test.
                if (withStartDate) {

                    startSQL.append(" ( ( ( type=1) AND project_start_date < " + end + " AND project_start_date > 0 )");
                    startSQL.append(" OR ( ( type!=1) AND start_date < " + end + " AND start_date > 0 ) )");

                }
            } else {
                if (dueSQL.length() > 0) {
                    dueSQL.append(" AND ");
                }
                dueSQL.append("due_date < " + end );
                if (withStartDate) {
                    startSQL.append(" ( " + Constants.COLUMN_START_DATE + " < " + end + " AND " + Constants.COLUMN_START_DATE + " > 0 )");
                }
            }
        }

        // The due range and the start condition are ORed. For example, from=1000, to=2000 and
        // withStartDate give " AND ( ( due_date >= 1000 AND due_date < 2000 ) OR ( ( start < 2000
        // AND start > 0 ) ) )", so a task that starts before the end also counts even when its due
        // date falls outside the range.
        if (dueSQL.length() > 0 || startSQL.length() > 0) {
            builder.append(" AND ( ");
            if (dueSQL.length() > 0) {
                builder.append(" (");
                builder.append(dueSQL.toString());
                builder.append(" ) ");
            }
            if (startSQL.length() > 0) {
                if (dueSQL.length() > 0)
                    builder.append(" OR ");
                builder.append(" (");
                builder.append(startSQL.toString());
                builder.append(" ) ");
            }
            builder.append(" ) ");
        }
        // This branch only adds a completion-date window. When includingCompleted is false, the
        // count adds no completion condition at all.
        if (includingCompleted) {
            Context taskContext = TodoApp.getContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(taskContext);

            if (list == TodoListFocus.sharedInstance()) {
                long seconds = 0;
                // A missing key leaves seconds at 0, so the fallback string resource passed to
                // getString is not reached. Long.parseLong throws if the stored text is not
                // numeric.
                if (pref.contains("FocusListCompleted")) {
                    String focusCompletedPref = pref.getString("FocusListCompleted", taskContext.getString(R.string.two_days_value));
                    seconds = Long.parseLong(focusCompletedPref);
                }

                if (seconds > 0) {
                    // The cutoff is measured back from the date APDate.deNormalizeDate gives for
                    // the current time. For example, 100,000 s minus a stored "7200" gives
                    // completion_date > 92,800.
                    Date dateZero = APDate.deNormalizeDate(new Date());
                    long secs = ((long) dateZero.getTime() / 1000) - seconds;
                    builder.append(" AND (");
                    builder.append(Constants.COLUMN_COMPLETION_DATE);
                    builder.append(" > ");
                    builder.append(secs);
                    builder.append(") ");
                } else {
                    builder.append(" AND (");
                    builder.append(Constants.COLUMN_COMPLETION_DATE);
                    builder.append(" = 0 ) ");
                }
            } else {

                String completedFilterPref = pref.getString("CompletedTasksFilter", taskContext.getString(R.string.two_weeks_value));
                // The stored value is read as whole seconds. Integer.parseInt throws
                // NumberFormatException on non-numeric text.
                int interval = Integer.parseInt(completedFilterPref);

                if (interval > 0) {
                    Calendar date = Calendar.getInstance();
                    // A stored "3600" moves the calendar back one hour, and the condition keeps
                    // tasks completed within that hour. A row with completion date 0 fails ">
                    // secs".
                    date.add(Calendar.SECOND, -1 * interval);

                    long secs = date.getTime().getTime() / 1000;
                    builder.append(" AND (");
                    builder.append(Constants.COLUMN_COMPLETION_DATE);
                    builder.append(" > ");
                    builder.append(secs);
                    builder.append(" ) ");
                }
            }
        }

        // With no date bounds and completed tasks excluded, only tasks whose due and start dates
        // are both 0 are counted.
        if (from == null && to == null && !includingCompleted ) {
            if (shouldListFocusSubTasks) {
                builder.append(" AND ( ");
                builder.append(" ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0" + " ) ) ");

                builder.append(" OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE+ " = 0 AND " + Constants.COLUMN_START_DATE + " = 0" + " ) ) ");
                builder.append(" ) ");
            } else {
                builder.append(" AND (");
                builder.append(Constants.COLUMN_DUE_DATE);
                builder.append(" = 0 AND ");
                builder.append(Constants.COLUMN_START_DATE);
                builder.append(" = 0 ) ");
            }

        }
        // The list, user, context and tag helpers return SQL fragments that are appended as they
        // are, after all the clauses above.
        String listFilter = TodoList.Companion.sqlListFilterStringForList(list, shouldListFocusSubTasks);
        builder.append(listFilter);
        builder.append(userFilterSQLString(TodoApp.getCurrentUser()));
        String context_filter = TodoContext.Companion.sqlFilterStringForContext(context);
        builder.append(context_filter);
        String tag_filter = Tag.Companion.sqlFilterStringForTag(tags, other);
        builder.append(tag_filter);
        // For example, exclusions "a" and "b" produce " AND (<task id> NOT IN ( 'a', 'b') )".
        // sqlEscapeString quotes each id and doubles any quote inside it.
        if (exclude.size() > 0) {
            builder.append(" AND (");
            builder.append(Constants.COLUMN_TASK_ID);
            builder.append(" NOT IN ( ");
            for (int i = 0; i < exclude.size(); i++) {
                String exclusion = exclude.get(i);
                // other is still false here, because a Boolean passed to the tag helper cannot be
                // changed by it. The first id therefore gets no leading comma, and each later id
                // does.
                if (other) {
                    builder.append(", ");
                } else {
                    other = true;
                }
                builder.append(DatabaseUtils.sqlEscapeString(exclusion));

            }
            builder.append(") )");

        }

        String sql = builder.toString();

        countBuilder.append(sql);
        String fullcoutQuery = countBuilder.toString();
        int count =0;

        // removeEmptyBlocks runs over the whole query text before execution. The count is read
        // from column 0 of the single result row.
        Cursor cursor = db.rawQuery(removeEmptyBlocks(fullcoutQuery), null);
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        // The cursor is closed here because only the integer leaves this method.
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        return count;
    }

    // Drops " AND ()" fragments left behind by filters that produced no condition.
    private static String removeEmptyBlocks(String sql) {
        // The replacement is literal, so only the exact text " AND ()" is removed. For example, "x
        // = 0 ) AND ()" becomes "x = 0 )", while " AND ( )" with a space inside is left as it is.
        return sql.replace(" AND ()","");
    }


    /**
     * Returns an open cursor over matching task rows, and the caller must close it. exclude and
     * dates must be non-null, and includingCompleted must be non-null. Unlike the count method,
     * incomplete results are limited to open tasks, and the due parameter only bounds dates in
     * focus-subtask mode.
     */
    public static Cursor tasksWithDateRangeAlphabetical(Date start, Date due, Date end, Boolean includingCompleted, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean withStartDate, int limit, ArrayList<String> exclude, boolean starred, String listId, String parentId, int priority ,ArrayList<DatesFilterBean> dates) {
        final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        boolean shouldListFocusSubTasks = false;
        Boolean other = false ;
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        builder.append(TaskTable.getTASK_TABLE_COLUMNS());
        // SQLite's date() with 'unixepoch' and 'localtime' turns the seconds value into local
        // calendar-day text. Sorting on duedateDay therefore groups tasks due on the same day
        // regardless of their time.
        builder.append(",date(due_date, 'unixepoch','localtime') as duedateDay ");
        // A NULL list_id is replaced by a fixed constant string, so every row has a non-null
        // listid value.
        builder.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        builder.append(" from ");
        builder.append(Constants.TABLE_TASKS);


        builder.append(" WHERE ");
        if(parentId!=null){
            builder.append("("+Constants.COLUMN_PARENT_ID + " = " + DatabaseUtils.sqlEscapeString(parentId) + ") AND ");
        }
         // A non-null listId replaces the list argument with the list it looks up. That looked-up
         // list then drives the smart-list, focus and list-filter steps.
         if(listId!=null){
             list = TodoList.Companion.getList(listId);
         }
        if(list instanceof  SmartList){
            try {
                // This query uses sqlWhereStatementForSmartList2, while the count method uses
                // sqlWhereStatementForSmartListOLD.
                String where = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) list);
                if (!where.contains("()")) {
                    builder.append("(" + where + ") AND ");
                }
            } catch (JSONException ex){
                Log.d("completed","completedCountWithDateRange: " + ex.getMessage(),ex);
            }
        }

        // As in the count method, this always-present clause completes any "AND " left by the
        // parent or smart-list conditions.
        builder.append(" (");
        builder.append(Constants.COLUMN_DELETED);
        builder.append(" = 0 ");
        builder.append(" OR ");
        builder.append(Constants.COLUMN_DELETED);
        builder.append(" IS NULL ) ");


        Boolean focusSubtasks = false;
        // Focus-subtask mode only turns on when the resolved list is the shared focus instance and
        // the FocusListSubtasks preference is true.
        if (list == TodoListFocus.sharedInstance()) {
            Context taskContext = TodoApp.getContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(taskContext);
            focusSubtasks = pref.getBoolean("FocusListSubtasks", false);
        }
        // All the conditions here are joined with AND, so putting the starred test before the
        // subtask test does not change the result.
        if (starred) {
            builder.append(" AND (starred != 0"+") ");
        }

        if (focusSubtasks)
        {
            shouldListFocusSubTasks = true;
        }
        else {
            builder.append(" AND (");
            builder.append(Constants.COLUMN_PARENT_ID);
            builder.append(" IS NULL ) ");
        }

        StringBuilder dueSQL = new StringBuilder();
        StringBuilder startSQL = new StringBuilder();
        if (due != null) {
            // The due value is only compared in focus-subtask mode. Otherwise any non-null due
            // adds just "due_date>=0", plus the priority match when priority is 0 or more. For
            // example, priority 2 gives " due_date>=0  and priority= 2".
            long dueSeconds = (long) due.getTime() / 1000;

            if (shouldListFocusSubTasks) {
                dueSQL.append(" ( ( ( type=1) AND project_due_date >= " + dueSeconds + " ) ");
                dueSQL.append(" OR ( ( type!=1 ) AND due_date >= " + dueSeconds + " ) ) ");
            } else {
                dueSQL.append("  due_date>=0 "  );
                if(priority>=0){
                    dueSQL.append(" and priority= " +priority);
                }
            }
        }


        // startSQL is never filled in this method, so only the due part can be emitted.
        if (dueSQL.length() > 0 || startSQL.length() > 0) {
            builder.append(" AND ( ");
            if (dueSQL.length() > 0) {
                builder.append(" (");
                builder.append(dueSQL.toString());
                builder.append(" ) ");
            }
            if (startSQL.length() > 0) {
                if (dueSQL.length() > 0)
                    builder.append(" OR ");
                builder.append(" (");
                builder.append(startSQL.toString());
                builder.append(" ) ");
            }
            builder.append(" ) ");
        }
        if (includingCompleted) {
            Context taskContext = TodoApp.getContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(taskContext);

            // The focus-list completion window is computed the same way as in the count method,
            // from the deNormalizeDate result minus the stored seconds.
            if (list == TodoListFocus.sharedInstance()) {
                long seconds = 0;
                if (pref.contains("FocusListCompleted")) {
                    String focusCompletedPref = pref.getString("FocusListCompleted", taskContext.getString(R.string.two_days_value));
                    seconds = Long.parseLong(focusCompletedPref);
                }

                if (seconds > 0) {
                    Date dateZero = APDate.deNormalizeDate(new Date());
                    long secs = ((long) dateZero.getTime() / 1000) - seconds;
                    builder.append(" AND (");
                    builder.append(Constants.COLUMN_COMPLETION_DATE);
                    builder.append(" > ");
                    builder.append(secs);
                    builder.append(") ");
                } else {
                    builder.append(" AND (");
                    builder.append(Constants.COLUMN_COMPLETION_DATE);
                    builder.append(" = 0 ) ");
                }
            } else {

                // A stored interval of 0 or less adds no completion condition, so completed tasks
                // of any age are returned.
                String completedFilterPref = pref.getString("CompletedTasksFilter", taskContext.getString(R.string.two_weeks_value));
                int interval = Integer.parseInt(completedFilterPref);

                if (interval > 0) {
                    Calendar date = Calendar.getInstance();
                    date.add(Calendar.SECOND, -1 * interval);

                    long secs = date.getTime().getTime() / 1000;
                    builder.append(" AND (");
                    builder.append(Constants.COLUMN_COMPLETION_DATE);
                    builder.append(" > ");
                    builder.append(secs);
                    builder.append(" ) ");
                }
            }
        }
        else {
            builder.append(" AND (");
            builder.append(Constants.COLUMN_COMPLETION_DATE);
            builder.append(" = 0 ) ");
        }
        // When both due and end are null and completed tasks are excluded, the result is limited
        // to undated tasks. In focus mode, type-1 rows are checked on their project dates instead.
        if (due == null && end == null && !includingCompleted ) {
            if (shouldListFocusSubTasks) {
                builder.append(" AND ( ");
                builder.append(" ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0" + " ) ) ");

                builder.append(" OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE+ " = 0 AND " + Constants.COLUMN_START_DATE + " = 0" + " ) ) ");
                builder.append(" ) ");
            } else {
                builder.append(" AND (");
                builder.append(Constants.COLUMN_DUE_DATE);
                builder.append(" = 0 AND ");
                builder.append(Constants.COLUMN_START_DATE);
                builder.append(" = 0 ) ");
            }

        }
        // The list, user, context and tag fragments are appended as they are. Unlike the count
        // method, this query text is not passed through removeEmptyBlocks.
        String listFilter = TodoList.Companion.sqlListFilterStringForList(list, shouldListFocusSubTasks);
        builder.append(listFilter);
        builder.append(userFilterSQLString(TodoApp.getCurrentUser()));
        String context_filter = TodoContext.Companion.sqlFilterStringForContext(context);
        builder.append(context_filter);
        String tag_filter = Tag.Companion.sqlFilterStringForTag(tags, other);
        builder.append(tag_filter);
        // The NOT IN list is built the same way as in the count method, with the first id
        // unprefixed and later ids comma-separated.
        if (exclude.size() > 0) {
            builder.append(" AND (");
            builder.append(Constants.COLUMN_TASK_ID);
            builder.append(" NOT IN ( ");
            for (int i = 0; i < exclude.size(); i++) {
                String exclusion = exclude.get(i);
                if (other) {
                    builder.append(", ");
                } else {
                    other = true;
                }
                builder.append(DatabaseUtils.sqlEscapeString(exclusion));

            }
            builder.append(") )");

        }
        // Each window is inclusive at both ends, and the windows are ORed. For example, (10,20)
        // and (30,40) give " AND ( (due_date >=10 AND due_date <=20) OR (due_date >=30 AND
        // due_date <=40) )". An empty list adds nothing.
        if(dates.size()>0){
            builder.append(" AND ( ");
            for (int index=0; index<dates.size();index++){
                DatesFilterBean item = dates.get(index);
                builder.append("  (due_date >=" + item.getStart() + "  AND due_date <=" + item.getEnd() + " ) ");
                if(index<dates.size()-1){
                    builder.append(" OR ");
                }
            }
            builder.append(" ) ");

        }
       // A priority of 0 or more orders by local due day, then sort_order, then name. A negative
       // priority orders by name, ignoring case.
       if(priority>=0){
           builder.append(" ORDER BY duedateDay asc , sort_order, name asc ");
       }
       else {
           builder.append(" ORDER BY name  COLLATE NOCASE");
       }
        // ORDER BY must come before LIMIT in SQLite, so the limit is appended last. A limit of 0
        // or less returns every matching row.
        if (limit > 0) {
            builder.append(" LIMIT ");
            builder.append(limit);
        }

        String sql = builder.toString();
        // The cursor stays open for the caller to read and close.
        return db.rawQuery(sql, null);

    }

    /**
     * Builds the same query as the overload above, minus the due-date windows, so only exclude
     * must be a non-null list. The caller owns and must close the returned cursor.
     */
    public static Cursor tasksWithDateRangeAlphabetical(Date start, Date due, Date end, Boolean includingCompleted, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean withStartDate, int limit, ArrayList<String> exclude, boolean starred, String listId, String parentId, int priority ) {
        final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        boolean shouldListFocusSubTasks = false;
        Boolean other = false ;
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        builder.append(TaskTable.getTASK_TABLE_COLUMNS());
        // Computed columns duedateDay and listid are added here too, so callers can read the same
        // columns from either overload.
        builder.append(",date(due_date, 'unixepoch','localtime') as duedateDay ");
        builder.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        builder.append(" from ");
        builder.append(Constants.TABLE_TASKS);


        builder.append(" WHERE ");
        if(parentId!=null){
            builder.append("("+Constants.COLUMN_PARENT_ID + " = " + DatabaseUtils.sqlEscapeString(parentId) + ") AND ");
        }
         if(listId!=null){
             // As above, a non-null listId overrides the list argument before any list-based
             // filtering.
             list = TodoList.Companion.getList(listId);
         }
        if(list instanceof  SmartList){
            try {
                String where = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) list);
                if (!where.contains("()")) {
                    builder.append("(" + where + ") AND ");
                }
            } catch (JSONException ex){
                Log.d("completed","completedCountWithDateRange: " + ex.getMessage(),ex);
            }
        }

        // This clause always follows the optional leading conditions, which end with "AND ".
        builder.append(" (");
        builder.append(Constants.COLUMN_DELETED);
        builder.append(" = 0 ");
        builder.append(" OR ");
        builder.append(Constants.COLUMN_DELETED);
        builder.append(" IS NULL ) ");


        Boolean focusSubtasks = false;
        if (list == TodoListFocus.sharedInstance()) {
            Context taskContext = TodoApp.getContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(taskContext);
            focusSubtasks = pref.getBoolean("FocusListSubtasks", false);
        }
        if (starred) {
            builder.append(" AND (starred != 0"+") ");
        }

        if (focusSubtasks)
        {
            shouldListFocusSubTasks = true;
        }
        else {
            builder.append(" AND (");
            builder.append(Constants.COLUMN_PARENT_ID);
            builder.append(" IS NULL ) ");
        }

        StringBuilder dueSQL = new StringBuilder();
        StringBuilder startSQL = new StringBuilder();
        // Outside focus-subtask mode, the due date only switches on the "due_date>=0" condition
        // and the optional priority match. It does not set a lower bound.
        if (due != null) {
            long dueSeconds = (long) due.getTime() / 1000;

            if (shouldListFocusSubTasks) {
                dueSQL.append(" ( ( ( type=1) AND project_due_date >= " + dueSeconds + " ) ");
                dueSQL.append(" OR ( ( type!=1 ) AND due_date >= " + dueSeconds + " ) ) ");
            } else {
                dueSQL.append("  due_date>=0 "  );
                if(priority>=0){
                    dueSQL.append(" and priority= " +priority);
                }
            }
        }


        if (dueSQL.length() > 0 || startSQL.length() > 0) {
            builder.append(" AND ( ");
            if (dueSQL.length() > 0) {
                builder.append(" (");
                builder.append(dueSQL.toString());
                builder.append(" ) ");
            }
            if (startSQL.length() > 0) {
                if (dueSQL.length() > 0)
                    builder.append(" OR ");
                builder.append(" (");
                builder.append(startSQL.toString());
                builder.append(" ) ");
            }
            builder.append(" ) ");
        }
        // The completion handling is the same as in the other overload: a window when completed
        // tasks are included, and completion date 0 otherwise.
        if (includingCompleted) {
            Context taskContext = TodoApp.getContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(taskContext);

            if (list == TodoListFocus.sharedInstance()) {
                long seconds = 0;
                if (pref.contains("FocusListCompleted")) {
                    String focusCompletedPref = pref.getString("FocusListCompleted", taskContext.getString(R.string.two_days_value));
                    seconds = Long.parseLong(focusCompletedPref);
                }

                if (seconds > 0) {
                    Date dateZero = APDate.deNormalizeDate(new Date());
                    long secs = ((long) dateZero.getTime() / 1000) - seconds;
                    builder.append(" AND (");
                    builder.append(Constants.COLUMN_COMPLETION_DATE);
                    builder.append(" > ");
                    builder.append(secs);
                    builder.append(") ");
                } else {
                    builder.append(" AND (");
                    builder.append(Constants.COLUMN_COMPLETION_DATE);
                    builder.append(" = 0 ) ");
                }
            } else {

                String completedFilterPref = pref.getString("CompletedTasksFilter", taskContext.getString(R.string.two_weeks_value));
                int interval = Integer.parseInt(completedFilterPref);

                if (interval > 0) {
                    Calendar date = Calendar.getInstance();
                    date.add(Calendar.SECOND, -1 * interval);

                    long secs = date.getTime().getTime() / 1000;
                    builder.append(" AND (");
                    builder.append(Constants.COLUMN_COMPLETION_DATE);
                    builder.append(" > ");
                    builder.append(secs);
                    builder.append(" ) ");
                }
            }
        }
        else {
            builder.append(" AND (");
            builder.append(Constants.COLUMN_COMPLETION_DATE);
            builder.append(" = 0 ) ");
        }
        // end is only checked here, and together with due it decides whether only undated tasks
        // are kept.
        if (due == null && end == null && !includingCompleted ) {
            if (shouldListFocusSubTasks) {
                builder.append(" AND ( ");
                builder.append(" ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0" + " ) ) ");

                builder.append(" OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE+ " = 0 AND " + Constants.COLUMN_START_DATE + " = 0" + " ) ) ");
                builder.append(" ) ");
            } else {
                builder.append(" AND (");
                builder.append(Constants.COLUMN_DUE_DATE);
                builder.append(" = 0 AND ");
                builder.append(Constants.COLUMN_START_DATE);
                builder.append(" = 0 ) ");
            }

        }
        String listFilter = TodoList.Companion.sqlListFilterStringForList(list, shouldListFocusSubTasks);
        builder.append(listFilter);
        builder.append(userFilterSQLString(TodoApp.getCurrentUser()));
        String context_filter = TodoContext.Companion.sqlFilterStringForContext(context);
        builder.append(context_filter);
        String tag_filter = Tag.Companion.sqlFilterStringForTag(tags, other);
        builder.append(tag_filter);
        // Exclusions are quoted with sqlEscapeString and joined exactly as in the other methods.
        if (exclude.size() > 0) {
            builder.append(" AND (");
            builder.append(Constants.COLUMN_TASK_ID);
            builder.append(" NOT IN ( ");
            for (int i = 0; i < exclude.size(); i++) {
                String exclusion = exclude.get(i);
                if (other) {
                    builder.append(", ");
                } else {
                    other = true;
                }
                builder.append(DatabaseUtils.sqlEscapeString(exclusion));

            }
            builder.append(") )");

        }
       // The ordering rule matches the other overload, and with no dates filter the ORDER BY
       // follows the exclusion clause directly.
       if(priority>=0){
           builder.append(" ORDER BY duedateDay asc , sort_order, name asc ");
       }
       else {
           builder.append(" ORDER BY name  COLLATE NOCASE");
       }
        // A limit of 0 or less leaves the result unlimited.
        if (limit > 0) {
            builder.append(" LIMIT ");
            builder.append(limit);
        }

        String sql = builder.toString();
        return db.rawQuery(sql, null);

    }
}
