package com.wellerix.todopro.model;

import android.database.Cursor;

import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoListStarred;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskGroup;
import com.wellerix.todopro.database.TodoTaskito;

import java.util.ArrayList;

public class TodoTaskPriorityModel extends TodoTaskBaseModel {

	public TodoTaskPriorityModel() {
		this.todoTaskGroups = new ArrayList<TodoTaskGroup>();
	}

	@Override
	protected void internalReloadData() {
		if (this.parentTask == null)
		{
			this.reloadPriorityTaskGroups();
		}
		else if (this.parentTask.task_type == TodoTask.TASK_TYPE_PROJECT)
		{
			this.reloadChildrenPriorityTaskGroups();
		}
		else
		{
			this.reloadTaskitoTaskGroups();
		}
	}
	
	private void reloadChildrenPriorityTaskGroups() {
		ArrayList<TodoTaskGroup> structure = new ArrayList<TodoTaskGroup>();
		Boolean starredOnly = false;
		// This is a reference comparison, so only the shared starred-list instance itself turns on
		// starredOnly.
		if (TodoProApp.getCurrentList() == TodoListStarred.sharedInstance()) {
			starredOnly = true;
		}
		Cursor tasks = TodoTask.subTasksForParentTaskID(this.parentTask.task_id, this.showCompletedTasks, 0, starredOnly, 1);
		if (tasks != null) {
			if (tasks.getCount() > 0) {
				TodoTaskGroup tg = new TodoTaskGroup();
				tg.name = null;
				tg.items = tasks;
				structure.add(tg);
			} else {
				// An empty cursor is closed here because no group will own it.
				tasks.close();
			}
		}
		todoTaskGroups = structure;
	}
	
	private void reloadTaskitoTaskGroups() {
		ArrayList<TodoTaskGroup> structure = new ArrayList<TodoTaskGroup>();
		Cursor taskitos = TodoTaskito.taskitosForParentTaskID(this.parentTask.task_id, this.showCompletedTasks);
		if (taskitos != null)
		{
			if (taskitos.getCount() > 0)
			{
				TodoTaskGroup tg = new TodoTaskGroup();
				tg.name = null;
				tg.items = taskitos;
				structure.add(tg);
			}
			else
			{
				// Taskitos are closed the same way when the parent has none.
				taskitos.close();
			}
		}
		todoTaskGroups = structure;
	}
	
	private void reloadPriorityTaskGroups() {
		// This list grows across all five queries: a task ID recorded by the High query is already
		// in it when the Medium, Low and No Priority queries run.
		ArrayList<String> exceptionList = new ArrayList<String>();
		ArrayList<TodoTaskGroup> structure = new ArrayList<TodoTaskGroup>();
		// Priority values map to group names as 3 High, 2 Medium, 1 Low and 0 No Priority, and the
		// order of these blocks sets the order of the groups.
		Cursor tasks = TodoTask.tasksWithPriority(3, false, TodoProApp.getCurrentList(), TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), false, 0, exceptionList);
		if (tasks != null) {
			if (tasks.getCount() > 0) {
				TodoTaskGroup tg = new TodoTaskGroup();
				tg.name = "High Priority";
				tg.items = tasks;
				structure.add(tg);
				// Walking every row leaves the cursor on its last position, so anything reading
				// the group needs to reposition it.
				int taskIdIndex = tasks.getColumnIndex("task_id");
				for (int x = 0; x < tasks.getCount(); x++) {
					tasks.moveToPosition(x);
					String taskId = tasks.getString(taskIdIndex);
					exceptionList.add(taskId);
				}
			} else {
				tasks.close();
			}
		}
		tasks = TodoTask.tasksWithPriority(2, false, TodoProApp.getCurrentList(), TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), false, 0, exceptionList);
		if (tasks != null) {
			if (tasks.getCount() > 0) {
				TodoTaskGroup tg = new TodoTaskGroup();
				tg.name = "Medium Priority";
				tg.items = tasks;
				structure.add(tg);
				int taskIdIndex = tasks.getColumnIndex("task_id");
				for (int x = 0; x < tasks.getCount(); x++) {
					tasks.moveToPosition(x);
					String taskId = tasks.getString(taskIdIndex);
					exceptionList.add(taskId);
				}
			} else {
				tasks.close();
			}
		}
		tasks = TodoTask.tasksWithPriority(1, false, TodoProApp.getCurrentList(), TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), false, 0, exceptionList);
		if (tasks != null) {
			if (tasks.getCount() > 0) {
				TodoTaskGroup tg = new TodoTaskGroup();
				tg.name = "Low Priority";
				tg.items = tasks;
				structure.add(tg);
				int taskIdIndex = tasks.getColumnIndex("task_id");
				for (int x = 0; x < tasks.getCount(); x++) {
					tasks.moveToPosition(x);
					String taskId = tasks.getString(taskIdIndex);
					exceptionList.add(taskId);
				}
			} else {
				tasks.close();
			}
		}
		tasks = TodoTask.tasksWithPriority(0, false, TodoProApp.getCurrentList(), TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), false, 0, exceptionList);
		if (tasks != null) {
			if (tasks.getCount() > 0) {
				TodoTaskGroup tg = new TodoTaskGroup();
				tg.name = "No Priority";
				tg.items = tasks;
				structure.add(tg);
				int taskIdIndex = tasks.getColumnIndex("task_id");
				for (int x = 0; x < tasks.getCount(); x++) {
					tasks.moveToPosition(x);
					String taskId = tasks.getString(taskIdIndex);
					exceptionList.add(taskId);
				}
			} else {
				tasks.close();
			}
		}
		// Completed tasks come from a date-range query with both bounds null, and they add a fifth
		// group only when showCompletedTasks is set.
		if (this.showCompletedTasks) {
			tasks = TodoTask.tasksWithDateRange(null, null, true, TodoProApp.getCurrentList(), TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), true, 0, exceptionList);
			if (tasks != null) {
				if (tasks.getCount() > 0) {
					TodoTaskGroup tg = new TodoTaskGroup();
					tg.name = "Completed";
					tg.items = tasks;
					structure.add(tg);
					int taskIdIndex = tasks.getColumnIndex("task_id");
					for (int x = 0; x < tasks.getCount(); x++) {
						tasks.moveToPosition(x);
						String taskId = tasks.getString(taskIdIndex);
						exceptionList.add(taskId);
					}
				} else {
					tasks.close();
				}
			}
		}
		// The field is assigned last, so the previous groups stay in place until the whole rebuild
		// finishes.
		todoTaskGroups = structure;
	}
}
