package com.wellerix.todopro.data.local.mapper

import android.database.Cursor
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.util.Constants.Companion.COLUMN_COLOR
import com.wellerix.todopro.util.Constants.Companion.COLUMN_DEFAULT_DUE_DATE
import com.wellerix.todopro.util.Constants.Companion.COLUMN_DELETED
import com.wellerix.todopro.util.Constants.Companion.COLUMN_ICON_NAME
import com.wellerix.todopro.util.Constants.Companion.COLUMN_LIST_ID
import com.wellerix.todopro.util.Constants.Companion.COLUMN_MOD_DATE
import com.wellerix.todopro.util.Constants.Companion.COLUMN_NAME
import com.wellerix.todopro.util.Constants.Companion.COLUMN_PUSH_TO_SERVER
import com.wellerix.todopro.util.Constants.Companion.COLUMN_SORT_ORDER
import com.wellerix.todopro.util.Constants.Companion.COLUMN_SORT_TYPE
import com.wellerix.todopro.util.Constants.Companion.COLUMN_SYNC_ID
import java.util.Date

class CursorToListMapper : Mapper<Cursor, TodoList> {

    override fun map(from: Cursor): TodoList {
        val list = TodoList()
        list.sync_id = from.getString(from.getColumnIndex(COLUMN_SYNC_ID))
        list.list_id = from.getString(from.getColumnIndex(COLUMN_LIST_ID))
        list.name = from.getString(from.getColumnIndex(COLUMN_NAME))
        // Flags are stored as integers, and any nonzero value reads as true.
        list.deleted = from.getInt(from.getColumnIndex(COLUMN_DELETED)) != 0
        list.pushToServer = from.getInt(from.getColumnIndex(COLUMN_PUSH_TO_SERVER)) != 0
        list.color = from.getString(from.getColumnIndex(COLUMN_COLOR))
        list.sortOrder = from.getInt(from.getColumnIndex(COLUMN_SORT_ORDER))
        list.iconName = from.getString(from.getColumnIndex(COLUMN_ICON_NAME))
        list.sortType = from.getInt(from.getColumnIndex(COLUMN_SORT_TYPE))
        list.defaultDueDate = from.getInt(from.getColumnIndex(COLUMN_DEFAULT_DUE_DATE))

        // The column holds seconds, possibly fractional; multiplying by 1000 before truncating
        // keeps the milliseconds, so 1.25 becomes 1250 ms.
        list.mod_date = Date(from.getDouble(from.getColumnIndex(COLUMN_MOD_DATE)).times(1000).toLong())

        // Closing here frees the cursor, so no further rows can be read from it afterwards.
        if (!from.isClosed) from.close()

        return list
    }
}
