package com.wellerix.todopro.data.model

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.preference.PreferenceManager
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.DataManager
import com.wellerix.todopro.data.activelist.ActiveListData
import com.wellerix.todopro.data.local.helper.DatabaseHelper
import com.wellerix.todopro.data.model.attributes.Tag
import com.wellerix.todopro.data.model.attributes.TodoContext
import com.wellerix.todopro.data.model.smartlist.DateFilter
import com.wellerix.todopro.data.model.smartlist.Filter
import com.wellerix.todopro.data.model.smartlist.FilterGroup
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.data.model.smartlist.TodoListEverything
import com.wellerix.todopro.data.model.smartlist.TodoListFocus
import com.wellerix.todopro.data.model.smartlist.TodoListInbox
import com.wellerix.todopro.data.model.smartlist.TodoListStarred
import com.wellerix.todopro.ui.tasks.DatesFilterBean
import com.wellerix.todopro.util.APDate
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.ResourceProvider

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.UUID

import me.leolin.shortcutbadger.ShortcutBadger

import org.json.JSONException
import org.json.JSONObject

open class TodoList() {

    /**
     * Starts as a random UUID string, so each new instance gets its own id until a mapper or
     * caller overwrites it with the stored list_id. The accessors pass the value through
     * unchanged.
     */
    var list_id: String = UUID.randomUUID().toString()
        set(value) {
            field = value
        }
        get() {
            return field
        }
    /**
     * Null until it is read from a row or set by a caller. removeAllSyncIds writes NULL back to
     * this column for every row of the lists table.
     */
    var sync_id: String? = null
    var name: String = TodoApp.getContext().getString(R.string.label_newlist)
        get() = field
    /**
     * The mappers fill this from a stored seconds value multiplied by 1000; it stays null on new
     * instances. The writers do not read it and store the current time instead.
     */
    var mod_date: Date? = null
    var deleted = false
    /**
     * Stored in the push-to-server column. hasListsToSubmit and hasListsToSubmit2 report pending
     * work when any row has this above 0 and a modification date above 1.
     */
    var pushToServer = false
    var color = ColorFactory.getRandomColor()
        get() = field
    /**
     * getIconId swaps hyphens for underscores before it resolves this name to a drawable id.
     */
    var iconName = "4012_list_normal.png"
    var sortOrder = 1
    var sortType = -1
    var defaultDueDate = defaultDueDateAppWide
    var userList: Int=0
    var list: Int=0
    var defaultList: String = ""
    /**
     * False for stored lists. removeListFromDatabase and removeListOfflineFromDatabase return at
     * once for any object whose override reports true.
     */
    open val isSpecialItem = false
    /**
     * taskCountForList reads this from the current list and uses it as an index into four fixed
     * entries followed by DataManager().feed.
     */
    var appBadge: Int=0
    var overdueCount: Int= 0
    var priority: Int = -1
    /**
     * Only the cursor2 mappers set this, from one due-date column of a task row, so the objects
     * they return carry a task date rather than list data.
     */
    var dueDate: Int =0
    var taskCount: Int=0
    var showListForName: Int = 0


    /**
     * Takes only the name from the JSON. optString yields an empty string when the key is missing.
     * Every other field keeps its default, including a fresh random list_id.
     */
    constructor(data: JSONObject) : this() {
        name = data.optString("name")
    }


    /**
     * A case-sensitive substring test on the name: "New" or " copy" anywhere counts. For example,
     * "Newsletter" is new, and so is "Work copy", which copySmartList produces from "Work" with
     * copyPref "copy".
     */
    val isNew: Boolean
        get() = name!!.contains("New") || name!!.contains(" copy")

    /**
     * Looks the icon up by name after replacing hyphens with underscores, so "list-work.png"
     * becomes "list_work.png". It returns whatever ResourceProvider yields for that name.
     */
    fun getIconId(context: Context): Int? {
        return ResourceProvider().getImageIdForIconName(context, iconName!!.replace("-","_"))
    }



    companion object {

        val SortOrderAppWide = -1
        val sortOrderDatePriorityAlpha = 0
        val sortOrderPriorityDateAlpha = 1
        val sortOrderAlphabetically = 2
        val SortOrderManually = 3


        val defaultDueDateNone = 0
        val defaultDueDateToday = defaultDueDateNone + 1
        val defaultDueDateTomorrow = defaultDueDateToday + 1
        val defaultDueDateInTwoDays = defaultDueDateTomorrow + 1
        val defaultDueDateInThreeDays = defaultDueDateInTwoDays + 1
        val defaultDueDateInFourDays = defaultDueDateInThreeDays + 1
        val defaultDueDateInFiveDays = defaultDueDateInFourDays + 1
        val defaultDueDateInSixDays = defaultDueDateInFiveDays + 1
        val defaultDueDateInOneWeek = defaultDueDateInSixDays + 1
        val defaultDueDateAppWide = -1

        /**
         * Action and extra key for the local broadcast that the write methods send. The
         * change-type extra is 1 for add, 2 for modify and 3 for delete, because each constant
         * adds one to the previous one.
         */
        val TODO_LIST_CHANGE_INTENT = "com.wellerix.todopro.TODO_LIST_CHANGE_INTENT"
        val TODO_LIST_CHANGE_TYPE = "com.wellerix.todopro.TODO_LIST_CHANGE_TYPE"
        val TODO_LIST_CHANGE_ADD = 1
        val TODO_LIST_CHANGE_MOD = TODO_LIST_CHANGE_ADD + 1
        val TODO_LIST_CHANGE_DEL = TODO_LIST_CHANGE_MOD + 1

        /**
         * Extra key that carries the affected list_id in that broadcast.
         */
        val TODO_LIST_ID = "com.wellerix.todopro.TODO_LIST_ID"

        /**
         * Fixed ids of the special lists. Lookups and sqlListFilterStringForList compare list ids
         * against these by string equality instead of reading a row.
         */
        private const val LIST_ID_EVERYTHING = "9F6338F5-94C7-4B04-8E24-8F829F829ALL"
        private const val LIST_ID_INBOX = "9F6338F5-94C7-4B04-8E24-8F829UNFILED"
        private const val LIST_ID_STARRED = "9F6338F5-94C7-4B04-8E24-8F829STARRED"
        private const val LIST_ID_FOCUS = "9F6338F5-94C7-4B04-8E24-8F829E3FOCUS"

        /**
         * How many shared special entries listsFromCursor puts ahead of the inbox: Everything,
         * Focus and Starred. The inbox slot is counted separately.
         */
        private const val SPECIAL_LIST_COUNT = 3

        /**
         * Preference key whose value is a colon-separated list of ids that
         * sqlListFilterStringForList leaves out of the Everything list.
         */
        val ALL_LIST_FILTER = "AllListFilter"
        val FOCUS_LIST_FILTER = "FocusListFilter"


        /**
         * Shared across calls. It is null until taskCountForList, taskCountForSmartList or
         * updateBadgeIcon(ctx) assigns a fresh WellerixPref.
         */
        private var wellerixPref: WellerixPref? = null

        /**
         * Builds a where-clause for a smart list from its excludedListIDs and filter groups,
         * joining every part with AND. For example, exclusions A and B plus one group with filters
         * f1 and f2 give " list_id != 'A'  AND  list_id != 'B'  AND (((f1) AND (f2)))". With
         * neither exclusions nor groups the result is an empty string; null comes back only for a
         * null smart list.
         */
        @Throws(JSONException::class)
        fun sqlWhereStatementForSmartListOLD(smartList: SmartList?): String? {
            if (smartList == null)
                return null

            smartList.filterGroups()

            val sqlWhereStatement = StringBuilder()
            val excludedListsStringBuilder = StringBuilder()

            if (smartList.excludedListIDs() != null && smartList.excludedListIDs().toString().length > 2) //"[]".length == 2
            {
                for (excludedIndex in 0..smartList.excludedListIDs().size - 1) {
                    val excludedListID = smartList.excludedListIDs().get(excludedIndex) as String

                    if (excludedIndex > 0) {
                        excludedListsStringBuilder.append(" AND ")
                    }

                    // sqlEscapeString wraps the id in single quotes and doubles any quote inside
                    // it, so an id containing a quote stays one string literal.
                    excludedListsStringBuilder.append(String.format(" list_id != %s ", DatabaseUtils.sqlEscapeString(excludedListID)))
                }

            }

            if (excludedListsStringBuilder.length > 0) {
                sqlWhereStatement.append(excludedListsStringBuilder.toString())
            }

            var filterGroups2 = smartList.filterGroups()
            if (filterGroups2 != null && filterGroups2.size > 0) {
                // When exclusions were written, the groups go inside " AND ( ... )" and join the
                // exclusions as one term. Without exclusions, the groups start the clause
                // directly.
                val hasExcludesLists = sqlWhereStatement.length > 0
                if (hasExcludesLists) {
                    sqlWhereStatement.append(" AND (")
                }

                val groupCount = filterGroups2.size

                for (groupIndex in 0..groupCount - 1) {
                    val filterGroup = filterGroups2.get(groupIndex) as FilterGroup
                    val groupBuilder = StringBuilder()
                    val filters = filterGroup.filters
                    if (filters != null && filters.size > 0) {
                        val filterCount = filters.size

                        for (filterIndex in 0..filterCount - 1) {
                            val filter = filters.get(filterIndex) as Filter?
                            if (filterIndex > 0) {
                                groupBuilder.append(" AND ")
                            }

                            // Date filters use the start-date variant, controlled by
                            // smartList.useTaskStartDates. Any other filter builds its own SQL,
                            // and each non-null result is wrapped in parentheses.
                            val filterSQL: String?
                            filterSQL = if (filter is DateFilter) {
                                (filter as DateFilter).buildSQLFilterUsingStartDates(smartList.useTaskStartDates)
                            } else if (filter != null) {
                                filter.buildSQLFilter()
                            } else {
                                null
                            }

                            if (filterSQL != null) {
                                groupBuilder.append(String.format("(%s)", filterSQL))
                            }
                        }
                    }

                    // Groups are joined with AND as well, so a task must match every group; each
                    // group is wrapped in its own parentheses.
                    if (groupIndex > 0) {
                        sqlWhereStatement.append(" AND ")
                    }

                    sqlWhereStatement.append(String.format("(%s)", groupBuilder))
                }

                if (hasExcludesLists) {
                    sqlWhereStatement.append(")")
                }
            }

            return sqlWhereStatement.toString()
        }

        /**
         * Builds the same clause shape as sqlWhereStatementForSmartListOLD, but it reads
         * excludedListIDs2, compares against a column named listid, and skips groups that are null
         * or have null filters.
         */
        @Throws(JSONException::class)
        fun sqlWhereStatementForSmartList2(smartList: SmartList?): String? {
            if (smartList == null)
                return null

            smartList.filterGroups()
            val sqlWhereStatement = StringBuilder()
            val excludedListsStringBuilder = StringBuilder()

            if (smartList.excludedListIDs2() != null && smartList.excludedListIDs2().toString().length > 2) //"[]".length == 2
            {
                for (excludedIndex in 0..smartList.excludedListIDs2().size - 1) {
                    val excludedListID = smartList.excludedListIDs2().get(excludedIndex) as String

                    if (excludedIndex > 0) {
                        excludedListsStringBuilder.append(" AND ")
                    }

                    // Each exclusion is compared against the listid column, with the id escaped
                    // into a single-quoted literal.
                    excludedListsStringBuilder.append(String.format(" listid != %s ", DatabaseUtils.sqlEscapeString(excludedListID)))
                }

            }

            if (excludedListsStringBuilder.length > 0) {
                sqlWhereStatement.append(excludedListsStringBuilder.toString())
            }

            var filterGroups2 = smartList.filterGroups()
            if (filterGroups2 != null && filterGroups2.size > 0) {
                val hasExcludesLists = sqlWhereStatement.length > 0
                if (hasExcludesLists) {
                    sqlWhereStatement.append(" AND (")
                }

                val groupCount = filterGroups2.size

                for (groupIndex in 0..groupCount - 1) {
                    val filterGroup = filterGroups2.get(groupIndex) as FilterGroup?
                    val groupBuilder = StringBuilder()
                    // A skipped group adds nothing, not even the " AND " joiner, because continue
                    // runs before the joiner is appended.
                    if (filterGroup == null || filterGroup.filters == null)
                        continue
                    val filters = filterGroup.filters
                    if (filters != null && filters.size > 0) {
                        val filterCount = filters.size

                        for (filterIndex in 0..filterCount - 1) {
                            val filter = filters.get(filterIndex) as Filter?
                            if (filterIndex > 0) {
                                groupBuilder.append(" AND ")
                            }

                            val filterSQL: String?
                            if (filter is DateFilter) {
                                filterSQL = (filter as DateFilter).buildSQLFilterUsingStartDates(smartList.useTaskStartDates)
                            } else if (filter != null) {
                                filterSQL = filter.buildSQLFilter()
                            } else {
                                filterSQL = null
                            }

                            if (filterSQL != null) {
                                groupBuilder.append(String.format("(%s)", filterSQL))
                            }
                        }
                    }

                    if (groupIndex > 0) {
                        sqlWhereStatement.append(" AND ")
                    }

                    sqlWhereStatement.append(String.format("(%s)", groupBuilder))
                }

                if (hasExcludesLists) {
                    sqlWhereStatement.append(")")
                }
            }

            return sqlWhereStatement.toString()
        }


        // --------------------------------------------------------
        // MARK: - sync_id lookup
        // --------------------------------------------------------

        fun todoListForSyncId(syncId: String?, smartList: Boolean  = false): TodoList?
        {
            if (syncId == null) return null

            val queryBuilder = SQLiteQueryBuilder()
            if(!smartList) {
                queryBuilder.setTables(Constants.TABLE_LISTS)
            } else {
                queryBuilder.setTables(Constants.TABLE_SMART_LISTS)
            }
            val cursor = queryBuilder.query(
                DatabaseHelper.getInstance().writableDatabase,
                null,
                Constants.COLUMN_SYNC_ID + "=?",
                arrayOf(syncId),
                null,
                null,
                null
            )

            if (cursor.count < 1){
                if (!cursor.isClosed){
                    cursor.close()
                }
                return null
            }

            // A new cursor sits before the first row, so it must be moved to row 0 before any
            // column is read.
            cursor.moveToPosition(0)
            val todoList: TodoList = todoListFromCursor(cursor)
            if (!cursor.isClosed){
                cursor.close()
            }

            return todoList
        }

        // --------------------------------------------------------
        // MARK: - list_id lookup
        // --------------------------------------------------------

        fun getCountListID(listId: String?): Int
        {
            // Counts lists-table rows whose list_id equals the argument, deleted rows included. A
            // null id counts as 0.
            if (listId == null) return 0

            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.setTables(Constants.TABLE_LISTS)
            val cursor = queryBuilder.query(
                DatabaseHelper.getInstance().writableDatabase,
                null,
                Constants.COLUMN_LIST_ID + "=?",
                arrayOf(listId),
                null,
                null,
                null
            )

            val count = cursor.count
            if (cursor != null && !cursor.isClosed()) {
                cursor.close()
            }

            return count
        }
        /**
         * Gives the same kind of count, but compares the argument with the sync_id column, not
         * list_id.
         */
        fun getCountListDB(listId: String?): Int
        {
            if (listId == null) return 0

            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.setTables(Constants.TABLE_LISTS)
            val cursor = queryBuilder.query(
                DatabaseHelper.getInstance().writableDatabase,
                null,
                Constants.COLUMN_SYNC_ID + "=?",
                arrayOf(listId),
                null,
                null,
                null
            )

            val count = cursor.count
            if (cursor != null && !cursor.isClosed()) {
                cursor.close()
            }

            return count
        }
        fun getListWhereSyncID(listId: String?): TodoList
        {
            if (listId == null) return TodoList()

            if (listId == TodoList.LIST_ID_EVERYTHING){
                return TodoListEverything.sharedInstance()
            }
            if (listId == TodoList.LIST_ID_INBOX)
                return TodoListInbox.sharedInstance()
            if (listId == TodoList.LIST_ID_STARRED)
                return TodoListStarred.sharedInstance()
            if (listId == TodoList.LIST_ID_FOCUS)
                return TodoListFocus.sharedInstance()
            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.setTables(Constants.TABLE_LISTS)
            val cursor = queryBuilder.query(
                DatabaseHelper.getInstance().writableDatabase,
                null,
                Constants.COLUMN_SYNC_ID + "=?",
                arrayOf(listId),
                null,
                null,
                null
            )

            if (cursor.count < 1){
                if(cursor != null && !cursor.isClosed) {
                    cursor.close()
                }

                return TodoList()
            }

            cursor.moveToPosition(0)
            val todoList: TodoList = todoListFromCursor(cursor)
            if(!cursor.isClosed) {
                cursor.close()
            }

            // Set only on the returned object. The row keeps its stored flag until a write such as
            // updateList stores it.
            todoList.pushToServer = true

            return todoList
        }

        // --------------------------------------------------------
        // MARK: - list_id lookup
        // --------------------------------------------------------

        fun getList(listId: String?): TodoList
        {
            if (listId == null) return TodoList()

            if (listId == TodoList.LIST_ID_EVERYTHING) return TodoListEverything.sharedInstance()
            if (listId == TodoList.LIST_ID_STARRED) return TodoListStarred.sharedInstance()
            if (listId == TodoList.LIST_ID_FOCUS) return TodoListFocus.sharedInstance()

            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.setTables(Constants.TABLE_LISTS)
            val cursor = queryBuilder.query(
                DatabaseHelper.getInstance().writableDatabase,
                null,
                Constants.COLUMN_LIST_ID + "=?",
                arrayOf(listId),
                null,
                null,
                null
            )

            var todoList: TodoList = TodoList()
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.count < 1){
                    if(!cursor.isClosed) {
                        cursor.close()
                    }
                    return TodoList()
                }
                cursor.moveToPosition(0)
                todoList = todoListFromCursor(cursor)
                if(!cursor.isClosed) {
                    cursor.close()
                }
                todoList.pushToServer = true
            }

            return todoList
        }

        /**
         * A null id returns a new SmartList preset to the custom filter, with list names shown and
         * start dates used. Otherwise the smart-lists table is searched by list_id. No row yields
         * a plain SmartList with defaults, and a found row is mapped and flagged pushToServer in
         * memory.
         */
        fun getSmartList(listId: String?): SmartList
        {
            if (listId == null) {
                val smartList = SmartList()
                smartList.showListNames = true
                smartList.useTaskStartDates = true
                smartList.jsonFilterString = Constants.LIST_FILTER_CUSTOM
                return smartList
            }



            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.setTables(Constants.TABLE_SMART_LISTS)
            val cursor = queryBuilder.query(
                DatabaseHelper.getInstance().writableDatabase,
                null,
                Constants.COLUMN_LIST_ID + "=?",
                arrayOf(listId),
                null,
                null,
                null
            )


            var smartList  = SmartList()
            if (cursor != null && !cursor.isClosed()) {
                if (cursor!!.count < 1){
                    if(!cursor!!.isClosed()) {
                        cursor!!.close()
                    }

                    return SmartList()
                }
                cursor!!.moveToPosition(0)
                smartList = todoSmartListFromCursor(cursor!!)
                if(!cursor!!.isClosed()) {
                    cursor!!.close()
                }

                smartList.pushToServer = true
            }

            return smartList
        }


        /**
         * Returns the lists ordered by sort_order, skipping rows with deleted set unless
         * includeDeleted is true. listsFromCursor adds the inbox and, when asked, the special
         * lists.
         */
        fun getLists(includeDeleted: Boolean= false, includeSpecialLists: Boolean = false, mainScreen: Boolean = false): ArrayList<TodoList> {
            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.tables = Constants.TABLE_LISTS
            val cursor = queryBuilder.query(
                DatabaseHelper.getInstance().writableDatabase,
                null,
                if (!includeDeleted) Constants.COLUMN_DELETED + " = 0" else null,
                null,
                null,
                null,
                " sort_order"
            )

            var data = listsFromCursor(cursor,includeSpecialLists)

            if(mainScreen) {
                data = listsFromCursor(cursor, includeSpecialLists, true)
            }
            if (!cursor.isClosed) {
                cursor.close()
            }

            return data
        }

        // --------------------------------------------------------
        // MARK: - List-to-Server handling
        // --------------------------------------------------------
        fun hasListsToSubmit2(smartList: Boolean= false): Boolean {
            // Reports whether any row of the lists table, or of the smart-lists table when
            // smartList is true, has the push flag above 0 and a modification date above 1. Any
            // exception during the query makes it return false.
            try {
                val queryBuilder = SQLiteQueryBuilder()
                if (!smartList) {
                    queryBuilder.tables = Constants.TABLE_LISTS
                } else {
                    queryBuilder.tables = Constants.TABLE_SMART_LISTS
                }
                val cursor = queryBuilder.query(
                    DatabaseHelper.getInstance().readableDatabase,
                    null,
                    Constants.COLUMN_PUSH_TO_SERVER + " > 0" + " AND " + Constants.COLUMN_MOD_DATE + " >1",
                    null,
                    null,
                    null,
                    " sort_order"
                )

                val has = cursor != null && cursor.count > 0
                cursor?.close()

                return has
            }catch (ex:Exception){
               ex.message
               return false
            }

        }
        /**
         * Runs the same test as hasListsToSubmit2, written as raw SQL on the writable database. An
         * exception again yields false.
         */
        fun hasListsToSubmit(smartList: Boolean= false): Boolean {
            try {
            val sb = StringBuilder()
            sb.append("SELECT ")
                .append("*")
                .append(" from ")
            if (!smartList) {
                sb.append(Constants.TABLE_LISTS)
            } else {
                sb.append(Constants.TABLE_SMART_LISTS)
            }
            sb.append(" where ").append(Constants.COLUMN_PUSH_TO_SERVER + " > 0")
                .append(" AND ").append(Constants.COLUMN_MOD_DATE).append(" > 1 ")
            val cursor = DatabaseHelper.getInstance().getWritableDatabase()
                .rawQuery(sb.toString(), null)
            val has = cursor.count > 0
            cursor.close()

            return has
            }catch (ex:Exception){
                ex.message
                return false
            }
        }

        /**
         * Stores the sync id on the smart-list row with the given list_id. It returns false unless
         * exactly one row changed. On success from the main thread it broadcasts a modify change
         * for that id.
         */
        fun updateAddedSmartList(vsync_id: String, vlist_id: String): Boolean {
            val sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase()
            val values = ContentValues()
            val now = Date().getTime() / 100

            values.put(Constants.COLUMN_SYNC_ID, vsync_id)

            val where = Constants.COLUMN_LIST_ID + "=?"
            val numberOfRows = sqLiteDatabase.update(Constants.TABLE_SMART_LISTS, values, where, arrayOf(vlist_id))


            if(numberOfRows != 1){
                return false
            }

            if(TodoApp.isMainThread() && numberOfRows!=-1){
                val intent = Intent(TODO_LIST_CHANGE_INTENT)
                intent.putExtra(TODO_LIST_ID, vlist_id)
                intent.putExtra(TODO_LIST_CHANGE_TYPE, TODO_LIST_CHANGE_MOD)

                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent)
            }

            return true
        }
        /**
         * Every smart-list row named exactly 'Everything' gets sort order 1. The method returns
         * true in every case, whether or not a row matched.
         */
        fun updateSmartListEveryThing(): Boolean {
            val sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase()
            val values = ContentValues()
            values.put(Constants.COLUMN_SORT_ORDER, 1)
            val where = Constants.COLUMN_NAME + "='Everything'"
            val numberOfRows = sqLiteDatabase.update(Constants.TABLE_SMART_LISTS, values, where, null)
            return true
        }

        /**
         * Writes the list's fields into the smart-lists row with the same list_id and stamps the
         * modification date with the current time in seconds. For example, 12,345,678 ms becomes
         * 12,345 s, which the mappers read back as 12,345,000 ms. Exactly one row must change, or
         * false is returned before any app state or broadcast is touched.
         */
        fun updateSmartList(list: TodoList): Boolean {
            val sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase()
            val values = ContentValues()
            val now = Date().getTime() / 1000

            values.put(Constants.COLUMN_NAME, list.name)
            values.put(Constants.COLUMN_SYNC_ID, list.sync_id)
            values.put(Constants.COLUMN_DELETED, list.deleted)
            values.put(Constants.COLUMN_PUSH_TO_SERVER, list.pushToServer)
            values.put(Constants.COLUMN_COLOR, list.color)
            values.put(Constants.COLUMN_ICON_NAME, list.iconName)
            values.put(Constants.COLUMN_SORT_ORDER, list.sortOrder)
            values.put(Constants.COLUMN_MOD_DATE, now)
            values.put(Constants.COLUMN_SORT_TYPE, list.sortType)
            values.put(Constants.COLUMN_DEFAULT_DUE_DATE, list.defaultDueDate)
            values.put(Constants.COLUMN_SHOW_LIST_FOR_TASKS, list.showListForName)

            val where = Constants.COLUMN_LIST_ID + "=?"
            val numberOfRows = sqLiteDatabase.update(Constants.TABLE_SMART_LISTS, values, where, arrayOf(list.list_id))

            if(numberOfRows != 1){
                return false
            }

            if(list.list_id == TodoApp.getCurrentList().list_id!!) {
                TodoApp.setCurrentList(list, false)
            }


            // Receivers learn of the change only when this runs on the main thread; a write from
            // any other thread sends no broadcast.
            if(TodoApp.isMainThread() && numberOfRows!=-1){
                val intent = Intent(TODO_LIST_CHANGE_INTENT)
                intent.putExtra(TODO_LIST_ID, list.list_id)
                intent.putExtra(TODO_LIST_CHANGE_TYPE, TODO_LIST_CHANGE_MOD)

                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent)
            }
            return true
        }

        /**
         * Performs the same write as updateSmartList, but into the lists table and without the
         * show-list-for-tasks column.
         */
        fun updateList(list: TodoList): Boolean {
            val sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase()
            val values = ContentValues()
            val now = Date().getTime() / 1000

            values.put(Constants.COLUMN_NAME, list.name)
            values.put(Constants.COLUMN_SYNC_ID, list.sync_id)
            values.put(Constants.COLUMN_DELETED, list.deleted)
            values.put(Constants.COLUMN_PUSH_TO_SERVER, list.pushToServer)
            values.put(Constants.COLUMN_COLOR, list.color)
            values.put(Constants.COLUMN_ICON_NAME, list.iconName)
            values.put(Constants.COLUMN_SORT_ORDER, list.sortOrder)
            values.put(Constants.COLUMN_MOD_DATE, now)
            values.put(Constants.COLUMN_SORT_TYPE, list.sortType)
            values.put(Constants.COLUMN_DEFAULT_DUE_DATE, list.defaultDueDate)

            val where = Constants.COLUMN_LIST_ID + "=?"
            val numberOfRows = sqLiteDatabase.update(Constants.TABLE_LISTS, values, where, arrayOf(list.list_id))

            if(numberOfRows != 1){
                return false
            }

            if(list.list_id == TodoApp.getCurrentList().list_id!!) {
                TodoApp.setCurrentList(list, false)
            }


            if(TodoApp.isMainThread() && numberOfRows!=-1){
                val intent = Intent(TODO_LIST_CHANGE_INTENT)
                intent.putExtra(TODO_LIST_ID, list.list_id)
                intent.putExtra(TODO_LIST_CHANGE_TYPE, TODO_LIST_CHANGE_MOD)

                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent)
            }

            return true
        }

        /**
         * Soft delete: the row stays in the table. Its deleted and push flags are set, the current
         * time becomes its modification date, and its name, sync id and colour are rewritten.
         * getLists then hides it unless includeDeleted is true.
         */
        fun deleteList(list: TodoList): Boolean {
            // The flags are set on the caller's object before the update, so they stay set even
            // when the update changes no row and false is returned.
            list.deleted = true
            list.pushToServer = true
            val sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase()
            val values = ContentValues()
            val now = Date().getTime() / 1000

            values.put(Constants.COLUMN_NAME, list.name)
            values.put(Constants.COLUMN_SYNC_ID, list.sync_id)
            values.put(Constants.COLUMN_DELETED, list.deleted)
            values.put(Constants.COLUMN_PUSH_TO_SERVER, list.pushToServer)
            values.put(Constants.COLUMN_COLOR, list.color)
            values.put(Constants.COLUMN_MOD_DATE, now)

            val where = Constants.COLUMN_LIST_ID + "=?"
            val numberOfRows = sqLiteDatabase.update(Constants.TABLE_LISTS, values, where, arrayOf(list.list_id))

            if(numberOfRows != 1){
                return false
            }


            // A deleted current list is replaced by the shared Everything list. This call passes
            // true where the update methods pass false.
            if(list.list_id == TodoApp.getCurrentList().list_id!!) {
                TodoApp.setCurrentList(TodoListEverything.sharedInstance(), true)
            }

            if(TodoApp.isMainThread()){
                val intent = Intent(TODO_LIST_CHANGE_INTENT)
                intent.putExtra(TODO_LIST_ID, list.list_id)
                intent.putExtra(TODO_LIST_CHANGE_TYPE, TODO_LIST_CHANGE_DEL)

                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent)
            }

            return true
        }

        /**
         * Unlike deleteList, this removes the row from the smart-lists table outright. The deleted
         * and push flags change only on the object, and true is returned however many rows were
         * deleted.
         */
        fun deleteSmartList(list: TodoList): Boolean {
            list.deleted = true
            list.pushToServer = true
            val sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase()
            val where = Constants.COLUMN_LIST_ID + "=?"
            val numberOfRows = sqLiteDatabase.delete(Constants.TABLE_SMART_LISTS, where, arrayOf(list.list_id))


            if(list.list_id == TodoApp.getCurrentList().list_id!!) {
                TodoApp.setCurrentList(TodoListEverything.sharedInstance(), true)
            }

            if(TodoApp.isMainThread()){
                val intent = Intent(TODO_LIST_CHANGE_INTENT)
                intent.putExtra(TODO_LIST_ID, list.list_id)
                intent.putExtra(TODO_LIST_CHANGE_TYPE, TODO_LIST_CHANGE_DEL)

                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent)
            }

            return true
        }

        // Builds the list of lists: optional special lists, then the inbox, then the rows of the cursor.
        fun listsFromCursor(cursor: Cursor, includeSpecialLists: Boolean?, mainScreen: Boolean = false): ArrayList<TodoList> {
            // Worked example with two rows and no special lists: count is 3, fromIndex 1 and
            // offset 0, so the inbox takes slot 0 and indices 1 and 2 read cursor rows 0 and 1.
            // With special lists: count is 6, fromIndex 4 and offset 3; slots 0 to 2 hold the
            // specials, slot 3 the inbox, and indices 4 and 5 again read rows 0 and 1.
            var count = cursor.count + 1

            var fromIndex = 1
            var offset = 0

            if (includeSpecialLists!!) {
                fromIndex = SPECIAL_LIST_COUNT + 1
                offset = SPECIAL_LIST_COUNT
                count += offset
            }

            // The capacity is only a size hint. The result can be shorter, because the inbox row
            // and, on the main screen, active lists are not added.
            val lists = ArrayList<TodoList>(count)

            if (includeSpecialLists) {
                lists.add(TodoListEverything.sharedInstance())
                lists.add(TodoListFocus.sharedInstance())
                lists.add(TodoListStarred.sharedInstance())

            }

            // Inserting at offset puts the inbox directly after the specials, or first when there
            // are none.
            lists.add(offset ,TodoListInbox.sharedInstance())

            val lastIndex = count - 1
           // With an empty cursor and no specials, lastIndex is 0, which is below fromIndex 1, so
           // only the inbox is returned.
           if (fromIndex <= lastIndex) {
               for (index in fromIndex..lastIndex) {
                    cursor.moveToPosition(index - (offset + 1))
                    val todoList = todoListFromCursor(cursor)

                   // On the main screen, lists that ActiveListData reports as active are left out
                   // entirely, and the inbox colour is copied only if the inbox row is not active.
                   if(mainScreen) {
                       if (!ActiveListData.instance(TodoApp.getContext()).containsActiveList(todoList?.list_id!!)) {
                           // A database row for the inbox id is never added as its own entry; only
                           // its colour is copied onto the inbox entry.
                           if (todoList.list_id != LIST_ID_INBOX) {
                               lists.add(todoList!!)
                           } else {
                               lists[offset].color = todoList.color!!
                           }
                       }
                   }else{
                       if (todoList.list_id != LIST_ID_INBOX) {
                           lists.add(todoList!!)
                       } else {
                           lists[offset].color = todoList.color!!
                       }
                   }
                }
            }

            return lists
        }

        /**
         * Maps every row but keeps only the last one. With the sort_order ordering of
         * getSmartListsFilter, the row with the highest sort order wins. An empty cursor gives a
         * default SmartList.
         */
        fun smartListsFromCursor1(cursor: Cursor): SmartList {
            val rowCount = cursor.count
            var smartList =  SmartList()
            for (index in 0..rowCount - 1) {
                cursor.moveToPosition(index)
                 smartList = todoSmartListFromCursor(cursor)
            }

            return smartList
        }
        /**
         * Produces one SmartList per row, in cursor order.
         */
        fun smartListsFromCursor(cursor: Cursor): ArrayList<SmartList> {
            val rowCount = cursor.count
            val smartList = ArrayList<SmartList>(rowCount)

            for (index in 0..rowCount - 1) {
                cursor.moveToPosition(index)
                smartList.add(todoSmartListFromCursor(cursor) as SmartList)
            }

            return smartList
        }


        /**
         * Builds a SmartList holding only the due_date of one task row. Every other field keeps
         * its default, including a fresh random list_id. taskCountForListD uses it to carry one
         * due date per task.
         */
        fun todoListFromCursor2(cursor: Cursor): TodoList {
            val todoList = SmartList()

            val dueDateIndex = cursor.getColumnIndex(Constants.COLUMN_DUE_DATE)
            if (dueDateIndex != -1) {
                todoList.dueDate = cursor.getInt(dueDateIndex)
            }


            return todoList
        }
        fun todoSmartListFromCursor2(cursor: Cursor): SmartList {
            val todoList = SmartList()

            val dueDateIndex = cursor.getColumnIndex("due1")
            if (dueDateIndex != -1) {
                todoList.dueDate = cursor.getInt(dueDateIndex)
            }


            return todoList
        }
        /**
         * Maps one smart-lists row, setting a field only when its column exists in the cursor and
         * leaving the default otherwise. The list_id, name, colour and icon columns must hold
         * non-NULL values when present, because the !! throws on null.
         */
        fun todoSmartListFromCursor(cursor: Cursor): SmartList {
            val todoList = SmartList()

            val idIndex = cursor.getColumnIndex(Constants.COLUMN_SYNC_ID)
            if (idIndex != -1) {
                todoList.sync_id = cursor.getString(idIndex)
            }

            val listIdIndex = cursor.getColumnIndex(Constants.COLUMN_LIST_ID)
            if (listIdIndex != -1) {
                todoList.list_id = cursor.getString(listIdIndex)!!
            }

            val nameIndex = cursor.getColumnIndex(Constants.COLUMN_NAME)
            if (nameIndex != -1) {
                todoList.name = cursor.getString(nameIndex)!!
            }

            val modDateIndex = cursor.getColumnIndex(Constants.COLUMN_MOD_DATE)
            if (modDateIndex != -1) {
                // The column holds seconds, possibly fractional, so 12.5 becomes 12,500 ms.
                val timeStampValue = cursor.getDouble(modDateIndex)
                val timeStamp = Date()
                timeStamp.time = (timeStampValue * 1000).toLong()
                todoList.mod_date = timeStamp
            }

            val deletedIndex = cursor.getColumnIndex(Constants.COLUMN_DELETED)
            if (deletedIndex != -1) {
                todoList.deleted = cursor.getInt(deletedIndex) != 0
            }

            val pushToServerIndex = cursor.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER)
            if (pushToServerIndex != -1) {
                todoList.pushToServer = cursor.getInt(pushToServerIndex) != 0
            }

            val colorIndex = cursor.getColumnIndex(Constants.COLUMN_COLOR)
            if (colorIndex != -1) {
                todoList.color = cursor.getString(colorIndex)!!
            }

            val sortOrderIndex = cursor.getColumnIndex(Constants.COLUMN_SORT_ORDER)
            if (sortOrderIndex != -1) {
                todoList.sortOrder = cursor.getInt(sortOrderIndex)
            }

            val iconNameIndex = cursor.getColumnIndex(Constants.COLUMN_ICON_NAME)
            if (iconNameIndex != -1) {
                todoList.iconName = cursor.getString(iconNameIndex)!!
            }

            val sortTypeIndex = cursor.getColumnIndex(Constants.COLUMN_SORT_TYPE)
            if (sortTypeIndex != -1) {
                todoList.sortType = cursor.getInt(sortTypeIndex)
            }

            val defaultDueDateIndex = cursor.getColumnIndex(Constants.COLUMN_DEFAULT_DUE_DATE)
            if (defaultDueDateIndex != -1) {
                todoList.defaultDueDate = cursor.getInt(defaultDueDateIndex)
            }


            val jsonFilterStringIndex = cursor.getColumnIndex(Constants.COLUMN_JSON_FILTER_STRING)
            if (jsonFilterStringIndex != -1) {
                todoList.jsonFilterString = cursor.getString(jsonFilterStringIndex)
            }

            // useTaskStartDates is read from the exclude-start-dates column; any non-zero value
            // sets it true.
            val useTaskStartDatesIndex = cursor.getColumnIndex(Constants.COLUMN_EXCLUDE_START_DATES)
            if (useTaskStartDatesIndex != -1) {
                todoList.useTaskStartDates = cursor.getInt(useTaskStartDatesIndex) != 0
            }

            val showSubtasksIndex = cursor.getColumnIndex(Constants.COLUMN_SHOW_SUBTASKS)
            if (showSubtasksIndex != -1) {
                todoList.showSubtasks = cursor.getInt(showSubtasksIndex) != 0
            }

            val showListNamesIndex = cursor.getColumnIndex(Constants.COLUMN_SHOW_LIST_FOR_TASKS)
            if (showListNamesIndex != -1) {
                todoList.showListNames = cursor.getInt(showListNamesIndex) != 0
            }

            return todoList
        }

        fun todoListFromCursor(cursor: Cursor): TodoList  {
            val todoList = TodoList()

            val idIndex = cursor.getColumnIndex(Constants.COLUMN_SYNC_ID)
            if (idIndex != -1) {
                todoList.sync_id = cursor.getString(idIndex)
            }

            val listIdIndex = cursor.getColumnIndex(Constants.COLUMN_LIST_ID)
            if (listIdIndex != -1) {
                todoList.list_id = cursor.getString(listIdIndex)!!
            }

            val nameIndex = cursor.getColumnIndex(Constants.COLUMN_NAME)
            if (nameIndex != -1) {
                todoList.name = cursor.getString(nameIndex)!!
            }

            val modDateIndex = cursor.getColumnIndex(Constants.COLUMN_MOD_DATE)
            if (modDateIndex != -1) {
                val timeStampValue = cursor.getDouble(modDateIndex)
                val timeStamp = Date()
                timeStamp.time = (timeStampValue * 1000).toLong()
                todoList.mod_date = timeStamp
            }

            val deletedIndex = cursor.getColumnIndex(Constants.COLUMN_DELETED)
            if (deletedIndex != -1) {
                todoList.deleted = cursor.getInt(deletedIndex) != 0
            }

            val pushToServerIndex = cursor.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER)
            if (pushToServerIndex != -1) {
                todoList.pushToServer = cursor.getInt(pushToServerIndex) != 0
            }

            val colorIndex = cursor.getColumnIndex(Constants.COLUMN_COLOR)
            if (colorIndex != -1) {
                val color = cursor.getString(colorIndex)
                if (color != null) {
                    todoList.color = color
                }
            }

            val sortOrderIndex = cursor.getColumnIndex(Constants.COLUMN_SORT_ORDER)
            if (sortOrderIndex != -1) {
                todoList.sortOrder = cursor.getInt(sortOrderIndex)
            }

            val iconNameIndex = cursor.getColumnIndex(Constants.COLUMN_ICON_NAME)
            if (iconNameIndex != -1) {
                todoList.iconName = cursor.getString(iconNameIndex)!!
            }

            val sortTypeIndex = cursor.getColumnIndex(Constants.COLUMN_SORT_TYPE)
            if (sortTypeIndex != -1) {
                todoList.sortType = cursor.getInt(sortTypeIndex)
            }

            val defaultDueDateIndex = cursor.getColumnIndex(Constants.COLUMN_DEFAULT_DUE_DATE)
            if (defaultDueDateIndex != -1) {
                todoList.defaultDueDate = cursor.getInt(defaultDueDateIndex)
            }
            val showListNamesIndex = cursor.getColumnIndex(Constants.COLUMN_SHOW_LIST_FOR_TASKS)
            if (showListNamesIndex != -1) {
                todoList.showListForName = cursor.getInt(showListNamesIndex)
            }
            return todoList
        }



        /**
         * Returns one object per open, non-deleted task of the list, each carrying that task's
         * due_date in dueDate. No other filter applies, because the extra arguments are null.
         */
        fun taskCountForListD(list: TodoList, overdueOnly: Boolean?): java.util.ArrayList<TodoList> {
            val count = java.util.ArrayList<TodoList>()
            val cursor = taskForListD(list,overdueOnly,null,null,null,null,null)
            var rowCount =0

            rowCount =cursor.count
            if (rowCount > 0) {
                for (index in 0 until rowCount) {

                    cursor.moveToPosition(index)
                    val task2 = todoListFromCursor2(cursor)
                    task2.let { count.add(it)  }


                }
            }

            if (!cursor.isClosed) {
                if (!cursor.isClosed) {
                    cursor?.close()
                }
            }

            return count
        }


        /**
         * Both short overloads pass null for every extra filter. They therefore return the same
         * open-task count and also run the badge bookkeeping inside the full taskCountForList.
         */
        fun taskForList(list: TodoList, overdueOnly: Boolean?): Int {
            return taskCountForList(list, overdueOnly,null,null,null,null,null)
        }

        fun taskCountForList(list: TodoList, overdueOnly: Boolean?): Int {
            return taskCountForList(list, overdueOnly,null,null,null,null,null)
        }
        /**
         * Returns a cursor over the due_date of open, non-deleted tasks that match the list, with
         * optional overdue, user, context and tag conditions. The caller owns the cursor and must
         * close it.
         */
        fun taskForListD(list: TodoList, overdueOnly: Boolean?,context: TodoContext?,user: User?, tags: ArrayList<Tag>?, onDate: String?, searchString: String?): Cursor {
            val showSubtasks = false

            val sb = StringBuilder()
            sb.append("SELECT ").append("due_date").append(" from ").append(Constants.TABLE_TASKS).append(" where ")

            // A completion date of 0 or NULL counts as open, and a deleted value of 0 or NULL
            // counts as present. Both tests accept NULL, so rows without those values are
            // included.
            sb.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ")
            sb.append(" AND (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ")


            if (overdueOnly == true) {
                // Today's local midnight in seconds, used as the overdue cutoff.
                val calendar = GregorianCalendar()
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                val dateNow = calendar.time.time / 1000


                val tmezone = APDate.timeZoneOffset(null)
                sb.append(" AND (")
                // A task whose type is not 1 is overdue when its due_date plus an adjustment falls
                // before midnight; type 1 rows use project_due_date and flag bit 4 instead of bit
                // 1. With the flag bit set the adjustment is 0; otherwise it is the row's
                // time_zone_offset minus the current offset plus 43170. Example with the bit set:
                // a due_date one second before midnight counts, but one exactly at midnight does
                // not, because the test is strict.
                sb.append("(type!=1 AND (due_date > 0) AND ((due_date + (CASE 1 WHEN ((flags & 1) = 1) THEN 0 ELSE (time_zone_offset - $tmezone + 43170) END)) < $dateNow)) ")
                sb.append(" OR ").append("(type=1 AND (project_due_date > 0) AND ((project_due_date + (CASE 1 WHEN ((flags & 4) = 4) THEN 0 ELSE (time_zone_offset - $tmezone + 43170) END)) < $dateNow)) ")
                sb.append(" )")

            }

            var useProjectValues = false
            // === compares identity with the shared Focus instance, so only that object reads the
            // FocusListSubtasks preference.
            if (list === TodoListFocus.sharedInstance()) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
                useProjectValues = prefs.getBoolean("FocusListSubtasks",false)
            }
            // The list condition is added after the open and not-deleted conditions. When
            // non-empty it begins with AND; for Everything with no preference set it is only
            // whitespace.
            sb.append(" " + sqlListFilterStringForList(list,useProjectValues) + " ")
            if (user != null){
                sb.append(TodoTask.userFilterSQLString(user))
            }
            if (context != null){
                sb.append(TodoContext.sqlFilterStringForContext(context))
            }

            if (tags != null){
                sb.append(com.wellerix.todopro.data.model.attributes.Tag.sqlFilterStringForTag(tags, showSubtasks))
            }


            val cursor = DatabaseHelper.getInstance().writableDatabase.rawQuery(
                sb.toString(),
                null
            )

            return cursor



        }

        /**
         * Counts open, non-deleted tasks of the list with the same conditions as taskForListD plus
         * the app-wide date ranges. It then compares the list with the one chosen for the badge
         * and, on a match, stores the count as the badge count in preferences. The launcher icon
         * itself changes only when updateBadgeIcon(ctx) runs.
         */
        fun taskCountForList(list: TodoList, overdueOnly: Boolean?,context: TodoContext?,user: User?, tags: ArrayList<Tag>?, onDate: String?, searchString: String?): Int {

            var count = 0
            val showSubtasks = false

            val sb = StringBuilder()
            sb.append("SELECT count(").append(Constants.COLUMN_TASK_ID).append(") from ").append(Constants.TABLE_TASKS).append(" where ")

            sb.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ")
            sb.append(" AND (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ")

            if (overdueOnly == true) {
                val calendar = GregorianCalendar()
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                // The cutoff here is the midnight computed in the calendar above.
                val dateNow = calendar.time.time / 1000
                val tmezone = APDate.timeZoneOffset(null)
                sb.append(" AND (")
                // Uses the same overdue condition as taskForListD.
                sb.append("(type!=1 AND (due_date > 0) AND ((due_date + (CASE 1 WHEN ((flags & 1) = 1) THEN 0 ELSE (time_zone_offset - $tmezone + 43170) END)) < $dateNow)) ")
                sb.append(" OR ").append("(type=1 AND (project_due_date > 0) AND ((project_due_date + (CASE 1 WHEN ((flags & 4) = 4) THEN 0 ELSE (time_zone_offset - $tmezone + 43170) END)) < $dateNow)) ")
                sb.append(" )")

            }

            var useProjectValues = false
            if (list === TodoListFocus.sharedInstance()) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
                useProjectValues = prefs.getBoolean("FocusListSubtasks", false)
            }
            sb.append(" " + sqlListFilterStringForList(list,useProjectValues) + " ")
            if (user != null){
                sb.append(TodoTask.userFilterSQLString(user))
            }
            if (context != null){
                sb.append(TodoContext.sqlFilterStringForContext(context))
            }

            if (tags != null){
                sb.append(Tag.sqlFilterStringForTag(tags, showSubtasks))
            }
            val dateFilterCount = TodoApp.getDatesFilterBeans().size
            if (dateFilterCount>0){
                sb.append(" AND ( ")
                for (i in 0 until dateFilterCount){
                    sb.append("  (due_date >="+TodoApp.getDatesFilterBeans().get(i).getStart()+"  AND due_date <="+TodoApp.getDatesFilterBeans().get(i).getEnd()+" ) ")
                    if (i < dateFilterCount-1)
                        sb.append(" OR ")
                }
                sb.append(" ) ")
            }
            Log.e("overduelistcount", list.name+ sb.toString())
            val cursor = DatabaseHelper.getInstance().writableDatabase.rawQuery(
                sb.toString(),
                null
            )

            // A count query returns exactly one row, so moving to the first row and reading column
            // 0 yields the count, which is 0 when nothing matches.
            cursor.moveToFirst()
            if (cursor != null && !cursor.isClosed()) {
                count = cursor.getInt(0)
                cursor.close()
            }
            // The badge choices are indexed as four fixed entries (no badge, due and overdue,
            // overdue, and the smart-lists heading) followed by DataManager().feed. So appBadge 0
            // to 3 names a fixed entry, and appBadge 5 names the second feed entry. appBadge must
            // be below the combined size, or get throws.
            val model = java.util.ArrayList<TodoList>()
            val lists = java.util.ArrayList<TodoList>()
            val listno = TodoList()
            listno.sortType = -1
            listno.sync_id      = "1"
            listno.name = TodoApp.getContext().getString(R.string.label_nobadge)
            model.add(listno)
            val listno2 = TodoList()
            listno2.sortType = -1
            listno2.sync_id      = "1"
            listno2.name = TodoApp.getContext().getString(R.string.due_and_overdue_tasks)
            model.add(listno2)
            val listno3 = TodoList()
            listno3.sortType = -1
            listno3.sync_id      = "1"
            listno3.name = TodoApp.getContext().getString(R.string.overdue_tasks)
            model.add(listno3)
            val listno4 = TodoList()
            listno4.sortType = -1
            listno4.sync_id      = "1"
            listno4.name = "SMART LISTS"
            model.add(listno4)
            model.addAll(DataManager().feed)
            var  appbadge2   =TodoApp.getCurrentList().appBadge
            // The match is by name, so the count is stored for any list whose name equals the
            // chosen entry's name.
            if (list.name == model.get(appbadge2).name){
                wellerixPref = WellerixPref(TodoApp.getContext())
                wellerixPref!!.setInboxCount(count)
            }

            return count
        }

        /**
         * Counts the rows of the overdue-task cursor for the smart list. A cursor that is already
         * closed counts as 0.
         */
        fun getOverdueTaskCountForSmartList(list: SmartList): Int {
            val cursor = TodoTask.overdueTasksForSmartList(list)
            var count = 0

            if (cursor.isClosed)
                count = 0
            else
                count = cursor.count

            if (cursor != null && !cursor.isClosed()) {
                cursor.close()
            }
            return  count
        }

        /**
         * Returns one SmartList per task of the smart list, each carrying the task's due1 value in
         * dueDate. The -1 and showSubtasks arguments go straight to tasksForSmartList.
         */
        fun taskCountForSmartListDates(list: SmartList): java.util.ArrayList<SmartList> {
            val count = java.util.ArrayList<SmartList>()
            val cursor = TodoTask.tasksForSmartList(list, -1, list.showSubtasks)
            var rowCount =0

            rowCount =cursor.count
            if (rowCount > 0) {
                for (index in 0 until rowCount) {

                    cursor.moveToPosition(index)
                    val task2 = todoSmartListFromCursor2(cursor)
                    task2.let { count.add(it)  }


                }
            }

            if (!cursor.isClosed) {
                if (!cursor.isClosed) {
                    cursor?.close()
                }
            }

            return count
        }
        /**
         * Returns the same row count as taskCountForSmartList, without touching preferences or the
         * badge.
         */
        fun taskCountForSmartList2(list: SmartList): Int {
            val cursor = TodoTask.tasksForSmartList(list, -1, list.showSubtasks)
            var count = 0

            if (cursor.isClosed)
                count = 0
            else
                count = cursor.count

            if (!cursor.isClosed) {
                if (!cursor.isClosed) {
                    cursor?.close()
                }
            }
            return  count
        }

        /**
         * Counts the smart list's tasks and then, depending on the badge name stored in
         * preferences, stores a badge count and refreshes the icon. The branches are tried in
         * order. A badge naming this list stores this count. The due-and-overdue and overdue
         * labels store counts computed for the list only when it is named Everything. The no-badge
         * label and an empty name store 0. Any other case leaves the stored count as it was.
         */
        fun taskCountForSmartList(list: SmartList): Int {
            val cursor = TodoTask.tasksForSmartList(list, -1, list.showSubtasks)
            var count = 0

            if (!cursor.isClosed) {
                count = cursor.count

                wellerixPref = WellerixPref(TodoApp.getContext())
                val model = java.util.ArrayList<TodoList>()
                val lists = java.util.ArrayList<TodoList>()
                val listno = TodoList()
                listno.sortType = -1
                listno.sync_id      = "1"
                listno.name = TodoApp.getContext().getString(R.string.label_nobadge)
                model.add(listno)
                val listno2 = TodoList()
                listno2.sortType = -1
                listno2.sync_id      = "1"
                listno2.name = TodoApp.getContext().getString(R.string.due_and_overdue_tasks)
                model.add(listno2)
                val listno3 = TodoList()
                listno3.sortType = -1
                listno3.sync_id      = "1"
                listno3.name = TodoApp.getContext().getString(R.string.overdue_tasks)
                model.add(listno3)
                val listno4 = TodoList()
                listno4.sortType = -1
                listno4.sync_id      = "1"
                listno4.name = "SMART LISTS"
                model.add(listno4)
                model.addAll(DataManager().feed)
                var  appbadge  =TodoApp.getCurrentList().appBadge
                var appbadgeName  =wellerixPref!!.getAppBadge()
                if (list.name==wellerixPref!!.getAppBadgeName()){

                    wellerixPref!!.setInboxCount(count)
                    updateBadgeIcon(TodoApp.getContext())

                }else if (wellerixPref!!.getAppBadgeName()==
                    TodoApp.getContext().getString(R.string.due_and_overdue_tasks) && list.name =="Everything"){

                    // Today's local midnight. inputDate holds its own Date, because
                    // Calendar.getTime returns a new Date.
                    val calendar = GregorianCalendar()
                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    val date1 = Date(10000L)
                    val inputDate = calendar.time
                    val datesFilterBeans  = ArrayList<DatesFilterBean>()
                    val countoveddue = getOverdueTaskCountForSmartList(list)

                    // Adding one day afterwards moves only the calendar, so inputDate stays at
                    // today's midnight and inputDate2 becomes tomorrow's.
                    calendar.add(Calendar.DATE, 1)
                    val inputDate2 = calendar.time
                    val countoveddue2 = TodoTask.countBadge2(list, 1,
                        inputDate!!,
                        inputDate2!!,
                        false)

                    // The due-and-overdue figure is the overdue count plus what countBadge2
                    // returns for the span from today's midnight to tomorrow's.
                    wellerixPref!!.setInboxCount(countoveddue+countoveddue2)
                    updateBadgeIcon(TodoApp.getContext())

                }else if (wellerixPref!!.getAppBadgeName()==
                    TodoApp.getContext().getString(R.string.overdue_tasks) && list.name == "Everything") {

                    val calendar = GregorianCalendar()
                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    val date1 = Date(10000L)
                    val inputDate = calendar.time
                    val datesFilterBeans = ArrayList<DatesFilterBean>()
                    val countoveddue = getOverdueTaskCountForSmartList(list)

                    wellerixPref!!.setInboxCount(countoveddue)
                    updateBadgeIcon(TodoApp.getContext())
                }else if (wellerixPref!!.getAppBadgeName() == TodoApp.getContext().getString(R.string.label_nobadge)) {
                    // The no-badge choice stores 0, which updateBadgeIcon(ctx) turns into removing
                    // the badge.
                    wellerixPref!!.setInboxCount(0)
                    updateBadgeIcon(TodoApp.getContext())
                }else if(wellerixPref!=null){
                    val appBadgeName = wellerixPref!!.getAppBadgeName()!!
                    if(appBadgeName.length == 0){
                        wellerixPref!!.setInboxCount(0)
                        updateBadgeIcon(TodoApp.getContext())
                    }

                }
                // This close sits inside the open-cursor branch. A cursor that came back closed
                // gives a count of 0 and leaves the stored badge untouched.
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
            return  count
        }

        /**
         * Does nothing until wellerixPref has been set by an earlier call, because every branch
         * checks it for null first.
         */
        fun updateBadgeIcon(){

            // Branches on the stored badge name. The due-and-overdue and overdue labels count
            // tasks of the smart list named Everything. Any other name except the no-badge label
            // is treated as a smart-list name, and all of that list's tasks are counted. Each
            // branch stores the count and then applies it to the launcher icon.
            if (wellerixPref!=null&&wellerixPref!!.getAppBadgeName()==
                TodoApp.getContext().getString(R.string.label_nobadge)) {

                wellerixPref!!.setInboxCount(0)
                updateBadgeIcon(TodoApp.getContext())
            }else if (wellerixPref!=null&&wellerixPref!!.getAppBadgeName()==
                TodoApp.getContext().getString(R.string.due_and_overdue_tasks)) {

                val calendar = GregorianCalendar()
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                val date1 = Date(10000L)
                val inputDate = calendar.time
                // If no smart list is named Everything, getSmartListsFilter returns a default
                // SmartList, and the counts come from that.
                var smartList = getSmartListsFilter(false,"Everything")
                // The first query passes 0 with today's midnight as both dates. The second, run
                // after the calendar moves one day, passes 1 with today's and tomorrow's midnight.
                // The stored badge is the sum of both row counts.
                val mainCursor = TodoTask.tasksForSmartListDuedateBadge(smartList, 0,
                    inputDate!!,
                    inputDate!!,
                    false)!!
                val datesFilterBeans  = ArrayList<DatesFilterBean>()
                var countoveddue = 0
                if (mainCursor.count > 0) {
                    countoveddue = mainCursor.count
                }

                calendar.add(Calendar.DATE, 1)
                val inputDate2 = calendar.time
                val mainCursor2 = TodoTask.tasksForSmartListDuedateBadge(smartList, 1,
                    inputDate!!,
                    inputDate2!!,
                    false)!!

                var countoveddue2 = 0
                if (mainCursor2.count > 0) {
                    countoveddue2 = mainCursor2.count
                }
                wellerixPref!!.setInboxCount(countoveddue+countoveddue2)
                updateBadgeIcon(TodoApp.getContext())
                // Both cursors are closed only after the count has been stored and applied.
                if (!mainCursor2.isClosed){
                    mainCursor2.close()
                }
                if (!mainCursor.isClosed){
                    mainCursor.close()
                }

            }else if (wellerixPref!=null&&wellerixPref!!.getAppBadgeName()==
                TodoApp.getContext().getString(R.string.overdue_tasks)) {

                // Runs only the first of the two queries, so the badge holds that row count alone.
                val calendar = GregorianCalendar()
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                val date1 = Date(10000L)
                val inputDate = calendar.time
                val smartList  = getSmartListsFilter(false,"Everything")
                val mainCursor = TodoTask.tasksForSmartListDuedateBadge(smartList, 0,
                    inputDate!!,
                    inputDate!!,
                    false)!!
                val datesFilterBeans  = ArrayList<DatesFilterBean>()
                var countoveddue = 0
                if (mainCursor.count > 0) {
                    countoveddue = mainCursor.count
                }

                wellerixPref!!.setInboxCount(countoveddue)
                updateBadgeIcon(TodoApp.getContext())
                if (!mainCursor.isClosed){
                    mainCursor.close()
                }
            }else if(wellerixPref!=null) {

                val appBadgeName = wellerixPref!!.getAppBadgeName()!!

                // The stored badge name is looked up as a smart-list name. With several matches,
                // the one with the highest sort order is used.
                val smartList  = getSmartListsFilter(false,appBadgeName)

                // -1 and true go to tasksForSmartList unchanged, and the row count of the returned
                // cursor becomes the badge.
                val cursor1 = TodoTask.tasksForSmartList(smartList, -1, true)
                val countoveddue = cursor1.count

                wellerixPref!!.setInboxCount(countoveddue)
                updateBadgeIcon(TodoApp.getContext())
                if (cursor1 != null && !cursor1.isClosed()){
                    cursor1.close()
                }

            }

            }


        /**
         * Reassigns the shared wellerixPref on every call, so after one call updateBadgeIcon() no
         * longer skips. Preferences are read through the app context, while the badge is applied
         * to ctx.
         */
        fun updateBadgeIcon(ctx: Context) {
            // shows the stored badge count on the launcher icon, or removes it when there is none
            wellerixPref = WellerixPref(TodoApp.getContext())
            val count = wellerixPref!!.getInboxCount()

            // Only a positive count is applied; a count of 0 or below clears the badge.
            if (count > 0) {
                ShortcutBadger.applyCount(ctx, count)
            }
            else {
                ShortcutBadger.removeCount(ctx)
            }
        }


        /**
         * Counts completed, non-deleted tasks of the list. With onDate "today" it counts
         * completions in the last 24 hours, because the cutoff is now minus one day rather than
         * midnight: run at 18:00, it counts tasks completed after 18:00 the day before. Any other
         * onDate, or null, counts every task with a completion date above 0.
         */
        fun completedTaskCountForList(list: TodoList, onDate: String?): Int {

            var count = 0
            val showSubtasks = false

            val sb = StringBuilder()
            sb.append("SELECT count(").append(Constants.COLUMN_TASK_ID).append(") from ").append(Constants.TABLE_TASKS).append(" where ")

            if (onDate != null && onDate == "today") {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, -1)
                // java.sql.Date keeps the same millisecond value, so dividing by 1000 gives the
                // cutoff in seconds.
                val startdate = java.sql.Date(calendar.getTimeInMillis()).time / 1000

                sb.append("  (" + Constants.COLUMN_COMPLETION_DATE + " > " + startdate + " ) ")

            } else {
                sb.append("(" + Constants.COLUMN_COMPLETION_DATE + " > 0) ")
            }
            sb.append(" AND (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ")

            var useProjectValues = false
            if (list === TodoListFocus.sharedInstance()) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
                useProjectValues = prefs.getBoolean("FocusListSubtasks", false)
            }
            sb.append(" " + sqlListFilterStringForList(list,useProjectValues) + " ")

            val cursor = DatabaseHelper.getInstance().writableDatabase.rawQuery(
                sb.toString(),
                null
            )
            cursor.moveToFirst()
            // The count query returns one row, so column 0 of the first row is the count.
            count = cursor.getInt(0)
            cursor.close()

            return count
        }

        /**
         * Counts open, non-deleted tasks of the list with no overdue, user, context, tag or date
         * conditions, and without the badge bookkeeping of taskCountForList.
         */
        fun uncompletedTaskCountForList(list: TodoList): Int {

            var count = 0
            val showSubtasks = false

            val sb = StringBuilder()
            sb.append("SELECT count(").append(Constants.COLUMN_TASK_ID).append(") from ").append(Constants.TABLE_TASKS).append(" where ")

            sb.append("(" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR " + Constants.COLUMN_COMPLETION_DATE + " IS NULL )")
            sb.append(" AND (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ")

            var useProjectValues = false
            if (list === TodoListFocus.sharedInstance()) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
                useProjectValues = prefs.getBoolean("FocusListSubtasks", false)
            }
            sb.append(" " + sqlListFilterStringForList(list,useProjectValues) + " ")

            val cursor = DatabaseHelper.getInstance().writableDatabase.rawQuery(
                sb.toString(),
                null
            )
            cursor.moveToFirst()
            count = cursor.getInt(0)
            cursor.close()
            return count
        }

        /**
         * Counts every non-deleted task of the list, completed or not.
         */
        fun allTaskCountForList(list: TodoList): Int {
            var count = 0
            val showSubtasks = false

            val sb = StringBuilder()
            sb.append("SELECT count(").append(Constants.COLUMN_TASK_ID).append(") from ").append(Constants.TABLE_TASKS).append(" where ")
            sb.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ")

            var useProjectValues = false
            if (list === TodoListFocus.sharedInstance()) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
                useProjectValues = prefs.getBoolean("FocusListSubtasks", false)
            }
            sb.append(" " + sqlListFilterStringForList(list,useProjectValues) + " ")

            val cursor = DatabaseHelper.getInstance().writableDatabase.rawQuery(
                sb.toString(),
                null
            )
            cursor.moveToFirst()
            count = cursor.getInt(0)
            cursor.close()

            return count
        }

        fun sqlListFilterStringForList(list: TodoList?, useProjectValues: Boolean?): String {

            val sb = StringBuilder()
            if (list == null || list.list_id == LIST_ID_EVERYTHING || list.list_id == LIST_ID_FOCUS || list.list_id == LIST_ID_STARRED || list.list_id == LIST_ID_INBOX) {
                sb.append(" ")
                if (list == null || list.list_id == LIST_ID_EVERYTHING) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
                    if (prefs.contains(ALL_LIST_FILTER)) {
                        var allFilter = prefs.getString(ALL_LIST_FILTER, null)
                        var lists: Array<String>? = null
                        if (allFilter != null) {
                            // The stored value is split on colons and trailing empty parts are
                            // dropped, so "A:B:" yields A and B.
                            lists = allFilter.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        }
                        var unfiledSpecified = false
                        if (lists != null) {
                            for (listId in lists) {
                                // Each excluded id other than the inbox adds a condition that
                                // still lets tasks with a NULL list_id through. Naming the inbox
                                // instead adds one condition after the loop, which removes tasks
                                // whose list_id is NULL or the inbox id.
                                if (listId.compareTo(LIST_ID_INBOX) == 0)
                                    unfiledSpecified = true
                                else
                                    sb.append(" AND (list_id IS NULL OR list_id != " + DatabaseUtils.sqlEscapeString(listId) + ") ")
                            }
                            if (unfiledSpecified)
                                sb.append(" AND (list_id IS NOT NULL AND list_id != \"" + LIST_ID_INBOX + "\") ")
                        }
                    }
                } else if (list.list_id == LIST_ID_FOCUS) {
                    sb.append(TodoListFocus.listFilterString(useProjectValues))
                } else if (list.list_id == LIST_ID_STARRED) {
                    sb.append(" AND (starred != 0)")
                } else if (list.list_id == LIST_ID_INBOX) {
                    sb.append(" AND ( (list_id = \"" + list.list_id + "\") OR (list_id IS NULL) OR (list_id = ''))")
                }
            } else {
                // A regular list matches only its own id, escaped into a single-quoted literal.
                sb.append(" AND list_id = " + DatabaseUtils.sqlEscapeString(list.list_id) + " ")
            }

            val filterString = sb.toString()

            return filterString
        }
        fun removeListOfflineFromDatabase( list: com.wellerix.todopro.data.model.TodoList,smartList: Boolean) {
            if (list.isSpecialItem) {
                return
            }

            val cursor = TodoTask.allTasksForList(list.list_id)

            val sqldb = DatabaseHelper.getInstance().writableDatabase
            sqldb.beginTransaction()

            if (cursor != null) {
                val rowCount = cursor.count

                for (index in 0 until rowCount) {
                    cursor.moveToPosition(index)
                    val task = TodoTask.todoTaskFromCursor(cursor)
                    TodoTask.removeTaskOfflineFromDatabase(task,sqldb)
                }
            }

            cursor!!.close()
            sqldb.setTransactionSuccessful()
            sqldb.endTransaction()
        }
        // --------------------------------------------------------
        // MARK: - Remove from Datebase
        // --------------------------------------------------------

        fun removeListFromDatabase( list: com.wellerix.todopro.data.model.TodoList,smartList: Boolean) {
            // Removes the list's tasks and then its own row, from the lists table or the
            // smart-lists table as smartList says, all in one transaction. Special lists are
            // skipped. After the commit, a call on the main thread broadcasts a delete change.
            if (list.isSpecialItem) {
                return
            }

            val cursor = TodoTask.allTasksForList(list.list_id)

            val sqldb = DatabaseHelper.getInstance().writableDatabase
            // The task removals and the row delete share this transaction, and
            // setTransactionSuccessful followed by endTransaction commits them together.
            sqldb.beginTransaction()

            if (cursor != null) {
                val rowCount = cursor.count

                for (index in 0 until rowCount) {
                    cursor.moveToPosition(index)
                    val task = TodoTask.todoTaskFromCursor(cursor)
                    TodoTask.removeTaskFromDatabase(task,sqldb)
                }
            }

            cursor!!.close()
            val where = Constants.COLUMN_LIST_ID + "  = ?"
            if(!smartList) {
                sqldb.delete(Constants.TABLE_LISTS, where, arrayOf(list.list_id))
            } else {
                sqldb.delete(Constants.TABLE_SMART_LISTS, where, arrayOf(list.list_id))
            }

            sqldb.setTransactionSuccessful()
            sqldb.endTransaction()

            if(TodoApp.isMainThread()){
                val intent = Intent(TODO_LIST_CHANGE_INTENT)
                intent.putExtra(TODO_LIST_ID, list.list_id)
                intent.putExtra(TODO_LIST_CHANGE_TYPE, TODO_LIST_CHANGE_DEL)

                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent)
            }
        }

        // --------------------------------------------------------
        // MARK: - Resubmission
        // --------------------------------------------------------
        fun removeAllSyncIds(database: SQLiteDatabase?): Boolean {
            // Clears sync_id and sets the push flag on every row of the lists table, so
            // hasListsToSubmit counts each list whose modification date is above 1 as pending. The
            // smart-lists table is not changed. Only a null database gives false.
            if (database == null) return false

            val values = ContentValues()
            values.putNull(Constants.COLUMN_SYNC_ID)
            values.put(Constants.COLUMN_PUSH_TO_SERVER, true)

            database.update(Constants.TABLE_LISTS, values, null, null)

            return true
        }
        /**
         * With includeDeleted false, the query keeps rows whose name equals nameSmart exactly;
         * with true, the where-clause is dropped and every smart-list row is read. Either way,
         * smartListsFromCursor1 keeps the last row by sort_order: two rows named "Work" with sort
         * orders 1 and 4 return the one with 4.
         */
        fun getSmartListsFilter(includeDeleted: Boolean = false,nameSmart:String=""): SmartList {
            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.tables = Constants.TABLE_SMART_LISTS
            val cursor = queryBuilder.query(
                DatabaseHelper.getInstance().writableDatabase,
                null,
                if (!includeDeleted) Constants.COLUMN_NAME + " = ?" else null,
                if (!includeDeleted) arrayOf(nameSmart) else null,
                null,
                null,
                " sort_order"
            )

            val data = smartListsFromCursor1(cursor)

            if (!cursor.isClosed) {
                cursor.close()
            }

            return data
        }
        // --------------------------------------------------------
        // MARK: - SmartList
        // --------------------------------------------------------

        fun getSmartListsEveryThing(): List<SmartList>  {
            // Returns every smart-list row named exactly 'Everything', deleted or not, ordered by
            // sort_order.
            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.setTables(Constants.TABLE_SMART_LISTS)
            val cursor = queryBuilder.query(
                DatabaseHelper.getInstance().writableDatabase,
                null,
                Constants.COLUMN_NAME + "='Everything'",
                null,
                null,
                null,
                " sort_order"
            )

            val data = smartListsFromCursor(cursor)

            if(!cursor.isClosed) {
                cursor.close()
            }

            return data
        }
        /**
         * Returns all smart lists ordered by sort_order, leaving out rows with deleted set unless
         * includeDeleted is true.
         */
        fun getSmartLists( includeDeleted: Boolean = false): List<SmartList>  {
            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.setTables(Constants.TABLE_SMART_LISTS)
            val cursor = queryBuilder.query(
                DatabaseHelper.getInstance().writableDatabase,
                null,
                if (!includeDeleted) Constants.COLUMN_DELETED + " = 0" else null,
                null,
                null,
                null,
                " sort_order"
                )

            val data = smartListsFromCursor(cursor)

            if(!cursor.isClosed) {
                cursor.close()
            }

            return data
        }


        /**
         * Counts smart-list rows whose deleted value is 0 or NULL. Unlike getSmartLists, this
         * count treats NULL as not deleted.
         */
        fun smartListCount(): Int {

            var count = 0
            val sb = StringBuilder()
            sb.append("SELECT count(").append(Constants.COLUMN_LIST_ID).append(") from ").append(Constants.TABLE_SMART_LISTS).append(" where ")

            sb.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ")

            val cursor = DatabaseHelper.getInstance().writableDatabase.rawQuery(
                sb.toString(),
                null
            )
            cursor.moveToFirst()
            count = cursor.getInt(0)
            cursor.close()

            return count
        }

        /**
         * Builds an unsaved copy named "<name> <copyPref>", with a new random list_id and the push
         * flag set. sync_id, mod_date and deleted keep their defaults, so the copy has no sync id.
         * With copyPref "copy", "Work" becomes "Work copy", which isNew reports as new.
         */
        fun copySmartList(copyFrom: SmartList, copyPref: String): SmartList {
            val todoList = SmartList()
            todoList.name = copyFrom.name + " " + copyPref
            todoList.list_id = UUID.randomUUID().toString()
            todoList.pushToServer = true
            todoList.color = copyFrom.color
            todoList.iconName = copyFrom.iconName
            todoList.sortOrder = copyFrom.sortOrder
            todoList.defaultDueDate = copyFrom.defaultDueDate
            todoList.sortType = copyFrom.sortType
            todoList.dueDate =copyFrom.dueDate
            todoList.list = copyFrom.list
            todoList.userList = copyFrom.userList
            todoList.showListForName = copyFrom.showListForName
            todoList.defaultList = copyFrom.defaultList

            todoList.jsonFilterString = copyFrom.jsonFilterString
            todoList.useTaskStartDates = copyFrom.useTaskStartDates
            todoList.showListNames = copyFrom.showListNames
            todoList.showSubtasks = copyFrom.showSubtasks
            todoList.filterGroups = copyFrom.filterGroups
            todoList.excludedListIDs = copyFrom.excludedListIDs

            return todoList
        }

    }

}
