/*
 * Clears the app-icon badge: on devices whose name contains "HUAWEI" through ShortcutBadger, and
 * elsewhere by setting the count to zero.
 */
package com.wellerix.todopro.ui.settings

import android.content.Context
import me.leolin.shortcutbadger.ShortcutBadger

class BadgeClearer {
    private fun clearBadge(ctx: Context) {
        val compName = SettingsFragment.getDeviceName()
        if (compName.contains("HUAWEI")) {
            ShortcutBadger.removeCount(ctx)
        } else {
            BadgeUtils.setBadge(ctx, 0)
        }
    }
}
