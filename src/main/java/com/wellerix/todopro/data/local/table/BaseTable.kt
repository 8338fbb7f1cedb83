package com.wellerix.todopro.data.local.table

import android.database.sqlite.SQLiteDatabase

/**
 * Base for one table's schema; subclasses supply the CREATE statement and may extend onCreate for
 * extra tables or indexes.
 */
abstract class BaseTable {

    // All subclasses must implement this method
    abstract val CREATE: String

    open fun onCreate(database: SQLiteDatabase) {
        database.execSQL(CREATE)
    }
}
