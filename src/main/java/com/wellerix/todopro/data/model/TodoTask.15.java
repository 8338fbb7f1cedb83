package com.wellerix.todopro.data.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.activelist.ActiveLstBean;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.ui.tasks.DatesFilterBean;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONException;

public class TodoTask extends TodoObject {


    /**
     * Shared across all builders and overwritten with a new WellerixPref on each call; the sort
     * branches read the task sort order from it.
     */
    private static WellerixPref wellerixPref;


    /**
     * Returns an open cursor that the caller must close. The bounds are whole seconds: a startDate
     * of 1,700,000,000,123 ms gives day_zero 1,700,000,000.
     */
    public static Cursor tasksForSmartListDuedate2(SmartList smartList, int dueType, Date startDate, Date endDate, boolean showCompletedTasks,ArrayList<DatesFilterBean> datesFilterBeans) {

        long day_zero = startDate.getTime() / 1000;
        long day_end = endDate.getTime() / 1000;
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        // due1 puts a large fixed value in place of a zero due_date, so under ascending due1 those
        // rows sort after rows with a smaller due_date; listid puts a fixed id in place of a null
        // list_id.
        query.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1," + "*");
        // day is the local calendar date of due_date read as Unix seconds, so ORDER BY day groups
        // tasks by day rather than by exact time.
        query.append(" ,date(due_date, 'unixepoch','localtime') as day ");
        query.append(" ," + "CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        // noti and noti2 come from correlated subqueries on notifications; they are null when the
        // task has no notification row, which the default sort uses.
        query.append(" ," + "(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        query.append(" ," + "(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");

        query.append(" from ");
        query.append(Constants.TABLE_TASKS + " tasks ");
        query.append(" WHERE ");
        wellerixPref = new WellerixPref(TodoApp.getContext());

        // With start dates on, types 1 to 3 also match tasks by start_date against the window.
        // Type 1 only needs start_date above 0 and before day_end, while types 2 and 3 need
        // start_date inside [day_zero, day_end). Each fragment ends in "AND " so the next filter
        // can follow it.
        if (smartList.useTaskStartDates) {
            // Type 0 keeps dated tasks due before day_zero, and type 4 keeps tasks with no due
            // date. Any other dueType adds no date clause.
            if (dueType == 0) {
                query.append(" ( due_date > 0.0 AND due_date < " + day_zero + " )  AND ");
            } else if (dueType == 1) {
                query.append(" (( due_date >= " + day_zero + " AND start_date > 0 AND start_date < " + day_end + " )  OR ");
                query.append(" ( due_date >= " + day_zero + " AND due_date <" + day_end + " AND ");
                query.append(Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL)) AND ");

            } else if (dueType == 2) {
                query.append(" (( due_date >= " + day_zero + " AND start_date >= " + day_zero + " AND start_date < " + day_end + " )  OR ");
                query.append(" ( due_date >= " + day_zero + " AND due_date <" + day_end + " AND ");
                query.append(Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL)) AND ");

            } else if (dueType == 3) {
                query.append(" (( due_date >= " + day_zero + " AND start_date >= " + day_zero + " AND start_date < " + day_end + " )  OR ");
                query.append(" ( due_date >= " + day_zero + " AND due_date <" + day_end + " AND ");
                query.append(Constants.COLUMN_START_DATE + " = 0  OR " + Constants.COLUMN_START_DATE + " IS NULL)) AND ");

            } else if (dueType == 4) {
                query.append(" ( due_date = 0) AND ");
            }
        } else {
            // Without start dates, types 1 to 3 share the same half-open window day_zero <=
            // due_date < day_end.
            if (dueType == 0) {
                query.append(" ( due_date > 0.0 AND due_date < " + day_zero + " )  AND ");
            } else if (dueType == 1) {
                query.append(" ( due_date >= " + day_zero + " AND due_date <" + day_end + " )   AND ");
            } else if (dueType == 2) {
                query.append(" ( due_date >= " + day_zero + " AND due_date <" + day_end + ") AND ");
            } else if (dueType == 3) {
                query.append(" ( due_date >= " + day_zero + " AND due_date <" + day_end + ") AND ");
            } else if (dueType == 4) {
                query.append(" ( due_date = 0) AND ");
            }
        }


        // Subtasks are rows with a non-null parent id; leaving out top-level rows only is skipped
        // when the smart list shows subtasks.
        if (smartList.showSubtasks == false) {
            query.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND "); //Don't show subtasks
        }

        // A smart list with a JSON filter gets its completion clause from
        // queryForIncludeCompleted; otherwise only rows with a zero or null completion date are
        // kept.
        if (smartList.jsonFilterString != null) {
            CompletedTaskBean completedTaskBean = smartList.completedTask();
            query.append(queryForIncludeCompleted(completedTaskBean, true));
        } else {
            query.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");//Don't show completed tasks

        }
        // This opens a parenthesis that is closed only by the " ) ORDER BY" added later, so any
        // new filter appended between the two sits inside that group.
        query.append(" AND ( (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");

        String smartListWhere = null;
        try {
            // The smart-list clause is added only when it is non-empty and has no "()"; a
            // JSONException is logged and the query goes on without that clause.
            smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (smartListWhere != null && smartListWhere.length() > 0 && !smartListWhere.contains("()")) {
                query.append(" AND ");
                query.append(smartListWhere);
                query.append(" ");
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }

        ArrayList<ActiveLstBean> activeLsts = ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();

        // Each current active list name is excluded by list_id, with single quotes doubled: a name
        // a'b becomes list_id='a''b'.
        if (activeLsts != null && activeLsts.size() > 0) {
            for (int i = 0; i < activeLsts.size(); i++) {
                query.append(" and not list_id='" + String.valueOf(activeLsts.get(i).getName()).replace("'", "''") + "'");
            }
        }

        // Each bean adds an inclusive due_date range, joined by OR. Two beans [10,20] and [30,40]
        // give "AND ( (due_date >=10 AND due_date <=20) OR (due_date >=30 AND due_date <=40) )".
        // An empty list adds nothing.
        int listCount = datesFilterBeans.size();
        if (listCount > 0) {
            query.append(" AND ( ");

            for (int i = 0; i < listCount; i++) {
                query.append( "  (due_date >=" + datesFilterBeans.get(i).getStart() + "  AND due_date <=" + datesFilterBeans.get(i).getEnd()+" ) ");
                if(i < listCount-1) {
                    query.append(" OR ");
                }
            }

            query.append(" ) ");
        }

        // A sort type of -1 falls back to the app-wide sort order in WellerixPref; any other value
        // uses the smart list's own sort type. The default order is by day, then priority, then
        // tasks with a notification before those without, ordered by trigger time.
        if (smartList.getSortType() == -1) {
            if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderAlphabetically()) {
                query.append(" ) ORDER BY name COLLATE NOCASE, due1, sort_order ");

            } else if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderPriorityDateAlpha()) {
                query.append(" ) ORDER BY  priority DESC, due1 , sort_order, name COLLATE NOCASE  ");

            } else {
                query.append(" ) ORDER BY day, priority desc , " + "CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, " + "noti2, sort_order," + "CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
            }
        } else if (smartList.getSortType() == TodoList.Companion.getSortOrderAlphabetically()) {

            query.append(" ) ORDER BY name COLLATE NOCASE, due1, sort_order ");
        } else if (smartList.getSortType() == TodoList.Companion.getSortOrderPriorityDateAlpha()) {

            query.append(" ) ORDER BY  priority DESC, due1 , sort_order," + "CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name COLLATE NOCASE  ");
        } else {
            query.append(" ) ORDER BY day, priority desc ," + "CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, " + "noti2, sort_order," + "CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
        }

        // The replacements run in this order and match exact spacing, so changing the whitespace
        // in any fragment above can stop them from matching.
        final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String abc = query.toString().replace("  AND (())", "");
        String abc1 = abc.replace(" OR (())", "");
        String abc2 = abc1.replace("AND  list_id != '' ", "");
        String abc3 = abc2.replace("AND ()", "");
        String abc4 = abc3.replace("AND (())", "");
        String abc5 = abc4;
        // This drops a dangling AND that sits right before the two closing parentheses, keeping
        // one space in its place.
        if(abc4.contains("AND )  )")){
            abc5 = abc4.replace("AND )  )", " )  )");
        }
        Cursor listsCursor = db.rawQuery(abc5, null);
        Log.e("taskListDuedate1>>",""+listsCursor);

        return listsCursor;

    }


    public static int countBadge2(SmartList smartList, int dueType, Date startDate, Date endDate, boolean showCompletedTasks) {
        ArrayList<TodoTask> taskList = new ArrayList<>();
        long day_zero = startDate.getTime() / 1000;
        long day_end = endDate.getTime() / 1000;
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(" *");
        query.append(" ," + "CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        query.append(" from ");
        query.append(Constants.TABLE_TASKS);
        query.append(" WHERE ");
        wellerixPref = new WellerixPref(TodoApp.getContext());

        // Type 1 puts an OR between the start_date window and the due_date window at the top level
        // of the WHERE. dueType values other than 0 and 1 add no date clause.
        if (dueType == 0) {
            query.append(" ( due_date >  " + day_zero + " AND due_date < " + day_zero + " )  AND ");
        } else if (dueType == 1) {
            query.append(" (start_date> " + day_zero + " and start_date<" + day_end + "  and due_date > 0 ) OR ( due_date >= " + day_zero + " AND due_date <" + day_end + " )   AND ");
        }


        query.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");//Don't show completed tasks
        // This deleted filter closes its own parenthesis, because this query has no ORDER BY to
        // close an outer group.
        query.append(" AND  (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");

        String smartListWhere = null;
        try {
            smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (smartListWhere != null && smartListWhere.length() > 0 && !smartListWhere.contains("()")) {
                query.append(" AND ");
                query.append(smartListWhere);
                query.append(" ");
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }

        final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String abc = query.toString().replace("  AND (())", "");
        String abc1 = abc.replace(" OR (())", "");
        String abc2 = abc1.replace("AND  list_id != '' ", "");
        String abc3 = abc2.replace("AND ()", "");
        String abc4 = abc3.replace("AND (())", "");
        String abc5 = abc4;
        if(abc4.contains("AND )  )")){
            abc5 = abc4.replace("AND )  )", " )  )");
        }
        Cursor listsCursor = db.rawQuery(abc5, null);

        // getCount runs the query, and moveToFirst then makes sure the loop starts on the first
        // row.
        if (listsCursor.getCount() > 0 && listsCursor.moveToFirst()) {
            do {
                taskList.add(TodoTask.todoTaskFromCursor(listsCursor));
            } while (listsCursor.moveToNext());
        }
        // deactivate comes before close on the cursor; both are skipped if the cursor is already
        // closed.
        if (listsCursor != null && !listsCursor.isClosed()) {
            listsCursor.deactivate();
            listsCursor.close();
        }

        return taskList.size();

    }



    /**
     * Badge variant of the due-date query: no subtask filter, no active-list exclusion and no
     * date-filter ranges. Its sort comes only from the app preference, and the open cursor goes
     * back to the caller.
     */
    public static Cursor tasksForSmartListDuedateBadge(SmartList smartList, int dueType, Date startDate, Date endDate, boolean showCompletedTasks) {

        long day_zero = startDate.getTime() / 1000;
        long day_end = endDate.getTime() / 1000;
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1," + "*");
        query.append(" ," + "CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        query.append(" from ");
        query.append(Constants.TABLE_TASKS);
        query.append(" WHERE ");
        wellerixPref = new WellerixPref(TodoApp.getContext());

        if (dueType == 0) {
            query.append(" ( due_date > 0.0 AND due_date < " + day_zero + " )  AND ");
        } else if (dueType == 1) {
            // Type 1 matches dated tasks whose start_date is after 0 and before day_end, or tasks
            // due inside the window, joined by a top-level OR.
            query.append(" (start_date>0 and start_date<" + day_end + "  and due_date > 0 ) OR ( due_date >= " + day_zero + " AND due_date <" + day_end + " )   AND ");
        } else if (dueType == 2) {
            query.append(" ( due_date >= " + day_zero + " AND due_date <" + day_end + ") AND ");
        } else if (dueType == 3) {
            query.append(" ( due_date >= " + day_zero + " AND due_date <" + day_end + ") AND ");
        } else if (dueType == 4) {
            // Type 4 keeps undated tasks whose start_date is 0 or after day_zero.
            query.append(" ( due_date = 0) and  (start_date=0  or start_date>  " + day_zero + " ) AND ");
        }

        query.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");//Don't show completed tasks
        // This opens the group that the " ) ORDER BY" from the sort branch closes.
        query.append(" AND ( (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");

        String smartListWhere = null;
        try {
            smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (smartListWhere != null && smartListWhere.length() > 0 && !smartListWhere.contains("()")) {
                query.append(" AND ");
                query.append(smartListWhere);
                query.append(" ");
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }

        // The default order is due1 ascending, so undated tasks come last, then priority
        // descending and name without regard to case.
        if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderAlphabetically()) {
            query.append(" ) ORDER BY name COLLATE NOCASE, due1 ");

        } else if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderPriorityDateAlpha()) {
            query.append(" ) ORDER BY  priority DESC, due1 , name COLLATE NOCASE  ");
        } else {
            query.append(" ) ORDER BY due1, priority DESC, name COLLATE NOCASE ");
        }


        final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // Same cleanup chain as the other builders, so the fragments above must keep their exact
        // spacing.
        String abc = query.toString().replace("  AND (())", "");
        String abc1 = abc.replace(" OR (())", "");
        String abc2 = abc1.replace("AND  list_id != '' ", "");
        String abc3 = abc2.replace("AND ()", "");
        String abc4 = abc3.replace("AND (())", "");
        String abc5 = abc4;
        if(abc4.contains("AND )  )")){
            abc5 = abc4.replace("AND )  )", " )  )");
        }
        Cursor listsCursor = db.rawQuery(abc5, null);

        return listsCursor;

    }

    /**
     * Selects only the due1 column, so the cursor holds no task fields, only one row per matching
     * task. A since value of 0 or more keeps only tasks whose priority equals it. Date ranges come
     * from the datesFilterBeans parameter.
     */
    static Cursor tasksForSmartList(SmartList smartList, int since, boolean showCompletedTasks,ArrayList<DatesFilterBean> datesFilterBeans) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1 ");
        query.append(" from ");
        query.append(Constants.TABLE_TASKS);
        query.append(" WHERE ");
        wellerixPref = new WellerixPref(TodoApp.getContext());


        if (since >= 0) {
            query.append(" priority= " + since + " AND ");
        }

        // Subtasks are hidden only when completed tasks and subtasks are both off and the list
        // name, compared without regard to case, is not Everything, Focus or Someday.
        if (showCompletedTasks == false && smartList.showSubtasks == false && !smartList.getName().equalsIgnoreCase("Everything") && !smartList.getName().equalsIgnoreCase("Focus") && !smartList.getName().equalsIgnoreCase("Someday")) {
            query.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND "); //Don't show subtasks

        }

        if (smartList.jsonFilterString != null) {
            CompletedTaskBean completedTaskBean = smartList.completedTask();
            query.append(queryForIncludeCompleted(completedTaskBean, true));
        } else {
            query.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");//Don't show completed tasks

        }
        // This opens a group that the final " )  " closes, since this query has no ORDER BY.
        query.append(" AND ((" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");

        // The Focus list also needs a due date or a project due date above zero.
        if (smartList.getName().equalsIgnoreCase("Focus")) {
            query.append(" AND (due_date>0 or project_due_date>0)  ");

        }

        String smartListWhere = null;
        try {
            smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (smartListWhere != null && smartListWhere.length() > 0 && !smartListWhere.contains("()")) {
                query.append(" AND ");
                query.append(smartListWhere);
                query.append(" ");
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }


        ArrayList<ActiveLstBean> activeLsts = ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();

        if (activeLsts != null && activeLsts.size() > 0) {
            for (int i = 0; i < activeLsts.size(); i++) {
                query.append(" and not list_id='" + String.valueOf(activeLsts.get(i).getName()).replace("'", "''") + "'");
            }
        }

        // This name is compared without regard to case and limits the list to tasks that have a
        // due date.
        if(smartList.getName().equalsIgnoreCase("Next Seven days")){
            query.append(" AND due_date>0 ");
        }

        if(datesFilterBeans.size()>0){
            query.append(" AND ( ");

            for(int i=0;i<datesFilterBeans.size();i++) {
                query.append( "  (due_date >=" + datesFilterBeans.get(i).getStart() + "  AND due_date <=" + datesFilterBeans.get(i).getEnd()+" ) ");
                if(i<(datesFilterBeans.size())-1) {
                    query.append(" OR ");
                }

            }


            query.append(" ) ");
        }

        // Closes the group opened with the deleted filter; every filter above sits inside it.
        query.append(" )  ");

        final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        String abc = query.toString().replace("  AND (())", "");
        String abc1 = abc.replace(" OR (())", "");
        String abc2 = abc1.replace("AND  list_id != '' ", "");
        // Turns "AND ( AND" into "AND ( " so an opened group does not start with AND.
        if(abc2.contains("AND ( AND")){
            abc2 = abc2.replace("AND ( AND","AND ( ");
        }
        String abc3 = abc2;
        if(abc2.contains("AND )  )")){
            abc3 = abc2.replace("AND )  )", " )  )");
        }
        // The replacement order here differs from the due-date builders: the dangling-AND fix runs
        // before the empty-parenthesis removals, and a trailing "OR ()" is also removed.
        String abc4 = abc3.replace("AND (())", "");
        String abc5 = abc4.replace("AND ()", "");
        String abc6 = abc5.replace("OR ()", "");

        Cursor listsCursor = db.rawQuery(abc6, null);

        return listsCursor;

    }

    static Cursor tasksForSmartList(SmartList smartList, int since, boolean showCompletedTasks) {

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1,*");
        query.append(" ," + "CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        query.append(" from ");
        query.append(Constants.TABLE_TASKS);
        query.append(" WHERE ");
        if(smartList.getName().contains("Everything")){
            Log.d("","");
        }
        wellerixPref = new WellerixPref(TodoApp.getContext());


        if (since >= 0) {
            query.append(" priority= " + since + " AND ");
        }

        // Besides the three base list names, names containing "Everything copy", "Focus copy" or
        // "Someday copy" and lists with the "menu-custom-smart-list" icon also keep their
        // subtasks.
        if (showCompletedTasks == false && smartList.showSubtasks == false && !smartList.getName().equalsIgnoreCase("Everything") && !smartList.getName().equalsIgnoreCase("Focus") && !smartList.getName().equalsIgnoreCase("Someday") && !smartList.getName().contains("Everything copy") && !smartList.getName().contains("Focus copy") && !smartList.getName().contains("Someday copy") && !smartList.getIconName().equalsIgnoreCase("menu-custom-smart-list")) {
            query.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND "); //Don't show subtasks

        }

        if (smartList.jsonFilterString != null) {
            CompletedTaskBean completedTaskBean = smartList.completedTask();
            query.append(queryForIncludeCompleted(completedTaskBean, true));
        } else {
            // Without a JSON filter, rows with a zero completion date pass, plus rows whose
            // completion date is exactly this fixed value.
            query.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS -62135769600.000000) ");//Don't show completed tasks

        }
        query.append(" AND ((" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL) ");

        // Copies of Focus, matched by name containment, get the same due-date requirement as Focus
        // itself.
        if (smartList.getName().equalsIgnoreCase("Focus") ||smartList.getName().contains("Focus copy")) {
            query.append(" AND (due_date>0 or project_due_date>0)  ");

        }

        String smartListWhere = null;
        try {
            smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (smartListWhere != null && smartListWhere.length() > 0 && !smartListWhere.contains("()")) {
                query.append(" AND ");
                query.append(smartListWhere);
                query.append(" ");
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }


        ArrayList<ActiveLstBean> activeLsts = ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();

        if (activeLsts != null && activeLsts.size() > 0) {
            for (int i = 0; i < activeLsts.size(); i++) {
                query.append(" and not list_id='" + String.valueOf(activeLsts.get(i).getName()).replace("'", "''") + "'");
            }
        }

        int size = TodoApp.getDatesFilterBeans().size();
        if(size>0){
            query.append(" AND ( ");

            for(int i=0;i<size;i++) {
                query.append( "  (due_date >=" + ((DatesFilterBean) TodoApp.getDatesFilterBeans().get(i)).getStart() + "  AND due_date <=" + ((DatesFilterBean) TodoApp.getDatesFilterBeans().get(i)).getEnd()+" ) ");
                Log.e("endTime>>",""+"???"+ ((DatesFilterBean) TodoApp.getDatesFilterBeans().get(i)).getEnd());
                if(i<(size)-1) {
                    query.append(" OR ");
                }

            }


            query.append(" ) ");
        }

        // -1 means the app-wide sort preference; the default order here is due1, then priority,
        // sort_order and name, unlike the day-grouped default of tasksForSmartListDuedate2.
        if (smartList.getSortType() == -1) {
            if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderAlphabetically()) {
                query.append(" ) ORDER BY name COLLATE NOCASE, due1, sort_order ");
            } else if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderPriorityDateAlpha()) {
                query.append(" ) ORDER BY  priority DESC, due1 ,sort_order, name COLLATE NOCASE  ");
            } else {
                query.append(" ) ORDER BY due1, priority DESC, sort_order, name COLLATE NOCASE ");
            }
        } else if (smartList.getSortType() == TodoList.Companion.getSortOrderAlphabetically()) {
            query.append(" ) ORDER BY name COLLATE NOCASE, due1, sort_order ");
        } else if (smartList.getSortType() == TodoList.Companion.getSortOrderPriorityDateAlpha()) {
            query.append(" ) ORDER BY  priority DESC, due1 , sort_order, name COLLATE NOCASE  ");
        } else {
            query.append(" ) ORDER BY due1, priority DESC, sort_order, name COLLATE NOCASE ");
        }


        final SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        String abc = query.toString().replace("  AND (())", "");
        String abc1 = abc.replace(" OR (())", "");
        String abc2 = abc1.replace("AND  list_id != '' ", "");
        // Cleanup runs in the same order as the count-only overload, so both give the same WHERE
        // text for the same filters.
        if(abc2.contains("AND ( AND")){
            abc2 = abc2.replace("AND ( AND","AND ( ");
        }
        String abc3 = abc2;
        if(abc2.contains("AND )  )")){
            abc3 = abc2.replace("AND )  )", " )  )");
        }
        String abc4 = abc3.replace("AND (())", "");
        String abc5 = abc4.replace("AND ()", "");
        String abc6 = abc5.replace("OR ()", "");
        // Lists whose name contains Someday log their final SQL text before it runs.
        if(smartList.getName().contains("Someday")) {

            Log.e("Query" + smartList.getName(), ">>>>" + abc6);
        }
        Cursor listsCursor = db.rawQuery(abc6, null);

        return listsCursor;

    }

}
