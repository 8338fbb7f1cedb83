package com.wellerix.todopro.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.activity.lists.TodoListSelectionHolder;
import com.wellerix.todopro.database.TodoList;

public class TodoListFilter extends DialogPreference implements AdapterView.OnItemClickListener {

	/**
	 * This stays null in this class, and with a null key nothing is read or saved, so subclasses
	 * set it.
	 */
	public String settingsKey = null;
	private TodoListFilterAdapter adapter;
	
	public TodoListFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		String[] filteredLists = null;
		if (this.settingsKey != null) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
			if (sharedPref.contains(this.settingsKey)) {
				String filteredString = sharedPref.getString(this.settingsKey, null);
				if (filteredString != null) {
					// For a stored "b:c", the lists with IDs b and c start unchecked and all
					// others start checked.
					filteredLists = filteredString.split(":");
				}
			}
		}

		TodoList[] allLists = TodoList.getAllLists(false,false);
		TodoListSelectionHolder[] listHolders = new TodoListSelectionHolder[allLists.length];
		for(int x = 0; x < allLists.length; x++) {
			TodoListSelectionHolder holder = new TodoListSelectionHolder();
			holder.list = allLists[x];
			holder.selected = true;
			listHolders[x] = holder;
			if (filteredLists != null) {
				for (String filteredList : filteredLists) {
					if (filteredList.compareTo(holder.list.list_id) == 0) {
						holder.selected = false;
						break;
					}
				}
			}
		}
		this.adapter = new TodoListFilterAdapter(listHolders);
		// The dialog's view must be a ListView, or this cast fails.
		ListView listView = (ListView)view;
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// This relies on the adapter made in onBindDialogView, so the dialog must have been
			// bound before it closes.
			boolean isFirst = true;
			StringBuilder sb = new StringBuilder();
			TodoListSelectionHolder[] listHolders = this.adapter.getHolders();
			for (TodoListSelectionHolder holder : listHolders) {
				if (!holder.selected) {
					if (isFirst == false) {
						sb.append(":");
					}
					sb.append(holder.list.list_id);
					isFirst = false;
				}
			}
			if (this.settingsKey != null) {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
				SharedPreferences.Editor editor = sharedPref.edit();
				if (sb.length() > 0) {
					editor.putString(this.settingsKey, sb.toString());
				} else {
					// With every list checked, the key is removed rather than stored empty, which
					// reads back the same as all lists selected.
					editor.remove(this.settingsKey);
				}
				editor.commit();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.adapter.itemClicked(position);
	}
}
