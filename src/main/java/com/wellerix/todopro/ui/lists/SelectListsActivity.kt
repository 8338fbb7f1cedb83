/*
 * Shows the user's lists so they can pick a destination list or toggle which lists a smart list
 * excludes, then hands the result back to the caller. onCreate reads the launch extras first (the
 * smart list, the pre-selected sync id, the ids to hide and the mode) and only then builds the
 * Adapter, whose init filters against those values. Tapping a row edits mList's excluded IDs and
 * redraws the row. In save-to mode a tap also writes preferences and returnMain closes with
 * RESULT_OK, while finish closes with RESULT_CANCELED.
 */
package com.wellerix.todopro.ui.lists

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.activelist.ActiveListData
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.ui.base.BaseActivityList
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartEditPresenter
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.ListIndicator
import com.wellerix.todopro.util.ResourceProvider
import java.util.Locale
import org.jetbrains.anko.toast

class SelectListsActivity : BaseActivityList() {


    /**
     * Set when EXTRA_TITLE is non-blank and lacks "Completed"; then task counts are not filled in,
     * every row gets the select listener, and a tap saves and closes.
     */
    private var mModeSaveTo = false
    private var mModeShowCompleted = false

    /**
     * The smart list whose excluded IDs are edited; replaced in onCreate when extras exist, and
     * its excluded IDs are what returnMain sends back.
     */
    var mList = SmartList()

    /**
     * Sync id of the last tapped row, or "-1" when that list has no sync id; stays empty if
     * nothing was tapped before returnMain.
     */
    private var listID = ""
    /**
     * Compared with each row's sync_id on bind; null (extra absent) matches rows whose sync_id is
     * null, and "", "-1" or "Inbox" highlight the Inbox row.
     */
    private var SyncIDSelected: String? = ""

    val mPresenter = ListSmartEditPresenter()

    /**
     * Ids from the "ExcludeLst" extra that the Adapter leaves out entirely.
     */
    internal var excludedIds = ArrayList<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.select_lists_activity)
        if (intent.extras != null) {
            val list_id = intent.getStringExtra(Constants.EXTRA_LIST_ID)
            SyncIDSelected = intent.getStringExtra("SyncIDSelected")

            val extraExcluded = intent.getStringArrayListExtra("ExcludeLst")
            excludedIds = extraExcluded ?: ArrayList()

            mList = getListById(list_id)
            intent.getStringExtra(Constants.EXTRA_TITLE)
        }

        // The mode is decided by EXTRA_TITLE. A missing or blank extra leaves both modes off.
        val t = intent.getStringExtra(Constants.EXTRA_TITLE)
        // The check is case-sensitive: "Completed tasks" turns on show-completed mode, "completed"
        // or "Move to" turns on save-to mode.
        if (t != null && t.isNotBlank()) {
            if (t.contains("Completed")) {
                mModeShowCompleted = true
                toast("Not implemented yet")
            } else {
                mModeSaveTo = true
            }
        }

        mPresenter.sList.excludedListIDs()

        (findViewById<View>(R.id.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findViewById<View>(R.id.recyclerView) as RecyclerView).adapter = Adapter()


        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The non-null assertion relies on the toolbar installed on the line above.
        supportActionBar!!.title = getString(R.string.default_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    fun getListById(listId: String?): SmartList {
        return TodoList.getSmartList(listId)
    }


    /**
     * True when listId is among mList's excluded IDs; onBindViewHolder uses this to pick which
     * click listener a row gets.
     */
    internal fun isFiltered(listId: String): Boolean {
        val listFiltered = mList.excludedListIDs()
        return listFiltered.contains(listId)
    }


    fun returnMain() {
        val lst = mList.excludedListIDs()

        val data = Intent()
        // The cast needs excludedListIDs to return an ArrayList, or it throws ClassCastException.
        data.putStringArrayListExtra(Constants.EXTRA_EXCLUDED, lst as ArrayList<String>)
        data.putExtra(Constants.EXTRA_TITLE, title)
        data.putExtra(Constants.EXTRA_LIST_ID, listID)
        setResult(Activity.RESULT_OK, data)
        // Calls super.finish directly so the overridden finish below does not replace RESULT_OK
        // with RESULT_CANCELED.
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    /**
     * Back and up route through here and return the launching intent unchanged as data, so the
     * caller gets its own extras back.
     */
    override fun finish() {
        val data = intent
        setResult(Activity.RESULT_CANCELED, data)
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    /**
     * Icon names are matched ignoring case, so "MENU-INBOX" yields the localized inbox string; any
     * other icon keeps the stored name.
     */
    private fun nameList(iconName: String, context: Context, name: String): String {
        var list_name = name
        if (iconName.equals("menu-inbox", ignoreCase = true))
            list_name = context.getString(R.string.inbox)
        else if (iconName.equals("menu-everything", ignoreCase = true))
            list_name = context.getString(R.string.everything)
        else if (iconName.equals("menu-focus", ignoreCase = true))
            list_name = context.getString(R.string.focus_list)
        else if (iconName.equals("menu-important", ignoreCase = true))
            list_name = context.getString(R.string.important)
        else if (iconName.equals("menu-someday", ignoreCase = true))
            list_name = context.getString(R.string.someday)

        return list_name
    }


    inner class Adapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
        internal var mLists = ArrayList<TodoList>()

        init {

            mPresenter.sList.excludedListIDs()
            // Rows are a snapshot taken once, when the Adapter is created; lists already active in
            // ActiveListData or present in excludedIds are dropped, and an empty excludedIds drops
            // nothing.
            val lists = TodoList.getLists(false, false)
            for (i in lists.indices) {
                // skip lists that are already active or explicitly excluded by the caller
                if (!ActiveListData.instance(TodoApp.getContext()).containsActiveList(lists[i].list_id) && (excludedIds.size <= 0 || !excludedIds.contains(lists[i].list_id))) {
                    mLists.add(lists[i])
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.select_list_item, parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder = holder as ItemHolder


            val list = mLists[position]


            // Selects the row: takes the list out of the excluded IDs and records its sync id in
            // listID.
            val listener = View.OnClickListener {
                val excluded = mList.excludedListIDs()
                excluded.remove(list.list_id)

                if (list.sync_id == null) {
                    listID = "-1"
                } else {
                    listID = list.sync_id!!
                }

                // Writes the changed IDs back to mList, so later isFiltered calls and returnMain
                // see them.
                mList.setExcludedListID(excluded)

                itemHolder.indicator.setMode(4)
                // Rebinding the row makes it pick its listener again from the new excluded state.
                notifyItemChanged(holder.adapterPosition)


                if (mModeSaveTo) {
                    // Keys join a prefix with mList's ids; a null sync_id gives the key
                    // "saveTasksFromnull", and the value is the listID set above.
                    PreferenceManager.getDefaultSharedPreferences(this@SelectListsActivity).edit()
                            .putString("saveTasksFrom" + mList.sync_id, listID)
                            .putString("saveTasksToName" + mList.list_id, list.name)
                            .apply()
                    Log.i("", "")
                    returnMain()
                }
            }



            // Excludes the row: adds its id to mList's excluded IDs and clears the indicator to
            // mode 0.
            val excludeListener = View.OnClickListener {
                val excluded = mList.excludedListIDs()
                excluded.add(list.list_id)
                mList.setExcludedListID(excluded)

                itemHolder.indicator.setMode(0)
                notifyItemChanged(holder.adapterPosition)
            }


            // A selected value of "Inbox" marks only the Inbox row.
            if (SyncIDSelected == list.sync_id || (SyncIDSelected == "Inbox" && list.name == "Inbox")) {
                itemHolder.indicator.setMode(4)
            } else {
                itemHolder.indicator.setMode(0)
            }

            // Runs after the branch above, so an empty or "-1" selection always highlights the
            // Inbox row even when no sync_id matched.
            if ((SyncIDSelected == "" || SyncIDSelected == "-1") && list.name == "Inbox")
                itemHolder.indicator.setMode(4)

            var list_name = list.name

            //define list name based on icon
            list_name = nameList(list.iconName, this@SelectListsActivity, list_name)
            itemHolder.listName.text = list_name


            val resProvider = ResourceProvider()
            val imageResID = resProvider.getImageIdForIconName(this@SelectListsActivity, list.iconName)
            itemHolder.icon.setImageResource(imageResID)

            val fc = ColorFactory.parse(list.color)

            itemHolder.icon.setColorFilter(fc)

            // In save-to mode taskCount is never set.
            if (!mModeSaveTo) {
                val count = String.format(Locale.getDefault(), "%d",
                        TodoList.taskCountForList(list, false))
                itemHolder.taskCount.text = count
            }


            // Outside save-to mode an included row gets excludeListener and an excluded row gets
            // listener, so taps toggle the row; in save-to mode every row selects.
            if (!isFiltered(list.list_id) && !mModeSaveTo) {
                itemHolder.itemView.setOnClickListener(excludeListener)
            } else {
                itemHolder.itemView.setOnClickListener(listener)
            }


        }

        override fun getItemCount(): Int {
            return mLists.size
        }
    }

    /**
     * Caches one row's views; each cast fails if select_list_item lacks that id or holds a
     * different view type.
     */
    private inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var listName: TextView
        internal var taskCount: TextView
        internal var icon: ImageView
        internal var indicator: ListIndicator


        init {
            listName = itemView.findViewById<View>(R.id.list_name) as TextView
            taskCount = itemView.findViewById<View>(R.id.task_count) as TextView
            icon = itemView.findViewById<View>(R.id.icon) as ImageView
            indicator = itemView.findViewById<View>(R.id.indicator) as ListIndicator

        }
    }
}
