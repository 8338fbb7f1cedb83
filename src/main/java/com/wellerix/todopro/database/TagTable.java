package com.wellerix.todopro.database;

import android.database.sqlite.SQLiteDatabase;

import com.wellerix.todopro.sync.TDOService;

public class TagTable {
	
	public final static String TABLE_TAGS = "tags";
	public final static String TABLE_TAG_ASSOCIATIONS = "tag_associations";
	public final static String TABLE_TASKS_TAG_NAME_INDEX = "tag_name_index";
	
	public final static String COLUMN_TAG_ID = "tag_id";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_TASK_ID = "task_id";
	
	private final static String CREATE_TAG_TABLE = "create " + "table " + TABLE_TAGS + "(" +
			"" + COLUMN_TAG_ID + " TEXT PRIMARY KEY, " + 
			COLUMN_NAME + " TEXT NOT NULL" +
			");";
	
	/**
	 * The composite key allows many tags per task and many tasks per tag, with no duplicate pair.
	 */
	private final static String CREATE_TAG_ASSOCIATIONS_TABLE = "create table " + TABLE_TAG_ASSOCIATIONS + "(" +
			COLUMN_TAG_ID + " TEXT, " +
			COLUMN_TASK_ID + " TEXT, " +
			" PRIMARY KEY(" + COLUMN_TAG_ID + ", " + COLUMN_TASK_ID + ")" +
			");";
	
	private final static String CREATE_TAG_NAME_INDEX =
			"CREATE INDEX " + TABLE_TASKS_TAG_NAME_INDEX + " ON " + TABLE_TAGS + "(" + COLUMN_NAME + ");";
	
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TAG_TABLE);
		db.execSQL(CREATE_TAG_ASSOCIATIONS_TABLE);
		db.execSQL(CREATE_TAG_NAME_INDEX);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < TodoDBHelper.DATABASE_VERSION_10) //create the tag tables and rebuild them from all tasks
		{
			onCreate(db);
			// Only a flag is set here; the new tables stay empty until TDOService acts on it.
			TDOService.sharedInstance().processAllTags = true;
		}
	}

}
