package com.wellerix.todopro.ui.lists

import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.TodoTask
import com.wellerix.todopro.data.model.User
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.home.HomeTasksActivity
import com.wellerix.todopro.ui.taskaddedit.TaskAddActivity
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.CircleTransform
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.Utils
import com.wellerix.todopro.util.event.SyncFinishedEvent
import com.bumptech.glide.Glide
import com.github.akashandroid90.imageletter.MaterialLetterIcon
import com.squareup.otto.Subscribe
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import org.json.JSONException
import org.json.JSONObject
import android.database.Cursor

/**
 * Must be hosted by MainActivity: onCreateView casts the host, and the productivity figures are
 * kept on it rather than here, so they outlive this fragment's view.
 */
class HomeFragment : Fragment() {

    /**
     * Tappable dashboard rows. onCreateView wires each one to a handler that opens
     * HomeTasksActivity with its own taskType.
     */
    var dueTodayLL: View? = null
    var dueTomorrowLL: View? = null
    var dueSevenDaysLL: View? = null
    var overDueLL: View? = null
    var someDayLL: View? = null
    /**
     * Set in onCreateView. loadData and UserProductivityDataHandler read and write task_created,
     * task_completed and task_assigned_to_me here, so neither may run before the view is created.
     */
    lateinit var activity: MainActivity
    private var rootView: View? = null
    /**
     * Hold the most recent request of each kind. onResume creates a new one each time, so a
     * refresh replaces the reference while an earlier request may still be pending.
     */
    var getDashboardDataHandler: DashboardDataHandler? = null
    var userProductivityDataHandler: UserProductivityDataHandler? = null
    var refreshLayout: SwipeRefreshLayout? = null
    private var wellerixPref: WellerixPref? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false)


        dueTodayLL = rootView?.findViewById(R.id.llDueToday)
        dueTodayLL?.setOnClickListener { dueTodayClicked(it) }

        dueTomorrowLL = rootView?.findViewById(R.id.llDueTomorrow)
        dueTomorrowLL?.setOnClickListener { dueTomorrowClicked(it) }


        dueSevenDaysLL = rootView?.findViewById(R.id.llDueSevenDays)
        dueSevenDaysLL?.setOnClickListener { dueSevenDaysClicked(it) }


        overDueLL = rootView?.findViewById(R.id.llParentOverdue)
        overDueLL?.setOnClickListener { overDueClicked(it) }


        someDayLL = rootView?.findViewById(R.id.llParentSomeday)
        someDayLL?.setOnClickListener { someDayClicked(it) }

        refreshLayout = rootView?.findViewById(R.id.swipe_refresh_layout)
        refreshLayout?.setOnRefreshListener {
            // The refresh reruns the whole onResume, so every count, the profile and both server
            // requests reload. Without a connection nothing runs; the spinner stops either way.
            if (Utils.haveInternet(TodoApp.getContext()))
                onResume()
            refreshLayout?.isRefreshing = false
        }

        // If the host is anything other than MainActivity, this cast throws ClassCastException.
        activity = getActivity() as MainActivity

        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

    override fun onResume() {
        super.onResume()
        // The header shows the weekday name, day of month and month name, formatted with the
        // device's default locale.
        val sdf = SimpleDateFormat("EEEE, d MMMM")
        val date = sdf.format(Date())
        requireView().findViewById<TextView>(R.id.tvDate).text = date
        // get count


        // get due date tasks
        // due today
        var count = getdueTodayTaskCount()
        // The three due counts use windows that do not overlap (today, tomorrow, and the five days
        // after tomorrow), all with priority filter 0 and sort type 0.
        requireView().findViewById<TextView>(R.id.tvTasksDueTodayCount).text = count.toString()
        // due tommorrow
        count = getdueTomorrowTaskCount()
        requireView().findViewById<TextView>(R.id.tvTasksDueTomorrowCount).text = count.toString()

        // due seven days
        count = getdueSevenDaysTaskCount()
        requireView().findViewById<TextView>(R.id.tvTaskDueSevenDaysCount).text =
            count.toString()

        // overdue tasks
        count = getoverdueTaskCount()
        val listsCount = getoverdueListCount()
        // Both the overdue task count and its list count come from the same window and arguments,
        // so the lists counted are exactly those holding the counted tasks.
        requireView().findViewById<TextView>(R.id.tvOverDueCount).text = "$count items in $listsCount lists"

        // some day tasks
        count = getsomedayTaskCount()
        val somedayListsCount = getsomedayListCount()
        // Someday follows the overdue pattern, with the priority filter and sort type of
        // getsomedayTaskCount.
        requireView().findViewById<TextView>(R.id.tvSomedayCount).text = "$count items in $somedayListsCount lists"


        // With no current user, the name and picture keep whatever they already showed.
        var user = User.getCurrent() // get Global
        if (user != null) {

            requireView().findViewById<TextView>(R.id.tvName).text = user.name

            val profileURL = user.imgURL
            // A non-empty URL loads the picture through Glide with CircleTransform and falls back
            // to the blank-photo drawable on error. Otherwise the icon draws initials from the
            // user's name in black.
            if (profileURL != null && profileURL.length > 0) {
                requireView().findViewById<MaterialLetterIcon>(R.id.ivImage).setShapeType(1)
                requireView().findViewById<MaterialLetterIcon>(R.id.ivImage).setOval(false)
                Glide.with(requireContext()).load(profileURL)
                    .transform(
                        CircleTransform(
                            requireContext()
                        )
                    )
                    .error(R.drawable.todo_cloud_account_photo_blank)
                    .into(requireView().findViewById<MaterialLetterIcon>(R.id.ivImage))
            } else {
                requireView().findViewById<MaterialLetterIcon>(R.id.ivImage).setLetter(user.name)
                requireView().findViewById<MaterialLetterIcon>(R.id.ivImage).setInitials(true)
                requireView().findViewById<MaterialLetterIcon>(R.id.ivImage).setLetterColor(Color.BLACK)
            }
        }


        // sync to get data
        if (Utils.haveInternet(requireContext())) {
            getDashboardDataHandler = DashboardDataHandler()
            getDashboardDataHandler!!.fragment = this
            getDashboardDataHandler!!.execute()
        }


        if (Utils.haveInternet(requireContext())) {
            userProductivityDataHandler = UserProductivityDataHandler()
            userProductivityDataHandler!!.fragment = this
            userProductivityDataHandler!!.execute()
        }
        // This runs before either request can finish, so it first shows the figures already held
        // on MainActivity. UserProductivityDataHandler calls it again once fresh figures arrive.
        loadData()
    }

    /**
     * taskType tells HomeTasksActivity which group to show, matching the five rows: 1 today, 2
     * tomorrow, 3 next seven days, 4 overdue, 5 someday.
     */
    fun dueTodayClicked(view: View) {
        val intent = Intent(requireActivity(), HomeTasksActivity::class.java)
        intent.putExtra("taskType", 1)
        requireContext().startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }

    fun dueTomorrowClicked(view: View) {
        val intent = Intent(requireActivity(), HomeTasksActivity::class.java)
        intent.putExtra("taskType", 2)
        requireContext().startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }


    fun dueSevenDaysClicked(view: View) {
        val intent = Intent(requireActivity(), HomeTasksActivity::class.java)
        intent.putExtra("taskType", 3)
        requireContext().startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }


    fun overDueClicked(view: View) {
        val intent = Intent(requireActivity(), HomeTasksActivity::class.java)
        intent.putExtra("taskType", 4)
        requireContext().startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }


    fun someDayClicked(view: View) {
        val intent = Intent(requireActivity(), HomeTasksActivity::class.java)
        intent.putExtra("taskType", 5)
        requireContext().startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)

    }


    /**
     * get today due tasks
     */
    private fun getdueTodayTaskCount(): Int {
        // Builds a window from 00:00:00 to 23:59:59 of the current day by overwriting the time
        // fields of the same calendar, reading the start before the end is set.
        val cal = GregorianCalendar()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        val startDate = cal.time // Hack to remove hour, min and sec
        cal[Calendar.HOUR_OF_DAY] = 23
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        val endDate = cal.time
        return getTasksCount(0, 0, startDate, endDate)
    }

    /**
     * get due tommorrow date tasks count
     */
    private fun getdueTomorrowTaskCount(): Int {
        val cal = GregorianCalendar()
        // Calendar is lenient, so hour 24 rolls over to midnight at the start of tomorrow and, once
        // that is read, 23:59:59 lands on the last second of tomorrow.
        cal[Calendar.HOUR_OF_DAY] = 24
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        val startDate = cal.time
        cal[Calendar.HOUR_OF_DAY] = 23
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        val endDate = cal.time
        return getTasksCount(0, 0, startDate, endDate)
    }

    /**
     * get due seven days date tasks
     */
    private fun getdueSevenDaysTaskCount(): Int {
        val cal = GregorianCalendar()
        // Hour 48 is midnight two days ahead and, counted from there, hour 119 (4 × 24 + 23) is
        // 23:59:59 six days ahead, so this window covers the five days after tomorrow and never overlaps the today
        // or tomorrow counts.
        cal[Calendar.HOUR_OF_DAY] = 48
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        val startDate = cal.time
        cal[Calendar.HOUR_OF_DAY] = 119
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        val endDate = cal.time
        return getTasksCount(0, 0, startDate, endDate)
    }


    /**
     * get overdue task count
     */
    private fun getoverdueTaskCount(): Int {
        // The end is the current moment. Setting hour -1 rolls the lenient calendar back into
        // yesterday, so with minute and second at 59 the start becomes 23:59:59 of the previous
        // day. For example, at 14:30 the window runs from 23:59:59 yesterday to 14:30 today. Sort
        // type 1 is passed here, where the due counts pass 0.
        val cal = GregorianCalendar()
        var endDate = cal.time
        cal[Calendar.HOUR_OF_DAY] = -1
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        var startDate = cal.time
        return getTasksCount(0, 1, startDate, endDate)
    }


    /**
     * get some day count
     */
    private fun getsomedayTaskCount(): Int {
        // Uses the same window as the overdue count, but with priority filter 4 and sort type 0.
        val cal = GregorianCalendar()
        val endDate = cal.time
        cal[Calendar.HOUR_OF_DAY] = -1
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        val startDate = cal.time
        return getTasksCount(4, 0, startDate, endDate)
    }

    // get count of tasks
    private fun getTasksCount(
        priorityFilter: Int,
        sortType: Int,
        startDate: Date,
        endDate: Date
    ): Int {
        // A cursor that comes back already closed counts as 0. An open one is closed before
        // returning, so each count releases its cursor.
        val cur =
            TodoTask.tasksForDuedate(priorityFilter, sortType, startDate, endDate)
        val count = if (!cur.isClosed) cur.count else 0
        if (cur != null && !cur.isClosed) {
            cur.close()
        }
        return count
    }


    /**
     * get list count of overdue
     */
    private fun getoverdueListCount(): Int {
        // Mirrors getoverdueTaskCount's window and arguments, so the list count covers the same
        // tasks.
        val cal = GregorianCalendar()
        var endDate = cal.time
        cal[Calendar.HOUR_OF_DAY] = -1
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        var startDate = cal.time
        return getListsCount(0, 1, startDate, endDate)
    }

    /**
     * get list count of some day
     */
    private fun getsomedayListCount(): Int {
        // Mirrors getsomedayTaskCount's window and arguments for the same reason.
        val cal = GregorianCalendar()
        var endDate = cal.time
        cal[Calendar.HOUR_OF_DAY] = -1
        cal[Calendar.MINUTE] = 59
        cal[Calendar.SECOND] = 59
        var startDate = cal.time
        return getListsCount(4, 0, startDate, endDate)
    }

    private fun getListsCount(
        priorityFilter: Int,
        sortType: Int,
        startDate: Date,
        endDate: Date
    ): Int {
        val taskCursor =
            TodoTask.tasksForDuedate(priorityFilter, sortType, startDate, endDate)
        val totalTasks = if (!taskCursor.isClosed) taskCursor.count else 0

        // Collects distinct list ids by linear search, so the work grows with tasks times lists.
        // Every task without a list id shares a single empty-id entry. For example, tasks in lists
        // A, A and B plus one with no list give 3.
        val listIds = ArrayList<String>()
        // Iterates taskCursor.count without the isClosed guard used above, so it relies on the
        // query returning an open cursor.
        for (i in 0 until taskCursor.count) {
            taskCursor.moveToPosition(i)
            val listId = getListIdFromCursor(taskCursor)

            if (!listIds.contains(listId)) {
                listIds.add(listId)
            }
        }

        if (taskCursor != null && !taskCursor.isClosed) {
            taskCursor.close()
        }
        return listIds.size
    }

    /**
     * Returns the list ID column. It gives "" when the column is absent or the value is null or
     * empty.
     */
    fun getListIdFromCursor(cursor: Cursor): String {
        val task = TodoTask()
        val columnIndex = cursor.getColumnIndex(Constants.COLUMN_LIST_ID)
        if (columnIndex != -1) {
            val listID = cursor.getString(columnIndex)
            if (listID != null && listID.length > 0) {
                return listID
            }
        }
        return ""
    }

    /**
     * Opens TaskAddActivity for a new task, passing a fixed list colour string and the isTask
     * flag.
     */
    fun showAddTask() {
        // Add Task
        val intent = Intent(context, TaskAddActivity::class.java)
        intent.putExtra("list_color", "0,158,235")
        intent.putExtra("isTask", true)
        startActivity(intent)

    }

    /**
     * Fills the 30-day figures from MainActivity and the shared-list count from User. The rate is
     * completed divided by created, times 100, rounded: 15 of 20 gives 75%, and 0 of 0 gives NaN,
     * which Math.round turns into 0%. It uses requireView, so call it only while the view exists.
     */
    fun loadData() {
        requireView().findViewById<TextView>(R.id.tvTaskCreated30DaysCount).text =
            activity.task_created.toString()
        requireView().findViewById<TextView>(R.id.tvTaskCompleted30DaysCount).text =
            activity.task_completed.toString()
        requireView().findViewById<TextView>(R.id.tvTaskCompletionRateCount).text =
            Math.round(
                activity.task_completed.toDouble() / activity.task_created.toDouble()
                        * 100
            )
                .toString() + "%"
        requireView().findViewById<TextView>(R.id.tvTaskAssignedCount).text =
            activity.task_assigned_to_me.toString()
        requireView().findViewById<TextView>(R.id.tvShareListsCount).text =
            User.sharedListsCount().toString()
    }


    @Subscribe
    fun hideLoading(event: SyncFinishedEvent) {

    }


    /** Async task to get dashboard data from server  */
    class DashboardDataHandler : AsyncTask<Void?, Void?, JSONObject?>() {
        var fragment: HomeFragment? = null

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
            // Runs the blocking request on the AsyncTask worker thread. A null result makes
            // onPostExecute do nothing.
            return WebService.getInstance().dashboardData
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Runs on the main thread. Both keys are read before the editor opens, so a missing or
         * non-integer key throws JSONException and neither value is saved. commit writes the
         * preferences synchronously, and nothing on screen changes.
         */
        override fun onPostExecute(json: JSONObject?) {
            super.onPostExecute(json)
            if (json != null) {
                try {
                    val totalCompletedTasks = json.getInt("total_completed_tasks")
                    val userAccountCreatedOn = json.getInt("user_account_created_on")
                    val sharedPref = PreferenceManager.getDefaultSharedPreferences(
                        TodoApp.getContext()
                    )
                    val editor = sharedPref.edit()
                    editor.putInt("TotalCompletedTasks", totalCompletedTasks)
                    editor.putInt("UserAccountCreatedOn", userAccountCreatedOn)
                    editor.commit()
                } catch (e: JSONException) {
                    Log.e("DashboardDataHandler", "onPostExecute: ", e)
                }
            }
        }
    }


    /**
     * Fetches the productivity measures and pushes them into the fragment's MainActivity. The
     * fragment field must be set before execute, because onPostExecute dereferences it with !!.
     */
    class UserProductivityDataHandler : AsyncTask<Void?, Void?, JSONObject?>() {
        var fragment: HomeFragment? = null

        override fun doInBackground(vararg params: Void?): JSONObject? {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
            // Like the dashboard request, this blocks on the worker thread, and a null response
            // skips all updates.
            return WebService.getInstance().userProductivityData
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: JSONObject?) {
            super.onPostExecute(result)
            if (result != null) {
                try {
                    // Each field is assigned as soon as it is read. If a later key is missing, the
                    // earlier fields are already updated by the time JSONException is logged.
                    val json = result.getJSONObject("productivity_measures")
                    fragment!!.activity.task_created = (json.getInt("task_created"))
                    fragment!!.activity.task_completed = (json.getInt("task_completed"))
                    fragment!!.activity.task_assigned_to_me = (json.getInt("task_assigned_to_me"))
                    // The figures are stored even after the fragment has left its activity, but
                    // the screen refreshes only while it is added, since loadData needs the view.
                    // onPostExecute already runs on the main thread, so runOnUiThread runs
                    // loadData at once.
                    if (fragment!!.isAdded && fragment!!.requireActivity() != null) {
                        fragment!!
                            .requireActivity().runOnUiThread { fragment!!.loadData() }
                    }
                } catch (e: JSONException) {
                    Log.e("UserProductivityDataHandler", "onPostExecute: ", e)
                }
            }
        }
    }


}
