/*
 * Stores task reminders in the SQLite table named by Constants.TABLE_NOTIFY, with an in-memory
 * model and companion functions that read, write, soft-delete and reschedule rows. Reads use
 * rawQuery or SQLiteQueryBuilder on the DatabaseHelper singleton, and each row becomes an object
 * through notificationFromCursor. Writes go through fillContentValuesFromNotification, which
 * stores trigger and modification dates as whole seconds in doubles. Removing a single
 * notification is an update that sets the deleted and push-to-server flags, and the per-task
 * readers skip those rows. A notification either has a fixed trigger_date or a trigger_offset in
 * seconds before its task's due date, which the task-level functions recompute when the due date
 * changes, when a recurring task repeats, or when the UI list is saved.
 */
package com.wellerix.todopro.data.model

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.util.Log
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.local.helper.DatabaseHelper
import com.wellerix.todopro.util.APDate
import com.wellerix.todopro.util.Constants
import java.util.Date
import java.util.UUID

/**
 * In-memory form of one notification row. Identity is the pair notification_id and task_id, which
 * equals, hashCode and every list lookup in saveNotificationsForTask rely on.
 */
class Notification {

    /**
     * Stored in COLUMN_INTERVAL_NAME; hourNotificationForTaskID returns it for a task's first
     * matching row.
     */
    var intervalName: String? = null
    /**
     * Key used by updateNotification and deleteNotification; addNotification fills it with a
     * random UUID when it is null.
     */
    var notification_id: String? = null
    var sync_id: String? = null
    var task_id: String? = null
    /**
     * Saved as whole seconds, so milliseconds are lost on a round trip; null is saved as 0.0 and
     * read back as null.
     */
    var trigger_date: Date? = null
    /**
     * Seconds before the task's due date. Zero marks a notification that fires at its fixed
     * trigger_date instead.
     */
    var trigger_offset: Long = 0
        get() = field
    /**
     * Written to COLUMN_DELETED; readers turn a NULL column into false.
     */
    var deleted: Boolean? = false
    /**
     * Written to COLUMN_PUSH_TO_SERVER; hasDirtyNotifications and allDirtyNotifications select
     * rows where it is set.
     */
    var dirty: Boolean? = false
    /**
     * Neither fillContentValuesFromNotification nor notificationFromCursor touches this field, and
     * copy leaves it at its default of 1.
     */
    var position = 1
    var sound_name: String? = null
    /**
     * Filled from the row on read; on write the column always gets the current time, not this
     * value.
     */
    var mod_date: Date? = null

    /**
     * Clears notification_id and sync_id so that addNotification gives the copy a new UUID and it
     * is saved as a separate row. Until then the copy equals nothing but itself, because equals
     * rejects a null notification_id.
     */
    fun copy(): Notification {
        val copy = Notification()
        copy.notification_id = null
        copy.sync_id = null
        copy.task_id = this.task_id
        copy.trigger_date = this.trigger_date
        copy.trigger_offset = this.trigger_offset
        copy.sound_name = this.sound_name
        copy.intervalName = this.intervalName
        copy.mod_date = null
        copy.deleted = this.deleted
        copy.dirty = this.dirty
        return copy
    }

    /**
     * Two distinct objects are equal only when both ids are set and match. A new notification with
     * a null notification_id is therefore never found by contains, which is how
     * saveNotificationsForTask tells new entries from stored ones.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (notification_id == null || task_id == null) {
            return false
        }
        if (other !is Notification) {
            return false
        }
        if (this.notification_id != other.notification_id) {
            return false
        }
        return this.task_id == other.task_id
    }

    /**
     * Combines the same two ids that equals compares, so equal objects hash alike. With both ids
     * null the result is 47.
     */
    override fun hashCode(): Int {
        var hash = 47
        if (notification_id != null) {
            hash = hash * 47 + notification_id!!.hashCode()
        }
        if (task_id != null) {
            hash = hash * 47 + task_id!!.hashCode()
        }
        return hash
    }

    /**
     * Sorts by trigger time, earliest first. Both notifications need a trigger_date; the !! throws
     * a NullPointerException otherwise.
     */
    class CompId2 : java.util.Comparator<Notification> {

        override fun compare(s1: Notification, s2: Notification): Int {
            return s1.trigger_date!!.time.compareTo(s2.trigger_date!!.time)
        }
    }

    companion object {

        /**
         * Counts rows flagged for push that belong to a task. The deleted column is not filtered,
         * so soft-deleted rows count as well.
         */
        fun hasDirtyNotifications(): Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase
            val table = "SELECT count(notification_id) from " + Constants.TABLE_NOTIFY + " " +
                    "where ( " +
                    Constants.COLUMN_PUSH_TO_SERVER + " > 0" +
                    " ) " +
                    "AND ( " +
                    Constants.COLUMN_TASK_ID + " IS NOT NULL" +
                    " ) "
            val dirty = db.rawQuery(table, null)
            // A count query always returns exactly one row, so reading column 0 after moveToFirst
            // is valid even when no row matches.
            dirty.moveToFirst()
            val count = dirty.getInt(0)
            dirty.close()
            return count > 0
        }

        /**
         * Same filter as hasDirtyNotifications, returning every column. The caller owns the cursor
         * and must close it.
         */
        fun allDirtyNotifications(): Cursor {
            val selectQueryBuilder = SQLiteQueryBuilder()
            selectQueryBuilder.tables = Constants.TABLE_NOTIFY
            val db = DatabaseHelper.getInstance().writableDatabase

            val where = "( " + Constants.COLUMN_PUSH_TO_SERVER + " > 0 ) " + "AND " +
                    "( " +
                    Constants.COLUMN_TASK_ID + " IS NOT NULL" +
                    " ) "

            return selectQueryBuilder.query(db,
                    null, where, null, null, null, null)
        }

        /**
         * Returns null for a null taskId and a list for anything else, ordered by ascending
         * trigger date and excluding deleted rows. The cursor is closed before returning.
         */
        fun notificationsForTask(taskId: String?): ArrayList<Notification>? {

            val alarms = ArrayList<Notification>()
            if (taskId == null) {
                return null
            }

            // A null cursor gives an empty list rather than null.
            val cursor = notificationsForTaskID(taskId, false) ?: return alarms

            if (cursor != null) {
                // With no rows lastIdx is -1, so the loop body never runs and the list stays
                // empty.
                val lastIdx = cursor!!.count - 1
                var i = 0
                while (i <= lastIdx) {
                    cursor!!.moveToPosition(i)
                    alarms.add(notificationFromCursor(cursor!!))
                    if (i == lastIdx) {
                        break
                    }
                    i++
                }
            }
            if (cursor != null && !cursor!!.isClosed) {
                cursor!!.close()
            }
            return alarms
        }

        /**
         * Same as notificationsForTask, but rows come back in whatever order SQLite returns them.
         */
        fun notificationsForTask2(taskId: String?): ArrayList<Notification>? {

            val alarms = ArrayList<Notification>()
            if (taskId == null) {
                return null
            }

            val cursor = notificationsForTaskIDWithoutOrder(taskId, false) ?: return alarms

            if (cursor != null) {
                val lastIdx = cursor!!.count - 1
                var i = 0
                while (i <= lastIdx) {
                    cursor!!.moveToPosition(i)
                    alarms.add(notificationFromCursor(cursor!!))
                    if (i == lastIdx) {
                        break
                    }
                    i++
                }
            }
            if (cursor != null && !cursor!!.isClosed) {
                cursor!!.close()
            }
            return alarms
        }

        /**
         * Collects the task's live notifications whose stored trigger time equals dateNot to the
         * second. The validateTask argument is not passed on; the lookup always runs without
         * checking that the task exists.
         */
        fun searchNotificationRepeat(taskId: String?, validateTask: Boolean?, dateNot: Date): ArrayList<Notification>? {
            val alarms = ArrayList<Notification>()
            if (taskId == null) {
                return null
            }

            val cursor = notificationsForTaskIDandTDate(taskId, false, dateNot) ?: return alarms

            if (cursor != null) {
                val lastIdx = cursor!!.count - 1
                var i = 0
                while (i <= lastIdx) {
                    cursor!!.moveToPosition(i)
                    alarms.add(notificationFromCursor(cursor!!))
                    if (i == lastIdx) {
                        break
                    }
                    i++
                }
            }
            if (cursor != null && !cursor!!.isClosed) {
                cursor!!.close()
            }
            return alarms
        }

        /**
         * validateTask must be non-null because of the !!. When it is true and no task has this
         * id, null is returned. The caller closes the cursor.
         */
        fun notificationsForTaskIDandTDate(taskID: String?, validateTask: Boolean?, triggerDate: Date): Cursor? {

            val db = DatabaseHelper.getInstance().writableDatabase

            if (taskID == null) {
                return null
            }

            if (validateTask!! && TodoTask.todoTaskForTaskId(taskID) == null) {
                return null
            }

            // whole seconds, as stored in the database
            val d = (triggerDate.time / 1000).toDouble()

            // taskID is bound as a query argument, while the trigger seconds value is written into
            // the SQL text as the Double's toString form inside quotes.
            val table: String
            table = Constants.TABLE_NOTIFY

            val where = "(" +
                    Constants.COLUMN_TASK_ID + " = ?" +
                    ")" +
                    " AND " +
                    "(" +
                    Constants.COLUMN_TRIGGER_DATE + " = \"" + d.toString() + "\"" +
                    ")" +
                    " AND " +
                    "(" +
                    Constants.COLUMN_DELETED + " = 0 " +
                    " OR " +
                    Constants.COLUMN_DELETED + " IS NULL " +
                    ") "
            // Descending order, although every row here shares the same trigger value.
            val order = " ORDER BY " + Constants.COLUMN_TRIGGER_DATE + " DESC"

            val query = "SELECT * from " + table + " WHERE " + where + order
            return db.rawQuery(query, arrayOf(taskID))
        }


        fun notificationsForTaskID(taskID: String?, validateTask: Boolean?): Cursor? {

            val db = DatabaseHelper.getInstance().writableDatabase

            if (taskID == null) {
                return null
            }

            if (validateTask!! && TodoTask.todoTaskForTaskId(taskID) == null) {
                return null
            }

            val table: String
            table = Constants.TABLE_NOTIFY

            val where = "(" +
                    Constants.COLUMN_TASK_ID + " = ?" +
                    ")" +
                    " AND " +
                    "(" +
                    Constants.COLUMN_DELETED + " = 0 " +
                    " OR " +
                    Constants.COLUMN_DELETED + " IS NULL " +
                    ") "
            val order = " ORDER BY " + Constants.COLUMN_TRIGGER_DATE

            val query = "SELECT * from " + table + " WHERE " + where + order
            return db.rawQuery(query, arrayOf(taskID))
        }

        /**
         * Same filter as notificationsForTaskID, with no ORDER BY.
         */
        fun notificationsForTaskIDWithoutOrder(taskID: String?, validateTask: Boolean?): Cursor? {

            val db = DatabaseHelper.getInstance().writableDatabase

            if (taskID == null) {
                return null
            }

            if (validateTask!! && TodoTask.todoTaskForTaskId(taskID) == null) {
                return null
            }

            val table: String
            table = Constants.TABLE_NOTIFY

            val where = "(" +
                    Constants.COLUMN_TASK_ID + " = ?" +
                    ")" +
                    " AND " +
                    "(" +
                    Constants.COLUMN_DELETED + " = 0 " +
                    " OR " +
                    Constants.COLUMN_DELETED + " IS NULL " +
                    ") "

            val query = "SELECT * from " + table + " WHERE " + where
            return db.rawQuery(query, arrayOf(taskID))
        }

        /**
         * @param taskID   the taskID for which to get the notification count
         * @return         the count of notifications for a particular task
         */
        fun notificationCountForTaskID(taskID: String?): Int {
            // A null taskID counts as zero without touching the database.
            if (taskID == null) {
                return 0
            }

            val db = DatabaseHelper.getInstance().writableDatabase

            // Only deleted = 0 is counted here, so rows whose deleted column is NULL are left out,
            // unlike the cursor readers above that accept NULL.
            val table = "SELECT count(notification_id) from " + Constants.TABLE_NOTIFY + " " +
                    "where (" +
                    Constants.COLUMN_TASK_ID + " = ?" +
                    ") " +
                    "AND ( " + Constants.COLUMN_DELETED + " = 0 )"

            val cursor = db.rawQuery(table, arrayOf(taskID))
            cursor.moveToFirst()
            val count = cursor.getInt(0)
            cursor.close()
            return count
        }

        /**
         * @param taskID the taskID whose notification interval name should be returned
         * @return      the interval name of the task's first notification, or an empty string if none exists
         */
        fun hourNotificationForTaskID(taskID: String?): String {
            if (taskID == null) {
                return ""
            }

            val db = DatabaseHelper.getInstance().writableDatabase

            val now = Date().time / 1000

            val table = "SELECT interval_name,notification_id from " + Constants.TABLE_NOTIFY + " " +
                    "where (" +
                    Constants.COLUMN_TASK_ID + " = ?" +
                    ") " +
                    "AND ( " + Constants.COLUMN_DELETED + " = 0 ) "

            val cursor = db.rawQuery(table, arrayOf(taskID))
            // With no ORDER BY, the first row is whichever SQLite returns first. A NULL interval
            // name also yields the empty string.
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                val intervalName = cursor.getString(0)
                val theid = cursor.getString(1)

                cursor.close()
                return if (intervalName != null) {
                    intervalName
                } else {
                    ""
                }
            }
            cursor?.close()
            return ""
        }

        /**
         * @param taskID the taskID whose notification trigger date should be returned
         * @return      the stored trigger date of the task's first notification
         */
        fun hourNotificationForTaskID2(taskID: String?): Long {


            // A null taskID becomes the text "null" through toString, and that text is bound as
            // the task id.
            val db = DatabaseHelper.getInstance().writableDatabase

            val now = Date().time / 1000

            val table = "SELECT trigger_date from " + Constants.TABLE_NOTIFY + " " +
                    "where (" +
                    Constants.COLUMN_TASK_ID + " = ?" +
                    ") " +
                    "AND ( " + Constants.COLUMN_DELETED + " = 0 ) "

            val cursor = db.rawQuery(table, arrayOf(taskID.toString()))
            // The column holds seconds, so the result is in seconds, and 0 when no row matches.
            // getLong drops any fractional part of the stored double.
            val triggerDate = if (cursor.moveToFirst()) cursor.getLong(0) else 0L
            cursor.close()
            return triggerDate
        }

        /**
         * Runs the same count as notificationCountForTaskID, returning 0 for a null taskID.
         */
        fun notificationForTaskID(taskID: String?): Int {
            if (taskID == null) {
                return 0
            }

            val db = DatabaseHelper.getInstance().writableDatabase

            val now = Date().time / 1000


            val table = "SELECT count(notification_id) from " + Constants.TABLE_NOTIFY + " " +
                    "where (" +
                    Constants.COLUMN_TASK_ID + " = ?" +
                    ") " +
                    "AND ( " + Constants.COLUMN_DELETED + " = 0 ) "

            val cursor = db.rawQuery(table, arrayOf(taskID))
            cursor.moveToFirst()
            val count = cursor.getInt(0)
            cursor.close()
            return count
        }

        /**
         * Returns the first row with this sync id, or null when there is none. Soft-deleted rows
         * are not filtered out.
         */
        fun todoNotificationForSyncId(syncId: String?): Notification? {
            if (syncId == null) {
                return null
            }

            val nqb = SQLiteQueryBuilder()
            nqb.tables = Constants.TABLE_NOTIFY
            val normDb = DatabaseHelper.getInstance().writableDatabase

            val query = Constants.COLUMN_SYNC_ID + "=?"

            val cursor = nqb.query(normDb,
                    null, query, arrayOf(syncId), null, null, null)

            if (cursor.count < 1) {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
                return null
            }
            cursor.moveToPosition(0)
            val anotif = notificationFromCursor(cursor)
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            return anotif
        }

        /**
         * Looks up by primary id and returns null when there is no row. Deleted rows can be
         * returned, with deleted set to true.
         */
        fun todoNotificationForNotificationId(notificationId: String?): Notification? {
            if (notificationId == null) {
                return null
            }
            val nqb = SQLiteQueryBuilder()
            nqb.tables = Constants.TABLE_NOTIFY
            val normDb = DatabaseHelper.getInstance().writableDatabase

            val query = Constants.COLUMN_NOTIFICATION_ID + "=?"

            val cursor = nqb.query(normDb,
                    null, query, arrayOf(notificationId), null, null, null)

            if (cursor.count < 1) {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
                return null
            }
            cursor.moveToPosition(0)
            val anotif = notificationFromCursor(cursor)
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            return anotif
        }

        /**
         * Fills every column except notification_id, so update calls never change the key.
         * Booleans are bound as 1 or 0 and nulls as NULL. For example, a trigger_date of
         * 1,700,000,000,999 ms is stored as 1700000000.0.
         */
        private fun fillContentValuesFromNotification(notification: Notification, values: ContentValues) {
            values.put(Constants.COLUMN_TASK_ID, notification.task_id)
            values.put(Constants.COLUMN_SYNC_ID, notification.sync_id)
            values.put(Constants.COLUMN_DELETED, notification.deleted)
            values.put(Constants.COLUMN_PUSH_TO_SERVER, notification.dirty)
            values.put(Constants.COLUMN_TRIGGER_OFFSET, notification.trigger_offset)
            values.put(Constants.COLUMN_SOUND_NAME, notification.sound_name)

            // A missing trigger is stored as 0.0, which notificationFromCursor treats as no date.
            var trigger: Double = 0.0
            if (notification.trigger_date != null) {
                trigger = (notification.trigger_date!!.time / 1000).toDouble()
            }
            values.put(Constants.COLUMN_TRIGGER_DATE, trigger)

            // Every write stamps the modification date with the current time in seconds.
            val currentSeconds = (Date().time / 1000).toDouble()
            values.put(Constants.COLUMN_MOD_DATE, currentSeconds)

            values.put(Constants.COLUMN_INTERVAL_NAME, notification.intervalName)
        }

        /**
         * Inserts a new row and returns whether the insert succeeded. A generated UUID is written
         * back into the passed object, so the caller sees the new id afterwards.
         */
        fun addNotification(notification: Notification): Boolean {

            val db = DatabaseHelper.getInstance().writableDatabase
            val values = ContentValues()

            if (notification.notification_id == null) {
                notification.notification_id = UUID.randomUUID().toString()
            }

            values.put(Constants.COLUMN_NOTIFICATION_ID, notification.notification_id)
            fillContentValuesFromNotification(notification, values)

            var res = -1L
            try {
                // insertOrThrow raises SQLException on failure, such as a key that already exists.
                // The error is logged, res stays -1 and the function returns false.
                res = db.insertOrThrow(Constants.TABLE_NOTIFY, null, values)
            } catch (e: SQLException) {
                Log.e("AddNotification", if (e.message == null) "" else e.message)
            }

            return res >= 0L
        }

        /**
         * Updates by task id and sync id rather than by primary id. Null ids are bound as the text
         * "null" through toString. The result is true only when exactly one row changed; with more
         * matches every match is still overwritten, but the result is false.
         */
        fun updateNotificationID(notification: Notification): Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase
            val values = ContentValues()

            fillContentValuesFromNotification(notification, values)
            val query = Constants.COLUMN_TASK_ID + "=? AND " +
                    Constants.COLUMN_SYNC_ID + " =?"

            val count = db.update(Constants.TABLE_NOTIFY, values, query,
                    arrayOf(notification.task_id.toString(), notification.sync_id.toString()))
            return count == 1
        }

        /**
         * Overwrites the row with this notification_id using all fields; returns true only when
         * exactly one row was updated.
         */
        fun updateNotification(notification: Notification): Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase
            val values = ContentValues()

            fillContentValuesFromNotification(notification, values)
            val query = Constants.COLUMN_NOTIFICATION_ID + "=?"

            val count = db.update(Constants.TABLE_NOTIFY, values, query, arrayOf(notification.notification_id.toString()))
            return count == 1
        }

        /**
         * Soft delete: sets deleted and dirty on the passed object, then saves all of its fields.
         * The row stays in the table so the deletion can be pushed, and the per-task readers skip
         * it from then on.
         */
        fun deleteNotification(notification: Notification): Boolean {
            notification.deleted = true
            notification.dirty = true
            val db = DatabaseHelper.getInstance().writableDatabase
            val values = ContentValues()

            fillContentValuesFromNotification(notification, values)
            val query = Constants.COLUMN_NOTIFICATION_ID + "=?"

            val count = db.update(Constants.TABLE_NOTIFY, values, query, arrayOf(notification.notification_id.toString()))
            return count == 1
        }

        /**
         * Physically removes every row for the task id with delete; nothing is flagged. Always
         * returns true, even when no rows match.
         */
        fun deleteNotificationsForTask(task: String): Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase
            val values = ContentValues()

            values.put(Constants.COLUMN_DELETED, true)
            values.put(Constants.COLUMN_PUSH_TO_SERVER, true)
            val query = Constants.COLUMN_TASK_ID + "=?"

            db.delete(Constants.TABLE_NOTIFY, query, arrayOf(task))
            return true
        }

        /**
         * Marks every row of the task deleted and flagged for push and stamps the modification
         * time; other columns keep their values. Always returns true.
         */
        fun deleteNotificationsForTask(task: TodoTask): Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase
            val values = ContentValues()

            values.put(Constants.COLUMN_DELETED, true)
            values.put(Constants.COLUMN_PUSH_TO_SERVER, true)
            val currentSeconds = (Date().time / 1000).toDouble()
            values.put(Constants.COLUMN_MOD_DATE, currentSeconds)
            val query = Constants.COLUMN_TASK_ID + "=?"

            db.update(Constants.TABLE_NOTIFY, values, query, arrayOf("${task.task_id}"))
            return true
        }


        /**
         * Builds an object from the cursor's current row, which the caller must already have
         * positioned. Columns missing from the result leave the field defaults in place.
         */
        fun notificationFromCursor(cursor: Cursor): Notification {

            val notif = Notification()

            var idx = cursor.getColumnIndex(Constants.COLUMN_NOTIFICATION_ID)
            if (idx != -1) {
                notif.notification_id = cursor.getString(idx)
            }

            idx = cursor.getColumnIndex(Constants.COLUMN_SYNC_ID)
            if (idx != -1) {
                notif.sync_id = cursor.getString(idx)
            }

            idx = cursor.getColumnIndex(Constants.COLUMN_TASK_ID)
            if (idx != -1) {
                notif.task_id = cursor.getString(idx)
            }

            idx = cursor.getColumnIndex(Constants.COLUMN_SOUND_NAME)
            if (idx != -1) {
                notif.sound_name = cursor.getString(idx)
            }

            idx = cursor.getColumnIndex(Constants.COLUMN_TRIGGER_DATE)
            if (idx != -1) {
                // The stored value is seconds, despite the variable's name; it is multiplied by
                // 1000 to get milliseconds. For example, 1700000000.0 becomes Date(1700000000000),
                // and 0 or less becomes null.
                val theDateInMilliseconds = cursor.getDouble(idx)
                if (theDateInMilliseconds > 0) {
                    notif.trigger_date = Date((theDateInMilliseconds * 1000).toLong())
                } else {
                    notif.trigger_date = null
                }
            }

            idx = cursor.getColumnIndex(Constants.COLUMN_MOD_DATE)
            if (idx != -1) {
                val theDateInMilliseconds = cursor.getDouble(idx)
                // No positivity check here, so a stored 0 becomes the epoch date rather than null.
                notif.mod_date = Date((theDateInMilliseconds * 1000).toLong())
            }

            idx = cursor.getColumnIndex(Constants.COLUMN_DELETED)
            if (idx != -1) {
                // getInt returns 0 for a NULL column, so a missing flag reads as false.
                notif.deleted = cursor.getInt(idx) != 0
            }

            idx = cursor.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER)
            if (idx != -1) {
                notif.dirty = cursor.getInt(idx) != 0
            }

            idx = cursor.getColumnIndex(Constants.COLUMN_TRIGGER_OFFSET)
            if (idx != -1) {
                notif.trigger_offset = cursor.getInt(idx).toLong()
            } else {
                notif.trigger_offset = 0
            }

            idx = cursor.getColumnIndex(Constants.COLUMN_INTERVAL_NAME)
            if (idx != -1) {
                notif.intervalName = cursor.getString(idx)
            }

            return notif
        }


        /**
         * Re-bases the task's live notifications after its due date changes. Offset notifications
         * are recomputed from the new due date, or soft-deleted when the task has none. Absolute
         * ones are shifted by the same amount the due date moved, and soft-deleted when they have
         * no trigger date. Validation is on, so when the task is not found nothing changes and the
         * function still returns true.
         */
        fun updateNotificationsForTask(task: TodoTask, originalDueDate: Date?): Boolean {
            val taskId = task.task_id
            val notifications: Cursor?
            var notifwithoffset: Notification

            //first read ALL the notifications for this task
            notifications = notificationsForTaskID(taskId, true)
            if (notifications != null) {
                val lastIdx = notifications.count - 1
                // When the cursor is empty the range 0..-1 has no elements and the loop is
                // skipped.
                for (i in 0..lastIdx) {
                    notifications.moveToPosition(i)
                    notifwithoffset = notificationFromCursor(notifications)
                    if (notifwithoffset != null) {
                        if (notifwithoffset.trigger_offset > 0) {
                            if (task.due_date == null) {
                                // an offset based notification can't be placed without a due date, so remove it
                                notifwithoffset.dirty = true
                                deleteNotification(notifwithoffset)
                            } else {
                                // the task is triggered by a due date and has a due date, so make sure
                                // it's still based on the updated due date
                                if (task.hasDueTime()) {
                                    // Works in whole seconds. For example, a due time of 36,000 s
                                    // with an offset of 3,600 gives a trigger at 32,400 s, one
                                    // hour earlier.
                                    notifwithoffset.trigger_date = Date((task.due_date.time / 1000 - notifwithoffset.trigger_offset) * 1000)
                                } else {
                                    // Without a due time, the offset is taken from
                                    // APDate.deNormalizeDate(due_date) instead of the raw due
                                    // date.
                                    notifwithoffset.trigger_date = Date((APDate.deNormalizeDate(task.due_date).time / 1000 - notifwithoffset.trigger_offset) * 1000)
                                }
                                notifwithoffset.dirty = true
                                updateNotification(notifwithoffset)
                            }
                        } else {
                            // Adjust the absolute date trigger
                            if (notifwithoffset.trigger_date == null) {
                                // no trigger date.  Remove it entirely.
                                notifwithoffset.dirty = true
                                deleteNotification(notifwithoffset)
                            } else if (task.due_date != null && originalDueDate != null && task.due_date.compareTo(originalDueDate) != 0) {
                                // The due date got changed. Make sure the notification date is updated
                                // based on the magnitude of the updated due date change.
                                val diff = task.due_date.time - originalDueDate.time
                                // For example, if the due date moved forward by 172,800,000 ms, a
                                // trigger at 1,000,000,000 ms moves to 1,172,800,000 ms. When
                                // originalDueDate is null or the due date did not change, the
                                // trigger is left alone.
                                notifwithoffset.trigger_date = Date(notifwithoffset.trigger_date!!.time + diff)
                                notifwithoffset.dirty = true
                                updateNotification(notifwithoffset)
                            }
                        }
                    }
                    if (i == lastIdx) {
                        break
                    }
                }
            }

            if (notifications != null && !notifications.isClosed) {
                notifications!!.close()
            }
            return true
        }

        /**
         * Moves each live notification of a recurring task to its next occurrence and flags it for
         * push. offset is in seconds. Offset notifications follow the task's due date when one
         * exists, and otherwise use now plus offset minus trigger_offset. Absolute notifications
         * move from their old trigger, or from now when they have none, by offset.
         */
        fun createNotificationsForRecurringTask(task: TodoTask, completedTask: TodoTask, offset: Long) {
            val taskId = task.task_id
            val notifications: Cursor?
            var notifwithoffset: Notification

            //first read ALL the notifications for this task
            notifications = notificationsForTaskID(taskId, true)
            if (notifications != null) {
                val lastIdx = notifications.count - 1
                for (i in 0..lastIdx) {
                    notifications.moveToPosition(i)
                    notifwithoffset = notificationFromCursor(notifications)
                    if (notifwithoffset != null) {
                        var triggerSeconds: Long
                        if (notifwithoffset.trigger_offset > 0) {
                            // When there is a due date the offset argument is not used, because
                            // the due date is expected to already point at the next occurrence.
                            triggerSeconds = if (task.due_date != null)
                                (if (task.hasDueTime()) task.due_date.time else APDate.deNormalizeDate(task.due_date).time) / 1000 - notifwithoffset.trigger_offset
                            else
                                System.currentTimeMillis() / 1000 + offset - notifwithoffset.trigger_offset
                        } else {
                            if (notifwithoffset.trigger_date != null) {
                                triggerSeconds = notifwithoffset.trigger_date!!.time / 1000
                            } else {
                                triggerSeconds = System.currentTimeMillis() / 1000
                            }
                            // For example, an absolute trigger at 1,000,000 s with offset 86,400
                            // moves to 1,086,400 s.
                            triggerSeconds = triggerSeconds + offset
                        }
                        notifwithoffset.trigger_date = Date(triggerSeconds * 1000)
                        notifwithoffset.dirty = true
                        updateNotification(notifwithoffset)
                    }
                    if (i == lastIdx) {
                        break
                    }
                }
            }

            if (notifications != null && !notifications.isClosed) {
                notifications!!.close()
            }
        }

        /**
         * Gives the earliest trigger at or after now among live notifications of tasks that are
         * neither completed nor deleted, and null when there is none. Only notifications.deleted =
         * 0 matches, so rows whose flag is NULL are skipped. The current time in seconds is
         * written into the SQL text.
         */
        val nextNotificationDate: Date?
            get() {
                val db = DatabaseHelper.getInstance().writableDatabase
                val now = (Date().time / 1000).toDouble()
                val table = "SELECT notifications.* from notifications " + "INNER JOIN tasks " +
                        "ON notifications.task_id=tasks.task_id " + "WHERE tasks.completion_date=0 " + "AND tasks.deleted=0 " + "AND notifications.deleted=0 " +
                        "AND tasks.completion_date=0 " + "AND " +
                        Constants.COLUMN_TRIGGER_DATE + " >= " + now + " ORDER BY " + Constants.COLUMN_TRIGGER_DATE + " LIMIT 1"

                val cursor = db.rawQuery(table, null)

                // A fresh notification has a null trigger_date, so every fallback below returns
                // null.
                val anotif = Notification()
                if (cursor == null || cursor!!.isClosed) {
                    // nothing to read; return the empty notification's date
                    return anotif.trigger_date
                }

                if (cursor!!.count < 1) {
                    if (cursor != null && !cursor!!.isClosed) {
                        cursor!!.close()
                    }
                    return null
                }
                cursor!!.moveToPosition(0)
                val returnable = notificationFromCursor(cursor!!)

                // A trigger stored as 0 reads back as null, so this row gives no date and the
                // result is null.
                if (returnable == null || returnable.trigger_date == null) {
                    if (cursor != null && !cursor!!.isClosed) {
                        cursor!!.close()
                    }
                } else {
                    cursor!!.close()
                    return returnable.trigger_date
                }
                return anotif.trigger_date
            }

        /**
         * Looks for an exact whole-second match on triggerDate and returns every row. The
         * caller must close the cursor.
         */
        fun getNotificationsForTriggerDate(triggerDate: Date): Cursor {
            val db = DatabaseHelper.getInstance().writableDatabase
            // Milliseconds are dropped, so a Date 500 ms past a stored second still matches that
            // second.
            val triggerSeconds = (triggerDate.time / 1000).toDouble()
            val table = "SELECT notifications.* from notifications " + "INNER JOIN tasks " +
                    "ON notifications.task_id=tasks.task_id " + "WHERE tasks.completion_date=0 " + "AND tasks.deleted=0 " + "AND notifications.deleted=0 " +
                    "AND tasks.completion_date=0 " + "AND " +
                    Constants.COLUMN_TRIGGER_DATE + " = " + triggerSeconds + " ORDER BY " + Constants.COLUMN_TRIGGER_DATE

            return db.rawQuery(table, null)
        }


        /**
         * Maps an offset in seconds to a localized label. The exact cases are checked first, then
         * whole hours under a day, then whole minutes under an hour. For example, 10800 gives the
         * hours text with 3, 1800 gives the minutes text with 30, and 90 or 259200 give the none
         * text.
         */
        fun getLocalizedTextForOffset(offset: Long): String {
            if (offset == 0L) {
                // no offset
                return TodoApp.getContext().getString(R.string.none)
            }
            if (offset == 1L) {
                // 1 second before
                var alarm_Minutes_Before = TodoApp.getContext().getString(R.string.alert_minutes_before)
                // One second is shown as zero minutes before.
                alarm_Minutes_Before = String.format(alarm_Minutes_Before, 0)
                return alarm_Minutes_Before
            }
            if (offset == 60L) {
                // 1 minute before
                var alarm_Minutes_Before = TodoApp.getContext().getString(R.string.alert_minutes_before)
                alarm_Minutes_Before = String.format(alarm_Minutes_Before, 1)
                return alarm_Minutes_Before
            }
            if (offset == 3600L) {
                // 1 hour before
                return TodoApp.getContext().getString(R.string.alert_one_hour_before)
            }
            if (offset == 7200L) {
                // 2 hour before
                var alarm_Minutes_Before = TodoApp.getContext().getString(R.string.alert_hours_before)
                alarm_Minutes_Before = String.format(alarm_Minutes_Before, 2)
                return alarm_Minutes_Before
            }
            if (offset == 86400L) {
                // 1 day before
                return TodoApp.getContext().getString(R.string.alert_one_day_before)
            }
            if (offset == 172800L) {
                // 2 days before
                var alarm_Minutes_Before = TodoApp.getContext().getString(R.string.alert_days_before)
                alarm_Minutes_Before = String.format(alarm_Minutes_Before, 2)
                return alarm_Minutes_Before
            }
            // 3600 and 7200 were handled above, so this branch covers the remaining whole hours
            // from 3 to 23.
            if (offset < 86400L
                    && offset % 3600 == 0L) {
                // whole hours before
                var alarm_Minutes_Before = TodoApp.getContext().getString(R.string.alert_hours_before)
                alarm_Minutes_Before = String.format(alarm_Minutes_Before, offset / 3600)
                return alarm_Minutes_Before
            }
            // Whole hours were already handled, so this covers whole-minute offsets that are not
            // whole hours, such as 120 or 1800.
            if (offset < 3600L
                    && offset % 60 == 0L) {
                // whole minutes before
                var alarm_Minutes_Before = TodoApp.getContext().getString(R.string.alert_minutes_before)
                alarm_Minutes_Before = String.format(alarm_Minutes_Before, offset / 60)
                return alarm_Minutes_Before
            }
            // any other offset is shown as None
            return TodoApp.getContext().getString(R.string.none)
        }


        /**
         * Reconciles the UI list with the database for one task. Entries that are dirty, or all
         * entries when updateAll is true, are added, updated or soft-deleted. Stored rows missing
         * from the list are then soft-deleted. For example, if the database holds A and B and the
         * list holds a changed A and a new C with no id, A is updated, C is inserted with a new
         * UUID and B is deleted. A null task returns false; otherwise true.
         */
        fun saveNotificationsForTask(task: TodoTask?, notifications: ArrayList<Notification>, updateAll: Boolean?): Boolean {

            var thisNotifwithoffset: Notification
            if (task == null) {
                return false
            }

            val currentNotifications = ArrayList<Notification>()

            // Get all the current database notifs for this taskID
            val possible = notificationsForTaskID(task.task_id, false)

            // Snapshot of the stored rows, which serves as the reference set for contains via
            // equals on the id pair.
            if (possible != null) {
                val lastIdx = possible.count - 1
                var i = 0
                while (i <= lastIdx) {
                    possible.moveToPosition(i)
                    currentNotifications.add(notificationFromCursor(possible))
                    if (i == lastIdx) {
                        break
                    }
                    i++
                }
            }

            if (possible != null && !possible.isClosed) {
                possible.close()
            }


            var mNotif: Notification

            val numNotificationsInUIArray = notifications.size
            for (i in 0 until numNotificationsInUIArray) {
                mNotif = notifications[i]
                if (mNotif.dirty == true || updateAll == true) {
                    // The task id is set before any contains check, since equals needs both ids to
                    // match.
                    mNotif.task_id = task.task_id
                    if (mNotif.trigger_offset != 0L) {
                        // offset based notification
                        if (task.due_date == null) {
                            // an offset based notification can't be placed without a due date, so remove it
                            mNotif.dirty = true
                            // A new offset notification on a task with no due date is not saved at
                            // all.
                            if (currentNotifications.contains(mNotif)) {
                                // notification already exists in the db.
                                deleteNotification(mNotif)
                            }
                        } else {
                            if (task.hasDueTime()) {
                                // The trigger is computed the same way as in
                                // updateNotificationsForTask, in whole seconds from the due time.
                                mNotif.trigger_date = Date((task.due_date.time / 1000 - mNotif.trigger_offset) * 1000)
                            } else {
                                mNotif.trigger_date = Date((APDate.deNormalizeDate(task.due_date).time / 1000 - mNotif.trigger_offset) * 1000)
                            }

                            mNotif.dirty = true
                            if (currentNotifications.contains(mNotif)) {
                                // notification already exists in the db.
                                updateNotification(mNotif)
                            } else {
                                // notification is new.  Create it
                                addNotification(mNotif)
                            }
                        }
                    } else {
                        // Date based notification
                        if (mNotif.trigger_date == null) {
                            // You decided to clear an absolute date that was set
                            mNotif.dirty = true
                            // A new absolute entry without a date is dropped without being saved.
                            if (currentNotifications.contains(mNotif)) {
                                // notification already exists in the db.
                                deleteNotification(mNotif)
                            }
                        } else {
                            // Date based notification
                            if (currentNotifications.contains(mNotif)) {
                                // notification already exists in the db.
                                updateNotification(mNotif)
                            } else {
                                // notification is new.  Create it
                                addNotification(mNotif)
                            }
                        }
                    }
                }
            }

            // Second pass: any stored row missing from the UI list by id pair is soft-deleted. New
            // rows from the first pass were not in the snapshot, so they are never removed here.
            val numNotificationsInDatabase = currentNotifications.size
            for (i in 0 until numNotificationsInDatabase) {
                thisNotifwithoffset = currentNotifications[i]
                if (!notifications.contains(thisNotifwithoffset)) {
                    thisNotifwithoffset.dirty = true
                    deleteNotification(thisNotifwithoffset)
                }
            }

            return true
        }

        /**
         * Clears every sync id in the table and flags every row for push, deleted ones included. A
         * null database returns false.
         */
        fun removeAllSyncIds(db: SQLiteDatabase?): Boolean {
            if (db == null) {
                return false
            }
            val values = ContentValues()
            values.putNull(Constants.COLUMN_SYNC_ID)
            values.put(Constants.COLUMN_PUSH_TO_SERVER, true)

            db.update(Constants.TABLE_NOTIFY, values, null, null)

            return true
        }

        /**
         * Deletes every row in the table outright, with no flags left behind. A null database
         * returns false.
         */
        @Suppress("ReturnValueIgnored")
        fun removeAllNotifications(db: SQLiteDatabase?): Boolean {
            if (db == null) {
                return false
            }
            db.delete(Constants.TABLE_NOTIFY, null, null)
            return true
        }
    }
}
