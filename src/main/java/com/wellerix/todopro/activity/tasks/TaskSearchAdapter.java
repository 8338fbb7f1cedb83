/*
 * Backs the search ListView with the combined task and taskito matches from TaskSearch. The
 * activity pushes each new result set through setResults, which replaces the adapter's own list
 * and notifies the view. Rows use two layouts chosen by object type. Each bind tags the row's
 * checkbox with a RowHolder and routes its clicks to the activity's onClick, which toggles
 * completion and redraws the row through the same updateRow helpers used here.
 */
package com.wellerix.todopro.activity.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoObject;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskito;
import com.wellerix.todopro.model.TodoTaskBaseModel;

import java.util.ArrayList;

public class TaskSearchAdapter extends BaseAdapter {

	/**
	 * Held per adapter, so it lives only as long as the activity that created it.
	 */
	private LayoutInflater inflater = null;
	private TaskSearch activity;
	/**
	 * Owned by the adapter; setResults copies into it, so later changes to the caller's list don't
	 * show up here.
	 */
	private ArrayList<TodoObject> searchedTasks;

	public TaskSearchAdapter(TaskSearch taskSearch) {
		activity = taskSearch;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		searchedTasks = new ArrayList<TodoObject>();
	}

	public void setResults(ArrayList<TodoObject> results) {
		// Clearing first means a null or empty result leaves the list empty.
		searchedTasks.clear();
		if (results != null) {
			searchedTasks.addAll(results);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return searchedTasks.size();
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id changes whenever a new result set arrives.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return searchedTasks.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		TodoObject object = searchedTasks.get(position);
		return (object instanceof TodoTask) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TodoObject object = searchedTasks.get(position);
		View vi = convertView;
		if (convertView == null) {
			if (object instanceof TodoTask) {
				vi = inflater.inflate(R.layout.task_row, null);
			} else {
				vi = inflater.inflate(R.layout.taskito_row, null);
			}
		}

		if (object instanceof TodoTask) {
			ImageView button = (ImageView) vi.findViewById(R.id.task_checkbox);
			button.setOnClickListener(activity);

			// A new RowHolder on every bind replaces the tag left from the row's previous item, so
			// a click acts on the object shown now; userInfo points back at the row view for
			// updateRow.
			TodoTaskBaseModel.RowHolder rowHolder = new TodoTaskBaseModel.RowHolder();
			rowHolder.task = (TodoTask) object;
			rowHolder.userInfo = vi;
			rowHolder.childPosition = position;
			button.setTag(rowHolder);

			TodoTasksViewAdapter.updateRow(activity, vi, (TodoTask) object);
		} else {
			ImageView button = (ImageView) vi.findViewById(R.id.task_checkbox);
			button.setOnClickListener(activity);

			TodoTaskBaseModel.RowHolder rowHolder = new TodoTaskBaseModel.RowHolder();
			rowHolder.taskito = (TodoTaskito) object;
			rowHolder.userInfo = vi;
			rowHolder.childPosition = position;
			button.setTag(rowHolder);

			TodoTaskitosViewAdapter.updateRow(activity, vi, (TodoTaskito) object);
		}
		return vi;
	}
}
