/*
 * Offers two ways to create a smart list: tapping a suggestion row or opening the full editor. A
 * suggestion's label picks a preset filter, icon and colour, and the list is built and stored in a
 * background task before the screen closes on the UI thread. The custom button starts
 * ListSmartEditActivity for a result, and a RESULT_OK return closes this screen as well.
 */
package com.wellerix.todopro.ui.listaddedit.smart

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.wellerix.todopro.R
import com.wellerix.todopro.data.local.ListSqlRepository
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.util.Constants
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onClick
import org.jetbrains.anko.uiThread

class ListSmartCategoryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_smart_list)

        val mCreateCustomSmartList: Button  = findViewById<Button>(R.id.custom_list_button)
        mCreateCustomSmartList.onClick { createCustomList() }

        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        // This must come before supportActionBar is read below, or supportActionBar is null and
        // the !! throws.
        this.setSupportActionBar(toolbar)

        // Enable the Up button
        supportActionBar!!.setTitle(getString(R.string.new_smart_list))
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
    }

    fun suggestionClicked(v: View) {
        // Expects a LinearLayout whose first child is the TextView holding the label; any other
        // view shape throws ClassCastException.
        val container = (v as LinearLayout)
        val textView = container.getChildAt(0) as TextView
        val text = textView.text.toString()
        doAsync() {
            val list = SmartList()
            // Every suggestion starts with sort type and default due date at -1, and no branch
            // below changes them.
            list.sortType = -1
            list.defaultDueDate = -1
            list.iconName = "menu-custom-smart-list"

            // Labels are compared with localized strings, so matching follows the current locale;
            // unmatched text is still saved, with the custom icon and no preset colour or filter.
            if (text == getString(R.string.focus)) {
                list.iconName = "menu-focus"
                list.color = "239, 108, 0"
                list.useTaskStartDates = true
                list.jsonFilterString = Constants.LIST_FILTER_FOCUS
            } else if (text == getString(R.string.important)) {
                list.iconName = "menu-important"
                list.color = "255, 238, 88"
                list.useTaskStartDates = true
                list.jsonFilterString = Constants.LIST_FILTER_IMPORTANT
            } else if (text == getString(R.string.someday)) {
                list.iconName = "menu-someday"
                list.color = "158, 158, 158"
                list.useTaskStartDates = true
                list.jsonFilterString = Constants.LIST_FILTER_SOMEDAY
            } else if (text == getString(R.string.assigned_to_you)) {
                list.useTaskStartDates = true
                list.jsonFilterString = Constants.LIST_FILTER_MY
            } else if (text == getString(R.string.next_seven_days)) {
                list.useTaskStartDates = true
                list.jsonFilterString = Constants.LIST_FILTER_WEEK
            } else if(text == getString(R.string.today)) {
                list.useTaskStartDates = true
                list.jsonFilterString = Constants.LIST_FILTER_TODAY
            } else if (text == getString(R.string.overdue)) {
                list.useTaskStartDates = true
                list.jsonFilterString = Constants.LIST_FILTER_OVERDUE
            } else if (text == getString(R.string.projects)) {
                list.useTaskStartDates = true
                list.jsonFilterString = Constants.LIST_FILTER_PROJECTS
            } else if (text == getString(R.string.recently_modified)) {
                list.useTaskStartDates = true
                list.jsonFilterString = Constants.LIST_FILTER_RECENTLY_MODIFIED
            }
            list.name = text
            // True for every list, whatever branch ran.
            list.useTaskStartDates = true
            list.showListNames = true
            // Places the list after the existing smart lists: a count of 4 gives sortOrder 5.
            list.sortOrder = TodoList.smartListCount() + 1
            list.pushToServer = true
            val presenter: ListSqlRepository = ListSqlRepository()
            presenter.add(list)
            // Runs only after add returns, so the screen closes once the list is stored.
            uiThread(){
              finish()
            }
        }
    }

    fun createCustomList() {
        val intent = Intent(this, ListSmartEditActivity::class.java)
        // onActivityResult does not check request code 1, so any RESULT_OK result finishes this
        // screen.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
