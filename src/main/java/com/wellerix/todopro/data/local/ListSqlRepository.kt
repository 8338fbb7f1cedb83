package com.wellerix.todopro.data.local

import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.DataManager
import com.wellerix.todopro.data.base.Repository
import com.wellerix.todopro.data.base.Specification
import com.wellerix.todopro.data.local.helper.DatabaseHelper
import com.wellerix.todopro.data.local.mapper.CursorToListMapper
import com.wellerix.todopro.data.local.mapper.ListToContentValuesMapper
import com.wellerix.todopro.data.model.SmartListModel
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.data.model.smartlist.TodoListEverything
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.helper.BroadcastHelper
import java.util.Date

/**
 * SqlRepository class is responsible for executing muttable operations on internal DataBase
 */
class ListSqlRepository : Repository<TodoList> {

    private val mToContentValuesMapper: ListToContentValuesMapper = ListToContentValuesMapper()
    private val mToListsMapper: CursorToListMapper = CursorToListMapper()
    private val mHelper = DatabaseHelper.getInstance()

    /**
     * Stores SmartListModel's default lists as one add batch, so they share a single transaction
     * and a single sync.
     */
    fun createDefault() {
        val items = SmartListModel.getDefaultLists()
        add(items)
    }

    fun createDefaultInboxList() {
        val dataManager = DataManager()
        val item = dataManager.createListInbox()
        add(item)
    }

    override fun add(item: TodoList) {
        val items = ArrayList<TodoList>()
        items.add(item)
        add(items)
    }

    /**
     * Works as insert-or-replace for regular lists and as plain insert for smart lists. An
     * exception is printed and swallowed. setTransactionSuccessful is then skipped, so the whole
     * batch is rolled back, but sync still runs.
     */
    override fun add(items: Iterable<TodoList>) {
        //Insert or Replace
        val db = mHelper.writableDatabase
        db.beginTransaction()
        try {
            items.forEach {
                // Items not meant for the server get a fixed mod_date one second after the epoch
                // instead of the current time.
                if (it.pushToServer) {
                    it.mod_date = Date()
                } else {
                    it.mod_date = Date(1000L)
                }
                val contentValues = mToContentValuesMapper.map(it)
                when {
                    it is SmartList -> db.insert(Constants.TABLE_SMART_LISTS, null, contentValues)
                    // If a regular list's list_id already exists, that row is deleted and inserted
                    // again. SmartList items skip this check.
                    TodoList.getCountListID(it.list_id) == 0 -> db.insert(Constants.TABLE_LISTS, null, contentValues)
                    else -> {
                        val whereClause = "${Constants.COLUMN_LIST_ID}  = ?"
                        db.delete(Constants.TABLE_LISTS, whereClause, arrayOf(it.list_id)) //TODO:We may need to work on this for overwriting the list
                        db.insert(Constants.TABLE_LISTS, null, contentValues)
                    }
                }
                // Listeners are notified for each item as it is written, before the transaction
                // commits.
                BroadcastHelper.notifyListAdded(it)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            // finally ends the transaction and syncs.
            e.printStackTrace()
        } finally {
            db.endTransaction()
            sync()
        }
    }

    fun syncData() {
        sync()
    }

    /**
     * Exceptions are not caught here. The transaction ends without commit, sync runs, and the
     * error reaches the caller. The item is broadcast and set as the current list before its row
     * is written.
     */
    override fun update(item: TodoList) {
        //Update
        val db = mHelper.writableDatabase
        db.beginTransaction()
        try {
            val whereClause = "${Constants.COLUMN_LIST_ID}=?"
            val whereArgs = arrayOf(item.list_id)
            item.mod_date = Date()
            BroadcastHelper.notifyListUpdated(item)
            TodoApp.setCurrentList(item, true)
            val contentValues = mToContentValuesMapper.map(item)
            when (item) {
                is SmartList -> db.update(Constants.TABLE_SMART_LISTS, contentValues, whereClause, whereArgs)
                else -> db.update(Constants.TABLE_LISTS, contentValues, whereClause, whereArgs)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            sync()
        }
    }

    /**
     * Soft-deletes the row locally: deleted is set, pushToServer is cleared and no sync starts.
     */
    fun removeOffline(item: TodoList) {
        //Update
        val db = mHelper.writableDatabase
        db.beginTransaction()
        try {
            val whereClause = "${Constants.COLUMN_LIST_ID}=?"
            val whereArgs = arrayOf(item.list_id)
            item.mod_date = Date()
            item.deleted = true
            item.pushToServer = false
            val contentValues = mToContentValuesMapper.map(item)
            when (item){
                is SmartList -> db.update(Constants.TABLE_SMART_LISTS, contentValues, whereClause, whereArgs)
                else -> db.update(Constants.TABLE_LISTS, contentValues, whereClause, whereArgs)
            }
            BroadcastHelper.notifyListUpdated(item)

            // Deleting the current list switches the current list to the shared Everything list.
            if (item.list_id == TodoApp.getCurrentList().list_id) TodoApp.setCurrentList(TodoListEverything.sharedInstance(),true)

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Same soft delete as removeOffline, but with pushToServer true and a sync afterwards.
     */
    override fun remove(item: TodoList) {
        //Update
        val db = mHelper.writableDatabase
        db.beginTransaction()
        try {
            val whereClause = "${Constants.COLUMN_LIST_ID}=?"
            val whereArgs = arrayOf(item.list_id)
            item.mod_date = Date()
            item.deleted = true
            item.pushToServer = true
            val contentValues = mToContentValuesMapper.map(item)
            when (item) {
                is SmartList -> db.update(Constants.TABLE_SMART_LISTS, contentValues, whereClause, whereArgs)
                else -> db.update(Constants.TABLE_LISTS, contentValues, whereClause, whereArgs)
            }
            BroadcastHelper.notifyListUpdated(item)

            if (item.list_id == TodoApp.getCurrentList().list_id) TodoApp.setCurrentList(TodoListEverything.sharedInstance(),true)

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            sync()
        }
    }

    override fun remove(spec: Specification) {
    }

    override fun query(spec: Specification): List<TodoList> {

        // Only a SqlSpecification is accepted; any other Specification fails this cast. The query
        // runs with no bind arguments.
        val sqlSpecification = spec as SqlSpecification
        val sqlQuery = sqlSpecification.toSqlQuery()

        //Select
        val db = mHelper.readableDatabase
        val items = ArrayList<TodoList>()

        try {
            val cursor = db.rawQuery(sqlQuery, arrayOf<String>())
            for (i in 0 until cursor.count) {
                cursor.moveToPosition(i)
                items.add(mToListsMapper.map(cursor))
            }
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        } finally {
            sync()
        }
        return items
    }

    private fun sync() {
        WebService.getInstance().syncInBackground()
    }
}
