/*
 * Runs a sign-in and sign-up screen for email and password accounts and for Facebook, Google and
 * Apple sign-in, acting as the view that SignInPresenter drives through the SignInMvpView
 * callbacks. The field mode holds R.id.sign_in or R.id.sign_up. It is read from the launching
 * intent, changed when the header labels are tapped, and passed to the presenter both in initView
 * and with every form submission. Each social path authenticates with Firebase first, then hands a
 * token and a provider id to mPresenter.socialAuthentication. Login failures also arrive as
 * LoginErrorEvent posts on the app bus, so the activity registers on that bus in onCreate and
 * onRestart and unregisters in onStop. While a request runs, noTouch blocks mode switching until
 * the error dialog from that event is dismissed.
 */
package com.wellerix.todopro.ui.signin

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.remote.TodoConnectionException
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.ui.settings.ToggleSwitch
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.Constants
import com.wellerix.todopro.util.CredentialStore
import com.wellerix.todopro.util.Utils
import com.wellerix.todopro.util.event.LoginErrorEvent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.auth.OAuthCredential
import com.kaopiz.kprogresshud.KProgressHUD
import com.squareup.otto.Subscribe
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CharsetDecoder
import java.nio.charset.CodingErrorAction
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import java.util.regex.Pattern
import org.jetbrains.anko.longToast
import org.jetbrains.anko.onClick

class SignInActivity : BaseActivity(), SignInMvpView, View.OnClickListener {
    /**
     * Preferences wrapper assigned in onCreate. It is read with !! in onCreate and showProgress,
     * so those paths rely on onCreate having run first.
     */
    private var wellerixPref: WellerixPref? = null

    /**
     * Progress HUD assigned only by showSignProgress. As a lateinit it must be set there before
     * hideSignProgress touches it.
     */
    lateinit var hub: KProgressHUD
    /**
     * Tracks only what dismissKeyboard and showKeyboard last did, not the real state of the soft
     * keyboard.
     */
    private var mKeyboardStatus: Boolean = false
    /**
     * Either R.id.sign_in or R.id.sign_up. It decides which header is shown, the submit button
     * text, whether the disclosure dialog appears, and which offline error the presenter reports.
     */
    var mode: Int = 0
    /**
     * Set true when showProgress(true, ...) starts a request and cleared when the LoginErrorEvent
     * dialog is acknowledged. While it is true, the four header labels do not switch mode.
     */
    var noTouch = false
    /**
     * Filled on the main thread just before firebaseAuthWithGoogle runs. That method's success
     * callback then sends this value to the presenter, so the assignment must happen first.
     */
    var googleAccessToken = ""
    private val mPresenter = SignInPresenter()
    /**
     * Kept in step with mode: true whenever the sign-in layout is applied, false for sign-up.
     */
    var loginState = true
    private lateinit var auth: FirebaseAuth
    /**
     * Created in onCreate. onActivityResult forwards Facebook results to it, which in turn
     * triggers the callback registered in onCreate.
     */
    private lateinit var callbackManager: CallbackManager
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Code 4702 always gets the fixed invalid-credentials text. Any other code shows errMessage,
     * or a formatted fallback when errMessage is blank or only whitespace.
     */
    override fun showError(code: Int, errMessage: String) {
        if (code == 4702) {
            val errorMessage = getString(R.string.error_invalid_credentials)
            longToast(errorMessage)
        } else {
            if (errMessage.isBlank()) {
                val errorMessage = getString(R.string.error_error_authenticating_formatter)
                // The code is substituted into the formatter string, so a blank message with code
                // 500 shows that string with 500 filled in.
                val text = String.format(errorMessage, code)
                longToast(text)
            } else {
                longToast(errMessage)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sign_in2)


        /**
         * Getting SHA key Hash
         */
        try {
            // Logs a Base64 SHA digest of each signing certificate of the package. A missing
            // package or digest algorithm is caught and ignored, so onCreate carries on either
            // way.
            val info = packageManager.getPackageInfo(
                "com.wellerix.todopro",
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.e("YourKeyHash>>", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {

        } catch (e: NoSuchAlgorithmException) {

        }

        /**Initialize Google sign in*/
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // The ID token is requested because firebaseAuthWithGoogle builds its Firebase credential
        // from acct.idToken, and the email scope lets the account be identified.
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        auth = FirebaseAuth.getInstance()

        callbackManager = CallbackManager.Factory.create()
        // Facebook login results reach this callback through callbackManager. Only success
        // continues, into handleFacebookAccessToken; cancel and error are just logged.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                handleFacebookAccessToken(result.accessToken)
            }

            override fun onCancel() {
                Log.e(TAG, "Facebook login cancelled")
            }

            override fun onError(error: FacebookException) {
                Log.e(TAG, "Facebook login failed", error)
            }
        })

        wellerixPref = WellerixPref(TodoApp.getContext())

        // Subscribes hideLoading to LoginErrorEvent. onStop undoes this and onRestart repeats it.
        TodoApp.getBus().register(this)

        // These four views route to onClick. The other clickable views use inline handlers below.
        findViewById<LinearLayout>(R.id.facebook_signIn).setOnClickListener(this);
        findViewById<LinearLayout>(R.id.google_signIn).setOnClickListener(this);
        findViewById<Button>(R.id.btn_continue).setOnClickListener(this);
        findViewById<LinearLayout>(R.id.apple_signIn).setOnClickListener(this);

        // Defaults to sign-in when the launching intent carries no login-type extra.
        mode = intent.getIntExtra(Constants.EXTRA_LOGIN_TYPE, R.id.sign_in)
        val typeface = Typeface.createFromAsset(assets, "fonts/Inter-Bold.ttf")
        val typeface2 = Typeface.createFromAsset(assets, "fonts/Inter-Regular.ttf")

        findViewById<TextView>(R.id.facebook_text).setTypeface(typeface, Typeface.BOLD);
        findViewById<TextView>(R.id.google_text).setTypeface(typeface, Typeface.BOLD);
        findViewById<TextView>(R.id.apple_text).setTypeface(typeface, Typeface.BOLD);

        // Sign-in gets the sign-in header; sign-up (every other mode) the registration header.
        if (mode == R.id.sign_in) {


            findViewById<RelativeLayout>(R.id.ll_header).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ll_header_reg).visibility = View.GONE
            loginState = true
            findViewById<Button>(R.id.submit2).setText(R.string.sign_in_caps)
            findViewById<Button>(R.id.submit2).setTypeface(typeface, Typeface.BOLD);
            val signLabel = SpannableString(getString(R.string.label_sign_up))
            signLabel.setSpan(UnderlineSpan(), 0, signLabel.length, 0)
            findViewById<TextView>(R.id.label_sign_up_text).visibility = View.GONE

            findViewById<EditText>(R.id.email).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {}
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    checkEmail(findViewById<EditText>(R.id.email).text.toString())
                }
            })

        } else {
            findViewById<RelativeLayout>(R.id.ll_header_reg).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ll_header).visibility = View.GONE
            loginState = false
            findViewById<Button>(R.id.submit2).setTypeface(typeface, Typeface.BOLD);
            findViewById<Button>(R.id.submit2).setText(R.string.label_get_started)
            // The terms-and-privacy string is parsed as HTML, so markup inside the resource is
            // rendered rather than shown as text.
            val termsAndPrivacy = getString(R.string.label_sign_up_text)
            findViewById<TextView>(R.id.label_sign_up_text).text =
                Html.fromHtml(termsAndPrivacy)
            val signLabel = SpannableString(getString(R.string.label_log_in))
            signLabel.setSpan(UnderlineSpan(), 0, signLabel.length, 0)


            findViewById<TextView>(R.id.label_signin1_1).setTypeface(typeface2, Typeface.NORMAL)
            findViewById<TextView>(R.id.label_signin1_1).setTextSize(16f)
            findViewById<TextView>(R.id.label_signin1_1).text = signLabel

            findViewById<TextView>(R.id.label_register1_1).setTextSize(26f)
            // The label is lowercased with the default locale before Utils.capitalize, so the
            // result depends on the device locale.
            val text =
                Utils.capitalize(getString(R.string.label_sign_up).lowercase(Locale.getDefault()))
            findViewById<TextView>(R.id.label_register1_1).text = text

            // In sign-up mode, the forgot-password label is recoloured black whenever the typed
            // email does not match EMAIL_ADDRESS_PATTERN.
            findViewById<EditText>(R.id.email).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {}
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (!checkEmail(findViewById<EditText>(R.id.email).text.toString())) {
                        findViewById<TextView>(R.id.label_forgot_password)
                            .setTextColor(resources.getColor(R.color.black))
                    }
                }
            })
        }

        // Runs after the header setup above. The presenter can then call back into showSignIn or
        // showSignUp with the activity already attached.
        mPresenter.attachView(this)
        mPresenter.initView(mode)

        // Does nothing on the network when offline; the presenter reports the offline error
        // matching the current mode instead.
        findViewById<Button>(R.id.submit2).onClick {
            if (Utils.haveInternet(TodoApp.getContext())) {
                if (mode == R.id.sign_up) {
                    // In sign-up mode, submit runs only from the Agree button. Disagree or
                    // cancelling the dialog sends nothing.
                    val alertDialogBuilder = AlertDialog.Builder(this@SignInActivity)
                    alertDialogBuilder.setTitle("Disclosure")

                    // Setting Dialog Message
                    alertDialogBuilder
                        .setMessage("Todo Cloud Collects your data and stores on server for backup and security.")
                        .setCancelable(true)
                        .setPositiveButton(
                            "Agree"
                        ) { dialog, _ ->
                            submit()
                            dialog.cancel()
                        }
                        .setNegativeButton(
                            "Disagree"
                        ) { dialog, _ -> dialog.cancel() }

                    // Showing Alert Message
                    val alertDialog: AlertDialog = alertDialogBuilder.create()
                    // A dialog's buttons can only be fetched once it is showing, so the Disagree
                    // colour is applied in the show listener.
                    alertDialog.setOnShowListener {
                        (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE))
                            .setTextColor(Color.RED)
                    }
                    alertDialog.show()
                } else {
                    submit()
                }

            } else {
                if (mode == R.id.sign_in) {
                    mPresenter.errorLoginOffline()
                } else {
                    mPresenter.errorRegisterOffline()
                }
            }
        }

        findViewById<TextView>(R.id.label_sign_up_text).onClick {
            openPrivacyPage()
        }

        findViewById<ImageButton>(R.id.backButton).onClick {

            onBackPressed()
        }

        findViewById<TextView>(R.id.label_forgot_password).onClick {

            alertboxDialogue()
        }

        // label_signin1, label_signin1_1 and label_register1 switch mode through changeRegister,
        // while label_register1_1 uses changeRegisterHeader2.
        findViewById<TextView>(R.id.label_signin1).onClick {

            if (noTouch != true) {
                changeRegister(R.id.sign_in)
            }
        }
        findViewById<TextView>(R.id.label_signin1_1).onClick {

            if (noTouch != true) {
                changeRegister(R.id.sign_in)
            }
        }

        findViewById<TextView>(R.id.label_register1).onClick {

            if (noTouch != true) {
                changeRegister(R.id.sign_up)
            }
        }
        findViewById<TextView>(R.id.label_register1_1).onClick {

            if (noTouch != true) {
                changeRegisterHeader2(R.id.sign_up)
            }
        }

        // Saved credentials are read on every create but used only after a forced logout.
        val credentialStore = CredentialStore.with(TodoApp.getContext())
        val credentials: CredentialStore.Credentials
        credentials = credentialStore.get()
        wellerixPref = WellerixPref(TodoApp.getContext())

        /*fill up the fields after a forced logout*/
        if (wellerixPref!!.forceLogout) {
            // Filled after the presenter's initView, because showSignIn and showSignUp clear the
            // email and password fields.
            findViewById<EditText>(R.id.email).setText(credentials.email)
            findViewById<EditText>(R.id.password).setText(credentials.password)
            // Clearing the flag makes the refill happen once per forced logout.
            wellerixPref!!.forceLogout = false
        }

    }

    /**
     * Opens the privacy policy page in whatever app handles ACTION_VIEW for that URL.
     */
    fun openPrivacyPage() {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/privacy-policy/"))
        startActivity(browserIntent)
    }

    /**
     * Does nothing for an address that fails checkEmail. A valid address goes to the presenter
     * when online, otherwise the presenter reports the offline forgot-password error.
     */
    fun forgotPassword(emailAddress: String) {

        if (checkEmail(emailAddress)) {
            if (Utils.haveInternet(TodoApp.getContext())) {
                mPresenter.forgotPassword(emailAddress)
            } else {
                mPresenter.errorForgotPasswordOffline()
            }
        }
    }

    /**
     * Shows the forgot-password dialog. It stays open until a valid address is entered or Cancel
     * is tapped, because OK with bad input only sets an error on the field.
     */
    fun alertboxDialogue() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.forgot_password_alert_dialogue, null)
        val builder = AlertDialog.Builder(this).setView(dialogView)
        val mAlertDialog = builder.show()

        dialogView.findViewById<Button>(R.id.dialogOkBtn).setOnClickListener {
            val email = dialogView.findViewById<EditText>(R.id.dialogEmailEt).text.toString()
            if (checkEmail(email)) {
                mAlertDialog.dismiss()
                forgotPassword(email)
            } else if (email == "") {
                dialogView.findViewById<EditText>(R.id.dialogEmailEt)
                    ?.error = resources.getString(R.string.label_error_email_body)
            } else {
                dialogView.findViewById<EditText>(R.id.dialogEmailEt)
                    ?.error = resources.getString(R.string.error_invalid_email)
            }

        }
        dialogView.findViewById<Button>(R.id.dialogCancelBtn).setOnClickListener {
            mAlertDialog.dismiss()
        }
    }

    private val EMAIL_ADDRESS_PATTERN: Pattern = Pattern.compile(
        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                "\\@" +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                "(" +
                "\\." +
                "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                ")+"
    )

    /**
     * Exposes the same compiled pattern that checkEmail uses.
     */
    fun getEMAIL_ADDRESS_PATTERN() : Pattern
    {
        return EMAIL_ADDRESS_PATTERN
    }

    /**
     * Uses matches(), so the whole string must fit the pattern. Surrounding spaces therefore make
     * an address fail.
     */
    private fun checkEmail(email: String?): Boolean {

        return EMAIL_ADDRESS_PATTERN.matcher(email).matches()

    }

    /**
     * Switches between the sign-in and sign-up layouts, restyling the label_register1_1 and
     * label_signin1_1 pair. The tapped-into mode label becomes 26sp plain text and the other
     * becomes an underlined 16sp link.
     */
    fun changeRegisterHeader2(imode: Int){
        val typeface = Typeface.createFromAsset(assets, "fonts/Inter-Regular.ttf")
        if (imode == R.id.sign_in) {
            findViewById<RelativeLayout>(R.id.ll_header_reg).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_header).visibility = View.VISIBLE
            loginState = true
            findViewById<Button>(R.id.submit2).setText(R.string.sign_in_caps)
            val signLabel = SpannableString(getString(R.string.label_sign_up))
            signLabel.setSpan(UnderlineSpan(), 0, signLabel.length, 0)
            mode = R.id.sign_in
            findViewById<TextView>(R.id.label_sign_up_text).visibility = View.GONE
            findViewById<Button>(R.id.submit2).isEnabled = true


            findViewById<TextView>(R.id.label_register1_1).setTextSize(16f)
            findViewById<TextView>(R.id.label_register1_1).text = signLabel
            findViewById<TextView>(R.id.label_signin1_1).setTextSize(26f)
            val text =
                Utils.capitalize(getString(R.string.label_log_in).lowercase(Locale.getDefault()))
            findViewById<TextView>(R.id.label_signin1_1).text = text

        } else {
            findViewById<RelativeLayout>(R.id.ll_header_reg).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ll_header).visibility = View.GONE
            mode = R.id.sign_up
            loginState = false
            findViewById<Button>(R.id.submit2).setText(R.string.label_get_started)
            findViewById<TextView>(R.id.label_sign_up_text).visibility = View.VISIBLE
            val termsAndPrivacy = getString(R.string.label_sign_up_text)
            findViewById<TextView>(R.id.label_sign_up_text).text =
                Html.fromHtml(termsAndPrivacy)
            findViewById<TextView>(R.id.label_register1_1).setTextSize(26f)
            val text =
                Utils.capitalize(getString(R.string.label_sign_up).lowercase(Locale.getDefault()))
            findViewById<TextView>(R.id.label_register1_1).text = text
            findViewById<TextView>(R.id.label_signin1_1).setTextSize(16f)
            val signLabel = SpannableString(getString(R.string.label_log_in))
            signLabel.setSpan(UnderlineSpan(), 0, signLabel.length, 0)
            findViewById<TextView>(R.id.label_signin1_1).text = signLabel
            findViewById<Button>(R.id.submit2).isEnabled = true

        }
        // Re-attaching and re-initialising the presenter lets it apply its own layout for the new
        // mode, after the header has been updated here.
        mPresenter.attachView(this)
        mPresenter.initView(mode)
    }

    /**
     * Does the same mode switch as changeRegisterHeader2. In the sign-in branch it restyles
     * label_register1 instead, with Inter Regular and an underlined sign-up link.
     */
    fun changeRegister(imode: Int) {

        val typeface = Typeface.createFromAsset(assets, "fonts/Inter-Regular.ttf")
        if (imode == R.id.sign_in) {
            findViewById<RelativeLayout>(R.id.ll_header_reg).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_header).visibility = View.VISIBLE
            loginState = true
            findViewById<Button>(R.id.submit2).setText(R.string.sign_in_caps)
            val signLabel = SpannableString(getString(R.string.label_sign_up))
            signLabel.setSpan(UnderlineSpan(), 0, signLabel.length, 0)
            mode = R.id.sign_in
            findViewById<TextView>(R.id.label_sign_up_text).visibility = View.GONE
            findViewById<Button>(R.id.submit2).isEnabled = true

            findViewById<TextView>(R.id.label_register1).setTypeface(typeface, Typeface.NORMAL)
            findViewById<TextView>(R.id.label_register1).setTextSize(16f)
            findViewById<TextView>(R.id.label_register1).text = signLabel

        } else {
            findViewById<RelativeLayout>(R.id.ll_header_reg).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ll_header).visibility = View.GONE
            mode = R.id.sign_up
            loginState = false
            findViewById<Button>(R.id.submit2).setText(R.string.label_get_started)
            findViewById<TextView>(R.id.label_sign_up_text).visibility = View.VISIBLE
            val termsAndPrivacy = getString(R.string.label_sign_up_text)
            findViewById<TextView>(R.id.label_sign_up_text).text =
                Html.fromHtml(termsAndPrivacy)
            findViewById<TextView>(R.id.label_register1_1).setTextSize(26f)
            val text =
                Utils.capitalize(getString(R.string.label_sign_up).lowercase(Locale.getDefault()))
            findViewById<TextView>(R.id.label_register1_1).text = text

            findViewById<TextView>(R.id.label_signin1_1).setTextSize(16f)
            val signLabel = SpannableString(getString(R.string.label_log_in))
            signLabel.setSpan(UnderlineSpan(), 0, signLabel.length, 0)
            findViewById<TextView>(R.id.label_signin1_1).text = signLabel
            findViewById<Button>(R.id.submit2).isEnabled = true

        }
        mPresenter.attachView(this)
        mPresenter.initView(mode)
    }

    /**
     * Bus handler for failed logins or registrations. It restores the form hidden by
     * showProgress(loginMessage) and explains the failure in a dialog.
     */
    @Subscribe
    fun hideLoading(event: LoginErrorEvent) {
        val titulo: String

        // errorTitle carries a mode id. Only R.id.sign_in gets the sign-in form back; any other
        // value restores the registration fields, including first and last name.
        if (event.errorTitle == R.id.sign_in) {
            titulo = getString(R.string.label_signedfailed)
            findViewById<LinearLayout>(R.id.newsContainer).visibility = View.VISIBLE
            findViewById<EditText>(R.id.email).visibility = View.VISIBLE
            findViewById<EditText>(R.id.password).visibility = View.VISIBLE
            findViewById<TextView>(R.id.label_forgot_password).visibility = View.VISIBLE
            findViewById<Button>(R.id.submit2).visibility = View.VISIBLE

            findViewById<TextView>(R.id.label_status).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE
            findViewById<ProgressBar>(R.id.indeterminateBar).visibility = View.GONE
        } else {
            titulo = getString(R.string.label_registerfailed)
            findViewById<LinearLayout>(R.id.newsContainer).visibility = View.VISIBLE
            findViewById<EditText>(R.id.firstName).visibility = View.VISIBLE
            findViewById<EditText>(R.id.lastName).visibility = View.VISIBLE
            findViewById<EditText>(R.id.email).visibility = View.VISIBLE
            findViewById<EditText>(R.id.password).visibility = View.VISIBLE
            findViewById<Button>(R.id.submit2).visibility = View.VISIBLE

            findViewById<TextView>(R.id.label_status).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE
            findViewById<ProgressBar>(R.id.indeterminateBar).visibility = View.GONE
        }

        // The dialog cannot be cancelled, so only OK can re-enable submit2 and clear noTouch.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(titulo)
        builder.setMessage(event.mensajeError)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok))
            { dialog, _ ->
                dialog.cancel()
                findViewById<Button>(R.id.submit2).isEnabled = true
                noTouch = false
            }
        builder.create().show()
        // The floating submit button is re-enabled at once, while submit2 waits for OK.
        findViewById<FloatingActionButton>(R.id.submit).isEnabled = true

    }

    /**
     * Detaches the presenter so it holds no reference to the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onRestart() {
        super.onRestart()
        TodoApp.getBus().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Registration happens in onCreate and again in onRestart after each stop. Otto throws
        // IllegalArgumentException when unregistering an object that is not registered, which the
        // catch absorbs.
        try {
            TodoApp.getBus().unregister(this)
        } catch (ex: IllegalArgumentException) {
            // not registered
        }
    }

    /**
     * Sends the form in the current mode. Every field is trimmed, and the name fields are sent
     * even in sign-in mode, where showSignIn has hidden and emptied them.
     */
    fun submit() {
        if (isKeyboardActive) {
            dismissKeyboard()
        }

        mPresenter.signInOrSignUp(
            mode,
            findViewById<ToggleSwitch>(R.id.newsletter).isChecked,
            findViewById<EditText>(R.id.email).text.toString().trim(),
            findViewById<EditText>(R.id.password).text.toString().trim(),
            findViewById<EditText>(R.id.firstName).text.toString().trim(),
            findViewById<EditText>(R.id.lastName).text.toString().trim()
        )
    }

    /**
     * Sign-in layout: name fields are hidden and emptied, and all four text fields are cleared.
     * Focus moves to email and forgot-password becomes visible.
     */
    override fun showSignIn() {
        findViewById<EditText>(R.id.firstName).visibility = View.GONE
        findViewById<EditText>(R.id.lastName).visibility = View.GONE

        findViewById<EditText>(R.id.firstName).setText("")
        findViewById<EditText>(R.id.lastName).setText("")
        findViewById<EditText>(R.id.email).setText("")
        findViewById<EditText>(R.id.password).setText("")
        findViewById<LinearLayout>(R.id.newsContainer).visibility = View.GONE

        findViewById<EditText>(R.id.email).requestFocus()

        findViewById<TextView>(R.id.label_forgot_password).visibility = View.VISIBLE

        val typeface = Typeface.createFromAsset(assets, "fonts/Inter-Regular.ttf")
        findViewById<EditText>(R.id.email).setTypeface(typeface, Typeface.BOLD)
        findViewById<EditText>(R.id.email).setTextSize(16f)
        findViewById<EditText>(R.id.password).setTypeface(typeface, Typeface.BOLD)
        findViewById<EditText>(R.id.password).setTextSize(16f)
    }

    /**
     * Sign-up layout: name fields and the newsletter row are shown. Email and password are
     * cleared, but first and last name keep their text.
     */
    override fun showSignUp() {
        findViewById<EditText>(R.id.firstName).visibility = View.VISIBLE
        findViewById<EditText>(R.id.lastName).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.newsContainer).visibility = View.VISIBLE

        findViewById<EditText>(R.id.email).setText("")
        findViewById<EditText>(R.id.password).setText("")
        findViewById<EditText>(R.id.firstName).requestFocus()
        findViewById<TextView>(R.id.label_forgot_password).visibility = View.GONE

        val typeface = Typeface.createFromAsset(assets, "fonts/Inter-Regular.ttf")
        findViewById<EditText>(R.id.email).setTypeface(typeface, Typeface.BOLD)
        findViewById<EditText>(R.id.email).setTextSize(16f)
        findViewById<EditText>(R.id.password).setTypeface(typeface, Typeface.BOLD)
        findViewById<EditText>(R.id.password).setTextSize(16f)
        findViewById<EditText>(R.id.firstName).setTypeface(typeface, Typeface.BOLD)
        findViewById<EditText>(R.id.firstName).setTextSize(16f)
        findViewById<EditText>(R.id.lastName).setTypeface(typeface, Typeface.BOLD)
        findViewById<EditText>(R.id.lastName).setTextSize(16f)
    }

    /**
     * Any view in the window supplies the token needed to hide the keyboard; firstName is used
     * even while it is hidden.
     */
    fun dismissKeyboard() {
        val imm: InputMethodManager = (this
            .getSystemService(INPUT_METHOD_SERVICE)) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.firstName).getWindowToken(), 0)
        mKeyboardStatus = false
    }

    /**
     * Forces the keyboard to show and records it in mKeyboardStatus.
     */
    fun showKeyboard() {
        val imm: InputMethodManager = (this.getSystemService(INPUT_METHOD_SERVICE)) as InputMethodManager

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        mKeyboardStatus = true
    }

    /**
     * Reflects only mKeyboardStatus, so it is true only after showKeyboard and before the next
     * dismissKeyboard.
     */
    private val isKeyboardActive: Boolean
        get() = mKeyboardStatus

    /**
     * Replaces the whole form with a status line showing loginMessage. Inputs, social buttons,
     * forgot-password, the profile-incomplete panel and submit2 are all hidden until hideLoading
     * restores them.
     */
    override fun showProgress(loginMessage: String) {
        findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
        findViewById<TextView>(R.id.label_status).visibility = View.VISIBLE
        findViewById<TextView>(R.id.label_status).text = loginMessage
        if (mode == R.id.sign_in) {
            findViewById<RelativeLayout>(R.id.ll_header).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ll_header_reg).visibility = View.GONE
            // A sign-in attempt marks the stored session as not a registration.
            wellerixPref!!.isRegister = false
        } else if (mode == R.id.sign_up) {
            // For email sign-up, the typed first name is saved as the user name. Social logins
            // leave the stored name alone.
            if (!wellerixPref!!.socialLogin) {
                val name = findViewById<EditText>(R.id.firstName).text.toString()
                wellerixPref!!.userNameWel = name
            }
            findViewById<RelativeLayout>(R.id.ll_header).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_header_reg).visibility = View.VISIBLE
            findViewById<TextView>(R.id.label_sign_up_text).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.newsContainer).visibility = View.GONE
        findViewById<EditText>(R.id.firstName).visibility = View.GONE
        findViewById<EditText>(R.id.lastName).visibility = View.GONE
        findViewById<EditText>(R.id.email).visibility = View.GONE
        findViewById<LinearLayout>(R.id.facebook_signIn).visibility = View.GONE

        findViewById<LinearLayout>(R.id.google_signIn).visibility = View.GONE
        findViewById<LinearLayout>(R.id.apple_signIn).visibility = View.GONE

        findViewById<EditText>(R.id.password).visibility = View.GONE
        findViewById<TextView>(R.id.label_forgot_password).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_profile_incomplete).visibility = View.GONE
        findViewById<Button>(R.id.submit2).visibility = View.GONE
    }

    /**
     * With visible true, it shows the spinner, locks mode switching and disables the floating
     * submit button. With visible false, it re-enables that button and shows an error toast.
     */
    override fun showProgress(visible: Boolean, error: Throwable?) {
        // The keyboard is dismissed in either case.
        if (!isKeyboardActive) {
            dismissKeyboard()
        } else {
            dismissKeyboard()
        }
        if (visible) {
            findViewById<ProgressBar>(R.id.indeterminateBar).visibility = View.VISIBLE
            noTouch = true
            findViewById<FloatingActionButton>(R.id.submit).isEnabled = false
        } else {
            findViewById<FloatingActionButton>(R.id.submit).isEnabled = true
            val errorMessage: String? = if (error is TodoConnectionException) error.errorMessage else null


            // A message containing "userid" is replaced by the generic network error; other
            // messages are shown as they are.
            if (errorMessage != null && !errorMessage.toString().contains("userid")) {
                longToast(errorMessage)
            } else {
                longToast(R.string.error_network)
            }
        }
    }

    /**
     * Returns RESULT_FIRST_USER to the launching activity and closes the screen.
     */
    override fun showSuccess() {
        setResult(RESULT_FIRST_USER)
        finish()
    }

    /**
     * Reports empty fields. Both submit buttons are re-enabled immediately and again when OK is
     * tapped.
     */
    override fun showError() {
        findViewById<FloatingActionButton>(R.id.submit).isEnabled = true
        findViewById<Button>(R.id.submit2).isEnabled = true

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.label_signedfailed)

        builder.setMessage(R.string.error_field_empty)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok))
            { dialog, _ ->
                findViewById<FloatingActionButton>(R.id.submit).isEnabled = true
                findViewById<Button>(R.id.submit2).isEnabled = true
                dialog.cancel()
            }
        builder.create().show()
    }

    /**
     * Both arguments are string resource ids. The buttons are re-enabled only once the user taps
     * OK.
     */
    override fun showError(messageTitle: Int, message: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(messageTitle)
        builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                findViewById<FloatingActionButton>(R.id.submit).isEnabled = true
                findViewById<Button>(R.id.submit2).isEnabled = true
                dialog.cancel()
            }
        builder.create().show()
    }

    /**
     * Each call creates and shows a new HUD and replaces hub, so only the latest HUD is dismissed
     * by hideSignProgress.
     */
    override fun showSignProgress() {
        hub = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    /**
     * Dismisses the HUD most recently created by showSignProgress; hub has to have been assigned
     * there first.
     */
    override fun hideSignProgress() {
        if (hub != null) {
            hub.dismiss()
        }
    }

    /**
     * Posts to the UI thread, so the presenter can call it from any thread. It swaps the main
     * panel for the profile-completion panel.
     */
    override fun onProfileIncomplete() {
        runOnUiThread {
            findViewById<LinearLayout>(R.id.ll_profile_incomplete).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_main).visibility = View.GONE
        }
    }

    /**
     * btn_continue and the Apple, Google and Facebook sign-in buttons have actions here; `p0!!`
     * assumes a clicked view is always passed.
     */
    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.btn_continue -> {
                completeProfile()
            }
            R.id.apple_signIn -> {
                appleLogin()
            }
            R.id.google_signIn -> {
                signIn()

            }
            R.id.facebook_signIn -> {
                LoginManager.getInstance().logInWithReadPermissions(this, listOf(EMAIL))
            }
        }
    }

    /**
     * Runs the Apple sign-in flow through Firebase, asking for email and name. On success the
     * provider's ID token and the user's email go to the presenter; failure is only logged.
     */
    private fun appleLogin() {
        val provider = OAuthProvider.newBuilder("apple.com")
        provider.setScopes(mutableListOf("email", "name"))

        auth
            .startActivityForSignInWithProvider(/* activity= */ this, provider.build())

            .addOnSuccessListener { authResult ->
                // Sign-in successful!
                Log.d(TAG, "activitySignIn:onSuccess:" + authResult.getUser())
                val user = authResult.getUser()
                val credential = authResult.getCredential()
                // Requires the returned credential to be an OAuthCredential; null or any other class
                // makes this cast throw inside the listener.
                val oauthCredential = credential as OAuthCredential
                val idToken = oauthCredential.idToken

                // The ID token goes through toString, so a null token arrives as the text "null".
                // user!! requires Firebase to return a user.
                mPresenter.socialAuthentication(
                    idToken.toString(),
                    "apple.com",
                    user!!.email.toString(),
                    ""
                )
            }
            .addOnFailureListener { e -> Log.w(TAG, "activitySignIn:onFailure", e) }

    }

    private fun firebaseLoginForApple(credentialToken: String) {
        val ran = generateNonce(32)
        val nonce = sha256(ran)
        val credential: AuthCredential = OAuthProvider.getCredential(
            /* providerId= */ "apple.com",
            /* idToken= */ credentialToken,
            /* rawNonce= */ nonce
        )

        auth.signInWithCredential(credential)
            .addOnCompleteListener(
                this
            ) { task ->

                if (task.isSuccessful()) {
                    Log.e("appleLogin", task.toString())
                }
            }
    }

    private fun generateNonce(length: Int): String {
        val random = SecureRandom()
        val charset: Charset = StandardCharsets.US_ASCII
        val decoder: CharsetDecoder = charset.newDecoder()
        decoder.onUnmappableCharacter(CodingErrorAction.IGNORE)
        decoder.onMalformedInput(CodingErrorAction.IGNORE)

        val bytes = ByteArray(length)
        val byteBuffer: ByteBuffer = ByteBuffer.wrap(bytes)
        val charBuffer: CharBuffer = CharBuffer.allocate(length)
        while (charBuffer.hasRemaining()) {
            random.nextBytes(bytes)
            byteBuffer.rewind()
            decoder.reset()
            decoder.decode(byteBuffer, charBuffer, false)
        }
        charBuffer.flip()
        return charBuffer.toString()
    }

    private fun sha256(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(input.toByteArray(StandardCharsets.UTF_8))
        val result = StringBuilder()
        for (aHash in hash) {
            result.append(String.format("%02x", aHash))
        }
        return result.toString()
    }

    /**
     * Sends the trimmed names from the profile-completion panel. This is the panel
     * onProfileIncomplete shows, which uses different field ids from the main form.
     */
    private fun completeProfile() {
        mPresenter.completeProfile(
            findViewById<EditText>(R.id.firstName1).text.toString().trim(),
            findViewById<EditText>(R.id.lastName1).text.toString().trim()
        )

    }

    /**
     * The result returns to onActivityResult under RC_SIGN_IN.
     */
    private fun signIn() {
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Handles two request codes: Facebook login results and Google sign-in results. Any other code
     * is passed to super only.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Pass the Facebook login result (request code 64206) back to the Facebook SDK
        if (requestCode == 64206) {
            // Every result is forwarded, so success, cancel and error all reach the callback
            // manager.
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }


        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when Google sign-in failed or was cancelled. The outer
            // catch logs it and nothing further happens.
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                // GoogleAuthUtil.getToken blocks and must not run on the main thread, so it runs
                // on the AsyncTask executor. firebaseAuthWithGoogle is called on the main
                // thread once the token has been fetched.
                AsyncTask.execute {

                    try {
                        // The "oauth2:" prefix asks for an OAuth2 access token for the email and
                        // profile scopes. On IOException or GoogleAuthException the exception is
                        // printed, a failure message is shown and sign-in does not continue.
                        val token: String = GoogleAuthUtil.getToken(
                            applicationContext,
                            account!!.account,
                            "oauth2:email profile",
                            Bundle()
                        )

                        runOnUiThread {
                            // Stored before firebaseAuthWithGoogle, whose success callback reads
                            // googleAccessToken.
                            googleAccessToken = token
                            // Signed in with Google, now authenticate with Firebase
                            firebaseAuthWithGoogle(account!!);
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        runOnUiThread {
                            Toast.makeText(this, "Authentication Failed.", Toast.LENGTH_LONG).show()
                        }
                    } catch (e: GoogleAuthException) {
                        e.printStackTrace()
                        runOnUiThread {
                            Toast.makeText(this, "Authentication Failed.", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } catch (e: ApiException) {
                Log.e(TAG, "Google sign in failed", e)
            }
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase sign-in. Only success reaches the presenter;
     * failure shows a toast.
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.e(TAG, "firebaseAuthWithGoogle:" + acct.id!!)
        // Only the ID token is used here; the access token passed as null is the Firebase-side
        // one, not googleAccessToken.
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)

        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.e(TAG, "signInWithCredential:success")

                    // Sends the access token fetched before this sign-in, with provider
                    // id "google.com" and an empty email.
                    mPresenter.socialAuthentication(
                        googleAccessToken,
                        "google.com",
                        "",
                        ""
                    )
                    Toast.makeText(this, "Successful", Toast.LENGTH_LONG).show()

                } else {
                    // If sign in fails, display a message to the user.
                    Log.e(TAG, "signInWithCredential:failure", task.exception)
                    Toast.makeText(this, "Authentication Failed.", Toast.LENGTH_LONG).show();

                }
            }
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential and, on success, sends that
     * same Facebook token to the presenter with provider id "facebook.com".
     */
    private fun handleFacebookAccessToken(token: AccessToken) {
        Log.e(TAG, "handleFacebookAccessToken")

        // Exchanges the Facebook access token for a Firebase credential. As with the Google and
        // Apple paths, the presenter is called on success.
        val credential = FacebookAuthProvider.getCredential(token.token)

        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.e(TAG, "signInWithCredential:success")
                    mPresenter.socialAuthentication(
                        token.token,
                        "facebook.com",
                        "",
                        ""
                    )
                    Toast.makeText(this, "Successful", Toast.LENGTH_LONG).show()

                } else {
                    // If sign in fails, display a message to the user.
                    Log.e(TAG, "signInWithCredential:failure", task.exception)
                    // The failure toast appends the exception's text after the message.
                    Toast.makeText(
                        baseContext, "Authentication failed." +
                                task.exception, Toast.LENGTH_LONG
                    ).show()

                }
            }
    }

    /**
     * showProgressBar and hideProgressBar have empty bodies, so presenter calls to them change
     * nothing on screen.
     */
    override fun showProgressBar() {
    }


    override fun hideProgressBar() {
    }

    companion object {
        private const val TAG = "tag>>"
        private const val EMAIL = "email"
        /**
         * Request code for the Google sign-in intent. It must differ from the Facebook request
         * code checked in onActivityResult.
         */
        private const val RC_SIGN_IN = 1
    }
}
