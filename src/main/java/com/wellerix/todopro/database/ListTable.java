package com.wellerix.todopro.database;

import android.database.sqlite.SQLiteDatabase;

public class ListTable {

	public final static String TABLE_LISTS = "lists";
	
	public static final String COLUMN_LIST_ID = "list_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_MOD_DATE = "mod_date"; //stored as double
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_DIRTY = "dirty";
	public static final String COLUMN_SYNC_ID = "sync_id";
	public static final String COLUMN_COLOR = "color";
	
	
	/**
	 * list_id is the text primary key; sync_id and color may be null, while name, mod_date,
	 * deleted and dirty must be set on every insert.
	 */
	private static final String CREATE_LIST_TABLE = 
		"create " +
		"table " + TABLE_LISTS + "(" +
		"" + COLUMN_LIST_ID + " TEXT PRIMARY KEY, " + 
		COLUMN_NAME + " TEXT NOT NULL," +
		COLUMN_MOD_DATE + " DOUBLE NOT NULL," +
		COLUMN_DELETED + " INTEGER NOT NULL," +
		COLUMN_DIRTY + " INTEGER NOT NULL," +
		COLUMN_SYNC_ID + " TEXT," +
		COLUMN_COLOR + " TEXT" +
		");";
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_LIST_TABLE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < TodoDBHelper.DATABASE_VERSION_8) {
			// Existing list rows are lost here; old versions from DATABASE_VERSION_8 on skip this
			// branch.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTS);
			onCreate(db);
		}
	}
	
}
