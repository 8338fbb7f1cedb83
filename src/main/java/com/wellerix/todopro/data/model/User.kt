package com.wellerix.todopro.data.model

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.preference.PreferenceManager
import android.util.Log
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.local.helper.DatabaseHelper
import com.wellerix.todopro.util.Constants.Companion.COLUMN_LIST_ID
import com.wellerix.todopro.util.Constants.Companion.COLUMN_USERME_ID
import com.wellerix.todopro.util.Constants.Companion.COLUMN_USER_ID
import com.wellerix.todopro.util.Constants.Companion.TABLE_MEMBERS
import java.util.ArrayList

/**
 * Holds one users row; every field defaults to an empty string or 0, and that default is what
 * stays when a cursor lacks the column.
 */
open class User : TodoObject() {
    var user_id: String = ""
    var name: String = ""
    /**
     * Raw text of the owner column as read; allUsersForList compares it with "Y" to choose a role.
     */
    var owner = ""
    var imgURL: String = ""
    var email_address: String = ""
    /**
     * Role number compared with the USER_ROLE_ constants; the default 0 equals USER_ROLE_VIEWER.
     */
    var user_role = 0

    /**
     * Equality rests on user_id alone, so two User objects for the same row compare equal even if
     * name, email or role differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User) return false
        return user_id == other.user_id
    }

    override fun hashCode(): Int {
        // Hashes only user_id, matching equals; the added constant shifts every hash alike, so
        // equal users still get equal hashes.
        return 2209 + user_id.hashCode()
    }

    /**
     * Reads the stored current-user id on every access; with no id saved it yields false instead
     * of comparing against null.
     */
    val isMeUser: Boolean get() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(TodoApp.context)
        val userMeId = preferences.getString("TDOMeUserId", null)
        return if (userMeId == null) {
            false
        } else user_id == userMeId
    }


    /**
     * Role constants plus all database access for users and list memberships.
     */
    companion object {
        //Constants
        val USER_ROLE_VIEWER = 0
        val USER_ROLE_MEMBER = 1
        val USER_ROLE_OWNER = 2

        /**
         * Returns null both when no current-user id is saved and when the saved id has no matching
         * row, since the lookup goes through fromId.
         */
        fun getCurrent(): User? {
            val preferences = PreferenceManager.getDefaultSharedPreferences(TodoApp.context)
            val userMeId = preferences.getString("TDOMeUserId", null)
            return if (userMeId == null) {
                null
            } else fromId(userMeId)
        }

        /**
         * Maps only the row at position 0, so if several rows shared the id only the first
         * returned would be used.
         */
        fun fromId(userId: String?): User? {
            if (userId == null) {
                return null
            }

            var user: User? = null
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase
            val qb = SQLiteQueryBuilder()
            qb.tables = "users"
            val cursor = qb.query(
                db,
                null,
                "user_id=?",
                arrayOf(userId),
                null,
                null,
                null
            )
            // An empty result closes the cursor and returns null before any move, so callers must
            // handle a missing user.
            if (cursor.count < 1) {
                if (cursor != null && !cursor.isClosed) cursor.close()
                return null
            }
            cursor.moveToPosition(0)
            user = todoUserFromCursor(cursor)
            if (!cursor.isClosed) cursor.close()
            return user
        }

        /**
         * Returns the live cursor over all columns sorted by name; the caller owns it and must
         * close it.
         */
        fun allUsers(): Cursor {
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase
            val qb = SQLiteQueryBuilder()
            qb.tables = "users"
            return qb.query(
                db,
                null,
                null,
                null,
                null,
                null,
                " name"
            )
        }

        /**
         * Each column is copied only when getColumnIndex finds it (it gives -1 otherwise), so
         * partial projections leave defaults. It always returns an object, whatever the nullable
         * return type suggests.
         */
        fun todoUserFromCursor(cursor: Cursor): User? {
            val user = User()
            var fromPos = cursor.getColumnIndex("user_id")
            if (fromPos != -1) {
                user.user_id = cursor.getString(fromPos)
            }
            fromPos = cursor.getColumnIndex("name")
            if (fromPos != -1) {
                user.name = cursor.getString(fromPos)
            }
            fromPos = cursor.getColumnIndex("owner")
            if (fromPos != -1) {
                // For example, a member row written by addUser stores 1 in owner, which reads back
                // here as owner "1" and user_role 1.
                val owner = cursor.getString(fromPos)
                user.owner = owner
                // A stored "Y" is kept in owner and leaves user_role as 0. Any other value has to be a
                // number, because toInt throws on anything else.
                if (owner != "Y") {
                    user.user_role = owner.toInt()
                }
            }
            fromPos = cursor.getColumnIndex("email")
            if (fromPos != -1) {
                user.email_address = cursor.getString(fromPos)
            }
            fromPos = cursor.getColumnIndex("img_url")
            if (fromPos != -1) {
                user.imgURL = cursor.getString(fromPos)
            }
            return user
        }

        /**
         * Counts membership rows whose user column equals the user's id; a null user binds the
         * text "null", since Kotlin's toString on null gives that string.
         */
        fun countMembershipsForUser(user: User?): Int {
            val listIdList: ArrayList<String> = ArrayList()
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase

            val qb = SQLiteQueryBuilder()
            qb.tables = TABLE_MEMBERS
            val cursor = qb.query(
                db,
                null,
                COLUMN_USER_ID + " = ?",
                arrayOf(user?.user_id.toString()),
                null,
                null,
                null
            )

            // Only the count is taken before closing; the rows themselves are never read.
            val count = cursor.count
            cursor.close()
            return count
        }

        /**
         * Collects the list id of each membership row for this user in the order the query returns
         * them; a row lacking the list id column adds "".
         */
        fun allListMembershipsForUser(user: User): ArrayList<String> {
            val listIdList: ArrayList<String> = ArrayList()
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase

            val qb = SQLiteQueryBuilder()
            qb.tables = TABLE_MEMBERS
            val cursor = qb.query(
                db,
                null,
                COLUMN_USER_ID + " = ?",
                arrayOf(user.user_id),
                null,
                null,
                null
            )
            val numInHash = cursor.count
            for (i in 0 until numInHash) {
                cursor.moveToPosition(i)
                val listMembershipId = membershipListIdFromCursor(cursor)
                listIdList.add(listMembershipId)
            }
            if (cursor != null && !cursor.isClosed) cursor.close()
            return listIdList
        }

        //This should only return one string
        fun membershipListIdFromCursor(cursor: Cursor): String {
            // A missing column gives "" instead of throwing.
            val listIDPos = cursor.getColumnIndex(COLUMN_LIST_ID)
            return if (listIDPos != -1) {
                cursor.getString(listIDPos)
            } else ""
        }

        fun usersForList(value: String?): String {
            var usersString = ""
            val dbHelper = DatabaseHelper.getInstance()
            val sql = "SELECT name FROM users WHERE user_id=? ORDER BY name"
            val cursor = dbHelper.writableDatabase.rawQuery(sql, arrayOf(value.toString()))
            val numInHash = cursor.count
            for (i in 0 until numInHash) {
                cursor.moveToPosition(i)
                val user = todoUserFromCursor(cursor)
                if (user != null && user.name != null) {
                    usersString = user.name
                }
            }
            if (cursor != null && !cursor.isClosed) cursor.close()
            return usersString
        }

        //Information About Sharing
        fun sharedListsCount(): Int {
            // Counts distinct list ids in list_memberships, that is, lists with at least one
            // membership row; a null or closed cursor gives 0.
            val dbHelper = DatabaseHelper.getInstance()
            val cursor =
                dbHelper.writableDatabase.rawQuery("SELECT DISTINCT list_id FROM list_memberships",
                    null)
            val lNumber: Int
            if (cursor != null && !cursor.isClosed) {
                lNumber = cursor.count
                cursor.close()
            } else {
                lNumber = 0
            }
            return lNumber
        }

        fun getAllUsers(): ArrayList<User> {
            val users = ArrayList<User>()
            val dbHelper = DatabaseHelper.getInstance()
            val cursor =
                dbHelper.writableDatabase.rawQuery("SELECT * FROM users ORDER BY name", null)
            val numInHash = cursor.count
            for (i in 0 until numInHash) {
                cursor.moveToPosition(i)
                val user = todoUserFromCursor(cursor)
                users.add(user!!)
            }
            if (cursor != null && !cursor.isClosed) cursor.close()
            return users
        }

        /**
         * Returns every users row in name order, since each branch below adds the user; the
         * branches only decide its user_role. existMemberShip and userCountForListSyncID do not
         * depend on the row, yet both run again as queries for each row.
         */
        fun allUsersForList(list: TodoList?): ArrayList<User> {
            val users = ArrayList<User>()
            val dbHelper = DatabaseHelper.getInstance()
            val cursor =
                dbHelper.writableDatabase.rawQuery("SELECT * FROM users ORDER BY name", null)
            val numInHash = cursor.count
            for (i in 0 until numInHash) {
                cursor.moveToPosition(i)
                val user = todoUserFromCursor(cursor)
                // With an empty membership table, users keep the role parsed from their owner
                // column.
                if (existMemberShip() == 0) {
                    users.add(user!!)
                } else if (userCountForListSyncID(list) > 0) {
                    if (user != null) {
                        if (user.owner == "Y") {
                            user.user_role = USER_ROLE_OWNER
                        } else user.user_role = USER_ROLE_MEMBER
                        users.add(user)
                        Log.i("", "")
                    }
                } else if (countMembershipsForUser(user) == 0) {
                    // Here the user has no membership rows at all, and is raised to owner only if
                    // they are the current user.
                    val preferences =
                        PreferenceManager.getDefaultSharedPreferences(TodoApp.context)
                    val userMeId = preferences.getString("TDOMeUserId", null)
                    // String?.equals returns false when no id is saved, because user_id is never
                    // null.
                    if (userMeId.equals(user!!.user_id, ignoreCase = false)) {
                        user.user_role = USER_ROLE_OWNER
                    }
                    users.add(user)
                } else {
                    // Users that have memberships keep the role parsed from owner.
                    users.add(user!!)
                }
            }
            if (cursor != null && !cursor.isClosed) cursor.close()
            return users
        }

        // Database methods
        fun addUser(user: User): Boolean {
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase
            val values = ContentValues()
            values.put("user_id", user.user_id)
            values.put("name", user.name)
            values.put("img_url", user.imgURL)
            values.put("email", user.email_address)
            values.put("owner", user.user_role)
            return db.insert("users", null, values) >= 0
        }

        /**
         * Unlike addUser, this writes the owner text field rather than user_role, and uses user_id
         * only as the key. It is true only when exactly one row changed, so an unknown id gives
         * false.
         */
        fun updateUser(user: User): Boolean {
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase
            val values = ContentValues()
            values.put("name", user.name)
            values.put("img_url", user.imgURL)
            values.put("email", user.email_address)
            values.put("owner", user.owner)
            val updated =
                db.update("users", values, "user_id=?", arrayOf(user.user_id))
            return updated == 1
        }

        /**
         * Both deletes share one transaction: if either throws, endTransaction runs without
         * setTransactionSuccessful and both are rolled back. Returns true even when no row
         * matched.
         */
        fun deleteUser(user: User): Boolean {
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase
            db.beginTransaction()
            val whereClause = "user_id = ?"
            try {
                db.delete("users", whereClause, arrayOf(user.user_id))
            } catch (e: Exception) {
                db.endTransaction()
                return false
            }
            // Also drops the user's membership rows inside the same transaction.
            val whereClause2 = COLUMN_USER_ID + " = ?"
            try {
                db.delete(TABLE_MEMBERS, whereClause2, arrayOf(user.user_id))
            } catch (e: Exception) {
                db.endTransaction()
                return false
            }
            db.setTransactionSuccessful()
            db.endTransaction()
            return true
        }

        /**
         * The userIdMe value goes in COLUMN_USERME_ID beside the member's id. Returns false for a
         * null list or user id, or when insert reports -1.
         */
        fun addListMembershipForUser(
            listId: String?,
            userId: String?, userIdMe: String
        ): Boolean {
            if (listId == null || userId == null) {
                return false
            }
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase

            val values = ContentValues()
            values.put(COLUMN_LIST_ID, listId)
            values.put(COLUMN_USER_ID, userId)
            values.put(COLUMN_USERME_ID, userIdMe)
            return db.insert(TABLE_MEMBERS, null, values) >= 0
        }

        /**
         * Deletes only the row matching both the list and the user; true does not mean such a row
         * existed.
         */
        fun removeListMembershipForUser(
            listId: String?,
            userId: String?
        ): Boolean {
            if (listId == null || userId == null) {
                return false
            }
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase
            db.beginTransaction()
            val whereClause = (COLUMN_LIST_ID + " = ? AND "
                    + COLUMN_USER_ID + " = ?")
            try {
                db.delete(TABLE_MEMBERS, whereClause, arrayOf(listId, userId))
            } catch (e: Exception) {
                db.endTransaction()
                return false
            }
            db.setTransactionSuccessful()
            db.endTransaction()
            return true
        }

        /**
         * count(*) always yields exactly one row, so moveToFirst and getInt(0) work even with zero
         * matches. A null id is bound as the text "null".
         */
        fun userCountForListSyncID2(listID: String?): Int {
            var count: Int
            val tablename = TABLE_MEMBERS
            val where = COLUMN_LIST_ID + " = ?"
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase
            val selectQuery = "SELECT count(*) from $tablename where $where"
            val cursor = db.rawQuery(selectQuery, arrayOf(listID.toString()))

            cursor.moveToFirst()
            count = cursor.getInt(0)
            if (cursor != null && !cursor.isClosed) cursor.close()
            return count
        }

        /**
         * sync_id only gates the query: a null list or null sync_id returns 0 without touching the
         * database; otherwise rows are matched on list_id.
         */
        fun userCountForListSyncID(list: TodoList?): Int {
            if (list?.sync_id == null) return 0
            var count: Int
            val tablename =
                TABLE_MEMBERS
            val where = COLUMN_LIST_ID + " = ?"
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase
            val selectQuery = "SELECT count(*) from $tablename where $where"
            val cursor = db.rawQuery(selectQuery, arrayOf(list?.list_id.toString()))

            cursor.moveToFirst()
            count = cursor.getInt(0)
            if (cursor != null && !cursor.isClosed) cursor.close()
            return count
        }
        /**
         * Counts rows for one list whose COLUMN_USERME_ID holds userID, the column
         * addListMembershipForUser fills from userIdMe.
         */
        fun userCountMemberForUserID(userID: String?, listID : String?): Int {
            var count: Int
            val tablename = TABLE_MEMBERS
            val where = COLUMN_USERME_ID + " = ?"
            val where2 = " AND " + COLUMN_LIST_ID + " = ?"
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase
            val selectQuery = "SELECT count(*) from $tablename where $where$where2"
            val cursor = db.rawQuery(selectQuery, arrayOf(userID.toString(), listID.toString()))

            cursor.moveToFirst()
            count = cursor.getInt(0)
            if (cursor != null && !cursor.isClosed) cursor.close()
            return count
        }
        /**
         * Total membership rows across all lists; allUsersForList takes 0 as the case where no
         * membership data exists.
         */
        fun existMemberShip(): Int {
            var count: Int
            val tablename = TABLE_MEMBERS
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase
            val selectQuery = "SELECT count(*) from $tablename"
            val cursor = db.rawQuery(selectQuery, null)

            cursor.moveToFirst()
            count = cursor.getInt(0)
            if (cursor != null && !cursor.isClosed) cursor.close()
            return count
        }
        /**
         * Same count as userCountForListSyncID, for a list that cannot be null.
         */
        fun userCountForList(list: TodoList): Int {
            if (list.sync_id == null) return 0
            var count: Int
            val tablename = TABLE_MEMBERS
            val where = COLUMN_LIST_ID + " = ?"
            val dbHelper = DatabaseHelper.getInstance()
            val db = dbHelper.writableDatabase
            val selectQuery = "SELECT count(*) from $tablename where $where"
            val cursor = db.rawQuery(selectQuery, arrayOf(list.list_id.toString()))

            cursor.moveToFirst()
            count = cursor.getInt(0)
            if (cursor != null && !cursor.isClosed) cursor.close()
            return count
        }

        /**
         * Empties users and memberships on the caller's database without a transaction, so if the
         * second delete throws the first stays applied. It always returns true.
         */
        fun removeAllSyncIds(db: SQLiteDatabase): Boolean {
            db.delete("users", null, null)
            db.delete(TABLE_MEMBERS, null, null)
            return true
        }

        /**
         * Same deletes as removeAllSyncIds, but a null database returns false and deletes nothing.
         */
        fun removeAllUsersAndMemberships(db: SQLiteDatabase?): Boolean {
            if (db == null) {
                return false
            }
            db.delete("users", null, null)
            db.delete(TABLE_MEMBERS, null, null)
            return true
        }

        /**
         * Clears users only; membership rows remain and still hold the removed user ids.
         */
        fun removeAllUsers(db: SQLiteDatabase?): Boolean {
            if (db == null) {
                return false
            }
            db.delete("users", null, null)
            return true
        }
    }
}
