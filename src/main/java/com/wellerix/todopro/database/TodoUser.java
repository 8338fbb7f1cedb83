package com.wellerix.todopro.database;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.preference.PreferenceManager;

import com.wellerix.todopro.TodoProApp;

import java.util.ArrayList;

public class TodoUser extends TodoObject {
	public String user_id = null;
	public String name = null;
	public String imgURL = null;
	/**
	 * Only user_id, name and imgURL are stored and loaded by this class, so email_address and
	 * user_role keep their defaults on objects built from the table.
	 */
	public String email_address = null;
	public int user_role;
	public static final int USER_ROLE_VIEWER = 0;
	public static final int USER_ROLE_MEMBER = 1;
	public static final int USER_ROLE_OWNER = 2;
	
	/**
	 * Equality rests on user_id alone, so two separately loaded objects for the same row compare
	 * equal. hashCode below also uses only user_id, which keeps the two consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TodoUser)) return false;

		TodoUser comparedUser = (TodoUser) o;
		return user_id.equals(comparedUser.user_id);
	}

	@Override
	public int hashCode() {
		return 2209 + user_id.hashCode();
	} 
	
	/**
	 * Returns null when no id is saved in preferences or when no users row carries the saved id.
	 */
	public static TodoUser getMeUser() {
	     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
	     String meUserId = prefs.getString("TDOMeUserId", null);
	     
	     if (meUserId != null) {
	    	 return todoUserForUserId(meUserId);
	     }
	     
	     return null;
	}
	
	/**
	 * Returns false, never null, when no id is saved. Otherwise it compares this object's user_id
	 * with the saved one.
	 */
	public Boolean isMeUser() {
	     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
	     String meUserId = prefs.getString("TDOMeUserId", null);
	     
	     if (meUserId == null) {
	    	 return false;
	     }
	     
	     return user_id.equals(meUserId);
	}
	
	/**
	 * user_id is the primary key, so the query yields at most one row. The cursor is closed on
	 * both branches, and null is returned for a null id or when nothing matches.
	 */
	public static TodoUser todoUserForUserId(String userId) {
    	TodoUser user = null;
    	if (userId == null)
    		return null;
    	
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        
        builder.setTables(UserTable.TABLE_USERS);
        SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
        String[] selectionArgs = new String[] { userId };
        String where = UserTable.COLUMN_USER_ID + "=?";

    	Cursor c = builder.query(db, null, where, selectionArgs, null, null, null);
    	if (c.getCount() < 1) {
    		c.close();
    	}
    	else {
    		c.moveToPosition(0);
    		user = todoUserFromCursor(c);
    		c.close();
    	}
    	
	    return user;
	}
	
	/**
	 * Returns an open cursor over every users row, sorted by name. The caller owns it and must
	 * close it.
	 */
	public static Cursor allUsers() {
	    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
	    
	    builder.setTables(UserTable.TABLE_USERS);
	    SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
	    String sortOrder = " " + UserTable.COLUMN_NAME;

		Cursor c = builder.query(db, null, null, null, null, null, sortOrder);
		
		return c;
	}
	
	/**
	 * Reads whatever row the cursor is currently on, so the caller must position it first. A
	 * column absent from the result leaves that field null, and a new object is returned even
	 * then.
	 */
	public static TodoUser todoUserFromCursor(Cursor cursor) {
		TodoUser result = new TodoUser();
		
		int colIndex = cursor.getColumnIndex(UserTable.COLUMN_USER_ID);
		if (colIndex != -1) {
			result.user_id = cursor.getString(colIndex);
		}
		colIndex = cursor.getColumnIndex(UserTable.COLUMN_NAME);
		if (colIndex != -1) {
			result.name = cursor.getString(colIndex);
		}
		colIndex = cursor.getColumnIndex(UserTable.COLUMN_IMAGE_URL);
		if (colIndex != -1) {
			result.imgURL = cursor.getString(colIndex);
		}
		
		return result;
	}
	
	/**
	 * Adds one entry per matching list_memberships row, so duplicate rows give duplicate ids. If
	 * the result has no list_id column, each entry is null.
	 */
	public static ArrayList<String> allListMembershipsForUser(TodoUser user) {
		ArrayList<String> memberships = new ArrayList<String>();
		
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
	    
	    builder.setTables("list_memberships");
	    SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
	    String selection = "user_id = ?";
	    String[] selectionArgs = new String[] { user.user_id };

		Cursor c = builder.query(db, null, selection, selectionArgs, null, null, null);
		int count = c.getCount();
		for (int x = 0; x < count; x++) {
			c.moveToPosition(x);
			String membership = membershipListIdFromCursor(c);
			memberships.add(membership);
		}
		
		c.close();
		
		return memberships;
	}
	
	public static String membershipListIdFromCursor(Cursor cursor) {
		String result = null;
		
		int colIndex = cursor.getColumnIndex("list_id");
		if (colIndex != -1) {
			result = cursor.getString(colIndex);
		}
		
		return result;
	}
	
	public static ArrayList<TodoUser> allUsersForList(TodoList todoList) {
		ArrayList<TodoUser> users = new ArrayList<TodoUser>();
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		String query = null;
		String[] queryArgs = null;
		// A null list returns every user sorted by name, with no join.
		if (todoList == null) {
			query = "SELECT * FROM " + UserTable.TABLE_USERS + " ORDER BY " + UserTable.COLUMN_NAME;
		}
		else {
			query = "SELECT " + UserTable.TABLE_USERS + "." + UserTable.COLUMN_USER_ID + " AS " + UserTable.COLUMN_USER_ID + ", " +
					UserTable.COLUMN_NAME + ", " + UserTable.COLUMN_IMAGE_URL + " FROM " +
				"list_memberships" + " INNER JOIN " + 
				UserTable.TABLE_USERS + " ON " + "list_memberships" + "." +
				"user_id" + "=" +
				UserTable.TABLE_USERS + "." + UserTable.COLUMN_USER_ID +
				" WHERE " + "list_id" + "=?" +
				" ORDER BY " + UserTable.COLUMN_NAME;
			queryArgs = new String[] { todoList.list_id };
		}
		
		Cursor c = db.rawQuery(query.toString(), queryArgs);
		int count = c.getCount();
		for (int x = 0; x < count; x++) {
			c.moveToPosition(x);
			TodoUser user = todoUserFromCursor(c);
			if (user != null)
				users.add(user);
		}
		
		c.close();
		
		return users;
	}
	
	public static Boolean addUser(TodoUser user) {
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		ContentValues userInitialValues = new ContentValues();
		userInitialValues.put(UserTable.COLUMN_USER_ID, user.user_id);
		userInitialValues.put(UserTable.COLUMN_NAME, user.name);
		userInitialValues.put(UserTable.COLUMN_IMAGE_URL, user.imgURL);
				
		// insert returns -1 when the row is rejected, for example a duplicate user_id or a null
		// name, both of which the users schema forbids.
		long createdId = db.insert(UserTable.TABLE_USERS, null, userInitialValues);
		if (createdId == -1) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Only name and image URL change. The result is true only when exactly one row matched, so an
	 * unknown user_id updates 0 rows and returns false.
	 */
	public static Boolean updateUser(TodoUser user) {
        SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
        
        ContentValues updateValues = new ContentValues();
        updateValues.put(UserTable.COLUMN_NAME, user.name);
        updateValues.put(UserTable.COLUMN_IMAGE_URL, user.imgURL);
        
        String where = UserTable.COLUMN_USER_ID + "=?";
        int numrows = db.update(UserTable.TABLE_USERS, updateValues, where, new String[] { user.user_id });
		if (numrows != 1) {
			return false;
		}
		
		return true;
	}
	
	public static Boolean deleteUser(TodoUser user) {
        SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
        // Both deletes share one transaction, which is marked successful only after both finish.
        // An exception in either makes endTransaction roll back the other as well.
        db.beginTransaction();
        String where = UserTable.COLUMN_USER_ID + " = ?";
        
        try {
        	db.delete(UserTable.TABLE_USERS, where, new String[] { user.user_id });
        }
        catch (Exception e) {
            db.endTransaction();
        	return false;
        }

        where = "user_id = ?";
        
        try {
        	db.delete("list_memberships", where, new String[] { user.user_id });
        }
        catch (Exception e) {
        	db.endTransaction();
        	return false;
        }
        
        db.setTransactionSuccessful();
        db.endTransaction();
        
        return true;
	}
	
	/**
	 * Null ids return false before the database is touched. Otherwise false means insert returned
	 * -1.
	 */
	public static Boolean addListMembershipForUser(String listID, String userId) {
		
		if (listID == null || 
			userId == null) {
			return false;
		}

		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		ContentValues membershipInitialValues = new ContentValues();
		membershipInitialValues.put("list_id", listID);
		membershipInitialValues.put("user_id", userId);
		long result = db.insert("list_memberships", null, membershipInitialValues);
		if (result == -1) {
			return false;
		}
		
		return true;
	}
	
	public static Boolean removeListMembershipForUser(String listId, String userId) {
		if (listId == null || 
				userId == null) {
				return false;
			}
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
        db.beginTransaction();
        String where = "list_id = ?" + " AND " + "user_id = ?";
        
        // The deleted-row count is ignored, so removing a membership that does not exist still
        // returns true.
        try {
        	db.delete("list_memberships", where, new String[] { listId, userId });
        }
        catch (Exception e) {
            db.endTransaction();
        	return false;
        }

		db.setTransactionSuccessful();
		db.endTransaction();        
		
		return true;
	}
	
	/**
	 * A list with no sync_id returns 0 without querying. Otherwise the result is the number of
	 * list_memberships rows whose list_id matches. count(*) always yields one row, so moveToFirst
	 * followed by getInt(0) reads it.
	 */
	public static int userCountForList(TodoList list) {
		int result = 0;
		
		if (list.sync_id != null) {
			String whereClause = "list_id = ?";
			SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
			
			String SQL = "SELECT count(*) from " + "list_memberships" + " where " + whereClause;
			Cursor mCount = db.rawQuery(SQL, new String[] { list.list_id });
			mCount.moveToFirst();
			result = mCount.getInt(0);	
			mCount.close();
		}
		
		return result;
	}
	
	/**
	 * Uses the caller's database handle rather than the shared helper, deletes every row from
	 * users and list_memberships, and always returns true.
	 */
	public static Boolean removeAllSyncIds(SQLiteDatabase db) {
		db.delete(UserTable.TABLE_USERS, null, null);
		db.delete("list_memberships", null, null);
		return true;
	}
	
	/**
	 * Unlike the method above, a null handle returns false with nothing deleted.
	 */
	public static Boolean removeAllUsersAndMemberships(SQLiteDatabase db) {
		if (db == null)
			return false;
		
		db.delete(UserTable.TABLE_USERS, null, null);
		db.delete("list_memberships", null, null);
		return true;
	}

}
