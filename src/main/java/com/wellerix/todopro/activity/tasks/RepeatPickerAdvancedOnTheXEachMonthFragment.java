/*
 * Lets the user pick a monthly repeat rule of the form "The <position> <weekday> of each month"
 * from two spinners, and shows a localized summary that updates on each change. repeatPosition and
 * repeatDay hold the current spinner choices. updateAdvancedRepeatString turns them into
 * advancedRepeatString, which both the summary and the save button read. A caller may preset
 * advancedRepeatString to preselect the spinners, and sets listener to receive the final string
 * when save is pressed.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoTask;

public class RepeatPickerAdvancedOnTheXEachMonthFragment extends DialogFragment {

    /**
     * Set by the caller before showing to preselect the spinners, then rebuilt from repeatPosition
     * and repeatDay whenever a spinner changes; save passes whatever value it holds at that
     * moment.
     */
    public String advancedRepeatString = null;
    /**
     * Index of the chosen position; updateAdvancedRepeatString reads 0 to 4 as 1st to 5th and 5 as
     * last.
     */
    private int repeatPosition = 0;
    /**
     * Index of the chosen weekday; updateAdvancedRepeatString reads 0 to 6 as Monday to Sunday,
     * and any other value falls back to Monday.
     */
    private int repeatDay = 0;

    protected TextView dateTextView;

    public interface AdvancedRepeatOnTheXEachMonthXListener {
        public void onAdvancedOnTheXEachMonthRepeatSet(String advancedRepeat);
    }

    public AdvancedRepeatOnTheXEachMonthXListener listener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.repeat_picker_advanced_on_the_x_each_month, null);

        Spinner spinner = (Spinner) view.findViewById(R.id.repeat_position_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.advanced_repeat_on_the_x_each_month_position,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        Spinner spinner2 = (Spinner) view.findViewById(R.id.repeat_day_spinner);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                getActivity(), R.array.advanced_repeat_on_the_x_each_month_day,
                android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);

        // With no preset, the string is built from the default indexes 0 and 0, giving "The 1st
        // Monday of each month", so the summary and save never work from null.
        if (advancedRepeatString == null) {
            updateAdvancedRepeatString();

            TextView textView = (TextView) view.findViewById(R.id.repeat_summary);
            textView.setText(TodoTask.localizedStringForRepeatOnTheXEachMonthString(getActivity(), advancedRepeatString));

        } else {
            TextView textView = (TextView) view.findViewById(R.id.repeat_summary);
            textView.setText(TodoTask.localizedStringForRepeatOnTheXEachMonthString(getActivity(), advancedRepeatString));
            repeatPosition = TodoTask.getAdvancedRepeatOnTheXEachMonthPosition(advancedRepeatString);
            repeatDay = TodoTask.getAdvancedRepeatOnTheXEachMonthDay(advancedRepeatString);

            // Position comes back with 0 for last and 1 to 5 for 1st to 5th, while the spinner
            // lists 1st to 5th first and last at row 5; any other value leaves the selection as it
            // is.
            switch (repeatPosition) {
                case 0:// last
                    spinner.setSelection(5);
                    break;
                case 1: // 1st
                    spinner.setSelection(0);
                    break;
                case 2: // 2nd
                    spinner.setSelection(1);
                    break;
                case 3: // 3rd
                    spinner.setSelection(2);
                    break;
                case 4: // 4th
                    spinner.setSelection(3);
                    break;
                case 5: // 5th
                    spinner.setSelection(4);
                    break;
                default:
                    break;
            }

            // The day comes back as a single bit, from 1 for Monday up to 64 for Sunday, and each
            // bit maps to its row; for example, 8 selects row 3, Thursday.
            switch (repeatDay) {
                case 1: // Monday
                    spinner2.setSelection(0);
                    break;
                case 2: // Tuesday
                    spinner2.setSelection(1);
                    break;
                case 4: // Wednesday
                    spinner2.setSelection(2);
                    break;
                case 8: // Thursday
                    spinner2.setSelection(3);
                    break;
                case 16: // Friday
                    spinner2.setSelection(4);
                    break;
                case 32: // Saturday
                    spinner2.setSelection(5);
                    break;
                case 64: // Sunday
                    spinner2.setSelection(6);
                    break;
                default:
                    break;
            }
        }

        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner row becomes the position index, which updateAdvancedRepeatString
                // reads with last at 5.
                repeatPosition = pos;
                updateAdvancedRepeatString();

                // The summary is found through getDialog() because the view parameter here is the
                // selected spinner row, not the dialog layout.
                TextView textView = (TextView) getDialog().findViewById(R.id.repeat_summary);
                textView.setText(TodoTask.localizedStringForRepeatOnTheXEachMonthString(getActivity(), advancedRepeatString));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The row goes straight into repeatDay, so row 0 means Monday here.
                repeatDay = pos;
                updateAdvancedRepeatString();

                TextView textView = (TextView) getDialog().findViewById(R.id.repeat_summary);
                textView.setText(TodoTask.localizedStringForRepeatOnTheXEachMonthString(getActivity(), advancedRepeatString));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        builder.setView(view);


        // Set up the buttons
        builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Send the positive button event back to the host activity

                if (listener != null)
                    listener.onAdvancedOnTheXEachMonthRepeatSet(advancedRepeatString);
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void updateAdvancedRepeatString() {
        String position = null;
        String day = null;

        switch (repeatPosition) {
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
            default:
                position = "1st";
                break;
        }

        switch (repeatDay) {
            case 1: // Tuesday
                day = "Tuesday";
                break;
            case 2: // Wednesday
                day = "Wednesday";
                break;
            case 3: // Thursday
                day = "Thursday";
                break;
            case 4: // Friday
                day = "Friday";
                break;
            case 5: // Saturday
                day = "Saturday";
                break;
            case 6: // Sunday
                day = "Sunday";
                break;
            default:// Monday
                day = "Monday";
                break;
        }

        // For example, repeatPosition 5 and repeatDay 2 give "The last Wednesday of each month".
        advancedRepeatString = String.format("The %s %s of each month", position, day);
    }
}
