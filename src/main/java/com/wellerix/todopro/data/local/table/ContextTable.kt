/*
 * Defines the SQLite schema for the context table, and rebuilds it on upgrade by dropping it and
 * then running the inherited onCreate, which executes CREATE.
 */
package com.wellerix.todopro.data.local.table

import android.database.sqlite.SQLiteDatabase

import com.wellerix.todopro.util.Constants

class ContextTable : BaseTable() {
    override val CREATE: String = "CREATE TABLE ${Constants.TABLE_CONTEXT} ( " +
            "${Constants.COLUMN_CONTEXT_ID} TEXT PRIMARY KEY, " +
            "${Constants.COLUMN_NAME} TEXT NOT NULL, " +
            "${Constants.COLUMN_MOD_DATE} DOUBLE NOT NULL, " +
            "${Constants.COLUMN_DELETED} INTEGER NOT NULL, " +
            "${Constants.COLUMN_PUSH_TO_SERVER} INTEGER NOT NULL, " +
            "${Constants.COLUMN_SYNC_ID} TEXT ); "

    companion object {
        @JvmStatic
        fun onUpgrade(database: SQLiteDatabase) {
            // The drop has to come first because CREATE has no IF NOT EXISTS and would fail on an
            // existing table, so every stored context row is lost.
            database.execSQL("DROP TABLE IF EXISTS ${Constants.TABLE_CONTEXT}")
            ContextTable().onCreate(database)
        }
    }
}
