/*
 * Background half of restoring a smart list's defaults. It takes a fresh list from
 * createListEverything and copies its settings into the presenter. It then posts RestoreDialogDone
 * with that list, so the view updates happen on the UI thread.
 */
package com.wellerix.todopro.ui.listaddedit.smart

import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.util.ColorFactory
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import java.util.ArrayList

class RestoreDialogTask(val activity:ListSmartEditActivity) : Function1<AnkoAsyncContext<ListSmartEditActivity> , Unit> {

    override fun invoke(ctx: AnkoAsyncContext<ListSmartEditActivity>) {
        val cleanList: SmartList = activity.dataManager.createListEverything()
        // An empty list, so restoring clears every excluded list.
        val list: ArrayList<String> = ArrayList<String>()

        activity.mPresenter.setSortOrder(cleanList.sortOrder)
        activity.mPresenter.setColor(ColorFactory.parse(cleanList.color))
        activity.mPresenter.setExcludedLists(list)
        activity.mPresenter.setShowListNames(cleanList.showListNames)
        activity.mPresenter.sList.jsonFilterString = cleanList.jsonFilterString
        activity.mPresenter.setSortTypes(cleanList.sortType)
        activity.sortTypeData = cleanList.sortType
        // Subtasks are turned off whatever the clean list holds.
        activity.mPresenter.setShowSubtasks(false)
        activity.mPresenter.setUseTaskStartDates(!cleanList.useTaskStartDates)
        activity.mPresenter.setDefaultDueDate(cleanList.defaultDueDate)
        // The default target list comes from preferences, not from cleanList, and wellerixPref
        // must be non-null or the !! throws.
        activity.mPresenter.setDefaultListID(activity.wellerixPref!!.mListId)

        ctx.uiThread(RestoreDialogDone(activity,cleanList))
    }

}
