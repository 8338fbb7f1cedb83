/*
 * Shows the lists loaded by the presenter in a RecyclerView and lets the user change which lists
 * are active, storing the choice through ActiveListData. onCreate sets up the toolbar and attaches
 * the presenter, and onStart asks it to load. showFeed or showFeedList then stores the rows in
 * mList and installs a fresh Adapter. Tapping a plain row calls saveAndExit, which updates the
 * active lists, may first confirm resetting the default list held in WellerixPref, and then
 * rebinds all rows. Back and the Up arrow both return RESULT_OK and finish the screen.
 */
package com.wellerix.todopro.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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

class ActiveList : BaseActivity(), ListsMvpView {

    /**
     * Created in onCreate; saveAndExit dereferences it with !!, so it relies on onCreate having
     * run first.
     */
    private var wellerixPref: WellerixPref? = null
    private var VIEW_TYPE_LIST = 0
    private val VIEW_TYPE_LIST_HEADER = 1
    private val VIEW_TYPE_LIST_ADD = 2
    /**
     * Rows shown by Adapter, replaced whole by showFeed and showFeedList. Adapter positions index
     * straight into it, header and add rows included.
     */
    var mList: List<TodoList> = ArrayList()

    private val mListsPresenter = ListsPresenter()


    /**
     * Read lazily from the launching Intent. Only when it is null does saveAndExit change
     * anything.
     */
    val listId: String? by lazy { intent.getStringExtra(Constants.EXTRA_LIST_ID) }
    val list: TodoList by lazy { if (listId == null) TodoApp.getCurrentList() else TodoList.getList(listId) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active_list)
        wellerixPref = WellerixPref(TodoApp.getContext())
        // Paired with detachView in onDestroy.
        mListsPresenter.attachView(this)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.active_lists)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }
        //clickListener
        private fun saveAndExit(position:Int) {
            if (listId == null) {
                // The stored list number minus one. A stored 3 gives 2 and takes the branch below;
                // a stored 0 gives -1 and goes to the last else branch.
                val selectedRefList = wellerixPref?.get_List()!!.minus(1)
                // Guards the mList.get calls below against an empty feed.
                if (mList.size>0){
                    val mListId = mList.get(position).list_id
                    if (selectedRefList >= 0) {
                        // Tapping the list that WellerixPref holds as mListId asks for
                        // confirmation first; any other list is updated at once.
                        if (wellerixPref!!.mListId.equals(mListId)){
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(R.string.label_reset_default_list)
                                .setMessage(R.string.label_reset_default_list_text)
                                .setCancelable(false)
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("Reset"){
                                        dialog, which -> dialog.cancel()
                                }
                            val dialog = builder.create()
                            // The positive button's listener is replaced once the dialog is shown,
                            // so pressing Reset runs this block instead of the builder's handler,
                            // and the dialog has to be dismissed by hand.
                            dialog.setOnShowListener { dialogInterface ->
                                (dialogInterface as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                                    // Resets the stored list number, the default list id and
                                    // useList before the active lists are updated.
                                    wellerixPref!!.set_List(0)
                                    wellerixPref!!.mListId = "9F6338F5-94C7-4B04-8E24-8F829UNFILED"
                                    wellerixPref!!.useList = 1
                                    ActiveListData.instance(this).setCurrentActiveList(mList.get(position).list_id)
                                    // notifyDataSetChanged rebinds every row, so each indicator
                                    // reflects the new active set.
                                    findViewById<RecyclerView>(R.id.select_list).adapter?.notifyDataSetChanged()
                                    dialog.dismiss()
                                }
                            }
                            dialog.show()
                        }else {
                            ActiveListData.instance(this).setCurrentActiveList(mList.get(position).list_id)
                            findViewById<RecyclerView>(R.id.select_list).adapter?.notifyDataSetChanged()
                        }
                    } else {
                        ActiveListData.instance(this).setCurrentActiveList(mList.get(position).list_id)
                        // If, after the update, the active set holds as many ids as mList has
                        // rows, setCurrentActiveList is called again with the first row's id. For
                        // example, with 5 rows and 5 active ids, the call with mList[0] follows.
                        val size = ActiveListData.instance(this).getCurrentActiveList().size
                        if (mList.size == size) {
                            ActiveListData.instance(this).setCurrentActiveList(mList.get(0).list_id)
                        }
                        findViewById<RecyclerView>(R.id.select_list).adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    override fun onBackPressed() {
        // Does not call super; saveAndRefresh finishes the activity itself, and the slide
        // animation applies to that finish.
        saveAndRefresh()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> return consume {
                saveAndRefresh()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun saveAndRefresh() {
            // Returns RESULT_OK with an empty Intent; no extras are attached.
            setResult(Activity.RESULT_OK, Intent())
            finish()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen loads the lists again.
        mListsPresenter.initView()
        mListsPresenter.loadActiveList()
    }

    override fun onDestroy() {
        super.onDestroy()
        mListsPresenter.detachView()
    }

    /**
     * Has no body: this screen ignores the presenter's add, navigation, title and logo callbacks.
     */
    override fun showAddTask() {

    }

    override fun showAddList() {

    }

    override fun showAddProject() {

    }

    override fun showAddChecklist() {

    }

    override fun showAddSmartList() {

    }
    /**
     * Both feed callbacks store the rows and attach a new Adapter, so every row is bound from
     * scratch.
     */
    override fun showFeed(lists: List<TodoList>) {
        mList = lists
        findViewById<RecyclerView>(R.id.select_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.select_list).adapter = Adapter()
    }

    override fun showFeedList(lists: List<TodoList>) {
        mList = lists
        findViewById<RecyclerView>(R.id.select_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.select_list).adapter = Adapter()
    }

    override fun showFeedSmartList(lists: List<TodoList>) {

    }

    override fun navigateToSettings() {

    }

    override fun navigateToDetails(list: TodoList) {

    }

    private inner class Adapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
        /**
         * Every view type inflates the same layout; header and add rows only hide parts of it in
         * onBindViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.use_list_item, parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            val itemHolder = holder as ItemHolder
            val todoList = mList[position]
            // The position is captured at bind time. Each change in saveAndExit is followed by
            // notifyDataSetChanged, which rebinds the rows and refreshes these listeners.
            val onClickListener = View.OnClickListener { saveAndExit(position) }

            val viewType = getItemViewType(position)
            if (viewType == VIEW_TYPE_LIST) {
                itemHolder.listName.text = todoList.name
                // The indicator mode depends on whether the row's list_id is in the active set
                // held by ActiveListData.
                if (!ActiveListData.instance(TodoApp.getContext()).containsActiveList(todoList.list_id)) {
                    itemHolder.indicator.setMode(4)
                } else {
                    itemHolder.indicator.setMode(0)
                }
                itemHolder.itemView.setOnClickListener(onClickListener)

                //set icon
                val resourceProvider = ResourceProvider()
                // The icon is looked up by the list's icon name and then tinted with the list's
                // color.
                val iconResId = resourceProvider.getImageIdForIconName(this@ActiveList, todoList.iconName)
                itemHolder.icon.setImageResource(iconResId)
                val iconColor = ColorFactory.parse(todoList.color)
                itemHolder.icon.setColorFilter(iconColor)

                //set task count
                val taskCount = TodoList.taskCountForList(todoList, false)
                // With no tasks the count text is cleared, so a recycled holder does not show the
                // count of an earlier row.
                if (taskCount > 0) {
                    itemHolder.taskCount.text = "" + taskCount
                } else {
                    itemHolder.taskCount.text = ""
                }
            } else if (viewType == VIEW_TYPE_LIST_HEADER) {
                // Header and add rows hide the body and divider. RecyclerView reuses holders only
                // within one view type, so these hidden views never show up on plain rows.
                itemHolder.body.visibility = View.GONE
                itemHolder.divider.visibility = View.GONE
            } else if (viewType == VIEW_TYPE_LIST_ADD) {
                itemHolder.body.visibility = View.GONE
                itemHolder.divider.visibility = View.GONE
            }
        }

        override fun getItemCount(): Int {
            // Counts header and add rows too, since they sit in mList alongside the plain lists.
            return mList.size
        }

        override fun getItemViewType(position: Int): Int {
            // The row type comes from the "Header" rows' names: one containing "Lists" is a header,
            // one containing "Add" is the add row, and every other row is a plain list.
            return if (mList[position].name.contains("Lists") && mList[position].sync_id == "Header") VIEW_TYPE_LIST_HEADER else if (mList[position].name.contains("Add") && mList[position].sync_id == "Header") VIEW_TYPE_LIST_ADD else VIEW_TYPE_LIST
        }
    }

    private inner class ItemHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        /**
         * All rows share one layout, so every holder finds all six views, whatever its view type.
         */
        internal var listName: TextView = itemView.findViewById<View>(R.id.list_name) as TextView
        internal var taskCount: TextView = itemView.findViewById<View>(R.id.task_count) as TextView
        internal var icon: ImageView = itemView.findViewById(R.id.icon)
        internal var indicator: ListIndicator = itemView.findViewById(R.id.indicator)
        internal var body: LinearLayout = itemView.findViewById(R.id.body)
        internal var divider: View = itemView.findViewById(R.id.lay_divider)

    }

    override fun hideAddMenu() {

    }

    override fun showTitle(title: String) {

    }

    override fun showLogo(resId: Int) {

    }
}
