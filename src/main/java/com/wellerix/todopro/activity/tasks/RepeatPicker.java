/*
 * Edits the recurrence of the task held by EditedTask, writing straight into its fields. The
 * launching screen reads the task back when the result is RESULT_OK. Recurrence codes are base
 * values 0–9, plus 100 when the repeat counts from the completion date. The codes 50 and 150 mean
 * the details are in advanced_recurrence, which is decoded into 52–54 for display. List row 0 and
 * row 3 are headers, rows 1–2 choose what the repeat counts from, and rows from 4 on are the types
 * from buildRepeatArray. Simple types finish at once; advanced rows open a dialog fragment whose
 * callback writes the task and finishes.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoTask;

public class RepeatPicker extends SherlockFragmentActivity implements
		RepeatPickerAdvancedEveryXFragment.AdvancedRepeatEveryXListener,
		RepeatPickerAdvancedOnTheXEachMonthFragment.AdvancedRepeatOnTheXEachMonthXListener,
		RepeatPickerAdvancedEveryMTWTFSSFragment.AdvancedRepeatEveryMTWTFSSListener {

	/**
	 * Shared with the caller through EditedTask rather than copied into the result intent.
	 */
	protected TodoTask editingTask;
	protected RepeatPickerAdapter adapter;
	/**
	 * When true, a "with parent" entry is appended and shows at row 16.
	 */
	public boolean includeParentOption;
	
	/**
	 * Derived from the 100 offset: for example, 102 (monthly from completion) gives false.
	 */
	boolean repeatFromDueDate = true;
	/**
	 * Holds the raw recurrence, still with its 100 offset, or the decoded advanced type 52–54;
	 * getRepeatIndexForType accepts both forms.
	 */
	int repeatType = 0;
	
	private RepeatPicker getOuter() {
		return this;
	}
	
	@Override
	public void onStart() { TodoProApp.onStartActivity(); super.onStart(); }
	
	@Override
	public void onStop() { super.onStop(); TodoProApp.onStopActivity(); }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_repeat_picker);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.edit_repeat);
		actionBar.setTitle(R.string.repeat_editor_title);
		
       	EditedTask eTask = EditedTask.getInstance();
   		editingTask = eTask.task;//We assume not to be null
       	if (editingTask.recurrence >= 100)
       		repeatFromDueDate = false;
       	repeatType = editingTask.recurrence;
       	// 50 and 150 mark an advanced recurrence (from due date / from completion date)
       	if (repeatType == 50 || repeatType == 150)
       		repeatType = TodoTask.advancedRecurrenceTypeForString(editingTask.advanced_recurrence);

        String[] repeatTypes = buildRepeatArray();
        adapter = new RepeatPickerAdapter(this, repeatTypes);
       	adapter.selectedRepeatType = getRepeatIndexForType(repeatType);
       	// The adapter marks row 1 (due date) by default, so only the completion case needs
       	// setting.
       	if (repeatFromDueDate != true)
       		adapter.selectedRepeatFrom = 2;
        ListView listView = (ListView) findViewById(R.id.repeat_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows 0 and 3 are disabled headers in the adapter, so they never arrive here;
				// rows 1 and 2 only change the local flag and keep the picker open.
				int repeatValue = 0;
				switch(position) {
					case 1: repeatFromDueDate = true; break;//Repeat from Due Date
					case 2: repeatFromDueDate = false; break;//Repeat from Completion Date
					case 4: repeatValue = 0; break;// Never
					case 5: repeatValue = 4; break;// Daily
					case 6: repeatValue = 1; break;// Weekly
					case 7: repeatValue = 5; break;// Bi-weekly
					case 8: repeatValue = 2; break;// Monthly
					case 9: repeatValue = 6; break;// Bi-monthly
					case 10: repeatValue = 8; break;// Quarterly
					case 11: repeatValue = 7; break;// Semiannually
					case 12: repeatValue = 3; break;// Yearly
					case 13://Every X Days
					{
						// The dialog starts from the task's current advanced string. Returning
						// early leaves the list selection alone, because the dialog callback
						// finishes the activity.
						RepeatPickerAdvancedEveryXFragment newFragment = new RepeatPickerAdvancedEveryXFragment();
						newFragment.advancedRepeatString = editingTask.advanced_recurrence;
						newFragment.listener = getOuter();
				        newFragment.show(getSupportFragmentManager(), "advancedXPicker");
				        
						return;
					}
					case 14://On the X day of the month
					{
						RepeatPickerAdvancedOnTheXEachMonthFragment newFragment = new RepeatPickerAdvancedOnTheXEachMonthFragment();
						newFragment.advancedRepeatString = editingTask.advanced_recurrence;
						newFragment.listener = getOuter();
				        newFragment.show(getSupportFragmentManager(), "advancedXPicker");
				        
						return;
					}
					case 15://On days of the week
					{
						RepeatPickerAdvancedEveryMTWTFSSFragment newFragment = new RepeatPickerAdvancedEveryMTWTFSSFragment();
						newFragment.advancedRepeatString = editingTask.advanced_recurrence;
						newFragment.listener = getOuter();
				        newFragment.show(getSupportFragmentManager(), "advancedMTWTFSSPicker");
				        
						return;
					}
					case 16: repeatValue = 9; break;// With parent
				}
				// From-rows (1–2) and type-rows (4 and up) keep separate selections, so one row of
				// each group stays marked.
				if (position < 4)
					adapter.selectedRepeatFrom = position;
				else
					adapter.selectedRepeatType = position;
				adapter.notifyDataSetChanged();
				
				// Only simple types write the task. For example, Monthly (row 8) counted from
				// completion gives 2 + 100 = 102, while Never stays 0 whichever row 1 or 2 is
				// chosen.
				if (position > 3 && (position < 13 || position == 16)) {
					// completion-date recurrences are offset by 100
					if (repeatValue != 0 && repeatFromDueDate == false)
						repeatValue = repeatValue + 100;
					editingTask.recurrence = repeatValue;
					// Clearing the advanced string keeps a simple type from being read together
					// with stale advanced details.
					editingTask.advanced_recurrence = null;
					
					setResult(Activity.RESULT_OK);
					finish();
				}
				
			}
		});
        
		setResult(Activity.RESULT_CANCELED);
		
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Rows 1 and 2 do not write the task, so leaving here keeps the task's recurrence
				// as it was, unless an advanced dialog returned null first.
				setResult(Activity.RESULT_CANCELED);
				finish();
				processed = true;
				break;
		}
		return processed;
	}

    /**
     * A null string resets the task to no repeat but keeps the picker open with its result
     * unchanged. A non-null string stores the advanced marker and closes with RESULT_OK.
     */
    @Override
    public void onAdvancedRepeatSet(String advancedRepeatString) {

		if (advancedRepeatString == null) {
			editingTask.recurrence = 0;
			editingTask.advanced_recurrence = null;
		} else {
			// 150 marks an advanced recurrence counted from completion and 50 one counted from the
			// due date; the string itself goes in advanced_recurrence.
			if (repeatFromDueDate == false)
				editingTask.recurrence = 150;
			else
				editingTask.recurrence = 50;
			editingTask.advanced_recurrence = advancedRepeatString;
			setResult(Activity.RESULT_OK);
			finish();
		}

    }

    /**
     * Same handling as onAdvancedRepeatSet, for the day-of-the-month dialog.
     */
    @Override
    public void onAdvancedOnTheXEachMonthRepeatSet(String advancedRepeatString) {

		if (advancedRepeatString == null) {
			editingTask.recurrence = 0;
			editingTask.advanced_recurrence = null;
		} else {
			if (repeatFromDueDate == false)
				editingTask.recurrence = 150;
			else
				editingTask.recurrence = 50;
			editingTask.advanced_recurrence = advancedRepeatString;
			setResult(Activity.RESULT_OK);
			finish();
		}

    }

    /**
     * Same handling as onAdvancedRepeatSet, for the days-of-the-week dialog.
     */
    @Override
    public void onAdvancedEveryMTWTFSSRepeatSet(String advancedRepeatString) {

		if (advancedRepeatString == null) {
			editingTask.recurrence = 0;
			editingTask.advanced_recurrence = null;
		} else {
			if (repeatFromDueDate == false)
				editingTask.recurrence = 150;
			else
				editingTask.recurrence = 50;
			editingTask.advanced_recurrence = advancedRepeatString;
			setResult(Activity.RESULT_OK);
			finish();
		}

    }
    
	/**
	 * Builds 12 entries, or 13 with the parent option, and entry i is shown at list row i + 4. An
	 * advanced entry shows the task's own description when it is the current type, and a generic
	 * label otherwise.
	 */
	protected String [] buildRepeatArray() {
		String [] repeatTypes;
		if (includeParentOption)
			repeatTypes = new String[13];
		else
			repeatTypes = new String[12];
		repeatTypes[0] = getString(R.string.repeat_never);
		repeatTypes[1] = getString(R.string.repeat_daily);
		repeatTypes[2] = getString(R.string.repeat_weekly);
		repeatTypes[3] = getString(R.string.repeat_bi_weekly);
		repeatTypes[4] = getString(R.string.repeat_monthly);
		repeatTypes[5] = getString(R.string.repeat_bi_monthly);
		repeatTypes[6] = getString(R.string.repeat_quarterly);
		repeatTypes[7] = getString(R.string.repeat_semiannually);
		repeatTypes[8] = getString(R.string.repeat_yearly);
		// Type 52 is at index 9, which is list row 13.
		if (repeatType == 52)
			repeatTypes[9] = TodoTask.localizedStringForRecurrence(this.getBaseContext(), editingTask.recurrence, editingTask.advanced_recurrence);
		else
			repeatTypes[9] = getString(R.string.repeat_every_x_days);  
		if (repeatType == 53)
			repeatTypes[10] = TodoTask.localizedStringForRecurrence(this.getBaseContext(), editingTask.recurrence, editingTask.advanced_recurrence);
		else
			repeatTypes[10] = getString(R.string.repeat_the_x_day_of_the_month);
		if (repeatType == 54)
			repeatTypes[11] = TodoTask.localizedStringForRecurrence(this.getBaseContext(), editingTask.recurrence, editingTask.advanced_recurrence);
		else
			repeatTypes[11] = getString(R.string.repeat_on_days_of_the_week);
		if (includeParentOption)
			repeatTypes[12] = getString(R.string.repeat_with_parent);
		return repeatTypes;
	}

	/**
	 * Maps a recurrence code to its list row. Codes 101–109 share the rows of 1–9; for example,
	 * 104 and 4 both give row 5 (Daily). Any code not listed, including 0, falls back to row 4
	 * (Never). Code 9 or 109 gives row 16, which exists only when the parent option is listed;
	 * without it no type row shows as selected.
	 */
	protected int getRepeatIndexForType(int recurrenceType) {
    	int repeatIndex = 4;// Never
    	switch (recurrenceType) {
    		case 1: repeatIndex = 6; break;// Weekly
    		case 2: repeatIndex = 8; break;// Monthly
    		case 3: repeatIndex = 12; break;// Yearly
    		case 4: repeatIndex = 5; break;// Daily
    		case 5: repeatIndex = 7; break;// Bi-weekly
    		case 6: repeatIndex = 9; break;// Bi-monthly
    		case 7: repeatIndex = 11; break;// Semiannually
    		case 8: repeatIndex = 10; break;// Quarterly
    		case 9: repeatIndex = 16; break;// With parent
			case 52: repeatIndex = 13; break;// Every X days
			case 53: repeatIndex = 14; break;// On the X day of the month
			case 54: repeatIndex = 15; break;// On days of the week
    		//Completion date equivalents:
    		case 101: repeatIndex = 6; break;
    		case 102: repeatIndex = 8; break;
    		case 103: repeatIndex = 12; break;
    		case 104: repeatIndex = 5; break;
    		case 105: repeatIndex = 7; break;
    		case 106: repeatIndex = 9; break;
    		case 107: repeatIndex = 11; break;
    		case 108: repeatIndex = 10; break;
    		case 109: repeatIndex = 16; break;
    	}
    	return repeatIndex;
    }
    
}
