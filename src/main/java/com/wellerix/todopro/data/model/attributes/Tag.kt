package com.wellerix.todopro.data.model.attributes

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.util.Log

import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.local.helper.DatabaseHelper
import com.wellerix.todopro.data.model.TodoTask
import com.wellerix.todopro.util.Constants

import java.util.Date
import java.util.UUID

/**
 * A tag row held in memory. Equality rests only on tag_id, so two Tag objects loaded separately
 * for the same id are equal, and two tags with null ids are also equal.
 */
open class Tag {
    var tag_id: String? = null
    var name: String? = null
    /**
     * Number of task links for the tag. It is filled only when the query that loaded it returns a
     * column matching Constants.COLUMN_COUNT; otherwise it stays 0.
     */
    var tag_count: Int = 0
    var tag_countChecked: Int = 0
    var tag_asoc_taskid: String? = null

    /**
     * Copies only the name and leaves tag_id null, so passing the copy to addTag gives it a fresh
     * random id, or the main tag's id, instead of reusing the source row's id.
     */
    fun copy(): Tag {
        val tag = Tag()
        tag.tag_id = null
        tag.name = name
        return tag
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is Tag)
            return false
        return tag_id == other.tag_id
    }

    /**
     * Built from tag_id as equals is, so equal tags hash alike; the constant offset does not
     * change which tags collide.
     */
    override fun hashCode(): Int {
        return tag_id!!.hashCode() + 2209
    }

    companion object {

        //single tag by its id from database
        fun todoTagForTagId(tagId: String?): Tag? {
            // Reads the tag row whose id matches, with the id bound as an argument. A null id
            // returns null without touching the database, and no matching row also gives null.
            if (tagId == null) {
                return null
            }
            val builder = SQLiteQueryBuilder()
            builder.tables = Constants.TABLE_TAGS
            val db = DatabaseHelper.getInstance().writableDatabase
            val cursor = builder.query(
                db, null,
                Constants.COLUMN_TAG_ID + "=?", arrayOf(tagId), null, null, null
            )

            if (cursor.count < 1) {
                cursor.close()
                return null
            }

            // If several rows matched, only the first is turned into a Tag.
            cursor.moveToPosition(0)
            val tag = todoTagFromCursor(cursor)
            if (!cursor.isClosed) {
                cursor.close()
            }
            return tag
        }

        //single tag by its tagname from database
        fun todoTagForTagName(tagName: String?): Tag? {
            if (tagName == null) {
                return null
            }
            val builder = SQLiteQueryBuilder()
            builder.tables = Constants.TABLE_TAGS
            val db = DatabaseHelper.getInstance().writableDatabase
            // The name is quoted with DatabaseUtils.sqlEscapeString instead of being bound, so
            // it's becomes 'it''s' in the SQL text. As with the id lookup, the first of several
            // matching rows wins.
            val cursor = builder.query(
                db, null,
                Constants.COLUMN_NAME + "=" + DatabaseUtils.sqlEscapeString(tagName), null, null, null,
                null
            )

            if (cursor.count < 1) {
                cursor.close()
                return null
            }

            cursor.moveToPosition(0)
            val tag = todoTagFromCursor(cursor)
            if (!cursor.isClosed) {
                cursor.close()
            }
            return tag
        }

        //return used tags ordered by how many tasks carry them
        fun tagListMostPopular(): ArrayList<Tag> {
            val list = ArrayList<Tag>()
            val db = DatabaseHelper.getInstance().writableDatabase
            val query =
                "SELECT t.name,count(*) as count FROM tag_associations ta, tags t where ta.tag_id=t.tag_id  group by ta.tag_id order by count desc;"
            val c = db.rawQuery(query, null)
            val count = c.count
            if (count == 0) {
                Log.d(ContentValues.TAG, "No tags found ")
                c.close()
                return list
            }

            for (i in 0 until count) {
                c.moveToPosition(i)
                val tag = todoTagFromCursor(c)
                list.add(tag)
            }
            if (c != null && !c.isClosed) {
                c.close()
            }
            return list
        }

        //number of task associations for a tag id
        fun tagForTaskID(tagID: String?): Int {
            // Counts link rows for the tag across all tasks; a null id returns 0 without a query.
            // count(*) always yields exactly one row, so moveToFirst always lands on a row even
            // when there are no links.
            if (tagID == null) {
                return 0
            }

            val db = DatabaseHelper.getInstance().writableDatabase
            val query = " SELECT count(*) FROM tag_associations where tag_id= ?"
            val c = db.rawQuery(query, arrayOf(tagID))
            c.moveToFirst()
            val col_0 = c.getInt(0)
            c.close()

            return col_0

        }

        //return all tags from database except the special ones
        fun tagListAlphabeticalInit(): ArrayList<Tag> {

            val list = ArrayList<Tag>()

            val db = DatabaseHelper.getInstance().writableDatabase
            // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
            val query = "SELECT t.name,t.tag_id FROM  tags t "
            val c = db.rawQuery(query, null)
            val count = c.count
            if (count == 0) {
                Log.d(ContentValues.TAG, "No tags found ")
                c.close()
                return list
            }

            for (i in 0 until count) {
                c.moveToPosition(i)
                val tag = todoTagFromCursor(c)
                // The special tags are recognised by id, so rows stored for them are dropped from
                // the list; tagsContainingText inserts both.
                if (tag.tag_id != TagAny.sharedInstance().tag_id
                    && tag.tag_id != TagNone.sharedInstance().tag_id
                ) {
                    list.add(tag)
                }
            }
            if (c != null && !c.isClosed) {
                c.close()
            }
            return list
        }

        //return all tags (alphabetical) from database except the special ones
        fun tagAllListAlphabetical(): ArrayList<Tag> {
            val list = ArrayList<Tag>()

            val db = DatabaseHelper.getInstance().writableDatabase
            // COLLATE NOCASE sorts without regard to ASCII letter case, so apple lands before
            // Banana.
            val query = "SELECT t.name,t.tag_id FROM  tags t order by t.name COLLATE  NOCASE "
            val c = db.rawQuery(query, null)
            val count = c.count
            if (count == 0) {
                Log.d(ContentValues.TAG, "No tags found ")
                c.close()
                return list
            }

            for (i in 0 until count) {
                c.moveToPosition(i)
                val tag = todoTagFromCursor(c)
                if (tag.tag_id != TagAny.sharedInstance().tag_id
                    && tag.tag_id != TagNone.sharedInstance().tag_id
                ) {
                    list.add(tag)
                }
            }

            if (c != null && !c.isClosed) {
                c.close()
            }
            return list
        }

        //number of associations between the given task and tag
        fun tagListAlphabeticalInitSelected(taskID: String?, tagID: String?): Int {
            val list = ArrayList<Tag>()

            val db = DatabaseHelper.getInstance().writableDatabase
            // Counts link rows for one task and tag pair, and addTagToTask treats 0 as not yet
            // linked. Null ids pass through toString as the text null.
            val query =
                "SELECT count(*) as data FROM  tag_associations t where t.task_id= ? and t.tag_id= ?"
            val c = db.rawQuery(query, arrayOf(taskID.toString(), tagID.toString()))
            c.moveToFirst()
            val col_0 = c.getInt(0)
            c.close()
            return col_0
        }


        //return used tags (alphabetical) from database
        fun tagListAlphabetical(): ArrayList<Tag> {
            val list = ArrayList<Tag>()
            val db = DatabaseHelper.getInstance().writableDatabase
            // Same join and grouping as tagListMostPopular, but sorted by tag name, so only tags
            // linked to at least one task appear.
            val query =
                "SELECT t.name,count(*) as count FROM tag_associations ta, tags t where ta.tag_id=t.tag_id  group by ta.tag_id order by t.name;"
            val c = db.rawQuery(query, null)
            val count = c.count
            if (count == 0) {
                Log.d(ContentValues.TAG, "No tags found ")
                c.close()
                return list
            }

            for (i in 0 until count) {
                c.moveToPosition(i)
                val tag = todoTagFromCursor(c)
                list.add(tag)
            }
            if (c != null && !c.isClosed) {
                c.close()
            }
            return list
        }

        fun tagListForTask(task: TodoTask?): ArrayList<Tag> {
            val list = ArrayList<Tag>()

            if (task == null) {
                return list
            }

            val db = DatabaseHelper.getInstance().writableDatabase

            val query =
                    "SELECT * FROM " + Constants.TABLE_TAGS +
                            " WHERE tag_id  IN (SELECT tag_id FROM tag_associations WHERE task_id = ?);"

            val cursor = db.rawQuery(query, arrayOf(task.task_id.toString()))
            val numberOfRecords = cursor?.count ?: 0
            if (numberOfRecords == 0) {
                cursor?.close()
                return list
            }

            for (i in 0 until numberOfRecords) {
                cursor.moveToPosition(i)
                val tag = todoTagFromCursor(cursor)
                list.add(tag)
            }

            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }

            return list
        }

        /**
         * Loads every tag row sorted by name, including special rows if they are stored. An empty
         * table gives the empty range 0..-1 and no iterations. With includeSpecialTags, only
         * TagAny is put in front at index 0; TagNone is not added here.
         */
        fun getAllTags(includeSpecialTags: Boolean): ArrayList<Tag> {
            val list = ArrayList<Tag>()

            val builder = SQLiteQueryBuilder()
            builder.tables = Constants.TABLE_TAGS
            val db = DatabaseHelper.getInstance().writableDatabase
            val cursor =
                builder.query(db, null, null, null, null, null, " " + Constants.COLUMN_NAME)

            val lastIndex = cursor.count - 1
            for (i in 0..lastIndex) {
                cursor.moveToPosition(i)
                val f = todoTagFromCursor(cursor)
                list.add(f)
            }

            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }

            if (includeSpecialTags) {
                list.add(0, TagAny.sharedInstance())
            }
            return list
        }

        //adds a Tag to the database
        fun addTag(tag: Tag): Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase

            val contentValues = ContentValues()
            if (TodoApp.containsMainTag(tag)) {
                tag.tag_id = TodoApp.getMainTagFilter(tag).tag_id
            } else if (tag.tag_id == null) {
                tag.tag_id = UUID.randomUUID().toString()
            }

            contentValues.put(Constants.COLUMN_TAG_ID, tag.tag_id)
            contentValues.put(Constants.COLUMN_NAME, tag.name)

            // Inserts only when no row has this id yet. Adding an existing tag, including the
            // special tags on repeated searches, therefore returns false and leaves the table
            // unchanged.
            if (tagCount(tag.tag_id) == 0) {
                val rowId = db.insert(Constants.TABLE_TAGS, null, contentValues)
                if (rowId < 0)
                    return false
                else {
                    val tagsList = getAllTags(false)
                    TodoApp.tagsMain.addAll(tagsList)
                    return true
                }
            }
            return false
        }

        //number of tags with the given id
        fun tagCount(tagID: String?): Int {
            val list = ArrayList<Tag>()

            val db = DatabaseHelper.getInstance().writableDatabase
            val query = "SELECT count(*) as data FROM  tags t where  t.tag_id= ?"
            // Counts rows carrying the id; count(*) always returns one row, and a null id is bound
            // as the text null.
            val c = db.rawQuery(query, arrayOf(tagID.toString()))
            c.moveToFirst()
            val col_0 = c.getInt(0)
            c.close()
            return col_0
        }

        /**
         * Renames using tag.name and marks the tag's tasks dirty.
         */
        fun updateTag(tag: Tag): Boolean {
            return updateTag(tag, true)
        }

        /**
         * Renames by id and marks the tag's tasks dirty.
         */
        fun updateTag(tagName: String, tagId: String): Boolean {
            return updateTag(tagName, tagId, true)
        }

        //rename a tag, optionally marking its associated tasks dirty
        fun updateTag(tagName: String, tagId: String, updateAssociatedTasks: Boolean? = true): Boolean {

            // The work runs in one transaction. Success is marked only after the update touched
            // exactly one row and, if requested, the linked tasks were marked. Any earlier
            // endTransaction without setTransactionSuccessful rolls the rename back. A null
            // updateAssociatedTasks throws at the !! and lands in the catch, which returns false.
            val db = DatabaseHelper.getInstance().writableDatabase
            val contentValues = ContentValues()
            contentValues.put(Constants.COLUMN_NAME, tagName)
            val id = Constants.COLUMN_TAG_ID + "=?"

            db.beginTransaction()
            try {
                val rows = db.update(Constants.TABLE_TAGS, contentValues, id, arrayOf(tagId))
                // Zero rows means no tag has this id, so the rename is abandoned and false is
                // returned.
                if (rows != 1) {
                    db.endTransaction()
                    return false
                }
                if (updateAssociatedTasks!!) {
                    val output = markAllAssociatedTasksDirty(tagId)
                    if (!output) {
                        db.endTransaction()
                        return false
                    }
                }
                db.setTransactionSuccessful()

            } catch (e: Exception) {
                db.endTransaction()
                return false
            }

            db.endTransaction()
            return true
        }

        //rename a tag, optionally marking its associated tasks dirty
        fun updateTag(tag: Tag, updateAssociatedTasks: Boolean? = true): Boolean {

            val db = DatabaseHelper.getInstance().writableDatabase
            val contentValues = ContentValues()
            contentValues.put(Constants.COLUMN_NAME, tag.name)
            val id = Constants.COLUMN_TAG_ID + "=?"

            db.beginTransaction()
            try {
                val rows = db.update(Constants.TABLE_TAGS, contentValues, id, arrayOf(tag.tag_id.toString()))
                if (rows != 1) {
                    db.endTransaction()
                    return false
                }

                if (updateAssociatedTasks!!) {
                    val output = markAllAssociatedTasksDirty(tag.tag_id!!)
                    if (!output) {
                        db.endTransaction()
                        return false
                    }
                }
                db.setTransactionSuccessful()

            } catch (e: Exception) {
                db.endTransaction()
                return false
            }

            db.endTransaction()
            return true
        }

        //delete tag by its id and its task associations
        fun deleteForTagID(tagID: String?): Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase
            val id = Constants.COLUMN_TAG_ID + "=?"
            val idArgs = arrayOf(tagID.toString())
            db.beginTransaction()
            try {
                // The tag row goes first. If no row, or more than one row, was deleted, the
                // transaction ends unmarked and the delete is rolled back.
                val rows = db.delete(Constants.TABLE_TAGS, id, idArgs)
                if (rows != 1) {
                    db.endTransaction()
                    return false
                }

                // Tasks are marked dirty before their link rows are deleted, because the marking
                // query finds the tasks through tag_associations. Swapping the two steps would
                // mark nothing.
                val output = markAllAssociatedTasksDirty(tagID!!)
                if (!output) {
                    db.endTransaction()
                    return false
                }

                // The same tag_id condition then removes every link for the tag. Its row count is
                // not checked, so a tag with no links still succeeds.
                db.delete(Constants.TABLE_TAG_ASSOCIATIONS, id, idArgs)

                db.setTransactionSuccessful()

            } catch (e: Exception) {
                db.endTransaction()
                return false
            }

            db.endTransaction()
            return true
        }

        //delete tag and its task associations
        fun deleteTag(tag: Tag): Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase
            val id = Constants.COLUMN_TAG_ID + "=?"
            // Same steps as deleteForTagID, keyed by the object's tag_id.
            val idArgs = arrayOf(tag.tag_id.toString())
            db.beginTransaction()
            try {
                val rows = db.delete(Constants.TABLE_TAGS, id, idArgs)
                if (rows != 1) {
                    db.endTransaction()
                    return false
                }

                val output = markAllAssociatedTasksDirty(tag.tag_id!!)
                if (!output) {
                    db.endTransaction()
                    return false
                }

                db.delete(Constants.TABLE_TAG_ASSOCIATIONS, id, idArgs)

                db.setTransactionSuccessful()

            } catch (e: Exception) {
                db.endTransaction()
                return false
            }

            db.endTransaction()
            return true
        }

        //remove a tag from a single task
        fun deleteTagForTask(tag: Tag, taskId: String): Boolean {

            val db = DatabaseHelper.getInstance().writableDatabase
            val id = Constants.COLUMN_TAG_ID + "=?" +
                    " AND " + Constants.COLUMN_TASK_ID + "=?"

            db.beginTransaction()
            try {
                // Removes at most the link for this one pair. The tag row stays, no task is marked
                // dirty, and true is returned even when no link existed.
                db.delete(Constants.TABLE_TAG_ASSOCIATIONS, id, arrayOf(tag.tag_id.toString(), taskId))

                db.setTransactionSuccessful()

            } catch (e: Exception) {
                db.endTransaction()
                return false
            }

            db.endTransaction()
            return true
        }

        //mark all associated tasks
        fun markAllAssociatedTasksDirty(tagId: String): Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase
            // Whole seconds since the epoch, truncated by Long division before the conversion:
            // 12_345_678 ms gives 12_345 and then 12345.0. From ten million upward, Kotlin prints
            // the Double in exponent form such as 1.5E9, which SQLite still reads as a number.
            val now = (Date().time / 1000).toDouble()
            var query = "UPDATE " + Constants.TABLE_TASKS
            // Sets the push flag and the modification time on every task linked to the tag. Only
            // the tag id is bound; the time is part of the SQL text.
            query += " SET " + Constants.COLUMN_PUSH_TO_SERVER + "=1," + " " + Constants.COLUMN_MOD_DATE + " =" + now
            query += " WHERE " +
                    Constants.COLUMN_TASK_ID +
                    " IN (SELECT " + Constants.COLUMN_TASK_ID +
                    " FROM " + Constants.TABLE_TAG_ASSOCIATIONS +
                    " WHERE " + Constants.COLUMN_TAG_ID + " = ?);"

            // Errors from execSQL become false, which the callers above turn into a rolled-back
            // transaction.
            try {
                db.execSQL(query, arrayOf<Any>(tagId))
                return true
            } catch (e: Exception) {
                return false
            }

        }

        /**
         * Deletes every link row for the task but keeps the tag rows, even those no other task
         * uses. There is no transaction and no dirty marking, and a null task or task id returns
         * false.
         */
        fun clearTagsForTask(task: TodoTask?): Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase
            if (task == null || task.task_id == null) {
                return false
            }

            val id = Constants.COLUMN_TASK_ID + "=?"
            db.delete(Constants.TABLE_TAG_ASSOCIATIONS, id, arrayOf(task.task_id.toString()))
            return true
        }

        fun clearAllTags(): Boolean {
            val db = DatabaseHelper.getInstance().writableDatabase
            // Removes every tag row with no transaction and returns true whatever was deleted.
            db.delete(Constants.TABLE_TAGS, null, null)
            //tag associations are left in place

            return true
        }

        /**
         * Builds a Tag from a tag_associations row, holding the tag id and the linked task id,
         * with name and count left unset. A missing column gives index -1 and leaves its field
         * null.
         */
        fun todoTagAssociationsFromCursor(cursor: Cursor): Tag {
            val tag = Tag()
            var columnIndex = cursor.getColumnIndex(Constants.COLUMN_TAG_ID)
            if (columnIndex != -1) {
                tag.tag_id = cursor.getString(columnIndex)
            }
            columnIndex = cursor.getColumnIndex(Constants.COLUMN_TASK_ID)
            if (columnIndex != -1) {
                tag.tag_asoc_taskid = cursor.getString(columnIndex)
            }

            return tag
        }

        //single object from database
        fun todoTagFromCursor(cursor: Cursor): Tag {
            // Reads only the cursor's current row, so callers position it first. It fills tag_id,
            // name and tag_count from whichever of those columns exist, leaving the rest at null
            // or 0.
            val tag = Tag()
            var columnIndex = cursor.getColumnIndex(Constants.COLUMN_TAG_ID)
            if (columnIndex != -1) {
                tag.tag_id = cursor.getString(columnIndex)
            }
            columnIndex = cursor.getColumnIndex(Constants.COLUMN_NAME)
            if (columnIndex != -1) {
                tag.name = cursor.getString(columnIndex)
            }
            columnIndex = cursor.getColumnIndex(Constants.COLUMN_COUNT)
            if (columnIndex != -1) {
                tag.tag_count = cursor.getInt(columnIndex)
            }
            return tag
        }

        //list of tasks checked by tags or all or none
        fun sqlFilterStringForTag(tags: ArrayList<Tag>?, useAND: Boolean?): String {
            // Returns a fragment starting with AND, meant to be appended to an existing WHERE
            // clause on the tasks table; the TagNone branch refers to tasks.task_id. Null or empty
            // input, or a lone TagAny, adds no condition.
            val sql = StringBuilder()

            if (tags == null || tags.size == 0) {
                return sql.toString()
            }

            if (tags!!.size == 1) {
                //if "Tags" is Any. return all tasks
                if (tags[0] === TagAny.sharedInstance()) {
                    return sql.toString()
                }

                // "No Tag" is none. return tasks with no tags
                if (tags[0] === TagNone.sharedInstance()) {
                    sql.append(" AND ( " +
                            "(SELECT COUNT(tag_id) FROM tag_associations WHERE tag_associations.task_id=tasks.task_id)=0 " +
                            ") ")
                    return sql.toString()
                }
            }
            // Each tag becomes a subquery on the link table, joined with AND when useAND is true
            // and with OR otherwise, so null counts as OR. Tags A and B with useAND true give AND
            // ( (task_id IN (...tag_id = 'A'))) AND  (task_id IN (...tag_id = 'B'))) ), which
            // matches tasks carrying both. In a list of more than one tag, TagAny and TagNone are
            // matched as ordinary ids.
            sql.append(" AND (")
            var firstTag = true
            for (tag in tags!!) {
                if (firstTag) firstTag = false
                else {
                    if (useAND == true) {
                        sql.append(" AND ")
                    } else {
                        sql.append(" OR ")
                    }
                }

                // Ids are quoted with sqlEscapeString because the fragment is returned as text
                // with no bind arguments.
                sql.append(" (task_id IN (SELECT task_id from " + Constants.TABLE_TAG_ASSOCIATIONS + " WHERE (tag_id = " +
                        DatabaseUtils.sqlEscapeString(tag.tag_id.toString()) + ")))")
            }
            sql.append(" )")

            return sql.toString()
        }

        //associate a list of tags to a task
        fun setTagsForTask(tags: ArrayList<Tag>?, task: TodoTask?) {
            // Adds links only and keeps existing ones; addTagToTask skips pairs that are already
            // linked. A tag without a tag_id makes addTagToTask return false for that tag.
            if (task == null) {
                return
            }
            if (tags == null || tags.size == 0) {
                return
            }

            for (tag in tags!!) {
                addTagToTask(tag, task)
            }
        }

        //delete the tags used only by this task from the tags table
        fun deleteTagsSelected(taskId: String): Boolean {

            // Deletes tag rows that are linked to this task and to no other task. The link rows
            // stay here and are removed afterwards by clearTagsForTask. This must run before the
            // links are cleared, because both subqueries find tags through tag_associations.
            val id = Constants.COLUMN_TAG_ID
            val task_id = Constants.COLUMN_TASK_ID
            val db = DatabaseHelper.getInstance().writableDatabase
            var q = "DELETE from "
            val query = q + Constants.TABLE_TAGS + " WHERE " +
                    id + " IN ( SELECT " +
                    id + " from " + Constants.TABLE_TAG_ASSOCIATIONS +
                    " WHERE " + task_id + " = ?) AND " +
                    id + " NOT IN ( SELECT " +
                    id + " from " + Constants.TABLE_TAG_ASSOCIATIONS +
                    " WHERE " + task_id + " <> ?);"
            db.beginTransaction()
            try {
                // The DELETE runs through rawQuery with both placeholders bound to the same task
                // id. moveToFirst steps the cursor, which runs the statement, and its result set
                // is empty.
                val c = db.rawQuery(query, arrayOf(taskId, taskId))
                c.moveToFirst()
                c.close()
                db.setTransactionSuccessful()

            } catch (e: Exception) {
                db.endTransaction()
                return false
            }

            db.endTransaction()
            return true
        }

        //associate a comma separated list of tags to a task
        fun processTagStringForTask(tagString: String?, task: TodoTask?) {
            if (task == null) {
                return
            }
            // Null or empty text removes all of the task's links but keeps the tag rows.
            if (tagString == null || tagString.length == 0) {

                clearTagsForTask(task)
                tagListForTask(task)

                return
            }

            //delete all tags belonging to this task, then add the ones the user has selected
            val task_id = task.task_id
            // This deletes the tag rows themselves, not just their links, for tags attached only
            // to this task; tags that other tasks also use are kept.
            deleteTagsSelected(task_id)

            val list = tagListForTask(task)
            val count = list.size
            for (index in 0 until count) {
                val tag_id = list[index].tag_id
            }

            clearTagsForTask(task)
            // Splitting on commas and dropping trailing empty pieces turns 'a, b,' into 'a' and '
            // b'. The trim then strips spaces and control characters, leaving 'a' and 'b'.
            val tags = tagString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            //iterate the list of comma separated tags
            for (tagStr in tags) {
                val tagName = tagStr.trim { it <= ' ' }

                //see if we already have a tag to go along with this string
                var tag: Tag? = todoTagForTagName(tagName)

                //no tag for that name, so create one
                if (tag == null) {
                    tag = Tag()
                    tag.name = tagName
                    addTag(tag)
                }
                // A name repeated in the text is linked once, since addTagToTask skips an existing
                // pair.
                addTagToTask(tag, task)
            }
        }

        //associate tag to a task
        fun addTagToTask(tag: Tag?, task: TodoTask?): Boolean {
            // Inserts a link only when both ids are present and the pair is not yet linked, and
            // otherwise returns false. True means the insert returned a row id of 0 or more.
            val db = DatabaseHelper.getInstance().writableDatabase
            val contentValues = ContentValues()
            if (tag != null && tag.tag_id != null) {
                if (task != null && task.task_id != null) {
                    val exist = tagListAlphabeticalInitSelected(task.task_id, tag.tag_id)
                    if (exist == 0) {
                        contentValues.put(Constants.COLUMN_TAG_ID, tag.tag_id)
                        contentValues.put(Constants.COLUMN_TASK_ID, task.task_id)
                        val rowId = db.insert(Constants.TABLE_TAG_ASSOCIATIONS, null, contentValues)
                        return rowId >= 0
                    }
                }
            }

            return false
        }

        fun tagStringForTask(task: TodoTask): String? {
            val db = DatabaseHelper.getInstance().writableDatabase
            // Reads the names of the task's tags through the link table and joins them with commas
            // and no spaces, for example home,work, in the order SQLite returns them. A task with
            // no tags yields null rather than an empty string. The result is the form
            // processTagStringForTask reads back.
            var query = "SELECT " + Constants.COLUMN_NAME + " FROM " + Constants.TABLE_TAGS + " WHERE " +
                    Constants.COLUMN_TAG_ID +
                    " IN (SELECT " + Constants.COLUMN_TAG_ID +
                    " FROM " + Constants.TABLE_TAG_ASSOCIATIONS +
                    " WHERE " + Constants.COLUMN_TASK_ID + " = ?);"

            val c = db.rawQuery(query, arrayOf(task.task_id.toString()))
            if (c.count == 0) {
                c.close()
                return null
            }

            val joiner = StringBuilder()
            val lastIndex = c.count - 1

            for (i in 0..lastIndex) {

                c.moveToPosition(i)
                val tagName = c.getString(0)

                if (i > 0) {
                    joiner.append(",")
                }
                joiner.append(tagName)
            }
            if (c != null && !c.isClosed) {
                c.close()
            }

            return joiner.toString()
        }

        /**
         * Joins tag names with commas. An empty list gives the empty range 0..-1 and so an empty
         * string, and a null name is appended as the text null.
         */
        fun tagStringForTags(tags: ArrayList<Tag>): String {
            val joiner = StringBuilder()
            val lastIndex = tags.size - 1

            for (i in 0..lastIndex) {
                val tag_aux = tags[i]
                val tagName = tag_aux.name

                if (i > 0) {
                    joiner.append(",")
                }
                joiner.append(tagName)
            }

            return joiner.toString()
        }

        //process the tags on all of the tasks currently in the database
        // used primarily on login or import where we have all of the tags on all the tasks
        // in the "tags" columns
        fun processTagsOnAllTasks() {

            val builder = SQLiteQueryBuilder()
            builder.tables = Constants.TABLE_TASKS
            val db = DatabaseHelper.getInstance().writableDatabase
            // Loads every task not marked deleted whose tags column holds a value and replays that
            // text through processTagStringForTask, so each task's links are rebuilt from its
            // stored string.
            var selection: String? =
                "( " + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_TAGS + " IS NOT NULL ) "
            val cursor = builder.query(db, null, selection, null, null, null, null)

            val lastIndex = cursor.count - 1
            for (i in 0..lastIndex) {
                cursor.moveToPosition(i)
                val t = TodoTask.todoTaskFromCursor(cursor)

                //set the tag string if available
                val tag_col = cursor.getColumnIndex(Constants.COLUMN_TAGS)
                if (tag_col != -1) {
                    t.tag_string = cursor.getString(tag_col)
                }

                processTagStringForTask(t.tag_string, t)
            }

            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }


        /**
         * Empties both the tag and link tables on the handle passed in; a null handle returns
         * false and deletes nothing.
         */
        fun removeAllTags(db: SQLiteDatabase?): Boolean {
            if (db == null) {
                return false
            }

            db.delete(Constants.TABLE_TAGS, null, null)
            db.delete(Constants.TABLE_TAG_ASSOCIATIONS, null, null)
            return true
        }

        fun tagsContainingText(searchString: String?): Cursor? {
            if (searchString == null || searchString.length == 0) {
                return null
            }

            //make sure we have the "special" tags in our database
            addTag(TagAny.sharedInstance() as Tag)
            addTag(TagNone.sharedInstance() as Tag)

            val db = DatabaseHelper.getInstance().writableDatabase
            val query = StringBuilder()
            query.append("SELECT ").append(Constants.COLUMN_NAME).append(" from ").append(Constants.TABLE_TAGS)
                .append(" WHERE ")
            // The search string is split on runs of whitespace, so a query such as "home work"
            // gives two terms.
            val tagWords = searchString.split("\\s+".toRegex()).toTypedArray()

            // Each term adds a condition, joined to the previous one with AND.
            for ((i, searchTerm) in tagWords.withIndex()) {
                if (i > 0) {
                    query.append(" AND")
                }
                // sqlEscapeString quotes the pattern but leaves % and _ in a term working as LIKE
                // wildcards, and SQLite's LIKE ignores ASCII case by default. The input 'home
                // work' gives (name LIKE '%home%') AND (name LIKE '%work%'), so a name must
                // contain both pieces.
                query.append(" (name LIKE " + DatabaseUtils.sqlEscapeString("%" + searchTerm + "%") + ")")
            }
            query.append(" ORDER BY name")

            // The caller receives the open cursor, which holds only the name column, and must
            // close it.
            return db.rawQuery(query.toString(), null)
        }
    }
}
