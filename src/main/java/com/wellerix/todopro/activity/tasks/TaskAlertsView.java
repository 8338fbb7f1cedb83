/*
 * Lets the user list, add, edit and remove the alerts of the task held in the static task field.
 * The notifications list comes from the shared EditedTask instance; on the first visit it is read
 * from the database and stored there, so edits carry over to later visits. Tapping a row opens a
 * TaskAlertEditor, seeded from that alert or blank for the trailing add row, and the choice
 * returns through onAlertEdited. Choosing a specific date opens a DateTimePickerFragment as a
 * second step, and the pending alert waits in editedNotification or addedNotification until
 * onDateTimeSet applies it. Changes are flagged dirty in the shared list; nothing in this class
 * writes them to the database.
 */
package com.wellerix.todopro.activity.tasks;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.activity.DateTimePickerFragment;
import com.wellerix.todopro.database.TodoNotification;
import com.wellerix.todopro.database.TodoTask;

import java.util.ArrayList;
import java.util.Date;

public class TaskAlertsView extends SherlockFragmentActivity implements TaskAlertEditor.TaskAlertEditorListener, DateTimePickerFragment.DateTimePickerListener {
	/**
	 * Static and set from outside before the activity starts; readNotifications and onAlertEdited
	 * read its task_id and due_date.
	 */
	public static TodoTask task = null;
	public ArrayList<TodoNotification> notifications = null;
	private TaskAlertsViewAdapter adapter = null;
	private TodoNotification editedNotification = null;
	private TodoNotification addedNotification = null;
	
	/**
	 * Lets the anonymous click listener hand this activity to the editor as its listener.
	 */
	private TaskAlertsView getOuter() {
		return this;
	}
	
	@Override
	public void onStart() {
		TodoProApp.onStartActivity();
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		TodoProApp.onStopActivity();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.task_alerts_view);
        setSupportProgressBarIndeterminateVisibility(false);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.edit_alerts);
        actionBar.setTitle(R.string.alerts_view_title);
        
        // The shared list is the same object the adapter shows, so changes made here reach the
        // list and later visits without copying.
        EditedTask editedTask = EditedTask.getInstance();
        if (editedTask.notifications == null) {
            notifications = new ArrayList<TodoNotification>();
            readNotifications();
            editedTask.notifications = notifications;
        }
        else {
        	notifications = editedTask.notifications;
        }
        
        adapter = new TaskAlertsViewAdapter(notifications);
        ListView listView = (ListView) findViewById(R.id.alerts_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	TaskAlertEditor newFragment = new TaskAlertEditor();

            	// Positions past the end of the list are the adapter's "Add new alert..." row.
            	if (position < notifications.size()) {
	            	TodoNotification notification = notifications.get(position);
	    			// A nonzero offset means a relative alert. Otherwise the absolute trigger_date
	    			// is passed and alertOffset is not set.
	    			if (notification.trigger_offset != 0) {
	    				newFragment.alertOffset = notification.trigger_offset;
	    			}
	    			else {
	    				newFragment.alertFireDate = notification.trigger_date;
	    			}
	    			
	    			newFragment.alertSound = notification.sound_name;
	    			newFragment.alertIndex = position;
	    		}
	    		else {
	    			newFragment.alertOffset = 0;
	    			newFragment.alertFireDate = null;
	    			newFragment.alertSound = "none";
	    			// Index -1 tells onAlertEdited to create a new alert rather than update one.
	    			newFragment.alertIndex = -1;
	    		}
    			
    			newFragment.listener = getOuter();
    			newFragment.show(getSupportFragmentManager(), "alertEditor");
        	}
        });
        // The result is OK from the start, whether or not anything changes.
        setResult(RESULT_OK);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				return true;
			}
		}
		return false;
	}
    
    private void readNotifications() {
    	// Without a saved task there is nothing to read, so the list stays empty.
    	if (task ==null || task.task_id==null)
    		return;
    	
    	Cursor cursor = TodoNotification.notificationsForTaskID(task.task_id, false);
    	if (cursor == null)
    		return;
    		
        int count = cursor.getCount();
        // Converts each row and appends it in cursor order, then closes the cursor.
        for (int index=0; index < count; index++) {
        	cursor.moveToPosition(index);
        	TodoNotification curNotification = TodoNotification.notificationFromCursor(cursor);
            notifications.add(curNotification);
    	}
        
        cursor.close();
    }

	@Override
	public void onAlertEdited(int alertIndex, long alertOffset, Date alertFireDate, String soundName) {
		if (alertIndex == -1) {
			// A new alert is made only if the editor returned an offset, a date or a sound. Offset
			// 0 ("none") with no date or sound adds nothing.
			if (alertOffset > 0 || alertFireDate != null || soundName != null) {
				TodoNotification newNotification = new TodoNotification();
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
				
				// "DefaultAlertInterval" is stored as a string and parsed as seconds; a
				// non-numeric value makes Long.parseLong throw NumberFormatException.
				String defaultSoundName = sharedPref.getString("DefaultAlertSound", "flute");
				String defaultOffset = sharedPref.getString("DefaultAlertInterval", "1");
	        	long defaultOffsetValue = Long.parseLong(defaultOffset);
	        	
				newNotification.sound_name = defaultSoundName;
	        	newNotification.trigger_offset = defaultOffsetValue;
	        	
	        	if (task.due_date != null) {
	        		// This subtracts the default offset from the due date, as the chosen-offset path
	        		// below does. For example, with a default of 300, the trigger is 300
	        		// seconds before the due date.
	        		long newTriggerDateValue = task.due_date.getTime() - (1000L * defaultOffsetValue);
	        		newNotification.trigger_date = new Date(newTriggerDateValue);
	        	}
	        	
	        	if (task.task_id != null) {
					newNotification.task_id = task.task_id;
				}
	        	
				// The chosen offset replaces the default. For example, 900 seconds sets the
				// trigger 900000 ms, or 15 minutes, before the due date.
				if (alertOffset > 0) {
					newNotification.trigger_offset = alertOffset;
					if (task.due_date != null) {
		        		long newTriggerDateValue = task.due_date.getTime() - (1000L * alertOffset);
		        		newNotification.trigger_date = new Date(newTriggerDateValue);
		        	}
				}
				else if (alertFireDate != null) {
					newNotification.trigger_date = alertFireDate;
					this.addedNotification = newNotification;
			        DateTimePickerFragment newFragment = new DateTimePickerFragment();
					newFragment.date = alertFireDate;
					newFragment.listener = this;
					newFragment.show(getSupportFragmentManager(), "dateTimePicker");
					return;
				}
				else if (soundName != null) {
					newNotification.sound_name = soundName;
				}
				
				newNotification.dirty = true;
				notifications.add(newNotification);
				adapter.notifyDataSetChanged();
				setResult(RESULT_OK);
			}
			return;
		}
		
		// For an existing alert: offset 0 deletes it, a positive offset recomputes its trigger
		// date from the due date, a date goes through the picker, and a sound replaces only the
		// sound.
		TodoNotification notification = notifications.get(alertIndex);
		if (alertOffset == 0) {
			// The removed object is still flagged dirty below, but it is no longer in the list.
			notifications.remove(alertIndex);
		}
		else if (alertOffset > 0) {
			notification.trigger_offset = alertOffset;
			
			if (task.due_date != null) {
        		long newTriggerDateValue = task.due_date.getTime() - (1000L * alertOffset);
        		notification.trigger_date = new Date(newTriggerDateValue);
        	}
		}
		else if (alertFireDate != null) {
			// The edit completes in onDateTimeSet; nothing is flagged or refreshed yet.
			notification.trigger_date = alertFireDate;
			this.editedNotification = notification;
	        DateTimePickerFragment newFragment = new DateTimePickerFragment();
			newFragment.date = alertFireDate;
			newFragment.listener = this;
			newFragment.show(getSupportFragmentManager(), "dateTimePicker");
			return;
		}
		else if (soundName != null) {
			notification.sound_name = soundName;
		}
		
		notification.dirty = true;
		adapter.notifyDataSetChanged();
		setResult(RESULT_OK);
	}

	@Override
	public void onDateTimeSet(Date date) {
		// An edit takes precedence over an add. Both pending fields are cleared afterwards, so a
		// later pick cannot apply to an old alert.
		if (this.editedNotification != null) {
			// Offset 0 makes the row show the absolute date, since the list adapter prefers a
			// positive offset.
			editedNotification.trigger_offset = 0;
			editedNotification.trigger_date = date;
			editedNotification.dirty = true;
			adapter.notifyDataSetChanged();
			setResult(RESULT_OK);
		}
		else if (addedNotification != null) {
			addedNotification.trigger_offset = 0;
			addedNotification.trigger_date = date;
			addedNotification.dirty = true;
			notifications.add(addedNotification);
			adapter.notifyDataSetChanged();
			setResult(RESULT_OK);
		}
		
		this.editedNotification = null;
		this.addedNotification = null;
	}

}
