/*
 * Lets the user choose how a date field is filtered and hands the choice back to the caller as a
 * JSON-style string in EXTRA_FILTER_DATA. Choosing no date or any date returns at once, while
 * "is", "before" and "after" open DateMatchActivity for a result and pass its filter string
 * straight back. The incoming "filterValueString" extra decides which indicator shows, and the
 * English title picks the translated toolbar heading.
 */
package com.wellerix.todopro.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.wellerix.todopro.R
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.ListIndicator
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick

class DateFilterTypeActivity: BaseActivity() {
    /**
     * The getter calls findViewById on every access, so it only works after setContentView has
     * run.
     */
    private val indicator_nodate: ListIndicator get() = findViewById(R.id.indicator_nodate)
    private val indicator_anydate: ListIndicator get() = findViewById(R.id.indicator_anydate)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_filter_type)

        if (intent.extras != null) {
            title = intent.getStringExtra(Constants.EXTRA_TITLE)
        }
        setOnClickListeners()

        // If this extra is missing, filterObj is null and Kotlin's nullable equals with ignoreCase
        // returns false for both checks, so neither indicator is changed.
        val filterObj = intent.getStringExtra("filterValueString")

        if (filterObj.equals("none", ignoreCase = true)) {
            indicator_nodate.mode = 4
            indicator_anydate.mode = 0
            indicator_nodate.visibility = View.VISIBLE
            indicator_anydate.visibility = View.GONE
        } else if (filterObj.equals("any", ignoreCase = true)) {
            indicator_nodate.mode = 0
            indicator_anydate.mode = 4
            indicator_anydate.visibility = View.VISIBLE
            indicator_nodate.visibility = View.GONE
        }

        val appToolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(appToolbar)

        var sectionHeader = ""


        // The title from EXTRA_TITLE is compared with English literals, so any other value leaves
        // sectionHeader empty and the toolbar title blank.
        if (title.equals("Due Date")) {
            sectionHeader = getString(R.string.due_date)
        } else if (title.equals("Completed Date")) {
            sectionHeader = getString(R.string.completed_date)
        } else if (title.equals("Modified Date")) {
            sectionHeader = getString(R.string.modified_date)
        } else if (title.equals("Start Date")) {
            sectionHeader = getString(R.string.start_date)
        } else if ("" == title) {
        }

        // supportActionBar is non-null here only because setSupportActionBar was called just
        // above; reversing that order would throw.
        supportActionBar!!.title = sectionHeader
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.RC_PICK_DATE) {
                // The filter string from DateMatchActivity is returned unchanged, and the non-null
                // assertion throws if RESULT_OK comes back with no data.
                setDate(filter = data!!.getStringExtra(Constants.EXTRA_FILTER_DATA))
            }
        }
    }

    private fun setOnClickListeners() {
        find<RelativeLayout>(R.id.noDate).onClick {
            setDate(type = "none")
        }

        find<RelativeLayout>(R.id.anyDate).onClick {
            setDate(type = "any")
        }

        find<LinearLayout>(R.id.exactDate).onClick {
            selectDate("is")
        }

        find<LinearLayout>(R.id.beforeDate).onClick {
            selectDate("before")
        }

        find<LinearLayout>(R.id.afterDate).onClick {
            selectDate("after")
        }
    }

    private fun selectDate(type: String) {
        // The period and date extras are blank, so DateMatchActivity starts with no earlier
        // values; only the match type and title carry information.
        startActivityForResult(intentFor<DateMatchActivity>(Constants.EXTRA_PERIOD to "",
                Constants.EXTRA_PERIOD_VALUE to "",
                Constants.EXTRA_PERIOD2 to "",
                Constants.EXTRA_PERIOD_VALUE2 to "",
                Constants.EXTRA_REAL_DATE to "",
                Constants.EXTRA_SCREEN to "",
                Constants.EXTRA_TYPE_RELATION to "",
                Constants.EXTRA_REAL_ENDDATE to "",
                Constants.EXTRA_EXCLUDED to "",
                Constants.EXTRA_TYPE to type,
                Constants.EXTRA_TITLE to title), Constants.RC_PICK_DATE)
    }

    /**
     * The default filter is built from type, so setDate(type = "none") returns {"type":"none"},
     * while an explicit filter skips that default entirely.
     */
    private fun setDate(type: String? = null, filter: String? = "{\"type\":\"" + type + "\"}") {
        // The launching intent is reused as the result, so the caller also gets back its original
        // extras beside the new filter.
        val intent = intent
        intent.putExtra(Constants.EXTRA_FILTER_DATA, filter)
        setResult(Activity.RESULT_OK, intent)
        this@DateFilterTypeActivity.finish()
    }
}
