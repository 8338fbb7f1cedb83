package com.wellerix.todopro.database;

import android.database.sqlite.SQLiteDatabase;

public class ListMembershipTable {
	
	public final static String TABLE_LIST_MEMBERHIPS = "list_memberships";

	public final static String COLUMN_USER_ID = "user_id";
	public final static String COLUMN_LIST_ID = "list_id";
	
	/**
	 * The composite key lets a user belong to many lists and a list have many users, but rejects a
	 * repeated pair.
	 */
	private final static String CREATE_LIST_MEMBERSHIP_TABLE = "create table " + TABLE_LIST_MEMBERHIPS + "(" +
			COLUMN_USER_ID + " TEXT, " +
			COLUMN_LIST_ID + " TEXT, " +
			"PRIMARY KEY(" + COLUMN_USER_ID + ", " + COLUMN_LIST_ID + ")" +
			");";
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_LIST_MEMBERSHIP_TABLE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < TodoDBHelper.DATABASE_VERSION_8) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIST_MEMBERHIPS);
			onCreate(db);
		}
	}
	
}
