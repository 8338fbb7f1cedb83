package com.wellerix.todopro.data.model;

import android.preference.PreferenceManager;

import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.ui.tasks.DatesFilterBean;

import java.util.ArrayList;

public abstract class TodoTaskBaseModel {

    ArrayList<TodoTaskGroup> mTodoTaskGroups;

    /**
     * Describes one row: the model it came from, its task or taskito, and its group and child
     * positions.
     */
    public static class RowHolder {
        public TodoTaskBaseModel model;

        public TodoTask task;
        public TodoTaskito taskito;

        // hierarchical mode information
        public int groupPosition;
        public int childPosition;

        // for using of an adapter to save custom data
        public Object userInfo;
    }

    Boolean showCompletedTasks;

    TodoTask parentTask;

    /**
     * A null argument is ignored, and the previous parent is kept.
     */
    public void setParentTask(TodoTask parentTask)
    {
        if(parentTask!=null)
            this.parentTask = parentTask;
    }
    public TodoTask parentTask()
    {
        return parentTask;
    }

    public void reloadData ()
    {
        showCompletedTasks = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getBoolean("ShowCompletedTasks", true);
        internalReloadData();
    }

    public void setSearchString(String searchString) {
        reloadData();
    }

    protected abstract void internalReloadData ();

    /**
     * Like reloadData, but hands the date filters through to internalReloadData2.
     */
    public void reloadData2 (ArrayList<DatesFilterBean> arrayList)
    {
        showCompletedTasks = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getBoolean("ShowCompletedTasks", true);
        internalReloadData2(arrayList);
    }
    public void reloadDays ()
    {
        showCompletedTasks = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getBoolean("ShowCompletedTasks", true);
        internalDays();
    }
    protected abstract void internalReloadData2 (ArrayList<DatesFilterBean> arrayList);
    protected abstract void internalDays ();


    public ArrayList<TodoTaskGroup> getTaskGroups() {
        return mTodoTaskGroups;
    }


}
