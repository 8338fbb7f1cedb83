/*
 * Collects helpers for smart lists and session handling: it checks whether a list is a SmartList,
 * builds a one-line diagnostic string from device, Android, app version and user name, records it
 * and restarts at MainActivity with the task cleared, and resolves a smart list's default target
 * list from its JSON filter. The sign-out path clears the sync account, synced data and
 * preferences in background tasks, zeroes the stored inbox count and refreshes the launcher badge
 * before returning to MainActivity.
 */
package com.wellerix.todopro.ui.listaddedit.attributes

import android.app.Activity
import android.content.Context
import android.util.Log
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.local.helper.PrefsHelper
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.lists.MainActivity
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.Utils
import me.leolin.shortcutbadger.ShortcutBadger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class UtilSmart {
    private var wellerixPref: WellerixPref? = null

    fun isSmart(item: TodoList): Boolean {
        item.run {
            return (item is SmartList)
        }
    }
    /**
     * Builds the diagnostic string with a fresh UtilSmart and stores it through Utils.insertLogs.
     * It then starts MainActivity and finishes every activity in the task affinity, so back
     * navigation cannot return to the expired screen.
     */
    fun expiredDialog(act: Activity, context: Context) {
        var newLog = ""
        UtilSmart().run {
            val optlog = getLog(context)
            Log.i("Tag", "$optlog")
            newLog = optlog
        }
        val newLogs:String ="${newLog}"
        Utils.insertLogs(newLogs,TodoApp.getContext())

        act.startActivity<MainActivity>()
        act.finishAffinity()
    }
    fun getLog(context: Context):String{
        var device_Names:String=Utils.getDeviceName()
        Log.i("Tag", "${device_Names}")
        var todocloudVersion:String=Utils.getVersionTodoCloud(context)
        var android_Version=Utils.getAndroidVersion()
        var userName=Utils.getUserName()
        // For example, device D, Android A, app version V and user U give
        // "D_Android:A_TC_ver:V_username:U".
        return (device_Names + "_Android:" + android_Version+"_TC_ver:" + todocloudVersion+"_username:" + userName)
    }
    private fun sign_out(act: Activity) {
        // Each doAsync block runs on its own, so these three clears have no set order among
        // themselves or relative to the badge update below.
        doAsync{WebService.getInstance().removeSyncAccount() }
        doAsync{WebService.getInstance().wipeAllSyncAndDBData() }
        doAsync{ PrefsHelper.prefs.edit().clear().apply() }
        wellerixPref = WellerixPref(TodoApp.getContext())
        // Zeroing the count makes updateBadgeIcon take the removeCount branch.
        wellerixPref!!.inboxCount=0
        updateBadgeIcon(TodoApp.getContext())
        login(act)
    }
    private fun login(act: Activity) {
        act.startActivity<MainActivity>()
        act.finishAffinity()
    }
    private fun updateBadgeIcon(ctx: Context) {
        wellerixPref = WellerixPref(TodoApp.getContext())
        val newCount = wellerixPref!!.inboxCount
        // A positive count is shown on the icon, and zero or a negative count removes the badge.
        if (newCount > 0)
            ShortcutBadger.applyCount(ctx, newCount)
        else
            ShortcutBadger.removeCount(ctx)

    }

    /**
     * Returns "" when the filter is missing, empty or unparsable, when it lacks defaultList, or
     * when the list has no sync_id. It returns "-1" for an empty defaultList and otherwise the
     * list_id of the list with that sync id. For example, {"defaultList":"Inbox"} yields the
     * unfiled id below.
     */
    fun defaultListId(mListId: String): String {
        var defaultId: String = ""
        val smList = TodoList.getSmartList(mListId)
        // mListId must name a SmartList, because this cast sits outside the try.
        var jsonFormat = (smList as SmartList).jsonFilterString
        if (jsonFormat != null && jsonFormat.length > 0) {
            try {
                val jsonObj = JSONObject(jsonFormat!!)
                val defaultListKey = "defaultList"
                if (jsonObj.has(defaultListKey) && smList!!.sync_id != null) {
                    val jsonSyncId = jsonObj.getString(defaultListKey)
                    if (jsonSyncId != null && jsonSyncId.length == 0)
                        defaultId = "-1"

                    else {
                        // Inbox maps to the fixed unfiled list id
                        if (jsonSyncId.equals("Inbox") || jsonSyncId.equals("-1"))
                            defaultId = "9F6338F5-94C7-4B04-8E24-8F829UNFILED"

                        else
                            defaultId = TodoList.getListWhereSyncID(jsonSyncId).list_id
                    }
                }
            } catch (e: Exception) {}
        }
        return defaultId
    }

    fun logoutExpiredSession() {
    }
}
