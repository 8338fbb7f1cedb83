/*
 * Dialog for picking a date, either from a scrolling month calendar or with the Today, Tomorrow
 * and None buttons, and reporting the choice to listener. The embedded CalendarListView opens on
 * date and sends day taps back through onDateSet, which passes the date on and closes the dialog.
 */
package com.wellerix.todopro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.wellerix.todopro.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarPicker extends DialogFragment implements CalendarListView.OnDateSetListener {
	// The date that is passed in for calendar to show by default
	public Date date;
	public String title;
	

	public interface OnDatePickedListener {
		void onDatePicked(Date date);
		void onNoDatePicked();
	}

	
	public OnDatePickedListener listener;
	public CalendarPicker getOuter() {
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		// A null title falls back to the default calendar title resource.
		if (title ==null)
		{
			builder.setTitle(R.string.calendar_picker_title);
		}
		else {
			builder.setTitle(title);
		}
		
		View view= inflater.inflate(R.layout.calendar_picker, null);
		CalendarListView calView = (CalendarListView) view.findViewById(R.id.calendar_view);
		// Day taps in the calendar come back to onDateSet below.
		calView.listener = this;
		// With a null date the list stays on the current month that init opened.
		calView.setDate(date);
		
		builder.setView(view);

	
		// Add the buttons
		builder.setPositiveButton("Today", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Reports the current date and time; AlertDialog closes itself after a button
				// click.
				if (CalendarPicker.this.listener != null) {
					CalendarPicker.this.listener.onDatePicked(new Date());
				}
			}
		});
		builder.setNeutralButton("Tomorrow", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Calendar c = Calendar.getInstance();
    	    	// Adding to DAY_OF_YEAR rolls over into the next month or year as needed.
    	    	c.add(Calendar.DAY_OF_YEAR, 1);
    	    	
				if (CalendarPicker.this.listener != null) {
					CalendarPicker.this.listener.onDatePicked(c.getTime());
				}
			}
		});
		builder.setNegativeButton("None", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (CalendarPicker.this.listener != null) {
					CalendarPicker.this.listener.onNoDatePicked();
				}
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	

	public void onDateSet(CalendarListView view, Date date) {
		// The dialog is dismissed even when no listener is set.
		if (listener != null)
			listener.onDatePicked(date);

		// close the calendar dialog as soon as a selection is made
		this.getDialog().dismiss();
	}
}
