/*
 * Mirrors the main database helper with the same set of tables, but it opens a separate file, so
 * backup data and live data never share tables. onCreate builds each table in the same fixed order
 * as the main helper, and onUpgrade calls every table's upgrade regardless of the version numbers
 * passed in. getInstance hands out one lazily built instance, created from the application context
 * on first use.
 */
package com.wellerix.todopro.data.local.helper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.local.table.ContextTable
import com.wellerix.todopro.data.local.table.EmailTable
import com.wellerix.todopro.data.local.table.ListTable
import com.wellerix.todopro.data.local.table.MembersTable
import com.wellerix.todopro.data.local.table.NotifyTable
import com.wellerix.todopro.data.local.table.SmartListTable
import com.wellerix.todopro.data.local.table.TagTable
import com.wellerix.todopro.data.local.table.TaskTable
import com.wellerix.todopro.data.local.table.TaskitoTable
import com.wellerix.todopro.data.local.table.UserTable

class DatabaseHelperBackup private constructor(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        ListTable().onCreate(db)
        SmartListTable.onCreate(db)
        ContextTable().onCreate(db)
        TaskTable().onCreate(db)
        TaskitoTable.onCreate(db)
        NotifyTable().onCreate(db)
        UserTable.onCreate(db)
        MembersTable().onCreate(db)
        TagTable().onCreate(db)
        EmailTable().onCreate(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        ListTable.onUpgrade(db)
        SmartListTable.onUpgrade(db)
        ContextTable.onUpgrade(db)
        TaskTable().onUpgrade(db)
        TaskitoTable.onUpgrade(db)
        NotifyTable.onUpgrade(db)
        UserTable.onUpgrade(db)
        MembersTable.onUpgrade(db)
        TagTable.onUpgrade(db)
        EmailTable.onUpgrade(db)
    }

    companion object {
        private const val DATABASE_VERSION = 1
        /**
         * The file name differs from the main helper's, which keeps the two databases apart on
         * disk.
         */
        private const val DATABASE_NAME = "TdoCloud_backup.db"

        @JvmStatic
        fun getInstance(): DatabaseHelperBackup = single
        /**
         * Built under a lock on first access, and every later call returns the same object.
         */
        private val single: DatabaseHelperBackup by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DatabaseHelperBackup(TodoApp.getContext())
        }
    }
}
