package com.wellerix.todopro.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.util.APDate;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TodoTask extends TodoObject {

    /**
     * Children store this value in their parent_id, and the count queries bind it as their only
     * argument.
     */
    public String task_id = null;
    public String parent_id = null;


    /**
     * Whenever a recurrence advances due_date, start_date moves by the same amount.
     */
    public Date start_date = null;
    public Date due_date = null;
    public Date completion_date = null;

    /**
     * processRecurrenceForTask reads getStarImportant() from this: 0 clears the star on the
     * advanced task and 1 sets it.
     */
    static private WellerixPref wellerixPref;

    /**
     * The calculators read and write this instead of due_date for projects and checklists.
     */
    public Date project_due_date;

    /**
     * Recurrence code: codes of 100 and above are computed from the current time, not from the old
     * due date, and codes 50 and 150 take their rule from advanced_recurrence.
     */
    public int recurrence;
    /**
     * processRecurrenceForTask unboxes starred and project_starred, so both must be non-null
     * before it runs.
     */
    public Boolean starred;
    public Boolean project_starred;
    /**
     * Parsed word by word by the advanced calculators, for example "Every 2 Weeks" or "The second
     * Tuesday".
     */
    public String advanced_recurrence;
    /**
     * Set true on every row written during recurrence processing; removeAllSyncIds sets it on all
     * rows.
     */
    public Boolean pushToServer;

    /**
     * Returns the saved completed copy, or null when nothing repeats: the task is not complete,
     * its code is 0, 100, 9 or 109, or its code is 50/150 with advanced type 51. The passed task
     * is changed in memory: its dates are advanced and its completion is cleared. This method
     * never calls updateTask on it.
     */
    static public TodoTask processRecurrenceForTask(TodoTask task) {
        if (!task.isComplete())
            return null;

        if ((task.recurrence == 0) || (task.recurrence == 100) || (task.recurrence == 9) || (task.recurrence == 109))
            return null;

        if (((task.recurrence == 50) || (task.recurrence == 150)) && (advancedRecurrenceTypeForString(task.advanced_recurrence) == 51))
            return null;

        long dateInterval;

        // The copy is taken before any date moves, so taskBak keeps the completed state and the
        // old dates. It is inserted before the children are copied, because those copies use
        // taskBak.task_id as their parent.
        TodoTask taskBak = task.copy();
        taskBak.pushToServer = true;
        TodoTask.addTask(taskBak, false);
        // This branch runs only when a star is already set. Projects and checklists use
        // project_starred and other tasks use starred. A preference other than 0 or 1 leaves both
        // flags unchanged.
        if (task.starred || task.project_starred) {
            if (wellerixPref.getStarImportant() == 0) {
                if (task.isChecklist() || task.isProject()) {
                    task.project_starred = false;
                } else {
                    task.starred = false;
                }
            } else if (wellerixPref.getStarImportant() == 1) {
                if (task.isChecklist() || task.isProject()) {
                    task.project_starred = true;
                } else {
                    task.starred = true;
                }
            }
        }

        // Each taskito is split in two. The copy goes under taskBak as completed history. The
        // original stays under task with completion_date cleared, so the checklist starts over.
        if (task.isChecklist()) {
            Cursor taskitosCursor = TodoTaskito.taskitosForParentTaskID(
                    task.task_id, true);
            if (taskitosCursor != null) {
                int count = taskitosCursor.getCount();
                for (int i = 0; i < count; i++) {
                    taskitosCursor.moveToPosition(i);
                    TodoTaskito taskito = TodoTaskito
                            .taskitoFromCursor(taskitosCursor);
                    TodoTaskito taskitoBak = taskito.copy();

                    taskitoBak.parent_id = taskBak.task_id;
                    taskitoBak.dirty = true;
                    TodoTaskito.addTaskito(taskitoBak, false);

                    taskito.parent_id = task.task_id;
                    taskito.completion_date = null;
                    taskito.dirty = true;
                    TodoTaskito.updateTaskito(taskito, false);
                }
                taskitosCursor.close();
            }
        } else if (task.isProject()) {
            // Each subtask is split the same way: a copy goes under taskBak and the original is
            // reopened under task. A checklist subtask has its taskitos split one level further
            // down as well.
            Cursor subTasksCursor = TodoTask.subTasksForParentTaskID(
                    task.task_id, true, 0, false, 0);
            int count = 0;
            if (subTasksCursor != null)
                count = subTasksCursor.getCount();

            for (int i = 0; i < count; i++) {
                subTasksCursor.moveToPosition(i);
                TodoTask subTask = todoTaskFromCursor(subTasksCursor);
                TodoTask subTaskBak;

                if (subTask.isChecklist()) {
                    subTaskBak = subTask.copy();
                    Cursor taskitosCursor = TodoTaskito
                            .taskitosForParentTaskID(subTask.task_id, true);
                    if (taskitosCursor != null) {
                        int taskitoCounts = taskitosCursor.getCount();
                        for (int j = 0; j < taskitoCounts; j++) {
                            taskitosCursor.moveToPosition(j);
                            TodoTaskito taskito = TodoTaskito
                                    .taskitoFromCursor(taskitosCursor);
                            TodoTaskito taskitoBak = taskito.copy();

                            taskitoBak.parent_id = subTaskBak.task_id;
                            taskitoBak.dirty = true;
                            TodoTaskito.addTaskito(taskitoBak, false);

                            taskito.parent_id = subTask.task_id;
                            taskito.completion_date = null;
                            taskito.dirty = true;
                            TodoTaskito.updateTaskito(taskito, false);
                        }
                        taskitosCursor.close();
                    }
                    // Copies get recurrence 0 so that archived children never repeat on their own.
                    subTaskBak.parent_id = taskBak.task_id;
                    subTaskBak.recurrence = 0;
                    subTaskBak.advanced_recurrence = null;
                    subTaskBak.pushToServer = true;
                    addTask(subTaskBak, false);
                } else {
                    subTaskBak = subTask.copy();
                    subTaskBak.parent_id = taskBak.task_id;
                    subTaskBak.recurrence = 0;
                    subTaskBak.advanced_recurrence = null;
                    subTaskBak.pushToServer = true;
                    addTask(subTaskBak, false);
                }

                // The pre-advance due date is kept so that updateNotificationsForTask can move
                // notifications off the old date.
                Date oldDueDate = subTask.due_date;
                subTask.parent_id = task.task_id;
                // A subtask with code 9 or 109 and a due date briefly takes the parent's
                // recurrence, so fixupRecurrenceDataForTask advances its due and start dates by
                // the parent's rule and clears its completion. Afterwards both 9 and 109 end up as
                // 9, with no advanced text.
                if ((subTask.recurrence == 9) || (subTask.recurrence == 109)) {
                    // advance the subtask's dates using the parent's recurrence
                    if (oldDueDate != null) {
                        subTask.recurrence = task.recurrence;
                        subTask.advanced_recurrence = task.advanced_recurrence;
                        fixupRecurrenceDataForTask(subTask);
                    }
                    // remove the recurrence data again
                    subTask.recurrence = 9;
                    subTask.advanced_recurrence = null;
                }
                subTask.completion_date = null;
                subTask.pushToServer = true;
                updateTask(subTask, false);

                // Notifications
                Notification.Companion.updateNotificationsForTask(subTask, oldDueDate);
            }
            if (subTasksCursor != null)
                subTasksCursor.close();
        }
        // The task's own dates are advanced only after its children are handled. The returned
        // interval in seconds goes to notification scheduling together with the advanced task and
        // the old taskBak.
        dateInterval = fixupRecurrenceDataForTask(task);

        Notification.Companion.createNotificationsForRecurringTask(task, taskBak, dateInterval);

        // taskBak has its recurrence cleared so the archived copy cannot repeat again. It is
        // written with updateTask(..., true), unlike the earlier false calls.
        taskBak.recurrence = 0;
        taskBak.advanced_recurrence = null;
        taskBak.pushToServer = true;
        TodoTask.updateTask(taskBak, true);
        return taskBak;
    }

    /**
     * Any code other than 50/150 uses the simple table; 50/150 dispatch on advanced type 52, 53,
     * 54 or fall to the unknown handler. completion_date is always cleared afterwards. The return
     * value is the due-date shift in seconds.
     */
    static public long fixupRecurrenceDataForTask(TodoTask task) {
        Date oldDueDate = task.due_date;
        long dateInterval;

        if ((task.recurrence != 50) && (task.recurrence != 150)) {
            dateInterval = processRecurrenceForTaskSimple(task);
        } else if (advancedRecurrenceTypeForString(task.advanced_recurrence) == 52) {
            dateInterval = processRecurrenceForTaskAdvancedEveryXDaysWeeksMonths(task);
        } else if (advancedRecurrenceTypeForString(task.advanced_recurrence) == 53) {
            dateInterval = processRecurrenceForTaskAdvancedTheXOfEachMonth(task);
        } else if (advancedRecurrenceTypeForString(task.advanced_recurrence) == 54) {
            dateInterval = processRecurrenceForTaskAdvancedEveryMonTueEtc(task);
        } else {
            dateInterval = processRecurrenceForTaskAdvancedUnknown(task);
        }

        task.completion_date = null;

        // shift the start date by the same amount as the due date
        Date newDueDate = task.due_date;
        // Example: start Monday, due Wednesday, code 1 (weekly). Due moves +7 days, so dueDateDiff
        // is 604800000 ms and start becomes next Monday, keeping the 2-day gap. If either due date
        // is null, start_date stays.
        if (newDueDate != null && oldDueDate != null) {
            long dueDateDiff = newDueDate.getTime() - oldDueDate.getTime();
            if (task.start_date != null) {
                task.start_date = new Date(task.start_date.getTime() + dueDateDiff);
            }
        }
        return dateInterval;
    }

    /**
     * Codes 1 to 8 add a fixed calendar amount. Below 100 the amount is added to the old due date.
     * From 100 up, code minus 100 is added to now, keeping the old time of day when a due time
     * exists. Example: due Jan 31 with code 2 gives Calendar.add(MONTH, 1), which clamps to Feb 28
     * or 29.
     */
    static public long processRecurrenceForTaskSimple(TodoTask task) {
        Date oldDueDate = task.due_date;
        // Projects read project_due_date; a missing date falls back to the current time.
        if (task.isProject())
            oldDueDate = task.project_due_date;
        if (oldDueDate == null)
            oldDueDate = new Date();

        int recurrence = task.recurrence;
        Date baseDate;
        if (recurrence < 100) {
            baseDate = oldDueDate;
        } else {
            // repeat from completion date
            recurrence -= 100;
            // Example: due date 10 days ahead, code 101. The base is now and it moves +7 days, so
            // the return is about -259200 (three days earlier than the old due date).
            baseDate = new Date();
            if (task.isProject()) {
                if (task.hasProjectDueTime())
                    baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
            } else if (task.hasDueTime()) {
                baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);
        switch (recurrence) {
            case 1:
                cal.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case 2:
                cal.add(Calendar.MONTH, 1);
                break;
            case 3:
                cal.add(Calendar.YEAR, 1);
                break;
            case 4:
                cal.add(Calendar.DAY_OF_YEAR, 1);
                break;
            case 5:
                cal.add(Calendar.WEEK_OF_YEAR, 2);
                break;
            case 6:
                cal.add(Calendar.MONTH, 2);
                break;
            case 7:
                cal.add(Calendar.MONTH, 6);
                break;
            case 8:
                cal.add(Calendar.MONTH, 3);
                break;
            // Codes outside 1 to 8 add nothing, so the new date is the base date itself.
            default:
                break;
        }

        long newTime;
        long oldTime;
        // Plain tasks write due_date; projects and checklists write project_due_date.
        // normalizeDate applies when there is no due time. The millisecond difference is divided
        // by 1000 to give seconds.
        if (!task.isProject() && !task.isChecklist()) {
            task.due_date = cal.getTime();
            if (!task.hasDueTime())
                task.due_date = APDate.normalizeDate(task.due_date);
            newTime = task.due_date.getTime();
            oldTime = oldDueDate.getTime();
        } else {
            task.project_due_date = cal.getTime();
            if (!task.hasProjectDueTime())
                task.project_due_date = APDate.normalizeDate(task.project_due_date);
            newTime = task.project_due_date.getTime();
            oldTime = oldDueDate.getTime();
        }
        return (newTime - oldTime) / 1000L;
    }

    /**
     * Expects "Every <n> <unit>", with the unit Day(s), Week(s), Month(s) or Year(s) in any case.
     * Example: "Every 3 Days" from a June 1 due date gives June 4 and returns 259200. A first word
     * other than "Every" returns 0 with the dates untouched. An unknown unit sets the date to the
     * base date.
     */
    static public long processRecurrenceForTaskAdvancedEveryXDaysWeeksMonths(TodoTask task) {
        Date oldDueDate;
        if (!task.isProject() && !task.isChecklist()) {
            oldDueDate = task.due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        } else {
            oldDueDate = task.project_due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        }

        Date baseDate;
        if (task.recurrence < 100) {
            baseDate = oldDueDate;
        } else {
            baseDate = new Date();
            if (!task.isProject() && !task.isChecklist()) {
                if (task.hasDueTime())
                    baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
            } else if (task.hasProjectDueTime()) {
                baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
            }
        }

        // advanced_recurrence must be non-null and hold at least three words. Integer.parseInt
        // throws NumberFormatException when the second word is not a number.
        String[] words = task.advanced_recurrence.split("\\s+");
        if (words.length == 0)
            return 0L;

        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);

        if (words[0].compareToIgnoreCase("Every") != 0)
            return 0L;

        int interval = Integer.parseInt(words[1]);
        String unit = words[2];
        if (unit.compareToIgnoreCase("Days") == 0 || unit.compareToIgnoreCase("Day") == 0) {
            cal.add(Calendar.DAY_OF_YEAR, interval);
        } else if (unit.compareToIgnoreCase("Weeks") == 0 || unit.compareToIgnoreCase("Week") == 0) {
            cal.add(Calendar.WEEK_OF_YEAR, interval);
        } else if (unit.compareToIgnoreCase("Months") == 0 || unit.compareToIgnoreCase("Month") == 0) {
            cal.add(Calendar.MONTH, interval);
        } else if (unit.compareToIgnoreCase("Years") == 0 || unit.compareToIgnoreCase("Year") == 0) {
            cal.add(Calendar.YEAR, interval);
        }

        long newTime;
        long oldTime;
        if (!task.isProject() && !task.isChecklist()) {
            task.due_date = cal.getTime();
            if (!task.hasDueTime())
                task.due_date = APDate.normalizeDate(task.due_date);
            newTime = task.due_date.getTime();
            oldTime = oldDueDate.getTime();
        } else {
            task.project_due_date = cal.getTime();
            if (!task.hasProjectDueTime())
                task.project_due_date = APDate.normalizeDate(task.project_due_date);
            newTime = task.project_due_date.getTime();
            oldTime = oldDueDate.getTime();
        }
        return (newTime - oldTime) / 1000L;
    }

    /**
     * Expects "The <ordinal> <weekday>". The ordinal is first to fifth, 1st to 5th, last or final.
     * The weekday is a full or short English name, in any case. A first word other than "The"
     * returns 0.
     */
    static public long processRecurrenceForTaskAdvancedTheXOfEachMonth(TodoTask task) {
        Date oldDueDate;
        if (!task.isProject() && !task.isChecklist()) {
            oldDueDate = task.due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        } else {
            oldDueDate = task.project_due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        }

        Date baseDate;
        if (task.recurrence < 100) {
            baseDate = oldDueDate;
        } else {
            baseDate = new Date();
            if (!task.isProject() && !task.isChecklist()) {
                if (task.hasDueTime())
                    baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
            } else if (task.hasProjectDueTime()) {
                baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
            }
        }

        String[] words = task.advanced_recurrence.split("\\s+");
        if (words.length == 0)
            return 0L;

        Boolean isFifth = false;
        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);
        int startMonth = cal.get(Calendar.MONTH);

        if (words[0].compareToIgnoreCase("The") != 0)
            return 0L;

        Boolean found = false;
        // Sets the weekday and its occurrence inside cal's current month. If the result is still
        // in the starting month, it moves one month on and retries. Example: base March 3 with
        // "The third Monday" skips March's third Monday, though it is later, and resolves in
        // April.
        while (!found) {
            String dayName = words[2];
            if (dayName.compareToIgnoreCase("Monday") == 0 || dayName.compareToIgnoreCase("Mon") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            } else if (dayName.compareToIgnoreCase("Tuesday") == 0 || dayName.compareToIgnoreCase("Tue") == 0
                    || dayName.compareToIgnoreCase("Tues") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            } else if (dayName.compareToIgnoreCase("Wednesday") == 0 || dayName.compareToIgnoreCase("Wed") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            } else if (dayName.compareToIgnoreCase("Thursday") == 0 || dayName.compareToIgnoreCase("Thu") == 0
                    || dayName.compareToIgnoreCase("Thur") == 0 || dayName.compareToIgnoreCase("Thurs") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            } else if (dayName.compareToIgnoreCase("Friday") == 0 || dayName.compareToIgnoreCase("Fri") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            } else if (dayName.compareToIgnoreCase("Saturday") == 0 || dayName.compareToIgnoreCase("Sat") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            } else if (dayName.compareToIgnoreCase("Sunday") == 0 || dayName.compareToIgnoreCase("Sun") == 0) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            }

            String ordinal = words[1];
            if (ordinal.compareToIgnoreCase("first") == 0 || ordinal.compareToIgnoreCase("1st") == 0)
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
            if (ordinal.compareToIgnoreCase("second") == 0 || ordinal.compareToIgnoreCase("2nd") == 0)
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
            if (ordinal.compareToIgnoreCase("third") == 0 || ordinal.compareToIgnoreCase("3rd") == 0)
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
            if (ordinal.compareToIgnoreCase("fourth") == 0 || ordinal.compareToIgnoreCase("4th") == 0)
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 4);
            if (ordinal.compareToIgnoreCase("fifth") == 0 || ordinal.compareToIgnoreCase("5th") == 0) {
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 5);
                isFifth = true;
            }
            if (ordinal.compareToIgnoreCase("last") == 0 || ordinal.compareToIgnoreCase("final") == 0)
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);

            // still in the starting month: try the next one
            if (cal.get(Calendar.MONTH) == startMonth) {
                cal.add(Calendar.MONTH, 1);
                continue;
            }
            found = true;
        }

        // The default Calendar is lenient, so asking for a fifth weekday that a month lacks rolls
        // into the next month. The loop sets occurrence 5 again until DAY_OF_WEEK_IN_MONTH reports
        // 5.
        if (isFifth) {
            // skip ahead until a month actually has a fifth such weekday
            Boolean hasFifth = false;
            if (cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 5)
                hasFifth = true;
            while (!hasFifth) {
                cal.set(Calendar.DAY_OF_WEEK_IN_MONTH, 5);
                if (cal.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 5)
                    hasFifth = true;
            }
        }

        long newTime;
        long oldTime;
        // The result is written back the same way as in the other calculators, and the shift is
        // returned in seconds.
        if (!task.isProject() && !task.isChecklist()) {
            task.due_date = cal.getTime();
            if (!task.hasDueTime())
                task.due_date = APDate.normalizeDate(task.due_date);
            newTime = task.due_date.getTime();
            oldTime = oldDueDate.getTime();
        } else {
            task.project_due_date = cal.getTime();
            if (!task.hasProjectDueTime())
                task.project_due_date = APDate.normalizeDate(task.project_due_date);
            newTime = task.project_due_date.getTime();
            oldTime = oldDueDate.getTime();
        }
        return (newTime - oldTime) / 1000L;
    }

    /**
     * Null text returns 0 with the dates unchanged. Mask bits, as tested below: Mon 1, Tue 2, Wed
     * 4, Thu 8, Fri 16, Sat 32, Sun 64.
     */
    static public long processRecurrenceForTaskAdvancedEveryMonTueEtc(TodoTask task) {
        if (task.advanced_recurrence == null)
            return 0L;

        Date oldDueDate;
        if (!task.isProject() && !task.isChecklist()) {
            oldDueDate = task.due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        } else {
            oldDueDate = task.project_due_date;
            if (oldDueDate == null)
                oldDueDate = new Date();
        }

        Date baseDate;
        if (task.recurrence < 100) {
            baseDate = oldDueDate;
        } else {
            baseDate = new Date();
            if (!task.isProject() && !task.isChecklist()) {
                if (task.hasDueTime())
                    baseDate = APDate.setTimeOnDate(baseDate, task.due_date);
            } else if (task.hasProjectDueTime()) {
                baseDate = APDate.setTimeOnDate(baseDate, task.project_due_date);
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);
        int dayMask = getAdvancedRepeatEveryMTWTFSSMask(task.advanced_recurrence);

        // step forward day by day until a day in the mask is reached
        Boolean found = false;
        // The search starts at the day after the base, so the base day itself is never chosen.
        // Example: base Wednesday with mask 17 (Mon and Fri) checks Thursday (no), then Friday
        // (yes), a shift of 2 days, or 172800 s before normalization.
        while (!found) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            switch (cal.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    if ((dayMask & 0x40) == 64)
                        found = true;
                    break;
                case Calendar.MONDAY:
                    if ((dayMask & 1) == 1)
                        found = true;
                    break;
                case Calendar.TUESDAY:
                    if ((dayMask & 2) == 2)
                        found = true;
                    break;
                case Calendar.WEDNESDAY:
                    if ((dayMask & 4) == 4)
                        found = true;
                    break;
                case Calendar.THURSDAY:
                    if ((dayMask & 8) == 8)
                        found = true;
                    break;
                case Calendar.FRIDAY:
                    if ((dayMask & 0x10) == 16)
                        found = true;
                    break;
                case Calendar.SATURDAY:
                    if ((dayMask & 0x20) == 32)
                        found = true;
                    break;
                default:
                    break;
            }
        }

        long newTime;
        long oldTime;
        if (!task.isProject() && !task.isChecklist()) {
            task.due_date = cal.getTime();
            if (!task.hasDueTime())
                task.due_date = APDate.normalizeDate(task.due_date);
            newTime = task.due_date.getTime();
            oldTime = oldDueDate.getTime();
        } else {
            task.project_due_date = cal.getTime();
            if (!task.hasProjectDueTime())
                task.project_due_date = APDate.normalizeDate(task.project_due_date);
            newTime = task.project_due_date.getTime();
            oldTime = oldDueDate.getTime();
        }
        return (newTime - oldTime) / 1000L;
    }

    /**
     * For a non-project, the result is 0 when checkOnlyDue is set, and otherwise its taskito
     * count, which is 0 unless it is a checklist. For a project, it counts direct child task rows
     * that are not completed (0 or NULL) and not deleted.
     */
    static public int incompleteSubtaskCountForTask(TodoTask task, Boolean checkOnlyDue) {
        if (task == null)
            return 0;

        if (!task.isProject()) {
            if (checkOnlyDue)
                return 0;

            return incompleteTaskitoCountForTask(task);
        }

        StringBuilder query = new StringBuilder();

        query.append("SELECT count("
                + Constants.COLUMN_TASK_ID
                + ") from "
                + Constants.TABLE_TASKS
                + " where ");
        query.append(" " + Constants.COLUMN_PARENT_ID + "=? ");
        query.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 OR "
                + Constants.COLUMN_COMPLETION_DATE + " IS NULL) ");
        query.append(" AND (" + Constants.COLUMN_DELETED + " = 0  OR "
                + Constants.COLUMN_DELETED + " IS NULL ) ");

        // Dates are stored in seconds and compared with now in seconds; due_date > 0 excludes
        // undated rows. When flags bit 1 is set, due_date is compared as stored. Otherwise it is
        // shifted by the row's time_zone_offset minus APDate.timeZoneOffset(null), plus 43170.
        // Only children due before now are counted.
        if (checkOnlyDue) {
            long dateLong = (new Date()).getTime() / 1000L;
            query.append(" AND (due_date > 0) AND ((due_date + (CASE 1 WHEN ((flags & 1) = 1) THEN 0 ELSE (time_zone_offset - "
                    + APDate.timeZoneOffset(null)
                    + " + 43170) END)) < "
                    + dateLong + ") ");
        }

        DatabaseHelper db = DatabaseHelper.getInstance();
        // The task id is bound to the single ?. A count query always returns one row, so
        // moveToFirst and getInt(0) read it, and the cursor is closed before returning.
        Cursor tasksCursor = db.getWritableDatabase()
                .rawQuery(query.toString(), new String[] { String.valueOf(task.task_id) });
        tasksCursor.moveToFirst();
        int tasksCount = tasksCursor.getInt(0);
        tasksCursor.close();
        return tasksCount;
    }

    /**
     * Returns null for an empty cursor, or when every row was skipped. A non-null milestoneIds is
     * both filter and output: rows whose task_id is already listed are skipped and new ids are
     * appended. Repeated calls sharing the list therefore never return a task twice.
     */
    public static TodoTask[] listsFromCursor(Cursor listCursor,
                                             ArrayList<String> milestoneIds) {
        ArrayList<TodoTask> lists = new ArrayList<TodoTask>();

        int count = listCursor.getCount();
        if (count < 1)
            return null;

        for (int i = 0; i < count; i++) {
            listCursor.moveToPosition(i);
            TodoTask list = todoTaskFromCursor(listCursor);
            if (milestoneIds != null) {
                if (!milestoneIds.contains(list.task_id)) {
                    milestoneIds.add(list.task_id);
                    lists.add(list);
                }
            } else {
                lists.add(list);
            }
        }

        if (lists.size() == 0)
            return null;

        return lists.toArray(new TodoTask[lists.size()]);
    }

    /**
     * Rows from cursor1 come first, then rows from cursor2, each in cursor order. Returns null
     * when both are empty. The cursors are moved but not closed.
     */
    static public TodoTask[] arrayFromTwoCursors(Cursor cursor1, Cursor cursor2) {
        int count1 = cursor1.getCount();
        int count2 = cursor2.getCount();
        int totalCount = count1 + count2;
        if (totalCount < 1)
            return null;

        TodoTask arr[];
        arr = new TodoTask[totalCount];
        int idx = 0;
        for (int i = 0; i < count1; i++) {
            cursor1.moveToPosition(i);
            arr[idx++] = todoTaskFromCursor(cursor1);
        }
        for (int i = 0; i < count2; i++) {
            cursor2.moveToPosition(i);
            arr[idx++] = todoTaskFromCursor(cursor2);
        }
        return arr;
    }

    /**
     * Returns zero for a null or non-checklist task. Otherwise it counts taskitos under this
     * task_id with completion_date 0 or NULL that are not deleted.
     */
    static public int incompleteTaskitoCountForTask(TodoTask task) {
        int count = 0;

        if (task == null)
            return count;

        if (!task.isChecklist())
            return count;

        StringBuilder selection = new StringBuilder();
        selection.append(" parent_id=? ");

        StringBuilder query = new StringBuilder();
        query.append("SELECT count(taskito_id) from taskitos where ");
        query.append(selection);
        query.append(" AND (completion_date = 0 OR completion_date IS NULL) ");
        query.append(" AND (deleted = 0  OR deleted IS NULL ) ");

        DatabaseHelper db = DatabaseHelper.getInstance();
        Cursor countCursor = db.getWritableDatabase()
                .rawQuery(query.toString(), new String[] { String.valueOf(task.task_id) });
        countCursor.moveToFirst();
        count = countCursor.getInt(0);
        countCursor.close();

        return count;
    }

    /**
     * The null where clause updates every row: sync_id is nulled and the push flag is set true for
     * all tasks. Returns false only when db is null; the update count is ignored.
     */
    static public Boolean removeAllSyncIds(SQLiteDatabase db) {
        if (db == null)
            return false;

        ContentValues values = new ContentValues();
        String nullString = null;
        values.putNull(Constants.COLUMN_SYNC_ID);
        values.put(Constants.COLUMN_PUSH_TO_SERVER, Boolean.TRUE);

        db.update(Constants.TABLE_TASKS, values, nullString, null);

        return true;
    }

    /**
     * Deletes every row of the tasks table; taskitos are not touched here. Returns true even when
     * the table was already empty.
     */
    static public Boolean removeAllTasks(SQLiteDatabase db) {
        if (db == null)
            return false;

        db.delete(Constants.TABLE_TASKS, null, null);

        return true;
    }

}
