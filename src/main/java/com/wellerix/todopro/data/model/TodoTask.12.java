package com.wellerix.todopro.data.model;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.util.Constants;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;

public class TodoTask extends TodoObject {
    /**
     * Pending tasks keyed by task_id. A second add for the same id replaces the first, so each id
     * is completed at most once per drain. Hashtable rejects null keys, so task_id must be
     * non-null before a task is added.
     */
    private static Hashtable<String, TodoTask> _tasksToComplete = new Hashtable();
    /**
     * Created on first use and cancelled on later calls to addDelayedTask. No work is scheduled on
     * it there, because the delay comes from a Handler message.
     */
    private static Timer _completeTasksTimer = null;

    public String name = null;
    public String task_id = null;
    public String list_id = null;
    public String context_id = null;
    public String parent_id = null;
    public String sync_id = null;
    public String assigned_user_id = null;
    public String note = null;
    public Date start_date = null;
    public Date due_date = null;
    public Date completion_date = null;
    public String type_data;
    public int task_type;
    public Date mod_date;
    /**
     * The project_* fields hold the task's own stored values. fixupChildPropertiesForTask merges
     * them with its children's values to set priority, due_date, start_date and starred.
     */
    public Date project_due_date;
    public Date project_start_date;
    public Boolean project_starred;
    public Boolean deleted;
    public Boolean pushToServer;
    public Boolean starred;
    public int priority;
    public int project_priority;
    /**
     * Only bits 1 and 4 are read in this class. fixupChildPropertiesForTask sets or clears bit 1,
     * sometimes from bit 4.
     */
    public int flags;
    public int recurrence;
    public int comment_count;
    public String advanced_recurrence;
    public int sort_order;
    public int child_count;

    public String location_alert;

    // Bits 0..6 stand for Monday..Sunday
    public static int getAdvancedRepeatEveryMTWTFSSMask(String str) {
        // Matches by substring on the lowercased text, so full day names work too: "Every Monday
        // and Wednesday" gives 1|4 = 5. str must be non-null, because toLowerCase is called on it
        // directly.
        int mask = 0;
        String lower = str.toLowerCase();
        if (lower.indexOf("mon") != -1) {
            mask = 0 | 1;
        }
        if (lower.indexOf("tue") != -1) {
            mask |= 2;
        }
        if (lower.indexOf("wed") != -1) {
            mask |= 4;
        }
        if (lower.indexOf("thu") != -1) {
            mask |= 8;
        }
        if (lower.indexOf("fri") != -1) {
            mask |= 16;
        }
        if (lower.indexOf("sat") != -1) {
            mask |= 32;
        }
        if (lower.indexOf("sun") != -1) {
            mask |= 64;
        }
        // "weekday" adds bits 0..4 (31) and "weekend" adds bits 5..6 (96). Both are OR-ed in, so
        // "weekday and weekend" gives 127.
        if (lower.indexOf("weekday") != -1) {
            mask |= 31;
        }
        if (lower.indexOf("weekend") != -1) {
            mask |= 96;
        }
        // Returns at once with all seven bits set, whatever else the text contains.
        if (lower.indexOf("every day") != -1) {
            return mask | 127;
        }
        return mask;
    }

    public static String localizedStringForRepeatEveryMTWTFSS(Context context, String str) {
        // The prefix length is saved so that the final check can tell whether any day text was
        // appended after it.
        String localizedString = context.getString(R.string.repeat_advanced_every) + " ";
        int length = localizedString.length();
        int mask = getAdvancedRepeatEveryMTWTFSSMask(str);
        // Set once a day name has been appended, so the next one needs a separator
        Boolean needsSeparator = false;
        // All seven bits set gives the single every-day phrase and skips the per-day logic.
        if ((mask & 127) == 127) {
            localizedString = localizedString + context.getString(R.string.repeat_every_etc_day);
        } else {
            // Set once any of Monday..Friday has been appended
            Boolean weekdayAdded;
            // Uses the weekday phrase only for exactly Monday..Friday with no weekend day. Mask 63
            // (weekdays plus Saturday) fails this test, so it lists Monday..Friday one by one and
            // then Saturday.
            if ((mask & 31) == 31 && (mask & 32) != 32 && (mask & 64) != 64) {
                weekdayAdded = true;
                needsSeparator = true;
                localizedString = localizedString + context.getString(R.string.repeat_every_etc_weekday);
            } else {
                weekdayAdded = false;
                if ((mask & 1) == 1) {
                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_mon);
                    weekdayAdded = true;
                }
                if ((mask & 2) == 2) {
                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }

                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_tue);
                    weekdayAdded = true;
                }
                if ((mask & 4) == 4) {
                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }

                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_wed);
                    weekdayAdded = true;
                }
                if ((mask & 8) == 8) {
                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }

                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_thu);
                    weekdayAdded = true;
                }
                if ((mask & 16) == 16) {

                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }

                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_fri);
                    weekdayAdded = true;
                }
            }

            // The weekend phrase is used only when no weekday was appended. For mask 97 (Monday
            // plus both weekend days) it gives "mon, sat, sun" rather than "mon, weekend".
            if ((mask & 96) == 96 && !weekdayAdded.booleanValue()) {
                if (needsSeparator.booleanValue()) {
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                }
                localizedString = localizedString + context.getString(R.string.repeat_every_etc_weekend);
            } else {
                if ((mask & 32) == 32) {
                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }

                    needsSeparator = true;
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_sat);
                }
                if ((mask & 64) == 64) {
                    if (needsSeparator.booleanValue()) {
                        localizedString = localizedString + context.getString(R.string.repeat_every_etc_separator);
                    }
                    // needsSeparator is not updated here because Sunday is always the last item
                    // appended.
                    localizedString = localizedString + context.getString(R.string.repeat_every_etc_sun);
                }
            }
        }
        // If nothing followed the prefix, for example the text named no day so the mask is 0, the
        // unknown-repeat string is returned instead of the bare prefix.
        return localizedString.length() == length ? context.getString(R.string.repeat_unknown) : localizedString;
    }

    /**
     * Reads only the row the cursor is on now, so the caller must position it first. A missing
     * column (index -1) leaves the field at its default: null for String, Date and Boolean fields,
     * and 0 for int fields.
     */
    public static TodoTask todoTaskFromCursor(Cursor cursor) {
        TodoTask newTodoTask = new TodoTask();

        int taskIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_TASK_ID);
        if (taskIdColumnIndex != -1) {
            newTodoTask.task_id = cursor.getString(taskIdColumnIndex);
        }

        int listIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_LIST_ID);
        if (listIdColumnIndex != -1) {
            newTodoTask.list_id = cursor.getString(listIdColumnIndex);
        }

        int syncIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_SYNC_ID);
        if (syncIdColumnIndex != -1) {
            newTodoTask.sync_id = cursor.getString(syncIdColumnIndex);
        }

        int parentIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PARENT_ID);
        if (parentIdColumnIndex != -1) {
            newTodoTask.parent_id = cursor.getString(parentIdColumnIndex);
        }

        int contextIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_CONTEXT_ID);
        if (contextIdColumnIndex != -1) {
            newTodoTask.context_id = cursor.getString(contextIdColumnIndex);
        }

        int assignedUserIdColumnIndex = cursor.getColumnIndex(Constants.COLUMN_ASSIGNED_USER_ID);
        if (assignedUserIdColumnIndex != -1) {
            newTodoTask.assigned_user_id = cursor.getString(assignedUserIdColumnIndex);
        }


        int nameColumnIndex = cursor.getColumnIndex(Constants.COLUMN_NAME);
        if (nameColumnIndex != -1) {
            newTodoTask.name = cursor.getString(nameColumnIndex);
        }

        int dueDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_DUE_DATE);
        if (dueDateColumnIndex != -1) {
            // Stored dates are seconds, possibly fractional. For example 1500000000.5 becomes
            // 1500000000500 ms. A value of 0 or less means "no date" and gives null.
            double due_date = cursor.getDouble(dueDateColumnIndex);
            if (due_date > 0) {
                Date date = new Date();
                date.setTime((long) (due_date * 1000.0));
                newTodoTask.due_date = date;
            } else {
                newTodoTask.due_date = null;
            }
        }

        int projectDueDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PROJECT_DUE_DATE);
        if (projectDueDateColumnIndex != -1) {
            double project_due_date = cursor.getDouble(projectDueDateColumnIndex);
            if (project_due_date > 0) {
                Date date = new Date();
                date.setTime((long) (project_due_date * 1000.0));
                newTodoTask.project_due_date = date;
            } else {
                newTodoTask.project_due_date = null;
            }
        }

        int startDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_START_DATE);
        if (startDateColumnIndex != -1) {
            double start_date = cursor.getDouble(startDateColumnIndex);
            if (start_date > 0) {
                Date date = new Date();
                date.setTime((long) (start_date * 1000.0));
                newTodoTask.start_date = date;
            } else {
                newTodoTask.start_date = null;
            }
        }

        int projectStartDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PROJECT_START_DATE);
        if (projectStartDateColumnIndex != -1) {
            double project_start_date = cursor.getDouble(projectStartDateColumnIndex);
            if (project_start_date > 0) {
                Date date = new Date();
                date.setTime((long) (project_start_date * 1000.0));
                newTodoTask.project_start_date = date;
            } else {
                newTodoTask.project_start_date = null;
            }
        }

        int completionDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_COMPLETION_DATE);
        if (completionDateColumnIndex != -1) {
            double completion_date = cursor.getDouble(completionDateColumnIndex);
            if (completion_date > 0) {
                Date date = new Date();
                date.setTime((long) (completion_date * 1000.0));
                newTodoTask.completion_date = date;
            } else {
                newTodoTask.completion_date = null;
            }
        }

        int modDateColumnIndex = cursor.getColumnIndex(Constants.COLUMN_MOD_DATE);
        if (modDateColumnIndex != -1) {
            // Unlike the other dates, mod_date has no positive check. A stored 0 becomes the epoch
            // Date, not null.
            double mod_date = cursor.getDouble(modDateColumnIndex);
            Date date = new Date();
            date.setTime((long) (mod_date * 1000.0));
            newTodoTask.mod_date = date;
        }

        int deletedColumnIndex = cursor.getColumnIndex(Constants.COLUMN_DELETED);
        if (deletedColumnIndex != -1) {
            // Booleans are stored as integers, and any non-zero value counts as true.
            newTodoTask.deleted = cursor.getInt(deletedColumnIndex) != 0;
        }

        int pushToServerColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PUSH_TO_SERVER);
        if (pushToServerColumnIndex != -1) {
            newTodoTask.pushToServer = cursor.getInt(pushToServerColumnIndex) != 0;
        }

        int priorityColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PRIORITY);
        if (priorityColumnIndex != -1) {
            newTodoTask.priority = cursor.getInt(priorityColumnIndex);
        }

        int projectPriorityColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PROJECT_PRIORITY);
        if (projectPriorityColumnIndex != -1) {
            newTodoTask.project_priority = cursor.getInt(projectPriorityColumnIndex);
        }

        int typeColumnIndex = cursor.getColumnIndex(Constants.COLUMN_TYPE);
        if (typeColumnIndex != -1) {
            newTodoTask.task_type = cursor.getInt(typeColumnIndex);
        }

        int typeDataColumnIndex = cursor.getColumnIndex(Constants.COLUMN_TYPE_DATA);
        if (typeDataColumnIndex != -1) {
            newTodoTask.type_data = cursor.getString(typeDataColumnIndex);
        }

        int noteColumnIndex = cursor.getColumnIndex(Constants.COLUMN_NOTE);
        if (noteColumnIndex != -1) {
            newTodoTask.note = cursor.getString(noteColumnIndex);
        }

        int starredColumnIndex = cursor.getColumnIndex(Constants.COLUMN_STARRED);
        if (starredColumnIndex != -1) {
            newTodoTask.starred = cursor.getInt(starredColumnIndex) != 0;
        }

        int projectStarredColumnIndex = cursor.getColumnIndex(Constants.COLUMN_PROJECT_STARRED);
        if (projectStarredColumnIndex != -1) {
            newTodoTask.project_starred = cursor.getInt(projectStarredColumnIndex) != 0;
        }

        int flagsColumnIndex = cursor.getColumnIndex(Constants.COLUMN_FLAGS);
        if (flagsColumnIndex != -1) {
            newTodoTask.flags = cursor.getInt(flagsColumnIndex);
        }

        int sortOrderColumnIndex = cursor.getColumnIndex(Constants.COLUMN_SORT_ORDER);
        if (sortOrderColumnIndex != -1) {
            newTodoTask.sort_order = cursor.getInt(sortOrderColumnIndex);
        }

        int childCountColumnIndex = cursor.getColumnIndex(Constants.COLUMN_CHILD_COUNT);
        if (childCountColumnIndex != -1) {
            newTodoTask.child_count = cursor.getInt(childCountColumnIndex);
        }

        int recurrenceColumnIndex = cursor.getColumnIndex(Constants.COLUMN_RECURRENCE);
        if (recurrenceColumnIndex != -1) {
            newTodoTask.recurrence = cursor.getInt(recurrenceColumnIndex);
        }

        int advancedRecurrenceColumnIndex = cursor.getColumnIndex(Constants.COLUMN_ADVANCED_RECURRENCE);
        if (advancedRecurrenceColumnIndex != -1) {
            newTodoTask.advanced_recurrence = cursor.getString(advancedRecurrenceColumnIndex);
        }

        int commentCountColumnIndex = cursor.getColumnIndex(Constants.COLUMN_COMMENT_COUNT);
        if (commentCountColumnIndex != -1) {
            newTodoTask.comment_count = cursor.getInt(commentCountColumnIndex);
        }

        int locationAlertColumnIndex = cursor.getColumnIndex(Constants.COLUMN_LOCATION_ALERT);
        if (locationAlertColumnIndex != -1) {
            newTodoTask.location_alert = cursor.getString(locationAlertColumnIndex);
        }

        return newTodoTask;
    }

    /**
     * Always returns true. Each call queues the task and posts a new message 1500 ms later. The
     * first message to arrive drains every queued task, so tasks added at 0 s and 1 s are both
     * completed at 1.5 s, and the message at 2.5 s finds the table empty. The no-argument Handler
     * binds to the calling thread's Looper, so this must run on a thread that has one.
     */
    private static Boolean addDelayedTask(final TodoTask task) {
        if (_completeTasksTimer != null) {
            _completeTasksTimer.cancel();
        } else {
            _completeTasksTimer = new Timer();
        }
        synchronized (_tasksToComplete) {
            // The remove before put has the same effect as a plain put, which would also replace
            // an existing entry for the same id.
            if (_tasksToComplete.containsKey(task.task_id)) {
                _tasksToComplete.remove(task.task_id);
            }
            _tasksToComplete.put(task.task_id, task);
        }
        Message message = new Message();
        message.obj = task;
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Iterating and clearing inside one synchronized block keeps tasks added from
                // other threads from being lost between the loop and clear().
                synchronized (_tasksToComplete) {
                    for (String key : _tasksToComplete.keySet()) {
                        TodoTask delayedTask = (TodoTask) _tasksToComplete.get(key);
                        if (delayedTask != null) {
                            completeTaskWithDelay(delayedTask, false);
                        }
                    }
                    _tasksToComplete.clear();
                }
            }
        }.sendMessageDelayed(message, 1500L);
        return true;
    }


    /**
     * For a project or checklist, overwrites priority, due_date, start_date, starred, flags bit 1
     * and child_count with values derived from its own project_* fields and its open (incomplete,
     * not deleted) child tasks. Any other task only has child_count set to 0.
     */
    private static void fixupChildPropertiesForTask(TodoTask task) {
        if (task == null) {
            Log.e("Todotask", "Error fixing up child properties for null task");
            return;
        }
        if (!task.isProject()) {
            if (!task.isChecklist()) {
                task.child_count = 0;
                return;
            }
        }
        // A task with no id cannot have child rows, so the derived fields are copied straight from
        // the project_* fields without any query. Flags bit 1 is set when bit 4 is set, but is
        // left as it is otherwise.
        if (task.task_id == null) {
            task.priority = task.project_priority;
            task.due_date = task.project_due_date;
            task.start_date = task.project_start_date;
            task.starred = task.project_starred;
            if ((task.flags & 4) == 4) {
                task.flags = task.flags | 1;
                return;
            }
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String[] parentIdArgs = new String[]{task.task_id};
        // Fetches the lowest priority value among open children. Because 0 sorts first, a single
        // child with priority 0 makes this result 0.
        Cursor priorityCursor = db.rawQuery("SELECT " + Constants.COLUMN_PRIORITY + " from " + Constants.TABLE_TASKS + " where (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND (" + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_PARENT_ID + "=?) ORDER BY " + Constants.COLUMN_PRIORITY + " ASC LIMIT 1", parentIdArgs);
        if (priorityCursor.getCount() > 0) {
            priorityCursor.moveToFirst();
            int projectPriority = priorityCursor.getInt(0);
            // A non-zero project priority wins when the children's value is 0 or not below it. For
            // project 3 and child minimum 1 the result is 1. For project 3 and child minimum 5 the
            // result is 3. A project priority of 0 always takes the child value.
            if (task.project_priority != 0 && (projectPriority == 0 || projectPriority >= task.project_priority)) {
                task.priority = task.project_priority;
            } else {
                task.priority = projectPriority;
            }
        } else {
            task.priority = task.project_priority;
        }
        priorityCursor.close();
        // Earliest positive due date among open children, plus that child's flags, so its bit 1
        // can be copied along with the date.
        Cursor dueDateCursor = db.rawQuery("SELECT " + Constants.COLUMN_DUE_DATE + ", " + Constants.COLUMN_FLAGS + " from " + Constants.TABLE_TASKS + " where (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND (" + Constants.COLUMN_DUE_DATE + " > 0 ) AND (" + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_PARENT_ID + "=?) ORDER BY " + Constants.COLUMN_DUE_DATE + " ASC LIMIT 1", parentIdArgs);
        if (dueDateCursor.getCount() > 0) {
            dueDateCursor.moveToFirst();
            double due_date = dueDateCursor.getDouble(0);
            // Compares in whole seconds, truncating the project's milliseconds. If the project has
            // a due date no later than the earliest child's, the project date is kept and bit 1
            // follows the project's bit 4. Otherwise the child's date and its bit 1 are used.
            if (task.project_due_date != null && (due_date == 0.0d || due_date >= ((double) (task.project_due_date.getTime() / 1000)))) {
                task.due_date = task.project_due_date;
                if ((task.flags & 4) == 4) {
                    task.flags = task.flags | 1;
                } else {
                    // & -2 clears only bit 1. For example flags 3 becomes 2, while flags 6 with
                    // bit 4 set would instead become 7 above.
                    task.flags = task.flags & -2;
                }
            } else {
                Date date = new Date();
                date.setTime((long) (1000.0d * due_date));
                task.due_date = date;
                if ((dueDateCursor.getInt(1) & 1) == 1) {
                    task.flags = task.flags | 1;
                } else {
                    task.flags = task.flags & -2;
                }
            }
        } else {
            // With no dated open child, the project's own due date is used, even when it is null.
            task.due_date = task.project_due_date;
            if ((task.flags & 4) == 4) {
                task.flags = task.flags | 1;
            } else {
                task.flags = task.flags & -2;
            }
        }
        dueDateCursor.close();
        // Same earliest-date rule as the due date above, but without any flag handling.
        Cursor startDateCursor = db.rawQuery("SELECT " + Constants.COLUMN_START_DATE + " from " + Constants.TABLE_TASKS + " where (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND (" + Constants.COLUMN_START_DATE + " > 0 ) AND (" + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_PARENT_ID + "=?) ORDER BY " + Constants.COLUMN_START_DATE + " ASC LIMIT 1", parentIdArgs);
        if (startDateCursor.getCount() > 0) {
            startDateCursor.moveToFirst();
            double start_date = startDateCursor.getDouble(0);
            if (task.project_start_date != null && (start_date == 0.0d || start_date >= ((double) (task.project_start_date.getTime() / 1000)))) {
                task.start_date = task.project_start_date;
            } else {
                Date date = new Date();
                date.setTime((long) (1000.0d * start_date));
                task.start_date = date;
            }
        } else if (task.project_start_date != null) {
            task.start_date = task.project_start_date;
        }
        startDateCursor.close();
        // project_starred is unboxed here, so it must be non-null on this path. A task starred by
        // itself stays starred. Otherwise it is starred when any open child is starred.
        if (!task.project_starred.booleanValue()) {
            Cursor cursor = db.rawQuery("SELECT count(" + Constants.COLUMN_TASK_ID + ") from " + Constants.TABLE_TASKS + " where ( " + Constants.COLUMN_STARRED + " != 0 ) AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND (" + Constants.COLUMN_DELETED + " = 0 ) AND ( " + Constants.COLUMN_PARENT_ID + "=?) ", parentIdArgs);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            task.starred = Boolean.valueOf(count > 0);
            cursor.close();
        }
        if (!task.isProject()) {
            if (!task.isChecklist()) {
                task.child_count = 0;
                return;
            }
        }
        // Recomputes the count last, after the other derived fields are set.
        task.child_count = incompleteSubtaskCountForTask(task);
    }

    /**
     * Counts open children: rows in the tasks table for a project, rows in the taskitos table for
     * a checklist, and 0 for any other task. Both queries bind task_id as text through
     * String.valueOf.
     */
    public static int incompleteSubtaskCountForTask(TodoTask task) {
        if (task.isProject()) {
            Cursor cursor = DatabaseHelper.getInstance().getWritableDatabase().rawQuery("SELECT count(" + Constants.COLUMN_TASK_ID + ")  from " + Constants.TABLE_TASKS + " where " + Constants.COLUMN_PARENT_ID + "=? AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) AND (" + Constants.COLUMN_DELETED + " = 0 )", new String[]{String.valueOf(task.task_id)});
            cursor.moveToFirst();
            int subtaskCount = cursor.getInt(0);
            cursor.close();
            return subtaskCount;
        } else if (!task.isChecklist()) {
            return 0;
        } else {
            Cursor checklistCursor = DatabaseHelper.getInstance().getWritableDatabase().rawQuery("SELECT count(taskito_id) from taskitos where parent_id=? AND (completion_date = 0 ) AND (deleted = 0 )", new String[]{String.valueOf(task.task_id)});
            checklistCursor.moveToFirst();
            int taskitoCount = checklistCursor.getInt(0);
            checklistCursor.close();
            return taskitoCount;
        }
    }

    /**
     * Classifies repeat text by its first two whitespace-separated words. Empty, null or
     * whitespace-only text gives 51. "Every 2 weeks" and "Every -3" give 52, and "Every 0 days"
     * gives 51. "Every Monday, Wednesday" gives 54 because "Monday," is letters followed by
     * commas. "On the 2nd" and "the last Friday" give 53. Any other first word gives 51.
     */
    public static int advancedRecurrenceTypeForString(String str) {
        if (str == null) {
            return 51;
        }
        if (str.length() == 0) {
            return 51;
        }
        // Leading whitespace produces an empty first token, so " Every 2" falls through to the
        // final 51. Whitespace-only text splits into no tokens at all.
        String[] strs = str.split("\\s+");
        if (strs.length == 0) {
            return 51;
        }
        if (strs[0].compareToIgnoreCase("Every") == 0) {
            if (strs.length < 2) {
                return 51;
            }
            String value = strs[1];
            if (value.compareToIgnoreCase("0") == 0) {
                return 51;
            }
            try {
                // Any non-zero integer, including a negative one, returns 52. A parse failure such
                // as "3rd" falls through to the letters-and-commas pattern check, which "3rd"
                // fails, giving 51.
                if (Integer.valueOf(value).intValue() != 0) {
                    return 52;
                }
            } catch (NumberFormatException e) {
                // not a number, check for day names below
            }
            if (value.length() > 0) {
                // The second word must be letters optionally followed by commas. "Tue,Thu" fails
                // because of the letters after the comma, and gives 51.
                if (!value.matches("[A-Za-z][A-Za-z]*,*")) {
                    return 51;
                }
            }
            // A second word of letters alone, such as "Every day", also gives 54. The text is not
            // checked against actual day names here.
            return 54;
        } else if (strs[0].compareToIgnoreCase("On") == 0 || strs[0].compareToIgnoreCase("the") == 0) {
            return 53;
        } else {
            return 51;
        }
    }

}
