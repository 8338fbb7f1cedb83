package com.wellerix.todopro.ui.signin.pay

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.wellerix.todopro.R
import com.wellerix.todopro.ui.base.BaseActivity

/**
 * Tells the user the account has expired; "Upgrade" opens the payment screen.
 */
class ExpiredDialog : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AlertDialog.Builder(this)
                .setTitle(R.string.account_has_expired)
                .setPositiveButton(R.string.upgrade) { _, _ -> redirectPayment(0) }
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener { finish() }
                .show()
    }
}
