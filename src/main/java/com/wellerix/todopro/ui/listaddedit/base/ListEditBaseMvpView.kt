/*
 * Contract the list add/edit presenter uses to drive its screen. The show methods push list values
 * such as the name, color, filters, counts and toggles into the UI. The navigateTo methods ask the
 * screen to open a picker or a related screen. showProgress and showSuccess bracket a save.
 */
package com.wellerix.todopro.ui.listaddedit.base

import com.wellerix.todopro.ui.base.MvpView

interface ListEditBaseMvpView : MvpView {

    fun showProgress()
    fun showSuccess()
    fun showName(name: String)
    /**
     * start and end are character indexes into the shown name; initView passes 0 and the name's
     * length.
     */
    fun focusOnName(start: Int, end: Int)
    fun disableNameField()
    fun showMemberCount(count: Int)
    fun showMemberSuccess()
    fun navigateToColorPicker()
    fun showColor(colorId: Int)
    fun showExcludedLists(count: Int)
    fun showParentForTasks(listId: String, syncID: String?)
    fun navigateToMembers()
    fun navigateToFilterPicker()
    fun showFilters(filters: String)
    fun navigateToDueDatePicker()
    fun showDefaultDueDate(textId: Int)
    fun showTaskCount(open: Int, all: Int)
    fun showCompletedTasksCount(completed: Int)
    fun navigateToTasks(onlyCompleted: Boolean)
    fun navigateToIconPicker()
    fun showIcon(iconName: String)
    fun showSortType(textId: Int)
    fun navigateToSortTypePicker()
    fun showListNamesToggle(checked: Boolean)
    fun showSubtasksToggle(checked: Boolean)
    fun showIncludeCompleted(str:String)
    fun navigateToEmailNotifs()
    fun hideFilterButton()
    fun showStartDatesToggle(checked: Boolean)
    fun restartWith(listId: String)
    fun showRestoreButton()

}
