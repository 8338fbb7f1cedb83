package com.wellerix.todopro.ui.home

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.TodoTask
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.util.WellerixPref
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class HomeTasksActivity : BaseActivity() {
    private lateinit var wellerixPref: WellerixPref

    var isCreating = false
    var newTask = false
    var intTaskType = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)

        wellerixPref = WellerixPref(TodoApp.getContext())
        wellerixPref.setCurrentActivity("TaskActivity")
        // The toolbar must be installed as the action bar first; otherwise supportActionBar is
        // null and each !! below throws.
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        intTaskType = intent.getIntExtra("taskType", -1)
        if (intTaskType == 1) {
            supportActionBar!!.title = getString(R.string.tasks_due_today)
        } else if (intTaskType == 2) {
            supportActionBar!!.title = getString(R.string.tasks_due_tomorrow)
        } else if (intTaskType == 3) {
            supportActionBar!!.title = getString(R.string.tasks_due_seven_days)
        } else if (intTaskType == 4) {
            supportActionBar!!.title = getString(R.string.overdue_tasks)
        } else if (intTaskType == 5) {
            supportActionBar!!.title = getString(R.string.someday_tasks)
        }
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The fragment's list is filled here, before the transaction below commits, so it already
        // holds data when the fragment is attached.
        val homeTasksFragment = HomeTasksFragment()
        if (intTaskType == 1) {
            // Today: the fields are set to 00:00:00 and then to 23:59:59 on the same day, so the
            // range runs from that day's midnight to its last second; milliseconds keep their
            // current value.
            val cal = GregorianCalendar()
            cal[Calendar.HOUR_OF_DAY] = 0
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            val start = cal.time
            cal[Calendar.HOUR_OF_DAY] = 23
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            val end = cal.time
            homeTasksFragment.arrayList = getTasks(0, 0, start, end)
        } else if (intTaskType == 2) {
            val cal = GregorianCalendar()
            // Calendar is lenient, so hour 24 rolls to midnight of the next day and, once that is
            // read, hour 23 is 23:00 tomorrow; with 59:59 the range covers all of tomorrow.
            cal[Calendar.HOUR_OF_DAY] = 24
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            val start = cal.time
            cal[Calendar.HOUR_OF_DAY] = 23
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            val end = cal.time
            homeTasksFragment.arrayList = getTasks(0, 0, start, end)
        } else if (intTaskType == 3) {
            val cal = GregorianCalendar()
            // Hour 48 is midnight two days ahead and, counted from there, hour 119 plus 59:59 is the
            // last second of day six, so this range starts after tomorrow and ends before the seventh day.
            cal[Calendar.HOUR_OF_DAY] = 48
            cal[Calendar.MINUTE] = 0
            cal[Calendar.SECOND] = 0
            val start = cal.time
            cal[Calendar.HOUR_OF_DAY] = 119
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            val end = cal.time
            homeTasksFragment.arrayList = getTasks(0, 0, start, end)
        } else if (intTaskType == 4) {
            // The end is taken as the current instant before any field changes; a lenient hour of
            // -1 with 59:59 then moves the start back to 23:59:59 of yesterday.
            val cal = GregorianCalendar()
            val end = cal.time
            cal[Calendar.HOUR_OF_DAY] = -1
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            val start = cal.time
            homeTasksFragment.arrayList = getTasks(0, 1, start, end)
        } else if (intTaskType == 5) {
            // Same range as the overdue case, queried with the first argument 4 and the second 0
            // instead.
            val cal = GregorianCalendar()
            val end = cal.time
            cal[Calendar.HOUR_OF_DAY] = -1
            cal[Calendar.MINUTE] = 59
            cal[Calendar.SECOND] = 59
            val start = cal.time
            homeTasksFragment.arrayList = getTasks(4, 0, start, end)
        }

        val bnd = Bundle()
        // Replaces whatever is in the tasksFragment container, tagged "TasksFragment", using the
        // same slide animations for entering, exiting and back-stack pops.
        supportFragmentManager
                .beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(R.id.tasksFragment, homeTasksFragment, "TasksFragment")
                .commit()
    }

    private fun getTasks(priority: Int, overDue: Int, start: Date, end: Date): ArrayList<TodoTask> {
        val cursor = TodoTask.tasksForDuedate(priority, overDue, start, end)
        val tasks = ArrayList<TodoTask>()
        if (cursor != null) {
            val count = cursor.count
            for (k in 0..(count - 1)) {
                cursor.moveToPosition(k)
                val task = TodoTask.todoTaskFromCursor(cursor)
                tasks.add(task)
            }
        }
        cursor!!.close()
        return tasks
    }
}
