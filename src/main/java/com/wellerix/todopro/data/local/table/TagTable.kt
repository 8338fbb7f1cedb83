/*
 * Builds two SQLite tables, one for tags keyed by tag id and one for tag-task associations, plus
 * an index on tag name, all from a single onCreate. onUpgrade drops the tables and calls onCreate
 * again, so tags and their links to tasks are lost.
 */
package com.wellerix.todopro.data.local.table

import android.database.sqlite.SQLiteDatabase

import com.wellerix.todopro.util.Constants

class TagTable : BaseTable() {
    override val CREATE: String = "CREATE TABLE ${Constants.TABLE_TAGS}( " +
            "${Constants.COLUMN_TAG_ID} TEXT PRIMARY KEY, " +
            "${Constants.COLUMN_NAME} TEXT NOT NULL );"
    /**
     * The composite key lets one tag attach to many tasks and one task carry many tags, and it
     * rejects a repeated pairing.
     */
    private val CREATE_TAG_ASSOCIATIONS_TABLE = "CREATE TABLE ${Constants.TABLE_TAG_ASSOCIATIONS}( " +
            "${Constants.COLUMN_TAG_ID} TEXT, " +
            "${Constants.COLUMN_TASK_ID} TEXT, PRIMARY KEY( " +
            "${Constants.COLUMN_TAG_ID}, " +
            "${Constants.COLUMN_TASK_ID} ) );"
    /**
     * This index is not unique, so two tags may share a name, and it speeds lookups by name.
     */
    private val CREATE_INDEX = "CREATE INDEX ${Constants.TABLE_TAGS_INDEX} " +
            "ON ${Constants.TABLE_TAGS}(${Constants.COLUMN_NAME});"

    override fun onCreate(database: SQLiteDatabase) {
        // The tags table is created first and the index last, because the index refers to the tags
        // table.
        super.onCreate(database)
        database.execSQL(CREATE_TAG_ASSOCIATIONS_TABLE)
        database.execSQL(CREATE_INDEX)
    }

    companion object {
        @JvmStatic
        fun onUpgrade(database: SQLiteDatabase) {
            database.execSQL("DROP TABLE IF EXISTS ${Constants.TABLE_TAGS}")
            database.execSQL("DROP TABLE IF EXISTS ${Constants.TABLE_TAGS_INDEX}")
            // The associations table must be dropped too, since onCreate recreates it with CREATE
            // TABLE, which would fail if it still existed.
            database.execSQL("DROP TABLE IF EXISTS ${Constants.TABLE_TAG_ASSOCIATIONS}")
            TagTable().onCreate(database)
        }
    }
}
