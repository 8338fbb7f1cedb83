package com.wellerix.todopro.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskGroup;
import com.wellerix.todopro.database.TodoTaskito;

import java.util.ArrayList;

public abstract class TodoTaskBaseModel {
	
	public static class RowHolder {
		public TodoTaskBaseModel model;
		public int groupPosition;
		public int childPosition;
		public TodoTask task;
		public TodoTaskito taskito;
		public Object userInfo;
	}
	
    protected ArrayList<TodoTaskGroup> todoTaskGroups;
    protected TodoTask parentTask;
    protected String searchString;
    protected Boolean showCompletedTasks;
    protected abstract void internalReloadData();
    
    /**
     * A null argument is ignored, so the parent cannot be cleared here. No reload happens until
     * reloadData is called.
     */
    public void setParentTask(TodoTask newParentTask) {
    	if (newParentTask == null) {
    		return;
    	}
    	
		parentTask = newParentTask;
    }
    
    public void setSearchString(String newSearchString) {
    	this.searchString = newSearchString;
    	reloadData();
    }
    
    public TodoTask parentTask() {
    	return parentTask;
    }
    
	public void reloadData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
		showCompletedTasks = prefs.getBoolean("ShowCompletedTasks", true);

		this.internalReloadData();
    }
	
    public ArrayList<TodoTaskGroup> getTaskGroups() {
    	return todoTaskGroups;
    }

}
