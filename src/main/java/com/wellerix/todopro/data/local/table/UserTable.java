/*
 * Defines the users SQLite table, whose text columns are user_id as primary key, a required name,
 * and optional email, owner and img_url. onUpgrade drops the table and calls onCreate, discarding
 * every stored user.
 */
package com.wellerix.todopro.data.local.table;

import android.database.sqlite.SQLiteDatabase;

public class UserTable {
    public static final String TABLE_USERS = "users";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_IMAGE_URL = "img_url";
    /**
     * In the table this column sits between email and img_url, not in the order the constants are
     * declared.
     */
    public static final String COLUMN_OWNER = "owner";

    // Database creation SQL statement
    private static final String CREATE_USER_TABLE = "create table " + TABLE_USERS + "("
            + COLUMN_USER_ID + " TEXT PRIMARY KEY, "
            + COLUMN_NAME + " TEXT NOT NULL,"
            + COLUMN_EMAIL + " TEXT,"
            + COLUMN_OWNER + " TEXT,"
            + COLUMN_IMAGE_URL + " TEXT"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_USER_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        onCreate(database);
    }
}
