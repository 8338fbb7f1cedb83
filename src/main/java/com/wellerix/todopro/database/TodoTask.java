package com.wellerix.todopro.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.utils.APDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.UUID;

public class TodoTask extends TodoObject  {
	
	// Constants for sorting methods, also used for saved preference index
	public final static int SORT_ORDER_DATE_PRIORITY_NAME	= 0;
	public final static int SORT_ORDER_PRIORITY_DATE_NAME	= 1;
	public final static int SORT_ORDER_NAME				= 2;
	
	// Recurrences
	public final static int TASK_RECURRENCE_NONE			= 0;	
	public final static int TASK_RECURRENCE_WEEKLY		= 1;
	public final static int TASK_RECURRENCE_MONTHLY		= 2;
	public final static int TASK_RECURRENCE_YEARLY		= 3;
	public final static int TASK_RECURRENCE_DAILY			= 4;
	public final static int TASK_RECURRENCE_BIWEEKLY		= 5;
	public final static int TASK_RECURRENCE_BIMONTHLY		= 6;
	public final static int TASK_RECURRENCE_SEMIANNUALLY	= 7;
	public final static int TASK_RECURRENCE_QUARTERLY		= 8;
	public final static int TASK_RECURRENCE_WITH_PARENT	= 9;
	
	public final static int TASK_RECURRENCE_ADVANCED		= 50;
	
	public final static int TASK_RECURRENCE_FROM_COMPLETION_DATE	= 100;
	
	// Task types
	public final static int TASK_TYPE_NORMAL				= 0;
	public final static int TASK_TYPE_PROJECT				= 1;
	public final static int TASK_TYPE_CALL				= 2;
	public final static int TASK_TYPE_SMS					= 3;
	public final static int TASK_TYPE_EMAIL				= 4;
	public final static int TASK_TYPE_VISIT				= 5;
	public final static int TASK_TYPE_URL					= 6;
	public final static int TASK_TYPE_CHECKLIST			= 7;
	public final static int TASK_TYPE_CUSTOM				= 8;
	public final static int TASK_TYPE_INTERNAL			= 9;
	
	// Relevant flags for all task types
	public final static int TASK_FLAG_HAS_DUE_TIME		= 1;		// Time associated with the due date
	public final static int TASK_FLAG_PROJECT_HAS_DUE_TIME	= 4;
	
	// Default flags for task types
	public final static int TASK_FLAGS_DEFAULT			= 0;
	
	// Valid advanced recurrence types
	public final static int TASK_ADVANCED_RECURRENCE_UNKNOWN	= 51;	// unknown format
	public final static int TASK_ADVANCED_RECURRENCE_EVERY_X_DAYS	= 52;	// every x days, weeks, months years
	public final static int TASK_ADVANCED_RECURRENCE_ON_THE_X_EACH_MONTH = 53;	// on the third thursday of each month
	public final static int TASK_ADVANCED_RECURRENCE_EVERY_MTWTFSS	= 54;	// every Monday, Tuesday, Saturday, etc.
	
	// Units for Every X days, weeks, months, years recurrence
	public final static int TASK_ADVANCED_RECURRENCE_UNIT_DAYS	= 0;
	public final static int TASK_ADVANCED_RECURRENCE_UNIT_WEEKS	= 1;
	public final static int TASK_ADVANCED_RECURRENCE_UNIT_MONTHS	= 2;
	public final static int TASK_ADVANCED_RECURRENCE_UNIT_YEARS	= 3;
	 
	// Position for On the X each month recurrence
	public final static int TASK_ADVANCED_RECURRENCE_POSITION_LAST	= 0;
	public final static int TASK_ADVANCED_RECURRENCE_POSITION_FIRST	= 1;
	public final static int TASK_ADVANCED_RECURRENCE_POSITION_SECOND	= 2;
	public final static int TASK_ADVANCED_RECURRENCE_POSITION_THIRD	= 3;
	public final static int TASK_ADVANCED_RECURRENCE_POSITION_FOURTH	= 4;
	public final static int TASK_ADVANCED_RECURRENCE_POSITION_FIFTH	= 5;
	
	// Day for On the X each month recurrence
	public final static int TASK_ADVANCED_RECURRENCE_DAY_MON			= 0x01;
	public final static int TASK_ADVANCED_RECURRENCE_DAY_TUE			= 0x02;
	public final static int TASK_ADVANCED_RECURRENCE_DAY_WED			= 0x04;
	public final static int TASK_ADVANCED_RECURRENCE_DAY_THU			= 0x08;
	public final static int TASK_ADVANCED_RECURRENCE_DAY_FRI			= 0x10;
	public final static int TASK_ADVANCED_RECURRENCE_DAY_SAT			= 0x20;
	public final static int TASK_ADVANCED_RECURRENCE_DAY_SUN			= 0x40;
	public final static int TASK_ADVANCED_RECURRENCE_DAY_WEEKDAY		= 0x1f;
	public final static int TASK_ADVANCED_RECURRENCE_DAY_WEEKEND		= 0x60;
	
	// Broadcast messages
	public final static String TODO_TASK_CHANGE_INTENT				= "com.wellerix.todopro.TODO_TASK_CHANGE_INTENT";
	public final static int TODO_TASK_CHANGE_ADD					= 1;	// Message data is task_id
	public final static int TODO_TASK_CHANGE_MOD					= 2;	// Message data is task_id
	public final static int TODO_TASK_CHANGE_DEL					= 3;	// Message data is task_id
	
	public final static int TODO_TASKITO_CHANGE_ADD				= 4;
	public final static int TODO_TASKITO_CHANGE_MOD				= 5;
	public final static int TODO_TASKITO_CHANGE_DEL				= 6;
	
	public final static String TODO_TASK_ID						= "com.wellerix.todopro.TODO_TASK_ID";
	public final static String TODO_TASKITO_ID						= "com.wellerix.todopro.TODO_TASKITO_ID";
	public final static String TODO_TASK_PARENT_ID					= "com.wellerix.todopro.TODO_TASK_PARENT_ID";
	public final static String TODO_TASK_CHANGE_TYPE				= "com.wellerix.todopro.TODO_TASK_CHANGE_TYPE";
	
	public final static int TASK_PRIORITY_NONE					= 0;
	public final static int TASK_PRIORITY_LOW						= 1;
	public final static int TASK_PRIORITY_MEDIUM					= 2;
	public final static int TASK_PRIORITY_HIGH					= 3;
	
	// Public object properties
	public String name						= null;		// Name of the task
	public String task_id 					= null;		// ID of the task
	public String list_id					= null;		// ID of the task's parent list
	public String context_id				= null;		// ID of the task's parent context
	public String parent_id				= null;		// Null if it's a Task, parent ID if it's a subtask
	public String sync_id					= null;		// Optional ID to sync with a server
	public String assigned_user_id			= null;		// Optional ID to indicate the assigned user
	public String note						= null;		// Note for the task
	public Date start_date					= null;		// Start date of the task
	public Date due_date					= null;		// Due date of the task
	public Date completion_date			= null;		// Date task was completed
	public int task_type 					= 0;		// TASK_TYPE_NORMAL, TASK_TYPE_PROJECT, TASK_TYPE_CALL, TASK_TYPE_URL
	public String type_data					= null; 	// DATA field for a task type, e.g. a URL or phone number
	public Date mod_date					= null;		// Date task was last modified
	public Boolean deleted					= false;	// Task has been deleted, so needs to be removed from server and local db
	public Boolean dirty					= false;	// Task has been modified since last sync
	public Boolean starred					= false;	// Flag
	public int priority 					= 0;		// (1) Low priority (2) Medium priority
	public int flags						= 0;		// Flags for things like due date is time vs. date...
	public int recurrence					= 0;		// TASK_RECURRENCE_NONE, _MONTHLY, _WEEKLY, et al
	public String advanced_recurrence		= null;		// Advanced recurrence pattern
	public int sort_order					= 0;		// Task's sort order
	public int child_count					= 0;		// Number of sub-tasks or task-itos
	public int comment_count				= 0;		// Number of comments
	public String location_alert			= null;		// Location-based alert
	
	// Project-specific values
	public Date project_due_date			= null;		// Project due date
	public Date project_start_date			= null;		// Project start date
	public int project_priority			= 0;		// Project priority
	public Boolean project_starred			= false;	// Flag
	
	// Tags
	public ArrayList<TodoTag> tags			= null;		// List of TodoTags associated with this task
	public String tag_string				= null;		// A fast string-based tag representation.
	
	// Copy a task, ignoring the task_id, sync_id and mod_date
	public TodoTask copy() {
		TodoTask newCopy	= new TodoTask();
		
		newCopy.task_id		= null;
		newCopy.sync_id		= null;
		newCopy.name		= this.name;
		newCopy.list_id		= this.list_id;
		newCopy.context_id	= this.context_id;
		newCopy.parent_id	= this.parent_id;
		newCopy.assigned_user_id = this.assigned_user_id;
		newCopy.note		= this.note;
		
		// Tags are loaded from the database when they were never read, which also fills this.tags
		// on the original as a side effect.
		if (this.tags == null) {
			this.tags = TodoTag.tagListForTask(this);
		}
		newCopy.tags		= new ArrayList<TodoTag>();
		newCopy.tags.addAll(tags);
		
		newCopy.start_date	= this.start_date;
		newCopy.due_date	= this.due_date;
		newCopy.completion_date	= this.completion_date;
		newCopy.task_type	= this.task_type;
		newCopy.type_data	= this.type_data;
		newCopy.mod_date	= null;
		newCopy.deleted		= this.deleted;
		// The dirty and deleted flags are carried over unchanged; callers that insert a copy set
		// dirty themselves.
		newCopy.dirty		= this.dirty;
		newCopy.starred		= this.starred;
		newCopy.priority	= this.priority;
		newCopy.flags		= this.flags;
		newCopy.recurrence	= this.recurrence;
		newCopy.advanced_recurrence = this.advanced_recurrence;
		newCopy.sort_order	= this.sort_order;
		newCopy.child_count	= this.child_count;
		newCopy.comment_count	= 0;
		newCopy.location_alert	= this.location_alert;
		newCopy.project_due_date	= this.project_due_date;
		newCopy.project_start_date	= this.project_start_date;
		newCopy.project_priority = this.project_priority;
		newCopy.project_starred	= this.project_starred;
		
		return newCopy;
	}
	
	// Returns the default due date for a new task, or a new subtask if forSubtask is true.
	public static Date defaultDueDate(Boolean forSubtask) {
		Date dueDate	= null;
		Calendar cal	= Calendar.getInstance( );
		
		// Set the time to 12:00 PM
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		String setting;
		if (forSubtask) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
			setting = sharedPref.getString("DefaultSubtaskDueDate", "0");
		} else {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
			setting = sharedPref.getString("DefaultDueDate", "0");
		}
		
		// A stored value that is not numeric throws NumberFormatException here.
		int intSetting = Integer.parseInt(setting);
		switch( intSetting ) {
			case 1:
				break;			// Leave date as is, today
			case 2:
				cal.add(Calendar.DATE, 1);
				break;
			case 3:
				cal.add(Calendar.DATE, 2);
				break;
			case 4:
				cal.add(Calendar.DATE, 3);
				break;
			case 5:
				cal.add(Calendar.DATE, 4);
				break;
			case 6:
				cal.add(Calendar.DATE, 5);
				break;
			case 7:
				cal.add(Calendar.DATE, 6);
				break;
			case 8:
				cal.add(Calendar.DATE, 7);
				break;
			default:
				return null;		// No default due date
		}
		
		dueDate = cal.getTime( );
		return dueDate;
	}
	
	// Overriding equals and hashCode allows TodoTask to work with generic Collections
	@Override
	public boolean equals(Object o) { 
		if (this == o) return true;
		if (!(o instanceof TodoTask)) return false;
		else {
			TodoTask comparedTask	= (TodoTask) o;
			return this.task_id.equals(comparedTask.task_id);
		}
	}
	
	@Override
	public int hashCode() {
		// The hash depends only on task_id, consistent with equals.
		return (47 * 47) + this.task_id.hashCode();
	}
	
	// Returns whether or not a task has a due date and is overdue/past due
	public Boolean isOverdue() {
		if (this.due_date == null) {
			return false;
		}
		
		Boolean overdue 	= false;
		Date todayDate		= new Date( );
		
		// A timed due date is overdue once it passes; a date-only task is overdue only from the
		// day after its due date, when it is before today's normalized date.
		if (this.hasDueTime()) {
			if (this.due_date.before(todayDate)) {
				return true;
			}
		} else {
			Date todayNormalizedDate = APDate.normalizeDate(todayDate);
			if (this.due_date.before(todayNormalizedDate)) {
				return true;
			}
		}
		
		return overdue;
	}
	
	// Returns whether or not a task has a note
	public Boolean hasNote() {
		if ((this.note) == null || (this.note.length( ) <= 0)) {
			return false;
		} else {
			return true;
		}
	}
	
	// Returns whether or not a task is a project
	public Boolean isProject() {
		return (this.task_type == TASK_TYPE_PROJECT) ? true:false;
	}
	
	// Returns whether or not a task is a checklist
	public Boolean isChecklist() {
		return (this.task_type == TASK_TYPE_CHECKLIST) ? true:false;
	}
	
	// Returns whether or not a task is a subtask
	public Boolean isSubtask() {
		return ((this.parent_id != null) && (this.parent_id.length( ) > 0)) ? true:false;
	}
	
	// Returns whether or not a task is complete
	public Boolean isComplete() {
		return (this.completion_date != null) ? true:false;	
	}
	
	public Boolean hasDueTime() {
		// Both fields are read from the same flags word: bit 1 for tasks, bit 4 for the project's
		// own date.
		return (((this.flags & TASK_FLAG_HAS_DUE_TIME) == TASK_FLAG_HAS_DUE_TIME)) ? true : false;
	}
	
	public Boolean hasProjectDueTime() {
		return (((this.flags & TASK_FLAG_PROJECT_HAS_DUE_TIME) == TASK_FLAG_PROJECT_HAS_DUE_TIME)) ? true : false;
	}
	
	public void setHasDueTime(Boolean hasDueTime) {
		// Projects record the user's setting in the project bit; the task bit for a project is
		// derived in fixupChildPropertiesForTask.
		if (hasDueTime) {
			if (this.isProject()) {
				this.flags |= TASK_FLAG_PROJECT_HAS_DUE_TIME;
			} else {
				this.flags |= TASK_FLAG_HAS_DUE_TIME;
			}
		} else {
			if (this.isProject()) {
				this.flags &= ~TASK_FLAG_PROJECT_HAS_DUE_TIME;
			} else {
				this.flags &= ~TASK_FLAG_HAS_DUE_TIME;
			}
		}
	}
	
	// Public class methods

	// Returns all TodoTasks in the database (includeCompleted indicates completed tasks should be added)
	public static Cursor allTasks(Boolean includeCompleted) {
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("tasks");
		
		SQLiteDatabase sql_db = TodoDBHelper.sharedInstance().writeableDB();
		
		String theSelection	= null;
		if (!includeCompleted) {
			// "= 0" matches the 0 stored for incomplete tasks; rows holding NULL are left out.
			theSelection = "completion_date = 0";
		}
		
		Cursor task_cursor = queryBuilder.query(sql_db, null, theSelection, null, null, null, null);

		return task_cursor;
	}
	
	// Returns the number of incomplete tasks in the database which have a due date before today.
	public static int taskCountDueAndOverDue() {

		// Make a date for today, midnight, and convert it to a timestamp.
		Date compareDate			= APDate.todayMidnight();
		long unixTimeNow		= compareDate.getTime() / 1000;
		
		// These dates are compared directly to midnight today, with no time-zone adjustment, so
		// anything due before today counts.
		String nonProjectClause	= "(type!=1 AND (due_date > 0) AND (due_date < " + String.valueOf(unixTimeNow) + ")) ";
		String projectClause	= "(type=1 AND (project_due_date > 0) AND (project_due_date < " + String.valueOf(unixTimeNow) + ")) ";
		
		// The "All" list filter limits the count to the tasks that list shows.
		String sqlListFilter	= TodoList.sqlListFilterStringForList(TodoListAll.sharedInstance(), false);
		
		String list_clause	= " " + sqlListFilter + " ";
		
		SQLiteDatabase sql_db	= TodoDBHelper.sharedInstance().writeableDB();
		String theQuery			= "SELECT count(task_id) from tasks where (completion_date = 0 OR completion_date IS NULL) " + 
									" AND (deleted = 0  OR deleted IS NULL ) " +
									" AND (" + nonProjectClause  + " OR " + projectClause + " )" +
									list_clause;
		
		// count() always returns one row, so moveToFirst cannot fail here.
		Cursor m_count 	= sql_db.rawQuery(theQuery, null);
		m_count.moveToFirst();
		int count = m_count.getInt(0);
		m_count.close();

		return count;
	}
	
	// Returns the number of incomplete tasks in the database which are overdue
	public static int taskCountOverdue() {
		
		// Make a date for now and convert it to a timestamp.
		Date compareDate	= new Date();
		long unixTimeNow	= compareDate.getTime()/1000;
		// For date-only rows the saved offset minus the current offset is added, together with a
		// fixed constant, before comparing to now; tasks with a due time (bit 1, or bit 4 for
		// projects) are compared as they are.
		int tzOffset		= APDate.timeZoneOffset(null);
		String timeClause1	= " + (CASE 1 WHEN ((flags & 1) = 1) THEN 0 ELSE (time_zone_offset - " + 
								String.valueOf(tzOffset) + " + 43170) END))";

		String timeClause2	= " + (CASE 1 WHEN ((flags & 4) = 4) THEN 0 ELSE (time_zone_offset - " + 
								String.valueOf(tzOffset) + " + 43170) END))";
		
		String nonProjectClause	= "(type!=1 AND (due_date > 0) AND ((due_date" + timeClause1 + " < " + String.valueOf(unixTimeNow) + ")) ";
		String projectClause	= "(type=1 AND (project_due_date > 0) AND ((project_due_date" + timeClause2 + " < " + String.valueOf(unixTimeNow) + ")) ";
		
		String sqlListFilter	= TodoList.sqlListFilterStringForList(TodoListAll.sharedInstance(), false);
		
		String list_clause	= " " + sqlListFilter + " ";
		
		SQLiteDatabase sql_db	= TodoDBHelper.sharedInstance().writeableDB();
		String theQuery			= "SELECT count(task_id) from tasks where (completion_date = 0 OR completion_date IS NULL) " + 
									" AND (deleted = 0  OR deleted IS NULL ) " +
									" AND (" + nonProjectClause  + " OR " + projectClause + " )" +
									list_clause;
		
		Cursor m_count 	= sql_db.rawQuery(theQuery, null);
		m_count.moveToFirst();
		int count = m_count.getInt(0);
		m_count.close();

		return count;
	}
	
	// Returns all TodoTasks for a given list
	public static Cursor allTasksForList(String list_id) {
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("tasks");
		
		SQLiteDatabase sql_db = TodoDBHelper.sharedInstance().writeableDB();
		
		String theSelection = null;
		String[] theSelectionArgs = null;
		if (list_id != null) {
			theSelection = "list_id = ?";
			theSelectionArgs = new String[] { list_id };
		} else {
			theSelection = "list_id IS NULL";
		}
		
		Cursor task_cursor = queryBuilder.query(sql_db, null, theSelection, theSelectionArgs, null, null, null);
		
		return task_cursor;
	}
	
	// Returns true if there are dirty tasks in the database which must be synced with the server
	public static Boolean hasDirtyTasks() {
		SQLiteDatabase sql_db	= TodoDBHelper.sharedInstance().writeableDB();
		// Dirty top-level tasks and dirty subtasks are counted separately, so a caller can sync
		// parents before children.
		String theQuery			= "SELECT count(task_id) from tasks where ( dirty > 0 ) AND ( parent_id IS NULL ) ";
		Cursor m_count 	= sql_db.rawQuery(theQuery, null);
		m_count.moveToFirst();
		int count = m_count.getInt(0);
		m_count.close();
		
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	// Returns true if there are dirty subtasks in the database which must be synced with the server
	public static Boolean hasDirtySubtasks() {
		SQLiteDatabase sql_db	= TodoDBHelper.sharedInstance().writeableDB();
		String theQuery			= "SELECT count(task_id) from tasks where ( dirty > 0 ) AND ( parent_id IS NOT NULL ) ";
		Cursor m_count 	= sql_db.rawQuery(theQuery, null);
		m_count.moveToFirst();
		int count = m_count.getInt(0);
		m_count.close();
		
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	// Returns all dirty top-level tasks, or all dirty subtasks if getSubtasks is true
	public static Cursor allDirtyTasks(Boolean getSubtasks) {
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("tasks");
		
		SQLiteDatabase sql_db = TodoDBHelper.sharedInstance().writeableDB();
		
		String theSelection = null;
		if (getSubtasks == false) {
			theSelection = "( dirty > 0 ) AND ( parent_id IS NULL ) ";
		} else {
			theSelection = "( dirty > 0 ) AND ( parent_id IS NOT NULL ) ";
		}
		
		Cursor task_cursor = queryBuilder.query(sql_db, null, theSelection, null, null, null, null);
		
		return task_cursor;
	}
	
	// Returns a cursor containing all tasks containing the search text in the name or the note.
	public static Cursor tasksContainingText(String search) {
		
		Cursor task_cursor					= null;
		
		// An empty or null search returns null, not an empty cursor; callers must check for null.
		if (search == null || search.length() == 0) {
			return task_cursor;
		}
		
		SQLiteDatabase sql_db				= TodoDBHelper.sharedInstance().writeableDB();
		StringBuilder pBuilder				= new StringBuilder();
		pBuilder.append("SELECT ");
		pBuilder.append("task_id,list_id,name,due_date,completion_date,priority,note,mod_date,deleted,dirty,sync_id,start_date,recurrence,advanced_recurrence,context_id,tags,flags,type,type_data,parent_id,sort_order,project_due_date,project_start_duedate,project_priority,project_starred,child_count,time_zone_offset,start_date_time_zone_offset,starred,location_alert,assigned_user_id,comment_count");
		pBuilder.append(" from ");
		pBuilder.append("tasks");
		pBuilder.append(" WHERE ");
		
		// Convert query to only return non-deleted tasks
		pBuilder.append("deleted = 0 ");
		
		// Find all the words in the search string
		String[] components = search.split("\\s+");
		
		// Incorporate into the query, escaping each word
		for (int x=0; x<components.length; x++) {						// And between each word
			pBuilder.append(" AND");
			
			pBuilder.append(" (");												// Start paren
			pBuilder.append("note LIKE ");
			pBuilder.append(DatabaseUtils.sqlEscapeString("%" + components[x] + "%"));
			
			pBuilder.append(" OR ");												// Or between note and name
			
			pBuilder.append("name LIKE ");
			pBuilder.append(DatabaseUtils.sqlEscapeString("%" + components[x] + "%"));
			
			pBuilder.append(")");												// End paren
		}
		// Done search criteria, now add sort field, with the completed tasks last.
		pBuilder.append(" ORDER BY ");
		
		int tzOffset		= APDate.timeZoneOffset(null);
		Date todayDate		=  APDate.todayMidnight();
		long todayDateValue	= todayDate.getTime() / 1000;
		// Incomplete tasks come first, then completed ones newest first. Within each group, tasks
		// with no date sort last, and the sort key is the start date when it falls before a future
		// due date; otherwise it is the due date, shifted by the time-zone terms for date-only
		// rows.
		String pSortOrder	= " completion_date!=0, completion_date DESC, due_date=0, " +
								"CASE WHEN ( (start_date > 0) AND ((start_date + start_date_time_zone_offset - " + String.valueOf(tzOffset) + " + 43170) < due_date) AND (due_date > " + String.valueOf(todayDateValue) + ")) THEN " +
								"( CASE WHEN  (start_date > " + String.valueOf(todayDateValue) + 
								") THEN start_date + start_date_time_zone_offset - " + String.valueOf(tzOffset) + " + 43171" +
								" ELSE ( " + String.valueOf(todayDateValue) + " ) END) ELSE " +
								"(due_date + \t(CASE WHEN ((flags & 1) = 1) THEN 0 ELSE ( time_zone_offset - " + String.valueOf(tzOffset) + " + 43170) END))" + 
								" END, start_date=0, priority DESC,sort_order,name";

		pBuilder.append(pSortOrder);
		String theQuery	= pBuilder.toString( );
		task_cursor		= sql_db.rawQuery(theQuery, null);

		return task_cursor;
	}
	
	// Returns a cursor containing all tasks and subtasks matching the supplied date range (due date), list restrictions,
	// context restrictions, and tag restrictions.  Specify the maximum number of tasks to return in the cursor.
	public static Cursor tasksWithDateRange(Date start_date, Date end_date, Boolean includeCompleted, 
											TodoList currentList, TodoContext currentContext, ArrayList<TodoTag> currentTags,
											Boolean includeStartDates, int maxTasks, ArrayList<String> exceptionArray) {
		
		Cursor task_cursor					= null;
		SQLiteDatabase sql_db				= TodoDBHelper.sharedInstance().writeableDB();
		
		Boolean isProject					= false;
		
		// Get the local time offset since we'll be adjusting due date times with it.
		int tzOffset		= APDate.timeZoneOffset(null);
		Date todayDate		=  APDate.todayMidnight();
		long todayDateValue	= todayDate.getTime() / 1000;
		// This key sorts tasks with no due date last. A future task whose start is earlier sorts
		// by its start date, or by today once the start has passed; other tasks sort by their due
		// date.
		String pSortOrder	= " due_date=0, " +
								"CASE WHEN ( (start_date > 0) AND ((start_date + start_date_time_zone_offset - " + String.valueOf(tzOffset) + " + 43170) < due_date) AND (due_date > " + String.valueOf(todayDateValue) + ")) THEN " +
								"( CASE WHEN  (start_date > " + String.valueOf(todayDateValue) + 
								") THEN start_date + start_date_time_zone_offset - " + String.valueOf(tzOffset) + " + 43171" +
								" ELSE ( " + String.valueOf(todayDateValue) + " ) END) ELSE " +
								"(due_date + \t(CASE WHEN ((flags & 1) = 1) THEN 0 ELSE ( time_zone_offset - " + String.valueOf(tzOffset) + " + 43170) END))" + 
								" END,priority DESC,sort_order,name";
		
		// Build the query
		StringBuilder pBuilder	= new StringBuilder();
		pBuilder.append("SELECT ");
		pBuilder.append("task_id,list_id,name,due_date,completion_date,priority,note,mod_date,deleted,dirty,sync_id,start_date,recurrence,advanced_recurrence,context_id,tags,flags,type,type_data,parent_id,sort_order,project_due_date,project_start_duedate,project_priority,project_starred,child_count,time_zone_offset,start_date_time_zone_offset,starred,location_alert,assigned_user_id,comment_count");
		pBuilder.append(" from ");
		pBuilder.append("tasks");
		pBuilder.append(" WHERE ");
		
		// Convert query to only return non-deleted tasks
		pBuilder.append(" (deleted = 0  OR deleted IS NULL ) ");
		
		// Include/exclude subtasks, depending on preference and list.
		Boolean excludeSubtasks		= false;
		// For the Focus list, the FocusListSubtasks setting decides whether subtasks are included.
		// isProject here means project and subtask rows must be compared by their own date
		// columns.
		if (currentList == TodoListFocus.sharedInstance()) {
			Context context					= TodoProApp.getContext();
			SharedPreferences sharedPref	= PreferenceManager.getDefaultSharedPreferences(context);
			excludeSubtasks					= sharedPref.getBoolean("FocusListSubtasks", false );
		}
		// Outside the Focus list, or when the setting is off, only top-level tasks are returned.
		if (excludeSubtasks == false) {
			pBuilder.append(" AND (parent_id IS NULL ) ");
		} else {
			isProject	= true;
		}
		
		// Add the date range(s) to the statement
		long start_date_long;
		long end_date_long;
		StringBuilder dueClauseBuilder		= new StringBuilder();
		StringBuilder startClauseBuilder	= new StringBuilder();

		if (start_date != null) {
			// The start is inclusive and the end is exclusive, both in whole seconds.
			start_date_long = start_date.getTime() / 1000;
			if (isProject) {
				dueClauseBuilder.append(" ( ( ( type=1) AND project_due_date >= " + String.valueOf(start_date_long) + " ) ");
				dueClauseBuilder.append(" OR ( ( type!=1 ) AND due_date >= " + String.valueOf(start_date_long) + " ) ) ");
			} else {
				dueClauseBuilder.append(" due_date >= " + String.valueOf(start_date_long));
			}
		}
		
		if (end_date != null) {
			end_date_long = end_date.getTime() / 1000;
			if (isProject) {
				// Test project elements in a more complicated way
				if (dueClauseBuilder.length() > 0) {			// If already has elements, must be an AND
					dueClauseBuilder.append(" AND ");
				}
				
				dueClauseBuilder.append(" ( ( ( type=1) AND project_due_date < " + String.valueOf(end_date_long) + " ) ");
				dueClauseBuilder.append(" OR ( (type!=1) AND due_date < " + String.valueOf(end_date_long) + " ) ) ");
				
				// With includeStartDates, tasks whose start date falls before the end are also
				// matched, through an OR with the due-date range.
				if (includeStartDates) {
					startClauseBuilder.append(" ( ( ( type=1) AND project_start_duedate < " + String.valueOf(end_date_long) + " AND project_start_duedate > 0 )");
					startClauseBuilder.append(" OR ( ( type!=1) AND start_date < " + String.valueOf(end_date_long) + " AND start_date > 0 ) )");
				}
			} else {
				if (dueClauseBuilder.length() > 0) {
					dueClauseBuilder.append(" AND ");
				}
				
				dueClauseBuilder.append("due_date < " + String.valueOf(end_date_long));
			
				if (includeStartDates) {
					startClauseBuilder.append(" ( start_date < " + String.valueOf(end_date_long) + " AND start_date > 0 )");
				}
			}
		}
		
		// The date clauses are wrapped in one group, so the OR with start dates cannot leak into
		// the other filters.
		if ((dueClauseBuilder.length() > 0) || (startClauseBuilder.length() > 0)) {
			pBuilder.append(" AND ( ");
			if (dueClauseBuilder.length() > 0) {
				pBuilder.append(" (");
				pBuilder.append(dueClauseBuilder.toString());
				pBuilder.append(" ) ");
			}
			
			if (startClauseBuilder.length() > 0) {
				if (dueClauseBuilder.length() > 0) {
					pBuilder.append(" OR ");
				}
				
				pBuilder.append(" (");
				pBuilder.append(startClauseBuilder.toString());
				pBuilder.append(" ) ");
			}
			pBuilder.append(" ) ");
		}
		
		// Include completed tasks?
		if (includeCompleted) { 
			
			Context context					= TodoProApp.getContext();
			SharedPreferences sharedPref	= PreferenceManager.getDefaultSharedPreferences(context);

			if (currentList == TodoListFocus.sharedInstance()) {

				long secondsOfCompleted	= 0;

				// Load the preferences
				if (sharedPref.contains("FocusListCompleted")) {
					// The Focus list counts back from a denormalized "now" by the stored number of
					// seconds. A missing preference leaves 0, which shows no completed tasks.
					String setting		= sharedPref.getString("FocusListCompleted", context.getString(R.string.two_days_value));
					secondsOfCompleted	= Long.parseLong(setting);
				}

				if (secondsOfCompleted > 0) {
					Date deNormalizedNow	= APDate.deNormalizeDate(new Date());
					long dayNow				= deNormalizedNow.getTime() / 1000;
					long timeToCompare		= dayNow - secondsOfCompleted;
					pBuilder.append(" AND (completion_date > " + String.valueOf(timeToCompare) + ") ");
					// When completed tasks are shown, they replace the date order with most
					// recently completed first.
					pSortOrder	= " completion_date DESC, priority, name ";
				} else {
					pBuilder.append(" AND (completion_date = 0 ) ");
				}

			} else {

				String setting			= sharedPref.getString("CompletedTasksFilter", context.getString(R.string.two_weeks_value));
				// Other lists use CompletedTasksFilter seconds counted back from now; 0 or a
				// negative value keeps every completed task.
				int secondsOfCompleted	= Integer.parseInt(setting);
				
				if (secondsOfCompleted > 0) {
				
					// Filter by date

					Calendar now = Calendar.getInstance( );
					now.add(Calendar.SECOND, (secondsOfCompleted * -1) );
					Date lastWeekDate	= now.getTime( );
					long lastWeekValue	= lastWeekDate.getTime( ) / 1000;	// Convert to seconds
					pBuilder.append(" AND (completion_date > " + String.valueOf(lastWeekValue) + " ) ");
				}
				pSortOrder = " completion_date DESC, priority, name ";
			}
			
		} else {
			pBuilder.append(" AND (completion_date = 0 ) ");
		}
		
		// With no date range and no completed tasks, only select tasks without a due date and start date
		if ((start_date == null) && (end_date == null) && !includeCompleted) {
			
			if (isProject) {
				pBuilder.append(" AND ( ");
				pBuilder.append(" ( (type=1) AND (project_due_date = 0 AND project_start_duedate = 0 ) ) ");
				pBuilder.append(" OR ( (type!=1) AND (due_date = 0 AND start_date = 0 ) ) ");
				pBuilder.append(" ) ");
			} else {
				pBuilder.append(" AND (due_date = 0 AND start_date = 0 ) ");
			}
		}
		
		String listFilter	= TodoList.sqlListFilterStringForList(currentList, isProject);
		pBuilder.append(listFilter);
		
		String userFilter	= TodoTask.userFilterSQLString( TodoProApp.getCurrentUser( ));
		pBuilder.append(userFilter);
		
		String contextFilter	= TodoContext.sqlFilterStringForContext(currentContext);
		pBuilder.append(contextFilter);
		
		String tagFilter	= TodoTag.sqlFilterStringForTag(currentTags, false);
		pBuilder.append(tagFilter);
		
		ArrayList<String> queryArgs	= new ArrayList<String>();
		// Excluded ids are bound as ? parameters, one for each entry; an empty list adds no
		// clause. The list must not be null.
		if (exceptionArray.size( ) > 0) {
			Boolean needsComma	= false;
			pBuilder.append(" AND (task_id NOT IN ( ");
			for (int x=0; x<exceptionArray.size( ); x++) {
				String taskID			= exceptionArray.get(x);
				if (needsComma) {
					pBuilder.append(", ");
				} else {
					needsComma		= true;
				}
				
				pBuilder.append("?");
				queryArgs.add(String.valueOf(taskID));
			}
			pBuilder.append(") )");
		}
		
		// Finish the query with the sort order
		pBuilder.append(" ORDER BY ");
		pBuilder.append(pSortOrder);
		
		// maxTasks of 0 or less means no limit.
		if (maxTasks > 0) {
			pBuilder.append(" LIMIT ");
			pBuilder.append(maxTasks);
		}
		
		// Run the query
		String theQuery	= pBuilder.toString( );
		task_cursor		= sql_db.rawQuery(theQuery, queryArgs.toArray(new String[queryArgs.size()]));
		
		return task_cursor;
	}
	
	// Returns a cursor containing all tasks and subtasks matching the supplied priority,
	// list restrictions, context restrictions,
	// and tag restrictions.  Specify the maximum number of tasks to return in the cursor.
	public static Cursor tasksWithPriority(int task_priority, Boolean includeCompleted, 
											TodoList currentList, TodoContext currentContext, ArrayList<TodoTag> currentTags,
											Boolean includeStartDates, int maxTasks, ArrayList<String> exceptionArray) {
		
		Cursor task_cursor					= null;
		SQLiteDatabase sql_db				= TodoDBHelper.sharedInstance().writeableDB();
		
		Boolean isProject					= false;
		
		// Get the local time offset since we'll be adjusting due date times with it.
		int tzOffset		= APDate.timeZoneOffset(null);
		Date todayDate		=  APDate.todayMidnight();
		long todayDateValue	= todayDate.getTime() / 1000;
		// Here priority comes right after the no-date test, so tasks are grouped by priority
		// before date.
		String pSortOrder	= " due_date=0, priority DESC, " + 
								"CASE WHEN ( (start_date > 0) AND ((start_date + start_date_time_zone_offset - " + String.valueOf(tzOffset) + " + 43170) < due_date) AND (due_date > " + String.valueOf(todayDateValue) + ")) THEN " +
								"( CASE WHEN  (start_date > " + String.valueOf(todayDateValue) + 
								") THEN start_date + start_date_time_zone_offset - " + String.valueOf(tzOffset) + " + 43171" +
								" ELSE ( " + String.valueOf(todayDateValue) + " ) END) ELSE " +
								"(due_date + \t(CASE WHEN ((flags & 1) = 1) THEN 0 ELSE ( time_zone_offset - " + String.valueOf(tzOffset) + " + 43170) END))" + 
								" END,sort_order,name";
		
		// Build the query
		StringBuilder pBuilder	= new StringBuilder();
		pBuilder.append("SELECT ");
		pBuilder.append("task_id,list_id,name,due_date,completion_date,priority,note,mod_date,deleted,dirty,sync_id,start_date,recurrence,advanced_recurrence,context_id,tags,flags,type,type_data,parent_id,sort_order,project_due_date,project_start_duedate,project_priority,project_starred,child_count,time_zone_offset,start_date_time_zone_offset,starred,location_alert,assigned_user_id,comment_count");
		pBuilder.append(" from ");
		pBuilder.append("tasks");
		pBuilder.append(" WHERE ");
		
		// Convert query to only return non-deleted tasks
		pBuilder.append(" (deleted = 0  OR deleted IS NULL ) ");
		
		// Include/exclude subtasks, depending on preference and list.
		Boolean excludeSubtasks		= false;
		if (currentList == TodoListFocus.sharedInstance()) {
			Context context					= TodoProApp.getContext();
			SharedPreferences sharedPref	= PreferenceManager.getDefaultSharedPreferences(context);
			excludeSubtasks					= sharedPref.getBoolean("FocusListSubtasks", false );
		}
		if (excludeSubtasks == false) {
			pBuilder.append(" AND (parent_id IS NULL ) ");
		} else {
			isProject	= true;
		}
		
		// Add the priority to the statement
		StringBuilder theQuery	= new StringBuilder();
		
		if (isProject) {
			// Projects are matched on project_priority, the priority the user set, rather than the
			// derived display priority.
			theQuery.append(" ( ( ( type=1) AND project_priority = " + String.valueOf(task_priority) + " ) ");
			theQuery.append(" OR ( ( type!=1 ) AND priority = " + String.valueOf(task_priority) + " ) ) ");
		} else {
			theQuery.append(" priority = " + String.valueOf(task_priority));
		}
		
		pBuilder.append(" AND ( ");
		pBuilder.append(theQuery.toString( ));
		pBuilder.append(" ) ");
		
		// Include completed tasks?
		if (includeCompleted) { 
			
			Context context					= TodoProApp.getContext();
			SharedPreferences sharedPref	= PreferenceManager.getDefaultSharedPreferences(context);

			if (currentList == TodoListFocus.sharedInstance()) {

				long secondsOfCompleted	= 0;

				// Load the preferences
				if (sharedPref.contains("FocusListCompleted")) {
					String setting		= sharedPref.getString("FocusListCompleted", context.getString(R.string.two_days_value));
					secondsOfCompleted	= Long.parseLong(setting);
				}

				if (secondsOfCompleted > 0) {
					Date deNormalizedNow	= APDate.deNormalizeDate(new Date());
					long dayNow				= deNormalizedNow.getTime() / 1000;
					long timeToCompare		= dayNow - secondsOfCompleted;
					pBuilder.append(" AND (completion_date > " + String.valueOf(timeToCompare) + ") ");
					pSortOrder	= " completion_date DESC, priority, name ";
				} else {
					pBuilder.append(" AND (completion_date = 0 ) ");
				}

			} else {

				String setting			= sharedPref.getString("CompletedTasksFilter", context.getString(R.string.two_weeks_value));
				int secondsOfCompleted	= Integer.parseInt(setting);
				
				if (secondsOfCompleted > 0) {
				
					// Filter by date

					Calendar now = Calendar.getInstance( );
					now.add(Calendar.SECOND, (secondsOfCompleted * -1) );
					Date lastWeekDate	= now.getTime( );
					long lastWeekValue	= lastWeekDate.getTime( ) / 1000;	// Convert to seconds
					pBuilder.append(" AND (completion_date > " + String.valueOf(lastWeekValue) + " ) ");
				}
				pSortOrder = " completion_date DESC, priority, name ";
			}
			
		} else {
			pBuilder.append(" AND (completion_date = 0 ) ");
		}
		
		String listFilter	= TodoList.sqlListFilterStringForList(currentList, isProject);
		pBuilder.append(listFilter);
		
		String userFilter	= TodoTask.userFilterSQLString( TodoProApp.getCurrentUser( ));
		pBuilder.append(userFilter);
		
		String contextFilter	= TodoContext.sqlFilterStringForContext(currentContext);
		pBuilder.append(contextFilter);
		
		String tagFilter	= TodoTag.sqlFilterStringForTag(currentTags, false);
		pBuilder.append(tagFilter);
		
		ArrayList<String> queryArgs	= new ArrayList<String>();
		if (exceptionArray.size( ) > 0) {
			Boolean needsComma	= false;
			pBuilder.append(" AND (task_id NOT IN ( ");
			for (int x=0; x<exceptionArray.size( ); x++) {
				String taskID			= exceptionArray.get(x);
				if (needsComma) {
					pBuilder.append(", ");
				} else {
					needsComma		= true;
				}
				
				pBuilder.append("?");
				queryArgs.add(String.valueOf(taskID));
			}
			pBuilder.append(") )");
		}
		
		// Finish the query with the sort order
		pBuilder.append(" ORDER BY ");
		pBuilder.append(pSortOrder);
		
		if (maxTasks > 0) {
			pBuilder.append(" LIMIT ");
			pBuilder.append(maxTasks);
		}
		
		// Run the query
		String queryString	= pBuilder.toString( );
		task_cursor		= sql_db.rawQuery(queryString, queryArgs.toArray(new String[queryArgs.size()]));
		
		return task_cursor;
	}
	
	// Returns a cursor containing all tasks and subtasks matching the
	// list restrictions, context restrictions,
	// and tag restrictions.  Specify the maximum number of tasks to return in the cursor.
	public static Cursor tasksByName(Boolean includeCompleted, 
											TodoList currentList, TodoContext currentContext, ArrayList<TodoTag> currentTags,
											Boolean includeStartDates, int maxTasks, ArrayList<String> exceptionArray) {
		
		Cursor task_cursor					= null;
		SQLiteDatabase sql_db				= TodoDBHelper.sharedInstance().writeableDB();
		
		Boolean isProject					= false;
		
		// Get the local time offset since we'll be adjusting due date times with it.
		int tzOffset		= APDate.timeZoneOffset(null);
		Date todayDate		=  APDate.todayMidnight();
		long todayDateValue	= todayDate.getTime() / 1000;
		// Name is the main key after the no-date test; the date expression only breaks ties
		// between equal names.
		String pSortOrder	= " due_date=0, name, " +
								"CASE WHEN ( (start_date > 0) AND ((start_date + start_date_time_zone_offset - " + String.valueOf(tzOffset) + " + 43170) < due_date) AND (due_date > " + String.valueOf(todayDateValue) + ")) THEN " +
								"( CASE WHEN  (start_date > " + String.valueOf(todayDateValue) + 
								") THEN start_date + start_date_time_zone_offset - " + String.valueOf(tzOffset) + " + 43171" +
								" ELSE ( " + String.valueOf(todayDateValue) + " ) END) ELSE " +
								"(due_date + \t(CASE WHEN ((flags & 1) = 1) THEN 0 ELSE ( time_zone_offset - " + String.valueOf(tzOffset) + " + 43170) END))" + 
								" END, priority DESC, sort_order";
		
		// Build the query
		StringBuilder pBuilder	= new StringBuilder();
		pBuilder.append("SELECT ");
		pBuilder.append("task_id,list_id,name,due_date,completion_date,priority,note,mod_date,deleted,dirty,sync_id,start_date,recurrence,advanced_recurrence,context_id,tags,flags,type,type_data,parent_id,sort_order,project_due_date,project_start_duedate,project_priority,project_starred,child_count,time_zone_offset,start_date_time_zone_offset,starred,location_alert,assigned_user_id,comment_count");
		pBuilder.append(" from ");
		pBuilder.append("tasks");
		pBuilder.append(" WHERE ");
		
		// Convert query to only return non-deleted tasks
		pBuilder.append(" (deleted = 0  OR deleted IS NULL ) ");
		
		// Include/exclude subtasks, depending on preference and list.
		Boolean excludeSubtasks		= false;
		if (currentList == TodoListFocus.sharedInstance()) {
			Context context					= TodoProApp.getContext();
			SharedPreferences sharedPref	= PreferenceManager.getDefaultSharedPreferences(context);
			excludeSubtasks					= sharedPref.getBoolean("FocusListSubtasks", false );
		}
		if (excludeSubtasks == false) {
			pBuilder.append(" AND (parent_id IS NULL ) ");
		} else {
			isProject	= true;
		}
		
		// Include completed tasks?
		if (includeCompleted) { 
			
			Context context					= TodoProApp.getContext();
			SharedPreferences sharedPref	= PreferenceManager.getDefaultSharedPreferences(context);

			if (currentList == TodoListFocus.sharedInstance()) {

				long secondsOfCompleted	= 0;

				// Load the preferences
				if (sharedPref.contains("FocusListCompleted")) {
					String setting		= sharedPref.getString("FocusListCompleted", context.getString(R.string.two_days_value));
					secondsOfCompleted	= Long.parseLong(setting);
				}

				if (secondsOfCompleted > 0) {
					Date deNormalizedNow	= APDate.deNormalizeDate(new Date());
					long dayNow				= deNormalizedNow.getTime() / 1000;
					long timeToCompare		= dayNow - secondsOfCompleted;
					pBuilder.append(" AND (completion_date > " + String.valueOf(timeToCompare) + ") ");
					pSortOrder	= " completion_date DESC, priority, name ";
				} else {
					pBuilder.append(" AND (completion_date = 0 ) ");
				}

			} else {

				String setting			= sharedPref.getString("CompletedTasksFilter", context.getString(R.string.two_weeks_value));
				int secondsOfCompleted	= Integer.parseInt(setting);
				
				if (secondsOfCompleted > 0) {
				
					// Filter by date

					Calendar now = Calendar.getInstance( );
					now.add(Calendar.SECOND, (secondsOfCompleted * -1) );
					Date lastWeekDate	= now.getTime( );
					long lastWeekValue	= lastWeekDate.getTime( ) / 1000;	// Convert to seconds
					pBuilder.append(" AND (completion_date > " + String.valueOf(lastWeekValue) + " ) ");
				}
				pSortOrder = " completion_date DESC, priority, name ";
			}
			
		} else {
			pBuilder.append(" AND (completion_date = 0 ) ");
		}
		
		String listFilter	= TodoList.sqlListFilterStringForList(currentList, isProject);
		pBuilder.append(listFilter);
		
		String userFilter	= TodoTask.userFilterSQLString( TodoProApp.getCurrentUser( ));
		pBuilder.append(userFilter);
		
		String contextFilter	= TodoContext.sqlFilterStringForContext(currentContext);
		pBuilder.append(contextFilter);
		
		String tagFilter	= TodoTag.sqlFilterStringForTag(currentTags, false);
		pBuilder.append(tagFilter);
		
		ArrayList<String> queryArgs	= new ArrayList<String>();
		if (exceptionArray.size( ) > 0) {
			Boolean needsComma	= false;
			pBuilder.append(" AND (task_id NOT IN ( ");
			for (int x=0; x<exceptionArray.size( ); x++) {
				String taskID			= exceptionArray.get(x);
				if (needsComma) {
					pBuilder.append(", ");
				} else {
					needsComma		= true;
				}
				
				pBuilder.append("?");
				queryArgs.add(String.valueOf(taskID));
			}
			pBuilder.append(") )");
		}
		
		// Finish the query with the sort order
		pBuilder.append(" ORDER BY ");
		pBuilder.append(pSortOrder);
		
		if (maxTasks > 0) {
			pBuilder.append(" LIMIT ");
			pBuilder.append(maxTasks);
		}
		
		// Run the query
		String theQueryString	= pBuilder.toString( );
		task_cursor		= sql_db.rawQuery(theQueryString, queryArgs.toArray(new String[queryArgs.size()]));
		
		return task_cursor;
	}
	
	
	
	// Returns a cursor containing all tasks and subtasks with the same parent_id
	public static Cursor subTasksForParentTaskID(String parentTaskID, Boolean includeCompletedTasks, 
												 int subtaskSortOrderType, Boolean onlyStarred, int taskSortOrder) {
		
		Cursor task_cursor					= null;
		SQLiteDatabase sql_db				= TodoDBHelper.sharedInstance().writeableDB();
		String pRawSQL						= null;					// SQL passed directly into rawQuery
		String pSortOrder					= null;					// Sort order string
		
		if (parentTaskID == null) {
			return task_cursor;
		}
		
		// The parent must exist, otherwise the method returns null.
		TodoTask parentTask	= TodoTask.todoTaskForTaskId(parentTaskID);
		if (parentTask == null) {
			return task_cursor;
		}
		
		// Build the sort string
		int tzOffset			= APDate.timeZoneOffset(null);
		Date todayDate			=  APDate.todayMidnight();
		long todayDateValue		= todayDate.getTime() / 1000;
		
		StringBuilder clause	= new StringBuilder("due_date=0, CASE WHEN ( (start_date > 0) AND ((start_date + start_date_time_zone_offset - " + String.valueOf(tzOffset) + " + 43170) < due_date) AND (due_date > " + String.valueOf(todayDateValue) + ")) THEN ");
		clause.append("( CASE WHEN  (start_date > " + String.valueOf(todayDateValue) + ") THEN start_date + start_date_time_zone_offset - " + String.valueOf(tzOffset) + " + 43171 ELSE ( " + String.valueOf(todayDateValue) + " ) END) ELSE ");
		clause.append("(due_date + \t(CASE WHEN ((flags & 1) = 1) THEN 0 ELSE ( time_zone_offset - " + String.valueOf(tzOffset) + " + 43170) END))" + " END");
		
		// An unknown sort type leaves pSortOrder null, and the query runs unsorted.
		switch (taskSortOrder) {
			case SORT_ORDER_DATE_PRIORITY_NAME:
			{
				// Incomplete children come first; the CASE sorts completed children newest first
				// without affecting the order of incomplete ones.
				pSortOrder = " completion_date>0, CASE WHEN ( completion_date>0) THEN completion_date ELSE 0 END DESC, " + clause + ", priority DESC,sort_order,name";
			} break;
			case SORT_ORDER_PRIORITY_DATE_NAME:
			{
				pSortOrder = " completion_date>0, priority DESC, CASE WHEN ( completion_date>0) THEN completion_date ELSE 0 END DESC, " + clause +", sort_order,name";
			} break;
			case SORT_ORDER_NAME:
			{
				pSortOrder = " completion_date>0, name, sort_order";
			} break;
		}
		
		// Query for all child subtasks
		StringBuilder pBuilder	= new StringBuilder();
		pBuilder.append("SELECT ");
		pBuilder.append("task_id,list_id,name,due_date,completion_date,priority,note,mod_date,deleted,dirty,sync_id,start_date,recurrence,advanced_recurrence,context_id,tags,flags,type,type_data,parent_id,sort_order,project_due_date,project_start_duedate,project_priority,project_starred,child_count,time_zone_offset,start_date_time_zone_offset,starred,location_alert,assigned_user_id,comment_count");
		pBuilder.append(" from ");
		pBuilder.append("tasks");
		pBuilder.append(" WHERE ");
		
		pBuilder.append("(parent_id = ?)");
		
		// Convert query to only return non-deleted tasks
		pBuilder.append(" AND (deleted = 0  OR deleted IS NULL ) ");
		
		// Add tasks based on completed filter
		if (!includeCompletedTasks) {
			pBuilder.append(" AND (completion_date = 0 ) ");
		} else {
			Context context					= TodoProApp.getContext();
			SharedPreferences sharedPref	= PreferenceManager.getDefaultSharedPreferences(context);
			String setting					= sharedPref.getString("CompletedTasksFilter", context.getString(R.string.two_weeks_value));
			int secondsOfCompleted			= Integer.parseInt(setting);
			
			if (secondsOfCompleted > 0) {
				Calendar now = Calendar.getInstance( );
				now.add(Calendar.SECOND, (secondsOfCompleted * -1) );
				Date lastWeekDate	= now.getTime( );
				long lastWeekValue	= lastWeekDate.getTime( ) / 1000;	// Convert to seconds
				// Unlike the list queries, incomplete children are always kept here and only older
				// completed ones are filtered out.
				pBuilder.append(" AND ((completion_date = 0 ) OR ");
				pBuilder.append("(completion_date > " + String.valueOf(lastWeekValue) + " )) ");
			}
		}
		
		// Process onlyStarred, if true then only favorites are in the returned list
		if (onlyStarred) {
			pBuilder.append(" AND (starred != 0) ");
		}
		
		// Assign the sort order, if there is one
		if (pSortOrder != null) {
			pBuilder.append(" ORDER BY ");
			pBuilder.append(pSortOrder);
		}	
		
		// Run the query, convert into a cursor
		pRawSQL			= pBuilder.toString( );
		task_cursor		= sql_db.rawQuery(pRawSQL, new String[] { parentTaskID });
		
		return task_cursor;
	}
	
	// Returns an array containing TodoTasks which represent all projects or checklists in the database.
	public static ArrayList<TodoTask> allProjectsChecklists(Boolean returnChecklists) {
		
		Cursor task_cursor				= null;
		ArrayList<TodoTask> projects	= new ArrayList<TodoTask>( );
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("tasks");
		
		SQLiteDatabase sql_db = TodoDBHelper.sharedInstance().writeableDB();
		
		String theSelection = null;
		if (returnChecklists) {
			theSelection = "( deleted = 0 ) AND ( completion_date = 0 ) AND ( type = " + TodoTask.TASK_TYPE_CHECKLIST +" ) ";
		} else {
			theSelection = "( deleted = 0 ) AND ( completion_date = 0 ) AND ( type = " + TodoTask.TASK_TYPE_PROJECT +" ) ";
		}
		
		task_cursor = queryBuilder.query(sql_db, null, theSelection, null, null, null, null);
		
		if (task_cursor != null) {
			int taskCount	= task_cursor.getCount();
			for (int x = 0; x < taskCount; x++) {
				task_cursor.moveToPosition(x);
				TodoTask curTask 	= TodoTask.todoTaskFromCursor(task_cursor);
				projects.add(curTask);
			}
		}
		
		// The cursor is closed after the loop; SQLiteQueryBuilder.query returns a cursor rather
		// than null on success.
		task_cursor.close();
		
		return projects;
	}
	
	// Returns a task in the database with the specified sync_id, null if doesn't
	// exist
	public static TodoTask todoTaskForSyncId(String sync_id) {
		
		TodoTask todoTask	= null;
		
		if (sync_id == null) {
			return todoTask;
		}
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("tasks");
		
		SQLiteDatabase sql_db	= TodoDBHelper.sharedInstance().writeableDB();
		String theSelection		= "sync_id=?";
		
		Cursor task_cursor		= queryBuilder.query(sql_db, null, theSelection, new String[] { sync_id }, null, null, null);

		// sync_id is expected to be unique; if several rows match, only the first is returned.
		if (task_cursor.getCount() < 1) {
			task_cursor.close();
			return todoTask;
		}
		
		task_cursor.moveToPosition(0);
		todoTask = TodoTask.todoTaskFromCursor(task_cursor);
		
		task_cursor.close();
		
		return todoTask;
	}
	
	
	// Returns a task in the database with the specified task_id, null if doesn't exist
	public static TodoTask todoTaskForTaskId(String task_id) {
		
		TodoTask todoTask	= null;
		
		if (task_id == null) {
			return todoTask;
		}
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("tasks");
		
		SQLiteDatabase sql_db	= TodoDBHelper.sharedInstance().writeableDB();
		String theSelection		= "task_id=?";
		
		Cursor task_cursor		= queryBuilder.query(sql_db, null, theSelection, new String[] { task_id }, null, null, null);
		
		if (task_cursor.getCount() < 1) {
			task_cursor.close();
			return todoTask;
		}
		
		task_cursor.moveToPosition(0);
		todoTask = TodoTask.todoTaskFromCursor(task_cursor);
		
		task_cursor.close();
		
		return todoTask;
	}

	// Returns an array containing all incomplete, non-deleted TodoTasks which have a location alert.
	public static ArrayList<TodoTask> tasksWithLocationAlerts() {
		
		Cursor task_cursor				= null;
		ArrayList<TodoTask> alertTasks	= new ArrayList<TodoTask>( );
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("tasks");
		
		SQLiteDatabase sql_db = TodoDBHelper.sharedInstance().writeableDB();
		
		String theSelection = "( deleted = 0 ) AND ( completion_date = 0 ) AND ( location_alert IS NOT NULL ) ";
		
		task_cursor = queryBuilder.query(sql_db, null, theSelection, null, null, null, null);
		
		if (task_cursor != null) {
			int taskCount	= task_cursor.getCount();
			for (int x = 0; x < taskCount; x++) {
				task_cursor.moveToPosition(x);
				TodoTask curTask 	= TodoTask.todoTaskFromCursor(task_cursor);
				alertTasks.add(curTask);
			}
		}
		
		task_cursor.close();
		
		return alertTasks;
	}
	
	// Helper method used to insert a user filter into a query
	public static String userFilterSQLString(TodoUser user) {
		
		String userFilter	= "";

		// A null user and the Unassigned user both match rows whose assigned_user_id is NULL or an
		// empty string; the All user adds no filter.
		if (user == null) {
			userFilter = " AND (assigned_user_id IS NULL OR assigned_user_id='')";
		
		} else if (user.equals( TodoUserAll.sharedInstance() )) {
			return userFilter;
			
		} else if (user.equals( TodoUserUnassigned.sharedInstance() )) {
			userFilter = " AND (assigned_user_id IS NULL OR assigned_user_id='')";
			
		} else {
			// The user id is escaped as a quoted SQL literal.
			userFilter = " AND (assigned_user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(user.user_id)) + ")";
		}
		
		return userFilter;
	}
	
	// Private methods
	
	// Returns the selection arguments for a query on a single ID
	private static String[] idArgs(String id) {
		return new String[] { String.valueOf(id) };
	}

	// Fills a ContentValues object with the values of a TodoTask in preparation for writing to the database
	private static void fillTaskWithContentValues(TodoTask task, ContentValues values) {
		// The following are stored as strings
		values.put("name", 						task.name);
		values.put("list_id",					task.list_id);
		values.put("parent_id",					task.parent_id);
		values.put("sync_id",					task.sync_id);
		values.put("context_id",				task.context_id);
		values.put("assigned_user_id",			task.assigned_user_id);
		
		// The following are stored as integers
		values.put("deleted", 					(task.deleted) ? 1 : 0);
		values.put("dirty", 					(task.dirty) ? 1 : 0);
		values.put("priority",					task.priority);
		values.put("project_priority",			task.project_priority);
		values.put("type",						task.task_type);
		values.put("type_data",					task.type_data);
		values.put("note",						task.note);
		values.put("starred",					(task.starred) ? 1 : 0);
		values.put("project_starred",			(task.project_starred) ? 1 : 0);
		values.put("flags",						task.flags);
		values.put("sort_order",				task.sort_order);
		values.put("child_count",				task.child_count);
		values.put("comment_count",				task.comment_count);
		values.put("location_alert",			task.location_alert);
		values.put("recurrence",				task.recurrence);
		values.put("advanced_recurrence",		task.advanced_recurrence);
		
		// The following are stored as dates
		double due_date					= 0;
		double project_due_date			= 0;
		double start_date				= 0;
		double project_start_date		= 0;
		double completion_date			= 0;
		
		if (task.due_date != null) {
			// The division is done in long arithmetic before the cast, so milliseconds are
			// dropped. For example, 1500 ms is stored as 1.0.
			due_date	= (double) (task.due_date.getTime( ) / 1000);
		}
		
		if (task.project_due_date != null) {
			project_due_date = (double) (task.project_due_date.getTime( ) / 1000);
		}
		
		if (task.start_date != null) {
			start_date	= (double) (task.start_date.getTime( ) / 1000);
		}
		
		if (task.project_start_date != null) {
			project_start_date = (double) (task.project_start_date.getTime( ) / 1000);
		}
		
		if (task.completion_date != null) {
			completion_date	= (double) (task.completion_date.getTime( ) / 1000);
		}
		
		values.put("due_date",					due_date);
		values.put("project_due_date",			project_due_date);
		values.put("start_date",				start_date);
		values.put("project_start_duedate",		project_start_date);
		values.put("completion_date",			completion_date);
		
		Date modDate		= new Date( );
		double mod_date		= (double) (modDate.getTime( ) / 1000);
		values.put("mod_date", mod_date);
		
		// The offsets are saved with the row so SQL comparisons can shift date-only values by the
		// difference between the saved offset and the current one.
		int time_zone_offset	= APDate.timeZoneOffset(task.due_date);
		values.put("time_zone_offset", time_zone_offset);
		int start_date_time_zone_offset	= APDate.timeZoneOffset(task.start_date);
		values.put("start_date_time_zone_offset", start_date_time_zone_offset);
	}
	
	public static Boolean addTask(TodoTask task, Boolean updateParent) {
		
		SQLiteDatabase sql_db 				= TodoDBHelper.sharedInstance().writeableDB();
		ContentValues values				= new ContentValues( );
		
		// Derived project and checklist fields are recomputed before every write so the stored
		// display columns match the children.
		if (task.isProject() || task.isChecklist()) {
			fixupChildPropertiesForTask(task);
		}
		
		// Get task into a ContentValues object
		if (task.task_id == null) {
			// New tasks get a random UUID; the id is written back to the object, so callers can
			// read it after a successful add.
			task.task_id = UUID.randomUUID().toString();
		}
		
		values.put("task_id", task.task_id);
		fillTaskWithContentValues(task, values);
		
		// Insert it into our database
		if (sql_db.insert("tasks", null, values) != -1) {
			
			// Update tags
			if (task.tags != null) {
				TodoTag.setTagsForTask(task.tags, task);
			}
			
			// Notify listeners if on main thread
			if (TodoProApp.isMainThread()) {
				Intent intent		= new Intent(TODO_TASK_CHANGE_INTENT);
				intent.putExtra(TODO_TASK_ID, task.task_id);
				intent.putExtra(TODO_TASK_CHANGE_TYPE, TODO_TASK_CHANGE_ADD);
				LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
			}
			
			// Update the subtask's parent, if needed
			if (updateParent && task.isSubtask()) {
				TodoTask checktask	= TodoTask.todoTaskForTaskId(task.parent_id);
				if (checktask != null) {
					// updateParent is passed on, so the refresh climbs the parent chain while each
					// level is itself a subtask.
					TodoTask.updateTask(checktask, updateParent);
				}
			}
			
			if (TodoProApp.isMainThread()) {
				TodoProApp.updateHomeScreenWidgets();
			}
			
		} else {
			// TODO: handle add failed
			return false;
		}
		
		return true;
	}
	
	public static Boolean updateTask(TodoTask task, Boolean updateParent) {
		
		SQLiteDatabase sql_db 				= TodoDBHelper.sharedInstance().writeableDB();
		ContentValues values				= new ContentValues( );
		
		if (task.isProject() || task.isChecklist()) {
			fixupChildPropertiesForTask(task);
		}
		
		fillTaskWithContentValues(task, values);
		
		// Create search expression for update
		String theSelection		= "task_id=?";

		// Update that item with where
		if (sql_db.update("tasks", values, theSelection, idArgs(task.task_id)) != 1) {
			// TODO: update failed, log error
			return false;
		}
		
		// Update tags for updated task
		if (task.tags != null) {
			TodoTag.setTagsForTask(task.tags, task);
		}
		
		// Notify listeners if on main thread
		if (TodoProApp.isMainThread()) {
			Intent intent		= new Intent(TODO_TASK_CHANGE_INTENT);
			intent.putExtra(TODO_TASK_ID, task.task_id);
			intent.putExtra(TODO_TASK_CHANGE_TYPE, TODO_TASK_CHANGE_MOD);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
		}
		
		// Update the subtask's parent, if needed
		if (updateParent && task.isSubtask()) {
			TodoTask checktask	= TodoTask.todoTaskForTaskId(task.parent_id);
			if (checktask != null) {
				TodoTask.updateTask(checktask, updateParent);
			}
		}
		
		if (TodoProApp.isMainThread()) {
			TodoProApp.updateHomeScreenWidgets();
		}
		
		return true;
	}
	
	// Marks a task as deleted and dirty, and removes its notifications and tags
	public static Boolean deleteTask(TodoTask task) {
		
		// Set the dirty and deleted flags.
		task.deleted				= true;
		task.dirty					= true;
		
		SQLiteDatabase sql_db 		= TodoDBHelper.sharedInstance().writeableDB( );
		ContentValues values		= new ContentValues( );
		
		fillTaskWithContentValues(task, values);
		
		// Create search expression for update
		String theSelection		= "task_id=?";
		
		// Update that item with where
		if (sql_db.update("tasks", values, theSelection, idArgs(task.task_id)) != 1) {
			// TODO: update failed, log error
			return false;
		}
		
		// Annihilate any notifications tied to the task
		TodoNotification.deleteNotificationsForTask(task);
		
		// Annihilate any tags tied to the task
		TodoTag.clearTagsForTask(task);
		
		// Notify listeners
		if (TodoProApp.isMainThread()) {
			Intent intent	= new Intent(TODO_TASK_CHANGE_INTENT);
			intent.putExtra(TODO_TASK_ID, task.task_id);
			intent.putExtra(TODO_TASK_CHANGE_TYPE, TODO_TASK_CHANGE_DEL);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
		}
		
		// Update the subtask's parent, if needed
		if (task.isSubtask( )) {
			TodoTask checktask	= TodoTask.todoTaskForTaskId(task.parent_id);
			if (checktask != null) {
				TodoTask.updateTask(checktask, true);
			}
		}
		
		if (TodoProApp.isMainThread()) {
			TodoProApp.updateHomeScreenWidgets();
		}
		
		return true;
	}
	
	// Removes a task with its tags, taskitos and notifications from the database, doesn't mark as dirty or issue notifications
	public static Boolean removeTaskFromDatabase(TodoTask task, SQLiteDatabase sql_db) {
	
		Boolean beginTransaction	= false;
		if (sql_db == null) {
			sql_db 				= TodoDBHelper.sharedInstance().writeableDB( );
			beginTransaction	= true;
		}
		
		// Only open a transaction if no database was passed in
		if (beginTransaction) {
			sql_db.beginTransaction( );
		}
		
		// Annihilate any tags tied to the task
		TodoTag.clearTagsForTask(task);
		
		// Delete any taskitos
		String theSelection		= "parent_id = ?";
		
		// On a failure after an earlier step, the transaction ends without
		// setTransactionSuccessful, so SQLite rolls back the deletes already made in it.
		try {
			sql_db.delete("taskitos", theSelection, idArgs(task.task_id));
		} catch (Exception e) {
			if (beginTransaction) {
				sql_db.endTransaction( );
			}
			
			// TODO: delete failed, log error
			return false;
		}
		
		// Create search expression for delete of notifications
		theSelection		= "task_id = ?";
		
		try {
			sql_db.delete("notifications", theSelection, idArgs(task.task_id));
		} catch (Exception e) {
			if (beginTransaction) {
				sql_db.endTransaction( );
			}

			// TODO: delete failed, log error
			return false;
		}
		
		// Create search expression for delete of the task
		theSelection		= "task_id = ?";
		
		try {
			sql_db.delete("tasks", theSelection, idArgs(task.task_id));
		} catch (Exception e) {
			if (beginTransaction) {
				sql_db.endTransaction( );
			}

			// TODO: delete failed, log error
			return false;
		}
		
		// The transaction is committed only after all three deletes succeed.
		if (beginTransaction) {
			sql_db.setTransactionSuccessful( );
			sql_db.endTransaction( );
		}
		
		return true;
	}
	
	// Updates a task's comment count
	public static Boolean updateTaskCommentCount(TodoTask task, int nCommentCount) {
	
		Boolean bResult = false;
		
		SQLiteDatabase sql_db 				= TodoDBHelper.sharedInstance().writeableDB();
		ContentValues values				= new ContentValues();
		
		values.put("comment_count", nCommentCount);
		
		// Create search expression for update
		String theSelection		= "task_id=?";

		int iRowsUpdated 					= sql_db.update("tasks", values, theSelection, idArgs(task.task_id));
		
		if (iRowsUpdated == 1) {
			// Notify listeners if on main thread
			if (TodoProApp.isMainThread()) {
				Intent intent		= new Intent(TODO_TASK_CHANGE_INTENT);
				intent.putExtra(TODO_TASK_ID, task.task_id);
				intent.putExtra(TODO_TASK_CHANGE_TYPE, TODO_TASK_CHANGE_MOD);
				LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
			}
			
			if (TodoProApp.isMainThread()) {
				TodoProApp.updateHomeScreenWidgets();
			}
			
			bResult = true;
		}
		
		return bResult;
	}
	
	// Postpone a task one day into the future (used for "Postpone" action for task)
	public static Boolean postponeTask(TodoTask task) {
		if (task == null) {
			return false;
		}
		
		// The base is noon today, so an overdue task moves to tomorrow. A task due today or later
		// moves one day past its current date.
		Calendar cal = Calendar.getInstance( );
		
		// Set the time to 12:00 PM to start
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		if (task.isProject( )) {
			// With no project due date, the calendar stays at now, which is after noon only in the
			// afternoon, so the result is tomorrow at noon or now plus a day.
			Calendar dueDateCal = Calendar.getInstance( );
			
			if (task.project_due_date != null) {
				dueDateCal.setTime(task.project_due_date);
			}
			
			Date newDueDate	= null;
			
			if (cal.after(dueDateCal)) {
				// Today after due date, set to cal + 1
				cal.add(Calendar.DATE, 1);
				newDueDate = cal.getTime( );
			} else {
				dueDateCal.add(Calendar.DATE, 1);
				newDueDate = dueDateCal.getTime( );
			}
		
			// A timed date keeps its time of day through setTimeOnDate; a date-only one is
			// normalized.
			if (task.hasProjectDueTime( )) {
				task.project_due_date = APDate.setTimeOnDate(newDueDate, task.project_due_date);
			} else {
				task.project_due_date = APDate.normalizeDate(newDueDate);
			}
			
		} else {
			Calendar dueDateCal = Calendar.getInstance( );
			
			if (task.due_date != null) {
				dueDateCal.setTime(task.due_date);
			}
			
			Date newDueDate	= null;
			if (cal.after(dueDateCal)) {
				// Today after due date, set to cal + 1
				cal.add(Calendar.DATE, 1);
				newDueDate = cal.getTime( );
			} else {
				dueDateCal.add(Calendar.DATE, 1);
				newDueDate = dueDateCal.getTime( );
			}
		
			if (task.hasDueTime( )) {
				task.due_date = APDate.setTimeOnDate(newDueDate, task.due_date);
			} else {
				task.due_date = APDate.normalizeDate(newDueDate);
			}
			
		}
		
		// Set the dirty flag.
		task.dirty	= true;
		
		// Update the task
		return updateTask(task, true);
	}
	
	// Complete a task (used for "Check" action for task)
	// If delayCompletion passed true, uses a delayed task completion handler
	public static Boolean completeTaskWithDelay(TodoTask task, Boolean delayCompletion) {
		if (task == null) {
			return false;
		}
		
		// The date is set here so the object already reads as complete during the delay;
		// completeTaskNow stamps it again when the write happens.
		task.completion_date = new Date( );
		
		// Set the dirty flag.
		task.dirty	= true;
		
		// Complete now or after a short delay
		if (delayCompletion) {
			return addDelayedTask(task);
		} else {
			return completeTaskNow(task);
		}
	}
	
	public static Boolean completeTaskNow(TodoTask task) {
		task.completion_date = new Date( );
		
		task.dirty	= true;
		
		// Children are completed before recurrence processing, because processRecurrenceForTask
		// then splits completed and recurring children between the two tasks.
		if (task.isChecklist( ) || task.isProject( )) {
			completeAllChildTasks(task, true);
		}
		
		// Recurrence runs on the in-memory task, which may clear completion_date and advance the
		// dates before the single update below writes them.
		processRecurrenceForTask(task);
		
		// Update the task
		updateTask(task, true);
		
		return true;
	}
	
	// Completes any child tasks or taskitos for a parent task
	public static Boolean completeAllChildTasks(TodoTask task, Boolean setDirty) {
		
		if (task == null) {
			return false;
		}
			
		if (task.task_id == null) {
			return false;
		}

		if (!task.isProject( ) && !task.isChecklist( )) {
			return false;
		}
		
		if (task.isProject( )) {
			// Only incomplete direct children are read here (includeCompleted false). Checklist
			// children also need their taskitos completed, which the bulk update below cannot do.
			Cursor childTasks	= TodoTask.subTasksForParentTaskID(task.task_id, false, SORT_ORDER_DATE_PRIORITY_NAME, false, 0);
			int childCount		= childTasks.getCount( );
			for (int x=0; x<childCount; x++) {
				childTasks.moveToPosition(x);
				TodoTask childTask		= TodoTask.todoTaskFromCursor(childTasks);
				if (childTask.isChecklist( )) {
					childTask.completion_date	= task.completion_date;
					completeAllChildTasks(childTask, setDirty);
				}
			}
			childTasks.close( );
			SQLiteDatabase sql_db 		= TodoDBHelper.sharedInstance().writeableDB();
			ContentValues values		= new ContentValues( );
			
			if (setDirty) {
				// setDirty is only added when true; when false the children's dirty column keeps
				// its stored value.
				values.put("dirty", setDirty);
			}
			
			double completion_date		= 0;
			if (task.completion_date != null) {
				completion_date			= (double) (task.completion_date.getTime( ) / 1000);
			}
			values.put("completion_date", completion_date);
			
			Date modDate				= new Date( );
			double mod_date				= (double) (modDate.getTime( ) / 1000);
			values.put("mod_date", mod_date);
			
			// Create search expression for complete
			String theSelection	= "parent_id=? AND (completion_date IS NULL OR completion_date=0)";
			
			sql_db.beginTransaction( );
		
			try {
				sql_db.update("tasks", values, theSelection, idArgs(task.task_id));
				sql_db.setTransactionSuccessful( );
			
			} finally {
				sql_db.endTransaction( );
			}
			
			return true;
			
		} else if (task.isChecklist( )) {
			SQLiteDatabase sql_db 		= TodoDBHelper.sharedInstance().writeableDB();
			ContentValues values		= new ContentValues( );
			
			if (setDirty) {
				values.put("dirty", setDirty);
			}
			
			double completion_date		= 0;
			if (task.completion_date != null) {
				completion_date	= (double) (task.completion_date.getTime( ) / 1000);
			}
			values.put("completion_date", completion_date);
			
			Date modDate				= new Date( );
			double mod_date				= (double) (modDate.getTime( ) / 1000);
			values.put("mod_date", mod_date);
			
			// Create search expression for complete
			String theSelection	= "parent_id=? AND (completion_date IS NULL OR completion_date=0)";
			
			sql_db.beginTransaction( );
			
			try {
				sql_db.update("taskitos", values, theSelection, idArgs(task.task_id));
				sql_db.setTransactionSuccessful( );
			
			} finally {
				sql_db.endTransaction( );
			}
			
			return true;
		}
		
		return false;
	}
	
	// Update list for any child tasks for a parent task
	public static Boolean updateChildTasksList(TodoTask task, Boolean setDirty) {
		
		if (task == null) {
			return false;
		}
		
		if (task.task_id == null) {
			return false;
		}
		
		if (!task.isProject( )) {
			return false;
		}
				
		SQLiteDatabase sql_db 		= TodoDBHelper.sharedInstance().writeableDB();
		ContentValues values		= new ContentValues( );
		
		if (setDirty) {
			values.put("dirty", setDirty);
		}
				
		Date modDate				= new Date( );
		double mod_date				= (double) (modDate.getTime( ) / 1000);
		values.put("mod_date", mod_date);
		values.put("list_id", task.list_id);
		
		// Create search expression for update
		String theSelection	= "parent_id=?";
		
		sql_db.beginTransaction( );
		
		try {
			sql_db.update("tasks", values, theSelection, idArgs(task.task_id));
			sql_db.setTransactionSuccessful( );
		
		} finally {
			sql_db.endTransaction( );
		}
		
		return true;
	}
	
	// Removes all child tasks from a parent
	public static Boolean removeChildTasksFromParent(TodoTask task, Boolean setDirty) {
		
		if (task == null) {
			return false;
		}
		
		if (task.task_id == null) {
			return false;
		}
				
		SQLiteDatabase sql_db 		= TodoDBHelper.sharedInstance().writeableDB();
		ContentValues values		= new ContentValues( );
		
		if (setDirty) {
			values.put("dirty", setDirty);
		}
				
		Date modDate				= new Date( );
		double mod_date				= (double) (modDate.getTime( ) / 1000);
		values.put("mod_date", mod_date);
		// Children become top-level tasks in place; their list and dates are kept.
		values.putNull("parent_id");
		
		// Create search expression for update
		String theSelection	= "parent_id=?";
		
		sql_db.beginTransaction( );
		
		try {
			sql_db.update("tasks", values, theSelection, idArgs(task.task_id));
			sql_db.setTransactionSuccessful( );
		
		} finally {
			sql_db.endTransaction( );
		}
		
		return true;
	}
	
	// Convert children of a task to taskitos (used for conversion to checklist method)
	public static Boolean convertChildrenToTaskitos(TodoTask task) {
		
		Cursor childTasks	= TodoTask.subTasksForParentTaskID(task.task_id, true, SORT_ORDER_DATE_PRIORITY_NAME, false, 0);
		int childCount		= childTasks.getCount( );
		for (int x=0; x<childCount; x++) {
			childTasks.moveToPosition(x);
			TodoTask childTask		= TodoTask.todoTaskFromCursor(childTasks);
			// A checklist child's taskitos are moved up to this task first, each deleted only
			// after its copy was added.
			if (childTask.isChecklist( )) {
				Cursor childTaskitos	= TodoTaskito.taskitosForParentTaskID(childTask.task_id, true);
				int taskitoCount		= childTaskitos.getCount( );
				for (int tx=0; tx<taskitoCount; tx++) {
					childTaskitos.moveToPosition(tx);
					TodoTaskito childTaskito		= TodoTaskito.taskitoFromCursor(childTaskitos);
					TodoTaskito newChildTaskito 	= childTaskito.copy( );
					newChildTaskito.parent_id		= task.task_id;
					newChildTaskito.dirty			= true;
					if (TodoTaskito.addTaskito(newChildTaskito, false)) {
						TodoTaskito.deleteTaskito(childTaskito);
					}
				}
				childTaskitos.close( );
			}
			// Set up a new Taskito
			TodoTaskito newTaskito	= new TodoTaskito( );
			newTaskito.completion_date	= childTask.completion_date;
			newTaskito.parent_id		= task.task_id;
			newTaskito.name				= childTask.name;
			newTaskito.sort_order		= 0;
			newTaskito.dirty			= true;
			// The child task is deleted only after its replacement taskito is added, so a failed
			// add loses nothing.
			if (TodoTaskito.addTaskito(newTaskito, false)) {
				deleteTask(childTask);
			}
		}
		childTasks.close( );
		task.dirty	= true;
		// The final update recomputes child_count for the new checklist.
		updateTask(task, true);
		
		return true;
	}
	
	// Convert taskitos of a checklist to subtasks (used for convert from checklist method)
	public static Boolean convertTaskitosToSubtasks(TodoTask task, Boolean asChildren) {
		
		Cursor childTaskitos	= TodoTaskito.taskitosForParentTaskID(task.task_id, true);
		int taskitoCount		= childTaskitos.getCount( );
		for (int tx=0; tx<taskitoCount; tx++) {
			childTaskitos.moveToPosition(tx);
			TodoTaskito childTaskito	= TodoTaskito.taskitoFromCursor(childTaskitos);
			
			// Set up a new Task
			TodoTask newTask		= new TodoTask( );
			newTask.name			= childTaskito.name;
			newTask.sort_order		= 0;
			newTask.completion_date	= childTaskito.completion_date;
			newTask.priority		= 0;
			newTask.list_id			= task.list_id;
			
			// asChildren makes the items subtasks of this task. Otherwise they become siblings
			// under this task's own parent, or top-level tasks if it has none.
			if (asChildren) {
				newTask.parent_id		= task.task_id;
				// New subtasks recur with their parent so they follow the project's recurrence.
				newTask.recurrence		= TASK_RECURRENCE_WITH_PARENT;
			} else {
				if (task.parent_id != null) {
					newTask.parent_id		= task.parent_id;
					newTask.recurrence		= TASK_RECURRENCE_WITH_PARENT;
				}
			}
			
			newTask.dirty			= true;
			if (addTask(newTask, false)) {
				TodoTaskito.deleteTaskito(childTaskito);
			}
		}
		childTaskitos.close( );
		task.dirty	= true;
		updateTask(task, true);
		
		return true;
	}
	
	// Marks a task as uncompleted after it has previously been marked.
	public static Boolean unCompleteTask(TodoTask task) {
		
		// Always remove from the delay list
		synchronized(_tasksToComplete) {
			if (_tasksToComplete.containsKey(task.task_id)) {
				_tasksToComplete.remove(task.task_id);
			}
		}
		
		// A task that is not complete needs no write, and the method reports success.
		if (task.completion_date == null) {
			return true;
		}
		
		task.completion_date = null;
		
		// Set the dirty flag
		task.dirty	= true;
		
		return updateTask(task, true);
	}
	
	// Human-readable labels for recurrence patterns
	public static String localizedStringForRecurrence(Context context, int recurrence, String advancedRecurrence) {
		String localizedString	= null;
		
		switch (recurrence) {
			case TASK_RECURRENCE_ADVANCED:
			// The advanced value is 50 on its own or 150 when counted from completion.
			case TASK_RECURRENCE_ADVANCED + TASK_RECURRENCE_FROM_COMPLETION_DATE:
				int advType	= advancedRecurrenceTypeForString(advancedRecurrence);
				switch (advType) {
					case TASK_ADVANCED_RECURRENCE_EVERY_X_DAYS:
						// Every x days, weeks, months years
						localizedString	= localizedStringForRepeatEveryXDaysString(context, advancedRecurrence);
						break;
						
					case TASK_ADVANCED_RECURRENCE_ON_THE_X_EACH_MONTH:
						// On the third thursday of each month
						localizedString	= localizedStringForRepeatOnTheXEachMonthString(context, advancedRecurrence);
						break;
						
					case TASK_ADVANCED_RECURRENCE_EVERY_MTWTFSS:
						// Every Monday, Tuesday, Saturday, etc.
						localizedString	= localizedStringForRepeatEveryMTWTFSS(context, advancedRecurrence);
						break;
						
					default:
						localizedString = context.getString(R.string.repeat_unknown);
				}
				break;
				
			default:
				int resourceID	= resourceIdForRecurrence(recurrence);
				localizedString	= context.getString(resourceID);
				break;
		}
		
		return localizedString;
	}
	
	// Returns the number X for a repeat every X days, weeks, months pattern
	public static int getAdvancedRepeatEveryXValue(String advancedString) {
		int repeatValue		= 0;
		
		if (advancedString == null || advancedString.length() == 0) {
			return repeatValue;
		}
		
		// Split into components
		String[] components	= advancedString.split("\\s+");
		if (components.length == 0) {
			return repeatValue;
		}
		
		// X is the second word; a missing or non-numeric second word gives 0.
		if (components[0].compareToIgnoreCase("Every") == 0) {
			if (components.length >= 2) {
				String component		= components[1];
				
				try {
					repeatValue = Integer.valueOf(component);
				} catch (NumberFormatException e) {}
			}
		}
		
		return repeatValue;
	}
	
	// Returns the unit for a repeat every X days, weeks, months pattern
	public static int getAdvancedRepeatEveryXUnit(String advancedString) {
		int repeatUnits	= 0;
		
		if (advancedString == null || advancedString.length() == 0) {
			return repeatUnits;
		}
		
		// Split into components
		String[] components	= advancedString.split("\\s+");
		if (components.length == 0) {
			return repeatUnits;
		}
		
		if (components[0].compareToIgnoreCase("Every") == 0) {
			if (components.length >= 3) {
				String component		= components[2];
				if ((component.compareToIgnoreCase("weeks") == 0) || (component.compareToIgnoreCase("week") == 0)) {
					// week(s)
					
					repeatUnits	= TASK_ADVANCED_RECURRENCE_UNIT_WEEKS;
					
				} else if ((component.compareToIgnoreCase("months") == 0) || (component.compareToIgnoreCase("month") == 0)) {
					// Month(s)
					
					repeatUnits	= TASK_ADVANCED_RECURRENCE_UNIT_MONTHS;
					
				} else if ((component.compareToIgnoreCase("years") == 0) || (component.compareToIgnoreCase("year") == 0)) {
					// Year(s)
					
					repeatUnits	= TASK_ADVANCED_RECURRENCE_UNIT_YEARS;
					
				} else {
					// Default to days
					repeatUnits	= TASK_ADVANCED_RECURRENCE_UNIT_DAYS;
				}
			}
		}
		
		return repeatUnits;
	}
	
	// Returns the fully localized string for a repeat every X days, weeks, months pattern
	public static String localizedStringForRepeatEveryXDaysString(Context context, String advancedString) {
		String repeatString = context.getString(R.string.repeat_unknown);
		
		if (advancedString == null || advancedString.length() == 0) {
			return repeatString;
		}
		
		// Split into components
		String[] components	= advancedString.split("\\s+");
		if (components.length == 0) {
			return repeatString;
		}
		
		// Repeat value
		int repeatValue				= getAdvancedRepeatEveryXValue(advancedString);
		
		// Units
		int repeatUnits				= getAdvancedRepeatEveryXUnit(advancedString);
		
		// Format into final string
		switch (repeatUnits) {
			case TASK_ADVANCED_RECURRENCE_UNIT_MONTHS:
			{
				repeatString = String.format(context.getString(R.string.repeat_every_x_months_formatter), repeatValue);
			} break;
			
			case TASK_ADVANCED_RECURRENCE_UNIT_WEEKS:
			{
				repeatString = String.format(context.getString(R.string.repeat_every_x_weeks_formatter), repeatValue);
			} break;
			
			case TASK_ADVANCED_RECURRENCE_UNIT_YEARS:
			{
				repeatString = String.format(context.getString(R.string.repeat_every_x_years_formatter), repeatValue);
			} break;
			
			default:
				// Default to DAYS
				repeatString = String.format(context.getString(R.string.repeat_every_x_days_formatter), repeatValue);
		}
		
		return repeatString;
	}
	
	// Returns the position (First, second, third) for a Repeat on the X each month format
	public static int getAdvancedRepeatOnTheXEachMonthPosition(String advancedString) {
		int repeatPosition	= -1;
		
		if (advancedString == null || advancedString.length() == 0) {
			return repeatPosition;
		}
		
		// Split into components
		String[] components	= advancedString.split("\\s+");
		if (components.length == 0) {
			return repeatPosition;
		}
		
		// "The [nth] [day]"
		if (components[0].compareToIgnoreCase("The") == 0) {
			
			// The position word is the second word, as in "The third Thursday".
			String component			= components[1];
			
			// Position in month
			if ((component.compareToIgnoreCase("first") == 0) || (component.compareToIgnoreCase("1st") == 0)) {
				repeatPosition = TASK_ADVANCED_RECURRENCE_POSITION_FIRST;
			}
			
			if ((component.compareToIgnoreCase("second") == 0) || (component.compareToIgnoreCase("2nd") == 0)) {
				repeatPosition = TASK_ADVANCED_RECURRENCE_POSITION_SECOND;
			}
			
			if ((component.compareToIgnoreCase("third") == 0) || (component.compareToIgnoreCase("3rd") == 0)) {
				repeatPosition = TASK_ADVANCED_RECURRENCE_POSITION_THIRD;
			}
			
			if ((component.compareToIgnoreCase("fourth") == 0) || (component.compareToIgnoreCase("4th") == 0)) {
				repeatPosition = TASK_ADVANCED_RECURRENCE_POSITION_FOURTH;
			}
			
			if ((component.compareToIgnoreCase("fifth") == 0) || (component.compareToIgnoreCase("5th") == 0)) {
				repeatPosition = TASK_ADVANCED_RECURRENCE_POSITION_FIFTH;
			}
			
			// POSITION_LAST is 0, so -1 is what marks an unrecognized position.
			if ((component.compareToIgnoreCase("last") == 0) || (component.compareToIgnoreCase("final") == 0)) {
				repeatPosition = TASK_ADVANCED_RECURRENCE_POSITION_LAST;
			}
		}
		
		return repeatPosition;
	}
	
	// Returns the day of week for a Repeat on the X each month format
	public static int getAdvancedRepeatOnTheXEachMonthDay(String advancedString) {
		int repeatDay			= -1;
		
		if (advancedString == null || advancedString.length() == 0) {
			return repeatDay;
		}
		
		// Split into components
		String[] components	= advancedString.split("\\s+");
		if (components.length == 0) {
			return repeatDay;
		}
		
		// "The [nth] [day]"
		if (components[0].compareToIgnoreCase("The") == 0) {
			
			String component		= components[2];
			
			// Weekday in month
			if ((component.compareToIgnoreCase("Monday") == 0) || (component.compareToIgnoreCase("Mon") == 0)) {
				repeatDay = TASK_ADVANCED_RECURRENCE_DAY_MON;
			}
			
			if ((component.compareToIgnoreCase("Tuesday") == 0) || (component.compareToIgnoreCase("Tue") == 0) || (component.compareToIgnoreCase("Tues") == 0)) {
				repeatDay = TASK_ADVANCED_RECURRENCE_DAY_TUE;
			}
			
			if ((component.compareToIgnoreCase("Wednesday") == 0) || (component.compareToIgnoreCase("Wed") == 0)) {
				repeatDay = TASK_ADVANCED_RECURRENCE_DAY_WED;
			}
			
			if ((component.compareToIgnoreCase("Thursday") == 0) || (component.compareToIgnoreCase("Thu") == 0) || (component.compareToIgnoreCase("Thur") == 0) || (component.compareToIgnoreCase("Thurs") == 0)) {
				repeatDay = TASK_ADVANCED_RECURRENCE_DAY_THU;
			}
			
			if ((component.compareToIgnoreCase("Friday") == 0) || (component.compareToIgnoreCase("Fri") == 0)) {
				repeatDay = TASK_ADVANCED_RECURRENCE_DAY_FRI;
			}
			
			if ((component.compareToIgnoreCase("Saturday") == 0) || (component.compareToIgnoreCase("Sat") == 0)) {
				repeatDay = TASK_ADVANCED_RECURRENCE_DAY_SAT;
			}
			
			if ((component.compareToIgnoreCase("Sunday") == 0) || (component.compareToIgnoreCase("Sun") == 0)) {
				repeatDay = TASK_ADVANCED_RECURRENCE_DAY_SUN;
			}
		}
		
		return repeatDay;
	}
	
	// Returns the fully localized string for a repeat on the X of each month pattern
	// For the form "The [Nth] [Day of Week]"
	public static String localizedStringForRepeatOnTheXEachMonthString(Context context, String advancedString) {
		String repeatString = context.getString(R.string.repeat_unknown);
		
		if (advancedString == null || advancedString.length() == 0) {
			return repeatString;
		}
		
		// Split into components
		String[] components	= advancedString.split("\\s+");
		if (components.length == 0) {
			return repeatString;
		}
		
		// Figure out the position in the month
		int repeatPosition	= getAdvancedRepeatOnTheXEachMonthPosition(advancedString);
		// The label falls back to repeat_unknown unless both the position and the weekday parse.
		if (repeatPosition == -1) {
			return repeatString;
		}
		
		// Figure out the weekday
		int repeatDay	= getAdvancedRepeatOnTheXEachMonthDay(advancedString);
		if (repeatDay == -1) {
			return repeatString;
		}
		
		String formatter;
		switch (repeatPosition) {
			case TASK_ADVANCED_RECURRENCE_POSITION_LAST:
				// Last
				formatter = context.getString(R.string.repeat_the_last_x_of_month_formatter);
				break;
				
			case TASK_ADVANCED_RECURRENCE_POSITION_FIRST:
				// First
				formatter = context.getString(R.string.repeat_the_first_x_of_month_formatter);
				break;
				
			case TASK_ADVANCED_RECURRENCE_POSITION_SECOND:
				// Second
				formatter = context.getString(R.string.repeat_the_second_x_of_month_formatter);
				break;
				
			case TASK_ADVANCED_RECURRENCE_POSITION_THIRD:
				// Third
				formatter = context.getString(R.string.repeat_the_third_x_of_month_formatter);
				break;
				
			case TASK_ADVANCED_RECURRENCE_POSITION_FOURTH:
				// Fourth
				formatter = context.getString(R.string.repeat_the_fourth_x_of_month_formatter);
				break;
				
			case TASK_ADVANCED_RECURRENCE_POSITION_FIFTH:
				// Fifth
				formatter = context.getString(R.string.repeat_the_fifth_x_of_month_formatter);
				break;
				
			default:
				// Default to First
				formatter = context.getString(R.string.repeat_the_first_x_of_month_formatter);
		}
		
		String mapping = "";
		switch (repeatDay) {
			case TASK_ADVANCED_RECURRENCE_DAY_MON:
				// Monday
				mapping	= context.getString(R.string.repeat_every_etc_mon);
				break;
				
			case TASK_ADVANCED_RECURRENCE_DAY_TUE:
				// Tuesday
				mapping	= context.getString(R.string.repeat_every_etc_tue);
				break;
				
			case TASK_ADVANCED_RECURRENCE_DAY_WED:
				// Wednesday
				mapping	= context.getString(R.string.repeat_every_etc_wed);
				break;
				
			case TASK_ADVANCED_RECURRENCE_DAY_THU:
				// Thursday
				mapping	= context.getString(R.string.repeat_every_etc_thu);
				break;
				
			case TASK_ADVANCED_RECURRENCE_DAY_FRI:
				// Friday
				mapping	= context.getString(R.string.repeat_every_etc_fri);
				break;
				
			case TASK_ADVANCED_RECURRENCE_DAY_SAT:
				// Saturday
				mapping	= context.getString(R.string.repeat_every_etc_sat);
				break;
				
			case TASK_ADVANCED_RECURRENCE_DAY_SUN:
				// Sunday
				mapping	= context.getString(R.string.repeat_every_etc_sun);
				break;
				
			default:
				// Monday
				mapping	= context.getString(R.string.repeat_every_etc_mon);
		}
		
		repeatString = String.format(formatter, mapping);
		
		return repeatString;
	}
	
	// Returns the selection bitmask for the every MTWTFSS recurrence pattern
	public static int getAdvancedRepeatEveryMTWTFSSMask(String advancedString) {
		String recurrenceString	= advancedString.toLowerCase( );
		int selectedDays		= 0;
		
		// Matching is by substring anywhere in the lowercase text, so "every day" and "weekday"
		// also set bits through their own checks.
		if (recurrenceString.indexOf("mon") != -1) {
			selectedDays |= TASK_ADVANCED_RECURRENCE_DAY_MON;
		}
		
		if (recurrenceString.indexOf("tue") != -1) {
			selectedDays |= TASK_ADVANCED_RECURRENCE_DAY_TUE;
		}
		
		if (recurrenceString.indexOf("wed") != -1) {
			selectedDays |= TASK_ADVANCED_RECURRENCE_DAY_WED;
		}
		
		if (recurrenceString.indexOf("thu") != -1) {
			selectedDays |= TASK_ADVANCED_RECURRENCE_DAY_THU;
		}
		
		if (recurrenceString.indexOf("fri") != -1) {
			selectedDays |= TASK_ADVANCED_RECURRENCE_DAY_FRI;
		}
		
		if (recurrenceString.indexOf("sat") != -1) {
			selectedDays |= TASK_ADVANCED_RECURRENCE_DAY_SAT;
		}
		
		if (recurrenceString.indexOf("sun") != -1) {
			selectedDays |= TASK_ADVANCED_RECURRENCE_DAY_SUN;
		}
		
		if (recurrenceString.indexOf("weekday") != -1) {
			selectedDays |= TASK_ADVANCED_RECURRENCE_DAY_WEEKDAY;
		}
		
		if (recurrenceString.indexOf("weekend") != -1) {
			selectedDays |= TASK_ADVANCED_RECURRENCE_DAY_WEEKEND;
		}
		
		if (recurrenceString.indexOf("every day") != -1) {
			selectedDays |= (TASK_ADVANCED_RECURRENCE_DAY_WEEKEND | TASK_ADVANCED_RECURRENCE_DAY_WEEKDAY);
		}
		
		return selectedDays;
	}
	
	// Returns the fully localized string for a repeat every MTWTFSS pattern
	public static String localizedStringForRepeatEveryMTWTFSS(Context context, String advancedString) {
		String repeatString 	= (context.getString(R.string.repeat_advanced_every) + " ");
		int originalLen			= repeatString.length( );
		
		// Figure out the days selected
		int repeatMask			= getAdvancedRepeatEveryMTWTFSSMask(advancedString);
		Boolean addedValue		= false;
		Boolean addedWeekday	= false;
		
		// Check for weekend or weekday or every day
		if ((repeatMask & (TASK_ADVANCED_RECURRENCE_DAY_WEEKEND | TASK_ADVANCED_RECURRENCE_DAY_WEEKDAY)) == (TASK_ADVANCED_RECURRENCE_DAY_WEEKEND | TASK_ADVANCED_RECURRENCE_DAY_WEEKDAY)) {
			repeatString	= repeatString + context.getString(R.string.repeat_every_etc_day);			// String is "Every Day"
		} else {
			// Check for weekday
			if ((repeatMask & TASK_ADVANCED_RECURRENCE_DAY_WEEKDAY) == TASK_ADVANCED_RECURRENCE_DAY_WEEKDAY && (addedValue == false) && ((repeatMask & TASK_ADVANCED_RECURRENCE_DAY_SAT) != TASK_ADVANCED_RECURRENCE_DAY_SAT) && ((repeatMask & TASK_ADVANCED_RECURRENCE_DAY_SUN) != TASK_ADVANCED_RECURRENCE_DAY_SUN)) {
				addedValue		= true;
				addedWeekday	= true;
				repeatString	= repeatString + context.getString(R.string.repeat_every_etc_weekday);	// String is "Weekday"
			} else {
				// Monday
				if ((repeatMask & TASK_ADVANCED_RECURRENCE_DAY_MON) == TASK_ADVANCED_RECURRENCE_DAY_MON) {
					addedValue		= true;
					repeatString	= repeatString + context.getString(R.string.repeat_every_etc_mon);
					addedWeekday	= true;
				}
				
				// Tuesday
				if ((repeatMask & TASK_ADVANCED_RECURRENCE_DAY_TUE) == TASK_ADVANCED_RECURRENCE_DAY_TUE) {
					if (addedValue) {
						repeatString	= repeatString + context.getString(R.string.repeat_every_etc_separator);
					}
					
					addedValue		= true;
					repeatString	= repeatString + context.getString(R.string.repeat_every_etc_tue);
					addedWeekday	= true;
				}
				
				// Wednesday
				if ((repeatMask & TASK_ADVANCED_RECURRENCE_DAY_WED) == TASK_ADVANCED_RECURRENCE_DAY_WED) {
					if (addedValue) {
						repeatString	= repeatString + context.getString(R.string.repeat_every_etc_separator);
					}
					
					addedValue		= true;
					repeatString	= repeatString + context.getString(R.string.repeat_every_etc_wed);
					addedWeekday	= true;
				}
				
				// Thursday
				if ((repeatMask & TASK_ADVANCED_RECURRENCE_DAY_THU) == TASK_ADVANCED_RECURRENCE_DAY_THU) {
					if (addedValue) {
						repeatString	= repeatString + context.getString(R.string.repeat_every_etc_separator);
					}
					
					addedValue		= true;
					repeatString	= repeatString + context.getString(R.string.repeat_every_etc_thu);
					addedWeekday	= true;
				}
				
				// Friday
				if ((repeatMask & TASK_ADVANCED_RECURRENCE_DAY_FRI) == TASK_ADVANCED_RECURRENCE_DAY_FRI) {
					if (addedValue) {
						repeatString	= repeatString + context.getString(R.string.repeat_every_etc_separator);
					}
					
					addedValue		= true;
					repeatString	= repeatString + context.getString(R.string.repeat_every_etc_fri);
					addedWeekday	= true;
				}
			}
			
			// The Weekend label is used only when no weekday entry was added; otherwise Saturday
			// and Sunday are listed one by one.
			if (((repeatMask & TASK_ADVANCED_RECURRENCE_DAY_WEEKEND) == TASK_ADVANCED_RECURRENCE_DAY_WEEKEND) && (addedWeekday == false)) {
				// Weekend
				if (addedValue) {
					repeatString	= repeatString + context.getString(R.string.repeat_every_etc_separator);
				}
				
				addedValue		= true;
				addedWeekday	= true;
				repeatString	= repeatString + context.getString(R.string.repeat_every_etc_weekend);
			} else {
				// Saturday
				if ((repeatMask & TASK_ADVANCED_RECURRENCE_DAY_SAT) == TASK_ADVANCED_RECURRENCE_DAY_SAT) {
					if (addedValue) {
						repeatString	= repeatString + context.getString(R.string.repeat_every_etc_separator);
					}
					
					addedValue		= true;
					repeatString	= repeatString + context.getString(R.string.repeat_every_etc_sat);
				}
				
				if ((repeatMask & TASK_ADVANCED_RECURRENCE_DAY_SUN) == TASK_ADVANCED_RECURRENCE_DAY_SUN) {
					// Sunday
					if (addedValue) {
						repeatString	= repeatString + context.getString(R.string.repeat_every_etc_separator);
					}
					
					addedValue		= true;
					addedWeekday	= true;
					repeatString	= repeatString + context.getString(R.string.repeat_every_etc_sun);
				}
			}
		}
		
		// Did we add precisely nothing? (common if the patterns are unrecognized)
		if (repeatString.length( ) == originalLen) {
			// No weekdays specified at all, can't handle it
			repeatString = context.getString(R.string.repeat_unknown);
		}
		
		return repeatString;
	}
	
	// Returns the resource ID for a recurrence pattern
	public static int resourceIdForRecurrence(int recurrence) {
		int resourceId;
		
		switch (recurrence) {
			case TASK_RECURRENCE_NONE:
			// The FROM_COMPLETION_DATE forms (100 plus the base) share the label of their base
			// type.
			case TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_NONE:
				resourceId	= R.string.repeat_never;
				break;
				
			case TASK_RECURRENCE_DAILY:
			case TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_DAILY:
				resourceId	= R.string.repeat_daily;
				break;
				
			case TASK_RECURRENCE_WEEKLY:
			case TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_WEEKLY:
				resourceId	= R.string.repeat_weekly;
				break;
				
			case TASK_RECURRENCE_BIWEEKLY:
			case TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_BIWEEKLY:
				resourceId	= R.string.repeat_bi_weekly;
				break;
				
			case TASK_RECURRENCE_MONTHLY:
			case TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_MONTHLY:
				resourceId	= R.string.repeat_monthly;
				break;
				
			case TASK_RECURRENCE_BIMONTHLY:
			case TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_BIMONTHLY:
				resourceId	= R.string.repeat_bi_monthly;
				break;
				
			case TASK_RECURRENCE_SEMIANNUALLY:
			case TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_SEMIANNUALLY:
				resourceId	= R.string.repeat_semiannually;
				break;
				
			case TASK_RECURRENCE_QUARTERLY:
			case TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_QUARTERLY:
				resourceId	= R.string.repeat_quarterly;
				break;
				
			case TASK_RECURRENCE_YEARLY:
			case TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_YEARLY:
				resourceId	= R.string.repeat_yearly;
				break;
				
			case TASK_RECURRENCE_WITH_PARENT:
			case TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_WITH_PARENT:
				resourceId	= R.string.repeat_with_parent;
				break;
				
			default:
				// Invalid item can't be recognized
				resourceId	= R.string.repeat_never;
		}
		
		return resourceId;
	}
	
	// Convert a cursor to a task
	public static TodoTask todoTaskFromCursor(Cursor task_cursor) {
		TodoTask thisTask	= new TodoTask( );
		
		// Every column is optional; a column missing from the projection leaves the field at its
		// default, so callers may select partial columns.
		int colIndex;
		
		colIndex = task_cursor.getColumnIndex("task_id");
		if (colIndex != -1) {
			String value		= task_cursor.getString(colIndex);
			thisTask.task_id	= value;
		}

		colIndex = task_cursor.getColumnIndex("list_id");
		if (colIndex != -1) {
			String value		= task_cursor.getString(colIndex);
			thisTask.list_id	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("sync_id");
		if (colIndex != -1) {
			String value		= task_cursor.getString(colIndex);
			thisTask.sync_id	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("parent_id");
		if (colIndex != -1) {
			String value		= task_cursor.getString(colIndex);
			thisTask.parent_id	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("context_id");
		if (colIndex != -1) {
			String value		= task_cursor.getString(colIndex);
			thisTask.context_id	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("assigned_user_id");
		if (colIndex != -1) {
			String value		= task_cursor.getString(colIndex);
			thisTask.assigned_user_id	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("name");
		if (colIndex != -1) {
			String value		= task_cursor.getString(colIndex);
			thisTask.name		= value;
		}
		
		// 0 or a negative stored value means no date and maps to null, which keeps isComplete and
		// isOverdue consistent with the "= 0" tests used in SQL.
		colIndex = task_cursor.getColumnIndex("due_date");
		if (colIndex != -1) {
			double value	= task_cursor.getDouble(colIndex);
			if (value > 0) {
				Date modDate		= new Date( );
				modDate.setTime((long) (value * 1000.0));
				thisTask.due_date	= modDate;
			} else {
				thisTask.due_date	= null;
			}
		}
		
		colIndex = task_cursor.getColumnIndex("project_due_date");
		if (colIndex != -1) {
			double value	= task_cursor.getDouble(colIndex);
			if (value > 0) {
				Date modDate		= new Date( );
				modDate.setTime((long) (value * 1000.0));
				thisTask.project_due_date	= modDate;
			} else {
				thisTask.project_due_date	= null;
			}
		}
		
		colIndex = task_cursor.getColumnIndex("start_date");
		if (colIndex != -1) {
			double value	= task_cursor.getDouble(colIndex);
			if (value > 0) {
				Date modDate		= new Date( );
				modDate.setTime((long) (value * 1000.0));
				thisTask.start_date	= modDate;
			} else {
				thisTask.start_date	= null;
			}
		}
		
		colIndex = task_cursor.getColumnIndex("project_start_duedate");
		if (colIndex != -1) {
			double value	= task_cursor.getDouble(colIndex);
			if (value > 0) {
				Date modDate		= new Date( );
				modDate.setTime((long) (value * 1000.0));
				thisTask.project_start_date	= modDate;
			} else {
				thisTask.project_start_date	= null;
			}
		}
		
		colIndex = task_cursor.getColumnIndex("completion_date");
		if (colIndex != -1) {
			double value		= task_cursor.getDouble(colIndex);
			if (value > 0) {
				Date modDate		= new Date( );
				modDate.setTime((long) (value * 1000.0));
				thisTask.completion_date	= modDate;
			} else {
				thisTask.completion_date	= null;
			}
		}
		
		// mod_date has no zero check, so a stored 0 becomes the epoch rather than null.
		colIndex = task_cursor.getColumnIndex("mod_date");
		if (colIndex != -1) {
			double value		= task_cursor.getDouble(colIndex);
			Date modDate		= new Date( );
			modDate.setTime((long) (value * 1000.0));
			thisTask.mod_date	= modDate;
		}
		
		colIndex = task_cursor.getColumnIndex("deleted");
		if (colIndex != -1) {
			int value		= task_cursor.getInt(colIndex);
			thisTask.deleted	= (value != 0) ? true : false;
		}
		
		colIndex = task_cursor.getColumnIndex("dirty");
		if (colIndex != -1) {
			int value		= task_cursor.getInt(colIndex);
			thisTask.dirty	= (value != 0) ? true : false;
		}
		
		colIndex = task_cursor.getColumnIndex("priority");
		if (colIndex != -1) {
			int value			= task_cursor.getInt(colIndex);
			thisTask.priority	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("project_priority");
		if (colIndex != -1) {
			int value				= task_cursor.getInt(colIndex);
			thisTask.project_priority = value;
		}
		
		colIndex = task_cursor.getColumnIndex("type");
		if (colIndex != -1) {
			int value			= task_cursor.getInt(colIndex);
			thisTask.task_type	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("type_data");
		if (colIndex != -1) {
			String value			= task_cursor.getString(colIndex);
			thisTask.type_data		= value;
		}
		
		colIndex = task_cursor.getColumnIndex("note");
		if (colIndex != -1) {
			String value		= task_cursor.getString(colIndex);
			thisTask.note		= value;
		}
		
		colIndex = task_cursor.getColumnIndex("starred");
		if (colIndex != -1) {
			int value			= task_cursor.getInt(colIndex);
			thisTask.starred	= (value != 0) ? true : false;
		}
		
		colIndex = task_cursor.getColumnIndex("project_starred");
		if (colIndex != -1) {
			int value				= task_cursor.getInt(colIndex);
			thisTask.project_starred = (value != 0) ? true : false;
		}
		
		colIndex = task_cursor.getColumnIndex("flags");
		if (colIndex != -1) {
			int value			= task_cursor.getInt(colIndex);
			thisTask.flags		= value;
		}
		
		colIndex = task_cursor.getColumnIndex("sort_order");
		if (colIndex != -1) {
			int value			= task_cursor.getInt(colIndex);
			thisTask.sort_order	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("child_count");
		if (colIndex != -1) {
			int value			= task_cursor.getInt(colIndex);
			thisTask.child_count	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("recurrence");
		if (colIndex != -1) {
			int value			= task_cursor.getInt(colIndex);
			thisTask.recurrence	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("advanced_recurrence");
		if (colIndex != -1) {
			String value				= task_cursor.getString(colIndex);
			thisTask.advanced_recurrence	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("comment_count");
		if (colIndex != -1) {
			int value				= task_cursor.getInt(colIndex);
			thisTask.comment_count	= value;
		}
		
		colIndex = task_cursor.getColumnIndex("location_alert");
		if (colIndex != -1) {
			String value				= task_cursor.getString(colIndex);
			thisTask.location_alert		= value;
		}
		
		return thisTask;
	}
	
	// Completes the specified task in a delayed fashion
	private static Hashtable<String, TodoTask> _tasksToComplete	= new Hashtable<String, TodoTask>();
	private static Timer _completeTasksTimer 							= null;
	/**
	 * Each call cancels the earlier Timer. The actual delay comes from the Handler message, so
	 * every checked task gets its own 1.5 s message.
	 */
	private static Boolean addDelayedTask(TodoTask task) {
		
		// Reset the timer
		if (_completeTasksTimer != null) {
			_completeTasksTimer.cancel();
		} else {
			_completeTasksTimer	= new Timer();
		}
		
		// The table is keyed by task_id, so checking the same task twice keeps only the latest
		// object.
		synchronized(_tasksToComplete) {
			// Add it to the complete list, removing any duplicate first
			if (_tasksToComplete.containsKey(task.task_id)) {
				_tasksToComplete.remove(task.task_id);
			}
			
			_tasksToComplete.put(task.task_id, task);
		}
		  
		// The handler uses the looper of the calling thread, so this must be called from a thread
		// that has one, normally the main thread.
		Handler completionHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	// Each firing completes everything still queued and clears the table, so later
		    	// messages that fire find it empty and do nothing. A task unchecked before the
		    	// delay was removed in unCompleteTask and is not completed.
		    	synchronized (_tasksToComplete) {            
		    		// Now Complete any remaining tasks
		     		for (String key: _tasksToComplete.keySet()) {
		     			TodoTask todoTask = _tasksToComplete.get(key);
		     			if (todoTask != null) {
		     				// The call goes through completeTaskWithDelay(false) so the completion
		     				// date is stamped when the delay ends rather than when the task was
		     				// first checked.
		     				completeTaskWithDelay(todoTask, false);
		     			}
		     		}
		     		
		     		// And clear
		     		_tasksToComplete.clear();
		    	}
			 }
		};
		
		Message m = new Message();
		m.obj			= task;
		// 1500 ms is the window in which unCompleteTask can cancel the completion before it is
		// written.
		completionHandler.sendMessageDelayed(m, 1500);
		
		return true;
	}
	
	// Ensures all child properties are correctly displayed in list views
	private static void fixupChildPropertiesForTask(TodoTask task) {
		
		if (task == null) {
			Log.e("Todotask", "Error fixing up child properties for null task");
			return;
		}
		
		if (task.isProject( )) {
			
			// A project that has not been saved yet has no children to query, so it shows its own
			// project values directly.
			if (task.task_id == null) {
				// Projects without a task id just take the project values
				task.priority 			= task.project_priority;
				task.due_date 			= task.project_due_date;
				task.start_date 		= task.project_start_date;
				
				task.starred			= task.project_starred;
				if ((task.flags & TASK_FLAG_PROJECT_HAS_DUE_TIME) == TASK_FLAG_PROJECT_HAS_DUE_TIME) {
					task.flags |= TASK_FLAG_HAS_DUE_TIME;
				}
				
				return;
			}
			
			// Compute the priority from the incomplete, not deleted children and the project priority.
			SQLiteDatabase sql_db	= TodoDBHelper.sharedInstance().writeableDB();
			// Ascending order with LIMIT 1 returns the lowest child priority, which may be 0
			// (none).
			Cursor m_priority		= sql_db.rawQuery("SELECT priority from tasks where (completion_date = 0 ) AND (deleted = 0 ) AND ( parent_id=?) ORDER BY priority ASC LIMIT 1", idArgs(task.task_id));
			if (m_priority.getCount() > 0) {
				// Got a priority, check it against the project priority value.
				m_priority.moveToFirst();
				int priority	= m_priority.getInt(0);
				// The project's own priority wins when the lowest child priority is none or not
				// lower than it. For example, project 2 and child 3 gives 2, while project 2 and
				// child 1 gives 1.
				if (task.project_priority != 0 && (priority == 0 || priority >= task.project_priority)) {
					task.priority = task.project_priority;
				} else {
					task.priority	= priority;
				}
			} else {
				// No priority, just set to project's priority
				task.priority = task.project_priority;
			}
			m_priority.close();
			
			// Compute the earliest due date of the children.
			Cursor m_due_date = sql_db.rawQuery("SELECT due_date, flags from tasks where (completion_date = 0 ) AND (due_date > 0 ) AND (deleted = 0 ) AND ( parent_id=?) ORDER BY due_date ASC LIMIT 1", idArgs(task.task_id));
			if (m_due_date.getCount() > 0) {
				m_due_date.moveToFirst();
				double dueDate	= m_due_date.getDouble(0);
				// The earliest child due date is used when the project has no date or the child is
				// earlier, and the display due-time flag then follows that child's flag.
				if (task.project_due_date == null || (dueDate != 0 && dueDate < (double)(task.project_due_date.getTime() / 1000))) {
					// No date set on project, or child date is less than the project date, so we use it.
					Date modDate		= new Date( );
					modDate.setTime((long) (dueDate * 1000.0));
					task.due_date		= modDate;
					int flags			= m_due_date.getInt(1);
					if ((flags & TASK_FLAG_HAS_DUE_TIME) == TASK_FLAG_HAS_DUE_TIME) {
						// Valid date, add a time
						task.flags		|= TASK_FLAG_HAS_DUE_TIME;
					} else {
						task.flags 		&= ~(TASK_FLAG_HAS_DUE_TIME);
					}
				} else {
					// Otherwise we just inherit it from the project date.
					task.due_date 	= task.project_due_date;
					if ((task.flags & TASK_FLAG_PROJECT_HAS_DUE_TIME) == TASK_FLAG_PROJECT_HAS_DUE_TIME) {
						task.flags |= TASK_FLAG_HAS_DUE_TIME;
					} else {
						task.flags &= ~(TASK_FLAG_HAS_DUE_TIME);
					}
				}
			} else {
				// No date, just take what's on the project
				task.due_date 	= task.project_due_date;
				if ((task.flags & TASK_FLAG_PROJECT_HAS_DUE_TIME) == TASK_FLAG_PROJECT_HAS_DUE_TIME) {
					task.flags |= TASK_FLAG_HAS_DUE_TIME;
				} else {
					task.flags &= ~TASK_FLAG_HAS_DUE_TIME;
				}
			}
			m_due_date.close();
			
			
			// Compute the earliest start date of the children.
			Cursor m_start_date = sql_db.rawQuery("SELECT start_date from tasks where (completion_date = 0 ) AND (start_date > 0 ) AND (deleted = 0 ) AND ( parent_id=?) ORDER BY start_date ASC LIMIT 1", idArgs(task.task_id));
			if (m_start_date.getCount() > 0) {
				m_start_date.moveToFirst();
				double startDate	= m_start_date.getDouble(0);
				if (task.project_start_date == null || (startDate != 0 && startDate < (double)(task.project_start_date.getTime() / 1000))) {
					// No date set on project, or child date is less than the project date, so we use it.
					Date modDate		= new Date( );
					modDate.setTime((long) (startDate * 1000.0));
					task.start_date		= modDate;
				} else {
					// Otherwise we just inherit it from the project date.
					task.start_date = task.project_start_date;
				}
			} else {
				// No date, just take what's on the project
				task.start_date 	= task.project_start_date;
			}
			m_start_date.close();
			
			// Compute starred status for children, only if not set on project
			if (!task.project_starred) {
				Cursor m_count 	= sql_db.rawQuery("SELECT count(task_id) from tasks where ( starred != 0 ) AND (completion_date = 0 ) AND (deleted = 0 ) AND ( parent_id=?) ", idArgs(task.task_id));
				m_count.moveToFirst();
				int count = m_count.getInt(0);
				m_count.close();
				if (count > 0) {
					task.starred = true;
				} else {
					task.starred = false;
				}
				m_count.close();
			}
		}
		
		if (task.isProject( ) || task.isChecklist( )) {
			// child_count is stored so list cells can show badge counts without querying the
			// children again.
			task.child_count	= incompleteSubtaskCountForTask(task);
		} else {
			task.child_count	= 0;
		}
	}
	
	// Returns how many incomplete subtasks the parent has for task view cell badges.
	// Returns 0 unless the parent is a Project or Checklist task.
	public static int incompleteSubtaskCountForTask(TodoTask parentTask) {
		int count				= 0;
		
		// Counts direct children that are incomplete and not deleted. A type other than project or
		// checklist gives 0.
		if (parentTask.isProject( )) {
			SQLiteDatabase sql_db	= TodoDBHelper.sharedInstance().writeableDB();
			Cursor m_count			= sql_db.rawQuery("SELECT count(task_id) from tasks where parent_id=? AND (completion_date = 0 ) AND (deleted = 0 )", idArgs(parentTask.task_id));
			m_count.moveToFirst();
			count					= m_count.getInt(0);
			m_count.close();
			
		} else if (parentTask.isChecklist( )) {
			SQLiteDatabase sql_db	= TodoDBHelper.sharedInstance().writeableDB();
			Cursor m_count			= sql_db.rawQuery("SELECT count(taskito_id) from taskitos where parent_id=? AND (completion_date = 0 ) AND (deleted = 0 )", idArgs(parentTask.task_id));
			m_count.moveToFirst();
			count					= m_count.getInt(0);
			m_count.close();
		}
		
		return count;
	}
	
	// Determines what kind of advanced recurrence string we're looking at
	public static int advancedRecurrenceTypeForString(String pattern) {
		// Classification only looks at the first one or two words; anything else returns UNKNOWN,
		// which stops recurrence in processRecurrenceForTask.
		int type	= TASK_ADVANCED_RECURRENCE_UNKNOWN;
		
		if (pattern == null || pattern.length() == 0) {
			return type;
		}
		
		String[] components	= pattern.split("\\s+");
		if (components.length == 0) {
			return type;
		}
		
		if (components[0].compareToIgnoreCase("Every") == 0) {
			if (components.length >= 2) {
				String component	= components[1];
				// "Every 0 ..." is neither a count nor a day list, so it stays UNKNOWN.
				if (component.compareToIgnoreCase("0") != 0) {
					// Detect format "Every <number> weeks/days, ..."
					Boolean valid = true;
					try {
						Integer intRep = Integer.valueOf(component);
						if (intRep.intValue() == 0) {
							valid = false;
						}
					} catch (NumberFormatException e) {
						valid = false;
					}
					
					if (valid) {
						type =  TASK_ADVANCED_RECURRENCE_EVERY_X_DAYS;
					} else {
						// A non-number word made only of letters, optionally followed by commas,
						// such as "Mon," or "Tuesday", is taken as a day list.
						if (component.length() > 0 && !component.matches("[A-Za-z][A-Za-z]*,*")) {
							// TODO: Deal with Every Other week/month...
						} else {
							// Every Mon, Tue, etc...
							type = TASK_ADVANCED_RECURRENCE_EVERY_MTWTFSS;
						}
					}
				}
			}
		} else if (components[0].compareToIgnoreCase("On") == 0 || components[0].compareToIgnoreCase("the") == 0) {
			// Detect format "On the third Thursday of each month"
			type = TASK_ADVANCED_RECURRENCE_ON_THE_X_EACH_MONTH;
		}
		
		return type;
	}
	
	// Creates recurring instances of a completed task, if needed
	public static TodoTask processRecurrenceForTask(TodoTask task) {
		
		if (!task.isComplete( )) {
			return null;
		}
		
		// A bare FROM_COMPLETION_DATE value is 100 with a base of NONE, so it means "no
		// recurrence" just like 0.
		if (task.recurrence == TASK_RECURRENCE_NONE || task.recurrence == TASK_RECURRENCE_FROM_COMPLETION_DATE) {
			return null;
		}
		
		// WITH_PARENT tasks never spawn their own copy; they are moved to their next date only
		// when the owning project recurs, through the project branch further down.
		if (task.recurrence == TASK_RECURRENCE_WITH_PARENT || task.recurrence == TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_WITH_PARENT) {
			return null;
		}
		
		// An advanced recurrence whose pattern cannot be classified stops here, before any copy is
		// made, so an unknown string never leaves a duplicate completed task behind.
		if ((task.recurrence == TASK_RECURRENCE_ADVANCED || task.recurrence == (TASK_RECURRENCE_ADVANCED + TASK_RECURRENCE_FROM_COMPLETION_DATE)) &&
			(advancedRecurrenceTypeForString(task.advanced_recurrence) == TASK_ADVANCED_RECURRENCE_UNKNOWN)) {
			return null;
		}
		
		// Create the completed copy; the original task recurs
		TodoTask completedTask		= task.copy( );
		completedTask.dirty		= true;
		
		// The copy must be inserted before the children are moved, because children are
		// re-parented to completedTask.task_id, which addTask assigns here.
		addTask(completedTask, false);
		
		// If it was a checklist, copy the items to the completed task (resetting all the items on the old task)
		if (task.isChecklist( )) {
			Cursor childTaskitos	= TodoTaskito.taskitosForParentTaskID(task.task_id, true);
			int childCount		= childTaskitos.getCount( );
			
			for (int x=0; x<childCount; x++) {
				childTaskitos.moveToPosition(x);
				TodoTaskito childTaskito			= TodoTaskito.taskitoFromCursor(childTaskitos);
				TodoTaskito completedChildTask	= childTaskito.copy( );
				completedChildTask.parent_id	= completedTask.task_id;
				completedChildTask.dirty		= true;
				TodoTaskito.addTaskito(completedChildTask, false);
				// The live taskito stays on the recurring checklist with its completion cleared,
				// while its completed copy goes to the completed checklist.
				childTaskito.parent_id			= task.task_id;
				childTaskito.completion_date	= null;
				childTaskito.dirty				= true;
				TodoTaskito.updateTaskito(childTaskito, false);
			}
			childTaskitos.close();
			
		} else if (task.isProject( )) {
			// Distribute the child tasks between the completed copy and the recurring task
			Cursor childTasks	= TodoTask.subTasksForParentTaskID(task.task_id, true, SORT_ORDER_DATE_PRIORITY_NAME, false, 0);
			int childCount		= childTasks.getCount( );
				
			for (int x=0; x<childCount; x++) {
				childTasks.moveToPosition(x);
				TodoTask childTask				= TodoTask.todoTaskFromCursor(childTasks);
				Date childTaskOriginalDueDate	= childTask.due_date;
	
				// Only children that recur (including WITH_PARENT) follow the recurring project;
				// children without recurrence are either deleted or handed to the completed copy
				// below.
				if (childTask.recurrence != TASK_RECURRENCE_NONE && childTask.recurrence != TASK_RECURRENCE_FROM_COMPLETION_DATE) {
					
					if (childTask.isComplete( )) {
						// Child task is completed so we should now create a copy of it and attach to the completed parent
						TodoTask completedChildTask	= childTask.copy( );
						completedChildTask.parent_id 	= completedTask.task_id;				// Link to new parent
						completedChildTask.recurrence	= TASK_RECURRENCE_NONE;
						completedChildTask.advanced_recurrence	= null;
						completedChildTask.dirty		= true;
						addTask(completedChildTask, false);
					}
					
					// Regardless of completion, we want to write the completion_date, advanced_reccurrence, and recurrence settings, and move it to the old parent task
					childTask.parent_id 			= task.task_id;
					// A WITH_PARENT child borrows the parent's recurrence just long enough to
					// compute its next date, then returns to WITH_PARENT so it keeps following the
					// project.
					if (childTask.recurrence == TASK_RECURRENCE_WITH_PARENT || childTask.recurrence == (TASK_RECURRENCE_FROM_COMPLETION_DATE + TASK_RECURRENCE_WITH_PARENT)) {
						// Set up advanced recurrence mode copied from parent task
						if (childTask.due_date != null) {
							childTask.recurrence		= task.recurrence;		// Copy from parent
							childTask.advanced_recurrence	= task.advanced_recurrence;		// Copy from parent
							fixupRecurrenceDataForTask(childTask);					// Process to set to next date
						}
						childTask.recurrence		= TASK_RECURRENCE_WITH_PARENT;		// Keep in WITH_PARENT mode in new task.
						childTask.advanced_recurrence 	= null;
					}
					
					childTask.completion_date			= null;
					childTask.dirty					= true;
					updateTask(childTask, false);
					// Notifications are moved using the due date captured before
					// fixupRecurrenceDataForTask changed it.
					TodoNotification.updateNotificationsForTask(childTask, childTaskOriginalDueDate);
					
				} else {
					
					// An incomplete child without recurrence is removed instead of being carried
					// into the next instance of the project.
					if (!childTask.isComplete( )) {
						// Don't preserve incomplete children with null recurrence
						childTask.dirty	= true;
						TodoTask.deleteTask(childTask);
					} else {
						
						// Keep the subtask but connect it to the completed parent
						childTask.parent_id	= completedTask.task_id;
						childTask.dirty 	= true;
						TodoTask.updateTask(childTask, false);
					}
				}
				
			}	// end for each child
			childTasks.close( );
		}	// not checklist or project
		
		// See how much time has changed by resetting to the new recurrence due date
		long offset			= fixupRecurrenceDataForTask(task);
		
		// If they set reminders for this task, we want to move those offsets to the new instance
		TodoNotification.createNotificationsForRecurringTask(task, completedTask, offset);
		
		// Now the completed copy no longer recurs.
		completedTask.recurrence		= TASK_RECURRENCE_NONE;
		completedTask.advanced_recurrence	= null;
		completedTask.dirty 			= true;
		// updateParent is true so that, if the completed copy is itself a subtask, its parent's
		// summary values are recomputed.
		updateTask(completedTask, true);
		
		return completedTask;
	}
	
	// Moves a task's dates to the next instance of its recurrence and clears its completion date
	// Returns the number of seconds the due date was moved
	public static long fixupRecurrenceDataForTask(TodoTask task) {
		// The old due date is saved before the recurrence helpers overwrite task.due_date, so the
		// start date can be moved by the same amount.
		Date oldDueDate	= task.due_date;		// Save the old date so we can compute the delta
		long offset		= 0;
		
		// Advanced patterns are stored as 50 or 150; the second means "from completion date" and
		// uses the same parser.
		if (task.recurrence == TASK_RECURRENCE_ADVANCED || task.recurrence == (TASK_RECURRENCE_ADVANCED + TASK_RECURRENCE_FROM_COMPLETION_DATE)) {
			
			if (advancedRecurrenceTypeForString(task.advanced_recurrence) == TASK_ADVANCED_RECURRENCE_EVERY_X_DAYS) {
				// Every x days, weeks, months years
				offset	= processRecurrenceForTaskAdvancedEveryXDaysWeeksMonths(task);
				
			} else if (advancedRecurrenceTypeForString(task.advanced_recurrence) == TASK_ADVANCED_RECURRENCE_ON_THE_X_EACH_MONTH) {
				// On the third thursday of each month
				offset	= processRecurrenceForTaskAdvancedTheXOfEachMonth(task);
				
			} else if (advancedRecurrenceTypeForString(task.advanced_recurrence) == TASK_ADVANCED_RECURRENCE_EVERY_MTWTFSS) {
				// Every Monday, Tuesday, Saturday, etc.
				offset	= processRecurrenceForTaskAdvancedEveryMonTueEtc(task);
				
			} else {
				// Every other week/month, not sure how they mean this
				offset	= processRecurrenceForTaskAdvancedUnknown(task);
				
			}
			
		} else {
			offset	= processRecurrenceForTaskSimple(task);
		}
		
		// Completion date should always be wiped on *any* recurred element
		task.completion_date = null;
		
		// Now the date is changed to the next instance of the recurrence.
		// Move the start date by the same amount.
		if (task.due_date != null && oldDueDate != null) {
			long timeInterval	= task.due_date.getTime() - oldDueDate.getTime();
			
			if (task.start_date != null) {
				// Preserve the start date offset from the due date.
				Date newStartDate	= new Date(task.start_date.getTime() + timeInterval);
				task.start_date	= newStartDate;
			}
		}
		return offset;
	}
	
	// Processing for recurrence calcs for the simple recurrence patterns
	public static long processRecurrenceForTaskSimple(TodoTask task) {
		
		Date oldTaskDueDate	= task.due_date;
		
		if (task.isProject( )) {
			oldTaskDueDate	= task.project_due_date;
		}
		
		if (oldTaskDueDate == null) {
			// With no due date, "now" is the base, so the first instance lands one period after
			// today.
			oldTaskDueDate = new Date( );
		}
		
		// Determine our base date to adjust from
		Date baseDate;
		int actualRecurrenceType;
		
		// Recurrence values under 100 count from the old due date. Values of 100 and above count
		// from now, and the base type is the value minus 100; for example, 104 means daily from
		// completion.
		if (task.recurrence < TASK_RECURRENCE_FROM_COMPLETION_DATE) {
			actualRecurrenceType	= task.recurrence;
			baseDate				= oldTaskDueDate;
		} else {
			actualRecurrenceType	= task.recurrence - TASK_RECURRENCE_FROM_COMPLETION_DATE;
			
			// Recur from now, keeping the time of day if there is one
			 baseDate = new Date( );
			
			if (task.isProject( )) {
				if (task.hasProjectDueTime( )) {
					baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
				}
			} else {
				if (task.hasDueTime( )) {
					baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
				}
			}
		}
		
		// Now get a calendar object and set it to the base date
		Calendar calendar	= Calendar.getInstance();
		calendar.setTime(baseDate);
		
		// A type with no matching case, such as WITH_PARENT, leaves the calendar unchanged and
		// gives an offset of 0.
		switch (actualRecurrenceType) {
			case TASK_RECURRENCE_DAILY:
			{
				calendar.add(Calendar.DATE, 1);			// Add one day
			}break;
			
			case TASK_RECURRENCE_WEEKLY:
			{
				// WEEK_OF_YEAR adds seven days; Calendar rolls over the year boundary correctly.
				calendar.add(Calendar.WEEK_OF_YEAR, 1);		// Add one week
			} break;
			
			case TASK_RECURRENCE_MONTHLY:
			{
				// Calendar clamps the day of month when adding months, so Jan 31 plus one month
				// becomes the last day of February and later months continue from that day.
				calendar.add(Calendar.MONTH, 1);			// Add one month
			} break;
			
			case TASK_RECURRENCE_BIWEEKLY:
			{
				calendar.add(Calendar.WEEK_OF_YEAR, 2);		// Add two weeks
			} break;
			
			case TASK_RECURRENCE_BIMONTHLY:
			{
				calendar.add(Calendar.MONTH, 2);			// Add two months
			} break;
			
			case TASK_RECURRENCE_SEMIANNUALLY:
			{
				calendar.add(Calendar.MONTH, 6);			// Add six months
			} break;
			
			case TASK_RECURRENCE_QUARTERLY:
			{
				calendar.add(Calendar.MONTH, 3);			// Add three months
			} break;
			
			case TASK_RECURRENCE_YEARLY:
			{
				calendar.add(Calendar.YEAR, 1);			// Add one year
			} break;
		}
		
		long offset;
		
		if (task.isProject( )) {
			task.project_due_date	= calendar.getTime();
			
			// Without a due time the date is normalized, which drops the time of day that the
			// calendar arithmetic kept.
			if (!task.hasProjectDueTime( )) {
			// Drop the time, ignored
				task.project_due_date			= APDate.normalizeDate(task.project_due_date);
			}
					
			// The offset is in seconds, new minus old. For example, a daily recurrence on a
			// date-only task gives about 86400, plus whatever time normalization removes.
			offset					= (task.project_due_date.getTime() - oldTaskDueDate.getTime()) / 1000;
		} else {
			task.due_date	= calendar.getTime();
								
			if (!task.hasDueTime( )) {
			// Drop the time, ignored
				task.due_date			= APDate.normalizeDate(task.due_date);
			}
					
			offset					= (task.due_date.getTime() - oldTaskDueDate.getTime()) / 1000;
		}
		
		return offset;
	}
	
	// Processing for recurrence in the form of "Every X days, weeks, months or years"
	public static long processRecurrenceForTaskAdvancedEveryXDaysWeeksMonths(TodoTask task) {
		
		Date oldTaskDueDate	= task.due_date;
		
		if (task.isProject( )) {
			if (task.project_due_date == null) {
				oldTaskDueDate = new Date( );
			} else {
				oldTaskDueDate	= task.project_due_date;
			}
		} else {
			if (task.due_date == null) {
				oldTaskDueDate = new Date( );
			} else {
				oldTaskDueDate = task.due_date;
			}
		}
		
		// Determine our base date to adjust from
		Date baseDate;
		if (task.recurrence < TASK_RECURRENCE_FROM_COMPLETION_DATE) {
			baseDate	= oldTaskDueDate;
		} else {
			baseDate = new Date( );
			if (task.isProject( )) {
				if (task.hasProjectDueTime( )) {
					baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
				}
			} else {
				if (task.hasDueTime( )) {
					baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
				}
			}
		}
		
		// Split the advanced string into a series of components
		String advancedString	= task.advanced_recurrence;
		String[] components	= advancedString.split("\\s+");
		if (components.length == 0) {
			return 0;
		}
		
		// Now get a calendar object and set it to the base date
		Calendar calendar	= Calendar.getInstance();
		calendar.setTime(baseDate);
		
		if (components[0].compareToIgnoreCase("Every") == 0) {
			
			// This expects "Every <n> <unit>", which advancedRecurrenceTypeForString has already
			// required to have a non-zero integer in the second word.
			int numberRow	= Integer.parseInt(components[1]);
			String component;
			
			component	= components[2];
			// A unit word that is not recognized leaves the date unchanged, so the offset is 0.
			if ((component.compareToIgnoreCase("Days") == 0) || (component.compareToIgnoreCase("Day") == 0)) {
				// Add interval to the days value
				calendar.add(Calendar.DATE, numberRow);
			
			} else if ((component.compareToIgnoreCase("Weeks") == 0) || (component.compareToIgnoreCase("Week") == 0)) {
				// Add interval to the weeks value	  				
				calendar.add(Calendar.WEEK_OF_YEAR, numberRow);
			
			} else if ((component.compareToIgnoreCase("Months") == 0) || (component.compareToIgnoreCase("Month") == 0)) {
				// Add to the month value
				calendar.add(Calendar.MONTH, numberRow);
			
			} else if ((component.compareToIgnoreCase("Years") == 0) || (component.compareToIgnoreCase("Year") == 0)) {
				// Add to the year value
				calendar.add(Calendar.YEAR, numberRow);
			}
			
		} else {
			// Unknown
			Log.e("processRecurrenceForTaskAdvancedEveryXDaysWeeksMonths", "Unable to handle advanced recurrence due to bad recurrence pattern");
			return 0;
		}
		
		long offset;
		
		if (task.isProject( )) {
			task.project_due_date	= calendar.getTime();
			
			if (!task.hasProjectDueTime( )) {
			// Drop the time, ignored
				task.project_due_date	= APDate.normalizeDate(task.project_due_date);
			}
					
			offset					= (task.project_due_date.getTime() - oldTaskDueDate.getTime()) / 1000;
		} else {
			task.due_date	= calendar.getTime();
								
			if (!task.hasDueTime( )) {
			// Drop the time, ignored
				task.due_date			= APDate.normalizeDate(task.due_date);
			}
					
			offset					= (task.due_date.getTime() - oldTaskDueDate.getTime()) / 1000;
		}
		
		return offset;
	}
	
	// Processing for recurrence in the form of "The Xth Weekday of Each Month"
	public static long processRecurrenceForTaskAdvancedTheXOfEachMonth(TodoTask task) {
		
		Date oldTaskDueDate	= task.due_date;
		
		if (task.isProject( )) {
			if (task.project_due_date == null) {
				oldTaskDueDate = new Date( );
			} else {
				oldTaskDueDate	= task.project_due_date;
			}
		} else {
			if (task.due_date == null) {
				oldTaskDueDate = new Date( );
			} else {
				oldTaskDueDate = task.due_date;
			}
		}
		
		// Determine our base date to adjust from
		Date baseDate;
		if (task.recurrence < TASK_RECURRENCE_FROM_COMPLETION_DATE) {
			baseDate	= oldTaskDueDate;
		} else {
			baseDate = new Date( );
			if (task.isProject( )) {
				if (task.hasProjectDueTime( )) {
					baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
				}
			} else {
				if (task.hasDueTime( )) {
					baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
				}
			}
		}
		
		// Split the advanced string into a series of components
		String advancedString	= task.advanced_recurrence;
		String[] components	= advancedString.split("\\s+");
		if (components.length == 0) {
			return 0;
		}
		
		// Now get a calendar object and set it to the base date
		Calendar calendar	= Calendar.getInstance();
		calendar.setTime(baseDate);
		
		// Get the original month value
		int originalMonth	= calendar.get(Calendar.MONTH);
		
		// Move until the date lands in a different month
		Boolean foundMonth	= false;
		
		if (components[0].compareToIgnoreCase("The") == 0) {
			
			while (foundMonth == false) {
			
				String component;
								
				// Set the day of week
				component	= components[2];
				if ((component.compareToIgnoreCase("Monday") == 0) || (component.compareToIgnoreCase("Mon") == 0)) {
					// We're in Monday
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				}
				
				if ((component.compareToIgnoreCase("Tuesday") == 0) || (component.compareToIgnoreCase("Tue") == 0) || (component.compareToIgnoreCase("Tues") == 0)) {
					// We're in Tuesday					
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
				}
				
				if ((component.compareToIgnoreCase("Wednesday") == 0) || (component.compareToIgnoreCase("Wed") == 0)) {
					// We're in Wednesday
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
				}
				
				if ((component.compareToIgnoreCase("Thursday") == 0) || (component.compareToIgnoreCase("Thu") == 0) || (component.compareToIgnoreCase("Thur") == 0) || (component.compareToIgnoreCase("Thurs") == 0)) {
					// We're in Thursday
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
				}
				
				if ((component.compareToIgnoreCase("Friday") == 0) || (component.compareToIgnoreCase("Fri") == 0)) {
					//  We're in Friday
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
				}
				
				if ((component.compareToIgnoreCase("Saturday") == 0) || (component.compareToIgnoreCase("Sat") == 0)) {
					// We're in Saturday
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
				}
				
				if ((component.compareToIgnoreCase("Sunday") == 0) || (component.compareToIgnoreCase("Sun") == 0)) {
					//  We're in Sunday
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				}
				
				component	= components[1];
				if ((component.compareToIgnoreCase("first") == 0) || (component.compareToIgnoreCase("1st") == 0)) {
					// Set the value to the first week
					calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
				}
				
				if ((component.compareToIgnoreCase("second") == 0) || (component.compareToIgnoreCase("2nd") == 0)) {
					// Set the value to the second week
					calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
				}
				
				if ((component.compareToIgnoreCase("third") == 0) || (component.compareToIgnoreCase("3rd") == 0)) {
					// Set the value to the third week
					calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
				}
				
				if ((component.compareToIgnoreCase("fourth") == 0) || (component.compareToIgnoreCase("4th") == 0)) {
					// Set the value to the fourth week
					calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 4);
				}
				
				if ((component.compareToIgnoreCase("fifth") == 0) || (component.compareToIgnoreCase("5th") == 0)) {
					// Set the value to the fifth week
					calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 5);
				}
				
				if ((component.compareToIgnoreCase("last") == 0) || (component.compareToIgnoreCase("final") == 0)) {
					// Set the value to the last week
					calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
				}
				
				// Check the month
				int newMonth	= calendar.get(Calendar.MONTH);
				
				// If the resolved date is still in the base month, the code adds a month and
				// solves again. For example, base Mar 3 with "the third Thursday" resolves to
				// March and moves on to April.
				if (newMonth == originalMonth) {
					// We're not in a new month so adjust directly to the next month
					calendar.add(Calendar.MONTH, 1);
				} else {
					foundMonth	= true;
				}
			}
			
			// Handle fifth option
			String component	= components[1];
			if ((component.compareToIgnoreCase("fifth") == 0) || (component.compareToIgnoreCase("5th") == 0)) {
				// Keep looking for a month that has a fifth weekday
				foundMonth		= false;
	
				// A month without a fifth such weekday spills into the following month, and the
				// check below asks whether the result is actually a fifth occurrence.
				if (calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 5) {
					// We found it
					foundMonth 	= true;
				}
				
				while (foundMonth == false) {
					calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 5);
					if (calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 5) {
						foundMonth	= true;
					}
				}
			}
		} else {
			Log.e("processRecurrenceForTaskAdvancedTheXOfEachMonth", "Unable to handle advanced recurrence due to bad recurrence pattern");
			return 0;
		}		
		
		// Now we have a good date
		long offset;
		
		if (task.isProject( )) {
			task.project_due_date	= calendar.getTime();
			
			if (!task.hasProjectDueTime( )) {
			// Drop the time, ignored
				task.project_due_date	= APDate.normalizeDate(task.project_due_date);
			}
					
			offset					= (task.project_due_date.getTime() - oldTaskDueDate.getTime()) / 1000;
		} else {
			task.due_date	= calendar.getTime();
			
			if (!task.hasDueTime( )) {
			// Drop the time, ignored
				task.due_date			= APDate.normalizeDate(task.due_date);
			}
					
			offset					= (task.due_date.getTime() - oldTaskDueDate.getTime()) / 1000;
		}
		
		return offset;
	}
	
	// Processing for recurrence in the form of "Every Monday, Tuesday, Saturday, etc."
	public static long processRecurrenceForTaskAdvancedEveryMonTueEtc(TodoTask task) {
		
		long offset			= 0;
		
		// String is of the form "Every Mon, Tue, Wed"
		String pattern		= task.advanced_recurrence;
		
		if (pattern == null) {
			return offset;
		}
		
		Date oldTaskDueDate	= task.due_date;
		
		if (task.isProject( )) {
			if (task.project_due_date == null) {
				oldTaskDueDate = new Date( );
			} else {
				oldTaskDueDate	= task.project_due_date;
			}
		} else {	
			if (task.due_date == null) {
				oldTaskDueDate = new Date( );
			} else {
				oldTaskDueDate = task.due_date;
			}
		}
		
		// Determine our base date to adjust from
		Date baseDate;
		if (task.recurrence < TASK_RECURRENCE_FROM_COMPLETION_DATE) {
			baseDate	= oldTaskDueDate;
		} else {
			baseDate = new Date( );
			if (task.isProject( )) {
				if (task.hasProjectDueTime( )) {
					baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
				}
			} else {
				if (task.hasDueTime( )) {
					baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
				}
			}
		}
		
		// Now get a calendar object and set it to the base date
		Calendar calendar	= Calendar.getInstance();
		calendar.setTime(baseDate);
		
		// Bitmask of the selected days
		int daysSelected	= getAdvancedRepeatEveryMTWTFSSMask(task.advanced_recurrence);
		Boolean foundDate	= false;
		
		// The search starts the day after the base date, so a pattern that includes the base's own
		// weekday still gives the next week's day rather than the same day.
		while (foundDate == false) {
			
			// Adjust date to next day
			calendar.add(Calendar.DATE, 1);
			
			// Check the day, foundDate to true if the day is selected
			int dayOfWeek	= calendar.get(Calendar.DAY_OF_WEEK);
			// Calendar numbers days Sunday=1 through Saturday=7, while the mask uses Monday as bit
			// 0x01 and Sunday as 0x40.
			switch (dayOfWeek) {
				case 1:
				{
					// Sunday
					if ((daysSelected & TASK_ADVANCED_RECURRENCE_DAY_SUN) == TASK_ADVANCED_RECURRENCE_DAY_SUN) {
						foundDate	= true;
					}
				} break;
				
				case 2:
				{	
					// Monday
					if ((daysSelected & TASK_ADVANCED_RECURRENCE_DAY_MON) == TASK_ADVANCED_RECURRENCE_DAY_MON) {
						foundDate	= true;
					}
				} break;
				
				case 3:
				{
					// Tuesday
					if ((daysSelected & TASK_ADVANCED_RECURRENCE_DAY_TUE) == TASK_ADVANCED_RECURRENCE_DAY_TUE) {
						foundDate	= true;
					}
				} break;
					
				case 4:
				{
					// Wednesday
					if ((daysSelected & TASK_ADVANCED_RECURRENCE_DAY_WED) == TASK_ADVANCED_RECURRENCE_DAY_WED) {
						foundDate	= true;
					}
				} break;
				
				case 5:
				{
					// Thursday
					if ((daysSelected & TASK_ADVANCED_RECURRENCE_DAY_THU) == TASK_ADVANCED_RECURRENCE_DAY_THU) {
						foundDate	= true;
					}
				} break;
				
				case 6:
				{
					// Friday
					if ((daysSelected & TASK_ADVANCED_RECURRENCE_DAY_FRI) == TASK_ADVANCED_RECURRENCE_DAY_FRI) {
						foundDate	= true;
					}
				} break;
				
				case 7:
				{
					// Saturday
					if ((daysSelected & TASK_ADVANCED_RECURRENCE_DAY_SAT) == TASK_ADVANCED_RECURRENCE_DAY_SAT) {
						foundDate	= true;
					}
				} break;
			}
		}
		
		// Now calendar should contain a date
		if (task.isProject( )) {
			task.project_due_date	= calendar.getTime();
			
			if (!task.hasProjectDueTime( )) {
			// Drop the time, ignored
				task.project_due_date			= APDate.normalizeDate(task.project_due_date);
			}
					
			offset					= (task.project_due_date.getTime() - oldTaskDueDate.getTime()) / 1000;
		} else {
			task.due_date	= calendar.getTime();
								
			if (!task.hasDueTime( )) {
			// Drop the time, ignored
				task.due_date			= APDate.normalizeDate(task.due_date);
			}
					
			offset					= (task.due_date.getTime() - oldTaskDueDate.getTime()) / 1000;
		}
		
		return offset;
	}
	
	// Processing for recurrence in any unknown form, there is no processing
	public static int processRecurrenceForTaskAdvancedUnknown(TodoTask task) {
		
		// An unknown pattern does not move the date; callers still clear the completion date, so
		// the task just reopens on its old date.
		return 0;
	}
	
	// Returns how many incomplete subtasks or taskitos the parent has for task view cell badges.
	// If overDueOnly is set to true only overdue subtasks are counted (checklists then return 0).
	public static int incompleteSubtaskCountForTask(TodoTask parentTask, Boolean overDueOnly) {
		
		int count	= 0;
		
		if (parentTask == null) {
			return count;
		}
		
		// Any parent that is not a project falls through to the taskito count, which returns 0
		// unless it is a checklist.
		if (!parentTask.isProject( )) {
			if (overDueOnly) {
				count	= 0;		// Checklists do not have due dates so no overdue count
			} else {
				count		= incompleteTaskitoCountForTask(parentTask);
			}
			return count;
		}
		
		// Compute due count of the children.
		StringBuilder theQueryBuilder = new StringBuilder( );
	
		theQueryBuilder.append("SELECT count(task_id) from tasks where ");
		
		String parentClause	= " parent_id=? ";
		
		theQueryBuilder.append(parentClause);
		theQueryBuilder.append(" AND (completion_date = 0 OR completion_date IS NULL) ");
		
		// Convert query to only return non-deleted tasks
		theQueryBuilder.append(" AND (deleted = 0  OR deleted IS NULL ) ");

		// overDueOnly applies the same date-only time-zone shift as taskCountOverdue.
		if (overDueOnly) {
			
			// Only count currently overdue subtasks
			Date now			= new Date( );
			long unixTimeNow	= now.getTime() / 1000;
			int tzOffset		= APDate.timeZoneOffset(null);
			String timeClause	= " + (CASE 1 WHEN ((flags & 1) = 1) THEN 0 ELSE (time_zone_offset - " + String.valueOf(tzOffset) + " + 43170) END))";
			
			theQueryBuilder.append(" AND (due_date > 0) AND ((due_date" + timeClause + " < " + String.valueOf(unixTimeNow) + ") ");
		}
		
		// Execute the statement
		SQLiteDatabase sql_db	= TodoDBHelper.sharedInstance().writeableDB();
		String theQuery			= theQueryBuilder.toString( );
		Cursor m_count 	= sql_db.rawQuery(theQuery, idArgs(parentTask.task_id));
		
		m_count.moveToFirst();
		count = m_count.getInt(0);
		m_count.close();
		
		return count;
	}
	
	// Returns how many incomplete taskitos the parent has.
	// Returns 0 unless the parent is a checklist task.
	public static int incompleteTaskitoCountForTask(TodoTask parentTask) {
		
		int count	= 0;
			
		if (parentTask == null) {
			return count;
		}
			
		if (!parentTask.isChecklist( )) {
			return count;
		}
		
		// Compute due count of the children.
		StringBuilder theQueryBuilder = new StringBuilder( );
		
		theQueryBuilder.append("SELECT count(taskito_id) from taskitos where ");
		
		String parentClause	= " parent_id=? ";
		theQueryBuilder.append(parentClause);
		
		theQueryBuilder.append(" AND (completion_date = 0 OR completion_date IS NULL) ");
		theQueryBuilder.append(" AND (deleted = 0  OR deleted IS NULL ) ");
		
		// Execute the statement
		SQLiteDatabase sql_db	= TodoDBHelper.sharedInstance().writeableDB();
		String theQuery			= theQueryBuilder.toString( );
		Cursor m_count 	= sql_db.rawQuery(theQuery, idArgs(parentTask.task_id));
		
		m_count.moveToFirst();
		count = m_count.getInt(0);
		m_count.close();
		
		return count;
	}

	public static Boolean removeAllSyncIds(SQLiteDatabase sql_db) {
		
		if (sql_db == null) {
			return false;
		}
		
		// Set up an update that sets all sync_ids to null and marks all tasks dirty
		ContentValues values = new ContentValues();
		values.putNull("sync_id");
		// Clearing every sync_id and marking every row dirty makes the next sync upload all tasks
		// as new.
		values.put("dirty", true);
		
		sql_db.update("tasks", values, null, null);

		return true;
	}
	
	// Deletes all tasks from the tasks table in the database
	public static Boolean removeAllTasks(SQLiteDatabase sql_db) {
		
		if (sql_db == null) {
			return false;
		}

		// All rows are deleted without the tag, taskito or notification cleanup that
		// removeTaskFromDatabase does.
		sql_db.delete("tasks", null, null);
		
		return true;
	}
}
