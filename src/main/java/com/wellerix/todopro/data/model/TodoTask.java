package com.wellerix.todopro.data.model;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.local.table.TaskTable;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.data.model.smartlist.TodoListEverything;
import com.wellerix.todopro.util.APDate;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.attributes.TodoContext;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.model.smartlist.TodoListFocus;
import com.wellerix.todopro.ui.tasks.DatesFilterBean;
import org.json.JSONException;
import android.content.ContentValues;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.wellerix.todopro.data.model.attributes.TagAny;
import com.wellerix.todopro.data.model.attributes.TagNone;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.util.Utils;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;
import android.os.Handler;
import android.os.Message;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.activelist.ActiveLstBean;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.GregorianCalendar;
import com.wellerix.todopro.data.model.attributes.CompletedTaskBean;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class TodoTask extends TodoObject {

	/**
	 * Task Schema
	 */

	public String name;
	/**
	 * The submit queries treat a row whose parent_id column is NULL as a top-level task and any
	 * other row as a subtask.
	 */
	public String task_id;
	public String list_id;
	public String context_id;
	public String parent_id;
	public String sync_id;
	public String assigned_user_id;

	public String note;
	public Date start_date;
	public Date due_date;
	public Date completion_date;

	/**
	 * Holds one of the TASK_TYPE_* values. The count queries test it against TASK_TYPE_PROJECT (1)
	 * to choose between due_date and project_due_date.
	 */
	public int task_type;
	public String type_data;
	public Date mod_date;
	public Boolean deleted;
	public Boolean pushToServer;
	public Boolean starred;

	public int priority;
	/**
	 * Bit field tested with & in SQL. TASK_FLAG_HAS_DUE_TIME (1) and
	 * TASK_FLAG_PROJECT_HAS_DUE_TIME (4) are separate bits, so flags 5 carries both.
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
	public int project_priority;
	public Boolean project_starred;

	public ArrayList<Tag> tags;
	public String tag_string;

	/**
	 * Constants
	 */

	// Task Types
	public static final int TASK_TYPE_NORMAL = 0;
	public static final int TASK_TYPE_PROJECT = 1;
	public static final int TASK_TYPE_CALL = 2;
	public static final int TASK_TYPE_SMS = 3;
	public static final int TASK_TYPE_EMAIL = 4;
	public static final int TASK_TYPE_VISIT = 5;
	public static final int TASK_TYPE_URL = 6;
	public static final int TASK_TYPE_CHECKLIST = 7;
	public static final int TASK_TYPE_CUSTOM = 8;
	public static final int TASK_TYPE_INTERNAL = 9;

	// Task Flags
	public static final int TASK_FLAGS_DEFAULT = 0;
	public static final int TASK_FLAG_HAS_DUE_TIME = 1;
	public static final int TASK_FLAG_PROJECT_HAS_DUE_TIME = 4;

	// Task Priorities
	public static final int TASK_PRIORITY_NONE = 0;
	public static final int TASK_PRIORITY_LOW = 1;
	public static final int TASK_PRIORITY_MEDIUM = 2;
	public static final int TASK_PRIORITY_HIGH = 3;

	// Task Reminder Offsets
	public static final int TASK_REMINDER_NONE = 0;
	public static final int TASK_REMINDER_5M = 1;
	public static final int TASK_REMINDER_15M = 2;
	public static final int TASK_REMINDER_30M = 3;
	public static final int TASK_REMINDER_1H = 4;
	public static final int TASK_REMINDER_2H = 5;
	public static final int TASK_REMINDER_1D = 6;
	public static final int TASK_REMINDER_2D = 7;
	public static final int TASK_REMINDER_1W = 8;
	public static final int TASK_REMINDER_2W = 9;
	public static final int TASK_REMINDER_1M = 10;

	// Task Recurrences
	public static final int TASK_RECURRENCE_NONE = 0;
	public static final int TASK_RECURRENCE_WEEKLY = 1;
	public static final int TASK_RECURRENCE_MONTHLY = 2;
	public static final int TASK_RECURRENCE_YEARLY = 3;
	public static final int TASK_RECURRENCE_DAILY = 4;
	public static final int TASK_RECURRENCE_BIWEEKLY = 5;
	public static final int TASK_RECURRENCE_BIMONTHLY = 6;
	public static final int TASK_RECURRENCE_SEMIANNUALLY = 7;	// each 6 months
	public static final int TASK_RECURRENCE_QUARTERLY = 8;	// each 3 months
	public static final int TASK_RECURRENCE_WITH_PARENT = 9;	// subtask recurrence always matches parent task
	public static final int TASK_RECURRENCE_ADVANCED = 50;	// advanced recurrence pattern
	public static final int TASK_RECURRENCE_FROM_COMPLETION_DATE = 100;

	// Task advanced recurrence
	public static final int TASK_ADVANCED_RECURRENCE_DAY_MON = 1;
	public static final int TASK_ADVANCED_RECURRENCE_DAY_TUE = 2;
	public static final int TASK_ADVANCED_RECURRENCE_DAY_WED = 4;
	public static final int TASK_ADVANCED_RECURRENCE_DAY_THU = 8;
	public static final int TASK_ADVANCED_RECURRENCE_DAY_FRI = 16;
	public static final int TASK_ADVANCED_RECURRENCE_DAY_SAT = 32;
	public static final int TASK_ADVANCED_RECURRENCE_DAY_SUN = 64;
	public static final int TASK_ADVANCED_RECURRENCE_DAY_WEEKDAY = 31;	// MTWTF (no weekends)
	public static final int TASK_ADVANCED_RECURRENCE_DAY_WEEKEND = 96;	// Sat and Sunday only
	public static final int TASK_ADVANCED_RECURRENCE_UNKNOWN = 51;
	public static final int TASK_ADVANCED_RECURRENCE_EVERY_X_DAYS = 52;
	public static final int TASK_ADVANCED_RECURRENCE_ON_THE_X_EACH_MONTH = 53;
	public static final int TASK_ADVANCED_RECURRENCE_EVERY_MTWTFSS = 54;
	public static final int TASK_ADVANCED_RECURRENCE_UNIT_DAYS = 0;
	public static final int TASK_ADVANCED_RECURRENCE_UNIT_WEEKS = 1;
	public static final int TASK_ADVANCED_RECURRENCE_UNIT_MONTHS = 2;
	public static final int TASK_ADVANCED_RECURRENCE_UNIT_YEARS = 3;
	public static final int TASK_ADVANCED_RECURRENCE_POSITION_LAST = 0;
	public static final int TASK_ADVANCED_RECURRENCE_POSITION_FIRST = 1;
	public static final int TASK_ADVANCED_RECURRENCE_POSITION_SECOND = 2;
	public static final int TASK_ADVANCED_RECURRENCE_POSITION_THIRD = 3;
	public static final int TASK_ADVANCED_RECURRENCE_POSITION_FOURTH = 4;
	public static final int TASK_ADVANCED_RECURRENCE_POSITION_FIFTH = 5;

	// Sort order definitions
	public static final int SORT_ORDER_DATE_PRIORITY_NAME = 0;
	public static final int SORT_ORDER_PRIORITY_DATE_NAME = 1; 
	public static final int SORT_ORDER_NAME = 2;

	// Notification Constants
	public static final String TODO_TASK_ID = "com.wellerix.todopro.TODO_TASK_ID";
	public static final String TODO_TASKITO_ID = "com.wellerix.todopro.TODO_TASKITO_ID";
	public static final String TODO_TASK_PARENT_ID = "com.wellerix.todopro.TODO_TASK_PARENT_ID";
	public static final String TODO_TASK_CHANGE_INTENT = "com.wellerix.todopro.TODO_TASK_CHANGE_INTENT";
	public static final String TODO_TASK_CHANGE_TYPE = "com.wellerix.todopro.TODO_TASK_CHANGE_TYPE";
	public static final int TODO_TASK_CHANGE_ADD = 1;
	public static final int TODO_TASK_CHANGE_MOD = 2;
	public static final int TODO_TASK_CHANGE_DEL = 3;
	public static final int TODO_TASKITO_CHANGE_ADD = 4;
	public static final int TODO_TASKITO_CHANGE_MOD = 5;
	public static final int TODO_TASKITO_CHANGE_DEL = 6;

	private static WellerixPref wellerixPref;

	// tasks waiting to be completed, and the timer that completes them
	private static Hashtable<String, TodoTask> _tasksToComplete = new Hashtable<String, TodoTask>();
	private static Timer _completeTasksTimer = null;

	/**
	 * Resets every field to an empty default: null references, zero ints and false Booleans.
	 * task_type 0 equals TASK_TYPE_NORMAL.
	 */
	public TodoTask() {
		name = null;
		task_id = null;
		list_id = null;
		context_id = null;
		parent_id = null;
		sync_id = null;
		assigned_user_id = null;

		note = null;
		start_date = null;
		due_date = null;
		completion_date = null;

		task_type = 0;	// default = normal Task
		type_data = null;
		mod_date = null;

		deleted = false;
		pushToServer = false;
		starred = false;

		priority = 0;
		flags = 0;
		recurrence = 0;
		advanced_recurrence = null;
		sort_order = 0;

		child_count = 0;
		comment_count = 0;
		location_alert = null;

		project_due_date = null;
		project_start_date = null;
		project_priority = 0;
		project_starred = false;

		tags = null;
		tag_string = null;
	}

	// Noon today; options 2 through 8 move it 1 to 7 days ahead.
	public static Date getDueDate(int reminderOffset) {
		
		Date dueDate;
		// Calendar uses the default zone, and add on DAY_OF_YEAR rolls across month and year ends,
		// so 31 December plus 1 becomes 1 January. The switch matches raw numbers, not the
		// TASK_REMINDER_* meanings. For example, 4 gives noon three days ahead, while 0, 1 or any
		// value above 8 keeps noon today.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		switch (reminderOffset) {
		case 2:
			cal.add(Calendar.DAY_OF_YEAR, 1);
			break;
		case 3:
			cal.add(Calendar.DAY_OF_YEAR, 2);
			break;
		case 4:
			cal.add(Calendar.DAY_OF_YEAR, 3);
			break;
		case 5:
			cal.add(Calendar.DAY_OF_YEAR, 4);
			break;
		case 6:
			cal.add(Calendar.DAY_OF_YEAR, 5);
			break;
		case 7:
			cal.add(Calendar.DAY_OF_YEAR, 6);
			break;
		case 8:
			cal.add(Calendar.DAY_OF_YEAR, 7);
			break;
		default:
			break;
		}
		dueDate = cal.getTime();
		return dueDate;
	}

	/**
	 * With false it keeps undeleted rows whose completion_date equals 0; with true it keeps every
	 * undeleted row. The Boolean is unboxed, so a null argument throws NullPointerException.
	 */
	private static Cursor allTasks(Boolean isIncludeComplete) {
		SQLiteQueryBuilder queryBuilder=new SQLiteQueryBuilder();
		queryBuilder.setTables(Constants.TABLE_TASKS);

		String selectionClause  = null;
		if(!isIncludeComplete)
			selectionClause = "( " + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ";
		else
			selectionClause = Constants.COLUMN_DELETED + " = 0";

		// Passing null for the columns selects every column. The returned cursor stays open for
		// the caller.
		Cursor cursor=queryBuilder.query(DatabaseHelper.getInstance().getWritableDatabase(), null, selectionClause, null, null,null, null);
		return cursor;
	}

	/**
	 * Counts rows that are not completed and not deleted, treating a NULL in either column as
	 * "not", whose date lies before the cutoff from APDate.todayMidnight(). Normal rows need
	 * due_date > 0 and due_date below the cutoff. Project rows need due_date > 0 and
	 * project_due_date below the cutoff.
	 */
	public static int taskCountDueAndOverDue() {

		String columnTaskId = Constants.COLUMN_TASK_ID;
		String tableTasks = Constants.TABLE_TASKS;

		String whereCompleted = "(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE+ " IS NULL) ";
		String whereDeleted = " AND (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ";

		// Columns store seconds, so milliseconds are divided by 1000; for example,
		// 1,700,000,000,000 ms becomes 1,700,000,000.
		long lastSecond = APDate.todayMidnight().getTime()/1000;

		String whereTaskDue =
			  "(type!=" + TodoTask.TASK_TYPE_PROJECT + " AND " +
			  			"(due_date > 0) " +
			  			"AND (due_date < "+ lastSecond + ")) ";

		String whereProjectDue =
			  "(type=" + TodoTask.TASK_TYPE_PROJECT + " AND " +
					  		"(due_date > 0) " +
					  		"AND (project_due_date < "+ lastSecond + ")) ";

		// The fragment for the everything list is appended as is after the closing parenthesis, so
		// whatever it returns becomes the tail of the WHERE clause.
		String listFilter = " " + TodoList.Companion.sqlListFilterStringForList(TodoListEverything.sharedInstance(), false) + " ";

		SQLiteDatabase sqLiteDatabase=DatabaseHelper.getInstance().getWritableDatabase();
		StringBuilder builder=new StringBuilder();
		builder.append("SELECT count(" + columnTaskId + ") from " + tableTasks + " where " + whereCompleted + whereDeleted + " AND (" + whereTaskDue + " OR " + whereProjectDue + " )" + listFilter);
		String query=builder.toString();
		Cursor cursor=sqLiteDatabase.rawQuery(query, null);
		// count() always yields exactly one row, so moveToFirst succeeds even when nothing
		// matches, and the result is then 0.
		cursor.moveToFirst();
		int taskDueCount = cursor.getInt(0);
		cursor.close();
		return taskDueCount;
	}

	/**
	 * Same structure as taskCountDueAndOverDue, but the cutoff is the current second rather than
	 * midnight. Dates without a due time are shifted before they are compared, so a dated-only
	 * task becomes overdue some hours into its day, not at its start.
	 */
	public static int taskCountOverdue() {

		String columnTaskId = Constants.COLUMN_TASK_ID;
		String tableTasks = Constants.TABLE_TASKS;

		String whereCompleted = "(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE+ " IS NULL) ";
		String whereDeleted = " AND (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ";

		long lastSecond = (new Date()).getTime() / 1000;
		// Each row's stored time_zone_offset column minus this current offset corrects dated-only
		// rows saved under another offset.
		int time_zone_offset = APDate.timeZoneOffset(null);

		// dates without a due time are shifted by 43170 seconds (30 seconds short of 12 hours)
		String whereTaskDue =
			new StringBuilder().append("(type").
				append("!=").append(TodoTask.TASK_TYPE_PROJECT). append(" AND ").
				append("(due_date > 0) AND (").
				append("(due_date + ").
				append("(CASE 1").
				append(" WHEN ((flags & ").append(TodoTask.TASK_FLAG_HAS_DUE_TIME).
				append(") = ").append(TodoTask.TASK_FLAG_HAS_DUE_TIME).append(") THEN 0 ELSE ").
				append("(time_zone_offset - ").append(time_zone_offset).
				append(" + 43170").
				append(") END)) < ").append(lastSecond).append(")) ").toString();

		// Mirrors the task clause but tests bit 4 and project_due_date. "CASE 1 WHEN (test)"
		// matches because SQLite yields 1 for a true comparison. For example, with
		// project_due_date 1000, flags 0, row offset 3600 and current offset 0, the project counts
		// once 1000 + 3600 + 43170 = 47770 is below the current second. With bit 4 set, the raw
		// 1000 is compared instead.
		String whereProjectDue =
			new StringBuilder().append("(type").
				append("=").append(TodoTask.TASK_TYPE_PROJECT).append(" AND ").
				append("(project_due_date > 0) AND (").
				append("(project_due_date + ").
				append("(CASE 1").
				append(" WHEN ((flags & ").append(TodoTask.TASK_FLAG_PROJECT_HAS_DUE_TIME).
				append(") = ").append(TodoTask.TASK_FLAG_PROJECT_HAS_DUE_TIME).append(") THEN 0 ELSE ").
				append("(time_zone_offset - ").append(time_zone_offset).
				append(" + 43170").
				append(") END)) < ").append(lastSecond).append(")) ").toString();

		String listFilter = " " + TodoList.Companion.sqlListFilterStringForList(TodoListEverything.sharedInstance(), false) + " ";

		SQLiteDatabase sqLiteDatabase=DatabaseHelper.getInstance().getWritableDatabase();
		StringBuilder builder=new StringBuilder();
		builder.append("SELECT count(" + columnTaskId + ") from " + tableTasks + " where " + whereCompleted + whereDeleted + " AND (" + whereTaskDue + " OR " + whereProjectDue + " )" + listFilter);
		String query=builder.toString();
		Cursor cursor=sqLiteDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		int taskDueCount = cursor.getInt(0);
		cursor.close();
		return taskDueCount;
	}

	/**
	 * A non-null id is bound as an argument. A null id switches to IS NULL, because "= NULL"
	 * matches no row in SQL. No deleted or completion filter is applied. The cursor stays open for
	 * the caller.
	 */
	public static Cursor allTasksForList(String listId) {
		SQLiteQueryBuilder queryBuilder=new SQLiteQueryBuilder();
		queryBuilder.setTables(Constants.TABLE_TASKS);

		String selectionClause  = null;
		String[] selectionArgs = null;
		if(listId != null) {
			selectionClause = Constants.COLUMN_LIST_ID+ " = ?";
			selectionArgs = new String[] { listId };
		}
		else
		    selectionClause = Constants.COLUMN_LIST_ID+ " IS NULL";

		Cursor cursor=queryBuilder.query(DatabaseHelper.getInstance().getWritableDatabase(), null, selectionClause, selectionArgs, null,null, null);
		return cursor;
	}

	/**
	 * True when at least one top-level row has pushToServer above 0, whether or not it is deleted.
	 */
	public static Boolean hasTasksToSubmit() {
		SQLiteDatabase sqLiteDatabase=DatabaseHelper.getInstance().getWritableDatabase();
		StringBuilder builder=new StringBuilder();
		builder.append("SELECT ");
		builder.append("count(task_id) ");
		builder.append("from ");
		builder.append(Constants.TABLE_TASKS + " ");
		builder.append("where ( " + Constants.COLUMN_PUSH_TO_SERVER + " > 0 ) AND ( " + Constants.COLUMN_PARENT_ID + " IS NULL ) ");

		String query=builder.toString();
		Cursor cursor=sqLiteDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		int taskCount = cursor.getInt(0);
		cursor.close();
		return (taskCount > 0);
	}

	/**
	 * Same as hasTasksToSubmit, but counts only rows with a parent_id, that is, subtasks.
	 */
	public static Boolean hasSubtasksToSubmit() {
		SQLiteDatabase sqLiteDatabase=DatabaseHelper.getInstance().getWritableDatabase();
		StringBuilder builder=new StringBuilder();
		builder.append("SELECT ");
		builder.append("count(task_id) ");
		builder.append("from ");
		builder.append(Constants.TABLE_TASKS + " ");
		builder.append("where ( " + Constants.COLUMN_PUSH_TO_SERVER + " > 0 ) AND ( " + Constants.COLUMN_PARENT_ID + " IS NOT NULL ) ");

		String query=builder.toString();
		Cursor cursor=sqLiteDatabase.rawQuery(query, null);
		cursor.moveToFirst();
		int taskCount = cursor.getInt(0);
		cursor.close();
		return (taskCount > 0);
	}

	/**
	 * Cursor form of the two checks above: false selects top-level rows and true selects subtasks.
	 * A null Boolean throws on unboxing.
	 */
	public static Cursor allTasksToSubmit(Boolean getChildTasks) {
		SQLiteQueryBuilder queryBuilder=new SQLiteQueryBuilder();
		queryBuilder.setTables(Constants.TABLE_TASKS);

		String selectionClause  = "";
		if(!getChildTasks)
			selectionClause = "( " + Constants.COLUMN_PUSH_TO_SERVER + " > 0 ) AND ( " + Constants.COLUMN_PARENT_ID + " IS NULL ) ";
		else
			selectionClause = "( " + Constants.COLUMN_PUSH_TO_SERVER + " > 0 ) AND ( " + Constants.COLUMN_PARENT_ID + " IS NOT NULL ) ";

		Cursor cursor=queryBuilder.query(DatabaseHelper.getInstance().getWritableDatabase(), null, selectionClause, null, null, null, null);
		return cursor;
	}


	/**
	 * Null or empty text returns null instead of a cursor. Otherwise the text is split on runs of
	 * whitespace, and every word must appear in note or name, since the words are AND-ed and each
	 * one ORs the two columns.
	 */
	public static Cursor tasksContainingText(String searchText) {
		if (searchText != null && searchText.length() != 0) {
			SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();

			StringBuilder builder = new StringBuilder();
			builder.append("SELECT ");
			builder.append(TaskTable.getTASK_TABLE_COLUMNS());
			builder.append(" from ");
			builder.append(Constants.TABLE_TASKS);
			builder.append(" WHERE ");
			builder.append("deleted = 0 ");

			// Leading whitespace yields an empty first word, whose pattern '%%' matches any row
			// with a non-null note or name.
			String[] matches = searchText.split("\\s+");

			for (int i = 0; i < matches.length; i++) {
				builder.append(" AND");
				builder.append(" (note LIKE ");
				// sqlEscapeString wraps the pattern in single quotes and doubles any quote inside
				// it, so an apostrophe stays part of the literal. A % or _ typed by the user still
				// acts as a LIKE wildcard.
				builder.append(DatabaseUtils.sqlEscapeString("%" + matches[i] + "%"));
				builder.append(" OR name LIKE ");
				builder.append(DatabaseUtils.sqlEscapeString("%" + matches[i] + "%") + ")");
			}

			builder.append(" ORDER BY ");

			int time_zone_offset = APDate.timeZoneOffset(null);
			long today = APDate.todayMidnight().getTime() / 1000;

			// Boolean sort keys evaluate to 0 or 1 and sort ascending. Incomplete rows come first,
			// completed rows follow newest first, and rows with a due date precede undated ones.
			// The next key is an effective date. When a shifted start date falls before a due date
			// that is still after today, the key is the shifted start date (+43171) if it lies
			// after today, or today otherwise. Otherwise the key is due_date, shifted like the
			// overdue query when bit 1 is clear. Ties then place rows that have a start date
			// first, then higher priority, then sort_order, then name.
			builder.append(
				" completion_date!=0," +
				" completion_date DESC," +
				" due_date=0," +
				" CASE WHEN (" +
				  " (start_date > 0) AND" +
				  " ((start_date + start_date_time_zone_offset - " + time_zone_offset + " + 43170) < due_date) AND" +
				  " (due_date > " + today +
				 ")) THEN" +
				 " ( CASE WHEN" +
				 "  (start_date > " + today + ") THEN" +
				   " start_date + start_date_time_zone_offset - " + time_zone_offset + " + 43171" +
				" ELSE" +
				" ( " + today + " )" +
				" END)" +
				" ELSE (due_date + " +
				"\t" +
				"(CASE" +
				" WHEN ((flags & 1) = 1) THEN 0" +
				" ELSE ( time_zone_offset - " + time_zone_offset + " + 43170)" +
				" END))" +
				" END," +
				" start_date=0," +
				" priority DESC," +
				"sort_order" + "," +
				"name");

			// The cursor is returned open, and the caller must close it.
			Cursor cursor=sqLiteDatabase.rawQuery(builder.toString(), null);
			return cursor;
		} else {
			return null;
		}
	}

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
            long start = from.getTime() / 1000;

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
            long end = to.getTime() / 1000;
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
                    long secs = (dateZero.getTime() / 1000) - seconds;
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
            long dueSeconds = due.getTime() / 1000;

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
                    long secs = (dateZero.getTime() / 1000) - seconds;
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
            long dueSeconds = due.getTime() / 1000;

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
                    long secs = (dateZero.getTime() / 1000) - seconds;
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
        // The caller passes the end of the day range third (dueDate), as for the other overload.
        if (dueDate != null) {
            long endingDateLong = dueDate.getTime() / 1000L;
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

        // typeClause holds the due-window test and startClause the start-date test; the block
        // below wraps them in one AND group and joins them with OR.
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
                    Date now = new Date();
                    long curSeconds = APDate.deNormalizeDate(now).getTime() / 1000;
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
                    Date now = new Date();
                    long curSeconds = APDate.deNormalizeDate(now).getTime() / 1000;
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


        TodoList listToUse = list;

        // A non-null listId overrides the list argument; if the lookup finds nothing, listToUse
        // becomes null and the later getSortType call fails.
        if (listId != null) {
            listToUse = TodoList.Companion.getList(listId);
        }


        // Smart lists add their own rule group. A rule string containing an empty pair of
        // parentheses is left out, so no empty group enters the WHERE; on a JSONException the rule
        // is dropped, the error is logged and the query goes on without it.
        if (listToUse instanceof SmartList) {
            try {
                String smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) listToUse);
                if (smartListWhere.contains("()") == false) {
                    wherestring.append("(" + smartListWhere + ") AND ");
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
        if (listToUse == TodoListFocus.sharedInstance()) {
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
            if (listToUse == TodoListFocus.sharedInstance()) {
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
        wherestring.append(TodoList.Companion.sqlListFilterStringForList(listToUse, isFocusSubtasks));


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
        if (listToUse.getSortType() == -1) {
            if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 0)
            {
                wherestring.append(" order by duedateDay, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
            }
            else if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 2){
                wherestring.append(" order by name COLLATE NOCASE");
            } else if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 1){
                wherestring.append(" order by priority, duedateDay  desc, sort_order, name asc ");
            }
        } else if (listToUse.getSortType() == 0) {
            wherestring.append(" order by duedateDay, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
        } else if (listToUse.getSortType() == 2) {
            wherestring.append(" order by name COLLATE NOCASE");
        } else if (listToUse.getSortType() == 1) {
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


        TodoList listToUse = list;

        if (listId != null) {
            listToUse = TodoList.Companion.getList(listId);
        }


        if (listToUse instanceof SmartList) {
            try {
                String smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) listToUse);
                if (smartListWhere.contains("()") == false) {
                    wherestring.append("(" + smartListWhere + ") AND ");
                }
            } catch (JSONException e) {
                Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
            }
        }

        wherestring.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

        Boolean isFocusSubtasks = false;
        if (listToUse == TodoListFocus.sharedInstance()) {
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
            if (listToUse == TodoListFocus.sharedInstance()) {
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


        wherestring.append(TodoList.Companion.sqlListFilterStringForList(listToUse, isFocusSubtasks));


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
            if (listToUse.getSortType() == -1) {
                if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 0)
                {
                    wherestring.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2,sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
                }
                else if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 2){
                    wherestring.append(" order by name COLLATE NOCASE");
                } else if(wellerixPref != null && wellerixPref.getTaskSortOrder() == 1){
                    wherestring.append(" order by priority, due1  desc, sort_order, name asc ");
                }
            } else if (listToUse.getSortType() == 0) {
                wherestring.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2,sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
            } else if (listToUse.getSortType() == 2) {
                wherestring.append(" order by name COLLATE NOCASE");
            } else if (listToUse.getSortType() == 1) {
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

        /**
         * Returns tasks filtered by an optional due-date window. It also drops every task whose
         * start date is set and not after today's midnight. The caller owns the returned Cursor
         * and must close it. Unless isfromCompleted is true, the resolved list must be non-null,
         * because getSortType is called on it. The completed and includeStartDates parameters are
         * unboxed, so they must not be null.
         */
        static public Cursor tasksNext7WithDateRange(Date start, Date end, Boolean completed, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean includeStartDates, int limit, ArrayList<String> move2Today_tasks_ids, boolean isStarred, String listId, String parentId, boolean isfromCompleted) {
            SQLiteDatabase dbase = DatabaseHelper.getInstance().getWritableDatabase();

            Boolean isSubtaskInView = false;
            Cursor cursor;
            // Midnight of today in Unix seconds, because task dates are compared as seconds. For
            // example, 1,700,000,000,000 ms becomes 1,700,000,000.
            long todaySec = APDate.todayMidnight().getTime() / 1000;

            StringBuilder workingQuery = new StringBuilder();

            workingQuery.append("SELECT " + TaskTable.getTASK_TABLE_COLUMNS());
            // Rows with no list get a fixed placeholder id in the listid alias, so readers of
            // listid always see a non-null value.
            workingQuery.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
            // Scalar subqueries take the task_id and trigger_date of a notification row for the
            // task, or NULL when there is none. The sort clauses use these to put tasks with
            // reminders first.
            workingQuery.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
            workingQuery.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
            workingQuery.append(" from ");
            workingQuery.append(Constants.TABLE_TASKS+" tasks ");
            // The extra opening parenthesis is closed by the completion_date clause appended near
            // the end. The whole filter chain is then ANDed with a non-zero completion date.
            if (isfromCompleted) {
                workingQuery.append(" WHERE  ( ");
            } else {
                workingQuery.append(" WHERE   ");
            }
            // The parent id is quoted with sqlEscapeString before being inlined, and the predicate
            // ends in AND so the deleted test can follow directly.
            if (parentId != null) {
                workingQuery.append("(" + Constants.COLUMN_PARENT_ID + " = " + DatabaseUtils.sqlEscapeString(parentId) + ") AND ");
            }

            // list filter
            TodoList finalList = null;
            if (listId != null) {
                finalList = TodoList.Companion.getList(listId);
            } else {
                finalList = list;
            }
            if (finalList instanceof SmartList) {
                try {
                    String smartListWhereStr = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) finalList);
                    // A smart-list condition containing empty parentheses is skipped, so no empty
                    // group is added to the WHERE chain.
                    if (!smartListWhereStr.contains("()"))
                        workingQuery.append("(" + smartListWhereStr+") AND ");
                } catch (JSONException e) {
                    // On a JSON parse failure the smart-list condition is simply left out and the
                    // query continues without it.
                    Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
                }
            }


            // Always emitted, so every later predicate can safely begin with AND whatever optional
            // prefixes came before.
            workingQuery.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

            // Subtasks are included only for the shared focus-list instance, and only when the
            // FocusListSubtasks preference is true.
            Boolean focusListSubtasks = (finalList == TodoListFocus.sharedInstance()) &&
                    PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getBoolean("FocusListSubtasks", false);

            if (isStarred) {
                workingQuery.append(" AND (starred != 0) ");

            }
            if (focusListSubtasks) {
                isSubtaskInView = true;
            } else {
                // Outside subtask view only top-level tasks are returned.
                workingQuery.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
            }
            // A task passes if it has no start date or its start date is after today's midnight.
            // With todaySec 1,700,000,000, a start_date of 1,700,000,500 passes and 1,699,999,000
            // is excluded.
            workingQuery.append(" AND ((" + Constants.COLUMN_START_DATE + " IS NULL OR " + Constants.COLUMN_START_DATE + " = 0 ) OR ( " + Constants.COLUMN_START_DATE + " > 0 AND " + Constants.COLUMN_START_DATE + " > " + todaySec + " )) ");
            // Due date query
            StringBuilder dueDateQueryPart = new StringBuilder();
            StringBuilder startDateQueryPart = new StringBuilder();

            // The window's lower bound is inclusive. In subtask view, projects (type=1) are
            // compared on project_due_date and all other rows on due_date.
            if (start != null) {
                long sinceSeconds = start.getTime() / 1000;
                if (isSubtaskInView) {
                    dueDateQueryPart.append(" ( ( ( type=1) AND project_due_date >= " + sinceSeconds + " ) ");
                    dueDateQueryPart.append(" OR ( ( type!=1 ) AND due_date >= " + sinceSeconds + " ) ) ");
                } else {
                    dueDateQueryPart.append(" due_date >= " + sinceSeconds);
                }

            }
            // Include Start Dates
            // Project and tasks
            if (end != null) {
                // The upper bound is exclusive, giving a half-open range [start, end) in seconds.
                long untilSeonds = end.getTime() / 1000;
                if (isSubtaskInView ) {
                    if (dueDateQueryPart.length() > 0) {
                        dueDateQueryPart.append(" AND ");
                    }
                    dueDateQueryPart.append(" ( ( ( type=1) AND project_due_date < " + untilSeonds + " ) ");
                    dueDateQueryPart.append(" OR ( (type!=1) AND due_date < " + untilSeonds + " ) ) ");

                    if (includeStartDates) {
                        startDateQueryPart.append(" ( ( ( type=1) AND project_start_date < " + untilSeonds + " AND project_start_date > 0 )");
                        startDateQueryPart.append(" OR ( ( type!=1) AND start_date < " + untilSeonds + " AND start_date > 0 ) )");
                    }
                } else {
                    if (dueDateQueryPart.length() > 0) {
                        dueDateQueryPart.append(" AND ");
                    }
                    dueDateQueryPart.append("due_date < " + untilSeonds);

                    if (includeStartDates) {
                    }
                }
            }
            // Here the due part and the start-date part are joined with AND, so a row must satisfy
            // both. The whole group is wrapped in one AND (...) block.
            if (dueDateQueryPart.length() > 0 || startDateQueryPart.length() > 0) {
                workingQuery.append(" AND ( ");
                if (dueDateQueryPart.length() > 0) {
                    workingQuery.append(" (");
                    workingQuery.append(dueDateQueryPart.toString());
                    workingQuery.append(" ) ");
                }
                if (startDateQueryPart.length() > 0) {
                    if (dueDateQueryPart.length() > 0) {
                        workingQuery.append(" AND ");
                    }
                    workingQuery.append(" (");
                    workingQuery.append(startDateQueryPart.toString());
                    workingQuery.append(" ) ");
                }
                workingQuery.append(" ) ");
            }

            String orderByColumn = " sort_order ASC";
            // For the focus list, completed tasks are limited by the FocusListCompleted
            // preference. For other lists they are limited by CompletedTasksFilter, and the order
            // switches to most recently completed first.
            if (completed) {
                // FocusListCompleted - focus list condition
                // if not set then don't show any completed item
                Context appContext = TodoApp.getContext();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                if (finalList == TodoListFocus.sharedInstance()) {
                    long numberOfSeconds = 0;
                    if (preferences.contains("FocusListCompleted")) {
                        numberOfSeconds = Long.parseLong(preferences.getString("FocusListCompleted", appContext.getString(R.string.two_days_value)));
                    }
                    // A missing or non-positive preference value adds completion_date = 0, so no
                    // completed task is shown.
                    if (numberOfSeconds <= 0) {
                        workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
                    } else {
                        long completedSeconds = APDate.deNormalizeDate(new Date()).getTime() / 1000;
                        // For example, a stored value of 86400 keeps tasks completed after the
                        // de-normalized current time minus 86400 seconds.
                        workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + (completedSeconds - numberOfSeconds) + ") ");
                        orderByColumn = " completion_date DESC, priority, name ";
                    }

                } else {
                    // The value is parsed as an int number of seconds. For example, 3600 moves a
                    // Calendar back one hour from now and keeps completions after that moment,
                    // while 0 or less adds no completion limit.
                    int numberOfSeconds = Integer.parseInt(preferences.getString("CompletedTasksFilter", appContext.getString(R.string.two_weeks_value)));
                    if (numberOfSeconds > 0) {
                        // Seconds from now
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.SECOND, numberOfSeconds * -1);
                        long completedSeconds = calendar.getTime().getTime() / 1000;
                        workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + completedSeconds + " ) ");
                        workingQuery.append(" OR (list_id IS NULL) OR (list_id = '') ");
                    }
                    orderByColumn = " completion_date DESC, priority, name ";
                }
            } else {
                // Only show not-completed task
                workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
            }

            // Without a date range, only unscheduled tasks
            if ((start == null) && (end == null) && (completed == false)) {
                // With no window and no completed rows, only unscheduled rows are kept. In subtask
                // view that test uses the project date columns for type=1 and the task date
                // columns for everything else.
                if (isSubtaskInView) {
                    workingQuery.append(" AND ( ");
                    // Project
                    workingQuery.append(" ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0 ) ) ");
                    // Task
                    workingQuery.append(" OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ) ");

                    workingQuery.append(" ) ");
                } else {
                    // Both due_date and start_date must be zero here.
                    workingQuery.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ");
                }

            }

            // The filter strings from the list, current user, context and tags are appended
            // verbatim in this order after the predicates built above.
            workingQuery.append(TodoList.Companion.sqlListFilterStringForList(finalList, isSubtaskInView));
            workingQuery.append(userFilterSQLString(TodoApp.getCurrentUser()));
            workingQuery.append(TodoContext.Companion.sqlFilterStringForContext(context));
            workingQuery.append(Tag.Companion.sqlFilterStringForTag(tags, false));

            // A limit of zero or less means no LIMIT clause.
            if (limit > 0) {
                workingQuery.append(" LIMIT ");
                workingQuery.append(limit);
            }
            if(isfromCompleted){
                // Closes the parenthesis opened after WHERE and orders by orderByColumn, so the
                // list sort type is not consulted in this path.
                workingQuery.append(" ) and (completion_date <>0)" );
                workingQuery.append(" order by " + orderByColumn);

            }else {
                // Sort type -1 falls back to the saved task sort order. 0 orders by due1, then
                // priority and reminders; 1 orders by priority first; 2 orders by name,
                // case-insensitive.
                if(finalList.getSortType() == -1) {
                    if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 0) {
                        // Each CASE expression sorts rows whose subquery is non-null (value 0)
                        // before rows with none (value 1).
                        workingQuery.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2,sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
                    } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 2) {
                        workingQuery.append(" order by name COLLATE NOCASE");
                    } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 1) {
                        workingQuery.append(" order by priority, due1  desc, sort_order, name asc ");
                    }
                }
                else if(finalList.getSortType() == 0) {
                    workingQuery.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2,sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
                }
                else if(finalList.getSortType() == 2) {
                    workingQuery.append(" order by name COLLATE NOCASE");
                }
                else if(finalList.getSortType() == 1) {
                    workingQuery.append(" order by priority, due1  desc, sort_order, name asc  ");
                }
            }

            // The query is run with no bound arguments, since every value has already been inlined
            // into the string.
            cursor = dbase.rawQuery(workingQuery.toString(), null);

            return cursor;
        }


        /**
         * Same pattern as the range query above, with these differences: it does not drop tasks by
         * today's start date, and it joins the start-date part with OR. It also excludes the ids
         * in move2Today_tasks_ids and can restrict rows to a list of date buckets.
         * move2Today_tasks_ids and completedDatesList must be non-null because their size is read.
         */
        static public Cursor tasksWithDateRange(Date start, Date end, Boolean completed, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean includeStartDates, int limit, ArrayList<String> move2Today_tasks_ids, boolean isStarred, String listId, String parentId,boolean isfromCompleted, boolean isfromAutumnPortPlanField, ArrayList<DatesFilterBean> completedDatesList) {
            SQLiteDatabase dbase = DatabaseHelper.getInstance().getWritableDatabase();
            Boolean isSubtaskInView = false;
            Cursor cursor;
            StringBuilder workingQuery = new StringBuilder();

            workingQuery.append("SELECT " + TaskTable.getTASK_TABLE_COLUMNS());
            workingQuery.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
            workingQuery.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
            workingQuery.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
            workingQuery.append(" from ");
            workingQuery.append(Constants.TABLE_TASKS+" tasks ");

            if (isfromCompleted) {
                workingQuery.append(" WHERE  ( ");
            } else {
                workingQuery.append(" WHERE   ");
            }

            if (parentId != null) {
                workingQuery.append("(" + Constants.COLUMN_PARENT_ID + " = " + DatabaseUtils.sqlEscapeString(parentId) + ") AND ");
            }

            // list filter
            TodoList finalList = null;
            if (listId != null) {
                finalList = TodoList.Companion.getList(listId);
            } else {
                finalList = list;
            }
            if (finalList instanceof SmartList) {
                try {
                    String smartListWhereStr = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) finalList);
                    if (!smartListWhereStr.contains("()"))
                        workingQuery.append("(" + smartListWhereStr+") AND ");
                } catch (JSONException e) {
                    Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
                }
            }

            workingQuery.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

            Boolean focusListSubtasks = (finalList == TodoListFocus.sharedInstance()) &&
                    PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getBoolean("FocusListSubtasks", false);

            if (isStarred) {
                workingQuery.append(" AND (starred != 0) ");
            }

            // The isfromAutumnPortPlanField flag forces subtask view just as the focus-list
            // preference does, so parent_id is not restricted.
            if (focusListSubtasks || isfromAutumnPortPlanField) {
                isSubtaskInView = true;
            } else {
                workingQuery.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
            }

            // Due date query
            StringBuilder dueDateQueryPart = new StringBuilder();
            StringBuilder startDateQueryPart = new StringBuilder();

            if (start != null) {
                long sinceSeconds = start.getTime() / 1000;
                if (isSubtaskInView) {
                    dueDateQueryPart.append(" ( ( ( type=1) AND project_due_date >= " + sinceSeconds + " ) ");
                    dueDateQueryPart.append(" OR ( ( type!=1 ) AND due_date >= " + sinceSeconds + " ) ) ");
                } else {
                    dueDateQueryPart.append(" due_date >= " + sinceSeconds);
                }

            }
            // Include Start Dates
            // Project and tasks
            if (end != null) {
                long untilSeonds = end.getTime() / 1000;
                if (isSubtaskInView ) {
                    if (dueDateQueryPart.length() > 0) {
                        dueDateQueryPart.append(" AND ");
                    }
                    dueDateQueryPart.append(" ( ( ( type=1) AND project_due_date < " + untilSeonds + " ) ");
                    dueDateQueryPart.append(" OR ( (type!=1) AND due_date < " + untilSeonds + " ) ) ");

                    if (includeStartDates) {
                        startDateQueryPart.append(" ( ( ( type=1) AND project_start_date < " + untilSeonds + " AND project_start_date > 0 )");
                        startDateQueryPart.append(" OR ( ( type!=1) AND start_date < " + untilSeonds + " AND start_date > 0 ) )");
                    }
                } else {
                    if (dueDateQueryPart.length() > 0) {
                        dueDateQueryPart.append(" AND ");
                    }
                    dueDateQueryPart.append("due_date < " + untilSeonds);
                }
            }
            if (dueDateQueryPart.length() > 0 || startDateQueryPart.length() > 0) {
                workingQuery.append(" AND ( ");
                if (dueDateQueryPart.length() > 0) {
                    workingQuery.append(" (");
                    workingQuery.append(dueDateQueryPart.toString());
                    workingQuery.append(" ) ");
                }
                if (startDateQueryPart.length() > 0) {
                    if (dueDateQueryPart.length() > 0) {
                        // Unlike the range query above, the start-date part is ORed in, so a row
                        // qualifies by due date or by start date before the end.
                        workingQuery.append(" OR ");
                    }
                    workingQuery.append(" (");
                    workingQuery.append(startDateQueryPart.toString());
                    workingQuery.append(" ) ");
                }
                workingQuery.append(" ) ");
            }

            String orderByColumn = " sort_order ASC";
            if (completed) {
                // FocusListCompleted - focus list condition
                // if not set then don't show any completed item
                Context appContext = TodoApp.getContext();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                if (finalList == TodoListFocus.sharedInstance()) {
                    long numberOfSeconds = 0;
                    if (preferences.contains("FocusListCompleted")) {
                        numberOfSeconds = Long.parseLong(preferences.getString("FocusListCompleted", appContext.getString(R.string.two_days_value)));
                    }
                    if (numberOfSeconds <= 0) {
                        workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
                    } else {
                        long completedSeconds = APDate.deNormalizeDate(new Date()).getTime() / 1000;
                        workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + (completedSeconds - numberOfSeconds) + ") ");
                        orderByColumn = " completion_date DESC, priority, name ";
                    }

                } else {
                    // Outside the focus list, any completed task (completion_date > 0) matches,
                    // with no age window.
                    workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > 0 ) ");
                    workingQuery.append(" OR (list_id IS NULL) OR (list_id = '') ");
                    orderByColumn = " completion_date DESC, priority, name ";
                }
            } else {
                // Only show not-completed task
                workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
            }

            // Without a date range, only unscheduled tasks
            if ((start == null) && (end == null) && (completed == false)) {
                if (isSubtaskInView) {
                    workingQuery.append(" AND ( ");
                    // Project
                    workingQuery.append(" ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0 ) ) ");
                    // Task
                    workingQuery.append(" OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ) ");

                    workingQuery.append(" ) ");
                } else {
                    // Here only due_date must be zero, so tasks that have just a start date still
                    // count as unscheduled.
                    workingQuery.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0  )");
                }

            }

            // Despite its name, this holds the list filter string, which is appended just before
            // each ORDER BY below rather than at this point.
            String orderByStatement = TodoList.Companion.sqlListFilterStringForList(finalList, isSubtaskInView);

            workingQuery.append(userFilterSQLString(TodoApp.getCurrentUser()));
            workingQuery.append(TodoContext.Companion.sqlFilterStringForContext(context));
            workingQuery.append(Tag.Companion.sqlFilterStringForTag(tags, false));


            // Each id is escaped and joined with commas into a NOT IN list. For example, ids a and
            // b give NOT IN ('a', 'b').
            if (move2Today_tasks_ids.size() > 0) {
                workingQuery.append(" AND (" + Constants.COLUMN_TASK_ID + " NOT IN ( ");
                boolean prefixSeperator = false;
                for (int i = 0; i < move2Today_tasks_ids.size(); i++) {
                    String taskid = move2Today_tasks_ids.get(i);
                    if (prefixSeperator) {
                        workingQuery.append(", ");
                    } else {
                        prefixSeperator = true;
                    }
                    workingQuery.append(DatabaseUtils.sqlEscapeString(taskid));
                }
                workingQuery.append(") )");


            }
            // When completed is true the due-date buckets are ignored and only an empty log line
            // is written.
            if (completed) {
                Log.i("Tag", "");
            } else if (completedDatesList.size() > 0) {
                workingQuery.append(" AND ( ");
                for (int i = 0; i < completedDatesList.size(); i++) {
                    // Bucket bounds are inclusive and the buckets are ORed. For example, (100,199)
                    // and (300,399) keep due dates from 100 to 199 or from 300 to 399.
                    workingQuery.append("  (due_date >=" + completedDatesList.get(i).getStart() + "  AND due_date <=" + completedDatesList.get(i).getEnd() + " ) ");
                    if (i < completedDatesList.size() - 1) {
                        workingQuery.append(" OR ");
                    }
                }
                workingQuery.append(" ) ");
            }
            if (limit > 0) {
                workingQuery.append(" LIMIT ");
                workingQuery.append(limit);
            }


            // The completed path appends the list filter itself. It then applies the same buckets
            // to completion_date instead of due_date and orders by orderByColumn.
            if(isfromCompleted){
                workingQuery.append(" ) and (completion_date <>0)" );
                workingQuery.append(orderByStatement);
                if (completedDatesList.size() > 0) {
                    workingQuery.append(" AND ( ");
                    for (int i = 0; i < completedDatesList.size(); i++) {
                        workingQuery.append("  (completion_date >=" + completedDatesList.get(i).getStart() + "  AND completion_date <=" + completedDatesList.get(i).getEnd() + " ) ");
                        if (i < completedDatesList.size() - 1) {
                            workingQuery.append(" OR ");
                        }
                    }
                    workingQuery.append(" ) ");
                }
                workingQuery.append(" order by " + orderByColumn);

            }else {

                // The list filter is appended only inside a branch that also writes an ORDER BY.
                // When none of these branches matches, the query carries neither.
                if(finalList.getSortType() == -1) {
                    if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 0) {
                        workingQuery.append(orderByStatement);
                        workingQuery.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
                    } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 2) {
                        workingQuery.append(orderByStatement);
                        workingQuery.append(" order by name COLLATE NOCASE");
                    }else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 1) {
                        workingQuery.append(orderByStatement);
                        workingQuery.append(" order by priority, due1  desc, sort_order, name asc ");
                    }
                }else if(finalList.getSortType() == 0) {
                    workingQuery.append(orderByStatement);
                    workingQuery.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
                }
                else if(finalList.getSortType() == 2) {
                    workingQuery.append(orderByStatement);
                    workingQuery.append(" order by name COLLATE NOCASE");
                }
                else if(finalList.getSortType() == 1) {
                    workingQuery.append(orderByStatement);
                    workingQuery.append(" order by priority, due1  desc, sort_order, name asc  ");
                }
            }

            // The caller must close the returned Cursor. The database is opened through
            // getWritableDatabase even though this only reads.
            cursor = dbase.rawQuery(workingQuery.toString(), null);

            return cursor;
        }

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
                // An empty where string (a smart list without filters) or one that contains "()" is
                // treated as having no conditions and is left out. On a JSONException the smart
                // list's own filter is simply dropped and the message is logged.
                if (!smartListWhere.isEmpty() && !smartListWhere.contains("()")) {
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
            Context appContext = TodoApp.getContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (aList == TodoListFocus.sharedInstance()) {
                long days = 0;
                // The preference is stored as a string. If it is absent, days stays 0 and only
                // incomplete rows (completion_date = 0) pass. A non-numeric value throws
                // NumberFormatException.
                if (preferences.contains("FocusListCompleted")) {
                    days = Long.parseLong(preferences.getString("FocusListCompleted", appContext.getString(R.string.two_days_value)));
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
        // LIMIT comes after ORDER BY in SQL
        if (limit > 0) {
            sql.append(" LIMIT ");
            sql.append(limit);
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
            Context appContext = TodoApp.getContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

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
                    days = Long.parseLong(preferences.getString("FocusListCompleted", appContext.getString(R.string.two_days_value)));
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
                int days = Integer.parseInt(preferences.getString("CompletedTasksFilter", appContext.getString(R.string.two_weeks_value)));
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

	/**
	 * Every ? appended here goes into sqlArgs in the same order, so the parent id, when given,
	 * must be added before the excluded ids. isCompleted is unboxed and excludeTaskIDS is sized,
	 * so neither may be null.
	 */
	public static Cursor tasksComp2FirstWeeks(Date fromDate, Date toDate, Boolean isCompleted, TodoList todoList, TodoContext todoContext, ArrayList<Tag> selectedTags, Boolean includeTags, int max, ArrayList<String> excludeTaskIDS, boolean starredTasksOnly, String listId, String parentTaskId) {

		SQLiteDatabase db =  DatabaseHelper.getInstance().getWritableDatabase();
		Boolean addedWhere = false;
		ArrayList<String> sqlArgs = new ArrayList<>();
		StringBuilder sqlStringBuilder = new StringBuilder();
		sqlStringBuilder.append("SELECT ");
		sqlStringBuilder.append(TaskTable.getTASK_TABLE_COLUMNS());
		// Rows with a null list_id get a fixed constant id in the listid column, so callers always
		// see a non-null list key.
		sqlStringBuilder.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
		// Two correlated subqueries expose the task's notification id and trigger date as noti and
		// noti2. Both are NULL when the task has no notification, and the default ordering depends
		// on that.
		sqlStringBuilder.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti " +
				" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
		sqlStringBuilder.append(" from ");
		sqlStringBuilder.append(Constants.TABLE_TASKS + " tasks ");
		// This parenthesis is closed only near the end, so every filter appended in between stays
		// inside one group ahead of the final completion_date test.
		sqlStringBuilder.append(" WHERE  ( ");
		if (parentTaskId != null) {
			sqlStringBuilder.append("(" + Constants.COLUMN_PARENT_ID + " = ?) AND ");
			sqlArgs.add(parentTaskId);
		}
		// Default order: tasks with a notification first, by trigger date
		String orderByString = " CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, sort_order ASC";
		Boolean showSubTasks = false;
		if (listId != null){
			todoList = TodoList.Companion.getList(listId);
		}

		if (todoList instanceof SmartList){
			try{
				String sql = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList)todoList);

				// Smart-list SQL that contains an empty pair of parentheses is left out entirely
				// instead of being appended.
				if (!sql.contains("()")){
					sqlStringBuilder.append("(" + sql + ") AND ");
				}

			}catch (JSONException e){
				// A smart list whose filter cannot be parsed as JSON is logged and then queried
				// without its smart-list clause.
				Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
			}

		}
		sqlStringBuilder.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

		if (todoList == TodoListFocus.sharedInstance()) {
			// Subtasks are shown only for the focus list, and only when the FocusListSubtasks
			// preference is true. Every other list hides them through the parent_id IS NULL test.
			showSubTasks = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getBoolean("FocusListSubtasks", false);
		}

		if (starredTasksOnly) {
			sqlStringBuilder.append(" AND (starred != 0) ");
		}

		if (!showSubTasks) {
			sqlStringBuilder.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
		}

		if (isCompleted) {

			Context context = TodoApp.getContext();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			if ((fromDate != null) && (toDate != null))
			{
				// Dates become Unix seconds to compare with completion_date, e.g.
				// 1,700,000,000,500 ms becomes 1,700,000,000. Both ends of the range are
				// inclusive.
				long fromTime = fromDate.getTime() / (long)1000;
				long toTime = toDate.getTime() / (long)1000;

				sqlStringBuilder.append(" AND ((" + Constants.COLUMN_COMPLETION_DATE + " >= " + fromTime + " ) AND ( " + Constants.COLUMN_COMPLETION_DATE + " <= " + toTime + " )) ");
				orderByString = " completion_date DESC, priority, sort_order, name ";
			} else {

				if (todoList == TodoListFocus.sharedInstance()) {

					long focusPeriod = 0;
					// Without a FocusListCompleted preference, focusPeriod stays 0 and only tasks
					// with completion_date 0 match. A stored value must parse as a long, or
					// parseLong throws.
					if (prefs.contains("FocusListCompleted"))
					{
						focusPeriod = Long.parseLong(prefs.getString("FocusListCompleted", context.getString(R.string.two_days_value)));
					}


					if (focusPeriod <= 0) {
						sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
					} else {
						Date date = new Date();
						// The cutoff is the deNormalizeDate time in seconds minus the period, e.g.
						// 1,000,000 minus 172,800 gives completion_date > 827,200.
						long debTime = APDate.deNormalizeDate(date).getTime() / 1000L - focusPeriod;
						sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + debTime + ") ");
						orderByString = " completion_date DESC, priority, sort_order, name ";
					}
				} else {


					// The preference is stored as a string and parsed here, so a non-numeric value
					// throws NumberFormatException. A value of zero or less adds no completion
					// cutoff.
					int completedFilterSec = Integer.parseInt(prefs.getString("CompletedTasksFilter", context.getString(R.string.two_weeks_value)));
					if (completedFilterSec > 0) {
						Calendar cal = Calendar.getInstance();
						// Moving the calendar back by the filter seconds gives the cutoff, e.g.
						// 86,400 keeps tasks completed within the last day.
						cal.add(Calendar.SECOND, completedFilterSec*-1);
						Date lastTwoWeeks = cal.getTime();
						long time = lastTwoWeeks.getTime() / 1000;

						sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + time + " ) ");

					}


					orderByString = " completion_date DESC, priority, sort_order, name ";
				}
			}
		} else {
			sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
		}
		// The no-date condition is added only when no range is given and incomplete tasks are
		// asked for. With subtasks shown, type=1 rows are tested on their project due and start
		// dates instead.
		if (fromDate == null && toDate == null && !isCompleted) {
			if (showSubTasks) {
				sqlStringBuilder.append(" AND ( ");
				sqlStringBuilder.append( " ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0 ) ) ");
				sqlStringBuilder.append( " OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ) ");
				sqlStringBuilder.append( " ) ");
			} else {
				sqlStringBuilder.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ");
			}

		}

		// These fragments come from other classes and are appended as-is after a complete
		// condition, so each must be empty or begin with its own connector.
		sqlStringBuilder.append(TodoList.Companion.sqlListFilterStringForList(todoList, showSubTasks));
		sqlStringBuilder.append(userFilterSQLString(TodoApp.getCurrentUser()));
		sqlStringBuilder.append(TodoContext.Companion.sqlFilterStringForContext(todoContext));
		// addedWhere is always false at this point, in every method of this class.
		sqlStringBuilder.append(Tag.Companion.sqlFilterStringForTag(selectedTags, addedWhere));

		if (excludeTaskIDS.size() > 0)
		{
			sqlStringBuilder.append(" AND (" + Constants.COLUMN_TASK_ID + " NOT IN ( ");

			// addedWhere is reused as a first-item flag, so a comma precedes every placeholder but
			// the first: three ids give NOT IN ( ?, ?, ? ).
			for (int i = 0; i < excludeTaskIDS.size(); i++)
			{
				String sTaskID = excludeTaskIDS.get(i);
				if (addedWhere) {
					sqlStringBuilder.append(", ");
				} else {
					addedWhere = true;
				}
				sqlStringBuilder.append("?");
				sqlArgs.add(sTaskID);
			}
			sqlStringBuilder.append(") )");
		}

		// Closes the group opened after WHERE and adds a non-zero completion_date test outside it.
		sqlStringBuilder.append(" ) and (completion_date <>0)");

		String orderByCompleted = " order by " + orderByString;
		sqlStringBuilder.append(orderByCompleted);

		// A max of zero or less means no LIMIT is added.
		if (max > 0)
		{
			sqlStringBuilder.append(" LIMIT ");
			sqlStringBuilder.append(max);
		}

		String sql = sqlStringBuilder.toString();
		return db.rawQuery(sql, sqlArgs.toArray(new String[0]));

	}

	/**
	 * Runs a query over the dummy column set with LIMIT 1, so the cursor holds at most one row
	 * whatever the table contains.
	 */
	public static Cursor tasksComp2FirstWeeksDummy() {

		SQLiteDatabase db =  DatabaseHelper.getInstance().getWritableDatabase();

		String sql = "SELECT " + TaskTable.getTASK_TABLE_COLUMNS_DUMMY() + " from " +Constants.TABLE_TASKS+ " limit 1 ";


		return db.rawQuery(sql, null);

	}


	/**
	 * Applies the same deleted, smart-list, subtask, completion, list, user, context, tag and
	 * exclusion filters as tasksByName. Only the priority test and the ORDER BY keys differ.
	 */
	public static Cursor tasksWithPriority(int priority, Boolean isCompleted, TodoList todoList, TodoContext todoContext, ArrayList<Tag> selectedTags, Boolean includeTags, int max, ArrayList<String> excludeTaskIDS) {
		SQLiteDatabase db =  DatabaseHelper.getInstance().getWritableDatabase();
		StringBuilder sqlStringBuilder = new StringBuilder();
		Boolean addedWhere = false;
		ArrayList<String> sqlArgs = new ArrayList<>();

		// offsetInSecs and startTime are written into the ORDER BY text. The sort key is therefore
		// computed against the current zone offset and today's midnight in Unix seconds.
		int offsetInSecs = APDate.timeZoneOffset(null);
		Date today = APDate.todayMidnight();
		long startTime = today.getTime() / (long)1000;


		// due_date=0 yields 0 for dated tasks and 1 for undated ones, so dated tasks sort first.
		// The CASE takes a positive start date, shifted by its zone offset less the current one
		// plus 43170. If that falls before a due date later than midnight, the key is the shifted
		// start (plus 43171) when the start is after midnight, else midnight. Otherwise the key is
		// due_date, shifted the same way unless bit 1 of flags is set.
		String orderByString = " due_date=0, "+
				"priority DESC, "+
				"CASE WHEN ( (start_date > 0) AND ((start_date + start_date_time_zone_offset - "+offsetInSecs+" + 43170) < due_date) AND (due_date > "+startTime+")) THEN "+
				"( CASE WHEN  (start_date > " + startTime + ") THEN start_date + start_date_time_zone_offset - "+offsetInSecs+" + 43171 ELSE ( "+startTime+" ) END) "+
				"ELSE (due_date + \t(CASE WHEN ((flags & 1) = 1) THEN 0 ELSE ( time_zone_offset - "+offsetInSecs+" + 43170) END)) END,"+
				"sort_order,name";


		sqlStringBuilder.append("SELECT ");
		sqlStringBuilder.append(TaskTable.getTASK_TABLE_COLUMNS());
		sqlStringBuilder.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");

		sqlStringBuilder.append(" from ");
		sqlStringBuilder.append(Constants.TABLE_TASKS);
		sqlStringBuilder.append(" WHERE ");
		sqlStringBuilder.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");
		Boolean showSubTasks = false;

		if (todoList == TodoListFocus.sharedInstance()) {
			showSubTasks = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getBoolean("FocusListSubtasks", false);
		}

		if (todoList instanceof SmartList){
			try{
				String sql = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList)todoList);

				if (!sql.contains("()")){
					sqlStringBuilder.append(" AND (" + sql + ") ");
				}

			}catch (JSONException e){
				Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
			}

		}

		if (!showSubTasks) {
			sqlStringBuilder.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
		}


		StringBuilder priorityQuery = new StringBuilder();


		// With subtasks shown, type=1 rows are matched on project_priority and all others on
		// priority. The int is concatenated rather than bound.
		if (showSubTasks) {

			priorityQuery.append(" ( ( ( type=1) AND project_priority = " + priority + " ) ");
			priorityQuery.append(" OR ( ( type!=1 ) AND priority = " + priority + " ) ) ");
		} else {

			priorityQuery.append(" priority = " + priority);

		}

		sqlStringBuilder.append(" AND ( ");
		sqlStringBuilder.append(priorityQuery.toString());
		sqlStringBuilder.append(" ) ");


		if (isCompleted) {


			Context context = TodoApp.getContext();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// There is no explicit date range here, so completed tasks are always limited by the
			// focus period or by the CompletedTasksFilter window.
			if (todoList == TodoListFocus.sharedInstance()) {

				long focusPeriod = 0;
				if (prefs.contains("FocusListCompleted"))
				{
					focusPeriod = Long.parseLong(prefs.getString("FocusListCompleted", context.getString(R.string.two_days_value)));
				}


				if (focusPeriod <= 0) {
					sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
				} else {
					Date date = new Date();
					long debTime = APDate.deNormalizeDate(date).getTime() / 1000L - focusPeriod;
					sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + debTime + ") ");
					orderByString = " completion_date DESC, priority, name ";
				}
			} else {


				int completedFilterSec = Integer.parseInt(prefs.getString("CompletedTasksFilter", context.getString(R.string.two_weeks_value)));
				if (completedFilterSec > 0) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.SECOND, completedFilterSec*-1);

					Date lastTwoWeeks = cal.getTime();
					long time = lastTwoWeeks.getTime() / 1000;

					sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + time + " ) ");

				}


				// Completed results are ordered newest completion first, whichever cutoff branch
				// ran.
				orderByString = " completion_date DESC, priority, name ";
			}


		} else {
			sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
		}


		sqlStringBuilder.append(TodoList.Companion.sqlListFilterStringForList(todoList, showSubTasks));
		sqlStringBuilder.append(userFilterSQLString(TodoApp.getCurrentUser()));
		sqlStringBuilder.append(TodoContext.Companion.sqlFilterStringForContext(todoContext));
		sqlStringBuilder.append(Tag.Companion.sqlFilterStringForTag(selectedTags, addedWhere));

		// Excluded ids are the only bound arguments in this query, so sqlArgs holds exactly one
		// entry per placeholder.
		if (excludeTaskIDS.size() > 0)
		{
			sqlStringBuilder.append(" AND (" + Constants.COLUMN_TASK_ID + " NOT IN ( ");

			for (int i = 0; i < excludeTaskIDS.size(); i++)
			{
				String sTaskID = excludeTaskIDS.get(i);
				if (addedWhere) {
					sqlStringBuilder.append(", ");
				} else {
					addedWhere = true;
				}
				sqlStringBuilder.append("?");
				sqlArgs.add(sTaskID);
			}
			sqlStringBuilder.append(") )");
		}

		sqlStringBuilder.append(" ORDER BY ");
		sqlStringBuilder.append(orderByString);

		if (max > 0)
		{
			sqlStringBuilder.append(" LIMIT ");
			sqlStringBuilder.append(max);
		}


		String sql = sqlStringBuilder.toString();
		return db.rawQuery(sql, sqlArgs.toArray(new String[0]));

	}


	/**
	 * Filters like tasksWithPriority but with no priority test. Completed queries switch to
	 * ordering by completion date, newest first.
	 */
	public static Cursor tasksByName(Boolean isCompleted, TodoList todoList, TodoContext todoContext, ArrayList<Tag> selectedTags, Boolean includeTags, int max, ArrayList<String> excludeTaskIDS) {
		SQLiteDatabase db =  DatabaseHelper.getInstance().getWritableDatabase();
		StringBuilder sqlStringBuilder = new StringBuilder();
		Boolean addedWhere = false;
		ArrayList<String> sqlArgs = new ArrayList<>();


		int offsetInSecs = APDate.timeZoneOffset(null);
		Date today = APDate.todayMidnight();
		long startTime = today.getTime() / (long)1000;


		// Name comes right after the dated-first key, so the computed date key only orders tasks
		// that share a name.
		String orderByString = " due_date=0, "+
				"name, "+
				"CASE WHEN ( (start_date > 0) AND ((start_date + start_date_time_zone_offset - "+offsetInSecs+" + 43170) < due_date) AND (due_date > "+startTime+")) THEN "+
				"( CASE WHEN  (start_date > " + startTime + ") THEN start_date + start_date_time_zone_offset - "+offsetInSecs+" + 43171 ELSE ( "+startTime+" ) END) "+
				"ELSE (due_date + \t(CASE WHEN ((flags & 1) = 1) THEN 0 ELSE ( time_zone_offset - "+offsetInSecs+" + 43170) END)) END, "+
				"priority DESC, "+
				"sort_order";

		sqlStringBuilder.append("SELECT ");
		sqlStringBuilder.append(TaskTable.getTASK_TABLE_COLUMNS());
		sqlStringBuilder.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");

		sqlStringBuilder.append(" from ");
		sqlStringBuilder.append(Constants.TABLE_TASKS);
		sqlStringBuilder.append(" WHERE ");

		sqlStringBuilder.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");
		Boolean showSubTasks = false;


		if (todoList == TodoListFocus.sharedInstance()) {
			showSubTasks = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getBoolean("FocusListSubtasks", false);
		}

		if (todoList instanceof SmartList){
			try{
				String sql = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList)todoList);

				if (!sql.contains("()")){
					sqlStringBuilder.append(" AND (" + sql + ") ");
				}

			}catch (JSONException e){
				Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
			}

		}

		if (!showSubTasks) {
			sqlStringBuilder.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
		}



		if (isCompleted) {

			Context context = TodoApp.getContext();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			if (todoList == TodoListFocus.sharedInstance()) {

				long focusPeriod = 0;
				if (prefs.contains("FocusListCompleted"))
				{
					focusPeriod = Long.parseLong(prefs.getString("FocusListCompleted", context.getString(R.string.two_days_value)));
				}


				if (focusPeriod <= 0) {
					sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
				} else {
					Date date = new Date();
					long debTime = APDate.deNormalizeDate(date).getTime() / 1000L - focusPeriod;
					sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + debTime + ") ");
					orderByString = " completion_date DESC, priority, name ";
				}
			} else {


				int completedFilterSec = Integer.parseInt(prefs.getString("CompletedTasksFilter", context.getString(R.string.two_weeks_value)));
				if (completedFilterSec > 0) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.SECOND, completedFilterSec*-1);

					Date lastTwoWeeks = cal.getTime();
					long time = lastTwoWeeks.getTime() / 1000;

					sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + time + " ) ");

				}


				orderByString = " completion_date DESC, priority, name ";
			}


		} else {
			sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
		}


		sqlStringBuilder.append(TodoList.Companion.sqlListFilterStringForList(todoList, showSubTasks));
		sqlStringBuilder.append(userFilterSQLString(TodoApp.getCurrentUser()));
		sqlStringBuilder.append(TodoContext.Companion.sqlFilterStringForContext(todoContext));
		sqlStringBuilder.append(Tag.Companion.sqlFilterStringForTag(selectedTags, addedWhere));

		if (excludeTaskIDS.size() > 0)
		{
			sqlStringBuilder.append(" AND (" + Constants.COLUMN_TASK_ID + " NOT IN ( ");

			for (int i = 0; i < excludeTaskIDS.size(); i++)
			{
				String sTaskID = excludeTaskIDS.get(i);
				if (addedWhere) {
					sqlStringBuilder.append(", ");
				} else {
					addedWhere = true;
				}
				sqlStringBuilder.append("?");
				sqlArgs.add(sTaskID);
			}
			sqlStringBuilder.append(") )");
		}

		sqlStringBuilder.append(" ORDER BY ");
		sqlStringBuilder.append(orderByString);

		if (max > 0)
		{
			sqlStringBuilder.append(" LIMIT ");
			sqlStringBuilder.append(max);
		}


		String sql = sqlStringBuilder.toString();
		return db.rawQuery(sql, sqlArgs.toArray(new String[0]));

	}

	/**
	 * Returns null when parentTaskID is null or no task with that id is found. includeCompleted
	 * and starredTasksOnly are unboxed, so they must not be null.
	 */
	public static Cursor subTasksForParentTaskID(String parentTaskID, Boolean includeCompleted, int max, Boolean starredTasksOnly, int mlineListSortType) {
		SQLiteDatabase db =  DatabaseHelper.getInstance().getWritableDatabase();

		if (parentTaskID == null) {
			return null;
		}

		TodoTask parentTask = TodoTask.todoTaskForTaskId(parentTaskID);

		if (parentTask == null){
			return null;
		}

		int offsetInSecs = APDate.timeZoneOffset(null);
		Date today = APDate.todayMidnight();
		long startTime = today.getTime() / (long)1000;

		String orderByString = null;


		// Sort type 0 orders by date key and then priority, 1 by priority and then date, and 2 by
		// name. Any other value leaves orderByString null, and the query runs with no ORDER BY.
		switch (mlineListSortType) {
			case 0:

				// completion_date>0 is 0 for incomplete rows, so incomplete subtasks come first.
				// Among completed ones, the next key puts the latest completion first.
				orderByString = " " + Constants.COLUMN_COMPLETION_DATE + ">0, "+
						"CASE WHEN ( completion_date>0) THEN completion_date ELSE 0 END DESC, "+
						"due_date=0, "+
						"CASE WHEN ( (start_date > 0) AND ((start_date + start_date_time_zone_offset - "+offsetInSecs+" + 43170) < due_date) AND (due_date > "+startTime+")) THEN "+
						"( CASE WHEN  (start_date > " + startTime + ") THEN start_date + start_date_time_zone_offset - "+offsetInSecs+" + 43171 ELSE ( "+startTime+" ) END) "+
						"ELSE (due_date + \t(CASE WHEN ((flags & 1) = 1) THEN 0 ELSE ( time_zone_offset - "+offsetInSecs+" + 43170) END)) END, "+
						"priority DESC,"+
						"sort_order,"+
						"name";

				break;
			case 1:

				orderByString = " " + Constants.COLUMN_COMPLETION_DATE + ">0, "+
						"priority DESC, "+
						"CASE WHEN ( completion_date>0) THEN completion_date ELSE 0 END DESC, "+
						"due_date=0, "+
						"CASE WHEN ( (start_date > 0) AND ((start_date + start_date_time_zone_offset - "+offsetInSecs+" + 43170) < due_date) AND (due_date > "+startTime+")) THEN "+
						"( CASE WHEN  (start_date > " + startTime + ") THEN start_date + start_date_time_zone_offset - "+offsetInSecs+" + 43171 ELSE ( "+startTime+" ) END) "+
						"ELSE (due_date + \t(CASE WHEN ((flags & 1) = 1) THEN 0 ELSE ( time_zone_offset - "+offsetInSecs+" + 43170) END)) END, "+
						"sort_order,"+
						"name";


				break;
			case 2:
				orderByString = " " + Constants.COLUMN_COMPLETION_DATE + ">0, name, sort_order";

				break;
			default:
				break;
		}


		StringBuilder sqlStringBuilder = new StringBuilder();
		sqlStringBuilder.append("SELECT ");
		sqlStringBuilder.append(TaskTable.getTASK_TABLE_COLUMNS());


		sqlStringBuilder.append(" from ");
		sqlStringBuilder.append(Constants.TABLE_TASKS);
		sqlStringBuilder.append(" WHERE ");
		// The parent id is the only placeholder and is bound in rawQuery below.
		sqlStringBuilder.append("(" + Constants.COLUMN_PARENT_ID + " = ?)");
		sqlStringBuilder.append(" AND (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");


		if (!includeCompleted) {
			sqlStringBuilder.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
		} else {


			Context context = TodoApp.getContext();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int completedFilterSec = Integer.parseInt(prefs.getString("CompletedTasksFilter", context.getString(R.string.two_weeks_value)));
			if (completedFilterSec > 0) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, completedFilterSec*-1);

				Date lastTwoWeeks = cal.getTime();
				long time = lastTwoWeeks.getTime() / 1000;
				// Incomplete subtasks always pass, and completed ones pass only if finished after
				// the cutoff. A filter of zero or less skips this clause and keeps every completed
				// subtask.
				sqlStringBuilder.append(" AND ((" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) OR (" + Constants.COLUMN_COMPLETION_DATE + " > " + time + " )) ");
			}

		}

		if (starredTasksOnly) {
			sqlStringBuilder.append(" AND (starred != 0) ");
		}


		if (orderByString != null) {
			sqlStringBuilder.append(" ORDER BY ");
			sqlStringBuilder.append(orderByString);
		}

		String sql = sqlStringBuilder.toString();
		return db.rawQuery(sql, new String[]{parentTaskID});

	}

    /**
     * Returns every task that is neither deleted nor completed and whose type column is 7 when
     * checklists is true and 1 otherwise. The list is empty when nothing matches or the cursor is
     * null.
     */
    public static ArrayList<TodoTask> allProjectsChecklists(Boolean checklists) {
        ArrayList<TodoTask> rt = new ArrayList<TodoTask>();

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(Constants.TABLE_TASKS);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // The type value is spliced in as a literal, but it is chosen only from two fixed digits,
        // so no caller text reaches the SQL.
        String selection = "( " + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND ( " + Constants.COLUMN_TYPE + " = " + ((checklists) ? "7" : "1") + " ) ";
        Cursor c = builder.query(db, null, selection, null, null, null, null);

        if (c != null) {
            int count = c.getCount();
            // Rows are read by index from 0 to count-1, so each row becomes one task, in query
            // order.
            for (int i = 0; i < count; i++) {
                c.moveToPosition(i);
                TodoTask task = todoTaskFromCursor(c);
                rt.add(task);
            }
        }

        if (c != null && !c.isClosed())
            c.close();

        return rt;
    }

    public static TodoTask todoTaskForSyncId(String sync_id) {
        if (sync_id == null)
            return null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(Constants.TABLE_TASKS);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String selection = Constants.COLUMN_SYNC_ID + "=? AND " + Constants.COLUMN_DELETED + "=0";
        Cursor c = builder.query(db, null, selection, new String[]{sync_id}, null, null, null);

        if (c.getCount() < 1) {

            if (c != null && !c.isClosed())
                c.close();

            return null;
        }

        c.moveToPosition(0);
        TodoTask task = todoTaskFromCursor(c);

        if (c != null && !c.isClosed())
            c.close();

        return task;
    }

    /**
     * Finds a task by its local id, including rows marked deleted, and returns null when the id is
     * null or no row matches.
     */
    public static TodoTask todoTaskForTaskId(String task_id) {
        if (task_id == null)
            return null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(Constants.TABLE_TASKS);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String selection = Constants.COLUMN_TASK_ID + "=?";
        Cursor c = builder.query(db, null, selection, new String[]{task_id}, null, null, null);

        TodoTask task = null;
        // moveToFirst returns false on an empty result, so the task stays null and only the cursor
        // is closed.
        if (c != null && !c.isClosed() && c.moveToFirst()) {

            c.moveToPosition(0);
            task = todoTaskFromCursor(c);
        }
        if (c != null && !c.isClosed())
            c.close();

        return task;
    }

    /**
     * Collects open, non-deleted tasks whose location alert column holds any non-null value,
     * including an empty string.
     */
    public static ArrayList<TodoTask> tasksWithLocationAlerts() {
        ArrayList<TodoTask> rt = new ArrayList<TodoTask>();

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(Constants.TABLE_TASKS);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String selection = "( " + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND ( " + Constants.COLUMN_LOCATION_ALERT + " IS NOT NULL ) ";
        Cursor c = builder.query(db, null, selection, null, null, null, null);

        if (c != null && !c.isClosed()) {
            int count = c.getCount();
            for (int i = 0; i < count; i++) {
                c.moveToPosition(i);
                TodoTask task = todoTaskFromCursor(c);
                rt.add(task);
            }
        }

        if (c != null && !c.isClosed())
            c.close();

        return rt;
    }


    /**
     * Returns the tasks that carry the named tag. If the name matches TagAny or TagNone (ignoring
     * case), it instead returns all tagged tasks or all untagged tasks.
     */
    public static ArrayList<TodoTask> sortTasksByTags(String tag_name) {

        Tag tag = Tag.Companion.todoTagForTagName(tag_name);

        ArrayList<TodoTask> rt = new ArrayList<TodoTask>();
        ArrayList<TodoTask> tagAnyList = new ArrayList<TodoTask>();
        ArrayList<TodoTask> tagNoneList = new ArrayList<TodoTask>();

        // When no tag matches the name, no tasks are read and all three lists stay empty, so the
        // Any and None names then also yield an empty list.
        if (tag != null) {

            // get all of the tasks
            Cursor cursor = allTasks(true);
            TodoTask[] tasks = TodoTask.listsFromCursor(cursor, null);

            if (tasks != null) {
                for (TodoTask task : tasks) {

                    // Each task's tags are reloaded here, replacing whatever list it carried, so
                    // membership reflects the stored tag links.
                    task.tags = Tag.Companion.tagListForTask(task);

                    if (task.tags.isEmpty()) {
                        tagNoneList.add(task);
                    } else {
                        tagAnyList.add(task);
                    }

                    // contains relies on Tag equality, so the looked-up tag must compare equal to
                    // the instances in each task's reloaded list.
                    if (task.tags.contains(tag))
                        rt.add(task);
                }
            }

            if (cursor != null)
                cursor.close();
        }

        TagAny taganytag = TagAny.sharedInstance();

        // Example: if a tag was found and the name equals TagAny's name ignoring case, the per-tag
        // matches are discarded and rt becomes every task with at least one tag.
        if (tag_name.toLowerCase().equals(taganytag.getName().toLowerCase())) {

            rt = tagAnyList;

        } else if (tag_name.toLowerCase().equals(TagNone.sharedInstance().getName().toLowerCase())) {

            rt = tagNoneList;
        }

        return rt;
    }

    /**
     * Builds a clause meant to follow an existing WHERE condition, so it starts with " AND". It
     * adds no filter for UserAll, the unassigned test for UserUnassigned or a null user, and an
     * equality test on the user's id otherwise.
     */
    public static String userFilterSQLString(User user) {
        String userFilterString = " AND (assigned_user_id IS NULL OR assigned_user_id='')";

        if (user != null) {
            if (user.equals(UserAll.sharedInstance()))
                userFilterString = "";
            else if (user.equals(UserUnassigned.sharedInstance()))
                userFilterString = " AND (assigned_user_id IS NULL OR assigned_user_id='')";
            else
                // quotes are doubled so the id stays a single SQL string literal
                userFilterString = " AND (assigned_user_id = '" + String.valueOf(user.getUser_id()).replace("'", "''") + "')";
        }

        return userFilterString;
    }

    /**
     * Copies every stored column except task_id into cv. addTask adds task_id itself, while
     * updateTask and deleteTask use it only in their WHERE clause.
     */
    private static void fillTaskWithContentValues(TodoTask task, ContentValues cv) {
        cv.put(Constants.COLUMN_NAME, task.name);

        cv.put(Constants.COLUMN_LIST_ID, task.list_id);
        cv.put(Constants.COLUMN_PARENT_ID, task.parent_id);
        cv.put(Constants.COLUMN_SYNC_ID, task.sync_id);
        cv.put(Constants.COLUMN_CONTEXT_ID, task.context_id);
        cv.put(Constants.COLUMN_ASSIGNED_USER_ID, task.assigned_user_id);

        // Booleans are written as 1 or 0; a null Boolean here throws when unboxed.
        cv.put(Constants.COLUMN_DELETED, task.deleted ? 1 : 0);
        cv.put(Constants.COLUMN_PUSH_TO_SERVER, task.pushToServer ? 1 : 0);

        cv.put(Constants.COLUMN_PRIORITY, task.priority);
        cv.put(Constants.COLUMN_PROJECT_PRIORITY, task.project_priority);

        cv.put(Constants.COLUMN_TYPE, task.task_type);
        cv.put(Constants.COLUMN_TYPE_DATA, task.type_data);

        cv.put(Constants.COLUMN_NOTE, task.note);

        cv.put(Constants.COLUMN_STARRED, task.starred ? 1 : 0);
        cv.put(Constants.COLUMN_PROJECT_STARRED, task.project_starred ? 1 : 0);

        cv.put(Constants.COLUMN_FLAGS, task.flags);
        cv.put(Constants.COLUMN_SORT_ORDER, task.sort_order);

        cv.put(Constants.COLUMN_CHILD_COUNT, task.child_count);
        cv.put(Constants.COLUMN_COMMENT_COUNT, task.comment_count);
        cv.put(Constants.COLUMN_LOCATION_ALERT, task.location_alert);

        cv.put(Constants.COLUMN_RECURRENCE, task.recurrence);
        cv.put(Constants.COLUMN_ADVANCED_RECURRENCE, task.advanced_recurrence);
        // dates are stored as whole seconds since 1970
        double time_since_1970;

        // Integer division truncates before the value is widened to double. For example, 1999 ms
        // after 1970 is stored as 1, and a null date is stored as 0.
        time_since_1970 = task.due_date != null ? task.due_date.getTime() / 1000L : 0;
        cv.put(Constants.COLUMN_DUE_DATE, time_since_1970);

        time_since_1970 = task.project_due_date != null ? task.project_due_date.getTime() / 1000L : 0;
        cv.put(Constants.COLUMN_PROJECT_DUE_DATE, time_since_1970);

        time_since_1970 = task.start_date != null ? task.start_date.getTime() / 1000L : 0;
        cv.put(Constants.COLUMN_START_DATE, time_since_1970);

        time_since_1970 = task.project_start_date != null ? task.project_start_date.getTime() / 1000L : 0;
        cv.put(Constants.COLUMN_PROJECT_START_DATE, time_since_1970);

        time_since_1970 = task.completion_date != null ? task.completion_date.getTime() / 1000L : 0;
        cv.put(Constants.COLUMN_COMPLETION_DATE, time_since_1970);

        // Every save stamps the modification date with the current time, so even a soft delete is
        // recorded as a fresh change.
        Date today = new Date();
        time_since_1970 = today.getTime() / 1000L;
        cv.put(Constants.COLUMN_MOD_DATE, time_since_1970);

        // Both offsets come from APDate.timeZoneOffset applied to the due date and start date
        // themselves.
        cv.put(Constants.COLUMN_TIME_ZONE_OFFSET, APDate.timeZoneOffset(task.due_date));
        cv.put(Constants.COLUMN_START_DATE_TIME_ZONE_OFFSET, APDate.timeZoneOffset(task.start_date));
    }

    /**
     * Inserts a new task row, unless a stored non-deleted task already has the same sync id; in
     * that case the stored task is passed to updateTask instead of inserting.
     */
    public static Boolean addTask(TodoTask task, Boolean syncNow) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        wellerixPref = new WellerixPref(TodoApp.getContext());

        // Projects and checklists go through fixupChildPropertiesForTask before their values are
        // copied, so any changes it makes are included in the write.
        if (task.isProject() || task.isChecklist())
            fixupChildPropertiesForTask(task);

        // A task without an id gets a random UUID string. It becomes the row's task_id key and
        // stays on the object for the caller.
        if (task.task_id == null) {
            task.task_id = UUID.randomUUID().toString();
        }

        cv.put(Constants.COLUMN_TASK_ID, task.task_id);
        fillTaskWithContentValues(task, cv);

        TodoTask task_bysyncid = todoTaskForSyncId(task.sync_id);
        long result = -1;
        if (task_bysyncid != null)
            updateTask(task_bysyncid, syncNow);
        else
            result = db.insert(Constants.TABLE_TASKS, null, cv);


        // db.insert returns the new row id, or -1 on failure, so result >= 0 means a row was
        // added.
        if (result >= 0) {
            if (task.tags != null)
                Tag.Companion.setTagsForTask(task.tags, task);

            // The broadcast and the EventBus post happen only on the main thread. Saves from
            // background threads announce nothing and skip the widget refresh.
            if (TodoApp.isMainThread()) {
                Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
                intent.putExtra("com.wellerix.todopro.TODO_TASK_ID", task.task_id);
                intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 1); // add = 1, update = 2, delete= 3
                EventBus.getDefault().post(task);
                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent);
            }
        } else
            return false;

        // Re-saving the parent stamps its modification time and, for a project or checklist,
        // reruns fixupChildPropertiesForTask. A parent that is itself a subtask repeats this
        // upward.
        if (syncNow && task.isSubtask()) {
            TodoTask parentTask = todoTaskForTaskId(task.parent_id);
            if (parentTask != null)
                updateTask(parentTask, syncNow);
        }

        if (TodoApp.isMainThread())
            TodoApp.updateHomeScreenWidgets();

        // Sync starts whenever the device has internet, regardless of syncNow, which only controls
        // the parent re-save.
        if (Utils.haveInternet(TodoApp.getContext())) {
            WebService.getInstance().syncInBackground();
        }
        return true;
    }

    /**
     * Writes the task's columns over the row with the same task_id. Returns true only when exactly
     * one row changed.
     */
    public static Boolean updateTask(TodoTask task, Boolean syncNow) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();

        // A task object without a sync id first takes it from the stored row.
        // fillTaskWithContentValues writes sync_id, so a null would otherwise erase the stored
        // value.
        if (task.sync_id == null)
            if (todoTaskForTaskId(task.task_id) != null)
                task.sync_id = todoTaskForTaskId(task.task_id).sync_id;

        if (task.isProject() || task.isChecklist())
            fixupChildPropertiesForTask(task);

        if (task != null && task.name.equalsIgnoreCase("Unnamed Task"))
            task.name = "0";
        fillTaskWithContentValues(task, cv);

        String whereClause = Constants.COLUMN_TASK_ID + "=?";

        int rows;
        // rows is 0 when no row has this task_id; the method then returns false without touching
        // tags, broadcasting or syncing.
        rows = db.update(Constants.TABLE_TASKS, cv, whereClause, new String[]{String.valueOf(task.task_id)});

        if (rows == 1) {
            if (task.tags != null)
                Tag.Companion.setTagsForTask(task.tags, task);

            if (TodoApp.isMainThread()) {
                Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
                intent.putExtra("com.wellerix.todopro.TODO_TASK_ID", task.task_id);
                intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 2); // add = 1, update = 2, delete= 3
                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent);
            }
        } else
            return false;

        if (syncNow && task.isSubtask()) {

            TodoTask parentTask = todoTaskForTaskId(task.parent_id);
            if (parentTask != null)
                updateTask(parentTask, syncNow);
        }

        if (TodoApp.isMainThread())
            TodoApp.updateHomeScreenWidgets();

        if (Utils.haveInternet(TodoApp.getContext())) {
            WebService.getInstance().syncInBackground();
        }
        return true;
    }

    /**
     * Soft-deletes the task: it rewrites the row with deleted and pushToServer set, removes its
     * notifications and tag links, and re-saves a parent. The row itself stays for sync to report.
     */
    public static Boolean deleteTask(TodoTask task) {
        if (task != null && task.sync_id == null)
            task.sync_id = todoTaskForTaskId(task.task_id).sync_id;
        if (task != null && task.deleted != null) {
            task.deleted = true;
            task.pushToServer = true;

            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            ContentValues cv = new ContentValues();
            fillTaskWithContentValues(task, cv);

            String whereClause = Constants.COLUMN_TASK_ID + "=?";
            int rows = 0;
            rows = db.update(Constants.TABLE_TASKS, cv, whereClause, new String[]{String.valueOf(task.task_id)});

            // Notifications and tag links are removed only after the row update succeeds, so a
            // missing row leaves them in place.
            if (rows == 1) {
                Notification.Companion.deleteNotificationsForTask(task);
                Tag.Companion.clearTagsForTask(task);

                if (TodoApp.isMainThread()) {
                    Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
                    intent.putExtra("com.wellerix.todopro.TODO_TASK_ID", task.task_id);
                    intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 3); // add = 1, update = 2, delete= 3
                    LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent);
                }
            } else
                return false;

            // The parent is re-saved with syncing every time, since deleteTask takes no syncNow
            // flag.
            if (task.isSubtask()) {
                TodoTask parentTask = todoTaskForTaskId(task.parent_id);
                if (parentTask != null)
                    updateTask(parentTask, true);
            }

            if (TodoApp.isMainThread())
                TodoApp.updateHomeScreenWidgets();

            if (Utils.haveInternet(TodoApp.getContext())) {
                WebService.getInstance().syncInBackground();
            }
        }
        return true;
    }

    /**
     * Delegates with a null db, so the two-argument method opens its own handle and transaction.
     */
    public static boolean removeTaskFromDatabase(TodoTask task) {
        return removeTaskFromDatabase(task, null);
    }

    /**
     * Permanently removes the task's tag links, its rows in taskitos matched by parent_id, its
     * notifications, and finally the task row itself.
     */
    public static Boolean removeTaskFromDatabase(TodoTask task, SQLiteDatabase db) {
        Boolean wasCreated = false;
        // When the caller supplies db, the caller owns the transaction: this method neither begins
        // nor ends one, leaving commit or rollback to the caller.
        if (db == null) {
            db = DatabaseHelper.getInstance().getWritableDatabase();
            wasCreated = true;
        }

        if (wasCreated)
            db.beginTransaction();

        // Delete tag maps
        Tag.Companion.clearTagsForTask(task);

        String[] selectionArgs = new String[]{String.valueOf(task.task_id)};

        // Delete subtasks
        String selectionClause = "parent_id = ?";
        try {
            db.delete("taskitos", selectionClause, selectionArgs);
        } catch (Exception e) {
            // Ending a transaction that was never marked successful rolls it back, so an exception
            // undoes the deletes made so far and the method returns false.
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        // Delete notifications
        selectionClause = "task_id = ?";
        try {
            db.delete("notifications", selectionClause, selectionArgs);
        } catch (Exception e) {
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        // Delete task
        selectionClause = Constants.COLUMN_TASK_ID + " = ?";
        try {
            // The task row is removed last, after the rows that refer to it by its id.
            db.delete(Constants.TABLE_TASKS, selectionClause, selectionArgs);
        } catch (Exception e) {
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        if (wasCreated) {
            // Marking success before endTransaction is what commits the three deletes together.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return true;
    }

    /**
     * Follows removeTaskFromDatabase step by step with the same transaction rules. Instead of
     * removing child rows, notifications and the task, it marks them deleted and pending push, and
     * it leaves tag links alone.
     */
    public static Boolean removeTaskOfflineFromDatabase(TodoTask task, SQLiteDatabase db) {
        Boolean wasCreated = false;
        if (db == null) {
            db = DatabaseHelper.getInstance().getWritableDatabase();
            wasCreated = true;
        }

        if (wasCreated)
            db.beginTransaction();

        String[] selectionArgs = new String[]{String.valueOf(task.task_id)};

        // Mark subtasks deleted
        String selectionClause = "parent_id = ?";
        try {
            ContentValues values = new ContentValues();
            values.put(Constants.COLUMN_DELETED, true);
            values.put(Constants.COLUMN_PUSH_TO_SERVER, true);
            values.put(Constants.COLUMN_MOD_DATE, System.currentTimeMillis());

            db.update("taskitos", values, selectionClause, selectionArgs);
        } catch (Exception e) {
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        // Mark notifications deleted
        selectionClause = "task_id = ?";
        try {
            ContentValues values = new ContentValues();
            values.put(Constants.COLUMN_DELETED, true);
            values.put(Constants.COLUMN_PUSH_TO_SERVER, true);
            values.put(Constants.COLUMN_MOD_DATE, System.currentTimeMillis());
            db.update("notifications", values, selectionClause, selectionArgs);
        } catch (Exception e) {
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        // Mark task deleted
        selectionClause = Constants.COLUMN_TASK_ID + " = ?";
        try {
            ContentValues values = new ContentValues();
            values.put(Constants.COLUMN_DELETED, true);
            values.put(Constants.COLUMN_PUSH_TO_SERVER, true);
            values.put(Constants.COLUMN_MOD_DATE, System.currentTimeMillis());
            db.update(Constants.TABLE_TASKS, values, selectionClause, selectionArgs);
        } catch (Exception e) {
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        if (wasCreated) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    /**
     * Changes only the comment count column, leaving the modification date untouched, and starts
     * no sync. Returns false unless exactly one row matched.
     */
    public static Boolean updateTaskCommentCount(TodoTask task, int commentCount) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Constants.COLUMN_COMMENT_COUNT, commentCount);

        String whereClause = Constants.COLUMN_TASK_ID + "=?";

        int rows;
        rows = db.update(Constants.TABLE_TASKS, values, whereClause, new String[]{String.valueOf(task.task_id)});

        if (rows == 1) {
            if (TodoApp.isMainThread()) {
                Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
                intent.putExtra("com.wellerix.todopro.TODO_TASK_ID", task.task_id);
                intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 2); // add = 1, update = 2, delete= 3
                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent);
            }
        } else
            return false;

        if (TodoApp.isMainThread())
            TodoApp.updateHomeScreenWidgets();

        return true;
    }

    /**
     * Example: a due date three days ahead is later than today at noon, so it moves to four days
     * ahead. A due date of yesterday is earlier than noon today, so the new date is tomorrow at
     * noon.
     */
    public static Boolean postponeTask(TodoTask task) {
        if (task == null)
            return false;

        Date updatedDate = null;

        // moves the due date one day past the later of its current value and today at noon
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 12);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        // A null project or due date leaves cal at the current moment. Before noon the result is
        // tomorrow at noon; after noon it is this same time tomorrow.
        if (task.isProject() || task.isChecklist()) {
            Calendar cal = Calendar.getInstance();
            if (task.project_due_date != null)
                cal.setTime(task.project_due_date);
            if (now.after(cal)) {
                now.add(Calendar.DATE, 1);
                updatedDate = now.getTime();
            } else {
                cal.add(Calendar.DATE, 1);
                updatedDate = cal.getTime();
            }
            // With a due time, the new day is passed to APDate.setTimeOnDate together with the old
            // date; otherwise it is passed to APDate.normalizeDate.
            if (task.hasProjectDueTime())
                task.project_due_date = APDate.setTimeOnDate(updatedDate, task.project_due_date);
            else
                task.project_due_date = APDate.normalizeDate(updatedDate);

        } else {
            Calendar cal = Calendar.getInstance();
            if (task.due_date != null)
                cal.setTime(task.due_date);
            if (now.after(cal)) {
                now.add(Calendar.DATE, 1);
                updatedDate = now.getTime();
            } else {
                cal.add(Calendar.DATE, 1);
                updatedDate = cal.getTime();
            }
            if (task.hasDueTime())
                task.due_date = APDate.setTimeOnDate(updatedDate, task.due_date);
            else
                task.due_date = APDate.normalizeDate(updatedDate);
        }
        // pushToServer marks the change for upload, and calling updateTask with syncNow true also
        // re-saves the parent when the task is a subtask.
        task.pushToServer = true;

        return updateTask(task, true);
    }

    /**
     * Returns the parent's subtasks as an array built by listsFromCursor, closing the cursor
     * afterwards. completed picks the flag passed to the query, and orderType is passed both as
     * the order and as the last argument.
     */
    public static TodoTask[] subTasksArrayForParentTaskID(String task_id, Boolean completed, int orderType, Boolean searchDeleted) {
        TodoTask[] rt;
        if (completed) {
            Cursor cursor = subTasksForParentTaskID(task_id, true, orderType, searchDeleted, orderType);
            rt = TodoTask.listsFromCursor(cursor, null);
            if (cursor != null)
                cursor.close();
        } else {
            Cursor cursor = subTasksForParentTaskID(task_id, false, orderType, searchDeleted, orderType);
            rt = TodoTask.listsFromCursor(cursor, null);
            if (cursor != null)
                cursor.close();
        }
        return rt;
    }


    /**
     * Returns false only for a null task; otherwise the result comes from addDelayedTask or
     * completeTaskNow.
     */
    public static Boolean completeTaskWithDelay(TodoTask task, Boolean addTaskToDelay)
    {
        if (task == null)
            return false;

        // Stamped before branching, so a task put on the delay path already carries its completion
        // time and push flag.
        task.completion_date = new Date();
        task.pushToServer = true;

        if (addTaskToDelay) {
            return TodoTask.addDelayedTask(task);
        } else {
            return TodoTask.completeTaskNow(task);
        }
    }

    /**
     * Uses the current time; completeTaskOnDate stamps completion_date again before it saves.
     */
    public static Boolean completeTaskNow(TodoTask task) {
        return TodoTask.completeTaskOnDate(task, new Date());
    }

    public static boolean completeTaskOnDate(TodoTask task, Date completionDate) {

        if (task != null) {
            // A task built without sync_id copies it from the stored record of the same task_id,
            // so the row written by updateTask below carries it.
            if (task.sync_id == null) {
                TodoTask deleteTask = TodoTask.todoTaskForTaskId(task.task_id);
                if (deleteTask != null)
                    task.sync_id = deleteTask.sync_id;
            }
        }

        if (task != null) {
            task.completion_date = new Date();
            task.pushToServer = true;
        }

        if (task != null && task.isChecklist()) {
        }
        else if (task != null && task.isProject()) {
        }

        if (task != null) {
            // if task is recurring add a new one, else nothing else needs to be done here

            TodoTask.processRecurrenceForTask(task);

            // Runs after processRecurrenceForTask, so any change that call makes to this task
            // object is part of the write.
            TodoTask.updateTask(task, true);
        }

        // Always true, even for a null task, so callers cannot use the result to detect a failure.
        return true;
    }

    /**
     * Returns false for a null task, a missing task_id, or a task that is neither a project nor a
     * checklist; otherwise true, even when nothing was written.
     */
    public static Boolean completeAllChildTasks(TodoTask parentTask, Boolean addToDelayTable) {
        if (parentTask == null) {
            return false;
        }

        if (parentTask.task_id == null) {
            return false;
        }

        if (!parentTask.isProject() && !parentTask.isChecklist()) {
            // complete only checklist tasks or subtasks
            return false;
        }

        // A project's checklist children get their own taskitos completed first through a
        // recursive call; that call takes the checklist branch, so recursion never goes deeper
        // than one level.
        if (parentTask.isProject()) {
            Cursor cursor = TodoTask.subTasksForParentTaskID(parentTask.task_id, false, 0, false, 0);
            // With a null cursor nothing is written at all, not even the bulk update of the
            // project's children.
            if (cursor != null) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    TodoTask task = TodoTask.todoTaskFromCursor(cursor);
                    // The parent's completion date is copied only onto this in-memory object so
                    // the recursive call uses it; the child's own row is completed by the bulk
                    // update below.
                    if (task.isChecklist()) {
                        task.completion_date = parentTask.completion_date;
                        TodoTask.completeAllChildTasks(task, addToDelayTable);
                    }
                }
                cursor.close();

                SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                // The push column is written only when the flag is true; with false the column is
                // left as it was rather than being set to false.
                if (addToDelayTable) {
                    values.put(Constants.COLUMN_PUSH_TO_SERVER, addToDelayTable);
                }
                // Stored as whole seconds because the long division truncates before the double
                // assignment, e.g. 5,999 ms becomes 5. A null completion date writes 0, which the
                // where clause below still treats as not completed.
                double completion_date = 0;
                if (parentTask.completion_date != null) {
                    completion_date = parentTask.completion_date.getTime() / 1000L;
                }
                values.put(Constants.COLUMN_COMPLETION_DATE, completion_date);
                double mod_date = new Date().getTime() / 1000L;
                values.put(Constants.COLUMN_MOD_DATE, mod_date);

                // Only children with a NULL or 0 completion date are matched, so children
                // completed earlier keep their own completion dates.
                String where_clause = Constants.COLUMN_PARENT_ID + "=? AND (" + Constants.COLUMN_COMPLETION_DATE + " IS NULL OR " + Constants.COLUMN_COMPLETION_DATE + "=0)";
                writableDatabase.beginTransaction();
                try {
                    writableDatabase.update(Constants.TABLE_TASKS, values, where_clause, new String[] { parentTask.task_id });
                    writableDatabase.setTransactionSuccessful();
                } finally {
                    writableDatabase.endTransaction();
                }
            }
        } else if (parentTask.isChecklist()) {
            // Same update as the project branch but against the taskitos table with literal column
            // names and the dirty column in place of the push column.
            SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            if (addToDelayTable) {
                values.put("dirty", addToDelayTable);
            }
            double completion_date = 0;
            if (parentTask.completion_date != null) {
                completion_date = parentTask.completion_date.getTime() / 1000L;
            }
            values.put("completion_date", completion_date);
            double mod_date = new Date().getTime() / 1000L;
            values.put("mod_date", mod_date);

            String where_clause = "parent_id=? AND (completion_date IS NULL OR completion_date=0)";
            writableDatabase.beginTransaction();
            try {
                writableDatabase.update("taskitos", values, where_clause, new String[] { parentTask.task_id });
                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
            }
        }
        return true;
    }

    /**
     * Only projects are handled: every direct child, completed or not, gets the parent's list_id
     * so children follow the project into a new list.
     */
    public static Boolean updateChildTasksList(TodoTask parentTask, Boolean pushToServer) {
        if (parentTask == null) {
            return false;
        }

        if (parentTask.task_id == null) {
            return false;
        }

        if (!parentTask.isProject()) {
            return false;
        }

        SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        // As in completeAllChildTasks, the push column is only written when the flag is true.
        if (pushToServer) {
            values.put(Constants.COLUMN_PUSH_TO_SERVER, pushToServer);
        }
        double mod_date = new Date().getTime() / 1000L;
        values.put(Constants.COLUMN_MOD_DATE, mod_date);
        values.put(Constants.COLUMN_LIST_ID, parentTask.list_id);

        String where_clause = Constants.COLUMN_PARENT_ID + "=?";

        writableDatabase.beginTransaction();
        try {
            writableDatabase.update(Constants.TABLE_TASKS, values, where_clause, new String[] { parentTask.task_id });
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        return true;
    }

    // each child task of the given task gets its parent_id nulled
    public static Boolean removeChildTasksFromParent(TodoTask parentTask, Boolean pushToServer) {
        // Unlike updateChildTasksList there is no type check, so any task's direct children in the
        // tasks table are detached; rows in the taskitos table are not touched.
        if (parentTask == null) {
            return false;
        }

        if (parentTask.task_id == null) {
            return false;
        }

        SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        if (pushToServer) {
            values.put(Constants.COLUMN_PUSH_TO_SERVER, pushToServer);
        }
        double mod_date = new Date().getTime() / 1000L;
        values.put(Constants.COLUMN_MOD_DATE, mod_date);
        // A null parent_id makes each former child a top-level task.
        values.putNull(Constants.COLUMN_PARENT_ID);
        String where_clause = Constants.COLUMN_PARENT_ID + "=?";

        writableDatabase.beginTransaction();
        try {
            writableDatabase.update(Constants.TABLE_TASKS, values, where_clause, new String[] { parentTask.task_id });
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }

        return true;
    }

    public static Boolean convertChildrenToTaskitos(TodoTask parentTask) {
        // every child becomes a taskito of the parent and the child is deleted
        // if the child is of type checklist -> its taskitos move to the parent first
        Cursor cursor = TodoTask.subTasksForParentTaskID(parentTask.task_id, true, 0, false, 0);
        // parentTask must be non-null and its cursor non-null; neither is checked here.
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            TodoTask subtask = TodoTask.todoTaskFromCursor(cursor);
            // A checklist child's taskitos are moved straight onto the parent, so nested checklist
            // items end up at the same level as the taskito made from the child itself.
            if (subtask.isChecklist()) {
                Cursor taskitoCursor = TodoTaskito.taskitosForParentTaskID(subtask.task_id, true);
                int taskitoCount = taskitoCursor.getCount();
                for (int j = 0; j < taskitoCount; j++) {
                    taskitoCursor.moveToPosition(j);
                    TodoTaskito taskito = TodoTaskito.taskitoFromCursor(taskitoCursor);
                    // The copy gets the new parent and dirty flag, while the original object is
                    // what deleteTaskito later receives.
                    TodoTaskito taskitoCopy = taskito.copy();
                    // all subtask's taskitos become assigned to the new checklist object
                    taskitoCopy.parent_id = parentTask.task_id;
                    taskitoCopy.dirty = true;
                    // The old taskito is deleted only if the add succeeded, so a failed add leaves
                    // it under the subtask instead of losing it.
                    if (TodoTaskito.addTaskito(taskitoCopy, false)) {
                        // delete the old one
                        TodoTaskito.deleteTaskito(taskito);
                    }
                }
                taskitoCursor.close();
            }
            // Each subtask becomes one taskito keeping only name and completion date; all get
            // sort_order 0.
            TodoTaskito askedTaskito = new TodoTaskito();
            askedTaskito.completion_date = subtask.completion_date;
            askedTaskito.parent_id = parentTask.task_id;
            askedTaskito.name = subtask.name;
            askedTaskito.sort_order = 0;
            askedTaskito.dirty = true;
            // The subtask row is deleted only after its taskito was added.
            if (TodoTaskito.addTaskito(askedTaskito, false)) {
                TodoTask.deleteTask(subtask);
            }
        }
        cursor.close();

        // The parent is saved after all children are converted, so its own row is written last.
        parentTask.pushToServer = true;
        TodoTask.updateTask(parentTask, true);
        return true;
    }

    /**
     * Creates a taskito under the task's parent and returns addTaskito's result; the task itself
     * is neither changed nor deleted here.
     */
    public static Boolean convertTaskToTaskito(TodoTask task) {
        // the task becomes a checklist item of its parent
        TodoTaskito askedTaskito = new TodoTaskito();
        askedTaskito.completion_date = task.completion_date;
        askedTaskito.parent_id = task.parent_id;
        askedTaskito.name = task.name;
        askedTaskito.sort_order = 0;
        askedTaskito.dirty = true;
        return TodoTaskito.addTaskito(askedTaskito, false);
    }

    public static Boolean convertTaskToProject(TodoTask task) {
        // A null task counts as success here, while convertToChecklist returns false for null.
        if (task == null) {
            return true;
        }

        // if task is checklist convert children tasks to subtasks
        if (task.isChecklist() && task.child_count > 0) {
            // With true, each taskito becomes a subtask whose parent_id is this task.
            TodoTask.convertTaskitosToSubtasks(task, true);
        }

        // The plain fields are then moved into the project_ fields and cleared; e.g. priority 3
        // becomes project_priority 3 and priority 0.
        task.task_type = 1;

        // move starred
        task.project_starred = task.starred;
        task.starred = false;

        // move due date
        task.project_due_date = task.due_date;
        task.due_date = null;

        // start date
        task.project_start_date = task.start_date;
        task.start_date = null;

        // priority
        task.project_priority = task.priority;
        task.priority = 0;

        task.pushToServer = true;
        TodoTask.updateTask(task, false);
        return true;
    }

    /**
     * Net effect traced through both blocks: a plain task's values end up in the project_ fields
     * with the plain fields cleared, and a project's project_ values are copied out and then
     * copied straight back, so they remain in the project_ fields while the plain fields end up
     * cleared.
     */
    public static Boolean convertToChecklist(TodoTask task) {
        if (task == null) {
            return false;
        }

        // A project's children are turned into taskitos first so the checklist keeps them.
        if (task.isProject())
        {
            if (task.child_count > 0) {
                TodoTask.convertChildrenToTaskitos(task);
            }
            // due date stays with task , from project
            task.due_date = task.project_due_date;
            task.project_due_date = task.due_date;

            // priority stays with task, from in project
            task.priority = task.project_priority;
            task.project_priority = 0;

            // start date stays with task, move the project to the task
            task.start_date = task.project_start_date;
            task.project_start_date = null;

            // starred stays with task, move the project to the task
            task.starred = task.project_starred;
            task.project_starred = false;
        }

        // From here on the same moves as in convertTaskToProject run for every task, whichever
        // branch ran above.
        task.task_type = 7;

        // move starred
        task.project_starred = task.starred;
        task.starred = false;

        // move due date
        task.project_due_date = task.due_date;
        task.due_date = null;

        // start date
        task.project_start_date = task.start_date;
        task.start_date = null;

        // priority
        task.project_priority = task.priority;
        task.priority = 0;

        task.pushToServer = true;
        TodoTask.updateTask(task, false);
        return true;
    }

    /**
     * task must be non-null; the child_count check uses the in-memory value.
     */
    public static Boolean convertProjectToTask(TodoTask task) {
        if (task.child_count > 0) {
            if (task.isProject()) {
                // Each checklist subtask is flattened and saved as task_type 0 before the project
                // itself is changed.
                TodoTask[] subTasks = TodoTask.subTasksArrayForParentTaskID(task.task_id, false, 2, false);
                // checklist children get their taskitos converted to subtasks
                for (TodoTask subTask : subTasks) {
                    if (subTask.isChecklist()) {
                        // With false, the new tasks get the checklist's parent_id, which is this
                        // project's id; removeChildTasksFromParent further down then nulls their
                        // parent_id along with the other children, so every child of the former
                        // project ends up top-level.
                        TodoTask.convertTaskitosToSubtasks(subTask, false);
                        subTask.task_type = 0;
                        TodoTask.updateTask(subTask, false);
                    }
                }
            } else if (task.isChecklist()) {
                TodoTask.convertTaskitosToSubtasks(task, false);
            }
        }

        // Reverses convertTaskToProject: the project_ values go back to the plain fields and the
        // project_ fields are reset.
        if (task.isProject()) {
            // due date stays with task , from project
            task.due_date = task.project_due_date;
            task.project_due_date = null;

            // priority stays with task, from in project
            task.priority = task.project_priority;
            task.project_priority = 0;

            // start date stays with task, move the project to the task
            task.start_date = task.project_start_date;
            task.project_start_date = null;

            // starred stays with task, move the project to the task
            task.starred = task.project_starred;
            task.project_starred = false;
        }

        // the remaining children of this task are detached from it
        TodoTask.removeChildTasksFromParent(task, true);

        // if url data exists -> call, location or url
        task.task_type = 0;
        // The checks run in order and the first match wins, so type_data containing both URL and
        // Call gives 6; text matching none keeps task_type 0.
        if (task.type_data != null) {
            if (task.type_data.contains("URL")) {
                task.task_type = 6;
            } else if (task.type_data.contains("Call")) {
                task.task_type = 2;
            } else if (task.type_data.contains("Location")) {
                task.task_type = 5;
            }
        }

        task.pushToServer = true;
        TodoTask.updateTask(task, false);

        return true;
    }

    /**
     * Every taskito is copied into a new task in the parent's list with sort_order 0 and priority
     * 0, and each taskito is deleted only once addTask accepts its copy.
     */
    public static Boolean convertTaskitosToSubtasks(TodoTask parentTask, Boolean makeCheckList) {
        Cursor cursor = TodoTaskito.taskitosForParentTaskID(parentTask.task_id, true);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            TodoTaskito taskito = TodoTaskito.taskitoFromCursor(cursor);
            TodoTask createdTask = new TodoTask();
            createdTask.name = taskito.name;
            createdTask.sort_order = 0;
            createdTask.completion_date = taskito.completion_date;
            createdTask.priority = 0;
            createdTask.list_id = parentTask.list_id;
            // the taskitos become children tasks of the original task
            if (makeCheckList) {
                // With makeCheckList true the new tasks sit under parentTask itself.
                createdTask.parent_id = parentTask.task_id;
                createdTask.recurrence = 9;
            } else {
                // otherwise they are added to the original task's parent
                if (parentTask.parent_id != null) {
                    // Without makeCheckList the new tasks go to parentTask's own parent; when it
                    // has none, parent_id stays null and recurrence stays at the int default of 0.
                    createdTask.parent_id = parentTask.parent_id;
                    createdTask.recurrence = 0;
                }
            }
            createdTask.pushToServer = true;
            if (TodoTask.addTask(createdTask, false)) {
                TodoTaskito.deleteTaskito(taskito);
            }
        }
        cursor.close();

        // parentTask is saved even when it had no taskitos; the method returns true regardless of
        // failed adds.
        parentTask.pushToServer = true;
        TodoTask.updateTask(parentTask, true);
        return true;
    }

    /**
     * Handles one given taskito the way convertTaskitosToSubtasks handles each one, then saves
     * parentTask.
     */
    public static Boolean convertTaskitoToSubtask(TodoTask parentTask, TodoTaskito taskito, Boolean makeCheckList) {

        TodoTask createdTask = new TodoTask();
        createdTask.name = taskito.name;
        createdTask.sort_order = 0;
        createdTask.completion_date = taskito.completion_date;
        createdTask.priority = 0;
        createdTask.list_id = parentTask.list_id;
        // the taskito becomes a child task of the original task
        if (makeCheckList) {
            createdTask.parent_id = parentTask.task_id;
            createdTask.recurrence = 9;
        } else {
            // otherwise it is added to the original task's parent
            if (parentTask.parent_id != null) {
                createdTask.parent_id = parentTask.parent_id;
                createdTask.recurrence = 9;
            }
        }
        createdTask.pushToServer = true;
        // The taskito is deleted only when the new task was added.
        if (TodoTask.addTask(createdTask, false)) {
            TodoTaskito.deleteTaskito(taskito);
        }

        parentTask.pushToServer = true;
        TodoTask.updateTask(parentTask, true);
        return true;
    }

    /**
     * task must not be null, since its task_id is read before any check.
     */
    public static Boolean unCompleteTask(TodoTask task) {
        // drop any pending delayed completion of the task
        synchronized (_tasksToComplete) {
            TodoTask._tasksToComplete.remove(task.task_id);
        }

        // An already uncompleted task returns true without a database write, but any delayed entry
        // for it has still been removed above.
        if (task.completion_date == null) {
            return true;
        }

        task.completion_date = null;
        task.pushToServer = true;
        // The result of the save is returned, unlike the complete paths which always return true.
        return TodoTask.updateTask(task, true);
    }

    /************************************* Extra Recurrence Functions *************************************/


    // Returns localized name of the recurrence values
    public static String localizedStringForRecurrence(Context context, int recurrence, String type_data) {
        // Recurrence 50 and 150 take their wording from type_data; all other codes are mapped to a
        // string resource id.
        String recurrenceString = null;

        if (recurrence == 50 || recurrence == 150) {
            int advancedType = TodoTask.advancedRecurrenceTypeForString(type_data);

            switch (advancedType) {
                case 52:
                    recurrenceString = TodoTask.localizedStringForRepeatEveryXDaysString(context, type_data);
                    break;

                case 53:
                    recurrenceString = TodoTask.localizedStringForRepeatOnTheXEachMonthString(context, type_data);
                    break;

                case 54:
                    recurrenceString = TodoTask.localizedStringForRepeatEveryMTWTFSS(context, type_data);
                    break;

                default:
                    recurrenceString = context.getString(R.string.repeat_unknown);
                    break;
            }
        } else {
            // resourceIdForRecurrence must return a valid id for every code that reaches here, or
            // getString fails.
            recurrenceString = context.getString(TodoTask.resourceIdForRecurrence(recurrence));
        }

        return recurrenceString;
    }

    //Gets the advanced repeat every X value.
    public static int getAdvancedRepeatEveryXValue(String expression) {
        // Returns the count in text such as Every 3 weeks, which gives 3; null, empty or
        // unparsable text gives 0.
        int result = 0;

        if (expression != null && expression.length() != 0) {
            String[] components = expression.split("\\s+");

            // Whitespace-only text splits to an empty array, so this guard returns 0 for it.
            if (components.length == 0) {
                return result;
            }

            String firstComponent = components[0];

            // Text with leading whitespace has an empty first element after the split, so it does
            // not match and yields 0.
            if (firstComponent.compareToIgnoreCase("Every") == 0) {
                if (components.length < 2) {
                    return result;
                }

                String intComponentString = components[1];

                // A word in place of the number, as in Every two days, throws here and yields 0.
                try {
                    result = Integer.valueOf(intComponentString);
                } catch (NumberFormatException e) {
                    result = 0;
                }
            }
        }

        return result;
    }

    // Gets the advanced repeat every X unit: 0 days, 1 weeks, 2 months, 3 years.
    public static int getAdvancedRepeatEveryXUnit(String expression) {
        // Maps the third word to 1 week, 2 month or 3 year in singular or plural; anything else,
        // days included, or a missing third word gives 0, which callers read as days.
        int result = 0;

        if (expression != null && expression.length() != 0) {
            String[] components = expression.split("\\s+");

            if (components.length == 0) {
                return result;
            }

            String firstComponent = components[0];

            if (firstComponent.compareToIgnoreCase("Every") == 0) {
                if (components.length < 3) {
                    return result;
                }

                String intComponentString = components[2];
                // For Every 2 months the third word is months, so the result is 2.
                if (intComponentString.compareToIgnoreCase("weeks") == 0 || intComponentString.compareToIgnoreCase("week") == 0) {
                    result = 1;
                } else if (intComponentString.compareToIgnoreCase("months") == 0 || intComponentString.compareToIgnoreCase("month") == 0) {
                    result = 2;
                } else if (intComponentString.compareToIgnoreCase("years") == 0 || intComponentString.compareToIgnoreCase("year") == 0) {
                    result = 3;
                }
            }
        }

        return result;
    }

    //  Returns a localized string for an "Every X days/weeks/months/years" recurrence
    public static String localizedStringForRepeatEveryXDaysString(Context context, String type_data) {
        // Returns the unknown-repeat string for null, empty or whitespace-only text.
        String repeatString = null;

        repeatString = context.getString(R.string.repeat_unknown);

        if (type_data == null || type_data.length() == 0) {
            return repeatString;
        }

        String[] components = type_data.split("\\s+");

        if (components.length == 0) {
            return repeatString;
        }

        // Text that does not start with Every gives value 0 and unit 0, so it reaches the days
        // formatter with a count of 0.
        int firstValue = TodoTask.getAdvancedRepeatEveryXValue(type_data);
        int secondValue = TodoTask.getAdvancedRepeatEveryXUnit(type_data);

        switch (secondValue) {
            case 0:
                repeatString = String.format(context.getString(R.string.repeat_every_x_days_formatter), firstValue);
                break;
            case 1:
                repeatString = String.format(context.getString(R.string.repeat_every_x_weeks_formatter), firstValue);
                break;
            case 2:
                repeatString = String.format(context.getString(R.string.repeat_every_x_months_formatter), firstValue);
                break;
            case 3:
                repeatString = String.format(context.getString(R.string.repeat_every_x_years_formatter), firstValue);
                break;

            default:
                break;
        }

        return repeatString;
    }

    //Gets the position value of the repeat on the X each month. Looks for first to fifth (1-5) or last (0), else -1.
    public static int getAdvancedRepeatOnTheXEachMonthPosition(String expression) {
        // Returns -1 unless the first word is The; e.g. The 2nd Tuesday gives 2 and The last Fri
        // gives 0.
        int result = -1;

        if (expression == null || expression.length() == 0) {
            return result;
        }

        String[] components = expression.split("\\s+");

        if (components.length == 0) {
            return result;
        }

        String firstComponent = components[0];
        // The checks are separate ifs, but each word list is distinct, so at most one of them sets
        // the result.
        if (firstComponent.compareToIgnoreCase("The") == 0) {
            String secondComponent = components[1];

            if (secondComponent.compareToIgnoreCase("first") == 0
                    || secondComponent.compareToIgnoreCase("1st") == 0) {
                result = 1;
            }

            if (secondComponent.compareToIgnoreCase("second") == 0
                    || secondComponent.compareToIgnoreCase("2nd") == 0) {
                result = 2;
            }

            if (secondComponent.compareToIgnoreCase("third") == 0
                    || secondComponent.compareToIgnoreCase("3rd") == 0) {
                result = 3;
            }

            if (secondComponent.compareToIgnoreCase("fourth") == 0
                    || secondComponent.compareToIgnoreCase("4th") == 0) {
                result = 4;
            }

            if (secondComponent.compareToIgnoreCase("fifth") == 0
                    || secondComponent.compareToIgnoreCase("5th") == 0) {
                result = 5;
            }

            if (secondComponent.compareToIgnoreCase("last") == 0
                    || secondComponent.compareToIgnoreCase("final") == 0) {
                result = 0;
            }
        }

        return result;
    }

    //Gets the day value of the repeat on the x each month
    public static int getAdvancedRepeatOnTheXEachMonthDay(String expression) {
        // Returns the weekday from the third word as a single bit, 1 for Monday up to 64 for
        // Sunday, or -1 when the first word is not The or the day is not recognised; e.g. The last
        // Fri gives 16.
        int result = -1;

        if (expression == null || expression.length() == 0) {
            return result;
        }

        String[] components = expression.split("\\s+");

        if (components.length == 0) {
            return result;
        }

        String firstComponent = components[0];
        if (firstComponent.compareToIgnoreCase("The") == 0) {
            String thirdComponent = components[2];
            // The position word in the second slot is not checked here; only the third word
            // decides the day.
            if (thirdComponent.compareToIgnoreCase("Monday") == 0
                    || thirdComponent.compareToIgnoreCase("Mon") == 0) {
                result = 1;
            }
            if (thirdComponent.compareToIgnoreCase("Tuesday") == 0
                    || thirdComponent.compareToIgnoreCase("Tue") == 0
                    || thirdComponent.compareToIgnoreCase("Tues") == 0) {
                result = 2;
            }
            if (thirdComponent.compareToIgnoreCase("Wednesday") == 0
                    || thirdComponent.compareToIgnoreCase("Wed") == 0) {
                result = 4;
            }
            if (thirdComponent.compareToIgnoreCase("Thursday") == 0
                    || thirdComponent.compareToIgnoreCase("Thu") == 0
                    || thirdComponent.compareToIgnoreCase("Thur") == 0
                    || thirdComponent.compareToIgnoreCase("Thurs") == 0) {
                result = 8;
            }
            if (thirdComponent.compareToIgnoreCase("Friday") == 0
                    || thirdComponent.compareToIgnoreCase("Fri") == 0) {
                result = 16;
            }
            if (thirdComponent.compareToIgnoreCase("Saturday") == 0
                    || thirdComponent.compareToIgnoreCase("Sat") == 0) {
                result = 32;
            }
            if (thirdComponent.compareToIgnoreCase("Sunday") == 0
                    || thirdComponent.compareToIgnoreCase("Sun") == 0) {
                result = 64;
            }
        }

        return result;
    }

    //  Returns a localized string for a "The Xth day of each month" recurrence
    public static String localizedStringForRepeatOnTheXEachMonthString(Context context, String type_data) {
        // Combines the position and day parsed from type_data; either one failing returns the
        // unknown-repeat string.
        String repeatString = null;

        repeatString = context.getString(R.string.repeat_unknown);

        if (type_data == null || type_data.length() == 0) {
            return repeatString;
        }

        String[] components = type_data.split("\\s+");

        if (components.length == 0) {
            return repeatString;
        }

        // -1 means no position; 0 is a valid position meaning last, so the check must compare with
        // -1 and not with 0.
        int position = TodoTask.getAdvancedRepeatOnTheXEachMonthPosition(type_data);
        if (position == -1) {
            return repeatString;
        }
        int positionValue = TodoTask.getAdvancedRepeatOnTheXEachMonthDay(type_data);
        if (positionValue == -1) {
            return repeatString;
        }

        String formatter = null;

        // Position 0 picks the last-of-month formatter and 1 to 5 the first to fifth ones.
        switch (position) {
            case 0:
                formatter = context.getString(R.string.repeat_the_last_x_of_month_formatter);
                break;
            case 1:
                formatter = context.getString(R.string.repeat_the_first_x_of_month_formatter);
                break;
            case 2:
                formatter = context.getString(R.string.repeat_the_second_x_of_month_formatter);
                break;
            case 3:
                formatter = context.getString(R.string.repeat_the_third_x_of_month_formatter);
                break;
            case 4:
                formatter = context.getString(R.string.repeat_the_fourth_x_of_month_formatter);
                break;
            case 5:
                formatter = context.getString(R.string.repeat_the_fifth_x_of_month_formatter);
                break;
        }

        String dayString = null;

        // Each day bit from getAdvancedRepeatOnTheXEachMonthDay selects its short day name.
        switch (positionValue) {
            case 1:
                dayString = context.getString(R.string.repeat_every_etc_mon);
                break;
            case 2:
                dayString = context.getString(R.string.repeat_every_etc_tue);
                break;
            case 4:
                dayString = context.getString(R.string.repeat_every_etc_wed);
                break;
            case 8:
                dayString = context.getString(R.string.repeat_every_etc_thu);
                break;
            case 16:
                dayString = context.getString(R.string.repeat_every_etc_fri);
                break;
            case 32:
                dayString = context.getString(R.string.repeat_every_etc_sat);
                break;
            case 64:
                dayString = context.getString(R.string.repeat_every_etc_sun);
                break;
            default:
                break;
        }

        // For The first Monday this fills the first-of-month formatter with the Monday string.
        repeatString = String.format(formatter, dayString);

        return repeatString;
    }

    // Bits 0..6 stand for Monday..Sunday
    public static int getAdvancedRepeatEveryMTWTFSSMask(String str) {
        // Matches by substring on the lowercased text, so full day names work too: "Every Monday
        // and Wednesday" gives 1|4 = 5. str must be non-null, because toLowerCase is called on it
        // directly.
        int mask = 0;
        String lower = str.toLowerCase();
        if (lower.indexOf("mon") != -1) {
            mask = 0 | 1;
        }
        if (lower.indexOf("tue") != -1) {
            mask |= 2;
        }
        if (lower.indexOf("wed") != -1) {
            mask |= 4;
        }
        if (lower.indexOf("thu") != -1) {
            mask |= 8;
        }
        if (lower.indexOf("fri") != -1) {
            mask |= 16;
        }
        if (lower.indexOf("sat") != -1) {
            mask |= 32;
        }
        if (lower.indexOf("sun") != -1) {
            mask |= 64;
        }
        // "weekday" adds bits 0..4 (31) and "weekend" adds bits 5..6 (96). Both are OR-ed in, so
        // "weekday and weekend" gives 127.
        if (lower.indexOf("weekday") != -1) {
            mask |= 31;
        }
        if (lower.indexOf("weekend") != -1) {
            mask |= 96;
        }
        // Returns at once with all seven bits set, whatever else the text contains.
        if (lower.indexOf("every day") != -1) {
            return mask | 127;
        }
        return mask;
    }

    public static String localizedStringForRepeatEveryMTWTFSS(Context context, String str) {
        // The prefix length is saved so that the final check can tell whether any day text was
        // appended after it.
        String localizedString = context.getString(R.string.repeat_advanced_every) + " ";
        int length = localizedString.length();
        int mask = getAdvancedRepeatEveryMTWTFSSMask(str);
        // Set once a day name has been appended, so the next one needs a separator
        Boolean needsSeparator = false;
        // All seven bits set gives the single every-day phrase and skips the per-day logic.
        if ((mask & 127) == 127) {
            localizedString = localizedString + context.getString(R.string.repeat_every_etc_day);
        } else {
            // Set once any of Monday..Friday has been appended
            Boolean weekdayAdded;
            // Uses the weekday phrase only for exactly Monday..Friday with no weekend day. Mask 63
            // (weekdays plus Saturday) fails this test, so it lists Monday..Friday one by one and
            // then Saturday.
            if ((mask & 31) == 31 && (mask & 32) != 32 && (mask & 64) != 64) {
                weekdayAdded = true;
                needsSeparator = true;
                localizedString = localizedString + context.getString(R.string.repeat_every_etc_weekday);
            } else {
                weekdayAdded = false;
                if ((mask & 1) == 1) {
                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_mon);
                    weekdayAdded = true;
                }
                if ((mask & 2) == 2) {
                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }

                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_tue);
                    weekdayAdded = true;
                }
                if ((mask & 4) == 4) {
                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }

                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_wed);
                    weekdayAdded = true;
                }
                if ((mask & 8) == 8) {
                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }

                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_thu);
                    weekdayAdded = true;
                }
                if ((mask & 16) == 16) {

                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }

                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_fri);
                    weekdayAdded = true;
                }
            }

            // The weekend phrase is used only when no weekday was appended. For mask 97 (Monday
            // plus both weekend days) it gives "mon, sat, sun" rather than "mon, weekend".
            if ((mask & 96) == 96 && !weekdayAdded.booleanValue()) {
                if (needsSeparator.booleanValue()) {
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                }
                localizedString = localizedString + context.getString(R.string.repeat_every_etc_weekend);
            } else {
                if ((mask & 32) == 32) {
                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }

                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_sat);
                }
                if ((mask & 64) == 64) {
                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }
                    // needsSeparator is not updated here because Sunday is always the last item
                    // appended.
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_sun);
                }
            }
        }
        // If nothing followed the prefix, for example the text named no day so the mask is 0, the
        // unknown-repeat string is returned instead of the bare prefix.
        return localizedString.length() == length ? context.getString(R.string.repeat_unknown) : localizedString;
    }

    /**
     * Reads only the row the cursor is on now, so the caller must position it first. A missing
     * column (index -1) leaves the field at its default: null for String, Date and Boolean fields,
     * and 0 for int fields.
     */
    public static TodoTask todoTaskFromCursor(Cursor cursor) {
        TodoTask newTodoTask = new TodoTask();

        int taskIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_TASK_ID);
        if (taskIdColumnIndex != -1) {
            newTodoTask.task_id = cursor.getString(taskIdColumnIndex);
        }

        int listIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_LIST_ID);
        if (listIdColumnIndex != -1) {
            newTodoTask.list_id = cursor.getString(listIdColumnIndex);
        }

        int syncIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_SYNC_ID);
        if (syncIdColumnIndex != -1) {
            newTodoTask.sync_id = cursor.getString(syncIdColumnIndex);
        }

        int parentIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PARENT_ID);
        if (parentIdColumnIndex != -1) {
            newTodoTask.parent_id = cursor.getString(parentIdColumnIndex);
        }

        int contextIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_CONTEXT_ID);
        if (contextIdColumnIndex != -1) {
            newTodoTask.context_id = cursor.getString(contextIdColumnIndex);
        }

        int assignedUserIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_ASSIGNED_USER_ID);
        if (assignedUserIdColumnIndex != -1) {
            newTodoTask.assigned_user_id = cursor.getString(assignedUserIdColumnIndex);
        }


        int nameColumnIndex = cursor.getColumnIndex(Constants.COLUMN_NAME);
        if (nameColumnIndex != -1) {
            newTodoTask.name = cursor.getString(nameColumnIndex);
        }

        int dueDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_DUE_DATE);
        if (dueDateColumnIndex != -1) {
            // Stored dates are seconds, possibly fractional. For example 1500000000.5 becomes
            // 1500000000500 ms. A value of 0 or less means "no date" and gives null.
            double due_date = cursor.getDouble(dueDateColumnIndex);
            if (due_date > 0) {
                Date date = new Date();
                date.setTime((long) (due_date * 1000.0));
                newTodoTask.due_date = date;
            } else {
                newTodoTask.due_date = null;
            }
        }

        int projectDueDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PROJECT_DUE_DATE);
        if (projectDueDateColumnIndex != -1) {
            double project_due_date = cursor.getDouble(projectDueDateColumnIndex);
            if (project_due_date > 0) {
                Date date = new Date();
                date.setTime((long) (project_due_date * 1000.0));
                newTodoTask.project_due_date = date;
            } else {
                newTodoTask.project_due_date = null;
            }
        }

        int startDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_START_DATE);
        if (startDateColumnIndex != -1) {
            double start_date = cursor.getDouble(startDateColumnIndex);
            if (start_date > 0) {
                Date date = new Date();
                date.setTime((long) (start_date * 1000.0));
                newTodoTask.start_date = date;
            } else {
                newTodoTask.start_date = null;
            }
        }

        int projectStartDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PROJECT_START_DATE);
        if (projectStartDateColumnIndex != -1) {
            double project_start_date = cursor.getDouble(projectStartDateColumnIndex);
            if (project_start_date > 0) {
                Date date = new Date();
                date.setTime((long) (project_start_date * 1000.0));
                newTodoTask.project_start_date = date;
            } else {
                newTodoTask.project_start_date = null;
            }
        }

        int completionDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_COMPLETION_DATE);
        if (completionDateColumnIndex != -1) {
            double completion_date = cursor.getDouble(completionDateColumnIndex);
            if (completion_date > 0) {
                Date date = new Date();
                date.setTime((long) (completion_date * 1000.0));
                newTodoTask.completion_date = date;
            } else {
                newTodoTask.completion_date = null;
            }
        }

        int modDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_MOD_DATE);
        if (modDateColumnIndex != -1) {
            // Unlike the other dates, mod_date has no positive check. A stored 0 becomes the epoch
            // Date, not null.
            double mod_date = cursor.getDouble(modDateColumnIndex);
            Date date = new Date();
            date.setTime((long) (mod_date * 1000.0));
            newTodoTask.mod_date = date;
        }

        int deletedColumnIndex = cursor.getColumnIndex(Constants.COLUMN_DELETED);
        if (deletedColumnIndex != -1) {
            // Booleans are stored as integers, and any non-zero value counts as true.
            newTodoTask.deleted = cursor.getInt(deletedColumnIndex) != 0;
        }

        int pushToServerColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER);
        if (pushToServerColumnIndex != -1) {
            newTodoTask.pushToServer = cursor.getInt(pushToServerColumnIndex) != 0;
        }

        int priorityColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PRIORITY);
        if (priorityColumnIndex != -1) {
            newTodoTask.priority = cursor.getInt(priorityColumnIndex);
        }

        int projectPriorityColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PROJECT_PRIORITY);
        if (projectPriorityColumnIndex != -1) {
            newTodoTask.project_priority = cursor.getInt(projectPriorityColumnIndex);
        }

        int typeColumnIndex = cursor.getColumnIndex(Constants.COLUMN_TYPE);
        if (typeColumnIndex != -1) {
            newTodoTask.task_type = cursor.getInt(typeColumnIndex);
        }

        int typeDataColumnIndex = cursor.getColumnIndex(Constants.COLUMN_TYPE_DATA);
        if (typeDataColumnIndex != -1) {
            newTodoTask.type_data = cursor.getString(typeDataColumnIndex);
        }

        int noteColumnIndex = cursor.getColumnIndex(Constants.COLUMN_NOTE);
        if (noteColumnIndex != -1) {
            newTodoTask.note = cursor.getString(noteColumnIndex);
        }

        int starredColumnIndex = cursor.getColumnIndex(Constants.COLUMN_STARRED);
        if (starredColumnIndex != -1) {
            newTodoTask.starred = cursor.getInt(starredColumnIndex) != 0;
        }

        int projectStarredColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PROJECT_STARRED);
        if (projectStarredColumnIndex != -1) {
            newTodoTask.project_starred = cursor.getInt(projectStarredColumnIndex) != 0;
        }

        int flagsColumnIndex = cursor.getColumnIndex(Constants.COLUMN_FLAGS);
        if (flagsColumnIndex != -1) {
            newTodoTask.flags = cursor.getInt(flagsColumnIndex);
        }

        int sortOrderColumnIndex = cursor.getColumnIndex(Constants.COLUMN_SORT_ORDER);
        if (sortOrderColumnIndex != -1) {
            newTodoTask.sort_order = cursor.getInt(sortOrderColumnIndex);
        }

        int childCountColumnIndex = cursor.getColumnIndex(Constants.COLUMN_CHILD_COUNT);
        if (childCountColumnIndex != -1) {
            newTodoTask.child_count = cursor.getInt(childCountColumnIndex);
        }

        int recurrenceColumnIndex = cursor.getColumnIndex(Constants.COLUMN_RECURRENCE);
        if (recurrenceColumnIndex != -1) {
            newTodoTask.recurrence = cursor.getInt(recurrenceColumnIndex);
        }

        int advancedRecurrenceColumnIndex = cursor.getColumnIndex(Constants.COLUMN_ADVANCED_RECURRENCE);
        if (advancedRecurrenceColumnIndex != -1) {
            newTodoTask.advanced_recurrence = cursor.getString(advancedRecurrenceColumnIndex);
        }

        int commentCountColumnIndex = cursor.getColumnIndex(Constants.COLUMN_COMMENT_COUNT);
        if (commentCountColumnIndex != -1) {
            newTodoTask.comment_count = cursor.getInt(commentCountColumnIndex);
        }

        int locationAlertColumnIndex = cursor.getColumnIndex(Constants.COLUMN_LOCATION_ALERT);
        if (locationAlertColumnIndex != -1) {
            newTodoTask.location_alert = cursor.getString(locationAlertColumnIndex);
        }

        return newTodoTask;
    }

    /**
     * Always returns true. Each call queues the task and posts a new message 1500 ms later. The
     * first message to arrive drains every queued task, so tasks added at 0 s and 1 s are both
     * completed at 1.5 s, and the message at 2.5 s finds the table empty. The no-argument Handler
     * binds to the calling thread's Looper, so this must run on a thread that has one.
     */
    private static Boolean addDelayedTask(final TodoTask task) {
        if (_completeTasksTimer != null) {
            _completeTasksTimer.cancel();
        } else {
            _completeTasksTimer = new Timer();
        }
        synchronized (_tasksToComplete) {
            // The remove before put has the same effect as a plain put, which would also replace
            // an existing entry for the same id.
            if (_tasksToComplete.containsKey(task.task_id)) {
                _tasksToComplete.remove(task.task_id);
            }
            _tasksToComplete.put(task.task_id, task);
        }
        Message message = new Message();
        message.obj = task;
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Iterating and clearing inside one synchronized block keeps tasks added from
                // other threads from being lost between the loop and clear().
                synchronized (_tasksToComplete) {
                    for (String key : _tasksToComplete.keySet()) {
                        TodoTask delayedTask = _tasksToComplete.get(key);
                        if (delayedTask != null) {
                            completeTaskWithDelay(delayedTask, false);
                        }
                    }
                    _tasksToComplete.clear();
                }
            }
        }.sendMessageDelayed(message, 1500L);
        return true;
    }


    /**
     * For a project or checklist, overwrites priority, due_date, start_date, starred, flags bit 1
     * and child_count with values derived from its own project_* fields and its open (incomplete,
     * not deleted) child tasks. Any other task only has child_count set to 0.
     */
    private static void fixupChildPropertiesForTask(TodoTask task) {
        if (task == null) {
            Log.e("Todotask", "Error fixing up child properties for null task");
            return;
        }
        if (!task.isProject()) {
            if (!task.isChecklist()) {
                task.child_count = 0;
                return;
            }
        }
        // A task with no id cannot have child rows, so the derived fields are copied straight from
        // the project_* fields without any query. Flags bit 1 is set when bit 4 is set, but is
        // left as it is otherwise.
        if (task.task_id == null) {
            task.priority = task.project_priority;
            task.due_date = task.project_due_date;
            task.start_date = task.project_start_date;
            task.starred = task.project_starred;
            if ((task.flags & 4) == 4) {
                task.flags = task.flags | 1;
                return;
            }
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String[] parentIdArgs = new String[]{task.task_id};
        // Fetches the lowest priority value among open children. Because 0 sorts first, a single
        // child with priority 0 makes this result 0.
        Cursor priorityCursor = db.rawQuery("SELECT " + Constants.COLUMN_PRIORITY + " from " + Constants.TABLE_TASKS + " where (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND (" + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_PARENT_ID + "=?) ORDER BY " + Constants.COLUMN_PRIORITY + " ASC LIMIT 1", parentIdArgs);
        if (priorityCursor.getCount() > 0) {
            priorityCursor.moveToFirst();
            int projectPriority = priorityCursor.getInt(0);
            // A non-zero project priority wins when the children's value is 0 or not below it. For
            // project 3 and child minimum 1 the result is 1. For project 3 and child minimum 5 the
            // result is 3. A project priority of 0 always takes the child value.
            if (task.project_priority != 0 && (projectPriority == 0 || projectPriority >= task.project_priority)) {
                task.priority = task.project_priority;
            } else {
                task.priority = projectPriority;
            }
        } else {
            task.priority = task.project_priority;
        }
        priorityCursor.close();
        // Earliest positive due date among open children, plus that child's flags, so its bit 1
        // can be copied along with the date.
        Cursor dueDateCursor = db.rawQuery("SELECT " + Constants.COLUMN_DUE_DATE + ", " + Constants.COLUMN_FLAGS + " from " + Constants.TABLE_TASKS + " where (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND (" + Constants.COLUMN_DUE_DATE + " > 0 ) AND (" + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_PARENT_ID + "=?) ORDER BY " + Constants.COLUMN_DUE_DATE + " ASC LIMIT 1", parentIdArgs);
        if (dueDateCursor.getCount() > 0) {
            dueDateCursor.moveToFirst();
            double due_date = dueDateCursor.getDouble(0);
            // Compares in whole seconds, truncating the project's milliseconds. If the project has
            // a due date no later than the earliest child's, the project date is kept and bit 1
            // follows the project's bit 4. Otherwise the child's date and its bit 1 are used.
            if (task.project_due_date != null && (due_date == 0.0d || due_date >= ((double) (task.project_due_date.getTime() / 1000)))) {
                task.due_date = task.project_due_date;
                if ((task.flags & 4) == 4) {
                    task.flags = task.flags | 1;
                } else {
                    // & -2 clears only bit 1. For example flags 3 becomes 2, while flags 6 with
                    // bit 4 set would instead become 7 above.
                    task.flags = task.flags & -2;
                }
            } else {
                Date date = new Date();
                date.setTime((long) (1000.0d * due_date));
                task.due_date = date;
                if ((dueDateCursor.getInt(1) & 1) == 1) {
                    task.flags = task.flags | 1;
                } else {
                    task.flags = task.flags & -2;
                }
            }
        } else {
            // With no dated open child, the project's own due date is used, even when it is null.
            task.due_date = task.project_due_date;
            if ((task.flags & 4) == 4) {
                task.flags = task.flags | 1;
            } else {
                task.flags = task.flags & -2;
            }
        }
        dueDateCursor.close();
        // Same earliest-date rule as the due date above, but without any flag handling.
        Cursor startDateCursor = db.rawQuery("SELECT " + Constants.COLUMN_START_DATE + " from " + Constants.TABLE_TASKS + " where (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND (" + Constants.COLUMN_START_DATE + " > 0 ) AND (" + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_PARENT_ID + "=?) ORDER BY " + Constants.COLUMN_START_DATE + " ASC LIMIT 1", parentIdArgs);
        if (startDateCursor.getCount() > 0) {
            startDateCursor.moveToFirst();
            double start_date = startDateCursor.getDouble(0);
            if (task.project_start_date != null && (start_date == 0.0d || start_date >= ((double) (task.project_start_date.getTime() / 1000)))) {
                task.start_date = task.project_start_date;
            } else {
                Date date = new Date();
                date.setTime((long) (1000.0d * start_date));
                task.start_date = date;
            }
        } else if (task.project_start_date != null) {
            task.start_date = task.project_start_date;
        }
        startDateCursor.close();
        // project_starred is unboxed here, so it must be non-null on this path. A task starred by
        // itself stays starred. Otherwise it is starred when any open child is starred.
        if (!task.project_starred.booleanValue()) {
            Cursor cursor = db.rawQuery("SELECT count(" + Constants.COLUMN_TASK_ID + ") from " + Constants.TABLE_TASKS + " where ( " + Constants.COLUMN_STARRED + " != 0 ) AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND (" + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_PARENT_ID + "=?) ", parentIdArgs);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            task.starred = Boolean.valueOf(count > 0);
            cursor.close();
        }
        if (!task.isProject()) {
            if (!task.isChecklist()) {
                task.child_count = 0;
                return;
            }
        }
        // Recomputes the count last, after the other derived fields are set.
        task.child_count = incompleteSubtaskCountForTask(task);
    }

    /**
     * Counts open children: rows in the tasks table for a project, rows in the taskitos table for
     * a checklist, and 0 for any other task. Both queries bind task_id as text through
     * String.valueOf.
     */
    public static int incompleteSubtaskCountForTask(TodoTask task) {
        if (task.isProject()) {
            Cursor cursor = DatabaseHelper.getInstance().getWritableDatabase().rawQuery("SELECT count(" + Constants.COLUMN_TASK_ID + ")  from " + Constants.TABLE_TASKS + " where " + Constants.COLUMN_PARENT_ID + "=? AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND (" + Constants.COLUMN_DELETED + " = 0 )", new String[]{String.valueOf(task.task_id)});
            cursor.moveToFirst();
            int subtaskCount = cursor.getInt(0);
            cursor.close();
            return subtaskCount;
        } else if (!task.isChecklist()) {
            return 0;
        } else {
            Cursor checklistCursor = DatabaseHelper.getInstance().getWritableDatabase().rawQuery("SELECT count(taskito_id) from taskitos where parent_id=? AND (completion_date = 0 ) AND (deleted = 0 )", new String[]{String.valueOf(task.task_id)});
            checklistCursor.moveToFirst();
            int taskitoCount = checklistCursor.getInt(0);
            checklistCursor.close();
            return taskitoCount;
        }
    }

    /**
     * Classifies repeat text by its first two whitespace-separated words. Empty, null or
     * whitespace-only text gives 51. "Every 2 weeks" and "Every -3" give 52, and "Every 0 days"
     * gives 51. "Every Monday, Wednesday" gives 54 because "Monday," is letters followed by
     * commas. "On the 2nd" and "the last Friday" give 53. Any other first word gives 51.
     */
    public static int advancedRecurrenceTypeForString(String str) {
        if (str == null) {
            return 51;
        }
        if (str.length() == 0) {
            return 51;
        }
        // Leading whitespace produces an empty first token, so " Every 2" falls through to the
        // final 51. Whitespace-only text splits into no tokens at all.
        String[] strs = str.split("\\s+");
        if (strs.length == 0) {
            return 51;
        }
        if (strs[0].compareToIgnoreCase("Every") == 0) {
            if (strs.length < 2) {
                return 51;
            }
            String value = strs[1];
            if (value.compareToIgnoreCase("0") == 0) {
                return 51;
            }
            try {
                // Any non-zero integer, including a negative one, returns 52. A parse failure such
                // as "3rd" falls through to the letters-and-commas pattern check, which "3rd"
                // fails, giving 51.
                if (Integer.valueOf(value).intValue() != 0) {
                    return 52;
                }
            } catch (NumberFormatException e) {
                // not a number, check for day names below
            }
            if (value.length() > 0) {
                // The second word must be letters optionally followed by commas. "Tue,Thu" fails
                // because of the letters after the comma, and gives 51.
                if (!value.matches("[A-Za-z][A-Za-z]*,*")) {
                    return 51;
                }
            }
            // A second word of letters alone, such as "Every day", also gives 54. The text is not
            // checked against actual day names here.
            return 54;
        } else if (strs[0].compareToIgnoreCase("On") == 0 || strs[0].compareToIgnoreCase("the") == 0) {
            return 53;
        } else {
            return 51;
        }
    }

    /**
     * Returns the saved completed copy, or null when nothing repeats: the task is not complete,
     * its code is 0, 100, 9 or 109, or its code is 50/150 with advanced type 51. The passed task
     * is changed in memory: its dates are advanced and its completion is cleared. This method
     * never calls updateTask on it.
     */
    static public TodoTask processRecurrenceForTask(TodoTask task) {
        if (!task.isComplete())
            return null;

        if ((task.recurrence == 0) || (task.recurrence == 100) || (task.recurrence == 9) || (task.recurrence == 109))
            return null;

        if (((task.recurrence == 50) || (task.recurrence == 150)) && (advancedRecurrenceTypeForString(task.advanced_recurrence) == 51))
            return null;

        long dateInterval;

        // The copy is taken before any date moves, so taskBak keeps the completed state and the
        // old dates. It is inserted before the children are copied, because those copies use
        // taskBak.task_id as their parent.
        TodoTask taskBak = task.copy();
        taskBak.pushToServer = true;
        TodoTask.addTask(taskBak, false);
        // This branch runs only when a star is already set. Projects and checklists use
        // project_starred and other tasks use starred. A preference other than 0 or 1 leaves both
        // flags unchanged.
        if (task.starred || task.project_starred) {
            if (wellerixPref.getStarImportant() == 0) {
                if (task.isChecklist() || task.isProject()) {
                    task.project_starred = false;
                } else {
                    task.starred = false;
                }
            } else if (wellerixPref.getStarImportant() == 1) {
                if (task.isChecklist() || task.isProject()) {
                    task.project_starred = true;
                } else {
                    task.starred = true;
                }
            }
        }

        // Each taskito is split in two. The copy goes under taskBak as completed history. The
        // original stays under task with completion_date cleared, so the checklist starts over.
        if (task.isChecklist()) {
            Cursor taskitosCursor = TodoTaskito.taskitosForParentTaskID(
                    task.task_id, true);
            if (taskitosCursor != null) {
                int count = taskitosCursor.getCount();
                for (int i = 0; i < count; i++) {
                    taskitosCursor.moveToPosition(i);
                    TodoTaskito taskito = TodoTaskito
                            .taskitoFromCursor(taskitosCursor);
                    TodoTaskito taskitoBak = taskito.copy();

                    taskitoBak.parent_id = taskBak.task_id;
                    taskitoBak.dirty = true;
                    TodoTaskito.addTaskito(taskitoBak, false);

                    taskito.parent_id = task.task_id;
                    taskito.completion_date = null;
                    taskito.dirty = true;
                    TodoTaskito.updateTaskito(taskito, false);
                }
                taskitosCursor.close();
            }
        } else if (task.isProject()) {
            // Each subtask is split the same way: a copy goes under taskBak and the original is
            // reopened under task. A checklist subtask has its taskitos split one level further
            // down as well.
            Cursor subTasksCursor = TodoTask.subTasksForParentTaskID(
                    task.task_id, true, 0, false, 0);
            int count = 0;
            if (subTasksCursor != null)
                count = subTasksCursor.getCount();

            for (int i = 0; i < count; i++) {
                subTasksCursor.moveToPosition(i);
                TodoTask subTask = todoTaskFromCursor(subTasksCursor);
                TodoTask subTaskBak;

                if (subTask.isChecklist()) {
                    subTaskBak = subTask.copy();
                    Cursor taskitosCursor = TodoTaskito
                            .taskitosForParentTaskID(subTask.task_id, true);
                    if (taskitosCursor != null) {
                        int taskitoCounts = taskitosCursor.getCount();
                        for (int j = 0; j < taskitoCounts; j++) {
                            taskitosCursor.moveToPosition(j);
                            TodoTaskito taskito = TodoTaskito
                                    .taskitoFromCursor(taskitosCursor);
                            TodoTaskito taskitoBak = taskito.copy();

                            taskitoBak.parent_id = subTaskBak.task_id;
                            taskitoBak.dirty = true;
                            TodoTaskito.addTaskito(taskitoBak, false);

                            taskito.parent_id = subTask.task_id;
                            taskito.completion_date = null;
                            taskito.dirty = true;
                            TodoTaskito.updateTaskito(taskito, false);
                        }
                        taskitosCursor.close();
                    }
                    // Copies get recurrence 0 so that archived children never repeat on their own.
                    subTaskBak.parent_id = taskBak.task_id;
                    subTaskBak.recurrence = 0;
                    subTaskBak.advanced_recurrence = null;
                    subTaskBak.pushToServer = true;
                    addTask(subTaskBak, false);
                } else {
                    subTaskBak = subTask.copy();
                    subTaskBak.parent_id = taskBak.task_id;
                    subTaskBak.recurrence = 0;
                    subTaskBak.advanced_recurrence = null;
                    subTaskBak.pushToServer = true;
                    addTask(subTaskBak, false);
                }

                // The pre-advance due date is kept so that updateNotificationsForTask can move
                // notifications off the old date.
                Date oldDueDate = subTask.due_date;
                subTask.parent_id = task.task_id;
                // A subtask with code 9 or 109 and a due date briefly takes the parent's
                // recurrence, so fixupRecurrenceDataForTask advances its due and start dates by
                // the parent's rule and clears its completion. Afterwards both 9 and 109 end up as
                // 9, with no advanced text.
                if ((subTask.recurrence == 9) || (subTask.recurrence == 109)) {
                    // advance the subtask's dates using the parent's recurrence
                    if (oldDueDate != null) {
                        subTask.recurrence = task.recurrence;
                        subTask.advanced_recurrence = task.advanced_recurrence;
                        fixupRecurrenceDataForTask(subTask);
                    }
                    // remove the recurrence data again
                    subTask.recurrence = 9;
                    subTask.advanced_recurrence = null;
                }
                subTask.completion_date = null;
                subTask.pushToServer = true;
                updateTask(subTask, false);

                // Notifications
                Notification.Companion.updateNotificationsForTask(subTask, oldDueDate);
            }
            if (subTasksCursor != null)
                subTasksCursor.close();
        }
        // The task's own dates are advanced only after its children are handled. The returned
        // interval in seconds goes to notification scheduling together with the advanced task and
        // the old taskBak.
        dateInterval = fixupRecurrenceDataForTask(task);

        Notification.Companion.createNotificationsForRecurringTask(task, taskBak, dateInterval);

        // taskBak has its recurrence cleared so the archived copy cannot repeat again. It is
        // written with updateTask(..., true), unlike the earlier false calls.
        taskBak.recurrence = 0;
        taskBak.advanced_recurrence = null;
        taskBak.pushToServer = true;
        TodoTask.updateTask(taskBak, true);
        return taskBak;
    }

    /**
     * Any code other than 50/150 uses the simple table; 50/150 dispatch on advanced type 52, 53,
     * 54 or fall to the unknown handler. completion_date is always cleared afterwards. The return
     * value is the due-date shift in seconds.
     */
    static public long fixupRecurrenceDataForTask(TodoTask task) {
        Date oldDueDate = task.due_date;
        long dateInterval;

        if ((task.recurrence != 50) && (task.recurrence != 150)) {
            dateInterval = processRecurrenceForTaskSimple(task);
        } else if (advancedRecurrenceTypeForString(task.advanced_recurrence) == 52) {
            dateInterval = processRecurrenceForTaskAdvancedEveryXDaysWeeksMonths(task);
        } else if (advancedRecurrenceTypeForString(task.advanced_recurrence) == 53) {
            dateInterval = processRecurrenceForTaskAdvancedTheXOfEachMonth(task);
        } else if (advancedRecurrenceTypeForString(task.advanced_recurrence) == 54) {
            dateInterval = processRecurrenceForTaskAdvancedEveryMonTueEtc(task);
        } else {
            dateInterval = processRecurrenceForTaskAdvancedUnknown(task);
        }

        task.completion_date = null;

        // shift the start date by the same amount as the due date
        Date newDueDate = task.due_date;
        // Example: start Monday, due Wednesday, code 1 (weekly). Due moves +7 days, so dueDateDiff
        // is 604800000 ms and start becomes next Monday, keeping the 2-day gap. If either due date
        // is null, start_date stays.
        if (newDueDate != null && oldDueDate != null) {
            long dueDateDiff = newDueDate.getTime() - oldDueDate.getTime();
            if (task.start_date != null) {
                task.start_date = new Date(task.start_date.getTime() + dueDateDiff);
            }
        }
        return dateInterval;
    }

    /**
     * Codes 1 to 8 add a fixed calendar amount. Below 100 the amount is added to the old due date.
     * From 100 up, code minus 100 is added to now, keeping the old time of day when a due time
     * exists. Example: due Jan 31 with code 2 gives Calendar.add(MONTH, 1), which clamps to Feb 28
     * or 29.
     */
    static public long processRecurrenceForTaskSimple(TodoTask task) {
        Date oldDueDate = task.due_date;
        // Projects read project_due_date; a missing date falls back to the current time.
        if (task.isProject())
            oldDueDate = task.project_due_date;
        if (oldDueDate == null)
            oldDueDate = new Date();

        int recurrence = task.recurrence;
        Date baseDate;
        if (recurrence < 100) {
            baseDate = oldDueDate;
        } else {
            // repeat from completion date
            recurrence -= 100;
            // Example: due date 10 days ahead, code 101. The base is now and it moves +7 days, so
            // the return is about -259200 (three days earlier than the old due date).
            baseDate = new Date();
            if (task.isProject()) {
                if (task.hasProjectDueTime())
                    baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
            } else if (task.hasDueTime()) {
                baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);
        switch (recurrence) {
            case 1:
                cal.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case 2:
                cal.add(Calendar.MONTH, 1);
                break;
            case 3:
                cal.add(Calendar.YEAR, 1);
                break;
            case 4:
                cal.add(Calendar.DAY_OF_YEAR, 1);
                break;
            case 5:
                cal.add(Calendar.WEEK_OF_YEAR, 2);
                break;
            case 6:
                cal.add(Calendar.MONTH, 2);
                break;
            case 7:
                cal.add(Calendar.MONTH, 6);
                break;
            case 8:
                cal.add(Calendar.MONTH, 3);
                break;
            // Codes outside 1 to 8 add nothing, so the new date is the base date itself.
            default:
                break;
        }

        long newTime;
        long oldTime;
        // Plain tasks write due_date; projects and checklists write project_due_date.
        // normalizeDate applies when there is no due time. The millisecond difference is divided
        // by 1000 to give seconds.
        if (!task.isProject() && !task.isChecklist()) {
            task.due_date = cal.getTime();
            if (!task.hasDueTime())
                task.due_date = APDate.normalizeDate(task.due_date);
            newTime = task.due_date.getTime();
            oldTime = oldDueDate.getTime();
        } else {
            task.project_due_date = cal.getTime();
            if (!task.hasProjectDueTime())
                task.project_due_date = APDate.normalizeDate(task.project_due_date);
            newTime = task.project_due_date.getTime();
            oldTime = oldDueDate.getTime();
        }
        return (newTime - oldTime) / 1000L;
    }

    /**
     * Expects "Every <n> <unit>", with the unit Day(s), Week(s), Month(s) or Year(s) in any case.
     * Example: "Every 3 Days" from a June 1 due date gives June 4 and returns 259200. A first word
     * other than "Every" returns 0 with the dates untouched. An unknown unit sets the date to the
     * base date.
     */
    static public long processRecurrenceForTaskAdvancedEveryXDaysWeeksMonths(TodoTask task) {
        Date oldDueDate;
        if (!task.isProject() && !task.isChecklist()) {
            oldDueDate = task.due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        } else {
            oldDueDate = task.project_due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        }

        Date baseDate;
        if (task.recurrence < 100) {
            baseDate = oldDueDate;
        } else {
            baseDate = new Date();
            if (!task.isProject() && !task.isChecklist()) {
                if (task.hasDueTime())
                    baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
            } else if (task.hasProjectDueTime()) {
                baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
            }
        }

        // advanced_recurrence must be non-null and hold at least three words. Integer.parseInt
        // throws NumberFormatException when the second word is not a number.
        String[] words = task.advanced_recurrence.split("\\s+");
        if (words.length == 0)
            return 0L;

        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);

        if (words[0].compareToIgnoreCase("Every") != 0)
            return 0L;

        int interval = Integer.parseInt(words[1]);
        String unit = words[2];
        if (unit.compareToIgnoreCase("Days") == 0 || unit.compareToIgnoreCase("Day") == 0) {
            cal.add(Calendar.DAY_OF_YEAR, interval);
        } else if (unit.compareToIgnoreCase("Weeks") == 0 || unit.compareToIgnoreCase("Week") == 0) {
            cal.add(Calendar.WEEK_OF_YEAR, interval);
        } else if (unit.compareToIgnoreCase("Months") == 0 || unit.compareToIgnoreCase("Month") == 0) {
            cal.add(Calendar.MONTH, interval);
        } else if (unit.compareToIgnoreCase("Years") == 0 || unit.compareToIgnoreCase("Year") == 0) {
            cal.add(Calendar.YEAR, interval);
        }

        long newTime;
        long oldTime;
        if (!task.isProject() && !task.isChecklist()) {
            task.due_date = cal.getTime();
            if (!task.hasDueTime())
                task.due_date = APDate.normalizeDate(task.due_date);
            newTime = task.due_date.getTime();
            oldTime = oldDueDate.getTime();
        } else {
            task.project_due_date = cal.getTime();
            if (!task.hasProjectDueTime())
                task.project_due_date = APDate.normalizeDate(task.project_due_date);
            newTime = task.project_due_date.getTime();
            oldTime = oldDueDate.getTime();
        }
        return (newTime - oldTime) / 1000L;
    }

    /**
     * Expects "The <ordinal> <weekday>". The ordinal is first to fifth, 1st to 5th, last or final.
     * The weekday is a full or short English name, in any case. A first word other than "The"
     * returns 0.
     */
    static public long processRecurrenceForTaskAdvancedTheXOfEachMonth(TodoTask task) {
        Date oldDueDate;
        if (!task.isProject() && !task.isChecklist()) {
            oldDueDate = task.due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        } else {
            oldDueDate = task.project_due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        }

        Date baseDate;
        if (task.recurrence < 100) {
            baseDate = oldDueDate;
        } else {
            baseDate = new Date();
            if (!task.isProject() && !task.isChecklist()) {
                if (task.hasDueTime())
                    baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
            } else if (task.hasProjectDueTime()) {
                baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
            }
        }

        String[] words = task.advanced_recurrence.split("\\s+");
        if (words.length == 0)
            return 0L;

        Boolean isFifth = false;
        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);
        int startMonth = cal.get(Calendar.MONTH);

        if (words[0].compareToIgnoreCase("The") != 0)
            return 0L;

        Boolean found = false;
        // Sets the weekday and its occurrence inside cal's current month. If the result is still
        // in the starting month, it moves one month on and retries. Example: base March 3 with
        // "The third Monday" skips March's third Monday, though it is later, and resolves in
        // April.
        while (!found) {
            String dayName = words[2];
            if (dayName.compareToIgnoreCase("Monday") == 0 || dayName.compareToIgnoreCase("Mon") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else if (dayName.compareToIgnoreCase("Tuesday") == 0 || dayName.compareToIgnoreCase("Tue") == 0
                    || dayName.compareToIgnoreCase("Tues") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            } else if (dayName.compareToIgnoreCase("Wednesday") == 0 || dayName.compareToIgnoreCase("Wed") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            } else if (dayName.compareToIgnoreCase("Thursday") == 0 || dayName.compareToIgnoreCase("Thu") == 0
                    || dayName.compareToIgnoreCase("Thur") == 0 || dayName.compareToIgnoreCase("Thurs") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            } else if (dayName.compareToIgnoreCase("Friday") == 0 || dayName.compareToIgnoreCase("Fri") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            } else if (dayName.compareToIgnoreCase("Saturday") == 0 || dayName.compareToIgnoreCase("Sat") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            } else if (dayName.compareToIgnoreCase("Sunday") == 0 || dayName.compareToIgnoreCase("Sun") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            }

            String ordinal = words[1];
            if (ordinal.compareToIgnoreCase("first") == 0 || ordinal.compareToIgnoreCase("1st") == 0)
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
            if (ordinal.compareToIgnoreCase("second") == 0 || ordinal.compareToIgnoreCase("2nd") == 0)
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
            if (ordinal.compareToIgnoreCase("third") == 0 || ordinal.compareToIgnoreCase("3rd") == 0)
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
            if (ordinal.compareToIgnoreCase("fourth") == 0 || ordinal.compareToIgnoreCase("4th") == 0)
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 4);
            if (ordinal.compareToIgnoreCase("fifth") == 0 || ordinal.compareToIgnoreCase("5th") == 0) {
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 5);
                isFifth = true;
            }
            if (ordinal.compareToIgnoreCase("last") == 0 || ordinal.compareToIgnoreCase("final") == 0)
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);

            // still in the starting month: try the next one
            if (cal.get(Calendar.MONTH) == startMonth) {
                cal.add(Calendar.MONTH, 1);
                continue;
            }
            found = true;
        }

        // The default Calendar is lenient, so asking for a fifth weekday that a month lacks rolls
        // into the next month. The loop sets occurrence 5 again until DAY_OF_WEEK_IN_MONTH reports
        // 5.
        if (isFifth) {
            // skip ahead until a month actually has a fifth such weekday
            Boolean hasFifth = false;
            if (cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 5)
                hasFifth = true;
            while (!hasFifth) {
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 5);
                if (cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 5)
                    hasFifth = true;
            }
        }

        long newTime;
        long oldTime;
        // The result is written back the same way as in the other calculators, and the shift is
        // returned in seconds.
        if (!task.isProject() && !task.isChecklist()) {
            task.due_date = cal.getTime();
            if (!task.hasDueTime())
                task.due_date = APDate.normalizeDate(task.due_date);
            newTime = task.due_date.getTime();
            oldTime = oldDueDate.getTime();
        } else {
            task.project_due_date = cal.getTime();
            if (!task.hasProjectDueTime())
                task.project_due_date = APDate.normalizeDate(task.project_due_date);
            newTime = task.project_due_date.getTime();
            oldTime = oldDueDate.getTime();
        }
        return (newTime - oldTime) / 1000L;
    }

    /**
     * Null text returns 0 with the dates unchanged. Mask bits, as tested below: Mon 1, Tue 2, Wed
     * 4, Thu 8, Fri 16, Sat 32, Sun 64.
     */
    static public long processRecurrenceForTaskAdvancedEveryMonTueEtc(TodoTask task) {
        if (task.advanced_recurrence == null)
            return 0L;

        Date oldDueDate;
        if (!task.isProject() && !task.isChecklist()) {
            oldDueDate = task.due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        } else {
            oldDueDate = task.project_due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        }

        Date baseDate;
        if (task.recurrence < 100) {
            baseDate = oldDueDate;
        } else {
            baseDate = new Date();
            if (!task.isProject() && !task.isChecklist()) {
                if (task.hasDueTime())
                    baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
            } else if (task.hasProjectDueTime()) {
                baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);
        int dayMask = getAdvancedRepeatEveryMTWTFSSMask(task.advanced_recurrence);

        // step forward day by day until a day in the mask is reached
        Boolean found = false;
        // The search starts at the day after the base, so the base day itself is never chosen.
        // Example: base Wednesday with mask 17 (Mon and Fri) checks Thursday (no), then Friday
        // (yes), a shift of 2 days, or 172800 s before normalization.
        while (!found) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            switch (cal.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    if ((dayMask & 0x40) == 64)
                        found = true;
                    break;
                case Calendar.MONDAY:
                    if ((dayMask & 1) == 1)
                        found = true;
                    break;
                case Calendar.TUESDAY:
                    if ((dayMask & 2) == 2)
                        found = true;
                    break;
                case Calendar.WEDNESDAY:
                    if ((dayMask & 4) == 4)
                        found = true;
                    break;
                case Calendar.THURSDAY:
                    if ((dayMask & 8) == 8)
                        found = true;
                    break;
                case Calendar.FRIDAY:
                    if ((dayMask & 0x10) == 16)
                        found = true;
                    break;
                case Calendar.SATURDAY:
                    if ((dayMask & 0x20) == 32)
                        found = true;
                    break;
                default:
                    break;
            }
        }

        long newTime;
        long oldTime;
        if (!task.isProject() && !task.isChecklist()) {
            task.due_date = cal.getTime();
            if (!task.hasDueTime())
                task.due_date = APDate.normalizeDate(task.due_date);
            newTime = task.due_date.getTime();
            oldTime = oldDueDate.getTime();
        } else {
            task.project_due_date = cal.getTime();
            if (!task.hasProjectDueTime())
                task.project_due_date = APDate.normalizeDate(task.project_due_date);
            newTime = task.project_due_date.getTime();
            oldTime = oldDueDate.getTime();
        }
        return (newTime - oldTime) / 1000L;
    }

    /**
     * For a non-project, the result is 0 when checkOnlyDue is set, and otherwise its taskito
     * count, which is 0 unless it is a checklist. For a project, it counts direct child task rows
     * that are not completed (0 or NULL) and not deleted.
     */
    static public int incompleteSubtaskCountForTask(TodoTask task, Boolean checkOnlyDue) {
        if (task == null)
            return 0;

        if (!task.isProject()) {
            if (checkOnlyDue)
                return 0;

            return incompleteTaskitoCountForTask(task);
        }

        StringBuilder query = new StringBuilder();

        query.append("SELECT count("
                + Constants.COLUMN_TASK_ID
                + ") from "
                + Constants.TABLE_TASKS
                + " where ");
        query.append(" " + Constants.COLUMN_PARENT_ID + "=? ");
        query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR "
                + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");
        query.append(" AND (" + Constants.COLUMN_DELETED + " = 0  OR "
                + Constants.COLUMN_DELETED + " IS NULL ) ");

        // Dates are stored in seconds and compared with now in seconds; due_date > 0 excludes
        // undated rows. When flags bit 1 is set, due_date is compared as stored. Otherwise it is
        // shifted by the row's time_zone_offset minus APDate.timeZoneOffset(null), plus 43170.
        // Only children due before now are counted.
        if (checkOnlyDue) {
            long dateLong = (new Date()).getTime() / 1000L;
            query.append(" AND (due_date > 0) AND ((due_date + (CASE 1 WHEN ((flags & 1) = 1) THEN 0 ELSE (time_zone_offset - "
                    + APDate.timeZoneOffset(null)
                    + " + 43170) END)) < "
                    + dateLong + ") ");
        }

        DatabaseHelper db = DatabaseHelper.getInstance();
        // The task id is bound to the single ?. A count query always returns one row, so
        // moveToFirst and getInt(0) read it, and the cursor is closed before returning.
        Cursor tasksCursor = db.getWritableDatabase()
                .rawQuery(query.toString(), new String[] { String.valueOf(task.task_id) });
        tasksCursor.moveToFirst();
        int tasksCount = tasksCursor.getInt(0);
        tasksCursor.close();
        return tasksCount;
    }

    /**
     * Returns null for an empty cursor, or when every row was skipped. A non-null milestoneIds is
     * both filter and output: rows whose task_id is already listed are skipped and new ids are
     * appended. Repeated calls sharing the list therefore never return a task twice.
     */
    public static TodoTask[] listsFromCursor(Cursor listCursor,
                                             ArrayList<String> milestoneIds) {
        ArrayList<TodoTask> lists = new ArrayList<TodoTask>();

        int count = listCursor.getCount();
        if (count < 1)
            return null;

        for (int i = 0; i < count; i++) {
            listCursor.moveToPosition(i);
            TodoTask list = todoTaskFromCursor(listCursor);
            if (milestoneIds != null) {
                if (!milestoneIds.contains(list.task_id)) {
                    milestoneIds.add(list.task_id);
                    lists.add(list);
                }
            } else {
                lists.add(list);
            }
        }

        if (lists.size() == 0)
            return null;

        return lists.toArray(new TodoTask[lists.size()]);
    }

    /**
     * Rows from cursor1 come first, then rows from cursor2, each in cursor order. Returns null
     * when both are empty. The cursors are moved but not closed.
     */
    static public TodoTask[] arrayFromTwoCursors(Cursor cursor1, Cursor cursor2) {
        int count1 = cursor1.getCount();
        int count2 = cursor2.getCount();
        int totalCount = count1 + count2;
        if (totalCount < 1)
            return null;

        TodoTask arr[];
        arr = new TodoTask[totalCount];
        int idx = 0;
        for (int i = 0; i < count1; i++) {
            cursor1.moveToPosition(i);
            arr[idx++] = todoTaskFromCursor(cursor1);
        }
        for (int i = 0; i < count2; i++) {
            cursor2.moveToPosition(i);
            arr[idx++] = todoTaskFromCursor(cursor2);
        }
        return arr;
    }

    /**
     * Returns zero for a null or non-checklist task. Otherwise it counts taskitos under this
     * task_id with completion_date 0 or NULL that are not deleted.
     */
    static public int incompleteTaskitoCountForTask(TodoTask task) {
        int count = 0;

        if (task == null)
            return count;

        if (!task.isChecklist())
            return count;

        StringBuilder selection = new StringBuilder();
        selection.append(" parent_id=? ");

        StringBuilder query = new StringBuilder();
        query.append("SELECT count(taskito_id) from taskitos where ");
        query.append(selection);
        query.append(" AND (completion_date = 0 OR completion_date IS NULL) ");
        query.append(" AND (deleted = 0  OR deleted IS NULL ) ");

        DatabaseHelper db = DatabaseHelper.getInstance();
        Cursor countCursor = db.getWritableDatabase()
                .rawQuery(query.toString(), new String[] { String.valueOf(task.task_id) });
        countCursor.moveToFirst();
        count = countCursor.getInt(0);
        countCursor.close();

        return count;
    }

    /**
     * The null where clause updates every row: sync_id is nulled and the push flag is set true for
     * all tasks. Returns false only when db is null; the update count is ignored.
     */
    static public Boolean removeAllSyncIds(SQLiteDatabase db) {
        if (db == null)
            return false;

        ContentValues values = new ContentValues();
        String nullString = null;
        values.putNull(Constants.COLUMN_SYNC_ID);
        values.put(Constants.COLUMN_PUSH_TO_SERVER, Boolean.TRUE);

        db.update(Constants.TABLE_TASKS, values, nullString, null);

        return true;
    }

    /**
     * Deletes every row of the tasks table; taskitos are not touched here. Returns true even when
     * the table was already empty.
     */
    static public Boolean removeAllTasks(SQLiteDatabase db) {
        if (db == null)
            return false;

        db.delete(Constants.TABLE_TASKS, null, null);

        return true;
    }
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
        String sql = query.toString().replace("  AND (())", "");
        sql = sql.replace(" OR (())", "");
        sql = sql.replace("AND  list_id != '' ", "");
        sql = sql.replace("AND ()", "");
        sql = sql.replace("AND (())", "");
        // This drops a dangling AND that sits right before the two closing parentheses, keeping
        // one space in its place.
        if(sql.contains("AND )  )")){
            sql = sql.replace("AND )  )", " )  )");
        }
        Cursor listsCursor = db.rawQuery(sql, null);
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
        String sql = query.toString().replace("  AND (())", "");
        sql = sql.replace(" OR (())", "");
        sql = sql.replace("AND  list_id != '' ", "");
        sql = sql.replace("AND ()", "");
        sql = sql.replace("AND (())", "");
        if(sql.contains("AND )  )")){
            sql = sql.replace("AND )  )", " )  )");
        }
        Cursor listsCursor = db.rawQuery(sql, null);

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
        String sql = query.toString().replace("  AND (())", "");
        sql = sql.replace(" OR (())", "");
        sql = sql.replace("AND  list_id != '' ", "");
        sql = sql.replace("AND ()", "");
        sql = sql.replace("AND (())", "");
        if(sql.contains("AND )  )")){
            sql = sql.replace("AND )  )", " )  )");
        }
        Cursor listsCursor = db.rawQuery(sql, null);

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

        String sql = query.toString().replace("  AND (())", "");
        sql = sql.replace(" OR (())", "");
        sql = sql.replace("AND  list_id != '' ", "");
        // Turns "AND ( AND" into "AND ( " so an opened group does not start with AND.
        if(sql.contains("AND ( AND")){
            sql = sql.replace("AND ( AND","AND ( ");
        }
        if(sql.contains("AND )  )")){
            sql = sql.replace("AND )  )", " )  )");
        }
        // The replacement order here differs from the due-date builders: the dangling-AND fix runs
        // before the empty-parenthesis removals, and a trailing "OR ()" is also removed.
        sql = sql.replace("AND (())", "");
        sql = sql.replace("AND ()", "");
        sql = sql.replace("OR ()", "");

        Cursor listsCursor = db.rawQuery(sql, null);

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
                query.append( "  (due_date >=" + TodoApp.getDatesFilterBeans().get(i).getStart() + "  AND due_date <=" + TodoApp.getDatesFilterBeans().get(i).getEnd()+" ) ");
                Log.e("endTime>>",""+"???"+ TodoApp.getDatesFilterBeans().get(i).getEnd());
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

        String sql = query.toString().replace("  AND (())", "");
        sql = sql.replace(" OR (())", "");
        sql = sql.replace("AND  list_id != '' ", "");
        // Cleanup runs in the same order as the count-only overload, so both give the same WHERE
        // text for the same filters.
        if(sql.contains("AND ( AND")){
            sql = sql.replace("AND ( AND","AND ( ");
        }
        if(sql.contains("AND )  )")){
            sql = sql.replace("AND )  )", " )  )");
        }
        sql = sql.replace("AND (())", "");
        sql = sql.replace("AND ()", "");
        sql = sql.replace("OR ()", "");
        // Lists whose name contains Someday log their final SQL text before it runs.
        if(smartList.getName().contains("Someday")) {

            Log.e("Query" + smartList.getName(), ">>>>" + sql);
        }
        Cursor listsCursor = db.rawQuery(sql, null);

        return listsCursor;

    }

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
            String smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (smartListWhere != null && smartListWhere.length() > 0) {
                if (smartListWhere.contains("()")) {

                } else {
                    sqlQuery.append(" AND ");
                    sqlQuery.append(smartListWhere);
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

            sqlQuery.append("  (due_date >=" + TodoApp.getDatesFilterBeans().get(i).getStart() + "  AND due_date <=" + TodoApp.getDatesFilterBeans().get(i).getEnd() + " ) ");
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
        String sql = sqlQuery.toString().replace("  AND (())", "");
        sql = sql.replace(" OR (())", "");
        sql = sql.replace("AND  list_id != '' ", "");

        // A group opened and immediately followed by AND is invalid SQL; this drops the extra AND
        // and keeps the open parenthesis.
        if (sql.contains("AND ( AND")) {
            sql = sql.replace("AND ( AND", "AND ( ");
        }
        // Removes remaining empty groups together with their connector, so the WHERE clause keeps
        // only conditions that have content.
        sql = sql.replace("AND (())", "");
        sql = sql.replace("AND ()", "");
        sql = sql.replace("OR ()", "");
        // An AND directly before two closing parentheses has no right operand; it is replaced by a
        // space so both closing parentheses remain.
        if (sql.contains("AND )  )")) {
            sql = sql.replace("AND )  )", " )  )");
        }
        Log.e("overDueSmartlist", "SmartList1:  " + smartList.getName() + sql);
        // rawQuery runs the text as is with no bound arguments, so every value has already been
        // inlined into the SQL; the returned Cursor stays open for the caller to close.
        Cursor cursor = db.rawQuery(sql, null);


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
            String smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (smartListWhere != null && smartListWhere.length() > 0) {
                if (smartListWhere.contains("()")) {

                } else {
                    sqlQuery.append(" AND ");
                    sqlQuery.append(smartListWhere);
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
        String sql = sqlQuery.toString().replace("  AND (())", "");
        sql = sql.replace(" OR (())", "");
        sql = sql.replace("AND  list_id != '' ", "");
        sql = sql.replace("AND (())", "");
        sql = sql.replace("AND ()", "");
        sql = sql.replace("OR ()", "");
        if (sql.contains("AND )  )")) {
            sql = sql.replace("AND )  )", " )  )");
        }
        Cursor cursor = db.rawQuery(sql, null);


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
            String smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (smartListWhere != null && smartListWhere.length() > 0) {
                if (smartListWhere.contains("()")) {

                } else {
                    sqlQuery.append(" AND ");
                    sqlQuery.append(smartListWhere);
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
        String sql = sqlQuery.toString().replace("  AND (())", "");
        sql = sql.replace(" OR (())", "");
        sql = sql.replace("AND  list_id != '' ", "");
        sql = sql.replace("AND (())", "");
        sql = sql.replace("AND ()", "");
        sql = sql.replace("OR ()", "");
        if (sql.contains("AND )  )")) {
            sql = sql.replace("AND )  )", " )  )");
        }
        Cursor cursor = db.rawQuery(sql, null);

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
            String smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (smartListWhere != null && smartListWhere.length() > 0) {
                if (smartListWhere.contains("()")) {

                } else {
                    sqlQuery.append(" AND ");
                    sqlQuery.append(smartListWhere);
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
        String sql = sqlQuery.toString().replace("  AND (())", "");
        sql = sql.replace(" OR (())", "");
        sql = sql.replace("AND  list_id != '' ", "");
        sql = sql.replace("AND (())", "");
        sql = sql.replace("AND ()", "");
        sql = sql.replace("OR ()", "");
        if (sql.contains("AND )  )")) {
            sql = sql.replace("AND )  )", " )  )");
        }
        Cursor cursor = db.rawQuery(sql, null);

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
            String smartListWhere = TodoList.Companion.sqlWhereStatementForSmartList2(smartList);
            if (smartListWhere != null && smartListWhere.length() > 0) {
                if (smartListWhere.contains("()")) {

                } else {
                    sqlQuery.append(" AND ");
                    sqlQuery.append(smartListWhere);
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
        String sql = sqlQuery.toString().replace("  AND (())", "");
        sql = sql.replace(" OR (())", "");
        sql = sql.replace("AND  list_id != '' ", "");
        sql = sql.replace("AND (())", "");
        sql = sql.replace("AND ()", "");
        sql = sql.replace("OR ()", "");
        if (sql.contains("AND )  )")) {
            sql = sql.replace("AND )  )", " )  )");
        }
        // The Cursor is returned open; closing it is up to the caller.
        Cursor cursor = db.rawQuery(sql, null);

        return cursor;
    }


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
        return task_type == TASK_TYPE_PROJECT;
    }
    public Boolean isChecklist() {
        return task_type == TASK_TYPE_CHECKLIST;
    }

    public Boolean isNormalTask() {
        return task_type == TASK_TYPE_NORMAL;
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
     * The bit depends on the current task_type. For example, on a project or checklist with flags
     * 0, passing true gives flags 4 (hasProjectDueTime), while hasDueTime still returns false
     * because it tests bit 1.
     */
    public void setHasDueTime(Boolean hasDueTime) {
        if (hasDueTime) {
            if (isProject() || isChecklist())
                flags |= 4;
            else
                flags |= 1;
        } else {
            if (isProject() || isChecklist())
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

        long todayStartSeconds= todaystartdate.getTime()/1000;
        long todayEndSeconds   = todayenddate.getTime()/1000;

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
                sb.append(" ( due_date > 0.0 AND due_date < " + todayStartSeconds + " )  AND ");
            }else
            {
                sb.append(" ( due_date >= " + todayStartSeconds + " AND due_date <" + todayEndSeconds + ") AND ");
            }

        }else if (duetype==1)
        {
            sb.append(" ( due_date >= " + todayStartSeconds + " AND due_date <" + todayEndSeconds + " )   AND ");

        }else if (duetype==2)
        {
            sb.append(" ( due_date >= " + todayStartSeconds + " AND due_date <" + todayEndSeconds + ") AND ");
        }else if (duetype==3)
        {
            sb.append(" ( due_date >= " + todayStartSeconds + " AND due_date <" + todayEndSeconds + ") AND ");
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
    }}
