/*
 * Keeps a small, separate SQLite database, update_old_data.db, with one table of integer id and
 * text name pairs, reached through a shared instance. getDb opens it lazily through a private open
 * helper whose onCreate builds the table, and every reading or writing method goes through getDb.
 * close releases the connection, so the next call reopens it. Callers record an id with
 * setExistParam, check for it with containsParamData, rename or delete entries, read them all, or
 * clear the table.
 */
package com.wellerix.todopro.data.todo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class UpdateOldDatabase implements Closeable {

    private static UpdateOldDatabase instance;
    /**
     * Open connection; it is null before the first getDb and after close.
     */
    private SQLiteDatabase db;
    private Context context;

    public static UpdateOldDatabase instance(Context context) {
        if (instance == null) {
            instance = new UpdateOldDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private UpdateOldDatabase(Context context) {
        this.context = context;
    }

    @Override
    public void close() throws IOException {
        // Nulls the field after closing, so the next getDb builds a new helper and reopens the
        // file instead of reusing a closed connection.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public SQLiteDatabase getDb() {
        if (db == null) {
            // Opens update_old_data.db at version 1; on the first open, the helper's onCreate
            // builds param_table.
            DbQuizOpenHelper todoDatabaseHelper = new DbQuizOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);

            try {
                db = todoDatabaseHelper.getWritableDatabase();
            } catch (SQLiteException ex) {
                db = todoDatabaseHelper.getReadableDatabase();
            }
        }

        return db;
    }

    /***
     * 	update param data
     *
     */
    public void updateParamData(String currentId,String nextId)
    {
        try {
            getDb().beginTransaction();
            try {
                ContentValues updateData = new ContentValues();
                updateData.put(COLUMN_NAME, nextId);

                // Sets up_name to nextId on every row whose up_id equals currentId. db is non-null
                // here because getDb() above has already assigned it. With no matching row nothing
                // changes and the transaction still commits.
                db.update(UP_TABLE, updateData, COLUMN_ID+" == ?", new String[]{ currentId });
                getDb().setTransactionSuccessful();
            } finally {
                // endTransaction runs on success and on failure, so the shared connection is
                // never left inside an open transaction.
                getDb().endTransaction();
            }
        } catch (Exception e) {
            // Any failure is only printed, and the caller gets no signal of it.
            System.out.println(e.getMessage());
        }
    }

    /***
     * 	delete param data by name
     *
     */
    public void deleteByParamData(String nextId)
    {
        try {
            getDb().beginTransaction();
            try {
                // Removes every row whose up_name equals nextId, so entries with a duplicate name
                // all go in one call.
                db.delete(UP_TABLE, COLUMN_NAME+" == ?", new String[]{ nextId });
                getDb().setTransactionSuccessful();
            } finally {
                getDb().endTransaction();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /***
     *  clear all data for param table
     */
    public int clearParamTable()
    {
        getDb().beginTransaction();
        // A null where clause deletes all rows and returns how many were removed, for example 3
        // for a table holding three entries. Exceptions here propagate to the caller.
        int rowcounts = getDb().delete(UP_TABLE, null, null);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();

        return rowcounts;
    }


    /***
     *  get all param data
     */
    public ArrayList<UpdateBean> getCurrentPatamData()
    {
        ArrayList<UpdateBean> dataList = new ArrayList<UpdateBean>();

        String query = "SELECT * FROM "+ UP_TABLE ;

        Cursor cursor = getDb().rawQuery(query, null);
        // An empty table yields an empty list; otherwise each row becomes one UpdateBean through
        // cursor2Data.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                UpdateBean updateBean = cursor2Data(cursor);
                dataList.add(updateBean);

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }

        return dataList;
    }

    /**
     *	determine whether or not the corresponding ID exists
     *
     */
    public boolean containsParamData(int  extra_id)
    {
        boolean contains = false;

        // extra_id is an int, so it is written into the SQL text directly. Any row with that up_id
        // makes the result true.
        String query = "SELECT * FROM "+UP_TABLE +" where "+COLUMN_ID+"="+extra_id;
        Cursor cursor = getDb().rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            contains = true;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }

        return contains;
    }

    /***
     *  create data bean
     *
     */
    private UpdateBean cursor2Data(Cursor cursor)
    {
        UpdateBean data	  = new UpdateBean();

        // Matches columns by name, so the _id key is ignored. A bean built from a cursor lacking
        // up_id or up_name keeps its default for that field.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String columnName = cursor.getColumnName(i);

            if(COLUMN_ID.equals(columnName)){
                data.setId(cursor.getInt(i));
            }else if(COLUMN_NAME.equals(columnName)){
                data.setName(cursor.getString(i));
            }
        }

        return data;
    }

    /***
     *	create id to local database
     *
     */
    public boolean setExistParam(int  extra_id,String value)
    {
        try {

            // Inserts only when no row has this up_id, so repeated calls with the same id keep the
            // first value.
            if (!containsParamData(extra_id)) {
                UpdateBean data = new UpdateBean();
                data.setId(extra_id);
                data.setName(value);
                getDb().beginTransaction();

                ContentValues paramValues = new ContentValues();
                Date now = new Date();

                paramValues.put(COLUMN_ID, data.getId());
                paramValues.put(COLUMN_NAME, data.getName());

                try {
                    getDb().insert(UP_TABLE, null, paramValues);
                    getDb().setTransactionSuccessful();
                } finally {
                    getDb().endTransaction();
                }

                // Returns false after inserting and true when the id was already stored. It also
                // returns false when an exception is caught below.
                return false;
            }
            else {
                return true;
            }

        } catch (Exception e) {
            System.out.println(e.getMessage());
            return false;
        }
    }


    /*** The Class DbQuizOpenHelper. */
    private static class DbQuizOpenHelper extends SQLiteOpenHelper {

        /*** Instantiates a new db quiz open helper. */
        public DbQuizOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)  {
            super(context, name, factory, version);
            mycontext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

            // _id is the autoincrement key, so the table itself does not stop up_id from
            // repeating; one row per id holds only when rows are added through setExistParam.
            String CREATE_PARAM_TABLE = "CREATE TABLE " + UP_TABLE + "(" +
                    COLUMN_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COLUMN_ID + " INTEGER, " +
                    COLUMN_NAME + " TEXT" +
                    ");";
            sqLiteDatabase.execSQL(CREATE_PARAM_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Dropping and recreating the table discards all stored pairs whenever
            // DATABASE_VERSION is raised.
            db.execSQL("DROP TABLE IF EXISTS " + UP_TABLE);

            onCreate(db);
        }

        /*** The myContext. */
        private Context mycontext;

    }

    /**
     * Raising this value makes the helper run onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "update_old_data.db";
    public static final String UP_TABLE = "param_table";

    //Paramstable Columns names
    public static final String COLUMN_IDPK = "_id";
    public static final String COLUMN_ID = "up_id";
    public static final String COLUMN_NAME = "up_name";
}
