/*
 * Loads sort-order and due-date option lists off the main thread through WebService's dummy
 * methods, then hands each list to the attached settings view on the UI thread. Both fetch methods
 * start with an empty list, replace it if the call succeeds, and deliver it either way.
 */
package com.wellerix.todopro.ui.signin

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.Toast

import com.wellerix.todopro.data.model.DueDate
import com.wellerix.todopro.data.model.TaskSortOrder
import com.wellerix.todopro.data.remote.TodoConnectionException
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.base.BasePresenter
import com.wellerix.todopro.ui.lists.SettingMvpView

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SettingsPresenter : BasePresenter<SettingMvpView>() {
    fun getSortTypeList(ctx: Activity) {
        var sortType : ArrayList<TaskSortOrder> = arrayListOf()
            doAsync {
                try {
                    sortType = WebService.getInstance().getSortTypeListsDummy(ctx)
                } catch (e: TodoConnectionException) {
                    val errorCode = e.errorCode
                    val errorMessage: String = e.errorMessage
                }
                uiThread {
                    println("Presenter ${sortType.size}")
                    // mvpView is nullable, so if no view is attached when the call finishes, the
                    // result is dropped.
                    mvpView?.showSortType(sortType)
                }
            }
    }

    fun getDueDate(ctx: Activity) {
        var sortType : ArrayList<DueDate> = arrayListOf()
        doAsync {
            try {
                sortType = WebService.getInstance().getDueDateDummy(ctx)
            } catch (e: TodoConnectionException) {
                val errorCode = e.errorCode
                val errorMessage: String = e.errorMessage
            }
            uiThread {
                println("Presenter ${sortType.size}")
                mvpView?.showDueDate(sortType)
            }
        }
    }

    private fun longToast(message : String) {
        // The cast assumes the attached view is itself a Context, such as an Activity.
        val toast = Toast.makeText(mvpView as Context,message,Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER,0,0)
        toast.show()

    }
}
