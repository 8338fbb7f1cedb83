package com.wellerix.todopro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.utils.APDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class TodoNotification {
	
	public static final String TODO_NOTIFICATION_ID = "com.wellerix.todopro.TODO_NOTIFICATION_ID";
	public String notification_id = null;
	public String task_id = null;
	public String sync_id = null;
	public Date mod_date = null;
	public Boolean deleted = false;
	public Boolean dirty = false;
	/**
	 * Absolute fire time; it is stored as whole seconds, and a stored value of 0 or less reads
	 * back as null.
	 */
	public Date trigger_date = null;
	/**
	 * Seconds before the task's due date; 0 marks an absolute reminder that uses trigger_date as
	 * it stands.
	 */
	public long trigger_offset = 0;
	public String sound_name = null;

	/**
	 * Clears notification_id, sync_id and mod_date, so the copy acts as a new record:
	 * addNotification gives it a fresh UUID and the next write stamps a new mod_date.
	 */
	public TodoNotification copy() {
		TodoNotification theNotification = new TodoNotification();
		theNotification.notification_id = null;
		theNotification.sync_id = null;
		theNotification.task_id = task_id;
		theNotification.trigger_date = trigger_date;
		theNotification.trigger_offset = trigger_offset;
		theNotification.sound_name = sound_name;
		theNotification.mod_date = null;
		theNotification.deleted = deleted;
		theNotification.dirty = dirty;
		
		return theNotification;
	}
	
	/**
	 * Identity is only notification_id plus task_id, and trigger fields are ignored; a receiver
	 * with either id null equals only itself, so an unsaved reminder never matches a stored one in
	 * saveNotificationsForTask's contains checks.
	 */
	public boolean equals(Object otherObject) {
		boolean isEqual = true;
		if (this == otherObject)
			return isEqual;
		
		if (this.notification_id == null) {
			isEqual = false;
		}
		else if (this.task_id == null) {
			isEqual = false;
		}
		else if (!(otherObject instanceof TodoNotification)) {
			isEqual = false;
		}
		else {
			TodoNotification cur = (TodoNotification)otherObject;
			if (!this.notification_id.equals(cur.notification_id))
				isEqual = false;
			else if (!this.task_id.equals(cur.task_id))
				isEqual = false;
		}
		return isEqual;
	}
	
	public int hashCode() {
		int hashCode = 47;
		if (this.notification_id != null)
			hashCode = 2209 + this.notification_id.hashCode();
		if (this.task_id != null)
			hashCode = 47 * hashCode + this.task_id.hashCode();
		if (this.trigger_date != null)
			hashCode = 47 * hashCode + (int) this.trigger_date.getTime();
		return hashCode;
	}

	/**
	 * Summary: Returns true if we have any notification object with records marked dirty
	 */
	public static Boolean hasDirtyNotifications() {
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		
		// The count row always exists, so moveToFirst and getInt(0) are valid even when no rows
		// match.
		Cursor mCount= db.rawQuery("SELECT count(notification_id) from notifications where ( dirty > 0 ) AND ( task_id IS NOT NULL ) ", null);
		mCount.moveToFirst();
		int count = mCount.getInt(0);
		mCount.close();
		
		if (count > 0)
			return true;
		
		return false;
	}
	
	/**
	 * Returns an open cursor over every dirty row that has a task; the caller must close it.
	 */
	public static Cursor allDirtyNotifications() {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("notifications");
		
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		String selection = "( dirty > 0 ) AND ( task_id IS NOT NULL ) ";
		Cursor cursor = qb.query(db, null, selection, null, null, null, null);
		return cursor;
	}
	
	/**
	 * Returns null when task_id is null or when validateTask is set and no task row exists;
	 * otherwise the cursor holds the live rows (deleted 0 or NULL), earliest trigger first.
	 */
	public static Cursor notificationsForTaskID(String task_id, Boolean validateTask) {
		Cursor cursor = null;
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		if (task_id != null) {
			if (validateTask) {
				TodoTask curTask = TodoTask.todoTaskForTaskId(task_id);
				if (curTask == null)
					return cursor;
			}
			
			String selection = "(task_id = ?)";
			String query = "SELECT * from notifications WHERE "+ selection +
					" AND (deleted = 0  OR deleted IS NULL ) " +
					" ORDER BY trigger_date";
			cursor = db.rawQuery(query, new String[] { task_id });
		}
		return cursor;
	}
	
	public static int notificationCountForTaskID(String task_id) {
		int count = 0;
		if (task_id != null) {
			SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();

			// Only rows with deleted exactly 0 are counted, so a NULL deleted flag is left out
			// here although notificationsForTaskID includes it.
			Cursor mCount= db.rawQuery("SELECT count(notification_id) from notifications where (task_id = ?) AND ( deleted = 0 )", new String[] { task_id });
			mCount.moveToFirst();
			count = mCount.getInt(0);
			mCount.close();
		}
		return count;
	}
	
	public static TodoNotification todoNotificationForSyncId(String sync_id) {
		TodoNotification returnNotification = null;
		if (sync_id != null) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("notifications");
			
			// Query for sync id.
			SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
			String selection = "sync_id=?";
			Cursor cursor = qb.query(db, null, selection, new String[] { sync_id }, null, null, null);
			// If no row matches, the method returns null; if several rows share the sync id, only
			// the first one is used.
			if (cursor.getCount() < 1) {
				cursor.close();
				return returnNotification;
			}
			
			cursor.moveToPosition(0);
			
			TodoNotification newNotification = TodoNotification.notificationFromCursor(cursor);
			returnNotification = newNotification;
			cursor.close();
		}
		return returnNotification;
	}
	
	public static TodoNotification todoNotificationForNotificationId(String notification_id) {
		TodoNotification returnNotification = null;
		if (notification_id != null) {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("notifications");
			
			// Query for notification id.
			SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
			String selection = "notification_id=?";
			Cursor cursor = qb.query(db, null, selection, new String[] { notification_id }, null, null, null);
			if (cursor.getCount() < 1) {
				cursor.close();
				return returnNotification;
			}
			
			cursor.moveToPosition(0);
			TodoNotification newNotification = TodoNotification.notificationFromCursor(cursor);
			returnNotification = newNotification;
			cursor.close();
		}
		return returnNotification;
	}
	
	// Private helper method. Copies the notification's fields into the content values.
	private static void fillContentValuesFromNotification(TodoNotification theNotification, ContentValues values) {
		// Booleans and the offset go in as they are, and notification_id is left to the caller, so
		// the same values serve both insert and update.
		values.put("task_id", theNotification.task_id);
		values.put("sync_id", theNotification.sync_id);
		values.put("deleted", theNotification.deleted);
		values.put("dirty", theNotification.dirty);
		values.put("trigger_offset", (Long)theNotification.trigger_offset);
		values.put("sound_name", theNotification.sound_name);
		
		double trigger_date = 0;
		if (theNotification.trigger_date != null)
			trigger_date = theNotification.trigger_date.getTime() / 1000;
		values.put("trigger_date", trigger_date);
		
		// Every insert, update or soft delete refreshes mod_date to the current second, whatever
		// the object's own mod_date holds.
		Date now = new Date();
	    double NowSinceEpoch = now.getTime() / 1000;
		values.put("mod_date", NowSinceEpoch);
	}
	

    public static Boolean addNotification(TodoNotification theNotification)
    {
    	long rowID = -1;
    	
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();			 
        ContentValues values = new ContentValues();
        
        // The generated id is written back into the caller's object, so after the call it can be
        // matched and updated.
        if (theNotification.notification_id == null)
        	theNotification.notification_id = UUID.randomUUID().toString();
        values.put("notification_id", theNotification.notification_id);
        
        fillContentValuesFromNotification(theNotification, values);

        try {
        	rowID = db.insertOrThrow("notifications", null, values);
        }
        catch (SQLException e) {
        	// A failed insert is only logged; rowID stays -1 and the method reports false.
        	Log.e("TodoNotification:AddNotification", e.getLocalizedMessage());
        }
	   
        if (rowID == -1) {
        	return false;
        }
	    return true;
    }
    
	public static Boolean updateNotification(TodoNotification theNotification)
	{
		int rowsUpdated = 0;
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();			 
        ContentValues values = new ContentValues();
        fillContentValuesFromNotification(theNotification, values);

        String where = "notification_id=?";
        rowsUpdated = db.update("notifications", values, where, new String[] { String.valueOf(theNotification.notification_id) });

       	// Success means exactly one row changed; an unknown id gives 0 and false.
       	if (rowsUpdated != 1) {
        	return false;
        }
	    return true;
    }
	
	/**
	 * This method marks the notification deleted.  The sync thread is responsible for cleaning up.
	 */
	public static Boolean deleteNotification(TodoNotification theNotification)
	{
		// The flags are set on the caller's object as well as in the row, so the object's
		// in-memory state matches what was stored.
		theNotification.deleted = true;
		theNotification.dirty = true;
		int rowsUpdated = 0;
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();			 
        ContentValues values = new ContentValues();
        fillContentValuesFromNotification(theNotification, values);

        String where = "notification_id=?";
        rowsUpdated = db.update("notifications", values, where, new String[] { String.valueOf(theNotification.notification_id) });

       	if (rowsUpdated != 1) {
        	return false;
        }
	    return true;
    }
	
	/**
	 * This method marks all notifications of the task deleted.  The sync thread is responsible for cleaning up.
	 */
	public static Boolean deleteNotificationsForTask(TodoTask theTask)
	{
		// This is a bulk soft delete of every row for the task, including rows already deleted,
		// and each one gets a fresh mod_date; it returns true whatever the update count.
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();			 
        ContentValues values = new ContentValues();
        
        values.put("deleted", true);
        values.put("dirty", true);
        
        Date now = new Date();
        double NowSinceEpoch = now.getTime() / 1000;
		values.put("mod_date", NowSinceEpoch);
		
        String where = "task_id=?";
        db.update("notifications", values, where, new String[] { String.valueOf(theTask.task_id) });
        return true;
    }
	
	public static TodoNotification notificationFromCursor(Cursor theCursor)
	{
		TodoNotification newNotification = new TodoNotification();
		// A column missing from the cursor leaves the field at its default, so partial projections
		// are tolerated.
		int columnIndex = theCursor.getColumnIndex("notification_id");
		if (columnIndex != -1) {
			String notificationId = theCursor.getString(columnIndex);
			newNotification.notification_id = notificationId;
		}		
		columnIndex = theCursor.getColumnIndex("sync_id");
		if (columnIndex != -1) {
			String syncId = theCursor.getString(columnIndex);
			newNotification.sync_id = syncId;
		}
		columnIndex = theCursor.getColumnIndex("task_id");
		if (columnIndex != -1) {
			String taskId = theCursor.getString(columnIndex);
			newNotification.task_id = taskId;
		}
		columnIndex = theCursor.getColumnIndex("sound_name");
		if (columnIndex != -1) {
			String soundName = theCursor.getString(columnIndex);
			newNotification.sound_name = soundName;
		}
		
		columnIndex = theCursor.getColumnIndex("trigger_date");
		if (columnIndex != -1) {
			double trigger_date_double = theCursor.getDouble(columnIndex);
			if (trigger_date_double > 0) {
				Date triggerDate = new Date();
				// Stored seconds become milliseconds: 1,700,000,000 gives 1,700,000,000,000.
				triggerDate.setTime((long)(trigger_date_double * 1000));
				newNotification.trigger_date = triggerDate;
			}
			else {
				newNotification.trigger_date = null;
			}
		}

		// MOD DATE
		columnIndex = theCursor.getColumnIndex("mod_date");
		if (columnIndex != -1) {
			// Unlike trigger_date, a zero or NULL mod_date still yields a Date, namely the epoch
			// itself.
			double mod_date_double = theCursor.getDouble(columnIndex);
			Date mod_date = new Date();
			mod_date.setTime((long)(mod_date_double * 1000));
			newNotification.mod_date = mod_date;
		}
			
		columnIndex = theCursor.getColumnIndex("deleted");
		if (columnIndex != -1) {
			// Any nonzero flag value reads as true.
			int deleted = theCursor.getInt(columnIndex);
			if (deleted == 0)
				newNotification.deleted = false;
			else
				newNotification.deleted = true;
		}
		
		columnIndex = theCursor.getColumnIndex("dirty");
		if (columnIndex != -1) {
			int dirty = theCursor.getInt(columnIndex);
			if (dirty == 0)
				newNotification.dirty = false;
			else
				newNotification.dirty = true;
		}
		
		columnIndex = theCursor.getColumnIndex("trigger_offset");
		if (columnIndex != -1) {
			int trigger_offset = theCursor.getInt(columnIndex);
			newNotification.trigger_offset = trigger_offset;
		}
		else {
			newNotification.trigger_offset = 0;
		}
		
		return newNotification;
	}
	
	/**
	 * @param originalDueDate is the due date of the task before it was edited.
	 */
	public static Boolean updateNotificationsForTask(TodoTask theTask, Date originalDueDate) {
		
		// The cursor returned here is closed once every notification has been handled.
		Cursor notificationCursor = notificationsForTaskID(theTask.task_id, true);
		if (notificationCursor == null)
			return true;
		
		int count = notificationCursor.getCount();
		for (int x=0; x<count; x++) {
			notificationCursor.moveToPosition(x);
			TodoNotification curNotification = notificationFromCursor(notificationCursor);
			if (curNotification == null)
				continue;
			// For a relative reminder, the new fire time is the due date in seconds minus the
			// offset; for example, a due time of 10,000 s with a 3,600 s offset fires at 6,400 s.
			if (curNotification.trigger_offset != 0) {
				// Set the trigger time to the due date minus the trigger offset.
				if (theTask.due_date == null) {
					// If we don't have a due date, delete it.
					curNotification.dirty = true;
					deleteNotification(curNotification);
				}
				else {
					// If we had a due date, reset the trigger date to the new due date.
					if (theTask.hasDueTime()) {
						long trigger_date = theTask.due_date.getTime() / 1000;
						trigger_date -= curNotification.trigger_offset;
						curNotification.trigger_date = new Date(trigger_date * 1000);					
					}
					else {
						// Without a due time, the base moment comes from APDate.deNormalizeDate
						// rather than from the raw due_date.
						Date noTimeDueDate = APDate.deNormalizeDate(theTask.due_date);

						long trigger_date = noTimeDueDate.getTime() / 1000;
						trigger_date -= curNotification.trigger_offset;
						curNotification.trigger_date = new Date(trigger_date * 1000);
					}
					curNotification.dirty = true;
					updateNotification(curNotification);
				}
			}
			else if (curNotification.trigger_date == null) {
				curNotification.dirty = true;
				deleteNotification(curNotification);
			}
			else {
				// If we had a trigger date to begin with, and we have an
		    	// original due date, and they are different, offset the trigger date
		    	// by the difference between the due dates.
		    	if ((theTask.due_date != null)
		    			&& (originalDueDate != null)
		    			&& (theTask.due_date.compareTo(originalDueDate) != 0)) {
		    		// We need to put this offset into our trigger date.
					long offset = theTask.due_date.getTime() - originalDueDate.getTime();
					long trigger_date = curNotification.trigger_date.getTime() + offset;
					curNotification.trigger_date = new Date(trigger_date);
					curNotification.dirty = true;
					updateNotification(curNotification);
		    	}
			}
		}
		notificationCursor.close();
		return true;
	}
	
	public static void createNotificationsForRecurringTask(TodoTask newRecurrenceTask, TodoTask previousRecurrenceTask, long current_pref_time) {
		// This reads the reminders already stored under the new recurrence's task id, and each one
		// is rewritten for that occurrence.
		Cursor notificationCursor = notificationsForTaskID(newRecurrenceTask.task_id, true);
		if (notificationCursor == null)
			return;
		
		int count = notificationCursor.getCount();
		for (int x=0; x<count; x++) {
			notificationCursor.moveToPosition(x);
			TodoNotification curNotification = notificationFromCursor(notificationCursor);
			if (curNotification == null)
				continue;
			long trigger_date = 0;
			// Only positive offsets count as relative here; a negative offset falls through to the
			// absolute branch below.
			if (curNotification.trigger_offset > 0) {
				if (newRecurrenceTask.due_date != null)
					trigger_date = (newRecurrenceTask.hasDueTime() ? newRecurrenceTask.due_date : APDate.deNormalizeDate(newRecurrenceTask.due_date)).getTime() / 1000;
				else {
					// current_pref_time is added to epoch seconds, so it is a count of seconds;
					// with no due date the base is now plus that amount, before the offset is
					// subtracted.
					long current_time = current_pref_time;
					current_time += (System.currentTimeMillis() / 1000);
					trigger_date = current_time;
				}
				trigger_date -= curNotification.trigger_offset;
			}
			else {
				if (curNotification.trigger_date != null)
					trigger_date = curNotification.trigger_date.getTime() / 1000;
				else
					trigger_date = (System.currentTimeMillis() / 1000);
				// An absolute reminder moves forward by current_pref_time seconds from its old
				// trigger, or from now when it has none; for example, a trigger at 5,000 s with
				// 86,400 gives 91,400 s.
				trigger_date += current_pref_time;
			}
			curNotification.trigger_date = new Date(trigger_date * 1000);
			curNotification.dirty = true;
			updateNotification(curNotification);
		}
		notificationCursor.close();
		return;
	}

	public static Date getNextNotificationDate() {
		Date returnDate = null;

		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();
		Date now = new Date();
		// This is truncated to whole seconds, so a reminder stored for the current second still
		// passes the >= test.
		double nowSinceEpoch = now.getTime()/ 1000;
		// Only live reminders of tasks that are neither completed nor deleted are considered, and
		// LIMIT 1 after ordering keeps the soonest one that is not yet past.
		String stringQuery = "SELECT notifications.* from notifications INNER JOIN tasks ON " +
				"notifications.task_id=tasks.task_id WHERE " +
				"tasks.completion_date=0 AND " +
				"tasks.deleted=0 AND " +
				"notifications.deleted=0 AND " +
				"tasks.completion_date=0 AND " +
				"trigger_date >= " + nowSinceEpoch +
				" ORDER BY trigger_date LIMIT 1";
		Cursor resultSet = db.rawQuery(stringQuery, null);

		// With no upcoming reminder the method returns null.
		if (resultSet.getCount() < 1) {
			resultSet.close();
			return returnDate;
		}

		resultSet.moveToPosition(0);
		TodoNotification nextNotification = notificationFromCursor(resultSet);
		resultSet.close();
		returnDate = nextNotification.trigger_date;
		return returnDate;
	}
	
	public static Cursor getNotificationsForTriggerDate(Date triggerDate) {
		
		SQLiteDatabase db = TodoDBHelper.sharedInstance().writeableDB();			 
		double triggerDateDouble = triggerDate.getTime()/ 1000;
		// Matches the exact stored second, so triggerDate must be truncated to whole seconds the
		// same way the stored value was. Every reminder sharing that second is returned.
		String stringQuery = "SELECT notifications.* from notifications INNER JOIN tasks ON " +
				"notifications.task_id=tasks.task_id WHERE " +
				"tasks.completion_date=0 AND " +
				"tasks.deleted=0 AND " +
				"notifications.deleted=0 AND " +
				"tasks.completion_date=0 AND " +
				"trigger_date = " + triggerDateDouble +
				" ORDER BY trigger_date";
        Cursor resultSet = db.rawQuery(stringQuery, null);
		// The caller owns the cursor and must close it.
		return resultSet;
	}
	
	/**
	 * localOffset is in seconds, and the exact common values get their own strings first.
	 */
	public static String getLocalizedTextForOffset(long localOffset) {
		String retString = null;
		
		// Handle the common strings first.
		if (localOffset == 0) {
			retString = TodoProApp.getContext().getString(R.string.alert_offset_none);
		}
		else if (localOffset == 1) {
			String formatterString = TodoProApp.getContext().getString(R.string.alert_minutes_before);
			retString = String.format(formatterString, 0);
		}
		else if (localOffset == 60) {
			String formatterString = TodoProApp.getContext().getString(R.string.alert_minutes_before);
			retString = String.format(formatterString, 1);
		}
		else if (localOffset == 60*60) {
			retString = TodoProApp.getContext().getString(R.string.alert_one_hour_before);
		}
		else if (localOffset == 60*60*2) {
			String formatterString = TodoProApp.getContext().getString(R.string.alert_hours_before);
			retString = String.format(formatterString, 2);
		}
		else if (localOffset == 60*60*24) {
			retString = TodoProApp.getContext().getString(R.string.alert_one_day_before);
		}
		else if (localOffset == 60*60*24*2) {
			String formatterString = TodoProApp.getContext().getString(R.string.alert_days_before);
			retString = String.format(formatterString, 2);
		}
		else if ((localOffset < 60*60*24) && ((localOffset % (60*60) == 0))) {
              // Number of Hours Before
            
			String formatterString = TodoProApp.getContext().getString(R.string.alert_hours_before);
			long offsetHrs = localOffset / (60*60);
			retString = String.format(formatterString, offsetHrs);
		}
		else if ((localOffset < 60*60) && ((localOffset % 60 == 0))) {
              // Number of Minutes Before
			String formatterString = TodoProApp.getContext().getString(R.string.alert_minutes_before);
			long offsetMins = localOffset / 60;
			retString = String.format(formatterString, offsetMins);
		}
        else {
              retString = TodoProApp.getContext().getString(R.string.alert_offset_none);
        }

		return retString;
	}

	public static Boolean saveNotificationsForTask(TodoTask newTask, ArrayList<TodoNotification> newNotifications, Boolean handleAllNotifications) {
		if (newTask == null)
			return false;
		
		ArrayList<TodoNotification> originalNotifications = new ArrayList<TodoNotification>();
		// Validation is skipped so existing rows are loaded even if the task row has not been
		// written; the loaded list is the baseline for deciding between update, add and delete.
		Cursor notificationCursor = notificationsForTaskID(newTask.task_id, false);
		if (notificationCursor != null) {
			int count = notificationCursor.getCount();
			for (int x=0; x<count; x++) {
				notificationCursor.moveToPosition(x);
				TodoNotification curNotification = notificationFromCursor(notificationCursor);
				originalNotifications.add(curNotification);
			}
			notificationCursor.close();
		}

		for (int x=0; x<newNotifications.size(); x++) {
			TodoNotification curNotification = newNotifications.get(x);
			// Clean reminders are skipped unless handleAllNotifications is set, but they still
			// count as present in the removal pass below.
			if (curNotification.dirty || handleAllNotifications) {

				// The task id is assigned before the contains checks because equals compares
				// task_id too.
				curNotification.task_id = newTask.task_id;
				if (curNotification.trigger_offset != 0) {
					// Set the trigger time to the task's due date minus the trigger offset.
					if (newTask.due_date == null) {
						// If we don't have a due date, delete it.
						curNotification.dirty = true;
						// A relative reminder on a task without a due date is deleted only if it
						// was already stored; a new one is simply not saved.
						if (originalNotifications.contains(curNotification)) {
							deleteNotification(curNotification);
						}
					}
					else {
						// If we had a due date, reset the trigger date to the new due date.
						if (newTask.hasDueTime()) {
							long trigger_date = newTask.due_date.getTime() / 1000;
							trigger_date -= curNotification.trigger_offset;
							curNotification.trigger_date = new Date(trigger_date * 1000);
						}
						else {
							Date noTimeDueDate = APDate.deNormalizeDate(newTask.due_date);

							long trigger_date = noTimeDueDate.getTime() / 1000;
							trigger_date -= curNotification.trigger_offset;
							curNotification.trigger_date = new Date(trigger_date * 1000);
						}
						curNotification.dirty = true;
						// contains uses equals, so a reminder with no notification_id never
						// matches and is inserted, and addNotification gives it an id.
						if (originalNotifications.contains(curNotification)) {
							updateNotification(curNotification);
						}
						else { // Add new notification.
							addNotification(curNotification);
						}
					}
				}
				else if (curNotification.trigger_date == null) {
					// Otherwise, this notification is no good.
					curNotification.dirty = true;
					if (originalNotifications.contains(curNotification)) {
						deleteNotification(curNotification);
					}
				}
				else { // Non-relative notification.
					if (originalNotifications.contains(curNotification)) {
						updateNotification(curNotification);
					}
					else {
						addNotification(curNotification);
					}
				}
			}
		}
		
		// Any stored reminder missing from the new list, matched by notification_id and task_id,
		// is soft-deleted.
		for (int x=0; x<originalNotifications.size(); x++) {
			TodoNotification curNotification = originalNotifications.get(x);
			if (newNotifications.contains(curNotification) == false) {
				curNotification.dirty = true;
				deleteNotification(curNotification);
			}
		}
		
		// All done.
		return true;
	}

	/**
	 * Clearing every sync id and marking every row dirty makes all reminders look new and unsent
	 * to later dirty queries.
	 */
	public static Boolean removeAllSyncIds(SQLiteDatabase db) {
		if (db == null)
			return false;
		
		ContentValues values = new ContentValues();
		values.putNull("sync_id");
		values.put("dirty", (Boolean)true);
		db.update("notifications", values, null, null);
		return true;
	}
	
	public static Boolean removeAllNotifications(SQLiteDatabase db) {
		if (db == null)
			return false;
		
		// This is a hard delete of every row, with no soft-delete flags, unlike the other removal
		// paths.
		db.delete("notifications", null, null);
		return true;
	}
}
