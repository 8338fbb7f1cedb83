package com.wellerix.todopro.data.diagnostic;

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

/**
 * Process-wide singleton over the diagnostic log database: id, description and date string per
 * entry.
 */
public class DiagnosticData implements Closeable {
    private static final String TAG = DiagnosticData.class.getSimpleName();
    private static final String DATABASE_NAME = "diagnostic_data.db";
    private static final int DATABASE_VERSION = 1;
    private static DiagnosticData instance = null;
    public static final String DIAG_TABLE = "diagnostic_table";

    // ------------------ Columns ----------------------------
    // ------------------ NEW ID ----------------------------
    public static final String COLUMN_IDPK = "_id";
    // ------------------ DIAGNOSTIC ID ----------------------------
    public static final String COLUMN_ID = "diag_id";
    // ------------------ DIAGNOSTIC DESCRIPTION ----------------------------
    public static final String COLUMN_NAME = "description";
    // ------------------ DIAGNOSTIC DATE TIME ON SAVED----------------------------
    public static final String COLUMN_DATE = "date_time";

    public static DiagnosticData instance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new DiagnosticData(appContext);
        }
        return instance;
    }
    private Context context;
    private SQLiteDatabase db;

    private DiagnosticData(Context context) {
        this.context = context;
    }

    @Override
    public void close() throws IOException {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public SQLiteDatabase getDb() {
        if (db == null) {
            SQLiteOpenHelper factory = new DbQuizOpenHelper(
                    context, DATABASE_NAME, null, DATABASE_VERSION);
            try {
                db = factory.getWritableDatabase();
            } catch (SQLiteException ex) {
                // If the database cannot be opened for writing, a read-only handle is used and the
                // insert methods then throw.
                db = factory.getReadableDatabase();
            }
        }
        return db;
    }

    private static class DbQuizOpenHelper extends SQLiteOpenHelper {
        private Context context;

        public DbQuizOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DIAG_TABLE + "(" + COLUMN_IDPK + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ID + " INTEGER, " + COLUMN_DATE + " TEXT, " + COLUMN_NAME + " TEXT" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and all stored log entries.
            db.execSQL("DROP TABLE IF EXISTS " + DIAG_TABLE);
            onCreate(db);
        }
    }

    public int clearLog(){
        getDb().beginTransaction();
        // Returns the number of deleted rows, 0 when the log is already empty.
        int n= getDb().delete(DIAG_TABLE, null, null);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
        return n;
    }
    public ArrayList<DiagnosticBean> getDiagnostic() {
        ArrayList<DiagnosticBean> toReturn = new ArrayList<DiagnosticBean>();

        Cursor cursor = getDb().rawQuery("SELECT * FROM " + DIAG_TABLE + " ", null);

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    DiagnosticBean model = cursor2Data(cursor);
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

    private DiagnosticBean cursor2Data(Cursor cursor) {
        DiagnosticBean toReturn = new DiagnosticBean();
        try {
            int columnCount = cursor.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                String colName = cursor.getColumnName(i);
                if (COLUMN_ID.equals(colName)) {
                    toReturn.setId(cursor.getString(i));
                } else if (COLUMN_NAME.equals(colName)) {
                    toReturn.setName(cursor.getString(i));
                } else if (COLUMN_DATE.equals(colName)) {
                    toReturn.setDate(cursor.getString(i));
                }
            }
        }catch (Exception e){
            // A failed row read clears both logcat and the whole table; the partly filled bean is
            // still returned and added by getDiagnostic().
            clearLogError();
            clearLog();
            Log.e(TAG, "SQLLITE: " + e.getMessage());
        }
        return toReturn;
    }
    public void clearLogError(){
        try{
            // Runs "logcat -c" in a separate process without waiting for it to finish.
            new ProcessBuilder()
                    .command("logcat", "-c")
                    .redirectErrorStream(true)
                    .start();
        } catch (IOException e) {
            Log.e(TAG, ": "+e.getMessage());
        }
    }

    public void setInsertLog(ArrayList<DiagnosticBean> diagnosticBeanArrayList) {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(getDb(), DIAG_TABLE);
        final int idDiag = ih.getColumnIndex(COLUMN_ID);
        final int nameColumn = ih.getColumnIndex(COLUMN_NAME);
        final int dateColumn = ih.getColumnIndex(COLUMN_DATE);

        try {
            // Locking is switched off for the batch and switched back on in finally, even when an
            // insert throws.
            getDb().setLockingEnabled(false);

            getDb().beginTransaction();
            // With a null list nothing is marked successful, so the empty transaction is rolled
            // back.
            if (diagnosticBeanArrayList != null) {
                for (int i = 0; i < diagnosticBeanArrayList.size(); i++) {
                    ih.prepareForInsert();

                    ih.bind(idDiag, diagnosticBeanArrayList.get(i).getId());
                    ih.bind(nameColumn, diagnosticBeanArrayList.get(i).getName());
                    ih.bind(dateColumn, diagnosticBeanArrayList.get(i).getDate());
                    ih.execute();
                }
                getDb().setTransactionSuccessful();
            }
        }finally {
            getDb().endTransaction();
            // and this is how you enable them again
            getDb().setLockingEnabled(true);
            ih.close();
        }
    }

    public void setInsertLogs(DiagnosticBean diagnosticBean) {
        getDb().beginTransaction();

        ContentValues initialValues = new ContentValues();
        // The id is not written here, so diag_id stays NULL for single inserts.
        initialValues.put(COLUMN_NAME, diagnosticBean.getName());
        initialValues.put(COLUMN_DATE, diagnosticBean.getDate());

        getDb().insert(DIAG_TABLE, null, initialValues);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
    }
}
