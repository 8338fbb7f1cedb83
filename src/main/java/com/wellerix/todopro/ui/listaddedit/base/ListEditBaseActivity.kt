/*
 * Base screen for adding or editing a to-do list. It reads an optional list id from the launching
 * intent and hands it to the presenter before the presenter's list is first read, then attaches
 * itself as the presenter's view. Listeners are wired in onPostCreate, the presenter redraws the
 * screen on every onStart, and the view is detached in onDestroy. The Save menu item first has the
 * subclass copy its fields into the presenter, then saves; by default a successful save returns
 * RESULT_OK and finishes. Most view callbacks are empty, so subclasses override only the ones
 * their screen uses.
 */
package com.wellerix.todopro.ui.listaddedit.base

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.wellerix.todopro.R
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.util.Constants

abstract class ListEditBaseActivity : BaseActivity(), ListEditBaseMvpView {

    /**
     * Supplied by the subclass; it must already be usable in onCreate, because listId is assigned
     * there.
     */
    abstract val mPresenter : ListEditBasePresenter

    /**
     * Lazy, so the intent is read on first use, which happens in onCreate; null for a new list.
     */
    val mListId: String? by lazy {
        intent.getStringExtra(Constants.EXTRA_LIST_ID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // listId is set before the presenter's lazy list is first read; a new list takes its own id.
        if (mListId != null) {
            mPresenter.listId = mListId
        } else {
            // Reading list here triggers its lazy load while listId is still null, so
            // getListById(null) supplies the list and its list_id becomes the presenter's listId.
            mPresenter.listId = mPresenter.list.list_id
        }

        // Attached only after listId is fixed, so later presenter calls see a loaded list and a
        // view.
        mPresenter.attachView(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setOnClickListeners()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen re-shows the name and, for a new list,
        // selects it again.
        mPresenter.initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_lists, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> consume { onBackPressed() }
            R.id.action_save -> consume{ save() }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun navigateToColorPicker() {}
    override fun navigateToDueDatePicker() {}
    override fun navigateToFilterPicker() {}
    override fun navigateToIconPicker() {}
    override fun navigateToSortTypePicker() {}
    override fun navigateToTasks(onlyCompleted: Boolean) {}
    override fun navigateToMembers() {}
    override fun navigateToEmailNotifs() {}

    /**
     * Every activity this screen or its subclasses start for a result uses the same right-side
     * slide transition.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent,requestCode)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }

    override fun showProgress() {}
    override fun focusOnName(start: Int, end: Int) {}
    override fun showTaskCount(open: Int, all:Int) {}
    override fun showCompletedTasksCount(completed: Int) {}
    override fun showExcludedLists(count: Int) {}
    override fun showParentForTasks(listId: String, syncID: String?) {}
    override fun showMemberCount(count: Int) {}

    open override fun showListNamesToggle(checked: Boolean) {}
    open override fun showSubtasksToggle(checked: Boolean) {}
    open override fun showIncludeCompleted(str:String) {}
    open override fun showStartDatesToggle(checked: Boolean) {}
    open override fun showDefaultDueDate(textId: Int) {}
    open override fun showColor(colorId: Int) { }

    open override fun showFilters(filters: String) { }

    open override fun hideFilterButton() {}
    open override fun restartWith(listId: String) {}
    open override fun showRestoreButton() {}

    open override fun showIcon(iconName: String) {}
    open override fun showSortType(textId: Int) {}
    /**
     * Default success handling closes the screen and reports RESULT_OK to the caller.
     */
    open override fun showSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    open override fun showName(name: String) {
    }

    /**
     * Called from onPostCreate, after the content view set up in the subclass's onCreate exists.
     */
    abstract fun setOnClickListeners()

    /**
     * captureFields must run first so the presenter's list holds the current field values before
     * saveList reads it on a background thread.
     */
    private fun save() {
        captureFields()
        mPresenter.saveList()
    }

    override fun disableNameField() {}

    /**
     * Subclasses copy their input fields into the presenter here, for example through setName.
     */
    abstract fun captureFields()
}
