package com.wellerix.todopro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class TodoTag {
	public String name = null;
	public String tag_id = null;
	public TodoTag () {
	}
	/**
	 * The copy keeps the name but drops the id, so passing it to addTag stores it as a new row
	 * under a freshly generated id.
	 */
	public TodoTag copy()
	{
		TodoTag rv = new TodoTag();
		rv.tag_id=null;
		rv.name=this.name;
		return rv;
	}	
	/**
	 * Equality and hashCode rest on tag_id alone, so two objects with the same id but different
	 * names are equal; both dereference tag_id, which must be set before either is called.
	 */
	public boolean equals(Object other) {
	    if (this == other) return true;
	    if (!(other instanceof TodoTag)) return false;
	    TodoTag that = (TodoTag) other;
	    return this.tag_id.equals(that.tag_id);
	}
	public int hashCode() {
	    int hashCode = 47;
	    hashCode = 47 * hashCode + tag_id.hashCode();
	    return hashCode;
	}
	/**
	 * Runs a parameterised lookup on the tags table and builds the tag from the first matching
	 * row; returns null for a null id or when no row matches.
	 */
	public static TodoTag todoTagForTagId (String id) {
		TodoTag rval = null;
		if (id != null) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("tags");
			SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
				
			String theQuery = "tag_id" + "=?" ;

			Cursor cur = qb.query (
					db,
					null /*projectionIn*/,
					theQuery,
					new String[] { id } /*selectionArgs*/,
					null /*groupBy*/,
					null /*having*/,
					null /*sortOrder*/);
			
			int count = cur.getCount();
			if (count <1) {
				cur.close();
			} else {
				cur.moveToPosition(0); 
				rval = todoTagFromCursor (cur);
				cur.close();
			}
		}
		return rval;
	}
	public static TodoTag todoTagForTagName (String name) {
		TodoTag rval = null;
		if (name != null) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("tags");
			SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
				
			String theQuery = "name" + "=" + DatabaseUtils.sqlEscapeString(name) ;

			Cursor cur = qb.query (
					db,
					null /*projectionIn*/,
					theQuery,
					null /*selectionArgs*/,
					null /*groupBy*/,
					null /*having*/,
					null /*sortOrder*/);
			
			int count = cur.getCount();
			if (count <1) {
				cur.close();
			} else {
				cur.moveToPosition(0); 
				rval = todoTagFromCursor (cur);
				cur.close();
			}
		}
		return rval;
	}




	/**
	 * Returns every tag linked to the task through tag_associations, in query order; the list is
	 * empty, never null, for a null task or an untagged one.
	 */
	public static ArrayList<TodoTag> tagListForTask (TodoTask task) {	

		ArrayList<TodoTag> tagList = new ArrayList<TodoTag>();
		if (task != null) {
			TodoTag tag = null;
			int taskCount;
			int x;

			SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
			
			String theQuery ="SELECT * FROM tags WHERE tag_id IN (SELECT tag_id FROM tag_associations WHERE task_id = ?);";

			String logStr=""; 
			logStr += theQuery;

			Cursor c = db.rawQuery(
					logStr,
					new String[] { String.valueOf(task.task_id) });
			taskCount = c.getCount();
			if (taskCount != 0) {
				taskCount = c.getCount();
				for (x=0; x<taskCount; x++) {
					c.moveToPosition(x);
					tag = todoTagFromCursor (c);
					tagList.add (tag);
				}								
			}
			c.close();

		}
		return tagList;
		
	}

	/**
	 * Stored tags come back sorted by name, then the None sentinel is put at the front, and the
	 * Any sentinel, when requested, in front of that. Example: stored tags "home" and "work" give
	 * Any, None, home, work with includeSpecialTags true, and None, home, work with false.
	 */
	public static ArrayList<TodoTag> getAllTags (boolean includeSpecialTags)
	{
		ArrayList<TodoTag> allTags = new ArrayList<>();
			
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("tags");
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();

		String theQuery = null;
		String sortOrder = "name";
		
		
		Cursor c = qb.query (
				db,
				null /*projectionIn*/,
				theQuery,
				null /*selectionArgs*/,
				null /*groupBy*/,
				null /*having*/,
				" " + sortOrder);

		for (int x=0; x<c.getCount(); x++) {
			c.moveToPosition(x);
			TodoTag tag = TodoTag.todoTagFromCursor(c);
			allTags.add(tag);
		}
		c.close();
		allTags.add(0,TodoTagNone.sharedInstance());
		
		if (includeSpecialTags == true) {
			allTags.add(0,TodoTagAny.sharedInstance());
		}
				
		return allTags;
	}

	/**
	 * A tag without an id gets a random UUID string, written back into the passed object so the
	 * caller holds the stored id; the result is false when SQLite's insert reports -1.
	 */
	public static Boolean addTag (TodoTag tag)
	{
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		ContentValues content = new ContentValues();

		if (tag.tag_id == null) {
			tag.tag_id = UUID.randomUUID().toString();
		}
		
		content.put("tag_id",tag.tag_id);
		content.put("name",tag.name);

		
		if (db.insert("tags", null, content) == -1)
			return false;
		else
			return true;
	}
	/**
	 * The one-argument form always marks the tag's tasks dirty.
	 */
	public static Boolean updateTag (TodoTag tag)
	{
		return updateTag (tag, true);
	}
	/**
	 * Renames the row with the tag's id. Anything other than exactly one updated row, a failed
	 * dirty marking, or an exception ends the transaction without setTransactionSuccessful, so
	 * SQLite rolls the rename back and false is returned.
	 */
	public static Boolean updateTag (TodoTag tag, Boolean updateAssociatedTasks)
	{
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();

		ContentValues content = new ContentValues();
		content.put("name",tag.name);

		int count = 0;
		String theQuery = "tag_id=?";
		String[] theArgs = new String[] { String.valueOf(tag.tag_id) };

		db.beginTransaction();

		try {

			count = db.update("tags",content,theQuery ,theArgs);

			if (count != 1) {
				db.endTransaction();
				return false;
			}

			if (updateAssociatedTasks) {
				if (markAllAssociatedTasksDirty(tag.tag_id,db) != true) {
					db.endTransaction();
					return false;
				}
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			db.endTransaction();
			return false;
		}

		db.endTransaction();
		return true;
		
	}
	/**
	 * Deletes the tag row, marks its tasks dirty, then removes its links, all in one transaction;
	 * a row count other than one, a failed dirty marking or an exception rolls everything back and
	 * returns false.
	 */
	public static Boolean deleteTag (TodoTag tag)
	{
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();

		int count = 0;
		String theQuery = "tag_id=?";
		String[] theArgs = new String[] { String.valueOf(tag.tag_id) };

		db.beginTransaction();

		try {
			count = db.delete("tags",theQuery ,theArgs);
			if (count != 1) {
				db.endTransaction();
				return false;
			}
			// This must run before the associations are deleted, because the dirty update finds
			// its tasks through tag_associations; in the other order no task would be marked.
			if (markAllAssociatedTasksDirty(tag.tag_id,db) != true) {
				db.endTransaction();
				return false;
			}
			db.delete("tag_associations",theQuery ,theArgs);

			db.setTransactionSuccessful();

		} catch (Exception e){
			db.endTransaction();
			return false;
		}

		db.endTransaction();
		return true;

	}
	/**
	 * Sets dirty=1 and one shared modification time on every task linked to the tag. A null db
	 * falls back to the shared writable database, and an SQL exception yields false instead of
	 * propagating.
	 */
	public static Boolean markAllAssociatedTasksDirty (String tag_id,SQLiteDatabase db)
	{
		if (db == null) {
			db = TodoDBHelper.sharedInstance().writeableDB();
		}
		Date mod = new Date();
		// whole seconds
		double d_mod = mod.getTime() / 1000L;
		
		// The division is done on longs, so the milliseconds are dropped before widening to
		// double; 5,999 ms gives 5, written into the SQL as 5.0.
		String query = "UPDATE tasks SET dirty=1, mod_date =" + d_mod
				+ " WHERE task_id IN (SELECT task_id FROM tag_associations WHERE tag_id = ?);";

		String logStr=""; 
		logStr += query;

		try {
			db.execSQL(logStr, new Object[] { String.valueOf(tag_id) });
		} catch (Exception e) {
			return(false);
		}
		return(true);
	}
	/**
	 * Both objects need non-null ids, otherwise false is returned without touching the database;
	 * false is also returned when insert reports -1.
	 */
	public static Boolean addTagToTask (TodoTag tag, TodoTask task)
	{
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		ContentValues content = new ContentValues();

		if (tag == null || tag.tag_id == null) {
			return false;
		}

		if (task == null || task.task_id == null) {
			return false;
		}
		
		content.put("tag_id",tag.tag_id);
		content.put("task_id",task.task_id);

		
		if (db.insert("tag_associations", null, content) == -1)
			return false;
		else
			return true;
	}
	/**
	 * Deletes all association rows for the task and reports true whenever the task has an id, even
	 * if it had no tags.
	 */
	public static Boolean clearTagsForTask (TodoTask task)
	{
		Boolean rval = false;
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();

		if (task == null || task.task_id == null) {
			return false;
		}

		String theQuery = "task_id" + "=?" ;

		db.delete("tag_associations", theQuery, new String[] { task.task_id });
		rval = true;
		
		return rval;
	}
	/**
	 * Reads only the cursor's current row, so callers position it first; a column missing from the
	 * cursor leaves that field null.
	 */
	public static TodoTag todoTagFromCursor (Cursor cursor)
	{
		int index;
		TodoTag rval = new TodoTag();

		index = cursor.getColumnIndex("tag_id");
		if (index != -1) {
			String tag_id = cursor.getString (index);
			rval.tag_id = tag_id;
		}

		index = cursor.getColumnIndex("name");
		if (index != -1) {
			String name = cursor.getString (index);
			rval.name = name;
		}

		return (rval);
	}
	/**
	 * Builds a fragment starting with " AND " to append to an existing WHERE clause on the tasks
	 * table. A lone Any sentinel gives an empty string, and a lone None sentinel selects tasks
	 * with no associations; both are matched by identity and count as ordinary ids when mixed with
	 * other tags. Otherwise each tag adds an IN subquery, and the subqueries are joined by AND or
	 * OR.
	 */
	public static String sqlFilterStringForTag (ArrayList<TodoTag> tags, Boolean AND_notOR)
	{
		StringBuilder sqlTagFilters = new StringBuilder();

		if (tags == null || tags.size() == 0) {
			return (sqlTagFilters.toString());
		}

		if (tags.size() == 1){
			TodoTag theTag = tags.get (0);
			if (theTag == TodoTagAny.sharedInstance()) {
				return (sqlTagFilters.toString());
			}
			if (theTag == TodoTagNone.sharedInstance()) {
				sqlTagFilters.append (
						" AND ( (SELECT COUNT(tag_id) FROM tag_associations WHERE tag_associations.task_id=tasks.task_id)=0 ) ");
				return (sqlTagFilters.toString());
			}
		}

		boolean firstTimeFlag = true;

		sqlTagFilters.append(" AND (");
		int x;
			
		// Example: tags with ids a and b and AND_notOR false give " AND ( (task_id IN (... (tag_id
		// = 'a')))  OR  (task_id IN (... (tag_id = 'b'))) )".
		for (x=0; x<tags.size(); x++) {
			if (firstTimeFlag == true) {
				firstTimeFlag = false;
			} else {
				if (AND_notOR == true) {
					sqlTagFilters.append (" AND ");
				} else {
					sqlTagFilters.append (" OR ");
				}
			}
			sqlTagFilters.append (" (task_id IN (SELECT task_id from tag_associations WHERE (tag_id = "
								   + DatabaseUtils.sqlEscapeString(String.valueOf(tags.get(x).tag_id)) + ")))");
		}
		sqlTagFilters.append(" )");

		return (sqlTagFilters.toString());
	}
	/**
	 * Always clears the task's existing links first, so a null or empty list leaves the task
	 * untagged; a null task changes nothing.
	 */
	public static void setTagsForTask (ArrayList<TodoTag> tags,TodoTask theTask)
	{
		if (theTask==null) {
			return;
		}

		clearTagsForTask (theTask);
		if (tags==null || tags.size() == 0) {
			return;
		}
		int x;

		for (x=0;x<tags.size(); x++) {
			TodoTag tag = tags.get (x);
			addTagToTask (tag,theTask);
		}
	}
	
	/**
	 * Unlike setTagsForTask, a null or empty string returns before clearing, so existing links
	 * stay. Each comma-separated piece is trimmed and looked up by name; an unknown name is
	 * inserted as a new tag, whose id addTag fills in, before it is linked.
	 */
	public static void processTagStringForTask(String tagString, TodoTask theTask)
	{
		if (tagString == null || tagString.length() == 0) {
			return;
		}
		if (theTask==null) {
			return;
		}
		clearTagsForTask (theTask);

		String[] splitTags = tagString.split (",");

		for (int x=0; x<splitTags.length; x++) {
			String newTagName = splitTags[x].trim();
			TodoTag existingTag = TodoTag.todoTagForTagName (newTagName);
			if (existingTag == null) {
				TodoTag newTag = new TodoTag();
				newTag.name = newTagName;
				TodoTag.addTag (newTag);
				existingTag = newTag;
			}
			TodoTag.addTagToTask (existingTag, theTask);
		}
	}
	/**
	 * Joins the linked tag names with commas and no spaces, and returns null rather than an empty
	 * string when the task has no tags. The task must not be null, since its id is read directly.
	 */
	public static String tagStringForTask (TodoTask task) {	

		String tagString = null;

		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		String theQuery ="SELECT name FROM tags WHERE tag_id IN (SELECT tag_id FROM tag_associations WHERE task_id = ?);";

		String logStr=""; 
		logStr += theQuery;

		Cursor c = db.rawQuery(
				logStr,
				new String[] { String.valueOf(task.task_id) });
		int taskCount = c.getCount();
		if (taskCount != 0) {
			String tag;
			StringBuilder tagStringBuilder = new StringBuilder();

			taskCount = c.getCount();
			for (int x=0; x<taskCount; x++) {
				c.moveToPosition(x);
				tag = c.getString(0);
				if (x > 0) {
					tagStringBuilder.append(",");
				}
				tagStringBuilder.append(tag);
			}
			tagString = tagStringBuilder.toString();
		}
		c.close();

		return tagString;
		
	}
	/**
	 * Joins names the same way as tagStringForTask but returns an empty string, not null, for an
	 * empty list.
	 */
	public static String tagStringForTags (ArrayList<TodoTag> tagList) {
        StringBuilder tagStringBuilder = new StringBuilder();
        String tagName;

        int taskCount = tagList.size();
        for (int x=0; x<taskCount; x++) {
            tagName = tagList.get(x).name;
            if (x > 0) {
                tagStringBuilder.append(",");
            }
            tagStringBuilder.append(tagName);
        }
        return tagStringBuilder.toString();

    }
	/**
	 * Rebuilds the associations of every task that is not deleted and has a non-null tags column,
	 * from that column's comma-separated names via processTagStringForTask; tags that do not exist
	 * yet are created.
	 */
	public static void processTagsOnAllTasks ()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("tasks");
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
			
		String theQuery = "( deleted = 0 ) AND ( tags IS NOT NULL ) ";

		Cursor c = qb.query (
				db,
				null /*projectionIn*/,
				theQuery,
				null /*selectionArgs*/,
				null /*groupBy*/,
				null /*having*/,
				null /*sortOrder*/);

		int i;
		
		int count = c.getCount();
		for (i=0; i<count; i++) {
			c.moveToPosition (i);
			TodoTask taskObject = TodoTask.todoTaskFromCursor(c);
			int index = -1;
			index = c.getColumnIndex ("tags");
			if (index != -1) {
				String text = c.getString(index);
				taskObject.tag_string = text;
			}

			processTagStringForTask (taskObject.tag_string,taskObject);
		}
		c.close();
	}	
	/**
	 * Deletes every row of both tables through the given database; a null database returns false
	 * and deletes nothing.
	 */
	public static Boolean removeAllTags (SQLiteDatabase db)
	{
		if (db == null) {
			return false;
		}
		db.delete ("tags",null,null);
		db.delete ("tag_associations",null,null);
		return true;
	}
}
