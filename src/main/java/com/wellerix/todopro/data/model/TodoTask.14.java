/*
 * Builds and runs SQLite queries over the tasks table for smart-list views, and checks a smart
 * list's JSON filter for a due-date type of "any". Each query method turns a SmartList's settings
 * and a day window into raw SQL text and returns the Cursor from rawQuery. The builders follow one
 * order: a date clause, then subtask, completion and deletion filters, then the smart list's own
 * WHERE fragment, then one exclusion per active-list entry, then an ORDER BY that closes the group
 * opened by the deletion filter. A chain of string replacements then strips empty groups and
 * dangling AND tokens before the SQL runs.
 */
package com.wellerix.todopro.data.model;

import android.database.Cursor;
import android.util.Log;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.activelist.ActiveLstBean;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoTask extends TodoObject {
    /**
     * Shared by all callers: todayQuery and tasksForSmartListDuedate each assign a new WellerixPref
     * to it, and it is read only when the smart list's sort type is -1.
     */
    private static WellerixPref wellerixPref ;
    /**
     * Returns true only when the first filter group that has a dueDate with a "type" key gives the
     * type "any", ignoring case; for example {"filterGroups":[{"dueDate":"{\"type\":\"any\"}"}]}
     * yields true.
     */
    public static boolean isAnyDate(SmartList smartList) {

        try {

            // A smart list with no JSON filter has no due-date rule at all, so the method falls
            // through to false.
            if (smartList.jsonFilterString != null) {
                JSONObject parent = new JSONObject(smartList.jsonFilterString);
                if (!parent.isNull("filterGroups")) {
                    JSONArray filterGroups = parent.getJSONArray("filterGroups");
                    for (int j = 0; j < filterGroups.length(); j++) {
                        JSONObject group = filterGroups.getJSONObject(j);
                        if (!group.isNull("dueDate")) {
                            String dueDateStr = group.getString("dueDate");
                            // The dueDate value is read as a string and parsed again, so it must
                            // itself hold JSON text; if it does not, the JSONException lands in
                            // the catch below.
                            JSONObject dueDateJson = new JSONObject(dueDateStr);//{"type":"any"}
                            if (!dueDateJson.isNull("type")) {
                                String dueTypeStr = dueDateJson.getString("type");
                                // The first group whose dueDate carries a type settles the answer,
                                // so later groups are never examined; a group without a type is
                                // skipped and the loop goes on.
                                if (dueTypeStr.equalsIgnoreCase("any")) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Malformed filter JSON is only logged, and the method then reports false.
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }

        return false;
    }

    
    /**
     * Builds its WHERE clause from todayStart and todayEnd alone; the subtask, completion and
     * deletion filters are written as fixed text instead of being read from the smart list, and
     * the result is ordered by priority and then name.
     */
    public static Cursor todayQuery3(SmartList smartList, int type, Date todayStart, Date todayEnd, boolean showFromListsWithIgnoreSetting) {
        // Date.getTime is in milliseconds while the due_date and start_date columns are compared
        // as seconds, so both bounds are divided by 1000; for example, 1700000000000 ms becomes
        // 1700000000.
        long todayStartDate = todayStart.getTime() / 1000;
        long todayEndDate = todayEnd.getTime() / 1000;
        StringBuilder query = new StringBuilder();
        // Rows whose list_id is null receive the fixed id string as listid, so every row carries a
        // non-null listid value.
        query.append("SELECT  task_id,name,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid from tasks tasks ");

        query.append(" WHERE  (( due_date >= " + todayStartDate);
        query.append(" AND start_date > 0 AND start_date < " + todayEndDate + " )");
        query.append(" OR  ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate );
        query.append(" AND start_date = 0  OR start_date IS NULL))");

        query.append(" AND (parent_id IS NULL ) AND (completion_date = 0 OR completion_date IS NULL) AND ( (deleted = 0  OR deleted IS NULL)");

        // This filters on the listid alias from the SELECT, which SQLite resolves in WHERE, so
        // null list ids are compared through their substituted value.
        query.append("  AND  listid != 'b1835b8c-1029-4b4d-97ac-676e0921e74b'  ");


        // The leading parenthesis closes the group opened by the deletion filter above, so it must
        // be the last condition text appended.
        query.append(" ) ORDER BY priority desc,  name asc ");
        String sql = query.toString();

        Cursor c = DatabaseHelper.getInstance().getWritableDatabase().rawQuery(sql, null);
        return c;
    }
    
    
    
    /**
     * Selects tasks whose due date, or start date when start dates are in use, falls before the
     * end of the given day, and orders them by due1, then priority and name. The smart list's
     * subtask, completion and filter settings and the active-list exclusions all apply.
     */
    public static Cursor todayQueryOverdue(SmartList smartList,int type, Date todayStart, Date todayEnd, boolean showFromListsWithIgnoreSetting) {
        long todayStartDate = todayStart.getTime() / 1000;
        long todayEndDate = todayEnd.getTime() / 1000;
        StringBuilder query = new StringBuilder();
        query.append("SELECT task_id,name ");

        // Maps a zero due date to 9999999999 in due1, so in the ascending ORDER BY due1 those rows
        // follow every task whose due_date is below that constant.
        query.append(" ,CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1, due_date ");
        query.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");

        query.append(" from ");
        query.append(Constants.TABLE_TASKS + " tasks ");
        query.append(" WHERE ");

        // With start dates enabled, a task qualifies through a start date before todayEndDate or
        // through a due date before it; the trailing AND expects the next clause to be appended.
        if (smartList.useTaskStartDates) {


            query.append( " ((  start_date > 0 AND start_date < " + todayEndDate + " )  OR " );
            query.append( " (  due_date <" + todayEndDate );
            query.append( " AND " + Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL)) AND " );
        } else {//due date only
            // A due date of 0 also satisfies due_date < todayEndDate, so undated tasks are
            // included here and end up last through due1.
            query.append( " ( due_date <" + todayEndDate + " )   AND ");
        }

        //handle subtask preference
        if (smartList.showSubtasks == false) {
            // With subtasks hidden, only tasks with no parent_id are returned.
            query.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND ");
        }

        if( smartList.jsonFilterString != null){//handle completion filters
            // When a JSON filter exists, the completion clause comes from the smart list's
            // completed-task setting; the true argument is passed unchanged to
            // queryForIncludeCompleted.
            query.append(queryForIncludeCompleted(smartList.completedTask(),true));
        } else {//default to 'not completed'
            // Without a JSON filter, only uncompleted tasks are returned, with a zero or null
            // completion_date counted as not completed.
            query.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");
        }

        // Opens a parenthesis that stays open through the smart-list filter and the active-list
        // exclusions; it is closed by the ORDER BY append.
        query.append(" AND ( (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");

        //handle the smart list filter

        try {
            // A null or empty fragment adds nothing, and so does any fragment containing "()",
            // such as "(())"; a JSONException is only logged, and the query then runs without the
            // smart list's own filter.
            String filter = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if(filter != null && filter.length() > 0 && !filter.contains("()")){
                query.append(" AND ");
                query.append(filter);
                query.append(" ");
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }

        //hide all lists that are in active list...
        ActiveListData activeListData = ActiveListData.instance(TodoApp.getContext());
        ArrayList<ActiveLstBean> activeLstList = activeListData.getCurrentActiveList();
        if (activeLstList != null && activeLstList.size() > 0) {
            for (int i = 0; i < activeLstList.size(); i++) {
                // Each active-list name is inserted as a string literal with single quotes
                // doubled, so a name O'Neil becomes 'O''Neil'; String.valueOf turns a null name
                // into the text null.
                query.append(" and not list_id='" + String.valueOf(activeLstList.get(i).getName()).replace("'", "''") + "'");
            }
        }
            // Closes the group opened by the deletion filter before ordering; any condition
            // appended after this line would fall outside that group.
            query.append(" ) ORDER BY  due1 ,priority desc , name asc");


        String sql = query.toString();

        // These replacements run over the whole assembled SQL text, removing empty parenthesised
        // groups and an empty list_id comparison along with their leading AND or OR.
        sql = sql.replace("  AND (())","");//if empty condition found
        sql = sql.replace(" OR (())","");//if empty condition found
        sql = sql.replace("AND  list_id != '' ","");//if empty list id condition found
        sql = sql.replace("AND ()","");//if ()
        sql = sql.replace("AND (())","");//if (())
        // Rewrites an AND left directly before the closing parentheses, which would otherwise
        // leave a connective with no operand.
        if(sql.contains("AND )  )")) {
            sql = sql.replace("AND )  )", " )  )");
        }

        // The returned Cursor belongs to the caller, who must close it; nothing here closes it.
        Cursor c = DatabaseHelper.getInstance().getWritableDatabase().rawQuery(sql, null);
        return c;
    }

    
    /**
     * Same assembly as todayQueryOverdue, but the date window is bounded on both sides by
     * todayStartDate and todayEndDate, there is no due1 column, and rows are ordered by priority
     * and then name.
     */
    public static Cursor todayQuery2(SmartList smartList,int type, Date todayStart, Date todayEnd, boolean showFromListsWithIgnoreSetting) {
        long todayStartDate = todayStart.getTime() / 1000;
        long todayEndDate = todayEnd.getTime() / 1000;
        StringBuilder query = new StringBuilder();
        query.append("SELECT task_id,name ");

        query.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        
        
        query.append(" from ");
        query.append(Constants.TABLE_TASKS + " tasks ");
        query.append(" WHERE ");

        if (smartList.useTaskStartDates) {


            // With start dates enabled, a task due on or after today's start qualifies if it has a
            // start date before today's end, or if its due date lies within today.
            query.append( " (( due_date >= " + todayStartDate);
            query.append( " AND start_date > 0 AND start_date < " + todayEndDate + " )");
            query.append( "  OR " );
            query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate );
            query.append( " AND " + Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL)) AND " );
        } else {//due date only
            // Due-date mode keeps only tasks with todayStartDate <= due_date < todayEndDate, so a
            // zero due date never matches here.
            query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate + " )   AND ");
        }

        //handle subtask preference
        if (smartList.showSubtasks == false) {
            query.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND ");
        }

        if( smartList.jsonFilterString != null){//handle completion filters
            // Same completion rule as the other builders: the smart list's setting when a JSON
            // filter exists, otherwise not completed.
            query.append(queryForIncludeCompleted(smartList.completedTask(),true));
        } else {//default to 'not completed'
            query.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");
        }

        query.append(" AND ( (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");

        //handle the smart list filter

        try {
            // Skips a fragment containing "()" for the same reason as in todayQueryOverdue, so a
            // smart list whose generated filter holds an empty group contributes no filter at all.
            String filter = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if(filter != null && filter.length() > 0 && !filter.contains("()")){
                query.append(" AND ");
                query.append(filter);
                query.append(" ");
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }

        //hide all lists that are in active list...
        ActiveListData activeListData = ActiveListData.instance(TodoApp.getContext());
        ArrayList<ActiveLstBean> activeLstList = activeListData.getCurrentActiveList();
        if (activeLstList != null && activeLstList.size() > 0) {
            for (int i = 0; i < activeLstList.size(); i++) {
                // Each active-list entry adds its own "and not list_id=" test inside the open
                // deletion group.
                query.append(" and not list_id='" + String.valueOf(activeLstList.get(i).getName()).replace("'", "''") + "'");
            }
        }
            // Closes the open group; unlike todayQuery, the sort here never depends on the smart
            // list's sort type or the stored preference.
            query.append(" ) ORDER BY priority desc , name asc");


        String sql = query.toString();

        sql = sql.replace("  AND (())","");//if empty condition found
        sql = sql.replace(" OR (())","");//if empty condition found
        sql = sql.replace("AND  list_id != '' ","");//if empty list id condition found
        sql = sql.replace("AND ()","");//if ()
        sql = sql.replace("AND (())","");//if (())
        if(sql.contains("AND )  )")) {
            sql = sql.replace("AND )  )", " )  )");
        }

        // The caller must close the returned Cursor.
        Cursor c = DatabaseHelper.getInstance().getWritableDatabase().rawQuery(sql, null);
        return c;
    }
    
    /**
     * Returns every column plus due1, day, listid, noti and noti2, with the date clause picked by
     * type. Types 0 to 4 are handled in both start-date and due-date modes; any other value
     * appends no date clause, and the query then begins with the next filter.
     */
    public static Cursor todayQuery(SmartList smartList,int type, Date todayStart, Date todayEnd, boolean showFromListsWithIgnoreSetting) {
        long todayStartDate = todayStart.getTime() / 1000;
        long todayEndDate = todayEnd.getTime() / 1000;
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");

        // The * follows due1, so callers receive all task columns after the computed due1 column.
        query.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1,*");

        // day is the local calendar date of due_date read as seconds since the epoch, so tasks on
        // the same day share a day value for ordering.
        query.append(" ,date(due_date, 'unixepoch','localtime') as day ");

        query.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");

       
        // These scalar subqueries look up the task's notification rows; noti is null when there is
        // none, and noti2 carries a trigger_date used in the ordering.
        query.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        query.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");

        query.append(" from ");
        query.append(Constants.TABLE_TASKS + " tasks ");
        query.append(" WHERE ");
        // Assigned before the ORDER BY decision reads it, so the stored sort order is read afresh
        // on each call.
        wellerixPref = new WellerixPref(TodoApp.getContext());


        if (smartList.useTaskStartDates) {
            //all tasks due today, tasks with start date in this range

            if (type == 0) {

                // Type 0 keeps tasks with a due date set before today's start; the due_date > 0.0
                // test excludes undated tasks.
                query.append( " ( due_date > 0.0 AND due_date < " + todayStartDate + " )  AND " );
            } else if (type == 1) {

                // Type 1 adds tasks due today or later that already have a start date before
                // today's end to those due within today.
                query.append( " (( due_date >= " + todayStartDate);
                query.append( " AND start_date > 0 AND start_date < " + todayEndDate + " )");
                query.append( "  OR " );
                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate );
                query.append( " AND " + Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL)) AND " );
            } else if (type == 2) {

                // Types 2 and 3 append the same clause: a start date must fall within today, not
                // merely before its end.
                query.append( " (( due_date >= " + todayStartDate);
                query.append( " AND start_date >= " + todayStartDate + " AND start_date < " + todayEndDate + " )");
                query.append( "  OR " );
                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate );
                query.append( " AND " + Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL)) AND " );
            } else if (type == 3) {

                query.append( " (( due_date >= " + todayStartDate);
                query.append( " AND start_date >= " + todayStartDate + " AND start_date < " + todayEndDate + " )");
                query.append( "  OR " );
                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate );
                query.append( " AND " + Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL)) AND " );
            } else if (type == 4) {

                // Type 4 keeps only tasks with a due date of 0.
                query.append( " ( due_date = 0) AND ");
            }


        } else {//due date only

            if (type == 0) {


                // In due-date-only mode, start_date is never consulted; types 1 to 3 all reduce to
                // the today window.
                query.append( " ( due_date > 0.0 AND due_date < " + todayStartDate + " )  AND ");
            } else if (type == 1) {

                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate + " )   AND ");
            } else if (type == 2) {


                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate + ") AND ");
            } else if (type == 3) {

                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate + ") AND ");
            } else if (type == 4) {

                query.append( " ( due_date = 0) AND ");
            }

        }


        //handle subtask preference
        if (smartList.showSubtasks == false) {
            query.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND ");
        }

        if( smartList.jsonFilterString != null){//handle completion filters
            query.append(queryForIncludeCompleted(smartList.completedTask(),true));
        } else {//default to 'not completed'
            query.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");
        }

        query.append(" AND ( (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");




        //handle the smart list filter

        try {
            String filter = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if(filter != null && filter.length() > 0 && !filter.contains("()")){
                query.append(" AND ");
                query.append(filter);
                query.append(" ");
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }

        //hide all lists that are in active list...
        ActiveListData activeListData = ActiveListData.instance(TodoApp.getContext());
        ArrayList<ActiveLstBean> activeLstList = activeListData.getCurrentActiveList();
        if (activeLstList != null && activeLstList.size() > 0) {
            for (int i = 0; i < activeLstList.size(); i++) {
                query.append(" and not list_id='" + String.valueOf(activeLstList.get(i).getName()).replace("'", "''") + "'");
            }
        }

       
        if(smartList.getSortType() == -1){
            if(wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderAlphabetically()){
                query.append(" ) ORDER BY name COLLATE NOCASE, due1, sort_order ");
            }
            else if(wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderPriorityDateAlpha()){
                query.append(" ) ORDER BY  priority DESC, due1 , sort_order, name COLLATE NOCASE  ");
            }
            else {
                // Default order: day first, then priority; within that, tasks with a noti2 trigger
                // date come before those without, ordered by trigger date, then by sort_order,
                // notification presence and name.
                query.append(" ) ORDER BY day, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, sort_order,CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
            }
        }
        else if(smartList.getSortType() == TodoList.Companion.getSortOrderAlphabetically()){
            query.append(" ) ORDER BY name COLLATE NOCASE, due1, sort_order ");
        }
        else if(smartList.getSortType() == TodoList.Companion.getSortOrderPriorityDateAlpha()){
            // This branch adds notification presence between sort_order and name, which the
            // matching preference-driven branch above does not.
            query.append(" ) ORDER BY  priority DESC, due1 , sort_order,CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name COLLATE NOCASE  ");
        }

        else {
            query.append(" ) ORDER BY day, priority desc ,CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, sort_order,CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
        }


        

        String sql = query.toString();

        // The same cleanup chain as in the other builders runs after the ORDER BY has been
        // appended.
        sql = sql.replace("  AND (())","");//if empty condition found
        sql = sql.replace(" OR (())","");//if empty condition found
        sql = sql.replace("AND  list_id != '' ","");//if empty list id condition found
        sql = sql.replace("AND ()","");//if ()
        sql = sql.replace("AND (())","");//if (())
        if(sql.contains("AND )  )")) {
            sql = sql.replace("AND )  )", " )  )");
        }

        // The caller must close the returned Cursor.
        Cursor c = DatabaseHelper.getInstance().getWritableDatabase().rawQuery(sql, null);
        return c;
    }

    /**
     * Produces the same SQL as todayQuery for the same inputs, and additionally logs the finished
     * statement before running it.
     */
    public static Cursor tasksForSmartListDuedate(SmartList smartList,int type, Date todayStart, Date todayEnd, boolean showFromListsWithIgnoreSetting) {
        long todayStartDate = todayStart.getTime() / 1000;
        long todayEndDate = todayEnd.getTime() / 1000;
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");

        // due1 turns a zero due date into 9999999999, so the due-based sorts below put undated
        // tasks after tasks with smaller due values.
        query.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1,*");

        query.append(" ,date(due_date, 'unixepoch','localtime') as day ");
        
        query.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");

        query.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        query.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");

        query.append(" from ");
        query.append(Constants.TABLE_TASKS + " tasks ");
        query.append(" WHERE ");
        // Resets the shared preference holder that the sort-type -1 branch below reads.
        wellerixPref = new WellerixPref(TodoApp.getContext());


        // Type selects the date window exactly as in todayQuery; a type outside 0 to 4 leaves the
        // query without any date restriction.
        if (smartList.useTaskStartDates) {
            //all tasks due today, tasks with start date in this range

            if (type == 0) {
               
                // Type 0 covers tasks with a set due date before the start of the given day.
                query.append( " ( due_date > 0.0 AND due_date < " + todayStartDate + " )  AND " );
            } else if (type == 1) {
                
                query.append( " (( due_date >= " + todayStartDate);
                query.append( " AND start_date > 0 AND start_date < " + todayEndDate + " )");
                query.append( "  OR " );
                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate );
                query.append( " AND " + Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL)) AND " );
            } else if (type == 2) {
                
                query.append( " (( due_date >= " + todayStartDate);
                query.append( " AND start_date >= " + todayStartDate + " AND start_date < " + todayEndDate + " )");
                query.append( "  OR " );
                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate );
                query.append( " AND " + Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL)) AND " );
            } else if (type == 3) {
                
                query.append( " (( due_date >= " + todayStartDate);
                query.append( " AND start_date >= " + todayStartDate + " AND start_date < " + todayEndDate + " )");
                query.append( "  OR " );
                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate );
                query.append( " AND " + Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL)) AND " );
            } else if (type == 4) {
                
                // Type 4 keeps only tasks that have no due date.
                query.append( " ( due_date = 0) AND ");
            }

            
        } else {//due date only

            if (type == 0) {
         

                query.append( " ( due_date > 0.0 AND due_date < " + todayStartDate + " )  AND ");
            } else if (type == 1) {
               
                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate + " )   AND ");
            } else if (type == 2) {
             
                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate + ") AND ");
            } else if (type == 3) {
               
                query.append( " ( due_date >= " + todayStartDate + " AND due_date <" + todayEndDate + ") AND ");
            } else if (type == 4) {
               
                query.append( " ( due_date = 0) AND ");
            }

        }


        //handle subtask preference
        if (smartList.showSubtasks == false) {
            // Hides subtasks when the smart list is set not to show them.
            query.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND ");
        }

        if( smartList.jsonFilterString != null){//handle completion filters
            // The completion rule follows the smart list's JSON filter when present and otherwise
            // defaults to uncompleted tasks.
            query.append(queryForIncludeCompleted(smartList.completedTask(),true));
        } else {//default to 'not completed'
            query.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");
        }
       
        // Opens the group that the ORDER BY append closes, so the filter and exclusions below must
        // be appended before it.
        query.append(" AND ( (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");



        //handle the smart list filter

        try {
            // An empty fragment, or one containing "()", leaves the query without the smart list's
            // own conditions.
            String filter = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if(filter != null && filter.length() > 0 && !filter.contains("()")){
                query.append(" AND ");
                query.append(filter);
                query.append(" ");
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }

        //hide all lists that are in active list...
        ActiveListData activeListData = ActiveListData.instance(TodoApp.getContext());
        ArrayList<ActiveLstBean> activeLstList = activeListData.getCurrentActiveList();
        if (activeLstList != null && activeLstList.size() > 0) {
            for (int i = 0; i < activeLstList.size(); i++) {
                // Single quotes in list names are doubled so each name stays within its SQL string
                // literal.
                query.append(" and not list_id='" + String.valueOf(activeLstList.get(i).getName()).replace("'", "''") + "'");
            }
        }
        

        // The ORDER BY choice here matches todayQuery branch for branch.
        if(smartList.getSortType() == -1){
            if(wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderAlphabetically()){
                query.append(" ) ORDER BY name COLLATE NOCASE, due1, sort_order ");
            }
            else if(wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderPriorityDateAlpha()){
                query.append(" ) ORDER BY  priority DESC, due1 , sort_order, name COLLATE NOCASE  ");
            }
            else {
                query.append(" ) ORDER BY day, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, sort_order,CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
            }
        }
        else if(smartList.getSortType() == TodoList.Companion.getSortOrderAlphabetically()){
            query.append(" ) ORDER BY name COLLATE NOCASE, due1, sort_order ");
        }
        else if(smartList.getSortType() == TodoList.Companion.getSortOrderPriorityDateAlpha()){
            query.append(" ) ORDER BY  priority DESC, due1 , sort_order,CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name COLLATE NOCASE  ");
        }

        else {
            query.append(" ) ORDER BY day, priority desc ,CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, sort_order,CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
        }
        

        String sql = query.toString();

        // Each replace removes every occurrence in the text, not just the first.
        sql = sql.replace("  AND (())","");//if empty condition found
        sql = sql.replace(" OR (())","");//if empty condition found
        sql = sql.replace("AND  list_id != '' ","");//if empty list id condition found
        sql = sql.replace("AND ()","");//if ()
        sql = sql.replace("AND (())","");//if (())
        if(sql.contains("AND )  )")) {
            sql = sql.replace("AND )  )", " )  )");
        }
        
        // Writes the full SQL, including interpolated dates and list names, to the log at error
        // level on every call.
        Log.e("taskListDuedate>>", ""+sql);
        // The caller owns the returned Cursor and must close it.
        Cursor c = DatabaseHelper.getInstance().getWritableDatabase().rawQuery(sql, null);
        return c;
    }

}
