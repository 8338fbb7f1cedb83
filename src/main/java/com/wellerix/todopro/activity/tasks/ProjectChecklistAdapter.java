package com.wellerix.todopro.activity.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellerix.todopro.database.TodoTask;

import java.util.ArrayList;

/** The open projects, or checklists, by name, for ProjectChecklistPicker. */
public class ProjectChecklistAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TodoTask> items;

	public ProjectChecklistAdapter(Context context, Boolean showChecklists) {
		this.context = context;
		this.items = TodoTask.allProjectsChecklists(showChecklists);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null)
			view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		view.setText(items.get(position).name);
		return view;
	}
}
