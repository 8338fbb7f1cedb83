package com.wellerix.todopro.data.model;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.data.model.attributes.TagAny;
import com.wellerix.todopro.data.model.attributes.TagNone;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.util.APDate;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;
import com.wellerix.todopro.util.Utils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Public mutable fields carry one task row between the database, the UI and sync code. The static
 * methods below do all the reading and writing, so an instance holds no database handle of its
 * own.
 */
public class TodoTask extends TodoObject {

    private static WellerixPref wellerixPref;

    public String name = null;
    public String task_id = null;
    public String list_id = null;
    public String context_id = null;
    public String parent_id = null;
    public String sync_id = null;
    public String assigned_user_id = null;

    public String note = null;
    /**
     * fillTaskWithContentValues stores null dates as 0, which is why the queries test
     * completion_date = 0 to find tasks that are not completed.
     */
    public Date start_date = null;
    public Date due_date = null;
    public Date completion_date = null;

    public int task_type;
    public String type_data;
    /**
     * deleted, pushToServer, starred and project_starred are unboxed when saved, so they must be
     * non-null before addTask, updateTask or deleteTask writes the task.
     */
    public Boolean deleted;
    public Boolean pushToServer;
    public Boolean starred;
    public int priority;
    public int flags;
    public int recurrence;
    public String advanced_recurrence;
    public int sort_order;
    public int child_count;
    public int comment_count;
    public String location_alert;

    /**
     * postponeTask moves these project_ fields when the task is a project or checklist; for other
     * tasks it moves due_date.
     */
    public Date project_due_date;
    public Date project_start_date;
    public int project_priority;
    public Boolean project_starred;

    /**
     * When this list is null, the saves leave the stored tag links untouched; a non-null list,
     * even an empty one, is written through Tag.Companion.setTagsForTask.
     */
    public ArrayList<Tag> tags;

    /**
     * Returns every task that is neither deleted nor completed and whose type column is 7 when
     * checklists is true and 1 otherwise. The list is empty when nothing matches or the cursor is
     * null.
     */
    public static ArrayList<TodoTask> allProjectsChecklists(Boolean checklists) {
        ArrayList<TodoTask> rt = new ArrayList<TodoTask>();

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(Constants.TABLE_TASKS);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // The type value is spliced in as a literal, but it is chosen only from two fixed digits,
        // so no caller text reaches the SQL.
        String selection = "( " + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND ( " + Constants.COLUMN_TYPE + " = " + ((checklists) ? "7" : "1") + " ) ";
        Cursor c = builder.query(db, null, selection, null, null, null, null);

        if (c != null) {
            int count = c.getCount();
            // Rows are read by index from 0 to count-1, so each row becomes one task, in query
            // order.
            for (int i = 0; i < count; i++) {
                c.moveToPosition(i);
                TodoTask task = todoTaskFromCursor(c);
                rt.add(task);
            }
        }

        if (c != null && !c.isClosed())
            c.close();

        return rt;
    }

    public static TodoTask todoTaskForSyncId(String sync_id) {
        if (sync_id == null)
            return null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(Constants.TABLE_TASKS);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String selection = Constants.COLUMN_SYNC_ID + "=? AND " + Constants.COLUMN_DELETED + "=0";
        Cursor c = builder.query(db, null, selection, new String[]{sync_id}, null, null, null);

        if (c.getCount() < 1) {

            if (c != null && !c.isClosed())
                c.close();

            return null;
        }

        c.moveToPosition(0);
        TodoTask task = todoTaskFromCursor(c);

        if (c != null && !c.isClosed())
            c.close();

        return task;
    }

    /**
     * Finds a task by its local id, including rows marked deleted, and returns null when the id is
     * null or no row matches.
     */
    public static TodoTask todoTaskForTaskId(String task_id) {
        if (task_id == null)
            return null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(Constants.TABLE_TASKS);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String selection = Constants.COLUMN_TASK_ID + "=?";
        Cursor c = builder.query(db, null, selection, new String[]{task_id}, null, null, null);

        TodoTask task = null;
        // moveToFirst returns false on an empty result, so the task stays null and only the cursor
        // is closed.
        if (c != null && !c.isClosed() && c.moveToFirst()) {

            c.moveToPosition(0);
            task = todoTaskFromCursor(c);
        }
        if (c != null && !c.isClosed())
            c.close();

        return task;
    }

    /**
     * Collects open, non-deleted tasks whose location alert column holds any non-null value,
     * including an empty string.
     */
    public static ArrayList<TodoTask> tasksWithLocationAlerts() {
        ArrayList<TodoTask> rt = new ArrayList<TodoTask>();

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(Constants.TABLE_TASKS);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String selection = "( " + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND ( " + Constants.COLUMN_LOCATION_ALERT + " IS NOT NULL ) ";
        Cursor c = builder.query(db, null, selection, null, null, null, null);

        if (c != null && !c.isClosed()) {
            int count = c.getCount();
            for (int i = 0; i < count; i++) {
                c.moveToPosition(i);
                TodoTask task = todoTaskFromCursor(c);
                rt.add(task);
            }
        }

        if (c != null && !c.isClosed())
            c.close();

        return rt;
    }


    /**
     * Returns the tasks that carry the named tag. If the name matches TagAny or TagNone (ignoring
     * case), it instead returns all tagged tasks or all untagged tasks.
     */
    public static ArrayList<TodoTask> sortTasksByTags(String tag_name) {

        Tag tag = Tag.Companion.todoTagForTagName(tag_name);

        ArrayList<TodoTask> rt = new ArrayList<TodoTask>();
        ArrayList<TodoTask> tagAnyList = new ArrayList<TodoTask>();
        ArrayList<TodoTask> tagNoneList = new ArrayList<TodoTask>();

        // When no tag matches the name, no tasks are read and all three lists stay empty, so the
        // Any and None names then also yield an empty list.
        if (tag != null) {

            // get all of the tasks
            Cursor cursor = allTasks(true);
            TodoTask[] tasks = TodoTask.listsFromCursor(cursor, null);

            if (tasks != null) {
                for (TodoTask task : tasks) {

                    // Each task's tags are reloaded here, replacing whatever list it carried, so
                    // membership reflects the stored tag links.
                    task.tags = Tag.Companion.tagListForTask(task);

                    if (task.tags.isEmpty()) {
                        tagNoneList.add(task);
                    } else {
                        tagAnyList.add(task);
                    }

                    // contains relies on Tag equality, so the looked-up tag must compare equal to
                    // the instances in each task's reloaded list.
                    if (task.tags.contains(tag))
                        rt.add(task);
                }
            }

            if (cursor != null)
                cursor.close();
        }

        TagAny taganytag = TagAny.sharedInstance();

        // Example: if a tag was found and the name equals TagAny's name ignoring case, the per-tag
        // matches are discarded and rt becomes every task with at least one tag.
        if (tag_name.toLowerCase().equals(taganytag.getName().toLowerCase())) {

            rt = tagAnyList;

        } else if (tag_name.toLowerCase().equals(TagNone.sharedInstance().getName().toLowerCase())) {

            rt = tagNoneList;
        }

        return rt;
    }

    /**
     * Builds a clause meant to follow an existing WHERE condition, so it starts with " AND". It
     * adds no filter for UserAll, the unassigned test for UserUnassigned or a null user, and an
     * equality test on the user's id otherwise.
     */
    public static String userFilterSQLString(User user) {
        String userFilterString = " AND (assigned_user_id IS NULL OR assigned_user_id='')";

        if (user != null) {
            if (user.equals(UserAll.sharedInstance()))
                userFilterString = "";
            else if (user.equals(UserUnassigned.sharedInstance()))
                userFilterString = " AND (assigned_user_id IS NULL OR assigned_user_id='')";
            else
                // quotes are doubled so the id stays a single SQL string literal
                userFilterString = " AND (assigned_user_id = '" + String.valueOf(user.getUser_id()).replace("'", "''") + "')";
        }

        return userFilterString;
    }

    /**
     * Copies every stored column except task_id into cv. addTask adds task_id itself, while
     * updateTask and deleteTask use it only in their WHERE clause.
     */
    private static void fillTaskWithContentValues(TodoTask task, ContentValues cv) {
        cv.put(Constants.COLUMN_NAME, task.name);

        cv.put(Constants.COLUMN_LIST_ID, task.list_id);
        cv.put(Constants.COLUMN_PARENT_ID, task.parent_id);
        cv.put(Constants.COLUMN_SYNC_ID, task.sync_id);
        cv.put(Constants.COLUMN_CONTEXT_ID, task.context_id);
        cv.put(Constants.COLUMN_ASSIGNED_USER_ID, task.assigned_user_id);

        // Booleans are written as 1 or 0; a null Boolean here throws when unboxed.
        cv.put(Constants.COLUMN_DELETED, (int) (task.deleted ? 1 : 0));
        cv.put(Constants.COLUMN_PUSH_TO_SERVER, (int) (task.pushToServer ? 1 : 0));

        cv.put(Constants.COLUMN_PRIORITY, task.priority);
        cv.put(Constants.COLUMN_PROJECT_PRIORITY, task.project_priority);

        cv.put(Constants.COLUMN_TYPE, task.task_type);
        cv.put(Constants.COLUMN_TYPE_DATA, task.type_data);

        cv.put(Constants.COLUMN_NOTE, task.note);

        cv.put(Constants.COLUMN_STARRED, (int) (task.starred ? 1 : 0));
        cv.put(Constants.COLUMN_PROJECT_STARRED, (int) (task.project_starred ? 1 : 0));

        cv.put(Constants.COLUMN_FLAGS, task.flags);
        cv.put(Constants.COLUMN_SORT_ORDER, task.sort_order);

        cv.put(Constants.COLUMN_CHILD_COUNT, task.child_count);
        cv.put(Constants.COLUMN_COMMENT_COUNT, task.comment_count);
        cv.put(Constants.COLUMN_LOCATION_ALERT, task.location_alert);

        cv.put(Constants.COLUMN_RECURRENCE, task.recurrence);
        cv.put(Constants.COLUMN_ADVANCED_RECURRENCE, task.advanced_recurrence);
        // dates are stored as whole seconds since 1970
        double time_since_1970;

        // Integer division truncates before the value is widened to double. For example, 1999 ms
        // after 1970 is stored as 1, and a null date is stored as 0.
        time_since_1970 = task.due_date != null ? task.due_date.getTime() / 1000L : 0;
        cv.put(Constants.COLUMN_DUE_DATE, time_since_1970);

        time_since_1970 = task.project_due_date != null ? task.project_due_date.getTime() / 1000L : 0;
        cv.put(Constants.COLUMN_PROJECT_DUE_DATE, time_since_1970);

        time_since_1970 = task.start_date != null ? task.start_date.getTime() / 1000L : 0;
        cv.put(Constants.COLUMN_START_DATE, time_since_1970);

        time_since_1970 = task.project_start_date != null ? task.project_start_date.getTime() / 1000L : 0;
        cv.put(Constants.COLUMN_PROJECT_START_DATE, time_since_1970);

        time_since_1970 = task.completion_date != null ? task.completion_date.getTime() / 1000L : 0;
        cv.put(Constants.COLUMN_COMPLETION_DATE, time_since_1970);

        // Every save stamps the modification date with the current time, so even a soft delete is
        // recorded as a fresh change.
        Date today = new Date();
        time_since_1970 = today.getTime() / 1000L;
        cv.put(Constants.COLUMN_MOD_DATE, time_since_1970);

        // Both offsets come from APDate.timeZoneOffset applied to the due date and start date
        // themselves.
        cv.put(Constants.COLUMN_TIME_ZONE_OFFSET, APDate.timeZoneOffset(task.due_date));
        cv.put(Constants.COLUMN_START_DATE_TIME_ZONE_OFFSET, APDate.timeZoneOffset(task.start_date));
    }

    /**
     * Inserts a new task row, unless a stored non-deleted task already has the same sync id; in
     * that case the stored task is passed to updateTask instead of inserting.
     */
    public static Boolean addTask(TodoTask task, Boolean syncNow) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        wellerixPref = new WellerixPref(TodoApp.getContext());

        // Projects and checklists go through fixupChildPropertiesForTask before their values are
        // copied, so any changes it makes are included in the write.
        if (task.isProject() || task.isChecklist())
            fixupChildPropertiesForTask(task);

        // A task without an id gets a random UUID string. It becomes the row's task_id key and
        // stays on the object for the caller.
        if (task.task_id == null) {
            task.task_id = UUID.randomUUID().toString();
        }

        cv.put(Constants.COLUMN_TASK_ID, task.task_id);
        fillTaskWithContentValues(task, cv);

        TodoTask task_bysyncid = todoTaskForSyncId(task.sync_id);
        long result = -1;
        if (task_bysyncid != null)
            updateTask(task_bysyncid, syncNow);
        else
            result = db.insert(Constants.TABLE_TASKS, null, cv);


        // db.insert returns the new row id, or -1 on failure, so result >= 0 means a row was
        // added.
        if (result >= 0) {
            if (task.tags != null)
                Tag.Companion.setTagsForTask(task.tags, task);

            // The broadcast and the EventBus post happen only on the main thread. Saves from
            // background threads announce nothing and skip the widget refresh.
            if (TodoApp.isMainThread()) {
                Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
                intent.putExtra("com.wellerix.todopro.TODO_TASK_ID", task.task_id);
                intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 1); // add = 1, update = 2, delete= 3
                EventBus.getDefault().post(task);
                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent);
            }
        } else
            return false;

        // Re-saving the parent stamps its modification time and, for a project or checklist,
        // reruns fixupChildPropertiesForTask. A parent that is itself a subtask repeats this
        // upward.
        if (syncNow && task.isSubtask()) {
            TodoTask parentTask = todoTaskForTaskId(task.parent_id);
            if (parentTask != null)
                updateTask(parentTask, syncNow);
        }

        if (TodoApp.isMainThread())
            TodoApp.updateHomeScreenWidgets();

        // Sync starts whenever the device has internet, regardless of syncNow, which only controls
        // the parent re-save.
        if (Utils.haveInternet(TodoApp.getContext())) {
            WebService.getInstance().syncInBackground();
        }
        return true;
    }

    /**
     * Writes the task's columns over the row with the same task_id. Returns true only when exactly
     * one row changed.
     */
    public static Boolean updateTask(TodoTask task, Boolean syncNow) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();

        // A task object without a sync id first takes it from the stored row.
        // fillTaskWithContentValues writes sync_id, so a null would otherwise erase the stored
        // value.
        if (task.sync_id == null)
            if (todoTaskForTaskId(task.task_id) != null)
                task.sync_id = todoTaskForTaskId(task.task_id).sync_id;

        if (task.isProject() || task.isChecklist())
            fixupChildPropertiesForTask(task);

        if (task != null && task.name.equalsIgnoreCase("Unnamed Task"))
            task.name = "0";
        fillTaskWithContentValues(task, cv);

        String whereClause = Constants.COLUMN_TASK_ID + "=?";

        int rows;
        // rows is 0 when no row has this task_id; the method then returns false without touching
        // tags, broadcasting or syncing.
        rows = db.update(Constants.TABLE_TASKS, cv, whereClause, new String[]{String.valueOf(task.task_id)});

        if (rows == 1) {
            if (task.tags != null)
                Tag.Companion.setTagsForTask(task.tags, task);

            if (TodoApp.isMainThread()) {
                Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
                intent.putExtra("com.wellerix.todopro.TODO_TASK_ID", task.task_id);
                intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 2); // add = 1, update = 2, delete= 3
                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent);
            }
        } else
            return false;

        if (syncNow && task.isSubtask()) {

            TodoTask parentTask = todoTaskForTaskId(task.parent_id);
            if (parentTask != null)
                updateTask(parentTask, syncNow);
        }

        if (TodoApp.isMainThread())
            TodoApp.updateHomeScreenWidgets();

        if (Utils.haveInternet(TodoApp.getContext())) {
            WebService.getInstance().syncInBackground();
        }
        return true;
    }

    /**
     * Soft-deletes the task: it rewrites the row with deleted and pushToServer set, removes its
     * notifications and tag links, and re-saves a parent. The row itself stays for sync to report.
     */
    public static Boolean deleteTask(TodoTask task) {
        if (task != null && task.sync_id == null)
            task.sync_id = todoTaskForTaskId(task.task_id).sync_id;
        if (task != null && task.deleted != null) {
            task.deleted = true;
            task.pushToServer = true;

            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            ContentValues cv = new ContentValues();
            fillTaskWithContentValues(task, cv);

            String whereClause = Constants.COLUMN_TASK_ID + "=?";
            int rows = 0;
            rows = db.update(Constants.TABLE_TASKS, cv, whereClause, new String[]{String.valueOf(task.task_id)});

            // Notifications and tag links are removed only after the row update succeeds, so a
            // missing row leaves them in place.
            if (rows == 1) {
                Notification.Companion.deleteNotificationsForTask(task);
                Tag.Companion.clearTagsForTask(task);

                if (TodoApp.isMainThread()) {
                    Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
                    intent.putExtra("com.wellerix.todopro.TODO_TASK_ID", task.task_id);
                    intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 3); // add = 1, update = 2, delete= 3
                    LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent);
                }
            } else
                return false;

            // The parent is re-saved with syncing every time, since deleteTask takes no syncNow
            // flag.
            if (task.isSubtask()) {
                TodoTask parentTask = todoTaskForTaskId(task.parent_id);
                if (parentTask != null)
                    updateTask(parentTask, true);
            }

            if (TodoApp.isMainThread())
                TodoApp.updateHomeScreenWidgets();

            if (Utils.haveInternet(TodoApp.getContext())) {
                WebService.getInstance().syncInBackground();
            }
        }
        return true;
    }

    /**
     * Delegates with a null db, so the two-argument method opens its own handle and transaction.
     */
    public static boolean removeTaskFromDatabase(TodoTask task) {
        return removeTaskFromDatabase(task, null);
    }

    /**
     * Permanently removes the task's tag links, its rows in taskitos matched by parent_id, its
     * notifications, and finally the task row itself.
     */
    public static Boolean removeTaskFromDatabase(TodoTask task, SQLiteDatabase db) {
        Boolean wasCreated = false;
        // When the caller supplies db, the caller owns the transaction: this method neither begins
        // nor ends one, leaving commit or rollback to the caller.
        if (db == null) {
            db = DatabaseHelper.getInstance().getWritableDatabase();
            wasCreated = true;
        }

        if (wasCreated)
            db.beginTransaction();

        // Delete tag maps
        Tag.Companion.clearTagsForTask(task);

        String[] selectionArgs = new String[]{String.valueOf(task.task_id)};

        // Delete subtasks
        String selectionClause = "parent_id = ?";
        try {
            db.delete("taskitos", selectionClause, selectionArgs);
        } catch (Exception e) {
            // Ending a transaction that was never marked successful rolls it back, so an exception
            // undoes the deletes made so far and the method returns false.
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        // Delete notifications
        selectionClause = "task_id = ?";
        try {
            db.delete("notifications", selectionClause, selectionArgs);
        } catch (Exception e) {
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        // Delete task
        selectionClause = Constants.COLUMN_TASK_ID + " = ?";
        try {
            // The task row is removed last, after the rows that refer to it by its id.
            db.delete(Constants.TABLE_TASKS, selectionClause, selectionArgs);
        } catch (Exception e) {
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        if (wasCreated) {
            // Marking success before endTransaction is what commits the three deletes together.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        return true;
    }

    /**
     * Follows removeTaskFromDatabase step by step with the same transaction rules. Instead of
     * removing child rows, notifications and the task, it marks them deleted and pending push, and
     * it leaves tag links alone.
     */
    public static Boolean removeTaskOfflineFromDatabase(TodoTask task, SQLiteDatabase db) {
        Boolean wasCreated = false;
        if (db == null) {
            db = DatabaseHelper.getInstance().getWritableDatabase();
            wasCreated = true;
        }

        if (wasCreated)
            db.beginTransaction();

        String[] selectionArgs = new String[]{String.valueOf(task.task_id)};

        // Mark subtasks deleted
        String selectionClause = "parent_id = ?";
        try {
            ContentValues values = new ContentValues();
            values.put(Constants.COLUMN_DELETED, true);
            values.put(Constants.COLUMN_PUSH_TO_SERVER, true);
            values.put(Constants.COLUMN_MOD_DATE, System.currentTimeMillis());

            db.update("taskitos", values, selectionClause, selectionArgs);
        } catch (Exception e) {
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        // Mark notifications deleted
        selectionClause = "task_id = ?";
        try {
            ContentValues values = new ContentValues();
            values.put(Constants.COLUMN_DELETED, true);
            values.put(Constants.COLUMN_PUSH_TO_SERVER, true);
            values.put(Constants.COLUMN_MOD_DATE, System.currentTimeMillis());
            db.update("notifications", values, selectionClause, selectionArgs);
        } catch (Exception e) {
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        // Mark task deleted
        selectionClause = Constants.COLUMN_TASK_ID + " = ?";
        try {
            ContentValues values = new ContentValues();
            values.put(Constants.COLUMN_DELETED, true);
            values.put(Constants.COLUMN_PUSH_TO_SERVER, true);
            values.put(Constants.COLUMN_MOD_DATE, System.currentTimeMillis());
            db.update(Constants.TABLE_TASKS, values, selectionClause, selectionArgs);
        } catch (Exception e) {
            if (wasCreated)
                db.endTransaction();
            return false;
        }

        if (wasCreated) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    /**
     * Changes only the comment count column, leaving the modification date untouched, and starts
     * no sync. Returns false unless exactly one row matched.
     */
    public static Boolean updateTaskCommentCount(TodoTask task, int commentCount) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Constants.COLUMN_COMMENT_COUNT, commentCount);

        String whereClause = Constants.COLUMN_TASK_ID + "=?";

        int rows;
        rows = db.update(Constants.TABLE_TASKS, values, whereClause, new String[]{String.valueOf(task.task_id)});

        if (rows == 1) {
            if (TodoApp.isMainThread()) {
                Intent intent = new Intent("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT");
                intent.putExtra("com.wellerix.todopro.TODO_TASK_ID", task.task_id);
                intent.putExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 2); // add = 1, update = 2, delete= 3
                LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent);
            }
        } else
            return false;

        if (TodoApp.isMainThread())
            TodoApp.updateHomeScreenWidgets();

        return true;
    }

    /**
     * Example: a due date three days ahead is later than today at noon, so it moves to four days
     * ahead. A due date of yesterday is earlier than noon today, so the new date is tomorrow at
     * noon.
     */
    public static Boolean postponeTask(TodoTask task) {
        if (task == null)
            return false;

        Date updatedDate = null;

        // moves the due date one day past the later of its current value and today at noon
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 12);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        // A null project or due date leaves cal at the current moment. Before noon the result is
        // tomorrow at noon; after noon it is this same time tomorrow.
        if (task.isProject() || task.isChecklist()) {
            Calendar cal = Calendar.getInstance();
            if (task.project_due_date != null)
                cal.setTime(task.project_due_date);
            if (now.after(cal)) {
                now.add(Calendar.DATE, 1);
                updatedDate = now.getTime();
            } else {
                cal.add(Calendar.DATE, 1);
                updatedDate = cal.getTime();
            }
            // With a due time, the new day is passed to APDate.setTimeOnDate together with the old
            // date; otherwise it is passed to APDate.normalizeDate.
            if (task.hasProjectDueTime())
                task.project_due_date = APDate.setTimeOnDate(updatedDate, task.project_due_date);
            else
                task.project_due_date = APDate.normalizeDate(updatedDate);

        } else {
            Calendar cal = Calendar.getInstance();
            if (task.due_date != null)
                cal.setTime(task.due_date);
            if (now.after(cal)) {
                now.add(Calendar.DATE, 1);
                updatedDate = now.getTime();
            } else {
                cal.add(Calendar.DATE, 1);
                updatedDate = cal.getTime();
            }
            if (task.hasDueTime())
                task.due_date = APDate.setTimeOnDate(updatedDate, task.due_date);
            else
                task.due_date = APDate.normalizeDate(updatedDate);
        }
        // pushToServer marks the change for upload, and calling updateTask with syncNow true also
        // re-saves the parent when the task is a subtask.
        task.pushToServer = true;

        return updateTask(task, true);
    }

    /**
     * Returns the parent's subtasks as an array built by listsFromCursor, closing the cursor
     * afterwards. completed picks the flag passed to the query, and orderType is passed both as
     * the order and as the last argument.
     */
    public static TodoTask[] subTasksArrayForParentTaskID(String task_id, Boolean completed, int orderType, Boolean searchDeleted) {
        TodoTask[] rt;
        if (completed) {
            Cursor cursor = subTasksForParentTaskID(task_id, true, orderType, searchDeleted, orderType);
            rt = TodoTask.listsFromCursor(cursor, null);
            if (cursor != null)
                cursor.close();
        } else {
            Cursor cursor = subTasksForParentTaskID(task_id, false, orderType, searchDeleted, orderType);
            rt = TodoTask.listsFromCursor(cursor, null);
            if (cursor != null)
                cursor.close();
        }
        return rt;
    }
}
