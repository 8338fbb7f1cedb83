package com.wellerix.todopro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class TodoContext {
	public String name = null;
	public String context_id = null;
	public Date mod_date = null;
	public Boolean deleted = false;
	public Boolean dirty = false;
	public String sync_id = null;
	
	public TodoContext(){
		;
	}
	
	
	/**
	 * A null id returns null without any query. Otherwise only the first matching row is used, and
	 * the cursor is closed on both the empty and the found path.
	 */
	public static TodoContext todoContextForSyncId(String sync_id)
	{
		if(sync_id == null)
			return null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("contexts");   
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		String  where = "sync_id=?";
		Cursor mCursor = builder.query(db, null, where, new String[] { sync_id }, null, null, null);
		
		if(mCursor.getCount() < 1)
		{
			mCursor.close();
			return null;
		}
		mCursor.moveToPosition(0);
		TodoContext context =  TodoContext.todoContextFromCursor(mCursor);
		mCursor.close();
		return context;
	}
	
	public static TodoContext todoContextForContextId(String context_id)
	{
		if(context_id == null)
			return null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("contexts");   
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		String  where = "context_id=?";
		Cursor mCursor = builder.query(db, null, where, new String[] { context_id }, null, null, null);
		
		if(mCursor.getCount() < 1)
		{
			mCursor.close();
			return null;
		}
		mCursor.moveToPosition(0);
		TodoContext context =  TodoContext.todoContextFromCursor(mCursor);
		mCursor.close();
		return context;
	}
	

	/**
	 * A count query always returns one row, so moveToFirst needs no check; any row whose dirty
	 * column is nonzero counts.
	 */
	public static Boolean hasDirtyContexts(){
		String sql = "SELECT count(context_id) from contexts where ( dirty > 0 ) ";
		
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		Cursor mCount= db.rawQuery(sql, null);
		mCount.moveToFirst();
		int count= mCount.getInt(0);
		mCount.close();
		return count>0 ? true : false;
	}
	
	/**
	 * The cursor is returned open, so the caller owns it and must close it; it includes deleted
	 * rows that are dirty.
	 */
	public static Cursor allDirtyContexts() {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("contexts");   
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		String  where = "( dirty > 0 ) ";
		Cursor mCursor = builder.query(db, null, where, null, null, null, null);
		return mCursor;
	}

	
	
	/**
	 * Rows are sorted by name, then None is inserted at index 0 and, if allcontext is set, All in
	 * front of it. For example, rows Home and Work with allcontext true give [All, None, Home,
	 * Work]; with it false they give [None, Home, Work].
	 */
	public static ArrayList<TodoContext> getAllContexts(boolean reread, boolean allcontext){
		int x;
		ArrayList<TodoContext> allContexts = new ArrayList<TodoContext>();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("contexts");   
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		String  where = null;
	
		// Unless deleted contexts are requested, only return contexts that have not been deleted.
		if(reread == false)
			where = "deleted = 0";
			
		String sortOrder = " name";
		Cursor mCursor = builder.query(db, null, where, null, null, null, sortOrder);

		for(x=0; x<mCursor.getCount(); x++){
			mCursor.moveToPosition(x);
			TodoContext context =  TodoContext.todoContextFromCursor(mCursor);
			allContexts.add(context);
		}
		mCursor.close();
		allContexts.add(0, TodoContextNone.sharedInstance());
		if(allcontext == true)
			allContexts.add(0, TodoContextAll.sharedInstance());
		return allContexts;
	}
	
	
	
	/**
	 * A missing context_id is filled with a random UUID and written back into the passed object,
	 * so the caller can read the new key afterwards. The object's own mod_date field is left
	 * unchanged.
	 */
	public static Boolean addContext(TodoContext context) {
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		ContentValues values = new ContentValues();
		
		Date date = new Date();
		long sync_time = date.getTime()/1000;
		
		if(context.context_id == null)
			context.context_id = UUID.randomUUID().toString();
		values.put("context_id", context.context_id);
		values.put("name", context.name);
		values.put("sync_id", context.sync_id);
		values.put("deleted", context.deleted);
		values.put("dirty", context.dirty);
		values.put("mod_date", sync_time);
		
		long rowId = db.insert("contexts", null, values);
		if(rowId == -1)
			return false;
		return true;
	}
	
	public static Boolean updateContext(TodoContext context) {
		return TodoContext.updateContext(context, null);
	}
	
	/**
	 * A null db falls back to the shared handle; deleteContext passes its own handle so this
	 * update runs inside its transaction. context_id is used only to match the row and is never
	 * written, and any result other than exactly one updated row returns false.
	 */
	public static Boolean updateContext(TodoContext context, SQLiteDatabase db) {
		
		if(db == null)
			db = TodoDBHelper.sharedInstance().writeableDB();
		
		ContentValues values = new ContentValues();
		
		Date date = new Date();
		long sync_time = date.getTime()/1000;
		
		values.put("name", context.name);
		values.put("sync_id", context.sync_id);
		values.put("deleted", context.deleted);
		values.put("dirty", context.dirty);
		values.put("mod_date", sync_time);
		
		String where = "context_id=?";
		
		int rowsUpdated = db.update("contexts", values, where, new String[] { String.valueOf(context.context_id) });
		if(rowsUpdated != 1)
			return false;
		
		return true;
	}

	
	public static Boolean deleteContext(TodoContext context) {
		// The in-memory flags are set before any database work and stay set even when the method
		// returns false.
		context.deleted = true;
		context.dirty = true;

		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		ContentValues values = new ContentValues();
		values.put("dirty", true);

		// Tasks in the deleted context lose their context
		values.putNull("context_id");
		Date date = new Date();
		double time = date.getTime()/1000;
		
		values.put("mod_date", time);
		String task_where = "context_id=?";
		
		db.beginTransaction();
		try
		{
			db.update("tasks", values, task_where, new String[] { String.valueOf(context.context_id) });
			// If the context row update fails, the transaction is not marked successful, so the
			// task changes roll back, and false is returned.
			if(TodoContext.updateContext(context, db) == true)
				db.setTransactionSuccessful();
			else
				return false;
		}
		catch (Exception e) {
			// An exception also leaves the transaction unmarked, so endTransaction rolls back the
			// task update as well.
			return false;
		}
		finally
		{
			db.endTransaction();
		}
		
		return true;
	}
	
	
	/**
	 * Unlike getAllContexts, sentinels are added only when allcontext is true, and then cursor
	 * rows shift by two. For example, a cursor with 3 rows gives an array of length 5 where slots
	 * 2 to 4 hold cursor rows 0 to 2. The cursor is not closed here.
	 */
	public static TodoContext[] arrayFromCursor(Cursor mCursor, Boolean allcontext){
		int start_x = 0;
		int cursor_x = 0;
		int array_count = 0;
		int x = 0;
		
		array_count = mCursor.getCount();
		if(allcontext == true)
		{
			start_x = 2;
			array_count += 2;
		}

		TodoContext[] contextArray = new TodoContext[array_count];
		
		if(allcontext == true)
		{
			TodoContextAll allContext = TodoContextAll.sharedInstance();
			contextArray[0] = allContext;
			
			TodoContextNone noneContext = TodoContextNone.sharedInstance();
			contextArray[1] = noneContext;
		}

		
		for(x=start_x; x<array_count; x++){
			if(allcontext == true)
				cursor_x = x-2;
			else 
				cursor_x = x;
			mCursor.moveToPosition(cursor_x);
			TodoContext context = TodoContext.todoContextFromCursor(mCursor);
			contextArray[x] = context;
		}
		return contextArray;
	}
	
	/**
	 * Each column is read only when the cursor has it, so a narrower projection leaves the
	 * remaining fields at their defaults.
	 */
	public static TodoContext todoContextFromCursor(Cursor mCursor) {

		int index = 0;
		TodoContext context = new TodoContext();

		index = mCursor.getColumnIndex("sync_id");
		if(index != -1)
			context.sync_id = mCursor.getString(index);

		
		index = mCursor.getColumnIndex("context_id");
		if(index != -1)
			context.context_id = mCursor.getString(index);
		
		index = mCursor.getColumnIndex("name");
		if(index != -1)
			context.name = mCursor.getString(index);
		
		index = mCursor.getColumnIndex("mod_date");
		if(index != -1){
			// mod_date is stored in seconds and Date needs milliseconds, so a stored 100 becomes
			// setTime(100000).
			double time = mCursor.getDouble(index);
			Date d = new Date();
			d.setTime((long)(time*1000));
			context.mod_date = d;
		}
		 
		index = mCursor.getColumnIndex("deleted");
		if(index != -1)	{
			int iDeleted = mCursor.getInt(index);
			context.deleted =  iDeleted != 0 ? true : false;
		}

		index = mCursor.getColumnIndex("dirty");
		if(index != -1) {
			int iDirty= mCursor.getInt(index);
			context.dirty = iDirty == 0 ? false : true; 
		}		
		
		return context;		
	}
	

	/**
	 * The fragment is meant to be appended to an existing WHERE clause, so every filtering result
	 * begins with AND. A null context or All adds no filter, None matches NULL context_id, and any
	 * other id is quoted by sqlEscapeString, for example " AND context_id = 'abc' ".
	 */
	public static String sqlFilterStringForContext(TodoContext context){
		StringBuilder sb = new StringBuilder();

		if(context == null || context.context_id.equals(TodoContextAll.ALL_CONTEXT_ID)){
			sb.append(" ");
		}
		else if(context.context_id.equals(TodoContextNone.NONE_CONTEXT_ID))
			sb.append(" AND context_id IS NULL ");
		else {
			sb.append(" AND ");
			sb.append("context_id = " + DatabaseUtils.sqlEscapeString(context.context_id) + " ");
		}
			
		return sb.toString();
	}
	
	/**
	 * Every row loses its sync_id and is marked dirty, so all contexts then show up in
	 * hasDirtyContexts and allDirtyContexts. false is returned only for a null db; the update's
	 * row count is ignored.
	 */
	public static Boolean removeAllSyncIds(SQLiteDatabase db) {
		if(db == null)
			return false;
		
		ContentValues values = new ContentValues();
		values.putNull("sync_id");
		values.put("dirty", true);
		db.update("contexts", values, null, null);
		return true;
	}
	
	/**
	 * This is a hard delete of every row, unlike the soft delete in deleteContext.
	 */
	public static Boolean removeAllContexts(SQLiteDatabase db) {
		if(db == null)
			return false;
		
		db.delete("contexts", null, null);
		return true;
	}

}
