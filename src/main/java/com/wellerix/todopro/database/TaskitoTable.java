package com.wellerix.todopro.database;

import android.database.sqlite.SQLiteDatabase;

public class TaskitoTable {

	public final static String TABLE_TASKITOS = "taskitos";
	public final static String TABLE_TASKITOS_COMPLETION_DATE_INDEX = "taskitos_completion_date_index";
	public final static String TABLE_TASKITOS_PARENT_ID_INDEX = "taskitos_parent_id_index";

	public static final String COLUMN_TASKITO_ID = "taskito_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_PARENT_ID = "parent_id";
	public static final String COLUMN_COMPLETION_DATE = "completion_date";
	public static final String COLUMN_MOD_DATE = "mod_date";
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_DIRTY = "dirty";
	public static final String COLUMN_SORT_ORDER = "sort_order";
	public static final String COLUMN_SYNC_ID = "sync_id";

	/**
	 * Names all nine columns, but not in the CREATE order: dirty, sync_id and sort_order come last
	 * in reverse, so code pairing values with this list by position must follow this order, not
	 * the table's.
	 */
	public static final String TASKITO_TABLE_COLUMNS =
			COLUMN_TASKITO_ID + "," +
			COLUMN_PARENT_ID + "," +
			COLUMN_NAME + "," +
			COLUMN_COMPLETION_DATE + "," +
			COLUMN_MOD_DATE + "," +
			COLUMN_DELETED + "," +
			COLUMN_DIRTY + "," +
			COLUMN_SYNC_ID + "," +
			COLUMN_SORT_ORDER;
			
	/**
	 * parent_id and sync_id are the only columns besides the key that may be null.
	 */
	private static final String CREATE_TASKITO_TABLE =
			"create " +
			"table " + TABLE_TASKITOS + "(" +
			COLUMN_TASKITO_ID + " TEXT PRIMARY KEY, " +
			COLUMN_PARENT_ID + " TEXT," +
			COLUMN_NAME + " TEXT NOT NULL, " +
			COLUMN_COMPLETION_DATE + " DOUBLE NOT NULL," +
			COLUMN_MOD_DATE + " DOUBLE NOT NULL," +
			COLUMN_DELETED + " INTEGER NOT NULL," +
			COLUMN_SORT_ORDER + " INTEGER NOT NULL," +
			COLUMN_SYNC_ID + " TEXT," +
			COLUMN_DIRTY + " INTEGER NOT NULL" +
			");";
	
	/**
	 * Shares its constant name with a TaskTable field, but both are private, so they do not clash.
	 */
	private static final String CREATE_COMPLETED_TASK_INDEX = "CREATE INDEX " + 
			TABLE_TASKITOS_COMPLETION_DATE_INDEX + " ON " + TABLE_TASKITOS + "(" + COLUMN_COMPLETION_DATE + ");";
	private static final String CREATE_PARENT_ID_INDEX = "CREATE INDEX " + 
			TABLE_TASKITOS_PARENT_ID_INDEX + " ON " + TABLE_TASKITOS + "(" + COLUMN_PARENT_ID + ");";
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TASKITO_TABLE);
		db.execSQL(CREATE_COMPLETED_TASK_INDEX);
		db.execSQL(CREATE_PARENT_ID_INDEX);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < TodoDBHelper.DATABASE_VERSION_8) {
			// All taskito rows are discarded; SQLite drops the two indexes with the table, leaving
			// the following drops as IF EXISTS no-ops.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKITOS);
			db.execSQL("DROP INDEX IF EXISTS " + TABLE_TASKITOS_COMPLETION_DATE_INDEX);
			db.execSQL("DROP INDEX IF EXISTS " + TABLE_TASKITOS_PARENT_ID_INDEX);
			onCreate(db);
		}
	}
	
}
