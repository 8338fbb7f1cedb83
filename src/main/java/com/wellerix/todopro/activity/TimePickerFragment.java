package com.wellerix.todopro.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.wellerix.todopro.R;

import java.util.Calendar;
import java.util.Date;

/** Time picker dialog for a due time, with a button to set no time. */
public class TimePickerFragment extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(int hour, int minute);
		void onNoTimeSet();
	}

	// The time shown first; now when null
	public Date date;
	public OnTimeSetListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		if (date != null)
			c.setTime(date);
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (listener != null)
					listener.onTimeSet(hourOfDay, minute);
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.no_due_time_hint), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (listener != null)
					listener.onNoTimeSet();
			}
		});
		return dialog;
	}
}
