/*
 * Lets the user sign in with email and password, request a password-reset email and, when a sync
 * service is already configured, see when the subscription expires. attemptLogin and
 * attemptResetPassword check the form on the UI thread, store the values in mEmail and mPassword,
 * and start one of the inner AsyncTask classes, which call the shared TDOService in the
 * background. The tasks report failures through the activity's errorCode and errorMessage fields:
 * doInBackground resets and sets them, and onPostExecute reads them afterwards. While a login or
 * reset runs, showProgress swaps the form for a status view, and each task field stops a second
 * task of the same kind from starting.
 */
package com.wellerix.todopro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.wellerix.todopro.sync.TDOConnection;
import com.wellerix.todopro.sync.TDOConnectionException;
import com.wellerix.todopro.sync.TDOService;

import java.text.DateFormat;
import java.util.Date;

/**
 * A login screen that offers login via email/password.
 */
public class TodoProAccount extends SherlockActivity {

    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    /**
     * Form container and status container; showProgress shows one and hides the other while a task
     * is running.
     */
    private View mLoginFormView;
    private View mLoginStatusView;
    /**
     * Shown only when the account is configured and the fetched expiration date has passed;
     * onResume and AccountStatusTask hide it first.
     */
    private Button mRenewAccountButton;
    /**
     * A successful reset hides this button; a failed login or a failed reset shows it again.
     */
    private Button mResetPasswordButton;
    private TextView mLoginStatusMessageView;
    /**
     * Both are shown only when the service is configured at creation; mAccountDetail holds the
     * subscription text written by AccountStatusTask.
     */
    private TextView mAccountType;
    private TextView mAccountDetail;

    // Values for email and password at the time of the login attempt.
    private String mEmail;
    /**
     * These are copied from the form before a task starts, so the background thread reads plain
     * strings and never touches the EditText views.
     */
    private String mPassword;

    // Error if any
    private String errorMessage;
    /**
     * Shared by all three tasks. Each doInBackground resets it to 0 and errorMessage to null, then
     * sets both from a TDOConnectionException; onPostExecute reads them on the UI thread.
     */
    private int errorCode = 0;

    // Task used to login the user
    private UserLoginTask mAuthTask = null;

    // Task used to reset user's password
    private ResetPasswordTask mResetTask = null;

    // Task used to get account status
    private AccountStatusTask mAccountStatusTask = null;

    /**
     * Binds the views, prefills the form from saved preferences when the service is configured,
     * and wires the three buttons. The password editor's action also triggers a login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.todo_pro_account);

        mResetPasswordButton = (Button) findViewById(R.id.reset_password_button);
        mRenewAccountButton = (Button) findViewById(R.id.renew_account_button);
        mAccountType = (TextView) findViewById(R.id.account_type_label);
        mAccountDetail = (TextView) findViewById(R.id.account_details_label);

        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.email);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the R.id.login action or IME_NULL, which is sent for the Enter key,
                // starts a login; returning true consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // When already configured, the stored username and the service's saved user token prefill
        // the form, so tapping sign in validates with those values.
        if (TDOService.sharedInstance().configured()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
            // These are locals, so the mEmail and mPassword fields stay unset until attemptLogin
            // copies them from the views.
            String mEmail = sharedPref.getString("TDOUsername", "");
            String mPassword = TDOService.sharedInstance().getUserToken(sharedPref);
            mEmailView.setText(mEmail);
            mPasswordView.setText(mPassword);

            mAccountType.setVisibility(View.VISIBLE);
            mAccountDetail.setVisibility(View.VISIBLE);

            // The form is already filled, so the soft keyboard stays hidden on entry.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            // User isn't logged in, remove stuff we don't need
            mRenewAccountButton.setVisibility(View.GONE);
            mAccountType.setVisibility(View.GONE);
            mAccountDetail.setVisibility(View.GONE);
        }

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // Opens PaymentActivity; the button is visible only when the subscription has expired.
        mRenewAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent accountIntent = new Intent(TodoProAccount.this,
                        PaymentActivity.class);
                startActivity(accountIntent);
            }
        });

        mResetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptResetPassword();
            }
        });
    }

    @Override
    public void onStart() {
        TodoProApp.onStartActivity();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume while configured launches a new AccountStatusTask. The wait message shows
        // and the renew button stays hidden until the result decides its visibility.
        if (TDOService.sharedInstance().configured()) {
            mRenewAccountButton.setVisibility(View.GONE);
            mAccountDetail.setText(R.string.valid_until_please_wait);
            mAccountStatusTask = new AccountStatusTask();
            mAccountStatusTask.execute((Void) null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TodoProApp.onStopActivity();
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // A login already in progress makes further taps do nothing; onPostExecute and onCancelled
        // set mAuthTask back to null.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mEmail = mEmailView.getText().toString();
        mPassword = mPasswordView.getText().toString();

        // cancel records any validation failure. focusView ends on the last failing field checked,
        // and email is checked after password, so an email error takes focus over a password
        // error.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!mEmail.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            showProgress(true);
            // The field is set before execute, so a second tap during the request returns early at
            // the guard above.
            mAuthTask = new UserLoginTask();
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Attempts to reset the password of an existing account with
     * the specified login form email.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual reset attempt is made.
     */
    public void attemptResetPassword() {
        // The same single-task guard as attemptLogin, using mResetTask.
        if (mResetTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        // The password error is cleared as well, since a failed login leaves its message on that
        // field.
        mPasswordView.setError(null);

        // Store values at the time of the reset attempt.
        mEmail = mEmailView.getText().toString();

        // Only the email is validated; the password field plays no part in a reset.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!mEmail.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt the reset and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user reset password attempt.
            mLoginStatusMessageView.setText(R.string.resetting_password_progress);
            showProgress(true);
            // Assigned before execute so that the guard at the top of this method blocks repeat
            // taps.
            mResetTask = new ResetPasswordTask();
            mResetTask.execute((Void) null);
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On API 13 and later the two views cross-fade over the system short animation time; older
        // versions switch visibility at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible first so that the one fading out can be seen fading.
            // Each end listener then applies the final visibility, GONE for the hidden view so it
            // takes no layout space.
            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs on a worker thread. The result of validateCredentials is returned as is, and a
         * TDOConnectionException becomes false with its code and message kept in the activity
         * fields.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            errorCode = 0;
            errorMessage = null;

            try {
                return TDOService.sharedInstance().validateCredentials(mEmail, mPassword);
            } catch (TDOConnectionException e) {
                errorCode = e.errorCode;
                errorMessage = e.errorMessage;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;

            // On success the activity returns RESULT_OK, closes and asks the service to start a
            // sync.
            if (success) {
                setResult(RESULT_OK);
                finish();
                TDOService.sharedInstance().synchronize();
            } else {
                showProgress(false);
                // A bad username or password gets the plain invalid-credentials message. Any other
                // code is formatted with the code and, when present, the server message; for
                // example, code 7 with no message uses only the code formatter.
                if (errorCode == TDOConnection.TDO_SERVER_BAD_USERNAME_OR_PASSWORD) {
                    mPasswordView.setError(getString(R.string.error_invalid_credentials));
                } else {
                    String errorString;
                    if (errorMessage == null) {
                        errorString = String.format(getString(R.string.error_error_authenticating_formatter), errorCode);
                    } else {
                        errorString = String.format(getString(R.string.error_error_authenticating_formatter_with_message), errorCode, errorMessage);
                    }

                    mPasswordView.setError(errorString);
                }
                mPasswordView.requestFocus();
                // A failed login offers the reset button.
                mResetPasswordButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the guard so a new login can start, and brings the form back.
            mAuthTask = null;
            showProgress(false);
        }
    }

    /**
     * Represents an asynchronous password reset task used to resend
     * the user's password via email.
     */
    public class ResetPasswordTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Returns the service's result for the reset request; a failure maps to false with
         * errorCode and errorMessage set, as in UserLoginTask.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            errorCode = 0;
            errorMessage = null;

            try {
                return TDOService.sharedInstance().sendResetPasswordEmail(mEmail);
            } catch (TDOConnectionException e) {
                errorCode = e.errorCode;
                errorMessage = e.errorMessage;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mResetTask = null;

            // The progress view is dismissed before either dialog appears, so the form is visible
            // behind it.
            showProgress(false);
            if (success) {
                // Show success message
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        TodoProAccount.this);
                alertDialogBuilder.setTitle("Email Sent");
                alertDialogBuilder.setMessage("Check your email for reset instructions");
                alertDialogBuilder.setCancelable(true);

                alertDialogBuilder
                        .setPositiveButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // handled automatically
                                    }
                                }
                        );
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                // Hide the reset button since they should have already received it
                mPasswordView.requestFocus();
                mResetPasswordButton.setVisibility(View.GONE);
            } else {
                // Show failure message
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        TodoProAccount.this);
                alertDialogBuilder.setTitle("Reset Error");
                // The error text always includes errorCode, and adds the server message on its own
                // line when one was given.
                if (errorMessage != null) {
                    alertDialogBuilder.setMessage("Todo Cloud was unable to request a password reset.\n\nError: " + String.valueOf(errorCode) + "\n" + errorMessage);
                } else {
                    alertDialogBuilder.setMessage("Todo Cloud was unable to request a password reset.\n\nError: " + String.valueOf(errorCode));
                }
                alertDialogBuilder.setCancelable(true);

                alertDialogBuilder
                        .setPositiveButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // handled automatically
                                    }
                                }
                        );
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                // Keep the reset button visible
                mEmailView.requestFocus();
                mResetPasswordButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            // Brings the form back after cancellation.
            showProgress(false);
        }
    }

    /**
     * Represents an asynchronous task used to fetch the account's
     * subscription status.
     */
    public class AccountStatusTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Success means only that requestSubscriptionInformation returned without throwing;
         * onPostExecute then reads the expiration date from the service.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            errorCode = 0;
            errorMessage = null;

            try {
                TDOService.sharedInstance().requestSubscriptionInformation();
                return true;
            } catch (TDOConnectionException e) {
                errorCode = e.errorCode;
                errorMessage = e.errorMessage;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAccountStatusTask = null;

            // The renew button starts hidden and is shown only when the fetched date lies before
            // now.
            mRenewAccountButton.setVisibility(View.GONE);
            if (success) {
                Date expirationDate = TDOService.sharedInstance().subscriptionExpiration();
                if (expirationDate != null) {
                    // FULL style formats the date for the device's default locale.
                    DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
                    mAccountDetail.setText(String.format(getString(R.string.valid_until_formatter), df.format(expirationDate)));

                    // Compares against the current time, so a date earlier today already counts as
                    // expired.
                    if (expirationDate.before(new Date())) {
                        // account is expired
                        mRenewAccountButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Account details unknown
                    mAccountDetail.setText(R.string.valid_until_unknown);
                }

            } else {
                // Account details unknown
                mAccountDetail.setText(R.string.valid_until_unknown);
            }
        }

        @Override
        protected void onCancelled() {
            // Only clears the field; mAccountDetail keeps the wait message set in onResume.
            mAccountStatusTask = null;
        }
    }
}
