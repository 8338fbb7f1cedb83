/*
 * Keeps the app's tasks, lists, smart lists, notifications, taskitos, contexts and tags in a local
 * SQLite database. There is one process-wide instance, and getDb() opens its connection on first
 * use from a database file at a fixed path. Each bulk setXData method takes a list of models and
 * writes rows through an InsertHelper inside one transaction. The task, taskito, notification,
 * list and smart-list writers first look up a live row with the same id and delete it, so the new
 * row replaces it. Read methods run raw SELECTs filtered on deleted=0 or dirty=1 and turn each
 * cursor row into a model through that model's own factory. The delete and update helpers use the
 * cached db field directly, so each calls getDb() first to make sure the field is set.
 */
package com.wellerix.todopro.data.todo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.Notification;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.data.model.attributes.TodoContext;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.util.APDate;
import com.wellerix.todopro.util.Constants;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Holds the application Context and a connection that is cached on first use. Every method in the
 * class shares that one SQLiteDatabase, including the nested delete calls made from inside the
 * bulk writers' open transactions.
 */
@SuppressWarnings("unused")
public class TodoDatabase implements Closeable {
    /**
     * Stays null until the first getDb() call and is assigned nowhere else. Once set, it is the
     * connection used for the rest of the process. The read methods declare a local of the same
     * name that shadows it.
     */
    private SQLiteDatabase db;
    private Context context;
    /**
     * Created by the first instance(Context) call and never cleared. Later callers receive the
     * same object whatever Context they pass.
     */
    private static TodoDatabase instance;

    /**
     * Stores the application Context, not the caller's, so holding the singleton does not keep an
     * Activity alive. The context argument matters only on the first call; after that it is
     * ignored.
     */
    public static TodoDatabase instance(Context context) {
        if (instance == null) {
            instance = new TodoDatabase(context.getApplicationContext());
        }

        return instance;
    }
    private TodoDatabase(Context context) {
        this.context = context;
    }

    /**
     * Builds a DbQuizOpenHelper and asks it for a writable connection. If that raises
     * SQLiteException, it falls back to a readable one. Because the result is cached in db, a
     * read-only fallback stays in place for the whole process, and every later insert, update or
     * delete then fails inside SQLite.
     */
    public SQLiteDatabase getDb() throws IOException
    {
        if (db == null) {
            // The helper is used only to obtain the connection and is not kept. Its constructor
            // may open its own separate handle to the same file if the file already exists.
            DbQuizOpenHelper dbHelper = new DbQuizOpenHelper(context);
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                // Reached only when the writable open failed. SQLiteOpenHelper may still return a
                // connection opened read-only.
                db = dbHelper.getReadableDatabase();
            }
        }

        return db;
    }
    /**
     * Looks a task up by the COLUMN_TASK_ID column. It does not filter on deleted, so a
     * soft-deleted row is returned too. When several rows match, the loop overwrites task each
     * time and the last row wins. Returns null when no row matches.
     */
    public TodoTask todoTaskForTaskId(String taskId) throws IOException {
        SQLiteDatabase db = getDb();
        TodoTask task = null;
        String sql_query = "SELECT * FROM " + Constants.TABLE_TASKS
                + " WHERE " + Constants.COLUMN_TASK_ID + "=?";
        // a null id matches the literal text 'null'
        Cursor cursor = db.rawQuery(sql_query, new String[]{String.valueOf(taskId)});
        int count = cursor.getCount();
        if (count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    task = TodoTask.todoTaskFromCursor(cursor);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return task;
    }

    public void setContextData(ArrayList<TodoContext> list) throws IOException {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(getDb(), Constants.TABLE_CONTEXT);

        // Column positions are looked up once from the table and reused for every row in the loop
        // below.
        final int sync_idColumn = ih.getColumnIndex(Constants.COLUMN_SYNC_ID);
        final int context_idColumn = ih.getColumnIndex(Constants.COLUMN_CONTEXT_ID);
        final int nameColumn = ih.getColumnIndex(Constants.COLUMN_NAME);
        final int mod_dateColumn = ih.getColumnIndex(Constants.COLUMN_MOD_DATE);
        final int deletedColumn = ih.getColumnIndex(Constants.COLUMN_DELETED);
        final int push_to_serverColumn = ih.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER);

        try{
            // All writes happen in one transaction, so the batch commits together. The finally
            // block undoes both of these settings whatever happens.
            getDb().setLockingEnabled(false);
            getDb().beginTransaction();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {

                    // Clears the bindings left from the previous row, so a column this iteration
                    // doesn't bind carries nothing over from an earlier context.
                    ih.prepareForInsert();

                    ih.bind(sync_idColumn, list.get(i).getSync_id());

                    ih.bind(context_idColumn, list.get(i).getContext_id());

                    ih.bind(nameColumn, list.get(i).getName());

                    // Converts milliseconds to whole seconds by integer division and stores the
                    // result as a string. For example, 90,500 ms gives "90". A missing date is
                    // stored as "0.0".
                    if (list.get(i).getMod_date() != null)
                        ih.bind(mod_dateColumn, list.get(i).getMod_date().getTime()/1000 + "");
                    else
                        ih.bind(mod_dateColumn, "0.0");

                    ih.bind(deletedColumn, list.get(i).getDeleted()+"");

                    ih.bind(push_to_serverColumn, list.get(i).getDirty()+"");

                    // InsertHelper.execute returns the new row id, or -1 if the insert failed,
                    // instead of throwing. One bad row therefore does not stop the batch or roll
                    // it back.
                    ih.execute();
                }

                // Only a non-null list marks the transaction successful. For a null list,
                // endTransaction rolls back, which is harmless because nothing was inserted.
                getDb().setTransactionSuccessful();
            }
        }
        finally{
            // Commits if the transaction was marked successful and rolls back otherwise, whether
            // the block ended normally or by an exception. Then locking is turned back on and the
            // helper's compiled statement is released.
            getDb().endTransaction();
            getDb().setLockingEnabled(true);
            ih.close();
        }

    }

    /**
     * Writes taskitos so that each one replaces any live row with the same taskito_id. The table
     * and column names are literals here, not Constants.
     */
    public void setTaskitoData(ArrayList<TodoTaskito> list) throws IOException {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(getDb(), "taskitos");

        final int taskito_idColumn = ih.getColumnIndex("taskito_id");
        final int sync_idColumn = ih.getColumnIndex("sync_id");
        final int parent_idColumn = ih.getColumnIndex("parent_id");
        final int nameColumn = ih.getColumnIndex("name");
        final int completion_dateColumn = ih.getColumnIndex("completion_date");
        final int mod_dateColumn = ih.getColumnIndex("mod_date");
        final int deletedColumn = ih.getColumnIndex("deleted");
        final int dirtyColumn = ih.getColumnIndex("dirty");
        final int sort_orderColumn = ih.getColumnIndex("sort_order");


        try{
            getDb().setLockingEnabled(false);
            getDb().beginTransaction();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {

                    // Worked case: taskito "A" already has a live row, so the search returns 1
                    // row. deleteTaskitoxId then removes every row with that id, including
                    // soft-deleted ones. The second search returns 0, so "A" is inserted fresh. If
                    // the delete threw and its catch swallowed the error, the second search still
                    // finds 1 row and "A" is skipped.
                    if (todoTaskitoSearch(list.get(i).taskito_id).size() > 0)
                        deleteTaskitoxId(list.get(i).taskito_id);

                    // Runs the lookup again after the delete, so the insert happens only once no
                    // live row with this id is left.
                    if (todoTaskitoSearch(list.get(i).taskito_id).size() == 0) {
                        ih.prepareForInsert();

                        ih.bind(taskito_idColumn, list.get(i).taskito_id);
                        ih.bind(sync_idColumn, list.get(i).sync_id);
                        ih.bind(parent_idColumn, list.get(i).parent_id);
                        ih.bind(nameColumn, list.get(i).name);

                        // Both dates use the same conversion: milliseconds divided by 1000 into a
                        // seconds string, or "0.0" when the date is absent.
                        if (list.get(i).completion_date != null)
                            ih.bind(completion_dateColumn, list.get(i).completion_date.getTime()/1000 + "");
                        else
                            ih.bind(completion_dateColumn, "0.0");

                        if (list.get(i).mod_date != null)
                            ih.bind(mod_dateColumn, list.get(i).mod_date.getTime()/1000 + "");
                        else
                            ih.bind(mod_dateColumn, "0.0");

                        ih.bind(deletedColumn, list.get(i).deleted);
                        ih.bind(dirtyColumn, list.get(i).dirty);

                        ih.bind(sort_orderColumn, list.get(i).sort_order);

                        // deleteTaskitoxId opens a nested transaction inside this one. Android
                        // joins it to the outer transaction, so the delete and this insert commit
                        // or roll back together when the finally block ends the batch.
                        ih.execute();
                    }
                }

                getDb().setTransactionSuccessful();
            }
        }
        finally{
            getDb().endTransaction();
            getDb().setLockingEnabled(true);
            ih.close();
        }

    }

    /**
     * Writes notifications with the same replace-by-id pattern as the taskito writer, keyed on
     * notification_id. deleted, dirty and trigger_offset are bound as strings.
     */
    public void setNotififData(ArrayList<Notification> list) throws IOException {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(getDb(), Constants.TABLE_NOTIFY);

        final int notification_idColumn = ih.getColumnIndex(Constants.COLUMN_NOTIFICATION_ID);
        final int sync_idColumn = ih.getColumnIndex(Constants.COLUMN_SYNC_ID);
        final int task_idColumn = ih.getColumnIndex(Constants.COLUMN_TASK_ID);
        final int sound_nameColumn = ih.getColumnIndex(Constants.COLUMN_SOUND_NAME);
        final int trigger_dateColumn = ih.getColumnIndex(Constants.COLUMN_TRIGGER_DATE);
        final int mod_dateColumn = ih.getColumnIndex(Constants.COLUMN_MOD_DATE);
        final int deletedColumn = ih.getColumnIndex(Constants.COLUMN_DELETED);
        final int push_to_serverColumn = ih.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER);
        final int trigger_offsetColumn = ih.getColumnIndex(Constants.COLUMN_TRIGGER_OFFSET);


        try{
            getDb().setLockingEnabled(false);
            getDb().beginTransaction();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {


                    // Only a live row (deleted=0) with this id triggers the delete. deleteNotixId
                    // then removes every row with the id, live or soft-deleted. The second lookup
                    // below confirms that no live row remains before inserting.
                    if(todoNotifixID(list.get(i).getNotification_id()).size() > 0)
                        deleteNotixId(list.get(i).getNotification_id());

                    if(todoNotifixID(list.get(i).getNotification_id()).size() == 0){
                        ih.prepareForInsert();

                        ih.bind(notification_idColumn, list.get(i).getNotification_id());

                        ih.bind(sync_idColumn, list.get(i).getSync_id());

                        ih.bind(task_idColumn, list.get(i).getTask_id());

                        ih.bind(sound_nameColumn, list.get(i).getSound_name());

                        // A notification without a trigger date is stored with "0.0". Otherwise
                        // the value is the trigger time in whole seconds, for example 3,000 ms
                        // becomes "3".
                        if (list.get(i).getTrigger_date() != null)
                            ih.bind(trigger_dateColumn, list.get(i).getTrigger_date().getTime()/1000 + "");
                        else
                            ih.bind(trigger_dateColumn, "0.0");

                        if (list.get(i).getMod_date() != null)
                            ih.bind(mod_dateColumn, list.get(i).getMod_date().getTime()/1000 + "");
                        else
                            ih.bind(mod_dateColumn, "0.0");

                        ih.bind(deletedColumn, list.get(i).getDeleted()+"");

                        ih.bind(push_to_serverColumn, list.get(i).getDirty()+"");

                        // The offset is stored as its string form, with no seconds conversion.
                        ih.bind(trigger_offsetColumn, list.get(i).getTrigger_offset() + "");

                        ih.execute();
                    }
                }

                getDb().setTransactionSuccessful();
            }
        }
        finally{
            getDb().endTransaction();
            getDb().setLockingEnabled(true);
            ih.close();
        }

    }

    /**
     * Inserts one association row per Tag, with no lookup for existing rows.
     */
    public void setTagAsocData(ArrayList<Tag> list) throws IOException {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(getDb(), Constants.TABLE_TAG_ASSOCIATIONS);

        final int tag_idColumn = ih.getColumnIndex(Constants.COLUMN_TAG_ID);
        final int task_idColumn = ih.getColumnIndex(Constants.COLUMN_TASK_ID);

        try{
            getDb().setLockingEnabled(false);
            getDb().beginTransaction();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {

                    ih.prepareForInsert();

                    ih.bind(tag_idColumn, list.get(i).getTag_id());

                    ih.bind(task_idColumn, list.get(i).getName());

                    ih.execute();
                }

                getDb().setTransactionSuccessful();
            }
        }
        finally{
            getDb().endTransaction();
            getDb().setLockingEnabled(true);
            ih.close();
        }

    }

    /**
     * Inserts each tag's id and name with no existing-row check, so repeated calls add repeated
     * rows.
     */
    public void setTagData(ArrayList<Tag> list) throws IOException {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(getDb(), Constants.TABLE_TAGS);

        final int tag_idColumn = ih.getColumnIndex(Constants.COLUMN_TAG_ID);
        final int nameColumn = ih.getColumnIndex(Constants.COLUMN_NAME);

        try{
            getDb().setLockingEnabled(false);
            getDb().beginTransaction();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {

                    ih.prepareForInsert();

                    ih.bind(tag_idColumn, list.get(i).getTag_id());

                    ih.bind(nameColumn, list.get(i).getName());

                    ih.execute();
                }

                getDb().setTransactionSuccessful();
            }
        }
        finally{
            getDb().endTransaction();
            getDb().setLockingEnabled(true);
            ih.close();
        }

    }

    /**
     * Writes lists with replace-by-id, but only for lists that have a non-empty list_id. Any other
     * list is neither deleted nor inserted.
     */
    public void setListData(ArrayList<TodoList> list) throws IOException {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(getDb(), Constants.TABLE_LISTS);

        final int sync_idColumn = ih.getColumnIndex(Constants.COLUMN_SYNC_ID);
        final int list_idColumn = ih.getColumnIndex(Constants.COLUMN_LIST_ID);
        final int nameColumn = ih.getColumnIndex(Constants.COLUMN_NAME);
        final int mod_dateColumn = ih.getColumnIndex(Constants.COLUMN_MOD_DATE);
        final int deletedColumn = ih.getColumnIndex(Constants.COLUMN_DELETED);
        final int push_to_serverColumn = ih.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER);
        final int colorColumn = ih.getColumnIndex(Constants.COLUMN_COLOR);
        final int icon_nameColumn = ih.getColumnIndex(Constants.COLUMN_ICON_NAME);
        final int default_due_dateColumn = ih.getColumnIndex(Constants.COLUMN_DEFAULT_DUE_DATE);
        final int sort_orderColumn = ih.getColumnIndex(Constants.COLUMN_SORT_ORDER);
        final int sort_typeColumn = ih.getColumnIndex(Constants.COLUMN_SORT_TYPE);


        try{
            getDb().setLockingEnabled(false);
            getDb().beginTransaction();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {

                    // Worked case: a list whose list_id is "" fails the length test in both
                    // conditions, so it is skipped. A null list_id is searched as the text 'null'
                    // and then fails the null test, so it is skipped too.
                    if(todoListSearch(list.get(i).getList_id()).size() > 0 && list.get(i).getList_id() != null && list.get(i).getList_id().length() > 0){

                        deleteListxId(list.get(i).getList_id());
                    }

                    // The lookup runs again after the delete, so a list is inserted only when no
                    // live row with its id is left.
                    if(todoListSearch(list.get(i).getList_id()).size() == 0 && list.get(i) != null && list.get(i).getList_id() != null && list.get(i).getList_id().length() > 0){
                        ih.prepareForInsert();

                        ih.bind(sync_idColumn, list.get(i).getSync_id());

                        ih.bind(list_idColumn, list.get(i).getList_id());

                        ih.bind(nameColumn, list.get(i).getName());

                        if (list.get(i).getMod_date() != null)
                            ih.bind(mod_dateColumn, list.get(i).getMod_date().getTime()/1000 + "");
                        else
                            ih.bind(mod_dateColumn, "0.0");

                        ih.bind(deletedColumn, list.get(i).getDeleted());

                        ih.bind(push_to_serverColumn, list.get(i).getPushToServer());

                        ih.bind(colorColumn, list.get(i).getColor());

                        ih.bind(icon_nameColumn, list.get(i).getIconName());

                        ih.bind(default_due_dateColumn, list.get(i).getDefaultDueDate());

                        // Every list is stored with sort order "2" and sort type "-1", whatever
                        // the incoming model holds.
                        ih.bind(sort_orderColumn,  "2");

                        ih.bind(sort_typeColumn,  "-1");

                        ih.execute();
                    }
                }

                getDb().setTransactionSuccessful();
            }
        }
        finally{
            getDb().endTransaction();
            getDb().setLockingEnabled(true);
            ih.close();
        }

    }

    /**
     * Writes tasks with replace-by-task_id. It converts each of the six date fields to seconds and
     * fills in defaults for a missing list id and missing time-zone offsets.
     */
    public void setTaskData(ArrayList<TodoTask> list) throws IOException {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(getDb(), Constants.TABLE_TASKS);

        final int task_idColumn = ih.getColumnIndex(Constants.COLUMN_TASK_ID);
        final int list_idColumn = ih.getColumnIndex(Constants.COLUMN_LIST_ID);
        final int sync_idColumn = ih.getColumnIndex(Constants.COLUMN_SYNC_ID);
        final int parent_idColumn = ih.getColumnIndex(Constants.COLUMN_PARENT_ID);
        final int context_idColumn = ih.getColumnIndex(Constants.COLUMN_CONTEXT_ID);
        final int assigned_user_idColumn = ih.getColumnIndex(Constants.COLUMN_ASSIGNED_USER_ID);
        final int nameColumn = ih.getColumnIndex(Constants.COLUMN_NAME);
        final int due_dateColumn = ih.getColumnIndex(Constants.COLUMN_DUE_DATE);
        final int project_due_dateColumn = ih.getColumnIndex(Constants.COLUMN_PROJECT_DUE_DATE);
        final int start_dateColumn = ih.getColumnIndex(Constants.COLUMN_START_DATE);
        final int project_start_dateColumn = ih.getColumnIndex(Constants.COLUMN_PROJECT_START_DATE);
        final int completion_dateColumn = ih.getColumnIndex(Constants.COLUMN_COMPLETION_DATE);
        final int mod_dateColumn = ih.getColumnIndex(Constants.COLUMN_MOD_DATE);
        final int deletedColumn = ih.getColumnIndex(Constants.COLUMN_DELETED);
        final int push_to_serverColumn = ih.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER);
        final int priorityColumn = ih.getColumnIndex(Constants.COLUMN_PRIORITY);
        final int project_priorityColumn = ih.getColumnIndex(Constants.COLUMN_PROJECT_PRIORITY);
        final int typeColumn = ih.getColumnIndex(Constants.COLUMN_TYPE);
        final int type_dataColumn = ih.getColumnIndex(Constants.COLUMN_TYPE_DATA);
        final int noteColumn = ih.getColumnIndex(Constants.COLUMN_NOTE);
        final int starredColumn = ih.getColumnIndex(Constants.COLUMN_STARRED);
        final int project_starredColumn = ih.getColumnIndex(Constants.COLUMN_PROJECT_STARRED);
        final int flagsColumn = ih.getColumnIndex(Constants.COLUMN_FLAGS);
        final int sort_orderColumn = ih.getColumnIndex(Constants.COLUMN_SORT_ORDER);
        final int  child_countColumn = ih.getColumnIndex(Constants.COLUMN_CHILD_COUNT);
        final int  recurrenceColumn = ih.getColumnIndex(Constants.COLUMN_RECURRENCE);
        final int  advanced_recurrenceColumn = ih.getColumnIndex(Constants.COLUMN_ADVANCED_RECURRENCE);
        final int  comment_countColumn = ih.getColumnIndex(Constants.COLUMN_COMMENT_COUNT);
        final int  location_alertColumn = ih.getColumnIndex(Constants.COLUMN_LOCATION_ALERT);
        final int time_zone_offsetColumn = ih.getColumnIndex(Constants.COLUMN_TIME_ZONE_OFFSET);
        final int start_date_time_zone_offsetColumn = ih.getColumnIndex(Constants.COLUMN_START_DATE_TIME_ZONE_OFFSET);


        try{
            getDb().setLockingEnabled(false);
            getDb().beginTransaction();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {

                    if(todoTaskSearch(list.get(i).task_id).size() > 0)
                        deleteTaskxId(list.get(i).task_id);

                    if(todoTaskSearch(list.get(i).task_id).size() == 0){
                        ih.prepareForInsert();

                        ih.bind(task_idColumn, list.get(i).task_id);

                        // A task without a list_id is stored under this fixed fallback list id
                        // instead of NULL.
                        if(list != null && list.get(i) != null && list.get(i).list_id != null)
                            ih.bind(list_idColumn, list.get(i).list_id);
                        else
                            ih.bind(list_idColumn, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");

                        ih.bind(sync_idColumn, list.get(i).sync_id);
                        ih.bind(parent_idColumn, list.get(i).parent_id);
                        ih.bind(context_idColumn, list.get(i).context_id);
                        ih.bind(assigned_user_idColumn, list.get(i).assigned_user_id);

                        ih.bind(nameColumn, list.get(i).name);

                        // Each date column uses the same rule: seconds = milliseconds / 1000 as a
                        // string, or "0.0" when the date is null. For example, 45,999 ms becomes
                        // "45".
                        if (list.get(i).due_date != null)
                            ih.bind(due_dateColumn, list.get(i).due_date.getTime()/1000 + "");
                        else
                            ih.bind(due_dateColumn, "0.0");

                        if (list.get(i).project_due_date != null)
                            ih.bind(project_due_dateColumn, list.get(i).project_due_date.getTime()/1000 + "");
                        else
                            ih.bind(project_due_dateColumn, "0.0");

                        if (list.get(i).start_date != null)
                            ih.bind(start_dateColumn, list.get(i).start_date.getTime()/1000 + "");
                        else
                            ih.bind(start_dateColumn, "0.0");

                        if (list.get(i).project_start_date != null)
                            ih.bind(project_start_dateColumn, list.get(i).project_start_date.getTime()/1000 + "");
                        else
                            ih.bind(project_start_dateColumn, "0.0");

                        if (list.get(i).completion_date != null)
                            ih.bind(completion_dateColumn, list.get(i).completion_date.getTime()/1000 + "");
                        else
                            ih.bind(completion_dateColumn, "0.0");

                        if (list.get(i).mod_date != null)
                            ih.bind(mod_dateColumn, list.get(i).mod_date.getTime()/1000 + "");
                        else
                            ih.bind(mod_dateColumn, "0.0");

                        ih.bind(deletedColumn, list.get(i).deleted);
                        ih.bind(push_to_serverColumn, list.get(i).pushToServer);
                        ih.bind(priorityColumn, list.get(i).priority);
                        ih.bind(project_priorityColumn, list.get(i).project_priority);
                        ih.bind(typeColumn, list.get(i).task_type);
                        ih.bind(type_dataColumn, list.get(i).type_data);
                        ih.bind(noteColumn, list.get(i).note);
                        ih.bind(starredColumn, list.get(i).starred);
                        ih.bind(project_starredColumn, list.get(i).project_starred);
                        ih.bind(flagsColumn, list.get(i).flags);
                        ih.bind(sort_orderColumn, list.get(i).sort_order);
                        ih.bind(child_countColumn, list.get(i).child_count);
                        ih.bind(recurrenceColumn, list.get(i).recurrence);
                        ih.bind(advanced_recurrenceColumn, list.get(i).advanced_recurrence);
                        ih.bind(comment_countColumn, list.get(i).comment_count);
                        ih.bind(location_alertColumn, list.get(i).location_alert);

                        // An offset is bound only when its date exists, and it is computed from
                        // that date by APDate.timeZoneOffset. Without the date, the column stays
                        // unbound after prepareForInsert cleared the previous row's values.
                        if (list.get(i).due_date != null)
                            ih.bind(time_zone_offsetColumn, APDate.timeZoneOffset(list.get(i).due_date));

                        if (list.get(i).start_date != null)
                            ih.bind(start_date_time_zone_offsetColumn, APDate.timeZoneOffset(list.get(i).start_date));

                        ih.execute();
                    }
                }

                getDb().setTransactionSuccessful();
            }
        }
        finally{
            getDb().endTransaction();
            getDb().setLockingEnabled(true);
            ih.close();
        }
    }

    /**
     * Inserts every smart list on each call. The delete below runs only when the lookup finds a
     * live row for this sync_id, so existing rows with the same sync_id are removed first and
     * replaced by the new row.
     */
    public void setSmartListData(ArrayList<SmartList> list) throws IOException {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(getDb(), Constants.TABLE_SMART_LISTS);

        final int sync_idColumn = ih.getColumnIndex(Constants.COLUMN_SYNC_ID);
        final int list_idColumn = ih.getColumnIndex(Constants.COLUMN_LIST_ID);
        final int nameColumn = ih.getColumnIndex(Constants.COLUMN_NAME);
        final int mod_dateColumn = ih.getColumnIndex(Constants.COLUMN_MOD_DATE);
        final int deletedColumn = ih.getColumnIndex(Constants.COLUMN_DELETED);
        final int push_to_serverColumn = ih.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER);
        final int colorColumn = ih.getColumnIndex(Constants.COLUMN_COLOR);
        final int icon_nameColumn = ih.getColumnIndex(Constants.COLUMN_ICON_NAME);
        final int default_due_dateColumn = ih.getColumnIndex(Constants.COLUMN_DEFAULT_DUE_DATE);
        final int sort_orderColumn = ih.getColumnIndex(Constants.COLUMN_SORT_ORDER);
        final int sort_typeColumn = ih.getColumnIndex(Constants.COLUMN_SORT_TYPE);
        final int jsonFilterColumn = ih.getColumnIndex(Constants.COLUMN_JSON_FILTER_STRING);
        final int excludeStartDateColumn = ih.getColumnIndex(Constants.COLUMN_EXCLUDE_START_DATES);
        final int showSubtasksColumn = ih.getColumnIndex(Constants.COLUMN_SHOW_SUBTASKS);
        final int showListForTasksColumn = ih.getColumnIndex(Constants.COLUMN_SHOW_LIST_FOR_TASKS);

        try{
            getDb().setLockingEnabled(false);
            getDb().beginTransaction();

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {

                    if(todoSmartListxSyncID(list.get(i).getSync_id()).size() > 0)
                        deleteSmartxId(list.get(i).getSync_id());

                    // No second lookup guards this insert. A new row is added even when the lookup
                    // above found only soft-deleted rows with this sync_id, which are therefore
                    // never deleted, or when deleteSmartxId caught an exception.
                    ih.prepareForInsert();

                    ih.bind(sync_idColumn, list.get(i).getSync_id());

                    ih.bind(list_idColumn, list.get(i).getList_id());

                    ih.bind(nameColumn, list.get(i).getName());

                    if (list.get(i).getMod_date() != null)
                        ih.bind(mod_dateColumn, list.get(i).getMod_date().getTime()/1000 + "");
                    else
                        ih.bind(mod_dateColumn, "0.0");

                    ih.bind(deletedColumn, list.get(i).getDeleted());

                    ih.bind(push_to_serverColumn, list.get(i).getPushToServer());

                    ih.bind(colorColumn, list.get(i).getColor());

                    ih.bind(icon_nameColumn, list.get(i).getIconName());

                    ih.bind(default_due_dateColumn, list.get(i).getDefaultDueDate());

                    // As in setListData, sort order and sort type are fixed at "2" and "-1" for
                    // every smart list.
                    ih.bind(sort_orderColumn,  "2");

                    ih.bind(sort_typeColumn,  "-1");

                    ih.bind(jsonFilterColumn,  list.get(i).jsonFilterString);
                    ih.bind(excludeStartDateColumn,  list.get(i).useTaskStartDates);
                    ih.bind(showSubtasksColumn,  list.get(i).showSubtasks);
                    ih.bind(showListForTasksColumn,  list.get(i).getShowListForName());

                    ih.execute();
                }

                getDb().setTransactionSuccessful();
            }
        }
        finally{
            getDb().endTransaction();
            getDb().setLockingEnabled(true);
            ih.close();
        }

    }

    /**
     * Returns every task whose deleted column is 0, in the order SQLite yields them. An empty
     * table gives an empty list, never null.
     */
    public ArrayList<TodoTask> todoTask() throws IOException {
        ArrayList<TodoTask> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM " + Constants.TABLE_TASKS + " WHERE deleted=0 ";
        Cursor cursor = db.rawQuery(sql_query, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(TodoTask.todoTaskFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the live notifications with this id. setNotififData uses the size of the result to
     * decide whether to delete and whether to insert.
     */
    public ArrayList<Notification> todoNotifixID(String notification_id) throws IOException {
        ArrayList<Notification> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM " + Constants.TABLE_NOTIFY + " WHERE "
                + Constants.COLUMN_NOTIFICATION_ID + " = ?  AND deleted=0 ";
        Cursor cursor = db.rawQuery(sql_query, new String[]{String.valueOf(notification_id)});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(Notification.Companion.notificationFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    public ArrayList<SmartList> todoSmartListxSyncID(String sync_id) throws IOException {
        ArrayList<SmartList> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM " + Constants.TABLE_SMART_LISTS + " WHERE "
                + Constants.COLUMN_SYNC_ID + " = ?  AND deleted=0 ";
        Cursor cursor = db.rawQuery(sql_query, new String[]{String.valueOf(sync_id)});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(TodoList.Companion.todoSmartListFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    /**
     * Matches on the column named by Constants.EXTRA_TASK_ID and skips soft-deleted rows.
     * setTaskData relies on the size of the result before and after deleteTaskxId.
     */
    public ArrayList<TodoTask> todoTaskSearch(String task_id) throws IOException {
        ArrayList<TodoTask> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM " + Constants.TABLE_TASKS + " WHERE "
                + Constants.EXTRA_TASK_ID + " = ?  AND deleted=0 ";
        Cursor cursor = db.rawQuery(sql_query, new String[]{String.valueOf(task_id)});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(TodoTask.todoTaskFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    /**
     * Matches on the column named by Constants.EXTRA_LIST_ID, live rows only. A null list_id
     * becomes the text 'null' through String.valueOf.
     */
    public ArrayList<TodoList> todoListSearch(String list_id) throws IOException {
        ArrayList<TodoList> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM " + Constants.TABLE_LISTS + " WHERE "
                + Constants.EXTRA_LIST_ID + " = ?  AND deleted=0 ";
        Cursor cursor = db.rawQuery(sql_query, new String[]{String.valueOf(list_id)});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(TodoList.Companion.todoListFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the live taskitos with this taskito_id. setTaskitoData uses it to decide whether to
     * replace and whether to insert.
     */
    public ArrayList<TodoTaskito> todoTaskitoSearch(String taskito_id) throws IOException {
        ArrayList<TodoTaskito> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM taskitos WHERE taskito_id = ?  AND deleted=0 ";
        Cursor cursor = db.rawQuery(sql_query, new String[]{String.valueOf(taskito_id)});
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(TodoTaskito.taskitoFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    public ArrayList<TodoList> todoList() throws IOException {
        ArrayList<TodoList> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM " + Constants.TABLE_LISTS + " WHERE deleted=0 ";
        Cursor cursor = db.rawQuery(sql_query, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(TodoList.Companion.todoListFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    /**
     * Returns all contexts not marked deleted. It is the read side of setContextData.
     */
    public ArrayList<TodoContext> getAllContext() throws IOException {
        ArrayList<TodoContext> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM " + Constants.TABLE_CONTEXT + " WHERE deleted=0 ";
        Cursor cursor = db.rawQuery(sql_query, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(TodoContext.Companion.todoContextFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    /**
     * Removes every row from the tags table, since there is no where clause. It is a hard delete,
     * not a deleted=1 flag.
     */
    public void deleteTags() throws IOException {

        getDb().beginTransaction();
        getDb().delete(Constants.TABLE_TAGS, null, null);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
    }

    /**
     * Empties the tag-association table completely.
     */
    public void deleteTagsAsoc() throws IOException {

        getDb().beginTransaction();
        getDb().delete(Constants.TABLE_TAG_ASSOCIATIONS, null, null);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
    }

    /**
     * Empties the context table completely. setContextData does no duplicate check, so clearing
     * first keeps a reload from doubling rows.
     */
    public void deleteContext() throws IOException {

        getDb().beginTransaction();
        getDb().delete(Constants.TABLE_CONTEXT, null, null);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
    }

    /**
     * Hard-deletes all taskito rows, soft-deleted ones included.
     */
    public void deleteTaskito() throws IOException {

        getDb().beginTransaction();
        getDb().delete("taskitos", null, null);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
    }

    /**
     * Removes all task rows, dirty or not.
     */
    public void deleteTask() throws IOException {

        getDb().beginTransaction();
        getDb().delete(Constants.TABLE_TASKS, null, null);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
    }

    /**
     * Removes every row from the lists table.
     */
    public void deleteList() throws IOException {

        getDb().beginTransaction();
        getDb().delete(Constants.TABLE_LISTS, null, null);
        getDb().setTransactionSuccessful();
        getDb().endTransaction();
    }

    /**
     * Hard-deletes tasks whose dirty column is 0 and whose type is not 7, and returns the number
     * of rows removed. If an exception occurs before the delete runs, the method prints the
     * message and returns 0.
     */
    public int updateOldRecordTask() {
        int rows = 0;
        try {
            getDb().beginTransaction();
            try {
                ContentValues values = new ContentValues();
                // Uses the field db directly. It is non-null here because getDb() on the line
                // before the try block initialised it.
                rows = db.delete(Constants.TABLE_TASKS, "dirty == ? and type <> ?", new String[]{"0", "7"});
                getDb().setTransactionSuccessful();
            } finally {
                // The transaction is ended on success and on an exception alike.
                getDb().endTransaction();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return rows;
    }

    /**
     * Soft-deletes every non-dirty task by setting deleted to 1. Rows with pending local changes
     * (dirty=1) are left as they are.
     */
    public void updateTask() {

        try {
            getDb().beginTransaction();
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            db.update(Constants.TABLE_TASKS, values, "dirty == ?", new String[]{"0"});
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }


    /**
     * Hard-deletes every notification row with this id, whatever its deleted flag. Errors are
     * printed and swallowed, so callers such as setNotififData cannot tell that it failed.
     */
    public void deleteNotixId(String noti_id) {

        try {
            getDb().beginTransaction();

            db.delete(Constants.TABLE_NOTIFY, "notification_id == ?", new String[]{noti_id});
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Removes all taskito rows with this id. When it is called from setTaskitoData, its
     * transaction nests inside the batch's transaction.
     */
    public void deleteTaskitoxId(String task_id) {

        try {
            getDb().beginTransaction();

            db.delete("taskitos", "taskito_id == ?", new String[]{task_id});
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Hard-deletes every task row carrying this task_id, soft-deleted ones included.
     */
    public void deleteTaskxId(String task_id) {

        try {
            getDb().beginTransaction();

            db.delete(Constants.TABLE_TASKS, "task_id == ?", new String[]{task_id});
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Deletes every list row with this list_id. The tasks that belong to the list are not touched
     * here.
     */
    public void deleteListxId(String list_id) {

        try {
            getDb().beginTransaction();
            ContentValues values = new ContentValues();
            db.delete(Constants.TABLE_LISTS, "list_id == ?", new String[]{list_id});
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Deletes every smart-list row with this sync_id, live or soft-deleted, and swallows any error
     * after printing it.
     */
    public void deleteSmartxId(String sync_id) {

        try {
            getDb().beginTransaction();
            ContentValues values = new ContentValues();
            db.delete(Constants.TABLE_SMART_LISTS, "sync_id == ?", new String[]{sync_id});
            getDb().setTransactionSuccessful();
            getDb().endTransaction();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Soft-deletes all tasks belonging to the list by setting deleted to 1. The transaction is
     * ended in the finally block whether or not the update succeeds.
     */
    public void deleteTaskListId(String list_id) {

        try {
            getDb().beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("deleted", 1);
                db.update(Constants.TABLE_TASKS, values, "list_id == ?", new String[]{list_id});
                getDb().setTransactionSuccessful();
            } finally {
                getDb().endTransaction();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Selects tasks with dirty=1 and no deleted filter, so soft-deleted tasks that still have
     * pending changes are included.
     */
    public ArrayList<TodoTask> todoTaskDirty() throws IOException {
        ArrayList<TodoTask> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM " + Constants.TABLE_TASKS + " WHERE dirty=1 ";
        Cursor cursor = db.rawQuery(sql_query, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(TodoTask.todoTaskFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    /**
     * Returns every list row flagged dirty, soft-deleted ones included.
     */
    public ArrayList<TodoList> todoListDirty() throws IOException {
        ArrayList<TodoList> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM " + Constants.TABLE_LISTS + " WHERE dirty=1 ";
        Cursor cursor = db.rawQuery(sql_query, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(TodoList.Companion.todoListFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    public ArrayList<SmartList> todoSmartListDirty() throws IOException {
        ArrayList<SmartList> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM " + Constants.TABLE_SMART_LISTS + " WHERE dirty=1 ";
        Cursor cursor = db.rawQuery(sql_query, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(TodoList.Companion.todoSmartListFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    /**
     * Returns every notification row whose dirty column is 1.
     */
    public ArrayList<Notification> todoNotificationDirty() throws IOException {
        ArrayList<Notification> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM " + Constants.TABLE_NOTIFY + " WHERE dirty=1 ";
        Cursor cursor = db.rawQuery(sql_query, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(Notification.Companion.notificationFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    /**
     * Returns dirty taskitos from the literal taskitos table.
     */
    public ArrayList<TodoTaskito> todoTaskitoDirty() throws IOException {
        ArrayList<TodoTaskito> list = new ArrayList<>();
        SQLiteDatabase db = getDb();
        String sql_query;
        sql_query = "SELECT * FROM taskitos WHERE dirty=1 ";
        Cursor cursor = db.rawQuery(sql_query, null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    list.add(TodoTaskito.taskitoFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.deactivate();
            cursor.close();
        }
        return list;
    }

    /**
     * Reads each of the five kinds of dirty rows and, only when that set is non-empty, passes it
     * to the matching setter on TdoBackupDatabase's singleton. The steps run in order, and the
     * first exception skips the remaining kinds and is logged.
     */
    public void getDataDirty() {
        try {
            ArrayList<TodoTask> taskList = todoTaskDirty();
            if(taskList != null && taskList.size() > 0)
                TdoBackupDatabase.instance(TodoApp.getContext()).setTaskData(taskList);
            ArrayList<TodoList> listList = todoListDirty();
            if(listList != null && listList.size() > 0)
                TdoBackupDatabase.instance(TodoApp.getContext()).setListData(listList);
            ArrayList<SmartList> SmList = todoSmartListDirty();
            if(SmList != null && SmList.size() > 0)
                TdoBackupDatabase.instance(TodoApp.getContext()).setSmartListData(SmList);
            ArrayList<Notification> notifyList = todoNotificationDirty();
            if(notifyList != null && notifyList.size() > 0)
                TdoBackupDatabase.instance(TodoApp.getContext()).setNotififData(notifyList);
            ArrayList<TodoTaskito> taskitoList = todoTaskitoDirty();
            if(taskitoList != null && taskitoList.size() > 0)
                TdoBackupDatabase.instance(TodoApp.getContext()).setTaskitoData(taskitoList);
        } catch (Exception e) {
            Log.e("ERROR: ", e.getMessage());
        }

    }

    public class DbQuizOpenHelper extends SQLiteOpenHelper
    {
        /**
         * An absolute path to the app's databases directory. DB_NAME is used both as the name of
         * the file there and as the name of the asset it is copied from.
         */
        private static final String DB_PATH = "/data/data/com.wellerix.todopro/databases/";
        private static final String DB_NAME = "TodoCloud_1a.db";
        public SQLiteDatabase myDataBase;
        private Context context;
        /**
         * Registers the database with SQLiteOpenHelper at version 1. If the file already exists at
         * the fixed path, it also opens a separate handle, myDataBase, which close() releases
         * later.
         */
        public DbQuizOpenHelper(Context context) throws  IOException {
            super(context, DB_NAME, null, 1);
            this.context = context;

            boolean dbexist = checkdatabase();
            if (dbexist) {
                opendatabase();
            }
        }
        /**
         * When the file is missing, it first lets SQLiteOpenHelper create an empty database, then
         * overwrites that file with the bundled asset. A copy failure is rethrown as an Error
         * rather than an IOException.
         */
        public void createdatabase() throws IOException
        {
            boolean dbexist = checkdatabase();
            if (dbexist) {
                Log.i("Tag","");
            } else {
                // Opening through the helper creates the databases directory and an empty file, so
                // the FileOutputStream in copydatabase has somewhere to write.
                this.getReadableDatabase();
                try {
                    copydatabase();
                } catch (IOException e) {
                    throw new Error("Error copying database");
                }
            }
        }
        /**
         * Checks only that a file exists at DB_PATH + DB_NAME. It does not check the file's
         * contents or schema.
         */
        private boolean checkdatabase() {
            boolean checkdb = false;
            try {
                String myPath = DB_PATH + DB_NAME;
                File dbfile = new File(myPath);
                checkdb = dbfile.exists();
            } catch (SQLiteException e) {
                System.out.println("Database doesn't exist");
            }
            return checkdb;
        }

        /**
         * Creating a second helper opens the just-created file through its constructor, and
         * closing it releases that handle before the asset overwrites the file. The copy then
         * streams the asset in 1024-byte chunks until read returns 0 or -1.
         */
        private void copydatabase() throws IOException {
            InputStream myinput = context.getAssets().open(DB_NAME);
            DbQuizOpenHelper myhelper;
            myhelper = new DbQuizOpenHelper(TodoDatabase.this.context);
            myhelper.opendatabase();
            myhelper.close();
            String outfilename = DB_PATH + DB_NAME;
            OutputStream myoutput = new FileOutputStream(outfilename);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myinput.read(buffer)) > 0) {
                myoutput.write(buffer, 0, length);
            }
            myoutput.flush();
            myoutput.close();
            myinput.close();
        }

        /**
         * Flag 0 opens the file read-write without creating it, so this throws if the file is
         * missing.
         */
        public void opendatabase() throws SQLException {
            String mypath = DB_PATH + DB_NAME;
            myDataBase = SQLiteDatabase.openDatabase(mypath, null, 0);
        }
        /**
         * Closes the extra handle opened by opendatabase, if any, and then the connection the
         * helper itself manages.
         */
        @Override
        public synchronized void close() {
            if (myDataBase != null)
                myDataBase.close();
            super.close();
        }

        /**
         * No tables are created or migrated here. The queries in the outer class depend on the
         * database file already containing them.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }

    /**
     * Closing this wrapper releases nothing. The cached db and the singleton stay in place, so
     * later calls keep using the same connection.
     */
    @Override
    public void close() throws IOException {

    }
}
