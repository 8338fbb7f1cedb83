/*
 * Runs the sign-in screen's logic. It checks form input and then does sign-in, sign-up, social
 * sign-in, profile completion and password reset off the main thread, reporting back through
 * SignInMvpView. initView stores the screen mode in imode. signInOrSignUp sends work through
 * signIn or signUp to submit, and submit launches GetTask. GetTask and CompleteProfileAsync call
 * WebService in the background and, on success, show six timed progress stages. Their
 * onPostExecute then saves credentials, runs a blocking sync on a worker thread and finishes the
 * activity with a result code. Failures become LoginErrorEvent posts tagged with imode, or long
 * toasts from showServerError. The WellerixPref socialLogin flag is written by submit and
 * socialAuthentication before GetTask starts, and GetTask reads it to choose the web call and the
 * post-login path.
 */
package com.wellerix.todopro.ui.signin

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.view.Gravity
import android.widget.Toast

import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.remote.TodoConnectionException
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.base.BasePresenter
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.CredentialStore
import com.wellerix.todopro.util.event.LoginErrorEvent

import java.util.regex.Pattern

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Several methods cast mvpView to Activity or Context. The attached view must therefore be an
 * Activity, and those methods must only run while it is attached, or the cast throws.
 */
class SignInPresenter : BasePresenter<SignInMvpView>() {
    /**
     * Set only by initView. submit passes it into GetTask, and every LoginErrorEvent carries it so
     * the receiver can tell which form failed. signInOrSignUp takes its own mode argument and
     * leaves imode unchanged.
     */
    internal var imode: Int = 0
    val EMAIL_ADDRESS_PATTERN =
        Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+")

    /**
     * checkViewAttached runs before imode is changed. A mode that matches none of the branches is
     * still stored but changes nothing on screen.
     */
    fun initView(mode: Int) {
        checkViewAttached()
        imode = mode
        when (mode) {
            R.id.sign_in -> mvpView?.showSignIn()
            R.id.sign_up -> mvpView?.showSignUp()
            // A mode equal to this literal value shows the incomplete-profile state instead of
            // either form.
            2131296865 -> mvpView?.onProfileIncomplete()
        }
    }

    /**
     * Each of these three offline handlers casts mvpView to Activity and shows a matching dialog.
     * Only the dialog title differs; all three use the same no-internet message.
     */
    fun errorLoginOffline(){
        showDialogNoInternet(mvpView as Activity)
    }

    fun errorForgotPasswordOffline(){
        showDialogNoInternetForgotPassword(mvpView as Activity)
    }

    fun errorRegisterOffline(){
        showDialogNoInternetRegister(mvpView as Activity)
    }


    private fun showDialogNoInternetForgotPassword(activity:Activity) {
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(activity.getString(R.string.label_forgotpasswordfailed))
        // With setCancelable(false), back or an outside tap does not dismiss the dialog; only the
        // OK button closes it.
        builder.setMessage(activity.getString(R.string.label_nointernet)).setCancelable(false).setPositiveButton(activity.getString(R.string.ok),
            { dialog, id ->
                dialog.cancel()
            })
        val alert = builder.create()
        alert.show()

    }

    private fun showDialogNoInternetRegister(activity:Activity) {
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(activity.getString(R.string.label_registerfailed))
        builder.setMessage(activity.getString(R.string.label_nointernet)).setCancelable(false).setPositiveButton(activity.getString(R.string.ok),
            { dialog, id ->
                dialog.cancel()
            })
        val alert = builder.create()
        alert.show()
    }



    private fun showDialogNoInternet(activity:Activity) {
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(activity.getString(R.string.label_signedfailed))
        builder.setMessage(activity.getString(R.string.label_nointernet)).setCancelable(false).setPositiveButton(activity.getString(R.string.ok),
            { dialog, id ->
                dialog.cancel()
            })
        val alert = builder.create()
        alert.show()

    }




    fun forgotPassword(email: String) {
        mvpView?.showProgressBar()
        doAsync {
            var success = false
            var errorCode = 0
            var errorMessage = ""

            try {
                 success = WebService.getInstance().sendResetPasswordEmail(email)
            } catch (e: TodoConnectionException) {
                errorCode = e.errorCode
                errorMessage = e.errorMessage
                success = false
            }

            // On success the UI thread hides the progress bar and opens the reset-email
            // confirmation dialog.
            if (success) {
                uiThread {
                    val activity = mvpView as Activity
                    mvpView?.hideProgressBar()
                    if (!success) {
                        showServerError(activity, errorCode, errorMessage)
                    } else {
                        showForgotPassworOK(activity)
                    }
                }
            } else {
                uiThread {
                    val activity = mvpView as Activity
                    // If there is no server message, either because the call returned false or the
                    // exception carried none, the text posted is the "errorCodeWS" string
                    // preference, which defaults to "". Otherwise the exception's message is
                    // posted.
                    if (!success && errorMessage.isEmpty()) {
                        val errorCode =
                            PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
                                .getString("errorCodeWS", "")
                        TodoApp.getBus()
                            .post(LoginErrorEvent(errorCode, imode))
                    } else {
                        TodoApp.getBus()
                            .post(LoginErrorEvent(errorMessage, imode))
                    }
                }
            }
        }
    }


    /**
     * Any mode other than sign_in or sign_up does nothing.
     */
    fun signInOrSignUp(mode: Int, news: Boolean, email: String, password: String, firstName: String, lastName: String) {
        when (mode) {
            R.id.sign_in -> signIn(email, password)
            R.id.sign_up ->signUp(email, password, firstName, lastName, news)
        }
    }

    /**
     * A blank email or password shows the generic showError() without a field-specific message.
     */
    private fun signIn(email: String, password: String) {
        if (isInputValid(email, password)) {
            submit(email, password)
        } else {
            mvpView?.showError()
        }
    }

    /**
     * Both names must be non-blank before the task starts. If one is empty, the first name is
     * checked first, so two empty fields give only the first-name error.
     */
    fun completeProfile(firstName: String, lastName: String) {
        val activity = mvpView as Activity
        if (isInputValid(firstName, lastName)) {
            mvpView?.showSignProgress()
            CompleteProfileAsync(firstName, lastName, activity, mvpView, this).execute()
        } else if (firstName.length == 0) {
            mvpView?.showError(R.string.label_error_firstname_title, R.string.label_error_firstname_body)
        } else if (lastName.length == 0) {
            mvpView?.showError(R.string.label_error_lastname_title, R.string.label_error_lastname_body)
        }
    }

    /**
     * uuid becomes GetTask's email and providerId becomes its firstName, because the social branch
     * of doInBackground calls userAuthSocial(email, firstName). The password slot holds the
     * literal text "null" and imode is passed as 0.
     */
    fun socialAuthentication(uuid: String, providerId: String, email: String, displayName: String){
        val activity = mvpView as Activity
        // Only providerId and uuid are checked for blankness before the social task starts.
        if (isInputValid(providerId, uuid)) {
            // Must be written before execute(), since doInBackground reads this flag to take the
            // social path.
            WellerixPref(TodoApp.getContext()).socialLogin = true
            mvpView?.showSignProgress()
            // The socialLogin flag makes GetTask run the social sign-in
            GetTask(uuid, "null", providerId, "", false, 0, activity, mvpView, this).execute()
        } else {
            mvpView?.showError()
        }
    }

    /**
     * Field errors are reported in a fixed order: first name, last name, email, then password.
     * Only the first empty field is shown.
     */
    private fun signUp(email: String, password: String, firstName: String, lastName: String, receiveNewsletter: Boolean) {
        if (isInputValid(email, password, firstName, lastName)) {
           submit(email, password, firstName, lastName, receiveNewsletter)
        } else if (firstName.length == 0) {
            mvpView?.showError(R.string.label_error_firstname_title, R.string.label_error_firstname_body)
        } else if (lastName.length == 0) {
            mvpView?.showError(R.string.label_error_lastname_title, R.string.label_error_lastname_body)
        } else if (email.length == 0) {
            mvpView?.showError(R.string.label_error_email_title, R.string.label_error_email_body)
        } else if (password.length == 0) {
            mvpView?.showError(R.string.label_error_password_title, R.string.label_error_password_body)
        }


    }

    /**
     * The defaults let sign-in share this path. A blank firstName later makes GetTask call
     * validateCredentials instead of createUser. The email format is checked only when the email
     * is non-empty. For example, signIn with "bob@host" fails the pattern and shows
     * label_signedfailed with error_invalid_credentials2, while sign-up with the same email shows
     * label_registerfailed.
     */
    private fun submit(email: String, password: String, firstName: String = "", lastName: String = "", news: Boolean = false) {
        if (email.isNotEmpty() && !checkEmail(email)){
            if (firstName.isBlank()){
                mvpView?.showError(R.string.label_signedfailed, R.string.error_invalid_credentials2)
            }else{
                mvpView?.showError(R.string.label_registerfailed, R.string.label_error_email_format)
            }
        }else{
            val activity = mvpView as Activity
            val view = mvpView
            // Clearing the flag stops an earlier social attempt from sending this email and
            // password through userAuthSocial.
            WellerixPref(TodoApp.getContext()).socialLogin = false
            view?.showSignProgress()
            GetTask(email, password, firstName, lastName, news,imode,activity,view,this).execute()
        }
    }

    private fun checkEmail(email: String): Boolean{
        val removingInvalidCharacters = email.replace(":", "")
        return EMAIL_ADDRESS_PATTERN.matcher(removingInvalidCharacters).matches()
    }



    /**
     * AsyncTask runs onPreExecute, onProgressUpdate and onPostExecute on the UI thread and
     * doInBackground on a worker thread. The success, errorCode and errorMessage fields carry the
     * background result over to onPostExecute.
     */
    @Suppress("NAME_SHADOWING")
    class GetTask(val email: String,
                  val password: String,
                  val firstName: String = "",
                  val lastName: String = "",
                  val news_:Boolean=false,
                  var imode:Int,
                  val activity: Activity,
                  val mvpView: SignInMvpView?,
                  val signInPresenter: SignInPresenter): AsyncTask<Int, Int, String>() {

        var success = false
        var errorCode = 0
        var errorMessage = ""
        private var wellerixPref: WellerixPref? = null

        /**
         * Turns the stage number from publishProgress into a status label, 0 through 5. Any other
         * value leaves the text unchanged.
         */
        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate()
            if(values[0] == 0){
                mvpView?.showProgress(activity.getString(R.string.label_connecting))
            }
            if(values[0] == 1){
                mvpView?.showProgress(activity.getString(R.string.label_updating_list))
            }
            if(values[0] == 2){
                mvpView?.showProgress(activity.getString(R.string.label_updating_smartlist))
            }
            if(values[0] == 3){
                mvpView?.showProgress(activity.getString(R.string.label_updating_member_text)+"...")
            }
            if(values[0] == 4){
                mvpView?.showProgress(activity.getString(R.string.label_updating_contexts))
            }
            if(values[0] == 5){
                mvpView?.showProgress(activity.getString(R.string.label_updating_tasks))
            }
        }

        override fun onPreExecute() {
            mvpView?.showProgress(true)
            super.onPreExecute()
        }

        /**
         * Social flag set calls userAuthSocial. A blank firstName validates existing credentials.
         * Anything else creates a new user with the newsletter choice. Connection failures are
         * caught into the fields, so this method always returns null.
         */
        override fun doInBackground(vararg params: Int?): String? {

            try {
                // The socialLogin flag set by socialAuthentication selects the social path.
                if(WellerixPref(TodoApp.getContext()).socialLogin){
                    success = WebService.getInstance().userAuthSocial(email, firstName)
                }else {
                    if (firstName.isBlank()) {
                        success = WebService.getInstance().validateCredentials(email, password)
                    } else {
                        success = WebService.getInstance().createUser(email, password, firstName, lastName, news_)
                    }
                }
            }catch (e: TodoConnectionException) {
                errorCode = e.errorCode
                errorMessage = e.errorMessage
                success = false
            }

            // doInBackground is off the main thread, so hiding the sign-in progress is posted to
            // the UI thread. This happens whether or not the call succeeded.
            doAsync {
                uiThread{
                    mvpView?.hideSignProgress()
                }
            }

            // After a successful call it marks first start, enables the sound effect and steps
            // through stages 0 to 5. It sleeps 500 ms after stage 0 and 1000 ms after each later
            // stage, about 5.5 seconds in total.
            if(success) {
                wellerixPref = WellerixPref(TodoApp.getContext())
                if(wellerixPref!!.socialLogin) {
                    if (wellerixPref!!.getProfileComplete()) {
                        wellerixPref!!.setFirstStart(true)
                        wellerixPref!!.checkSoundEffect = true;
                        for (i in 0..5) {
                            try {
                                publishProgress(i)
                                if (i==0){Thread.sleep(500)}else if(i<6){Thread.sleep(1000)}
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        // A social login with an incomplete profile skips the stages and tells the
                        // view to ask for the missing profile data.
                        mvpView?.onProfileIncomplete()
                    }
                }else{
                    wellerixPref!!.setFirstStart(true);
                    wellerixPref!!.checkSoundEffect = true;
                    for (i in 0..5) {
                        try {
                            publishProgress(i)
                            if (i==0){Thread.sleep(500)}else if(i<6){Thread.sleep(1000)}
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return null
        }

        /**
         * On success it saves credentials, syncs and closes. A social login saves the stored
         * "TDOUsername" with an empty password; otherwise the typed email and password are saved.
         * A social login with an incomplete profile does nothing here, so the activity stays open.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if(success){
                if (!success) {
                    signInPresenter.showServerError(activity, errorCode, errorMessage)
                }

                val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())

                    // wellerixPref is non-null here, because doInBackground assigns it whenever
                    // success is true.
                    if (wellerixPref!!.socialLogin){
                        if (wellerixPref!!.getProfileComplete()){
                            // The network check, credential save and syncBlocking run in doAsync,
                            // so the UI thread never waits on the sync. The activity finishes only
                            // after the sync returns.
                            doAsync {
                                when(WebService.getInstance().isNetworkisAvailable()){
                                    true-> {
                                        CredentialStore.with(activity).save(defaultSharedPreferences.getString("TDOUsername", ""), "")
                                        WebService.getInstance().syncBlocking()
                                        uiThread {
                                            mvpView?.hideSignProgress()
                                            activity.setResult(Activity.RESULT_OK)
                                            activity.finish()
                                        }
                                    }else ->{
                                    uiThread {
                                        mvpView?.hideSignProgress()
                                        // With no network the activity finishes with the literal
                                        // result code 151 instead of RESULT_OK, and the sync is
                                        // skipped.
                                        activity.setResult(151)
                                        activity.finish()
                                    }
                                }

                                }
                            }
                        }
                    }else {
                        doAsync {
                            when(WebService.getInstance().isNetworkisAvailable()){
                                true-> {
                                    CredentialStore.with(activity).save(email, password)
                                    WebService.getInstance().syncBlocking()
                                    uiThread {
                                        mvpView?.hideSignProgress()
                                        activity.setResult(Activity.RESULT_OK)
                                        activity.finish()
                                    }
                                }else->{
                                uiThread {
                                    mvpView?.hideSignProgress()
                                    activity.setResult(151)
                                    activity.finish()
                                }
                                }
                            }}
                    }
            }else{
                // On failure with a network, the error goes to the form through the bus, as in
                // forgotPassword. Without a network the activity closes with RESULT_CANCELED.
                mvpView?.hideSignProgress()
                when(WebService.getInstance().isNetworkisAvailable()){
                    true-> {
                        if (!success && errorMessage.isEmpty()) {
                            val errorCode = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).getString("errorCodeWS", "")
                            TodoApp.getBus().post(LoginErrorEvent(errorCode,imode))
                        } else {
                            TodoApp.getBus().post(LoginErrorEvent(errorMessage,imode))
                        }
                    }else->{
                    activity.setResult(Activity.RESULT_CANCELED)
                    activity.finish()
                }
                }
            }

        }
    }

    /**
     * Follows the same stage-and-sync flow as GetTask but calls completeProfile. On success it
     * also stores the first name. On failure it shows a toast through showServerError instead of
     * posting a LoginErrorEvent.
     */
    class CompleteProfileAsync(val firstName:String= "",
                               val lastName:String= "",
                               val activity: Activity,
                               val mvpView: SignInMvpView?,
                               val signInPresenter: SignInPresenter): AsyncTask<Int, Int, String>() { // params, progress, result

        var success = false
        var errorCode = 0
        var errorMessage = ""
        private var wellerixPref: WellerixPref? = null

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate()
            if(values[0] == 0){
                mvpView?.showProgress(activity.getString(R.string.label_connecting))
            }
            if(values[0] == 1){
                mvpView?.showProgress(activity.getString(R.string.label_updating_list))
            }
            if(values[0] == 2){
                mvpView?.showProgress(activity.getString(R.string.label_updating_smartlist))
            }
            if(values[0] == 3){
                mvpView?.showProgress(activity.getString(R.string.label_updating_member_text)+"...")
            }
            if(values[0] == 4){
                mvpView?.showProgress(activity.getString(R.string.label_updating_contexts))
            }
            if(values[0] == 5){
                mvpView?.showProgress(activity.getString(R.string.label_updating_tasks))
            }
        }

        override fun onPreExecute() {
            mvpView?.showProgress(true)
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Int?): String? {

            try {
                success = WebService.getInstance().completeProfile(firstName, lastName)
            }catch (e: TodoConnectionException) {
                errorCode = e.errorCode
                errorMessage = e.errorMessage
                success = false
            }

            doAsync {
                uiThread{
                    mvpView?.hideSignProgress()
                }
            }

            if(success) {
                wellerixPref = WellerixPref(TodoApp.getContext())
                wellerixPref!!.setFirstStart(true)
                wellerixPref!!.checkSoundEffect = true;
                // The first name entered here is saved as the user's name before the progress
                // stages run.
                wellerixPref!!.setUserNameWel(firstName)
                for (i in 0..5) {
                    try {
                        publishProgress(i)
                        if (i==0){Thread.sleep(500)}else if(i<6){Thread.sleep(1000)}
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            if(success){
                if (!success) {
                    signInPresenter.showServerError(activity, errorCode, errorMessage)
                }

                val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())

                // Saves the stored "TDOUsername" with an empty password, since no password exists
                // on this path. Then it syncs and finishes the same way as the social branch of
                // GetTask.
                doAsync {
                    when(WebService.getInstance().isNetworkisAvailable()){
                        true-> {
                            CredentialStore.with(activity).save(defaultSharedPreferences.getString("TDOUsername", ""), "")
                            WebService.getInstance().syncBlocking()
                            uiThread {
                                mvpView?.hideSignProgress()
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            }
                        }else->{
                        uiThread {
                            mvpView?.hideSignProgress()
                            activity.setResult(151)
                            activity.finish()
                        }
                    }
                    }
                }




            } else {
                // Also reached when completeProfile returns false without throwing. In that case
                // errorCode is still 0 and errorMessage is blank, so the code-only formatter is
                // used.
                signInPresenter.showServerError(activity, errorCode, errorMessage)
            }
        }
    }

    /**
     * Returns true only when every argument is non-blank; calling it with no arguments also
     * returns true. For example ("a", "b") gives true, and ("a", " ") gives false because " " is
     * blank.
     */
    private fun isInputValid(vararg input: String): Boolean {
        return input.filter { it.isBlank() }.isEmpty()
    }

    /**
     * Every outcome is a long centered toast. If the code is not the credential error, a blank
     * errorMessage uses the code-only formatter (code 0 with "" gives the code-only text). A
     * non-blank message uses the formatter that takes both code and message.
     */
    @Suppress("NAME_SHADOWING")
    fun showServerError(activity: Activity, errorCode: Int, errorMessage: String) {
        val serverMessage: String
        if (errorCode == 4702) { //This is a wrong credential error, need to show friendlier message.
            serverMessage = activity.getString(R.string.error_invalid_credentials)
            longToast(serverMessage)
        } else {
            if (errorMessage.isBlank()) {
                serverMessage = String.format(activity.getString(R.string.error_error_authenticating_formatter), errorCode)
            } else {
                serverMessage = String.format(activity.getString(R.string.error_error_authenticating_formatter_with_message), errorCode, errorMessage)
            }
            longToast(serverMessage)
        }
    }

    /**
     * Shown only after a successful password-reset request. setCancelable(false) means it closes
     * only through OK.
     */
    internal fun showForgotPassworOK(activity: Activity) { // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.label_reset_email))
        builder.setMessage(activity.getString(R.string.label_check_email_reset)).setCancelable(false).setPositiveButton(activity.getString(R.string.ok),
            { dialog, id ->
                dialog.cancel()
            })
        val alert = builder.create()
        alert.show()
    }

    private fun signIn(email: String, firstName: String, lastName: String, news: Boolean, password: String) {
        if (firstName.isBlank()) {
            WebService.getInstance().validateCredentials(email, password)
        } else {
            WebService.getInstance().createUser(email, password, firstName, lastName, news)
        }
        CredentialStore.with(TodoApp.getContext()).save(email, password)
    }

    /**
     * Casts mvpView to Context, so it needs an attached view. The toast uses LENGTH_LONG and is
     * centered with zero offsets.
     */
    private fun longToast(message: String) {
        val toast = Toast.makeText(mvpView as Context, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

}
