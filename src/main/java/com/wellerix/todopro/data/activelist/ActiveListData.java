package com.wellerix.todopro.data.activelist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Process-wide singleton over one SQLite file holding the names of active lists; the connection is
 * opened lazily and reused until close().
 */
public class ActiveListData implements Closeable {
    private static final String DATABASE_NAME = "active_data.db";
    private static final int DATABASE_VERSION = 1;
    private static ActiveListData instance = null;
    public static final String AL_TABLE = "activelst_table";
    // ------------------ Columns ----------------------------
    // ------------------ NEW ID ----------------------------
    public static final String COLUMN_IDPK = "_id";
    // ------------------ ACTIVE LIST ID ----------------------------
    public static final String COLUMN_ID = "al_id";
    // ------------------ ACTIVE LIST NAME----------------------------
    public static final String COLUMN_NAME = "name";
//CONNECTION TO DB
    public static ActiveListData instance(Context context) {
        // Not synchronized, so two threads calling this at the same time for the first time can
        // each build an instance.
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton never
            // holds on to an Activity.
            Context appContext = context.getApplicationContext();
            instance = new ActiveListData(appContext);
        }
        return instance;
    }
    private Context context;
    private SQLiteDatabase db;
    private ActiveListData(Context context) {
        this.context = context;
    }
//CLOSE SQLLITE CONNECTION
    @Override
    public void close() throws IOException {
        if (db != null) {
            db.close();
            // Cleared so the next getDb() reopens the database instead of using a closed handle.
            db = null;
        }
    }
//SQLLITE CONNECTION
    public SQLiteDatabase getDb() {
        if (db == null) {
            SQLiteOpenHelper factory = new DbQuizOpenHelper(
                    context, DATABASE_NAME, null, DATABASE_VERSION);
            try {
                // If the database cannot be opened for writing, a read-only handle is used
                // instead, and any later insert or delete on it throws.
                db = factory.getWritableDatabase();
            } catch (SQLiteException ex) {
                db = factory.getReadableDatabase();
            }
        }
        return db;
    }

    public void deleteByActiveLstData(String name) {
        try {
            getDb().beginTransaction();
            // Every row with this name is removed, so duplicates go together; exceptions are
            // printed and swallowed.
            getDb().delete(AL_TABLE, COLUMN_NAME + " == ?", new String[]{name});
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
//Clear  ACTIVE LIST
    public int clearActiveList(){
        getDb().beginTransaction();
        // Returns the number of rows deleted, 0 when the table is already empty.
        int n= getDb().delete(AL_TABLE, null, null);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
return n;
    }
    public ArrayList<ActiveLstBean> getCurrentActiveList() {
        ArrayList<ActiveLstBean> toReturn = new ArrayList<ActiveLstBean>();

        // Returns an empty list when the table has no rows.
        Cursor cursor = getDb().rawQuery("SELECT * FROM " + AL_TABLE + " ", null);

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    ActiveLstBean model = cursor2Data(cursor);
                    toReturn.add(model);
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return toReturn;

    }
//CHECK WHETHER A LIST WITH THIS NAME IS STORED
    public boolean containsActiveList(String id) {
        boolean returnValue = false;
        // The name is passed as a bound argument, not concatenated into the SQL.
        Cursor cursor = getDb().rawQuery("SELECT * FROM " + AL_TABLE + " where " + COLUMN_NAME + "=?", new String[]{String.valueOf(id)});

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                returnValue = true;
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }

        return returnValue;
    }

    /**
     * Columns are matched by name, so the SELECT * column order does not matter; al_id stays null
     * when the row was inserted without it.
     */
    private ActiveLstBean cursor2Data(Cursor cursor) {
        ActiveLstBean toReturn = new ActiveLstBean();

        int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            String colName = cursor.getColumnName(i);
            if (COLUMN_ID.equals(colName)) {
                toReturn.setId(cursor.getString(i));
            } else if (COLUMN_NAME.equals(colName)) {
                toReturn.setName(cursor.getString(i));
            }
        }

        return toReturn;
    }
//TOGGLE ACTIVE LIST: STORE IT IF ABSENT, REMOVE IT IF PRESENT
    public void setCurrentActiveList(String name) {

        // Toggle: calling this twice with the same name leaves the table unchanged.
        if (!containsActiveList(name)) {
            ActiveLstBean model = new ActiveLstBean();
            model.setName(name);

            getDb().beginTransaction();

            ContentValues initialValues = new ContentValues();
            initialValues.put(COLUMN_NAME, model.getName());

            // Only the name is stored; al_id is left NULL and _id is assigned by AUTOINCREMENT.
            getDb().insert(AL_TABLE, null, initialValues);
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } else {
            deleteByActiveLstData(name);
        }
    }

//CONNECTION TO TABLE DATA
    private static class DbQuizOpenHelper extends SQLiteOpenHelper {
        private Context context;

        public DbQuizOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + AL_TABLE + "(" + COLUMN_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ID + " INTEGER, " + COLUMN_NAME + " TEXT" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and all stored list names with it.
            db.execSQL("DROP TABLE IF EXISTS " + AL_TABLE);
            onCreate(db);
        }
    }
}
