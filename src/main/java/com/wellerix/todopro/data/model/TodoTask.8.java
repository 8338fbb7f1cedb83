/*
 * Builds raw SQLite SELECT statements over the tasks table and returns the resulting Cursor for
 * task list screens. Both static methods grow one WHERE clause in the same order: an optional
 * parent filter, the smart list's own where clause, the deleted filter, subtask handling, date and
 * completion conditions, then user, context, tag and exclusion filters, and finally the list
 * filter and ORDER BY. tasksWithDateRange serves due-date views and picks its ordering from the
 * list's sort type or a stored preference. tasksComp2FirstWeeks serves completed-task views
 * bounded by completion-date ranges. Each call uses the shared writable database from
 * DatabaseHelper, and the caller must close the returned Cursor.
 */
package com.wellerix.todopro.data.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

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
     * Read only by the sort-type -1 branch of tasksWithDateRange; every use checks for null first,
     * so no preference-based ORDER BY is added while it is unset.
     */
    private static WellerixPref wellerixPref;

    /**
     * Due bounds are compared as epoch seconds, from inclusive and to exclusive. Any null date
     * skips that bound. excludedTaskIds must be non-null, and a limit of zero or less adds no
     * LIMIT.
     */
    public static Cursor tasksWithDateRange(Date dueFrom, Date dueTo, Boolean completed, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean includeStartDates, int limit, ArrayList<String> excludedTaskIds, boolean showTasksOnly, String listId,String parentId, boolean showCompleted, boolean showSubtask) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        StringBuilder sql = new StringBuilder();
        // The listid column replaces a null list_id with a fixed literal id, so every row carries
        // a non-null list key.
        sql.append("SELECT "+ TaskTable.getTASK_TABLE_COLUMNS()+" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        // These correlated subqueries yield null when a task has no notification. The ORDER BY
        // clauses test for null to put tasks without a notification after those with one.
        sql.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        sql.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
        sql.append(" from " + Constants.TABLE_TASKS+ " tasks ");

        // The completed view wraps the whole filter in parentheses
        if(showCompleted){
            // This parenthesis is closed only in the showCompleted branch near the end, so both
            // places must change together.
            sql.append(" WHERE  ( ");
        }else {
            sql.append(" WHERE   ");
        }

        // Every optional prefix ends in "AND " because the deleted condition is always appended
        // after it, which keeps the clause well formed.
        if (parentId != null) {
            sql.append("("+Constants.COLUMN_PARENT_ID+" = "+DatabaseUtils.sqlEscapeString(parentId)+") AND ");
        }
        
        TodoList aList = null;
        // An explicit listId overrides the passed list. The chosen list then drives the smart-list
        // filter, the focus checks, the list filter and the sort type.
        if (listId != null) {
            aList = TodoList.Companion.getList(listId);
        } else {
            aList = list;
        }

        if (aList instanceof SmartList) {
            try {
                String smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList)aList );
                // A where string that contains "()" is treated as having no conditions and is left
                // out. On a JSONException the smart list's own filter is simply dropped and the
                // message is logged.
                if (!smartListWhere.contains("()")) {
                    sql.append("(" + smartListWhere + ") AND ");
                }

            } catch (JSONException e) {
                android.util.Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
            }
        }

        sql.append(" ("+Constants.COLUMN_DELETED + " = 0  OR "+Constants.COLUMN_DELETED + " IS NULL ) ");
        Boolean showProjectItems = false;
        // This is an identity check against the focus singleton, so only that exact instance reads
        // the FocusListSubtasks preference.
        if (aList == TodoListFocus.sharedInstance()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
            showProjectItems = preferences.getBoolean("FocusListSubtasks", false);
        }
        if (showTasksOnly) {
            sql.append(" AND (starred != 0) ");
        }
        Boolean showProjects = false;
        // Subtasks are kept when the focus preference or showSubtask is set. Otherwise only
        // top-level rows with no parent are returned.
        if (showProjectItems || showSubtask) {
            showProjects = true;
        } else {
            sql.append(" AND ("+Constants.COLUMN_PARENT_ID+" IS NULL ) ");
        }
        StringBuilder duedatesql = new StringBuilder();
        StringBuilder startdatesql = new StringBuilder();

        // When subtasks are shown, rows of type 1 are tested on project_due_date and all other
        // rows on due_date.
        if (dueFrom != null) {
            long dueFromTimestamp = dueFrom.getTime() / 1000;
            if (showProjects) {
                duedatesql.append(" ( ( ( type=1) AND project_due_date >= " + dueFromTimestamp + " ) ");
                duedatesql.append(" OR ( ( type!=1 ) AND due_date >= " + dueFromTimestamp + " ) ) ");
            } else {
                duedatesql.append(" due_date >= " + dueFromTimestamp);
            }
        }
        if (dueTo != null) {
            long dueToTimestamp = dueTo.getTime() / 1000;
            if (showProjects) {
                if (duedatesql.length() >  0) {
                    duedatesql.append(" AND ");
                }
                duedatesql.append(" ( ( ( type=1) AND project_due_date < " + dueToTimestamp + " ) ");
                duedatesql.append(" OR ( (type!=1) AND due_date < " + dueToTimestamp + " ) ) ");

                // Start dates count only when dueTo is set and subtasks are shown. Because they
                // are ORed with the due fragment below, a task whose start date falls before dueTo
                // matches even if its due date is out of range.
                if (includeStartDates) {
                    startdatesql.append(" ( ( ( type=1) AND project_start_date < "+dueToTimestamp+" AND project_start_date > 0 )");
                    startdatesql.append(" OR ( ( type!=1) AND start_date < "+dueToTimestamp+" AND start_date > 0 ) )");
                }

            } else {
                if (duedatesql.length() >  0) {
                    duedatesql.append(" AND ");
                }
                duedatesql.append("due_date < " + dueToTimestamp);
            }
        }

        // For example, with showProjects false and both bounds F and T set, this appends " AND (
        // ( due_date >= F AND due_date < T ) ) ".
        if ((duedatesql.length() > 0) || (startdatesql.length() > 0)) {
            sql.append(" AND ( ");
            if (duedatesql.length() > 0) {
                sql.append(" (");
                sql.append(duedatesql.toString());
                sql.append(" ) ");
            }
            if (startdatesql.length() > 0) {
                if (duedatesql.length() > 0) {
                    sql.append(" OR ");
                }
                sql.append(" (");
                sql.append(startdatesql.toString());
                sql.append(" ) ");
            }
            sql.append(" ) ");
        }

        boolean isAndCompletedFlag = completed;
        String completedOrderBy = " sort_order ASC";
        if (completed) {
            Context context1 = TodoApp.getContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context1);
            if (aList == TodoListFocus.sharedInstance()) {
                long days = 0;
                // The preference is stored as a string. If it is absent, days stays 0 and only
                // incomplete rows (completion_date = 0) pass. A non-numeric value throws
                // NumberFormatException.
                if (preferences.contains("FocusListCompleted")) {
                    days = Long.parseLong(preferences.getString("FocusListCompleted", context1.getString(R.string.two_days_value)));
                }

                if (days <= 0) {
                    sql.append(" AND ("+Constants.COLUMN_COMPLETION_DATE+" = 0 ) ");
                } else {
                    // The cutoff is the seconds value of deNormalizeDate(now) minus the preference
                    // value. When it applies, the ordering switches to newest completion first.
                    long completedTime = APDate.deNormalizeDate(new Date()).getTime() / 1000 - days;
                    sql.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > "+completedTime+") ");
                    completedOrderBy = " completion_date DESC, priority, name ";
                }
            } else {
                sql.append(" AND ("+Constants.COLUMN_COMPLETION_DATE+" > 0 ) ");
                sql.append(" OR (list_id IS NULL) OR (list_id = '') ");
                completedOrderBy = " completion_date DESC, priority, name ";
            }
        } else {
            sql.append(" AND ("+Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
        }

        // With no date bounds and no completed flag, only undated tasks are returned. For type 1
        // rows this requires both project dates to be 0, and for other rows both task dates to be
        // 0.
        if (dueFrom == null && dueTo == null && !isAndCompletedFlag) {
            if (showProjects) {
                sql.append(" AND ( ");
                sql.append(" ( ("+Constants.COLUMN_TYPE + "=1) AND ("+Constants.COLUMN_PROJECT_DUE_DATE+" = 0 AND "+Constants.COLUMN_PROJECT_START_DATE+" = 0 ) ) ");
                sql.append(" OR ( ("+Constants.COLUMN_TYPE + "!=1) AND ("+Constants.COLUMN_DUE_DATE+" = 0 AND "+Constants.COLUMN_START_DATE+" = 0 ) ) ");
                sql.append(" ) ");
            } else {
                sql.append(" AND ("+Constants.COLUMN_DUE_DATE + " = 0  )");
            }
        }


        // This is computed here but appended only together with whichever ORDER BY is chosen
        // below.
        String sort_sql = TodoList.Companion.sqlListFilterStringForList(aList, showProjects);

        sql.append(userFilterSQLString(TodoApp.getCurrentUser()));
        sql.append(TodoContext.Companion.sqlFilterStringForContext(context));
        sql.append(Tag.Companion.sqlFilterStringForTag(tags, false));

        // Each id is quoted with sqlEscapeString, and the first flag puts commas only between ids.
        // For example, ids a and b yield " NOT IN ( 'a', 'b') )" after the task id column.
        if (excludedTaskIds.size() > 0) {
            sql.append(" AND ("+Constants.COLUMN_TASK_ID+" NOT IN ( ");
            boolean first = false;
            for (int i = 0; i < excludedTaskIds.size(); i++) {
                String taskId = excludedTaskIds.get(i);
                if (first) {
                    sql.append(", ");
                } else {
                    first = true;
                }
                sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(taskId)));
            }
            sql.append(") )");
        }
        if (limit > 0) {
            sql.append(" LIMIT ");
            sql.append(limit);
        }
        // This closes the group opened at the top and then requires completion_date <> 0 outside
        // it.
        if(showCompleted) {
            sql.append(" ) and (completion_date <>0)");
            sql.append(sort_sql);
            sql.append(" order by " + completedOrderBy);

        } else {

            // A sort type of -1 falls back to the sort order from the preferences
            if(aList.getSortType()==-1){
                if(wellerixPref!=null && wellerixPref.getTaskSortOrder() == 0){
                    sql.append(sort_sql);
                    // The order is due1, then higher priority, then tasks with a notification
                    // trigger sorted by trigger date, then sort_order, tasks with a notification,
                    // and name.
                    sql.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");

                }else if(wellerixPref!=null && wellerixPref.getTaskSortOrder() == 2){
                    sql.append(sort_sql);
                    sql.append(" order by name COLLATE NOCASE");
                }else if(wellerixPref!=null && wellerixPref.getTaskSortOrder() == 1){
                    sql.append(sort_sql);
                    sql.append(" order by priority, due1  desc, " + "sort_order, name asc ");
                }
            }else if(aList.getSortType()==0){
                sql.append(sort_sql);
                sql.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");

            }else if(aList.getSortType()==2){
                sql.append(sort_sql);
                sql.append(" order by name COLLATE NOCASE");
            }else if(aList.getSortType()==1){
                sql.append(sort_sql);
                sql.append(" order by priority, due1  desc, " + "sort_order, name asc  ");
            }



        }

        // No bind arguments are used. Every value is inlined, with string ids quoted through
        // sqlEscapeString and dates written as numbers.
        Cursor cursor = db.rawQuery(sql.toString(), null);
        return cursor;
    }

    /**
     * Returns completed-task views. Unlike tasksWithDateRange, it always wraps the filter in
     * parentheses and always requires completion_date <> 0. When completed is set, dueFrom and
     * dueTo bound completion_date rather than due dates, and includeStartDates is not used.
     * datesfilterbeanArray and excludedTaskIds must be non-null.
     */
    public static Cursor tasksComp2FirstWeeks(Date dueFrom, Date dueTo, Boolean completed, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean includeStartDates, int limit, ArrayList<String> excludedTaskIds, boolean showTasksOnly, String listId, String parentId, ArrayList<DatesFilterBean> datesfilterbeanArray) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT "+ TaskTable.getTASK_TABLE_COLUMNS()+" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        sql.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        sql.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
        sql.append(" from " + Constants.TABLE_TASKS+ " tasks ");


        // This opening parenthesis always pairs with the closing one appended just before ORDER
        // BY.
        sql.append(" WHERE  ( ");

        if (parentId != null) {
            sql.append("("+Constants.COLUMN_PARENT_ID+" = "+DatabaseUtils.sqlEscapeString(parentId)+") AND ");
        }

        TodoList aList = null;
        if (listId != null) {
            aList = TodoList.Companion.getList(listId);
        } else {
            aList = list;
        }

        if (aList instanceof SmartList) {
            try {
                String smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList)aList );
                if (!smartListWhere.contains("()")) {
                    sql.append("(" + smartListWhere + ") AND ");
                }

            } catch (JSONException e) {
                android.util.Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
            }
        }

        sql.append(" ("+Constants.COLUMN_DELETED + " = 0  OR "+Constants.COLUMN_DELETED + " IS NULL ) ");
        Boolean showProjectItems = false;
        if (aList == TodoListFocus.sharedInstance()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
            showProjectItems = preferences.getBoolean("FocusListSubtasks", false);
        }
        if (showTasksOnly) {
            sql.append(" AND (starred != 0) ");
        }
        Boolean showProjects = false;
        // There is no showSubtask parameter here, so only the focus preference can keep subtasks.
        if (showProjectItems ) {
            showProjects = true;
        } else {
            sql.append(" AND ("+Constants.COLUMN_PARENT_ID+" IS NULL ) ");
        }

        boolean isAndCompletedFlag = completed;
        // This is the default order for incomplete rows: notified tasks first by trigger, then
        // notified ids, then sort_order.
        String focusListCompleteSQLOrderBy = " CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, sort_order ASC";
        if (completed) {
            Context context1 = TodoApp.getContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context1);

            // Both bounds are inclusive here. For example, from 1000 s and to 2000 s keeps
            // completion_date values between 1000 and 2000.
            if (dueFrom != null && dueTo != null) {

                long fromTimeStamp = dueFrom.getTime() / 1000;
                long toTimeStamp = dueTo.getTime() / 1000;
                sql.append( " AND ((" + Constants.COLUMN_COMPLETION_DATE + " >= "+fromTimeStamp+" ) AND ( "+ Constants.COLUMN_COMPLETION_DATE + " <= "+toTimeStamp+" )) ");
                focusListCompleteSQLOrderBy = " completion_date DESC, priority, sort_order, name ";

            } else if (aList == TodoListFocus.sharedInstance()) {
                long days = 0;
                if (preferences.contains("FocusListCompleted")) {
                    days = Long.parseLong(preferences.getString("FocusListCompleted", context1.getString(R.string.two_days_value)));
                }

                if (days <= 0) {
                    sql.append(" AND ("+Constants.COLUMN_COMPLETION_DATE+" = 0 ) ");
                } else {
                    long completedTime = APDate.deNormalizeDate(new Date()).getTime() / 1000 - days;
                    sql.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > "+completedTime+") ");
                    focusListCompleteSQLOrderBy = " completion_date DESC, priority, sort_order, name ";
                }

            } else {
                // CompletedTasksFilter is parsed as an int. A positive value sets a lower bound
                // computed back from the current time with Calendar, while zero or less adds no
                // bound. A non-numeric value throws.
                int days = Integer.parseInt(preferences.getString("CompletedTasksFilter", context1.getString(R.string.two_weeks_value)));
                if (days > 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.SECOND, days * -1);
                    long completedDaysAgo = cal.getTime().getTime() / 1000;
                    sql.append(" AND ("+Constants.COLUMN_COMPLETION_DATE+" > "+completedDaysAgo+" ) ");
                }
                focusListCompleteSQLOrderBy = " completion_date DESC, priority, sort_order, name ";
            }
        } else {
            sql.append(" AND ("+Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
        }

        if (dueFrom == null && dueTo == null && !isAndCompletedFlag) {
            if (showProjects) {
                sql.append(" AND ( ");
                sql.append(" ( ("+Constants.COLUMN_TYPE + "=1) AND ("+Constants.COLUMN_PROJECT_DUE_DATE+" = 0 AND "+Constants.COLUMN_PROJECT_START_DATE+" = 0 ) ) ");
                sql.append(" OR ( ("+Constants.COLUMN_TYPE + "!=1) AND ("+Constants.COLUMN_DUE_DATE+" = 0 AND "+Constants.COLUMN_START_DATE+" = 0 ) ) ");
                sql.append(" ) ");
            } else {
                // Without subtasks, both due_date and start_date must be 0 here, which is stricter
                // than the due-only check in tasksWithDateRange.
                sql.append(" AND ("+Constants.COLUMN_DUE_DATE + " = 0 AND "+Constants.COLUMN_START_DATE+" = 0 ) ");
            }
        }


        String sort_sql = TodoList.Companion.sqlListFilterStringForList(aList, showProjects);

        // Here the list filter is appended before the user, context and tag fragments, not after
        // them as in tasksWithDateRange.
        sql.append(sort_sql);
        sql.append(userFilterSQLString(TodoApp.getCurrentUser()));
        sql.append(TodoContext.Companion.sqlFilterStringForContext(context));
        sql.append(Tag.Companion.sqlFilterStringForTag(tags, false));

        if (excludedTaskIds.size() > 0) {
            sql.append(" AND ("+Constants.COLUMN_TASK_ID+" NOT IN ( ");
            boolean first = false;
            for (int i = 0; i < excludedTaskIds.size(); i++) {
                String taskId = excludedTaskIds.get(i);
                if (first) {
                    sql.append(", ");
                } else {
                    first = true;
                }
                sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(taskId)));
            }
            sql.append(") )");
        }

        // Completion date must fall within one of the given ranges
        if (datesfilterbeanArray.size() > 0) {
            sql.append(" AND ( ");
            for(int i = 0 ;i<datesfilterbeanArray.size();i++) {
                sql.append("  (completion_date >=" +  datesfilterbeanArray.get(i).getStart() + "  AND completion_date <=" +  datesfilterbeanArray.get(i).getEnd()  + " ) ");
                if(i < datesfilterbeanArray.size() - 1){
                    sql.append(" OR ");
                }
            }
            sql.append(" ) ");

        }

        if (limit > 0) {
            sql.append(" LIMIT ");
            sql.append(limit);
        }

         // The group closes here, and completion_date <> 0 sits outside it, so incomplete rows
         // never appear whatever flags are passed.
         sql.append(" ) and (completion_date <>0)");
          sql.append(" order by " + focusListCompleteSQLOrderBy);

        Cursor cursor = db.rawQuery(sql.toString(), null);
        return cursor;
    }

}
