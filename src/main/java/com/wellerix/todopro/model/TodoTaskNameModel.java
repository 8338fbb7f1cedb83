package com.wellerix.todopro.model;

import android.database.Cursor;

import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoListStarred;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskGroup;
import com.wellerix.todopro.database.TodoTaskito;

import java.util.ArrayList;

public class TodoTaskNameModel extends TodoTaskBaseModel {

	public TodoTaskNameModel() {
		this.todoTaskGroups = new ArrayList<TodoTaskGroup>();
	}

	@Override
	protected void internalReloadData() {
		if (this.parentTask == null)
		{
			this.reloadNameTaskGroups();
		}
		else if (this.parentTask.task_type == TodoTask.TASK_TYPE_PROJECT)
		{
			this.reloadChildrenNameTaskGroups();
		}
		else
		{
			this.reloadTaskitoTaskGroups();
		}
	}
	
	private void reloadChildrenNameTaskGroups() {
		ArrayList<TodoTaskGroup> structure = new ArrayList<TodoTaskGroup>();
		Boolean starredOnly = false;
		// This is a reference comparison, so only the shared starred-list instance itself turns on
		// starredOnly.
		if (TodoProApp.getCurrentList() == TodoListStarred.sharedInstance()) {
			starredOnly = true;
		}
		Cursor tasks = TodoTask.subTasksForParentTaskID(this.parentTask.task_id, this.showCompletedTasks, 0, starredOnly, 2);
		if (tasks != null) {
			if (tasks.getCount() > 0) {
				TodoTaskGroup tg = new TodoTaskGroup();
				// A child view gets one unnamed group holding every returned row.
				tg.name = null;
				tg.items = tasks;
				structure.add(tg);
			} else {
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
				taskitos.close();
			}
		}
		todoTaskGroups = structure;
	}
	
	private void reloadNameTaskGroups() {
		ArrayList<String> exceptionList = new ArrayList<String>();
		ArrayList<TodoTaskGroup> structure = new ArrayList<TodoTaskGroup>();
		// exceptionList starts empty and collects the task_id of each row placed in a group, and
		// the same list object is handed to the later completed query.
		Cursor tasks = TodoTask.tasksByName(false, TodoProApp.getCurrentList(), TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), false, 0, exceptionList);
		if (tasks != null) {
			if (tasks.getCount() > 0) {
				TodoTaskGroup tg = new TodoTaskGroup();
				tg.name = "Incomplete";
				tg.items = tasks;
				structure.add(tg);
				// After this loop the cursor is left on its last row, so anything reading the
				// group must reposition it first.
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
		if (this.showCompletedTasks) {
			tasks = TodoTask.tasksByName(true, TodoProApp.getCurrentList(), TodoProApp.getCurrentTodoContext(), TodoProApp.getCurrentTags(), true, 0, exceptionList);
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
		todoTaskGroups = structure;
	}

}
