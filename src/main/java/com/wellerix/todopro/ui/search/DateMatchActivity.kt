/*
 * Lets the user build one date condition for a search filter and returns it as a JSON string in
 * the result Intent. The condition is either an exact date or date range, or a range relative to
 * now made of a period and an offset. onCreate reads the incoming extras, registers on the event
 * bus, wires the click listeners and fills both labels. Exact dates come back through onDateSet
 * from a DatePickerDialog. Relative choices arrive as DateRelativeEvent in getDateRelativeValues.
 * mIsEndDate decides which slot, start or end, each callback writes. mSelectedRelation is also
 * stored in prefs and read back through getCurrentRelation, and save() assembles the JSON and
 * finishes.
 */
package com.wellerix.todopro.ui.search

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.ui.settings.ToggleSwitch
import com.wellerix.todopro.util.APDate
import com.wellerix.todopro.util.APString
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.Utils
import com.wellerix.todopro.util.event.DateRelativeEvent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.otto.Subscribe
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.onClick
import org.jetbrains.anko.selector

class DateMatchActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {

    /**
     * Offset count for the start of a relative condition, taken from the intent and later replaced
     * by bus events; a negative value means before now.
     */
    private var extra_period_value = 0
    private var extra_period_value2 = 0
    /**
     * Storage format for mSelectedDate and mSelectedEndDate, so every parse of those fields must
     * use the same pattern; mFormatFull2 has an identical pattern and is used for the incoming
     * extras.
     */
    private val mFormatFull = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    private val mFormatFull2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    /**
     * Display format for the labels: a short weekday, month name and day, spelled per the device
     * locale.
     */
    private val mFormatSimple = SimpleDateFormat("EE MMM d", Locale.getDefault())
    /**
     * Selects the slot that onDateSet, showDateExact and getDateRelativeValues read or write:
     * false is the start label, true is the end label.
     */
    private var mIsEndDate = false
    private var mIsRange = false
    /**
     * Property initializers run in declaration order, so mFormatFull must stay declared above
     * these two lines or getDefaultDate would see it uninitialised.
     */
    private var mSelectedDate = getDefaultDate()
    private var mSelectedEndDate = getDefaultDateTomorrow()
    private var extra_type = ""
    private var extra_screen = ""
    private var extra_real_date = ""
    private var extra_real_enddate = ""
    private var extra_period = ""
    private var extra_period2 = ""
    private var extra_period_string_value = ""

    /**
     * mKeys and mValues are parallel arrays: index i of the relative selector picks mKeys[i] as
     * the filter template and mValues[i] as the label text.
     */
    private val mKeys: Array<String> by lazy { resources.getStringArray(R.array.dates_relative_keys) }
    private val mValues: Array<String> by lazy { resources.getStringArray(R.array.dates_relative_values) }
    /**
     * Condition type passed in by the caller, read once on first use; it drives label prefixes and
     * the relative filter template in save().
     */
    private val mType: String? by lazy { intent.getStringExtra(Constants.EXTRA_TYPE) }
    /**
     * Relative filter template or JSON; save() formats it with mType when no range is on, and
     * falls back to mKeys[0] when it is empty.
     */
    private var mSelectedFilter = ""
    /**
     * EXACT or RELATIVE; decides which picker opens, how labels reset and which JSON shape save()
     * writes.
     */
    private var mSelectedRelation = Constants.EXACT
    /**
     * mperiod, mstart, mperiodEnd and mend are the parts save() assembles into intervalRangeStart
     * and intervalRangeEnd for a relative range.
     */
    private var mperiod = ""
    private var mstart = 0
    private var mperiodEnd = ""
    private var mend = 0
    private var exclusion = ""
    private var relation = ""

    /**
     * Indexed 1-based by the key and value of a DateRelativeEvent in getDateRelativeValues.
     */
    private val mKeysDate:Array<String> by lazy { resources.getStringArray(R.array.datess_relative) }
    private val mValuesDate: Array<String> by lazy { resources.getStringArray(R.array.dates_relative_values_new) }

    /**
     * Swaps a repeat-interval label for its singular unit word; for example, 3 with the
     * every-x-weeks string gives "3 " + label_week + " " + label_from_now. Any other period text
     * is used unchanged.
     */
    fun getFechas(extra_period_value2: Int, extra_period2: String): String {
        val fecha: String

        if (extra_period2 == this.getString(R.string.repeat_advanced_every_x_days)) {
            fecha = extra_period_value2.toString() + " " + this.getString(R.string.label_day) + " " + this.getString(R.string.label_from_now)
        } else if (extra_period2 == this.getString(R.string.repeat_advanced_every_x_weeks)) {
            fecha = extra_period_value2.toString() + " " + this.getString(R.string.label_week) + " " + this.getString(R.string.label_from_now)
        } else if (extra_period2 == this.getString(R.string.repeat_advanced_every_x_months)) {
            fecha = extra_period_value2.toString() + " " + this.getString(R.string.label_month) + " " + this.getString(R.string.label_from_now)
        } else if (extra_period2 == this.getString(R.string.repeat_advanced_every_x_years)) {
            fecha = extra_period_value2.toString() + " " + this.getString(R.string.label_year) + " " + this.getString(R.string.label_from_now)
        } else {
            fecha = extra_period_value2.toString() + " " + extra_period2 + " " + this.getString(R.string.label_from_now)
        }

        return fecha
    }

    @SuppressWarnings("deprecation")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_match)

        val toolbar = findViewById(R.id.toolbar) as Toolbar

        // An English title from the intent is mapped to its localized string; any title outside
        // the four known ones ends up as an empty toolbar title.
        if (intent.extras != null) {
            title = intent.getStringExtra(Constants.EXTRA_TITLE)
        }
        setSupportActionBar(toolbar)
        val title = when {
            title == "Due Date" -> getString(R.string.due_date)
            title == "Completed Date" ->getString(R.string.completed_date)
            title == "Modified Date" -> getString(R.string.modified_date)
            title == "Start Date" -> getString(R.string.start_date)
            "" == title -> ""
            else -> ""
        }
        supportActionBar!!.title = title
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        // Every step from here on runs inside one try, so a parse failure on a malformed date
        // extra ends the setup early.
        try {
            extra_type = intent.getStringExtra(Constants.EXTRA_TYPE) ?: ""
            extra_screen = intent.getStringExtra(Constants.EXTRA_SCREEN) ?: ""
            extra_real_date = intent.getStringExtra(Constants.EXTRA_REAL_DATE) ?: ""
            extra_real_enddate = intent.getStringExtra(Constants.EXTRA_REAL_ENDDATE) ?: ""

            extra_period = intent.getStringExtra(Constants.EXTRA_PERIOD) ?: ""
            extra_period_value = intent.getIntExtra(Constants.EXTRA_PERIOD_VALUE, 0)
            extra_period2 = intent.getStringExtra(Constants.EXTRA_PERIOD2) ?: ""
            extra_period_value2 = intent.getIntExtra(Constants.EXTRA_PERIOD_VALUE2, 0)

            exclusion = intent.getStringExtra(Constants.EXTRA_EXCLUDED) ?: ""
            relation = intent.getStringExtra(Constants.EXTRA_TYPE_RELATION) ?: ""

            // Paired with the unregister in onStop.
            TodoApp.getBus().register(this)
            setOnClickListeners()

            // Calling showDateExact for each slot fills both labels with today and tomorrow. The
            // second call leaves mIsEndDate true until dateContainer or endContainer is tapped.
            mIsEndDate = false
            showDateExact()

            mIsEndDate = true
            showDateExact()

            // Clicking runs the relativeContainer listener, which switches to RELATIVE, resets the
            // labels and stores the relation in prefs.
            if (relation == Constants.RELATIVE) {
                findViewById<LinearLayout>(R.id.relativeContainer).performClick()
            }

            // The before and after types hide the exclusion and range options; only the other
            // types can be negated or made a range.
            if (extra_type == "before" || extra_type == "after") {
                findViewById<LinearLayout>(R.id.exclusionContainer).visibility = View.GONE
                findViewById<LinearLayout>(R.id.exclusionContainerShadow).visibility = View.GONE
                findViewById<LinearLayout>(R.id.rangeContainer).visibility = View.GONE

            } else {
                //If not equal to before or after, then show exclusion toggle
                findViewById<LinearLayout>(R.id.exclusionContainer).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.exclusionContainerShadow).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.rangeContainer).visibility = View.VISIBLE
            }

            // The exclusion toggle starts checked only for the "not" type.
            if (extra_type == "not") {
                (findViewById(R.id.exclusionToggle) as ToggleSwitch).setChecked(true)
            } else {
                (findViewById(R.id.exclusionToggle) as ToggleSwitch).setChecked(false)
            }

            // The length test separates a full timestamp from an empty or date-only value;
            // "yyyy-MM-dd" has exactly 10 characters and is skipped.
            if (extra_real_date.length > 10) {
                val date = mFormatFull2.parse(extra_real_date)

                mSelectedDate = extra_real_date
                val dateString = mFormatSimple.format(date).toString()
                (findViewById(R.id.dateLabel) as TextView).text = dateString

                // Reads mSelectedRelation, which the relativeContainer click above has just set
                // when the relation is RELATIVE. The label depends on the sign of the value: 3 shows "3
                // <period>  from now", 0 shows now, -1 and -4 show the absolute count before now,
                // and 1 falls through to the final branch.
                if (mSelectedRelation == Constants.RELATIVE) {
                    if (extra_period_value > 1) {
                        (findViewById(R.id.dateLabel) as TextView).text = extra_period_value.toString() + " " + extra_period + "  " + getString(R.string.label_from_now)
                    } else if (extra_period_value == 0) {
                        (findViewById(R.id.dateLabel) as TextView).text = " " + getString(R.string.date_now).lowercase()
                    } else if (extra_period_value == -1) {
                        (findViewById(R.id.dateLabel) as TextView).text = Math.abs(extra_period_value).toString() + " " + extra_period + " " + getString(R.string.label_before_now)
                    } else if (extra_period_value < -1) {
                        (findViewById(R.id.dateLabel) as TextView).text = Math.abs(extra_period_value).toString() + " " + extra_period + "  " + getString(R.string.label_before_now)
                    } else {
                        (findViewById(R.id.dateLabel) as TextView).text = extra_period_value.toString() + " " + extra_period + "  " + getString(R.string.label_from_now)
                    }

                    mperiod = extra_period
                    mstart = extra_period_value
                }
                // Built from whatever period and value came in, whether or not the relation is
                // relative.
                mSelectedFilter = Utils.createJSON(extra_period, extra_period_value)

            }
            //sets date label
            if (extra_real_enddate.length > 10) {
                (findViewById(R.id.rangeToggle) as ToggleSwitch).performClick()

                // Parsed with the same pattern as the start date, and also length-checked so only
                // a full timestamp gets here.
                val endDate = mFormatFull2.parse(extra_real_enddate)

                mSelectedEndDate = extra_real_enddate
                val endDateString = mFormatSimple.format(endDate).toString()
                (findViewById(R.id.endLabel) as TextView).text = endDateString

                // Same sign-based wording as the start label, applied to the end label.
                if (mSelectedRelation == Constants.RELATIVE) {
                    if (extra_period_value2 > 1) {
                        (findViewById(R.id.endLabel) as TextView).text = extra_period_value2.toString() + " " + extra_period2 + "  " + getString(R.string.label_from_now)
                    } else if (extra_period_value2 == 0) {
                        (findViewById(R.id.endLabel) as TextView).text = " " + getString(R.string.date_now).lowercase()
                    } else if (extra_period_value2 == -1) {
                        (findViewById(R.id.endLabel) as TextView).text = Math.abs(extra_period_value2).toString() + " " + extra_period2 + " " + getString(R.string.label_before_now)
                    } else if (extra_period_value2 < -1) {
                        (findViewById(R.id.endLabel) as TextView).text = Math.abs(extra_period_value2).toString() + " " + extra_period2 + "  " + getString(R.string.label_before_now)
                    } else {
                        // An end value of exactly 1 reaches this branch, where a repeat-interval
                        // period is shown as its singular unit, in the same way as getFechas.
                        if (extra_period2 == this.getString(R.string.repeat_advanced_every_x_days)) {
                            (findViewById(R.id.endLabel) as TextView).text = extra_period_value2.toString() + " " + this.getString(R.string.label_day) + "  " + this.getString(R.string.label_from_now)
                        } else if (extra_period2 == this.getString(R.string.repeat_advanced_every_x_weeks)) {
                            (findViewById(R.id.endLabel) as TextView).text = extra_period_value2.toString() + " " + this.getString(R.string.label_week) + "  " + this.getString(R.string.label_from_now)
                        } else if (extra_period2 == this.getString(R.string.repeat_advanced_every_x_months)) {
                            (findViewById(R.id.endLabel) as TextView).text = extra_period_value2.toString() + " " + this.getString(R.string.label_month) + "  " + this.getString(R.string.label_from_now)
                        } else if (extra_period2 == this.getString(R.string.repeat_advanced_every_x_years)) {
                            (findViewById(R.id.endLabel) as TextView).text = extra_period_value2.toString() + " " + this.getString(R.string.label_year) + "  " + this.getString(R.string.label_from_now)
                        } else {
                            (findViewById(R.id.endLabel) as TextView).text = extra_period_value2.toString() + " " + extra_period2 + "  " + getString(R.string.label_from_now)
                        }
                    }

                    // Stored so that save() can build intervalRangeEnd from the incoming end
                    // values.
                    mperiodEnd = extra_period2
                    mend = extra_period_value2

                }
            }


        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * The picked day is stored at 23:59:59.000 in the local time zone, in the slot chosen by
     * mIsEndDate.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        cal.set(Calendar.MILLISECOND, 0)
        // The start slot is written without any check against the end slot.
        if (!mIsEndDate) {
            //StartDate
            mSelectedDate = mFormatFull.format(cal.time)
        } else {
            //EndDate
            //The end date must not be before the start date
            if (cal.time < mFormatFull.parse(mSelectedDate)) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.incorrect_start_date_msg)
                        .setNegativeButton("Ok") { dialog, id -> dialog.cancel() }
                val dialog = builder.create()
                dialog.show()
            } else {
                mSelectedEndDate = mFormatFull.format(cal.time)
            }

        }
        // Refreshes the current slot's label, which still shows the earlier end when the pick was
        // rejected.
        showDateExact()
    }

    /**
     * Get default date for the current device
     * @return date in Todo date format
     */
    private fun getDefaultDate(): String {
        return mFormatFull.format(APDate.todayMidnight())
    }

    private fun getDefaultDateTomorrow(): String {
        // Tomorrow at midnight; the initial end value.
        return mFormatFull.format(APDate.tomorrowMidnight())
    }


    /**
     * Builds the result JSON by string concatenation and returns it with RESULT_OK.
     */
    private fun save() {
        var resp = ""
        var type = mType

        // For an exact condition, before and after keep their type; otherwise the exclusion
        // toggle sets it to "not" or "is". Without a range, for example, the result is
        // {"type":"is", "relation":..., "date":"<mSelectedDate>"}.
        if (mSelectedRelation == Constants.EXACT) {
            if (mType == "before" || mType == "after") {
                type = mType
            } else if ((findViewById(R.id.exclusionToggle) as ToggleSwitch).isChecked) {
                type = "not"
            } else {
                type = "is"
            }
            if (!mIsRange) {
                resp = "{\"type\":\"" + type + "\", \"relation\":\"" + mSelectedRelation + "\", \"date\":\"" + mSelectedDate + "\"}"
            } else {
                resp = "{\"type\":\"" + type + "\", \"relation\":\"" + mSelectedRelation + "\", \"dateRange\":{\"start\":\"" + mSelectedDate + "\",\"end\":\"" + mSelectedEndDate + "\"}}"
            }

        } else if (mSelectedRelation == Constants.RELATIVE) {

            // No relative choice made yet, so the first template is used.
            if (mSelectedFilter.length == 0) {
                mSelectedFilter = mKeys[0]
            }
            val saveType: String
            if ((findViewById(R.id.exclusionToggle) as ToggleSwitch).isChecked) {
                saveType = "not"
            } else {
                saveType = "is"
            }
            // Without a range, the template itself is the result, with mType substituted wherever
            // it has a format specifier; saveType only feeds the range JSON.
            if (!mIsRange) {

                resp = String.format(mSelectedFilter, mType)
            } else {

                // A range without its own end period reuses the start period.
                if (mperiodEnd.length == 0) {
                    mperiodEnd = mperiod
                }

                // start and end are written as quoted strings even though they hold the integer
                // offsets.
                resp = "{\"type\":\"" + saveType + "\", \"relation\":\"" + mSelectedRelation + "\", \"intervalRangeStart\":{\"period\":\"" + mperiod + "\",\"start\":\"" + mstart + "\",\"end\":\"" + mend + "\"},\"intervalRangeEnd\":{\"period\":\"" + mperiodEnd + "\"}}"
                Log.i("Info", "" + resp)

            }
        }

        val i = Intent()
        i.putExtra(Constants.EXTRA_FILTER_DATA, resp)
        i.putExtra(Constants.EXTRA_SCREEN, extra_screen)
        // EXTRA_TITLE carries the incoming type, while EXTRA_EXCLUDED carries type: "is" or "not"
        // for an exact condition, and still mType for a relative one.
        i.putExtra(Constants.EXTRA_TITLE, extra_type)
        i.putExtra(Constants.EXTRA_EXCLUDED, type)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    /**
     * Resets only the label texts for the current relation; resetDate resets the stored values.
     */
    private fun resetDates() {
        if (mSelectedRelation == Constants.EXACT) {

            if (!mIsEndDate) {

                (findViewById(R.id.dateLabel) as TextView).text = resources.getString(R.string.today)
            } else {

                (findViewById(R.id.dateLabel) as TextView).text = resources.getString(R.string.today)
                (findViewById(R.id.endLabel) as TextView).text = resources.getString(R.string.tomorrow)
            }
        } else if (mSelectedRelation == Constants.RELATIVE) {

            if (!mIsEndDate) {

                (findViewById(R.id.dateLabel) as TextView).text = resources.getString(R.string.date_now)
            } else {

                (findViewById(R.id.dateLabel) as TextView).text = resources.getString(R.string.date_now)
                (findViewById(R.id.endLabel) as TextView).text = resources.getString(R.string.day_from)
            }
        }
    }

    /**
     * Restores the default values: today to tomorrow for exact, and a relative range of "day" from
     * offset 0 to 1.
     */
    private fun resetDate() {
        mSelectedDate = getDefaultDate()
        mSelectedEndDate = getDefaultDateTomorrow()

        extra_real_date = ""
        extra_real_enddate = ""

        // The default relative range runs from now to one day ahead.
        mperiod = "day"
        mstart = 0
        mend = 1
        mperiodEnd = ""

        if (mSelectedRelation == Constants.EXACT) {
            showDateExact()
        } else if (mSelectedRelation == Constants.RELATIVE) {
            // A relative relation shows the first relative label instead of a formatted date.
            showDateRelative(mValues[0])
        }
    }

    private fun setOnClickListeners() {

        // The guard makes a second tap on the option already selected do nothing.
        findViewById<LinearLayout>(R.id.matchingContainer).onClick {

            if (mSelectedRelation != Constants.EXACT) {
            (findViewById(R.id.radioMatching) as RadioButton).isChecked = true
            (findViewById(R.id.radioRelative) as RadioButton).isChecked = false
            // Switching to exact resets both labels and the stored values, then stores the
            // relation.
            mSelectedRelation = Constants.EXACT
            resetDates()
            resetDate()
            saveCurrentRelation()
            }
        }
        findViewById<LinearLayout>(R.id.relativeContainer).onClick {

            if (mSelectedRelation != Constants.RELATIVE) {
            (findViewById(R.id.radioRelative) as RadioButton).isChecked = true
            (findViewById(R.id.radioMatching) as RadioButton).isChecked = false
            // Switching to relative resets only the labels; the stored dates and offsets stay as
            // they were.
            mSelectedRelation = Constants.RELATIVE
            resetDates()
            saveCurrentRelation()
            }
        }
        findViewById<LinearLayout>(R.id.dateContainer).onClick {
            // Sets the slot before opening the picker so the result lands in the start label.
            mIsEndDate = false
            showDatePicker()
        }
        findViewById<LinearLayout>(R.id.endContainer).onClick {
            // Sets the slot before opening the picker so the result lands in the end label.
            mIsEndDate = true
            showDatePicker()
        }

        findViewById<FloatingActionButton>(R.id.saveButton).onClick {
            save()
        }
        findViewById<LinearLayout>(R.id.exclusionContainer).onClick {
            (findViewById(R.id.exclusionToggle) as ToggleSwitch).performClick()
        }
        findViewById<LinearLayout>(R.id.rangeContainer).onClick {
            // Resets dates and labels before the range toggle flips, so range mode starts from the
            // defaults.
            resetDate()
            resetDates()
            (findViewById(R.id.rangeToggle) as ToggleSwitch).performClick()
        }

        (findViewById(R.id.exclusionToggle) as ToggleSwitch).setCheckChangedListener { switchView, isOn ->
        }
        (findViewById(R.id.rangeToggle) as ToggleSwitch).setCheckChangedListener { switchView, isOn ->
            mIsRange = isOn
            // Resets only when no start date came in, so prefilled dates survive when the range is
            // turned on or off.
            if (extra_real_date.length == 0) {
                resetDate()
                resetDates()
            }
            // Range mode relabels the first field as the start and shows the end field; turning it
            // off hides the end field again.
            if (isOn) {
                (findViewById(R.id.dateHeader) as TextView).text = getString(R.string.start)
                findViewById<LinearLayout>(R.id.endContainer).visibility = View.VISIBLE
            } else {
                (findViewById(R.id.dateHeader) as TextView).text = getString(R.string.date)
                findViewById<LinearLayout>(R.id.endContainer).visibility = View.GONE
            }
        }
    }

    private fun showDatePicker() {
        // A relative relation opens the relative window through getWindowRelative rather than a
        // date dialog.
        if (mSelectedRelation == Constants.EXACT) {
            showDatePickerExact()
        } else if (mSelectedRelation == Constants.RELATIVE) {

            getWindowRelative()
        }
    }

    /**
     * Show the datepicker dialog
     */
    private fun showDatePickerExact() {
        val cal = Calendar.getInstance()
        // An incoming full start date with no incoming end opens the picker on that start date;
        // otherwise it opens on the stored value of the current slot.
        if (!extra_real_date.isNullOrEmpty() && extra_real_date.length > 10 && extra_real_enddate.isNullOrEmpty()) {
            cal.time = mFormatFull2.parse(extra_real_date)
        } else {
            if (mIsEndDate) {
                cal.time = mFormatFull.parse(mSelectedEndDate)
            } else {
                cal.time = mFormatFull.parse(mSelectedDate)
            }
        }

        val dpDialog = DatePickerDialog(this, this,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH))


        // In range mode each picker is bounded by the other slot: the end picker cannot go before
        // the start day.
        if (mIsRange) {
            val minDate = Calendar.getInstance()
            val maxDate = Calendar.getInstance()
            if (mIsEndDate) {
                //End date
                if (extra_real_date.isNullOrEmpty()) {
                    minDate.time = mFormatFull.parse(mSelectedDate)
                } else {
                    minDate.time = mFormatFull.parse(extra_real_date)
                }

                // A minimum at 00:00:00.000 still allows the start day itself as the end.
                minDate.set(Calendar.HOUR_OF_DAY, 0)
                minDate.set(Calendar.MINUTE, 0)
                minDate.set(Calendar.SECOND, 0)
                minDate.set(Calendar.MILLISECOND, 0)
                dpDialog.getDatePicker().minDate = minDate.timeInMillis
            } else {
                //Start date
                if (extra_real_enddate.isNullOrEmpty()) {
                    maxDate.time = mFormatFull.parse(mSelectedEndDate)
                } else {
                    maxDate.time = mFormatFull.parse(extra_real_enddate)
                }
                // A maximum at 23:59:59.999 still allows the end day itself as the start.
                maxDate.set(Calendar.HOUR_OF_DAY, 23)
                maxDate.set(Calendar.MINUTE, 59)
                maxDate.set(Calendar.SECOND, 59)
                maxDate.set(Calendar.MILLISECOND, 999)
                dpDialog.getDatePicker().maxDate = maxDate.timeInMillis
            }
        }

        dpDialog.show()

    }

    /**
     * Opens a list of the relative labels; the dialog title gets "in..." for "is", or the type
     * word for after and before.
     */
    private fun showDatePickerRelative() {
        var values = mutableListOf<String>()
        for (`val` in mValues) {
            values.add(`val`)
        }

        var title: CharSequence = title
        if (mType != null) {
            when (mType) {
                "is" -> title = "$title in..."
                "after", "before" -> title = "$title $mType..."
                else -> {
                    // 'not' type is not in Relative view
                }
            }
        }
        // A choice stores the matching mKeys template and shows its label.
        selector(title, values, { i ->
            mSelectedFilter = mKeys[i]
            showDateRelative(mValues[i])
        })
        // Runs as soon as the selector is shown, before any choice; a later choice overwrites it.
        mSelectedFilter = mValues[0]
    }

    /**
     * Show a date or datetime if it was selected
     */
    private fun showDateExact() {

        // Parses the slot's stored value and reformats it for display, adding a capitalized before
        // or after prefix when mType is one of those.
        var dateStr = if (!mIsEndDate) mSelectedDate else mSelectedEndDate

        var date: Date = mFormatFull.parse(dateStr)
        dateStr = mFormatSimple.format(date).toString()

        if (mType != null) {
            when (mType) {
                "after", "before" -> dateStr = APString.capitalize("$mType $dateStr")
                else -> {
                }
            }
        }

        // Only the start label gets the exclusion wording; both labels pass through replaceJunk.
        if (!mIsEndDate) {
            (findViewById(R.id.dateLabel) as TextView).text = addExclusionIfNeeded(replaceJunk(dateStr))

        } else {
            (findViewById(R.id.endLabel) as TextView).text = replaceJunk(dateStr)
        }


    }

    /**
     * Wraps the text in the exclusion formatter only when exclusion is on and no range is active.
     */
    private fun addExclusionIfNeeded(text: String): String {
        var text: String = text
        if ((findViewById(R.id.exclusionToggle) as ToggleSwitch).isChecked && !mIsRange) {

            text = String.format(getString(R.string.exclusion_formatter), text)

        }
        return text
    }

    /**
     * Text containing "sec" or "сек" becomes the today label, and text containing "hr." becomes
     * the tomorrow label.
     */
    private fun replaceJunk(text: String): String {
        var text = text
        if (text.contains("sec") || text.contains("сек")) {
            text = getString(R.string.today)
        } else if (text.contains("hr.")) {
            text = getString(R.string.tomorrow)
        }
        return text
    }

    /**
     * Show the date relative to "now"
     */
    private fun showDateRelative(period: String) {
        // Adjusts the wording per type: "is" turns "In Current day" into "Current day". For
        // before, "Current day" becomes "Current day before now" and then "Before current day".
        var period = period
        if (mType != null) {
            when (mType) {
                "is" -> period = period.replace("In Current day", "Current day")
                "after", "before" -> period = "$period $mType now".replace("Current day before now",
                        "Before current day").replace("Current day after now", "After current day")
                else -> {
                    // 'not' type is not in Relative view

                }
            }
        }

        if (!mIsEndDate) {
            (findViewById(R.id.dateLabel) as TextView).text = period
        } else {
            (findViewById(R.id.endLabel) as TextView).text = period
        }
    }


    /**
     * Stores the relation in shared prefs, so the choice outlives this screen.
     */
    private fun saveCurrentRelation() {
        getPrefs()
                .edit()
                .putString(Constants.KEY_RELATION, mSelectedRelation)
                .apply()
    }

    private fun getCurrentRelation(): String {
        // Defaults to EXACT when nothing is stored; a null result becomes an empty string.
        return getPrefs().getString(Constants.KEY_RELATION, Constants.EXACT) ?: ""
    }

    private fun getWindowRelative() {
        // Always passes the start label's text, whichever slot is active.
        val period = (findViewById(R.id.dateLabel) as TextView)
                .text
                .toString()

        Utils.getWindowRelativeDate(this, period)
    }

    override fun onRestart() {
        super.onRestart()
        TodoApp.getBus().register(this)
    }

    override fun onStop() {
        super.onStop()
        try {
            // An IllegalArgumentException from unregistering when not registered is ignored.
            TodoApp.getBus().unregister(this)
        } catch (e: IllegalArgumentException) {
        }

    }

    @Subscribe
    fun getDateRelativeValues(event: DateRelativeEvent) {
        extra_period_value = mValuesDate[event.value - 1].toInt()
        if (extra_period_value < 0) {
            extra_period_string_value = "" + Math.abs(extra_period_value)
        } else {
            extra_period_string_value = mValuesDate[event.value - 1]
        }

        extra_period = mKeysDate[event.key - 1]
        // Plural unit names become singular, so "Weeks" becomes "week".
        extra_period = extra_period.replace("Days", "day").replace("Months", "month").replace("Weeks", "week").replace("Years", "year")

        // A value of 2 with "week" shows "2 week  from now", 0 shows now, -3 shows "3 ... before
        // now", and 1 goes through the unit-mapping branch.
        val fecha: String = if (extra_period_value > 1) extra_period_string_value + " " + extra_period + "  " + getString(R.string.label_from_now)
        else if (extra_period_value == 0) getString(R.string.date_now)
        else if (extra_period_value == -1) extra_period_string_value + " " + extra_period + " " + getString(R.string.label_before_now)
        else if (extra_period_value < -1) extra_period_string_value + " " + extra_period + " " + getString(R.string.label_before_now)
        else {
            if (extra_period == this.getString(R.string.repeat_advanced_every_x_days)) {
                extra_period_string_value + " " + this.getString(R.string.label_day) + "  " + this.getString(R.string.label_from_now)
            } else if (extra_period == this.getString(R.string.repeat_advanced_every_x_weeks)) {
                extra_period_string_value + " " + this.getString(R.string.label_week) + "  " + this.getString(R.string.label_from_now)
            } else if (extra_period == this.getString(R.string.repeat_advanced_every_x_months)) {
                extra_period_string_value + " " + this.getString(R.string.label_month) + "  " + this.getString(R.string.label_from_now)
            } else if (extra_period == this.getString(R.string.repeat_advanced_every_x_years)) {
                extra_period_string_value + " " + this.getString(R.string.label_year) + "  " + this.getString(R.string.label_from_now)
            } else {
                extra_period_string_value + " " + extra_period + "  " + getString(R.string.label_from_now)
            }
        }

        if (!mIsEndDate) {
            (findViewById(R.id.dateLabel) as TextView).text = fecha
        } else {
            (findViewById(R.id.endLabel) as TextView).text = fecha
        }
        // The same period and value also update the filter template and either the start or the
        // end range fields, chosen by mIsEndDate.
        mSelectedFilter = Utils.createJSON(extra_period, extra_period_value)

        if (!mIsEndDate) {
            mperiod = extra_period
            mstart = extra_period_value
        } else {
            mperiodEnd = extra_period
            mend = extra_period_value
        }
    }
}
