/*
 * Declares the callbacks through which the view shows due-date options and task sort-order
 * options.
 */
package com.wellerix.todopro.ui.lists

import com.wellerix.todopro.data.model.DueDate
import com.wellerix.todopro.data.model.TaskSortOrder
import com.wellerix.todopro.ui.base.MvpView

interface SettingMvpView : MvpView {

    fun showDueDate(lists: ArrayList<DueDate>)

    fun showSortType(lists: ArrayList<TaskSortOrder>)
}
