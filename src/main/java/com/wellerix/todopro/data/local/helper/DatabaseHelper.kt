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

class DatabaseHelper private constructor(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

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
        /**
         * SQLiteOpenHelper compares this with the version stored in the file, and only a raise
         * above the stored value makes it call onUpgrade.
         */
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "TodoCloud_1a.db"

        @JvmStatic
        fun getInstance(): DatabaseHelper = single
        /**
         * SYNCHRONIZED lazy initialization means concurrent first calls still share one helper.
         */
        private val single: DatabaseHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DatabaseHelper(TodoApp.getContext())
        }
    }
}
