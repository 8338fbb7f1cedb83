/*
 * Holds one task's fields in memory and builds raw SQLite queries over the tasks table. The two
 * completedTodayTasksForSmartList overloads and tasksForDuedate each build a WHERE clause as text.
 * Each excludes deleted rows and the lists named by ActiveListData, strips empty groups by string
 * replacement, and returns an open Cursor from DatabaseHelper's database for the caller to close.
 * The sort order comes from the preference loaded into the static wellerixPref on each call. The
 * instance helpers read task_type codes and flag bits, and equals and hashCode depend only on
 * task_id.
 */
package com.wellerix.todopro.data.model;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.activelist.ActiveLstBean;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.local.table.TaskTable;
import com.wellerix.todopro.data.model.attributes.CompletedTaskBean;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.ui.tasks.DatesFilterBean;
import com.wellerix.todopro.util.APDate;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;

public class TodoTask extends TodoObject {

    public String name = null;
    public String task_id = null;
    public String list_id = null;
    public String context_id = null;
    public String parent_id = null;
    public String sync_id = null;
    public String assigned_user_id = null;
    public String note = null;
    /**
     * The start, due and completion dates are compared in the queries as whole seconds since the
     * epoch, so a value must be divided by 1000 before it goes into SQL.
     */
    public Date start_date = null;
    public Date due_date = null;
    public Date completion_date = null;
    /**
     * 0 is a normal task, 1 a project and 7 a checklist, as isNormalTask, isProject and
     * isChecklist read it.
     */
    public int task_type;
    public String type_data;
    public Date mod_date;
    public Boolean deleted;
    public Boolean pushToServer;
    public Boolean starred;
    public int priority;
    /**
     * Bit 1 marks a due time on an ordinary task and bit 4 a due time on a project; setHasDueTime
     * picks the bit from isProject.
     */
    public int flags;
    public int recurrence;
    public String advanced_recurrence;
    public int sort_order;
    public int child_count;
    public int comment_count;
    public String location_alert;

    public Date project_due_date;
    public Date project_start_date;
    public Boolean project_starred;

    public int project_priority;

    public ArrayList<Tag> tags;

    /**
     * Shared by every static query method and reassigned at the start of each, so it always holds
     * the preference object from the most recent call.
     */
    private static WellerixPref wellerixPref;


    /**
     * The caller must pass a non-null arrayList, because its size is read unconditionally. An
     * empty list adds no extra date filter.
     */
    static Cursor completedTodayTasksForSmartList(SmartList smartlist ,int priority,ArrayList<DatesFilterBean> arrayList) {

        StringBuilder sb = new StringBuilder();
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // startSec is today's local midnight in seconds. endSec below is 23:59:30 on the same day,
        // so on a day with no clock change the window is 86370 seconds wide.
        long startSec = cal.getTime().getTime()/1000;

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 30);
        cal.set(Calendar.MILLISECOND, 0);
        long endSec = cal.getTime().getTime()/1000;


        sb.append("SELECT ");
        sb.append(TaskTable.getTASK_TABLE_COLUMNS());
        // A null list_id is reported under listid as a fixed literal, so rows without a list still
        // carry a non-null list key.
        sb.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        // noti is the task_id of a matching notifications row, or NULL when the task has none. The
        // default ordering sorts on it.
        sb.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        sb.append(" from ");
        sb.append(Constants.TABLE_TASKS+" tasks ");
        sb.append(" WHERE ");

        wellerixPref = new WellerixPref(TodoApp.getContext());

        // A negative priority means any priority. Zero or above adds an exact-match clause that
        // ends in AND, so the completion window must follow it.
        if (priority >= 0)
            sb.append(" priority= "+priority+" AND ");

        // don't show subtasks if the list is set not to
        if (!smartlist.showSubtasks)
            sb.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND ");
        // The completion window is inclusive at both ends and holds only tasks completed today.
        sb.append(" (" +
                "("+Constants.COLUMN_COMPLETION_DATE+" >= " + startSec + " ) AND ( "+Constants.COLUMN_COMPLETION_DATE+" <= "+endSec+" ))" +
                " ");

        // This opens a parenthesised group that is closed only by the ") " at the start of each
        // ORDER BY branch. Every later filter must therefore be appended before the sort clause.
        sb.append(" AND (("+Constants.COLUMN_DELETED+" = 0  OR "+Constants.COLUMN_DELETED+" IS NULL) ");
        try {
            // The smart list's own conditions are added only when non-empty and free of an empty
            // "()" group. If they cannot be parsed as JSON, the query runs without them and the
            // error is only logged.
            String conditions = TodoList.Companion.sqlWhereStatementForSmartList2(smartlist);
            if (conditions != null && conditions.length() > 0 && !conditions.contains("()")) {
                sb.append(" AND ");
                sb.append(conditions);
                sb.append(" ");
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }

        ArrayList<ActiveLstBean> lstBeanArrayList;
        lstBeanArrayList = ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();
        if (lstBeanArrayList != null && lstBeanArrayList.size() > 0) {
            for (int lstcount = 0; lstcount < lstBeanArrayList.size(); lstcount++) {
                // Each current active list name excludes rows whose list_id equals it. Single
                // quotes are doubled so that a name such as O'Hara stays one SQL string literal.
                sb.append(" and not list_id" + "=" + "'" + String.valueOf(lstBeanArrayList.get(lstcount).getName()).replace("'", "''") + "'");
            }
        }
        // Each DatesFilterBean adds an inclusive completion range, and the ranges are joined by OR
        // inside one group. Two beans give "AND ( (r1) OR (r2) )", which is still ANDed with
        // today's window.
        if (arrayList.size() > 0){
            sb.append(" AND ( ");

         for (int i=0;i<arrayList.size();i++)
         {

             sb.append("  (completion_date >="+arrayList.get(i).getStart()+"  AND completion_date <="
                            +arrayList.get(i).getEnd()+" ) ");
             if (i < (arrayList.size()-1))
             {
                 sb.append(" OR ");
             }
         }

            sb.append(" ) ");
        }

        // The sort key comes from the stored preference. Alphabetical sorts by name and then due1,
        // priority-date-alpha sorts by descending priority, due1 and then name, and any other
        // value sorts by due1, noti and then name.
        if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderAlphabetically())
        {
            sb.append(" ) ORDER BY name COLLATE NOCASE, due1 ");
        } else if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderPriorityDateAlpha())
        {
            sb.append(" ) ORDER BY  priority DESC, due1 , name COLLATE NOCASE  ");
        } else
        {
            sb.append(" ) ORDER BY due1, noti, name COLLATE NOCASE ");
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();



        // These replacements delete the empty groups and empty list_id tests that substituted
        // conditions can leave behind. Without them the text would not parse as SQL.
        String sql= sb.toString().replace("  AND (())","").replace(" OR (())","").replace("AND  list_id != '' ","").replace("AND (())","").replace("AND ()","").replace("OR ()","");

        // A condition that ends in a bare AND just before the closing parentheses is turned into
        // the closing parentheses alone.
        if (sql.contains("AND )  )"))
        {
            sql= sql.replace("AND )  )", " )  )");
        }

        return db.rawQuery(sql, null);
    }

    /**
     * Same query as the overload above, but without the extra completion-date ranges.
     */
    static Cursor completedTodayTasksForSmartList(SmartList smartlist, int priority) {

        StringBuilder sb = new StringBuilder();
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startSec = cal.getTime().getTime()/1000;

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 30);
        cal.set(Calendar.MILLISECOND, 0);
        long endSec = cal.getTime().getTime()/1000;


        sb.append("SELECT ");
        sb.append(TaskTable.getTASK_TABLE_COLUMNS());
        sb.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
        sb.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
        sb.append(" from ");
        sb.append(Constants.TABLE_TASKS+" tasks ");
        sb.append(" WHERE ");

        wellerixPref = new WellerixPref(TodoApp.getContext());

        if (priority >= 0)
            sb.append(" priority= "+priority+" AND ");

        // don't show subtasks if the list is set not to
        if (!smartlist.showSubtasks)
            sb.append("(" + Constants.COLUMN_PARENT_ID + " IS NULL ) AND ");
        sb.append(" (" +
                "("+Constants.COLUMN_COMPLETION_DATE+" >= " + startSec + " ) AND ( "+Constants.COLUMN_COMPLETION_DATE+" <= "+endSec+" ))" +
                " ");

        sb.append(" AND (("+Constants.COLUMN_DELETED+" = 0  OR "+Constants.COLUMN_DELETED+" IS NULL) ");
        try {
            String conditions = TodoList.Companion.sqlWhereStatementForSmartList2(smartlist);
            if (conditions != null && conditions.length() > 0 && !conditions.contains("()")) {
                sb.append(" AND ");
                sb.append(conditions);
                sb.append(" ");
            }
        } catch (JSONException e) {
            Log.d("TodoList", "SmartList: " + e.getMessage(), e);
        }

        ArrayList<ActiveLstBean> lstBeanArrayList;
        lstBeanArrayList= ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();
        if (lstBeanArrayList!=null && lstBeanArrayList.size()>0)
        {
            for (int lstcount=0;lstcount<lstBeanArrayList.size();lstcount++) {
                sb.append(" and not list_id"+"="+"'"+String.valueOf(lstBeanArrayList.get(lstcount).getName()).replace("'", "''")+"'");
            }
        }
        if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderAlphabetically())
        {
            sb.append(" ) ORDER BY name COLLATE NOCASE, due1 ");
        } else if (wellerixPref.getTaskSortOrder() == TodoList.Companion.getSortOrderPriorityDateAlpha())
        {
            sb.append(" ) ORDER BY  priority DESC, due1 , name COLLATE NOCASE  ");
        } else
        {
            sb.append(" ) ORDER BY due1, noti, name COLLATE NOCASE ");
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();



        String sql= sb.toString().replace("  AND (())","").replace(" OR (())","").replace("AND  list_id != '' ","").replace("AND (())","").replace("AND ()","").replace("OR ()","");

        if (sql.contains("AND )  )"))
        {
            sql= sql.replace("AND )  )", " )  )");
        }

        return db.rawQuery(sql, null);
    }



    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Field[] fields = this.getClass().getDeclaredFields();
        for(Field f : fields){
            if (Modifier.isFinal(f.getModifiers()))
                continue;
            try {
                Object o = f.get(this);
                // Null fields print nothing, yet the finally block still appends a separator space
                // for each of them.
                if (o != null) {
                    sb.append(f.getName());
                    sb.append(": ");
                    sb.append(o);
                }
            } catch (IllegalAccessException ignored) {
            } finally {
                sb.append(" ");
            }
        }
        return sb.toString();
    }


    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TodoTask))
            return false;
        TodoTask t = (TodoTask)o;
        // Identity rests only on task_id, and hashCode below mixes in the same value, so the two
        // stay consistent in hash-based collections.
        return task_id.equals(t.task_id);
    }

    public int hashCode() {
        int hash = 47;
        hash = 47 * hash + task_id.hashCode();
        return hash;
    }

    public TodoTask copy() {
        TodoTask t = new TodoTask();
        // The copy gets no task_id, sync_id or mod_date and a zero comment_count, so it is a new
        // task that still has to be saved. Dates and Tag objects are shared, not cloned.
        t.task_id = null;
        t.sync_id = null;
        t.name = this.name;
        t.list_id = this.list_id;
        t.context_id = this.context_id;
        t.parent_id = this.parent_id;
        t.assigned_user_id = this.assigned_user_id;
        t.note = this.note;
        // If this task's tags are not loaded yet, they are fetched and kept on this object as a
        // side effect before being copied into the new list.
        if (tags==null)
        {
            tags = Tag.Companion.tagListForTask(this);
        }
        t.tags = new ArrayList<Tag>();
        t.tags.addAll(tags);

        t.start_date = this.start_date;
        t.due_date = this.due_date;
        t.completion_date = this.completion_date;
        t.task_type = this.task_type;
        t.type_data = this.type_data;
        t.mod_date = null;
        t.deleted = this.deleted;
        t.pushToServer = this.pushToServer;
        t.starred = this.starred;
        t.priority = this.priority;
        t.flags = this.flags;
        t.recurrence = this.recurrence;
        t.advanced_recurrence = this.advanced_recurrence;
        t.sort_order = this.sort_order;
        t.child_count = this.child_count;
        t.comment_count = 0;
        t.location_alert = this.location_alert;

        t.project_due_date = this.project_due_date;
        t.project_start_date = this.project_start_date;
        t.project_priority = this.project_priority;
        t.project_starred = this.project_starred;
        return t;
    }

    public Boolean isOverdue() {
        if (this.due_date == null)
            return false;
        Date currentDate = new Date();
        // A task with a due time is overdue once that instant has passed.
        if (this.hasDueTime())
            return this.due_date.before(currentDate);

        // without a due time, compare against the de-normalized current date
        currentDate = APDate.deNormalizeDate(currentDate);
        return due_date.before(currentDate);
    }

    public Boolean hasNote() {
        if (note != null && note.length() > 0)
            return true;
        return false;
    }

    public Boolean isProject() {
        return task_type == 1;
    }
    public Boolean isChecklist() {
        return task_type == 7;
    }

    public Boolean isNormalTask() {
        return task_type == 0;
    }

    public Boolean isSubtask() {
        if (parent_id != null && parent_id.length() > 0)
            return true;
        return false;
    }

    public Boolean isComplete() {
        return (completion_date != null);
    }

    public Boolean hasDueTime() {
        return ((flags & 1) == 1);
    }
    public Boolean hasProjectDueTime() {
        return ((flags & 4) == 4);
    }

    public boolean haveNotification() {


        int id=0;
        try
        {
            // Any exception while looking up the notification leaves id at 0, so the method
            // returns false. Only a positive id counts as a notification.
            id = Notification.Companion.notificationForTaskID(task_id);
        }catch (Exception e)
        {
            e.getMessage();
        }


        if (id>0)
            return true;
        return false;

    }

    public String hourNotification() {


        return Notification.Companion.hourNotificationForTaskID(task_id);

    }
    public Long hourNotification2() {


        return Notification.Companion.hourNotificationForTaskID2(task_id);

    }
    /**
     * The bit depends on the current task_type. For example, on a project with flags 0, passing
     * true gives flags 4, while hasDueTime still returns false because it tests bit 1.
     */
    public void setHasDueTime(Boolean hasDueTime) {
        if (hasDueTime) {
            if (isProject())
                flags |= 4;
            else
                flags |= 1;
        } else {
            if (isProject())
                flags &= ~4;
            else
                flags &= ~1;
        }
    }

    /**
     * Returns a completion-date condition with no leading or trailing AND, or an empty string when
     * type matches none of all, active or completed. A completion_date of 0 or NULL means the task
     * is incomplete.
     */
    private static String queryForIncludeCompleted(CompletedTaskBean completedTaskBean, boolean loadOnlyInComplete) {
        StringBuilder sb = new StringBuilder();

        if (completedTaskBean.getPeriod() != null && completedTaskBean.getType() != null && !completedTaskBean.getPeriod().isEmpty() && !completedTaskBean.getType().isEmpty()) {
            // has values
            String type = completedTaskBean.getType();
            String period  = completedTaskBean.getPeriod();
            Calendar cal = Calendar.getInstance();

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // The period is matched by substring, counting back from today's local midnight. For
            // example, "2days" gives midnight two days ago, "none" keeps today's midnight, and any
            // unmatched value goes back one month.
            if (period.contains("1day")) {
                cal.add(Calendar.DAY_OF_YEAR, -1);
            } else if (period.contains("2days")) {
                cal.add(Calendar.DAY_OF_YEAR, -2);
            } else if (period.contains("3days")) {
                cal.add(Calendar.DAY_OF_YEAR, -3);
            } else if (period.contains("1week")) {
                cal.add(Calendar.DAY_OF_YEAR, -7);
            } else if (period.contains("2weeks")) {
                cal.add(Calendar.DAY_OF_YEAR, -14);
            } else if (period.contains("none")) {

            } else {
                cal.add(Calendar.MONTH, -1);
            }

            long time = cal.getTime().getTime()/1000;
            // For "all" with loadOnlyInComplete set, only incomplete tasks match. Otherwise "all"
            // and "completed" both keep tasks completed at or after the computed time.
            if (type.contains("all")) {
                if (loadOnlyInComplete)
                    sb.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");
                else
                    sb.append("(" + Constants.COLUMN_COMPLETION_DATE + " >= " + time + " ) ");
            } else if (type.contains("active")) {
                sb.append("("+Constants.COLUMN_COMPLETION_DATE+" = 0 OR "+Constants.COLUMN_COMPLETION_DATE+" IS NULL) ");
            } else if (type.contains("completed")) {
                sb.append("(" + Constants.COLUMN_COMPLETION_DATE + " >= " + time + " ) ");
            }
        } else {
            // default settings
            sb.append("("+Constants.COLUMN_COMPLETION_DATE+" = 0 OR "+Constants.COLUMN_COMPLETION_DATE+" IS NULL) ");
        }
        return sb.toString();

    }

    /**
     * The dates are converted to seconds. Type 0 with padding 1 selects dated tasks due before the
     * start. Types 0 to 3 otherwise select due dates in the half-open range from start up to end.
     * Type 4 selects undated tasks, and any other type adds no date clause.
     */
    public static Cursor tasksForDuedate(int duetype, int taskLeftRightPadding, Date todaystartdate, Date todayenddate) {

        long todaystartdate1= todaystartdate.getTime()/1000;
        long todayenddate1   = todayenddate.getTime()/1000;

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        // due1 maps a due_date of 0 to 9999999999, so undated tasks sort after every dated one.
        // The day column gives the local calendar date of due_date.
        sb.append(" CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1,*");
        sb.append(" ,date(due_date, 'unixepoch','localtime') as day ");
        sb.append(" from ");
        sb.append(Constants.TABLE_TASKS + " tasks ");
        sb.append(" WHERE ");
        wellerixPref = new WellerixPref(TodoApp.getContext());
        if (duetype==0)
        {
            if (taskLeftRightPadding==1)
            {
                sb.append(" ( due_date > 0.0 AND due_date < " + todaystartdate1 + " )  AND ");
            }else
            {
                sb.append(" ( due_date >= " + todaystartdate1 + " AND due_date <" + todayenddate1 + ") AND ");
            }

        }else if (duetype==1)
        {
            sb.append(" ( due_date >= " + todaystartdate1 + " AND due_date <" + todayenddate1 + " )   AND ");

        }else if (duetype==2)
        {
            sb.append(" ( due_date >= " + todaystartdate1 + " AND due_date <" + todayenddate1 + ") AND ");
        }else if (duetype==3)
        {
            sb.append(" ( due_date >= " + todaystartdate1 + " AND due_date <" + todayenddate1 + ") AND ");
        }else if (duetype==4)
        {
            sb.append(" ( due_date = 0) AND ");
        }

        // This group is closed by the ") " that starts the ORDER BY clause below, so the list
        // exclusions have to be appended before it.
        sb.append(" ( "+"("+Constants.COLUMN_DELETED+" = 0  OR "+Constants.COLUMN_DELETED+" IS NULL) ");


        ArrayList<ActiveLstBean> lstBeanArrayList;
        lstBeanArrayList= ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();
        if (lstBeanArrayList!=null && lstBeanArrayList.size()>0)
        {
            for (int lstcount=0;lstcount<lstBeanArrayList.size();lstcount++) {
                sb.append(" and not list_id" + "=" + "'" + String.valueOf(lstBeanArrayList.get(lstcount).getName()).replace("'", "''") + "'");
            }
        }
        sb.append(" ) ORDER BY name COLLATE NOCASE, due1, sort_order ");



        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // This cleanup is the same as in the completed-today queries, minus the final bare "OR ()"
        // replacement.
        String sql = sb.toString().replace("  AND (())","").replace(" OR (())","").replace("AND  list_id != '' ","").replace("AND ()","").replace("AND (())","");

        if (sql.contains("AND )  )"))
        {
            sql= sql.replace("AND )  )", " )  )");
        }

        Log.e("taskListDuedate1>>",""+db.rawQuery(sql,null));

        return db.rawQuery(sql, null);
    }

    public static int processRecurrenceForTaskAdvancedUnknown(TodoTask task) {
        return 0;
    }

    /**
     * Codes 1 to 9 and the same codes plus 100 map to the same label. Any other value, including
     * 0, gives the "never" label.
     */
    public static int resourceIdForRecurrence(int recurrence) {
        switch (recurrence) {
            case 1:
            case 101:
                return R.string.repeat_weekly;
            case 2:
            case 102:
                return R.string.repeat_monthly;
            case 3:
            case 103:
                return R.string.repeat_yearly;
            case 4:
            case 104:
                return R.string.repeat_daily;
            case 5:
            case 105:
                return R.string.repeat_bi_weekly;
            case 6:
            case 106:
                return R.string.repeat_bi_monthly;
            case 7:
            case 107:
                return R.string.repeat_semiannually;
            case 8:
            case 108:
                return R.string.repeat_quarterly;
            case 9:
            case 109:
                return R.string.repeat_with_parent_task;
        }
        return R.string.label_never;
    }


}
