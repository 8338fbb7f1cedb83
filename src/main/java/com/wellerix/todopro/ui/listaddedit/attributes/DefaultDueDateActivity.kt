package com.wellerix.todopro.ui.listaddedit.attributes

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.util.Constants

class DefaultDueDateActivity: BaseActivity(){

	/**
	 * This is null when no EXTRA_LIST_ID was passed, and saveAndExit uses that to choose between
	 * returning a result and changing the current list directly.
	 */
	internal var listId: String? = null

	/**
	 * Comes from the "CurrentDefaultDueDate" extra, or 0 if that extra is missing, and decides
	 * which check mark onCreate shows.
	 */
	internal var currentDue: Int = 0
	protected override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_due_date_default)
		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
		supportActionBar!!.title = getString(R.string.default_due_date)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)

		listId = intent.getStringExtra(Constants.EXTRA_LIST_ID)
		currentDue = intent.getIntExtra("CurrentDefaultDueDate", 0)
		// list ID is passed if we are modifying this list from add/edit screen

		val currentList = if (listId == null) {
			TodoApp.getCurrentList()
		} else {
			// EXTRA_IS_SMART_LIST is checked only for presence, not for its value, to choose
			// getSmartList over getList.
			if (intent.hasExtra(Constants.EXTRA_IS_SMART_LIST)) TodoList.getSmartList(intent.getStringExtra(Constants.EXTRA_LIST_ID)) else TodoList.getList(intent.getStringExtra(Constants.EXTRA_LIST_ID))
		}
		getDefaultDueDate()

		// Starting with none_check means that a currentDue matching none of the constants below
		// shows the None row as checked.
		var checkBox = findViewById<View>(R.id.none_check) as ImageView
		if (currentDue == TodoList.defaultDueDateNone) {
			checkBox = findViewById<View>(R.id.none_check) as ImageView
		} else if (currentDue == TodoList.defaultDueDateToday) {
			checkBox = findViewById<View>(R.id.today_check) as ImageView
		} else if (currentDue == TodoList.defaultDueDateTomorrow) {
			checkBox = findViewById<View>(R.id.tomorrow_check) as ImageView
		}  else if (currentDue == TodoList.defaultDueDateInTwoDays) {
			checkBox = findViewById<View>(R.id.in_2_days_check) as ImageView
		} else if (currentDue == TodoList.defaultDueDateInThreeDays) {
			checkBox = findViewById<View>(R.id.in_3_days_check) as ImageView
		} else if (currentDue == TodoList.defaultDueDateInFourDays) {
			checkBox = findViewById<View>(R.id.in_4_days_check) as ImageView
		} else if (currentDue == TodoList.defaultDueDateInFiveDays) {
			checkBox = findViewById<View>(R.id.in_5_days_check) as ImageView
		} else if (currentDue == TodoList.defaultDueDateInSixDays) {
			checkBox = findViewById<View>(R.id.in_6_days_check) as ImageView
		} else if (currentDue == TodoList.defaultDueDateInOneWeek) {
			checkBox = findViewById<View>(R.id.in_1_week_check) as ImageView
		} else if(currentDue == TodoList.defaultDueDateAppWide) {
			checkBox = findViewById<View>(R.id.app_default_check) as ImageView
		}
		// Only the chosen check mark is made visible; the others stay as the layout sets them.
		checkBox.visibility = View.VISIBLE
	}

	/**
	 * Reads the "wellerix.dueDate" preference, defaulting to 1, into the due_date_type label.
	 * There is no branch for defaultDueDateAppWide, so a value that matches no branch leaves the
	 * label unchanged.
	 */
	private fun getDefaultDueDate() {
		val defaultDue =  getPrefs().getInt("wellerix.dueDate", 1)
		if (defaultDue == TodoList.defaultDueDateNone) {
			(findViewById<View>(R.id.due_date_type) as TextView).text = getString(R.string.none)
		} else if (defaultDue == TodoList.defaultDueDateToday) {
			(findViewById<View>(R.id.due_date_type) as TextView).text = getString(R.string.today)
		} else if (defaultDue == TodoList.defaultDueDateTomorrow) {
			(findViewById<View>(R.id.due_date_type) as TextView).text = getString(R.string.tomorrow)
		} else if (defaultDue == TodoList.defaultDueDateInTwoDays) {
			(findViewById<View>(R.id.due_date_type) as TextView).text = getString(R.string.in_two_days)
		} else if (defaultDue == TodoList.defaultDueDateInThreeDays) {
			(findViewById<View>(R.id.due_date_type) as TextView).text = getString(R.string.in_three_days)
		} else if (defaultDue == TodoList.defaultDueDateInFourDays) {
			(findViewById<View>(R.id.due_date_type) as TextView).text = getString(R.string.in_four_days)
		} else if (defaultDue == TodoList.defaultDueDateInFiveDays) {
			(findViewById<View>(R.id.due_date_type) as TextView).text = getString(R.string.in_five_days)
		} else if (defaultDue == TodoList.defaultDueDateInSixDays) {
			(findViewById<View>(R.id.due_date_type) as TextView).text = getString(R.string.in_six_days)
		} else if (defaultDue == TodoList.defaultDueDateInOneWeek) {
			(findViewById<View>(R.id.due_date_type) as TextView).text = getString(R.string.in_one_week)
		}
	}


	/**
	 * Dispatches on the tapped view's id. An id not listed does nothing, and the screen stays
	 * open.
	 */
	fun itemPicked(v: View) {
		when (v.id) {
			R.id.app_default_due_date -> saveAndExit(TodoList.defaultDueDateAppWide) // app-wide default due date
			R.id.in_1_week -> saveAndExit(TodoList.defaultDueDateInOneWeek)
			R.id.in_2_days -> saveAndExit(TodoList.defaultDueDateInTwoDays)
			R.id.in_3_days -> saveAndExit(TodoList.defaultDueDateInThreeDays)
			R.id.in_4_days -> saveAndExit(TodoList.defaultDueDateInFourDays)
			R.id.in_5_days -> saveAndExit(TodoList.defaultDueDateInFiveDays)
			R.id.in_6_days -> saveAndExit(TodoList.defaultDueDateInSixDays)
			R.id.none -> saveAndExit(TodoList.defaultDueDateNone)
			R.id.today -> saveAndExit(TodoList.defaultDueDateToday)
			R.id.tomorrow -> saveAndExit(TodoList.defaultDueDateTomorrow)
		}
	}

	/**
	 * With a list id, the choice is returned to the caller under "DUE_DATE" with RESULT_OK.
	 * Without one, the current list is changed in place and no result is set, so the caller sees
	 * the default RESULT_CANCELED.
	 */
	private fun saveAndExit(dueDate: Int) {
		if (listId != null) {
			val result = Intent()
			result.putExtra("DUE_DATE", dueDate)
			setResult(AppCompatActivity.RESULT_OK, result)
		} else {
			TodoApp.getCurrentList().defaultDueDate = dueDate
		}
		finish()
	}
}
