package com.wellerix.todopro.database;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.utils.APDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 *
 * The TodoList class is a model class for list records in the database. The underlying tables use
 * SQLite. The class TodoDBHelper is used to access the actual database.
 *
 * The TodoList class makes use of a few other classes to define "magic" lists that are built into
 * the app. The special lists are defined by the classes TodoListAll (all tasks), TodoListFocus,
 * TodoListStarred (all starred items), and TodoListInbox (items without a list)
 */

public class TodoList
{
	/**
	 * Stored in the deleted column; deleteList sets it so the row stays in the table but is
	 * skipped by queries that exclude deleted lists.
	 */
	public Boolean deleted = false;
	/**
	 * Stored in the dirty column; hasDirtyListsModifiedBeforeDate counts rows where it is set, and
	 * removeAllSyncIds sets it on every row.
	 */
	public Boolean dirty = false;
	
	/**
	 * Matched against the list_id column; addList fills in a random UUID when it is null, while
	 * the built-in lists carry fixed ids.
	 */
	public String list_id = null;
	public String name = null;
	/**
	 * Filled from the seconds value in the mod_date column; the writers ignore this field and
	 * store the current time instead.
	 */
	public Date mod_date = null;
	public String sync_id = null;
	public String color = null;
	
	/**
	 * -1 means the cached count has not been computed; nothing in this class assigns these fields.
	 */
	public int cachedSubtaskCount = -1;
	public int cachedOverdueSubtaskCount = -1;

	/**
	 * Ordinary lists answer false; the built-in lists override it, and removeListFromDatabase
	 * refuses any list that answers true.
	 */
	public Boolean isSpecialItem()
	{
		return false;
	}
	
	/**
	 * ALL_LIST_FILTER is the preference key whose value lists, separated by ':', the ids of lists
	 * to hide from the All list.
	 */
	public static final String ALL_LIST_FILTER = "AllListFilter";
	public static final String FOCUS_LIST_FILTER = "FocusListFilter";
	
	//Create an intent to send changes to the list for broadcast with the localBroadcastManager
	public static final String TODO_LIST_CHANGE_INTENT = "com.wellerix.todopro.TODO_LIST_CHANGE_INTENT";
	public static final String TODO_LIST_CHANGE_TYPE = "com.wellerix.todopro.TODO_LIST_CHANGE_TYPE";
	public static final String TODO_LIST_ID = "com.wellerix.todopro.TODO_LIST_ID";
	
	public static final int TODO_LIST_CHANGE_ADD = 1;
	public static final int TODO_LIST_CHANGE_MOD = 2;
	public static final int TODO_LIST_CHANGE_DEL  = 3;

	
	//A static method to find a list record from a sync_id
	public static TodoList todoListForSyncId(String syncId)
	{
		// A null sync id returns null without opening a query.
		if(syncId == null)
			return null;
		TodoList todoList = null;

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("lists");
		
		final SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		String selection = "sync_id=?";
		Cursor cursor = builder.query(db, null, selection , new String[] { syncId }, null, null, null);
		// No match returns null; if several rows share the sync id, only the first row the cursor
		// returns is used.
		if(cursor.getCount() < 1)
		{
			cursor.close();
			return null;
		}

		cursor.moveToPosition(0);
		
		todoList = todoListFromCursor(cursor);
			
		cursor.close();
		return todoList;
		
	}
	
	//Get a static list for a list_id
	public static TodoList todoListForListId(String listId)
	{
		if(listId == null)
		{
			return null;
		}
		TodoList todoList = null;
		
		// Built-in lists are answered by their fixed ids and never read from the table.
		if(listId.equals(TodoListAll.ALL_LIST_ID))
		{
			return TodoListAll.sharedInstance();
		}
		else if(listId.equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED"))
		{
			return TodoListInbox.sharedInstance();
		}
		else if(listId.equals("9F6338F5-94C7-4B04-8E24-8F829STARRED"))
		{
			return TodoListStarred.sharedInstance();
		}
		else if(listId.equals("9F6338F5-94C7-4B04-8E24-8F829E3FOCUS"))
		{
			return TodoListFocus.sharedInstance();
		}
		
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("lists");
		
		final SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		String selection = "list_id=?";
		Cursor cursor = builder.query(db, null, selection , new String[] { listId }, null, null, null);
		// An unknown id returns null after closing the cursor.
		if(cursor.getCount() < 1)
		{
			cursor.close();
			return null;
		}
		
		cursor.moveToPosition(0);
		
		todoList = todoListFromCursor(cursor);
		cursor.close();
		return todoList;
	}
	
	//Get a cursor to the list records
	public static Cursor allLists(boolean includeDeleted, boolean includeSpecialLists)
	{
		// The caller owns the returned cursor and must close it; rows come back unsorted.
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("lists");
		
		final SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		String selection = null;
		if(!includeDeleted)
		{
			// Without includeDeleted, only rows whose deleted column is 0 are returned.
			selection = "deleted = 0";
		}
				
		Cursor cursor = builder.query(db, null, selection , null, null, null, null);
        return cursor;
	}
		
	//Get an array of all of the lists in the database
	public static TodoList[] getAllLists(boolean includeDeleted, boolean includeSpecialLists)
	{
		//Connect to the database
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// Sorting by name makes the table rows appear alphabetically after the built-in entries in
		// the array.
		String sortOrder = " name";
		builder.setTables("lists");
		
		final SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		//Query for the lists
		String selection = null;
		if(!includeDeleted)
		{
			selection = "deleted = 0";
		}
				
		Cursor cursor = builder.query(db, null, selection , null, null, null, sortOrder);
		
		//Drop them in an array based on the query results
		TodoList[] theList = arrayFromCursor(cursor, includeSpecialLists);
		cursor.close();
		
		return theList;
	}

	/**
	 * True when at least one dirty list exists; a non-null aDate further limits the count to lists
	 * whose mod_date is earlier than it, and null counts every dirty list.
	 */
	public static Boolean hasDirtyListsModifiedBeforeDate(Date aDate)
	{
		final SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		StringBuilder query = new StringBuilder();
		query.append("SELECT count(");
        query.append("list_id");
        query.append(") from ");
        query.append("lists");
        query.append(" where ");
        query.append("(dirty > 0 )");
        if(aDate != null)
        {
        	// mod_date is stored in seconds, so milliseconds are divided by 1000, e.g.
        	// 1700000000123 ms becomes 1700000000.
        	long unixTime = aDate.getTime() / 1000;
        	query.append("AND (");
            query.append("mod_date");
            query.append(" < ");
            query.append(String.valueOf(unixTime));
            query.append(") ");
        }
		
        String theQuery = query.toString();
        Cursor c = db.rawQuery(theQuery, null);
		
        // count() always yields exactly one row, so reading column 0 after moveToFirst is valid
        // even when nothing matches.
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
		
        if(count > 0)
        	return true;
        else
        	return false;
		
	}
	
	//Add a list
	public static Boolean addList(TodoList list)
	{
		//Connect to the database
		final SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		//Collect all of our values into key-value pairs
		ContentValues values = new ContentValues();
		
		// Whole seconds of the current time, replacing whatever mod_date the list object holds.
		Date modDate = new Date();
		long mod_date = modDate.getTime() / 1000;
	
		// The generated id is written onto the caller's object, so it is available for the
		// broadcast and to the caller after the insert.
		if(list.list_id == null)
			list.list_id = UUID.randomUUID().toString();

		values.put("list_id", list.list_id);
		values.put("name", list.name);
		values.put("sync_id", list.sync_id);
		values.put("deleted", list.deleted);
		values.put("dirty", list.dirty);
		values.put("color", list.color);
		values.put("mod_date", mod_date);
		
		long rowInserted =  db.insert("lists", null, values);
		// insert returns -1 on failure; only a successful insert made on the main thread sends the
		// ADD broadcast, so background inserts notify no listener.
		if(TodoProApp.isMainThread() && rowInserted != -1)
		{
			Intent message = new Intent(TODO_LIST_CHANGE_INTENT);
			message.putExtra(TODO_LIST_ID, list.list_id);
			message.putExtra(TODO_LIST_CHANGE_TYPE, TODO_LIST_CHANGE_ADD);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(message);
		}
		return rowInserted == -1 ? false : true;
	}
	
	//Update a list
	public static Boolean updateList(TodoList list)
	{
		//Connect to the database
		final SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		//Collect all of our values into key-value pairs
		ContentValues values = new ContentValues();
		Date modDate = new Date();
		long mod_date = modDate.getTime() / 1000;
		
		values.put("name", list.name);
		values.put("sync_id", list.sync_id);
		values.put("deleted", list.deleted);
		values.put("dirty", list.dirty);
		values.put("color", list.color);
		values.put("mod_date", mod_date);
		
		//Update the record
		String selection = "list_id=?";
		// Exactly one row must match; zero matches returns false before the current list or any
		// listener is touched.
		int rowsUpdated = db.update("lists", values, selection, new String[] { String.valueOf(list.list_id) });

		if(rowsUpdated != 1)
			return false;
		
		// When the edited list is the app's current list, the app is handed this updated object so
		// it sees the new name and color.
		if(list.list_id.equals(TodoProApp.getCurrentList().list_id))
		{
			TodoProApp.setCurrentList(list, false);
		}
		
		if(TodoProApp.isMainThread() && rowsUpdated != -1)
		{
			Intent message = new Intent(TODO_LIST_CHANGE_INTENT);
			message.putExtra(TODO_LIST_ID, list.list_id);
			message.putExtra(TODO_LIST_CHANGE_TYPE, TODO_LIST_CHANGE_MOD);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(message);
		}
		
		//Our work is done -- return
		return true;
	}
	
	//Delete a list --- note that the record persists, but is marked 'deleted'
	public static Boolean deleteList(TodoList list)
	{
		// The flags are set on the caller's object before writing, so they stay set even if the
		// update then matches no row.
		list.deleted = true;
		list.dirty = true;

		//Connect to the database
		final SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		//Collect all of our values into key-value pairs
		ContentValues values = new ContentValues();
		Date modDate = new Date();
		long mod_date = modDate.getTime() / 1000;
		
		values.put("name", list.name);
		values.put("sync_id", list.sync_id);
		values.put("deleted", list.deleted);
		values.put("dirty", list.dirty);
		values.put("color", list.color);
		values.put("mod_date", mod_date);
		
		//Update the record
		String selection = "list_id=?";
		int rowsUpdated = db.update("lists", values, selection, new String[] { String.valueOf(list.list_id) });
		
		if(rowsUpdated != 1)
			return false;
		
		// Deleting the list the app is showing switches the app to the All list.
		if(list.list_id.equals(TodoProApp.getCurrentList().list_id))
		{
			TodoProApp.setCurrentList(TodoListAll.sharedInstance(), true);
		}
		
		if(TodoProApp.isMainThread() )
		{
			Intent message = new Intent(TODO_LIST_CHANGE_INTENT);
			message.putExtra(TODO_LIST_ID, list.list_id);
			message.putExtra(TODO_LIST_CHANGE_TYPE, TODO_LIST_CHANGE_DEL);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(message);
		}
		
		
		//Our work is done -- return
		return true;
	}
	

	//Utility function to create a list of lists based on a cursor
	public static TodoList[] arrayFromCursor(Cursor listCursor, Boolean includeSpecialLists)
	{
		TodoList[] lists = null;
		
		int cursorCount = listCursor.getCount();
		int offset = 0;
		int baseIndex = 0;

		// Allocate room for one more element, which will be the Inbox
		int count = cursorCount + 1;	
		// Layout with special lists is [All, Focus, Starred, Inbox, rows...]; without them it is
		// [Inbox, rows...]; an empty cursor still yields the Inbox entry.
		if(includeSpecialLists == true)
		{
			offset = 3;
			baseIndex = 3;
			count += 3;
		}
		
		lists = new TodoList[count];

		if(includeSpecialLists == true)
		{
			TodoListAll listAll = TodoListAll.sharedInstance();
			lists[0] = listAll;
			
			TodoListFocus listFocus = TodoListFocus.sharedInstance();
			lists[1] = listFocus;
			
			TodoListStarred listStarred = TodoListStarred.sharedInstance();
			lists[2] = listStarred;
		}
	
		TodoListInbox listInbox = TodoListInbox.sharedInstance();
		lists[0 + offset] = listInbox;

		// Slot x reads cursor row x - (1 + offset); e.g. with 5 rows and special lists, count is
		// 9, Inbox sits at index 3, and indices 4..8 take rows 0..4.
		for(int x = 1 + baseIndex; x < count; x++)
		{
			listCursor.moveToPosition(x - (1 + offset));
			TodoList theList = todoListFromCursor(listCursor);
			lists[x] = theList;
		}

		return lists;
	}

	//Utility function to create a list from a cursor
	public static TodoList todoListFromCursor(Cursor cursor)
	{
		TodoList list = new TodoList();
		
		// Each column is read only when the cursor has it, so a partial projection leaves the
		// other fields at their defaults.
		int index = cursor.getColumnIndex("sync_id");
		if(index != -1)
			list.sync_id = cursor.getString(index);
		
		index = cursor.getColumnIndex("list_id");
		if(index != -1)
			list.list_id = cursor.getString(index);

		index = cursor.getColumnIndex("name");
		if(index != -1)
			list.name = cursor.getString(index);
		
		index = cursor.getColumnIndex("mod_date");
		if(index != -1)
		{
			// mod_date may be fractional seconds; e.g. 1700000000.5 becomes 1700000000500 ms.
			double mod_date = cursor.getDouble(index);
			Date modDate = new Date();
			modDate.setTime((long)(1000.0 * mod_date));
			list.mod_date = modDate;
		}
		
		index = cursor.getColumnIndex("deleted");
		if(index != -1)
		{
			// Any non-zero integer counts as true.
			int deleted = cursor.getInt(index);
			list.deleted = deleted!=0 ? true : false;
		}

		index = cursor.getColumnIndex("dirty");
		if(index != -1)
		{
			int dirty = cursor.getInt(index);
			list.dirty = dirty!=0 ? true : false;
		}
		
		index = cursor.getColumnIndex("color");
		if(index != -1)
			list.color = cursor.getString(index);
		
		
		return list;

	}
	
	/**
	 * Counts incomplete, non-deleted tasks in the list, with no user, context or tag filter.
	 */
	public static int taskCountForList(TodoList list, Boolean overdueOnly)
	{
		return taskCountForList(list, overdueOnly, null, null, null, null, null, null);
	} 
	
	/**
	 * Builds a single count query: incomplete and non-deleted tasks, optionally overdue only. The
	 * query is then narrowed by the list clause and by the optional user, context and tag clauses,
	 * appended in that order.
	 */
	public static int  taskCountForList(TodoList list, Boolean overdueOnly, TodoContext todoContext, TodoUser todoUser, ArrayList <TodoTag> tags, String orderedSelectedDates,
			String onDate, String searchString)
	{
		boolean subtaskListFilter = false;
		StringBuilder query = new StringBuilder();
		query.append("SELECT count(");
        query.append("task_id");
        query.append(") from ");
        query.append("tasks");
        query.append(" where ");
        
        // Completion and deletion count as unset when the column is 0 or NULL.
        query.append("(completion_date = 0 OR completion_date IS NULL) ");
        query.append(" AND (deleted = 0  OR deleted IS NULL ) ");
    
            
		// A due date is shifted by the task's time_zone_offset, minus the device offset, plus a
		// fixed 43170, then compared with now in epoch seconds. E.g. due 1000, stored offset 3600
		// and device offset 0 gives 47770. Tasks with flag value 1 (value 4 for projects, type 1,
		// which use project_due_date) compare the raw date.
		if(overdueOnly)
		{
			Date now = new Date();
			long nowEpoch = now.getTime() / 1000;
			int tzOffset = APDate.timeZoneOffset(null);
			
			query.append(" AND (");
            query.append("(type!=1 AND (due_date > 0) AND ((due_date + (CASE 1 WHEN ((flags & 1) = 1) THEN 0 ELSE (time_zone_offset - ");
            query.append(String.valueOf(tzOffset));
            query.append(" + 43170) END)) < ");
            query.append(String.valueOf(nowEpoch));
            query.append(")) ");
            query.append(" OR ");
            
            query.append("(type=1 AND (project_due_date > 0) AND ((project_due_date + (CASE 1 WHEN ((flags & 4) = 4) THEN 0 ELSE (time_zone_offset - ");
            query.append(String.valueOf(tzOffset));
            query.append(" + 43170) END)) < ");
            query.append(String.valueOf(nowEpoch));
            query.append(")) ");            
            query.append(" )");
		}

		// Only the Focus singleton, checked by identity, reads the FocusListSubtasks preference,
		// which defaults to false.
		if(list == TodoListFocus.sharedInstance())
		{
			SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
			subtaskListFilter = defaults.getBoolean("FocusListSubtasks", false);
		}


		// A list clause that adds a condition starts with its own AND, so it can follow the fixed
		// where clause directly.
		String filterString = sqlListFilterStringForList(list, subtaskListFilter);
		query.append(" ");
		query.append(filterString);
		query.append(" ");

		// The user, context and tag strings are appended as returned, with no separator added
		// here.
		if(todoUser != null)
		{
			String sqlString = TodoTask.userFilterSQLString(todoUser);
			query.append(sqlString);
		}
		
		if(todoContext != null)
		{
			final String sqlString = TodoContext.sqlFilterStringForContext(todoContext);
			query.append(sqlString);
		}
		
		if(tags != null)
		{
			final String sqlString = TodoTag.sqlFilterStringForTag(tags, false);
			query.append(sqlString);
		}
			
		//query the data and step once
		final SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
        String theQuery = query.toString();
        Cursor c = db.rawQuery(theQuery, null);
			
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
			
		return count;
	}
	
	//Returns the SQL filter clause that limits tasks to the given list
	public static String sqlListFilterStringForList(TodoList list, Boolean subtaskFilter)
	{
		StringBuilder listFilters = new StringBuilder();
		
		if( (list != null) && (!list.list_id.equals(TodoListAll.ALL_LIST_ID))&& (!list.list_id.equals("9F6338F5-94C7-4B04-8E24-8F829E3FOCUS")) && (!list.list_id.equals("9F6338F5-94C7-4B04-8E24-8F829STARRED")) && (!list.list_id.equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED")) )
		{
			// The id goes through sqlEscapeString, so quotes inside it stay part of the literal.
			listFilters.append(" AND"); listFilters.append(" list_id = " + DatabaseUtils.sqlEscapeString(list.list_id) + " ");

		}
		else
		{
			listFilters.append(" ");
			
			if( (list != null) && (!list.list_id.equals(TodoListAll.ALL_LIST_ID)) )
			{
				if(list.list_id.equals("9F6338F5-94C7-4B04-8E24-8F829E3FOCUS"))
				{
					String sqlString = TodoListFocus.listFilterString(subtaskFilter);
					listFilters.append(sqlString);
				}
				else if(list.list_id.equals("9F6338F5-94C7-4B04-8E24-8F829STARRED"))
				{
					listFilters.append(" AND"); listFilters.append(" (starred != 0)");
				}
				else if(list.list_id.equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED"))
				{	
					// Inbox tasks are those whose list_id is the inbox id, NULL or empty.
					listFilters.append(" AND"); listFilters.append(" ( (list_id = " + DatabaseUtils.sqlEscapeString(list.list_id) + ") OR (list_id IS NULL) OR (list_id = '')" + ")");
				}
			}
			else	
			{//All
		        // For the All list, a saved value such as "a:b" adds two clauses that hide lists a
		        // and b while keeping tasks that have no list.
		        String filterListIDs[] = null;
		        
		        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
		        if(defaults.contains(ALL_LIST_FILTER))
		        {
			        String allListKey = defaults.getString(ALL_LIST_FILTER, null);
		        	if(allListKey != null)
		        		filterListIDs = allListKey.split(":");
		        }
		        if(filterListIDs != null)
		        {
		        	boolean filterInbox  = false;
			        
			       for(String listid :filterListIDs)
			       {
			    	   // The inbox id is not excluded like other ids; instead the clause below
			    	   // hides tasks whose list_id is NULL or equals the inbox id.
			    	   if (listid.compareTo("9F6338F5-94C7-4B04-8E24-8F829UNFILED") == 0)
							filterInbox = true;
						else
						{
							listFilters.append(" AND (list_id IS NULL OR list_id != " + DatabaseUtils.sqlEscapeString(listid) + ") ");
						}
			       }
			       if(filterInbox)
		        	{
		        		listFilters.append(" AND (list_id IS NOT NULL AND list_id != \"9F6338F5-94C7-4B04-8E24-8F829UNFILED\") ");
		        	}
		        }
			}
		}
	
		return listFilters.toString();
	}
	
	/**
	 * Permanently deletes the list row and every task returned for it, inside one transaction;
	 * built-in lists return false untouched.
	 */
	public static Boolean removeListFromDatabase(TodoList list)
	{
		if(list.isSpecialItem())
		{
			return false;
		}
		
		Cursor cursor = TodoTask.allTasksForList(list.list_id);
		final SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		// The transaction spans the task loop, so a failed task removal ends it unmarked and the
		// task deletions already made roll back.
		db.beginTransaction();
		
		if (cursor != null)
		{
			int count = cursor.getCount();
			for(int x = 0; x < count; x++)
			{
				cursor.moveToPosition(x);
				
				TodoTask curTask = TodoTask.todoTaskFromCursor(cursor);
				if(TodoTask.removeTaskFromDatabase(curTask, db) == false)
				{
					db.endTransaction();
					cursor.close();
					return false;
				}
			}
			cursor.close();
		}
		
		
		
		String selection = "list_id = ?";
		try 
		{
			// An exception here also ends the transaction unmarked, rolling back the task
			// deletions.
			db.delete("lists", selection, new String[] { String.valueOf(list.list_id) });

		}
	    catch (Exception e) 
		{
	    	db.endTransaction();
			return false;
		}
		// Marking success before endTransaction is what commits the task and list deletions
		// together.
		db.setTransactionSuccessful();
	    db.endTransaction();

	    
	    // The hard delete sends the same DEL change type as deleteList.
	    if(TodoProApp.isMainThread())
		{
			Intent message = new Intent(TODO_LIST_CHANGE_INTENT);
			message.putExtra(TODO_LIST_ID, list.list_id);
			message.putExtra(TODO_LIST_CHANGE_TYPE, TODO_LIST_CHANGE_DEL);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(message);
		}
	    return true;

	}
	
	/**
	 * Clears sync_id and sets dirty on every list row through the given handle; returns false only
	 * for a null handle.
	 */
	public static Boolean removeAllSyncIds(SQLiteDatabase sDB)
	{
		if(sDB == null)
			return false;
		
		ContentValues values = new ContentValues();
		values.putNull("sync_id");
		values.put("dirty", true);
		sDB.update("lists", values, null, null);		
		
		return true;
	}
	
	
	/**
	 * Deletes every row of the lists table through the given handle, without broadcasts or any
	 * task changes.
	 */
	public static Boolean removeAllLists(SQLiteDatabase sDB)
	{
		if(sDB == null)
			return false;
		
		sDB.delete("lists", null, null);
		return true;
	}
}
