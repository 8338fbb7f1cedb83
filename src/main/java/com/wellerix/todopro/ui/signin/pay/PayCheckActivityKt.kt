/*
 * Launches PaymentActivity from any Activity, passing option as "option" under the paywall request
 * code so the result reaches the caller.
 */
@file:JvmName("PayCheckActivityKt")

package com.wellerix.todopro.ui.signin.pay

import android.app.Activity
import android.content.Intent

/**
 * Payment Activity - redirect to payment screen
 */
internal fun Activity.redirectPayment(option: Int) {
    val intent = Intent(this, PaymentActivity::class.java)
    intent.putExtra("option", option)

    this.startActivityForResult(intent, PayCheckActivity.REQUEST_CODE_PAYWALL)
}
