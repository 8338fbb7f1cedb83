/*
 * Offers a sort-order picker that puts two extra rows ahead of the presenter's orders: an
 * app-default row named after the stored preference, then an empty-named separator. The current
 * selection comes from the EXTRA_SORT intent extra, not from preferences, and is compared as a
 * string with each row's value. onCreate reads that extra and attaches the presenter, onStart
 * requests the orders, and showSortType builds the rows and installs the adapter. A click on any
 * row returns that row's value as "SORT_TYPE" with RESULT_OK and finishes, with no storing done
 * here. The default row returns -1 and the separator returns -2.
 */
package com.wellerix.todopro.ui.settings

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class SortTypeActivitySmart : BaseActivity(), SettingMvpView {

    /**
     * Filled by showSortType: position 0 holds the default row, position 1 the separator, and the
     * presenter's entries follow.
     */
    var mList2: List<TaskSortOrder> = ArrayList()
    private val mPresenter = SettingsPresenter()
    private var wellerixPref: WellerixPref? = null

    val listId: String? by lazy {
        intent.getStringExtra(Constants.EXTRA_LIST_ID)
    }
    /**
     * Defaults to 0 when the caller sends no EXTRA_SORT.
     */
    internal var sortType:Int ?= 0
    /**
     * String form of sortType, matched against row values; an extra of 1 becomes "1", and an extra
     * of -1 would mark the app-default row.
     */
    internal var sSortType: String? = ""



    val list: TodoList by lazy {
        if (listId == null) {
            TodoApp.getCurrentList()
        } else TodoList.getList(listId!!)
    }

    /**
     * The default row's name follows the stored preference only for the values 0, 1 and 2; for any
     * other stored value, no name is assigned here.
     */
    override fun showSortType(lists: ArrayList<TaskSortOrder>) {
        val defaultRow = TaskSortOrder()
        if (wellerixPref!!.getTaskSortOrder()==0) {

            defaultRow.name = getString(R.string.due_date_priority)
        }else if (wellerixPref!!.getTaskSortOrder()==1){
            defaultRow.name = getString(R.string.priority_due_date)
        }else if (wellerixPref!!.getTaskSortOrder()==2){
            defaultRow.name = getString(R.string.alphabetical)

        }
        // "-1" tags the app-default row; onBindViewHolder styles by this value, and a click on it
        // returns -1.
        defaultRow.value = "-1"
        val mLists = ArrayList<TaskSortOrder>()
        mLists.add(defaultRow)
        // Empty-named entry acts as a separator row
        val headers = TaskSortOrder()
        headers.name = ""
        // "-2" still parses as an Int, so the click listener's toInt does not throw if the
        // separator is tapped.
        headers.value = "-2"
        mLists.add(headers)
        // A presenter entry at index i ends up at adapter position i + 2.
        mLists.addAll(lists)

        mList2 = mLists
        findViewById<RecyclerView>(R.id.recyclerViewSortType).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewSortType).adapter = Adapter()
    }

    override fun showDueDate(lists: ArrayList<DueDate>) {

    }

    override fun onStart() {
        super.onStart()
        mPresenter.getSortTypeList(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sort_type_smart)
        wellerixPref = WellerixPref(TodoApp.getContext())
        mPresenter.attachView(this)
        // Read in onCreate, so sSortType is set before onStart triggers the first showSortType and
        // bind.
        sortType = intent.getIntExtra(Constants.EXTRA_SORT, 0)
        sSortType=sortType.toString()
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.title = getString(R.string.label_sort_type)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Nothing is persisted here; the caller decides what to do with the returned value.
     */
    private fun saveAndExit(type: Int) {

            val returnIntent = Intent()
            returnIntent.putExtra("SORT_TYPE", type)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()

    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = layoutInflater.inflate(R.layout.sort_type_list_smart_item, parent, false)
            return ItemHolder(v)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

         val itemHolder = holder as ItemHolder
                        val sortOrder = mList2[position]

                        // Parsing happens only at click time, using whatever value the row carried
                        // when it was bound.
                        val clickListener = View.OnClickListener { saveAndExit(sortOrder.value.toInt()) }
                        // Comparison is by string, and the mode is set both ways because holders
                        // are reused.
                        if (mList2[position].value == sSortType) {
                            itemHolder.indicator.setMode(4)

                        } else {
                            itemHolder.indicator.setMode(0)
                        }
                        itemHolder.itemView.setOnClickListener(clickListener)

            // Separator styling: tiny text, grey text and background, and no secondary label.
            if (mList2[position].name==""){
                itemHolder.listName.text = sortOrder.name
                itemHolder.listName.textSize=3F
                itemHolder.sort_default.text =""
                itemHolder.listName.textColor = Color.parseColor("#6d6d72")
                itemHolder.body.backgroundColor = Color.parseColor("#F4F4F5")
                itemHolder.body.setClickable(true)
            }

            else if(mList2[position].value=="-1"){
                // The default row shows a fixed label plus the name of the stored order in
                // sort_default.
                itemHolder.listName.text = getString(R.string.label_app_default)
                itemHolder.sort_default.text = sortOrder.name
                // TextView.getTextSize reports pixels, so restoring it with COMPLEX_UNIT_PX undoes
                // the 3F size a reused separator holder may still carry.
                itemHolder.listName.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHolder.defaultTextSize)
                itemHolder.listName.textColor = Color.BLACK
                itemHolder.body.backgroundColor = Color.WHITE
                itemHolder.body.setClickable(false)
            }else {
                // Every property the separator branch changes is reset here, because this holder
                // may last have shown the separator.
                itemHolder.listName.text = sortOrder.name
                itemHolder.sort_default.text =""
                itemHolder.listName.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHolder.defaultTextSize)
                itemHolder.listName.textColor = Color.BLACK

                itemHolder.body.backgroundColor = Color.WHITE
                itemHolder.body.setClickable(false)
            }
        }

        override fun getItemCount(): Int {
            return mList2.size
        }
    }

    private class ItemHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var listName: TextView = itemView.findViewById<View>(R.id.list_name) as TextView
        /**
         * Captured at construction, before any bind changes the size, so it holds the layout's own
         * size in pixels.
         */
        internal val defaultTextSize: Float = listName.textSize
        internal var sort_default = itemView.findViewById<View>(R.id.sort_default) as TextView
        internal var body = itemView.findViewById<View>(R.id.body) as LinearLayout
        internal var icon = itemView.findViewById<View>(R.id.icon) as ImageView
        internal var indicator = itemView.findViewById<View>(R.id.indicator) as ListIndicator

    }
}
