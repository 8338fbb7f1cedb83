/*
 * Defines the SQLite lists table, keyed by list id, with sync, appearance and sort columns. The
 * companion onUpgrade drops and recreates it through the inherited onCreate, so existing rows do
 * not survive an upgrade.
 */
package com.wellerix.todopro.data.local.table

import android.database.sqlite.SQLiteDatabase

import com.wellerix.todopro.util.Constants

class ListTable : BaseTable() {
    /**
     * Only the sync id and color columns accept NULL, so an insert that omits any other column is
     * rejected by SQLite. The DOUBLE mod date gets REAL affinity.
     */
    override val CREATE: String = "CREATE TABLE ${Constants.TABLE_LISTS} ( ${Constants.COLUMN_LIST_ID} TEXT PRIMARY KEY, " +
            "${Constants.COLUMN_NAME} TEXT NOT NULL, " +
            "${Constants.COLUMN_MOD_DATE} DOUBLE NOT NULL, " +
            "${Constants.COLUMN_DELETED} INTEGER NOT NULL, " +
            "${Constants.COLUMN_PUSH_TO_SERVER} INTEGER NOT NULL, " +
            "${Constants.COLUMN_SYNC_ID} TEXT, " +
            "${Constants.COLUMN_COLOR} TEXT, " +
            "${Constants.COLUMN_SORT_ORDER} INTEGER NOT NULL, " +
            "${Constants.COLUMN_ICON_NAME} TEXT NOT NULL, " +
            "${Constants.COLUMN_SORT_TYPE} INTEGER NOT NULL, " +
            "${Constants.COLUMN_DEFAULT_DUE_DATE} INTEGER NOT NULL ); "

    companion object {
        @JvmStatic
        fun onUpgrade(database: SQLiteDatabase) {
            database.execSQL("DROP TABLE IF EXISTS ${Constants.TABLE_LISTS}")
            ListTable().onCreate(database)
        }
    }
}
