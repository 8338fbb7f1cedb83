/*
 * Lets the user pick a to-do list from a RecyclerView filled through ListsPresenter, which calls
 * back into the ListsMvpView methods here. The presenter is attached in onCreate, asked to load in
 * onStart and detached in onDestroy, so the view callbacks arrive between those points. Both feed
 * callbacks replace mList and install a fresh Adapter that reads mList directly. A tap on a row
 * calls saveAndExit with the row position. Without an EXTRA_LIST_ID extra, the choice is written
 * to the current list and to WellerixPref; with one, the position goes back to the caller as
 * SORT_TYPE.
 */
package com.wellerix.todopro.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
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

class SelectListActivity : BaseActivity(), ListsMvpView {

    /**
     * Read once, on first access. Null means the activity was started without EXTRA_LIST_ID, which
     * makes saveAndExit store the choice itself rather than return it.
     */
    val listId: String? by lazy {
        intent.getStringExtra(Constants.EXTRA_LIST_ID)
    }

    /**
     * Resolved lazily: the current list when no id was passed, otherwise the list looked up by
     * that id.
     */
    val list: TodoList by lazy {
        if (listId == null) {
            TodoApp.getCurrentList()
        } else {
            TodoList.getList(listId)
        }
    }

    /**
     * Backing data for Adapter. A position here is the same index that saveAndExit receives, so
     * the rows and this list must stay in step.
     */
    var mList: List<TodoList> = ArrayList<TodoList>()

    /**
     * Created in onCreate. saveAndExit and row binding dereference it with !!, so they depend on
     * onCreate having run first.
     */
    private var wellerixPref: WellerixPref? = null
    /**
     * Row types returned by getItemViewType. Only VIEW_TYPE_LIST rows get text, an icon and a
     * click listener.
     */
    private var VIEW_TYPE_LIST = 0
    private val VIEW_TYPE_LIST_HEADER = 1
    private val VIEW_TYPE_LIST_ADD = 2
    private val mListsPresenter = ListsPresenter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_list_type)

        wellerixPref = WellerixPref(TodoApp.getContext())
        // Attached here, before onStart triggers loading, so the presenter has a view to call
        // back.
        mListsPresenter.attachView(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setTitle(getString(R.string.label_select_list))
        (supportActionBar as ActionBar).setDisplayHomeAsUpEnabled(true)
    }

    /**
     * type is the adapter position of the tapped row. In the first branch it is stored on the
     * current list and used to index mList for the id saved as mListId; for example, a tap on row
     * 3 saves mList[3].list_id. RESULT_OK is set before finish() so the caller receives it.
     */
    private fun saveAndExit(type: Int) {
        if (listId == null) {
            TodoApp.getCurrentList().list = type
            this.wellerixPref!!.set_List(type)
            this.wellerixPref!!.mListId = mList[type].list_id
            setResult(Activity.RESULT_OK)
        } else {
            val intent = Intent()
            intent.putExtra("SORT_TYPE", type)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so each return to the activity reloads the lists and rebuilds the
        // adapter.
        mListsPresenter.initView()
        mListsPresenter.loadFeedList()
    }

    override fun onDestroy() {
        super.onDestroy()
        mListsPresenter.detachView()
    }


    override fun showAddList() {

    }

    override fun showFeed(lists: List<TodoList>) {

        mList = lists

        findViewById<RecyclerView>(R.id.select_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.select_list).adapter = Adapter()


    }

    /**
     * Keeps only the lists whose id ActiveListData does not report as active, in their original
     * order. If every list is active, the RecyclerView shows no rows.
     */
    override fun showFeedList(lists: List<TodoList>) {
        var arrayList = ArrayList<TodoList>()
        for (position in 0 until lists.size) {
            if (!ActiveListData.instance(TodoApp.getContext()).containsActiveList(lists[position].list_id)) {
                arrayList.add(lists[position])
            }
        }
        mList = arrayList
        findViewById<RecyclerView>(R.id.select_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.select_list).adapter = Adapter()
    }

    override fun showFeedSmartList(lists: List<TodoList>) {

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

    override fun showTitle(title: String) {

    }

    override fun showLogo(resId: Int) {

    }

    override fun navigateToSettings() {

    }

    override fun navigateToDetails(list: TodoList) {

    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


            val itemView = layoutInflater.inflate(R.layout.use_list_item, parent, false)
            return ItemHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = (holder as ItemHolder?)!!
            val item: TodoList?
            item = mList.get(position)

            // The listener captures the position at bind time, and that same value reaches
            // saveAndExit.
            val listener = View.OnClickListener { saveAndExit(position) }
            val type = getItemViewType(position)
            if (type == VIEW_TYPE_LIST) {
                itemHolder.listName.text = nameList(item!!.iconName, this@SelectListActivity, item!!.name)
                // The row whose id matches the stored mListId gets indicator mode 4; every other
                // list row gets mode 0.
                if (item!!.list_id.equals(wellerixPref!!.mListId)) {
                    itemHolder.indicator.setMode(4)
                } else
                    itemHolder.indicator.setMode(0)
                itemHolder.itemView.setOnClickListener(listener)
                val imageIdForIconName = ResourceProvider().getImageIdForIconName(this@SelectListActivity, item!!.iconName)
                itemHolder.icon.setImageResource(imageIdForIconName)
                // ColorFactory.parse turns the list's stored color into the tint applied to the
                // icon.
                val color = ColorFactory.parse(item!!.color)
                itemHolder.icon.setColorFilter(color)
            } else if (type == VIEW_TYPE_LIST_HEADER) {
                // Header and add rows have their body and divider hidden, and no click listener is
                // set on them here.
                itemHolder.body.visibility = View.GONE
                itemHolder.divider.visibility = View.GONE
            } else if (type == VIEW_TYPE_LIST_ADD) {
                itemHolder.body.visibility = View.GONE
                itemHolder.divider.visibility = View.GONE
            }
        }

        override fun getItemCount(): Int {
            return mList.size
        }

        /**
         * Names of the "Header" rows are tested in order, so a name containing both "Lists" and
         * "Add" counts as a header. The match is case-sensitive.
         */
        override fun getItemViewType(position: Int): Int {
            // Only rows with sync_id "Header" can become header or add rows. A "Header" row whose
            // name contains neither word is drawn as an ordinary list.
            if (mList.get(position).name.contains("Lists") && mList.get(position).sync_id == "Header") {
                return VIEW_TYPE_LIST_HEADER
            } else if (mList.get(position).name.contains("Add") && mList.get(position).sync_id == "Header") {
                return VIEW_TYPE_LIST_ADD
            } else {
                return VIEW_TYPE_LIST
            }
        }
    }

    /**
     * Swaps the stored name for a localized string when iconName matches one of five built-in icon
     * names, ignoring case. Any other iconName, including null, leaves the name unchanged. For
     * example, iconName "MENU-INBOX" yields R.string.inbox.
     */
    private fun nameList(iconName: String?, context: Context?, name: String): String {
        var listName = name
        if (iconName.equals("menu-inbox", ignoreCase = true)) {
            listName = context!!.getString(R.string.inbox)
        } else if (iconName.equals("menu-everything", ignoreCase = true)) {
            listName = context!!.getString(R.string.everything)
        } else if (iconName.equals("menu-focus", ignoreCase = true)) {
            listName = context!!.getString(R.string.focus_list)
        } else if (iconName.equals("menu-important", ignoreCase = true)) {
            listName = context!!.getString(R.string.important)
        } else if (iconName.equals("menu-someday", ignoreCase = true)) {
            listName = context!!.getString(R.string.someday)
        }
        return listName
    }

    /**
     * Looks up the row views once, when the holder is created. Every cast assumes use_list_item
     * contains these ids with these view types.
     */
    private inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var listName: TextView = itemView.findViewById<View>(R.id.list_name) as TextView
        internal var taskCount: TextView
        internal var icon: ImageView
        internal var indicator: ListIndicator
        internal var body: LinearLayout
        internal var divider: View

        init {
            this.taskCount = itemView.findViewById<View>(R.id.task_count) as TextView
            this.icon = itemView.findViewById<View>(R.id.icon) as ImageView
            this.indicator = itemView.findViewById<View>(R.id.indicator) as ListIndicator
            this.body = itemView.findViewById<View>(R.id.body) as LinearLayout
            this.divider = itemView.findViewById(R.id.lay_divider)
        }
    }
}
