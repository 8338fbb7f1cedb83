/*
 * Shows the current account's name, avatar, email, password text and subscription expiry, and
 * offers upgrade, account deletion, sync reset, sign-out and privacy policy actions. onCreate
 * wires each control and then calls showProfile, which fills in the views and records in
 * WellerixPref whether the subscription is still active. The sign-out paths (the button, a
 * successful DeleteAccountHandler run, and expiredDialogOLD) all end in sign_out. sign_out starts
 * background wipes, clears local lists, logs, counters and filters, refreshes the widget, then
 * relaunches MainActivity and finishes the task. The wellerixPref field is only assigned inside
 * sign_out and updateBadgeIcon, and login reads it with !!, so login is only reached after
 * sign_out has set it.
 */
package com.wellerix.todopro.ui.settings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.TodoWidget
import com.wellerix.todopro.data.activelist.ActiveListData
import com.wellerix.todopro.data.diagnostic.DiagnosticData
import com.wellerix.todopro.data.local.helper.PrefsHelper
import com.wellerix.todopro.data.model.User
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.ui.lists.MainActivity
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity
import com.wellerix.todopro.ui.signin.pay.PaymentActivity
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.CircleTransform
import com.wellerix.todopro.util.CredentialStore
import com.wellerix.todopro.util.Utils
import com.bumptech.glide.Glide
import com.github.akashandroid90.imageletter.MaterialLetterIcon
import me.leolin.shortcutbadger.ShortcutBadger
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Account screen; showProfile runs on every creation, so restarting the activity is how it
 * refreshes its subscription display.
 */
class AccountActivity : BaseActivity() {
    companion object {
        val RESULT_CODE_SIGNED_OUT = 1
    }
    /**
     * Null until sign_out or updateBadgeIcon creates it; showProfile uses its own local
     * WellerixPref and never touches this field.
     */
    private var wellerixPref: WellerixPref? = null
    /**
     * Kept on the activity so the dialog's click handler can attach this activity to the task
     * before executing it.
     */
    var deleteAccountHandler: DeleteAccountHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        // Default label; for an active subscription showProfile, called later in onCreate,
        // replaces it.
        findViewById<TextView>(R.id.upgrade_text).text = getString(R.string.upgrade) + "..."

        findViewById<TextView>(R.id.upgrade_text).onClick {
            val paymentIntent = Intent(this@AccountActivity, PaymentActivity::class.java)
            // Whatever the payment screen returns is handled in onActivityResult, which restarts
            // this screen only for result code 33.
            startActivityForResult(paymentIntent, PayCheckActivity.REQUEST_CODE_PAYWALL)
        }

        findViewById<TextView>(R.id.delete_text).onClick {
            val builder = AlertDialog.Builder(this@AccountActivity)
            builder.setMessage(getString(R.string.delete_account_warning))
                .setCancelable(true)
                .setNegativeButton(R.string.cancel) { dialog, id ->
                    dialog.dismiss()
                }.setPositiveButton(R.string.delete) { dialog, id ->
                    if(Utils.haveInternet(this@AccountActivity)) {
                        // The activity reference must be set before execute, because onPostExecute
                        // uses it to call sign_out once the remote deletion succeeds.
                        deleteAccountHandler = DeleteAccountHandler()
                        deleteAccountHandler!!.activity = this@AccountActivity
                        deleteAccountHandler!!.execute()
                    }
                    else {
                        // With no connection no request is made; the user only sees the offline
                        // dialog.
                        internetOfflineDialog()
                    }
                    dialog.dismiss()
                }

            val alert = builder.create()
            // The positive button is looked up in the show listener, once the dialog has been
            // shown, and is coloured red there.
            alert.setOnShowListener {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED)
            }
            alert.show()
        }

        findViewById<TextView>(R.id.resetSyncData).onClick {
            handleResetSyncData()
        }

        findViewById<Button>(R.id.signOut).onClick {
            signOut(false)
        }

        findViewById<Button>(R.id.privacyPolicy).onClick {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/privacy-policy/"));
            startActivity(browserIntent)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.apply {
            title = getString(R.string.account)
            setDisplayHomeAsUpEnabled(true)
        }
        // Runs after the toolbar is set, so the profile views are filled on every creation,
        // including one started only to log out.
        showProfile()

        val extras = intent.extras
        if (extras != null) {
            // A true "logout" extra sends the user straight to MainActivity through expiredDialog;
            // no data is cleared on this path.
            if(extras.getBoolean("logout")) {
                expiredDialog()
            }
        }
    }

    /**
     * Non-cancelable, so only the OK button closes it.
     */
    fun internetOfflineDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle(R.string.label_sync_error_internet)
        builder.setMessage(R.string.label_nointernet)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.ok
        ) { dialog, which -> dialog.dismiss() }

        builder.show()
    }

    /**
     * Shows no dialog; it starts MainActivity and finishes every activity in this task.
     */
    fun expiredDialog() {
        this@AccountActivity.startActivity<MainActivity>()
        this@AccountActivity.finishAffinity()
    }

    /**
     * Modal variant whose OK button runs sign_out(true), which also sets the force-logout flag.
     */
    fun expiredDialogOLD() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle(R.string.label_expired_session)
            .setMessage(R.string.label_logout_session)
            .setCancelable(false)
            .setPositiveButton("OK") { dialog, id ->
                // Yes button clicked
                dialog.cancel()
                sign_out(true)
            }

        val alert = builder.create()
        alert.show()
    }

    private fun showProfile() {
        // User data
        val user = User.getCurrent()

        // Pattern gives weekday name, month name, two-digit day and four-digit year in the device
        // locale.
        val format = SimpleDateFormat("EEEE MMMM dd, yyyy", Locale.getDefault())
        val expiration: Date = WebService.getInstance().subscriptionExpiration()
        val formattedDate = format.format(expiration)
        val expireTextView = findViewById<TextView>(R.id.expireDate)
        expireTextView.text = formattedDate

        val wellerixPref  = WellerixPref(TodoApp.getContext())
        // Expiry and now are compared in epoch milliseconds; an expiry equal to now counts as
        // active.
        if (expiration.time < Date().time) {
            findViewById<TextView>(R.id.expireHeader).text = getString(R.string.account_has_expired)
            val newColor = ContextCompat.getColor(this, android.R.color.holo_orange_dark)
            findViewById<TextView>(R.id.expireHeader).textColor = newColor
            findViewById<TextView>(R.id.expireDate).textColor = newColor

            wellerixPref.setSuscriptionActive(false)

        } else {
            wellerixPref.setSuscriptionActive(true)
            findViewById<LinearLayout>(R.id.ll_expire).visibility = View.VISIBLE
            // Integer division by 86,400,000 ms per day drops partial days, e.g. 45.7 days left
            // gives 45.
            val daysDifference =  (expiration.time - Date().time) / (1000 * 60 * 60 * 24);
            // With 90 or fewer whole days left the label offers Upgrade or Renew, depending on
            // whether subscriptionPaymentService returns 0.
            if(daysDifference <= 90) {
                if (WebService.getInstance().subscriptionPaymentService() == 0) {
                    findViewById<TextView>(R.id.upgrade_text).setText("Upgrade...")

                } else {
                    findViewById<TextView>(R.id.upgrade_text).setText("Renew...")
                }
            } else {
                // More than 90 days left: the label becomes a thank-you and is disabled, so its
                // click handler no longer fires.
                findViewById<TextView>(R.id.upgrade_text).setText("Thank you for subscribing")
                findViewById<TextView>(R.id.upgrade_text).isEnabled = false
            }
        }

        // With no current user a placeholder name and a "*" letter icon are shown instead.
        if (user != null) {
            findViewById<TextView>(R.id.name).text = user.name

            // avatar circle image icon
            if (user.imgURL != null && user.imgURL!!.isNotEmpty()) {
                // Has imgURL
                findViewById<MaterialLetterIcon>(R.id.icon).setShapeType(1)
                // A non-empty imgURL is loaded by Glide and cropped round by CircleTransform;
                // otherwise the icon draws initials from the name.
                findViewById<MaterialLetterIcon>(R.id.icon).isOval = false
                Glide.with(this@AccountActivity).load(user.imgURL)
                    .transform(CircleTransform(this)).into(findViewById<MaterialLetterIcon>(R.id.icon))

            } else {
                // No imgURL, just show the initial letter like "A"
                findViewById<MaterialLetterIcon>(R.id.icon).setLetter(user.name)
                findViewById<MaterialLetterIcon>(R.id.icon).setInitials(true)
                findViewById<MaterialLetterIcon>(R.id.icon).letterColor = Color.BLACK
            }
        } else {
            // No current user
            findViewById<TextView>(R.id.name).text = "Expired Account"

            findViewById<MaterialLetterIcon>(R.id.icon).setLetter("*")
            findViewById<MaterialLetterIcon>(R.id.icon).setInitials(true)
            findViewById<MaterialLetterIcon>(R.id.icon).letterColor = Color.BLACK
        }

        val credentials = CredentialStore.with(this).get()

        findViewById<TextView>(R.id.email).text = credentials.email

        // An empty stored password hides the field; any other value is shown after passing through
        // Utils.replaceText.
        if (!credentials.password.equals("")) {
            findViewById<TextView>(R.id.password).text = Utils.replaceText(credentials.password)
        } else {
            findViewById<TextView>(R.id.password).visibility = View.GONE
        }


    }

    /**
     * Confirmation only; Cancel does nothing, and option is passed unchanged to sign_out.
     */
    private fun signOut(option : Boolean) {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle(R.string.label_sign_out)
        builder.setMessage(R.string.label_sign_out_text)
            .setCancelable(false)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(getString(R.string.sign_out)) { dialog, which ->
                sign_out(option)
                dialog.cancel()
            }

        val alert = builder.create()
        alert.show()
    }

    private fun sign_out(option: Boolean) {
        // The three doAsync blocks run independently of each other and of the rest of sign_out, so
        // login may start MainActivity before they finish.
        doAsync {
            WebService.getInstance().removeSyncAccount()
        }

        doAsync {
            WebService.getInstance().wipeAllSyncAndDBData()
        }

        doAsync { PrefsHelper.prefs.edit().clear().apply() }

        ActiveListData.instance(TodoApp.getContext()).clearActiveList()

        // clear log
        DiagnosticData.instance(this).clearLog()
        // Clears the system log as well as the app's own DiagnosticData log.
        clearLog()

        // Assigns the field that updateBadgeIcon and login later dereference with !!.
        wellerixPref = WellerixPref(TodoApp.getContext())

        // Clear Notification
        wellerixPref?.setInboxCount(0)
        // Inbox count is set to 0 first, so updateBadgeIcon reads 0 and removes the launcher
        // badge.
        updateBadgeIcon(TodoApp.getContext())
        wellerixPref?.setSyncErrorCount(0)
        wellerixPref?.setFirstStart(false)

        // Clear filters
        wellerixPref!!.setJSONFilter("")
        // Drops the in-memory date filters; the saved JSON filter was emptied on the line before.
        TodoApp.datesFilterBeans.clear()

        // Widget refresh is posted to the UI thread.
        runOnUiThread{
            TodoWidget.refreshLogoutScreen(this@AccountActivity)
        }

        // Restart App
        login(option)
    }

    /**
     * Starts "logcat -c" without waiting for it; an IOException from start is caught so sign-out
     * continues.
     */
    fun clearLog() {
        try {
            ProcessBuilder()
                .command("logcat", "-c")
                .redirectErrorStream(true)
                .start()
        } catch (e: IOException) {
        }
    }

    /**
     * MainActivity is started before the force-logout flag is written and before finishAffinity
     * closes this task.
     */
    private fun login(option : Boolean) {
        this@AccountActivity.startActivity<MainActivity>()
        if (option) {
            wellerixPref!!.setForceLogout(true)
        }
        finishAffinity()
    }



    /**
     * A positive inbox count sets the launcher badge to that number; zero or less removes it.
     */
    private fun updateBadgeIcon(ctx: Context) {
        wellerixPref = WellerixPref(TodoApp.getContext())
        val badgeCount = wellerixPref!!.getInboxCount()

        if (badgeCount > 0)
            ShortcutBadger.applyCount(ctx, (badgeCount).toInt())
        else
            ShortcutBadger.removeCount(ctx)
    }

    /**
     * Offline, the positive button does nothing. Online, the wipe is called before the background
     * sync is requested, both from the click handler.
     */
    private fun handleResetSyncData() {
        alert(R.string.sync_erase, R.string.sync_reset) {
            positiveButton(R.string.sync_perform) {

                if(Utils.haveInternet(TodoApp.getContext())) {
                    WebService.getInstance().wipeAllSyncAndDBData()
                    WebService.getInstance().syncInBackground()
                }
            }
        }.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so any request that returns 33 restarts this screen and
        // reruns showProfile.
        if (resultCode == 33) {
            // Restart this activity
            startActivity(Intent(this, AccountActivity::class.java))
            this.finish()
        }
    }

    /**
     * Nested rather than inner, so it reaches the screen only through the activity field set
     * before execute.
     */
    class DeleteAccountHandler : AsyncTask<Void, Void, Boolean>() {
        var activity: AccountActivity? = null;

        override fun doInBackground(vararg params: Void?): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
            // A missing user ID reads as an empty string, and that empty ID is still passed to
            // deleteAccount.
            val tdoId = prefs.getString("TDOUserId", "")
            return WebService.getInstance().deleteAccount(tdoId)
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // Only an explicit true signs out with the force-logout flag; false or null leaves the
            // user signed in with no message.
            if(result == true) {
                activity?.sign_out(true)
            }
        }
    }
}
