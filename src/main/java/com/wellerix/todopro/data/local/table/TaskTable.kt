/*
 * Holds the SQL that builds the tasks table and its six secondary indexes, plus two column lists
 * for reading task rows. onCreate runs the table statement first and then each index statement,
 * because an index can only be created on a table that already exists. onUpgrade drops the table
 * and its indexes and rebuilds them through onCreate. It then calls removeSyncStamps on the
 * WebService singleton. The companion's column strings are shared with other code through static
 * accessors.
 */
package com.wellerix.todopro.data.local.table

import android.database.sqlite.SQLiteDatabase

import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.util.Constants

/**
 * Each instance holds its own copy of the statement strings, so a caller creates one just to run
 * onCreate or onUpgrade against a given database handle.
 */
class TaskTable {
    /**
     * Every column marked NOT NULL has no default, so an insert must give each of them a value or
     * SQLite rejects the row. DOUBLE gets REAL affinity in SQLite, and the TEXT primary key means
     * task ids are strings rather than rowid aliases. The literal names completion_date, type and
     * parent_id must stay identical to the literals in the index statements and column lists
     * below.
     */
    private val CREATE_TASK_TABLE: String = "create table " + Constants.TABLE_TASKS + " ( " +
            Constants.COLUMN_TASK_ID + " TEXT PRIMARY KEY," +
            Constants.COLUMN_LIST_ID + " TEXT," +
            Constants.COLUMN_NAME + " TEXT NOT NULL," +
            Constants.COLUMN_DUE_DATE + " DOUBLE NOT NULL," +
            "completion_date DOUBLE NOT NULL," +
            Constants.COLUMN_PRIORITY + " INTEGER NOT NULL," +
            Constants.COLUMN_NOTE + " TEXT," +
            Constants.COLUMN_MOD_DATE + " DOUBLE NOT NULL," +
            Constants.COLUMN_DELETED + " INTEGER NOT NULL," +
            Constants.COLUMN_PUSH_TO_SERVER + " INTEGER NOT NULL," +
            Constants.COLUMN_SYNC_ID + " TEXT," +
            Constants.COLUMN_START_DATE + " DOUBLE NOT NULL," +
            Constants.COLUMN_RECURRENCE + " INTEGER NOT NULL," +
            Constants.COLUMN_ADVANCED_RECURRENCE + " TEXT," +
            Constants.COLUMN_CONTEXT_ID + " TEXT," +
            Constants.COLUMN_TAGS + " TEXT," +
            Constants.COLUMN_FLAGS + " INTEGER NOT NULL," +
            "type INTEGER NOT NULL," +
            Constants.COLUMN_TYPE_DATA + " TEXT," +
            "parent_id TEXT," +
            Constants.COLUMN_SORT_ORDER + " INTEGER NOT NULL," +
            Constants.COLUMN_PROJECT_DUE_DATE + " DOUBLE NOT NULL," +
            Constants.COLUMN_PROJECT_START_DATE + " DOUBLE NOT NULL," +
            Constants.COLUMN_PROJECT_PRIORITY + " INTEGER NOT NULL," +
            Constants.COLUMN_PROJECT_STARRED + " INTEGER NOT NULL," +
            Constants.COLUMN_CHILD_COUNT + " INTEGER NOT NULL," +
            Constants.COLUMN_TIME_ZONE_OFFSET + " INTEGER NOT NULL," +
            Constants.COLUMN_START_DATE_TIME_ZONE_OFFSET + " INTEGER NOT NULL," +
            Constants.COLUMN_STARRED + " INTEGER NOT NULL," +
            Constants.COLUMN_LOCATION_ALERT + " TEXT," +
            Constants.COLUMN_ASSIGNED_USER_ID + " TEXT," +
            Constants.COLUMN_COMMENT_COUNT + " INTEGER NOT NULL" +
            " );"

    /**
     * Index names share one namespace with table names in a SQLite schema, so each name taken from
     * Constants must differ from every other table and index name.
     */
    private val CREATE_COMPLETED_TASK_INDEX: String = "CREATE INDEX " +
            Constants.TABLE_TASKS_COMPLETION_DATE_INDEX + " ON " + Constants.TABLE_TASKS + "(completion_date);"


    private val CREATE_DUE_DATE_INDEX: String = "CREATE INDEX " +
            Constants.TABLE_TASKS_DUE_DATE_INDEX + " ON " + Constants.TABLE_TASKS + "(" + Constants.COLUMN_DUE_DATE + ");"

    private val CREATE_START_DATE_TASK_INDEX: String = "CREATE INDEX " +
            Constants.TABLE_TASKS_START_DATE_INDEX + " ON " + Constants.TABLE_TASKS + "(" + Constants.COLUMN_START_DATE + ");"


    private val CREATE_LIST_ID_INDEX: String = "CREATE INDEX " +
            Constants.TABLE_TASKS_LIST_ID_INDEX + " ON " + Constants.TABLE_TASKS + "(" + Constants.COLUMN_LIST_ID + ");"

    private val CREATE_PARENT_ID_INDEX: String = "CREATE INDEX " +
            Constants.TABLE_TASKS_PARENT_ID_INDEX + " ON " + Constants.TABLE_TASKS + "(parent_id);"

    private val CREATE_ASSIGNED_USER_INDEX: String = "CREATE INDEX " +
            Constants.TABLE_TASKS_ASSIGNED_USER_INDEX + " ON " + Constants.TABLE_TASKS + "(" + Constants.COLUMN_ASSIGNED_USER_ID + ");"

    /**
     * Plain CREATE TABLE and CREATE INDEX, without IF NOT EXISTS, throw if any of these objects
     * already exists, so this must run on a database that has no tasks table yet.
     */
    fun onCreate(database: SQLiteDatabase) {
        // The table statement has to come first, because each index statement below refers to the
        // table.
        database.execSQL(CREATE_TASK_TABLE)
        database.execSQL(CREATE_COMPLETED_TASK_INDEX)
        database.execSQL(CREATE_DUE_DATE_INDEX)
        database.execSQL(CREATE_START_DATE_TASK_INDEX)
        database.execSQL(CREATE_LIST_ID_INDEX)
        database.execSQL(CREATE_PARENT_ID_INDEX)
        database.execSQL(CREATE_ASSIGNED_USER_INDEX)
    }

    fun onUpgrade(database: SQLiteDatabase) {
        database.execSQL("DROP TABLE IF EXISTS " + Constants.TABLE_TASKS)
        // SQLite drops a table's indexes together with the table, so by this point these indexes
        // are already gone and IF EXISTS keeps each statement from throwing. The assigned-user
        // index has no statement of its own and goes away only through the table drop.
        database.execSQL("DROP INDEX IF EXISTS " + Constants.TABLE_TASKS_COMPLETION_DATE_INDEX)
        database.execSQL("DROP INDEX IF EXISTS " + Constants.TABLE_TASKS_DUE_DATE_INDEX)
        database.execSQL("DROP INDEX IF EXISTS " + Constants.TABLE_TASKS_START_DATE_INDEX)
        database.execSQL("DROP INDEX IF EXISTS " + Constants.TABLE_TASKS_LIST_ID_INDEX)
        database.execSQL("DROP INDEX IF EXISTS " + Constants.TABLE_TASKS_PARENT_ID_INDEX)
        // Recreates the table and all six indexes with the current schema.
        onCreate(database)

        // Reached only if every statement above succeeded; an exception from onCreate skips this
        // call.
        WebService.getInstance().removeSyncStamps()
    }

    companion object {
        @JvmStatic
        val TASK_TABLE_COLUMNS = Constants.COLUMN_TASK_ID + "," +
                Constants.COLUMN_LIST_ID + "," +
                Constants.COLUMN_NAME + "," +
                Constants.COLUMN_DUE_DATE + ",completion_date," +
                Constants.COLUMN_PRIORITY + "," +
                Constants.COLUMN_NOTE + "," +
                Constants.COLUMN_MOD_DATE + "," +
                Constants.COLUMN_DELETED + "," +
                Constants.COLUMN_PUSH_TO_SERVER + "," +
                Constants.COLUMN_SYNC_ID + "," +
                Constants.COLUMN_START_DATE + "," +
                Constants.COLUMN_RECURRENCE + "," +
                Constants.COLUMN_ADVANCED_RECURRENCE + "," +
                Constants.COLUMN_CONTEXT_ID + "," +
                Constants.COLUMN_TAGS + "," +
                Constants.COLUMN_FLAGS + ",type," +
                Constants.COLUMN_TYPE_DATA + ",parent_id," +
                Constants.COLUMN_SORT_ORDER + "," +
                Constants.COLUMN_PROJECT_PRIORITY + "," +
                Constants.COLUMN_PROJECT_STARRED + "," +
                Constants.COLUMN_CHILD_COUNT + "," +
                Constants.COLUMN_TIME_ZONE_OFFSET + "," +
                Constants.COLUMN_START_DATE_TIME_ZONE_OFFSET + "," +
                Constants.COLUMN_STARRED + "," +
                Constants.COLUMN_LOCATION_ALERT + "," +
                Constants.COLUMN_ASSIGNED_USER_ID + "," +
                Constants.COLUMN_COMMENT_COUNT + "," +
                Constants.COLUMN_DUE1

        /**
         * Same order and length as TASK_TABLE_COLUMNS. The only difference is COLUMN_NAME_DUMMY in
         * the third position, so positional cursor reads work the same with either list.
         */
        @JvmStatic
        val TASK_TABLE_COLUMNS_DUMMY = Constants.COLUMN_TASK_ID + "," +
                Constants.COLUMN_LIST_ID + "," +
                Constants.COLUMN_NAME_DUMMY + "," +
                Constants.COLUMN_DUE_DATE + ",completion_date," +
                Constants.COLUMN_PRIORITY + "," +
                Constants.COLUMN_NOTE + "," +
                Constants.COLUMN_MOD_DATE + "," +
                Constants.COLUMN_DELETED + "," +
                Constants.COLUMN_PUSH_TO_SERVER + "," +
                Constants.COLUMN_SYNC_ID + "," +
                Constants.COLUMN_START_DATE + "," +
                Constants.COLUMN_RECURRENCE + "," +
                Constants.COLUMN_ADVANCED_RECURRENCE + "," +
                Constants.COLUMN_CONTEXT_ID + "," +
                Constants.COLUMN_TAGS + "," +
                Constants.COLUMN_FLAGS + ",type," +
                Constants.COLUMN_TYPE_DATA + ",parent_id," +
                Constants.COLUMN_SORT_ORDER + "," +
                Constants.COLUMN_PROJECT_PRIORITY + "," +
                Constants.COLUMN_PROJECT_STARRED + "," +
                Constants.COLUMN_CHILD_COUNT + "," +
                Constants.COLUMN_TIME_ZONE_OFFSET + "," +
                Constants.COLUMN_START_DATE_TIME_ZONE_OFFSET + "," +
                Constants.COLUMN_STARRED + "," +
                Constants.COLUMN_LOCATION_ALERT + "," +
                Constants.COLUMN_ASSIGNED_USER_ID + "," +
                Constants.COLUMN_COMMENT_COUNT + "," +
                Constants.COLUMN_DUE1
    }
}
