/*
 * Defines the SQLite smart lists table without extending BaseTable. The schema string and both
 * lifecycle functions sit in the companion, so callers use them without creating an instance. The
 * columns repeat the lists table and add a JSON filter string and three integer flags. Without
 * @JvmStatic, Java callers reach these functions through Companion.
 */
package com.wellerix.todopro.data.local.table

import android.database.sqlite.SQLiteDatabase

import com.wellerix.todopro.util.Constants

class SmartListTable {
    companion object {
        /**
         * This is private to the companion, so onCreate is the only way the schema is executed.
         */
        private val CREATE = "CREATE TABLE ${Constants.TABLE_SMART_LISTS} ( " +
                "${Constants.COLUMN_LIST_ID} TEXT PRIMARY KEY, " +
                "${Constants.COLUMN_NAME} TEXT NOT NULL, " +
                "${Constants.COLUMN_MOD_DATE} DOUBLE NOT NULL, " +
                "${Constants.COLUMN_DELETED} INTEGER NOT NULL, " +
                "${Constants.COLUMN_PUSH_TO_SERVER} INTEGER NOT NULL, " +
                "${Constants.COLUMN_SYNC_ID} TEXT, " +
                "${Constants.COLUMN_COLOR} TEXT, " +
                "${Constants.COLUMN_SORT_ORDER} INTEGER NOT NULL, " +
                "${Constants.COLUMN_ICON_NAME} TEXT NOT NULL, " +
                "${Constants.COLUMN_SORT_TYPE} INTEGER NOT NULL, " +
                "${Constants.COLUMN_DEFAULT_DUE_DATE} INTEGER NOT NULL, " +
                "${Constants.COLUMN_JSON_FILTER_STRING} TEXT, " +
                "${Constants.COLUMN_EXCLUDE_START_DATES} INTEGER NOT NULL, " +
                "${Constants.COLUMN_SHOW_SUBTASKS} INTEGER NOT NULL, " +
                "${Constants.COLUMN_SHOW_LIST_FOR_TASKS} INTEGER NOT NULL ); "

        /**
         * The drop runs first because CREATE has no IF NOT EXISTS, and it discards every stored
         * smart list.
         */
        fun onUpgrade(database: SQLiteDatabase) {
            database.execSQL("DROP TABLE IF EXISTS ${Constants.TABLE_SMART_LISTS}")
            onCreate(database)
        }

        fun onCreate(database: SQLiteDatabase) {
            database.execSQL(CREATE)
        }
    }
}
