/*
 * Offers reminder offsets in a spinner and returns the picked name and its integer value. The
 * names and values come from two parallel resource arrays. Names listed in the KEY_EXCLUDED_NAMES
 * extra are dropped from the choices. The first selection callback is skipped; a later one returns
 * both extras with RESULT_OK and closes.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReminderOffsetDialogActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    AppCompatSpinner spinner;
    Intent data;


    String[] namesArray;
    int[] reminderValues;
    /**
     * Maps each name to its value so a lookup still works after filtering changes positions. With
     * duplicate names, the map keeps the last value.
     */
    Map<String, Integer> nameValueMap = new HashMap<>();
    ArrayList<String> names = new ArrayList<>();

    public static final String KEY_INTERVAL_NAME = "interval_name";
    public static final String KEY_INTERVAL_VALUE = "interval_value";
    public static final String KEY_EXCLUDED_NAMES = "excluded";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spinner_dialog);
        spinner = (AppCompatSpinner) findViewById(R.id.spinner);

        namesArray = getResources().getStringArray(R.array.reminder_names);
        reminderValues = getResources().getIntArray(R.array.reminder_values);

        ArrayList<String> excluded = getIntent().getStringArrayListExtra(KEY_EXCLUDED_NAMES);

        // Pairs name i with value i. The values array must be at least as long as the names array,
        // or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesArray.length; i++) {
            nameValueMap.put(namesArray[i], reminderValues[i]);
            names.add(namesArray[i]);
        }

        // Each excluded name removes only its first match, and names not in the list are ignored.
        // For example, [A, B, C] with [B] excluded becomes [A, C].
        if (excluded != null) {
            for (int index=0;  index < excluded.size(); index++) {
                for (int i = 0; i < names.size(); i++) {
                    if (names.get(i).equals(excluded.get(index))) {
                        names.remove(i);
                        break;
                    }
                }
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.reminder_spinner_item, names);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public String getLoggerTag() {
        return null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Creating data here marks the initial callback as seen.
        if (data == null) {
            data = new Intent();
            return;  // the first call is the spinner's initial selection, not a user choice
        }

        data.putExtra(KEY_INTERVAL_NAME, names.get(position));
        // position indexes the filtered names, so the value is looked up by name. In the [A, C]
        // example, position 1 returns C's value, not reminderValues[1].
        data.putExtra(KEY_INTERVAL_VALUE, nameValueMap.get(names.get(position)));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
