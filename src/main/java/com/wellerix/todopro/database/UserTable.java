/*
 * Holds the users table and column names used by the user queries. It creates that table with
 * user_id as the primary key and name as a required column.
 */
package com.wellerix.todopro.database;

import android.database.sqlite.SQLiteDatabase;

public class UserTable {
	  // Database table
	
	  public static final String TABLE_USERS = "users";
	  public static final String COLUMN_USER_ID = "user_id";
	  public static final String COLUMN_NAME = "name";
	  public static final String COLUMN_IMAGE_URL = "img_url";

	  // Database creation SQL statements
	  private static final String CREATE_USER_TABLE = "create table "
	      + TABLE_USERS + "(" + COLUMN_USER_ID
		  + " TEXT PRIMARY KEY, " + COLUMN_NAME
		  + " TEXT NOT NULL," + COLUMN_IMAGE_URL
		  + " TEXT);";

	  public static void onCreate(SQLiteDatabase database) {
		  database.execSQL(CREATE_USER_TABLE);
	  }

	  /**
	   * Databases older than DATABASE_VERSION_8 lose their users rows and get an empty table.
	   * Later versions are left untouched.
	   */
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	    if (oldVersion < TodoDBHelper.DATABASE_VERSION_8) {
	      database.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
	      onCreate(database);
	    }
	  }
}
