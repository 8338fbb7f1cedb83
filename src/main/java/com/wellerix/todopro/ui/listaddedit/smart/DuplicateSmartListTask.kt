/*
 * Runs as a background Anko task that copies the presenter's current smart list with the
 * activity's copyPrefix, then hands the copy to DuplicateSmartListDone on the UI thread.
 */
package com.wellerix.todopro.ui.listaddedit.smart

import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.smartlist.SmartList
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class DuplicateSmartListTask(private val activity:ListSmartEditActivity) : Function1<AnkoAsyncContext<ListSmartEditActivity> , Unit> {

    override fun invoke(ctx: AnkoAsyncContext<ListSmartEditActivity>) {
        val newList: SmartList = TodoList.copySmartList(activity.mPresenter.sList, activity.run { copyPrefix })
        ctx.uiThread(DuplicateSmartListDone(newList,activity))
    }

}
