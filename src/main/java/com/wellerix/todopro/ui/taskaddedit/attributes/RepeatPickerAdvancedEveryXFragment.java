package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoTask;

/**
 * Dialog for an "Every N days/weeks/months/years" repeat rule. The caller may preset
 * advancedRepeatString and reads the rule through listener; a count below 1 reports null.
 */
public class RepeatPickerAdvancedEveryXFragment extends DialogFragment {

    private static final String[] UNITS = {"days", "weeks", "months", "years"};

    public String advancedRepeatString = null;
    public AdvancedRepeatEveryXListener listener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.repeat_advanced_every);

        final EditText count = new EditText(getActivity());
        count.setInputType(InputType.TYPE_CLASS_NUMBER);
        final Spinner unit = new Spinner(getActivity());
        String[] unitNames = {getString(R.string.repeat_advanced_every_x_days), getString(R.string.repeat_advanced_every_x_weeks),
                getString(R.string.repeat_advanced_every_x_months), getString(R.string.repeat_advanced_every_x_years)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unit.setAdapter(adapter);

        int value = TodoTask.getAdvancedRepeatEveryXValue(advancedRepeatString);
        count.setText(String.valueOf(value > 0 ? value : 1));
        unit.setSelection(TodoTask.getAdvancedRepeatEveryXUnit(advancedRepeatString));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setPadding(48, 16, 48, 0);
        layout.addView(count, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(unit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
        builder.setView(layout);

        builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                int n = 0;
                try {
                    n = Integer.parseInt(count.getText().toString().trim());
                } catch (NumberFormatException e) {
                    n = 0;
                }
                advancedRepeatString = n > 0 ? "Every " + n + " " + UNITS[unit.getSelectedItemPosition()] : null;
                if (listener != null) {
                    listener.onAdvancedRepeatSet(advancedRepeatString);
                }
            }
        });
        return builder.create();
    }

    public interface AdvancedRepeatEveryXListener {
        void onAdvancedRepeatSet(String advancedRepeatString);
    }
}
