/*
 * Shows four email-notification toggles, for one list or for the global defaults, and keeps an
 * EmailSettings object in step with them. onCreate picks the starting values from one of three
 * places: a JSON intent extra when no list is found, a server JSON string for a known list, or the
 * stored settings for that list, creating defaults when none exist. Each toggle change copies all
 * four switches into settings and sends them to the server on a TDOThread behind a progress
 * dialog. Leaving the screen saves settings through EmailSettings.updateSettings, and the global
 * case also offers applying the settings to every list.
 */
package com.wellerix.todopro.ui.listaddedit.attributes

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.diagnostic.DiagnosticBean
import com.wellerix.todopro.data.diagnostic.DiagnosticData
import com.wellerix.todopro.data.model.EmailSettings
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.ui.settings.ToggleSwitch
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.TDOThread
import com.wellerix.todopro.util.TDOThread.TrueOrFalseFunction
import com.wellerix.todopro.util.Utils
import com.wellerix.todopro.util.helper.SyncHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

class EmailNotificationActivity : BaseActivity(), OnCheckedChangeListener {

    companion object {
        private const val TAG = "EmailNotificationActivity"
    }

    /**
     * Resolved from EXTRA_LIST_ID; a null value sends onCreate down the settings-extra or
     * global-defaults branch.
     */
    internal var list: TodoList? = null
    /**
     * The one settings object the toggles edit; onCheckedChanged, onOptionsItemSelected and
     * onBackPressed all read it, and onCheckedChanged assumes onCreate has set it.
     */
    internal var settings: EmailSettings? = null
    /**
     * True only when neither a list nor a settings extra was given, meaning global defaults are
     * being edited; it is the sole condition for showing the apply-to-all menu item.
     */
    internal var applyToAll: Boolean = false
    /**
     * Held from the moment the dialog is shown until the server callback dismisses and clears it.
     */
    internal var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actvity_email_notification)
        try {
            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar!!.title = getString(R.string.email_notification)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

            list = TodoList.getList(intent.getStringExtra(Constants.EXTRA_LIST_ID))

            // With no list, settings come from the EXTRA_LIST_SETTINGS JSON if it is present;
            // otherwise the screen edits global defaults.
            if (list == null) {
                try {
                    val listSettingString = intent.getStringExtra(Constants.EXTRA_LIST_SETTINGS)
                    settings = EmailSettings()
                    if (listSettingString != null) {
                        val jsonObject = JSONObject(listSettingString)
                        if (!jsonObject.isNull("listid")) {
                            settings!!.listId = jsonObject.optString("listid")
                        }
                        // In this branch an absent or null key defaults the flag to true, and a
                        // present key is true for any positive int: 2 gives true, 0 gives false.
                        if (!jsonObject.isNull("task_setting")) {
                            settings!!.taskSetting = jsonObject.optInt("task_setting") > 0
                        } else {
                            settings!!.taskSetting = true
                        }
                        if (!jsonObject.isNull("comment_setting")) {
                            settings!!.commentSetting = jsonObject.optInt("comment_setting") > 0
                        } else {
                            settings!!.commentSetting = true
                        }
                        if (!jsonObject.isNull("user_setting")) {
                            settings!!.userSetting = jsonObject.optInt("user_setting") > 0
                        } else {
                            settings!!.userSetting = true
                        }
                        if (!jsonObject.isNull("assigned_only_setting")) {
                            settings!!.assignedOnlySetting = jsonObject.optInt("assigned_only_setting") > 0
                        } else {
                            settings!!.assignedOnlySetting = true
                        }
                    } else {
                        // No settings extra means the global defaults are being edited, so all
                        // four flags start on and the apply-to-all action is enabled.
                        applyToAll = true
                        //Load global setting with default value
                        settings!!.taskSetting = true
                        settings!!.commentSetting = true
                        settings!!.userSetting = true
                        settings!!.assignedOnlySetting = true
                    }
                } catch (e: JSONException) {
                    // Malformed JSON stops parsing partway, but settings is already non-null, so
                    // the toggle setup below still runs.
                    Log.d(TAG, "onCreate: " + e.message, e)
                }

            } else {
                // For a known list, start from the stored settings, which the server JSON below
                // replaces whenever the list_settings extra is present.
                settings = EmailSettings.settingsForListId(list!!.list_id)
                val listSettings = intent.getStringExtra("list_settings")
                if (listSettings != null) {
                    // The raw server string is written to the diagnostic log before it is parsed.
                    insertLogs(listSettings)
                    val jsonObject = Gson().fromJson(listSettings, JsonObject::class.java)
                    val isDefaultList = intent.getBooleanExtra("default", false)
                    // For the default list the default_* keys are read as booleans, and any
                    // missing key gives false; the new settings object gets no listId here.
                    if (isDefaultList) {
                        val ecommentSetting = jsonObject != null && jsonObject.has("default_comment_setting") && jsonObject.get("default_comment_setting").asBoolean
                        val euserSetting = jsonObject != null && jsonObject.has("default_user_setting") && jsonObject.get("default_user_setting").asBoolean
                        val taskSetting = jsonObject != null && jsonObject.has("default_task_setting") && jsonObject.get("default_task_setting").asBoolean
                        val assignedOnlySetting = jsonObject != null && jsonObject.has("default_assigned_only_setting") && jsonObject.get("default_assigned_only_setting").asBoolean

                        settings = EmailSettings()
                        settings!!.commentSetting = ecommentSetting
                        settings!!.userSetting = euserSetting
                        settings!!.taskSetting = taskSetting
                        settings!!.assignedOnlySetting = assignedOnlySetting
                        EmailSettings.addSettings(settings!!)

                    } else {
                        // Here each flag is read as a string, and only exactly "1" turns it on: a
                        // numeric 1 reads as "1" and gives true, while "0", "true" or a missing
                        // key give false.
                        val ecommentSetting = if (jsonObject != null && jsonObject.has("comment_setting")) jsonObject.get("comment_setting").asString else ""
                        val euserSetting = if (jsonObject != null && jsonObject.has("user_setting")) jsonObject.get("user_setting").asString else ""
                        val taskSetting = if (jsonObject != null && jsonObject.has("task_setting")) jsonObject.get("task_setting").asString else ""
                        val assignedOnlySetting = if (jsonObject != null && jsonObject.has("assigned_only_setting")) jsonObject.get("assigned_only_setting").asString else ""
                        val eListid = if (jsonObject != null && jsonObject.has("listid")) jsonObject.get("listid").asString else ""

                        settings = EmailSettings()
                        settings!!.listId = eListid
                        settings!!.commentSetting = ecommentSetting == "1"
                        settings!!.userSetting = euserSetting == "1"
                        settings!!.taskSetting = taskSetting == "1"
                        settings!!.assignedOnlySetting = assignedOnlySetting == "1"

                        EmailSettings.addSettings(settings!!)
                    }
                } else {
                    // Without server JSON the stored settings are kept; only when none exist are
                    // defaults created and saved, with assigned-only off unlike the other three.
                    if (settings == null) {
                        settings = EmailSettings()
                        settings!!.listId = list!!.list_id
                        settings!!.taskSetting = true
                        settings!!.commentSetting = true
                        settings!!.userSetting = true
                        settings!!.assignedOnlySetting = false

                        EmailSettings.addSettings(settings!!)
                    }
                }

            }

            // Listeners are attached only after these initial states are set, so loading the
            // values does not reach onCheckedChanged or send a server update.
            findViewById<ToggleSwitch>(R.id.assignedToggle).isChecked = settings!!.assignedOnlySetting
            findViewById<ToggleSwitch>(R.id.membersToggle).isChecked = settings!!.userSetting
            findViewById<ToggleSwitch>(R.id.commentsToggle).isChecked = settings!!.commentSetting
            findViewById<ToggleSwitch>(R.id.taskToggle).isChecked = settings!!.taskSetting

            val toggleSwitch = findViewById<ToggleSwitch>(R.id.assignedToggle)
            toggleSwitch.setCheckChangedListener(this)
            val toggleSwitch1 = findViewById<ToggleSwitch>(R.id.membersToggle)
            toggleSwitch1.setCheckChangedListener(this)
            val toggleSwitch2 = findViewById<ToggleSwitch>(R.id.commentsToggle)
            toggleSwitch2.setCheckChangedListener(this)
            val toggleSwitch3 = findViewById<ToggleSwitch>(R.id.taskToggle)
            toggleSwitch3.setCheckChangedListener(this)
        } catch (e: Exception) {
            // Any failure during setup is only logged, and the activity stays open with whatever
            // had been set up before the exception.
            Log.e("Email Notifi: ", e.message ?: "")
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        if (applyToAll) {
            val item = menu.add(R.string.apply_to_all)
            // setShowAsAction exists only above API 10, hence the version check.
            if (Build.VERSION.SDK_INT > 10) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // A titled item is matched against apply_to_all below. An item with no title takes the
            // same save-and-finish path as onBackPressed, but waits 500 ms before returning
            // RESULT_OK.
            item.title == null -> {
                if (settings != null) {
                    EmailSettings.updateSettings(settings!!)
                }
                Handler().postDelayed({
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }, 500)

            }
            item.title == getString(R.string.apply_to_all) -> {
                val alertDialog = AlertDialog.Builder(this).setMessage(R.string.apply_to_lists).setNegativeButton(R.string.cancel, null)
                // After confirmation, SyncHelper.applyNotificationSettingsToAllLists runs on a
                // TDOThread. A false result shows an error toast and a true result closes the
                // screen; nothing happens if the activity is already finishing.
                alertDialog.setPositiveButton(R.string.apply_to_all) { p1, p2 ->
                    TDOThread.with(TrueOrFalseFunction {
                        val connection = WebService.getInstance().webConnection
                        val syncHelper = SyncHelper(connection)
                        syncHelper.applyNotificationSettingsToAllLists()
                    })
                            .setTrueOrFalseCallback { result ->
                                if (!isFinishing) {
                                    if (!result) {
                                        Toast.makeText(this, R.string.error_updating_settings, Toast.LENGTH_SHORT).show()
                                    } else {
                                        finish()
                                    }
                                }
                            }
                            .start()
                }
                alertDialog.show()
            }
        }
        // Every item is reported as handled, including titles that match neither branch.
        return true
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Without a connection nothing is changed or sent, and a failure dialog is shown instead.
        if (Utils.haveInternet(TodoApp.getContext())) {
            // All four switches are copied, not just buttonView, so settings always mirrors the
            // whole screen.
            settings!!.assignedOnlySetting = findViewById<ToggleSwitch>(R.id.assignedToggle).isChecked
            settings!!.userSetting = findViewById<ToggleSwitch>(R.id.membersToggle).isChecked
            settings!!.taskSetting = findViewById<ToggleSwitch>(R.id.taskToggle).isChecked
            settings!!.commentSetting = findViewById<ToggleSwitch>(R.id.commentsToggle).isChecked

            // The dialog cannot be cancelled, so it stays up until the callback below dismisses
            // it.
            progressDialog = ProgressDialog.show(this, null, getString(com.wellerix.todopro.R.string.label_updating_not), true).also {
                it?.setCancelable(false)
            }
            TDOThread.with(TrueOrFalseFunction {
                val webConnection = WebService.getInstance().webConnection
                val syncHelper = SyncHelper(webConnection)
                // Sends the current settings for settings.listId; the boolean this returns drives
                // the callback.
                syncHelper.updateNotificationSettingsForList(
                        settings!!.listId,
                        settings!!.taskSetting,
                        settings!!.commentSetting,
                        settings!!.userSetting,
                        settings!!.assignedOnlySetting)
            })
                    .setTrueOrFalseCallback { result ->
                        if (!isFinishing && !result) {
                            // The toast is skipped when the activity is finishing, but the dialog
                            // is dismissed either way.
                            Toast.makeText(this, com.wellerix.todopro.R.string.error_updating_settings, Toast.LENGTH_SHORT).show()
                        }
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }
                    .start()
        } else {
            val builder = android.app.AlertDialog.Builder(this)
            builder.setTitle(getString(com.wellerix.todopro.R.string.label_update_failed))
            builder.setMessage(getString(com.wellerix.todopro.R.string.update_failed_not))
                    .setCancelable(false)
                    .setPositiveButton(getString(com.wellerix.todopro.R.string.ok)) { dialog, _ ->
                        dialog.cancel()
                    }
            val alert: android.app.AlertDialog = builder.create()
            alert.show()
        }
    }

    override fun onBackPressed() {
        // Saves settings locally, then waits 100 ms before returning RESULT_OK and finishing;
        // super.onBackPressed is not called, so the screen closes only through this delayed call.
        if (settings != null) {
            EmailSettings.updateSettings(settings!!)
        }
        Handler().postDelayed({
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }, 100)
    }

    /**
     * Records descr with a GMT timestamp in the diagnostic log; Locale.US keeps the formatted
     * digits and zone name the same on every device.
     */
    private fun insertLogs(descr: String) {
        val gmtpattern = "dd-MM-yyy HH:mm:ss z"
        val simpleDateFormat = SimpleDateFormat(gmtpattern, Locale.US)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
        val date = simpleDateFormat.format(Calendar.getInstance(TimeZone.getTimeZone("GMT")).time)

        val bean = DiagnosticBean()
        bean.date = date
        bean.name = descr
        DiagnosticData.instance(TodoApp.getContext()).setInsertLogs(bean)
    }
}
