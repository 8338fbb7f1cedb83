/*
 * Holds the names of the taskitos SQLite table, its columns and its two indexes, plus the SQL that
 * builds them. onCreate creates the table, then an index on completion_date and one on parent_id.
 * onUpgrade drops the table and both indexes and then calls onCreate, so every stored row is lost
 * on upgrade. TASKITO_TABLE_COLUMNS gives the same nine columns as one comma-separated string.
 */
package com.wellerix.todopro.data.local.table;

import android.database.sqlite.SQLiteDatabase;

public class TaskitoTable {
    public static final String TABLE_TASKITOS = "taskitos";
    public static final String TABLE_TASKITOS_PARENT_ID_INDEX = "taskitos_parent_id_index";
    public static final String TABLE_TASKITOS_COMPLETION_DATE_INDEX = "taskitos_completion_date_index";

    public static final String COLUMN_TASKITO_ID = "taskito_id";
    public static final String COLUMN_PARENT_ID = "parent_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COMPLETION_DATE = "completion_date";
    public static final String COLUMN_MOD_DATE = "mod_date";
    public static final String COLUMN_DELETED = "deleted";
    public static final String COLUMN_SORT_ORDER = "sort_order";
    public static final String COLUMN_SYNC_ID = "sync_id";
    /**
     * The Java name and the SQL column name differ; SQL must use the value dirty, which is stored
     * as a NOT NULL integer.
     */
    public static final String COLUMN_PUSH_TO_SERVER = "dirty";

    // Database creation SQL statement
    private static final String CREATE_TASKITO_TABLE =
            "create table "
                    + TABLE_TASKITOS
                    + "("
                    + COLUMN_TASKITO_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_PARENT_ID + " TEXT,"
                    + COLUMN_NAME + " TEXT NOT NULL, "
                    + COLUMN_COMPLETION_DATE + " DOUBLE NOT NULL,"
                    + COLUMN_MOD_DATE + " DOUBLE NOT NULL,"
                    + COLUMN_DELETED + " INTEGER NOT NULL,"
                    + COLUMN_SORT_ORDER + " INTEGER NOT NULL,"
                    + COLUMN_SYNC_ID + " TEXT,"
                    + COLUMN_PUSH_TO_SERVER + " INTEGER NOT NULL"
                    + ");";



    private static final String CREATE_COMPLETED_TASK_INDEX = "CREATE INDEX " + TABLE_TASKITOS_COMPLETION_DATE_INDEX
            + " ON " + TABLE_TASKITOS + "(" + COLUMN_COMPLETION_DATE + ");";

    private static final String CREATE_PARENT_ID_INDEX = "CREATE INDEX " + TABLE_TASKITOS_PARENT_ID_INDEX
            + " ON " + TABLE_TASKITOS + "(" + COLUMN_PARENT_ID + ");";


    /**
     * The order here differs from the create statement: dirty and sync_id come before sort_order,
     * which is last, so anything that maps these columns by position must follow this order.
     */
    public static final String TASKITO_TABLE_COLUMNS = COLUMN_TASKITO_ID + "," +
            COLUMN_PARENT_ID + "," +
            COLUMN_NAME + "," +
            COLUMN_COMPLETION_DATE + "," +
            COLUMN_MOD_DATE + "," +
            COLUMN_DELETED + "," +
            COLUMN_PUSH_TO_SERVER + "," +
            COLUMN_SYNC_ID + "," +
            COLUMN_SORT_ORDER;

    /**
     * Both indexes are built on the table, so the table must be created before either of them.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TASKITO_TABLE);
        database.execSQL(CREATE_COMPLETED_TASK_INDEX);
        database.execSQL(CREATE_PARENT_ID_INDEX);
    }

    /**
     * Dropping a table in SQLite also removes its indexes, so the two index drops find nothing
     * after the first statement; IF EXISTS keeps them from failing.
     */
    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKITOS);
        database.execSQL("DROP INDEX IF EXISTS " + TABLE_TASKITOS_COMPLETION_DATE_INDEX);
        database.execSQL("DROP INDEX IF EXISTS " + TABLE_TASKITOS_PARENT_ID_INDEX);
        onCreate(database);
    }
}
