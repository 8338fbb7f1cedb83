/*
 * Builds and runs two raw SQLite queries over the tasks table, each returning an open Cursor of
 * task id, name and a list id that is never null. Both methods build the WHERE clause in the same
 * fixed order: optional parent and smart-list prefixes, then the deleted filter, starred and
 * subtask rules, and a due/start date window. After that come a completion window read from shared
 * preferences, list, user, context and tag fragments from other model classes, an exclusion list
 * and an optional LIMIT. Task and parent ids are passed as bound ? arguments, collected in
 * queryArgs in the same order their placeholders are appended, while dates and numbers are written
 * inline as seconds. listToday2 sorts by priority then name; listTodayOverdue also selects the
 * local due date and sorts by it.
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
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.data.model.attributes.TodoContext;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.model.smartlist.TodoListFocus;
import com.wellerix.todopro.util.APDate;
import com.wellerix.todopro.util.Constants;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;

/**
 * Only static query builders live here and nothing is cached between calls, so every call re-reads
 * preferences and the current user.
 */
public class TodoTask extends TodoObject {
    /**
     * fromDate, completed and excludedIds are used without null checks, so none may be null;
     * includeStart is unboxed only when dueTo is set. A non-null queryListId overrides the list
     * argument. The caller owns the returned Cursor and must close it.
     */
    public static Cursor listToday2(Date fromDate, Date dueFrom, Date dueTo, Boolean completed, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean includeStart, int limit, ArrayList<String> excludedIds, boolean starredOnly, String queryListId, String queryParentId) {

        // Dates are compared as whole epoch seconds, and integer division truncates:
        // 1,700,000,000,999 ms becomes 1,700,000,000.
        long fromSecs = fromDate.getTime() / 1000;

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        // This becomes true only when the focus list shows subtasks. It then makes type=1 rows be
        // judged by their project dates instead of their own dates.
        Boolean useProjectDate = false;

        StringBuilder query = new StringBuilder();
        // values bound to the query's ? placeholders, in order
        ArrayList<String> queryArgs = new ArrayList<>();

        // today's midnight in seconds
        long todayMidnightSec = APDate.todayMidnight().getTime() / 1000;

        query.append("SELECT ");
        query.append(" task_id,name ");
        // Rows with no list_id still get a listid, the fixed literal, so callers reading this
        // column never see null.
        query.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        query.append(" from ");
        query.append(Constants.TABLE_TASKS + " tasks ");
        query.append(" WHERE ");

        // This clause is appended first so its ? is the first bound argument. Its trailing AND is
        // closed by the deleted clause, which always follows.
        if (queryParentId != null) {
            query.append( "(" + Constants.COLUMN_PARENT_ID + " = ?) AND " );
            queryArgs.add(queryParentId);
        }

        TodoList listToUse;
        if (queryListId !=null) {
            listToUse = TodoList.Companion.getList(queryListId);
        } else {
            listToUse = list;
        }

        // get smartlist query items to be included
        if (listToUse instanceof SmartList) {
            try {
                String smartListFilter = TodoList.Companion.sqlWhereStatementForSmartList2( (SmartList) listToUse);
                // A filter that contains an empty pair of parentheses anywhere is dropped
                // entirely, and that smart list then adds no constraint of its own here.
                if (!smartListFilter.contains("()")) {
                    query.append("(" + smartListFilter + ") AND ");
                }

            } catch (JSONException e){
                // A JSON error while building the filter is logged and swallowed, and the query
                // goes on as if the list had no smart filter.
                Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
            }
        }
        // This clause never starts with AND, which lets every optional fragment before it end with
        // one. Rows whose deleted value is NULL count as not deleted.
        query.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

        // if its the focus List and we want subtasks of parents shown
        Boolean includeSubtasks = false;
        // This is a reference comparison with the shared focus instance. Only that list reads the
        // FocusListSubtasks preference, which defaults to false.
        if (listToUse == TodoListFocus.sharedInstance()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
            includeSubtasks = preferences.getBoolean("FocusListSubtasks",false);
        }

        if ( starredOnly  )
            query.append(" AND (starred != 0) ");

        // Without subtasks, only top-level rows (parent_id NULL) pass. With subtasks,
        // useProjectDate switches the date tests below to project dates for type=1 rows.
        if  (!includeSubtasks ) {
            query.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
        } else {
            useProjectDate = true;
        }

        //append the date ranges, dueFrom and dueTo
        StringBuilder dateClauses = new StringBuilder();
        // The two builders are OR-ed together later: a row passes if it meets the due window in
        // dateClauses or the start-date rule in startDateClause.
        StringBuilder startDateClause = new StringBuilder();

        if (dueFrom != null) {

            long durFromSecs = dueFrom.getTime() / 1000;
            // Example with dueFrom at 1,700,000,000 s: a type=1 row passes on project_due_date >=
            // 1700000000, and any other row on due_date >= 1700000000.
            if (useProjectDate) {
                dateClauses.append( " ( ( ( type=1) AND project_due_date >= " + durFromSecs + " ) ");
                dateClauses.append( " OR ( ( type!=1 ) AND due_date >= " + durFromSecs + " ) ) ");
            } else {
                startDateClause.append ( "  due_date >= " + fromSecs );
            }
        }

        if (dueTo != null) {

            long durToSecs = dueTo.getTime() / 1000;
            if (useProjectDate) {

                // The AND joins lower and upper bounds only when a lower bound was written, so
                // dueTo alone gives a bare upper bound.
                if (dateClauses.length() > 0) {
                    dateClauses.append( " AND ");
                }
                dateClauses.append( " ( ( ( type=1) AND project_due_date < " + durToSecs + " ) " );
                dateClauses.append( " OR ( (type!=1) AND due_date < " + durToSecs + " ) ) ");

                // if include start dates
                if (includeStart) {
                    // With includeStart, a row whose start date (the project start date for
                    // type=1) is set and earlier than dueTo also qualifies, even if its due date
                    // is outside the window. A start date of 0 counts as unset.
                    startDateClause.append( " ( ( ( type=1) AND project_start_date < " + durToSecs + " AND project_start_date > 0 )");
                    startDateClause.append( " OR ( ( type!=1) AND start_date < " + durToSecs + " AND start_date > 0 ) )");
                }
            } else {

                if (dateClauses.length() > 0) {
                    dateClauses.append( " AND ");
                    dateClauses.append( "due_date < " + durToSecs );
                }

                if (includeStart) {
                    startDateClause.append( " AND " );
                    startDateClause.append( " start_date > 0.0 AND start_date <= " + todayMidnightSec + " )  OR ");
                    startDateClause.append( " ( due_date >= " + fromSecs + " AND due_date <" + durToSecs + " AND ");
                    startDateClause.append( Constants.COLUMN_START_DATE + " = 0  OR "  +  Constants.COLUMN_START_DATE + " IS NULL ");
                }
            }
        }

        // add dateRange item to-dos
        if (dateClauses.length() > 0 || startDateClause.length() > 0) {
            // The result is AND ( (due window) OR (start rule) ). When only one builder has text,
            // it is emitted alone without the OR.
            query.append(" AND ( ");

            if (dateClauses.length() > 0) {
                query.append(" (");
                query.append( dateClauses.toString());
                query.append( " ) ");
            }

            if (startDateClause.length() > 0) {
                if (dateClauses.length() > 0) {
                    query.append( " OR " );
                }

                query.append(" (");
                query.append( startDateClause.toString());
                query.append( " ) ");
            }

            query.append( " ) ");
        }

            // completed only
        if (completed) {

            Context appContext = TodoApp.getContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

            //  check if the focus list because it can have a time limit
            if (listToUse == TodoListFocus.sharedInstance()) {
                long completedSecs = 0;
                // The getString default is reached only when the key exists. A missing key leaves
                // completedSecs at 0, and a stored value that is not a number makes Long.parseLong
                // throw.
                if (preferences.contains("FocusListCompleted")){
                    String aString = preferences.getString("FocusListCompleted",appContext.getString(R.string.two_days_value));
                    completedSecs = Long.parseLong(aString);
                }

                // A positive value is a look-back in seconds. With 86400 and now at 1,700,000,000
                // s, the cutoff is 1,699,913,600, and only rows completed after it pass. Zero
                // falls back to completion_date = 0.
                if (completedSecs > 0 ) {
                    Date now = APDate.deNormalizeDate(new Date());
                    long nowSecs = now.getTime() / 1000;

                    completedSecs = nowSecs - completedSecs;

                    query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > "+ completedSecs +") ");

                } else {
                    query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
                }

            } else  {

                // Unlike the focus branch, a missing key here uses the default string resource.
                // Integer.parseInt throws on a value that is not a number.
                String aString = preferences.getString("CompletedTasksFilter", appContext.getString(R.string.two_weeks_value));
                int filterInterval = Integer.parseInt(aString);

                    // Example: an interval of 3600 moves a Calendar set to now back one hour, and
                    // only completions after that instant pass. Zero or a negative interval adds
                    // no completion filter, so every row passes this step.
                    if (filterInterval > 0) {
                        Calendar now = Calendar.getInstance();

                        int seconds = filterInterval * -1;
                        now.add(Calendar.SECOND, seconds);

                        long filterSecs = now.getTime().getTime() / 1000;

                        query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > "+ filterSecs +" ) ");
                    }


            }
        }

        else {
            query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
        }

        // with no date range and no completed tasks, only take tasks without due and start dates

        if (dueFrom == null && dueTo == null && !completed) {

            if (useProjectDate) {

                query.append(" AND ( ");

                query.append( " ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0 ) ) ");

                query.append( " OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ) ");

                query.append( " ) ");

            } else {
                query.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ");
            }
        }

        //**** filter by Lists
        String liststring = TodoList.Companion.sqlListFilterStringForList(listToUse, useProjectDate);
        // The list fragment is appended as returned and receives useProjectDate, so it can vary
        // with whether focus-list subtasks are included.
        query.append(liststring);

        // filterTask sql to tasks list
        User currentUser = TodoApp.getCurrentUser();
        String userFilterSql = userFilterSQLString( currentUser );
        query.append(userFilterSql);

        String contextSql =  TodoContext.Companion.sqlFilterStringForContext(context);
        query.append(contextSql);

        // get sql for tags
        Boolean or = false;
        // or is a local Boolean passed by value, so the tag helper cannot reassign it. It is still
        // false when the exclusion loop below reuses it as its first-item flag.
        String tagSql = Tag.Companion.sqlFilterStringForTag(tags, or);

        query.append(tagSql);

        // if we need to exclude any records
        if (excludedIds.size() > 0) {

            // Each excluded id gets its own ? and bound argument, after any parent id. For
            // example, ["a","b"] gives NOT IN ( ?, ?) with args [parentId, "a", "b"], or ["a","b"]
            // when there is no parent. An empty list adds nothing.
            query.append(" AND (" +  Constants.COLUMN_TASK_ID + " NOT IN ( ");

            for (int i = 0; i < excludedIds.size(); i++) {

                String exclId = excludedIds.get(i);

                if (or) {
                    query.append(", ");
                } else {
                    or = true;
                }
                query.append("?");
                queryArgs.add(exclId);
            }
            query.append(") )");
        }

        // Ties in priority are broken by name, ascending.
        query.append(" order by priority, name asc  ");

        // limit
        if (limit > 0) {
            // A limit of zero or less means no LIMIT. The value is an int, so appending it inline
            // adds only digits.
            query.append( " LIMIT ");
            query.append( limit );
        }

        // rawQuery binds queryArgs to the placeholders in order, so the number of arguments must
        // match the ? marks appended above.
        Cursor c =  db.rawQuery( query.toString(), queryArgs.toArray(new String[0]) );

        return c;
    }


    /**
     * This method takes the same filters and has the same preconditions as listToday2. It differs
     * in the columns it selects, in its date window and in ordering by local due date. A non-null
     * queryListId again overrides list.
     */
    public static Cursor listTodayOverdue(Date fromDate, Date dueFrom, Date dueTo, Boolean completed, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean includeStart, int limit, ArrayList<String> excludedIds, boolean starredOnly, String queryListId, String queryParentId ) {

        long fromSecs = fromDate.getTime() / 1000;

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        Boolean useProjectDate = false;

        StringBuilder query = new StringBuilder();
        // values bound to the query's ? placeholders, in order
        ArrayList<String> queryArgs = new ArrayList<>();

        // today's midnight in seconds
        long todayMidnightSec = APDate.todayMidnight().getTime() / 1000;

        query.append("SELECT ");
        query.append(" task_id,name ");
        // due1 is due_date converted from epoch seconds to a local YYYY-MM-DD string, which sorts
        // by date as text. The raw due_date is returned as well.
        query.append(" ,date(due_date, 'unixepoch','localtime') as due1,due_date  ");
        query.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        query.append(" from ");
        query.append(Constants.TABLE_TASKS + " tasks ");
        query.append(" WHERE ");

        if (queryParentId != null) {
            query.append( "(" + Constants.COLUMN_PARENT_ID + " = ?) AND " );
            queryArgs.add(queryParentId);
        }

        TodoList listToUse;
        if (queryListId !=null) {
            listToUse = TodoList.Companion.getList(queryListId);
        } else {
            listToUse = list;
        }

        // get smartlist query items to be included
        if (listToUse instanceof SmartList) {
            try {
                String smartListFilter = TodoList.Companion.sqlWhereStatementForSmartList2( (SmartList) listToUse);
                if (!smartListFilter.contains("()")) {
                    query.append("(" + smartListFilter + ") AND ");
                }

            } catch (JSONException e){
                Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
            }
        }
        query.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

        // if its the focus List and we want subtasks of parents shown
        Boolean includeSubtasks = false;
        if (listToUse == TodoListFocus.sharedInstance()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
            includeSubtasks = preferences.getBoolean("FocusListSubtasks",false);
        }

        if ( starredOnly  )
            query.append(" AND (starred != 0) ");

        if  (!includeSubtasks ) {
            query.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
        } else {
            useProjectDate = true;
        }

        //append the date ranges, dueFrom and dueTo
        StringBuilder dateClauses = new StringBuilder();
        StringBuilder startDateClause = new StringBuilder();

        if (dueFrom != null) {

            long durFromSecs = dueFrom.getTime() / 1000;
            if (useProjectDate) {
                dateClauses.append( " ( ( ( type=1)   ) ");
                dateClauses.append( " OR ( ( type!=1 )  ) ) ");
            } else {
                startDateClause.append ( "  due_date >= " + fromSecs );
            }
        }

        if (dueTo != null) {
            long durToSecs = dueTo.getTime() / 1000;

            if (useProjectDate) {

                if (dateClauses.length() > 0) {
                    dateClauses.append( " AND ");
                }
                // Under useProjectDate, type=1 rows are bounded on project_due_date and other rows
                // on due_date, each strictly before dueTo.
                dateClauses.append( " ( ( ( type=1) AND project_due_date < " + durToSecs + " ) " );
                dateClauses.append( " OR ( (type!=1) AND due_date < " + durToSecs + " ) ) ");

                // if include start dates
                if (includeStart) {
                    startDateClause.append( " ( ( ( type=1) AND project_start_date < " + durToSecs + " AND project_start_date > 0 )");
                    startDateClause.append( " OR ( ( type!=1) AND start_date < " + durToSecs + " AND start_date > 0 ) )");
                }
            } else {

                if (dateClauses.length() > 0) {
                    dateClauses.append( " AND ");
                    dateClauses.append( "due_date < " + durToSecs );
                }

                if (includeStart) {
                    startDateClause.append( " AND " );
                    startDateClause.append( " start_date > 0.0 AND start_date <= " + todayMidnightSec + " )  OR ");
                    startDateClause.append( " ( due_date <" + durToSecs + " AND ");
                    startDateClause.append( Constants.COLUMN_START_DATE + " = 0  OR "  +  Constants.COLUMN_START_DATE + " IS NULL ");
                }
            }
        }

        // add dateRange item to-dos
        if (dateClauses.length() > 0 || startDateClause.length() > 0) {
            query.append(" AND ( ");

            if (dateClauses.length() > 0) {
                query.append(" (");
                query.append( dateClauses.toString());
                query.append( " ) ");
            }

            if (startDateClause.length() > 0) {
                if (dateClauses.length() > 0) {
                    query.append( " OR " );
                }

                query.append(" (");
                query.append( startDateClause.toString());
                query.append( " ) ");
            }

            query.append( " ) ");
        }

        // completed only
        if (completed) {

            Context appContext = TodoApp.getContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

            //  check if the focus list because it can have a time limit
            if (listToUse == TodoListFocus.sharedInstance()) {
                long completedSecs = 0;
                if (preferences.contains("FocusListCompleted")){
                    String aString = preferences.getString("FocusListCompleted",appContext.getString(R.string.two_days_value));
                    completedSecs = Long.parseLong(aString);
                }

                if (completedSecs > 0 ) {
                    Date now = APDate.deNormalizeDate(new Date());
                    long nowSecs = now.getTime() / 1000;

                    completedSecs = nowSecs - completedSecs;

                    query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > "+ completedSecs +") ");

                } else {
                    query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
                }

            } else  {

                String aString = preferences.getString("CompletedTasksFilter", appContext.getString(R.string.two_weeks_value));
                int filterInterval = Integer.parseInt(aString);

                if (filterInterval > 0) {
                    Calendar now = Calendar.getInstance();

                    int seconds = filterInterval * -1;
                    now.add(Calendar.SECOND, seconds);

                    long filterSecs = now.getTime().getTime() / 1000;

                    query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > "+ filterSecs +" ) ");
                }


            }
        }

        else {
            query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
        }

        // with no date range and no completed tasks, only take tasks without due and start dates

        if (dueFrom == null && dueTo == null && !completed) {

            if (useProjectDate) {

                query.append(" AND ( ");

                query.append( " ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0 ) ) ");

                query.append( " OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ) ");

                query.append( " ) ");

            } else {
                query.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ");
            }
        }

        //**** filter by Lists
        String liststring = TodoList.Companion.sqlListFilterStringForList(listToUse, useProjectDate);
        query.append(liststring);

        // filterTask sql to tasks list
        User currentUser = TodoApp.getCurrentUser();
        String userFilterSql = userFilterSQLString( currentUser );
        query.append(userFilterSql);

        String contextSql =  TodoContext.Companion.sqlFilterStringForContext(context);
        query.append(contextSql);

        // get sql for tags
        Boolean or = false;
        String tagSql = Tag.Companion.sqlFilterStringForTag(tags, or);

        query.append(tagSql);

        // if we need to exclude any records
        if (excludedIds.size() > 0) {

            query.append(" AND (" +  Constants.COLUMN_TASK_ID + " NOT IN ( ");

            for (int i = 0; i < excludedIds.size(); i++) {

                String exclId = excludedIds.get(i);

                if (or) {
                    query.append(", ");
                } else {
                    or = true;
                }
                query.append("?");
                queryArgs.add(exclId);
            }
            query.append(") )");
        }

        // Sorting by the day string groups tasks by local due day, oldest first. A due_date of 0
        // maps to 1970-01-01 and sorts first. Order within one day is not defined.
        query.append(" order by due1 ");

        // limit
        if (limit > 0) {
            // A limit of zero or less leaves the result unlimited.
            query.append( " LIMIT ");
            query.append( limit );
        }

        // The cursor stays open for the caller, which must close it after reading task_id, name,
        // due1, due_date and listid.
        Cursor c =  db.rawQuery( query.toString(), queryArgs.toArray(new String[0]) );

        return c;
    }



}
