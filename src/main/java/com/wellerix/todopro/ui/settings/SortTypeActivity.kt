/*
 * Lets the user pick a task sort order from the list the presenter supplies, showing one row per
 * order and marking the current one. onCreate sets up the preferences helper and attaches this
 * view to the presenter. onStart asks the presenter for the orders, which arrive in showSortType;
 * that method stores them and installs the adapter. Tapping a row passes the row's numeric value
 * to saveAndExit, which either applies it to the current list or hands it back to the caller, then
 * closes the screen.
 */
package com.wellerix.todopro.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.DueDate
import com.wellerix.todopro.data.model.TaskSortOrder
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.ui.lists.SettingMvpView
import com.wellerix.todopro.ui.signin.SettingsPresenter
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.ListIndicator

class SortTypeActivity : BaseActivity(), SettingMvpView {

    /**
     * Rows read by the adapter; showSortType replaces the whole list, so getItemCount and
     * onBindViewHolder always use the most recent delivery.
     */
    var mList2 = ArrayList<TaskSortOrder>()
    private val mPresenter = SettingsPresenter()
    /**
     * Created in onCreate; the adapter and saveAndExit dereference it with !!, so both rely on
     * onCreate having run first.
     */
    private var wellerixPref: WellerixPref? = null

    /**
     * A null extra means the screen edits the app's current list, and that decides which branch
     * saveAndExit takes.
     */
    val listId: String? by lazy {
        intent.getStringExtra(Constants.EXTRA_LIST_ID)
    }

    val list: TodoList by lazy {
        if (listId == null) {
            TodoApp.getCurrentList()
        } else TodoList.getList(listId!!)
    }

    /**
     * A fresh layout manager and adapter are installed on every call, so each refetch from onStart
     * rebuilds all rows.
     */
    override fun showSortType(lists: ArrayList<TaskSortOrder>) {
        mList2=lists
        findViewById<RecyclerView>(R.id.recyclerViewSortType).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewSortType).adapter = Adapter()
    }

    override fun showDueDate(lists: ArrayList<DueDate>) {

    }

    override fun onStart() {
        super.onStart()
        // Fetching here rather than in onCreate reloads the orders each time the screen returns to
        // the foreground; attachView in onCreate has already run by this point.
        mPresenter.getSortTypeList(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sort_type)
        wellerixPref = WellerixPref(TodoApp.getContext())
        mPresenter.attachView(this)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = getString(R.string.sort_order)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * With no list id, the order is applied to the current list, saved as the preference, and the
     * result intent is empty. With a list id, nothing is stored here and the caller gets the value
     * under "SORT_TYPE". Both paths finish with RESULT_OK.
     */
    private fun saveAndExit(type: Int) {
        if (listId == null) {
            TodoApp.getCurrentList().sortType = type
            wellerixPref!!.setTaskSortOrder(type)
            setResult(Activity.RESULT_OK, Intent())

        } else {
            val returnIntent = Intent()
            returnIntent.putExtra("SORT_TYPE", type)
            setResult(Activity.RESULT_OK, returnIntent)


        }
        finish()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = layoutInflater.inflate(R.layout.sort_type_list_item, parent, false)
            return ItemHolder(v)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = holder as ItemHolder
            val sortOrder = mList2[position]
            // The value string is parsed only when the row is clicked; for example, a value of "2"
            // passes 2 to saveAndExit.
            val clickListener = View.OnClickListener { saveAndExit(sortOrder.value.toInt()) }
            itemHolder.listName.text = sortOrder.name
            // The row at the stored sort order's position is shown as selected
            if (position == wellerixPref!!.getTaskSortOrder()) {
                itemHolder.indicator.setMode(4)

            } else {
                // The mode is reset on every non-matching bind because RecyclerView reuses
                // holders, and a reused holder could otherwise keep the selected look.
                itemHolder.indicator.setMode(0)
            }
            itemHolder.itemView.setOnClickListener(clickListener)
        }

        override fun getItemCount(): Int {
            return mList2.size
        }
    }

    /**
     * Looks up the row's views once per inflated row; each cast throws if the layout's view has
     * another type.
     */
    private class ItemHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var listName: TextView = itemView.findViewById<View>(R.id.list_name) as TextView
        internal var taskCount: TextView = itemView.findViewById<View>(R.id.task_count) as TextView
        internal var icon = itemView.findViewById<View>(R.id.icon) as ImageView
        internal var indicator = itemView.findViewById<View>(R.id.indicator) as ListIndicator

    }
}
