/*
 * Shows the lists that are not yet active so the user can pick one, and returns that pick to the
 * caller. The presenter is attached in onCreate and loads the feed on every onStart. It then calls
 * back showFeed, which filters the lists into mList and sets a fresh adapter. A tapped row calls
 * saveAndExit with its position in mList. Without a list id extra, the choice is also saved and
 * the widget refreshed; either way the position is returned and the activity finishes.
 */
package com.wellerix.todopro.ui.settings

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.TodoWidget
import com.wellerix.todopro.data.activelist.ActiveListData
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.ui.lists.ListsMvpView
import com.wellerix.todopro.ui.lists.ListsPresenter
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.ListIndicator
import com.wellerix.todopro.util.ResourceProvider

class UseListActivity : BaseActivity(), ListsMvpView {

    /**
     * Filtered lists shown by the adapter; an adapter position, the value passed to saveAndExit
     * and the stored choice all index into this list, not into the presenter's full feed.
     */
    var mList: List<TodoList> = ArrayList()

    private var wellerixPref: WellerixPref? = null
    private val mListsPresenter = ListsPresenter()
    /**
     * Read once from the launching intent; null means the choice belongs to the current list and
     * is also persisted in saveAndExit.
     */
    val listId: String? by lazy { intent.getStringExtra(Constants.EXTRA_LIST_ID) }
    val list: TodoList by lazy { if (listId == null) TodoApp.getCurrentList() else TodoList.getList(listId) }

    /**
     * View types from getItemViewType; every row inflates the same layout, and the type only
     * decides whether onBindViewHolder fills the row or hides its body and divider.
     */
    private var VIEW_TYPE_LIST = 0
    private val VIEW_TYPE_LIST_HEADER = 1
    private val VIEW_TYPE_LIST_ADD = 2

    override fun showFeed(lists: List<TodoList>) {
        val data = ArrayList<TodoList>()
        // Only lists that are not already active can be chosen
        for (i in lists.indices) {
            // A list that is already active is skipped; for example, with lists A, B and C where B
            // is active, mList becomes A, C.
            if (!ActiveListData.instance(TodoApp.getContext()).containsActiveList(lists[i].list_id)) {
                data.add(lists[i])
            }
        }
        mList = data
        findViewById<RecyclerView>(R.id.recycler_use_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_use_list).adapter = Adapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_list_type)
        wellerixPref = WellerixPref(TodoApp.getContext())
        // Attached here, before onStart calls initView and loadFeed, so the presenter's showFeed
        // callback reaches this view.
        mListsPresenter.attachView(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.title = getString(R.string.label_select_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Continuing the A, C example, tapping C passes which = 1, so useList stores 1 and useListId
     * stores C's id.
     */
    private fun saveAndExit(which: Int) {
        if (listId == null) {
            TodoApp.getCurrentList().userList = which
            wellerixPref!!.useList = which
            wellerixPref!!.useListId = mList[which].list_id
            runOnUiThread {
                val updateIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this@UseListActivity, TodoWidget::class.java)
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(0))
                updateIntent.putExtra("load", true)
                updateIntent.putExtra("nopremium", false)
                sendBroadcast(updateIntent)
            }
            // Both branches return the tapped position under the SORT_TYPE key with RESULT_OK.
            val intent = Intent()
            intent.putExtra("SORT_TYPE", which)
            setResult(Activity.RESULT_OK, intent)
        } else {
            val intent = Intent()
            intent.putExtra("SORT_TYPE", which)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to this screen reloads and refilters the lists.
        mListsPresenter.initView()
        mListsPresenter.loadFeed(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        mListsPresenter.detachView()
    }

    /**
     * The remaining ListsMvpView callbacks have empty bodies; this screen only acts on showFeed.
     */
    override fun showLogo(res: Int) {
    }

    override fun navigateToDetails(list: TodoList) {
    }

    override fun showTitle(title: String) {
    }

    override fun navigateToSettings() {
    }

    override fun showFeedSmartList(lists: List<TodoList>) {
    }

    override fun showFeedList(lists: List<TodoList>) {

    }

    override fun showAddList() {
    }

    override fun showAddSmartList() {
    }

    override fun showAddProject() {
    }

    override fun showAddChecklist() {
    }

    override fun showAddTask() {
    }

    override fun hideAddMenu() {
    }


    /**
     * Caches the row views of use_list_item; each cast throws if the layout supplies a view of
     * another type.
     */
    private inner class ItemHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var listName: TextView
        internal var taskCount: TextView
        internal var icon: ImageView
        internal var indicator: ListIndicator
        internal var body: LinearLayout
        internal var divider: View

        init {
            listName = itemView.findViewById<View>(R.id.list_name) as TextView
            taskCount = itemView.findViewById<View>(R.id.task_count) as TextView
            icon = itemView.findViewById<View>(R.id.icon) as ImageView
            indicator = itemView.findViewById<View>(R.id.indicator) as ListIndicator
            body = itemView.findViewById<View>(R.id.body) as LinearLayout
            divider = itemView.findViewById<View>(R.id.lay_divider)
        }
    }

    private inner class Adapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.use_list_item, parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val v = holder as ItemHolder
            val todoList = mList[position]

            // The listener captures the position at bind time; saveAndExit then indexes mList with
            // it.
            val listener = View.OnClickListener { saveAndExit(position) }
            val type = getItemViewType(position)
            if (type == VIEW_TYPE_LIST) {

                // Built-in lists are recognized by icon name and shown with a localized label; any
                // other list shows its stored name.
                if (todoList.iconName == "menu-inbox") {
                    v.listName.text = getString(R.string.inbox)
                } else if (todoList.iconName == "menu-everything") {
                    v.listName.text = getString(R.string.everything)
                } else if (todoList.iconName == "menu-focus") {
                    v.listName.text = getString(R.string.focus_list)
                } else if (todoList.iconName == "menu-important") {
                    v.listName.text = getString(R.string.important)
                } else if (todoList.iconName == "menu-someday") {
                    v.listName.text = getString(R.string.someday)
                } else {
                    v.listName.text = todoList.name
                }

               // The list matching the saved useListId gets indicator mode 4; the else branch
               // resets mode 0 because recycled holders keep the previous row's mode.
               if (todoList.list_id == wellerixPref!!.useListId) {
                   v.indicator.mode = 4
                } else {
                    v.indicator.mode = 0
                }
                v.itemView.setOnClickListener(listener)

                // The icon resource comes from the list's icon name and is tinted with its parsed
                // color.
                val id_icon = ResourceProvider().getImageIdForIconName(this@UseListActivity, todoList.iconName)
                v.icon.setImageResource(id_icon)

                val color = ColorFactory.parse(todoList.color)
                v.icon.setColorFilter(color)

            } else if (type == VIEW_TYPE_LIST_HEADER) {
                // Header and add rows hide their content; they are the "Header" rows named with
                // the words "Lists" or "Add".
                v.body.visibility = View.GONE
                v.divider.visibility = View.GONE
            } else if (type == VIEW_TYPE_LIST_ADD) {
                v.body.visibility = View.GONE
                v.divider.visibility = View.GONE
            }
        }

        override fun getItemCount(): Int {
            // Header and add rows are entries of mList too, so they count as items and take
            // positions.
            return mList.size
        }

        override fun getItemViewType(position: Int): Int {
            // Name matching is case-sensitive; only the "Header" rows count, so a user list named
            // with "Lists" or "Add" stays a list.
            if (mList[position].name.contains("Lists") && mList[position].sync_id == "Header") {
                // "Lists" is tested first, so a Header row named "Add Lists" is a header; a Header
                // row whose name has neither word falls through to a list row.
                return VIEW_TYPE_LIST_HEADER
            } else if (mList[position].name.contains("Add") && mList[position].sync_id == "Header") {
                return VIEW_TYPE_LIST_ADD
            }
            return VIEW_TYPE_LIST
        }
    }

}
