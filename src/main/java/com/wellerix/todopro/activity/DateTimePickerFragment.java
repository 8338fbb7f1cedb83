package com.wellerix.todopro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.wellerix.todopro.R;

import java.util.Calendar;
import java.util.Date;

/** Dialog picking a day and a time of day together. */
public class DateTimePickerFragment extends DialogFragment {

	public interface DateTimePickerListener {
		void onDateTimeSet(Date date);
	}

	// The moment shown first; now when null
	public Date date;
	public DateTimePickerListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		if (date != null)
			c.setTime(date);
		final DatePicker datePicker = new DatePicker(getActivity());
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		final TimePicker timePicker = new TimePicker(getActivity());
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
		timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(c.get(Calendar.MINUTE));

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute(), 0);
				c.set(Calendar.MILLISECOND, 0);
				if (listener != null)
					listener.onDateTimeSet(c.getTime());
			}
		});
		builder.setNegativeButton(R.string.button_cancel, null);
		return builder.create();
	}
}
