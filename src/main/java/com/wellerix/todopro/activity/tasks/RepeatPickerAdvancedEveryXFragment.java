package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoTask;

/**
 * Dialog for an "Every N days/weeks/months/years" repeat; on save the listener gets the rule, or
 * null for a count below 1.
 */
public class RepeatPickerAdvancedEveryXFragment extends DialogFragment {
	public interface AdvancedRepeatEveryXListener {
		public void onAdvancedRepeatSet(String advancedRepeatString);
	}

	// in the order of TodoTask.TASK_ADVANCED_RECURRENCE_UNIT_*
	private static final String[] UNITS = {"days", "weeks", "months", "years"};

	String advancedRepeatString;
	public AdvancedRepeatEveryXListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.repeat_advanced_every);

		final EditText count = new EditText(getActivity());
		count.setInputType(InputType.TYPE_CLASS_NUMBER);
		final Spinner unit = new Spinner(getActivity());
		String[] unitNames = {getString(R.string.repeat_advanced_every_x_days), getString(R.string.repeat_advanced_every_x_weeks),
				getString(R.string.repeat_advanced_every_x_months), getString(R.string.repeat_advanced_every_x_years)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, unitNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		unit.setAdapter(adapter);

		int value = TodoTask.getAdvancedRepeatEveryXValue(advancedRepeatString);
		count.setText(String.valueOf(value > 0 ? value : 1));
		if (value > 0)
			unit.setSelection(TodoTask.getAdvancedRepeatEveryXUnit(advancedRepeatString));

		LinearLayout layout = new LinearLayout(getActivity());
		layout.addView(count, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(unit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
		builder.setView(layout);

		builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				int n = 0;
				try {
					n = Integer.parseInt(count.getText().toString().trim());
				} catch (NumberFormatException e) {
					n = 0;
				}
				advancedRepeatString = n > 0 ? "Every " + n + " " + UNITS[unit.getSelectedItemPosition()] : null;
				if (listener != null)
					listener.onAdvancedRepeatSet(advancedRepeatString);
			}
		});
		return builder.create();
	}
}
