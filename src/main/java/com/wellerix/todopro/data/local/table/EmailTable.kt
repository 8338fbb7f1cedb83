/*
 * Defines the SQLite email table, with one row per text id holding a list id and four integer
 * settings; onUpgrade drops the table and recreates it empty through the inherited onCreate.
 */
package com.wellerix.todopro.data.local.table

import android.database.sqlite.SQLiteDatabase

import com.wellerix.todopro.util.Constants

class EmailTable : BaseTable() {
    override val CREATE: String = "CREATE TABLE ${Constants.TABLE_EMAIL} ( " +
            "${Constants.COLUMN_ENS_ID} TEXT PRIMARY KEY, " +
            "${Constants.COLUMN_LIST_ID} TEXT NOT NULL, " +
            "${Constants.COLUMN_TASK_SETTING} INTEGER NOT NULL, " +
            "${Constants.COLUMN_USER_SETTING} INTEGER NOT NULL, " +
            "${Constants.COLUMN_COMMENT_SETTING} INTEGER NOT NULL, " +
            "${Constants.COLUMN_ASSIGNED_ONLY_SETTING} INTEGER NOT NULL ); "

    companion object {
        @JvmStatic
        fun onUpgrade(database: SQLiteDatabase) {
            // IF EXISTS lets an upgrade run even when the table was never created, and the drop
            // must come before onCreate because CREATE would fail on an existing table.
            database.execSQL("DROP TABLE IF EXISTS ${Constants.TABLE_EMAIL}")
            EmailTable().onCreate(database)
        }
    }
}
