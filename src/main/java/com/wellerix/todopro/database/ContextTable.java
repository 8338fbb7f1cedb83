package com.wellerix.todopro.database;

import android.database.sqlite.SQLiteDatabase;

public class ContextTable {

	public final static String TABLE_CONTEXTS = "contexts";

	public static final String COLUMN_CONTEXT_ID = "context_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_MOD_DATE = "mod_date";
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_DIRTY = "dirty";
	public static final String COLUMN_SYNC_ID = "sync_id";

	/**
	 * Only sync_id may be null, so inserts must supply name, mod_date, deleted and dirty.
	 */
	private static final String CREATE_CONTEXT_TABLE = "create " + "table "
			+ TABLE_CONTEXTS + "(" + "" + COLUMN_CONTEXT_ID
			+ " TEXT PRIMARY KEY, " + COLUMN_NAME + " TEXT NOT NULL,"
			+ COLUMN_MOD_DATE + " DOUBLE NOT NULL," + COLUMN_DELETED
			+ " INTEGER NOT NULL," + COLUMN_DIRTY + " INTEGER NOT NULL,"
			+ COLUMN_SYNC_ID + " TEXT" + ");";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CONTEXT_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if (oldVersion < TodoDBHelper.DATABASE_VERSION_8) {
			// Dropping discards every stored context row before the fresh, empty table is made.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTEXTS);
			onCreate(db);
		}
	}

}
