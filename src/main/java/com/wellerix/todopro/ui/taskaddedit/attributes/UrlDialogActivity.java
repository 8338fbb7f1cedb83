package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.base.BaseActivity;

import java.util.regex.Pattern;

public class UrlDialogActivity extends BaseActivity  {

    public static final String KEY_HINT_TEXT = "HINT_TEXT";
    public static final String KEY_INPUT_VALUE = "INPUT_VALUE";

    private EditText input;
    private Button  done;

    public final Pattern URL = Pattern.compile("/((([A-Za-z]{3,9}:(?:\\/\\/)?)(?:[-;:&=\\+\\$,\\w]+@)?[A-Za-z0-9.-]+(:[0-9]+)?|(?:ww\u200c\u200bw.|[-;:&=\\+\\$,\\w]+@)[A-Za-z0-9.-]+)((?:\\/[\\+~%\\/.\\w-_]*)?\\??(?:[-\\+=&;%@.\\w_]*)#?\u200c\u200b(?:[\\w]*))?)/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        double screenHeight = displaymetrics.heightPixels;

        setContentView(R.layout.dialog_list_url);

        done = (Button) findViewById(R.id.done);

        // The window is sized to 35% of the screen height.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, (int)(screenHeight * .35));

        input = (EditText) findViewById(R.id.input);
        String tmp = getIntent().getStringExtra(KEY_HINT_TEXT);
        if(tmp != null) {
            input.setHint(tmp);
        }

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Reads the field rather than s; both hold the same current text.
                String testStr = input.getText().toString();

                if (testStr != null) {
                    // At 7 characters or fewer the button returns to its default background.
                    if (testStr.length() > 7) {
                        if (!testStr.startsWith("http://") && !testStr.startsWith("https://")) {
                            testStr = "http://" + testStr;
                        }

                        // Blue only when both the pattern match and URLUtil agree; either failing
                        // leaves the default background.
                        if (isValidUrl(testStr)) {
                            if (URLUtil.isValidUrl(testStr)) {
                                done.setBackgroundResource(R.drawable.custom_button_blue);
                            } else {
                                done.setBackgroundResource(R.drawable.custom_button);
                            }
                        } else {
                            done.setBackgroundResource(R.drawable.custom_button);
                        }
                    } else {
                        done.setBackgroundResource(R.drawable.custom_button);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                Log.i("Tag", "");
            }

            @Override
            public void afterTextChanged(Editable s){
                Log.i("Tag", "");
            }
        });
    }

    public void cancel (View v) {
        // Finishing without setResult gives the caller RESULT_CANCELED and no data.
        finish();
    }

    private boolean isValid(String url)
    {
        return URLUtil.isHttpUrl(url);
    }

    public void done (View v) {

        String inputValue = input.getText().toString();
        // Uses the same normalization as the live check, so a blue button and a successful done()
        // agree for text longer than seven characters.
        if (!inputValue.startsWith("http://") && !inputValue.startsWith("https://")) {
            inputValue = "http://" + inputValue;
        }

        // Input that fails either check leaves the screen open with no result set.
        if (isValidUrl(inputValue)) {

            if (URLUtil.isValidUrl(inputValue)) {
                Intent data = new Intent();
                // The returned value is the raw text, without the added prefix, so "example.com"
                // comes back as "example.com".
                data.putExtra(KEY_INPUT_VALUE, input.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        }
    }

    private boolean isValidUrl(String url) {

        // Matching runs on a lowercased copy; the caller still receives the original casing.
        String urlNew = url.toLowerCase();
        return Patterns.WEB_URL.matcher(urlNew).matches();
    }
}
