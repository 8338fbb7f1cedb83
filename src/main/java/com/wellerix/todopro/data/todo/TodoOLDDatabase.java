package com.wellerix.todopro.data.todo;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellerix.todopro.data.model.Notification;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.attributes.TodoContext;
import com.wellerix.todopro.util.Constants;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/***
 *
 * 	Read access to the old SQLite database
 */

public class TodoOLDDatabase implements Closeable {

    /**
     * Shared instance created on the first call to instance() and returned by every later call.
     */
    private static TodoOLDDatabase instance;
    /**
     * Connection used by all query methods; it is null until getDb first runs and then stays open
     * for the life of the instance.
     */
    private SQLiteDatabase db;
    private Context context;

    public static TodoOLDDatabase instance(Context context) {
        if (instance == null) {
            // Stores the application context rather than the caller's, so the long-lived instance
            // does not hold on to a screen's context.
            instance = new TodoOLDDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private TodoOLDDatabase(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getDb() throws IOException {
        if (db == null) {
            DbQuizOpenHelper todoDatabaseHelper = new DbQuizOpenHelper(context);

            try {
                // Tries a writable connection first. If SQLiteOpenHelper throws SQLiteException,
                // it falls back to a readable one, which the SELECT-only methods below can work
                // with.
                db = todoDatabaseHelper.getWritableDatabase();
            } catch (SQLiteException ex) {
                db = todoDatabaseHelper.getReadableDatabase();
            }
            // Closes the extra handle opened by the helper constructor, leaving db as the only
            // open connection kept by this class.
            if (todoDatabaseHelper.myDataBase != null) {
                todoDatabaseHelper.myDataBase.close();
            }
        }

        return db;
    }

    public void close() throws IOException {
    }

    public ArrayList<TodoContext> getAllContext() throws IOException {
        ArrayList<TodoContext> contexts = new ArrayList<TodoContext>();

        String query = "SELECT * FROM " + Constants.TABLE_CONTEXT;

        Cursor cursor = getDb().rawQuery(query, null);
        // The getCount() > 0 check covers an empty table, where the list stays empty and is
        // returned as is; otherwise rows are mapped in cursor order.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                TodoContext context = TodoContext.Companion.todoContextFromCursor(cursor);
                contexts.add(context);
            } while (cursor.moveToNext());
        }

        // Closes the cursor after the loop; the connection itself stays open for the next query.
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }

        return contexts;
    }

    public ArrayList<TodoTaskito> getAllTaskitos() throws IOException {
        ArrayList<TodoTaskito> taskitos = new ArrayList<TodoTaskito>();

        // The table name is a literal here, while the other queries take theirs from Constants.
        String query = "SELECT * FROM taskitos";

        Cursor cursor = getDb().rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                TodoTaskito taskito = TodoTaskito.taskitoFromCursor(cursor);
                taskitos.add(taskito);

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }

        return taskitos;
    }

    public ArrayList<Notification> getAllNotifications() throws IOException {
        ArrayList<Notification> notifications = new ArrayList<Notification>();

        String query = "SELECT * FROM " + Constants.TABLE_NOTIFY;

        Cursor cursor = getDb().rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Notification notification = Notification.Companion.notificationFromCursor(cursor);
                notifications.add(notification);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }

        return notifications;
    }

    public ArrayList<com.wellerix.todopro.data.model.attributes.Tag> getAllTagsAssociation() throws IOException {
        ArrayList<com.wellerix.todopro.data.model.attributes.Tag> associations = new ArrayList<com.wellerix.todopro.data.model.attributes.Tag>();

        String query = "SELECT * FROM " + Constants.TABLE_TAG_ASSOCIATIONS;

        Cursor cursor = getDb().rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                // Association rows are turned into Tag objects by a different factory than
                // getAllTags uses, so both methods return lists of the same type.
                com.wellerix.todopro.data.model.attributes.Tag association = com.wellerix.todopro.data.model.attributes.Tag.Companion.todoTagAssociationsFromCursor(cursor);
                associations.add(association);

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }

        return associations;
    }

    public ArrayList<com.wellerix.todopro.data.model.attributes.Tag> getAllTags() throws IOException {
        ArrayList<com.wellerix.todopro.data.model.attributes.Tag> tags = new ArrayList<com.wellerix.todopro.data.model.attributes.Tag>();

        String query = "SELECT * FROM " + Constants.TABLE_TAGS;

        Cursor cursor = getDb().rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                com.wellerix.todopro.data.model.attributes.Tag tag = com.wellerix.todopro.data.model.attributes.Tag.Companion.todoTagFromCursor(cursor);
                tags.add(tag);

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }

        return tags;
    }

    public ArrayList<com.wellerix.todopro.data.model.TodoList> todoList() throws IOException {
        ArrayList<com.wellerix.todopro.data.model.TodoList> lists = new ArrayList<com.wellerix.todopro.data.model.TodoList>();

        String query = "SELECT * FROM " + Constants.TABLE_LISTS;

        Cursor cursor = getDb().rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                com.wellerix.todopro.data.model.TodoList list = com.wellerix.todopro.data.model.TodoList.Companion.todoListFromCursor(cursor);
                lists.add(list);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }

        return lists;
    }

    public ArrayList<TodoTask> todoTask() throws IOException {
        ArrayList<TodoTask> tasks = new ArrayList<TodoTask>();

        String query = "SELECT * FROM " + Constants.TABLE_TASKS;

        Cursor cursor = getDb().rawQuery(query, null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                TodoTask task = TodoTask.todoTaskFromCursor(cursor);
                tasks.add(task);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }

        return tasks;
    }

    public TodoTask todoTaskForTaskId(String taskId) throws IOException {
        TodoTask task = null;

        String query = "SELECT * FROM " + Constants.TABLE_TASKS + " WHERE " + Constants.COLUMN_TASK_ID + "=?";
        // Binds taskId as a query argument instead of concatenating it into the SQL;
        // String.valueOf turns a null taskId into the text "null".
        Cursor cursor = getDb().rawQuery(query, new String[]{ String.valueOf(taskId) });
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                // Each matching row overwrites task, so with duplicate ids the last row returned
                // wins. With no match the method returns null.
                task = TodoTask.todoTaskFromCursor(cursor);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }

        return task;
    }

    /*** The Class DbQuizOpenHelper. */
    public class DbQuizOpenHelper extends SQLiteOpenHelper {

        /*** Instantiates a new db quiz open helper. */
        public DbQuizOpenHelper(Context context) throws IOException {
            // Passes schema version 12. On open, SQLiteOpenHelper compares it with the version
            // stored in the file and calls onCreate or onUpgrade as needed.
            super(context, DB_NAME, null, 12);
            mycontext = context;
            // Opens myDataBase only when the file exists, since opendatabase does not create one.
            if (checkdatabase()) {
                opendatabase();
            }
        }

        /**
         * Creates the database.
         *
         * @throws IOException Signals that an I/O exception has occurred.
         */
        public void createdatabase() throws IOException {
            boolean dbexist = checkdatabase();
            if (!dbexist) {
                // Lets the helper create an empty database file first, so the databases directory
                // and file exist before copydatabase writes over them.
                getReadableDatabase();
                try {
                    copydatabase();
                } catch (IOException e) {
                    // Copy failures surface as an unchecked Error rather than as the declared
                    // IOException.
                    throw new Error("Error copying database");

                }
            }
        }

        /**
         * Checks the database.
         *
         * @return true, if successful
         */
        private boolean checkdatabase() {
            boolean checkdb = false;
            try {
                String myPath = DB_PATH + DB_NAME;
                File dbfile = new File(myPath);
                // Only tests whether a file exists at DB_PATH + DB_NAME; it neither opens nor
                // validates it.
                checkdb = dbfile.exists();
            } catch (SQLiteException e) {

                System.out.println("Database doesn't exist");
            }
            return checkdb;
        }

        /**
         * Copies the database.
         *
         * @throws IOException Signals that an I/O exception has occurred.
         */
        private void copydatabase() throws IOException {

            // Open your local db as the input stream
            InputStream myinput = mycontext.getAssets().open(DB_NAME);

            // Builds a second helper with the outer class's context. Its constructor opens the
            // now-present file, and close() below releases that handle before the file is
            // overwritten.
            DbQuizOpenHelper dh = new DbQuizOpenHelper(context);
            if (dh.myDataBase == null) {
                dh.opendatabase();
            }
            dh.close();
            // Open the empty db as the output stream
            OutputStream myoutput = new FileOutputStream("/data/data/com.wellerix.todopro/databases/TodoDB.db");

            // transfer byte to inputfile to outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Each pass copies up to 1024
            // bytes, so a 5000-byte asset can take reads of 1024, 1024, 1024, 1024 and 904.
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }

            // Close the streams
            myoutput.flush();
            myoutput.close();
            myinput.close();
        }

        /**
         * Opendatabase.
         *
         * @throws SQLException the sQL exception
         */
        public void opendatabase() throws SQLException {
            // Open the database
            String mypath = DB_PATH + DB_NAME;
            // Opens the file read-write without a create flag, so it fails when the file is
            // absent. The handle is kept in myDataBase, apart from the helper's own connection.
            myDataBase = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.database.sqlite.SQLiteOpenHelper#close()
         */
        @Override
        public synchronized void close() {
            // Closes the handle from opendatabase before super.close() releases the connection the
            // helper opened itself.
            if (myDataBase != null) {
                myDataBase.close();
            }
            super.close();
        }

        /**
         * Adds no tables, so a database the helper creates from scratch stays empty and the
         * queries above only see tables already in the file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            // nothing
        }

        /**
         * Leaves all tables untouched when the stored version is below 12; the helper then records
         * version 12 in the file.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // nothing
        }

        /*** The Constant DB_PATH. */
        private static final String DB_PATH = "/data/data/com.wellerix.todopro/databases/";

        /*** The Constant DB_NAME. */
        private static final String DB_NAME = "TodoDB.db";

        /*** The my database. */
        public SQLiteDatabase myDataBase;

        /*** The myContext. */
        private Context mycontext;

    }


    private static final String TAG = "TodoOLDDatabase";
}
