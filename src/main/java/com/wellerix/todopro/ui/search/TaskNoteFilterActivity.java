/*
 * Lets the user edit a task-note filter: up to three search terms and a choice of matching all or
 * any of them. The result is sent back to the caller as a JSON object string. onCreate reads the
 * "filterValueString" extra to preselect the comparator and fill the three fields. Row clicks in
 * onClick update isMatchAll and its check icons. The fab runs saveButton, which wraps the output
 * of setType in braces and returns it under Constants.EXTRA_FILTER_DATA with "note" as the title
 * extra.
 */
package com.wellerix.todopro.ui.search;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.Constants;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskNoteFilterActivity extends BaseActivity implements View.OnClickListener {
    String title = null;
    FloatingActionButton fab;
    private EditText et_search1;
    private EditText et_search2;
    private EditText et_search3;
    /**
     * True serializes as "and" and false as "or". It starts true, so a missing extra means match
     * all.
     */
    private boolean isMatchAll = true;
    RelativeLayout rl_match_all;
    ImageView match_all_check;
    RelativeLayout rl_match_any;
    ImageView match_any_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the name filter, so the view ids looked up below are shared with
        // it.
        setContentView(R.layout.taskname_filter_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tv_match_all1 = findViewById(R.id.tv_match_all_1);
        TextView tv_match_all2 = findViewById(R.id.tv_match_all_2);
        et_search1 = findViewById(R.id.et_search1);
        et_search2 = findViewById(R.id.et_search2);
        et_search3 = findViewById(R.id.et_search3);
        match_all_check = findViewById(R.id.match_all_check);
        match_any_check = findViewById(R.id.match_any_check);
        rl_match_all = findViewById(R.id.rl_match_all);
        rl_match_all.setOnClickListener(this);
        rl_match_any = findViewById(R.id.rl_match_any);
        rl_match_any.setOnClickListener(this);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_match_all1.setText(Html.fromHtml(getString(R.string.task_matching_all_1), 0));
        } else {
            tv_match_all1.setText(Html.fromHtml(getString(R.string.task_matching_all_1)));

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_match_all2.setText(Html.fromHtml(getString(R.string.task_matching_all_2), 0));
        } else {
            tv_match_all2.setText(Html.fromHtml(getString(R.string.task_matching_all_2)));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title = getIntent().getStringExtra(Constants.EXTRA_TITLE);
        setTitle(title);
        String filterValueString = getIntent().getStringExtra("filterValueString");
        if (filterValueString != null) {
            // The later "or check overrides this one. A stored "comparator":"or" therefore ends as
            // false even if the word "and" appears elsewhere in the value.
            if (filterValueString.toLowerCase().contains("and")) {
                isMatchAll = true;
            }
            if (filterValueString.toLowerCase().contains("\"or")) {
                isMatchAll = false;
            }
        }
        // Shows only the icon for the current comparator and tints it.
        if (isMatchAll) {
            match_all_check.setVisibility(View.VISIBLE);
            match_any_check.setVisibility(View.GONE);
            match_all_check.setColorFilter(ContextCompat.getColor(TaskNoteFilterActivity.this, R.color.blue_task));
        } else {
            match_any_check.setVisibility(View.VISIBLE);
            match_all_check.setVisibility(View.GONE);
            match_any_check.setColorFilter(ContextCompat.getColor(TaskNoteFilterActivity.this, R.color.blue_task));
        }
        if (filterValueString != null) {
            try {
                // Wrap a bare note key so the whole value parses as a JSON object
                String jsonString;
                // A stored value such as note:{"comparator":"or","searchTerms":[...]} becomes
                // {"note":{"comparator":"or","searchTerms":[...]}} before parsing.
                if (!filterValueString.contains("{\"note")) {
                    jsonString = filterValueString.replace("note", "{\"note\"");
                    jsonString += "}";
                } else {
                    jsonString = filterValueString;
                }
                JSONObject obj = new JSONObject(jsonString);
                if (obj.has("note")) {
                    String noteString = obj.getString("note");
                    // The "note" member is read back as JSON text and parsed again into an object,
                    // and searchTerms goes through the same string round trip.
                    JSONObject noteObj = new JSONObject(noteString);
                    if (noteObj.has("searchTerms")) {
                        String searchTerms = noteObj.getString("searchTerms");
                        JSONArray jsonArray = new JSONArray(searchTerms);
                        // Term i fills field i + 1, so only indexes 0 to 2 reach the screen and
                        // later terms are ignored.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            // A term with a null or absent "text" leaves its field unchanged
                            // without shifting later terms.
                            if (!json.isNull("text")) {
                                String text = json.getString("text");
                                if (i == 0) {
                                    et_search1.setText(text);
                                }
                                if (i == 1) {
                                    et_search2.setText(text);
                                }
                                if (i == 2) {
                                    et_search3.setText(text);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed input is only logged. Fields set before the exception keep their text.
                Log.e("Error", e.getMessage());
            }
        }
    }

    @Override
    public String getLoggerTag() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns "comparator":"and","searchTerms":[...] without outer braces. Each non-empty field
     * becomes one {"contains":false,"text":...} entry, and the text is trimmed. For example, only
     * field two holding " x " gives "searchTerms":[{"contains":false,"text":"x"}].
     */
    private String setType() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"comparator\"");
        if (isMatchAll) {
            sb.append(":\"and\",");
        } else {
            sb.append(":\"or\",");
        }
        // The first entry's "{" is opened here. That is why later entries prepend ",{" only when
        // an earlier field had text.
        sb.append("\"searchTerms\"").append(":[{");
        // The length test uses the raw text, so whitespace-only input is kept and becomes "" after
        // trim.
        if (et_search1.getText() != null && et_search1.getText().length() > 0) {
            sb.append("\"contains\"").append(":false,").append("\"text\":\"").append(et_search1.getText().toString().trim() + "\"");
            sb.append("}");
        }
        if (et_search2.getText() != null && et_search2.getText().length() > 0) {
            if ((et_search1.getText() != null && et_search1.getText().length() > 0)) {
                sb.append(",{");
            }
            sb.append("\"contains\"").append(":false,").append("\"text\":\"").append(et_search2.getText().toString().trim() + "\"");

            sb.append("}");
        }
        if (et_search3.getText() != null && et_search3.getText().length() > 0) {
            if ((et_search1.getText() != null && et_search1.getText().length() > 0) || (et_search2.getText() != null && et_search2.getText().length() > 0)) {
                sb.append(",{");
            }
            sb.append("\"contains\"").append(":false,").append("\"text\":\"").append(et_search3.getText().toString().trim() + "\"");

            sb.append("}");
        }
        // Every field is empty here, so a term with a single-space text fills the already opened
        // "{" and keeps the array well formed.
        if ((et_search1.getText() != null && et_search1.getText().length() == 0) &&
                (et_search2.getText() != null && et_search2.getText().length() == 0) &&
                (et_search3.getText() != null && et_search3.getText().length() == 0)) {
            sb.append("\"contains\"").append(":false,").append("\"text\":\"").append(" \"");
            sb.append("}");
        }

        sb.append("]");

        return sb.toString();
    }

    /**
     * Changes only the flag; the check icons keep showing the previous choice.
     */
    public void matchAll(View view) {
        isMatchAll = true;
    }

    public void matchAny(View view) {
        isMatchAll = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                saveButton();
                break;

            case R.id.rl_match_all:
                isMatchAll = true;
                match_all_check.setVisibility(View.VISIBLE);
                match_all_check.setColorFilter(ContextCompat.getColor(TaskNoteFilterActivity.this, R.color.blue_task));
                match_any_check.setVisibility(View.GONE);
                break;

            case R.id.rl_match_any:
                isMatchAll = false;
                match_any_check.setVisibility(View.VISIBLE);
                match_any_check.setColorFilter(ContextCompat.getColor(TaskNoteFilterActivity.this, R.color.blue_task));
                match_all_check.setVisibility(View.GONE);
                break;
        }
    }

    private void saveButton() {
        String value = setType();
        Intent intent = new Intent();
        // Enclose comparator and search terms in a single JSON object
        String s = value.replace("\"comparator", "{\"comparator");
        // With the "{" inserted before "comparator", this yields a complete object such as
        // {"comparator":"or","searchTerms":[...]}.
        s = s.replace("]", "]}");
        intent.putExtra(Constants.EXTRA_FILTER_DATA, s);
        intent.putExtra(Constants.EXTRA_TITLE, "note");
        setResult(RESULT_OK, intent);
        // Bypasses this class's finish override and then applies the slide-left animation.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
