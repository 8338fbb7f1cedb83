package com.wellerix.todopro.util.helper

import android.content.Context
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartEditActivity
import com.wellerix.todopro.ui.listaddedit.smart.RestoreDialogTask
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync

/**
 * The context must be a ListSmartEditActivity, or getRestoreDialog fails on the cast.
 */
class DialogHelper(private val mContext: Context) {

    fun getRestoreDialog(): AlertDialogBuilder {
        val activity = (mContext as ListSmartEditActivity)
        return mContext.alert("Restore this smart list?", "Everything") {
            positiveButton("OK") {
                // OK puts the fresh Everything settings into the list being edited (saved with the
                // screen); Cancel only dismisses.
                activity.doAsync(task = RestoreDialogTask(activity))
            }

            negativeButton("Cancel") { }
        }
    }
}
