package com.wellerix.todopro.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.activelist.ActiveLstBean;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.ui.tasks.DatesFilterBean;
import com.wellerix.todopro.util.APDate;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.json.JSONException;

public class TodoTask extends TodoObject {

    /**
     * Shared by all query methods: each one assigns a fresh WellerixPref before building its query,
     * and the completed-task methods read the task sort order from it when choosing the ORDER BY
     * clause.
     */
    private static WellerixPref wellerixPref;

    static Cursor overdueTasksForSmartList(SmartList smartList) {
        if(smartList.getName().contains("Work - Todo")) {
            Log.d("","");
        }
        StringBuilder sqlQuery = new StringBuilder();

        sqlQuery.append("SELECT ");
        sqlQuery.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1,*");
        sqlQuery.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        sqlQuery.append(" from ");
        sqlQuery.append(Constants.TABLE_TASKS);

        sqlQuery.append(" WHERE ");
        wellerixPref = new WellerixPref(TodoApp.getContext());
        boolean display_sub_Tasks = smartList.showSubtasks;
        sqlQuery.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");
        // Opens two parentheses: the inner one closes after the deleted check, while the outer one
        // stays open so the overdue, smart list and date-range clauses sit inside it, and is
        // closed only by the " ) ORDER BY" appended at the end; without that closing append the
        // SQL is unbalanced.
        sqlQuery.append(" AND ((" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");


        long now;
        GregorianCalendar date = new GregorianCalendar();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        // Current time in epoch seconds; adjusted due dates are compared against this value
        // directly.
        now = Calendar.getInstance().getTime().getTime() / 1000;

        int time_zone_offset = APDate.timeZoneOffset(null);
        sqlQuery.append(" AND (");
        // A non-project task is overdue once its adjusted due date is below now. When bit 1 of
        // flags is set the stored due_date is used as is; otherwise it is shifted by the row's
        // time_zone_offset minus the current offset plus 43170. For example due_date 1000, row
        // offset 3600 and current offset 0 give 1000 + 3600 + 43170 = 47770, which is then
        // compared with now.
        sqlQuery.append("(type!=1 AND(due_date > 0) AND ((due_date + (CASE 1 WHEN ((flags & 1) = 1) THEN 0 ELSE (time_zone_offset - " + time_zone_offset + " + 43170) END)) < " + now + ")) ");
        sqlQuery.append(" OR ");
        // Project rows (type 1) apply the same test to project_due_date, using bit 4 of flags
        // instead of bit 1.
        sqlQuery.append("(type=1 AND(project_due_date > 0) AND ((project_due_date + (CASE 1 WHEN ((flags & 4) = 4) THEN 0 ELSE (time_zone_offset - " + time_zone_offset + " + 43170) END)) < " + now + ")) ");
        sqlQuery.append(" )");

        try {
            // A result that is empty or contains an empty group "()" is skipped entirely, so no
            // stray AND is appended. A JSONException while building it is logged and the query
            // continues without the smart list filter.
            String sql = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (sql != null && sql.length() > 0) {
                if (sql.contains("()")) {

                } else {
                    sqlQuery.append(" AND ");
                    sqlQuery.append(sql);
                    sqlQuery.append(" ");
                }
            }

        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }
        // Each DatesFilterBean becomes an inclusive due_date range and the ranges are ORed inside
        // one group: beans [a,b] and [c,d] give AND ( (due_date >=a AND due_date <=b) OR (due_date
        // >=c AND due_date <=d) ). With no beans no group is added, so dates are not limited.
        int size = TodoApp.getDatesFilterBeans().size();
        if (size > 0) {
            sqlQuery.append(" AND ( ");
        }
        for (int i = 0; i < size; i++) {

            sqlQuery.append("  (due_date >=" + ((DatesFilterBean) TodoApp.getDatesFilterBeans().get(i)).getStart() + "  AND due_date <=" + ((DatesFilterBean) TodoApp.getDatesFilterBeans().get(i)).getEnd() + " ) ");
            if (i < size - 1) {
                sqlQuery.append(" OR ");
            }
        }
        if (size > 0) {
            sqlQuery.append(" ) ");
        }
        sqlQuery.append(" ) ORDER BY name COLLATE NOCASE, due1 ");

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // Strip empty filter fragments left behind by the smart list clause
        String sq1 = sqlQuery.toString().replace("  AND (())", "");
        sq1 = sq1.replace(" OR (())", "");
        sq1 = sq1.replace("AND  list_id != '' ", "");

        // A group opened and immediately followed by AND is invalid SQL; this drops the extra AND
        // and keeps the open parenthesis.
        if (sq1.contains("AND ( AND")) {
            sq1 = sq1.replace("AND ( AND", "AND ( ");
        }
        // Removes remaining empty groups together with their connector, so the WHERE clause keeps
        // only conditions that have content.
        sq1 = sq1.replace("AND (())", "");
        sq1 = sq1.replace("AND ()", "");
        sq1 = sq1.replace("OR ()", "");
        // An AND directly before two closing parentheses has no right operand; it is replaced by a
        // space so both closing parentheses remain.
        if (sq1.contains("AND )  )")) {
            sq1 = sq1.replace("AND )  )", " )  )");
        }
        Log.e("overDueSmartlist", "SmartList1:  " + smartList.getName() + sq1);
        // rawQuery runs the text as is with no bound arguments, so every value has already been
        // inlined into the SQL; the returned Cursor stays open for the caller to close.
        Cursor cursor = db.rawQuery(sq1, null);


        return cursor;
    }


    /**
     * Returns completed, undeleted tasks inside the completed-task window from preferences,
     * limited to the given completion_date ranges and sorted by the user's task sort order. A
     * negative priority means no priority filter; tasks in the current active lists are excluded.
     */
    static Cursor completedTasksNext15daysForSmartList(SmartList smartList, int priority, ArrayList<DatesFilterBean> filterBeans) {
        StringBuilder sqlQuery = new StringBuilder();

        sqlQuery.append("SELECT ");
        sqlQuery.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1,*");
        sqlQuery.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        sqlQuery.append(" from ");
        sqlQuery.append(Constants.TABLE_TASKS);

        sqlQuery.append(" WHERE ");
        wellerixPref = new WellerixPref(TodoApp.getContext());
        if (priority >= 0) {
            sqlQuery.append(" priority= " + priority + " AND ");
        }
        if (!smartList.showSubtasks) {
            // When the smart list hides subtasks, only rows with no parent id are kept.
            sqlQuery.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND ");
        }

        int completed_task_filter;
        // The CompletedTasksFilter preference is a string holding a number of seconds, with the
        // two_weeks_value resource as default; Integer.parseInt throws NumberFormatException if it
        // is not numeric.
        completed_task_filter = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getString("CompletedTasksFilter", TodoApp.getContext().getString(R.string.two_weeks_value)));
        if (completed_task_filter > 0) {
            Calendar cal = Calendar.getInstance();
            // The cutoff is now minus that many seconds, in epoch seconds: with a value of 86400
            // only tasks completed in the last day pass. A value of 0 or less adds no completion
            // clause here.
            cal.add(Calendar.SECOND, -(completed_task_filter));
            long now = cal.getTime().getTime() / 1000;
            sqlQuery.append("  (" + Constants.COLUMN_COMPLETION_DATE + " > " + now + " ) ");
        }
        // The outer parenthesis opened here stays open until the ORDER BY append below closes it.
        sqlQuery.append(" AND ((" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");

        try {
            String sql = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (sql != null && sql.length() > 0) {
                if (sql.contains("()")) {

                } else {
                    sqlQuery.append(" AND ");
                    sqlQuery.append(sql);
                    sqlQuery.append(" ");
                }
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }
        // Each current active list is excluded by comparing list_id with the bean's name; single
        // quotes are doubled so a name such as it's becomes 'it''s' inside the SQL literal.
        ArrayList<ActiveLstBean> activeLsts = ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();
        if (activeLsts != null && activeLsts.size() > 0) {
            for (int i = 0; i < activeLsts.size(); i++) {
                sqlQuery.append(" and not list_id='" + String.valueOf(activeLsts.get(i).getName()).replace("'", "''") + "'");

            }
        }
        // Completed tasks are matched on completion_date, not due_date; each range is inclusive at
        // both ends and the ranges are ORed together.
        int size = filterBeans.size();
        if (size > 0) {
            sqlQuery.append(" AND ( ");
            for (int i = 0; i < filterBeans.size(); i++) {
                sqlQuery.append("  (completion_date >=" + filterBeans.get(i).getStart() + "  AND completion_date <=" + filterBeans.get(i).getEnd() + " ) ");
                if (i < filterBeans.size() - 1) {
                    sqlQuery.append(" OR ");
                }
            }
            sqlQuery.append(" ) ");
        }
        // Alphabetical order sorts by name then due1; priority-date-alpha puts higher priority
        // first; any other setting sorts by due1 first, so undated tasks, whose due1 is
        // 9999999999, come last.
        if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderAlphabetically()) {
            sqlQuery.append(" ) ORDER BY name COLLATE NOCASE, due1 ");
        } else if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderPriorityDateAlpha()) {
            sqlQuery.append(" ) ORDER BY  priority DESC, " + "due1" + " , name COLLATE NOCASE  ");
        } else {
            sqlQuery.append(" ) ORDER BY due1, priority DESC, name COLLATE NOCASE ");
        }


        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // Same empty-fragment cleanup as the overdue query, without the "AND ( AND" step.
        String sq1 = sqlQuery.toString().replace("  AND (())", "");
        sq1 = sq1.replace(" OR (())", "");
        sq1 = sq1.replace("AND  list_id != '' ", "");
        sq1 = sq1.replace("AND (())", "");
        sq1 = sq1.replace("AND ()", "");
        sq1 = sq1.replace("OR ()", "");
        if (sq1.contains("AND )  )")) {
            sq1 = sq1.replace("AND )  )", " )  )");
        }
        Cursor cursor = db.rawQuery(sq1, null);


        return cursor;
    }


    /**
     * Same query as the overload above but with no completion_date ranges, so only the preference
     * window limits which completed tasks appear.
     */
    static Cursor completedTasksNext15daysForSmartList(SmartList smartList, int priority) {
        StringBuilder sqlQuery = new StringBuilder();

        sqlQuery.append("SELECT ");
        sqlQuery.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1,*");
        sqlQuery.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        sqlQuery.append(" from ");
        sqlQuery.append(Constants.TABLE_TASKS);

        sqlQuery.append(" WHERE ");
        wellerixPref = new WellerixPref(TodoApp.getContext());
        if (priority >= 0) {
            sqlQuery.append(" priority= " + priority + " AND ");
        }
        if (!smartList.showSubtasks) {
            sqlQuery.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND ");
        }

        int completed_task_filter;
        completed_task_filter = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getString("CompletedTasksFilter", TodoApp.getContext().getString(R.string.two_weeks_value)));
        if (completed_task_filter > 0) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, -(completed_task_filter));
            long now = cal.getTime().getTime() / 1000;
            sqlQuery.append("  (" + Constants.COLUMN_COMPLETION_DATE + " > " + now + " ) ");
        }
        sqlQuery.append(" AND ((" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");

        try {
            String sql = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (sql != null && sql.length() > 0) {
                if (sql.contains("()")) {

                } else {
                    sqlQuery.append(" AND ");
                    sqlQuery.append(sql);
                    sqlQuery.append(" ");
                }
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }
        ArrayList<ActiveLstBean> activeLsts = ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();
        if (activeLsts != null && activeLsts.size() > 0) {
            for (int i = 0; i < activeLsts.size(); i++) {
                sqlQuery.append(" and not list_id='" + String.valueOf(activeLsts.get(i).getName()).replace("'", "''") + "'");

            }
        }
        if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderAlphabetically()) {
            sqlQuery.append(" ) ORDER BY name COLLATE NOCASE, due1 ");
        } else if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderPriorityDateAlpha()) {
            sqlQuery.append(" ) ORDER BY  priority DESC, " + "due1" + " , name COLLATE NOCASE  ");
        } else {
            sqlQuery.append(" ) ORDER BY due1, priority DESC, name COLLATE NOCASE ");
        }


        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String sq1 = sqlQuery.toString().replace("  AND (())", "");
        sq1 = sq1.replace(" OR (())", "");
        sq1 = sq1.replace("AND  list_id != '' ", "");
        sq1 = sq1.replace("AND (())", "");
        sq1 = sq1.replace("AND ()", "");
        sq1 = sq1.replace("OR ()", "");
        if (sq1.contains("AND )  )")) {
            sq1 = sq1.replace("AND )  )", " )  )");
        }
        Cursor cursor = db.rawQuery(sq1, null);

        return cursor;
    }

    /**
     * Returns a smart list's tasks together with notification data used for sorting. With a JSON
     * filter, isCompleted selects only completed tasks, and otherwise the clause from
     * queryForIncludeCompleted for the list's completed-task setting decides; without a JSON
     * filter only incomplete tasks are returned.
     */
    static Cursor completedTasksForSmartList(SmartList smartList, int priority, boolean isCompleted) {

        StringBuilder sqlQuery = new StringBuilder();

        sqlQuery.append("SELECT ");
        sqlQuery.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1,*");
        sqlQuery.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        // Scalar subqueries on notifications: noti is the task_id of a matching notification and
        // noti2 its trigger_date, both NULL when the task has none; with several notifications
        // SQLite uses the first row the subquery returns.
        sqlQuery.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        sqlQuery.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
        sqlQuery.append(" from ");
        // The alias tasks lets the notification subqueries refer to the outer row as
        // tasks.task_id.
        sqlQuery.append(Constants.TABLE_TASKS + " tasks ");

        sqlQuery.append(" WHERE ");
        wellerixPref = new WellerixPref(TodoApp.getContext());
        if (priority >= 0) {
            sqlQuery.append(" priority= " + priority + " AND ");
        }
        if (!smartList.showSubtasks) {
            sqlQuery.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND ");
        }
        if (smartList.jsonFilterString != null) {
            if (isCompleted) {
                sqlQuery.append("(" + Constants.COLUMN_COMPLETION_DATE + " != 0 AND " + Constants.COLUMN_COMPLETION_DATE + " IS NOT NULL) ");
            } else {
                sqlQuery.append(queryForIncludeCompleted(smartList.completedTask(), false));
            }
        } else {
            sqlQuery.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");
        }

        sqlQuery.append(" AND ((" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");

        try {
            String sql = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (sql != null && sql.length() > 0) {
                if (sql.contains("()")) {

                } else {
                    sqlQuery.append(" AND ");
                    sqlQuery.append(sql);
                    sqlQuery.append(" ");
                }
            }
        }   catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }
        ArrayList<ActiveLstBean> activeLsts = ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();
        if (activeLsts != null && activeLsts.size() > 0) {
            for (int i = 0; i < activeLsts.size(); i++) {
                sqlQuery.append(" and not list_id='" + String.valueOf(activeLsts.get(i).getName()).replace("'", "''") + "'");

            }
        }
        // These two smart lists, matched by exact name, also drop undated tasks, whose due_date is
        // 0.
        if (smartList.getName().equals("Next seven days")) {
            sqlQuery.append(" and (due_date > 0) ");
        } else if (smartList.getName().equals("Focus")) {
            sqlQuery.append(" and (due_date > 0) ");
        }


        if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderAlphabetically()) {
            sqlQuery.append(" ) ORDER BY name COLLATE NOCASE, due1 ");
        } else if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderPriorityDateAlpha()) {
            sqlQuery.append(" ) ORDER BY  priority DESC, " + "due1" + " , name COLLATE NOCASE  ");
        } else {
            // The default order adds the notification trigger date, then puts tasks with a
            // notification (CASE gives 0) ahead of those without (1), before the name tie-break.
            sqlQuery.append(" ) ORDER BY due1, priority DESC, " + "noti2,CASE WHEN noti IS NULL THEN 1 ELSE 0 END" + ", name COLLATE NOCASE ");
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String sq1 = sqlQuery.toString().replace("  AND (())", "");
        sq1 = sq1.replace(" OR (())", "");
        sq1 = sq1.replace("AND  list_id != '' ", "");
        sq1 = sq1.replace("AND (())", "");
        sq1 = sq1.replace("AND ()", "");
        sq1 = sq1.replace("OR ()", "");
        if (sq1.contains("AND )  )")) {
            sq1 = sq1.replace("AND )  )", " )  )");
        }
        Cursor cursor = db.rawQuery(sq1, null);

        return cursor;
    }


    /**
     * Same as the three-argument overload, plus an ORed group of inclusive completion_date ranges
     * from filterBeans; an empty list adds no range group, so completion dates are not limited.
     */
    static Cursor completedTasksForSmartList(SmartList smartList, int priority, boolean isCompleted, ArrayList<DatesFilterBean> filterBeans) {

        StringBuilder sqlQuery = new StringBuilder();

        sqlQuery.append("SELECT ");
        sqlQuery.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1,*");
        sqlQuery.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        sqlQuery.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        sqlQuery.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
        sqlQuery.append(" from ");
        sqlQuery.append(Constants.TABLE_TASKS + " tasks ");

        sqlQuery.append(" WHERE ");
        wellerixPref = new WellerixPref(TodoApp.getContext());
        if (priority >= 0) {
            sqlQuery.append(" priority= " + priority + " AND ");
        }
        if (!smartList.showSubtasks) {
            sqlQuery.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND ");
        }
        if (smartList.jsonFilterString != null) {
            if (isCompleted) {
                sqlQuery.append("(" + Constants.COLUMN_COMPLETION_DATE + " != 0 AND " + Constants.COLUMN_COMPLETION_DATE + " IS NOT NULL) ");
            } else {
                sqlQuery.append(queryForIncludeCompleted(smartList.completedTask(), false));
            }
        } else {
            sqlQuery.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");
        }

        sqlQuery.append(" AND ((" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");

        try {
            String sql = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (sql != null && sql.length() > 0) {
                if (sql.contains("()")) {

                } else {
                    sqlQuery.append(" AND ");
                    sqlQuery.append(sql);
                    sqlQuery.append(" ");
                }
            }
        }   catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }
        ArrayList<ActiveLstBean> activeLsts = ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();
        if (activeLsts != null && activeLsts.size() > 0) {
            for (int i = 0; i < activeLsts.size(); i++) {
                sqlQuery.append(" and not list_id='" + String.valueOf(activeLsts.get(i).getName()).replace("'", "''") + "'");

            }
        }
        if (smartList.getName().equals("Next seven days")) {
            sqlQuery.append(" and (due_date > 0) ");
        } else if (smartList.getName().equals("Focus")) {
            sqlQuery.append(" and (due_date > 0) ");
        }

        // The ranges are appended after the named-list due date check, so they still sit inside
        // the outer parenthesis that ORDER BY closes.
        int size = filterBeans.size();
        if (size > 0) {
            sqlQuery.append(" AND ( ");
            for (int i = 0; i < filterBeans.size(); i++) {
                sqlQuery.append("  (completion_date >=" + filterBeans.get(i).getStart() + "  AND completion_date <=" + filterBeans.get(i).getEnd() + " ) ");
                if (i < filterBeans.size() - 1) {
                    sqlQuery.append(" OR ");
                }
            }
            sqlQuery.append(" ) ");
        }
        if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderAlphabetically()) {
            sqlQuery.append(" ) ORDER BY name COLLATE NOCASE, due1 ");
        } else if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderPriorityDateAlpha()) {
            sqlQuery.append(" ) ORDER BY  priority DESC, " + "due1" + " , name COLLATE NOCASE  ");
        } else {
            sqlQuery.append(" ) ORDER BY due1, priority DESC, " + "noti2,CASE WHEN noti IS NULL THEN 1 ELSE 0 END" + ", name COLLATE NOCASE ");
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String sq1 = sqlQuery.toString().replace("  AND (())", "");
        sq1 = sq1.replace(" OR (())", "");
        sq1 = sq1.replace("AND  list_id != '' ", "");
        sq1 = sq1.replace("AND (())", "");
        sq1 = sq1.replace("AND ()", "");
        sq1 = sq1.replace("OR ()", "");
        if (sq1.contains("AND )  )")) {
            sq1 = sq1.replace("AND )  )", " )  )");
        }
        // The Cursor is returned open; closing it is up to the caller.
        Cursor cursor = db.rawQuery(sq1, null);

        return cursor;
    }
}
