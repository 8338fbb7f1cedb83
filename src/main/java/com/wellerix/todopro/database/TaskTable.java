package com.wellerix.todopro.database;

import android.database.sqlite.SQLiteDatabase;

import com.wellerix.todopro.sync.TDOService;

public class TaskTable {

	public final static String TABLE_TASKS = "tasks";
	public final static String TABLE_TASKS_COMPLETION_DATE_INDEX = "tasks_completion_date_index";
	public final static String TABLE_TASKS_DUE_DATE_INDEX = "tasks_due_date_index";
	public final static String TABLE_TASKS_START_DATE_INDEX = "tasks_start_date_index";
	public final static String TABLE_TASKS_LIST_ID_INDEX = "tasks_list_id_index";
	public final static String TABLE_TASKS_PARENT_ID_INDEX = "tasks_parent_id_index";

	/**
	 * Created by onCreate like the other five indexes, though onUpgrade names no drop for it; it
	 * goes away with the dropped table.
	 */
	public final static String TABLE_TASKS_ASSIGNED_USER_INDEX = "tasks_assigned_user_index";

	public static final String COLUMN_TASK_ID = "task_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_LIST_ID = "list_id";
	public static final String COLUMN_DUE_DATE = "due_date";
	public static final String COLUMN_START_DATE = "start_date";
	public static final String COLUMN_COMPLETION_DATE = "completion_date";
	public static final String COLUMN_PRIORITY = "priority";
	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_MOD_DATE = "mod_date";
	public static final String COLUMN_DELETED = "deleted";
	public static final String COLUMN_DIRTY = "dirty";
	public static final String COLUMN_SYNC_ID = "sync_id";
	public static final String COLUMN_RECURRENCE = "recurrence";
	public static final String COLUMN_ADVANCED_RECURRENCE = "advanced_recurrence";
	public static final String COLUMN_CONTEXT_ID = "context_id";
	public static final String COLUMN_TAGS = "tags";
	public static final String COLUMN_FLAGS = "flags";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_TYPE_DATA = "type_data";
	public static final String COLUMN_PARENT_ID = "parent_id";
	public static final String COLUMN_SORT_ORDER = "sort_order";
	public static final String COLUMN_PROJECT_DUE_DATE = "project_due_date";
	/**
	 * The stored name reads project_start_duedate, so SQL must use this constant rather than a
	 * name inferred from it.
	 */
	public static final String COLUMN_PROJECT_START_DATE = "project_start_duedate";
	public static final String COLUMN_PROJECT_PRIORITY = "project_priority";
	public static final String COLUMN_PROJECT_STARRED = "project_starred";
	public static final String COLUMN_CHILD_COUNT = "child_count";
	public static final String COLUMN_TIME_ZONE_OFFSET = "time_zone_offset";
	public static final String COLUMN_START_DATE_TIME_ZONE_OFFSET = "start_date_time_zone_offset";
	public static final String COLUMN_STARRED = "starred";
	public static final String COLUMN_LOCATION_ALERT = "location_alert";
	public static final String COLUMN_ASSIGNED_USER_ID = "assigned_user_id";
	public static final String COLUMN_COMMENT_COUNT = "comment_count";
	
	/**
	 * Lists all 32 columns in the same order as CREATE_TASK_TABLE, with no trailing comma, so it
	 * fits directly into a SELECT or INSERT column list; a column added to the table is absent
	 * here unless added to this string too.
	 */
	public static final String TASK_TABLE_COLUMNS =
			COLUMN_TASK_ID + "," +
			COLUMN_LIST_ID + "," +
			COLUMN_NAME + "," +
			COLUMN_DUE_DATE + "," +
			COLUMN_COMPLETION_DATE + "," +
			COLUMN_PRIORITY + "," +
			COLUMN_NOTE + "," +
			COLUMN_MOD_DATE + "," +
			COLUMN_DELETED + "," +
			COLUMN_DIRTY + "," +
			COLUMN_SYNC_ID + "," +
			COLUMN_START_DATE + "," +
			COLUMN_RECURRENCE + "," +
			COLUMN_ADVANCED_RECURRENCE + "," +
			COLUMN_CONTEXT_ID + "," +
			COLUMN_TAGS + "," +
			COLUMN_FLAGS + "," +
			COLUMN_TYPE + "," +
			COLUMN_TYPE_DATA + "," +
			COLUMN_PARENT_ID + "," +
			COLUMN_SORT_ORDER + "," +
			COLUMN_PROJECT_DUE_DATE + "," +
			COLUMN_PROJECT_START_DATE + "," +
			COLUMN_PROJECT_PRIORITY + "," +
			COLUMN_PROJECT_STARRED + "," +
			COLUMN_CHILD_COUNT + "," +
			COLUMN_TIME_ZONE_OFFSET + "," +
			COLUMN_START_DATE_TIME_ZONE_OFFSET + "," +
			COLUMN_STARRED + "," +
			COLUMN_LOCATION_ALERT + "," +
			COLUMN_ASSIGNED_USER_ID + "," +
			COLUMN_COMMENT_COUNT;

	/**
	 * Every DOUBLE and INTEGER column is NOT NULL, so a task without a due or start date still
	 * needs a stored number; only TEXT columns other than name lack NOT NULL.
	 */
	private static final String CREATE_TASK_TABLE =
			"create " +
			"table " + TABLE_TASKS + "(" +
			COLUMN_TASK_ID + " TEXT PRIMARY KEY, " +
			COLUMN_LIST_ID + " TEXT, " +
			COLUMN_NAME + " TEXT NOT NULL, " +
			COLUMN_DUE_DATE + " DOUBLE NOT NULL, " +
			COLUMN_COMPLETION_DATE + " DOUBLE NOT NULL," +
			COLUMN_PRIORITY + " INTEGER NOT NULL," +
			COLUMN_NOTE + " TEXT," +
			COLUMN_MOD_DATE + " DOUBLE NOT NULL," +
			COLUMN_DELETED + " INTEGER NOT NULL," +
			COLUMN_DIRTY + " INTEGER NOT NULL," +
			COLUMN_SYNC_ID + " TEXT," +
			COLUMN_START_DATE + " DOUBLE NOT NULL," +
			COLUMN_RECURRENCE + " INTEGER NOT NULL," +
			COLUMN_ADVANCED_RECURRENCE + " TEXT," +
			COLUMN_CONTEXT_ID + " TEXT," +
			COLUMN_TAGS + " TEXT," +
			COLUMN_FLAGS + " INTEGER NOT NULL," +
			COLUMN_TYPE + " INTEGER NOT NULL," +
			COLUMN_TYPE_DATA + " TEXT," +
			COLUMN_PARENT_ID + " TEXT," +
			COLUMN_SORT_ORDER + " INTEGER NOT NULL," +
			COLUMN_PROJECT_DUE_DATE + " DOUBLE NOT NULL, " +
			COLUMN_PROJECT_START_DATE + " DOUBLE NOT NULL, " +
			COLUMN_PROJECT_PRIORITY + " INTEGER NOT NULL," +
			COLUMN_PROJECT_STARRED + " INTEGER NOT NULL," +
			COLUMN_CHILD_COUNT + " INTEGER NOT NULL," +
			COLUMN_TIME_ZONE_OFFSET + " INTEGER NOT NULL," +
			COLUMN_START_DATE_TIME_ZONE_OFFSET + " INTEGER NOT NULL," +
			COLUMN_STARRED + " INTEGER NOT NULL," +
			COLUMN_LOCATION_ALERT + " TEXT," +
			COLUMN_ASSIGNED_USER_ID + " TEXT," +
			COLUMN_COMMENT_COUNT + " INTEGER NOT NULL" +
			");";
	
	/**
	 * Each index covers one column, so it helps queries that filter or order by that single
	 * column.
	 */
	private static final String CREATE_COMPLETED_TASK_INDEX = "CREATE INDEX " + TABLE_TASKS_COMPLETION_DATE_INDEX +
			" ON " + TABLE_TASKS + "(" + COLUMN_COMPLETION_DATE + ");";
	private static final String CREATE_DUE_DATE_INDEX = "CREATE INDEX " + TABLE_TASKS_DUE_DATE_INDEX +
			" ON " + TABLE_TASKS + "(" + COLUMN_DUE_DATE + ");";
	private static final String CREATE_START_DATE_TASK_INDEX = "CREATE INDEX " + TABLE_TASKS_START_DATE_INDEX +
			" ON " + TABLE_TASKS + "(" + COLUMN_START_DATE + ");";
	/**
	 * The list_id and parent_id indexes speed finding the rows with a given list or parent id.
	 */
	private static final String CREATE_LIST_ID_INDEX =
			"CREATE INDEX " + TABLE_TASKS_LIST_ID_INDEX + " ON " + TABLE_TASKS + "(" + COLUMN_LIST_ID + ");";
	private static final String CREATE_PARENT_ID_INDEX =
			"CREATE INDEX " + TABLE_TASKS_PARENT_ID_INDEX + " ON " + TABLE_TASKS + "(" + COLUMN_PARENT_ID + ");";
	private static final String CREATE_ASSIGNED_USER_INDEX =
			"CREATE INDEX " + TABLE_TASKS_ASSIGNED_USER_INDEX + " ON " + TABLE_TASKS + "(" + COLUMN_ASSIGNED_USER_ID + ");";

	/**
	 * The indexes name the tasks table, so it must be created first; a failing statement throws
	 * and stops the remaining ones.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TASK_TABLE);
		db.execSQL(CREATE_COMPLETED_TASK_INDEX);
		db.execSQL(CREATE_DUE_DATE_INDEX);
		db.execSQL(CREATE_START_DATE_TASK_INDEX);
		db.execSQL(CREATE_LIST_ID_INDEX);
		db.execSQL(CREATE_PARENT_ID_INDEX);
		db.execSQL(CREATE_ASSIGNED_USER_INDEX);
	}

	/**
	 * The branches are exclusive: an old version below DATABASE_VERSION_8 takes only the rebuild,
	 * whose new table already declares comment_count; one at least DATABASE_VERSION_8 but below
	 * DATABASE_VERSION_9 takes only the ALTER; anything higher changes nothing.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < TodoDBHelper.DATABASE_VERSION_8) {
			// Dropping the table deletes every stored task.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
			// These named index drops find nothing after the table drop, since SQLite removes a
			// table's indexes with it, and IF EXISTS stops them failing.
			db.execSQL("DROP INDEX IF EXISTS " + TABLE_TASKS_COMPLETION_DATE_INDEX);
			db.execSQL("DROP INDEX IF EXISTS " + TABLE_TASKS_DUE_DATE_INDEX);
			db.execSQL("DROP INDEX IF EXISTS " + TABLE_TASKS_START_DATE_INDEX);
			db.execSQL("DROP INDEX IF EXISTS " + TABLE_TASKS_LIST_ID_INDEX);
			db.execSQL("DROP INDEX IF EXISTS " + TABLE_TASKS_PARENT_ID_INDEX);

			// Rebuilds the table and all six indexes, including the assigned-user index not
			// dropped by name above.
			onCreate(db);
			
			// the table was recreated empty, so clear all sync stamps
			TDOService.sharedInstance().removeSyncStamps();
		}
		else if (oldVersion < TodoDBHelper.DATABASE_VERSION_9) {
			// SQLite only allows adding a NOT NULL column with a non-null default, so existing
			// rows get a comment_count of 0.
			String sql = "ALTER TABLE " + TABLE_TASKS + " ADD COLUMN " + COLUMN_COMMENT_COUNT + " INTEGER NOT NULL DEFAULT 0";
			db.execSQL(sql);
		}
	}
}
