/*
 * Shows one row per alert in the shared notifications list, plus a final "Add new alert..." row
 * that TaskAlertsView treats as the add action. The adapter holds the activity's list by
 * reference, so the activity's changes appear once it calls notifyDataSetChanged.
 */
package com.wellerix.todopro.activity.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoNotification;

import java.text.DateFormat;
import java.util.ArrayList;

public class TaskAlertsViewAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it, and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;
	public ArrayList<TodoNotification> notifications = null;
	
	public TaskAlertsViewAdapter(ArrayList<TodoNotification> notifications) {
		this.notifications = notifications;
		inflater = (LayoutInflater)TodoProApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		// The extra row is the trailing add row, so even an empty list shows one row.
		return notifications.size() + 1;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.task_alerts_view_row, null);
		}
		
		TextView numberlabel = (TextView) rowView.findViewById(R.id.alert_number_label);
    	TextView valuelabel = (TextView) rowView.findViewById(R.id.alert_value_label);
    	TextView soundlabel = (TextView) rowView.findViewById(R.id.alert_sound_label);
    	if (position == notifications.size()) {
    		numberlabel.setText("Add new alert...");
    		valuelabel.setText("");
    		// The add row hides the sound label. Alert rows make it visible again, because rows
    		// are recycled between the two kinds.
    		soundlabel.setVisibility(View.INVISIBLE);
    	}
    	else {
	    	TodoNotification notification = notifications.get(position);
	    	
	    	// Numbering starts at 1, so position 0 reads "Alert 1".
	    	numberlabel.setText(String.format("Alert %d", position + 1));
	    	
	    	// A relative offset wins over a stored date; onDateTimeSet sets the offset to 0 for
	    	// absolute alerts so their date shows here.
	    	if (notification.trigger_offset > 0) {
	    		valuelabel.setText(TodoNotification.getLocalizedTextForOffset(notification.trigger_offset));
	    	}
	    	else if (notification.trigger_date != null) {
	    		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	    		valuelabel.setText(df.format(notification.trigger_date));
	    	}
	    	else {
	    		valuelabel.setText("unknown");
	    	}
	    	
	    	soundlabel.setVisibility(View.VISIBLE);
	    	soundlabel.setText(notification.sound_name);
    	}
		return rowView;
	}

}
