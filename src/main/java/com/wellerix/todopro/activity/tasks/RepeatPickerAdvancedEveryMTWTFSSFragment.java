package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoTask;

public class RepeatPickerAdvancedEveryMTWTFSSFragment extends DialogFragment {
    public interface AdvancedRepeatEveryMTWTFSSListener {
        public void onAdvancedEveryMTWTFSSRepeatSet(String advancedRepeat);
    }

    /**
     * Incoming value used only to pre-tick the boxes when the dialog is created; on save it is
     * overwritten with the new string or null.
     */
    String advancedRepeatString;
    /**
     * One flag per list item, index 0 to 6; it is recreated on each onCreateDialog, so ticks from
     * an earlier dialog do not carry over.
     */
    boolean[] checkedItems;
    public AdvancedRepeatEveryMTWTFSSListener listener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        builder.setTitle(R.string.repeat_advanced_repeat_every);
        checkedItems = new boolean[7];

        if (advancedRepeatString != null) {
            // Bit n of the mask ticks item n; for example, mask 0x05 ticks items 0 and 2, which
            // save then writes as Monday and Wednesday.
            int mask = TodoTask.getAdvancedRepeatEveryMTWTFSSMask(advancedRepeatString);

            if ((mask & 0x01) == 0x01) checkedItems[0] = true;
            if ((mask & 0x02) == 0x02) checkedItems[1] = true;
            if ((mask & 0x04) == 0x04) checkedItems[2] = true;
            if ((mask & 0x08) == 0x08) checkedItems[3] = true;
            if ((mask & 0x10) == 0x10) checkedItems[4] = true;
            if ((mask & 0x20) == 0x20) checkedItems[5] = true;
            if ((mask & 0x40) == 0x40) checkedItems[6] = true;
        }

        builder.setMultiChoiceItems(R.array.advanced_repeat_on_the_x_each_month_day, checkedItems,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Keeps the array in step with the list, because save reads checkedItems
                        // and not the list view.
                        checkedItems[which] = isChecked;
                    }
                });


        // Set up the buttons
        builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Send the positive button event back to the host activity
                Boolean addedValue = false;

                advancedRepeatString = "Every ";

                if (checkedItems[0]) {
                    advancedRepeatString += "Monday";
                    addedValue = true;
                }

                if (checkedItems[1]) {
                    if (addedValue) advancedRepeatString += ", ";
                    advancedRepeatString += "Tuesday";
                    addedValue = true;
                }

                if (checkedItems[2]) {
                    if (addedValue) advancedRepeatString += ", ";
                    advancedRepeatString += "Wednesday";
                    addedValue = true;
                }

                if (checkedItems[3]) {
                    if (addedValue) advancedRepeatString += ", ";
                    advancedRepeatString += "Thursday";
                    addedValue = true;
                }

                if (checkedItems[4]) {
                    if (addedValue) advancedRepeatString += ", ";
                    advancedRepeatString += "Friday";
                    addedValue = true;
                }

                if (checkedItems[5]) {
                    if (addedValue) advancedRepeatString += ", ";
                    advancedRepeatString += "Saturday";
                    addedValue = true;
                }

                // Sunday is the last day checked, so addedValue is not needed after it.
                if (checkedItems[6]) {
                    if (addedValue) advancedRepeatString += ", ";
                    advancedRepeatString += "Sunday";
                }

                // With nothing ticked the string is still just "Every "; null is passed instead so
                // the listener gets no repeat.
                if (advancedRepeatString.equals("Every ")) advancedRepeatString = null;

                // Without a listener, the choice stays only in advancedRepeatString.
                if (listener != null)
                    listener.onAdvancedEveryMTWTFSSRepeatSet(advancedRepeatString);
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
