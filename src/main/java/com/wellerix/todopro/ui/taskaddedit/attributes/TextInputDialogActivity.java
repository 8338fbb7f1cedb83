/*
 * Shows a small dialog-style screen with one text field and returns its text to the caller. An
 * optional hint arrives under KEY_HINT_TEXT. The done button turns blue once the text is longer
 * than six characters, and done() returns the text under KEY_INPUT_VALUE with RESULT_OK only in
 * that case.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.base.BaseActivity;

public class TextInputDialogActivity extends BaseActivity {

    public static final String KEY_HINT_TEXT = "HINT_TEXT";
    public static final String KEY_INPUT_VALUE = "INPUT_VALUE";

    private EditText input;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        double screenHeight = displaymetrics.heightPixels;

        setContentView(R.layout.dialog_list_phone);

        // The window is sized to 35% of the screen height, e.g. 700 px on a 2000 px screen; the
        // cast truncates the fraction.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, (int)(screenHeight * .35));

        done = (Button) findViewById(R.id.done);

        input = (EditText) findViewById(R.id.input);
        String tmp = getIntent().getStringExtra(KEY_HINT_TEXT);
        if(tmp != null) {
            input.setHint(tmp);
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same threshold as done(): seven or more characters such as "abcdefg" show the
                // blue background.
                if (s != null && s.length() > 6) {
                    done.setBackgroundResource(R.drawable.custom_button_blue);
                } else {
                    done.setBackgroundResource(R.drawable.custom_button);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                Log.i("Tag", "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("Tag", "");
            }
        });
    }

    public void cancel (View v) {
        // Finishing without setResult leaves the caller with the default RESULT_CANCELED and no
        // data.
        finish();
    }

    public void done (View v) {
        // Text of six or fewer characters keeps the screen open and returns nothing.
        if (input != null && input.getText() != null && input.getText().toString().length() > 6 ) {
            Intent data = new Intent();
            data.putExtra(KEY_INPUT_VALUE, input.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
