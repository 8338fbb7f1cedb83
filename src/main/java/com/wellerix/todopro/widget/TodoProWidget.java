/*
 * Renders a home-screen widget that shows up to WIDGET_TASK_COUNT tasks from a per-widget list,
 * and turns taps on it into task actions. onUpdate reads each widget's saved list id from shared
 * preferences, falling back to the everything list. It fills rows through updateTaskRow and
 * attaches broadcast PendingIntents that target this same provider. Those broadcasts reach
 * onReceive with no action, so their click-type extra selects one of four things: completing a
 * task, adding a task, moving to the next list, or opening a task for editing. Completing a task
 * and switching lists both end by calling onUpdate, which redraws every widget of this provider.
 */
package com.wellerix.todopro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.attributes.ContextAll;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.model.smartlist.TodoListEverything;
import com.wellerix.todopro.ui.lists.MainActivity;
import com.wellerix.todopro.ui.tasks.TasksActivity;
import com.wellerix.todopro.util.APDate;
import com.wellerix.todopro.util.Constants;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TodoProWidget extends AppWidgetProvider
{

	/**
	 * Preferences file that holds each widget's list id under WIDGET_LIST_PREFIX plus the widget
	 * id; for example, widget 12 uses the key WIDGET_LIST_PREFIX + 12.
	 */
	public static final String WIDGET_PREFERENCES = "com.wellerix.todopro.WidgetPreferences";
	public static final String WIDGET_LIST_PREFIX = "com.wellerix.todopro.WidgetList:";

	public static final String EXTRA_TASK_ID = "com.wellerix.todopro.WidgetTaskId";
	/**
	 * Extra that records which control was tapped, and onReceive switches on it. Only
	 * TASK_CHECKBOX, ADD, LIST_NEXT and TASK_NAME have cases there, and the default of 0 matches
	 * none of them.
	 */
	public static final String EXTRA_CLICK_TYPE = "com.wellerix.todopro.WidgetClickType";
	public static final int EXTRA_CLICK_TYPE_LAUNCH_TODO = 1;
	public static final int EXTRA_CLICK_TYPE_ADD = 2;
	public static final int EXTRA_CLICK_TYPE_TASK_NAME = 3;
	public static final int EXTRA_CLICK_TYPE_TASK_CHECKBOX = 4;
	public static final int EXTRA_CLICK_TYPE_LIST_PREV = 5;
	public static final int EXTRA_CLICK_TYPE_LIST_NEXT = 6;
	public static final int EXTRA_EDIT_TASK = 7;
	public static final int EXTRA_CLICK_MORE_TASK = 8;
	public static final int EXTRA_CLICK_OPEN_APP = 9;

	public static final String EDITTASK_WIDGET = "EDITTASK_WIDGET";

	/**
	 * A broadcast with this action makes onReceive redraw every widget of this provider.
	 */
	public static final String ACTION_UPDATE_WIDGETS = "com.wellerix.todopro.WIDGET_UPDATE_ACTION";

	/**
	 * Upper bound on rows per widget, shared by the two queries in onUpdate; the second query asks
	 * only for the slots the first left unfilled.
	 */
	public static int WIDGET_TASK_COUNT = 8;

	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate (context, appWidgetManager, appWidgetIds);

		Cursor widgetCursor = null;

		// The passed appWidgetIds do not drive this loop: every widget of this provider is
		// redrawn, so the one-widget call from LIST_NEXT refreshes all of them.
		int appWidgetIdList[] = appWidgetManager.getAppWidgetIds (new ComponentName (context, TodoProWidget.class));
		int len = appWidgetIdList.length;
		for (int ii = 0; ii < len; ii++) {
			int appWidgetId = appWidgetIdList[ii];
			// Each widget gets a fresh RemoteViews, so rows from one widget never carry into
			// another.
			RemoteViews widgetLayout = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

			Boolean disclosure = false;
			SharedPreferences prefs = context.getSharedPreferences (WIDGET_PREFERENCES, 0);
			String listId = prefs.getString (WIDGET_LIST_PREFIX + appWidgetId, null);
			TodoList list = (listId != null) ? TodoList.Companion.getList(listId) : null;
			if (list == null) {
				list = (TodoList) TodoListEverything.sharedInstance ();
			}
			widgetLayout.setTextViewText (R.id.widget_list_name, list.getName());
			// Clears old rows before the passes below append new ones with addView.
			widgetLayout.removeAllViews (R.id.widget_tasks_container);

			ArrayList<String> excludedTaskIds = new ArrayList<String>();

			// First pass asks for at most WIDGET_TASK_COUNT tasks between Date(10000) and the
			// largest Date. The same excludedTaskIds list goes to both queries.
			Cursor c = TodoTask.tasksWithDateRange (
				new Date(10000), new Date(Long.MAX_VALUE),disclosure, list, ContextAll.sharedInstance(), null, true, WIDGET_TASK_COUNT, excludedTaskIds, false, null, null, false, true);
			int count = 0;
			if (c != null) {
				count = c.getCount();
				for (int jj = 0; jj < count; jj++) {
					updateTaskRow (appWidgetId, jj, widgetLayout, context, c);
				}
			}
			// Only the last cursor is tracked, so if the second query runs, this first cursor is
			// closed before it.
			widgetCursor = c;

			// Second pass fills the leftover slots with null date bounds. For example, if 5 rows
			// came back, it asks for 8 - 5 = 3. Its rows are appended after the first pass's,
			// though their row indexes restart at 0.
			if (count < WIDGET_TASK_COUNT) {
				if (c != null) c.close();
				widgetCursor = TodoTask.tasksWithDateRange (null, null, disclosure, list, ContextAll.sharedInstance(), null, true, (WIDGET_TASK_COUNT - count), excludedTaskIds, false,  null, null, false, true);
				if (widgetCursor != null) {
					count = widgetCursor.getCount();
					for (int jj = 0; jj < count; jj++) {
						updateTaskRow (appWidgetId, jj, widgetLayout, context, widgetCursor);
					}
				}
			}

			// Tapping add broadcasts back to this class with CLICK_TYPE_ADD. Using the widget id
			// as request code keeps one PendingIntent per widget, and FLAG_UPDATE_CURRENT
			// refreshes its extras.
			Intent addIntent = new Intent (context, TodoProWidget.class);
			addIntent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			addIntent.putExtra (EXTRA_CLICK_TYPE, EXTRA_CLICK_TYPE_ADD);
			// The flags are combined only on M and later; earlier releases get FLAG_UPDATE_CURRENT
			// alone.
			PendingIntent addPendingIntent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					? PendingIntent.getBroadcast (context, appWidgetId, addIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
					: PendingIntent.getBroadcast (context, appWidgetId, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetLayout.setOnClickPendingIntent (R.id.widget_add_button, addPendingIntent);

			Intent listIntent = new Intent (context, TodoProWidget.class);
			listIntent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			listIntent.putExtra (EXTRA_CLICK_TYPE, EXTRA_CLICK_TYPE_LIST_NEXT);
			// The 4700 offset keeps this request code apart from the add button's for the same
			// widget; without it both intents would match, since they share a component and have
			// no data.
			PendingIntent listPendingIntent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					? PendingIntent.getBroadcast (context, appWidgetId + 4700, listIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)
					: PendingIntent.getBroadcast (context,appWidgetId + 4700,  listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			widgetLayout.setOnClickPendingIntent (R.id.widget_list_button, listPendingIntent);

			// Pushes the finished layout; the cursor is closed only after this, once no more rows
			// are read from it.
			appWidgetManager.updateAppWidget (appWidgetId, widgetLayout);

			if (widgetCursor != null) {
				if (!widgetCursor.isClosed()) {
					widgetCursor.close();
				}
			}
		}
	}

	private static void updateTaskRow (int appWidgetId, int row, RemoteViews widgetLayout, Context context, Cursor c){

		int taskIdIndex = c.getColumnIndex(Constants.COLUMN_TASK_ID);

		c.moveToPosition(row);
		String taskId = c.getString (taskIdIndex);
		// The name and dates come from the loaded task, so the cursor only has to supply the task
		// id column.
		TodoTask task = TodoTask.todoTaskForTaskId(taskId);

		RemoteViews taskRow = new RemoteViews (context.getPackageName(), R.layout.widget_row_layout);
		taskRow.setTextViewText(R.id.widget_task_name, task.name);
		// show date:
		if (task.due_date != null || task.start_date != null) {
			// Picks which single date to show. Due wins unless only a start date exists, or start
			// is earlier and due falls on tomorrow or later.
			Boolean useStart = false;
			if (task.due_date == null && task.start_date != null) {
				useStart = true;
			} else if (task.due_date != null && task.start_date != null && task.start_date.before(task.due_date)) {
				// both have dates: start is earlier?
				// only use start if due date is tomorrow or later
				GregorianCalendar cal = new GregorianCalendar();
				// Today's midnight plus one day gives tomorrow's midnight. Example: start Monday,
				// due Wednesday, today Monday; Wednesday is not before Tuesday 00:00, so start is
				// shown. If due were today, due would be shown.
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.add(Calendar.DAY_OF_YEAR, 1);
				Date tomorrow = cal.getTime();
				if (!task.due_date.before(tomorrow)) {
					useStart = true;
				}
			}
			// Dates are formatted without the year.
			DateFormat dateFormatter = APDate.getShortDateInstanceWithoutYears ();
			if (useStart) {
				taskRow.setViewVisibility(R.id.widget_start_date, View.VISIBLE);
				taskRow.setViewVisibility(R.id.widget_due_date, View.GONE);
				taskRow.setTextViewText(R.id.widget_start_date, dateFormatter.format(task.start_date));
			} else {
				taskRow.setViewVisibility(R.id.widget_start_date, View.GONE);
				taskRow.setViewVisibility(R.id.widget_due_date, View.VISIBLE);
				taskRow.setTextViewText(R.id.widget_due_date, dateFormatter.format(task.due_date));
			}
		} else {
			taskRow.setViewVisibility(R.id.widget_start_date, View.GONE);
			taskRow.setViewVisibility(R.id.widget_due_date, View.GONE);
		}
		//mark as completed
		Intent checkboxIntent = new Intent (context, TodoProWidget.class);
		checkboxIntent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		checkboxIntent.putExtra (EXTRA_CLICK_TYPE, EXTRA_CLICK_TYPE_TASK_CHECKBOX);
		checkboxIntent.putExtra (EXTRA_TASK_ID, taskId);
		// The request code is the row index alone; the data names widget, click and task, so rows
		// in the same position (across widgets or the two passes) keep their own PendingIntent.
		checkboxIntent.setData (Uri.parse ("widget:" + appWidgetId + "/" + EXTRA_CLICK_TYPE_TASK_CHECKBOX + "/" + Uri.encode (taskId)));
		// FLAG_UPDATE_CURRENT rewrites the extras of a matching PendingIntent, so each row's task
		// id stays current.
		PendingIntent pendingTaskIntent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.getBroadcast (context, row, checkboxIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : PendingIntent.getBroadcast (context, row, checkboxIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		taskRow.setOnClickPendingIntent(R.id.widget_checkbox_row, pendingTaskIntent);

		// Edit task
		Intent editIntent = new Intent (context, TodoProWidget.class);
		editIntent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		editIntent.putExtra (EXTRA_CLICK_TYPE, EXTRA_CLICK_TYPE_TASK_NAME);
		editIntent.putExtra (EXTRA_TASK_ID, taskId);
		editIntent.setData (Uri.parse ("widget:" + appWidgetId + "/" + EXTRA_CLICK_TYPE_TASK_NAME + "/" + Uri.encode (taskId)));
		// The 4700 offset separates the name tap's request code from the checkbox's for the same
		// row, and the data path ends in TASK_NAME rather than TASK_CHECKBOX.
		PendingIntent pendingTaskNameIntent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.getBroadcast (context, row + 4700, editIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE)
				: PendingIntent.getBroadcast (context, row + 4700, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		taskRow.setOnClickPendingIntent (R.id.widget_task_name, pendingTaskNameIntent);

		widgetLayout.addView (R.id.widget_tasks_container, taskRow);

	}

	@Override
	public void onReceive (Context context, Intent intent)
	{
		// Intents with an action are refresh or system broadcasts. The click PendingIntents built
		// in this class set no action, so they skip this block and reach the extras switch.
		final String action = intent.getAction();

		if (action != null) {
			if (action.equals(ACTION_UPDATE_WIDGETS)){
				AppWidgetManager gm = AppWidgetManager.getInstance(context);

				onUpdate(context, gm, gm.getAppWidgetIds(new ComponentName(context, TodoProWidget.class)));
			}
			else {
				// AppWidgetProvider dispatches the standard widget broadcasts to onUpdate,
				// onDeleted, onEnabled and onDisabled.
				super.onReceive(context, intent);
			}
			return;
		}

		Bundle extras = intent.getExtras();

		if (extras != null) {
			// A missing id becomes INVALID_APPWIDGET_ID, and that value is still used to build the
			// preference key below.
			int appWidgetId = extras.getInt (AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			int clickType = extras.getInt (EXTRA_CLICK_TYPE, 0);


			String taskId;
			switch (clickType) {

				case EXTRA_CLICK_TYPE_TASK_CHECKBOX:
					taskId = extras.getString (EXTRA_TASK_ID);
					if (taskId != null) {
						completeTaskWithId (taskId, context);
					}
					break;

				case EXTRA_CLICK_TYPE_ADD: {
					// MainActivity reads no add extra: open the widget's list with a new task, as
					// TodoWidget does.
					String addListId = context.getSharedPreferences (WIDGET_PREFERENCES, 0).getString (WIDGET_LIST_PREFIX + appWidgetId, null);
					TodoList addList = (addListId != null) ? TodoList.Companion.getList(addListId) : null;
					if (addList == null)
						addList = (TodoList) TodoListEverything.sharedInstance ();
					// Opens TasksActivity directly with newTask set, plus the list's id and its
					// smart-list flag. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from
					// a receiver context.
					Intent addIntent = new Intent (context, TasksActivity.class);
					addIntent.putExtra ("newTask", true);
					addIntent.putExtra (Constants.EXTRA_IS_SMART_LIST, addList instanceof SmartList);
					addIntent.putExtra (Constants.EXTRA_LIST_ID, addList.getList_id());
					addIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity (addIntent);
					break;
				}
				case EXTRA_CLICK_TYPE_LIST_NEXT: {
					SharedPreferences prefs = context.getSharedPreferences (WIDGET_PREFERENCES, 0);
					String listId = prefs.getString (WIDGET_LIST_PREFIX + appWidgetId, null);
					TodoList list = (listId != null) ? TodoList.Companion.getList(listId) : null;
					if (list == null) {
						list = (TodoList) TodoListEverything.sharedInstance ();
					}
					// The current list's position in this ordering picks the next list; a list
					// that is not in the ordering resets the widget to the everything list.
					ArrayList<TodoList> sortedLists = TodoList.Companion.getLists(false, true, true);
					int ii;
					int size = sortedLists.size ();
					for (ii = 0; ii < size; ii++) {
						if (sortedLists.get (ii).getList_id().equals(list.getList_id()))
							break;
					}
					if (ii == size)
						list = (TodoList) TodoListEverything.sharedInstance ();
					else {
						// Wraps around after the last list: with 3 lists and the current one at
						// index 2, ++ii gives 3, which equals the size, so index 0 is chosen.
						if (++ii == sortedLists.size())
							ii = 0;
						list = sortedLists.get (ii);
					}

					SharedPreferences.Editor editor = context.getSharedPreferences (WIDGET_PREFERENCES, 0).edit ();
					editor.putString (WIDGET_LIST_PREFIX + appWidgetId, list.getList_id());
					// commit writes synchronously, so onUpdate below reads the new list id.
					editor.commit ();

					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance (context);
					int[] appWidgetIds = new int[] { appWidgetId };
					onUpdate (context, appWidgetManager, appWidgetIds);
					break;
				}
				case EXTRA_CLICK_TYPE_TASK_NAME: {
					taskId = extras.getString (EXTRA_TASK_ID);
					if (taskId != null) {
						Intent editIntent = new Intent (context, MainActivity.class);
						// The extras MainActivity reads to open a task from a widget
						editIntent.putExtra (EDITTASK_WIDGET, 1);
						editIntent.putExtra (Constants.EXTRA_TASK_ID, taskId);
						editIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity (editIntent);
					}
					break;
				}
			}
		}
	}

	@Override
	public void onDeleted (Context context, int[] appWidgetIds)
	{

	}

	@Override
	public void onEnabled (Context context)
	{

	}

	@Override
	public void onDisabled (Context context)
	{

	}

	/**
	 * Completes a task by id and then redraws every widget. A missing task, or a false result from
	 * completeTaskNow, returns early and leaves the widgets unchanged.
	 */
	private void completeTaskWithId (String taskId, Context context)
	{
		TodoTask task = TodoTask.todoTaskForTaskId(taskId);
		if (task == null) {
			return;
		}
		if (TodoTask.completeTaskNow(task) == false) {
			return;
		}

		AppWidgetManager gm = AppWidgetManager.getInstance(context);

		onUpdate(context, gm, gm.getAppWidgetIds(new ComponentName(context, TodoProWidget.class)));
	}

}
