/*
 * Lets the user pick how a task repeats and returns the choice to the caller as an activity
 * result. onCreate reads the incoming recurrence code and advanced rule string, builds the row
 * labels and marks the current rows in a RepeatPickerAdapter. It then routes list taps: the two
 * repeat-from rows only update state, simple frequency rows finish at once, and the three advanced
 * rows open a dialog fragment whose callback finishes the activity. Every result path writes into
 * the shared data intent. Codes of 100 and above mean repeating from the completion date, and 50
 * and 150 mean an advanced rule carried in the string.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.ui.base.BaseActivity;

public class RepeatPicker extends BaseActivity implements RepeatPickerAdvancedEveryXFragment.AdvancedRepeatEveryXListener, RepeatPickerAdvancedOnTheXEachMonthFragment.AdvancedRepeatOnTheXEachMonthXListener, RepeatPickerAdvancedEveryMTWTFSSFragment.AdvancedRepeatEveryMTWTFSSListener
{
	public static final String KEY_RECURRENCE = "recurrence";
	public static final String KEY_RECURRENCE_TEXT = "recurrence_text";
	public static final String KEY_ADVANCED_RECURRENCE = "advanced_recurrence";
	/**
	 * Rule string passed in under KEY_ADVANCED_RECURRENCE. It is handed to each advanced dialog so
	 * the dialog can pre-fill, and it is cleared when a dialog reports null.
	 */
	String advanced_recurrence;
	int recurrence;
	/**
	 * Current repeat-from choice, read whenever a result is built to decide whether 100 is added.
	 */
	boolean repeatFromDueDate = true;
    protected RepeatPickerAdapter  adapter;
	int        repeatType     = 0;
	/**
	 * Single result intent reused by every exit path, so later putExtra calls overwrite earlier
	 * ones.
	 */
	Intent data = new Intent();
	/**
	 * Value returned on back or up navigation. It starts as the incoming code and is replaced by
	 * the code of any tapped simple row.
	 */
	private int	iRepeatValue = 0;
	public boolean includeParentOption;
	/**
	 * 0 for due date and 1 for completion date. It starts at 1 for an incoming code of 100 or
	 * above, changes when row 1 or row 2 is tapped, and returnBackPressed uses it to strip the
	 * 100 offset.
	 */
	private int iRepeatFrom = 0;

	@Override
	public void onStart()
	{
		TodoApp.onStartActivity();
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();		
		TodoApp.onStopActivity();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.task_repeat_picker);

		Toolbar _toolbar = (Toolbar) findViewById(R.id.toolbar_custom);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setTitle(getString(R.string.repeat_editor_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		repeatType = 0;

		// Get recurrence data
		recurrence        = getIntent().getIntExtra(KEY_RECURRENCE, 0);
		iRepeatValue = recurrence;
		advanced_recurrence = getIntent().getStringExtra(KEY_ADVANCED_RECURRENCE);

		// values of 100 and above repeat from the completion date
		if(recurrence >= 100) {
			repeatFromDueDate = false;
			iRepeatFrom = 1;
		}
		repeatType = recurrence;
		// check for which type of advanced repeat
		if(recurrence == 50 || recurrence == 150) {
			// For 50 or 150 the integer alone does not say which advanced dialog built the rule,
			// so the type is derived from the string; getRepeatIndexForType expects 52, 53 or 54.
			repeatType = TodoTask.advancedRecurrenceTypeForString(advanced_recurrence);
		}
		// Labels for rows 4 onward; the adapter puts four fixed rows (two headers and the two
		// repeat-from rows) ahead of them.
		String[] options = buildRepeatArray(recurrence, advanced_recurrence);

        // Setup repeat picker
        adapter = new RepeatPickerAdapter(this, options);
		// Translates the stored code to a list position so the current frequency row gets the
		// checkmark; for example, 102 maps to row 8.
		adapter.selectedRepeatType = getRepeatIndexForType(repeatType);
		if(repeatFromDueDate == false) {
			// Row 2 is the from-completion row; otherwise the adapter's default of row 1 stands.
			adapter.selectedRepeatFrom = 2;
		}
        ListView repeatList = (ListView) findViewById(R.id.repeat_list_view);
        repeatList.setAdapter(adapter);
        repeatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Code for the tapped simple row. It follows row order only loosely (row 5 gives
				// 4, row 6 gives 1), and getRepeatIndexForType holds the inverse mapping.
				int type = 0;
                switch (position)
				{
                    case 1:
                        repeatFromDueDate = true;
						iRepeatFrom = 0;		//Due date
                        break;
                    case 2:
                        repeatFromDueDate = false;
						iRepeatFrom = 1;    //From completion
                        break;
                    case 4:
						iRepeatValue = 0;
						type = 0;
                        break;
                    case 5:
						iRepeatValue = 4;
						type = 4;
                        break;
                    case 6:
						iRepeatValue = 1;
						type = 1;
                        break;
                    case 7:
						iRepeatValue = 5;
						type = 5;
                        break;
                    case 8:
						iRepeatValue = 2;
						type = 2;
                        break;
                    case 9:
						iRepeatValue = 6;
						type = 6;
                        break;
                    case 10:
						iRepeatValue = 8;
						type = 8;
                        break;
                    case 11:
						iRepeatValue = 7;
						type = 7;
                        break;
                    case 12:
						iRepeatValue = 3;
						type = 3;
                        break;
                    case 13:
                    	// Advanced rows hand the current rule string to a dialog and return
                    	// without finishing; the dialog's listener callback builds the result.
                    	RepeatPickerAdvancedEveryXFragment axpicker = new RepeatPickerAdvancedEveryXFragment();
                    	axpicker.advancedRepeatString = advanced_recurrence;
                    	// Inside the anonymous listener, this refers to the listener object, so
                    	// getOuter supplies the activity as the callback target.
                    	axpicker.listener = getOuter();
                    	axpicker.show(getSupportFragmentManager(), "advancedXPicker");
                    	return;
                    case 14:
                    	RepeatPickerAdvancedOnTheXEachMonthFragment advancedOnTheXEachMonthPicker = new RepeatPickerAdvancedOnTheXEachMonthFragment();
                    	advancedOnTheXEachMonthPicker.advancedRepeatString = advanced_recurrence;
                    	advancedOnTheXEachMonthPicker.listener = getOuter();
                    	advancedOnTheXEachMonthPicker.show(getSupportFragmentManager(), "advancedXPicker");
                    	return;
                    case 15:
                    	RepeatPickerAdvancedEveryMTWTFSSFragment advancedMTWTFSSPicker = new RepeatPickerAdvancedEveryMTWTFSSFragment();
                    	advancedMTWTFSSPicker.advancedRepeatString = advanced_recurrence;
                    	advancedMTWTFSSPicker.listener = getOuter();
                    	advancedMTWTFSSPicker.show(getSupportFragmentManager(), "advancedMTWTFSSPicker");
                    	return;
					case 16:
						iRepeatValue = 9;
						type = 9;
						break;
                }

                // Rows 0 to 3 form the repeat-from section and later rows the frequency section,
                // so each tap moves only its own section's checkmark.
                if(position < 4) {
                    adapter.selectedRepeatFrom = position;
                } else {
                    adapter.selectedRepeatType = position;
                }
                adapter.notifyDataSetChanged();

                // Simple frequency rows (4 to 12 and 16) finish immediately. Rows 1 and 2 leave
                // the screen open so a frequency can still be chosen.
                if(position > 3 && (position < 13 || position == 16)) {
					int returnValue;

					// The 100 offset marks repeating from completion, but no-repeat stays 0. For
					// example, monthly (row 8, code 2) tapped after row 2 returns 102.
					if(type != 0 && repeatFromDueDate == false) {
						returnValue = type + 100;						
					} else {
						returnValue = type;
					}
					data.putExtra(KEY_RECURRENCE, returnValue);
					// Clears any advanced rule so the caller drops the previous string.
					data.putExtra(KEY_ADVANCED_RECURRENCE, (String) null);
					setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
		// Default result if the activity ends with no later setResult call; every selection path
		// overwrites it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
    }

 	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if(id == android.R.id.home) {
			returnBackPressed();
			return true;
		}
		return false;
	}

    @Override
	public void onAdvancedRepeatSet(String advancedRepeat) {
		// A null rule resets the pending extras and fields but leaves the picker open and the
		// result unchanged.
		if(advancedRepeat == null) {
			data.putExtra(KEY_RECURRENCE, 0);
			data.putExtra(KEY_ADVANCED_RECURRENCE, (String) null);
			recurrence = 0;
			advanced_recurrence = null;
			return;
		} else if(repeatFromDueDate == false) {
			data.putExtra(KEY_RECURRENCE, 150);
		} else {
			data.putExtra(KEY_RECURRENCE, 50);
		}
		data.putExtra(KEY_ADVANCED_RECURRENCE, advancedRepeat);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

    @Override
    public void onAdvancedOnTheXEachMonthRepeatSet(String advancedRepeat) {

		if(advancedRepeat == null) {
			data.putExtra(KEY_RECURRENCE, 0);
			data.putExtra(KEY_ADVANCED_RECURRENCE, (String) null);
			recurrence = 0;
			advanced_recurrence = null;
			return;
		} else if(repeatFromDueDate == false) {
			data.putExtra(KEY_RECURRENCE, 150);
		} else {
			data.putExtra(KEY_RECURRENCE, 50);
		}
		data.putExtra(KEY_ADVANCED_RECURRENCE, advancedRepeat);
		setResult(Activity.RESULT_OK, data);
		finish();
	}


    @Override
    public void onAdvancedEveryMTWTFSSRepeatSet(String advancedRepeat) {
		if(advancedRepeat == null) {
			data.putExtra(KEY_RECURRENCE, 0);
			data.putExtra(KEY_ADVANCED_RECURRENCE, (String) null);
			recurrence = 0;
			advanced_recurrence = null;
			return;
		} else if(repeatFromDueDate == false) {
			data.putExtra(KEY_RECURRENCE, 150);
		} else {
			data.putExtra(KEY_RECURRENCE, 50);
		}
		data.putExtra(KEY_ADVANCED_RECURRENCE, advancedRepeat);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Builds the frequency labels in the order the click handler and getRepeatIndexForType assume:
	 * never, daily through yearly, the three advanced entries, and the with-parent entry last.
	 */
	protected String[] buildRepeatArray(int recurrence, String repeatString) {
		String[] array = null;
		int index = 0;

		// The extra slot holds the with-parent label, which lands at list row 16.
		if(includeParentOption == true) {
			array = new String[13];
		} else {
			array = new String[12];
		}
		array[index++] = getString(R.string.label_never) + " " + getString(R.string.repeat);
		array[index++] = getString(R.string.repeat_daily);
		array[index++] = getString(R.string.repeat_weekly);
		array[index++] = getString(R.string.repeat_bi_weekly);
		array[index++] = getString(R.string.repeat_monthly);
		array[index++] = getString(R.string.repeat_bi_monthly);
		array[index++] = getString(R.string.repeat_quarterly);
		array[index++] = getString(R.string.repeat_semiannually);
		array[index++] = getString(R.string.repeat_yearly);
		// When the repeatType field matches an advanced type, the rule's localized description
		// replaces the generic label.
		if(repeatType == 52) {
			array[index++] =  TodoTask.localizedStringForRecurrence(getBaseContext(), recurrence, repeatString);
		} else {
			array[index++] = getString(R.string.repeat_every_x_days);
		}
		if(repeatType == 53) {
			array[index++] =  TodoTask.localizedStringForRecurrence(getBaseContext(), recurrence, repeatString);
		} else {
			array[index++] = getString(R.string.repeat_the_x_day_of_the_month);
		}
		if(repeatType == 54) {
			array[index++] =  TodoTask.localizedStringForRecurrence(getBaseContext(), recurrence, repeatString);
		} else {
			array[index++] = getString(R.string.repeat_on_days_of_the_week);
		}
		if(includeParentOption == true) {
			array[index++] = getString(R.string.repeat_with_parent);
		}
		return array;
	}

	@Override
	public void onBackPressed() {
		returnBackPressed();
	}

	/**
	 * Builds the back or up result from iRepeatValue and the repeat-from state, always as
	 * RESULT_OK, keeping the advanced string only for an advanced code.
	 */
	private void returnBackPressed() {

		// normalize return value for from completion
		if(iRepeatValue != 0 && iRepeatValue < 100 && repeatFromDueDate == false) {
			iRepeatValue  += 100;
		}
		// With due date in effect the offset is removed: an incoming 102 followed by a tap on row
		// 1 skips the add above and returns 2.
		if(iRepeatFrom == 0) {
			if(iRepeatValue > 100) {
				iRepeatValue -= 100;
			}
		}
		data.putExtra(KEY_RECURRENCE, iRepeatValue);
		data.putExtra(KEY_ADVANCED_RECURRENCE, (iRepeatValue == 50 || iRepeatValue == 150) ? advanced_recurrence : null);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private RepeatPicker getOuter()
	{
		return this;
	}

	@Override
	public String getLoggerTag() {
		return null;
	}

	/**
	 * Maps a recurrence code to its list row. Codes x and 100+x share a row because the
	 * repeat-from section marks the origin separately, so 5 and 105 both give row 7.
	 */
	protected int getRepeatIndexForType(int repeatType) {

		// Row 4 is the never row and also the fallback for 0 and any code not listed.
		int index = 4;					// no repeat
		// From Due Date
		if(repeatType == 1) {
			index = 6;
		} else if(repeatType == 2) {
			index = 8;
		} else if(repeatType == 3) {
			index = 12;
        } else if(repeatType == 4) {
			index = 5;
		} else if(repeatType == 5) {
			index = 7;
		} else if(repeatType == 6) {
			index = 9;
		} else if(repeatType == 7) {
			index = 11;
		} else if(repeatType == 8) {
			index = 10;
		} else if(repeatType == 9) {
			index = 16;
        } else if(repeatType == 52) {
			index = 13;
		} else if(repeatType == 53) {
			index = 14;
		} else if(repeatType == 54) {
			index = 15;
		// From completion
		} else if(repeatType == 101) {
			index = 6;
		} else if(repeatType == 102) {
			index = 8;
		} else if(repeatType == 103) {
			index = 12;
		} else if(repeatType == 104) {
			index = 5;
        } else if(repeatType == 105) {
			index = 7;
		} else if(repeatType == 106) {
			index = 9;
		} else if(repeatType == 107) {
			index = 11;
		} else if(repeatType == 108) {
			index = 10;
		} else if(repeatType == 109) {
			index = 16;
        }
		return index;
	}
}
