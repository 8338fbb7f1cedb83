package com.wellerix.todopro.activity.lists;

import android.view.View;

import com.wellerix.todopro.database.TodoList;

/**
 * Pairs a list with its row view and selection flag; ListAdapter.getItem returns these.
 */
public class TodoListSelectionHolder {
	public TodoList list;
	public View view;
	public boolean selected;
}
