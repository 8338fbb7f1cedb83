/*
 * Runs the per-table bulk resets as one database transaction, either clearing sync ids and marking
 * rows dirty, or erasing all stored data.
 */
package com.wellerix.todopro.database;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.wellerix.todopro.TodoProApp;

public class TodoObject {
	
	public static Boolean removeAllSyncIds() {
	
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		db.beginTransaction();
		try {
			TodoList.removeAllSyncIds(db);
			TodoContext.removeAllSyncIds(db);
			TodoTask.removeAllSyncIds(db);
			TodoTaskito.removeAllSyncIds(db);
			TodoNotification.removeAllSyncIds(db);
			TodoUser.removeAllSyncIds(db);
			// If any step throws, the transaction ends without being marked successful, so SQLite
			// rolls back every table's changes and false is returned.
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			db.endTransaction();
			return false;
		}
		db.endTransaction();

		return true;
	}

	public static Boolean removeAllDBData() {
		
		// Delete all of the user objects.
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		db.beginTransaction();
		try {
			TodoList.removeAllLists(db);
			TodoContext.removeAllContexts(db);
			TodoTask.removeAllTasks(db);
			TodoTaskito.removeAllTaskitos(db);
			TodoNotification.removeAllNotifications(db);
			TodoUser.removeAllUsersAndMemberships(db);
			TodoTag.removeAllTags(db);
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			db.endTransaction();
			return false;
		}
		db.endTransaction();
		
		// Let the UI know it is a good time to refresh.
		Intent theIntent = new Intent("todo-db-erased");
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(TodoProApp.getContext());
		manager.sendBroadcast(theIntent);

		return true;
	}

	
}
