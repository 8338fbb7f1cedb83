/*
 * Edits the completed-tasks filter of one smart list. onCreate loads the list by the id extra and
 * holds its type and period as ready-made JSON key-value fragments. It then marks the chosen rows
 * with check images. Row taps in tasksPicked and datePicked replace a fragment and refresh the
 * checks. Leaving through the toolbar calls save, which compares the rebuilt fragment with the one
 * loaded and returns either RESULT_CANCELED or RESULT_OK with the edited filter JSON.
 */
package com.wellerix.todopro.ui.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.attributes.CompletedTaskBean;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.Constants;

public class CompletedTaskActivity extends BaseActivity {

    Toolbar toolbar;
    /**
     * Full filter JSON text of the smart list as loaded; save edits it by string replacement and
     * never parses it.
     */
    String jsonValue;
    /**
     * The completedTasks fragment as it was on entry; save uses it both to detect a change and as
     * the exact substring to replace.
     */
    String completedValue;
    /**
     * type and period hold fragments such as "type":"all", not bare values, and
     * showTasks/showPeriod test them with contains.
     */
    String type;
    String period;

    ImageView periodToday;
    ImageView periodYesterday;
    ImageView period2days;
    ImageView period3days;
    ImageView period1week;
    ImageView period2weeks;

    ImageView checkAll;
    ImageView checkActive;
    ImageView checkCompleted;
    LinearLayout completedPeriod;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_tasks);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(getString(R.string.include_completed_tasks));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        checkAll = (ImageView)findViewById(R.id.active_and_completed_check);
        checkActive = (ImageView)findViewById(R.id.active_only_check);
        checkCompleted = (ImageView)findViewById(R.id.completed_only_check);

        periodToday = (ImageView)findViewById(R.id.completed_today_check);
        periodYesterday = (ImageView)findViewById(R.id.completed_yesterday_check);
        period2days = (ImageView)findViewById(R.id.completed_2days_ago_check);
        period3days = (ImageView)findViewById(R.id.completed_3days_ago_check);
        period1week = (ImageView)findViewById(R.id.completed_1week_ago_check);
        period2weeks = (ImageView)findViewById(R.id.completed_2weeks_ago_check);
        completedPeriod = (LinearLayout)findViewById(R.id.layout_completed);

        // type:"all"
        // period:3days

        String id = this.getIntent().getStringExtra(Constants.EXTRA_LIST_ID);
        SmartList list = TodoList.Companion.getSmartList(id);

        jsonValue = list.jsonFilterString;

        // A list without a completed-task setting starts as all tasks with a 3days period.
        CompletedTaskBean completedTaskBean = list.completedTask();
        if(completedTaskBean!=null){
            type    =  "\"type\":\"" + completedTaskBean.getType() + "\"";
            period  =  "\"period\":\"" + completedTaskBean.getPeriod() + "\"";
        }
        else{
            type    =  "\"type\":\"all\"";
            period  =  "\"period\":\"3days\"";
        }

        // Example: type all and period 3days give
        // "completedTasks":{"type":"all","period":"3days"}; save builds its string the same way,
        // so equals can compare them.
        completedValue = "\"completedTasks\":{" + type + "," + period + "}";
        showTasks();
        showPeriod();
    }

    // Button that selects the back arrow, exit out of the activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // save runs before finish so that the result is set before the activity closes.
        save();
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides all three checks, then shows one; any type fragment that contains neither "all" nor
     * "active" counts as completed.
     */
    private void showTasks(){
        checkAll.setVisibility(View.GONE);
        checkActive.setVisibility(View.GONE);
        checkCompleted.setVisibility(View.GONE);

        if(type.contains("all")){
            checkAll.setVisibility(View.VISIBLE);
        }
        else if(type.contains("active")){
            checkActive.setVisibility(View.VISIBLE);
        }
        else{
            checkCompleted.setVisibility(View.VISIBLE);
        }
    }

    private void showPeriod(){
        // With type active the whole period section is hidden, but period keeps its value and save
        // still writes it.
        if (type.contains("active")){
            completedPeriod.setVisibility(View.GONE);
        }
        else {
            completedPeriod.setVisibility(View.VISIBLE);

            periodToday.setVisibility(View.GONE);
            periodYesterday.setVisibility(View.GONE);
            period2days.setVisibility(View.GONE);
            period3days.setVisibility(View.GONE);
            period1week.setVisibility(View.GONE);
            period2weeks.setVisibility(View.GONE);

            // "1day" is tested before "2days" and the rest. "none", which datePicked stores for
            // today, and any other unmatched value both fall through to the today check.
            if (period.contains("1day")) {
                periodYesterday.setVisibility(View.VISIBLE);
            } else if (period.contains("2days")) {
                period2days.setVisibility(View.VISIBLE);
            } else if (period.contains("3days")) {
                period3days.setVisibility(View.VISIBLE);
            } else if (period.contains("1week")) {
                period1week.setVisibility(View.VISIBLE);
            } else if (period.contains("2weeks")) {
                period2weeks.setVisibility(View.VISIBLE);
            } else {
                periodToday.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handler for the three task-type rows; a view with any other id leaves type unchanged. Each
     * case also calls showPeriod because switching to or from active shows or hides the period
     * section.
     */
    public void tasksPicked(View view){
        switch (view.getId()) {
            case R.id.active_and_completed:
                type = "\"type\":\"all\"";
                showTasks();
                showPeriod();
                break;
            case R.id.active_only:
                type = "\"type\":\"active\"";
                showTasks();
                showPeriod();
                break;
            case R.id.completed_only:
                type = "\"type\":\"completed\"";
                showTasks();
                showPeriod();
                break;
        }
    }

    /**
     * Only showPeriod needs refreshing here because the type checks do not depend on period.
     */
    public void datePicked(View view){
        switch (view.getId()) {
            case R.id.completed_today:
                // Today is stored as "none", which showPeriod maps back to the today check.
                period = "\"period\":\"none\"";
                showPeriod();
                break;
            case R.id.completed_yesterday:
                period = "\"period\":\"1day\"";
                showPeriod();
                break;
            case R.id.completed_2days_ago:
                period = "\"period\":\"2days\"";
                showPeriod();
                break;
            case R.id.completed_3days_ago:
                period = "\"period\":\"3days\"";
                showPeriod();
                break;
            case R.id.completed_1week_ago:
                period = "\"period\":\"1week\"";
                showPeriod();
                break;
            case R.id.completed_2weeks_ago:
                period = "\"period\":\"2weeks\"";
                showPeriod();
                break;
        }
    }

    public void save(){
        // Rebuilt in the same format as completedValue so an unchanged selection compares equal.
        String currentValue = "\"completedTasks\":{" + type + "," + period + "}";
        if(currentValue.equals(completedValue)){
            setResult(RESULT_CANCELED);
        }
        else {
            Intent data = new Intent();
            // With a change but a null jsonValue, no result is set here. Example: jsonValue
            // {"a":1,"completedTasks":{"type":"all","period":"3days"}} with 1week chosen becomes
            // the same text with "period":"1week".
            if (jsonValue != null) {
                // If completedValue does not appear verbatim in jsonValue, the new setting is
                // sent on its own; the caller takes only its completedTasks part.
                String newJsonValue = jsonValue.contains(completedValue) ? jsonValue.replace(completedValue, currentValue) : "{" + currentValue + "}";
                data.putExtra(Constants.EXTRA_COMPLETED_VALUE, newJsonValue);
                setResult(RESULT_OK, data);
            }
        }
    }
}
