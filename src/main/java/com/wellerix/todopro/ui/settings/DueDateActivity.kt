/*
 * Lets the user pick a default due date, either globally or for one list. onCreate attaches the
 * presenter and sets up the toolbar, and onStart asks the presenter for the options. showDueDate
 * stores the options it is given and installs a fresh adapter. Tapping a row passes that option's
 * value to saveAndExit, which finishes with RESULT_OK, while the home button finishes with
 * RESULT_CANCELED.
 */
package com.wellerix.todopro.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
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

class DueDateActivity:BaseActivity(),SettingMvpView{
    val listId: String? by lazy { intent.getStringExtra(Constants.EXTRA_LIST_ID) }
    /**
     * Resolved on first use, so the intent extra is read only once; with no id it falls back to
     * the app's current list.
     */
    val list: TodoList by lazy {if (listId == null) TodoApp.currentList else TodoList.getList(listId)   }
    private val mPresenter = SettingsPresenter()
    private var wellerixPref:WellerixPref?=null
    lateinit var mList2:ArrayList<DueDate> ;
    /**
     * Starts empty so getItemCount returns 0 if the adapter is ever bound before showDueDate
     * supplies data.
     */
    init {
        mList2 = ArrayList<DueDate>()
    }
    override fun showDueDate(lists: ArrayList<DueDate>) {
       println("Activity "+lists.size)
        // The stored list replaces the old one rather than merging with it, so the rows always
        // match the latest call.
        mList2 = lists;
        // Each call sets a new layout manager and adapter, so repeated calls rebuild the rows from
        // scratch instead of updating them.
        findViewById<RecyclerView>(R.id.recyclerViewDueDate).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewDueDate).adapter = Adapter()
    }
    override fun showSortType(lists: ArrayList<TaskSortOrder>) {

    }
    override fun onStart() {
        super.onStart()
        // Running in onStart means the options are requested again each time the screen becomes
        // visible, and attachView has already run in onCreate.
        mPresenter.getDueDate(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Detaching on destroy keeps the presenter from holding the finished activity.
        mPresenter.detachView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duedate)
        // Must be created here, because onBindViewHolder and saveAndExit dereference it with !!.
        wellerixPref =WellerixPref(TodoApp.context)
        mPresenter.attachView(this)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.default_due_date)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    // Without a list id the choice becomes the global default; otherwise it is handed back to the caller.
    private fun saveAndExit(type: Int) {
        if (listId == null) {
            TodoApp.currentList.dueDate = type
            wellerixPref!!.dueDate=type
            setResult(RESULT_OK, Intent())
        }else{
            val intent = Intent()
            // The caller reads the chosen due-date value from this extra key.
            intent.putExtra("SORT_TYPE", type)
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.duedate_list_item, parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val holder = holder as ItemHolder
            val date = mList2[position]
            holder.listName.text = date.name
            // The highlight compares the row position with the list's due date (the stored
            // preference when no list id is given), so it assumes
            // row N of the presenter's list holds due-date value N; the click saves date.value,
            // not the position.
            if (position == (if (listId == null) wellerixPref!!.dueDate else list.dueDate)) {
                holder.indicator.setMode(4)

            } else {
                // Holders are recycled, so the non-selected mode must be set explicitly, or a
                // reused row could keep the highlight.
                holder.indicator.setMode(0)
            }
            holder.itemView.setOnClickListener {
                // The captured date comes from this bind, so each click reports the option shown
                // in that row.
                saveAndExit(date.value.toInt())
            }
        }

        override fun getItemCount() = mList2.size
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> return consume {
                setResult(RESULT_CANCELED)
                finish()
                // Called after finish so the exit uses these animations instead of the default
                // one.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var listName: TextView = itemView.findViewById(R.id.list_name)
        internal var taskCount: TextView = itemView.findViewById(R.id.task_count)
        internal var icon: ImageView = itemView.findViewById(R.id.icon)
        internal var indicator: ListIndicator = itemView.findViewById(R.id.indicator)
    }

}
