/*
 * Builds and runs raw SQLite queries over the tasks table for task list screens, returning an open
 * Cursor that the caller must close. Each query method assembles a WHERE clause from the same
 * pieces: a not-deleted test, optional smart-list SQL, subtask visibility (read from the
 * FocusListSubtasks preference only for the focus list), and a completion-date window taken from
 * preferences. It then adds list, user, context and tag fragments from other classes, plus a NOT
 * IN list of excluded ids bound as ? arguments. The methods differ mainly in their ORDER BY keys,
 * while subTasksForParentTaskID instead filters on one parent id and picks its order from a
 * sort-type code.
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
import com.wellerix.todopro.data.local.table.TaskTable;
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

public class TodoTask extends TodoObject {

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
						Calendar cal2 = Calendar.getInstance();
						// Moving the calendar back by the filter seconds gives the cutoff, e.g.
						// 86,400 keeps tasks completed within the last day.
						cal2.add(Calendar.SECOND, completedFilterSec*-1);
						Date lastTwoWeeks = cal2.getTime();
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
					Calendar cal2 = Calendar.getInstance();
					cal2.add(Calendar.SECOND, completedFilterSec*-1);

					Date lastTwoWeeks = cal2.getTime();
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
					Calendar cal2 = Calendar.getInstance();
					cal2.add(Calendar.SECOND, completedFilterSec*-1);

					Date lastTwoWeeks = cal2.getTime();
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
				Calendar cal2 = Calendar.getInstance();
				cal2.add(Calendar.SECOND, completedFilterSec*-1);

				Date lastTwoWeeks = cal2.getTime();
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

}
