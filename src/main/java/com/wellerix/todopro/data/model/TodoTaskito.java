package com.wellerix.todopro.data.model;

import android.annotation.SuppressLint;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;

public class TodoTaskito extends TodoObject {

	/**
	 * Extra key under which the change broadcasts carry the affected taskito_id.
	 */
	public static final String TODO_TASKITO_ID = "com.wellerix.todopro.TODO_TASKITO_ID";

	public String name;
	public String taskito_id;
	public String parent_id;
	public String sync_id;
	/**
	 * Null means not completed; the table stores that case as 0 and any other value as whole
	 * seconds since the epoch.
	 */
	public Date completion_date;
	public Date mod_date;
	/**
	 * deleted is a soft-delete flag: deleted rows stay in the table but are filtered out of the
	 * parent and text queries.
	 */
	public Boolean deleted;
	/**
	 * dirty marks a row that the sync queries still have to submit.
	 */
	public Boolean dirty;
	public int sort_order;

	public TodoTaskito() {
		super();

		name = null;
		taskito_id = null;
		parent_id = null;
		sync_id = null;
		completion_date = null;
		mod_date = null;
		deleted = false;
		dirty = false;
		sort_order = 0;
	}

	/**
	 * Taskitos waiting for delayed completion, keyed by taskito_id, so queuing the same taskito
	 * again replaces its earlier entry; access is guarded by synchronizing on the map itself.
	 */
	private static Hashtable<String, TodoTaskito> _taskitosToComplete = new Hashtable<String, TodoTaskito>();
	private static Timer _completeTaskitosTimer = null;

	public static Cursor taskitosContainingText(String text) {
		Cursor cursor = null;
		
		// A null or empty search returns a null cursor rather than one that matches everything.
		if (text == null || text.length() == 0) {
			return cursor;
		}
		
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

		StringBuilder query = new StringBuilder("SELECT ");
		query.append("taskito_id,parent_id,name,completion_date,mod_date,deleted,dirty,sync_id,sort_order");

		query.append(" from ");
		query.append("taskitos");

		query.append(" WHERE ");
		query.append("deleted = 0 ");
		
		// Each whitespace-separated word must appear somewhere in the name, so "buy milk" adds two
		// ANDed LIKE clauses. Each term is escaped with sqlEscapeString before it is concatenated
		// into the SQL. Leading whitespace yields an empty first word, whose "%%" pattern matches
		// any non-null name.
		String[] componentWords = text.split("\\s+");
		for (int i = 0; i < componentWords.length; i++) {
			query.append(" AND");

			String componentWord = componentWords[i];
			String likeTerm = DatabaseUtils.sqlEscapeString("%" + componentWord + "%");
			query.append(" (name LIKE " +likeTerm + ")");
		}

		// completion_date!=0 is 0 for incomplete rows and 1 for completed rows, so incomplete rows
		// come first, then the most recently completed, then rows by name.
		query.append(" ORDER BY completion_date!=0, completion_date DESC, name");

		cursor = db.rawQuery(query.toString(), null);

		return cursor;
	}
	
	public static Cursor allTaskitos(Boolean includeCompleted) {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("taskitos");

		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		// A null projection returns every column. Excluding completed rows relies on incomplete
		// rows being stored with completion_date 0.
		Cursor cursor = builder.query(db, null, (!includeCompleted) ? "completion_date = 0" : null, null, null, null, null);
		return cursor;
	}

	public static Boolean hasTaskitosToSubmit() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		// Counts rows that are dirty and attached to a parent; this is the same condition
		// allTaskitosPendingSync uses, so it reports whether that cursor would be non-empty.
		String query = "SELECT count(taskito_id) from " + "taskitos"
				+ " where ( dirty > 0 ) AND ( parent_id IS NOT NULL ) ";

		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();
		return cnt > 0 ? true : false;
	}

	public static Cursor allTaskitosPendingSync() {

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("taskitos");

		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		Cursor cursor = builder.query(db, null, "( dirty > 0 ) AND ( parent_id IS NOT NULL ) ", null, null, null, null);
		return cursor;
	}

	/*
	 * Given a parent_id, return a cursor pointing to all taskitos for that task, incomplete ones first, then by sort order
	 */

	public static Cursor taskitosForParentTaskID(String parent_id, Boolean includeCompleted) {

		// Returns null when parent_id is null or no parent task exists for it, so callers must
		// null-check the cursor. The caller owns the cursor and must close it. Rows whose deleted
		// column is NULL count as not deleted.
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		Cursor cursor = null;

		if (parent_id == null)
			return null;

		TodoTask task = TodoTask.todoTaskForTaskId(parent_id);
		if (task == null)
			return null;

		StringBuilder query = new StringBuilder("SELECT ");
		query.append("taskito_id,parent_id,name,completion_date,mod_date,deleted,dirty,sync_id,sort_order");

		query.append(" from ");
		query.append("taskitos");

		query.append(" WHERE ");
		query.append("(parent_id = " + DatabaseUtils.sqlEscapeString(parent_id) + ")" );
		query.append(" AND (deleted = 0  OR deleted IS NULL ) " );

		if (!includeCompleted) {
			query.append(" AND (completion_date = 0 ) ");
		} else {

			// Check the preferences to see what limit has been set for completed items.
			Context context = TodoApp.getContext();
			// The preference holds a number of seconds as a string, with the default taken from a
			// string resource; a non-numeric value makes parseInt throw NumberFormatException.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			String twoWeeks = context.getString(R.string.two_weeks_value);
			int completedInterval = Integer.parseInt(settings.getString("CompletedTasksFilter", twoWeeks));

			// Only a positive interval limits completed rows. For example, with 3600 the query
			// keeps incomplete rows plus rows completed in the last hour, which means
			// completion_date greater than the current time in seconds minus 3600. A value of 0 or
			// below shows every completed row.
			if (completedInterval > 0) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, completedInterval * -1);
				long secs = cal.getTime().getTime() / 1000L;
				query.append(" AND ((completion_date = 0 ) OR (completion_date > " + secs + " )) " );
			}
		}

		query.append(" ORDER BY ");
		// completion_date>0 evaluates to 0 for incomplete rows, so they sort ahead of completed
		// ones, and sort_order orders the rows within each group.
		query.append(" completion_date>0,sort_order");

		cursor = db.rawQuery(query.toString(), null);

		return cursor;
	}

	/*
	 * Returns a todoTaskito for a given sync_id
	 */

	public static TodoTaskito todoTaskitoForSyncId(String syncId) {
		// Looks up a row by its sync_id, converts only the first match and closes the cursor on
		// both paths; returns null for a null ID or when no row matches.
		TodoTaskito taskito = null;
		if (syncId == null)
			return null;

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("taskitos");

		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

		Cursor cursor = builder.query(db, null, "sync_id=" + DatabaseUtils.sqlEscapeString(syncId), null, null, null, null);
		if (cursor.getCount() < 1) {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			return null;
		}

		cursor.moveToPosition(0);
		taskito = taskitoFromCursor(cursor);
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return taskito;
	}

	/*
	 * Returns a todoTaskito for a given taskito_id
	 */

	public static TodoTaskito todoTaskitoForTaskId(String taskId) {
		TodoTaskito taskito = null;
		if (taskId == null)
			return null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("taskitos");

		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

		Cursor cursor = builder.query(db, null, "taskito_id=" + DatabaseUtils.sqlEscapeString(taskId), null, null, null, null);
		if (cursor.getCount() < 1) {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			return null;
		}

		cursor.moveToPosition(0);
		taskito = taskitoFromCursor(cursor);
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return taskito;
	}

	/* 
	 * Returns an array of TodoTaskito's for a parent task
	 * 
	 */

	public static TodoTaskito[] getTaskitosForParentTaskID(String parentTaskId, Boolean showCompleted) {

		// Returns null when the parent has no matching rows, because listsFromCursor returns null
		// for an empty cursor. When completed items are included, the second query already returns
		// the incomplete rows first, so its result alone is the full ordered list.
		TodoTaskito[] taskitos = null;

		// Get the incomplete taskitos
		Cursor cursorIncomplete = taskitosForParentTaskID(parentTaskId, false);

		if (!showCompleted) {
			taskitos = listsFromCursor(cursorIncomplete);

			if (cursorIncomplete != null && !cursorIncomplete.isClosed())
				cursorIncomplete.close();
			return taskitos;
		}

		// Include the completed taskitos
		Cursor cursorComplete = taskitosForParentTaskID(parentTaskId, true);
		taskitos = listsFromCursor(cursorComplete);

		if (cursorIncomplete != null && !cursorIncomplete.isClosed())
			cursorIncomplete.close();
		if (cursorComplete != null && !cursorComplete.isClosed())
			cursorComplete.close();
		return taskitos;
	}

	/*
	 * Private method to fill an ContentValues object with the properties from a todoTaskito object.
	 */

	private static void fillTaskitoWithContentValues(TodoTaskito taskito, ContentValues initialValues) {

		// Assign values for each row.
		initialValues.put("name", taskito.name);
		// Writes every column except taskito_id, which lets the same values serve both insert and
		// update without changing the key. sync_id, deleted and dirty are written as they are on
		// the object.
		initialValues.put("parent_id", taskito.parent_id);
		initialValues.put("sync_id", taskito.sync_id);
		initialValues.put("deleted", taskito.deleted);
		initialValues.put("dirty", taskito.dirty);
		initialValues.put("sort_order", taskito.sort_order);

		double completionDate = 0.0;
		if (taskito.completion_date != null) {
			// The millisecond count is divided as a long before widening to double, so 5,250 ms is
			// stored as 5.0 and sub-second precision is dropped.
			completionDate = taskito.completion_date.getTime() / 1000L;
		}

		initialValues.put("completion_date", completionDate);

		// mod_date is always the time of this write; any mod_date already on the object is
		// ignored.
		Date mod_date = new Date();

		double mod_secs = mod_date.getTime() / 1000L;
		initialValues.put("mod_date", mod_secs);

	}

	/*
	 * Adds a todoTaskito to the database
	 */

	public static Boolean addTaskito(TodoTaskito taskito, Boolean updateParent) {
		// A missing taskito_id is replaced with a random UUID, and the caller's object is updated
		// so it can see the new ID. db.insert returns -1 on failure, and in that case the method
		// returns false before the parent update or the broadcast.
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

		ContentValues initialValues = new ContentValues();
		if (taskito.taskito_id == null) {
			taskito.taskito_id = java.util.UUID.randomUUID().toString();
		}
		initialValues.put("taskito_id", taskito.taskito_id);

		fillTaskitoWithContentValues(taskito, initialValues);

		if (db.insert("taskitos", null, initialValues) < 0)
			return false;

		if (updateParent) {
			// Have the parent task update itself
			TodoTask parentTask = TodoTask.todoTaskForTaskId(taskito.parent_id);
			if (parentTask != null) {
				TodoTask.updateTask(parentTask, updateParent);
			}
		}

		taskito.dirty = true;

		// Notify listeners
		if (TodoApp.isMainThread()) {
			Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
			intent.putExtra(TODO_TASKITO_ID, taskito.taskito_id);
			// The change type tells listeners what happened: 4 for add, 5 for update, 6 for
			// delete.
			intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 4);
			LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent);
		}

		return true;
	}

	/*
	 * Updates a todoTaskito in the database
	 */

	public static Boolean updateTaskito(TodoTaskito taskito, Boolean updateParent) {
		// A null sync_id would overwrite the stored one, because fillTaskitoWithContentValues
		// writes that column, so it is first reloaded from the existing row. The row must already
		// exist, because the lookup result is dereferenced directly.
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

		if (taskito.sync_id == null) {
			taskito.sync_id = todoTaskitoForTaskId(taskito.taskito_id).sync_id;
		}

		ContentValues updateValues = new ContentValues();

		fillTaskitoWithContentValues(taskito, updateValues);

		String where = "taskito_id=" + DatabaseUtils.sqlEscapeString(taskito.taskito_id);

		// Success requires exactly one updated row; 0 means no row has this taskito_id.
		if (db.update("taskitos", updateValues, where, null) != 1) {
			return false;
		}

		if (updateParent) {
			// Have the parent task update itself
			TodoTask parentTask = TodoTask.todoTaskForTaskId(taskito.parent_id);
			if (parentTask != null) {
				TodoTask.updateTask(parentTask, updateParent);
			}
		}

		// Notify listeners
		if (TodoApp.isMainThread()) {
			Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
			intent.putExtra(TODO_TASKITO_ID, taskito.taskito_id);
			intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 5);
			LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent);
		}

		return true;
	}

	/*
	 * Marks a todoTaskito as deleted in the database
	 */

	public static Boolean deleteTaskito(TodoTaskito taskito) {

		// Soft delete: the row stays with deleted and dirty set so the pending-sync query still
		// picks it up. The parent task is always refreshed, and unlike add and update there is no
		// flag to skip that.
		if (taskito.sync_id == null) {
			taskito.sync_id = todoTaskitoForTaskId(taskito.taskito_id).sync_id;
		}
		taskito.deleted = true;
		taskito.dirty = true;

		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

		ContentValues updateValues = new ContentValues();
		fillTaskitoWithContentValues(taskito, updateValues);
		String where = "taskito_id=" + DatabaseUtils.sqlEscapeString(taskito.taskito_id);

		if (db.update("taskitos", updateValues, where, null) != 1) {
			return false;
		}

		// Have the parent task update itself
		TodoTask parentTask = TodoTask.todoTaskForTaskId(taskito.parent_id);
		if (parentTask != null) {
			TodoTask.updateTask(parentTask, true);
		}

		if (TodoApp.isMainThread()) {
			Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
			intent.putExtra(TODO_TASKITO_ID, taskito.taskito_id);
			intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 6);
			LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent);
		}
		return true;
	}

	/*
	 * Sets a todoTaskito to completed status
	 */
	public static Boolean completeTaskWithDelay(TodoTaskito taskito, Boolean delay) {
		// Completion time is stamped before branching. With delay the write is deferred through
		// addDelayedTaskito; otherwise it is written immediately and the parent is updated.
		taskito.completion_date = new Date();
		taskito.dirty = true;

		if (delay) {
			return addDelayedTaskito(taskito);
		}

		return updateTaskito(taskito, true);
	}

	/*
	 * Sets a todoTaskito to completed status
	 */
	
	public static Boolean completeTaskitoNow(TodoTaskito taskito) {
		// Marks the object dirty, then hands it to completeTaskitoOnDate with the current time.
		Boolean rc = true;
		taskito.dirty = true;
		Date date = new Date();
		rc = completeTaskitoOnDate(taskito, date);
		return rc;
	}


	/*
	 * Sets a todoTaskito to completed status
	 */

	private static boolean completeTaskitoOnDate(TodoTaskito taskito, Date completionDate) {

		taskito.completion_date = new Date();

		updateTaskito(taskito, true);

		return updateTaskito(taskito, true);
	}

	/*
	 * Remove completed status
	 */

	public static Boolean unCompleteTaskito(TodoTaskito taskito) {

		// Drops any pending delayed completion first so the queued handler cannot re-complete the
		// taskito after this call. An already-incomplete taskito returns true without touching the
		// database.
		synchronized (_taskitosToComplete) {
			if (_taskitosToComplete.containsKey(taskito.taskito_id))
				_taskitosToComplete.remove(taskito.taskito_id);
		}

		if (taskito.completion_date == null)
			return true;

		taskito.completion_date = null;
		taskito.dirty = true;

		return updateTaskito(taskito, true);
	}

	/*
	 * Create a local TodoTaskito object from a Cursor that is pointing to a database record
	 */

	public static TodoTaskito taskitoFromCursor(Cursor cursor) {

		// Columns missing from the cursor are skipped, so those fields keep the constructor
		// defaults: null, false or 0.
		TodoTaskito taskito = new TodoTaskito();

		int index = cursor.getColumnIndex("taskito_id");
		if (index != -1)
			taskito.taskito_id = cursor.getString(index);

		index = cursor.getColumnIndex("sync_id");
		if (index != -1)
			taskito.sync_id = cursor.getString(index);

		index = cursor.getColumnIndex("parent_id");
		if (index != -1)
			taskito.parent_id = cursor.getString(index);

		index = cursor.getColumnIndex("name");
		if (index != -1)
			taskito.name = cursor.getString(index);

		index = cursor.getColumnIndex("completion_date");
		if (index != -1) {
			double sec = cursor.getDouble(index);
			// Stored seconds are turned back into milliseconds, so 5.5 becomes 5,500 ms. A value
			// of 0 or less means not completed and gives null.
			if (sec > 0.0) {
				Date date = new Date();
				date.setTime((long) (sec * 1000.0));
				taskito.completion_date = date;
			}
			else
				taskito.completion_date = null;
		}

		//  Modification date
		int mod_date_index = cursor.getColumnIndex("mod_date");
		// Unlike completion_date, mod_date is converted even when it is 0, which gives a Date at
		// the epoch rather than null.
		if (mod_date_index != -1) {
			double sec = cursor.getDouble(mod_date_index);
			Date date = new Date();
			date.setTime((long) (sec * 1000.0));
			taskito.mod_date = date;
		}

		index = cursor.getColumnIndex("deleted");
		if (index != -1)
			taskito.deleted = (cursor.getInt(index) == 0) ? false : true;

		index = cursor.getColumnIndex("dirty");
		if (index != -1)
			taskito.dirty = (cursor.getInt(index) == 0) ? false : true;

		index = cursor.getColumnIndex("sort_order");
		if (index != -1)
			taskito.sort_order = cursor.getInt(index);

		return taskito;

	}

	/*
	 * 	Add a todoTaskito to the delay list
	 */

	private static Boolean addDelayedTaskito(TodoTaskito taskito) {

		if (_completeTaskitosTimer != null) {
			_completeTaskitosTimer.cancel();
		} else {
			_completeTaskitosTimer = new Timer();
		}

		// The taskito is keyed by its ID, so queuing it twice leaves only the latest object.
		synchronized (_taskitosToComplete) {
			if (_taskitosToComplete.containsKey(taskito.taskito_id))
				_taskitosToComplete.remove(taskito.taskito_id);
			_taskitosToComplete.put(taskito.taskito_id, taskito);
		}

		// The no-argument Handler binds to the calling thread's Looper, so this must be called on
		// a thread that has one, and the completions later run on that thread.
		@SuppressLint("HandlerLeak") Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				synchronized (_taskitosToComplete) {

					// Each queued message completes every taskito still in the map and then clears
					// it. If three taskitos are queued 500 ms apart, the first message completes
					// all three at 1500 ms, and the later two messages find an empty map.
					// Completing with delay false writes immediately instead of re-queuing.
					for (String key : _taskitosToComplete.keySet()) {
						TodoTaskito taskitoInner = _taskitosToComplete.get(key);
						if (taskitoInner != null) {
							completeTaskWithDelay(taskitoInner, false);
						}
					}
					_taskitosToComplete.clear();
				}
			}
		};

		Message msg = new Message();
		msg.obj = taskito;
		handler.sendMessageDelayed(msg, 1500);
		return true;
	}

	/*
	 *	Remove all sync_id's and dirty set to true
	 */

	public static Boolean removeAllSyncIds(SQLiteDatabase db) {
		// Clearing every sync_id and marking every row dirty makes the next sync treat all
		// taskitos as unsent. Returns false only for a null database.
		if (db == null)
			return false;

		ContentValues cv = new ContentValues();
		cv.putNull("sync_id");
		cv.put("dirty", true);

		db.update("taskitos", cv, null, null);

		return true;
	}

	/**
	 * Returns null, not an empty array, for a null or empty cursor. It does not close the cursor,
	 * which stays with the caller.
	 */
	public static TodoTaskito[] listsFromCursor(Cursor cursor) {

		TodoTaskito[] taskitos = null;

		if (cursor == null)
			return null;

		int cnt = cursor.getCount();

		if (cnt < 1)
			return null;

		taskitos = new TodoTaskito[cnt];
		for (int i = 0; i < cnt; i++) {
			cursor.moveToPosition(i);
			taskitos[i] = taskitoFromCursor(cursor);
		}
		return taskitos;
	}

	/**
	 * Concatenates the two result sets, incomplete rows first: with 2 incomplete and 3 complete
	 * rows, indices 0–1 come from the first cursor and 2–4 from the second. Both cursors must be
	 * non-null, and it returns null when both are empty.
	 */
	public static TodoTaskito[] arrayFromTwoCursors(Cursor cursorIncomplete, Cursor cursorComplete) {

		TodoTaskito[] taskitos = null;

		int cntIncomplete = cursorIncomplete.getCount();
		int cntComplete = cursorComplete.getCount();
		int cnt = cntIncomplete + cntComplete;

		if (cnt < 1)
			return null;

		taskitos = new TodoTaskito[cnt];
		for (int i = 0; i < cntIncomplete; i++) {
			cursorIncomplete.moveToPosition(i);
			taskitos[i] = taskitoFromCursor(cursorIncomplete);
		}

		for (int i = 0; i < cntComplete; i++) {
			cursorComplete.moveToPosition(i);
			taskitos[cntIncomplete + i] = taskitoFromCursor(cursorComplete);
		}

		return taskitos;
	}

	/**
	 * Hard-deletes every row in the table, including rows not yet synced; returns false only for a
	 * null database.
	 */
	public static Boolean removeAllTaskitos(SQLiteDatabase db) {
		if (db == null)
			return false;

		db.delete("taskitos", null, null);

		return true;
	}



	/**
	 * Clears taskito_id, sync_id and mod_date so the copy can be stored as a new row, where
	 * addTaskito will assign a fresh UUID. completion_date refers to the same Date object as the
	 * original.
	 */
	public TodoTaskito copy() {

		TodoTaskito copyObj = new TodoTaskito();

		copyObj.taskito_id = null;
		copyObj.sync_id = null;
		copyObj.name = this.name;
		copyObj.parent_id = this.parent_id;
		copyObj.completion_date = this.completion_date;

		copyObj.mod_date = null;
		copyObj.deleted = this.deleted;
		copyObj.dirty = this.dirty;
		copyObj.sort_order = this.sort_order;

		return copyObj;
	}

	/**
	 * Identity is taskito_id alone, so two objects with different field values but the same ID are
	 * equal. Both equals and hashCode require taskito_id to be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof TodoTaskito))
			return false;

		TodoTaskito otherTodoTaskito = (TodoTaskito) o;
		return taskito_id.equals(otherTodoTaskito.taskito_id);
	}

	@Override
	public int hashCode() {
		int hash = 47;
		hash = 47 * hash + taskito_id.hashCode();
		return hash;
	}

	public Boolean isComplete() {
		return (this.completion_date != null);
	}

}
