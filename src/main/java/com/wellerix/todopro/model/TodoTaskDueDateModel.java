/*
 * Builds the groups behind a task list. With no parent task it sorts tasks from the app's current
 * list, context and tags into due-date buckets. With a parent it shows either the project's
 * subtasks or the task's taskitos as one unnamed group. Each kept group holds an open cursor as
 * its items, and empty cursors are closed instead of kept.
 */
package com.wellerix.todopro.model;

import android.database.Cursor;

import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoListStarred;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskGroup;
import com.wellerix.todopro.database.TodoTaskito;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TodoTaskDueDateModel extends TodoTaskBaseModel {

	@Override
	protected void internalReloadData() {
		// Runs from reloadData, which sets showCompletedTasks first. The due-date path tests
		// showCompletedTasks as a boolean, so it depends on that order.
		if (parentTask == null)
			reloadDueDateTaskGroups();
		else {
			// task type 1 has subtasks, any other type has taskitos
			if (parentTask.task_type == TodoTask.TASK_TYPE_PROJECT) {
				reloadChildrenDueDateTaskGroups();
			}
			else {
				reloadTaskitoTaskGroups();
			}		
		}
	}
	
	public TodoTaskDueDateModel() {
		super();
		todoTaskGroups = new ArrayList<TodoTaskGroup>();
	}
	
	/**
	 * When the starred list is current, only starred subtasks are shown.
	 */
	private void reloadChildrenDueDateTaskGroups() {
		ArrayList<TodoTaskGroup> tempTaskGroups = new ArrayList<TodoTaskGroup>();
		Boolean starredOnly = false;
		if (TodoProApp.getCurrentList() == TodoListStarred.sharedInstance()) {
			starredOnly = true;
		}
		// Subtasks are fetched with the same show-completed setting as the top-level view. A
		// non-empty cursor becomes the group's items and stays open; an empty one is closed and no
		// group is added.
		Cursor subTasks = TodoTask.subTasksForParentTaskID(parentTask.task_id, showCompletedTasks, 0, starredOnly, 0);
		if (subTasks != null) {
			// only add if there are subTasks!
			if (subTasks.getCount() > 0) {
				TodoTaskGroup group = new TodoTaskGroup();
				group.name = null;
				group.items = subTasks;
				
				tempTaskGroups.add(group);
			}
			else {
				subTasks.close();
			}
		}
		
		todoTaskGroups = tempTaskGroups;
	}
	
	private void reloadTaskitoTaskGroups() {
		ArrayList<TodoTaskGroup> tempTaskGroups = new ArrayList<TodoTaskGroup>();
		// Follows the same rule as the subtask path: one null-named group only when the cursor has
		// rows.
		Cursor taskitos = TodoTaskito.taskitosForParentTaskID(parentTask.task_id, showCompletedTasks);
		if (taskitos != null) {
			// only add if there are taskitos!
			if (taskitos.getCount() > 0) {
				TodoTaskGroup group = new TodoTaskGroup();
				group.name = null;
				group.items = taskitos;
				
				tempTaskGroups.add(group);
			}
			else {
				taskitos.close();
			}
		}
		todoTaskGroups = tempTaskGroups;
	}

	private void reloadDueDateTaskGroups() {
		// excludeTaskIDs grows as each bucket is filled and is passed to every later query, so
		// later buckets can skip tasks an earlier one already took. This makes the order of the
		// buckets matter.
		ArrayList<String> excludeTaskIDs = new ArrayList<String>();
		ArrayList<TodoTaskGroup> tempTaskGroups = new ArrayList<TodoTaskGroup>();

		// Clearing hour, minute and second puts the calendar at the start of today, and each later
		// boundary is a whole number of days from it. For example, if today is the 10th: Today
		// spans the 10th to the 11th, Tomorrow the 11th to the 12th, Next Seven Days the 12th to
		// the 18th, and Future runs from the 18th on.
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		// Overdue
		Date veryEarlyDate = new Date(10000);
		// The overdue range runs from a fixed date just after the epoch up to the start of today.
		Date timeNow = calendar.getTime();
		Cursor dueTasks = TodoTask.tasksWithDateRange(veryEarlyDate, timeNow, false, TodoProApp.getCurrentList(),
				TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), false, 0, excludeTaskIDs);
		// only add if there are tasks!
		if (dueTasks != null){
			if (dueTasks.getCount() > 0) {
				TodoTaskGroup group = new TodoTaskGroup();
				group.name = "Overdue";
				group.items = dueTasks;
				tempTaskGroups.add(group);
				
				// The cursor is walked only to collect ids. It is left on its last row and handed
				// on, still open, inside the group.
				int taskIDIndex = dueTasks.getColumnIndex("task_id");
				for (int x = 0; x < dueTasks.getCount(); x++) {
					dueTasks.moveToPosition(x);
					String taskID = dueTasks.getString(taskIDIndex);
					excludeTaskIDs.add(taskID);
				}
	
			}
			else {
				dueTasks.close();
			}
		}
		
		// Today
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrowTimeNow = calendar.getTime();
		dueTasks = TodoTask.tasksWithDateRange(timeNow, tomorrowTimeNow, false, TodoProApp.getCurrentList(),
				TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), true, 0, excludeTaskIDs);
		// only add if there are tasks!
		if (dueTasks != null){
			if (dueTasks.getCount() > 0) {
				TodoTaskGroup group = new TodoTaskGroup();
				group.name = "Today";
				group.items = dueTasks;
				tempTaskGroups.add(group);
				
				int taskIDIndex = dueTasks.getColumnIndex("task_id");
				for (int x = 0; x < dueTasks.getCount(); x++) {
					dueTasks.moveToPosition(x);
					String taskID = dueTasks.getString(taskIDIndex);
					excludeTaskIDs.add(taskID);
				}
			}
			else {
				dueTasks.close();
			}
		}
		
		// Tomorrow
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrowTimeAfter = calendar.getTime();
		dueTasks = TodoTask.tasksWithDateRange(tomorrowTimeNow, tomorrowTimeAfter, false, TodoProApp.getCurrentList(),
				TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), true, 0, excludeTaskIDs);
		// only add if there are tasks!
		if (dueTasks != null){
			if (dueTasks.getCount() > 0) {
				TodoTaskGroup group = new TodoTaskGroup();
				group.name = "Tomorrow";
				group.items = dueTasks;
				tempTaskGroups.add(group);
				
				int taskIDIndex = dueTasks.getColumnIndex("task_id");
				for (int x = 0; x < dueTasks.getCount(); x++) {
					dueTasks.moveToPosition(x);
					String taskID = dueTasks.getString(taskIDIndex);
					excludeTaskIDs.add(taskID);
				}
			}
			else {
				dueTasks.close();
			}
		}
		
		// Seven Days - already incremented above
		calendar.add(Calendar.DAY_OF_YEAR, 6);
		Date sevenDaysAfter = calendar.getTime();
		dueTasks = TodoTask.tasksWithDateRange(tomorrowTimeAfter, sevenDaysAfter, false, TodoProApp.getCurrentList(),
				TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), true, 0, excludeTaskIDs);
		// only add if there are tasks!
		if (dueTasks != null){
			if (dueTasks.getCount() > 0) {
				TodoTaskGroup group = new TodoTaskGroup();
				group.name = "Next Seven Days";
				group.items = dueTasks;
				tempTaskGroups.add(group);
				
				int taskIDIndex = dueTasks.getColumnIndex("task_id");
				for (int x = 0; x < dueTasks.getCount(); x++) {
					dueTasks.moveToPosition(x);
					String taskID = dueTasks.getString(taskIDIndex);
					excludeTaskIDs.add(taskID);
				}
			}
			else {
				dueTasks.close();
			}
		}
			
		// Moving to the calendar's largest allowed year, while keeping month and day, gives the
		// Future range an upper bound past any real due date.
		calendar.set(Calendar.YEAR, calendar.getActualMaximum(Calendar.YEAR));
		Date wayOutThereTime = calendar.getTime();
		dueTasks = TodoTask.tasksWithDateRange(sevenDaysAfter, wayOutThereTime, false, TodoProApp.getCurrentList(),
				TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), true, 0, excludeTaskIDs);
		// only add if there are tasks!
		if (dueTasks != null){
			if (dueTasks.getCount() > 0) {
				TodoTaskGroup group = new TodoTaskGroup();
				group.name = "Future";
				group.items = dueTasks;
				tempTaskGroups.add(group);
				
				int taskIDIndex = dueTasks.getColumnIndex("task_id");
				for (int x = 0; x < dueTasks.getCount(); x++) {
					dueTasks.moveToPosition(x);
					String taskID = dueTasks.getString(taskIDIndex);
					excludeTaskIDs.add(taskID);
				}
			}
			else {
				dueTasks.close();
			}
		}
		
		// No Due Date
		dueTasks = TodoTask.tasksWithDateRange(null, null, false, TodoProApp.getCurrentList(),
				TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), true, 0, excludeTaskIDs);
		// only add if there are tasks!
		if (dueTasks != null){
			// This cursor comes from a query given null for both dates, with every id taken by the
			// dated buckets still excluded.
			if (dueTasks.getCount() > 0) {
				TodoTaskGroup group = new TodoTaskGroup();
				group.name = "No Due Date";
				group.items = dueTasks;
				tempTaskGroups.add(group);
				
				int taskIDIndex = dueTasks.getColumnIndex("task_id");
				for (int x = 0; x < dueTasks.getCount(); x++) {
					dueTasks.moveToPosition(x);
					String taskID = dueTasks.getString(taskIDIndex);
					excludeTaskIDs.add(taskID);
				}
			}
			else {
				dueTasks.close();
			}
		}
		
		// Completed
		if (showCompletedTasks) {
			// Completed tasks form a final bucket only when the preference allows it. Its query
			// passes true as the third argument, where every earlier bucket passes false.
			dueTasks = TodoTask.tasksWithDateRange(null, null, true, TodoProApp.getCurrentList(),
					TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), true, 0, excludeTaskIDs);
			// only add if there are tasks!
			if (dueTasks != null){
				if (dueTasks.getCount() > 0) {
					TodoTaskGroup group = new TodoTaskGroup();
					group.name = "Completed";
					group.items = dueTasks;
					tempTaskGroups.add(group);
					
					int taskIDIndex = dueTasks.getColumnIndex("task_id");
					for (int x = 0; x < dueTasks.getCount(); x++) {
						dueTasks.moveToPosition(x);
						String taskID = dueTasks.getString(taskIDIndex);
						excludeTaskIDs.add(taskID);
					}
				}
				else {
					dueTasks.close();
				}
			}
		}
		
		todoTaskGroups = tempTaskGroups;
	}

}
