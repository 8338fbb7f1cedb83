package com.wellerix.todopro.data.model.attributes

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import com.wellerix.todopro.data.local.helper.DatabaseHelper
import com.wellerix.todopro.util.Constants
import java.util.Date
import java.util.UUID

open class TodoContext {

    var context_id: String? = null

    var name: String? = null

    /**
     * Filled only when reading a row; the write helpers ignore this field and stamp the current
     * time instead.
     */
    var mod_date: Date? = null

    var sync_id: String? = null

    /**
     * Soft-delete flag; stored as an integer, and any nonzero value reads back as true.
     */
    var deleted: Boolean? = false

    /**
     * Persisted in the push-to-server column rather than a column of its own.
     */
    var dirty: Boolean? = false

    companion object {
        /**
         * Returns the first row whose sync id matches, or null when the id is null or nothing
         * matches; the cursor is closed on both paths.
         */
        fun todoContextForSyncId(_sync_id: String?) : TodoContext? {
            if (_sync_id == null) return null

            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.tables = Constants.TABLE_CONTEXT
            val db = DatabaseHelper.getInstance().writableDatabase
            val cursor = queryBuilder.query(
                db, null,
                Constants.COLUMN_SYNC_ID + "=?",
                arrayOf(_sync_id), null, null, null)

            // The count check must come first because moving to position 0 on an empty cursor
            // finds no row to read.
            if(cursor.count<1) {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
                return null
            }
            cursor.moveToPosition(0)
            val retval = todoContextFromCursor(cursor)
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            return retval
        }


        fun todoContextForContextId(_context_id: String?) : TodoContext? {
            if (_context_id == null) return null

            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.tables = Constants.TABLE_CONTEXT
            val db = DatabaseHelper.getInstance().writableDatabase
            val cursor = queryBuilder.query(
                db, null,
                Constants.COLUMN_CONTEXT_ID + "=?",
                arrayOf(_context_id), null, null, null)

            if(cursor.count<1) {
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
                return null
            }
            cursor.moveToPosition(0)
            val retval = todoContextFromCursor(cursor)
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
            return retval
        }


        fun hasDirtyContexts() : Boolean {
            // A count query always yields exactly one row, so moveToFirst and getInt(0) find a
            // value, which is 0 when nothing is flagged.
            val i = DatabaseHelper.getInstance().writableDatabase.rawQuery("SELECT count(context_id) from " + Constants.TABLE_CONTEXT + " where ( " + Constants.COLUMN_PUSH_TO_SERVER + " > " + 0 + " ) ", null)
            i.moveToFirst()
            val retval = i.getInt(0)
            i.close()
            return retval>0
        }


        /**
         * Returns the cursor still open, so the caller must close it after reading.
         */
        fun allDirtyContexts() : Cursor {
            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.tables = Constants.TABLE_CONTEXT
            val db = DatabaseHelper.getInstance().writableDatabase

            val cursor = queryBuilder.query(
                db, null,
                "( " + Constants.COLUMN_PUSH_TO_SERVER +" > "+0+" ) ",
                null, null, null, null)
            return cursor
        }


        /**
         * Result order example: with stored rows Home and Work and includeSpecial true, the list
         * is [All, None, Home, Work], because each insert at index 0 shifts earlier entries right.
         */
        fun getAllContexts(includeDeleted: Boolean, includeSpecial: Boolean) : ArrayList<TodoContext> {
            val array = ArrayList<TodoContext>()
            val queryBuilder = SQLiteQueryBuilder()
            queryBuilder.tables = Constants.TABLE_CONTEXT
            val db = DatabaseHelper.getInstance().writableDatabase
            val cursor = queryBuilder.query(
                db, null,
                if (!includeDeleted) (Constants.COLUMN_DELETED + " = 0") else null,
                null, null, null, " name")

            // Index of the last row; it is -1 for an empty cursor, which skips the loop.
            val cnt =  cursor.count - 1
            if (cnt>=0) {
                var pos = 0
                while (true) {
                    cursor.moveToPosition(pos)
                    array.add(TodoContext.todoContextFromCursor(cursor))
                    if (pos==cnt) { break
                    } else {pos ++ }
                }
            }

            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }

            // The None entry is added even when the table is empty, so the list is never empty.
            array.add(0, ContextNone.sharedInstance())
            if (includeSpecial) array.add(0, ContextAll.sharedInstance())
            return array
        }

        /**
         * Fills in a random UUID when the context has no id, changing the passed object so the
         * caller sees it; insert returns -1 on failure, so a result of zero or more counts as
         * success.
         */
        fun addContext(context: TodoContext) : Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase
            val vals = ContentValues()
            val timestamp = Date().time / 1000

            if (context.context_id == null) {context.context_id = UUID.randomUUID().toString()}

            vals.put(Constants.COLUMN_CONTEXT_ID,     context.context_id)
            vals.put(Constants.COLUMN_NAME,           context.name)
            vals.put(Constants.COLUMN_SYNC_ID,        context.sync_id)
            vals.put(Constants.COLUMN_DELETED,        context.deleted)
            vals.put(Constants.COLUMN_PUSH_TO_SERVER, context.dirty)
            vals.put(Constants.COLUMN_MOD_DATE,       timestamp)

            return db.insert(Constants.TABLE_CONTEXT, null, vals) >= 0
        }


        /**
         * Writes every column except the id to the row matching context_id; the optional db lets
         * deleteContext run this inside its own transaction. Returns true only when exactly one
         * row changed.
         */
        @JvmStatic
        fun updateContext(context: TodoContext, db: SQLiteDatabase? = null) : Boolean {
            val db = db ?: DatabaseHelper.getInstance().writableDatabase
            val vals = ContentValues()
            val timestamp = Date().time / 1000

            vals.put(Constants.COLUMN_NAME,           context.name)
            vals.put(Constants.COLUMN_SYNC_ID,        context.sync_id)
            vals.put(Constants.COLUMN_DELETED,        context.deleted)
            vals.put(Constants.COLUMN_PUSH_TO_SERVER, context.dirty)
            vals.put(Constants.COLUMN_MOD_DATE,       timestamp)

            val clause = Constants.COLUMN_CONTEXT_ID + "=?"
            val rows = db.update(Constants.TABLE_CONTEXT, vals, clause, arrayOf(context.context_id.toString()))
            return (rows==1)
        }


        /**
         * Sets deleted and dirty on the object first so that updateContext persists them. Tasks
         * pointing at this context get a NULL context id, a push flag and a new timestamp. The
         * transaction is committed only when the context row update hits one row; otherwise
         * endTransaction rolls back the task changes too. On an exception the method returns false
         * after finally ends the transaction.
         */
        fun deleteContext(context: TodoContext) : Boolean {
            context.deleted = true
            context.dirty = true

            val db = DatabaseHelper.getInstance().writableDatabase

            // detach all tasks from the deleted context
            val updateTaskValues = ContentValues()
            updateTaskValues.put(Constants.COLUMN_PUSH_TO_SERVER, true)
            updateTaskValues.putNull(Constants.COLUMN_CONTEXT_ID)
            // Stored here as a double of whole seconds, while the other writes put a Long of the
            // same seconds.
            val timestamp = (Date().time / 1000).toDouble()
            updateTaskValues.put(Constants.COLUMN_MOD_DATE, timestamp)
            val taskSelectionCriteria = Constants.COLUMN_CONTEXT_ID + "=?"

            db.beginTransaction()
            var success = false
            try {
                db.update(Constants.TABLE_TASKS, updateTaskValues, taskSelectionCriteria, arrayOf(context.context_id.toString()))
                if (this.updateContext(context, db)) {
                    db.setTransactionSuccessful()
                    success = true
                }
            } catch (e: Exception) {
                return false
            } finally {
                db.endTransaction()
            }
            return success
        }


        /**
         * Sizes the array from the row count plus two when includeAll is set. For example, 3 rows
         * give 5 slots: All at 0, None at 1, and slot i filled from cursor row i-2.
         */
        fun arrayFromCursor(cursor: Cursor, includeAll: Boolean?): Array<TodoContext?> {
            val count = cursor.count + if (includeAll!!) 2 else 0
            val array = arrayOfNulls<TodoContext>(count)

            var cnt: Int = 0
            if (includeAll) {
                array[0] = ContextAll.sharedInstance()
                array[1] = ContextNone.sharedInstance()
                cnt = 2
            }

            var i: Int = cnt
            // False when the cursor has no rows, which leaves only the pseudo-contexts in the
            // array.
            if (cnt<=count-1) {
                while (true) {
                    if (includeAll) {
                        cursor.moveToPosition(i - 2)
                    } else {
                        cursor.moveToPosition(i)
                    }
                    array[i] = todoContextFromCursor(cursor)
                    if (i==count-1) { break } else {  i++}
                }
            }
            return array
        }


        /**
         * Reads the current row without moving the cursor; a column absent from the projection
         * leaves that field at its default. A stored timestamp of 12.5 seconds becomes 12500
         * milliseconds.
         */
        fun todoContextFromCursor(cursor:Cursor) : TodoContext {
            val context = TodoContext()
            var colIndex = cursor.getColumnIndex(Constants.COLUMN_SYNC_ID)
            if (colIndex != -1) context.sync_id = cursor.getString(colIndex)

            colIndex = cursor.getColumnIndex(Constants.COLUMN_CONTEXT_ID)
            if (colIndex != -1) context.context_id = cursor.getString(colIndex)

            colIndex = cursor.getColumnIndex(Constants.COLUMN_NAME)
            if (colIndex != -1) context.name = cursor.getString(colIndex)

            colIndex = cursor.getColumnIndex(Constants.COLUMN_MOD_DATE)
            if (colIndex != -1) {
                val timeStamp = cursor.getDouble(colIndex)
                val date = Date()
                date.time = (timeStamp * 1000).toLong()
                context.mod_date = (date)
            }

            colIndex = cursor.getColumnIndex(Constants.COLUMN_DELETED)
            if (colIndex != -1) {
                context.deleted = (cursor.getInt(colIndex) != 0)
            }

            colIndex = cursor.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER)
            if (colIndex != -1) {
                context.dirty = if (cursor.getInt(colIndex)==0) false else true
            }

            return context
        }


        /**
         * Returns a fragment meant to follow an existing WHERE condition, so it begins with AND. A
         * null context or the All id yields a single space, which adds no filter. Other ids are
         * wrapped in double quotes with any inner quote doubled, so a"b becomes "a""b".
         */
        fun sqlFilterStringForContext(context: TodoContext?) : String {
            val sqlFilter = StringBuilder()
            // id of the "All" pseudo-context
            if (context == null || context.context_id == "59FB1E4B-0E22-4DDB-9944-5AC87FC48ALL") {
                sqlFilter.append(" ")
            } else {
                if (context.context_id == "") {
                    sqlFilter.append(" AND context_id IS NULL ")
                } else {
                    sqlFilter.append(" AND context_id = \"" + context.context_id?.replace("\"", "\"\"") + "\" ")
                }
            }
            return sqlFilter.toString()
        }


        /**
         * Clears the sync id on every context row and flags all of them for push; it returns false
         * only for a null db, whatever the number of rows updated.
         */
        fun removeAllSyncIds(db: SQLiteDatabase?) : Boolean {
            if(db != null) {
                val args: ContentValues = ContentValues()
                args.putNull(Constants.COLUMN_SYNC_ID)
                args.put(Constants.COLUMN_PUSH_TO_SERVER, true)
                db.update(Constants.TABLE_CONTEXT, args, null, null)
                return true
            }
            return false
        }


        /**
         * Deletes every context row without touching tasks; returns true whenever a database is
         * given.
         */
        fun removeAllContexts(db: SQLiteDatabase?) : Boolean {
            if(db != null) {
                db.delete(Constants.TABLE_CONTEXT, null, null)
            } else {
                return false
            }
            return true
        }
    }
}
