package com.wellerix.todopro.util.helper

import android.content.Context
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartEditActivity
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.alert

/**
 * The context must be a ListSmartEditActivity, or getRestoreDialog fails on the cast.
 */
class DialogHelper(private val mContext: Context) {

    fun getRestoreDialog(): AlertDialogBuilder {
        val activity = (mContext as ListSmartEditActivity)
        return mContext.alert("Restore this smart list?", "Everything") {
            positiveButton("OK") {
                // OK restores the smart list to everything through the activity's presenter;
                // Cancel only dismisses.
                activity.mPresenter.restoreListEverything()
            }

            negativeButton("Cancel") { }
        }
    }
}
