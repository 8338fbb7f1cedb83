/*
 * Presenter for editing a smart list. It loads the list as a SmartList, sends each stored setting
 * to the view in initView, and writes the user's changes directly onto that same object. Filters
 * are added and removed through FilterHelper. The built-in everything list is treated differently:
 * it gets a restore path that recreates it in the background and then saves.
 */
package com.wellerix.todopro.ui.listaddedit.smart

import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.ui.listaddedit.base.ListEditBasePresenter
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.ResourceProvider
import com.wellerix.todopro.util.helper.FilterHelper
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ListSmartEditPresenter : ListEditBasePresenter() {

    /**
     * Computed once, on first access, by casting the base presenter's list, so every setter below
     * changes the same object.
     */
    val sList : SmartList by lazy { list as SmartList }

    private lateinit var wellerixPref: WellerixPref

    /**
     * Loads the list as a smart list, which is what lets the cast in sList succeed.
     */
    override fun getListById(listId: String?) = TodoList.getSmartList(listId)

    override fun initView() {
        // Base setup runs before any values backed by sList are sent to the view.
        super.initView()

        wellerixPref = WellerixPref(TodoApp.getContext())
    mvpView?.showFilters(sList.jsonFilterString)
    mvpView?.showListNamesToggle(sList.showListNames)
    mvpView?.showSubtasksToggle(sList.showSubtasks)
    mvpView?.showStartDatesToggle(sList.useTaskStartDates)
    mvpView?.showExcludedLists(sList.excludedListIDs().size)
    // The include-completed state comes from the same filter JSON that showFilters receives, and
    // setIncludeCompleted replaces that whole string.
    mvpView?.showIncludeCompleted(sList.jsonFilterString)
    mvpView?.showParentForTasks(sList.list_id, sList.sync_id)
        mvpView?.showDefaultDueDate(ResourceProvider().getTextIdForDueDate(sList.defaultDueDate))

    // The everything list is recognised by its name: its filter button is hidden, its name field
    // is locked and a restore button is shown.
    if (sList.name == Constants.LIST_NAME_EVERYTHING) {
        mvpView?.hideFilterButton()
        mvpView?.showRestoreButton()
        mvpView?.disableNameField()
    }
    }

    fun setColor(color: Int) {
        sList.color = ColorFactory.getColorString(color)
    }

    fun setShowListNames(checked: Boolean) {
        sList.showListNames = checked
    }

    fun setShowSubtasks(checked: Boolean) {
        sList.showSubtasks = checked
    }

    fun setUseTaskStartDates(checked: Boolean) {
        sList.useTaskStartDates = !checked
    }

    fun setExcludedLists(excluded: ArrayList<String>) {
        sList.setExcludedListID(excluded)
    }

    fun setDefaultListID(defListID: String) {
        sList.defaultList = defListID
    }

    fun addFilter(filterData: String) {
        FilterHelper().attachFilter(sList, filterData)
    }

    fun removeFilter(filterName: String) {
        FilterHelper().detachFilter(sList, filterName)
    }

    fun setDefaultDueDate(dueDate: Int) {
        sList.defaultDueDate = dueDate
    }

    fun setDefaultPriority(priority: Int) {
        sList.priority = priority
    }

    fun setIncludeCompleted(json: String) {
        sList.jsonFilterString = json
    }

    fun selectFilter() {
        mvpView?.navigateToFilterPicker()
    }

    fun restoreListEverything() {
        // The list is created off the main thread and flagged for upload, and saveList runs back
        // on the UI thread only after creation finishes.
        doAsync {
            dataManager.createListEverything().pushToServer = true
            uiThread { saveList() }
        }
    }
}
