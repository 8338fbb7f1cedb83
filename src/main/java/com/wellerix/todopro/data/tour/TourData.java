/*
 * Keeps one local SQLite table of tour rows, each with a tour id, a state and a description, and
 * maps them to and from TourBean objects. A single shared object, obtained through instance(),
 * opens the database through the nested open helper on the first getDb() call and keeps that
 * handle until close(). Reads run raw SELECTs and turn each cursor row into a bean through
 * cursor2Data. Writes either insert a whole list of beans in one transaction or insert a single
 * row that holds only a description.
 */
package com.wellerix.todopro.data.tour;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class TourData implements Closeable {


    private static final String DATABASE_NAME = "tour_data.db";
    /**
     * Raising this value makes the helper run onUpgrade, which drops and recreates the table and
     * so loses every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TOUR_TABLE = "tour_table";

    /**
     * Auto-increment row key created in onCreate; cursor2Data never copies it into a bean.
     */
    public static final String COLUMN_IDPK = "_id";
    public static final String COLUMN_ID = "tour_id";
    public static final String COLUMN_STATE = "tour_state";
    public static final String COLUMN_NAME = "description";

    private SQLiteDatabase db;
    private Context context;
    private static TourData instance;

    /**
     * Keeps the application context of the first caller, so every later call gets the same object
     * whatever context it passes.
     */
    public static TourData instance (Context context){
        if(instance == null)
            instance = new TourData(context.getApplicationContext());
        return instance;
    }

    private TourData(Context context){
        this.context = context;
    }

    /**
     * Clearing the cached handle makes a later getDb() open the database again instead of
     * returning the closed one.
     */
    public void close() throws IOException {
        if (this.db !=null){
            this.db.close();
            this.db = null;
        }
    }

    /**
     * Opens the database on first use and caches it for all later calls; if opening for writing
     * throws SQLiteException, it retries with getReadableDatabase.
     */
    public SQLiteDatabase getDb()
    {

        if (null == db){
            DbQuizOpenHelper dbmanager = new DbQuizOpenHelper(this.context,
                    DATABASE_NAME, null, DATABASE_VERSION);

            try {
                db = dbmanager.getWritableDatabase();
            } catch (SQLiteException ex) {
                db = dbmanager.getReadableDatabase();
            }
        }
        return db;
    }

    /**
     * Deletes every row inside a transaction and returns how many were removed, which is 0 on an
     * empty table.
     */
    public int clearLog(){
        getDb().beginTransaction();
        int ret = getDb().delete(TOUR_TABLE, null, null);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
        return ret;
    }

    public ArrayList<TourBean> getTourDataFilter(String type){
        ArrayList<TourBean> res = new ArrayList<TourBean>();
        // The value is bound as a parameter and compared with the description column, so only
        // exact matches come back; String.valueOf turns a null type into the text null.
        Cursor c = getDb().rawQuery("SELECT * FROM "+TOUR_TABLE + " where "+COLUMN_NAME+"=?", new String[]{String.valueOf(type)});
        // An empty result skips the loop and yields an empty list, and the cursor is still closed
        // below.
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do{
                    res.add(cursor2Data(c));
                }while(c.moveToNext());
            }

        }
        if (c != null && !c.isClosed()) {
            c.deactivate();
            c.close();

        }
        return res;
    }

    public ArrayList<TourBean> getTourData() {
        ArrayList<TourBean> res = new ArrayList<TourBean>();
        Cursor c = getDb().rawQuery("SELECT * FROM "+TOUR_TABLE +" ", null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do{
                    res.add(cursor2Data(c));
                }while(c.moveToNext());
            }

        }
        if (c != null && !c.isClosed()) {
            c.deactivate();
            c.close();

        }
        return res;
    }


    /**
     * Matches columns by name rather than position, so SELECT * works whatever the column order;
     * _id and unknown columns are skipped, and getString returns the stored integer tour_id as
     * text.
     */
    private TourBean cursor2Data(Cursor c){
        TourBean data = new TourBean();
        String sCol;
        try {
            for (int i = 0; i < c.getColumnCount(); ++i) {
                sCol = c.getColumnName(i);
                if (COLUMN_ID.equals(sCol)) {
                    data.setId(c.getString(i));
                } else if (COLUMN_NAME.equals(sCol)) {
                    data.setName(c.getString(i));
                } else if (COLUMN_STATE.equals(sCol)) {
                    data.setState(c.getString(i));
                }
            }
        }
        catch (OutOfMemoryError e) {
            // An OutOfMemoryError while reading is only logged, and the bean is returned with
            // whichever fields were set before it.
            Log.e("Error", "SQLLITE: " + e.getMessage());
        }
        return data;
    }


    /**
     * Writes each bean's id, description and state through one reused InsertHelper inside a single
     * transaction, with locking turned off for the batch.
     */
    public  void setInsertTour (ArrayList<TourBean> attributeArray) {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(this.getDb(), TOUR_TABLE);
        // Column indices are looked up once and reused for every row.
        final int clmIndexID = ih.getColumnIndex(COLUMN_ID);
        final int clmIndexDescription = ih.getColumnIndex(COLUMN_NAME);
        final int clmIndexState = ih.getColumnIndex(COLUMN_STATE);

        try {
            Date date = new Date();
            this.getDb().setLockingEnabled(false);
            this.getDb().beginTransaction();

            // For a null list the transaction is ended without being marked successful, so nothing
            // is committed.
            if (attributeArray != null) {
                for (int i = 0; i < attributeArray.size(); i++) {
                    ih.prepareForInsert();
                    ih.bind(clmIndexID, attributeArray.get(i).getId());
                    ih.bind(clmIndexDescription, attributeArray.get(i).getName());
                    ih.bind(clmIndexState, attributeArray.get(i).getState());
                    ih.execute();
            }
                // Marked successful only after every row has executed; if any insert throws, the
                // finally block ends the transaction unmarked and the whole batch is rolled back.
                this.getDb().setTransactionSuccessful();
            }
        } finally {
            // Runs on success and on failure alike: it ends the transaction, restores locking and
            // releases the helper.
            this.getDb().endTransaction();
            this.getDb().setLockingEnabled(true);
            ih.close();
        }
    }

    /**
     * Inserts one row with only the description set, leaving tour_id and tour_state null; it
     * returns the new row id, -1 if insert reports a failure, or 0 when an exception is caught.
     */
    public  long setInsertTour (String type) {
        long res=0;
        try {
            this.getDb().beginTransaction();
                    ContentValues cv = new ContentValues();
                    Date date = new Date();
                    cv.put(COLUMN_NAME, type);

                    res = this.getDb().insert(TOUR_TABLE, null, cv);
                    this.getDb().setTransactionSuccessful();
                    this.getDb().endTransaction();
        }catch(Exception ex){
            System.out.println(ex.getMessage());
        }
        return res;
    }



    private static class DbQuizOpenHelper extends SQLiteOpenHelper {

        private Context context;

        public DbQuizOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;

        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // tour_id is declared INTEGER here, while beans carry it as a string.
            sqLiteDatabase.execSQL("CREATE TABLE "+TOUR_TABLE+
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, tour_id INTEGER, tour_state TEXT, description TEXT);");

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            // Any version change throws away all stored tour rows and rebuilds an empty table.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TOUR_TABLE);
            onCreate(sqLiteDatabase);
        }
    }

}
