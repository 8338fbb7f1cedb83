/*
 * Shows a screen that asks the user to sign in or sign up before payment, and holds the static
 * logic that decides which screen another activity should open. showWhatsNeeded checks sign-in
 * state, subscription flag and expiration. A signed-in user with an expired date and no active
 * subscription goes to the payment screen. A user who is not signed in is sent here or straight to
 * SignInActivity. Every launch uses REQUEST_CODE_PAYWALL, so a RESULT_OK from SignInActivity is
 * passed back up to the caller. The static exit flag is set by onBackPressed and is consumed by
 * the next showWhatsNeeded call.
 */
package com.wellerix.todopro.ui.signin.pay

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.local.helper.PrefsHelper
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.util.AppRater
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.ui.fonts.InterBoldView
import com.wellerix.todopro.ui.fonts.InterRegularView
import com.wellerix.todopro.ui.signin.SignInActivity
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.Utils
import me.leolin.shortcutbadger.ShortcutBadger
import org.jetbrains.anko.doAsync

/**
 * Check to signin before payment
 */
class PayCheckActivity : BaseActivity() {

    /**
     * Reassigned with a fresh WellerixPref in onCreate, in the dialog handler and in
     * updateBadgeIcon, so each `!!` below follows an assignment made just before it.
     */
    private var wellerixPref: WellerixPref? = null

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wellerixPref = WellerixPref(TodoApp.getContext())

        val context = this@PayCheckActivity
        if (Utils.isTabletDevice(context)) {
            setContentView(R.layout.act_log_sign_up)
        } else {
            setContentView(R.layout.act_log_sign_up)
        }
        // Measures the display height in pixels. For example, at 2280 pixels tall every margin of
        // tv_subt3 is set to zero, while at 1920 the margins from the layout stay.
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        val height = size.y
        if (height >= 2076) {
            val space_h_welcome = getPixelValue(
                    context,
                    resources.getDimensionPixelSize(R.dimen.space_h_welcome))
            // The cast requires tv_subt3's parent to be a RelativeLayout, otherwise it throws
            // ClassCastException. Assigning layoutParams back on the next line makes the view
            // apply the changed margins.
            val tv_subtitle3_params = findViewById<InterRegularView>(R.id.tv_subt3).layoutParams as RelativeLayout.LayoutParams
            tv_subtitle3_params.setMargins(0, 0, 0, 0)
            findViewById<InterRegularView>(R.id.tv_subt3).layoutParams = tv_subtitle3_params
        }
        // Both typefaces are loaded once here and shared by every view styled below.
        // createFromAsset throws if the asset path is missing.
        val face = Typeface.createFromAsset(assets, "fonts/Inter-Bold.ttf")
        val faceMed = Typeface.createFromAsset(assets, "fonts/Inter-Regular.ttf")
        val textSub1 = getString(R.string.label_sign_up_1)
        // The string resource may hold HTML markup, which Html.fromHtml turns into styled text.
        findViewById<InterRegularView>(R.id.tv_subt1).text = Html.fromHtml(textSub1)
        findViewById<InterBoldView>(R.id.tv_title).setTypeface(face, Typeface.BOLD)
        // Turning off includeFontPadding drops the extra space above and below the glyphs, so
        // these labels sit tighter in the layout.
        findViewById<InterBoldView>(R.id.tv_title).includeFontPadding = false
        findViewById<InterRegularView>(R.id.tv_original).includeFontPadding = false
        findViewById<InterRegularView>(R.id.tv_product_system).includeFontPadding = false
        findViewById<Button>(R.id.sign_in).setTypeface(face, Typeface.BOLD)
        findViewById<Button>(R.id.sign_up).setTypeface(face, Typeface.BOLD)

        findViewById<InterRegularView>(R.id.tv_subt3).setTypeface(faceMed, Typeface.NORMAL)

        findViewById<InterRegularView>(R.id.tv_original).setTypeface(faceMed, Typeface.NORMAL)
        // With no unit given, setTextSize takes sp.
        findViewById<InterRegularView>(R.id.tv_original).setTextSize(16f)
        findViewById<InterRegularView>(R.id.tv_product_system).setTypeface(faceMed, Typeface.NORMAL)
        findViewById<InterRegularView>(R.id.tv_product_system).setTextSize(16f)
    }

    /**
     * @param context PayCheckActivity
     * @param dimenId value to convert
     * @return value convert
     */
    fun getPixelValue(context: Context, dimenId: Int): Int {
        // Treats the given number as dp and multiplies it by the display density. For example, 24
        // at density 2.0 gives 48. toInt truncates any fraction.
        val resources = context.resources
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dimenId.toFloat(),
                resources.displayMetrics
        ).toInt()
    }

    /**
     * Call the Dialog to App Rater
     */
    fun callRateDialog() {
        // Passes a threshold of 1 day and 7 launches, plus the title, explanation and the three
        // button string resources, before calling show().
        val ar = AppRater(this)
        ar.setDaysBeforePrompt(1)
        ar.setLaunchesBeforePrompt(7)
        ar.setPhrases(R.string.rate_title, R.string.rate_explanation, R.string.rate_now, R.string.rate_later, R.string.rate_never)
        ar.show()
    }

    /**
     * PayCheck - signIn onClick SignInActivity Start
     *
     * @param v View
     */
    fun signIn(v: View) {
        // v is ignored. Only the button id passed on decides which form SignInActivity opens.
        startSignInSignUp(R.id.sign_in)
    }

    /**
     * PayCheck - signUp onClick SignInActivity Start
     *
     * @param v View
     */
    fun signUp(v: View) {
        startSignInSignUp(R.id.sign_up)
    }

    /**
     * PayCheck - start SignInActivity to signIn or SignUp account
     *
     * @param viewType int
     */
    internal fun startSignInSignUp(viewType: Int) {
        // EXTRA_LOGIN_TYPE carries R.id.sign_in or R.id.sign_up, and the result returns through
        // onActivityResult.
        val intent = Intent(this, SignInActivity::class.java)
        intent.putExtra(Constants.EXTRA_LOGIN_TYPE, viewType)
        startActivityForResult(intent, REQUEST_CODE_PAYWALL)
    }

    private fun moveToBack(myCurrentView: View) {
        val myParent = myCurrentView.parent as ViewGroup
        val myIndex = myParent.indexOfChild(myCurrentView)
        for (i in 0 until myIndex) {
            myParent.bringChildToFront(myParent.getChildAt(i))
        }
    }

    /**
     * requestCode is not checked, so any child returning RESULT_OK finishes this screen with
     * RESULT_OK for its own caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        } else if (resultCode == 151) {
            // For result code 151 this shows a non-cancelable no-internet dialog. Its OK button
            // removes the sync account, wipes sync and database data and clears preferences, each
            // in its own background task. No order is enforced among those tasks, or between them
            // and the badge update that follows on the main thread.
            val builder = AlertDialog.Builder(this)
            builder.setMessage(TodoApp.getContext().getString(R.string.label_nointernet))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok)) { dialog, id ->

                        doAsync {
                            val web = WebService.getInstance()
                            web.removeSyncAccount()
                        }

                        doAsync {
                            val web = WebService.getInstance()
                            web.wipeAllSyncAndDBData()
                        }

                        doAsync {
                            val mPrefs = PrefsHelper.prefs
                            mPrefs.edit().clear().apply()
                        }

                        wellerixPref = WellerixPref(TodoApp.getContext())
                        // Zeroing inboxCount before updateBadgeIcon makes that call remove the
                        // launcher badge.
                        wellerixPref!!.inboxCount = 0
                        val ctx = TodoApp.getContext()
                        updateBadgeIcon(ctx)
                        dialog.cancel()
                    }
            val alert = builder.create()
            alert.show()
        }
    }

    private fun updateBadgeIcon(ctx: Context) {
        // update application icon
        wellerixPref = WellerixPref(TodoApp.getContext())
        // A count above zero is shown on the icon badge, for example 3 shows 3. A count of zero or
        // below removes the badge.
        val inboxCount = wellerixPref!!.inboxCount

        if (inboxCount > 0)
            ShortcutBadger.applyCount(ctx, inboxCount)
        else
            ShortcutBadger.removeCount(ctx)
    }

    override fun onBackPressed() {
        // Finishing without setResult returns RESULT_CANCELED. Because exit is set, the next
        // showWhatsNeeded call finishes its caller instead of reopening this screen.
        exit = true
        finish()
    }

    companion object {

        /**
         * Request Code Paywall
         */
        val REQUEST_CODE_PAYWALL = 34

        /**
         * Process-wide flag shared by onBackPressed and showWhatsNeeded, cleared once it has been
         * consumed.
         */
        var exit = false

        @JvmStatic
        fun showWhatsNeeded(activity: Activity, showPaywall: Boolean = true, option: Int = 0): Boolean {
            if (signedIn()) {
                val suscription = isSuscription()
                val expired = isExpired()
                if (expired && showPaywall) {
                    if (!suscription) {
                        activity.redirectPayment(option)
                    } else {
                        return false
                    }
                } else {
                    return false
                }
            } else {
                // A social login with a stored username but an incomplete profile goes straight to
                // the sign-up form and sets exit, so coming back finishes the caller. Every other
                // case opens PayCheckActivity with the option.
                if (!exit) {
                    val pref = WellerixPref(TodoApp.getContext())
                    val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
                    // The "TDOUsername" value defaults to empty, and a null is turned into an
                    // empty string.
                    val user = prefs.getString("TDOUsername", "") ?: ""
                    if (pref.socialLogin) {
                        if (!user.isEmpty() && !pref.profileComplete) {
                            exit = true
                            val intent = Intent(activity, SignInActivity::class.java)
                            intent.putExtra(Constants.EXTRA_LOGIN_TYPE, R.id.sign_up)
                            activity.startActivityForResult(intent, REQUEST_CODE_PAYWALL)
                        } else {
                            val intent = Intent(activity, PayCheckActivity::class.java)
                            intent.putExtra("option", option)
                            activity.startActivityForResult(intent, REQUEST_CODE_PAYWALL)
                        }
                    } else {
                        val intent = Intent(activity, PayCheckActivity::class.java)
                        intent.putExtra("option", option)
                        activity.startActivityForResult(intent, REQUEST_CODE_PAYWALL)
                    }
                } else {
                    exit = false
                    activity.finish()
                }
            }
            return true
        }

        /**
         *
         * @return if singedIn Before
         */
        internal fun signedIn(): Boolean {
            // configured() is nullable here, and `!!` throws NullPointerException if it returns
            // null.
            return WebService.getInstance().configured()!!
        }

        /**
         *
         * @return Is Suscription
         */
        internal fun isSuscription(): Boolean {
            val pref = WellerixPref(TodoApp.getContext())
            return pref.suscriptionActive
        }

        /**
         *
         * @return if Is Expired
         */
        internal fun isExpired(): Boolean {
            val pref = WellerixPref(TodoApp.getContext())
            // Compares the expiration time in milliseconds with the stored serverDate, not with
            // the device clock. For example, an expiration of 1000 against a serverDate of 2000
            // counts as expired.
            val expire = WebService.getInstance().subscriptionExpiration()
            val expired = if (expire != null) {
                val time = expire.time
                val now = System.currentTimeMillis()
                val serverDate = pref.serverDate
                time < serverDate
            } else {
                // no expiration date counts as expired
                true
            }
            return expired
        }
    }

}
