/*
 * Defines the SQLite members table, which links user ids to list ids; onUpgrade drops and
 * recreates it empty.
 */
package com.wellerix.todopro.data.local.table

import android.database.sqlite.SQLiteDatabase

import com.wellerix.todopro.util.Constants

class MembersTable : BaseTable() {
    override val CREATE: String = "CREATE TABLE ${Constants.TABLE_MEMBERS} ( ${Constants.COLUMN_USER_ID} TEXT, " +
            "${Constants.COLUMN_LIST_ID} TEXT, " +
            "${Constants.COLUMN_USERME_ID} TEXT, PRIMARY KEY(${Constants.COLUMN_USER_ID}, " +
            "${Constants.COLUMN_LIST_ID}) ); "

    companion object {
        @JvmStatic
        fun onUpgrade(database: SQLiteDatabase) {
            database.execSQL("DROP TABLE IF EXISTS ${Constants.TABLE_MEMBERS}")
            MembersTable().onCreate(database)
        }
    }
}
