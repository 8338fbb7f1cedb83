/*
 * Keeps a separate SQLite backup store of tasks, taskitos, lists, smart lists and notifications,
 * reached through one process-wide instance. Every operation goes through getDb, which opens the
 * connection lazily via the nested open helper and then keeps it. The set* methods bulk-insert
 * model objects inside one transaction, using an InsertHelper with column indexes looked up once
 * before the loop. Dates are stored as whole seconds in text, with "0.0" when a date is null. The
 * query methods read rows back through the models' cursor factories: by id, non-deleted, or
 * flagged dirty=1. The delete and update methods clear or mark whole tables.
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

import com.wellerix.todopro.data.model.Notification;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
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
 * Implements Closeable, but close() releases nothing, so the connection cached in db stays open
 * for as long as the singleton lives.
 */
public class TdoBackupDatabase implements Closeable {

  /**
   * Lazily creates the single instance on first call and returns that same object afterwards. It
   * holds the application context rather than the caller's, so no Activity is kept alive. The null
   * check is not synchronized, so the first call should not race with another thread.
   */
  public static TdoBackupDatabase instance(Context context) {
    if (instance == null) {
      instance = new TdoBackupDatabase(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Shared by every caller of instance(Context); it is never reset, so the first context passed in
   * is the one used.
   */
  private static TdoBackupDatabase instance;
  private static final String TAG = "TdoBackupDatabase";
  private Context context;
  /**
   * Cached connection. It is null until the first getDb call and is reused on every later call.
   */
  private SQLiteDatabase db;

  /**
   * Every method below calls this rather than reading db, so the helper is only constructed once,
   * on the first use. Constructing DbQuizOpenHelper can throw IOException, which is why this
   * method and its callers declare it.
   */
  public SQLiteDatabase getDb() throws IOException {
    if (db == null) {
      DbQuizOpenHelper dbHelper = new DbQuizOpenHelper(context);
      // If a writable handle cannot be opened, a read-only one is cached instead, and any later
      // insert or delete through it will fail.
      try {
        db = dbHelper.getWritableDatabase();
      } catch (SQLiteException ex) {
        db = dbHelper.getReadableDatabase();
      }
    }
    return db;
  }

  private TdoBackupDatabase(Context context) {
    this.context = context;
  }

  @Override
  public void close() throws IOException {

  }

  public TodoTask todoTaskForTaskId(String taskId) throws IOException {

    SQLiteDatabase db = getDb();

    String query =
        "SELECT * FROM " + Constants.TABLE_TASKS + " WHERE " + Constants.COLUMN_TASK_ID + "=?";

    // The id goes in as a bound argument, not spliced into the SQL. String.valueOf turns a null id
    // into the text "null", so a null id matches no ordinary row.
    Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(taskId)});

    TodoTask task = null;

    if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
      do {
        task = TodoTask.todoTaskFromCursor(cursor);
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.deactivate();
      cursor.close();
    }
    return task;
  }

  /**
   * Inserts every taskito as a new row without checking for duplicates, unlike setListData and
   * setTaskData. Table and column names are literals here, not Constants.
   */
  public void setTaskitoData(ArrayList<TodoTaskito> taskito) throws IOException {
    // The column indexes are resolved once, before the loop, so each row only binds values and
    // executes.
    DatabaseUtils.InsertHelper ih =
        new DatabaseUtils.InsertHelper(getDb(), "taskitos");
    final int taskito_idColumn = ih.getColumnIndex("taskito_id");
    final int sync_idColumn = ih.getColumnIndex("sync_id");
    final int parent_idColumn = ih.getColumnIndex("parent_id");
    final int nameColumn = ih.getColumnIndex("name");
    final int completion_dateColumn =
        ih.getColumnIndex("completion_date");
    final int mod_dateColumn = ih.getColumnIndex("mod_date");
    final int deletedColumn = ih.getColumnIndex("deleted");
    final int dirtyColumn = ih.getColumnIndex("dirty");
    final int sort_orderColumn = ih.getColumnIndex("sort_order");
    try {
      // The transaction makes the whole batch one commit. Locking is turned back on in finally,
      // whatever happens in between.
      getDb().setLockingEnabled(false);
      getDb().beginTransaction();

      // A null list still opens and ends the transaction, but setTransactionSuccessful is never
      // called, so nothing is committed and nothing was written.
      if (taskito != null) {
        for (int i = 0; i < taskito.size(); i++) {
          // prepareForInsert clears the previous row's bindings, so a column this iteration leaves
          // unbound is inserted as NULL.
          ih.prepareForInsert();
          ih.bind(taskito_idColumn, taskito.get(i).taskito_id);
          ih.bind(sync_idColumn, taskito.get(i).sync_id);
          ih.bind(parent_idColumn, taskito.get(i).parent_id);
          ih.bind(nameColumn, taskito.get(i).name);

          // Dates are stored as whole seconds in text. For example, getTime() of 90,500 ms becomes
          // "90" through integer division. A null date becomes "0.0" rather than NULL.
          if (taskito.get(i).completion_date != null) {
            ih.bind(completion_dateColumn,
                String.valueOf(taskito.get(i).completion_date.getTime() / 1000));
          } else {
            ih.bind(completion_dateColumn, "0.0");
          }
          if (taskito.get(i).mod_date != null) {
            ih.bind(mod_dateColumn,
                String.valueOf(taskito.get(i).mod_date.getTime() / 1000));
          } else {
            ih.bind(mod_dateColumn, "0.0");
          }
          ih.bind(deletedColumn, taskito.get(i).deleted);
          ih.bind(dirtyColumn, taskito.get(i).dirty);
          ih.bind(sort_orderColumn, taskito.get(i).sort_order);
          ih.execute();
        }
        // This is reached only if every execute returned without throwing. If one throws,
        // endTransaction in finally rolls the whole batch back.
        getDb().setTransactionSuccessful();
      }
    } finally {
      getDb().endTransaction();
      getDb().setLockingEnabled(true);
      ih.close();
    }
  }

  /**
   * Inserts every notification unconditionally, in the same transaction pattern as setTaskitoData.
   * Each row gets the same seconds-or-"0.0" date encoding.
   */
  public void setNotififData(ArrayList<Notification> notificationses) throws IOException {

    DatabaseUtils.InsertHelper ih =
        new DatabaseUtils.InsertHelper(getDb(), Constants.TABLE_NOTIFY);
    final int notification_idColumn =
        ih.getColumnIndex(Constants.COLUMN_NOTIFICATION_ID);
    final int sync_idColumn = ih.getColumnIndex(Constants.COLUMN_SYNC_ID);
    final int task_idColumn = ih.getColumnIndex(Constants.COLUMN_TASK_ID);
    final int sound_nameColumn = ih.getColumnIndex(Constants.COLUMN_SOUND_NAME);
    final int trigger_dateColumn =
        ih.getColumnIndex(Constants.COLUMN_TRIGGER_DATE);
    final int mod_dateColumn = ih.getColumnIndex(Constants.COLUMN_MOD_DATE);
    final int deletedColumn = ih.getColumnIndex(Constants.COLUMN_DELETED);
    final int push_to_serverColumn =
        ih.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER);
    final int trigger_offsetColumn =
        ih.getColumnIndex(Constants.COLUMN_TRIGGER_OFFSET);

    try {
      getDb().setLockingEnabled(false);
      getDb().beginTransaction();

      if (notificationses != null) {
        for (int i = 0; i < notificationses.size(); i++) {

          ih.prepareForInsert();

          ih.bind(notification_idColumn,
              notificationses.get(i).getNotification_id());
          ih.bind(sync_idColumn, notificationses.get(i).getSync_id());
          ih.bind(task_idColumn, notificationses.get(i).getTask_id());
          ih.bind(sound_nameColumn,
              notificationses.get(i).getSound_name());

          if (notificationses.get(i).getTrigger_date() != null) {
            ih.bind(trigger_dateColumn, String.valueOf(
                notificationses.get(i).getTrigger_date().getTime() / 1000));
          } else {
            ih.bind(trigger_dateColumn, "0.0");
          }
          if (notificationses.get(i).getMod_date() != null) {
            ih.bind(mod_dateColumn, String.valueOf(
                notificationses.get(i).getMod_date().getTime() / 1000));
          } else {
            ih.bind(mod_dateColumn, "0.0");
          }
          // Deleted, the dirty value and trigger offset are concatenated into text before binding.
          // For example, a trigger offset of 300 is stored as "300". The dirty value goes into the
          // push-to-server column.
          ih.bind(deletedColumn,
              "" + notificationses.get(i).getDeleted());
          ih.bind(push_to_serverColumn,
              "" + notificationses.get(i).getDirty());
          ih.bind(trigger_offsetColumn,
              "" + notificationses.get(i).getTrigger_offset());

          ih.execute();
        }
        getDb().setTransactionSuccessful();
      }
    } finally {
      getDb().endTransaction();
      getDb().setLockingEnabled(true);
      ih.close();
    }
  }

  public void setListData(ArrayList<TodoList> list) throws IOException {

    DatabaseUtils.InsertHelper ih =
        new DatabaseUtils.InsertHelper(getDb(), Constants.TABLE_LISTS);
    final int sync_idColumn = ih.getColumnIndex(Constants.COLUMN_SYNC_ID);
    final int list_idColumn = ih.getColumnIndex(Constants.COLUMN_LIST_ID);
    final int nameColumn = ih.getColumnIndex(Constants.COLUMN_NAME);
    final int mod_dateColumn = ih.getColumnIndex(Constants.COLUMN_MOD_DATE);
    final int deletedColumn = ih.getColumnIndex(Constants.COLUMN_DELETED);
    final int pushtoserverColumn =
        ih.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER);
    final int colorColumn = ih.getColumnIndex(Constants.COLUMN_COLOR);
    final int iconnameColumn = ih.getColumnIndex(Constants.COLUMN_ICON_NAME);
    final int DuedateColumn = ih.getColumnIndex(Constants.COLUMN_DEFAULT_DUE_DATE);
    final int sortorderColumn = ih.getColumnIndex(Constants.COLUMN_SORT_ORDER);
    final int sorttypeColumn = ih.getColumnIndex(Constants.COLUMN_SORT_TYPE);
    try {
      getDb().setLockingEnabled(false);
      getDb().beginTransaction();
      if (list != null) {
        for (int i = 0; i < list.size(); i++) {
          // only lists not yet in the backup are inserted
          if (todoListSearch(list.get(i).getList_id()).size() == 0) {
            // Lists with a null or empty id are skipped without an insert. Their rows are simply
            // not written, and the loop goes on.
            if (list.get(i) != null && list.get(i).getList_id() != null
                && list.get(i).getList_id().length() > 0) {
              ih.prepareForInsert();
              // Optional text fields are bound only when non-null. Otherwise the column stays
              // NULL, because prepareForInsert cleared the bindings.
              if (list.get(i).getSync_id() != null) {
                ih.bind(sync_idColumn, list.get(i).getSync_id());
              }
              if (list.get(i).getList_id() != null) {
                ih.bind(list_idColumn, list.get(i).getList_id());
              }
              if (list.get(i).getName() != null) {
                ih.bind(nameColumn, list.get(i).getName());
              }
              if (list.get(i).getMod_date() != null) {
                ih.bind(mod_dateColumn, String.valueOf(list.get(i).getMod_date().getTime() / 1000));
              } else {
                ih.bind(mod_dateColumn, "0.0");
              }
              ih.bind(deletedColumn, list.get(i).getDeleted());
              ih.bind(pushtoserverColumn, list.get(i).getPushToServer());
              if (list.get(i).getColor() != null) {
                ih.bind(colorColumn, list.get(i).getColor());
              }
              if (list.get(i).getIconName() != null) {
                ih.bind(iconnameColumn, list.get(i).getIconName());
              }

              ih.bind(DuedateColumn, list.get(i).getDefaultDueDate());
              ih.bind(sortorderColumn, "2");
              ih.bind(sorttypeColumn, "-1");
              ih.execute();
            }
          }
        }
        // This commits the lists inserted above. Skipped lists add nothing, so an input where
        // every list already exists commits an empty transaction.
        getDb().setTransactionSuccessful();
      }
    } finally {
      getDb().endTransaction();
      getDb().setLockingEnabled(true);
      ih.close();
    }
  }

  /**
   * Inserts each task whose id is not already present as a non-deleted row. Any exception,
   * including one from getDb or the InsertHelper, is caught at the outer catch and rethrown as an
   * IOException, so callers learn that the backup was incomplete.
   */
  public void setTaskData(ArrayList<TodoTask> taskroot) throws IOException {

    try {
      DatabaseUtils.InsertHelper ih =
          new DatabaseUtils.InsertHelper(getDb(), Constants.TABLE_TASKS);
      final int task_idColumn = ih.getColumnIndex(Constants.COLUMN_TASK_ID);
      final int list_idColumn = ih.getColumnIndex(Constants.COLUMN_LIST_ID);
      final int sync_idColumn = ih.getColumnIndex(Constants.COLUMN_SYNC_ID);
      final int parent_idColumn = ih.getColumnIndex(Constants.COLUMN_PARENT_ID);
      final int context_idColumn = ih.getColumnIndex(Constants.COLUMN_CONTEXT_ID);
      final int assigneduserColumn =
          ih.getColumnIndex(Constants.COLUMN_ASSIGNED_USER_ID);
      final int nameColumn = ih.getColumnIndex(Constants.COLUMN_NAME);
      final int due_dateColumn = ih.getColumnIndex(Constants.COLUMN_DUE_DATE);
      final int project_dueColumn =
          ih.getColumnIndex(Constants.COLUMN_PROJECT_DUE_DATE);
      final int start_dateColumn =
          ih.getColumnIndex(Constants.COLUMN_START_DATE);
      final int projectstartdateColumn =
          ih.getColumnIndex(Constants.COLUMN_PROJECT_START_DATE);
      final int completion_dateColumn =
          ih.getColumnIndex(Constants.COLUMN_COMPLETION_DATE);
      final int mod_dateColumn = ih.getColumnIndex(Constants.COLUMN_MOD_DATE);
      final int deletedColumn = ih.getColumnIndex(Constants.COLUMN_DELETED);
      final int push_to_serverColumn =
          ih.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER);
      final int priorityColumn = ih.getColumnIndex(Constants.COLUMN_PRIORITY);
      final int projectpriorityColumn =
          ih.getColumnIndex(Constants.COLUMN_PROJECT_PRIORITY);
      final int taskcolumn = ih.getColumnIndex(Constants.COLUMN_TYPE);
      final int type_datacolumn = ih.getColumnIndex(Constants.COLUMN_TYPE_DATA);
      final int notecolumn = ih.getColumnIndex(Constants.COLUMN_NOTE);
      final int starredColumn = ih.getColumnIndex(Constants.COLUMN_STARRED);
      final int projectstarredColumn =
          ih.getColumnIndex(Constants.COLUMN_PROJECT_STARRED);
      final int flagsColumn = ih.getColumnIndex(Constants.COLUMN_FLAGS);
      final int sort_order = ih.getColumnIndex(Constants.COLUMN_SORT_ORDER);
      final int child_count = ih.getColumnIndex(Constants.COLUMN_CHILD_COUNT);
      final int recurrenceColumn = ih.getColumnIndex(Constants.COLUMN_RECURRENCE);
      final int advanced_recurrenceColumn =
          ih.getColumnIndex(Constants.COLUMN_ADVANCED_RECURRENCE);
      final int comment_count = ih.getColumnIndex(Constants.COLUMN_COMMENT_COUNT);
      final int location_alert = ih.getColumnIndex(Constants.COLUMN_LOCATION_ALERT);
      final int timeZone_offset =
          ih.getColumnIndex(Constants.COLUMN_TIME_ZONE_OFFSET);
      final int start_date_timeZone_offset =
          ih.getColumnIndex(Constants.COLUMN_START_DATE_TIME_ZONE_OFFSET);

      try {
        getDb().setLockingEnabled(false);
        getDb().beginTransaction();
        if (taskroot != null) {
          for (int i = 0; i < taskroot.size(); i++) {
            String task = taskroot.get(i).task_id;
            if (todoTaskSearch(task).size() == 0) {
              ih.prepareForInsert();
              ih.bind(task_idColumn, taskroot.get(i).task_id);
              // A null list_id is replaced with the fixed list id string literal, so the list
              // column is never NULL for an inserted task.
              if (taskroot != null && taskroot.get(i) != null
                  && taskroot.get(i).list_id != null) {
                ih.bind(list_idColumn, taskroot.get(i).list_id);
              } else {
                ih.bind(list_idColumn,
                    "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
              }
              ih.bind(sync_idColumn, taskroot.get(i).sync_id);
              ih.bind(parent_idColumn, taskroot.get(i).parent_id);
              ih.bind(context_idColumn, taskroot.get(i).context_id);
              ih.bind(assigneduserColumn, taskroot.get(i).assigned_user_id);
              ih.bind(nameColumn, taskroot.get(i).name);

              // The six date columns each use the same encoding: seconds as text, or "0.0" when
              // null. For example, a start date of 3,600,000 ms is stored as "3600".
              if (taskroot.get(i).due_date != null) {
                ih.bind(due_dateColumn,
                    String.valueOf(taskroot.get(i).due_date.getTime() / 1000));
              } else {
                ih.bind(due_dateColumn, "0.0");
              }
              if (taskroot.get(i).project_due_date != null) {
                ih.bind(project_dueColumn, String.valueOf(
                    taskroot.get(i).project_due_date.getTime() / 1000));
              } else {
                ih.bind(project_dueColumn, "0.0");
              }
              if (taskroot.get(i).start_date != null) {
                ih.bind(start_dateColumn, String.valueOf(
                    taskroot.get(i).start_date.getTime() / 1000));
              } else {
                ih.bind(start_dateColumn, "0.0");
              }
              if (taskroot.get(i).project_start_date != null) {
                ih.bind(projectstartdateColumn, String.valueOf(
                    taskroot.get(i).project_start_date.getTime() / 1000));
              } else {
                ih.bind(projectstartdateColumn, "0.0");
              }
              if (taskroot.get(i).completion_date != null) {
                ih.bind(completion_dateColumn, String.valueOf(
                    taskroot.get(i).completion_date.getTime() / 1000));
              } else {
                ih.bind(completion_dateColumn, "0.0");
              }
              if (taskroot.get(i).mod_date != null) {
                ih.bind(mod_dateColumn,
                    String.valueOf(taskroot.get(i).mod_date.getTime() / 1000));
              } else {
                ih.bind(mod_dateColumn, "0.0");
              }
              ih.bind(deletedColumn, taskroot.get(i).deleted);
              ih.bind(push_to_serverColumn, taskroot.get(i).pushToServer);
              ih.bind(priorityColumn, taskroot.get(i).priority);
              ih.bind(projectpriorityColumn,
                  taskroot.get(i).project_priority);
              ih.bind(taskcolumn, taskroot.get(i).task_type);
              ih.bind(type_datacolumn, taskroot.get(i).type_data);
              ih.bind(notecolumn, taskroot.get(i).note);
              ih.bind(starredColumn, taskroot.get(i).starred);
              ih.bind(projectstarredColumn, taskroot.get(i).project_starred);
              ih.bind(flagsColumn, taskroot.get(i).flags);
              ih.bind(sort_order, taskroot.get(i).sort_order);
              ih.bind(child_count, taskroot.get(i).child_count);
              ih.bind(recurrenceColumn, taskroot.get(i).recurrence);
              ih.bind(advanced_recurrenceColumn,
                  taskroot.get(i).advanced_recurrence);
              ih.bind(comment_count, taskroot.get(i).comment_count);
              ih.bind(location_alert, taskroot.get(i).location_alert);
              // The two time-zone offsets are computed by APDate from the date they belong to.
              // With no due date or start date, the matching offset column stays NULL, not zero.
              if (taskroot.get(i).due_date != null) {
                ih.bind(timeZone_offset,
                    APDate.timeZoneOffset(taskroot.get(i).due_date));
              }
              if (taskroot.get(i).start_date != null) {
                ih.bind(start_date_timeZone_offset,
                    APDate.timeZoneOffset(taskroot.get(i).start_date));
              }
              ih.execute();
            }
          }
          getDb().setTransactionSuccessful();
        }
      } finally {
        getDb().endTransaction();
        getDb().setLockingEnabled(true);
        ih.close();
      }
    } catch (Exception ex) {
      throw new IOException(ex);
    }
  }

  /**
   * Inserts every smart list with no existence check, unlike setListData. Sort order and sort type
   * are fixed at "2" and "-1".
   */
  public void setSmartListData(ArrayList<SmartList> list) throws IOException {
    DatabaseUtils.InsertHelper ih =
        new DatabaseUtils.InsertHelper(getDb(), Constants.TABLE_SMART_LISTS);
    final int sync_idColumn = ih.getColumnIndex(Constants.COLUMN_SYNC_ID);
    final int list_idColumn = ih.getColumnIndex(Constants.COLUMN_LIST_ID);
    final int nameColumn = ih.getColumnIndex(Constants.COLUMN_NAME);
    final int mod_dateColumn = ih.getColumnIndex(Constants.COLUMN_MOD_DATE);
    final int deletedColumn = ih.getColumnIndex(Constants.COLUMN_DELETED);
    final int push_to_serverColumn =
        ih.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER);
    final int colorColumn = ih.getColumnIndex(Constants.COLUMN_COLOR);
    final int iconnameColumn = ih.getColumnIndex(Constants.COLUMN_ICON_NAME);
    final int default_DuedateColumn =
        ih.getColumnIndex(Constants.COLUMN_DEFAULT_DUE_DATE);
    final int sort_orderColumn = ih.getColumnIndex(Constants.COLUMN_SORT_ORDER);
    final int sort_typeColumn = ih.getColumnIndex(Constants.COLUMN_SORT_TYPE);
    final int filter_jsonColumn =
        ih.getColumnIndex(Constants.COLUMN_JSON_FILTER_STRING);
    final int exclude_startdateColumn =
        ih.getColumnIndex(Constants.COLUMN_EXCLUDE_START_DATES);
    final int show_subtasksColumn =
        ih.getColumnIndex(Constants.COLUMN_SHOW_SUBTASKS);
    final int show_list_for_tasks =
        ih.getColumnIndex(Constants.COLUMN_SHOW_LIST_FOR_TASKS);
    try {
      getDb().setLockingEnabled(false);
      getDb().beginTransaction();
      if (list != null) {
        for (int i = 0; i < list.size(); i++) {
          ih.prepareForInsert();
          // Unlike setListData, these fields are bound without null guards, so they depend on the
          // SmartList accessors returning values InsertHelper.bind accepts.
          ih.bind(sync_idColumn, list.get(i).getSync_id());
          ih.bind(list_idColumn, list.get(i).getList_id());
          ih.bind(nameColumn, list.get(i).getName());
          if (list.get(i).getMod_date() != null) {
            ih.bind(mod_dateColumn,
                String.valueOf(list.get(i).getMod_date().getTime() / 1000));
          } else {
            ih.bind(mod_dateColumn, "0.0");
          }
          ih.bind(deletedColumn, list.get(i).getDeleted());
          ih.bind(push_to_serverColumn, list.get(i).getPushToServer());
          ih.bind(colorColumn, list.get(i).getColor());
          ih.bind(iconnameColumn, list.get(i).getIconName());
          ih.bind(default_DuedateColumn, list.get(i).getDefaultDueDate());
          ih.bind(sort_orderColumn, "2");
          ih.bind(sort_typeColumn, "-1");
          ih.bind(filter_jsonColumn, list.get(i).jsonFilterString);
          // The useTaskStartDates flag is stored in the exclude-start-dates column as it stands,
          // with no inversion.
          ih.bind(exclude_startdateColumn, list.get(i).useTaskStartDates);
          ih.bind(show_subtasksColumn, list.get(i).showSubtasks);
          ih.bind(show_list_for_tasks, list.get(i).getShowListForName());
          ih.execute();
        }
        getDb().setTransactionSuccessful();
      }
    } finally {
      getDb().endTransaction();
      getDb().setLockingEnabled(true);
      ih.close();
    }
  }

  /**
   * Returns every non-deleted task, in the order SQLite returns them. With no rows it returns an
   * empty list, never null.
   */
  public ArrayList<TodoTask> todoTask() throws IOException {
    ArrayList<TodoTask> task = new ArrayList<>();
    Cursor cursor = getDb().rawQuery(
        "SELECT * FROM " + Constants.TABLE_TASKS + " WHERE deleted=0 ", null);
    if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
      do {
        task.add(TodoTask.todoTaskFromCursor(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.deactivate();
      cursor.close();
    }
    return task;
  }

  /**
   * Returns the non-deleted rows whose EXTRA_TASK_ID column equals the bound id. setTaskData
   * relies on an empty result here to decide whether to insert.
   */
  public ArrayList<TodoTask> todoTaskSearch(String task_id) throws IOException {
    ArrayList<TodoTask> task = new ArrayList<>();
    Cursor cursor = getDb().rawQuery(
        "SELECT * FROM " + Constants.TABLE_TASKS + " WHERE " + Constants.EXTRA_TASK_ID + " = ?"
            + "  AND deleted=0 ",
        new String[]{String.valueOf(task_id)});
    if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
      do {
        task.add(TodoTask.todoTaskFromCursor(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.deactivate();
      cursor.close();
    }
    return task;
  }

  /**
   * Despite the parameter name, this matches a list id against the EXTRA_LIST_ID column, excluding
   * deleted rows. setListData uses an empty result as the signal that a list is new.
   */
  public ArrayList<TodoList> todoListSearch(String task_id) throws IOException {
    ArrayList<TodoList> list = new ArrayList<>();
    Cursor cursor = getDb().rawQuery(
        "SELECT * FROM " + Constants.TABLE_LISTS + " WHERE " + Constants.EXTRA_LIST_ID + " = ?"
            + "  AND deleted=0 ",
        new String[]{String.valueOf(task_id)});
    if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
      do {
        list.add(TodoList.Companion.todoListFromCursor(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.deactivate();
      cursor.close();
    }
    return list;
  }

  /**
   * Removes every row in the taskitos table. If delete throws, endTransaction still runs and the
   * transaction is rolled back.
   */
  public void deleteTaskito() throws IOException {
    getDb().beginTransaction();
    try {
      getDb().delete("taskitos", null, null);
      getDb().setTransactionSuccessful();
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Removes every task row. As in deleteTaskito, endTransaction still runs when delete throws.
   */
  public void deleteTask() throws IOException {
    getDb().beginTransaction();
    try {
      getDb().delete(Constants.TABLE_TASKS, null, null);
      getDb().setTransactionSuccessful();
    } finally {
      getDb().endTransaction();
    }
  }

  /**
   * Marks as deleted every task whose dirty column is 0, leaving dirty rows untouched. Any
   * exception, including one from getDb, is printed and swallowed, so callers get no failure
   * signal.
   */
  public void updateTask() {
    try {
      getDb().beginTransaction();
      try {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        // This uses the field db directly. That is only non-null here because getDb() on the line
        // before the try already set it.
        db.update(Constants.TABLE_TASKS, values,
            "dirty == ?", new String[]{"0"});
        getDb().setTransactionSuccessful();
      } finally {
        getDb().endTransaction();
      }
    } catch (Exception ex) {
      System.out.println(ex.getMessage());
    }
  }

  /**
   * Selects tasks with dirty=1 whether or not they are deleted, so deleted-but-dirty rows are
   * included.
   */
  public ArrayList<TodoTask> todoTaskDirty() throws IOException {
    ArrayList<TodoTask> taskdirty = new ArrayList<>();
    Cursor cursor = getDb()
        .rawQuery("SELECT * FROM " + Constants.TABLE_TASKS + " WHERE dirty=1 ",
            null);
    if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
      do {
        taskdirty.add(TodoTask.todoTaskFromCursor(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.deactivate();
      cursor.close();
    }
    return taskdirty;
  }

  public ArrayList<TodoList> todoListDirty() throws IOException {
    ArrayList<TodoList> listdirty = new ArrayList<>();
    Cursor cursor = getDb()
        .rawQuery("SELECT * FROM " + Constants.TABLE_LISTS + " WHERE dirty=1 ",
            null);
    if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
      do {
        listdirty.add(TodoList.Companion.todoListFromCursor(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.deactivate();
      cursor.close();
    }
    return listdirty;
  }

  public ArrayList<SmartList> todoSmartListDirty() throws IOException {
    ArrayList<SmartList> listdirty = new ArrayList<>();
    Cursor cursor = getDb()
        .rawQuery("SELECT * FROM " + Constants.TABLE_SMART_LISTS + " WHERE dirty=1 ",
            null);
    if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
      do {
        listdirty.add(TodoList.Companion.todoSmartListFromCursor(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.deactivate();
      cursor.close();
    }
    return listdirty;
  }

  /**
   * Returns notifications whose dirty column is 1. The insert path above writes the model's dirty
   * value into the push-to-server column, not into dirty.
   */
  public ArrayList<Notification> todoNotificationDirty() throws IOException {
    ArrayList<Notification> notificationdirty = new ArrayList<>();
    Cursor cursor = getDb().rawQuery(
        "SELECT * FROM " + Constants.TABLE_NOTIFY + " WHERE dirty=1 ", null);
    if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
      do {
        notificationdirty
            .add(Notification.Companion.notificationFromCursor(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.deactivate();
      cursor.close();
    }
    return notificationdirty;
  }

  /**
   * The table name is a literal, as in setTaskitoData and deleteTaskito. Renaming the table means
   * changing all three.
   */
  public ArrayList<TodoTaskito> todoTaskitoDirty() throws IOException {
    ArrayList<TodoTaskito> taskitodirty = new ArrayList<>();
    Cursor cursor = getDb()
        .rawQuery("SELECT * FROM taskitos"
            + " WHERE dirty=1 ", null);
    if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
      do {
        taskitodirty
            .add(TodoTaskito.taskitoFromCursor(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed()) {
      cursor.deactivate();
      cursor.close();
    }
    return taskitodirty;
  }

  /**
   * This is an inner, non-static class, so it can reach the outer instance's context field. The
   * database is registered at version 1.
   */
  public class DbQuizOpenHelper extends SQLiteOpenHelper {

    private Context mycontext;
    /**
     * A fixed absolute path under the app's data directory. It is used only for the existence
     * check and the direct open, not by the SQLiteOpenHelper base class.
     */
    private static final String DB_PATH =
        "/data/data/com.wellerix.todopro/databases/";
    private static final String DB_NAME = "TdoCloud_backup.db";
    public SQLiteDatabase myDataBase;

    /**
     * If the file already exists at the fixed path, it is opened a second time into myDataBase.
     * That handle is separate from the one getWritableDatabase later returns to getDb.
     */
    public DbQuizOpenHelper(Context context) throws IOException {
      super(context, DB_NAME, null, 1);
      this.mycontext = context;
      boolean dbExist = checkdatabase();
      if (dbExist) {
        opendatabase();
      }
    }

    /**
     * Checks only whether the file exists, not whether it holds the expected tables.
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

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Creates nothing, so on a fresh install the backup file has no tables. The InsertHelper
     * column lookups and queries above need those tables to exist already.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    private void copydatabase() throws IOException {
      InputStream myinput = mycontext.getAssets().open(DB_NAME);
      DbQuizOpenHelper dbQuizOpenHelper = new DbQuizOpenHelper(context);
      dbQuizOpenHelper.opendatabase();
      dbQuizOpenHelper.close();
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
     * Opens the file read-write through SQLiteDatabase directly. If it cannot be opened, an
     * SQLException reaches the constructor's caller.
     */
    public void opendatabase() throws SQLException {
      String mypath = DB_PATH + DB_NAME;
      myDataBase = SQLiteDatabase
          .openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Closes the extra handle opened by opendatabase before the base class closes its own
     * connection.
     */
    @Override
    public synchronized void close() {
      if (myDataBase != null) {
        myDataBase.close();
      }
      super.close();
    }
  }
}
