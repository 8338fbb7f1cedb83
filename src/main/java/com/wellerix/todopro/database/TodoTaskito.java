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

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.UUID;

/**
 * One row of the taskitos table held in memory; the public fields map one to one onto the table
 * columns.
 */
public class TodoTaskito extends TodoObject {
	/**
	 * Extra key that carries the item's taskito_id in the change broadcasts sent by the add,
	 * update and delete methods.
	 */
	public static final String TODO_TASKITO_ID  = "com.wellerix.todopro.TODO_TASKITO_ID";
	
	public String    name;
	public String    taskito_id;
	public String    parent_id;
	public String    sync_id;

	public Date      completion_date;
	public Date      mod_date;
	public Boolean   deleted;
	public Boolean   dirty;
	public int       sort_order;
	
	/**
	 * Items waiting for delayed completion, keyed by taskito_id so that a repeated request
	 * replaces the earlier entry. Every access locks on this table, because both callers and the
	 * completion Handler read and change it.
	 */
	private static Hashtable<String, TodoTaskito> _taskitosToComplete = new Hashtable<String, TodoTaskito>();	
	private static Timer                     _completeTaskitosTimer = null;

	/**
	 * A new item has no ids, no dates, is neither deleted nor dirty, and has sort_order 0;
	 * addTaskito assigns the taskito_id.
	 */
	public TodoTaskito() {
		super();
		name             = null;
		taskito_id       = null;
		parent_id        = null;
		sync_id          = null;

		completion_date  = null;
		mod_date         = null;
		deleted          = false;
		dirty            = false;
		sort_order       = 0;
	}
	
	/**
	 * Both ids and mod_date are cleared, so passing the copy to addTaskito creates a new row with
	 * a fresh UUID. completion_date is assigned rather than cloned, so both objects share the same
	 * Date instance.
	 */
	public TodoTaskito copy() {
		TodoTaskito newcopy = new TodoTaskito();
		
		newcopy.taskito_id 		= null;
		newcopy.sync_id    		= null;
		newcopy.name               = this.name;
		newcopy.parent_id          = this.parent_id;
		newcopy.completion_date    = this.completion_date;
		newcopy.mod_date           = null;
		newcopy.deleted            = this.deleted;
		newcopy.dirty              = this.dirty;
		newcopy.sort_order         = this.sort_order;
		
		return newcopy;
	}

	@Override
	public boolean equals(Object object){
		boolean result = false;
		if(object == this){
			result = true;
		}
		else if(!(object instanceof TodoTaskito)){
			result = false;
		}
		else{			
			final TodoTaskito comparedTask = (TodoTaskito) object;
			// Two items are equal only when their taskito_id strings match, so this object's
			// taskito_id must be set before equals or hashCode is called.
			result = taskito_id.equals(comparedTask.taskito_id);
		}
		return result;
	}
	
	@Override
	public int hashCode(){
		int result;
		final int PRIME = 47;
		result = PRIME;
		// The hash depends on taskito_id alone, which keeps it consistent with equals; the result
		// is 47 * 47 + taskito_id.hashCode().
		result = PRIME * result + taskito_id.hashCode();
		return result;
	}
	
	public static Cursor taskitosContainingText(String searchString) {
		Cursor mCursor = null;
		
		// A null or empty search string returns a null cursor rather than an empty one, so callers
		// must check for null.
		if (searchString == null || searchString.length() == 0) {
			
			return mCursor;
		}

		SQLiteDatabase mDb = TodoDBHelper.sharedInstance().writeableDB();
		
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append("taskito_id,parent_id,name,completion_date,mod_date,deleted,dirty,sync_id,sort_order");
		query.append(" from ");
		query.append("taskitos");
		query.append(" WHERE ");
		query.append("deleted = 0 ");

		// Every whitespace-separated word must appear somewhere in the name. For example, "buy
		// milk" adds name LIKE '%buy%' AND name LIKE '%milk%'. sqlEscapeString quotes each pattern
		// and escapes any single quotes inside it.
		String[] components = searchString.split("\\s+");
		for (int x=0; x < components.length; ++x) {
			query.append(" AND");
			query.append(" (name");
			query.append(" LIKE " + DatabaseUtils.sqlEscapeString("%" + components[x] + "%") + ")");
		}
		// completion_date!=0 evaluates to 0 for incomplete rows, so those come first. Completed
		// rows follow, newest first, and name breaks any ties.
		query.append(" ORDER BY completion_date!=0, completion_date DESC, name");

		String queryString = query.toString();
		mCursor = mDb.rawQuery(queryString, null);

		return mCursor;
	}
	
	public static Cursor allTaskitos(Boolean includeCompleted) {
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables("taskitos");
		String sort = null;
		SQLiteDatabase mDb = TodoDBHelper.sharedInstance().writeableDB();
		String where = null;
		// With completed items excluded, only rows whose completion_date is 0 are returned.
		// Deleted rows are not filtered out here, and the result has no set order.
		if (!includeCompleted) {
			where = "completion_date = 0";
		}
		Cursor mCursor = 
			sqlBuilder.query(mDb, 
				null, 
				where, 
				null,                           
				null,                          
				null,                          
				sort                           
		);

		return mCursor;	
	}
	
	public static Boolean hasDirtyTaskitos() {
		SQLiteDatabase mDb = TodoDBHelper.sharedInstance().writeableDB();
		// Uses the same filter as allDirtyTaskitos, so true here means that cursor will contain at
		// least one row.
		Cursor mCount = mDb.rawQuery("SELECT count(taskito_id) from taskitos where ( dirty > 0 ) AND ( parent_id IS NOT NULL ) ", null);
		mCount.moveToFirst();
		int count = mCount.getInt(0);
		mCount.close();

		if (count > 0) {
			return true;
		}
		
		return false;
	}
	
	public static Cursor allDirtyTaskitos() {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables("taskitos");
		String sort = null;
		SQLiteDatabase mDb = TodoDBHelper.sharedInstance().writeableDB();
		// Dirty rows without a parent_id are left out of the result.
		String where = "( dirty > 0 ) AND ( parent_id IS NOT NULL ) ";

		Cursor mCursor = 
			sqlBuilder.query(mDb, 
				null, 
				where, 
				null,                           
				null,                          
				null,                          
				sort                           
		);

		return mCursor;	
	}
	
	public static Cursor taskitosForParentTaskID(String taskId, Boolean includeCompleted) {
		SQLiteDatabase mDb = TodoDBHelper.sharedInstance().writeableDB();
		Cursor mCursor = null;
	
		if (taskId != null) {
			TodoTask parentTask = TodoTask.todoTaskForTaskId(taskId);
			if (parentTask != null) {
			
				// completion_date>0 evaluates to 0 for incomplete rows, so those sort first, then
				// by sort_order, then by name.
				String sortBy = " completion_date>0,sort_order,name";
				StringBuilder query = new StringBuilder();
				query.append("SELECT ");
				query.append("taskito_id,parent_id,name,completion_date,mod_date,deleted,dirty,sync_id,sort_order");
				query.append(" from ");
				query.append("taskitos");
				query.append(" WHERE ");
				query.append("(parent_id = ?)");
				// A NULL deleted value counts as not deleted.
				query.append(" AND (deleted = 0  OR deleted IS NULL ) ");
				if (!includeCompleted) {
					query.append(" AND (completion_date = 0 ) ");
				}
				else {
					Context context = TodoProApp.getContext();
					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
					// The preference holds a number of seconds. A setting of 86400, for example,
					// keeps incomplete items plus items completed in the last day. A value of 0 or
					// less adds no filter, so all completed items are shown, and a value that is
					// not a number makes parseInt throw.
					String stringValue = sharedPref.getString("CompletedTasksFilter", context.getString(R.string.two_weeks_value));
					int completedSetting = Integer.parseInt(stringValue);
					if (completedSetting > 0) {
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.SECOND, completedSetting * -1);
						Date lastWeekDate = cal.getTime();
						// The cutoff is turned into seconds so it can be compared with the stored
						// completion_date values.
						long lastWeekValue = lastWeekDate.getTime() / 1000;
						query.append(" AND ((completion_date = 0 ) OR (completion_date > " + String.valueOf(lastWeekValue) +" )) ");
					}
				}
				query.append(" ORDER BY ");
				query.append(sortBy);
				
				mCursor = mDb.rawQuery(query.toString(), new String[] { taskId });
			}
		}

		return mCursor;
	}
	
	public static TodoTaskito todoTaskitoForSyncId(String aSyncId) {
		if (aSyncId == null) { return null; }
		
		Cursor mCursor = null;
		TodoTaskito readtask = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		String sort = null;
		sqlBuilder.setTables("taskitos");
		SQLiteDatabase mDb = TodoDBHelper.sharedInstance().writeableDB();
		String where = "sync_id=?";
		mCursor = sqlBuilder.query(mDb, 
				null, 
				where, 
				new String[] { aSyncId },                           
				null,                          
				null,                          
				sort                           
		);
		// No matching row gives null, and when several rows match only the first is read.
		if (mCursor.getCount() < 1) {
			mCursor.close();
			return null;
		}
		
		mCursor.moveToPosition(0);
		
		readtask = taskitoFromCursor(mCursor);
		mCursor.close();
		
		return readtask;
   }
	
	public static TodoTaskito todoTaskitoForTaskId(String aTaskId) {
		if (aTaskId == null) { return null; }
		
		Cursor mCursor = null;
		TodoTaskito readtask = null;
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		String sort = null;
		sqlBuilder.setTables("taskitos");
		SQLiteDatabase mDb = TodoDBHelper.sharedInstance().writeableDB();
		String where = "taskito_id=?";
		mCursor = sqlBuilder.query(mDb, 
				null, 
				where, 
				new String[] { aTaskId },                           
				null,                          
				null,                          
				sort                           
		);
		if (mCursor.getCount() < 1) {
			mCursor.close();
			return null;
		}
		
		mCursor.moveToPosition(0);
		
		readtask = taskitoFromCursor(mCursor);
		mCursor.close();
		
		return readtask;
   }
	
	/**
	 * Fills every column except taskito_id, which the callers handle. Because mod_date is always
	 * set to now, every add, update or delete refreshes it.
	 */
	private static void fillTaskitoWithContentValues(TodoTaskito task, ContentValues values) {
		
		values.put("name", task.name);
		values.put("parent_id", task.parent_id);
		values.put("sync_id", task.sync_id);
		values.put("deleted", task.deleted);
		values.put("dirty", task.dirty);
		values.put("sort_order", task.sort_order);

		// Dates are stored as whole seconds since the epoch
		double compDate = 0;
		if (task.completion_date != null) {
			// The division is done on longs, so milliseconds are cut off before the value becomes
			// a double. For example, 1700000000123 ms is stored as 1700000000. A null completion
			// date is stored as 0, which the queries treat as incomplete.
			compDate = (task.completion_date.getTime() / 1000L);
		}
		values.put("completion_date", compDate);

		Date now = new Date();
		double nowDate = now.getTime() / 1000L;
		values.put("mod_date", nowDate);
	}
	
	public static Boolean addTaskito(TodoTaskito taskito, Boolean updateParent) {
		boolean didSave = false;
		
		SQLiteDatabase mDb = TodoDBHelper.sharedInstance().writeableDB();
		ContentValues newTaskItoValue = new ContentValues();
		// The generated id is written back into the caller's object, so the caller can use it
		// after the insert.
		if (taskito.taskito_id == null) {
			taskito.taskito_id = UUID.randomUUID().toString();
		}
		
		newTaskItoValue.put("taskito_id", taskito.taskito_id);
		fillTaskitoWithContentValues(taskito, newTaskItoValue);
	
		double result = mDb.insert("taskitos", null, newTaskItoValue);
		// insert returns -1 on failure, in which case the parent is not updated and no broadcast
		// is sent.
		if (result != -1) {
			didSave = true;

			if (updateParent) {
				TodoTask checktask = TodoTask.todoTaskForTaskId(taskito.parent_id);
				if (checktask != null) {
					TodoTask.updateTask(checktask, updateParent);
				}
			}
			
			// The change broadcast is sent only from the main thread, so writes made on other
			// threads send none.
			if (TodoProApp.isMainThread()) {
				Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
				intent.putExtra(TodoTaskito.TODO_TASKITO_ID, taskito.taskito_id);
				intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", TodoTask.TODO_TASKITO_CHANGE_ADD);
				LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
			}
		}

		return didSave;
	}
	
	public static Boolean updateTaskito(TodoTaskito taskito, Boolean updateParent) {
		/*
		 * Update Task item
		 */
		SQLiteDatabase mDb = TodoDBHelper.sharedInstance().writeableDB();
		ContentValues newTaskItoValue = new ContentValues();

		fillTaskitoWithContentValues(taskito, newTaskItoValue);

		String where = "taskito_id=?";
		int result = mDb.update("taskitos", 
				newTaskItoValue, 
				where, 
				new String[] { String.valueOf(taskito.taskito_id) });

		// Exactly one row must change. An unknown id (0 rows) returns false, and the parent update
		// and broadcast are skipped.
		if (result != 1) {
			return false;
		}
		
		if (updateParent) {
			TodoTask checktask = TodoTask.todoTaskForTaskId(taskito.parent_id);
			if (checktask != null) {
				TodoTask.updateTask(checktask, updateParent);
			}
		}
		
		if (TodoProApp.isMainThread()) {
			Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
			intent.putExtra(TodoTaskito.TODO_TASKITO_ID, taskito.taskito_id);
			intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", TodoTask.TODO_TASKITO_CHANGE_MOD);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
		}

		return true;
	}
	
	/**
	 * Soft delete: the row stays in the table but is marked deleted and dirty, so queries
	 * filtering on deleted = 0 hide it. Unlike add and update, the parent task is always re-saved
	 * after a successful delete.
	 */
	public static Boolean deleteTaskito(TodoTaskito taskito) {	
		taskito.deleted = true;
		taskito.dirty   = true;
		
		/*
		 * Update Task item
		 */
		SQLiteDatabase mDb = TodoDBHelper.sharedInstance().writeableDB();
		ContentValues newTaskItoValue = new ContentValues();
		
		fillTaskitoWithContentValues(taskito, newTaskItoValue);
		
		String where = "taskito_id=?";
		int result = mDb.update("taskitos", 
				newTaskItoValue, 
				where, 
				new String[] { String.valueOf(taskito.taskito_id) });
		if (result != 1) {
			return false;
		}

		TodoTask checktask = TodoTask.todoTaskForTaskId(taskito.parent_id);
		if (checktask != null) {
			TodoTask.updateTask(checktask, true);
		}
		
		if (TodoProApp.isMainThread()) {
			Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
			intent.putExtra(TodoTaskito.TODO_TASKITO_ID, taskito.taskito_id);
			intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", TodoTask.TODO_TASKITO_CHANGE_DEL);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
		}

		
		return true;
	}
	
	public static Boolean completeTaskWithDelay(TodoTaskito taskito, Boolean delayCompletion) {
		/*
		 * Set completed
		 */
		Date compDate = new Date();
		taskito.completion_date = compDate;
		taskito.dirty = true;

	    // On the delayed path the database write is deferred and true is returned at once; the
	    // Handler later calls this method again with no delay.
	    return  ((delayCompletion) ? addDelayedTaskito(taskito) : updateTaskito(taskito, true));
	}
	
	public static Boolean unCompleteTaskito(TodoTaskito taskito) {
		/*
		 * Remove from set for complete
		 */
		synchronized(_taskitosToComplete) {
			// Removing the item from the pending table first stops a queued delayed completion
			// from marking it complete again afterwards.
			if (_taskitosToComplete.containsKey(taskito.taskito_id)) {
				_taskitosToComplete.remove(taskito.taskito_id);
			}
		}
		
		/*
		 * Set uncompleted
		 */
		if(taskito.completion_date == null){
			return true;
		}
		taskito.completion_date = null;
		taskito.dirty		   = true;

		return updateTaskito(taskito, true);
   }
	
	/**
	 * Columns missing from the cursor leave the constructor defaults in place, so partial
	 * projections are accepted.
	 */
	public static TodoTaskito taskitoFromCursor(Cursor mCursor) {
		TodoTaskito returnTask = new TodoTaskito();
		int columnIndex = -1;
		
		columnIndex = mCursor.getColumnIndex("taskito_id");
		if (columnIndex != -1) { 
			returnTask.taskito_id = mCursor.getString(columnIndex);
		}
		
		columnIndex = mCursor.getColumnIndex("sync_id");
		if (columnIndex != -1) {
			returnTask.sync_id = mCursor.getString(columnIndex);
		}
		
		columnIndex = mCursor.getColumnIndex("parent_id");
		if (columnIndex != -1) {
			returnTask.parent_id = mCursor.getString(columnIndex);
		}
		
		columnIndex = mCursor.getColumnIndex("name");
		if (columnIndex != -1) {
			returnTask.name   = mCursor.getString(columnIndex);
		}

		columnIndex = mCursor.getColumnIndex("completion_date");
		if (columnIndex != -1) {
			double intVal = mCursor.getDouble(columnIndex);

			// Stored seconds are turned back into milliseconds; for example, 1700000000 becomes
			// 1700000000000. A value of 0 or below means the item is not completed.
			if (intVal > 0) {
				// correct from epoch to java date
				Date myDate = new Date();
				myDate.setTime((long)(intVal * 1000.0));
				returnTask.completion_date = myDate;
			}
			else {
				returnTask.completion_date = null;
			}
		}

		columnIndex = mCursor.getColumnIndex("mod_date");
		if (columnIndex != -1) {
			double intVal = mCursor.getDouble(columnIndex);
			// correct from epoch to java date
			Date myDate = new Date();
			// mod_date is always converted, so a stored 0 becomes the epoch date rather than null.
			myDate.setTime((long)(intVal * 1000.0));
			returnTask.mod_date = myDate;
		}
				
		columnIndex = mCursor.getColumnIndex("deleted");
		if (columnIndex != -1) {
			int intVal = mCursor.getInt(columnIndex);
			returnTask.deleted = (intVal != 0);
		}

		columnIndex = mCursor.getColumnIndex("dirty");
		if (columnIndex != -1) {
			int intVal = mCursor.getInt(columnIndex);
			returnTask.dirty = (intVal != 0);
		}
		
		columnIndex = mCursor.getColumnIndex("sort_order");
		if (columnIndex != -1) {
			int intVal = mCursor.getInt(columnIndex);
			returnTask.sort_order = intVal;
		} 
		
		return returnTask;
	}
	
	private static Boolean addDelayedTaskito(TodoTaskito taskito) {
		
		// Creates the shared Timer on the first delayed completion and cancels it on later calls.
		if (_completeTaskitosTimer != null) {
			_completeTaskitosTimer.cancel();
		}
		else {
			_completeTaskitosTimer = new Timer();
		}
		
		// Re-adding under the same key replaces any earlier pending object for the same item.
		synchronized(_taskitosToComplete) {
			if (_taskitosToComplete.containsKey(taskito.taskito_id)) {
				_taskitosToComplete.remove(taskito.taskito_id);
			}
			
			_taskitosToComplete.put(taskito.taskito_id, taskito);
		}
		
		// After the delay, complete every taskito still waiting in the set
		Handler completionHandler = new Handler() {
			@Override 
			public void handleMessage(Message msg) { 

				synchronized(_taskitosToComplete) {
					// Every pending item is completed, not only the one that queued this message.
					// The first message to run handles all pending items, and later messages find
					// the table empty.
					for (String key : _taskitosToComplete.keySet()) {
						TodoTaskito sub = _taskitosToComplete.get(key);
						if (sub != null) {
							// Passing false writes straight to the database and updates the parent
							// task.
							TodoTaskito.completeTaskWithDelay(sub, false);
						}
					}
					// Clearing happens inside the same lock as the loop, so items added meanwhile
					// are not lost between the loop and the clear.
					_taskitosToComplete.clear();	
				}
			}
		};

		Message msg = new Message();
		msg.obj = taskito;
		// Each call queues its own message to run 1500 ms later.
		completionHandler.sendMessageDelayed(msg , 1500);

		return true;
	}
	
	/**
	 * Clears sync_id on every row and marks each row dirty, so all items look unsynced. True is
	 * returned without checking how many rows changed.
	 */
	public static Boolean removeAllSyncIds(SQLiteDatabase db) {
		if (db == null) {
			return false;
		}
		
		ContentValues newTaskValue = new ContentValues();    
		newTaskValue.putNull("sync_id");
		newTaskValue.put("dirty", true);				
		db.update("taskitos", newTaskValue, null, null);	
		return true;
	}
	
	public static Boolean removeAllTaskitos(SQLiteDatabase db) {
		if (db == null) {
			return false;
		}
		
		// Removes every row for real, unlike deleteTaskito, which keeps the row and only marks it
		// deleted.
		db.delete("taskitos", null, null);
		return true;
	}
}
