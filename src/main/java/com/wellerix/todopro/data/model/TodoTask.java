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

}
