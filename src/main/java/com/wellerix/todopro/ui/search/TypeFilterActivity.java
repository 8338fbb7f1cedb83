/*
 * Lets the user choose which task types a filter covers (normal, project, checklist) and returns
 * the choice as a JSON array of strings. onCreate sets the three flags from the
 * "filterValueString" extra and shows a tinted check icon for each selected type. onClick toggles
 * flags and icons together. The fab serializes the flags with setType and returns them under
 * Constants.EXTRA_FILTER_DATA with "taskType" as the title extra. The click rules keep at least
 * one type selected, falling back to normal when the last other type is cleared.
 */
package com.wellerix.todopro.ui.search;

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

public class TypeFilterActivity extends BaseActivity implements View.OnClickListener {
    String title = null;
    Toolbar toolbar;
    FloatingActionButton fab;
    RelativeLayout normalTaskLayout;
    RelativeLayout projectLayout;
    RelativeLayout checklistLayout;
    ImageView normalTaskCheckBox;
    ImageView projectCheckBox;
    ImageView checklistCheckBox;
    /**
     * These flags alone decide what setType writes; the icons only mirror them.
     */
    boolean normal = false;
    boolean project = false;
    boolean checklist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_type_filter_activity);
        String filterValueString = getIntent().getStringExtra("filterValueString");
        if (filterValueString != null) {
            // A flag is set when the lowercased extra contains the lowercased string resource for
            // that type. Types not found stay false.
            if (filterValueString.toLowerCase().contains(getString(R.string.project).toLowerCase())) {
                project = true;
            }
            if (filterValueString.toLowerCase().contains(getString(R.string.checklist).toLowerCase())) {
                checklist = true;
            }
            if (filterValueString.toLowerCase().contains(getString(R.string.normal).toLowerCase())) {
                normal = true;
            }
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from a string resource, not from the intent's title extra.
        title = getResources().getString(R.string.task_filter);
        setTitle(title);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        normalTaskLayout = findViewById(R.id.normal_type);
        normalTaskLayout.setOnClickListener(this);
        projectLayout = findViewById(R.id.project);
        projectLayout.setOnClickListener(this);
        checklistLayout = findViewById(R.id.checklist);
        checklistLayout.setOnClickListener(this);
        normalTaskCheckBox = findViewById(R.id.normal_type_check);
        if (normal) {
            normalTaskCheckBox.setVisibility(View.VISIBLE);
            normalTaskCheckBox.setColorFilter(ContextCompat.getColor(TypeFilterActivity.this, R.color.blue_task));
        }
        projectCheckBox = findViewById(R.id.project_check);
        if (project) {
            projectCheckBox.setVisibility(View.VISIBLE);
            projectCheckBox.setColorFilter(ContextCompat.getColor(TypeFilterActivity.this, R.color.blue_task));
        }
        checklistCheckBox = findViewById(R.id.checklist_check);
        if (checklist) {
            checklistCheckBox.setVisibility(View.VISIBLE);
            checklistCheckBox.setColorFilter(ContextCompat.getColor(TypeFilterActivity.this, R.color.blue_task));
        }
        // At least one type always stays selected
        if (!normal && !project && !checklist) {
            // With no extra, or none of the three labels found, normal becomes the single
            // selection.
            normal = true;
            normalTaskCheckBox.setVisibility(View.VISIBLE);
            normalTaskCheckBox.setColorFilter(ContextCompat.getColor(TypeFilterActivity.this, R.color.blue_task));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                String value = setType();
                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRA_FILTER_DATA, value);
                intent.putExtra(Constants.EXTRA_TITLE, "taskType");
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.normal_type:
                // Normal toggles only while another type is selected, so tapping it as the sole
                // choice does nothing.
                if (project || checklist) {
                    if (normal) {
                        normal = false;
                        normalTaskCheckBox.setVisibility(View.GONE);
                    } else {
                        normal = true;
                        normalTaskCheckBox.setVisibility(View.VISIBLE);
                        normalTaskCheckBox.setColorFilter(ContextCompat.getColor(TypeFilterActivity.this, R.color.blue_task));
                    }
                }
                break;

            case R.id.project:
                if (project) {
                    project = false;
                    projectCheckBox.setVisibility(View.GONE);
                    // Clearing project while checklist is also off turns normal back on, so the
                    // selection is never empty.
                    if (!checklist && !normal) {
                        normal = true;
                        normalTaskCheckBox.setVisibility(View.VISIBLE);
                        normalTaskCheckBox.setColorFilter(ContextCompat.getColor(TypeFilterActivity.this, R.color.blue_task));
                    }
                } else {
                    project = true;
                    projectCheckBox.setVisibility(View.VISIBLE);
                    projectCheckBox.setColorFilter(ContextCompat.getColor(TypeFilterActivity.this, R.color.blue_task));
                }
                break;

            case R.id.checklist:
                if (checklist) {
                    checklist = false;
                    checklistCheckBox.setVisibility(View.GONE);
                    // Clearing checklist uses the same fallback: if project is off too, normal is
                    // reselected.
                    if (!project && !normal) {
                        normal = true;
                        normalTaskCheckBox.setVisibility(View.VISIBLE);
                        normalTaskCheckBox.setColorFilter(ContextCompat.getColor(TypeFilterActivity.this, R.color.blue_task));
                    }
                } else {
                    checklist = true;
                    checklistCheckBox.setVisibility(View.VISIBLE);
                    checklistCheckBox.setColorFilter(ContextCompat.getColor(TypeFilterActivity.this, R.color.blue_task));
                }
                break;
        }
    }

    @Override
    public String getLoggerTag() {
        return null;
    }

    /**
     * Writes the selected types in the fixed order normal, project, checklist. Whichever comes
     * first opens the array, detected by the builder still being empty. For example, project and
     * checklist selected give ["project","checklist"].
     */
    private String setType() {
        StringBuilder sb = new StringBuilder();

        // With no type selected the result is an empty array.
        if (!normal && !project && !checklist) {
            return "[]";
        } else {
            if (normal) {
                sb.append("[");
                sb.append("\"normal\"");
            }

            if (project) {
                if (sb.length() > 0) {
                    sb.append(",");
                } else {
                    sb.append("[");
                }
                sb.append("\"project\"");
            }

            if (checklist) {
                if (sb.length() > 0) {
                    sb.append(",");
                } else {
                    sb.append("[");
                }
                sb.append("\"checklist\"");
            }

            // Closes the array when any flag is set, which always holds on this branch.
            if (!(normal || project || checklist)) {
            } else {
                sb.append("]");
            }
        }
        return sb.toString();
    }
}
