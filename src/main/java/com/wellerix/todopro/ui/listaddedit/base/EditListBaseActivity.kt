/*
 * Provides a base edit screen that ties the Android lifecycle to the EditListBasePresenter a
 * subclass supplies. onCreate hands the presenter the list id from the intent and attaches the
 * view. onPostCreate installs the subclass's click listeners, every onStart asks the presenter to
 * redraw, and onDestroy detaches it. Saving makes the subclass copy its fields into the presenter
 * before persisting, and the presenter answers with showSuccess. The view callbacks are empty
 * defaults that subclasses override as needed.
 */
package com.wellerix.todopro.ui.listaddedit.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.wellerix.todopro.R
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.util.Constants

abstract class EditListBaseActivity : BaseActivity(), ListEditBaseMvpView {
    abstract val mPresenter: EditListBasePresenter
    /**
     * The value is read lazily on first access in onCreate, after the intent exists; null for a
     * new list.
     */
    val mListId: String? by lazy { intent.getStringExtra(Constants.EXTRA_LIST_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (mListId != null)
            // This must be set before anything reads presenter.list, which loads once from listId
            // and caches the result.
            mPresenter.listId = mListId
        else
            mPresenter.listId = mPresenter.list.list_id
        // The view is attached here, before onStart, because initStartView calls
        // checkViewAttached.
        mPresenter.attachView(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setOnClickListeners()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so returning from a picker screen redraws the current values.
        mPresenter.initStartView()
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
            // Save captures the fields and persists them, and the toolbar home button behaves like
            // Back.
            R.id.action_save -> consume { save() }
            android.R.id.home -> consume { onBackPressed() }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        // Every startActivityForResult from these screens plays the slide-right animation pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }

    abstract fun setOnClickListeners()
    abstract fun captureFields()

    //region View

    override fun showProgress() {
    }

    override fun showName(name: String) {
    }

    override fun showParentForTasks(listId: String, syncID: String?) {
        // optional
    }

    override fun showListNamesToggle(checked: Boolean) {
    }

    override fun showSubtasksToggle(checked: Boolean) {
    }

    override fun showStartDatesToggle(checked: Boolean) {
    }

    override fun showFilters(filters: String) {
    }

    override fun showIcon(iconName: String) {
    }

    override fun showColor(colorId: Int) {
    }

    override fun showSortType(textId: Int) {
    }

    override fun showDefaultDueDate(textId: Int) {
    }

    override fun showTaskCount(open: Int, all: Int) {
    }

    override fun showCompletedTasksCount(completed: Int) {
    }

    override fun showExcludedLists(count: Int) {
    }

    override fun showMemberCount(count: Int) {
    }

    override fun restartWith(listId: String) {
    }

    //endregion

    //region Actions

    private fun save() {
        // Fields are captured first so that the background save reads the on-screen values from
        // the presenter's list.
        captureFields()
        mPresenter.saveList()
    }

    protected fun saveMember() {
        captureFields()
        mPresenter.saveListMember()
    }


    /**
     * The presenter calls this on the UI thread after saveList finishes. RESULT_OK tells the
     * caller that the list was stored.
     */
    open override fun showSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun disableNameField() {
    }

    override fun focusOnName(start: Int, end: Int) {
    }

    override fun navigateToEmailNotifs() {
    }

    override fun navigateToMembers() {
        // optional
    }

    override fun navigateToTasks(onlyCompleted: Boolean) {

    }

    override fun navigateToFilterPicker() {
    }

    override fun navigateToIconPicker() {
        // optional
    }

    override fun navigateToColorPicker() {
        // optional
    }

    override fun navigateToSortTypePicker() {
    }

    override fun navigateToDueDatePicker() {
    }

    override fun hideFilterButton() {
        // optional
    }

    override fun showIncludeCompleted(str: String) {
        // optional
    }

    override fun showRestoreButton() {
        // optional
    }

    //endregion
}
