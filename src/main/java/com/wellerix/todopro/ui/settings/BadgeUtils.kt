package com.wellerix.todopro.ui.settings

import android.content.Context
import android.content.Intent

object BadgeUtils {
    /** Sets the launcher icon count through the badge broadcast (0 clears it). */
    @JvmStatic
    fun setBadge(context: Context, count: Int) {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component?.className ?: return
        context.sendBroadcast(Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.packageName)
                .putExtra("badge_count_class_name", launcher))
    }
}
