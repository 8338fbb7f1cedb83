package com.wellerix.todopro.util.helper

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.diagnostic.UserErrorBean
import com.wellerix.todopro.data.local.ListSqlRepository
import com.wellerix.todopro.data.local.helper.PrefsHelper
import com.wellerix.todopro.data.model.Notification
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.TodoTask
import com.wellerix.todopro.data.model.TodoTaskito
import com.wellerix.todopro.data.model.User
import com.wellerix.todopro.data.model.attributes.Tag
import com.wellerix.todopro.data.model.attributes.TodoContext
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.data.remote.IconCacheHandler
import com.wellerix.todopro.data.remote.LocationAlertHandler
import com.wellerix.todopro.data.remote.NotificationHandler
import com.wellerix.todopro.data.remote.TodoConnectionException
import com.wellerix.todopro.data.remote.WebConnection
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.data.todo.TodoDatabase
import com.wellerix.todopro.ui.listaddedit.attributes.UtilSmart
import com.wellerix.todopro.ui.settings.AccountActivity
import com.wellerix.todopro.util.APString
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.CredentialStore
import com.wellerix.todopro.util.MessageEvent
import com.wellerix.todopro.util.Utils
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.UUID
import org.apache.http.message.BasicNameValuePair
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

/**
 * The server state of one run lives in this instance's fields: getSyncInformation and
 * parseSyncInformation overwrite it, and the ...IfNeeded methods and syncTasks read and refresh
 * it. Calls on one instance therefore share that state and should not overlap. Every server
 * request goes through mWebConnection.
 */
class SyncHelper(private val mWebConnection: WebConnection) : AnkoLogger {

    /**
     * The first failure in getSyncInformation or processSyncInformation sets this flag, and any
     * later failure then rethrows instead of starting another re-login. Nothing in this class
     * resets it, so the recovery path runs at most once per SyncHelper instance.
     */
    private var retried = false

    /** Member variables representing the Sync objects from the server before performing the sync tasks **/
    private var serverTaskTimeStamps: JSONObject? = null
    /**
     * Null when the server sent no taskito stamps, or a value of two characters or fewer such as
     * "{}". syncTasksIfNeeded counts null as zero entries, and syncTaskitos replaces this with the
     * stamps from its own reply.
     */
    private var serverTaskitoTimeStamps: JSONObject? = null
    /**
     * Filled by parseSyncInformation and refreshed by syncTasks and syncNotifications.
     * syncNotificationsIfNeeded compares its entry count with the stored local stamps to decide
     * whether to pull notifications.
     */
    private var serverNotificationTimeStamps: JSONObject? = null
    /**
     * These start empty and are filled by parseSyncInformation. syncUsersIfNeeded,
     * syncListsIfNeeded and syncSmartListsIfNeeded compare them with the copies saved under
     * TDOUserHash, TDOListHash and TDOSmartListHash, and any difference triggers a pull from the
     * server.
     */
    private var serverUserHash = ""
    private var serverListHash = ""
    private var serverSmartListHash = ""
    /**
     * Stays empty unless the sync reply carries lastresetdatatimestamp. dataWasReset compares it
     * with TDOLastResetStamp, and resetDataIfNeeded stores it, or removes the key when it is
     * empty.
     */
    private var serverLastResetDate = ""
    /**
     * Empty when the server value is null or at most two characters long. syncContextsIfNeeded
     * compares it with TDOContextStamp, and syncContexts replaces it with the contexttimestamp
     * from its own reply.
     */
    private var serverContextStamp = ""
    /**
     * Many methods recreate this from the application context. performSync dereferences it with !!
     * after calling getSyncInformation, which assigns it before anything else, so that order must
     * be kept.
     */
    private var wellerixPref: WellerixPref? = null

    /** When set to true, the tags of all tasks are processed after a sync **/
    var processAllTags = true

    /**
     * Builds an observable that reads the sync information from the server and then checks
     * whether the local data was reset.
     * @param syncType - see performSync
     */
    fun sync(syncType: Int): Observable<Unit> {
        // The four list, smart list, user and context callables are merged into one blocking
        // observable. Building it does not run them, because Observable.fromCallable only executes
        // when something subscribes.
        val backgroundSyncTasksObservable = Observable.merge(
                Observable.fromCallable { syncListsIfNeeded() },
                Observable.fromCallable { syncSmartListsIfNeeded() },
                Observable.fromCallable { syncUsersIfNeeded() },
                Observable.fromCallable { syncContextsIfNeeded() }).toBlocking()

        // getSyncInformation runs when the returned observable is subscribed, and
        // resetDataIfNeeded runs on its single emission. The Boolean that resetDataIfNeeded
        // returns is not used in this chain.
        return Observable.fromCallable { getSyncInformation(mWebConnection) }
                .doOnNext({ resetDataIfNeeded(syncType) })
                .doOnNext({ backgroundSyncTasksObservable })
    }

    /**
    Read the sync information from the server and sync lists, smart lists, users, contexts, tasks
    and notifications.
    @param syncType - 0 = normal; 1 or 2 go on with the sync even when the server data was reset
     *
     */
    fun performSync(syncType: Int = 0) {

        // Without a connection the whole run is skipped and nothing is logged, so
        // TDOLastSyncDateMillis and the loop error count stay unchanged.
        if (Utils.haveInternet(TodoApp.getContext())) {
            // A null credential object or a null email ends the run before any server call and
            // writes a log entry. No sync information is requested in that case.
            val credentials = CredentialStore.with(TodoApp.getContext()).get()

            if (credentials == null || credentials.email == null) {
                Utils.insertLogs("No Account Logged", TodoApp.getContext())
                Log.i("Sync", "No Account Logged")
                return
            }

            // Get sync information from the server
            getSyncInformation(mWebConnection)
            /**
             * Mantenimiento de logs
             */
            Utils.insertLogs("===== Token Expired: ====== " + wellerixPref!!.syncError, TodoApp.getContext())

            // Skip the sync when the server data was reset since the last sync
            val cancelSyncTasks = resetDataIfNeeded(syncType)
            // This return comes before the try block, so the finally step that clears the loop
            // error count and the first-start handling do not run. TDOLastResetStamp also stays
            // unchanged, so the next run with syncType 0 hits the same reset check and stops
            // again.
            if (cancelSyncTasks) {
                return
            }

            // Each kind has its own try/catch, so a failure in one is logged and the next kind
            // still runs. The outer catch covers the tag processing, alert scheduling and last
            // sync time, and the finally block runs whatever happens inside this try.
            try {

                Utils.insertLogs("========== Todo Cloud ==========", TodoApp.getContext())
                Utils.insertLogs("Sync Type: Normal", TodoApp.getContext())

                // Sync Invitations List
                try {
                    syncInvLists()
                } catch (ex: Exception) {
                    Log.e("error sync Inv Lists ", "" + ex.message)
                    Utils.insertLogs("error Inv Lists Shared", TodoApp.getContext())
                }

                // We always sync the lists before syncing the tasks
                try {
                    // Sync Lists
                    syncListsIfNeeded()
                    // This log entry is written only when syncListsIfNeeded returned without
                    // throwing. On failure the catch below logs the exception message instead.
                    Utils.insertLogs("Synchronizing Lists", TodoApp.getContext())
                } catch (ex: Exception) {
                    Log.e("error sync list", "" + ex.message)
                    Utils.insertLogs("error sync list: " + ex.message, TodoApp.getContext())
                }

                try {
                    // Sync SmartLists if needed
                    syncSmartListsIfNeeded()
                    Utils.insertLogs("Synchronizing SmartLists", TodoApp.getContext())
                } catch (ex: Exception) {
                    Log.e("error sync SmartList", "" + ex.message)
                    Utils.insertLogs("error sync SmartList: " + ex.message, TodoApp.getContext())
                }

                try {
                    // Sync Users if needed
                    syncUsersIfNeeded()
                    Utils.insertLogs("Synchronizing Users", TodoApp.getContext())
                } catch (ex: Exception) {
                    Log.e("error sync Users", "" + ex.message)
                    Utils.insertLogs("error sync Users: " + ex.message, TodoApp.getContext())
                }

                // syncContextsIfNeeded may call syncContexts twice: once to pull when no stamp is
                // stored, then again to push local changes.
                try {
                    // Sync Contexts
                    syncContextsIfNeeded()
                    Utils.insertLogs("Synchronizing Contexts", TodoApp.getContext())
                } catch (ex: Exception) {
                    Log.e("error sync Context", "" + ex.message)
                    Utils.insertLogs("error sync Context: " + ex.message, TodoApp.getContext())
                }

                // syncTasksIfNeeded reads serverTaskTimeStamps set by getSyncInformation. Through
                // syncTasks it may also refresh serverNotificationTimeStamps, which the
                // notification step below compares against, so tasks must sync before
                // notifications.
                try {
                    // Sync Tasks
                    syncTasksIfNeeded()
                    Utils.insertLogs("Synchronizing Tasks", TodoApp.getContext())
                } catch (ex: Exception) {
                    Log.e("error sync Task", "" + ex.message)
                    Utils.insertLogs("error sync Task: " + ex.message, TodoApp.getContext())
                }

                try {
                    // Runs after the task sync so that the notification stamps returned by
                    // syncTasks are already in place for the comparison in
                    // syncNotificationsIfNeeded.
                    syncNotificationsIfNeeded()
                    Utils.insertLogs("Synchronizing Notifications", TodoApp.getContext())
                } catch (ex: Exception) {
                    Log.e("error sync Notification", "" + ex.message)
                    Utils.insertLogs("error sync Notification: " + ex.message, TodoApp.getContext())
                }

                // processAllTags defaults to true. A caller can turn it off to skip reprocessing
                // the tags of every task after the sync.
                if (processAllTags) {
                    Tag.processTagsOnAllTasks()
                }

                // Notifications and location alerts are scheduled only after all kinds have
                // synced, so the schedule is built from the data this run pulled.
                NotificationHandler.scheduleNotifications()
                LocationAlertHandler.scheduleLocationAlerts()

                // The last sync time is saved only when nothing threw in this try block.
                // lastSyncTime and lastSyncTimeLong read it: resetDataIfNeeded uses it to decide
                // whether a reset blocks the sync, and processSyncInformation uses it for the
                // four-hour check.
                PrefsHelper.prefs.edit().putLong("TDOLastSyncDateMillis", System.currentTimeMillis()).apply()
                Utils.insertLogs("Sync finished", TodoApp.getContext())
            } catch (ex: Exception) {
                // Exceptions that escape the per-kind catches, such as those from tag processing
                // or scheduling, end up here. They skip saving the last sync time.
                Log.e("error sync", "" + ex.message)
                Utils.insertLogs("error sync : " + ex.message, TodoApp.getContext())
            } finally {
                // Runs whether or not the sync succeeded. It resets the counter that
                // bumpSyncLoopError raises each time error code 4706 is retried, so only
                // consecutive retries inside one chain of runs add up.
                wellerixPref!!.setSyncLoopError(0)

                // The first-start flag is cleared after the first run that gets past the reset
                // check, and the UI-thread callback below then runs once.
                if (wellerixPref!!.firstStart) {
                    wellerixPref!!.setFirstStart(false)
                    // After the first sync of a sign-in the home-screen widget leaves its sign-in prompt
                    TodoApp.getContext().runOnUiThread(SyncHelperPerformSync)
                }
            }
        }
    }

    /**
     * Determine whether the sync can be skipped because the server data was reset
     * @param syncType - See the performSync function for an explanation of sync types
     * @return - return true if the sync should be cancelled
     */
    private fun resetDataIfNeeded(syncType: Int): Boolean {
        // Example: stored stamp "A", server stamp "B", syncType 0 and a saved last sync time gives
        // true, and the run stops. With syncType 1 or 2, "B" is saved instead and the sync goes
        // on, so the next dataWasReset call finds the stamps equal.
        if (dataWasReset()) {
            // A null lastSyncTime also adopts the new stamp, so a device that has never completed
            // a sync is never blocked by a reset.
            if (syncType == 1 || syncType == 2 || lastSyncTime() == null) {
                // An empty server stamp removes the stored key. dataWasReset then reports false
                // until a non-empty stamp is stored again.
                if (serverLastResetDate.length > 0) {
                    PrefsHelper.prefs.edit().putString("TDOLastResetStamp", serverLastResetDate).apply()
                }
                else {
                    PrefsHelper.prefs.edit().remove("TDOLastResetStamp").apply()
                }
            } else {
                return true
            }
        }

        // Also reached when no reset was detected, or when the new stamp was just adopted, so the
        // caller goes on with the sync.
        return false
    }

    /**
    Detect if the server data has been reset since the last time the client synced to the server.
    @return - true if the stored reset stamp differs from the server's
     *
     */
    private fun dataWasReset(): Boolean {

        // The getString default is "", so a missing key reads as an empty stamp.
        val prefs = PrefsHelper.prefs
        val lastResetStamp = prefs.getString("TDOLastResetStamp", "")
        // An empty stored stamp means there is no baseline yet and never counts as a reset.
        // Example: stored "" and server "X" gives false; stored "X" and server "Y" gives true;
        // stored "X" and server "X" gives false.
        return if (lastResetStamp != null) {
            lastResetStamp.length > 0 && lastResetStamp != serverLastResetDate
        } else {
            false
        }
    }

    /**
    Update the count of pending list invitations from the server.
     *
     */
    private fun syncInvLists() {
        // The connection is checked again here because this method can also be reached outside
        // performSync's own check.
        if (Utils.haveInternet(TodoApp.getContext())) {
            syncInvLists(true)
        }
    }

    /**
     * Check if the client's list of lists has changed.  If so, or if we have changes locally, sync all
    of our lists to the server so the client and server are on the same page.
     *
     */
    private fun syncListsIfNeeded() {
        if (Utils.haveInternet(TodoApp.getContext())) {
            val currentHash = PrefsHelper.prefs.getString("TDOListHash", "")
            // True whenever the saved TDOListHash differs from serverListHash, including when
            // nothing is saved yet, since "" differs from any non-empty server hash.
            val firstSync = currentHash != serverListHash
            // Passing false checks regular lists; syncSmartListsIfNeeded passes true for smart
            // lists.
            val listsChanged = TodoList.hasListsToSubmit(false)

            // Every branch calls syncRegularLists, so local list changes are pushed on every run
            // with a connection. Only the full server pull depends on the hash differing: the
            // argument is firstSync in the first two branches and false in the last.
            if (firstSync || listsChanged) {
                if (listsChanged) {
                    // request the server lists only when the hash changed
                    syncRegularLists(firstSync)
                } else {
                    syncRegularLists(firstSync)
                }
            } else {
                syncRegularLists(false)
            }
        }
    }


    /**
     * Check if the client's Smart list has changed.  If so, or if we have changes locally, sync all
    of our lists to the server so the client and server are on the same page.
     *
     */
    private fun syncSmartListsIfNeeded() {
        if (Utils.haveInternet(TodoApp.getContext())) {
            // Errors from the smart list sync are logged and swallowed here, so performSync's own
            // smart list catch and its log entry do not see them.
            try {
                // Example: stored "" means syncSmartLists(true). Stored "h1" with server "h2"
                // clears the stored hash and then pulls. Stored "h2" with server "h2" and no local
                // changes calls syncSmartLists(false), which sends nothing unless lists are
                // pending.
                val currentHash = PrefsHelper.prefs.getString("TDOSmartListHash", "")
                val firstSync = currentHash != serverSmartListHash
                val listsChanged = TodoList.hasListsToSubmit(true)
                // An empty stored hash forces a full pull even when the server hash is also empty.
                if (currentHash != null && currentHash.length == 0) {
                    syncSmartLists(true)
                }
                else if (firstSync || listsChanged) {
                    // request the server lists only when the hash changed
                    PrefsHelper.prefs.edit().putString("TDOSmartListHash", "").apply()
                    // The stored hash was cleared just before this call, so if the pull throws,
                    // the hash stays empty and the next run pulls in full again. syncData saves
                    // the new hash only after a successful request.
                    syncSmartLists(firstSync)
                }
                else {
                    // No hash difference and no local changes, so no server pull; syncData decides
                    // whether anything needs to be sent.
                    syncSmartLists(false)
                }
            } catch (e: Exception) {
                Log.e("Error Sync", e.message ?: "")
            }
        }
    }

    /**
     * Check if the local Notification timestamps from the Last sync match the Timestamps on the Server
     * If there is notifications pending, submit them immediately
     *
     *
     */
    private fun syncNotificationsIfNeeded() {
        // Without a connection neither the stamps nor the updateNotif flag are touched.
        if (Utils.haveInternet(TodoApp.getContext())) {
            // A fresh WellerixPref replaces the shared field, so later !! uses in this run read
            // this instance.
            wellerixPref = WellerixPref(TodoApp.getContext())
            val updateNotification = wellerixPref!!.updateNotif

            // When updateNotif is off, the stored notification stamps are cleared. The local
            // stamps then read as missing, and a pull happens whenever the server has stamps. When
            // the flag is on, it is consumed here and the stored stamps are kept for this one run.
            if (!updateNotification) {
                /**
                 * Borrar las Notificaciones para actualizarlas desde el servidor
                 */
                PrefsHelper.prefs.edit().putString("TDOJSONNotificationTimeStamps", "").apply()
            } else {
                wellerixPref!!.setUpdateNotif(false)
            }

            val taskTimeStampsJSONArray = JSONArray()
            var noTimestamps = false
            var taskTimeStamps: JSONObject? = null

            var proceedWithSync = false

            // The default is "[]" when the key is missing. JSONObject("[]") throws, and the catch
            // below leaves taskTimeStamps null, just as an empty stored string does.
            val taskTimeStampsStringFormat = PrefsHelper.prefs.getString("TDOJSONNotificationTimeStamps", taskTimeStampsJSONArray.toString())!!

            // An empty string is the value written just above when updateNotif is off, and the
            // value clearHashes leaves behind by removing the key.
            if (taskTimeStampsStringFormat.length == 0) {
                noTimestamps = true
            }
            else {
                try {
                    // Any stored text that is not a JSON object is only logged, and it is treated
                    // as having no local stamps.
                    taskTimeStamps = JSONObject(taskTimeStampsStringFormat)
                } catch (e: JSONException) {
                    Log.e("Error ", e.message ?: "")
                }
            }

            // First, establish if we have established a sync baseline
            if (serverNotificationTimeStamps != null || taskTimeStamps != null) {
                // We have established at least 1 sync, we may need to sync
                // - if the number of local timestamps differs from the server
                // - if one of the local timestamps cannot be read
                if (taskTimeStamps != null && serverNotificationTimeStamps != null) {

                    // Example: 3 local entries and 4 on the server means a pull. With 3 and 3,
                    // each local value is read and no pull is triggered unless one of them fails
                    // to read.
                    try {
                        val localJSONObjectLength = taskTimeStamps.length()
                        val serverJSONObjectLength = serverNotificationTimeStamps!!.length()

                        // Only the number of entries is compared here. The loop below reads each
                        // local value but does not compare it with the server's.
                        if (localJSONObjectLength != serverJSONObjectLength) {
                            proceedWithSync = true
                        } else {

                            // getString throws JSONException for a value it cannot read as a
                            // string, and the catch below turns that into a pull.
                            val iter = taskTimeStamps.keys()
                            while (iter.hasNext()) {
                                val listId = iter.next()
                                taskTimeStamps.getString(listId)
                            }

                        }
                    } catch (e: JSONException) {
                        proceedWithSync = true
                    }

                } else
                // The local device hasn't performed the first sync with the server
                {
                    // Exactly one side has stamps. If the server has stamps and the device has
                    // none (the usual case after the clearing above), everything is pulled. If
                    // only local stamps exist, the pull also runs.
                    proceedWithSync = true
                }
            }

            // Dirty local notifications trigger the sync even when both sides have no stamps at
            // all.
            if (proceedWithSync || Notification.hasDirtyNotifications()) {
                // Local changes go along with the pull, or a reminder made here never reaches the
                // server (the stamps are wiped above on almost every sync).
                syncNotifications(taskTimeStamps, false)
            }
        }
    }

    /**
     * Check if the local task timestamps from the last sync match the time stamps on the server.
     * If there is tasks pending, submit them immediately
     */
    private fun syncTasksIfNeeded() {
        // Without a connection, tasks, subtasks and taskitos are all skipped.
        if (Utils.haveInternet(TodoApp.getContext())) {
            var timeStampsChanged: Boolean
            // The "[]" defaults mean a missing preference reads as an empty array, so task or
            // taskito becomes null below.
            val taskTimeStampsJSONArray = JSONArray()
            val taskitoTimeStampsJSONArray = JSONArray()
            val taskito: JSONObject?
            val task: JSONObject?

            var taskTimeStampsStringFormat = PrefsHelper.prefs.getString("TDOJSONTaskTimeStamps", taskTimeStampsJSONArray.toString())!!
            var taskitoTimeStampsStringFormat = PrefsHelper.prefs.getString("TDOJSONTaskitoTimeStamps", taskitoTimeStampsJSONArray.toString())!!

            // The stored stamps are normally one JSON object. Wrapping it in brackets lets an
            // object or an array be read as an array, and only the first element is used. Example:
            // {"a":"1"} becomes [{"a":"1"}] and task is that object; a missing key gives [],
            // length 0, and task stays null.
            if (taskTimeStampsStringFormat.startsWith("{")){
                taskTimeStampsStringFormat = "[${taskTimeStampsStringFormat}]"
            }

            // The same text is parsed twice, once for the length check and once for the element. A
            // malformed stored value throws JSONException out of this method into performSync's
            // task catch.
            if (JSONArray(taskTimeStampsStringFormat).length() > 0){
                task = JSONArray(taskTimeStampsStringFormat).getJSONObject(0)
            }else{
                task = null
            }

            // Same wrapping for the taskito stamps saved by syncTaskitos under
            // TDOJSONTaskitoTimeStamps.
            if(taskitoTimeStampsStringFormat.startsWith("{")){
                taskitoTimeStampsStringFormat = "[${taskitoTimeStampsStringFormat}]"
            }
            if (JSONArray(taskitoTimeStampsStringFormat).length() > 0){
                taskito = JSONArray(taskitoTimeStampsStringFormat).getJSONObject(0)
            }else{
                taskito = null
            }

            // The comparison is done on text. task.toString() is "null" for a null task, and the
            // server side prints "null" when no stamps came back, so when both are missing nothing
            // counts as changed. A null task with server stamps, or server text not found inside
            // the local text, counts as changed.
            if (!task.toString().contains(serverTaskTimeStamps.toString())) {
                timeStampsChanged = true
            } else if (task != null) {
                timeStampsChanged = false
                // When the local text contains the server text, each local key is looked up on the
                // server. A key the server lacks makes getString throw JSONException, which this
                // method does not catch.
                val iter = task.keys()
                while (iter.hasNext()) {
                    val listId = iter.next()
                    val serverTimeStamp = task.getString(listId)
                    // Despite the variable names, the local value is on the left and the server
                    // value on the right. Any unequal pair marks the stamps as changed.
                    val localTimeStamp = serverTaskTimeStamps!!.getString(listId)
                    if (serverTimeStamp.compareTo(localTimeStamp) != 0) {
                        timeStampsChanged = true
                    }
                } // while

            } else {
                timeStampsChanged = false
            }

            // Differences in the taskito time stamps also force a full sync
            if (taskito != null) {
                // No server taskito stamps ("{}" reads as none) count as zero of them.
                if (taskito.length() != (serverTaskitoTimeStamps?.length() ?: 0)) {
                    // Example: 2 local taskito entries and no server stamps compares 2 with 0, so
                    // a full sync. An empty local object with no server stamps compares 0 with 0,
                    // and the loop below does not run.
                    timeStampsChanged = true
                } else {
                    // With equal counts, each local key must exist on the server side. A missing
                    // key throws JSONException from getString, which reaches performSync.
                    val iter = taskito.keys()
                    while (iter.hasNext()) {
                        val listId = iter.next()
                        val serverTimeStamp = taskito.getString(listId)
                        val localTimeStamp = serverTaskitoTimeStamps!!.getString(listId)
                        if (serverTimeStamp == null || localTimeStamp == null || serverTimeStamp.compareTo(localTimeStamp) != 0) {
                            timeStampsChanged = true
                        }
                    } // while

                }
            } // else time stamps nil

            // Regular tasks and subtasks go in two separate syncTasks calls, each sending only its
            // own dirty rows. When the stamps changed, both calls run even with nothing dirty, so
            // the server's reply and its actions are still applied. Both calls pass the same local
            // stamps.
            if (!(timeStampsChanged)) {
                val tasksToSubmit = TodoTask.hasTasksToSubmit()
                if (tasksToSubmit) {
                    // Sync only the things that have changed
                    syncTasks(task, false)
                }
            } else {
                // If our local timestamps does not match our server timestamps, we perform a full sync
                syncTasks(task, false)
            }

            // The subtask pass runs after the regular pass. syncTasks may by then have saved new
            // stamps to preferences, but this call still sends the stamps read at the start of
            // this method.
            if (!(timeStampsChanged)) {
                val tasksToSubmit = TodoTask.hasSubtasksToSubmit()
                if (tasksToSubmit) {
                    // Sync only the things that have changed
                    syncTasks(task, true)
                }
            } else {

                // If our local timestamps does not match our server timestamps, we perform a full sync
                syncTasks(task, true)
            }

            // With unchanged stamps and no pending taskitos the method returns here. Otherwise
            // syncTaskitos sends the local taskito stamps read above, which may be null.
            if (!timeStampsChanged) {
                val taskitosToSubmit = TodoTaskito.hasTaskitosToSubmit()
                if (!taskitosToSubmit) {
                    return
                }
            }

            // Reached when the stamps changed or taskitos are pending. syncTaskitos applies the
            // reply and saves the new taskito stamps.
            syncTaskitos(taskito)
        }
    }

    /**
    Update all lists on the server to match the lists on the client
    @param requestServerLists - Determine whether to pass request to server to obtain entire list with server change stamps unknown.
     *
     */
    fun syncRegularLists(requestServerLists: Boolean?) {
        // If we want server data, make a copy of the local lists and build a dictionary
        val listDictionaryServer: MutableMap<String, TodoList>

        // A null argument throws NullPointerException here. Every caller in this class passes a
        // non-null Boolean.
        if (requestServerLists!!) {
            // Store the current lists in memory as a reference
            val currentLists = (TodoList.getLists(true, false)).toMutableList()
            // The map is keyed by server sync_id. Lists without one exist only locally, are left
            // out, and so are never removed by the pull below.
            val mutableMap = mutableMapOf<String, TodoList>()

            // The filter drops lists with a null sync_id, so the nullable element type and the
            // null check below never come into play.
            val ListaNotSyncId: List<TodoList?>? = currentLists.filter { it.sync_id != null }

            ListaNotSyncId?.forEach {
                if (it != null) {
                    mutableMap.put(it.sync_id!!, it!!)
                }
            }

            // Entries are removed as server lists match them, so what remains after the loop are
            // local lists the server no longer has.
            listDictionaryServer = mutableMap

            // Request all the lists from the server
            val webServiceList = mWebConnection.lists

            try {
                // Iterate through the list data to add those from the server to the local db
                val webServiceListRows = webServiceList.getJSONArray("lists")

                /**
                 * Add or update the inbox from the special lists
                 */
                if (webServiceList.getJSONArray("speciallists") != null) {
                    // Only the entry whose listid equals the fixed inbox id is used. Other special
                    // lists in the array are skipped.
                    val specialLists = webServiceList.getJSONArray("speciallists")
                    // The i <= p guard plus do-while is the same as iterating indexes 0 through
                    // length - 1. An empty array gives p = -1, and the body never runs.
                    var i = 0
                    val p = specialLists.length() - 1

                    if (i <= p) {
                        do {
                            val currentList = specialLists.getJSONObject(i)
                            val sync_id = currentList.getString("listid")
                            // The fixed inbox id is matched literally. It is also the list_id
                            // given to a newly created inbox below and the id the push step checks
                            // for.
                            if (sync_id == "9F6338F5-94C7-4B04-8E24-8F829UNFILED") {
                                val listColor = if (currentList.has("color")) currentList.getString("color") else "0,0,0"
                                val iconName = if (currentList.has("iconName")) currentList.getString("iconName") else "menu-inbox"
                                val sortOrder = if (currentList.has("sortOrder")) currentList.optInt("sortOrder") else 0
                                // Don't duplicate the list if it's already in the system identified by it's sync_id
                                if (currentLists.contains(TodoList.getList(sync_id))) {
                                    // An existing inbox takes only its color from the server. The
                                    // server icon name and sort order are read above but used only
                                    // when the inbox is created here.
                                    val svrList = TodoList.getList(sync_id)
                                    var needToUpdate = false
                                    // If the color is different, store the server color
                                    if (svrList.color.compareTo(listColor) != 0) {
                                        needToUpdate = true
                                        svrList.color = listColor
                                    }

                                    if (needToUpdate) {
                                        // Clearing pushToServer on a change applied from the
                                        // server keeps this update from counting as a local change
                                        // that would be sent back.
                                        svrList.pushToServer = false
                                        ListSqlRepository().update(svrList)
                                    }
                                } else {

                                    // A new inbox gets the fixed id as list_id but no sync_id. The
                                    // push step recognises it by list_id and sends it through
                                    // jsonObjectFromInbox, whatever its sync_id.
                                    val newList = TodoList()
                                    newList.name = Constants.LIST_NAME_INBOX
                                    newList.list_id = "9F6338F5-94C7-4B04-8E24-8F829UNFILED"
                                    newList.color = listColor
                                    newList.iconName = "menu-inbox"
                                    newList.sortOrder = sortOrder
                                    // This overwrites the "menu-inbox" set two lines above with
                                    // the server icon name. That name is "menu-inbox" anyway when
                                    // the server sent none.
                                    newList.iconName = iconName
                                    newList.deleted = false
                                    newList.pushToServer = false
                                    ListSqlRepository().add(newList)
                                }
                            }
                        } while (++i <= p)
                    }
                }

                // Regular lists from the server's "lists" array. Each one either updates the
                // matching local list and leaves the map, or is added as a new local list.
                var i = 0
                val p = webServiceListRows.length() - 1

                if (i <= p) {
                    do {
                        val currentList = webServiceListRows.getJSONObject(i)

                        val listName = currentList.getString("name")
                        val sync_id = currentList.getString("listid")

                        // A missing color becomes "0,0,0". The !! uses below rely on this value
                        // never being null.
                        var listColor: String? = if (currentList.has("color")) currentList.getString("color") else "0,0,0"
                        val sortOrder = currentList.optInt("sortOrder")
                        // Server icon names use hyphens and local ones underscores. Example:
                        // "menu-custom" is stored as "menu_custom". A missing name gives
                        // "4012_list_normal", which has no hyphen to replace.
                        val iconName = currentList.optString("iconName", "4012_list_normal")
                        val iconName2 = iconName.replace("-", "_")

                        // If the list is found, we match on sync_id and compare the name, sort order, and color attributes
                        if (listDictionaryServer.containsKey(sync_id)) {
                            // Name, icon, color and sort order are compared one by one. Any
                            // difference copies the server value and marks the list for a database
                            // update.
                            val svrList = listDictionaryServer[sync_id]!!
                            var needToUpdate = false
                            // If the name, sort order, color are different, store the server values
                            if (svrList.name.compareTo(listName) != 0) {
                                svrList.name = listName
                                needToUpdate = true
                            }

                            if (svrList.iconName.compareTo(iconName2) != 0) {
                                svrList.iconName = iconName2
                                needToUpdate = true
                            }

                            if (svrList.color.compareTo(listColor!!) != 0) {
                                svrList.color = listColor
                                needToUpdate = true
                            }

                            if (svrList.sortOrder != sortOrder) {
                                svrList.sortOrder = sortOrder
                                needToUpdate = true
                            }

                            svrList.iconName = iconName2

                            // An unchanged list is not written. The icon name assigned just above
                            // then lives only on the in-memory object.
                            if (needToUpdate) {
                                svrList.pushToServer = false
                                ListSqlRepository().update(svrList)
                            }

                            // once updated, remove this entry from the dictionary so that we do not remove it once the process ends
                            listDictionaryServer.remove(sync_id)
                        } // If the sync_id is not found, this is a new list and we add it to the database
                        else {
                            val newList = TodoList()
                            newList.name = listName
                            newList.sync_id = sync_id
                            newList.color = listColor!!
                            newList.sortOrder = sortOrder
                            newList.iconName = iconName2
                            newList.deleted = false
                            newList.pushToServer = false
                            ListSqlRepository().add(newList)
                        }
                    } while (++i <= p)
                }

            } catch (jsonEx: JSONException) {
                // Code 1 is the same one syncInvLists and syncUsers use for JSON parse failures.
                throw TodoConnectionException(1, jsonEx.message)
            }


            // Delete all items in the list that have a sync_id that does not match a sync_id from the server

            val deletethese = listDictionaryServer.keys as MutableSet<String>

            // The keys left in the map are local lists with a sync_id that the server did not
            // return in this reply.
            val list = mutableListOf<TodoList>()

            deletethese.forEach {
                val item = listDictionaryServer[it]
                list.add(item!!)
            }

            // Lists already flagged deleted are not removed here. They still hold their sync_id,
            // so the push step below can send their deletion to the server.
            var ListaElimnar = list.filter { (it!!).deleted == false }

            ListaElimnar.forEach {
                // The false argument selects a regular list; syncSmartLists passes true for smart
                // lists.
                TodoList.removeListFromDatabase(it, false)
            }

        }

        /*
         Push server updates for lists that were added, modified, or deleted while offline
         */

        val lists = (TodoList.getLists(true, false)).toMutableList()

        // The lists are read again after the pull so that changes made above are in the push. Only
        // the push branches further down read these arrays.
        val addedLists = JSONArray()
        val modifiedLists = JSONArray()
        val deletedLists = JSONArray()
        val updateInboxLists = JSONArray()

        var i = 0
        val p = lists.size - 1

        if (i <= p) {
            do {
                val currentList = lists[i]

                // The inbox goes in its own array whatever its deleted or sync_id state, so it is
                // never sent as added or deleted.
                if (currentList.list_id == "9F6338F5-94C7-4B04-8E24-8F829UNFILED") {
                    updateInboxLists.put(JsonHelper.jsonObjectFromInbox(currentList))
                } else {
                    if (currentList.deleted == true) {
                        /**
                         * A deleted list that never reached the server is only cleared locally
                         */
                        if (currentList.sync_id == null) {
                            // A list deleted before it ever reached the server only has
                            // pushToServer cleared. No request is made for it.
                            currentList.pushToServer = false
                            ListSqlRepository().update(currentList)
                        } else {
                            deletedLists.put(JsonHelper.jsonObjectFromList1(currentList))
                        }
                    } else {
                        if (currentList.sync_id == null) {  // New list

                            currentList.sync_id = currentList.list_id
                            addedLists.put(JsonHelper.jsonObjectFromList1(currentList))

                        } else {
                            modifiedLists.put(JsonHelper.jsonObjectFromList1(currentList))
                        }
                    }// else
                }
            } while (++i <= p)
        }

        // Each string stays null when its array is empty, so changeLists receives null rather than
        // an empty "[]" array.
        var addedListsString: String? = null
        var modifiedListsString: String? = null
        var deletedListsString: String? = null
        var inboxUpdateString: String? = null

        if (addedLists.length() > 0) {
            addedListsString = addedLists.toString()
        }

        if (modifiedLists.length() > 0) {
            modifiedListsString = modifiedLists.toString()
        }

        if (deletedLists.length() > 0) {
            deletedListsString = deletedLists.toString()
        }

        if (updateInboxLists.length() > 0) {
            inboxUpdateString = updateInboxLists.toString()
        }


        // The request is sent only when lists are pending. Otherwise only the saved hash below is
        // refreshed, using the server hash from getSyncInformation.
        if (TodoList.hasListsToSubmit(false)) {

            val result = mWebConnection.changeLists(addedListsString, modifiedListsString, deletedListsString, inboxUpdateString)
                    ?: throw TodoConnectionException(4, "Encountered a null json object")

            val jsonObject = result
            var hashChanged = false

            // A JSONException while reading the results leaves hashChanged false, so
            // serverListHash keeps its old value. An IllegalStateException from an error entry is
            // not caught here at all, so it skips saving the hash.
            try {
                if (jsonObject.has("results")) {
                    val jsonResults : JSONObject? = jsonObject.getJSONObject("results")

                    if (jsonResults != null && jsonResults!!.length() > 0) {

                        if (jsonResults.has("added")) {
                            val jsonAdded = jsonResults.getJSONArray("added")
                            var i = 0
                            val p = jsonAdded.length() - 1

                            if (i <= p) {
                                do {
                                    val currentAddedResult = jsonAdded.getJSONObject(i)

                                    // The first entry that carries errorCode stops the whole
                                    // method, including the updated and deleted results that
                                    // follow it.
                                    if (currentAddedResult.has("errorCode")) {
                                        val errorCode = currentAddedResult.getInt("errorCode")
                                        val errorDesc = currentAddedResult.getString("errorDesc")
                                        var listName: String? = null
                                        if (currentAddedResult.has("tmpListId")) {
                                            val tmpListId = currentAddedResult.getString("tmpListId")
                                            listName = TodoList.getList(tmpListId).name
                                        }

                                        if (listName != null) {
                                            throw IllegalStateException("Failed to add list: " + listName + " with Error " + errorCode + " " + errorDesc)
                                        } else {
                                            throw IllegalStateException("Failed to add list with Error " + errorCode + " " + errorDesc)
                                        }
                                    } else {
                                        var listId: String? = null
                                        if (currentAddedResult.has("listId")) {
                                            listId = currentAddedResult.getString("listId")
                                        }

                                        var tmpListId: String? = null
                                        if (currentAddedResult.has("tmpListId")) {
                                            tmpListId = currentAddedResult.getString("tmpListId")
                                        }

                                        // Both ids are needed. The local list is found by its
                                        // temporary id and then receives the server listId as its
                                        // sync_id.
                                        if (listId != null && tmpListId != null) {
                                            // Update our list with server sync_id
                                            val currentList = TodoList.getList(tmpListId)
                                            currentList.sync_id = listId
                                            currentList.pushToServer = false
                                            TodoList.updateList(currentList)
                                        }
                                    }
                                } while (++i <= p)
                            }
                        }

                        if (jsonResults.has("updated")) {
                            val jsonUpdated = jsonResults.getJSONArray("updated")
                            var i = 0
                            val p = jsonUpdated.length() - 1
                            if (i <= p) {
                                do {
                                    val currentUpdateResult = jsonUpdated.getJSONObject(i)

                                    if (currentUpdateResult.has("errorCode")) {
                                        val errorCode = currentUpdateResult.getInt("errorCode")
                                        val errorDesc = currentUpdateResult.getString("errorDesc")
                                        var listName: String? = null
                                        if (currentUpdateResult.has("listId")) {
                                            val tmpListId = currentUpdateResult.getString("listId")
                                            // For an update error, the list name comes from a sync
                                            // id lookup, and the !! throws NullPointerException
                                            // when that list is not found locally.
                                            listName = TodoList.todoListForSyncId(tmpListId, false)!!.name
                                        }

                                        if (listName != null) {
                                            throw IllegalStateException("Failed to update list: " + listName + " with Error " + errorCode + " " + errorDesc)
                                        } else {
                                            throw IllegalStateException("Failed to update list with Error " + errorCode + " " + errorDesc)
                                        }
                                    } else {
                                        var listId: String? = null
                                        if (currentUpdateResult.has("listId")) {
                                            listId = currentUpdateResult.getString("listId")
                                        }
                                        // A success entry without listId, or one whose list is not
                                        // found locally, is skipped without an error.
                                        if (listId != null) {
                                            // Mark the list as synced
                                            val currentList = TodoList.todoListForSyncId(listId, false)
                                            if (currentList != null) {
                                                currentList.pushToServer = false
                                                TodoList.updateList(currentList)
                                            }
                                        }
                                    }
                                } while (++i <= p)
                            }
                        }

                        // A confirmed deletion removes the list from the database. Until that
                        // point it was kept flagged deleted so that it could be reported.
                        if (jsonResults.has("deleted")) {
                            val jsonDeleted = jsonResults.getJSONArray("deleted")
                            var i = 0
                            val p = jsonDeleted.length() - 1
                            if (i <= p) {
                                do {
                                    val currentUpdateResult = jsonDeleted.getJSONObject(i)

                                    if (currentUpdateResult.has("errorCode")) {
                                        val errorCode = currentUpdateResult.getInt("errorCode")
                                        val errorDesc = currentUpdateResult.getString("errorDesc")
                                        var listName: String? = null

                                        if (currentUpdateResult.has("listId")) {
                                            val tmpListId = currentUpdateResult.getString("listId")
                                            listName = TodoList.todoListForSyncId(tmpListId, false)!!.name
                                        }

                                        if (listName != null) {
                                            throw IllegalStateException("Failed to delete List: " + listName + " with Error " + errorCode + " " + errorDesc)
                                        } else {
                                            throw IllegalStateException("Failed to delete List with Error " + errorCode + " " + errorDesc)
                                        }
                                    } else {
                                        var listId: String? = null
                                        if (currentUpdateResult.has("listId")) {
                                            listId = currentUpdateResult.getString("listId")
                                        }

                                        if (listId != null) {
                                            // Lists the server confirms as deleted are removed for
                                            // good. The removal call is the same one the pull step
                                            // uses for lists the server no longer has.
                                            val currentList = TodoList.todoListForSyncId(listId, false)
                                            if (currentList != null) {
                                                TodoList.removeListFromDatabase(currentList, false)
                                            }
                                        }
                                    }
                                } while (++i <= p)
                            }
                        }
                    }
                }

                // Reached after all three result groups were read without a JSONException.
                hashChanged = true
            } catch (jsonEx: JSONException) {
                hashChanged = false
            }

            if (hashChanged) {
                // A missing listHash makes getString throw JSONException here. This line is
                // outside the try, so the exception escapes the method and the hash is not saved.
                val listHash = jsonObject.getString("listHash")
                serverListHash = listHash
            }

        }  // if hasListsToSubmit

        // The hash is saved on every call. After a pull with no local changes it equals the server
        // hash read by getSyncInformation, so the next run skips the pull.
        PrefsHelper.prefs.edit().putString("TDOListHash", serverListHash).apply()
    }


    /**
    Update the count of pending list invitations from the server.
    @param requestServerLists - not used
     *
     */
    fun syncInvLists(requestServerLists: Boolean?) {

        // The requestServerLists argument is not read. The method only refreshes the invitation
        // count.
        try {

            // Request the invitations from the server
            val webServiceList = mWebConnection.userInvites

            if (webServiceList != null) {
                if (webServiceList.getJSONArray("invitations") != null) {
                    val currentLists = webServiceList.getJSONArray("invitations")
                    if (currentLists != null && currentLists!!.length() > 0) {

                        // Example: three invitations give invitedPend = 3. An empty array gives 0.
                        // A null reply leaves the previous value.
                        TodoApp.invitedPend = currentLists.length()

                    } else {

                        TodoApp.invitedPend = 0

                    }
                }
            }
        } catch (jsonEx: JSONException) {
            throw TodoConnectionException(1, jsonEx.message)
        }
    }

    /**
    Update all smart lists on the server to match the smart lists on the client
    @param requestServerLists - Determine whether to pass request to server to obtain entire list with server change stamps unknown.
     *
     */
    private fun syncSmartLists(requestServerLists: Boolean) {
        // If we want server data, make a copy of the local lists and build a dictionary
        val listDictionaryServer: MutableMap<String, SmartList>

        // setSyncCommit receives the opposite of requestServerLists: false while a full pull runs,
        // true for a push-only pass.
        wellerixPref = WellerixPref(TodoApp.getContext())
        wellerixPref!!.setSyncCommit(!requestServerLists)

        // The pull mirrors syncRegularLists: local smart lists are keyed by sync_id, matched
        // against the server rows, and whatever is left unmatched is removed.
        if (requestServerLists) {

            // Store the current SmartLists in memory as a reference
            val currentLists = (TodoList.getSmartLists(true)).toMutableList()

            // Only smart lists with a sync_id are entered in the map, so local-only smart lists
            // are never removed by the pull.
            val mutableMap = mutableMapOf<String, SmartList>()
            val listaSyncId = currentLists.filter { it.sync_id != null }

            listaSyncId.forEach {
                mutableMap.put(it!!.sync_id!!, it)
            }

            listDictionaryServer = mutableMap

            // Request all the lists from the server
            val webServiceList = mWebConnection.smartLists
            // Both !! checks throw NullPointerException when the reply or its smartLists array is
            // missing. syncSmartListsIfNeeded catches and logs it.
            val webServiceListRows = webServiceList!!.getJSONArray("smartLists")

            val listCount = webServiceListRows!!.length()

            // When the server has no smart lists, the defaults are created locally and the loop
            // below does not run. Every local smart list that has a sync_id and is not flagged
            // deleted then stays in the map and is removed below.
            if (listCount == 0) {
                // The server has no smart lists, create the default ones locally
                ListSqlRepository().createDefault()
            }

            var i = 0
            val p = listCount - 1

            if (i <= p) {
                do {
                    val entry = webServiceListRows.getJSONObject(i)
                    val listName = entry.getString("name")
                    val sync_id = entry.getString("listId")
                    // A missing defaultDueDate becomes 0. It is only applied to newly created
                    // smart lists.
                    val defaultDueDate = if (entry.has("defaultDueDate")) entry.getInt("defaultDueDate") else 0
                    var excludedListIDs: String? = null

                    if (entry.has("excludedListIDs")) {
                        excludedListIDs = entry.getString("excludedListIDs")
                    }

                    // A missing jsonFilter makes getString throw JSONException. This method does
                    // not catch it, so it aborts the pull and is logged by syncSmartListsIfNeeded.
                    val jsonFilterString = entry.getString("jsonFilter")
                    val jsonFilterDics = Gson().fromJson(jsonFilterString, JsonObject::class.java)
                    // isNull is true for a missing key as well as for an explicit null, so both
                    // give 0. When the key is missing, the jsonFilter's own sortType is used
                    // instead. Example: no sortType in the entry and {"sortType":2} in the filter
                    // gives 2.
                    var sortType = if (!entry.isNull("sortType")) entry.getInt("sortType") else 0
                    if (!entry.has("sortType")) {
                        if (jsonFilterDics.has("sortType"))
                            sortType = jsonFilterDics.get("sortType").asInt
                    }

                    var defaultList = ""

                    // A defaultList of "Inbox" is stored as the fixed inbox id, the same mapping
                    // syncData applies to outgoing data.
                    if (entry.has("defaultList")) {
                        defaultList = entry.getString("defaultList")
                        if (defaultList == "Inbox")
                            defaultList = "9F6338F5-94C7-4B04-8E24-8F829UNFILED"

                        // The default list is stored in the default shared preferences under
                        // "saveTasksFrom" followed by the list's sync id, separately from the list
                        // row.
                        PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit().putString("saveTasksFrom" + sync_id, defaultList).apply()
                    }

                    // Each flag is 1 only when its key is present in the filter and true, and 0
                    // otherwise.
                    val startDatePref = if (jsonFilterDics.has("excludeStartDates") && jsonFilterDics.get("excludeStartDates").asBoolean) 1 else 0
                    val listsNamePref = if (jsonFilterDics.has("showListForTasks") && jsonFilterDics.get("showListForTasks").asBoolean) 1 else 0
                    val subtaskPref = if (jsonFilterDics.has("showSubtasks") && jsonFilterDics.get("showSubtasks").asBoolean) 1 else 0
                    val includedList = jsonFilterDics.has("excludeLists")
                    val listColor = entry.getString("color")
                    val sortOrder = entry.optInt("sortOrder")
                    // The server icon name is stored as it comes, with no hyphen replacement,
                    // unlike regular lists. A missing name gives "menu-custom-smart-list".
                    val iconName = entry.optString("iconName", "menu-custom-smart-list")

                    // For an existing smart list, name and color are copied only when they differ.
                    // The remaining attributes are compared first and copied unconditionally after
                    // the comparisons.
                    if (listDictionaryServer.containsKey(sync_id)) {
                        val svrList = listDictionaryServer[sync_id]
                        var needToUpdate = false
                        if (svrList!!.name.compareTo(listName) != 0) {
                            svrList.name = listName
                            needToUpdate = true
                        }

                        if (svrList.color.compareTo(listColor) != 0) {
                            svrList.color = listColor
                            needToUpdate = true
                        }

                        // These comparisons only set needToUpdate. The values are copied in the
                        // assignment block below whether or not they differed.
                        if (svrList.sortType != sortType) {
                            needToUpdate = true
                        }

                        if ((if (svrList.showListNames) 1 else 0) != listsNamePref) {
                            needToUpdate = true
                        }

                        if ((if (svrList.useTaskStartDates) 1 else 0) != startDatePref) {
                            needToUpdate = true
                        }

                        if ((if (svrList.showSubtasks) 1 else 0) != subtaskPref) {
                            needToUpdate = true
                        }

                        if (svrList.defaultList.compareTo(defaultList) != 0) {
                            needToUpdate = true
                        }

                        if (svrList.jsonFilterString.compareTo(jsonFilterString) != 0) {
                            needToUpdate = true
                        }

                        svrList.showSubtasks = subtaskPref != 0
                        svrList.showListNames = listsNamePref != 0
                        svrList.sortType = sortType
                        svrList.sortOrder = sortOrder
                        svrList.iconName = iconName
                        svrList.useTaskStartDates = startDatePref == 0
                        svrList.defaultList = defaultList
                        svrList.jsonFilterString = jsonFilterString

                        if (needToUpdate) {
                            svrList.pushToServer = false
                            ListSqlRepository().update(svrList as TodoList)
                        }// if need update

                        // once updated, remove this entry from the dictionary so that we do not remove it once the process ends
                        listDictionaryServer.remove(sync_id)
                    } // If the sync_id is not found, this is a new list and we add it to the database
                    else {

                        // A smart list seen for the first time keeps its own list_id. It is
                        // written with pushToServer false so that it is not sent back as new.
                        val newList = SmartList()
                        newList.name = listName
                        newList.sync_id = sync_id
                        newList.color = listColor
                        newList.sortOrder = sortOrder
                        newList.iconName = iconName
                        newList.showListNames = listsNamePref != 0
                        newList.showSubtasks = subtaskPref != 0
                        newList.deleted = false
                        newList.pushToServer = false
                        newList.defaultDueDate = defaultDueDate
                        newList.sortType = sortType
                        newList.excludedListIDs = ArrayList<String>()
                        newList.jsonFilterString = jsonFilterString
                        newList.useTaskStartDates = startDatePref == 0
                        newList.defaultList = defaultList

                        // The first smart list named like the "Everything" constant supplies the
                        // stored Everything id, but only while no id is stored yet.
                        if (newList.name == Constants.LIST_NAME_EVERYTHING) {
                            if (wellerixPref!!.listEverythingId.length == 0) {
                                wellerixPref!!.setListEverythingId(newList.list_id)
                            }
                        }

                        ListSqlRepository().add(newList as TodoList)

                    }

                    // The index is advanced before the bound check, which makes this loop the same
                    // as the others that use ++i <= p.
                    i++
                } while (i <= p)
            }// for

            // Delete all items in the list that have a sync_id that does not match a sync_id from the server
            val deletethese = listDictionaryServer.keys as MutableSet<String>
            // The keys still in the map are local smart lists with a sync_id the server did not
            // return.
            val delList = mutableListOf<SmartList>()

            deletethese.forEach {
                val item = listDictionaryServer[it]
                delList.add(item!!)
            }

            // Smart lists already flagged deleted are kept, so that the push step below can report
            // their deletion to the server.
            var delLista = delList.filter { it.deleted == false }

            delLista.forEach {
                TodoList.removeListFromDatabase(it as TodoList, true)
            }

        }// if

        /*
         Push server updates for Smart lists that were added, modified, or deleted while offline
         */

        val lists = (TodoList.getSmartLists(true)).toMutableList()
        // The smart lists are read again after the pull so that changes made above are in the
        // push.
        val addedLists = JSONArray()
        val modifiedLists = JSONArray()
        val deletedLists = JSONArray()

        // Entries whose list_id is the fixed inbox id are left out of the smart list push.
        val listaLocal = lists.filter { it.list_id != "9F6338F5-94C7-4B04-8E24-8F829UNFILED" }

        listaLocal.forEach {
            if (it.deleted == true) {
                /**
                 * A deleted list that never reached the server is only cleared locally
                 */
                if (it.sync_id == null) {
                    // A smart list deleted before it ever reached the server only has pushToServer
                    // cleared. It is not sent.
                    it.pushToServer = false
                    ListSqlRepository().update(it as TodoList)
                } else {
                    deletedLists.put(JsonHelper.jsonObjectFromSmartList(it))
                }
            } else {
                if (it.sync_id == null) {  // New list

                    // The local id goes to the server as a temporary sync_id; it is not saved, so
                    // the list stays new until the server returns its id.
                    it.sync_id = it.list_id
                    // Entries that already have a sync_id are sent as modified. Deleted entries
                    // with a sync_id went into the deleted array above.
                    addedLists.put(JsonHelper.jsonObjectFromSmartList(it))

                } else {
                    modifiedLists.put(JsonHelper.jsonObjectFromSmartList(it))
                }
            }// else
        }


        // syncData serializes the arrays, sends them only if smart lists are pending, and saves
        // the smart list hash.
        syncData(addedLists, modifiedLists, deletedLists)

    }  // syncSmartLists(boolean firstSync)


    /**
     * Takes the added, modified and deleted smart list arrays built by syncSmartLists. It sends
     * them only when smart lists are pending, applies the per-list results, and saves the returned
     * hash under TDOSmartListHash. When nothing is pending it saves serverSmartListHash unchanged.
     */
    fun syncData(addArray: JSONArray, modArray: JSONArray, delArray: JSONArray) {
        var addedListsString: String? = null
        var modifiedListsString: String? = null
        var deletedListsString: String? = null

        // Empty arrays are passed as null, the same convention syncRegularLists uses.
        if (addArray.length() > 0) {
            addedListsString = addArray.toString()
        }

        if (modArray.length() > 0) {
            modifiedListsString = modArray.toString()
            // The match is on text with escaped quotes, \"defaultList\":\"Inbox\", which only
            // occurs where JSON is nested as a string value. The true argument makes the match
            // ignore case. The value becomes the fixed inbox id, the same mapping the pull
            // applies.
            modifiedListsString = modifiedListsString.replace("\\\"defaultList\\\":\\\"Inbox\\\"", "\\\"defaultList\\\":\\\"9F6338F5-94C7-4B04-8E24-8F829UNFILED\\\"", true)
        }

        if (delArray.length() > 0) {
            deletedListsString = delArray.toString()
        }

        // The request and the results handling run only when smart lists are pending. Otherwise
        // only the save at the end runs.
        if (TodoList.hasListsToSubmit(true)) {
            // sync smart list data

            val result = mWebConnection.changeSmartLists(addedListsString, modifiedListsString, deletedListsString)

            val jsonObject = result

            // A null reply throws NullPointerException at jsonObject!!, and the hash is then not
            // saved.
            if (jsonObject!!.has("results") && jsonObject.has("results").toString().length > 3) {
                val jsonResults : JSONObject? = jsonObject.getJSONObject("results")

                if (jsonResults != null && jsonResults!!.length() > 0) {
                    if (jsonResults.has("added")) {
                        val jsonAdded : JSONArray = jsonResults.getJSONArray("added")
                        // The sequence turns each index into its JSONObject lazily as forEach
                        // walks it.
                        val listaAdd = (0 until jsonAdded.length()).asSequence().map { jsonAdded.getJSONObject(it) }

                        listaAdd.forEach {
                            val currentAddedResult = it

                            // The first error entry throws IllegalStateException and ends the
                            // method before the hash is saved. syncSmartListsIfNeeded logs it.
                            if (currentAddedResult.has("errorCode")) {
                                val errorCode = currentAddedResult.getInt("errorCode")
                                val errorDesc = currentAddedResult.getString("errorDesc")
                                var listName: String? = null
                                if (currentAddedResult.has("tmpListId")) {
                                    val tmpListId = currentAddedResult.getString("tmpListId")
                                    val currentList = TodoList.getList(tmpListId)!!
                                    listName = currentList!!.name
                                }

                                if (listName != null) {
                                    throw IllegalStateException("Failed to add list: " + listName + " with Error " + errorCode + " " + errorDesc)
                                } else {
                                    throw IllegalStateException("Failed to add list with Error " + errorCode + " " + errorDesc)
                                }
                            } else {
                                var listId: String? = null
                                if (currentAddedResult.has("listId")) {
                                    listId = currentAddedResult.getString("listId")
                                }

                                var tmpListId: String? = null
                                if (currentAddedResult.has("tmpListId")) {
                                    tmpListId = currentAddedResult.getString("tmpListId")
                                }

                                if (listId != null && tmpListId != null) {
                                    // Update our list with server sync_id
                                    val currentList = TodoList.getList(tmpListId as String)
                                    currentList!!.sync_id = listId
                                    currentList!!.pushToServer = false
                                    TodoList.updateAddedSmartList(listId, tmpListId)
                                }
                            }
                        }
                    }

                    if (jsonResults.has("updated")) {
                        val jsonUpdated = jsonResults.getJSONArray("updated")
                        val listaUpdate = (0 until jsonUpdated.length()).asSequence().map { jsonUpdated.getJSONObject(it) }

                        listaUpdate.forEach {
                            val currentUpdateResult = it as JSONObject

                            // Unlike the regular list results, listId is required here. A missing
                            // one makes getString throw JSONException, which nothing in this
                            // method catches.
                            val listId = currentUpdateResult.getString("listId")

                            // Mark the smart list as synced
                            val currentList = TodoList.todoListForSyncId(listId, true)

                            if (currentList != null) {
                                currentList!!.pushToServer = false
                                TodoList.updateSmartList(currentList)
                            }
                        }
                    }

                    if (jsonResults.has("deleted")) {
                        val jsonDeleted : JSONArray = jsonResults.getJSONArray("deleted")
                        val listaDel = (0 until jsonDeleted.length()).asSequence().map { jsonDeleted.getJSONObject(it) }

                        listaDel.forEach {
                            val currentUpdateResult : JSONObject = it as JSONObject
                            val listId = currentUpdateResult.getString("listId")

                            // A confirmed deletion removes the smart list. An unknown id is
                            // ignored.
                            val currentList = TodoList.todoListForSyncId(listId, true)
                            if (currentList != null) {
                                TodoList.removeListFromDatabase(currentList, true)
                            }
                        }
                    }
                }
            }// if JSON has Results

            // A missing listHash throws JSONException, and the previous hash stays stored.
            val listHash = jsonObject.getString("listHash")
            serverSmartListHash = listHash
        }  // if hasListsToSubmit

        // Saved on every call, including when nothing was sent, using the last known server hash.
        PrefsHelper.prefs.edit().putString("TDOSmartListHash", serverSmartListHash).apply()

    }

    /**
    Sync the contexts when the context time stamp differs from the server or there are local changes
     *
     */
    private fun syncContextsIfNeeded() {
        if (Utils.haveInternet(TodoApp.getContext())) {
            // A null result is normalised to "", which counts as having no stored stamp.
            var timeStamp = PrefsHelper.prefs.getString("TDOContextStamp", "")
            if (timeStamp == null) {
                timeStamp = ""
            }

            // Example: stored "" gives forceFullSync true, so syncContexts first pulls with an
            // empty stamp and then calls itself once more to send local changes. Stored "s1" with
            // server "s2" syncs without forcing, sending local changes and the old stamp in one
            // request.
            var forceFullSync = timeStamp.length == 0
            // Dirty local contexts trigger a sync even when the stamps match.
            if (timeStamp.length == 0 || timeStamp.compareTo(serverContextStamp) != 0 || TodoContext.hasDirtyContexts()) {
                syncContexts(timeStamp, forceFullSync)
            }
        }
    }


    /**
    Push server updates for contexts that were added, modified, or deleted while offline
    @param timeStamp - The timestamp from the last sync with the server
    @param forceFullSync - Only pull the server data, then sync again with the local changes
     *
     */
    private fun syncContexts(timeStamp: String, forceFullSync: Boolean) {
        var addedContextsString: String? = null
        var modifiedContextsString: String? = null
        var deletedContextsString: String? = null

        // On a forced full sync no local changes are sent. The second, recursive call sends them.
        if (!forceFullSync) {

            val contexts = TodoContext.allDirtyContexts()
            val contextsToDelete = JSONArray()
            val contextsToAdd = JSONArray()
            val contextsToUpdate = JSONArray()

            for (i in 0..contexts.count - 1) {
                contexts.moveToPosition(i)
                val currentContext = TodoContext.todoContextFromCursor(contexts)
                // A deleted context without a sync_id is skipped entirely. It is neither sent nor
                // removed here.
                if (currentContext.deleted!!) {
                    // A deleted context without a sync_id never reached the server
                    if (currentContext.sync_id != null) {
                        contextsToDelete.put(JsonHelper.jsonObjectFromContext(currentContext))
                    }
                } else if (currentContext.sync_id == null) {// New context
                    contextsToAdd.put(JsonHelper.jsonObjectFromContext(currentContext))
                } else {
                    contextsToUpdate.put(JsonHelper.jsonObjectFromContext(currentContext))
                }
            }
            // The cursor is closed before the request, once every row has been converted.
            contexts.close()

            if (contextsToAdd.length() > 0) {
                addedContextsString = contextsToAdd.toString()
            }

            if (contextsToUpdate.length() > 0) {
                modifiedContextsString = contextsToUpdate.toString()
            }
            if (contextsToDelete.length() > 0) {
                deletedContextsString = contextsToDelete.toString()
            }

        }

        var jsonObject: JSONObject
        try {
            jsonObject = mWebConnection.syncContexts(addedContextsString, modifiedContextsString, deletedContextsString, timeStamp) ?: throw TodoConnectionException(1, "Encountered a null json Object")
        } catch (todoConnectionError: TodoConnectionException) {
            throw todoConnectionError
        }
        // A JSONException while reading the results is swallowed, and processing goes on with the
        // actions. An IllegalStateException from an error entry is not caught and ends the method
        // before the stamp is saved.
        try {
            if (jsonObject.has("results")) {
                val jsonResults = jsonObject.getJSONObject("results")
                if (jsonResults != null && jsonResults.length() > 0) {
                    if (jsonResults.has("added")) {
                        val contextsAdded = jsonResults.getJSONArray("added")

                        for (i in 0..contextsAdded.length() - 1) {
                            val contextInfo = contextsAdded.getJSONObject(i)
                            // Context replies use lowercase keys such as errorcode and
                            // tmpcontextid, unlike the camelCase keys of the list replies.
                            if (contextInfo.has("errorcode")) {
                                val errorCode = contextInfo.getInt("errorcode")
                                val errorDesc = contextInfo.getString("errordesc")
                                var contextName: String? = null

                                if (contextInfo.has("tmpcontextid")) {
                                    val tmpContextID = contextInfo.getString("tmpcontextid")
                                    val context = TodoContext.todoContextForContextId(tmpContextID)
                                    contextName = context?.name
                                }

                                if (contextName != null) {
                                    throw IllegalStateException("Failed to add Context: " + contextName + " with Error " + errorCode + " " + errorDesc)
                                } else {
                                    throw IllegalStateException("Failed to add Context with Error " + errorCode + " " + errorDesc)
                                }
                            } else {
                                var contextID: String? = null
                                if (contextInfo.has("contextid")) {
                                    contextID = contextInfo.getString("contextid")
                                }

                                var tmpContextID: String? = null

                                if (contextInfo.has("tmpcontextid")) {
                                    tmpContextID = contextInfo.getString("tmpcontextid")
                                }

                                // Both ids are needed. The context found by its temporary local id
                                // receives the server id and is marked clean.
                                if (contextID != null && tmpContextID != null) {
                                    // Update our context with server context_id
                                    val currentContext = TodoContext.todoContextForContextId(tmpContextID)
                                    if (currentContext != null) {
                                        currentContext.sync_id = contextID
                                        currentContext.dirty = false
                                        TodoContext.updateContext(currentContext, null)
                                    }
                                }
                            }
                        }
                    }


                    if (jsonResults.has("updated")) {
                        val jsonContextsUpdated = jsonResults.getJSONArray("updated")

                        for (i in 0..jsonContextsUpdated.length() - 1) {
                            val contextInfo = jsonContextsUpdated.getJSONObject(i)
                            if (contextInfo.has("errorcode")) {
                                val errorCode = contextInfo.getInt("errorcode")
                                val errorDesc = contextInfo.getString("errordesc")

                                var contextName: String? = null
                                if (contextInfo.has("contextid")) {
                                    val contextID = contextInfo.getString("contextid")
                                    val context = TodoContext.todoContextForSyncId(contextID)
                                    if (context != null) {
                                        contextName = context!!.name
                                    }
                                }

                                if (contextName != null) {
                                    throw IllegalStateException("Failed to update Context: " + contextName + " with Error " + errorCode + " " + errorDesc)
                                } else {
                                    throw IllegalStateException("Failed to update Context with Error " + errorCode + " " + errorDesc)
                                }
                            } else {
                                var contextID: String? = null
                                if (contextInfo.has("contextid")) {
                                    contextID = contextInfo.getString("contextid")
                                }
                                if (contextID != null) {
                                    // Mark the context as synced
                                    val currentContext = TodoContext.todoContextForSyncId(contextID)
                                    if (currentContext != null) {
                                        currentContext.dirty = false
                                        TodoContext.updateContext(currentContext, null)
                                    }
                                }
                            }
                        }
                    }

                    // A confirmed deletion marks the context clean and deleted but keeps the row.
                    // Only a "delete" action below removes it.
                    if (jsonResults.has("deleted")) {
                        val jsonContextsDeleted = jsonResults.getJSONArray("deleted")

                        for (i in 0..jsonContextsDeleted.length() - 1) {
                            val contextInfo = jsonContextsDeleted.getJSONObject(i)
                            if (contextInfo.has("errorcode")) {
                                val errorCode = contextInfo.getInt("errorcode")
                                val errorDesc = contextInfo.getString("errordesc")
                                var contextName: String? = null
                                if (contextInfo.has("contextid")) {
                                    val contextID = contextInfo.getString("contextid")
                                    val context = TodoContext.todoContextForSyncId(contextID)
                                    if (context != null) {
                                        contextName = context!!.name
                                    }
                                }

                                if (contextName != null) {
                                    throw IllegalStateException("Failed to delete Context: " + contextName + " with Error " + errorCode + " " + errorDesc)
                                } else {
                                    throw IllegalStateException("Failed to delete Context with Error " + errorCode + " " + errorDesc)
                                }
                            } else {
                                var contextID: String? = null
                                if (contextInfo.has("contextid")) {
                                    contextID = contextInfo.getString("contextid")
                                }

                                if (contextID != null) {
                                    // Mark the context as synced and deleted
                                    val currentContext = TodoContext.todoContextForSyncId(contextID)
                                    if (currentContext != null) {
                                        currentContext.dirty = false
                                        currentContext.deleted = true
                                        TodoContext.updateContext(currentContext, null)
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (jsonParseEx: JSONException) {

        }

        // Actions hold the server's own changes. An update edits the matching local context or
        // adds a new one, and a delete removes one.
        try {
            if (jsonObject.has("actions")) {
                val jsonActions = jsonObject.getJSONObject("actions")
                if (jsonActions != null && jsonActions.length() > 0) {
                    if (jsonActions.has("update")) {
                        val jsonContextsToUpdate = jsonActions.getJSONArray("update")

                        for (i in 0..jsonContextsToUpdate.length() - 1) {
                            val contextInfo = jsonContextsToUpdate.getJSONObject(i)
                            val contextID = contextInfo.getString("contextid")
                            if (contextID != null) {
                                val context = TodoContext.todoContextForSyncId(contextID)
                                // A context the server updates but that is unknown locally is
                                // created from the server data, clean.
                                if (context != null) {
                                    JsonHelper.updateContextWithJSONObject(context, contextInfo)
                                    context!!.dirty = false
                                    TodoContext.updateContext(context, null)
                                } else {
                                    val newContext = TodoContext()
                                    JsonHelper.updateContextWithJSONObject(newContext, contextInfo)
                                    newContext.dirty = false
                                    TodoContext.addContext(newContext)
                                }
                            }
                        }
                    }
                    if (jsonActions.has("delete")) {
                        val jsonContextsToDelete = jsonActions.getJSONArray("delete")

                        for (i in 0..jsonContextsToDelete.length() - 1) {
                            val contextInfo = jsonContextsToDelete.getJSONObject(i)
                            val contextID = contextInfo.getString("contextid")
                            if (contextID != null) {
                                val context = TodoContext.todoContextForSyncId(contextID)
                                if (context != null) {
                                    context!!.dirty = false
                                    TodoContext.deleteContext(context)
                                } else {
                                    // A delete for an unknown context throws
                                    // IllegalStateException. That ends the method before the new
                                    // context stamp is saved.
                                    throw IllegalStateException("Server asked Todo to delete a context that cannot be found")
                                }
                            }
                        }

                    }

                }
            }
        } catch (jsonException: JSONException) {

        }

        try {
            // A missing contexttimestamp clears the in-memory stamp to "".
            serverContextStamp = jsonObject.getString("contexttimestamp")
        } catch (e: JSONException) {
            serverContextStamp = ""
        }

        // An empty stamp is not saved, so the previously stored stamp stays in place.
        if (serverContextStamp.length > 0) {
            PrefsHelper.prefs.edit().putString("TDOContextStamp", serverContextStamp).apply()
        }

        // The recursive call uses the new stamp and forceFullSync false, so the recursion goes at
        // most one level deep.
        if (forceFullSync) {
            syncContexts(serverContextStamp, false)
        }
    }

    /**
    Sync the users when the user hash differs from the server's.
     *
     */
    private fun syncUsersIfNeeded() {
        if (Utils.haveInternet(TodoApp.getContext())) {
            // A missing key reads as "".
            val currentHash = PrefsHelper.prefs.getString("TDOUserHash", "")
            // Users have no local-change check. They sync only when the stored hash differs from
            // the server's, which includes the case where no hash is stored yet.
            val firstSync = currentHash != serverUserHash

            if (firstSync) {
                syncUsers()
            }
        }

    }


    /**
    Update the local users and their list memberships with the users that the server returns, and
    delete the local users the server no longer knows.
     *
     */
    private fun syncUsers() {
        // STEP 1 - Create a dictionary of our local users
        val currentlySavedUsers = User.allUsers()
        // Users are keyed by user_id. Users matched by the server are removed from this map, and
        // the ones left at the end are deleted.
        val userDictionary = HashMap<String, User>()

        var i = 0
        val p = currentlySavedUsers.count - 1
        if (i <= p) {
            do {
                currentlySavedUsers.moveToPosition(i)
                val currentUser = User.todoUserFromCursor(currentlySavedUsers)!!
                userDictionary.put(currentUser.user_id, currentUser)
            } while (++i <= p)
        }

        // The cursor is closed before the server request, once every row has been copied into the
        // map.
        currentlySavedUsers.close()

        // STEP 2 - Get the current users from the server
        val usersFromServer = mWebConnection.users

        // STEP 3 - Parse the data and add it to the user data
        try {

            // A missing users entry, or one that is not an object, becomes an empty object, so
            // only the me user below is processed.
            var users: JSONObject
            val me_user: JSONObject

            if (usersFromServer.has("users")) {
                try {
                    users = usersFromServer.getJSONObject("users")
                } catch (jsonEx: JSONException) {
                    users = JSONObject()
                }

            } else {
                users = JSONObject()
            }

            // The current user is added to the same map under its own id, so it is updated like
            // any other user. Its id is saved as TDOMeUserId.
            if (usersFromServer.has("me"))
            {
                me_user = usersFromServer.getJSONObject("me")

                if (me_user.has("id")) {
                    val sync_id = me_user.getString("id")

                    users.put(sync_id, me_user)

                    PrefsHelper.prefs.edit().putString("TDOMeUserId", sync_id).apply()
                }
            }

            val iter2 = users.keys()
            while (iter2.hasNext()) {
                val key = iter2.next()
                val aUser = users.getJSONObject(key)

                val currentUserSyncId = aUser.getString("id")
                val currentUserName = aUser.getString("name")
                // A missing email or image URL becomes "". When both are present, the imgurl_2x
                // value replaces imgurl.
                var currentUserEmailAddress = if (aUser.has("email")) aUser.getString("email") else  ""

                var profileImageURL = if (aUser.has("imgurl")) aUser.getString("imgurl") else  ""

                if (aUser.has("imgurl_2x")) {
                    profileImageURL = aUser.getString("imgurl_2x")
                }

                var lists: JSONArray? = null
                if (aUser.has("lists")) {
                    lists = aUser.getJSONArray("lists")
                }


                var needToUpdate = false
                var todoUser: User?

                if (userDictionary.containsKey(currentUserSyncId)) {
                    todoUser = userDictionary[currentUserSyncId] as User

                    if (todoUser.name != currentUserName) {
                        needToUpdate = true
                        todoUser.name = currentUserName
                    }

                    if (profileImageURL != todoUser.imgURL) {
                        needToUpdate = true
                        todoUser.imgURL = profileImageURL
                    }

                    if (currentUserEmailAddress != todoUser.email_address) {
                        needToUpdate = true
                        todoUser.email_address = currentUserEmailAddress
                    }

                    // A user is marked owner "N" when a non-empty lists array is present and "Y"
                    // otherwise. Owner changes on existing users alone do not set needToUpdate.
                    if (lists != null && lists!!.length() > 0) {
                        todoUser.owner = "N"
                    } else {
                        todoUser.owner = "Y"
                    }

                    if (needToUpdate) {
                        User.updateUser(todoUser)
                    }

                    // A matched user leaves the map, so step 4 does not delete it.
                    userDictionary.remove(currentUserSyncId)

                } else {
                    // A user seen for the first time is added with the server id as user_id.
                    todoUser = User()
                    todoUser.name = currentUserName
                    todoUser.email_address = currentUserEmailAddress
                    todoUser.user_id = currentUserSyncId
                    todoUser.imgURL = profileImageURL

                    if (lists != null && lists!!.length() > 0) {
                        todoUser.owner = "N"
                    } else {
                        todoUser.owner = "Y"
                    }

                    User.addUser(todoUser)
                }


                /** Update the list memberships of the user */

                val currentListMemberships = User.allListMembershipsForUser(todoUser)

                // Only lists that exist locally are taken into account
                if (lists != null) {
                    var j = 0
                    val o = lists!!.length() - 1

                    if (j <= o) {
                        do {
                            val currentList_id = lists.getString(j)
                            val todoList = TodoList.todoListForSyncId(currentList_id, false)
                            if (todoList != null) {
                                // if already in set
                                if (currentListMemberships.contains(todoList.list_id)) {
                                    // An existing membership is taken out of the to-delete list.
                                    // Whatever remains after this loop is removed below.
                                    currentListMemberships.remove(todoList.list_id)
                                } else {

                                    // For each new membership, the list's members are fetched
                                    // through WebService. roles becomes the user_id of the member
                                    // that is both the me user and in role 2, and stays "" when
                                    // there is none. Example: members with roles 1 and 2, where
                                    // the role-2 member is the me user, give that member's
                                    // user_id.
                                    val listMembers = WebService.getInstance().getMembersForListTest(todoList)
                                    var roles = ""

                                    var u = 0
                                    val v = listMembers!!.size - 1
                                    if (u <= v) {
                                        do {
                                            val listMember = listMembers!![u]
                                            if (listMember.isMeUser && listMember.user_role == 2){
                                                roles = listMember.user_id.toString()
                                            }
                                            Log.i("", "")
                                        } while (++u <= v)
                                    }

                                    // The membership is stored with the local list_id, not the
                                    // server sync id.
                                    User.addListMembershipForUser(todoList.list_id, todoUser.user_id, roles)
                                }
                            }
                        } while (++j <= o)
                    }
                }

                // Delete list memberships that are no longer valid
                var k = 0
                // Memberships not confirmed above are removed. When the server sent no lists for
                // this user, every stored membership of that user is removed.
                val q = currentListMemberships.size
                if (k < q) {
                    do {
                        val strToDelete = currentListMemberships[k]

                        User.removeListMembershipForUser(strToDelete, todoUser.user_id)
                    } while (++k < q)
                }

            }
            // for Json

        } catch (jsonEx: JSONException) {
            throw TodoConnectionException(1, jsonEx.message)
        }

        // STEP 4 - Delete the users that couldn't be found on the server
        for (userToDelete in userDictionary.values) {
            // Users the server did not return are deleted. This only runs when the whole loop
            // above finished without throwing.
            User.deleteUser(userToDelete)
        }

        // The icon cache is refreshed after the user changes, since image URLs may have changed.
        IconCacheHandler.updateAllIconsNow()

        // The user hash is saved only after a complete pass, so a failure leaves the old hash and
        // the next run tries again.
        PrefsHelper.prefs.edit().putString("TDOUserHash", serverUserHash).apply()
    }


    /**
    Update the email notification settings of a list, or the user settings when listId is null
    @return - Boolean true or false if the update was successful
     *
     */
    fun updateNotificationSettingsForList(listId: String?, taskSetting: Boolean, commentSetting: Boolean, userSetting: Boolean, assignedOnlySetting: Boolean): Boolean {
        // Refreshes the session and the sync fields first, which may also start a nested sync
        // through the recovery path.
        getSyncInformation(mWebConnection)

        val params = java.util.ArrayList<BasicNameValuePair>()
        // A null listId sends the user-level settings method. Otherwise the list-level method is
        // sent with that list id. Each setting is sent as "1" or "0".
        if (listId == null) {
            params.add(BasicNameValuePair("method", "updateUserSettings"))
            params.add(BasicNameValuePair("assigned_only_email_notifications", stringFromBoolean(assignedOnlySetting)))
            params.add(BasicNameValuePair("task_email_notifications", stringFromBoolean(taskSetting)))
            params.add(BasicNameValuePair("comment_email_notifications", stringFromBoolean(commentSetting)))
            params.add(BasicNameValuePair("user_email_notifications", stringFromBoolean(userSetting)))
        } else {
            params.add(BasicNameValuePair("method", "updateListSettings"))
            params.add(BasicNameValuePair("listid", listId))
            params.add(BasicNameValuePair("notify_assigned", stringFromBoolean(assignedOnlySetting)))
            params.add(BasicNameValuePair("notifications[task]", stringFromBoolean(taskSetting)))
            params.add(BasicNameValuePair("notifications[comment]", stringFromBoolean(commentSetting)))
            params.add(BasicNameValuePair("notifications[user]", stringFromBoolean(userSetting)))
        }

        // success true in the reply gives true. Anything else logs the error text, or an
        // unknown-error message, and returns false.
        val result = mWebConnection.updateNotificationSettings(params)

        if (result != null && result!!.optBoolean("success")) {
            return true
        } else {
            val errorString = result!!.optString("error", null)

            if (errorString != null) {
                Log.d("ContentValues", "WebConnection::updateEmailNotificationSettings failed with error $errorString")
            } else {
                Log.d("ContentValues", "WebConnection::updateEmailNotificationSettings failed with unknown error")
            }
        }

        return false
    }


    /**
    Notify the server to apply all of the notification settings in preferences to all of the lists
    @return - Boolean true or false if the update was successful
     *
     */
    fun applyNotificationSettingsToAllLists(): Boolean {
        // Refreshes the session and the sync fields first, the same as
        // updateNotificationSettingsForList.
        getSyncInformation(mWebConnection)

        val result = mWebConnection.applyNotificationSettingsToAllLists()

        if (result != null && result!!.optBoolean("success")) {
            return true
        } else {
            val errorString = result!!.optString("error", null)

            if (errorString != null) {
                Log.d("ContentValues", "WebConnection::updateEmailNotificationSettings failed with error $errorString")
            } else {
                Log.d("ContentValues", "WebConnection::updateEmailNotificationSettings failed with unknown error")
            }
        }

        return false
    }


    /**
    Obtain notification information from the server
    @return - a JSONObject with the email notification info, or null if the request failed
     *
     */
    val emailNotificationInfo: JSONObject?
        get() {
            // The getter sends a request each time it is read. It returns the reply only when
            // success is true, and null otherwise.
            getSyncInformation(mWebConnection)

            val result = mWebConnection.emailNotificationInfo

            if (result != null && result!!.optBoolean("success")) {
                return result
            } else {
                val errorString = result!!.optString("error", null)

                if (errorString != null) {
                    Log.d("ContentValues", "WebConnection::updateEmailNotificationSettings failed with error $errorString")
                } else {
                    Log.d("ContentValues", "WebConnection::updateEmailNotificationSettings failed with unknown error")
                }
            }

            return null
        }

    /**
    Sync Tasks with the server.  If the subtasks flag is set then only tasks that are part of parent/child relationships will sync to the server.
    @param taskTimeStamps - The last time stamps of tasks that were synced to the server
    @param isSubtasks - Boolean true if subtasks are being synced, false if non-subtasks
     *
     */
    fun syncTasks(taskTimeStamps: JSONObject?, isSubtasks: Boolean) {

        // wellerixPref must already be set, which getSyncInformation does at the start of every
        // sync.
        Utils.insertLogs("========== syncTasks========== Token Expired: " + wellerixPref!!.syncError, TodoApp.getContext())

        // wellerixPref is read with !! above, so this must run after getSyncInformation or another
        // assignment of the field.
        val addedTasksString: String?
        val modifiedTasksString: String?
        val deletedTasksString: String?
        val addedTasks = JSONArray()
        val modifiedTasks = JSONArray()
        val deletedTasks = JSONArray()

        // STEP 1 - Build JSON arrays that represent tasks that are dirty and need to go to the server
        val tasks = if (!isSubtasks) TodoTask.allTasksToSubmit(false) else TodoTask.allTasksToSubmit(true)

        // Each dirty task is sorted by its state: deleted and already on the server, deleted but
        // never sent, new, or modified.
        for (indexPath in 0..tasks.count - 1) {
            tasks.moveToPosition(indexPath)
            val currentLocalTask = TodoTask.todoTaskFromCursor(tasks)

            val currentLocalTaskDeleted = currentLocalTask!!.deleted

            if (currentLocalTaskDeleted) {
                // A deleted task without a sync_id is removed locally and sent nowhere.
                if (currentLocalTask.sync_id == null) {
                    // It never made it to the server in the first place,
                    // so we can just remove it from the database
                    TodoTask.removeTaskFromDatabase(currentLocalTask)
                } else {
                    deletedTasks.put(JsonHelper.jsonObjectFromTask(currentLocalTask))
                }
            } else {
                // New tasks have no sync_id. The server reply maps their local task_id, sent as
                // tmptaskid, to a server taskid.
                if (currentLocalTask.sync_id == null) // This is a new Task
                {
                    addedTasks.put(JsonHelper.jsonObjectFromTask(currentLocalTask))
                } else {
                    modifiedTasks.put(JsonHelper.jsonObjectFromTask(currentLocalTask))
                }
            }
        }

        // The cursor is closed only when still open, after every row has been converted.
        if (!tasks.isClosed) {
            tasks.close()
        }

        // Empty arrays are sent as null. The taskTimeStamps passed in, possibly null, go along
        // with them.
        if (addedTasks.length() > 0) {
            addedTasksString = addedTasks.toString()
        } else
            addedTasksString = null

        if (modifiedTasks.length() > 0) {
            modifiedTasksString = modifiedTasks.toString()
        } else
            modifiedTasksString = null

        if (deletedTasks.length() > 0) {
            deletedTasksString = deletedTasks.toString()
        } else
            deletedTasksString = null

        // STEP 2 - Submit the data to the server

        val result = mWebConnection.syncTasks(addedTasksString, modifiedTasksString, deletedTasksString, taskTimeStamps)

        // Set when any results or actions part is processed. It decides whether the server stamps
        // in this reply are stored below.
        var needToUpdateTimeStamps = false

        // A null reply throws NullPointerException at result!!, before any results are applied.
        if (result!!.has("results")) {

            try {

                // When results came as an empty array, a log entry is written and the section is
                // skipped. Only an object is read.
                if (result.toString().contains("\"results\":[]")) {
                    Log.i("Error Format", "Format Not Valid")
                } else {
                    val jsonResults = result.getJSONObject("results")

                    if (jsonResults.length() > 0) {

                        if (jsonResults.has("added")) {

                            val jsonResultsAdded = jsonResults.getJSONArray("added")
                            val listaTaskAdded = (0 until jsonResultsAdded.length()).asSequence().map { jsonResultsAdded.getJSONObject(it) }
                            // Any added part counts, even an empty one, so the stamps are saved.
                            needToUpdateTimeStamps = true

                            listaTaskAdded.forEach {
                                var taskuuid: String? = null
                                if (it.has("taskid")) taskuuid = it.getString("taskid")

                                var tmpTaskUUID: String? = null

                                if (it.has("tmptaskid")) tmpTaskUUID = it.getString("tmptaskid")

                                // Both ids are needed. The task is found by its local task_id,
                                // which was sent as tmptaskid.
                                if (taskuuid != null && tmpTaskUUID != null) {

                                    val task = TodoTask.todoTaskForTaskId(tmpTaskUUID)

                                    if (task != null)
                                    // If we find the task, we update it with the server id
                                    {
                                        task.sync_id = taskuuid
                                        task.pushToServer = false
                                        TodoTask.updateTask(task, true)
                                    } else {
                                        // Unknown task, create it locally from the server data
                                        val newTask = TodoTask()
                                        // When no local task has the temporary id, a new task is
                                        // built from the reply entry and its tags are processed.
                                        val resultTask = JsonHelper.updateTaskWithJSONObject(newTask, it)

                                        TodoTask.addTask(resultTask, true)

                                        Tag.processTagStringForTask(resultTask!!.tag_string, resultTask)
                                    }
                                }
                            }

                        }

                        if (jsonResults.has("updated")) {
                            needToUpdateTimeStamps = true
                            val jsonResultsUpdated = jsonResults.getJSONArray("updated")
                            val listaTaskUpdated = (0 until jsonResultsUpdated.length()).asSequence().map { jsonResultsUpdated.getJSONObject(it) }

                            listaTaskUpdated.forEach {
                                // The first error entry throws IllegalStateException out of
                                // syncTasks. performSync's task catch logs it, and the stamps are
                                // not saved.
                                if (it!!.has("errorcode")) {
                                    val errorCode = it.getInt("errorcode")
                                    val errorDescription = it.getString("errordesc")

                                    var taskName: String? = null
                                    if (it.has("taskid")) {
                                        val taskuuuid = it.getString("taskid")
                                        taskName = TodoTask.todoTaskForSyncId(taskuuuid).name
                                    }

                                    if (taskName != null)
                                        throw IllegalStateException("Failed to update Task: " + taskName + " with Error " + errorCode + " " + errorDescription)
                                    else
                                        throw IllegalStateException("Failed to update Task with Error " + errorCode + " " + errorDescription)


                                } else {

                                    var taskuuid: String? = null

                                    if (it.has("taskid"))
                                        taskuuid = it.getString("taskid")


                                    if (taskuuid != null) {

                                        val task = TodoTask.todoTaskForSyncId(taskuuid)

                                        if (task != null) {
                                            // When the reply carries new-taskid, it becomes the
                                            // task's sync_id.
                                            if (it.has("new-taskid"))
                                                task.sync_id = it.getString("new-taskid")

                                            task.pushToServer = false

                                            TodoTask.updateTask(task, true)
                                        }

                                    }

                                }
                            }
                        }

                        if (jsonResults.has("deleted")) {
                            needToUpdateTimeStamps = true
                            val jsonResultsDeleted = jsonResults.getJSONArray("deleted")

                            // The deleted results are written to the log before they are applied.
                            Utils.insertLogs("--------------Json Sync Result delete -----------------", TodoApp.getContext())
                            Utils.insertLogs(" ", TodoApp.getContext())
                            Utils.insertLogs(jsonResults.toString(), TodoApp.getContext())
                            Utils.insertLogs(" ", TodoApp.getContext())
                            Utils.insertLogs("--------------Json Sync Result delete -----------------", TodoApp.getContext())
                            Utils.insertLogs(" ", TodoApp.getContext())

                            val listaTaskDeleted = (0 until jsonResultsDeleted.length()).asSequence().map { jsonResultsDeleted.getJSONObject(it) }

                            listaTaskDeleted.forEach {
                                if (it.has("errorcode")) {
                                    val errorCode = it.getInt("errorcode")
                                    val errorDescription = it.getString("errordesc")
                                    var taskName: String? = null

                                    if (it.has("taskid")) {
                                        val taskuuuid = it.getString("taskid")
                                        taskName = TodoTask.todoTaskForSyncId(taskuuuid).name
                                    }

                                    if (taskName != null)
                                        throw IllegalStateException("Failed to delete Task: " + taskName + " with Error " + errorCode + " " + errorDescription)
                                    else
                                        throw IllegalStateException("Failed to delete Task  with Error " + errorCode + " " + errorDescription)


                                } else {

                                    var taskuuid: String? = null

                                    if (it.has("taskid"))
                                        taskuuid = it.getString("taskid")

                                    if (taskuuid != null) {
                                        val task = TodoTask.todoTaskForSyncId(taskuuid)
                                        if (task != null) {

                                            // A confirmed deletion marks the task deleted and
                                            // clean but keeps the row. Only a delete action
                                            // removes it.
                                            task.pushToServer = false
                                            task.deleted = true

                                            TodoTask.updateTask(task, true)
                                        }
                                        // else task does not exist locally

                                    }
                                }
                            }
                        }
                    }
                }


            } catch (e: JSONException) {
                // A JSONException in the results turns off the stamp update, even if an earlier
                // part already set it.
                needToUpdateTimeStamps = false
            }
        }

        if (result.has("actions")) {

            try {

                // When actions came as an empty array, a log entry is written and the section is
                // skipped.
                if (result.toString().contains("\"actions\":[]")) {
                    Log.i("Error Format", "Format Not Valid")
                } else {
                    val jsonActions = result.getJSONObject("actions")

                    if (jsonActions != null && jsonActions.length() > 0) {

                        if (jsonActions.has("update")) {
                            val jsonActionsUpdated : JSONArray = jsonActions.getJSONArray("update")

                            if (jsonActionsUpdated != null && jsonActionsUpdated.length() > 0) {
                                // When syncError is set and the server sent updates,
                                // updateOldRecordTask runs once and the flag is cleared, so later
                                // passes in the same run skip it.
                                if(wellerixPref!!.syncError){
                                    Utils.insertLogs("--------------Sync Expired Token Updata All Tasks-----------------", TodoApp.getContext())

                                    TodoDatabase.instance(TodoApp.getContext()).updateOldRecordTask()

                                    Utils.insertLogs(" ", TodoApp.getContext())

                                    wellerixPref!!.setSyncError(false)

                                }
                                Utils.insertLogs("--------------Json Sync Read of Data Server update -----------------", TodoApp.getContext())
                                Utils.insertLogs(" ", TodoApp.getContext())
                                Utils.insertLogs(result.toString(), TodoApp.getContext())
                                Utils.insertLogs(" ", TodoApp.getContext())
                                Utils.insertLogs("--------------Json Sync Read of Data Server update -----------------", TodoApp.getContext())
                                Utils.insertLogs(" ", TodoApp.getContext())
                            }

                            for (i in 0 until jsonActionsUpdated.length()) {

                                val currentTaskJsonObject = jsonActionsUpdated.getJSONObject(i)

                                // getString throws when taskid is missing, so in practice the null
                                // check never fails.
                                val taskuuid: String? = currentTaskJsonObject.getString("taskid")

                                if (taskuuid != null) {
                                    var task = TodoTask.todoTaskForSyncId(taskuuid)

                                    if (task != null) {
                                        // Local tasks with unsent changes (pushToServer true) keep
                                        // their data. Only their tags are reprocessed, so local
                                        // edits are not overwritten by the server.
                                        if (!task.pushToServer) {
                                            task = JsonHelper.updateTaskWithJSONObject(task, currentTaskJsonObject)
                                            // When the server data marks the task deleted, it is
                                            // added again as a new row with a fresh random task_id
                                            // and deleted reset to false, instead of updating the
                                            // existing row.
                                            if (!task.deleted) {
                                                TodoTask.updateTask(task, true)

                                            }else{
                                                task.deleted = false
                                                task.task_id = UUID.randomUUID().toString()
                                                TodoTask.addTask(task, true)
                                            }

                                        }
                                        Tag.processTagStringForTask(task.tag_string, task)

                                    } else {
                                        // task doesn't exist yet.  Add a new one
                                        val newTask = TodoTask()

                                        // An update for a task unknown locally creates it from the
                                        // server data and processes its tags.
                                        val resultTask = JsonHelper.updateTaskWithJSONObject(newTask, currentTaskJsonObject)

                                        TodoTask.addTask(resultTask, true)

                                        Tag.processTagStringForTask(resultTask.tag_string, resultTask)
                                    }
                                }
                            }
                            // Set after every update entry has been handled, so a JSONException
                            // partway through leaves it false.
                            needToUpdateTimeStamps = true
                        }

                        if (jsonActions.has("delete")) {
                            needToUpdateTimeStamps = true
                            val jsonActionsDeleted = jsonActions.getJSONArray("delete")
                            if (jsonActionsDeleted != null && jsonActionsDeleted.length() > 0) {
                                Utils.insertLogs("--------------Json Sync Data Server delete -----------------", TodoApp.getContext())
                                Utils.insertLogs(result.toString(), TodoApp.getContext())
                                Utils.insertLogs(" ", TodoApp.getContext())
                                Utils.insertLogs("--------------Json Sync Data Server delete -----------------", TodoApp.getContext())
                                Utils.insertLogs(" ", TodoApp.getContext())
                            }

                            // taskid is read from each delete entry. getString throws on a missing
                            // key, so filterNotNull only narrows the type.
                            val jsonActionsDelete = (0..jsonActionsDeleted.length() - 1).map { jsonActionsDeleted.getJSONObject(it).getString("taskid") }
                                .filterNotNull()

                            jsonActionsDelete.map { TodoTask.todoTaskForSyncId(it) }.forEach {
                                if (it != null) {
                                    it!!.pushToServer = false
                                    TodoTask.deleteTask(it)
                                }
                            }


                        }

                    }
                }


            } catch (e: JSONException) {
                // A JSONException in the actions also turns off the stamp update.
                needToUpdateTimeStamps = false
            }
        }



        // Step 4 - process the timestamp data we got back from the server so we know where we sync'd up to

        if (needToUpdateTimeStamps) {

            try {
                // A missing alltasktimestamps sets the field to null, and the stored task stamps
                // are then left unchanged.
                serverTaskTimeStamps = result!!.getJSONObject("alltasktimestamps")
            } catch (jsonEx: JSONException) {
                serverTaskTimeStamps = null
            }

            try {
                // A missing taskito stamp object leaves the previous serverTaskitoTimeStamps in
                // place.
                serverTaskitoTimeStamps = result!!.getJSONObject("alltaskitotimestamps")
            } catch (jsonEx: JSONException) {
            }

            try {

                // Updated notification stamps here feed syncNotificationsIfNeeded, which runs
                // after the task step in performSync.
                serverNotificationTimeStamps = result!!.getJSONObject("allnotificationtimestamps")

            } catch (jsonEx: JSONException) {
            }

            // The saved value is what syncTasksIfNeeded reads back under TDOJSONTaskTimeStamps on
            // the next run.
            if (serverTaskTimeStamps != null) {
                PrefsHelper.prefs.edit().putString("TDOJSONTaskTimeStamps", serverTaskTimeStamps!!.toString()).apply()
            }
        }

    }

    /**
     * Sends the dirty notifications, unless multipleSync is true, together with the given stamps.
     * It then applies the server results and actions and stores the returned notification stamps.
     * This class only passes false.
     */
    private fun syncNotifications(notificationTimeStamps: JSONObject?, multipleSync: Boolean?) {
        var addedNotificationsString: String? = null
        var updatedNotificationsString: String? = null
        var deletedNotificationsString: String? = null

        // A null multipleSync throws NullPointerException. With true, nothing local is collected
        // and only the server changes are pulled.
        if (!multipleSync!!) {
            // sync notifications

            val notifications = Notification.allDirtyNotifications()
            val addedNotifications = JSONArray()
            val updatedNotifications = JSONArray()
            val deletedNotifications = JSONArray()

            // If the notifications do not have a sync_id, make an add call, if they do have a sync_id
            // and are marked deleted, make a delete call, otherwise make an update call

            for (i in 0..notifications.count - 1) {
                // Notifications are sorted by their deleted flag and sync_id into delete, add and
                // update arrays.
                notifications.moveToPosition(i)
                val currentNotification = Notification.notificationFromCursor(notifications)

                // deleted is read with !!. A deleted notification without a sync_id is skipped and
                // stays in the database.
                if (currentNotification.deleted!!) {
                    // This notification is marked deleted, and we need to tell the server
                    // that it is deleted as well.  If the sync_id is null it never made
                    // it to the server
                    if (currentNotification.sync_id != null) {
                        deletedNotifications.put(JsonHelper.jsonObjectFromNotification(currentNotification))
                    }

                } else if (currentNotification.sync_id == null)
                // Brand new notification that should be added to the server
                {
                    addedNotifications.put(JsonHelper.jsonObjectFromNotification(currentNotification))
                } else
                // This notification already has a sync_id, so we are performing an update
                {
                    updatedNotifications.put(JsonHelper.jsonObjectFromNotification(currentNotification))
                }// else

            }// for
            // The cursor is closed before the request, once every row has been converted.
            notifications.close()

            if (addedNotifications.length() > 0) {
                addedNotificationsString = addedNotifications.toString()
            }

            if (updatedNotifications.length() > 0) {
                updatedNotificationsString = updatedNotifications.toString()
            }

            if (deletedNotifications.length() > 0) {
                deletedNotificationsString = deletedNotifications.toString()
            }
        }

        val result = mWebConnection.syncNotifications(addedNotificationsString,
                updatedNotificationsString, deletedNotificationsString, notificationTimeStamps)
                ?: throw TodoConnectionException(1, "Encountered a null json Object")

        try {
            if (result.has("results")) {

                // A "results" array is only read through; an object carries the sync ids of the
                // added reminders.
                if (result.optJSONObject("results") == null){
                    val addedNotificationArray = result.getJSONArray("results")

                    for (addedNotificationIterator in 0..addedNotificationArray.length() - 1) {
                        addedNotificationArray.getJSONObject(addedNotificationIterator)
                    }
                }else {
                    // An object carries per-notification results in added, updated and deleted
                    // arrays. The first error entry in any of them throws.
                    val jsonResults = result.getJSONObject("results")

                    if (jsonResults != null && jsonResults.length() > 0) {

                        if (jsonResults.has("added")) {

                            val jsonResultsAdded = jsonResults.getJSONArray("added")
                            val listaNotificationAgregado = (0 until jsonResultsAdded.length()).asSequence().map { jsonResultsAdded.getJSONObject(it) }

                            listaNotificationAgregado.forEach {

                                val currentAddedResult = it

                                // For an add error, the task name is found through the
                                // notification's local task_id, used only in the exception
                                // message.
                                if (currentAddedResult.has("errorcode")) {

                                    val errorCode = currentAddedResult.getInt("errorcode")
                                    val errorDesc = currentAddedResult.getString("errordesc")

                                    var taskName: String? = null

                                    if (currentAddedResult.has("tmpnotificationid")) {
                                        val tmpNotificationID = currentAddedResult.getString("tmpnotificationid")
                                        val currentNotification = Notification.todoNotificationForNotificationId(tmpNotificationID)

                                        if (currentNotification != null && currentNotification.task_id != null) {
                                            val task = TodoTask.todoTaskForTaskId(currentNotification.task_id)
                                            task?.let {
                                                taskName = task.name
                                            }
                                        }

                                    }
                                    if (taskName != null) {
                                        throw IllegalStateException("Failed to add Notification for task: " + taskName + " with Error " + errorCode + " " + errorDesc)
                                    } else {
                                        throw IllegalStateException("Failed to add Notification with Error " + errorCode + " " + errorDesc)
                                    }
                                } else {

                                    var notificationId: String? = null
                                    if (currentAddedResult.has("notificationid")) {
                                        notificationId = currentAddedResult.getString("notificationid")
                                    }

                                    var tmpNotificationId: String? = null
                                    if (currentAddedResult.has("tmpnotificationid")) {
                                        tmpNotificationId = currentAddedResult.getString("tmpnotificationid")
                                    }

                                    // Both ids are needed. The notification is found by its
                                    // temporary local id, then gets its server id and is marked
                                    // clean.
                                    if (notificationId != null && tmpNotificationId != null) {

                                        // Store the server id on the notification
                                        val currentNotification = Notification.todoNotificationForNotificationId(tmpNotificationId)

                                        if (currentNotification != null) {
                                            currentNotification.sync_id = notificationId
                                            currentNotification.dirty = false

                                            Notification.updateNotification(currentNotification)
                                        }

                                    }

                                }
                            }

                        }

                        if (jsonResults.has("updated")) {
                            val jsonResultsUpdated = jsonResults.getJSONArray("updated")

                            for (i in 0..jsonResultsUpdated.length() - 1) {
                                val currentUpdateResult = jsonResultsUpdated.getJSONObject(i)

                                // Update errors resolve the notification by its server id before
                                // looking up the task name for the message.
                                if (currentUpdateResult.has("errorcode")) {

                                    val errorCode = currentUpdateResult.getInt("errorcode")
                                    val errorDesc = currentUpdateResult.getString("errordesc")

                                    var taskName: String? = null

                                    if (currentUpdateResult.has("notificationid")) {
                                        val notificationID = currentUpdateResult.getString("notificationid")
                                        val currentNotification = Notification.todoNotificationForSyncId(notificationID)

                                        if (currentNotification != null && currentNotification.task_id != null) {
                                            val task = TodoTask.todoTaskForTaskId(currentNotification.task_id)
                                            if (task != null) {
                                                taskName = task.name
                                            }
                                        }

                                    }
                                    if (taskName != null) {
                                        throw IllegalStateException("Failed to update Notification for task: " + taskName + " with Error " + errorCode + " " + errorDesc)
                                    } else {
                                        throw IllegalStateException("Failed to update Notification with Error " + errorCode + " " + errorDesc)
                                    }
                                } else {

                                    var notificationId: String? = null
                                    if (currentUpdateResult.has("notificationid")) {
                                        notificationId = currentUpdateResult.getString("notificationid")
                                    }

                                    if (notificationId != null) {

                                        // Mark the notification as synced
                                        val currentNotification = Notification.todoNotificationForSyncId(notificationId as String)

                                        if (currentNotification != null) {
                                            currentNotification.dirty = false

                                            Notification.updateNotification(currentNotification)
                                        }
                                    }
                                }
                            }

                        }

                        if (jsonResults.has("deleted")) {
                            val jsonResultsDeleted = jsonResults.getJSONArray("deleted")

                            for (i in 0..jsonResultsDeleted.length() - 1) {

                                val currentDeleteResult = jsonResultsDeleted.getJSONObject(i)

                                if (currentDeleteResult.has("errorcode")) {

                                    val errorCode = currentDeleteResult.getInt("errorcode")
                                    val errorDesc = currentDeleteResult.getString("errordesc")

                                    var taskName: String? = null

                                    if (currentDeleteResult.has("notificationid")) {
                                        val notificationUUID = currentDeleteResult.getString("notificationid")
                                        val currentNotification = Notification.todoNotificationForSyncId(notificationUUID)

                                        if (currentNotification != null && currentNotification.task_id != null) {
                                            val task = TodoTask.todoTaskForSyncId(currentNotification.task_id)

                                            if (task != null) {
                                                taskName = task.name
                                            }
                                        }

                                    }
                                    if (taskName != null) {
                                        throw IllegalStateException("Failed to delete Notification on task: " + taskName + " with Error " + errorCode + " " + errorDesc)
                                    } else {
                                        throw IllegalStateException("Failed to delete Notification with Error " + errorCode + " " + errorDesc)
                                    }
                                } else {

                                    var notificationId: String? = null
                                    if (currentDeleteResult.has("notificationid")) {
                                        notificationId = currentDeleteResult.getString("notificationid")
                                    }


                                    if (notificationId != null) {

                                        // Mark the notification as synced and deleted
                                        val currentNotification = Notification.todoNotificationForSyncId(notificationId as String)

                                        // A confirmed deletion marks the notification clean and
                                        // deleted but keeps the row.
                                        if (currentNotification != null) {
                                            currentNotification.dirty = false

                                            currentNotification.deleted = true

                                            Notification.updateNotification(currentNotification)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (jsonEx: JSONException) {
            // A JSONException in the results is logged, and processing goes on with the actions
            // and stamps.
            Log.e("Error", "" + jsonEx.message)
        }

        try {
            if (result!!.has("actions")) {

                // The whole reply is written to the log whenever actions are present.
                Utils.insertLogs("Notification Data: " + result.toString(), TodoApp.getContext())

                val jsonActions = result.getJSONObject("actions")

                if (jsonActions != null && jsonActions.length() > 0) {

                    if (jsonActions.has("update")) {
                        val jsonActionsUpdated = jsonActions.getJSONArray("update")

                        for (i in 0 until jsonActionsUpdated.length()) {

                            val currentUpdateResult = jsonActionsUpdated.getJSONObject(i)

                            val syncId = currentUpdateResult.getString("notificationid")
                            val syncTaskId = currentUpdateResult.getString("taskid")

                            if (syncId != null && syncTaskId != null) {

                                // When the first update entry is handled, every local notification
                                // of that entry's task is deleted first. Only that task is
                                // cleared. Example: entries for tasks A, A, B clear A's
                                // notifications and re-add them from the entries, while B's are
                                // updated in place by sync id.
                                if (i == 0) {
                                    val task = TodoTask.todoTaskForSyncId(syncTaskId)

                                    if (task != null) {
                                        task.task_id?.let {
                                            Notification.deleteNotificationsForTask(it)
                                        }
                                    }
                                }

                                // After the clearing above, entries for the first task usually
                                // find no match and are added as new notifications.
                                val currentTodoNotification = Notification.todoNotificationForSyncId(syncId)

                                if (currentTodoNotification != null) {

                                    JsonHelper.updateNotificationWithJSONObject(currentTodoNotification, currentUpdateResult)
                                    // Always update the notification with JSON Object data, the important changes may not be apparent locally
                                    Notification.updateNotification(currentTodoNotification)
                                } else {
                                    // We need to add the notification from json data
                                    val newTodoNotification = Notification()
                                    // An update for an unknown sync id creates a new notification
                                    // from the server data.
                                    JsonHelper.updateNotificationWithJSONObject(newTodoNotification, currentUpdateResult)
                                    Notification.addNotification(newTodoNotification)

                                }
                            }
                        }
                    }
                    if (jsonActions.has("delete")) {
                        val jsonActionsDeleted = jsonActions.getJSONArray("delete")
                        for (i : Int in 0..jsonActionsDeleted.length() - 1) {
                            val currentDelete = jsonActionsDeleted.getJSONObject(i)

                            val syncId = currentDelete.getString("notificationid")

                            if (syncId != null) {

                                val currentTodoNotification = Notification.todoNotificationForSyncId(syncId)

                                // A delete for an unknown sync id is ignored.
                                if (currentTodoNotification != null) {
                                    currentTodoNotification.dirty = false

                                    Notification.deleteNotification(currentTodoNotification)
                                }
                            }

                        }// for
                    } // if has delete
                }
            }
        } catch (jsonEx  : JSONException) {
            // JSON errors in the actions are logged, and the stamps below are still read.
            Utils.insertLogs("Error Notification JSON :" + jsonEx.message, TodoApp.getContext())
        }

        // Save the current server notification time stamps so the local client can perform efficient syncs
        try {
            // A missing stamp object sets the field to null. The previously stored preference is
            // then kept, because the save below is skipped.
            serverNotificationTimeStamps = result!!.getJSONObject("allnotificationtimestamps")
        } catch (jsonEx : JSONException) {
            serverNotificationTimeStamps = null
        }

        if (serverNotificationTimeStamps != null) {
            val prefs = PrefsHelper.prefs
            val editor = prefs.edit()
            // The saved stamps are compared by syncNotificationsIfNeeded on the next run, unless
            // updateNotif is off and they are cleared first.
            editor.putString("TDOJSONNotificationTimeStamps", serverNotificationTimeStamps!!.toString()).apply()
        }

    }
    /**
     * Sends every taskito pending sync with the given stamps, applies the server results and
     * actions, and saves the returned taskito stamps when any part was processed.
     */
    private fun syncTaskitos(taskitoTimeStamps: JSONObject?) {
        var addedTaskitosString: String? = null
        var updatedTaskitosString: String? = null
        var deletedTaskitosString: String? = null

        // sync taskitos

        val taskitos = TodoTaskito.allTaskitosPendingSync()
        // The three arrays start empty. A null cursor leaves them empty, so the request still runs
        // and only pulls server changes.
        val addedTaskitos = JSONArray()
        val updatedTaskitos = JSONArray()
        val deletedTaskitos = JSONArray()

        // If the taskitos do not have a sync_id, make an add call, if they do have a sync_id
        // and are marked deleted, make a delete call, otherwise make an update call

        if(taskitos != null){
            // Taskitos are sorted by deleted flag and sync_id into delete, add and update arrays,
            // following the same rules as notifications.
            for (i  in 0..taskitos.count - 1) {
                taskitos.moveToPosition(i)
                val currentTaskito =TodoTaskito.taskitoFromCursor(taskitos)

                // A deleted taskito without a sync_id is skipped and stays in the database.
                if (currentTaskito.deleted) {
                    // This taskito is marked deleted, and we need to tell the server
                    // that it is deleted as well.  If the sync_id is null it never made
                    // it to the server
                    if (currentTaskito.sync_id != null) {
                        deletedTaskitos.put(JsonHelper.jsonObjectFromTaskito(currentTaskito))
                    }

                } else {
                    if (currentTaskito.sync_id == null)
                    // Brand new taskito that should be added to the server
                    {
                        addedTaskitos.put(JsonHelper.jsonObjectFromTaskito(currentTaskito))
                    } else
                    // This taskito already has a sync_id, so we are performing an update
                    {
                        updatedTaskitos.put(JsonHelper.jsonObjectFromTaskito(currentTaskito))
                    }// else


                }// else


            }// for
            taskitos.close()
        }

        if (addedTaskitos.length() > 0) {
            addedTaskitosString = addedTaskitos.toString()
        }

        if (updatedTaskitos.length() > 0) {
            updatedTaskitosString = updatedTaskitos.toString()
        }

        if (deletedTaskitos.length() > 0) {
            deletedTaskitosString = deletedTaskitos.toString()
        }


        val result  = try {
            mWebConnection.syncTaskitos(addedTaskitosString, updatedTaskitosString, deletedTaskitosString,taskitoTimeStamps)
        }catch (jsonEx: TodoConnectionException){
            throw jsonEx
        } ?: throw TodoConnectionException(4, "Encountered a null json object")

        // Set by each results or actions part that is processed, and cleared again by a
        // JSONException in that section.
        var needToUpdateTimeStamps = false

        try {
            if (result.has("results")) {

                val jsonResults = result.getJSONObject("results")

                if (jsonResults != null && jsonResults.length() > 0) {

                    if (jsonResults.has("added")) {

                        val jsonAdded = jsonResults.getJSONArray("added")

                        var jsonAddedIterator = 0
                        val jsonAddedSize = jsonAdded.length() - 1

                        if (jsonAddedIterator <= jsonAddedSize) {
                            do {
                                val currentAddedResult = jsonAdded.getJSONObject(jsonAddedIterator)

                                // The first error entry throws IllegalStateException, which ends
                                // the method before the stamps are saved.
                                if (currentAddedResult.has("errorcode")) {

                                    val errorCode = currentAddedResult.getInt("errorcode")
                                    val errorDesc = currentAddedResult.getString("errordesc")

                                    var taskName: String? = null

                                    if (currentAddedResult.has("tmptaskitoid")) {
                                        val tmpTaskitoID = currentAddedResult.getString("tmptaskitoid")
                                        taskName = TodoTaskito.todoTaskitoForTaskId(tmpTaskitoID).name
                                    }

                                    if (taskName != null) {
                                        throw IllegalStateException("Failed to add checklist subtask: " + taskName + " with Error " + errorCode + " " + errorDesc)
                                    } else {
                                        throw IllegalStateException("Failed to add checklist subtask with Error " + errorCode + " " + errorDesc)
                                    }
                                } else {

                                    var syncID: String? = null
                                    if (currentAddedResult.has("taskitoid")) {
                                        syncID = currentAddedResult.getString("taskitoid")
                                    }

                                    var tmpTaskitoID: String? = null
                                    if (currentAddedResult.has("tmptaskitoid")) {
                                        tmpTaskitoID = currentAddedResult.getString("tmptaskitoid")
                                    }

                                    // Both ids are needed. The taskito is found by its temporary
                                    // local id, then gets its server id and is marked clean.
                                    if (syncID != null && tmpTaskitoID != null) {

                                        // Store the server id on the taskito
                                        val currentTaskito = TodoTaskito.todoTaskitoForTaskId(tmpTaskitoID)

                                        if (currentTaskito != null) {
                                            currentTaskito.sync_id = syncID
                                            currentTaskito.dirty = false

                                            TodoTaskito.updateTaskito(currentTaskito, true)
                                        }

                                    }

                                }
                            } while (++jsonAddedIterator <= jsonAddedSize)
                        }
                        // Set even when the added array is empty.
                        needToUpdateTimeStamps = true
                    }

                    if (jsonResults.has("updated")) {
                        val jsonUpdated = jsonResults.getJSONArray("updated")

                        var updateCounter = 0
                        val jsonUpdatedSize = jsonUpdated.length() - 1

                        if (updateCounter <= jsonUpdatedSize) {

                            do {
                                val currentUpdateResult = jsonUpdated.getJSONObject(updateCounter)

                                if (currentUpdateResult.has("errorcode")) {

                                    val errorCode = currentUpdateResult.getInt("errorcode")
                                    val errorDesc = currentUpdateResult.getString("errordesc")

                                    var taskName: String? = null

                                    if (currentUpdateResult.has("taskitoid")) {
                                        val taskitoID = currentUpdateResult.getString("taskitoid")
                                        taskName = TodoTaskito.todoTaskitoForSyncId(taskitoID).name
                                    }
                                    if (taskName != null) {
                                        throw IllegalStateException("Failed to update checklist subtask: " + taskName + " with Error " + errorCode + " " + errorDesc)
                                    } else {
                                        throw IllegalStateException("Failed to update checklist subtask with Error " + errorCode + " " + errorDesc)
                                    }
                                } else {

                                    var taskitoID: String? = null
                                    if (currentUpdateResult.has("taskitoid")) {
                                        taskitoID = currentUpdateResult.getString("taskitoid")
                                    }

                                    // A success entry whose taskito is not found locally is
                                    // skipped.
                                    if (taskitoID != null) {

                                        // Mark the taskito as synced
                                        val currentTodoTaskito = TodoTaskito.todoTaskitoForSyncId(taskitoID)

                                        if (currentTodoTaskito != null) {
                                            currentTodoTaskito.dirty = false

                                            TodoTaskito.updateTaskito(currentTodoTaskito, true)
                                        }
                                    }
                                }
                            } while (++updateCounter <= jsonUpdatedSize)
                        }
                        needToUpdateTimeStamps = true
                    }

                    if (jsonResults.has("deleted")) {

                        val jsonDeleted = jsonResults.getJSONArray("deleted")

                        var deleteCounter = 0
                        val jsonDeleteSize = jsonDeleted.length() - 1
                        if (deleteCounter <= jsonDeleteSize) {
                            do {
                                val currentDeleteResult = jsonDeleted.getJSONObject(deleteCounter)

                                if (currentDeleteResult.has("errorcode")) {

                                    val errorCode = currentDeleteResult.getInt("errorcode")
                                    val errorDesc = currentDeleteResult.getString("errordesc")

                                    var taskName: String? = null

                                    if (currentDeleteResult.has("taskitoid")) {
                                        val taskitoID = currentDeleteResult.getString("taskitoid")
                                        taskName = TodoTaskito.todoTaskitoForSyncId(taskitoID).name
                                    }

                                    if (taskName != null) {
                                        throw IllegalStateException("Failed to delete Task: " + taskName + " with Error " + errorCode + " " + errorDesc)
                                    } else {
                                        throw IllegalStateException("Failed to delete Task  with Error " + errorCode + " " + errorDesc)
                                    }
                                } else {

                                    var taskitoID: String? = null
                                    if (currentDeleteResult.has("taskitoid")) {
                                        taskitoID = currentDeleteResult.getString("taskitoid")
                                    }


                                    // A confirmed deletion marks the taskito clean and deleted but
                                    // keeps the row. Only a delete action removes it.
                                    if (taskitoID != null) {

                                        // Mark the taskito as synced and deleted
                                        val currentTaskito = TodoTaskito.todoTaskitoForSyncId(taskitoID)

                                        if (currentTaskito != null) {
                                            currentTaskito.dirty = false

                                            currentTaskito.deleted = true

                                            TodoTaskito.updateTaskito(currentTaskito, true)
                                        }
                                    }
                                }

                            } while (++deleteCounter <= jsonDeleteSize)
                        }
                        needToUpdateTimeStamps = true
                    }
                }
            }
        } catch (jsonEx: JSONException) {
            // A JSONException in the results turns off the stamp update, even when the actions
            // later succeed.
            needToUpdateTimeStamps = false
        }


        try {
            if (result.has("actions")) {
                val jsonActions = result.getJSONObject("actions")

                if (jsonActions != null && jsonActions.length() > 0) {

                    if (jsonActions.has("update")) {

                        val jsonUpdates = jsonActions.getJSONArray("update")
                        var jsonUpdateInt = 0
                        val jsonUpdatesSize = jsonUpdates.length() - 1

                        if (jsonUpdateInt <= jsonUpdatesSize) {

                            do {
                                val currentJSONTaskito = jsonUpdates.getJSONObject(jsonUpdateInt)

                                val taskito_id = currentJSONTaskito.getString("taskitoid")

                                if (taskito_id != null) {
                                    // determine if we already have this taskito by looking at the sync ID
                                    val taskito = TodoTaskito.todoTaskitoForSyncId(taskito_id)

                                    if (taskito != null) {
                                        // Dirty local taskitos keep their data. Server updates are
                                        // applied only to clean ones.
                                        if (!taskito.dirty) {
                                            JsonHelper.updateTaskitoWithJSONObject(taskito, currentJSONTaskito)

                                            TodoTaskito.updateTaskito(taskito, true)
                                        }
                                    } else {
                                        // An update for an unknown sync id creates a taskito from
                                        // the server data.
                                        val newTaskito = TodoTaskito()
                                        JsonHelper.updateTaskitoWithJSONObject(newTaskito, currentJSONTaskito)
                                        TodoTaskito.addTaskito(newTaskito, true)
                                    }// else

                                }// if
                            } while (++jsonUpdateInt <= jsonUpdatesSize)
                        }
                        needToUpdateTimeStamps = true
                    }

                    if (jsonActions.has("delete")) {
                        val jsonDeletes = jsonActions.getJSONArray("delete")

                        var jsonDeleteInt = 0
                        val jsonDeletesSize = jsonDeletes.length() - 1

                        if (jsonDeleteInt <= jsonDeletesSize) {
                            do {

                                val taskito_id = jsonDeletes.getJSONObject(jsonDeleteInt).getString("taskitoid")

                                if (taskito_id != null) {

                                    // A delete for an unknown sync id is ignored. A known taskito
                                    // is marked clean and then deleted.
                                    val taskito = TodoTaskito.todoTaskitoForSyncId(taskito_id)
                                    if (taskito != null) {
                                        taskito.dirty = false

                                        TodoTaskito.deleteTaskito(taskito)
                                    }// if

                                }// if
                            } while (++jsonDeleteInt <= jsonDeletesSize)
                        }
                        needToUpdateTimeStamps = true
                    }// if has delete
                }
            }
        } catch (jsonEx: JSONException) {
            // A JSONException in the actions also turns off the stamp update.
            needToUpdateTimeStamps = false
        }

        if (needToUpdateTimeStamps) {

            try {
                // A missing stamp object sets the field to null, and the stored stamps are then
                // left in place.
                serverTaskitoTimeStamps = result.getJSONObject("alltaskitotimestamps")
            } catch (jsonEx: JSONException) {
                serverTaskitoTimeStamps = null
            }
            // The saved value is read back by syncTasksIfNeeded under TDOJSONTaskitoTimeStamps on
            // the next run.
            if (serverTaskitoTimeStamps != null) {
                val serverString = serverTaskitoTimeStamps!!.toString()
                val prefs = PrefsHelper.prefs
                prefs.edit().putString("TDOJSONTaskitoTimeStamps", serverString).apply()

            }
        }// if time stamps

    }

    /**
     * Reads TDOToken from the given preferences and returns it decrypted through APString.decrypt
     * with the key constant passed in the call.
     */
    fun getUserToken(prefs: SharedPreferences): String {

        val token: String = APString.decrypt("YOUR_TDO_SECRET_KEY", prefs.getString("TDOToken", null))

        return token
    }

    /**
     * Fetches the server's sync information, runs processSyncInformation on it, and on success
     * parses it into the member fields. A first failure starts the recovery path: open the account
     * screen for logout, refresh the token, set syncError and run performSync again. A second
     * failure on the same instance rethrows.
     */
    private fun getSyncInformation(connection: WebConnection) {
        // Assigned first, because performSync and syncTasks read this field with !! right after
        // this call.
        wellerixPref = WellerixPref(TodoApp.getContext())
        var syncInfoReturned: JSONObject?
        try {
            // Ask the server to return the latest version of all of the sync data
            syncInfoReturned = connection.syncInformation!!
        } catch (e: Exception) {
                // The exception is logged first. The retried flag decides between recovery and
                // rethrowing.
                Utils.insertLogs("error getSyncInformation: " + e.message, TodoApp.getContext())
                // One re-login and retry per sync: a second failure ends the sync with its error.
                if (retried) throw e
                retried = true
                // Every device-name branch runs the same four steps: open the account screen for
                // logout, refresh the token, set syncError, and start a nested performSync.
                if (getDeviceName() != null && getDeviceName() == "Google Pixel XL") {
                    logout(TodoApp.getContext())
                    refreshToken()
                    wellerixPref!!.syncError = true
                    performSync()
                } else if (getDeviceName() != null && getDeviceName() == "Google Pixel") {
                    logout(TodoApp.getContext())
                    refreshToken()
                    wellerixPref!!.syncError = true
                    performSync()
                } else if (getDeviceName() != null && getDeviceName().contains("Pixel")) {
                    logout(TodoApp.getContext())
                    refreshToken()
                    wellerixPref!!.syncError = true
                    performSync()
                } else {
                    logout(TodoApp.getContext())
                    refreshToken()
                    wellerixPref!!.syncError = true
                    performSync()
                }

            // After the nested sync returns, nothing is parsed here. The outer performSync then
            // continues with the fields the nested run left behind.
            syncInfoReturned = null
        }
        if (syncInfoReturned != null) {
           try {
            // processSyncInformation may refresh the session and run a nested performSync itself
            // before returning.
            processSyncInformation(syncInfoReturned)
           } catch (e : Exception){
                Utils.insertLogs("error getSyncInformation: " + e.message, TodoApp.getContext())
                // A second failure rethrows, so a failing nested run cannot start yet another
                // recovery.
                if (retried) throw e
                retried = true
                if (getDeviceName() != null && getDeviceName() == "Google Pixel XL") {
                    logout(TodoApp.getContext())
                    refreshToken()
                    wellerixPref!!.syncError = true
                    performSync()
                } else if (getDeviceName() != null && getDeviceName() == "Google Pixel") {
                    logout(TodoApp.getContext())
                    refreshToken()
                    wellerixPref!!.syncError = true
                    performSync()
                } else if (getDeviceName() != null && getDeviceName().contains("Pixel")) {
                        logout(TodoApp.getContext())
                        refreshToken()
                        wellerixPref!!.syncError = true
                        performSync()
                } else {
                    logout(TodoApp.getContext())
                    refreshToken()
                    wellerixPref!!.syncError = true
                    performSync()
                }
           }
        }
        // When the request failed, or its reply had no session token (processSyncInformation then
        // refreshed the session and synced again), nothing is parsed here.
        parseSyncInformation(syncInfoReturned?.takeIf { it.has("sessionToken") } ?: return)
    }

    /**
     * Checks the sync reply for errors and for a missing session. When it finds one, it refreshes
     * the session and runs performSync again, then returns. A reply with a session token and no
     * error code is only logged here, and getSyncInformation parses it afterwards.
     */
    private fun processSyncInformation(syncInformation: JSONObject) {
        // One refresh and new sync per sync run; a repeated error code ends the sync.
        if (syncInformation.has("errorCode")) {
            if (retried) throw TodoConnectionException(syncInformation.optInt("errorCode"), syncInformation.optString("errorDesc"))
            retried = true
        }

        // Null when no sync has completed, in which case the four-hour check is skipped.
        val dateAntes = lastSyncTimeLong()
        val dateNow = System.currentTimeMillis()


        if (dateAntes != null) {
            // Example: when hoursDifference returns 5, syncError is set, and error code 4706 then
            // triggers the refresh and a nested sync.
            var diff = Utils.hoursDifference(dateAntes, dateNow)
            Log.i("TAG", "" + diff)
            // Past four hours the sync is flagged as an error. The 4706 check below only runs
            // inside this branch; the second 4706 check further down runs when this one did not.
            if (diff > 4) {
                wellerixPref!!.syncError = true
                if (syncInformation.has("errorCode") && syncInformation.has("errorDesc")) {
                    val errorDesc = syncInformation.getString("errorDesc")
                    val errorCode = syncInformation.getString("errorCode")
                    //Mantenimiento de logs
                    Utils.insertLogs(errorCode + " - " + errorDesc, TodoApp.getContext())
                    // Code 4706 is compared as a string. A failing token refresh is ignored, and
                    // the loop counter is raised before the nested run.
                    if (errorCode != null && errorCode == "4706") {
                        try {
                            refreshToken()
                        } catch (e: Exception) {

                        } finally {
                            // bumpSyncLoopError counts these retries and opens the account screen
                            // for logout once the count passes 4.
                            bumpSyncLoopError()
                            performSync()
                        }
                        // The sync already ran again here, so the error code branch below is skipped
                        return
                    }
                }
            }
        }
        // The session token is left out of the log
        val loggedSyncInformation = JSONObject(syncInformation.toString())
        // A copy is made so removing sessionToken for the log leaves the original intact, since
        // parseSyncInformation still reads it.
        loggedSyncInformation.remove("sessionToken")
        Utils.insertLogs(" Session Token : " + loggedSyncInformation, TodoApp.getContext())
        // A reply with neither a session token nor an error code starts a token refresh and a
        // nested sync. getSyncInformation then skips parsing, because the token is missing.
        if (!syncInformation.has("sessionToken") && !syncInformation.has("errorCode")) {
            // No session and no error: refresh the session and sync again
            refreshToken()
            // A fresh WellerixPref is created after the refresh so that syncError is set on a new
            // instance.
            wellerixPref = WellerixPref(TodoApp.getContext())
            wellerixPref!!.syncError = true
            performSync()

            return
        } else if (syncInformation.has("errorCode")) {
            if (syncInformation.has("errorDesc")) {

                Utils.insertLogs(" - 1370 - ", TodoApp.getContext())

                val errorDesc = syncInformation.getString("errorDesc")
                val errorCode = syncInformation.getString("errorCode")
                //Mantenimiento de logs
                Utils.insertLogs(errorCode + " - " + errorDesc, TodoApp.getContext())

                // For 4706 within four hours of the last sync, syncError is set and the token is
                // refreshed here instead of in the earlier check.
                if (errorCode != null && errorCode == "4706") {


                    try {
                        wellerixPref!!.syncError = true
                        refreshToken()
                    } catch (e: Exception) {

                        Utils.insertLogs(" - catch refresh token exception line 1383 - ", TodoApp.getContext())

                        Utils.insertLogs(" -  - " + e.message, TodoApp.getContext())


                        // When the refresh throws, the account screen is opened for logout on
                        // devices whose name matches these checks, and again on any API level
                        // above 21. A device that matches both gets two logout intents.
                        if (getDeviceName() != null) {
                            if (getDeviceName() == "Google Pixel XL") {
                                logout(TodoApp.getContext())
                            } else if (getDeviceName() == "Google Pixel") {
                                logout(TodoApp.getContext())
                            } else if (getDeviceName()!!.contains("Pixel")) {
                                logout(TodoApp.getContext())
                            }
                        }

                        // getAndroidVersion returns Build.VERSION.SDK_INT, so this compares API
                        // levels.
                        if (getAndroidVersion() > 21) {
                            logout(TodoApp.getContext())
                        }
                    } finally {

                        // The nested sync runs whether or not the refresh succeeded.
                        performSync()

                    }
                    // The sync already ran again above, so the general refresh below is skipped
                    return
                }
            }
            // Refresh the session and sync again
            refreshToken()
            // The general path for any other error code: refresh the token, set syncError, and run
            // the sync again.
            wellerixPref = WellerixPref(TodoApp.getContext())
            wellerixPref!!.syncError = true
            performSync()

        } else {

            // No error and a session token: only a log entry is written here, and
            // getSyncInformation parses the reply afterwards.
            Utils.insertLogs(" - Sync Right -", TodoApp.getContext())
        }//else session not empty

    }

    /**
     * Adds one to the stored syncLoopError. performSync's finally block resets it to 0.
     */
    private fun bumpSyncLoopError() {
        var syncLoopErrorCount = wellerixPref!!.syncLoopError
        syncLoopErrorCount++
        wellerixPref!!.syncLoopError = syncLoopErrorCount

        // Example: after four earlier retries the count becomes 5, which is greater than 4, so the
        // account screen opens for logout.
        if (wellerixPref!!.syncLoopError > 4) {
            logout(TodoApp.getContext())
        }
    }

    /**
     * Copies the session token, the hashes, the stamps, the reset date and the invitation count
     * from a reply that has a session token. It also posts a loginSuccess event and updates the
     * subscription information.
     */
    private fun parseSyncInformation(syncInformation: JSONObject) {

        // Store information about the session.

        val sessionToken = syncInformation.getString("sessionToken")
        // The session token is stored under TDOSessionToken for later requests.
        PrefsHelper.prefs.edit().putString("TDOSessionToken", sessionToken).apply()

        // The event is posted as sticky, so subscribers that register later still receive it.
        EventBus.getDefault().postSticky(MessageEvent("loginSuccess"))

        // Save the current server-side hashes so we don't make unneeded sync requests
        serverListHash = syncInformation.getString("listHash")
        // A missing hash makes getString throw JSONException. That propagates out of
        // getSyncInformation, and out of performSync, which calls it outside any try.
        serverSmartListHash = syncInformation.getString("smartListHash")
        serverUserHash = syncInformation.getString("userHash")

        // isNull is true for a missing key, so the getString calls only run on present values.
        // Values of two characters or fewer, such as "{}" or "[]", count as no stamp.
        if (syncInformation.isNull("contexttimestamp") || syncInformation.getString("contexttimestamp") == null || syncInformation.getString("contexttimestamp").length <= 2) {
            serverContextStamp = ""
        } else {
            wellerixPref = WellerixPref(TodoApp.getContext())
            serverContextStamp = syncInformation.getString("contexttimestamp")
            // The context stamp is also stored as the server date, after conversion by
            // Utils.convertSringToLong.
            wellerixPref!!.setServerDate(Utils.convertSringToLong(serverContextStamp))
        }


        // The same two-character rule applies to the task stamps. Any longer value must be a JSON
        // object, or getJSONObject throws.
        if (syncInformation.isNull("alltasktimestamps") || syncInformation.getString("alltasktimestamps") == null || syncInformation.getString("alltasktimestamps").length <= 2) {
            serverTaskTimeStamps = null
        } else {
            serverTaskTimeStamps = syncInformation.getJSONObject("alltasktimestamps")
        }


        // Taskito stamps follow the same rule, but a non-object value is ignored and the previous
        // field value is kept.
        if (syncInformation.isNull("alltaskitotimestamps") || syncInformation.getString("alltaskitotimestamps") == null || syncInformation.getString("alltaskitotimestamps").length <= 2) {
            serverTaskitoTimeStamps = null
        } else {
            // On a JSONException the field keeps whatever an earlier call had set.
            try {
                serverTaskitoTimeStamps = syncInformation.getJSONObject("alltaskitotimestamps")
            } catch (jsonEx: JSONException) {
            }

        }

        // Notification stamps follow the same rule as the taskito stamps.
        if (syncInformation.isNull("allnotificationtimestamps") || syncInformation.getString("allnotificationtimestamps") == null || syncInformation.getString("allnotificationtimestamps").length <= 2) {
            serverNotificationTimeStamps = null
        } else {
            try {
                serverNotificationTimeStamps = syncInformation.getJSONObject("allnotificationtimestamps")
            } catch (jsonEx: JSONException) {
            }

        }

        // Save the timestamp of the last time the data was reset
        if (syncInformation.has("lastresetdatatimestamp")) {
            // An absent key keeps the reset date from an earlier call on this instance.
            serverLastResetDate = syncInformation.getString("lastresetdatatimestamp")
        }

        /*
         * Store counts for different information
         */
        val pendingInv = syncInformation.getInt("pendinginvitations")

        // A missing pendinginvitations makes getInt throw JSONException before the subscription
        // update runs. The count is stored under TDOPendingNotificationCount.
        PrefsHelper.prefs.edit().putInt("TDOPendingNotificationCount",pendingInv).apply()
        /*
        Update account information for subscription
         */
        JsonHelper.updateSubscriptionInformationFromJSON(syncInformation)
    }

    /**
     * Renews the server session, either through the social login refresh or by validating the
     * stored email and password again, then clears the stored hashes and stamps.
     */
    fun refreshToken() {
        wellerixPref = WellerixPref(TodoApp.getContext())
        val todo: WebService
        // The socialLogin flag chooses the path. The credential path reads the CredentialStore
        // record that performSync checked at the start.
        if (wellerixPref!!.socialLogin) {
            todo = WebService.getInstance()
            todo?.refreshToken(TodoApp.getContext())
        } else {
            val credentials = CredentialStore.with(TodoApp.getContext()).get()
            todo = WebService.getInstance()
            todo?.validateCredentials2(credentials.email, credentials.password, TodoApp.getContext())
        }

        // After clearing, the ...IfNeeded checks find no stored baseline, so lists, users,
        // contexts, tasks, taskitos and notifications are pulled in full. TDOSmartListHash is not
        // among the cleared keys.
        clearHashes()
    }

    /**
     * Writes the log text built by UtilSmart, then starts AccountActivity with the logout extra
     * set to true.
     */
    fun logout(context: Context) {

        // The log text is written both to the system log and to the app log.
        val log = UtilSmart().getLog(context)

        Log.i("Tag", "" + log)
        Utils.insertLogs(log, TodoApp.getContext())

        // Open the account screen to log out
        val accountIntent = Intent(context, AccountActivity::class.java)
        accountIntent.putExtra("logout", true)
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an Activity.
        accountIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val actual = TodoApp.getContext()
        actual.startActivity(accountIntent)
    }

    /**
     * Guardar logs en firebase
     */
    fun enviarLogsFirebase(description: String) {

        // Writes one UserErrorBean under a new child of a fixed database path. The record holds
        // the stored username, device name, Android release, app version, time in millis, a
        // formatted date and the given description.
        val ref = FirebaseDatabase.getInstance().getReference("wellerix-project/Syncs-Error/")
        // push().key generates a new child key, so each call writes a separate record.
        val refKey = ref.push().key
        val dataUserError = UserErrorBean()
        try {


            val time = Calendar.getInstance().time

            // The pattern uses the device's default locale and time zone.
            val dtInicio = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val dtFecha = dtInicio.format(Calendar.getInstance().time)

            val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())

            val usuario = prefs.getString("TDOUsername", null)

            val version = Build.VERSION.RELEASE

            var packageInfo: PackageInfo? = null
            try {
                packageInfo = TodoApp.getContext().getPackageManager().getPackageInfo(TodoApp.getContext().getPackageName(), 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // When the package lookup failed, packageInfo is null and the !! throws. The outer
            // catch logs that, and nothing is written.
            val versionApp = packageInfo!!.versionName
            val versionCode = packageInfo.versionCode

            dataUserError.userEmail = usuario
            dataUserError.userFecha = time.time
            dataUserError.observacion = description


            val androidConf = UserErrorBean.AndroidConf()
            androidConf.deviceModel = getDeviceName()
            androidConf.versionAndroid = version

            dataUserError.androidConf = androidConf

            val metadata = UserErrorBean.Metadata()
            metadata.versionApp = ("" + versionApp)
            metadata.versionCode = ("" + versionCode)

            dataUserError.metadata = metadata

            dataUserError.fecha = dtFecha


            ref.child(refKey).setValue(dataUserError)
            dataUserError.id = refKey
        } catch (e: Exception) {
            Log.e("LOG", e.message ?: "")
        }
    }

    fun deleteSession() {
        doAsync { }
    }

    /**
     * Removes the list, user and context hashes, the reset stamp and the task, taskito and
     * notification stamps, so the next sync treats each of these kinds as a first sync.
     */
    fun clearHashes() {

        PrefsHelper.prefs
                .edit()
                .remove("TDOListHash")
                .remove("TDOUserHash")
                .remove("TDOContextStamp")
                .remove("TDOLastResetStamp")
                .remove("TDOJSONTaskTimeStamps")
                .remove("TDOJSONTaskitoTimeStamps")
                .remove("TDOJSONNotificationTimeStamps")
                .apply()

    }

    /**
     * The companion functions read the last sync time without an instance. performSync writes it
     * only after a run that finished without an exception.
     */
    companion object {

        /*
    Return the last time the client synced with the server in local time
    @return - the last time the client synced, or null if there has been no sync
     */
        fun lastSyncTime(): Date? {
            // The default 0, and any value below 1, means no sync has completed. Example: 0 gives
            // null, and 1700 gives Date(1700).
            var millis = PrefsHelper.prefs.getLong("TDOLastSyncDateMillis", 0)
            return if (millis < 1) {
                null
            } else Date(millis)
        }

        /**
         * Return the last sync time in milliseconds, or null if there has been no sync
         */
        fun lastSyncTimeLong(): Long? {
            // Same rule as lastSyncTime, returning the raw milliseconds that
            // processSyncInformation passes to Utils.hoursDifference.
            val millis = PrefsHelper.prefs.getLong("TDOLastSyncDateMillis", 0)
            return if (millis < 1) null else millis
        }
    }

    /**
     * Combines Build.MANUFACTURER and Build.MODEL into one name. The recovery paths compare this
     * name, and it is stored in error reports.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Example: manufacturer "vendor" with model "vendor V1" gives "Vendor V1". Model "V1"
        // gives "Vendor V1".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Null or empty input gives "". Otherwise only the first character is upper-cased, and a
     * string that already starts with a capital is returned unchanged.
     */
    fun capitalize(s: String?): String {
        if (s == null || s.length == 0) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first) + s.substring(1)
        }
    }

    /**
     * Returns the API level from Build.VERSION.SDK_INT, which processSyncInformation compares with
     * 21.
     */
    fun getAndroidVersion(): Int {
        return Build.VERSION.SDK_INT
    }

    /**
     * The notification settings requests send flags as "1" or "0".
     */
    fun stringFromBoolean(value: Boolean): String {
        return if (value) "1" else "0"
    }


}
