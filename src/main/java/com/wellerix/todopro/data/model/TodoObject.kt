/*
 * Offers bulk maintenance operations on the local databases: clearing users, clearing sync ids
 * across the synced models, and rebuilding every table empty. Each method opens a transaction on a
 * writable database, runs its steps, marks success and ends the transaction. Either all steps
 * commit, or when one throws none of them do and the method returns false. removeAllDBData also
 * sends a local broadcast after the erase has committed. The backup variant does the same rebuild
 * on the second database but sends no broadcast.
 */
package com.wellerix.todopro.data.model

import android.content.Intent
import android.database.sqlite.SQLiteDatabase

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.local.helper.DatabaseHelper
import com.wellerix.todopro.data.local.helper.DatabaseHelperBackup
import com.wellerix.todopro.data.local.table.ContextTable
import com.wellerix.todopro.data.local.table.ListTable
import com.wellerix.todopro.data.local.table.NotifyTable
import com.wellerix.todopro.data.local.table.SmartListTable
import com.wellerix.todopro.data.local.table.TagTable
import com.wellerix.todopro.data.local.table.TaskTable
import com.wellerix.todopro.data.local.table.TaskitoTable
import com.wellerix.todopro.data.local.table.UserTable
import com.wellerix.todopro.data.model.attributes.TodoContext

/**
 * Has no instance state; all behavior lives in the companion.
 */
open class TodoObject {
    companion object {

        fun removeAllUsers(): Boolean {
            val database = DatabaseHelper.getInstance()!!.writableDatabase
            // Changes commit only if setTransactionSuccessful was reached before endTransaction.
            // The catch path ends the transaction without it, which rolls everything back.
            database.beginTransaction()
            try {
                User.removeAllUsers(database)
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                database.endTransaction()
                return false
            }

            database.endTransaction()
            return true
        }

        /**
         * Clears sync ids for lists, contexts, tasks, taskitos, notifications and users in one
         * transaction, so a failure in any step leaves all of them untouched.
         */
        fun removeAllSyncIds(): Boolean {
            val database = DatabaseHelper.getInstance()!!.writableDatabase
            database.beginTransaction()
            try {
                TodoList.removeAllSyncIds(database)
                TodoContext.removeAllSyncIds(database)
                TodoTask.removeAllSyncIds(database)
                TodoTaskito.removeAllSyncIds(database)
                Notification.removeAllSyncIds(database)
                User.removeAllSyncIds(database)
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                database.endTransaction()
                return false
            }

            database.endTransaction()
            return true
        }

        /**
         * Returns false and sends no broadcast if any table rebuild throws.
         */
        fun removeAllDBData(): Boolean {

            val database = DatabaseHelper.getInstance()!!.writableDatabase
            database.beginTransaction()
            try {
                ListTable.onUpgrade(database)
                SmartListTable.onUpgrade(database)
                ContextTable.onUpgrade(database)
                // TaskTable keeps its statements on instances, so a new one is created here; the
                // other tables are called directly on their type.
                TaskTable().onUpgrade(database)
                TaskitoTable.onUpgrade(database)
                NotifyTable.onUpgrade(database)
                UserTable.onUpgrade(database)
                TagTable.onUpgrade(database)
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                database.endTransaction()
                return false
            }

            database.endTransaction()

            // Sent only after the transaction has ended successfully, so receivers of this action
            // see a database that is already emptied.
            val broadcastIntent = Intent("todo-db-erased")
            val intentBroadcastManager = LocalBroadcastManager.getInstance(TodoApp.getContext())
            intentBroadcastManager.sendBroadcast(broadcastIntent)

            return true
        }

        /**
         * Runs the same rebuild as removeAllDBData, but against the database from
         * DatabaseHelperBackup, and sends no broadcast.
         */
        fun removeAllDBDataBackupDatabase(): Boolean {

            val database = DatabaseHelperBackup.getInstance()!!.writableDatabase
            database.beginTransaction()
            try {
                ListTable.onUpgrade(database)
                SmartListTable.onUpgrade(database)
                ContextTable.onUpgrade(database)
                TaskTable().onUpgrade(database)
                TaskitoTable.onUpgrade(database)
                NotifyTable.onUpgrade(database)
                UserTable.onUpgrade(database)
                TagTable.onUpgrade(database)
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                database.endTransaction()
                return false
            }

            database.endTransaction()

            return true
        }

    }
}
