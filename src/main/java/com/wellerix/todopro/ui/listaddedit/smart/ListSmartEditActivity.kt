package com.wellerix.todopro.ui.listaddedit.smart

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.wellerix.todopro.R
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.ui.listaddedit.attributes.DefaultDueDateActivity
import com.wellerix.todopro.ui.listaddedit.base.ListEditBaseActivity
import com.wellerix.todopro.ui.lists.CompletedTaskActivity
import com.wellerix.todopro.ui.lists.ExcludeListsActivity
import com.wellerix.todopro.ui.lists.SelectListsActivity
import com.wellerix.todopro.ui.search.DateMatchActivity
import com.wellerix.todopro.ui.search.FiltersActivity
import com.wellerix.todopro.ui.settings.ColorPalFragment
import com.wellerix.todopro.ui.settings.SortTypeActivitySmart
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.Utils
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.event.ColorInterface
import com.wellerix.todopro.util.helper.DialogHelper
import com.wellerix.todopro.util.helper.FilterHelper
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class ListSmartEditActivity : ListEditBaseActivity(), ListEditSmartMvpView, ColorInterface {

    override val mPresenter = ListSmartEditPresenter()
    var wellerixPref: WellerixPref? = null
    var sortTypeData = -1
    val fragment = ColorPalFragment()
    private var icolor = 0
    private var editKey = ""
    private val nameField: EditText get() = findViewById(R.id.nameField)
    private val filters: LinearLayout get() = findViewById(R.id.filters)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_smart_list)
        wellerixPref = WellerixPref(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.title = getString(if (mListId == null) R.string.new_smart_list else R.string.edit_smart_list)
        if (mListId == null) mPresenter.setSortOrder(TodoList.smartListCount() + 1)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        sortTypeData = mPresenter.list.sortType
        showSort()
        icolor = ColorFactory.parse(mPresenter.list.color)
        fragment.arguments = Bundle().apply { putInt("ColorPallete", icolor) }
        supportFragmentManager.beginTransaction().add(R.id.colorPal, fragment).commitNow()
    }

    override fun setOnClickListeners() {
        findViewById<View>(R.id.addFilter).onClick { mPresenter.selectFilter() }
        findViewById<View>(R.id.completedContainer).onClick {
            startActivityForResult(intentFor<CompletedTaskActivity>(Constants.EXTRA_LIST_ID to mPresenter.list.list_id), Constants.RC_INCLUDE_COMPLETED)
        }
        findViewById<View>(R.id.includeListsContainer).onClick {
            startActivityForResult(intentFor<ExcludeListsActivity>(Constants.EXTRA_LIST_ID to mPresenter.list.list_id,
                    "SyncIDSelected" to ArrayList(mPresenter.sList.excludedListIDs())), Constants.RC_EXCLUDE_LIST)
        }
        findViewById<View>(R.id.saveTasksToContainer).onClick {
            startActivityForResult(intentFor<SelectListsActivity>(Constants.EXTRA_LIST_ID to mPresenter.list.list_id,
                    "SyncIDSelected" to mPresenter.sList.defaultList, "ExcludeLst" to ArrayList(mPresenter.sList.excludedListIDs()),
                    Constants.EXTRA_TITLE to getString(R.string.default_list)), Constants.RC_EXCLUDE)
        }
        findViewById<View>(R.id.defaultDueDate).onClick {
            startActivityForResult(intentFor<DefaultDueDateActivity>(Constants.EXTRA_LIST_ID to mPresenter.list.list_id,
                    Constants.EXTRA_IS_SMART_LIST to true, "CurrentDefaultDueDate" to mPresenter.list.defaultDueDate), Constants.RC_DUE_DATE)
        }
        findViewById<View>(R.id.sortContainer).onClick {
            startActivityForResult(intentFor<SortTypeActivitySmart>(Constants.EXTRA_LIST_ID to mPresenter.list.list_id,
                    Constants.EXTRA_SORT to sortTypeData), Constants.RC_SORT_TYPE_SCREEN)
        }
        findViewById<View>(R.id.duplicate).onClick {
            captureFields()
            doAsync(task = DuplicateSmartListTask(this))
        }
        findViewById<View>(R.id.restore).onClick { DialogHelper(this).getRestoreDialog().show() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            Constants.RC_ADD_FILTER -> mPresenter.addFilter(data.getFilter())
            Constants.RC_PICK_DATE -> mPresenter.addFilter("{\"" + editKey + "\": " + data.getFilter() + "}")
            // The picker edits the stored copy of the list; only its completed-tasks part is taken over.
            Constants.RC_INCLUDE_COMPLETED -> mPresenter.setIncludeCompleted(JSONObject(mPresenter.sList.jsonFilterString)
                    .put("completedTasks", JSONObject(data.getStringIncludeCompleted()).get("completedTasks")).toString())
            Constants.RC_EXCLUDE_LIST -> mPresenter.setExcludedLists(data.getExcluded())
            Constants.RC_EXCLUDE -> {
                mPresenter.setDefaultListID(data.getDefaultListID())
                findViewById<TextView>(R.id.saveTasksToName).text = TodoList.getListWhereSyncID(data.getDefaultListID()).name
            }
            Constants.RC_DUE_DATE -> mPresenter.setDefaultDueDate(data.getDueDate())
            Constants.RC_SORT_TYPE_SCREEN -> {
                sortTypeData = data.getIntExtra(Constants.EXTRA_SORT, -1)
                mPresenter.setSortTypes(sortTypeData)
                showSort()
            }
        }
        mPresenter.initView()
    }

    private fun showSort() {
        val type = if (sortTypeData == -1) wellerixPref!!.taskSortOrder else sortTypeData
        val sort = findViewById<TextView>(R.id.sort)
        when (type) {
            0 -> sort.setText(R.string.due_date_priority)
            1 -> sort.setText(R.string.priority_due_date)
            2 -> sort.setText(R.string.alphabetical)
        }
    }

    override fun captureFields() {
        val name = nameField.text.toString()
        mPresenter.setName(if (name.isBlank()) getString(R.string.new_smart_list) else name)
        mPresenter.setColor(fragment.colorPalleteW.colorSelected)
    }

    override fun showName(name: String) {
        if (nameField.text.isEmpty()) nameField.setText(name)
    }

    override fun focusOnName(start: Int, end: Int) {
        nameField.requestFocus()
    }

    override fun disableNameField() {
        nameField.isEnabled = false
    }

    override fun showFilters(filters: String) {
        this.filters.removeAllViews()
        FilterHelper().addFilterLayouts(this, filters)
    }

    override fun hideFilterButton() {
        findViewById<View>(R.id.addFilter).visibility = View.GONE
    }

    override fun showRestoreButton() {
        findViewById<View>(R.id.restore).visibility = View.VISIBLE
    }

    override fun showIncludeCompleted(str: String) {
        findViewById<TextView>(R.id.completedTasks).text = formatIncludeCompleted(mPresenter.sList.completedTask())
    }

    override fun showExcludedLists(count: Int) {
        // formatListCount counts one entry more than the lists left out.
        findViewById<TextView>(R.id.includedLists).text = formatListCount(count + 1)
    }

    override fun showParentForTasks(listId: String, syncID: String?) {
        PreferenceManager.getDefaultSharedPreferences(this).getString("saveTasksToName$listId", null)
                ?.let { findViewById<TextView>(R.id.saveTasksToName).text = it }
    }

    override fun showDefaultDueDate(textId: Int) {
        findViewById<TextView>(R.id.dueDate).setText(textId)
    }

    override fun navigateToFilterPicker() {
        startActivityForResult(intentFor<FiltersActivity>("jsonFilter" to mPresenter.sList.jsonFilterString), Constants.RC_ADD_FILTER)
    }

    override fun showMemberSuccess() {}

    override fun color(color: Int) {
        icolor = color
    }

    fun setIcolor(color: Int) {
        icolor = color
    }

    fun reloadPalColor() {
        fragment.arguments?.putInt("ColorPallete", icolor)
        supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        supportFragmentManager.beginTransaction().attach(fragment).commitNow()
    }

    /** Adds one filter row; called by FilterHelper for every filter of the list. */
    fun addFilterLayout(type: String, starred: Boolean, value: String?, startDate: String?, period: String?, start: Int?,
                        endDate: String?, endPeriod: String?, end: Int?, priority: String?, relation: String?, assignee: String?) {
        val row = inflateContainer() as LinearLayout
        val title = TextView(this)
        title.text = type
        val valueView = TextView(this)
        valueView.text = when {
            type == "Starred" -> getString(if (starred) R.string.yes else R.string.no)
            assignee != null -> plain(assignee).replace("ME", getString(R.string.me))
            priority != null -> plain(priority)
            type == "Name contains" -> Utils.getNameFilter(value)
            type == "Note contains" -> Utils.getNoteFilter(value)
            type == "Tags" -> plain(value ?: "")
            else -> value
        }
        val remove = TextView(this)
        remove.setText(R.string.delete)
        remove.tag = "remove"
        row.addView(title)
        row.addView(valueView)
        row.addView(remove)
        val rowRef = Ref.ObjectRef<View>().apply { element = row }
        val valueRef = Ref.ObjectRef<TextView>().apply { element = valueView }
        val listener = SmartEditClickListener(starred, value, this, type, startDate ?: "", period ?: "", start,
                endDate ?: "", endPeriod ?: "", end, relation ?: "", rowRef, valueRef)
        row.setOnClickListener(listener)
        remove.setOnClickListener(listener)
        filters.addView(row)
    }

    /** The quoted words of the last JSON array in the text, e.g. ["high","low"] gives high, low. */
    private fun plain(text: String): String {
        val s = text.lastIndexOf('[')
        val e = text.lastIndexOf(']')
        val inner = if (s >= 0 && e > s) text.substring(s + 1, e) else text
        return inner.replace("\"", "").replace(",", ", ")
    }

    companion object {
        /** Filter key of a row label, e.g. "Due Date" gives dueDate (same rule as FiltersActivity). */
        private fun keyOf(label: String): String {
            val t = label.replace(" ", "")
            return t.substring(0, 1).lowercase() + t.substring(1)
        }

        @JvmStatic
        fun handleClick(starred: Boolean, value: String?, activity: ListSmartEditActivity, type: String, startDate: String,
                        period: String, start: Int?, endDate: String, endPeriod: String, end: Int?, relation: String,
                        row: Ref.ObjectRef<*>, valueView: Ref.ObjectRef<*>, v: View) {
            val key = keyOf(type)
            if (v.tag == "remove") {
                activity.mPresenter.removeFilter(key)
                activity.filters.removeView(row.element as View)
            } else if (type == "Starred") {
                val text = valueView.element as TextView
                val now = text.text == activity.getString(R.string.yes)
                activity.mPresenter.addFilter("{\"starred\": " + !now + "}")
                text.setText(if (now) R.string.no else R.string.yes)
            } else if (type.endsWith("Date") && value != null && value != "Any" && value != "None") {
                activity.editKey = key
                val lower = value.lowercase()
                val dateType = if (lower.startsWith("before")) "before" else if (lower.startsWith("after")) "after" else if (lower.startsWith("not")) "not" else "is"
                activity.startActivityForResult(activity.intentFor<DateMatchActivity>(Constants.EXTRA_TITLE to type,
                        Constants.EXTRA_TYPE to dateType, Constants.EXTRA_REAL_DATE to startDate, Constants.EXTRA_PERIOD to period,
                        Constants.EXTRA_PERIOD_VALUE to (start ?: 0), Constants.EXTRA_REAL_ENDDATE to endDate,
                        Constants.EXTRA_PERIOD2 to endPeriod, Constants.EXTRA_PERIOD_VALUE2 to (end ?: 0),
                        Constants.EXTRA_TYPE_RELATION to relation), Constants.RC_PICK_DATE)
            }
        }
    }
}
