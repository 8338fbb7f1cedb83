/*
 * Lets the user pick which task action types (none, url, contact, location) a filter should match
 * and returns the choice to the caller. The starting selection comes from the "filterValueString"
 * extra, matched case-insensitively against the localized label for each type, and each selected
 * type shows a tinted check mark. The click handling keeps at least one type selected by falling
 * back to "none". Tapping the FAB encodes the flags as a JSON-style string array in
 * EXTRA_FILTER_DATA and finishes with RESULT_OK.
 */
package com.wellerix.todopro.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.Constants;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TagsActionActivity extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    String title = null;

    //filters
    RelativeLayout noneTaskLayout;
    ImageView noneTaskCheckBox;
    /**
     * These four flags mirror the visibility of their check marks and are the only input to
     * setType.
     */
    boolean none = false;

    RelativeLayout urlLayout;
    ImageView urlCheckBox;
    boolean url = false;

    RelativeLayout contactLayout;
    ImageView contactCheckBox;
    boolean contact = false;

    RelativeLayout locationLayout;
    ImageView locationCheckBox;
    boolean location = false;


    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_action_filter_activity);

        // Absent extra leaves all flags false, which the fallback at the end of onCreate turns
        // into "none".
        String filterValueString = getIntent().getStringExtra("filterValueString");
        if (null != filterValueString) {
            // Substring match: the flag is set when the lowercased extra contains the lowercased
            // label anywhere, e.g. a value listing both the url and contact labels sets both
            // flags.
            if (filterValueString.toLowerCase().contains(getString(R.string.label_url).toLowerCase())) {
                url = true;
            }
            if (filterValueString.toLowerCase().contains(getString(R.string.label_contact).toLowerCase())) {
                contact = true;
            }
            if (filterValueString.toLowerCase().contains(getString(R.string.none).toLowerCase())) {
                none = true;
            }
            if (filterValueString.toLowerCase().contains(getString(R.string.label_location).toLowerCase())) {
                location = true;
            }

        }


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title = getIntent().getStringExtra(Constants.EXTRA_TITLE);
        setTitle(title);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        //filters
        noneTaskLayout = (RelativeLayout) findViewById(R.id.none_type);
        noneTaskLayout.setOnClickListener(this);

        urlLayout = (RelativeLayout) findViewById(R.id.url_type);
        urlLayout.setOnClickListener(this);

        contactLayout = (RelativeLayout) findViewById(R.id.contact_type);
        contactLayout.setOnClickListener(this);

        locationLayout = (RelativeLayout) findViewById(R.id.rl_location);
        locationLayout.setOnClickListener(this);

        noneTaskCheckBox = (ImageView) findViewById(R.id.none_type_check);
        if (none) {
            noneTaskCheckBox.setVisibility(View.VISIBLE);
            noneTaskCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
        }

        urlCheckBox = (ImageView) findViewById(R.id.url_check);
        if (url) {
            urlCheckBox.setVisibility(View.VISIBLE);
            urlCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
        }

        contactCheckBox = (ImageView) findViewById(R.id.contact_check);
        if (contact) {
            contactCheckBox.setVisibility(View.VISIBLE);
            contactCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
        }

        locationCheckBox = (ImageView) findViewById(R.id.location_check);
        if (location) {
            locationCheckBox.setVisibility(View.VISIBLE);
            locationCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
        }

        // Keeps the rule that at least one type is selected: with nothing matched, "none" is
        // selected by default.
        if (!none && !url && !contact && !location) {
            none = true;
            noneTaskCheckBox.setVisibility(View.VISIBLE);
            noneTaskCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // setType builds the result from the current flags before the activity finishes.
                String filterString = setType();
                Intent returnIntent = new Intent();
                returnIntent.putExtra(Constants.EXTRA_FILTER_DATA, filterString);
                // The title extra is the fixed string "actionType", letting the caller tell which
                // filter this result belongs to.
                returnIntent.putExtra(Constants.EXTRA_TITLE, "actionType");
                setResult(Activity.RESULT_OK, returnIntent);

                finish();
                break;
            case R.id.none_type:
                // "none" can be toggled only while another type is selected; with "none" as the
                // only choice, tapping it does nothing, so the selection never becomes empty.
                if (url || contact || location) {
                    if (none) {
                        none = false;
                        noneTaskCheckBox.setVisibility(View.GONE);
                    } else {
                        none = true;
                        noneTaskCheckBox.setVisibility(View.VISIBLE);
                        noneTaskCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
                    }
                }
                break;
            case R.id.contact_type:
                if (contact) {
                    contact = false;
                    contactCheckBox.setVisibility(View.GONE);
                    // Clearing the last selected type turns "none" back on; the url and location
                    // cases follow the same rule.
                    if (!url && !none && !location) {
                        none = true;
                        noneTaskCheckBox.setVisibility(View.VISIBLE);
                        noneTaskCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
                    }
                } else {
                    contact = true;
                    contactCheckBox.setVisibility(View.VISIBLE);
                    contactCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
                }
                break;
            case R.id.rl_location:
                if (location) {
                    location = false;
                    locationCheckBox.setVisibility(View.GONE);
                    if (!url && !none && !contact) {
                        none = true;
                        noneTaskCheckBox.setVisibility(View.VISIBLE);
                        noneTaskCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
                    }
                } else {
                    location = true;
                    locationCheckBox.setVisibility(View.VISIBLE);
                    locationCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
                }
                break;
            case R.id.url_type:
                if (url) {
                    url = false;
                    urlCheckBox.setVisibility(View.GONE);
                    if (!contact && !none && !location) {
                        none = true;
                        noneTaskCheckBox.setVisibility(View.VISIBLE);
                        noneTaskCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
                    }
                } else {
                    url = true;
                    urlCheckBox.setVisibility(View.VISIBLE);
                    urlCheckBox.setColorFilter(ContextCompat.getColor(this, R.color.blue_task));
                }
                break;

        }
    }


    @Override
    public String getLoggerTag() {
        return null;
    }

    /**
     * Builds a JSON-style array of the selected types in the fixed order none, url, contact,
     * location; e.g. none and contact give ["none","contact"], url alone gives ["url"].
     */
    private String setType() {
        StringBuilder sb = new StringBuilder();
        // "[]" is returned only when no flag is set, which the selection rules above do not allow.
        if (none || url || contact || location) {

            if (none) {
                // "none" comes first, so it always opens the bracket.
                sb.append("[\"none\"");
            }
            if (url) {
                // A non-empty builder means an earlier entry exists, so a comma separates;
                // otherwise this entry opens the bracket.
                if (sb.length()> 0) sb.append(",");
                else sb.append("[");

                sb.append("\"url\"");
            }
            if (contact) {
                if (sb.length()> 0) sb.append(",");
                else sb.append("[");

                sb.append("\"contact\"");
            }
            if (location) {
                if (sb.length()> 0) sb.append(",");
                else sb.append("[");

                sb.append("\"location\"");
            }
            // Repeats the outer condition, so it always holds here and the array is always closed.
            if (none || url || contact || location) sb.append("]");

            return sb.toString();
        } else return "[]";

    }
}
