package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoTask;

public class RepeatPickerAdvancedEveryMTWTFSSFragment extends DialogFragment
{

    /**
     * Index 0 is Monday through index 6 Sunday. The dialog shows this array as its initial state,
     * and the click listener keeps it current.
     */
    boolean[] checkedItems;
    public String advancedRepeatString;
    public AdvancedRepeatEveryMTWTFSSListener listener = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.repeat)+" "+getString(R.string.repeat_advanced_every));

		checkedItems = new boolean[7];
		if(advancedRepeatString != null) {

			// one bit per weekday, Monday first
			int mask = TodoTask.getAdvancedRepeatEveryMTWTFSSMask(advancedRepeatString);
			// Bit value 1 << i maps to index i, so a mask of 17 ticks Monday and Friday.
			if((mask & 1) == 1) {
				checkedItems[0] = true;
			}
			if((mask & 2) == 2) {
				checkedItems[1] = true;
			}
			if((mask & 4) == 4) {
				checkedItems[2] = true;
			}
			if((mask & 8) == 8) {
				checkedItems[3] = true;
			}
			if((mask & 16) == 16) {
				checkedItems[4] = true;
			}
			if((mask & 32) == 32) {
				checkedItems[5] = true;
			}
			if((mask & 64) == 64) {
				checkedItems[6] = true;
			}
		}
		builder.setMultiChoiceItems(R.array.advanced_repeat_on_the_x_each_month_day, checkedItems, new DialogInterface.OnMultiChoiceClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked)
            {
            	checkedItems[which] = isChecked;
            }
        });
		// Set the action buttons
		builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				// Uses fixed English day names in Monday-to-Sunday order, separated by commas;
				// ticking Monday and Friday gives "Every Monday, Friday".
				advancedRepeatString = "Every ";
				Boolean addPrefix = false;
				if(checkedItems[0] == true) {
						advancedRepeatString += "Monday";
				    	addPrefix = true;
				}
				if(checkedItems[1] == true) {
					if(addPrefix == true) {
						advancedRepeatString += ", ";
					}
					advancedRepeatString += "Tuesday";
					addPrefix = true;
				}
				if(checkedItems[2] == true) {
					if(addPrefix == true) {
						advancedRepeatString += ", ";
					}
					advancedRepeatString += "Wednesday";
					addPrefix = true;
				}
				if(checkedItems[3] == true) {
					if(addPrefix == true) {
						advancedRepeatString += ", ";
					}
					advancedRepeatString += "Thursday";
					addPrefix = true;
				}
				if(checkedItems[4] == true) {
					if(addPrefix == true) {
						advancedRepeatString += ", ";
					}
					advancedRepeatString += "Friday";
					addPrefix = true;
				}
				if(checkedItems[5] == true) {
					if(addPrefix == true) {
						advancedRepeatString += ", ";
					}
					advancedRepeatString += "Saturday";
					addPrefix = true;
				}
				if(checkedItems[6] == true) {
					if(addPrefix == true) {
						advancedRepeatString += ", ";
					}
					// Sunday comes last, so addPrefix does not need to be set.
					advancedRepeatString += "Sunday";
				}

				// With no day ticked the result is null, which the host treats as clearing the
				// rule while keeping the picker open.
				if (advancedRepeatString.equals("Every "))
					advancedRepeatString = null;
				if (listener!=null) listener.onAdvancedEveryMTWTFSSRepeatSet(advancedRepeatString);
			}
		});
		return builder.create();
	}	


	public interface AdvancedRepeatEveryMTWTFSSListener
	{
		void onAdvancedEveryMTWTFSSRepeatSet(String advancedRepeat);
	}
}
