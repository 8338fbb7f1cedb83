/*
 * Holds the list being added or edited and writes it to local storage. listId must be set before
 * list is first read, because list is loaded only once, through the subclass's getListById. The
 * setters change only the in-memory list; initView shows it, and saveList stores it on a
 * background thread before reporting success on the UI thread.
 */
package com.wellerix.todopro.ui.listaddedit.base

import com.wellerix.todopro.data.local.ListSqlRepository
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.ui.base.BasePresenter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

abstract class ListEditBasePresenter : BasePresenter<ListEditBaseMvpView>() {
    var listId: String? = null

    /**
     * Loaded on first access and then fixed; later changes to listId do not reload it.
     */
    val list: TodoList by lazy {
        getListById(listId)
    }

    fun setName(name: String) {
        list.name = name
    }

    fun setSortOrder(value: Int) {
        list.sortOrder = value
    }

    fun setSortTypes(value: Int) {
        list.sortType = value
    }

    open fun initView() {
        checkViewAttached()
        mvpView?.showName(list.name)
        if (list.isNew) {
            // Selects the whole default name, so typing replaces it; for the name "Groceries" the
            // range is 0 to 9.
            mvpView?.focusOnName(0, list.name.length)
        }
    }

    abstract fun getListById(listId: String?): TodoList

    fun saveList() {
        mvpView?.showProgress()

        doAsync {
            // A list with pushToServer false is added and flagged, so any later save of the same
            // object updates it instead.
            if (list.pushToServer) {
                ListSqlRepository().update(list)
            } else {
                list.pushToServer = true;
                ListSqlRepository().add(list)
            }

            uiThread {
                // If the view was detached during the write, mvpView is null and success is not
                // shown.
                mvpView?.showSuccess()
            }
        }
    }

    fun saveList2() {
        mvpView?.showProgress()

        doAsync {
            if (list.pushToServer) {
                ListSqlRepository().update(list)
            } else {
                list.pushToServer = true;
                ListSqlRepository().add(list)
            }

            uiThread {
            }
        }
    }


    fun moreColors() {
        mvpView?.navigateToColorPicker()
    }
}
