/*
 * Maps one row of the email settings table to an object and back; rows are keyed by a generated id
 * and looked up by list id. settingsForListId queries the table through the shared DatabaseHelper,
 * reads the first matching row with settingsFromCursor, and closes the cursor. addSettings and
 * updateSettings write every field through ContentValues. Booleans are stored as integers and read
 * back as true only when the value is exactly 1.
 */
package com.wellerix.todopro.data.model

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder

import com.wellerix.todopro.data.local.helper.DatabaseHelper
import com.wellerix.todopro.util.Constants

import java.util.UUID

/**
 * Holds per-list notification flags; the companion methods do all of the database work.
 */
class EmailSettings {
    /**
     * Row key. addSettings fills it with a random UUID when it is null, and updateSettings needs
     * it to be set.
     */
    var ensId: String? = null
    var listId: String? = null
    var taskSetting: Boolean = false
    var commentSetting: Boolean = false
    var userSetting: Boolean = false
    var assignedOnlySetting: Boolean = false

    companion object {
        /**
         * Returns null when no row matches. If several rows share the list id, only the first one
         * in query order is used.
         */
        fun settingsForListId(listId: String): EmailSettings? {
            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.tables = Constants.TABLE_EMAIL

            // The !! throws unless getInstance() returns a helper; the writable handle is used
            // even though this method only reads.
            val database: SQLiteDatabase = DatabaseHelper.getInstance()!!.writableDatabase
            // A null projection selects every column, and the list id is bound as an argument
            // rather than spliced into the SQL.
            val cursor = queryBuilder.query(
                database,
                null,
                Constants.COLUMN_LIST_ID + "=?", arrayOf(listId), null, null, null
            )
            val count = cursor.count
            if (count < 1) {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
                return null
            }

            // Moves to the first row, which the count check above guarantees exists.
            cursor.moveToPosition(0)

            val settings = settingsFromCursor(cursor)

            if (!cursor.isClosed) {
                cursor.close()
            }

            return settings
        }

        /**
         * Reads only columns present in the cursor; a missing column leaves its field at the
         * default of null or false. For example, a cursor without the assigned-only column yields
         * assignedOnlySetting = false.
         */
        private fun settingsFromCursor(cursor: Cursor): EmailSettings {
            val settings = EmailSettings()

            var index = cursor.getColumnIndex(Constants.COLUMN_ENS_ID)
            if (index != -1) {
                settings.ensId = cursor.getString(index)
            }
            index = cursor.getColumnIndex(Constants.COLUMN_LIST_ID)
            if (index != -1) {
                settings.listId = cursor.getString(index)
            }
            index = cursor.getColumnIndex(Constants.COLUMN_COMMENT_SETTING)
            if (index != -1) {
                // Any stored value other than 1 becomes false, including 0 and a NULL, which
                // getInt reads as 0.
                settings.commentSetting = cursor.getInt(index) == 1
            }
            index = cursor.getColumnIndex(Constants.COLUMN_TASK_SETTING)
            if (index != -1) {
                settings.taskSetting = cursor.getInt(index) == 1
            }
            index = cursor.getColumnIndex(Constants.COLUMN_USER_SETTING)
            if (index != -1) {
                settings.userSetting = cursor.getInt(index) == 1
            }
            index = cursor.getColumnIndex(Constants.COLUMN_ASSIGNED_ONLY_SETTING)
            if (index != -1) {
                settings.assignedOnlySetting = cursor.getInt(index) == 1 || false
            }

            return settings
        }

        /**
         * Returns true when insert reports a row id. Insert returns -1 on failure, for example on
         * a conflicting key.
         */
        fun addSettings(settings: EmailSettings): Boolean {
            val database = DatabaseHelper.getInstance()!!.writableDatabase
            val contentValues = ContentValues()
            // The key is generated in place, so the caller's object keeps the new id after the
            // call.
            if (settings.ensId == null) {
                settings.ensId = UUID.randomUUID().toString()
            }
            contentValues.put(Constants.COLUMN_ENS_ID, settings.ensId)
            contentValues.put(Constants.COLUMN_LIST_ID, settings.listId)
            // Booleans are bound as 1 or 0, which matches the == 1 test in settingsFromCursor.
            contentValues.put(Constants.COLUMN_TASK_SETTING, settings.taskSetting)
            contentValues.put(Constants.COLUMN_USER_SETTING, settings.userSetting)
            contentValues.put(Constants.COLUMN_COMMENT_SETTING, settings.commentSetting)
            contentValues.put(Constants.COLUMN_ASSIGNED_ONLY_SETTING, settings.assignedOnlySetting)
            return database.insert(Constants.TABLE_EMAIL, null, contentValues) >= 0
        }

        fun updateSettings(settings: EmailSettings): Boolean {
            val database = DatabaseHelper.getInstance()!!.writableDatabase
            val contentValues = ContentValues()

            contentValues.put(Constants.COLUMN_ENS_ID, settings.ensId)
            contentValues.put(Constants.COLUMN_LIST_ID, settings.listId)
            contentValues.put(Constants.COLUMN_TASK_SETTING, settings.taskSetting)
            contentValues.put(Constants.COLUMN_USER_SETTING, settings.userSetting)
            contentValues.put(Constants.COLUMN_COMMENT_SETTING, settings.commentSetting)
            contentValues.put(Constants.COLUMN_ASSIGNED_ONLY_SETTING, settings.assignedOnlySetting)
            // True only when at least one row with this id was updated. An unknown id matches 0
            // rows and gives false, and a null ensId throws at the !! before any update runs.
            return database.update(
                Constants.TABLE_EMAIL,
                contentValues,
                Constants.COLUMN_ENS_ID + "=?",
                arrayOf(settings.ensId!!)
            ) > 0
        }
    }
}
