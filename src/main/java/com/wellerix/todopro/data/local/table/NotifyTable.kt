/*
 * Defines the SQLite notification table, keyed by notification id, along with an index on its task
 * id column. onCreate runs the inherited table creation and then builds the index. The companion
 * onUpgrade drops both and calls onCreate again, so stored notifications are discarded.
 */
package com.wellerix.todopro.data.local.table

import android.database.sqlite.SQLiteDatabase

import com.wellerix.todopro.util.Constants

class NotifyTable : BaseTable() {
    override val CREATE: String = "CREATE TABLE ${Constants.TABLE_NOTIFY} ( ${Constants.COLUMN_NOTIFICATION_ID} TEXT PRIMARY KEY, " +
            "${Constants.COLUMN_TASK_ID} TEXT, " +
            "${Constants.COLUMN_PUSH_TO_SERVER} INTEGER NOT NULL, " +
            "${Constants.COLUMN_SYNC_ID} TEXT, " +
            "${Constants.COLUMN_MOD_DATE} DOUBLE NOT NULL, " +
            "${Constants.COLUMN_DELETED} INTEGER NOT NULL, " +
            "${Constants.COLUMN_TRIGGER_DATE} DOUBLE NOT NULL, " +
            "${Constants.COLUMN_TRIGGER_OFFSET} INTEGER NOT NULL, " +
            "${Constants.COLUMN_SOUND_NAME} TEXT, " +
            "${Constants.COLUMN_INTERVAL_NAME} TEXT, " +
            "${Constants.COLUMN_NOTIFICATION} BLOB, " +
            "${Constants.COLUMN_APNS_ID} TEXT ); "
    /**
     * This is a plain, non-unique index, so one task can own many notification rows, and lookups
     * by task id avoid a full table scan.
     */
    private val CREATE_INDEX: String = "CREATE INDEX ${Constants.TABLE_NOTIFY_INDEX} " +
            "ON ${Constants.TABLE_NOTIFY}(${Constants.COLUMN_TASK_ID})"

    override fun onCreate(database: SQLiteDatabase) {
        // The table must exist before the index is created, because CREATE INDEX fails on a
        // missing table.
        super.onCreate(database)
        database.execSQL(CREATE_INDEX)
    }

    companion object {
        @JvmStatic
        fun onUpgrade(database: SQLiteDatabase) {
            database.execSQL("DROP TABLE IF EXISTS ${Constants.TABLE_NOTIFY}")
            // IF EXISTS lets this step succeed when the index is already gone, which is the case
            // once its table has been dropped.
            database.execSQL("DROP INDEX IF EXISTS ${Constants.TABLE_NOTIFY_INDEX}")
            NotifyTable().onCreate(database)
        }
    }
}
