package com.wellerix.todopro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.wellerix.todopro.sync.TDOConnection;
import com.wellerix.todopro.sync.TDOConnectionException;
import com.wellerix.todopro.sync.TDOService;

public class TodoProCreateAccount extends SherlockActivity {

    private TodoProCreateAccount getOuter() {
        return this ;
    }

    /**
     * Keep track of the create task to ensure we can cancel it if requested.
     */
    private UserCreateTask mCreateTask = null;

    // Values entered in the form at the time of the create attempt.
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    private String mPassword;
    private String mVerifyPassword;
    private Boolean mEmailOptIn;

    // UI references.
    private EditText mFirstNameView;
    private EditText mLastNameView;
    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText mVerifyPasswordView;
    private CheckBox mEmailOptInButton;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    private int errorCode = 0 ;
    private String errorMessage ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.todo_pro_create_account);

        // Set up the create account form.
        mFirstNameView = (EditText) findViewById(R.id.first_name);
        mLastNameView = (EditText) findViewById(R.id.last_name);
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText)findViewById(R.id.password);
        mVerifyPasswordView = (EditText) findViewById(R.id.verify_password);
        mEmailOptInButton = (CheckBox)findViewById(R.id.announcement_emails);


        mVerifyPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptUserCreate();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptUserCreate();
            }
        });
    }

    @Override
    public void onStart() {
        TodoProApp.onStartActivity();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        TodoProApp.onStopActivity();
    }

    /**
     * Attempts to create the account specified by the form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual create attempt is made.
     */
    public void attemptUserCreate() {
        if (mCreateTask != null) {
            return;
        }

        // Reset errors.
        mFirstNameView.setError(null);
        mLastNameView.setError(null);
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mVerifyPasswordView.setError(null);

        // Store values at the time of the create attempt.
        mFirstName = mFirstNameView.getText().toString();
        mLastName = mLastNameView.getText().toString();
        mEmail = mEmailView.getText().toString();
        mPassword = mPasswordView.getText().toString();
        mVerifyPassword = mVerifyPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid first name.
        if (TextUtils.isEmpty(mFirstName)) {
            mFirstNameView.setError(getString(R.string.error_field_required));
            focusView = mFirstNameView;
            cancel = true;
        }

        // Check for a valid last name.
        if (TextUtils.isEmpty(mLastName)) {
            mLastNameView.setError(getString(R.string.error_field_required));
            focusView = mLastNameView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }
        else if (!mEmail.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // Check that a password was entered.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that the password was confirmed.
        if (TextUtils.isEmpty(mVerifyPassword)) {
            mVerifyPasswordView.setError(getString(R.string.error_field_required));
            focusView = mVerifyPasswordView;
            cancel = true;
        }

        // Check that the passwords match
        if (!TextUtils.equals(mPassword, mVerifyPassword)) {
            mVerifyPasswordView.setError(getString(R.string.error_password_dont_match));
            focusView = mVerifyPasswordView;
            cancel = true;
        }

        // Check whether or not the user optted into email announcements
        mEmailOptIn = mEmailOptInButton.isChecked();

        if (cancel) {
            // There was an error; don't attempt create and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the account creation.
            mLoginStatusMessageView.setText(R.string.login_progress_creating_account);
            showProgress(true);
            mCreateTask = new UserCreateTask();
            mCreateTask.execute((Void) null);
        }
    }

    /**
     * Shows the progress UI and hides the form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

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
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Represents an asynchronous task used to create the user account.
     */
    public class UserCreateTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            errorCode = 0 ;
            errorMessage = null ;
            Boolean result ;
            try {
                result = TDOService.sharedInstance().createUser(mEmail,
                        mPassword,
                        mFirstName,
                        mLastName,
                        mEmailOptIn);
            } catch (TDOConnectionException e) {
                errorCode = e.errorCode ;
                errorMessage = e.errorMessage ;
                result = false ;
            }
            return result ;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mCreateTask = null;

            if (success) {
                setResult(RESULT_OK);
                finish();

                TDOService.sharedInstance().synchronize();
            } else {
                showProgress(false);

                // 4722: user already exists, 4721: error creating user
                if (errorCode == TDOConnection.TDO_SERVER_CODE_USER_ALREADY_EXISTS) {
                    mEmailView.setError(getString(R.string.error_creating_account_user_exists));
                    mEmailView.requestFocus();
                } else if (errorCode == TDOConnection.TDO_SERVER_ERROR_CREATING_USER) {
                    mEmailView.setError(getString(R.string.error_creating_user));
                    mEmailView.requestFocus();
                } else {

                    String errorString ;
                    if (errorMessage == null) {
                        errorString = String.format(getString (R.string.error_error_authenticating_formatter), errorCode) ;
                    } else {
                        errorString = String.format(getString(R.string.error_error_authenticating_formatter_with_message), errorCode, errorMessage);
                    }

                    mPasswordView.setError(errorString);
                    mPasswordView.requestFocus();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mCreateTask = null;
            showProgress(false);
        }
    }
}
