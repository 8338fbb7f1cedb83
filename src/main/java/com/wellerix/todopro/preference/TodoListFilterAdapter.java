/*
 * Supplies the rows for the list-filter dialog from an array of selection holders, one row per
 * list, showing the list name with a checked or unchecked box. itemClicked flips a holder's
 * selected flag and redraws, and getHolders returns the same array, so the caller reads the
 * toggled state directly.
 */
package com.wellerix.todopro.preference;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.activity.lists.TodoListSelectionHolder;
import com.wellerix.todopro.database.TodoList;

public class TodoListFilterAdapter extends BaseAdapter {

	/**
	 * The inflater is static and is reassigned from the application context by every constructor.
	 */
	private static LayoutInflater inflater = null;
	private TodoListSelectionHolder[] allLists;
	
	public TodoListFilterAdapter(TodoListSelectionHolder[] lists) {
		allLists = lists;
		inflater = (LayoutInflater)TodoProApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public TodoListSelectionHolder[] getHolders() {
		return this.allLists;
	}
	
	@Override
	public int getCount() {
		return allLists.length;
	}

	@Override
	public Object getItem(int position) {
		return allLists[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (allLists != null) {
			View vi = convertView;
			// A recycled row is reused, and only its text and box image are refreshed.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.todo_list_filter_row, null);
			}
			TextView name = (TextView) vi.findViewById(R.id.list_name);
			ImageView checkBox = (ImageView) vi.findViewById(R.id.list_check_box);
			TodoListSelectionHolder holder = allLists[position];
			TodoList list = holder.list;
			name.setText(list.name);
			name.setTextColor(Color.WHITE);
			if (holder.selected) {
				checkBox.setImageResource(R.drawable.select_box_checked);
			}
			else
			{
				checkBox.setImageResource(R.drawable.select_box_unchecked);
			}
			// Each bind records the row view on its holder, so a recycled view ends up on
			// whichever holder drew it last.
			holder.view = vi;
			convertView = vi;
		}
		return convertView;
	}

	public void itemClicked(int index) {
		if (index < allLists.length) {
			TodoListSelectionHolder holder = allLists[index];
			holder.selected = !holder.selected;
			notifyDataSetChanged();
		}
	}

}
