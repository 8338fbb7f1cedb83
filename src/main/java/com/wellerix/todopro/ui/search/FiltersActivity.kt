/*
 * Lets the user choose one more criterion for a task search filter and returns it as a one-key
 * JSON string. onCreate reads the existing filter from the "jsonFilter" extra and greys out and
 * disables each criterion row already used in its "filterGroups". The click handlers either finish
 * at once with a fixed JSON value (priority, starred), or open a picker screen with the shared
 * REQUEST_PICK_FILTER code. For those picker screens, onActivityResult builds the key from the
 * returned title and wraps the returned data. Every result is placed on the launching intent under
 * "filterKeyValue" before finishing.
 */
package com.wellerix.todopro.ui.search

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.wellerix.todopro.R
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.ui.taskaddedit.attributes.AssignedToActivity
import com.wellerix.todopro.util.Constants
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class FiltersActivity : BaseActivity() {


    /**
     * Raw JSON of the filter being edited; it stays empty when no "jsonFilter" extra arrives, and
     * then no rows are greyed out.
     */
    private var extra_filter = ""
    private val REQUEST_CODE_ASSIGN = 13

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.filters_activity)

        val tv_duedate = findViewById<TextView>(R.id.tv_duedate)
        val ll_duedate = findViewById<LinearLayout>(R.id.ll_duedate)

        val tv_completedDate = findViewById<TextView>(R.id.tv_completedDate)
        val ll_completedDate = findViewById<LinearLayout>(R.id.ll_completedDate)

        val tv_modifiedDate = findViewById<TextView>(R.id.tv_modifiedDate)
        val ll_modifiedDate = findViewById<LinearLayout>(R.id.ll_modifiedDate)

        val tv_startDate = findViewById<TextView>(R.id.tv_startDate)
        val ll_startDate = findViewById<LinearLayout>(R.id.ll_startDate)


        val tv_tasktype = findViewById<TextView>(R.id.tv_tasktype)
        val ll_tasktype = findViewById<LinearLayout>(R.id.ll_tasktype)


        val ll_starred = findViewById<LinearLayout>(R.id.ll_starred)
        val tv_starred = findViewById<TextView>(R.id.tv_starred)

        val ll_priority = findViewById<LinearLayout>(R.id.ll_priority)
        val tv_priority = findViewById<TextView>(R.id.tv_priority)

        if (intent.extras != null) {
            extra_filter = intent.getStringExtra("jsonFilter") ?: ""

        }

        if (extra_filter.isNotEmpty()) {

            // Gson throws on malformed JSON here, and the cast to JsonObject requires the top
            // level to be an object.
            val jsonObject: JsonObject = Gson().fromJson(extra_filter, JsonObject::class.java)
            // A filter without filterGroups has no filter types in use, so nothing is greyed out.
            val jsonArray: JsonArray = if (jsonObject.has("filterGroups")) jsonObject.get("filterGroups").asJsonArray else JsonArray()
            // Grey out and disable the filter types already used in the filter groups
            for (item in jsonArray) {
                // Matching is a substring test on each group's serialized JSON, so the text can
                // appear as a key or inside a value. One group can disable several rows:
                // {"dueDate":{},"starred":true} greys both the due date and starred rows.
                if (item.toString().contains("dueDate")) {
                    Log.i("", "")
                    // Disabling means light grey text plus a row that can no longer take focus or
                    // clicks, so its handler cannot start again.
                    tv_duedate.setTextColor(Color.LTGRAY)
                    ll_duedate.setFocusable(false)
                    ll_duedate.setClickable(false)
                }
                if (item.toString().contains("completedDate")) {
                    tv_completedDate.setTextColor(Color.LTGRAY)
                    ll_completedDate.setFocusable(false)
                    ll_completedDate.setClickable(false)
                }
                if (item.toString().contains("modifiedDate")) {
                    tv_modifiedDate.setTextColor(Color.LTGRAY)
                    ll_modifiedDate.setFocusable(false)
                    ll_modifiedDate.setClickable(false)
                }
                if (item.toString().contains("startDate")) {
                    tv_startDate.setTextColor(Color.LTGRAY)
                    ll_startDate.setFocusable(false)
                    ll_startDate.setClickable(false)
                }
                if (item.toString().contains("starred")) {
                    tv_starred.setTextColor(Color.LTGRAY)
                    ll_starred.setFocusable(false)
                    ll_starred.setClickable(false)
                }


                if (item.toString().contains("priority")) {
                    tv_priority.setTextColor(Color.LTGRAY)
                    ll_priority.setFocusable(false)
                    ll_priority.setClickable(false)
                }

                if (item.toString().contains("taskType")) {
                    tv_tasktype.setTextColor(Color.LTGRAY)
                    ll_tasktype.setFocusable(false)
                    ll_tasktype.setClickable(false)
                }

                if (item.toString().contains("tags")) {
                    findViewById<TextView>(R.id.tv_tags).setTextColor(Color.LTGRAY)
                    findViewById<LinearLayout>(R.id.ll_tags).setFocusable(false)
                    findViewById<LinearLayout>(R.id.ll_tags).setClickable(false)
                }

                if (item.toString().contains("actionType")) {
                    findViewById<TextView>(R.id.tv_task_action).setTextColor(Color.LTGRAY)
                    findViewById<LinearLayout>(R.id.ll_task_action).setFocusable(false)
                    findViewById<LinearLayout>(R.id.ll_task_action).setClickable(false)
                }

                // Both strings must occur in the same group's text, and a single group containing
                // "searchTerms", "name" and "note" greys out both the name row and the note row.
                if (item.toString().contains("searchTerms")  &&
                    item.toString().contains("name")
                ) {
                    findViewById<TextView>(R.id.tv_taskname).setTextColor(Color.LTGRAY)
                    findViewById<LinearLayout>(R.id.ll_taskname).setFocusable(false)
                    findViewById<LinearLayout>(R.id.ll_taskname).setClickable(false)
                }

                if (item.toString().contains("searchTerms")  &&
                    item.toString().contains("note")
                ){

                    findViewById<TextView>(R.id.tv_tasknote).setTextColor(Color.LTGRAY)
                    findViewById<LinearLayout>(R.id.ll_tasknote).setFocusable(false)
                    findViewById<LinearLayout>(R.id.ll_tasknote).setClickable(false)
                }
            }
        }


        /**
         * Initialize the Toolbar
         */
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar must become the support action bar before the calls below, otherwise
        // supportActionBar is null and the !! throws.
        setSupportActionBar(toolbar)

        supportActionBar!!.setTitle(getString(R.string.label_filters))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful pick from a sub-screen is handled; a cancelled pick leaves this screen
        // open for another choice.
        if (requestCode == REQUEST_PICK_FILTER && resultCode == Activity.RESULT_OK) {

            val filterData: String? = data!!.getStringExtra(Constants.EXTRA_FILTER_DATA)
            var title: String? = data!!.getStringExtra(Constants.EXTRA_TITLE)
            // Turns the returned title into the JSON key: "Due Date" becomes "DueDate" and then
            // "dueDate", giving {"dueDate": <filterData>}. These keys match the substrings tested
            // in onCreate. A null title throws at the !!, and an empty title throws at title[0].
            title = title!!.replace(" ", "")
            val firstLetter = title[0].toString()
            val rest = title.substring(1, title.length)

            title = firstLetter.lowercase() + rest

            // filterData is concatenated as-is, so it must already be valid JSON; a null value
            // becomes the text null.
            val filterKeyValue = "{\"" + title + "\": " +filterData + "}"
            // The result rides on the intent that started this activity, so it still carries
            // extras such as "jsonFilter" alongside "filterKeyValue".
            val intent = intent.putExtra("filterKeyValue", filterKeyValue)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    companion object {
        /**
         * All sub-screens share this code, so results are told apart only by the title they
         * return, not by request code.
         */
        val REQUEST_PICK_FILTER = 125
    }


    /**
     * The four date handlers open the same DateFilterTypeActivity and differ only in the title
     * sent, which onActivityResult later turns into the key.
     */
    fun dueDate(v: View) {
        val intent = Intent(this, DateFilterTypeActivity::class.java)
        intent.putExtra(Constants.EXTRA_TITLE, "Due Date")
        startActivityForResult(intent, REQUEST_PICK_FILTER)
    }


    fun completedDate(v: View) {
        val intent = Intent(this, DateFilterTypeActivity::class.java)
        intent.putExtra(Constants.EXTRA_TITLE, "Completed Date")
        startActivityForResult(intent, REQUEST_PICK_FILTER)
    }


    fun modifiedDate(v: View) {
        val intent = Intent(this, DateFilterTypeActivity::class.java)
        intent.putExtra(Constants.EXTRA_TITLE, "Modified Date")
        startActivityForResult(intent, REQUEST_PICK_FILTER)
    }


    fun startDate(v: View) {
        val intent = Intent(this, DateFilterTypeActivity::class.java)
        intent.putExtra(Constants.EXTRA_TITLE, "Start Date")
        startActivityForResult(intent, REQUEST_PICK_FILTER)
    }


    /**
     * Needs no sub-screen: the fixed value {"priority": ["none"]} is returned and this screen
     * closes straight away.
     */
    fun priority(v: View) {
        val priorityFilter = "{\"priority\": [\"none\"]}"
        val intent = getIntent().putExtra("filterKeyValue", priorityFilter)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Likewise returns {"starred": true} at once, without a picker.
     */
    fun starred(v: View) {
        val starredFilter = "{\"starred\": true}"
        val intent = getIntent().putExtra("filterKeyValue", starredFilter)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    /**
     * The title comes from a string resource, so the resulting key follows that resource's text; a
     * text of "Tags" would yield the key "tags".
     */
    fun tags(v: View) {
        val intent = Intent(this, TagsFilterActivity::class.java)
        intent.putExtra(Constants.EXTRA_TITLE, getString(R.string.tags))
        startActivityForResult(intent, REQUEST_PICK_FILTER)
    }


    fun taskName(v: View) {
        val intent = Intent(this, TaskNameFilterActivity::class.java)
        intent.putExtra(Constants.EXTRA_TITLE, getString(R.string.task_name_upper))
        startActivityForResult(intent, REQUEST_PICK_FILTER)
    }


    fun note(v: View) {
        val intent = Intent(this, TaskNoteFilterActivity::class.java)
        intent.putExtra(Constants.EXTRA_TITLE, getString(R.string.label_note_name))
        startActivityForResult(intent, REQUEST_PICK_FILTER)
    }

    /**
     * No title extra is sent, so the key is built entirely from whatever title TypeFilterActivity
     * returns.
     */
    fun taskType(v: View) {
        val intent = Intent(this, TypeFilterActivity::class.java)
        startActivityForResult(intent, REQUEST_PICK_FILTER)
    }


    fun taskAction(v: View) {
        val intent = Intent(this, TagsActionActivity::class.java)
        intent.putExtra(Constants.EXTRA_TITLE, getString(R.string.task_filter))
        startActivityForResult(intent, REQUEST_PICK_FILTER)
    }


    /**
     * Starts the assignee picker with empty name and ID extras; its result passes through the same
     * title-to-key path in onActivityResult.
     */
    fun assignedTo(v: View) {
        val intent = Intent(this, AssignedToActivity::class.java)
        intent.putExtra("userName", "")
        intent.putExtra("userID", "")
        intent.putExtra(Constants.EXTRA_TITLE, getString(R.string.label_user_assigment))
        startActivityForResult(intent, REQUEST_PICK_FILTER)
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // Applies the slide transition right after each plain startActivity launch made from this
        // activity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }

}
