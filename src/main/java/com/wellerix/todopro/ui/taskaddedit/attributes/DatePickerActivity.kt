/*
 * Shows a calendar for choosing one task date and returns the choice to the caller as an activity
 * result. onCreate reads the intent extras (current selection, due date, optional lower bound, and
 * completion or start mode), works out a min/max range and calls CalendarPickerView.init,
 * sometimes twice. A tap on a calendar day or on a quick-pick view goes through saveResult, which
 * packs the date with the caller's title and type and finishes. The mode flags and dueDate are set
 * in onCreate and read later by the click handlers.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.wellerix.todopro.R
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.util.APDate
import com.wellerix.todopro.util.Constants
import com.squareup.timessquare.CalendarCellDecorator
import com.squareup.timessquare.CalendarPickerView
import java.util.Arrays
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.MONTH
import java.util.Date

class DatePickerActivity : BaseActivity() {

    /**
     * Number of months added to the selected date to get the calendar's upper bound in normal
     * mode; onCreate sets it to 240.
     */
    var intMont: Int = 0
    /**
     * Null when the extra is missing, because `as? Boolean` gives null; the `!= false` checks in
     * onCreate treat null like true.
     */
    var isCompletDate: Boolean? = false
    var isStartDate: Boolean? = false
    /**
     * Starts as the current time and is replaced by EXTRA_DUE_DATE only in start-date mode;
     * viewToday compares against it.
     */
    var dueDate: Date? = Date()

    /**
     * Paints today's cell grey; onCreate sets other decorators on the calendar rather than this
     * one.
     */
    internal var calendarCellDecorator: CalendarCellDecorator = CalendarCellDecorator { cellView, date ->
        if (cellView.isToday) {
            cellView.setBackgroundColor(Color.GRAY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_picker)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.title = getString(R.string.title_activity_date_picker)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (intent.hasExtra(Constants.EXTRA_TITLE)) {
            toolbar.title = intent.getStringExtra(Constants.EXTRA_TITLE)
        }

        // Decides whether init marks the incoming date as selected or just scrolls to today.
        var prevDateSelected = false
        if (intent.getSerializableExtra(Constants.EXTRA_SELECTED_DATE) as? Date != null) {
            prevDateSelected = true
        }

        val nextMonthCal = Calendar.getInstance()
        val prevMonthCal = Calendar.getInstance()
        var nextMonthDate: Date
        var previousMonthDate: Date
        var selectedDate = intent.getSerializableExtra(Constants.EXTRA_SELECTED_DATE) as? Date

        if (selectedDate == null) {
            selectedDate = Date()
        }
        // 240 months is twenty years, so a date selected in March gives an upper bound in March
        // twenty years later.
        intMont = 240

        // Optional lower bound for the calendar
        val _date = intent.getSerializableExtra(Constants.EXTRA_START_DATE_FILL) as? Date

        // Picking a completion date: the quick picks are shown as disabled
        isCompletDate = intent.getSerializableExtra(Constants.EXTRA_ISCOMP_DATE) as? Boolean

        if (isCompletDate == true) {
            findViewById<TextView>(R.id.tv_tomorrow).setTextColor(Color.LTGRAY)
            findViewById<TextView>(R.id.tv_next_week).setTextColor(Color.LTGRAY)
        }

        // Picking a start date: the quick picks are shown as disabled
        isStartDate = intent.getSerializableExtra(Constants.EXTRA_ISSTART_DATE) as? Boolean

        if (isStartDate == true) {
            findViewById<TextView>(R.id.tv_tomorrow).setTextColor(Color.LTGRAY)
            findViewById<TextView>(R.id.tv_next_week).setTextColor(Color.LTGRAY)
        }

        val calendar = findViewById<CalendarPickerView>(R.id.calendar)
        calendar.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateSelected(date: Date) {
                saveResult(date)
            }

            override fun onDateUnselected(date: Date) {

            }
        })

        // Start-date mode ends the range at midnight of the day after the due date;
        // CalendarPickerView treats the max as exclusive, so the due date's own day is the last
        // one that can be picked.
        if (isStartDate != false) {

            if(intent.getSerializableExtra(Constants.EXTRA_DUE_DATE)as? Date != null){
            dueDate = intent.getSerializableExtra(Constants.EXTRA_DUE_DATE) as? Date}

            nextMonthCal.time = dueDate
            nextMonthCal.add(Calendar.DATE, 1)
            nextMonthCal.set(Calendar.HOUR_OF_DAY, 0)
            nextMonthCal.set(Calendar.MINUTE, 0)

        } else {
            nextMonthCal.time = selectedDate
            nextMonthCal.add(MONTH, intMont)
        }
        // Completion mode overrides the upper bound with this time tomorrow, so no day after today
        // can be chosen.
        if (isCompletDate != false) {
            nextMonthCal.time = Date()
            nextMonthCal.add(DATE, 1)
        }

        // The lower bound is one month before now at 23:59. If that is after the selected date, it
        // moves back to the selected date so the selection falls inside the range given to init.
        prevMonthCal.add(MONTH, -1)
        prevMonthCal.set(Calendar.HOUR_OF_DAY, 23)
        prevMonthCal.set(Calendar.MINUTE, 59)
        if (prevMonthCal.time.after(selectedDate)) {
            prevMonthCal.time = selectedDate
        }


        nextMonthDate = nextMonthCal.time
        previousMonthDate = prevMonthCal.time
        val today = Date()


        // The branch depends on APDate.comparateDates returning -1 for the selected date against
        // the upper bound.
        if (APDate.comparateDates(selectedDate, nextMonthDate) == -1) {
            // When the upper bound is in the future, the range is previous-month to upper bound.
            // Today is highlighted either way, and the incoming date is selected only if one was
            // passed.
            if (nextMonthCal.time.compareTo(Date()) > 0) {
                calendar.decorators = Arrays.asList<CalendarCellDecorator>(DateDecorator())
                if (prevDateSelected) {
                    calendar.init(previousMonthDate, nextMonthDate).withHighlightedDate(today).withSelectedDate(selectedDate)
                } else {
                    calendar.init(previousMonthDate, nextMonthDate).withHighlightedDate(today)
                    calendar.scrollToDate(today)
                }
            } else {
                calendar.decorators = Arrays.asList<CalendarCellDecorator>(DateDecorator())
                if (prevDateSelected) {
                    // This repeats the clamp done above in case prevMonthCal was left after the
                    // selection.
                    if (prevMonthCal.time.compareTo(selectedDate) > 0) {
                        prevMonthCal.time = selectedDate
                    }
                    calendar.init(prevMonthCal.time, nextMonthCal.time).withHighlightedDate(selectedDate).withSelectedDate(selectedDate)
                } else {
                    calendar.init(prevMonthCal.time, nextMonthCal.time).withHighlightedDate(today)
                    calendar.scrollToDate(today)
                }
            }

        } else {
            // Otherwise the initial selection is the day before the due date, for example a due
            // date on the 10th selects the 9th.
            val _dueDate = intent.getSerializableExtra(Constants.EXTRA_DUE_DATE) as? Date
            val dueDateCal = Calendar.getInstance()
            dueDateCal.time = _dueDate ?: dueDate
            dueDateCal.add(Calendar.DATE, -1)
            // If the lower bound lies in the future, the day after it is selected so the selection
            // stays within the range.
            if (prevMonthCal.time.compareTo(Date()) > 0) {
                val temp = Calendar.getInstance()
                temp.time = prevMonthCal.time
                temp.add(DATE, 1)
                calendar.decorators = Arrays.asList<CalendarCellDecorator>(DateDecoratorNoSele())
                calendar.init(prevMonthCal.time, nextMonthCal.time).withSelectedDate(temp.time).withHighlightedDate(temp.time)
            } else {
                // This pulls the lower bound back so the day before the due date is not below the
                // minimum.
                if (prevMonthCal.time.compareTo(dueDateCal.time) > 0) {
                    prevMonthCal.time = dueDateCal.time
                }
                calendar.decorators = Arrays.asList<CalendarCellDecorator>(DateDecoratorNoSele())
                calendar.init(prevMonthCal.time, nextMonthCal.time).withSelectedDate(dueDateCal.time).withHighlightedDate(dueDateCal.time)
            }

        }
        // A start-fill date calls init a second time, replacing the setup above. The range begins
        // at _date and _date is selected, unless the computed lower bound is in the future.
        if (_date != null) {
            if (prevMonthCal.time.compareTo(Date()) > 0) {
                val temp = Calendar.getInstance()
                temp.time = prevMonthCal.time
                temp.add(DATE, 1)
                calendar.decorators = Arrays.asList<CalendarCellDecorator>(DateDecoratorNoSele())
                calendar.init(prevMonthCal.time, nextMonthCal.time).withSelectedDate(temp.time).withHighlightedDate(temp.time)
            } else {
                val temp = Calendar.getInstance()
                temp.time = _date
                val temp2 = Calendar.getInstance()
                temp2.time = temp.time
                calendar.decorators = Arrays.asList<CalendarCellDecorator>(DateDecoratorNoSele())
                calendar.init(temp.time, nextMonthCal.time).withSelectedDate(temp2.time).withHighlightedDate(temp2.time)
            }

        }

        calendar.setOnInvalidDateSelectedListener(DefaultOnInvalidDateSelectedListener())
    }


    inner class DefaultOnInvalidDateSelectedListener : CalendarPickerView.OnInvalidDateSelectedListener {
        override fun onInvalidDateSelected(date: Date) {
            val errorMessage = resources
                    .getString(R.string.invalid_date, "", "")

        }
    }

    /**
     * Every date pick ends here. The result carries the date plus the caller's title and type so
     * the caller can tell which field it belongs to, and then the activity finishes.
     */
    private fun saveResult(date: Date) {
        val i = Intent()
        i.putExtra(Constants.EXTRA_SELECTED_DATE, date)
        if (intent.hasExtra(Constants.EXTRA_TITLE)) {
            i.putExtra("title", intent.getStringExtra(Constants.EXTRA_TITLE))
        }
        i.putExtra(Constants.EXTRA_TYPE, intent.getStringExtra(Constants.EXTRA_TYPE))

        setResult(Activity.RESULT_OK, i)
        finish()

        // This reads the plain "title" extra, not EXTRA_TITLE. For the default-due-date screen,
        // the chosen time in milliseconds is also stored per list under "defaultDateFor" plus the
        // listId.
        val title = intent.getStringExtra("title")
        if (title == "Default due date") {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            val listId = intent.getStringExtra("listId")

            sharedPreferences.edit().putLong("defaultDateFor$listId", date.time).apply()
        }
    }

    /**
     * Returns RESULT_OK without EXTRA_SELECTED_DATE, so the caller receives no date for this
     * field.
     */
    fun viewNone(v: View) {
        val i = Intent()
        if (intent.hasExtra(Constants.EXTRA_TITLE)) {
            i.putExtra("title", intent.getStringExtra(Constants.EXTRA_TITLE))
        }
        i.putExtra(Constants.EXTRA_TYPE, intent.getStringExtra(Constants.EXTRA_TYPE))

        setResult(Activity.RESULT_OK, i)
        finish()
    }

    /**
     * Today is normalised to midnight, so the returned date has no time of day.
     */
    fun viewToday(v: View) {
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)

        // In start-date mode, a due date earlier than today's midnight makes today invalid. The
        // dialog is shown and the activity stays open with no result.
        if (isStartDate!!) {
            if (dueDate!!.before(cal.time)) {
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setTitle(R.string.incorrect_start_date_msg)
                        .setNegativeButton("Ok") { di, id -> di.cancel() }
                alertDialogBuilder.create().show()
                return
            }
        }

        val finalDateToToday = cal.time
        this.saveResult(finalDateToToday)
    }

    /**
     * This adds one day to the current moment, so the result keeps the current time of day. It
     * does nothing in completion or start mode, matching the greyed text set in onCreate.
     */
    fun viewTomorrow(v: View) {
        // Quick pick only applies when neither a completion nor a start date is edited
        if (isCompletDate == false && isStartDate == false) {
            val date = Date()
            val cal = Calendar.getInstance()
            cal.time = date
            cal.add(Calendar.DATE, 1)
            val finalDateToTomorrow = cal.time
            this.saveResult(finalDateToTomorrow)
        }
    }

    /**
     * Same as viewTomorrow but seven days ahead. A null flag fails the `== false` test, so nothing
     * is returned.
     */
    fun viewNextWeek(v: View) {
        // Quick pick only applies when neither a completion nor a start date is edited
        if (isCompletDate == false && isStartDate == false) {
            val date = Date()
            val cal = Calendar.getInstance()
            cal.time = date
            cal.add(Calendar.DATE, 7)
            val finalDateToNextWeek = cal.time
            this.saveResult(finalDateToNextWeek)

        }
        if (isStartDate == true) {

        }
    }


}
