package com.wellerix.todopro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.wellerix.todopro.activity.tasks.TodoTasksView;
import com.wellerix.todopro.database.TodoContextAll;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoListAll;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.utils.APDate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TodoProWidget extends AppWidgetProvider {

  /**
   * Values stored under EXTRA_CLICK_TYPE in click broadcasts and read back in onReceive, where a
   * missing extra reads as 0, so 0 must not be used as a type.
   */
  public static final int EXTRA_CLICK_TYPE_LAUNCH_TODO = 1 ;
  public static final int EXTRA_CLICK_TYPE_ADD = 2;
  public static final int EXTRA_CLICK_TYPE_TASK_NAME = 3 ;
  public static final int EXTRA_CLICK_TYPE_TASK_CHECKBOX = 4 ;
  public static final int EXTRA_CLICK_TYPE_LIST_PREV = 5 ;
  public static final int EXTRA_CLICK_TYPE_LIST_NEXT = 6 ;

  public static final String EXTRA_CLICK_TYPE = "com.wellerix.todopro.WidgetClickType" ;
  public static final String EXTRA_TASK_ID = "com.wellerix.todopro.WidgetTaskId" ;

  /**
   * Upper bound on rows per widget, shared between the dated-task query and the undated-task query
   * in onUpdate.
   */
  public static int WIDGET_TASK_COUNT = 8 ;

  /**
   * Broadcast action that makes onReceive redraw every instance of this widget.
   */
  public static final String ACTION_UPDATE_WIDGETS = "com.wellerix.todopro.WIDGET_UPDATE_ACTION";

  public static final String WIDGET_PREFERENCES = "com.wellerix.todopro.WidgetPreferences" ;
  /**
   * For example, widget id 12 stores its list id under this prefix followed by "12".
   */
  public static final String WIDGET_LIST_PREFIX = "com.wellerix.todopro.WidgetList:" ;

  /**
   * Loops over every widget id the manager holds for this provider rather than over appWidgetIds,
   * so even the single-id call made after a list change redraws all instances.
   */
  public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    super.onUpdate (context, appWidgetManager, appWidgetIds) ;

    ComponentName thisWidget = new ComponentName(context, TodoProWidget.class);
    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
    for (int widgetId : allWidgetIds) {
      RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
      SharedPreferences pref = context.getSharedPreferences (WIDGET_PREFERENCES, Context.MODE_PRIVATE) ;
      String listId = pref.getString (WIDGET_LIST_PREFIX + String.valueOf(widgetId), null) ;
      TodoList currentList = null ;

      // A stored id that no longer resolves to a list is treated like a missing one and falls back
      // to the all-tasks list.
      if (listId != null)
        currentList = TodoList.todoListForListId (listId);
      if (currentList == null) {
        currentList = TodoListAll.sharedInstance();
      }

      String listName = currentList.name ;
      remoteViews.setTextViewText(R.id.widget_list_name, listName);

      // Rows are appended with addView, so the container has to be emptied first or rows would
      // pile up on every update.
      remoteViews.removeAllViews (R.id.widget_tasks_container);

      ArrayList<String> exceptionList = new ArrayList<String> () ;
      // The range runs from 10,000 ms after the epoch to Long.MAX_VALUE, so this first query picks
      // up dated tasks, at most WIDGET_TASK_COUNT of them.
      Date veryEarlyDate = new Date (10000) ;
      Date veryLateDate = new Date (Long.MAX_VALUE) ;
      int taskRowsUsed = 0 ;

      Cursor c = TodoTask.tasksWithDateRange(veryEarlyDate,
              veryLateDate,
              false,
              currentList,
              TodoContextAll.sharedInstance(),
              null,
              true,
              WIDGET_TASK_COUNT,
              exceptionList);
      if (c != null) {
        taskRowsUsed = c.getCount() ;
        for (int i = 0; i < taskRowsUsed; i++)
          updateTaskRow (widgetId, i, remoteViews, context, c) ;
        c.close();
      }

      // Fill the remaining rows with tasks that have no dates
      if (taskRowsUsed < WIDGET_TASK_COUNT) {
        // Example: if 5 dated tasks fill rows, 3 rows remain for the query with a null date range.
        int rowsAvailable = WIDGET_TASK_COUNT - taskRowsUsed ;
        c = TodoTask.tasksWithDateRange(null,
                null,
                false,
                currentList,
                TodoContextAll.sharedInstance(),
                null,
                true,
                rowsAvailable,
                exceptionList);

        if (c != null) {
          // i restarts at 0 because it indexes this second cursor; the rows are still appended
          // after the dated ones, and their intents stay distinct because each data URI holds the
          // task id.
          taskRowsUsed = c.getCount();
          for (int i = 0; i < taskRowsUsed; i++) {
            updateTaskRow(widgetId, i, remoteViews, context, c);
          }
          c.close();
        }
      }

      // The add button uses widgetId as its request code. Without it, every widget's add intent
      // would compare equal (same component, no data) and share one PendingIntent.
      Intent intent = new Intent (context, TodoProWidget.class) ;
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      intent.putExtra(EXTRA_CLICK_TYPE, EXTRA_CLICK_TYPE_ADD) ;
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent (R.id.widget_add_button, pendingIntent);

      Intent titleIntent = new Intent (context, TodoProWidget.class) ;
      titleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
      titleIntent.putExtra(EXTRA_CLICK_TYPE, EXTRA_CLICK_TYPE_LIST_NEXT) ;
      // Offsetting by 4700 keeps the list button's request code apart from the add button's for
      // the same widget; for example, widget 12 uses 12 and 4712.
      pendingIntent = PendingIntent.getBroadcast(context, widgetId + 4700, titleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent (R.id.widget_list_button, pendingIntent);

      appWidgetManager.updateAppWidget(widgetId, remoteViews) ;
    }
  }

  /**
   * Reads the task id at rowIndex from the cursor (which must have a task_id column), loads that
   * task, and builds one row with its name, at most one date, and separate click broadcasts for
   * the checkbox area and the name. The row is then appended to the widget's container.
   */
  private static void updateTaskRow (int widgetId, int rowIndex, RemoteViews remoteViews, Context context, Cursor c) {
    int taskIdColumn = c.getColumnIndex("task_id") ;
    c.moveToPosition (rowIndex);
    String taskId = c.getString (taskIdColumn) ;
    TodoTask aTask = TodoTask.todoTaskForTaskId (taskId);

    RemoteViews rowRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_row_layout);
    rowRemoteViews.setTextViewText (R.id.widget_task_name, aTask.name);

    // Date choice: with neither date both labels are hidden, and with only a start date the start
    // date shows. When the start comes before the due date, the start shows only if the due date
    // is tomorrow or later; otherwise the due date shows. For example, start yesterday and due in
    // three days shows the start date, while due later today shows the due date.
    if (aTask.due_date == null && aTask.start_date == null) {
      rowRemoteViews.setViewVisibility(R.id.widget_start_date, View.GONE);
      rowRemoteViews.setViewVisibility(R.id.widget_due_date, View.GONE);
    } else {
      Boolean useStartDate = false;

      if (aTask.due_date == null && aTask.start_date != null) {
        useStartDate = true;
      } else if (aTask.due_date != null && aTask.start_date != null && aTask.start_date.before (aTask.due_date)) {

        // Hours, minutes and seconds of the current time are zeroed and one day is added, giving
        // the start of tomorrow to compare the due date against.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        cal.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = cal.getTime();

        if (! aTask.due_date.before (tomorrow)) {
          useStartDate = true;
        }
      }

      // Dates are shown in a short format without the year.
      DateFormat dateFormat = APDate.getShortDateInstanceWithoutYears();
      if (useStartDate) {
        rowRemoteViews.setViewVisibility(R.id.widget_start_date, View.VISIBLE);
        rowRemoteViews.setViewVisibility(R.id.widget_due_date, View.GONE);

        String dateString = dateFormat.format(aTask.start_date);
        rowRemoteViews.setTextViewText(R.id.widget_start_date, dateString);

      } else {
        rowRemoteViews.setViewVisibility(R.id.widget_start_date, View.GONE);
        rowRemoteViews.setViewVisibility(R.id.widget_due_date, View.VISIBLE);

        String dateString = dateFormat.format(aTask.due_date);
        rowRemoteViews.setTextViewText(R.id.widget_due_date, dateString);
      }
    }

    Intent intent = new Intent (context, TodoProWidget.class) ;
    intent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    intent.putExtra (EXTRA_CLICK_TYPE, EXTRA_CLICK_TYPE_TASK_CHECKBOX) ;
    intent.putExtra (EXTRA_TASK_ID, taskId) ;
    // The data URI makes each row's intent unique per widget, click type and task, because
    // PendingIntent matching compares data but not extras. Without it, rows sharing a request code
    // would overwrite each other's task id under FLAG_UPDATE_CURRENT. Uri.encode keeps the task id
    // from altering the path.
    intent.setData (Uri.parse ("widget:" + widgetId + "/" + EXTRA_CLICK_TYPE_TASK_CHECKBOX + "/" + Uri.encode (taskId))) ;
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, rowIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    rowRemoteViews.setOnClickPendingIntent (R.id.widget_checkbox_row, pendingIntent);

    Intent taskIntent = new Intent (context, TodoProWidget.class) ;
    taskIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    taskIntent.putExtra (EXTRA_CLICK_TYPE, EXTRA_CLICK_TYPE_TASK_NAME) ;
    taskIntent.putExtra (EXTRA_TASK_ID, taskId) ;
    taskIntent.setData (Uri.parse ("widget:" + widgetId + "/" + EXTRA_CLICK_TYPE_TASK_NAME + "/" + Uri.encode (taskId))) ;
    // rowIndex + 4700 keeps the name tap's request code apart from the checkbox tap's rowIndex
    // code for the same row.
    pendingIntent = PendingIntent.getBroadcast(context, rowIndex + 4700, taskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    rowRemoteViews.setOnClickPendingIntent (R.id.widget_task_name, pendingIntent);

    remoteViews.addView (R.id.widget_tasks_container, rowRemoteViews) ;
  }

  public void onDeleted (Context context, int [] appWidgetIds) {

  }

  public void onEnabled (Context context) {

  }

  public void onDisabled (Context context) {

  }

  /**
   * Broadcasts that carry an action are either ACTION_UPDATE_WIDGETS or standard widget actions
   * passed to super. Clicks built in this class set no action, so they reach the extras branch.
   */
  public void onReceive (Context context, Intent intent) {
    String intentAction = intent.getAction();
    if (intentAction != null) {
      if (intentAction.equals(ACTION_UPDATE_WIDGETS)) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName( context, TodoProWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        onUpdate(context, appWidgetManager, appWidgetIds);
      } else super.onReceive(context, intent);
    } else {
      Bundle extras = intent.getExtras() ;
      if (extras != null) {
        // A missing widget id reads as 0.
        int widgetId = extras.getInt (AppWidgetManager.EXTRA_APPWIDGET_ID, 0) ;
        int clickType = extras.getInt (EXTRA_CLICK_TYPE, 0) ;
        switch (clickType) {

          case EXTRA_CLICK_TYPE_ADD: {
            Intent launchIntent = new Intent (context, TodoTasksView.class)  ;
            launchIntent.putExtra (EXTRA_CLICK_TYPE, EXTRA_CLICK_TYPE_ADD) ;
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
            // non-activity context.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
            break ;
          }

          case EXTRA_CLICK_TYPE_TASK_CHECKBOX: {
            String taskId = extras.getString (EXTRA_TASK_ID) ;
            if (taskId != null) {
              completeTaskWithId (taskId, context);
            }
            break ;
          }

          case EXTRA_CLICK_TYPE_TASK_NAME: {
            String taskId = extras.getString (EXTRA_TASK_ID) ;
            if (taskId != null) {
              Intent launchIntent = new Intent (context, TodoTasksView.class)  ;
              launchIntent.putExtra (EXTRA_CLICK_TYPE, EXTRA_CLICK_TYPE_TASK_NAME) ;
              launchIntent.putExtra (EXTRA_TASK_ID, taskId) ;
              launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(launchIntent);
            }
            break ;
          }

          // Moves this widget to the next list returned by getAllLists(false, true), matching the
          // current list by list_id and wrapping from the last to the first. For example, with
          // lists A, B, C and current C, pos goes 2 to 3, which equals the length, so it resets to
          // 0 and the widget shows A. If the current list is not found, the all-tasks list is
          // chosen.
          case EXTRA_CLICK_TYPE_LIST_NEXT: {
            SharedPreferences pref = context.getSharedPreferences(WIDGET_PREFERENCES, Context.MODE_PRIVATE);
            String listId = pref.getString(WIDGET_LIST_PREFIX + String.valueOf(widgetId), null);
            TodoList currentList = null;

            if (listId != null)
              currentList = TodoList.todoListForListId(listId);
            if (currentList == null) {
              currentList = TodoListAll.sharedInstance();
            }

            TodoList[] allLists = TodoList.getAllLists (false, true);
            TodoList newList = null ;
            int pos = -1 ;
            for (int i = 0 ; i < allLists.length ; i++) {
              if (allLists[i].list_id.equals (currentList.list_id)) {
                pos = i ;
                break ;
              }
            }

            if (pos == -1) {
              newList = TodoListAll.sharedInstance() ;
            } else {
              pos = pos + 1 ;
              if (pos == allLists.length) {
                pos = 0 ;
              }

              newList = allLists[pos] ;
            }

            SharedPreferences.Editor editor = context.getSharedPreferences (WIDGET_PREFERENCES, Context.MODE_PRIVATE).edit() ;
            editor.putString (WIDGET_LIST_PREFIX + String.valueOf (widgetId), newList.list_id) ;
            // commit writes synchronously, so onUpdate below reads the new list id back.
            editor.commit();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = new int [] { widgetId } ;
            onUpdate(context, appWidgetManager, appWidgetIds);

            break ;
          }

          default:
            break ;

        }

      }
    }
  }

  /**
   * Completes the task with completeTaskNow and redraws all widgets only when that returns true.
   * An id that loads no task does nothing.
   */
  private void completeTaskWithId (String taskId, Context context) {
    TodoTask taskToComplete = TodoTask.todoTaskForTaskId (taskId) ;
    if (taskToComplete != null) {
      if (TodoTask.completeTaskNow (taskToComplete)) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName( context, TodoProWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        onUpdate(context, appWidgetManager, appWidgetIds);
      }
    }
  }

}
