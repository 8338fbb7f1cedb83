/*
 * Saves an already-built smart list copy through ListSqlRepository, then closes the edit activity;
 * DuplicateSmartListTask passes it to uiThread.
 */
package com.wellerix.todopro.ui.listaddedit.smart

import com.wellerix.todopro.data.local.ListSqlRepository
import com.wellerix.todopro.data.model.smartlist.SmartList

class DuplicateSmartListDone(private val newList:SmartList, private val activity:ListSmartEditActivity) : Function1<ListSmartEditActivity, Unit> {
    override fun invoke(it: ListSmartEditActivity) {
        val listDataManager = ListSqlRepository()
        listDataManager.add(newList)
        activity.finish()
    }

}
