/*
 * Shows the priority names from a string array in a spinner and returns the user's choice as an
 * index. The first selection callback is the spinner's own initial selection and is skipped. The
 * next one puts the position under KEY_PRIORITY_VALUE, sets RESULT_OK and closes the dialog.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.base.BaseActivity;

public class PriorityDialogActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    AppCompatSpinner spinner;
    String[] spinnerValues;
    Intent data;
    public static final String KEY_PRIORITY_VALUE = "interval_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spinner_dialog);
        spinner = (AppCompatSpinner) findViewById(R.id.spinner);
        spinnerValues = getResources().getStringArray(R.array.priority_names);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.reminder_spinner_item, spinnerValues);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null data field doubles as the "initial callback not seen yet" flag; creating the
        // Intent clears it.
        if (data == null) {
            data = new Intent();
            // the first call is the spinner's initial selection, not a user choice
            return;
        }
        // The returned value is the row index in R.array.priority_names order; for example, the
        // third entry gives 2.
        data.putExtra(KEY_PRIORITY_VALUE, position);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public String getLoggerTag() {
        return null;
    }
}
