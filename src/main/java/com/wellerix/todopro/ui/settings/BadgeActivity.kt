/*
 * Lets the user choose what the launcher icon badge counts and applies that choice. On start it
 * asks ListsPresenter for the smart-list feed. showFeedSmartList puts four fixed choices (no
 * badge, due and overdue, overdue, a smart-lists heading) before the received lists and binds them
 * through the inner Adapter and ItemHolder. A tap stores the row's position as the badge choice,
 * writes the matching task count to WellerixPref.inboxCount and pushes it to ShortcutBadger, then
 * finishes with the position in the SORT_TYPE extra. When the subscription has expired, rows after
 * the four fixed entries open PaymentActivity instead.
 */
package com.wellerix.todopro.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.AppBadge
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.TodoTask
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.ui.lists.ListsMvpView
import com.wellerix.todopro.ui.lists.ListsPresenter
import com.wellerix.todopro.ui.signin.SettingsPresenter
import com.wellerix.todopro.ui.signin.pay.PaymentActivity
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.ListIndicator

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import me.leolin.shortcutbadger.ShortcutBadger

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

/**
 * Implements ListsMvpView for the presenter, but of its callbacks only showFeedSmartList has a
 * body; the others are empty.
 */
class BadgeActivity : BaseActivity(), ListsMvpView {
    /**
     * Rows shown by the adapter. A row's index is the value saved as the badge choice, so indices
     * 0 to 3 are the fixed entries and real lists start at 4.
     */
    var mList: List<TodoList> = ArrayList()
    var mList2: ArrayList<AppBadge> = ArrayList<AppBadge>()

    private val mPresenter = SettingsPresenter()
    private val mListsPresenter = ListsPresenter()

    private val VIEW_TYPE_LIST_HEADER      = 1

    private val VIEW_TYPE_LIST = 0
    private val VIEW_TYPE_LIST_ADD         = 2

    /**
     * Null when the screen is opened without EXTRA_LIST_ID; saveAndExit then persists the choice
     * itself instead of only returning it.
     */
    val listId: String? by lazy { intent.getStringExtra(Constants.EXTRA_LIST_ID) }
    /**
     * Resolved on first access only; the !! throws if there is no current list or no list with
     * that id.
     */
    val list: TodoList by lazy {
        if (listId == null) TodoApp.currentList!!
        else TodoList.getList(listId)!!
    }
    /**
     * Created in onCreate and replaced in updateBadgeIcon; reading it before onCreate throws on
     * the !! uses.
     */
    private var wellerixPref: WellerixPref? = null
    override fun showFeedList(lists: List<TodoList>) {
    }

    override fun showFeedSmartList(lists: List<TodoList>) {
        var smart = TodoList()
        smart.sortType = -1
        smart.sync_id = "1"
        smart.name =  this.getString(R.string.label_nobadge)
        var statiLists = ArrayList<TodoList>()
        statiLists.add(smart)
        smart = TodoList()
        smart.sortType = -1
        smart.sync_id = "1"
        smart.name = getString(R.string.due_and_overdue_tasks)
        statiLists.add(smart)
        smart = TodoList()
        smart.sortType = -1
        smart.sync_id = "1"
        smart.name = getString(R.string.overdue_tasks)
        statiLists.add(smart)
        smart = TodoList()
        smart.sortType = -1
        smart.sync_id = "1"
        // The adapter matches this entry by its localized name to style it as a grey section
        // heading.
        smart.name = getString(R.string.smart_lists_uppercase)
        statiLists.add(smart)

        statiLists.addAll(lists)

        mList = statiLists
        findViewById<RecyclerView>(R.id.appbadge_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.appbadge_list).adapter = Adapter()
    }

    override fun navigateToSettings() {
    }

    override fun navigateToDetails(list: TodoList) {
    }

    override fun hideAddMenu() {
    }

    override fun showTitle(title: String) {
    }

    override fun showAddList() {
    }

    override fun showAddProject() {
    }

    override fun showAddTask() {
    }

    override fun showAddSmartList() {
    }

    override fun showAddChecklist() {
    }

    override fun showLogo(resId: Int) {
    }

    override fun showFeed(lists: List<TodoList>) {
    }

    /**
     * The presenter is attached here, before onStart asks it for the feed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_badge_type)
        wellerixPref = WellerixPref(TodoApp.context)
        mListsPresenter.attachView(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar!!.title = getString(R.string.app_badge)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.appbadge_list_item, parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as ItemHolder
            val pick = mList[position]

            // Entries past the fixed badge choices need an active subscription
            val picked = View.OnClickListener { v ->

                if (isExpired() && position>3) {
                    startActivity<PaymentActivity>()
                } else {

                    // The name is stored before saveAndExit. The position captured at bind time
                    // becomes the saved badge index.
                    wellerixPref!!.appBadgeName = pick.name
                    saveAndExit(position)
                }
            }
            viewHolder.listName.text = nameList(pick.iconName,this@BadgeActivity, pick.name)
            // Sets mode 4 on the row whose index equals the stored choice and 0 on the others, so
            // a recycled holder loses an old highlight.
            if (position == wellerixPref!!.appBadge) {
                viewHolder.indicator.mode = 4
            } else {
                viewHolder.indicator.mode = 0
            }

            viewHolder.itemView.setOnClickListener(picked)

            // Adapter does not override getItemViewType, so RecyclerView's default of 0 comes back
            // here and the VIEW_TYPE_LIST branch handles each row.
            val type = getItemViewType(position)
            if (type == VIEW_TYPE_LIST) {
                // Body and divider are hidden for rows whose name contains "Inbox", that have no
                // sync_id or whose sortOrder is 0. The !! on name throws for a list with a null
                // name.
                if(mList[position]!!.name!!.contains("Inbox") || mList[position]!!.sync_id==null || mList[position]!!.sortOrder==0) {

                    viewHolder.body.visibility = View.GONE
                    viewHolder.divider.visibility = View.GONE
                }else{
                    viewHolder.body.visibility = View.VISIBLE
                    viewHolder.divider.visibility = View.VISIBLE
                    // The heading is found by name, so a user list with the same localized name
                    // would get heading style too.
                    if(mList!![position]!!.name == this@BadgeActivity.getString(R.string.smart_lists_uppercase)) {
                        viewHolder.listName.text =  nameList(pick.iconName,this@BadgeActivity, pick.name)
                        viewHolder.listName.textSize = 13f
                        viewHolder.listName.textColor = Color.parseColor("#6d6d72")
                        viewHolder.body.backgroundColor = Color.parseColor("#F4F4F5")
                        viewHolder.body.isClickable = true
                    }else {
                        viewHolder.listName.text =  nameList(pick.iconName,this@BadgeActivity, pick.name)
                        // Restores the size the layout gave in px, because a recycled holder may
                        // still carry the 13sp heading size set above.
                        viewHolder.listName.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultTextSize)
                        viewHolder.listName.textColor = Color.BLACK
                        viewHolder.body.backgroundColor = Color.WHITE
                        viewHolder.body.isClickable = false
                    }

                    if (position == wellerixPref!!.appBadge) {

                        viewHolder.indicator.mode = 4
                    } else {
                        viewHolder.indicator.mode = 0
                    }

                    viewHolder.itemView.setOnClickListener(picked)

                }

            } else if (type == VIEW_TYPE_LIST_HEADER) {

                viewHolder.body.visibility = View.GONE
                viewHolder.divider.visibility = View.GONE

            } else if (type == VIEW_TYPE_LIST_ADD) {

                viewHolder.body.visibility = View.GONE
                viewHolder.divider.visibility = View.GONE

            }

        }

        override fun getItemCount(): Int {
            return mList.size
        }

    }



    /**
     * pref is the row index in mList. Index 0 clears the badge, 1 counts overdue plus due today, 2
     * counts overdue only, 3 matches no branch and recalculates nothing, and higher indices count
     * the tasks of that list.
     */
    private fun saveAndExit(pref:Int) {
        // Without a list id the choice goes to the current list and to preferences. With one it is
        // only handed back through the result.
        if (listId == null) {
            TodoApp.currentList!!.appBadge = pref
            wellerixPref!!.appBadge=pref
        } else {
            val resultIntent = Intent()
            resultIntent.putExtra("SORT_TYPE", pref)
            setResult(Activity.RESULT_OK, resultIntent)
        }

        val intent = Intent()
        intent.putExtra("SORT_TYPE", pref)
        // Index 4 and up are the lists that follow the four fixed entries.
        if(pref>3) {
            val s=mList[pref]
            if(s is SmartList) {
                TodoList.taskCountForSmartList(s)
            }else{
                // For a plain list, the count from taskCountForList with false as second argument
                // becomes the badge count.
                val toDoTasks = TodoList.taskCountForList(s, false)
                wellerixPref!!.inboxCount = toDoTasks
                val context = TodoApp.context
                updateBadgeIcon(context)
            }


        }else{
            if(pref==0) {
                // With a zero count, updateBadgeIcon removes the badge.
                wellerixPref!!.inboxCount = 0
                val context = TodoApp.context
                updateBadgeIcon(context)

            }
            else if(pref==1 || pref==2) {
                if(pref==2){//Overdue
                    val calendarDue = GregorianCalendar()
                    calendarDue.set(Calendar.HOUR_OF_DAY, 0)
                    calendarDue.set(Calendar.MINUTE, 0)
                    calendarDue.set(Calendar.SECOND, 0)
                    val date = Date(10 * 1000)
                    val todayErlier=calendarDue.getTime()
                    val everythingList = TodoList.getSmartListsFilter(false, "Everything")

                    // The overdue count is taken over the list that getSmartListsFilter returns
                    // for "Everything".
                    val overdue = TodoList.getOverdueTaskCountForSmartList(everythingList)
                    val activeTaskIdsdue2  = java.util.ArrayList<Date>()
                    wellerixPref!!.inboxCount = overdue
                    val context = TodoApp.context
                    updateBadgeIcon(context)
                }
                else { //due and overdue
                    val calendarDue = GregorianCalendar()
                    calendarDue.set(Calendar.HOUR_OF_DAY, 0)
                    calendarDue.set(Calendar.MINUTE, 0)
                    calendarDue.set(Calendar.SECOND, 0)
                    val date = Date(10 * 1000)
                    val todayErlier=calendarDue.getTime()
                    val everythingList = TodoList.getSmartListsFilter(false, "Everything")
                    val overdue = TodoList.getOverdueTaskCountForSmartList(everythingList)
                    val activeTaskIds  = java.util.ArrayList<Date>()


                    // Moving calendarDue one day ahead makes todayErlier to calendarDue span
                    // midnight today to midnight tomorrow. With 3 overdue and 2 due today, the
                    // badge shows 5.
                    calendarDue.add(Calendar.DAY_OF_YEAR, 1)
                    val dueTodayCount = TodoTask.countBadge2(everythingList, 1, todayErlier!!, calendarDue.time, false)
                    wellerixPref!!.inboxCount = overdue + dueTodayCount
                    val context = TodoApp.context
                    updateBadgeIcon(context)
                }
            }
        }

        // The result carries SORT_TYPE = pref on both paths and replaces any result set above for
        // a list id.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Returns the first list whose name equals pickName, otherwise the first list. An empty list
     * makes lists[0] throw.
     */
    fun containsListWithName(lists: List<TodoList>, pickName: String): TodoList? {
        for (todoList in lists) {
            if (todoList.name == pickName) {
                return todoList
            }
        }

        return lists[0]
    }

    /**
     * The count is taken from a fresh WellerixPref, not from a parameter. A count of zero or below
     * removes the badge instead of showing 0.
     */
    private fun updateBadgeIcon(ctx: Context) {
        wellerixPref = WellerixPref(TodoApp.context)
        val itemCount = wellerixPref!!.inboxCount

        if (itemCount > 0) {
            ShortcutBadger.applyCount(ctx, itemCount)
        } else {
            ShortcutBadger.removeCount(ctx)
        }
    }

    /**
     * Reads the count the same way as updateBadgeIcon but goes through BadgeUtils, passing 0 when
     * the count is zero or negative.
     */
    private fun updateBadgeIconSam(ctx: Context) {
        wellerixPref = WellerixPref(TodoApp.context)
        val itemCount = wellerixPref!!.inboxCount

        if (itemCount > 0) {
            BadgeUtils.setBadge(ctx, itemCount)
        } else {
            BadgeUtils.setBadge(ctx, 0)
        }
    }

    /**
     * The feed is requested on every start, so returning to this screen rebuilds the rows.
     */
    override fun onStart() {
        super.onStart()
        mListsPresenter.initView()
        mListsPresenter.loadSmartListFeed()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        mListsPresenter.detachView()
    }

    /**
     * A missing expiration date counts as expired, as does one before the current time.
     */
    private fun isExpired(): Boolean {
        val expirationDate = WebService.getInstance().subscriptionExpiration()
        return expirationDate == null || expirationDate.time < System.currentTimeMillis()
    }
    /**
     * Swaps the names of lists whose iconName is one of five menu icons, compared ignoring case,
     * for localized strings. A null or other iconName keeps name, since Kotlin's nullable equals
     * returns false for null.
     */
    private fun nameList(iconName: String?,context: Context, name:String?): String? {

        var listName: String? = name

        if(iconName.equals("menu-inbox", ignoreCase = true)){
            listName = context.getString(R.string.inbox)

        }else  if(iconName.equals("menu-everything", ignoreCase = true)){
            listName = context.getString(R.string.everything)

        } else  if(iconName.equals("menu-focus", ignoreCase = true)){
            listName = context.getString(R.string.focus_list)

        }else  if(iconName.equals("menu-important", ignoreCase = true)){
            listName = context.getString(R.string.important)

        }else  if(iconName.equals("menu-someday", ignoreCase = true)){
            listName = context.getString(R.string.someday)

        }
        return listName

    }

    /**
     * Holds the views of appbadge_list_item, looked up once per holder.
     */
    private inner class ItemHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var listName: TextView
        internal var taskCount: TextView
        internal var indicator: ListIndicator
        internal var body: LinearLayout

        internal var divider: View

        init {
            listName = itemView.findViewById(R.id.list_name)
            taskCount = itemView.findViewById(R.id.task_count)
            indicator = itemView.findViewById(R.id.indicator)
            body = itemView.findViewById(R.id.body)
            divider = itemView.findViewById(R.id.lay_divider)
        }

        /**
         * Must stay below the init block: property initializers run in declaration order, so
         * listName is already assigned here. The value is in px.
         */
        internal val defaultTextSize: Float = listName.textSize
    }
}
