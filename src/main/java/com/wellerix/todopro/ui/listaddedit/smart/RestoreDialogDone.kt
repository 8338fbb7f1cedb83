/*
 * Runs on the UI thread after RestoreDialogTask has reset the presenter, and pushes the restored
 * defaults into the views. It shows the inbox as the save target, sets a sort label from the
 * preference, and applies the clean list's colour to the icon and palette before the presenter
 * redraws.
 */
package com.wellerix.todopro.ui.listaddedit.smart

import android.widget.TextView
import com.wellerix.todopro.R
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.util.ColorFactory

class RestoreDialogDone(private val activity:ListSmartEditActivity, private val cleanList:SmartList) : Function1<ListSmartEditActivity, Unit> {
    override fun invoke(it: ListSmartEditActivity) {
        val saveTasksToName: TextView = activity.findViewById(R.id.saveTasksToName) as TextView
        saveTasksToName.text = activity.getString(R.string.inbox)

        // Sort orders 0, 1 and 2 map to the three labels; any other value leaves the sort text as
        // it was.
        if (activity.wellerixPref!!.getTaskSortOrder() == 0) {
            activity.findViewById<TextView>(R.id.sort).setText(R.string.due_date_priority)
        } else if (activity.wellerixPref!!.getTaskSortOrder() == 1) {
            activity.findViewById<TextView>(R.id.sort).setText(R.string.priority_due_date)
        } else if (activity.wellerixPref!!.getTaskSortOrder() == 2) {
            activity.findViewById<TextView>(R.id.sort).setText(R.string.alphabetical)
        }
        activity.setIcolor(ColorFactory.parse(cleanList.color))

        activity.fragment.colorPalleteW.colorSelected = ColorFactory.parse(cleanList.color)
        activity.fragment.colorPalleteW.setRightSideColor(ColorFactory.parse(cleanList.color))

        activity.reloadPalColor()

        // initView runs last, after every view field above has been set.
        activity.mPresenter.initView()
    }

}
