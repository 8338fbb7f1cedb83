/*
 * Holds the list under edit and persists it. listId must be assigned before list is first read,
 * because the lazy delegate calls the subclass's getListById once and caches it, and later listId
 * changes are ignored. The setters mutate that cached object. The save methods write it on a
 * background thread and then notify the view on the UI thread.
 */
package com.wellerix.todopro.ui.listaddedit.base

import com.wellerix.todopro.data.local.ListSqlRepository
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.ui.base.BasePresenter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

abstract class EditListBasePresenter : BasePresenter<ListEditBaseMvpView>() {
    var listId: String? = null
    val list: TodoList by lazy { getListById(listId) }

    abstract fun getListById(listId: String?): TodoList

    open fun initView() {
        checkViewAttached()
    }

    open fun initStartView() {
        checkViewAttached()
        // This runs on each start. For a new list the whole name is selected, so "Work" selects 0
        // to 4.
        mvpView?.showName(list.name)
        if (list.isNew)
            mvpView?.focusOnName(0, list.name.length)
    }

    //region Control

    fun setName(name: String) {
        list.name = name
    }

    fun setSortOrder(value: Int) {
        list.sortOrder = value
    }

    fun setSortTypes(value: Int) {
        list.sortType = value
    }

    fun saveListMember() {

        mvpView?.showProgress()
        doAsync {
            // pushToServer picks insert or update. It is set true before add, so later saves of
            // this object take the update branch.
            if (list.pushToServer)
                ListSqlRepository().update(list)
            else {
                list.pushToServer = true
                ListSqlRepository().add(list)
            }
            uiThread {
                mvpView?.showMemberSuccess()
            }
        }
    }

    fun saveList() {
        mvpView?.showProgress()
        doAsync {
            if (list.pushToServer)
                ListSqlRepository().update(list)
            else {
                list.pushToServer = true
                ListSqlRepository().add(list)
            }
            uiThread {
                mvpView?.showSuccess()
            }
        }
    }

    /**
     * This persists like saveList but gives the view no completion callback after showProgress.
     */
    fun saveList2() {
        mvpView?.showProgress()
        doAsync {
            if (list.pushToServer)
                ListSqlRepository().update(list)
            else {
                list.pushToServer = true
                ListSqlRepository().add(list)
            }
            uiThread {
            }
        }
    }

    fun moreColors() {
        mvpView?.navigateToColorPicker()
    }

    //endregion
}
