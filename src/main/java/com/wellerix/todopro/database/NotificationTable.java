package com.wellerix.todopro.database;

import android.database.sqlite.SQLiteDatabase;

public class NotificationTable {

	public final static String TABLE_NOTIFICATIONS = "notifications";
	public final static String TABLE_NOTIFICATIONS_TASK_ID_INDEX = "notifications_task_id_index";

	public static final String COLUMN_NOTIFICATION_ID = "notification_id";
	public static final String COLUMN_TASK_ID = "task_id";
	public static final String COLUMN_MOD_DATE = "mod_date"; //stored as double
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_DIRTY = "dirty";
	public static final String COLUMN_SYNC_ID = "sync_id";
	public static final String COLUMN_TRIGGER_DATE = "trigger_date";
	public static final String COLUMN_TRIGGER_OFFSET = "trigger_offset";
	public static final String COLUMN_SOUND_NAME = "sound_name";

	/**
	 * trigger_date and trigger_offset are NOT NULL, so every insert must supply both, along with
	 * dirty, mod_date and deleted.
	 */
	private static final String CREATE_NOTIFICATION_TABLE = 
		"create " +
				"table " + TABLE_NOTIFICATIONS + "(" +
				"" + COLUMN_NOTIFICATION_ID + " TEXT PRIMARY KEY, " + 
				COLUMN_TASK_ID + " TEXT, " +
				COLUMN_DIRTY + " INTEGER NOT NULL, " +
				COLUMN_SYNC_ID + " TEXT, " +
				COLUMN_MOD_DATE + " DOUBLE NOT NULL, " +
				COLUMN_DELETED + " INTEGER NOT NULL, " +
				COLUMN_TRIGGER_DATE + " DOUBLE NOT NULL," +
				COLUMN_TRIGGER_OFFSET + " INTEGER NOT NULL, " + 
				COLUMN_SOUND_NAME + " TEXT" +
				");";

	private static final String CREATE_TASK_ID_INDEX =
		"CREATE INDEX " + TABLE_NOTIFICATIONS_TASK_ID_INDEX + " ON " + TABLE_NOTIFICATIONS + "(" + COLUMN_TASK_ID + ");";
	
	public static void onCreate(SQLiteDatabase db) {
		// The table must exist before the index on it can be created.
		db.execSQL(CREATE_NOTIFICATION_TABLE);
		db.execSQL(CREATE_TASK_ID_INDEX);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < TodoDBHelper.DATABASE_VERSION_8) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
			// SQLite removes a table's indexes when the table is dropped, so this usually finds
			// nothing; IF EXISTS keeps it from failing then.
			db.execSQL("DROP INDEX IF EXISTS " + TABLE_NOTIFICATIONS_TASK_ID_INDEX);
			onCreate(db);
		}
	}
	
}
