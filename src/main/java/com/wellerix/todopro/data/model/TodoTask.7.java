package com.wellerix.todopro.data.model;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;
import com.wellerix.todopro.data.local.table.TaskTable;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.data.model.attributes.TodoContext;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.model.smartlist.TodoListFocus;
import com.wellerix.todopro.ui.tasks.DatesFilterBean;
import com.wellerix.todopro.util.APDate;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONException;

/**
 * Holds static query builders that share one query layout. The second builder differs from the
 * first mainly in how the start-date and due-date parts are joined, the unscheduled test, and the
 * extra exclusion and date-bucket filters.
 */
public class TodoTask extends TodoObject {
    /**
     * Read only when a list's sort type is -1. If it is null, or its task sort order is not 0, 1
     * or 2, no ORDER BY clause is added.
     */
    private static WellerixPref wellerixPref;

        /**
         * Returns tasks filtered by an optional due-date window. It also drops every task whose
         * start date is set and not after today's midnight. The caller owns the returned Cursor
         * and must close it. Unless isfromCompleted is true, the resolved list must be non-null,
         * because getSortType is called on it. The completed and includeStartDates parameters are
         * unboxed, so they must not be null.
         */
        static public Cursor tasksNext7WithDateRange(Date start, Date end, Boolean completed, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean includeStartDates, int limit, ArrayList<String> move2Today_tasks_ids, boolean isStarred, String listId, String parentId, boolean isfromCompleted) {
            SQLiteDatabase dbase = DatabaseHelper.getInstance().getWritableDatabase();

            Boolean isSubtaskInView = false;
            Cursor cursor;
            // Midnight of today in Unix seconds, because task dates are compared as seconds. For
            // example, 1,700,000,000,000 ms becomes 1,700,000,000.
            long todaySec = APDate.todayMidnight().getTime() / 1000;

            StringBuilder workingQuery = new StringBuilder();

            workingQuery.append("SELECT " + TaskTable.getTASK_TABLE_COLUMNS());
            // Rows with no list get a fixed placeholder id in the listid alias, so readers of
            // listid always see a non-null value.
            workingQuery.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
            // Scalar subqueries take the task_id and trigger_date of a notification row for the
            // task, or NULL when there is none. The sort clauses use these to put tasks with
            // reminders first.
            workingQuery.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
            workingQuery.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
            workingQuery.append(" from ");
            workingQuery.append(Constants.TABLE_TASKS+" tasks ");
            // The extra opening parenthesis is closed by the completion_date clause appended near
            // the end. The whole filter chain is then ANDed with a non-zero completion date.
            if (isfromCompleted) {
                workingQuery.append(" WHERE  ( ");
            } else {
                workingQuery.append(" WHERE   ");
            }
            // The parent id is quoted with sqlEscapeString before being inlined, and the predicate
            // ends in AND so the deleted test can follow directly.
            if (parentId != null) {
                workingQuery.append("(" + Constants.COLUMN_PARENT_ID + " = " + DatabaseUtils.sqlEscapeString(parentId) + ") AND ");
            }

            // list filter
            TodoList finalList = null;
            if (listId != null) {
                finalList = TodoList.Companion.getList(listId);
            } else {
                finalList = list;
            }
            if (finalList instanceof SmartList) {
                try {
                    String smartListWhereStr = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) finalList);
                    // A smart-list condition containing empty parentheses is skipped, so no empty
                    // group is added to the WHERE chain.
                    if (!smartListWhereStr.contains("()"))
                        workingQuery.append("(" + smartListWhereStr+") AND ");
                } catch (JSONException e) {
                    // On a JSON parse failure the smart-list condition is simply left out and the
                    // query continues without it.
                    Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
                }
            }


            // Always emitted, so every later predicate can safely begin with AND whatever optional
            // prefixes came before.
            workingQuery.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

            // Subtasks are included only for the shared focus-list instance, and only when the
            // FocusListSubtasks preference is true.
            Boolean focusListSubtasks = (finalList == TodoListFocus.sharedInstance()) &&
                    PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getBoolean("FocusListSubtasks", false);

            if (isStarred) {
                workingQuery.append(" AND (starred != 0) ");

            }
            if (focusListSubtasks) {
                isSubtaskInView = true;
            } else {
                // Outside subtask view only top-level tasks are returned.
                workingQuery.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
            }
            // A task passes if it has no start date or its start date is after today's midnight.
            // With todaySec 1,700,000,000, a start_date of 1,700,000,500 passes and 1,699,999,000
            // is excluded.
            workingQuery.append(" AND ((" + Constants.COLUMN_START_DATE + " IS NULL OR " + Constants.COLUMN_START_DATE + " = 0 ) OR ( " + Constants.COLUMN_START_DATE + " > 0 AND " + Constants.COLUMN_START_DATE + " > " + todaySec + " )) ");
            // Due date query
            StringBuilder dueDateQueryPart = new StringBuilder();
            StringBuilder startDateQueryPart = new StringBuilder();

            // The window's lower bound is inclusive. In subtask view, projects (type=1) are
            // compared on project_due_date and all other rows on due_date.
            if (start != null) {
                long sinceSeconds = start.getTime() / 1000;
                if (isSubtaskInView) {
                    dueDateQueryPart.append(" ( ( ( type=1) AND project_due_date >= " + sinceSeconds + " ) ");
                    dueDateQueryPart.append(" OR ( ( type!=1 ) AND due_date >= " + sinceSeconds + " ) ) ");
                } else {
                    dueDateQueryPart.append(" due_date >= " + sinceSeconds);
                }

            }
            // Include Start Dates
            // Project and tasks
            if (end != null) {
                // The upper bound is exclusive, giving a half-open range [start, end) in seconds.
                long untilSeonds = end.getTime() / 1000;
                if (isSubtaskInView ) {
                    if (dueDateQueryPart.length() > 0) {
                        dueDateQueryPart.append(" AND ");
                    }
                    dueDateQueryPart.append(" ( ( ( type=1) AND project_due_date < " + untilSeonds + " ) ");
                    dueDateQueryPart.append(" OR ( (type!=1) AND due_date < " + untilSeonds + " ) ) ");

                    if (includeStartDates) {
                        startDateQueryPart.append(" ( ( ( type=1) AND project_start_date < " + untilSeonds + " AND project_start_date > 0 )");
                        startDateQueryPart.append(" OR ( ( type!=1) AND start_date < " + untilSeonds + " AND start_date > 0 ) )");
                    }
                } else {
                    if (dueDateQueryPart.length() > 0) {
                        dueDateQueryPart.append(" AND ");
                    }
                    dueDateQueryPart.append("due_date < " + untilSeonds);

                    if (includeStartDates) {
                    }
                }
            }
            // Here the due part and the start-date part are joined with AND, so a row must satisfy
            // both. The whole group is wrapped in one AND (...) block.
            if (dueDateQueryPart.length() > 0 || startDateQueryPart.length() > 0) {
                workingQuery.append(" AND ( ");
                if (dueDateQueryPart.length() > 0) {
                    workingQuery.append(" (");
                    workingQuery.append(dueDateQueryPart.toString());
                    workingQuery.append(" ) ");
                }
                if (startDateQueryPart.length() > 0) {
                    if (dueDateQueryPart.length() > 0) {
                        workingQuery.append(" AND ");
                    }
                    workingQuery.append(" (");
                    workingQuery.append(startDateQueryPart.toString());
                    workingQuery.append(" ) ");
                }
                workingQuery.append(" ) ");
            }

            String orderByColumn = " sort_order ASC";
            // For the focus list, completed tasks are limited by the FocusListCompleted
            // preference. For other lists they are limited by CompletedTasksFilter, and the order
            // switches to most recently completed first.
            if (completed) {
                // FocusListCompleted - focus list condition
                // if not set then don't show any completed item
                Context context1 = TodoApp.getContext();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context1);
                if (finalList == TodoListFocus.sharedInstance()) {
                    long numberOfSeconds = 0;
                    if (preferences.contains("FocusListCompleted")) {
                        numberOfSeconds = Long.parseLong(preferences.getString("FocusListCompleted", context1.getString(R.string.two_days_value)));
                    }
                    // A missing or non-positive preference value adds completion_date = 0, so no
                    // completed task is shown.
                    if (numberOfSeconds <= 0) {
                        workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
                    } else {
                        long completedSeconds = APDate.deNormalizeDate(new Date()).getTime() / 1000;
                        // For example, a stored value of 86400 keeps tasks completed after the
                        // de-normalized current time minus 86400 seconds.
                        workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + (completedSeconds - numberOfSeconds) + ") ");
                        orderByColumn = " completion_date DESC, priority, name ";
                    }

                } else {
                    // The value is parsed as an int number of seconds. For example, 3600 moves a
                    // Calendar back one hour from now and keeps completions after that moment,
                    // while 0 or less adds no completion limit.
                    int numberOfSeconds = Integer.parseInt(preferences.getString("CompletedTasksFilter", context1.getString(R.string.two_weeks_value)));
                    if (numberOfSeconds > 0) {
                        // Seconds from now
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.SECOND, numberOfSeconds * -1);
                        long completedSeconds = calendar.getTime().getTime() / 1000;
                        workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + completedSeconds + " ) ");
                        workingQuery.append(" OR (list_id IS NULL) OR (list_id = '') ");
                    }
                    orderByColumn = " completion_date DESC, priority, name ";
                }
            } else {
                // Only show not-completed task
                workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
            }

            // Without a date range, only unscheduled tasks
            if ((start == null) && (end == null) && (completed == false)) {
                // With no window and no completed rows, only unscheduled rows are kept. In subtask
                // view that test uses the project date columns for type=1 and the task date
                // columns for everything else.
                if (isSubtaskInView) {
                    workingQuery.append(" AND ( ");
                    // Project
                    workingQuery.append(" ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0 ) ) ");
                    // Task
                    workingQuery.append(" OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ) ");

                    workingQuery.append(" ) ");
                } else {
                    // Both due_date and start_date must be zero here.
                    workingQuery.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ");
                }

            }

            // The filter strings from the list, current user, context and tags are appended
            // verbatim in this order after the predicates built above.
            workingQuery.append(TodoList.Companion.sqlListFilterStringForList(finalList, isSubtaskInView));
            workingQuery.append(userFilterSQLString(TodoApp.getCurrentUser()));
            workingQuery.append(TodoContext.Companion.sqlFilterStringForContext(context));
            workingQuery.append(Tag.Companion.sqlFilterStringForTag(tags, false));

            // A limit of zero or less means no LIMIT clause.
            if (limit > 0) {
                workingQuery.append(" LIMIT ");
                workingQuery.append(limit);
            }
            if(isfromCompleted){
                // Closes the parenthesis opened after WHERE and orders by orderByColumn, so the
                // list sort type is not consulted in this path.
                workingQuery.append(" ) and (completion_date <>0)" );
                workingQuery.append(" order by " + orderByColumn);

            }else {
                // Sort type -1 falls back to the saved task sort order. 0 orders by due1, then
                // priority and reminders; 1 orders by priority first; 2 orders by name,
                // case-insensitive.
                if(finalList.getSortType() == -1) {
                    if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 0) {
                        // Each CASE expression sorts rows whose subquery is non-null (value 0)
                        // before rows with none (value 1).
                        workingQuery.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2,sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
                    } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 2) {
                        workingQuery.append(" order by name COLLATE NOCASE");
                    } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 1) {
                        workingQuery.append(" order by priority, due1  desc, sort_order, name asc ");
                    }
                }
                else if(finalList.getSortType() == 0) {
                    workingQuery.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2,sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
                }
                else if(finalList.getSortType() == 2) {
                    workingQuery.append(" order by name COLLATE NOCASE");
                }
                else if(finalList.getSortType() == 1) {
                    workingQuery.append(" order by priority, due1  desc, sort_order, name asc  ");
                }
            }

            // The query is run with no bound arguments, since every value has already been inlined
            // into the string.
            cursor = dbase.rawQuery(workingQuery.toString(), null);

            return cursor;
        }


        /**
         * Same pattern as the range query above, with these differences: it does not drop tasks by
         * today's start date, and it joins the start-date part with OR. It also excludes the ids
         * in move2Today_tasks_ids and can restrict rows to a list of date buckets.
         * move2Today_tasks_ids and completedDatesList must be non-null because their size is read.
         */
        static public Cursor tasksWithDateRange(Date start, Date end, Boolean completed, TodoList list, TodoContext context, ArrayList<Tag> tags, Boolean includeStartDates, int limit, ArrayList<String> move2Today_tasks_ids, boolean isStarred, String listId, String parentId,boolean isfromCompleted, boolean isfromAutumnPortPlanField, ArrayList<DatesFilterBean> completedDatesList) {
            SQLiteDatabase dbase = DatabaseHelper.getInstance().getWritableDatabase();
            Boolean isSubtaskInView = false;
            Cursor cursor;
            StringBuilder workingQuery = new StringBuilder();

            workingQuery.append("SELECT " + TaskTable.getTASK_TABLE_COLUMNS());
            workingQuery.append(" ,CASE WHEN list_id is null THEN '9F6338F5-94C7-4B04-8E24-8F829UNFILED' ELSE list_id END as listid");
            workingQuery.append(" ,(SELECT task_id from notifications where task_id=tasks.task_id) as noti ");
            workingQuery.append(" ,(SELECT trigger_date from notifications where task_id=tasks.task_id) as noti2");
            workingQuery.append(" from ");
            workingQuery.append(Constants.TABLE_TASKS+" tasks ");

            if (isfromCompleted) {
                workingQuery.append(" WHERE  ( ");
            } else {
                workingQuery.append(" WHERE   ");
            }

            if (parentId != null) {
                workingQuery.append("(" + Constants.COLUMN_PARENT_ID + " = " + DatabaseUtils.sqlEscapeString(parentId) + ") AND ");
            }

            // list filter
            TodoList finalList = null;
            if (listId != null) {
                finalList = TodoList.Companion.getList(listId);
            } else {
                finalList = list;
            }
            if (finalList instanceof SmartList) {
                try {
                    String smartListWhereStr = TodoList.Companion.sqlWhereStatementForSmartList2((SmartList) finalList);
                    if (!smartListWhereStr.contains("()"))
                        workingQuery.append("(" + smartListWhereStr+") AND ");
                } catch (JSONException e) {
                    Log.d("completed", "completedCountWithDateRange: " + e.getMessage(), e);
                }
            }

            workingQuery.append(" (" + Constants.COLUMN_DELETED + " = 0  OR " + Constants.COLUMN_DELETED + " IS NULL ) ");

            Boolean focusListSubtasks = (finalList == TodoListFocus.sharedInstance()) &&
                    PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getBoolean("FocusListSubtasks", false);

            if (isStarred) {
                workingQuery.append(" AND (starred != 0) ");
            }

            // The isfromAutumnPortPlanField flag forces subtask view just as the focus-list
            // preference does, so parent_id is not restricted.
            if (focusListSubtasks || isfromAutumnPortPlanField) {
                isSubtaskInView = true;
            } else {
                workingQuery.append(" AND (" + Constants.COLUMN_PARENT_ID + " IS NULL ) ");
            }

            // Due date query
            StringBuilder dueDateQueryPart = new StringBuilder();
            StringBuilder startDateQueryPart = new StringBuilder();

            if (start != null) {
                long sinceSeconds = start.getTime() / 1000;
                if (isSubtaskInView) {
                    dueDateQueryPart.append(" ( ( ( type=1) AND project_due_date >= " + sinceSeconds + " ) ");
                    dueDateQueryPart.append(" OR ( ( type!=1 ) AND due_date >= " + sinceSeconds + " ) ) ");
                } else {
                    dueDateQueryPart.append(" due_date >= " + sinceSeconds);
                }

            }
            // Include Start Dates
            // Project and tasks
            if (end != null) {
                long untilSeonds = end.getTime() / 1000;
                if (isSubtaskInView ) {
                    if (dueDateQueryPart.length() > 0) {
                        dueDateQueryPart.append(" AND ");
                    }
                    dueDateQueryPart.append(" ( ( ( type=1) AND project_due_date < " + untilSeonds + " ) ");
                    dueDateQueryPart.append(" OR ( (type!=1) AND due_date < " + untilSeonds + " ) ) ");

                    if (includeStartDates) {
                        startDateQueryPart.append(" ( ( ( type=1) AND project_start_date < " + untilSeonds + " AND project_start_date > 0 )");
                        startDateQueryPart.append(" OR ( ( type!=1) AND start_date < " + untilSeonds + " AND start_date > 0 ) )");
                    }
                } else {
                    if (dueDateQueryPart.length() > 0) {
                        dueDateQueryPart.append(" AND ");
                    }
                    dueDateQueryPart.append("due_date < " + untilSeonds);
                }
            }
            if (dueDateQueryPart.length() > 0 || startDateQueryPart.length() > 0) {
                workingQuery.append(" AND ( ");
                if (dueDateQueryPart.length() > 0) {
                    workingQuery.append(" (");
                    workingQuery.append(dueDateQueryPart.toString());
                    workingQuery.append(" ) ");
                }
                if (startDateQueryPart.length() > 0) {
                    if (dueDateQueryPart.length() > 0) {
                        // Unlike the range query above, the start-date part is ORed in, so a row
                        // qualifies by due date or by start date before the end.
                        workingQuery.append(" OR ");
                    }
                    workingQuery.append(" (");
                    workingQuery.append(startDateQueryPart.toString());
                    workingQuery.append(" ) ");
                }
                workingQuery.append(" ) ");
            }

            String orderByColumn = " sort_order ASC";
            if (completed) {
                // FocusListCompleted - focus list condition
                // if not set then don't show any completed item
                Context context1 = TodoApp.getContext();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context1);
                if (finalList == TodoListFocus.sharedInstance()) {
                    long numberOfSeconds = 0;
                    if (preferences.contains("FocusListCompleted")) {
                        numberOfSeconds = Long.parseLong(preferences.getString("FocusListCompleted", context1.getString(R.string.two_days_value)));
                    }
                    if (numberOfSeconds <= 0) {
                        workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
                    } else {
                        long completedSeconds = APDate.deNormalizeDate(new Date()).getTime() / 1000;
                        workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > " + (completedSeconds - numberOfSeconds) + ") ");
                        orderByColumn = " completion_date DESC, priority, name ";
                    }

                } else {
                    // Outside the focus list, any completed task (completion_date > 0) matches,
                    // with no age window.
                    workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " > 0 ) ");
                    workingQuery.append(" OR (list_id IS NULL) OR (list_id = '') ");
                    orderByColumn = " completion_date DESC, priority, name ";
                }
            } else {
                // Only show not-completed task
                workingQuery.append(" AND (" + Constants.COLUMN_COMPLETION_DATE + " = 0 ) ");
            }

            // Without a date range, only unscheduled tasks
            if ((start == null) && (end == null) && (completed == false)) {
                if (isSubtaskInView) {
                    workingQuery.append(" AND ( ");
                    // Project
                    workingQuery.append(" ( (" + Constants.COLUMN_TYPE + "=1) AND (" + Constants.COLUMN_PROJECT_DUE_DATE + " = 0 AND " + Constants.COLUMN_PROJECT_START_DATE + " = 0 ) ) ");
                    // Task
                    workingQuery.append(" OR ( (" + Constants.COLUMN_TYPE + "!=1) AND (" + Constants.COLUMN_DUE_DATE + " = 0 AND " + Constants.COLUMN_START_DATE + " = 0 ) ) ");

                    workingQuery.append(" ) ");
                } else {
                    // Here only due_date must be zero, so tasks that have just a start date still
                    // count as unscheduled.
                    workingQuery.append(" AND (" + Constants.COLUMN_DUE_DATE + " = 0  )");
                }

            }

            // Despite its name, this holds the list filter string, which is appended just before
            // each ORDER BY below rather than at this point.
            String orderByStatement = TodoList.Companion.sqlListFilterStringForList(finalList, isSubtaskInView);

            workingQuery.append(userFilterSQLString(TodoApp.getCurrentUser()));
            workingQuery.append(TodoContext.Companion.sqlFilterStringForContext(context));
            workingQuery.append(Tag.Companion.sqlFilterStringForTag(tags, false));


            // Each id is escaped and joined with commas into a NOT IN list. For example, ids a and
            // b give NOT IN ('a', 'b').
            if (move2Today_tasks_ids.size() > 0) {
                workingQuery.append(" AND (" + Constants.COLUMN_TASK_ID + " NOT IN ( ");
                boolean prefixSeperator = false;
                for (int i = 0; i < move2Today_tasks_ids.size(); i++) {
                    String taskid = move2Today_tasks_ids.get(i);
                    if (prefixSeperator) {
                        workingQuery.append(", ");
                    } else {
                        prefixSeperator = true;
                    }
                    workingQuery.append(DatabaseUtils.sqlEscapeString(taskid));
                }
                workingQuery.append(") )");


            }
            // When completed is true the due-date buckets are ignored and only an empty log line
            // is written.
            if (completed) {
                Log.i("Tag", "");
            } else if (completedDatesList.size() > 0) {
                workingQuery.append(" AND ( ");
                for (int i = 0; i < completedDatesList.size(); i++) {
                    // Bucket bounds are inclusive and the buckets are ORed. For example, (100,199)
                    // and (300,399) keep due dates from 100 to 199 or from 300 to 399.
                    workingQuery.append("  (due_date >=" + completedDatesList.get(i).getStart() + "  AND due_date <=" + completedDatesList.get(i).getEnd() + " ) ");
                    if (i < completedDatesList.size() - 1) {
                        workingQuery.append(" OR ");
                    }
                }
                workingQuery.append(" ) ");
            }
            if (limit > 0) {
                workingQuery.append(" LIMIT ");
                workingQuery.append(limit);
            }


            // The completed path appends the list filter itself. It then applies the same buckets
            // to completion_date instead of due_date and orders by orderByColumn.
            if(isfromCompleted){
                workingQuery.append(" ) and (completion_date <>0)" );
                workingQuery.append(orderByStatement);
                if (completedDatesList.size() > 0) {
                    workingQuery.append(" AND ( ");
                    for (int i = 0; i < completedDatesList.size(); i++) {
                        workingQuery.append("  (completion_date >=" + completedDatesList.get(i).getStart() + "  AND completion_date <=" + completedDatesList.get(i).getEnd() + " ) ");
                        if (i < completedDatesList.size() - 1) {
                            workingQuery.append(" OR ");
                        }
                    }
                    workingQuery.append(" ) ");
                }
                workingQuery.append(" order by " + orderByColumn);

            }else {

                // The list filter is appended only inside a branch that also writes an ORDER BY.
                // When none of these branches matches, the query carries neither.
                if(finalList.getSortType() == -1) {
                    if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 0) {
                        workingQuery.append(orderByStatement);
                        workingQuery.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
                    } else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 2) {
                        workingQuery.append(orderByStatement);
                        workingQuery.append(" order by name COLLATE NOCASE");
                    }else if (wellerixPref != null && wellerixPref.getTaskSortOrder() == 1) {
                        workingQuery.append(orderByStatement);
                        workingQuery.append(" order by priority, due1  desc, sort_order, name asc ");
                    }
                }else if(finalList.getSortType() == 0) {
                    workingQuery.append(orderByStatement);
                    workingQuery.append(" order by due1, priority desc , CASE WHEN noti2 IS NULL THEN 1 ELSE 0 END, noti2, noti2, sort_order, CASE WHEN noti IS NULL THEN 1 ELSE 0 END, name asc");
                }
                else if(finalList.getSortType() == 2) {
                    workingQuery.append(orderByStatement);
                    workingQuery.append(" order by name COLLATE NOCASE");
                }
                else if(finalList.getSortType() == 1) {
                    workingQuery.append(orderByStatement);
                    workingQuery.append(" order by priority, due1  desc, sort_order, name asc  ");
                }
            }

            // The caller must close the returned Cursor. The database is opened through
            // getWritableDatabase even though this only reads.
            cursor = dbase.rawQuery(workingQuery.toString(), null);

            return cursor;
        }


}
