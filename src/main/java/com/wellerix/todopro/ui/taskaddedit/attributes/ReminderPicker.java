package com.wellerix.todopro.ui.taskaddedit.attributes;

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

public class ReminderPicker
        extends BaseActivity {
    int recurrence;
    String advanced_recurrence;
    protected ReminderPickerAdapter adapter;
    public boolean includeParentOption;
    private Integer pos[];

    public static final String KEY_RECURRENCE = "recurrence";
    public static final String KEY_RECURRENCE_TEXT = "recurrence_text";
    public static final String KEY_ADVANCED_RECURRENCE = "advanced_recurrence";

    @Override
    public void onStart() {
        TodoApp.onStartActivity();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        TodoApp.onStopActivity();
    }

    /**
     * Stays true unless the incoming recurrence is 100 or more. It decides whether a chosen
     * non-zero row is returned with 100 added.
     */
    boolean repeatFromDueDate = true;
    int repeatType = 0;
    Intent data = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_repeat_picker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.label_reminder));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        repeatType = 0;

        // The literal "recurrence" is the same key as KEY_RECURRENCE, so a value this activity
        // returned can be passed back in unchanged.
        this.recurrence = getIntent().getIntExtra("recurrence", 0);
        this.advanced_recurrence = getIntent().getStringExtra("advanced_recurrence");

        // Returns the same eleven labels whatever the arguments; a label's index is the value
        // returned for it.
        String[] repeatTypes = buildRepeatArray(recurrence, advanced_recurrence);

        // For example, an incoming 104 turns this off, and the checkmark goes on row 4.
        if (this.recurrence >= 100) {
            repeatFromDueDate = false;
        }
        repeatType = recurrence;
        if (this.recurrence == 50 || this.recurrence ==150) {
            this.repeatType = TodoTask.advancedRecurrenceTypeForString(advanced_recurrence);
        }
        this.repeatType = 0;

        pos = new Integer[10];
        pos[0] = 1;
        pos[1] = 2;
        pos[2] = 3;

        this.adapter = new ReminderPickerAdapter(this, repeatTypes, pos);
        // The checkmark shows the incoming recurrence as a row index. An offset value of 100 or
        // more has 100 taken off first, so it maps back to its row.
        this.adapter.selectedRepeatType = this.recurrence >= 100 ? this.recurrence - 100 : this.recurrence;
        ListView listView = (ListView) findViewById(R.id.repeat_list_view);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For rows 0 to 10, which cover every label, value ends up equal to position.
                int value = 0;
                switch (position) {
                    case 0:
                        value = 0;
                        break;
                    case 1:
                        value = 1;
                        break;
                    case 2:
                        value = 2;
                        break;
                    case 3:
                        value = 3;
                        break;
                    case 4:
                        value = 4;
                        break;
                    case 5:
                        value = 5;
                        break;
                    case 6:
                        value = 6;
                        break;
                    case 7:
                        value = 7;
                        break;
                    case 8:
                        value = 8;
                        break;
                    case 9:
                        value = 9;
                        break;
                    case 10:
                        value = 10;
                        break;
                }

                if (value > -1) {
                    // Moves the checkmark to the tapped row before the activity closes.
                    adapter.selectedRepeatType = position;
                    adapter.notifyDataSetChanged();
                    // With repeatFromDueDate off, tapping row 2 returns 102, while row 0 (no
                    // reminder) always returns 0. Reopening with 102 puts the checkmark back on
                    // row 2.
                    if ((value != 0) && (!repeatFromDueDate)) {
                        value += 100;
                    }
                    data.putExtra(KEY_RECURRENCE, value);
                    // Clears any advanced recurrence explicitly, so the caller receives null
                    // rather than a stale string.
                    data.putExtra(KEY_ADVANCED_RECURRENCE, (String) null);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        // Canceled is the default until a row is tapped, so pressing back reports no choice.
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow cancels in the same way as back.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }

    protected String[] buildRepeatArray(int recurrence, String advanced_recurrence) {

        String[] repeatPeriodArray =
                {getString(R.string.no_reminder),
                        getString(R.string.minutes_5),
                        getString(R.string.minutes_15),
                        getString(R.string.minutes_30),
                        getString(R.string.hours_1),
                        getString(R.string.hours_2),
                        getString(R.string.days_1),
                        getString(R.string.days_2),
                        getString(R.string.weeks_1),
                        getString(R.string.weeks_2),
                        getString(R.string.month_1)};
        return repeatPeriodArray;
    }

    private ReminderPicker getOuter() {
        return this;
    }
}
