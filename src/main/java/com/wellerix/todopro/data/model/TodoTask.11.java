/*
 * Models a to-do task and holds the static operations that complete, uncomplete and restructure
 * tasks stored in the local SQLite database. Completion runs from completeTaskWithDelay or
 * completeTaskNow into completeTaskOnDate, which runs processRecurrenceForTask and then passes the
 * task to updateTask. completeAllChildTasks instead writes completion straight into the child rows
 * of a project or checklist with one bulk UPDATE. The convert methods move a task between plain,
 * project and checklist forms by shifting values between the plain and project_ fields and turning
 * subtasks into taskitos or back, deleting each source only after its replacement was added. The
 * remaining methods parse recurrence codes and type_data text into localized repeat descriptions.
 */
package com.wellerix.todopro.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.util.Constants;
import java.util.Date;
import java.util.Hashtable;

public class TodoTask extends TodoObject
{
    private static Hashtable<String, TodoTask> _tasksToComplete = new Hashtable<String, TodoTask>();
    public String name = null;
    public String task_id = null;
    public String list_id = null;
    public String parent_id = null;
    public String type_data;
    public int priority;
    /**
     * Every mutating path in this class sets this to true before it saves the task.
     */
    public Boolean pushToServer;
    public int task_type;
    /**
     * Filled in by completeTaskOnDate from the stored row with the same task_id when it is null.
     */
    public String sync_id = null;
    public Date start_date = null;
    public Date due_date = null;
    public Date completion_date = null;
    public Boolean starred;
    public int sort_order;
    public int recurrence;
    /**
     * Read by the conversion methods to decide whether children need converting; they use the
     * in-memory value and do not recount it.
     */
    public int child_count;
    /**
     * These four project_ fields hold the due date, start date, priority and starred values while
     * the task is in project or checklist form; the convert methods swap values between them and
     * the plain fields.
     */
    public Date project_due_date;
    public Date project_start_date;
    public int project_priority;
    public Boolean project_starred;


    /**
     * Returns false only for a null task; otherwise the result comes from addDelayedTask or
     * completeTaskNow.
     */
    public static Boolean completeTaskWithDelay(TodoTask task, Boolean addTaskToDelay)
    {
        if (task == null)
            return false;

        // Stamped before branching, so a task put on the delay path already carries its completion
        // time and push flag.
        task.completion_date = new Date();
        task.pushToServer = true;

        if (addTaskToDelay) {
            return TodoTask.addDelayedTask(task);
        } else {
            return TodoTask.completeTaskNow(task);
        }
    }

    /**
     * Uses the current time; completeTaskOnDate stamps completion_date again before it saves.
     */
    public static Boolean completeTaskNow(TodoTask task) {
        return TodoTask.completeTaskOnDate(task, new Date());
    }

    public static boolean completeTaskOnDate(TodoTask task, Date completionDate) {

        if (task != null) {
            // A task built without sync_id copies it from the stored record of the same task_id,
            // so the row written by updateTask below carries it.
            if (task.sync_id == null) {
                TodoTask deleteTask = TodoTask.todoTaskForTaskId(task.task_id);
                if (deleteTask != null)
                    task.sync_id = deleteTask.sync_id;
            }
        }

        if (task != null) {
            task.completion_date = new Date();
            task.pushToServer = true;
        }

        if (task != null && task.isChecklist()) {
        }
        else if (task != null && task.isProject()) {
        }

        if (task != null) {
            // if task is recurring add a new one, else nothing else needs to be done here

            TodoTask.processRecurrenceForTask(task);

            // Runs after processRecurrenceForTask, so any change that call makes to this task
            // object is part of the write.
            TodoTask.updateTask(task, true);
        }

        // Always true, even for a null task, so callers cannot use the result to detect a failure.
        return true;
    }

    /**
     * Returns false for a null task, a missing task_id, or a task that is neither a project nor a
     * checklist; otherwise true, even when nothing was written.
     */
    public static Boolean completeAllChildTasks(TodoTask parentTask, Boolean addToDelayTable) {
        if (parentTask == null) {
            return false;
        }

        if (parentTask.task_id == null) {
            return false;
        }

        if (!parentTask.isProject() && !parentTask.isChecklist()) {
            // complete only checklist tasks or subtasks
            return false;
        }

        // A project's checklist children get their own taskitos completed first through a
        // recursive call; that call takes the checklist branch, so recursion never goes deeper
        // than one level.
        if (parentTask.isProject()) {
            Cursor cursor = TodoTask.subTasksForParentTaskID(parentTask.task_id, false, 0, false, 0);
            // With a null cursor nothing is written at all, not even the bulk update of the
            // project's children.
            if (cursor != null) {
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    TodoTask task = TodoTask.todoTaskFromCursor(cursor);
                    // The parent's completion date is copied only onto this in-memory object so
                    // the recursive call uses it; the child's own row is completed by the bulk
                    // update below.
                    if (task.isChecklist()) {
                        task.completion_date = parentTask.completion_date;
                        TodoTask.completeAllChildTasks(task, addToDelayTable);
                    }
                }
                cursor.close();

                SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                // The push column is written only when the flag is true; with false the column is
                // left as it was rather than being set to false.
                if (addToDelayTable) {
                    values.put(Constants.COLUMN_PUSH_TO_SERVER, addToDelayTable);
                }
                // Stored as whole seconds because the long division truncates before the double
                // assignment, e.g. 5,999 ms becomes 5. A null completion date writes 0, which the
                // where clause below still treats as not completed.
                double completion_date = 0;
                if (parentTask.completion_date != null) {
                    completion_date = parentTask.completion_date.getTime() / 1000L;
                }
                values.put(Constants.COLUMN_COMPLETION_DATE, completion_date);
                double mod_date = new Date().getTime() / 1000L;
                values.put(Constants.COLUMN_MOD_DATE, mod_date);

                // Only children with a NULL or 0 completion date are matched, so children
                // completed earlier keep their own completion dates.
                String where_clause = Constants.COLUMN_PARENT_ID + "=? AND (" + Constants.COLUMN_COMPLETION_DATE + " IS NULL OR " + Constants.COLUMN_COMPLETION_DATE + "=0)";
                writableDatabase.beginTransaction();
                try {
                    writableDatabase.update(Constants.TABLE_TASKS, values, where_clause, new String[] { parentTask.task_id });
                    writableDatabase.setTransactionSuccessful();
                } finally {
                    writableDatabase.endTransaction();
                }
            }
        } else if (parentTask.isChecklist()) {
            // Same update as the project branch but against the taskitos table with literal column
            // names and the dirty column in place of the push column.
            SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            if (addToDelayTable) {
                values.put("dirty", addToDelayTable);
            }
            double completion_date = 0;
            if (parentTask.completion_date != null) {
                completion_date = parentTask.completion_date.getTime() / 1000L;
            }
            values.put("completion_date", completion_date);
            double mod_date = new Date().getTime() / 1000L;
            values.put("mod_date", mod_date);

            String where_clause = "parent_id=? AND (completion_date IS NULL OR completion_date=0)";
            writableDatabase.beginTransaction();
            try {
                writableDatabase.update("taskitos", values, where_clause, new String[] { parentTask.task_id });
                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
            }
        }
        return true;
    }

    /**
     * Only projects are handled: every direct child, completed or not, gets the parent's list_id
     * so children follow the project into a new list.
     */
    public static Boolean updateChildTasksList(TodoTask parentTask, Boolean pushToServer) {
        if (parentTask == null) {
            return false;
        }

        if (parentTask.task_id == null) {
            return false;
        }

        if (!parentTask.isProject()) {
            return false;
        }

        SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        // As in completeAllChildTasks, the push column is only written when the flag is true.
        if (pushToServer) {
            values.put(Constants.COLUMN_PUSH_TO_SERVER, pushToServer);
        }
        double mod_date = new Date().getTime() / 1000L;
        values.put(Constants.COLUMN_MOD_DATE, mod_date);
        values.put(Constants.COLUMN_LIST_ID, parentTask.list_id);

        String where_clause = Constants.COLUMN_PARENT_ID + "=?";

        writableDatabase.beginTransaction();
        try {
            writableDatabase.update(Constants.TABLE_TASKS, values, where_clause, new String[] { parentTask.task_id });
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        return true;
    }

    // each child task of the given task gets its parent_id nulled
    public static Boolean removeChildTasksFromParent(TodoTask parentTask, Boolean pushToServer) {
        // Unlike updateChildTasksList there is no type check, so any task's direct children in the
        // tasks table are detached; rows in the taskitos table are not touched.
        if (parentTask == null) {
            return false;
        }

        if (parentTask.task_id == null) {
            return false;
        }

        SQLiteDatabase writableDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        if (pushToServer) {
            values.put(Constants.COLUMN_PUSH_TO_SERVER, pushToServer);
        }
        double mod_date = new Date().getTime() / 1000L;
        values.put(Constants.COLUMN_MOD_DATE, mod_date);
        // A null parent_id makes each former child a top-level task.
        values.putNull(Constants.COLUMN_PARENT_ID);
        String where_clause = Constants.COLUMN_PARENT_ID + "=?";

        writableDatabase.beginTransaction();
        try {
            writableDatabase.update(Constants.TABLE_TASKS, values, where_clause, new String[] { parentTask.task_id });
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }

        return true;
    }

    public static Boolean convertChildrenToTaskitos(TodoTask parentTask) {
        // every child becomes a taskito of the parent and the child is deleted
        // if the child is of type checklist -> its taskitos move to the parent first
        Cursor cursor = TodoTask.subTasksForParentTaskID(parentTask.task_id, true, 0, false, 0);
        // parentTask must be non-null and its cursor non-null; neither is checked here.
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            TodoTask subtask = TodoTask.todoTaskFromCursor(cursor);
            // A checklist child's taskitos are moved straight onto the parent, so nested checklist
            // items end up at the same level as the taskito made from the child itself.
            if (subtask.isChecklist()) {
                Cursor taskitoCursor = TodoTaskito.taskitosForParentTaskID(subtask.task_id, true);
                int taskitoCount = taskitoCursor.getCount();
                for (int j = 0; j < taskitoCount; j++) {
                    taskitoCursor.moveToPosition(j);
                    TodoTaskito taskito = TodoTaskito.taskitoFromCursor(taskitoCursor);
                    // The copy gets the new parent and dirty flag, while the original object is
                    // what deleteTaskito later receives.
                    TodoTaskito taskitoCopy = taskito.copy();
                    // all subtask's taskitos become assigned to the new checklist object
                    taskitoCopy.parent_id = parentTask.task_id;
                    taskitoCopy.dirty = true;
                    // The old taskito is deleted only if the add succeeded, so a failed add leaves
                    // it under the subtask instead of losing it.
                    if (TodoTaskito.addTaskito(taskitoCopy, false)) {
                        // delete the old one
                        TodoTaskito.deleteTaskito(taskito);
                    }
                }
                taskitoCursor.close();
            }
            // Each subtask becomes one taskito keeping only name and completion date; all get
            // sort_order 0.
            TodoTaskito askedTaskito = new TodoTaskito();
            askedTaskito.completion_date = subtask.completion_date;
            askedTaskito.parent_id = parentTask.task_id;
            askedTaskito.name = subtask.name;
            askedTaskito.sort_order = 0;
            askedTaskito.dirty = true;
            // The subtask row is deleted only after its taskito was added.
            if (TodoTaskito.addTaskito(askedTaskito, false)) {
                TodoTask.deleteTask(subtask);
            }
        }
        cursor.close();

        // The parent is saved after all children are converted, so its own row is written last.
        parentTask.pushToServer = true;
        TodoTask.updateTask(parentTask, true);
        return true;
    }

    /**
     * Creates a taskito under the task's parent and returns addTaskito's result; the task itself
     * is neither changed nor deleted here.
     */
    public static Boolean convertTaskToTaskito(TodoTask task) {
        // the task becomes a checklist item of its parent
        TodoTaskito askedTaskito = new TodoTaskito();
        askedTaskito.completion_date = task.completion_date;
        askedTaskito.parent_id = task.parent_id;
        askedTaskito.name = task.name;
        askedTaskito.sort_order = 0;
        askedTaskito.dirty = true;
        return TodoTaskito.addTaskito(askedTaskito, false);
    }

    public static Boolean convertTaskToProject(TodoTask task) {
        // A null task counts as success here, while convertToChecklist returns false for null.
        if (task == null) {
            return true;
        }

        // if task is checklist convert children tasks to subtasks
        if (task.isChecklist() && task.child_count > 0) {
            // With true, each taskito becomes a subtask whose parent_id is this task.
            TodoTask.convertTaskitosToSubtasks(task, true);
        }

        // The plain fields are then moved into the project_ fields and cleared; e.g. priority 3
        // becomes project_priority 3 and priority 0.
        task.task_type = 1;

        // move starred
        task.project_starred = task.starred;
        task.starred = false;

        // move due date
        task.project_due_date = task.due_date;
        task.due_date = null;

        // start date
        task.project_start_date = task.start_date;
        task.start_date = null;

        // priority
        task.project_priority = task.priority;
        task.priority = 0;

        task.pushToServer = true;
        TodoTask.updateTask(task, false);
        return true;
    }

    /**
     * Net effect traced through both blocks: a plain task's values end up in the project_ fields
     * with the plain fields cleared, and a project's project_ values are copied out and then
     * copied straight back, so they remain in the project_ fields while the plain fields end up
     * cleared.
     */
    public static Boolean convertToChecklist(TodoTask task) {
        if (task == null) {
            return false;
        }

        // A project's children are turned into taskitos first so the checklist keeps them.
        if (task.isProject())
        {
            if (task.child_count > 0) {
                TodoTask.convertChildrenToTaskitos(task);
            }
            // due date stays with task , from project
            task.due_date = task.project_due_date;
            task.project_due_date = task.due_date;

            // priority stays with task, from in project
            task.priority = task.project_priority;
            task.project_priority = 0;

            // start date stays with task, move the project to the task
            task.start_date = task.project_start_date;
            task.project_start_date = null;

            // starred stays with task, move the project to the task
            task.starred = task.project_starred;
            task.project_starred = false;
        }

        // From here on the same moves as in convertTaskToProject run for every task, whichever
        // branch ran above.
        task.task_type = 7;

        // move starred
        task.project_starred = task.starred;
        task.starred = false;

        // move due date
        task.project_due_date = task.due_date;
        task.due_date = null;

        // start date
        task.project_start_date = task.start_date;
        task.start_date = null;

        // priority
        task.project_priority = task.priority;
        task.priority = 0;

        task.pushToServer = true;
        TodoTask.updateTask(task, false);
        return true;
    }

    /**
     * task must be non-null; the child_count check uses the in-memory value.
     */
    public static Boolean convertProjectToTask(TodoTask task) {
        if (task.child_count > 0) {
            if (task.isProject()) {
                // Each checklist subtask is flattened and saved as task_type 0 before the project
                // itself is changed.
                TodoTask[] subTasks = TodoTask.subTasksArrayForParentTaskID(task.task_id, false, 2, false);
                // checklist children get their taskitos converted to subtasks
                for (TodoTask subTask : subTasks) {
                    if (subTask.isChecklist()) {
                        // With false, the new tasks get the checklist's parent_id, which is this
                        // project's id; removeChildTasksFromParent further down then nulls their
                        // parent_id along with the other children, so every child of the former
                        // project ends up top-level.
                        TodoTask.convertTaskitosToSubtasks(subTask, false);
                        subTask.task_type = 0;
                        TodoTask.updateTask(subTask, false);
                    }
                }
            } else if (task.isChecklist()) {
                TodoTask.convertTaskitosToSubtasks(task, false);
            }
        }

        // Reverses convertTaskToProject: the project_ values go back to the plain fields and the
        // project_ fields are reset.
        if (task.isProject()) {
            // due date stays with task , from project
            task.due_date = task.project_due_date;
            task.project_due_date = null;

            // priority stays with task, from in project
            task.priority = task.project_priority;
            task.project_priority = 0;

            // start date stays with task, move the project to the task
            task.start_date = task.project_start_date;
            task.project_start_date = null;

            // starred stays with task, move the project to the task
            task.starred = task.project_starred;
            task.project_starred = false;
        }

        // the remaining children of this task are detached from it
        TodoTask.removeChildTasksFromParent(task, true);

        // if url data exists -> call, location or url
        task.task_type = 0;
        // The checks run in order and the first match wins, so type_data containing both URL and
        // Call gives 6; text matching none keeps task_type 0.
        if (task.type_data != null) {
            if (task.type_data.contains("URL")) {
                task.task_type = 6;
            } else if (task.type_data.contains("Call")) {
                task.task_type = 2;
            } else if (task.type_data.contains("Location")) {
                task.task_type = 5;
            }
        }

        task.pushToServer = true;
        TodoTask.updateTask(task, false);

        return true;
    }

    /**
     * Every taskito is copied into a new task in the parent's list with sort_order 0 and priority
     * 0, and each taskito is deleted only once addTask accepts its copy.
     */
    public static Boolean convertTaskitosToSubtasks(TodoTask parentTask, Boolean makeCheckList) {
        Cursor cursor = TodoTaskito.taskitosForParentTaskID(parentTask.task_id, true);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            TodoTaskito taskito = TodoTaskito.taskitoFromCursor(cursor);
            TodoTask createdTask = new TodoTask();
            createdTask.name = taskito.name;
            createdTask.sort_order = 0;
            createdTask.completion_date = taskito.completion_date;
            createdTask.priority = 0;
            createdTask.list_id = parentTask.list_id;
            // the taskitos become children tasks of the original task
            if (makeCheckList) {
                // With makeCheckList true the new tasks sit under parentTask itself.
                createdTask.parent_id = parentTask.task_id;
                createdTask.recurrence = 9;
            } else {
                // otherwise they are added to the original task's parent
                if (parentTask.parent_id != null) {
                    // Without makeCheckList the new tasks go to parentTask's own parent; when it
                    // has none, parent_id stays null and recurrence stays at the int default of 0.
                    createdTask.parent_id = parentTask.parent_id;
                    createdTask.recurrence = 0;
                }
            }
            createdTask.pushToServer = true;
            if (TodoTask.addTask(createdTask, false)) {
                TodoTaskito.deleteTaskito(taskito);
            }
        }
        cursor.close();

        // parentTask is saved even when it had no taskitos; the method returns true regardless of
        // failed adds.
        parentTask.pushToServer = true;
        TodoTask.updateTask(parentTask, true);
        return true;
    }

    /**
     * Handles one given taskito the way convertTaskitosToSubtasks handles each one, then saves
     * parentTask.
     */
    public static Boolean convertTaskitoToSubtask(TodoTask parentTask, TodoTaskito taskito, Boolean makeCheckList) {

        TodoTask createdTask = new TodoTask();
        createdTask.name = taskito.name;
        createdTask.sort_order = 0;
        createdTask.completion_date = taskito.completion_date;
        createdTask.priority = 0;
        createdTask.list_id = parentTask.list_id;
        // the taskito becomes a child task of the original task
        if (makeCheckList) {
            createdTask.parent_id = parentTask.task_id;
            createdTask.recurrence = 9;
        } else {
            // otherwise it is added to the original task's parent
            if (parentTask.parent_id != null) {
                createdTask.parent_id = parentTask.parent_id;
                createdTask.recurrence = 9;
            }
        }
        createdTask.pushToServer = true;
        // The taskito is deleted only when the new task was added.
        if (TodoTask.addTask(createdTask, false)) {
            TodoTaskito.deleteTaskito(taskito);
        }

        parentTask.pushToServer = true;
        TodoTask.updateTask(parentTask, true);
        return true;
    }

    /**
     * task must not be null, since its task_id is read before any check.
     */
    public static Boolean unCompleteTask(TodoTask task) {
        // drop any pending delayed completion of the task
        synchronized (_tasksToComplete) {
            TodoTask._tasksToComplete.remove(task.task_id);
        }

        // An already uncompleted task returns true without a database write, but any delayed entry
        // for it has still been removed above.
        if (task.completion_date == null) {
            return true;
        }

        task.completion_date = null;
        task.pushToServer = true;
        // The result of the save is returned, unlike the complete paths which always return true.
        return TodoTask.updateTask(task, true);
    }

    /************************************* Extra Recurrence Functions *************************************/


    // Returns localized name of the recurrence values
    public static String localizedStringForRecurrence(Context context, int recurrence, String type_data) {
        // Recurrence 50 and 150 take their wording from type_data; all other codes are mapped to a
        // string resource id.
        String recurrenceString = null;

        if (recurrence == 50 || recurrence == 150) {
            int advancedType = TodoTask.advancedRecurrenceTypeForString(type_data);

            switch (advancedType) {
                case 52:
                    recurrenceString = TodoTask.localizedStringForRepeatEveryXDaysString(context, type_data);
                    break;

                case 53:
                    recurrenceString = TodoTask.localizedStringForRepeatOnTheXEachMonthString(context, type_data);
                    break;

                case 54:
                    recurrenceString = TodoTask.localizedStringForRepeatEveryMTWTFSS(context, type_data);
                    break;

                default:
                    recurrenceString = context.getString(R.string.repeat_unknown);
                    break;
            }
        } else {
            // resourceIdForRecurrence must return a valid id for every code that reaches here, or
            // getString fails.
            recurrenceString = context.getString(TodoTask.resourceIdForRecurrence(recurrence));
        }

        return recurrenceString;
    }

    //Gets the advanced repeat every X value.
    public static int getAdvancedRepeatEveryXValue(String expression) {
        // Returns the count in text such as Every 3 weeks, which gives 3; null, empty or
        // unparsable text gives 0.
        int result = 0;

        if (expression != null && expression.length() != 0) {
            String[] components = expression.split("\\s+");

            // Whitespace-only text splits to an empty array, so this guard returns 0 for it.
            if (components.length == 0) {
                return result;
            }

            String firstComponent = components[0];

            // Text with leading whitespace has an empty first element after the split, so it does
            // not match and yields 0.
            if (firstComponent.compareToIgnoreCase("Every") == 0) {
                if (components.length < 2) {
                    return result;
                }

                String intComponentString = components[1];

                // A word in place of the number, as in Every two days, throws here and yields 0.
                try {
                    result = Integer.valueOf(intComponentString);
                } catch (NumberFormatException e) {
                    result = 0;
                }
            }
        }

        return result;
    }

    // Gets the advanced repeat every X unit: 0 days, 1 weeks, 2 months, 3 years.
    public static int getAdvancedRepeatEveryXUnit(String expression) {
        // Maps the third word to 1 week, 2 month or 3 year in singular or plural; anything else,
        // days included, or a missing third word gives 0, which callers read as days.
        int result = 0;

        if (expression != null && expression.length() != 0) {
            String[] components = expression.split("\\s+");

            if (components.length == 0) {
                return result;
            }

            String firstComponent = components[0];

            if (firstComponent.compareToIgnoreCase("Every") == 0) {
                if (components.length < 3) {
                    return result;
                }

                String intComponentString = components[2];
                // For Every 2 months the third word is months, so the result is 2.
                if (intComponentString.compareToIgnoreCase("weeks") == 0 || intComponentString.compareToIgnoreCase("week") == 0) {
                    result = 1;
                } else if (intComponentString.compareToIgnoreCase("months") == 0 || intComponentString.compareToIgnoreCase("month") == 0) {
                    result = 2;
                } else if (intComponentString.compareToIgnoreCase("years") == 0 || intComponentString.compareToIgnoreCase("year") == 0) {
                    result = 3;
                }
            }
        }

        return result;
    }

    //  Returns a localized string for an "Every X days/weeks/months/years" recurrence
    public static String localizedStringForRepeatEveryXDaysString(Context context, String type_data) {
        // Returns the unknown-repeat string for null, empty or whitespace-only text.
        String repeatString = null;

        repeatString = context.getString(R.string.repeat_unknown);

        if (type_data == null || type_data.length() == 0) {
            return repeatString;
        }

        String[] components = type_data.split("\\s+");

        if (components.length == 0) {
            return repeatString;
        }

        // Text that does not start with Every gives value 0 and unit 0, so it reaches the days
        // formatter with a count of 0.
        int firstValue = TodoTask.getAdvancedRepeatEveryXValue(type_data);
        int secondValue = TodoTask.getAdvancedRepeatEveryXUnit(type_data);

        switch (secondValue) {
            case 0:
                repeatString = String.format(context.getString(R.string.repeat_every_x_days_formatter), firstValue);
                break;
            case 1:
                repeatString = String.format(context.getString(R.string.repeat_every_x_weeks_formatter), firstValue);
                break;
            case 2:
                repeatString = String.format(context.getString(R.string.repeat_every_x_months_formatter), firstValue);
                break;
            case 3:
                repeatString = String.format(context.getString(R.string.repeat_every_x_years_formatter), firstValue);
                break;

            default:
                break;
        }

        return repeatString;
    }

    //Gets the position value of the repeat on the X each month. Looks for first to fifth (1-5) or last (0), else -1.
    public static int getAdvancedRepeatOnTheXEachMonthPosition(String expression) {
        // Returns -1 unless the first word is The; e.g. The 2nd Tuesday gives 2 and The last Fri
        // gives 0.
        int result = -1;

        if (expression == null || expression.length() == 0) {
            return result;
        }

        String[] components = expression.split("\\s+");

        if (components.length == 0) {
            return result;
        }

        String firstComponent = components[0];
        // The checks are separate ifs, but each word list is distinct, so at most one of them sets
        // the result.
        if (firstComponent.compareToIgnoreCase("The") == 0) {
            String secondComponent = components[1];

            if (secondComponent.compareToIgnoreCase("first") == 0
                    || secondComponent.compareToIgnoreCase("1st") == 0) {
                result = 1;
            }

            if (secondComponent.compareToIgnoreCase("second") == 0
                    || secondComponent.compareToIgnoreCase("2nd") == 0) {
                result = 2;
            }

            if (secondComponent.compareToIgnoreCase("third") == 0
                    || secondComponent.compareToIgnoreCase("3rd") == 0) {
                result = 3;
            }

            if (secondComponent.compareToIgnoreCase("fourth") == 0
                    || secondComponent.compareToIgnoreCase("4th") == 0) {
                result = 4;
            }

            if (secondComponent.compareToIgnoreCase("fifth") == 0
                    || secondComponent.compareToIgnoreCase("5th") == 0) {
                result = 5;
            }

            if (secondComponent.compareToIgnoreCase("last") == 0
                    || secondComponent.compareToIgnoreCase("final") == 0) {
                result = 0;
            }
        }

        return result;
    }

    //Gets the day value of the repeat on the x each month
    public static int getAdvancedRepeatOnTheXEachMonthDay(String expression) {
        // Returns the weekday from the third word as a single bit, 1 for Monday up to 64 for
        // Sunday, or -1 when the first word is not The or the day is not recognised; e.g. The last
        // Fri gives 16.
        int result = -1;

        if (expression == null || expression.length() == 0) {
            return result;
        }

        String[] components = expression.split("\\s+");

        if (components.length == 0) {
            return result;
        }

        String firstComponent = components[0];
        if (firstComponent.compareToIgnoreCase("The") == 0) {
            String thirdComponent = components[2];
            // The position word in the second slot is not checked here; only the third word
            // decides the day.
            if (thirdComponent.compareToIgnoreCase("Monday") == 0
                    || thirdComponent.compareToIgnoreCase("Mon") == 0) {
                result = 1;
            }
            if (thirdComponent.compareToIgnoreCase("Tuesday") == 0
                    || thirdComponent.compareToIgnoreCase("Tue") == 0
                    || thirdComponent.compareToIgnoreCase("Tues") == 0) {
                result = 2;
            }
            if (thirdComponent.compareToIgnoreCase("Wednesday") == 0
                    || thirdComponent.compareToIgnoreCase("Wed") == 0) {
                result = 4;
            }
            if (thirdComponent.compareToIgnoreCase("Thursday") == 0
                    || thirdComponent.compareToIgnoreCase("Thu") == 0
                    || thirdComponent.compareToIgnoreCase("Thur") == 0
                    || thirdComponent.compareToIgnoreCase("Thurs") == 0) {
                result = 8;
            }
            if (thirdComponent.compareToIgnoreCase("Friday") == 0
                    || thirdComponent.compareToIgnoreCase("Fri") == 0) {
                result = 16;
            }
            if (thirdComponent.compareToIgnoreCase("Saturday") == 0
                    || thirdComponent.compareToIgnoreCase("Sat") == 0) {
                result = 32;
            }
            if (thirdComponent.compareToIgnoreCase("Sunday") == 0
                    || thirdComponent.compareToIgnoreCase("Sun") == 0) {
                result = 64;
            }
        }

        return result;
    }

    //  Returns a localized string for a "The Xth day of each month" recurrence
    public static String localizedStringForRepeatOnTheXEachMonthString(Context context, String type_data) {
        // Combines the position and day parsed from type_data; either one failing returns the
        // unknown-repeat string.
        String repeatString = null;

        repeatString = context.getString(R.string.repeat_unknown);

        if (type_data == null || type_data.length() == 0) {
            return repeatString;
        }

        String[] components = type_data.split("\\s+");

        if (components.length == 0) {
            return repeatString;
        }

        // -1 means no position; 0 is a valid position meaning last, so the check must compare with
        // -1 and not with 0.
        int position = TodoTask.getAdvancedRepeatOnTheXEachMonthPosition(type_data);
        if (position == -1) {
            return repeatString;
        }
        int positionValue = TodoTask.getAdvancedRepeatOnTheXEachMonthDay(type_data);
        if (positionValue == -1) {
            return repeatString;
        }

        String formatter = null;

        // Position 0 picks the last-of-month formatter and 1 to 5 the first to fifth ones.
        switch (position) {
            case 0:
                formatter = context.getString(R.string.repeat_the_last_x_of_month_formatter);
                break;
            case 1:
                formatter = context.getString(R.string.repeat_the_first_x_of_month_formatter);
                break;
            case 2:
                formatter = context.getString(R.string.repeat_the_second_x_of_month_formatter);
                break;
            case 3:
                formatter = context.getString(R.string.repeat_the_third_x_of_month_formatter);
                break;
            case 4:
                formatter = context.getString(R.string.repeat_the_fourth_x_of_month_formatter);
                break;
            case 5:
                formatter = context.getString(R.string.repeat_the_fifth_x_of_month_formatter);
                break;
        }

        String dayString = null;

        // Each day bit from getAdvancedRepeatOnTheXEachMonthDay selects its short day name.
        switch (positionValue) {
            case 1:
                dayString = context.getString(R.string.repeat_every_etc_mon);
                break;
            case 2:
                dayString = context.getString(R.string.repeat_every_etc_tue);
                break;
            case 4:
                dayString = context.getString(R.string.repeat_every_etc_wed);
                break;
            case 8:
                dayString = context.getString(R.string.repeat_every_etc_thu);
                break;
            case 16:
                dayString = context.getString(R.string.repeat_every_etc_fri);
                break;
            case 32:
                dayString = context.getString(R.string.repeat_every_etc_sat);
                break;
            case 64:
                dayString = context.getString(R.string.repeat_every_etc_sun);
                break;
            default:
                break;
        }

        // For The first Monday this fills the first-of-month formatter with the Monday string.
        repeatString = String.format(formatter, dayString);

        return repeatString;
    }

}
