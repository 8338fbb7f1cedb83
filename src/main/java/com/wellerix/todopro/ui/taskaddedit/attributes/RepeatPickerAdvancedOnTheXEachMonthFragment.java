package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoTask;

public class RepeatPickerAdvancedOnTheXEachMonthFragment extends DialogFragment {

    protected TextView dateTextView;
    /**
     * Holds the English form "The <position> <day> of each month". Null means there is no preset,
     * so onCreateDialog builds the default.
     */
    public String advancedRepeatString = null;
    public AdvancedRepeatOnTheXEachMonthXListener listener = null;

    /**
     * updateAdvancedRepeatString reads this as a position-spinner index from 0 to 5, where 5 means
     * "last". After a restore it holds the value parsed from the string until a spinner selection
     * overwrites it.
     */
    private int repeatPosition = 0;
    /**
     * updateAdvancedRepeatString reads this as a day-spinner index from 0 (Monday) to 6 (Sunday).
     * After a restore it holds the parsed day value until a selection overwrites it.
     */
    private int repeatDay = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View layout = getActivity().getLayoutInflater().inflate(R.layout.repeat_picker_advanced_on_the_x_each_month, null);

        Spinner repeatPositionSpinner = layout.findViewById(R.id.repeat_position_spinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.advanced_repeat_on_the_x_each_month_position, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repeatPositionSpinner.setAdapter(spinnerAdapter);

        Spinner repeatDaySpinner = layout.findViewById(R.id.repeat_day_spinner);
        ArrayAdapter<CharSequence> spinnerDayAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.advanced_repeat_on_the_x_each_month_day, android.R.layout.simple_spinner_item);
        spinnerDayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repeatDaySpinner.setAdapter(spinnerDayAdapter);

        // With both fields at 0, the default path builds "The 1st Monday of each month" and shows
        // its localized form in the summary.
        if (advancedRepeatString == null) {
            updateAdvancedRepeatString();
            ((TextView) layout.findViewById(R.id.repeat_summary)).setText(TodoTask.localizedStringForRepeatOnTheXEachMonthString(getActivity(), advancedRepeatString));
        } else {
            ((TextView) layout.findViewById(R.id.repeat_summary)).setText(TodoTask.localizedStringForRepeatOnTheXEachMonthString(getActivity(), advancedRepeatString));
            // A parsed position from 1 to 5 selects the spinner index one lower, and 0 selects
            // index 5, the "last" entry. For example, parsed 3 selects index 2, "3rd". Any other
            // value leaves the spinner on its first entry.
            repeatPosition = TodoTask.getAdvancedRepeatOnTheXEachMonthPosition(advancedRepeatString);
            repeatDay = TodoTask.getAdvancedRepeatOnTheXEachMonthDay(advancedRepeatString);
            switch (repeatPosition) {
                case 1:
                    repeatPositionSpinner.setSelection(0);
                    break;
                case 2:
                    repeatPositionSpinner.setSelection(1);
                    break;
                case 3:
                    repeatPositionSpinner.setSelection(2);
                    break;
                case 4:
                    repeatPositionSpinner.setSelection(3);
                    break;
                case 5:
                    repeatPositionSpinner.setSelection(4);
                    break;
                case 0:
                    repeatPositionSpinner.setSelection(5);
                    break;
            }

            // Parsed day values are powers of two from 1 to 64, mapped to spinner indexes 0 to 6.
            // For example, 16 selects index 4, "Friday". Any other value leaves the spinner on its
            // first entry.
            switch (repeatDay) {
                case 1:
                    repeatDaySpinner.setSelection(0);
                    break;
                case 2:
                    repeatDaySpinner.setSelection(1);
                    break;
                case 4:
                    repeatDaySpinner.setSelection(2);
                    break;
                case 8:
                    repeatDaySpinner.setSelection(3);
                    break;
                case 16:
                    repeatDaySpinner.setSelection(4);
                    break;
                case 32:
                    repeatDaySpinner.setSelection(5);
                    break;
                case 64:
                    repeatDaySpinner.setSelection(6);
                    break;
            }

        }


        // Each selection stores the index, rebuilds the string and rewrites the summary. The
        // summary is looked up through getDialog(), so this relies on the dialog existing when the
        // callback runs.
        repeatPositionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repeatPosition = position;
                updateAdvancedRepeatString();
                View dialogLayout = getDialog().findViewById(R.id.repeat_summary);
                ((TextView) dialogLayout).setText(TodoTask.localizedStringForRepeatOnTheXEachMonthString(getActivity(), advancedRepeatString));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i("tag", "");
            }
        });

        // Same update as for the position spinner, applied to the day index.
        repeatDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repeatDay = position;
                updateAdvancedRepeatString();
                View dialogLayout = getDialog().findViewById(R.id.repeat_summary);
                ((TextView) dialogLayout).setText(TodoTask.localizedStringForRepeatOnTheXEachMonthString(getActivity(), advancedRepeatString));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setView(layout);
        // Add action buttons
        builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Without a listener, Save only closes the dialog, and the built string stays in
                // advancedRepeatString.
                if (listener != null) {
                    listener.onAdvancedOnTheXEachMonthRepeatSet(advancedRepeatString);
                }
            }
        });
        return builder.create();
    }


    /**
     * Maps the two indexes to English words and formats them into the template. For example,
     * repeatPosition 5 and repeatDay 4 give "The last Friday of each month". An index outside its
     * range leaves that word empty, which leaves a double space in the result.
     */
    public void updateAdvancedRepeatString() {

        String position = "";
        String day = "";
        switch (repeatPosition) {
            case 0:
                position = "1st";
                break;
            case 1:
                position = "2nd";
                break;
            case 2:
                position = "3rd";
                break;
            case 3:
                position = "4th";
                break;
            case 4:
                position = "5th";
                break;
            case 5:
                position = "last";
                break;
        }

        switch (repeatDay) {
            case 0:
                day = "Monday";
                break;
            case 1:
                day = "Tuesday";
                break;
            case 2:
                day = "Wednesday";
                break;
            case 3:
                day = "Thursday";
                break;
            case 4:
                day = "Friday";
                break;
            case 5:
                day = "Saturday";
                break;
            case 6:
                day = "Sunday";
                break;
        }

        String tempString = "The %s %s of each month";

        advancedRepeatString = String.format(tempString, position, day);

    }

    /**
     * Receives the string the dialog built when Save is clicked.
     */
    public interface AdvancedRepeatOnTheXEachMonthXListener {
        void onAdvancedOnTheXEachMonthRepeatSet(String advancedRepeatString);
    }
}
