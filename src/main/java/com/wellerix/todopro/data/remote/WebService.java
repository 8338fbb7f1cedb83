/*
 * Client-side gateway to the sync server, kept as one lazily created instance that routes every
 * request through a single WebConnection. Login, token refresh and signup store the returned user
 * id and tokens in default SharedPreferences, and keep the server's hashes and timestamp objects
 * in fields that removeSyncStamps clears. Syncs run through SyncHelper behind a shared syncing
 * flag, which the list and task wait helpers poll until an item has a server sync id. Most list,
 * invitation and comment calls check connectivity, refresh subscription data, then treat a
 * response whose "success" is false as failure.
 */
package com.wellerix.todopro.data.remote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.Comment;
import com.wellerix.todopro.data.model.DueDate;
import com.wellerix.todopro.data.model.Invitation;
import com.wellerix.todopro.data.model.TaskSortOrder;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoObject;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.ui.settings.AccountActivity;
import com.wellerix.todopro.util.APString;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Utils;
import com.wellerix.todopro.util.event.SyncFinishedEvent;
import com.wellerix.todopro.util.helper.JsonHelper;
import com.wellerix.todopro.util.helper.SyncHelper;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Date;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class WebService {

    /**
     * Preference key removed by both stamp-clearing methods, alongside the hashes and timestamp
     * sets.
     */
    public static final String TDO_HAS_SYNCED = "TDO_HAS_SYNCED";

    /**
     * Values for syncType, which every sync entry point passes to SyncHelper; prepareFullSync
     * switches to FULL and wipeAllSyncAndDBData to RESET, and no method in this class sets it back
     * to NORMAL.
     */
    public static final int SYNC_TYPE_NORMAL = 0;
    public static final int SYNC_TYPE_FULL = 1;
    public static final int SYNC_TYPE_RESET = 2;

    public static final long TDO_SUBSCRIPTION_EXPIRATION_FUDGE_FACTOR = 60;

    /**
     * SharedPreferences keys. The login methods write the user id, session token and
     * pending-invitation count, the social paths also write the social and refresh tokens, and
     * removeSyncStamps and removeSyncAccount delete them again.
     */
    public static final String TDO_USERTOKEN = "TDOToken";
    public static final String TDO_SOCIAL_TOKEN = "TDOSocialToken";
    public static final String TDO_REFRESH_TOKEN = "TDORefreshToken";
    public static final String TDO_USERID = "TDOUserId";
    public static final String TDO_USERNAME = "TDOUsername";
    public static final String TDO_SESSION_TOKEN = "TDOSessionToken";
    public static final String TDO_SUBSCRIPTION_EXPIRATION_DATE = "TDOSubscriptionExpirationDate";
    public static final String TDO_SUBSCRIPTION_LEVEL = "TDOSubscriptionLevel";
    public static final String TDO_USERINFO = "TDOUserInfo";
    public static final String TDO_EXPIRED_SUB_NEXT_SYNC_DATE = "TDOExpiredSubscriptionNextSyncDate";
    public static final String TDO_SUBSCRIPTION_PAYMENT_SERVICE = "TDOSubscriptionPaymentService";
    public static final String TDO_FORMER_PASSWORD = "TDOPassword";
    public static final String LIST_HASH = "TDOListHash";
    public static final String USER_HASH = "TDOUserHash";
    public static final String TASKITO_TIME_STAMPS = "TDOJSONTaskitoTimeStamps";
    public static final String TASK_TIME_STAMPS = "TDOJSONTaskTimeStamps";
    public static final String NOTIFICATION_TIME_STAMPS = "TDOJSONNotificationTimeStamps";
    public static final String PENDING_NOTIFICATION_COUNT = "TDOPendingNotificationCount";
    public static final String TDO_ME_USER_ID = "TDOMeUserId";
    public static final String TDO_SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String CONTEXT_STAMP = "TDOContextStamp";
    public static final String LAST_SYNC = "TDOLastSyncDateMillis";
    public static final String LAST_RESET_STAMP = "TDOLastResetStamp";

    /**
     * Subscription level codes; subscriptionLevel returns EXPIRED (0) when no level has been
     * stored yet.
     */
    public static final int TDO_SUBSCRIPTION_LEVEL_EXPIRED = 0;
    public static final int TDO_SUBSCRIPTION_LEVEL_UNKNOWN = 1;
    public static final int TDO_SUBSCRIPTION_LEVEL_TRIAL = 2;
    public static final int TDO_SUBSCRIPTION_LEVEL_PROMO = 3;
    public static final int TDO_SUBSCRIPTION_LEVEL_PAID = 4;
    public static final int TDO_SUBSCRIPTION_LEVEL_MIGRATED = 5;
    public static final int TDO_SUBSCRIPTION_LEVEL_PRO = 6;

    /**
     * Payment service codes; subscriptionPaymentService falls back to UNKNOWN (0) when nothing is
     * stored.
     */
    public static final int TDO_SUB_PAYMENT_SERVICE_UNKNOWN = 0;
    public static final int TDO_SUB_PAYMENT_SERVICE_STRIPE = 1;
    public static final int TDO_SUB_PAYMENT_SERVICE_IAP = 2;
    public static final int TDO_SUB_PAYMENT_SERVICE_PAYPAL = 3;
    public static final int TDO_SUB_PAYMENT_SERVICE_IAP_AUTO = 4;

    public static final String TDO_SESSION_TOKEN_ONBOARDING = "TDOSessionTokenOnboarding";


    public final String TAG = WebService.class.getSimpleName();
    public static final String TDO_SYNC_MESSAGE_ERROR = "com.wellerix.todo.TDO_SYNC_MESSAGE_ERROR";
    public static final String TDO_SYNC_MESSAGE_MESSAGE = "com.wellerix.todo.TDO_SYNC_MESSAGE_MESSAGE";
    /**
     * Filled on the first getInstance call; the constructor is private, so getInstance is the
     * normal way to obtain the shared object.
     */
    public static WebService sInstance;
    public static final String TDO_SESSION_TOKEN_JWT = "TDOSessionTokenJwt";
    /**
     * Not set by the constructor, so every method that uses it builds a fresh WellerixPref first
     * and overwrites this field.
     */
    private WellerixPref wellerixPref;

    /**
     * Activity passed to verifiedPayment, kept so AlreadyPurchasedHandler can read its package
     * name once the billing service connects.
     */
    private Activity act;
    /**
     * Billing service interface, set in onServiceConnected and set back to null on disconnect;
     * AlreadyPurchasedHandler checks it for null before calling it.
     */
    IInAppBillingService mService;
    public Boolean processAllTags = true;
    /**
     * Synchronized on the class so two threads calling at the same moment cannot each create an
     * instance.
     */
    public static synchronized WebService getInstance() {
        if (sInstance == null) {
            sInstance = new WebService();
        }
        return sInstance;
    }

    /**
     * Most recent raw response from the auth, profile, metadata and token calls; each of those
     * calls replaces it, so it reflects only the last one made.
     */
    private JSONObject mSession;
    private WebConnection mWebConnection;

    /**
     * In-memory copies of the server's hashes and timestamp sets. The login and signup methods
     * fill them, and both stamp-clearing methods reset all seven to null.
     */
    private String serverListHash = null;
    private JSONObject serverTaskitoTimeStamps = null;
    private JSONObject serverTaskTimeStamps = null;
    private JSONObject serverNotificationTimeStamps = null;
    private String serverLastResetDate = null;
    private String serverUserHash = null;
    private String serverContextStamp = null;
    /**
     * Shared guard for sync(), syncBlocking and syncInBackground, each of which returns early
     * while it is true. The wait helpers and cancelSynchronization poll it every 500 ms until it
     * turns false.
     */
    private Boolean syncing = false;
    /**
     * Set to true by cancelSynchronization and set back to false each time syncInBackground starts
     * a run.
     */
    private Boolean cancelSync = false;
    private int syncType = SYNC_TYPE_NORMAL;
    /**
     * Working copy of the persisted reauthentication failure counter; the credential methods
     * reload it from WellerixPref before incrementing.
     */
    private int syncErrorCount = 0;

    private WebService() {
        // The one WebConnection every request in this class uses; getWebConnection hands out the
        // same object.
        mWebConnection = new WebConnection();
    }


    /**
     * Static connectivity check. It returns false when the system reports no active network at
     * all, and also when the active network is not connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) TodoApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Instance form of isNetworkAvailable with the same test: an active network that reports
     * itself connected.
     */
    public boolean isNetworkisAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) TodoApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null both when a sync is already running and when there is no network, so callers
     * cannot tell those cases from the value alone. Only the offline path posts SyncFinishedEvent
     * here; otherwise the returned Observable owns the work and clears syncing when it ends.
     */
    public Observable<Unit> sync() {
        if (syncing) return null;
        syncing = true;
        // Callers must subscribe to the returned Observable. The flag is cleared only in
        // doAfterTerminate, which runs after the stream completes or fails, and the online path
        // posts no SyncFinishedEvent here.
        if (isNetworkAvailable()) return new SyncHelper(mWebConnection).sync(syncType).doAfterTerminate(() -> syncing = false);
        syncing = false;
        TodoApp.getBus().post(new SyncFinishedEvent());
        return null;
    }

    public void syncBlocking() {
        if (syncing) return;
        syncing = true;
        if (isNetworkAvailable()) {
            try {
                new SyncHelper(mWebConnection).performSync(syncType);
            } catch (TodoConnectionException e) {
                e.printStackTrace();
            }
        }
        syncing = false;
        TodoApp.getBus().post(new SyncFinishedEvent());
    }

    public void forcedRefreshToken() {
        new SyncHelper(mWebConnection).refreshToken();
    }

    /**
     * Returns at once and does the work on the AsyncTask thread pool. syncing returns to false
     * only when onPostExecute runs on the main thread, so threads polling the flag wait until
     * then.
     */
    public void syncInBackground() {
        if (syncing) return;
        cancelSync = false;
        syncing = true;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    new SyncHelper(mWebConnection).performSync(syncType);
                } catch (TodoConnectionException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Clearing the flag here, not in doInBackground, means waiters see the sync as
                // finished only after the main thread has handled the result.
                syncing = false;
                TodoApp.getBus().post(new SyncFinishedEvent());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decides whether an account is set up from the stored username and WellerixPref flags. A
     * legacy plain value under TDOPassword is first encrypted into TDOToken and removed; if
     * encryption throws, the plain value stays and the migration is tried again on the next call.
     */
    public Boolean configured() {
        SharedPreferences todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        // Migrate a plain stored password to an encrypted token
        String tdoPassword = todoSharedPrefs.getString("TDOPassword", null);
        if (null != tdoPassword) {
            try {
                String encryptedPassword = APString.encrypt(TDO_SECRET_KEY, tdoPassword);
                SharedPreferences.Editor todoSharedPrefsEdit = todoSharedPrefs.edit();
                todoSharedPrefsEdit.putString("TDOToken", encryptedPassword);
                todoSharedPrefsEdit.remove("TDOPassword");
                todoSharedPrefsEdit.apply();
            } catch (Exception localException6) {
            }
        }
        wellerixPref = new WellerixPref(TodoApp.getContext());
        String username = todoSharedPrefs.getString("TDOUsername", "");
        todoSharedPrefs.getString("TDOToken", "");

        // Social users need a username longer than one character and a completed profile, while
        // password users need any non-empty username. For example, username "a" gives false for a
        // social user but true for a password user.
        boolean isSocialUser = wellerixPref.getSocialLogin();

        if (isSocialUser) {
            if (username.length() > 1 && wellerixPref.getProfileComplete()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (username.length() < 1) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Any non-zero stored count counts as pending, and a missing key reads as 0, which gives
     * false.
     */
    public boolean hasPendingInvitations() {
        SharedPreferences todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        if (todoSharedPrefs.getInt(PENDING_NOTIFICATION_COUNT, 0) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Encrypts the token with APString and saves it under TDOToken through its own editor. If
     * encryption throws, the exception is swallowed and nothing is written.
     */
    private void storeUserToken(String token) {
        try {
            SharedPreferences todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
            String encryptedPassword = APString.encrypt(TDO_SECRET_KEY, token);
            SharedPreferences.Editor todoSharedPrefsEdit = todoSharedPrefs.edit();
            todoSharedPrefsEdit.putString("TDOToken", encryptedPassword).apply();
        } catch (Exception e) {
        }
    }

    public int subscriptionLevel() {
        SharedPreferences todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        return todoSharedPrefs.getInt(TDO_SUBSCRIPTION_LEVEL, TDO_SUBSCRIPTION_LEVEL_EXPIRED);
    }

    /**
     * A stored value of 0, which is also what a missing key returns, counts as not expired.
     * Otherwise the stored milliseconds are compared with now: a stored 1000 checked at 2000 gives
     * true.
     */
    public Boolean subscriptionIsExpired() {
        SharedPreferences todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        long ts = todoSharedPrefs.getLong(TDO_SUBSCRIPTION_EXPIRATION_DATE, 0);
        if (0 == ts) {
            return false;
        }
        if (ts < System.currentTimeMillis()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With no stored expiration, this returns a Date at epoch millisecond 0 rather than null.
     */
    public Date subscriptionExpiration() {
        SharedPreferences todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        long ts = todoSharedPrefs.getLong(TDO_SUBSCRIPTION_EXPIRATION_DATE, 0);
        return new Date(ts);
    }

    public int subscriptionPaymentService() {
        SharedPreferences todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        return todoSharedPrefs.getInt(TDO_SUBSCRIPTION_PAYMENT_SERVICE, TDO_SUB_PAYMENT_SERVICE_UNKNOWN);
    }

    private void requestSubscriptionInformation() throws TodoConnectionException {
        JSONObject syncInfo = mWebConnection.getSyncInformation();
        if (null != syncInfo) {
            JsonHelper.updateSubscriptionInformationFromJSON(syncInfo);
        }
    }

    /**
     * Pass-through to WebConnection; the raw response is returned and is not stored in mSession.
     */
    public JSONObject processGooglePlayAutoRenewSubscriptionPurchase(String productId, String purchaseToken)
            throws TodoConnectionException {
        JSONObject response = mWebConnection.processGooglePlayAutorenewSubscriptionPurchase(productId, purchaseToken);
        return response;
    }

    /**
     * Pass-through that returns the server's JSON verdict on a purchase token without interpreting
     * it.
     */
    public JSONObject checkGooglePlayAutoRenewPurchaseToken(String purchaseToken) throws TodoConnectionException {
        JSONObject response = mWebConnection.processGooglePlayAutorenewPurchaseToken(purchaseToken);
        return response;
    }

    /**
     * Shows a long toast centred on screen, built with the application context rather than an
     * activity.
     */
    private void longToast(String message) {
        Toast toast = Toast.makeText(TodoApp.getContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Logs in with username and password. On an error response, the message is saved under
     * "errorCodeWS" with commit, which writes synchronously so a caller can read it at once, and
     * the method returns false. Code 4702 uses the localized resource; otherwise the server's
     * errorDesc is used when present.
     */
    public Boolean validateCredentials2(final String userName, final String password, Context con) throws TodoConnectionException, JSONException {
        String errorCodeWS = "";
        this.mSession = this.mWebConnection.getSessionToken(userName, password);
        // An error response is one with a non-null "errorCode". A null response is not treated as
        // an error: it falls through, stores the username and token, skips the session block and
        // returns true.
        if ((this.mSession != null) && (!this.mSession.isNull("errorCode"))) {
            if (this.mSession.getInt("errorCode") == 4702) {
                errorCodeWS = TodoApp.getContext().getString(R.string.error_invalid_credentials2);
            } else if (!this.mSession.isNull("errorDesc")) {
                errorCodeWS = this.mSession.getString("errorDesc");
                // The reauthentication counter is persisted, so it survives across calls. From 0
                // the first match stores 1; the next match makes 2, which is above 1, so the
                // counter is reset to 0 and logout is called.
                if (errorCodeWS.equalsIgnoreCase("The user is not authenticated. Reauthentication is required")) {
                    wellerixPref = new WellerixPref(TodoApp.getContext());
                    syncErrorCount = wellerixPref.getSyncErrorCount();
                    syncErrorCount++;
                    if (syncErrorCount > 1) {
                        wellerixPref.setSyncErrorCount(0);
                        logout(con);
                    } else {
                        wellerixPref.setSyncErrorCount(syncErrorCount);
                    }

                }
            }
            SharedPreferences.Editor todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();
            todoSharedPrefs.putString("errorCodeWS", errorCodeWS);
            todoSharedPrefs.commit();
            return Boolean.valueOf(false);

        }
        // Success path. The username and encrypted password are put on this editor first, but
        // nothing is saved until apply inside the session block; a failed encryption is swallowed
        // and just omits the token.
        SharedPreferences.Editor todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();
        todoSharedPrefs.putString(TDO_USERNAME, userName);
        try {
            String encryptedPassword = APString.encrypt(TDO_SECRET_KEY, password);
            todoSharedPrefs.putString(TDO_USERTOKEN, encryptedPassword);
        } catch (Exception e) {

        }

        if (mSession != null) {
            todoSharedPrefs.putString(TDO_USERID, mSession.getString("userid"));
            todoSharedPrefs.putString(TDO_SESSION_TOKEN, mSession.getString("sessionToken"));
            this.serverListHash = mSession.getString("listHash");
            this.serverUserHash = mSession.getString("userHash");
            // A context timestamp counts only when its string is longer than 2 characters, so
            // values such as "" or "{}" become null.
            if (!this.mSession.isNull("contexttimestamp")) {
                if (this.mSession.getString("contexttimestamp") != null && this.mSession.getString("contexttimestamp").length() > 2) {
                    this.serverContextStamp = this.mSession.getString("contexttimestamp");
                } else {
                    this.serverContextStamp = null;
                }
            } else {
                this.serverContextStamp = null;
            }

            // The length test again treats an empty object "{}" (length 2) as absent, so the field
            // becomes null. If the value exists but is not a JSON object, getJSONObject throws and
            // the field keeps its previous value.
            if (!this.mSession.isNull("alltasktimestamps")) {
                if (this.mSession.getString("alltasktimestamps") != null && this.mSession.getString("alltasktimestamps").length() > 2) {
                    try {
                        this.serverTaskTimeStamps = this.mSession.getJSONObject("alltasktimestamps");
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    this.serverTaskTimeStamps = null;
                }
            } else {
                this.serverTaskTimeStamps = null;
            }
            try {
                if (mSession != null) {
                    if (!this.mSession.isNull("alltaskitotimestamps")) {
                        if (this.mSession.getString("alltaskitotimestamps") != null && this.mSession.getString("alltaskitotimestamps").length() > 2) {
                            this.serverTaskitoTimeStamps = this.mSession.getJSONObject("alltaskitotimestamps");
                        } else {
                            this.serverTaskitoTimeStamps = null;
                        }

                    } else {
                        this.serverTaskitoTimeStamps = null;
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!this.mSession.isNull("allnotificationtimestamps")) {
                    if (this.mSession.getString("allnotificationtimestamps") != null && this.mSession.getString("allnotificationtimestamps").length() > 2) {
                        this.serverNotificationTimeStamps = this.mSession.getJSONObject("allnotificationtimestamps");
                    } else {
                        this.serverNotificationTimeStamps = null;
                    }
                } else {
                    this.serverNotificationTimeStamps = null;
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            // Checked with has, so when the key is absent the reset date from an earlier login
            // stays in the field.
            if (this.mSession.has("lastresetdatatimestamp")) {
                this.serverLastResetDate = this.mSession.getString("lastresetdatatimestamp");
            }
            // getInt throws if "pendinginvitations" is missing; the JSONException leaves the
            // method before apply, so none of the pending writes on this editor, user id and
            // session token included, are saved.
            todoSharedPrefs.putInt(PENDING_NOTIFICATION_COUNT, this.mSession.getInt("pendinginvitations"));
            todoSharedPrefs.apply();
        }

        return Boolean.valueOf(true);
    }

    /**
     * Refreshes the token through WebConnection. Error responses follow the same code 4702 and
     * reauthentication counting as validateCredentials2, but the message is only built, not saved,
     * before returning false. On success the user id, social token and refresh token are stored.
     */
    public Boolean refreshToken(Context con) throws TodoConnectionException, JSONException {

        String errorCodeWS = "";
        this.mSession = this.mWebConnection.refreshToken();
        if ((this.mSession != null) && (!this.mSession.isNull("errorCode"))) {
            if (this.mSession.getInt("errorCode") == 4702) {
                errorCodeWS = TodoApp.getContext().getString(R.string.error_invalid_credentials2);
            } else if (!this.mSession.isNull("errorDesc")) {
                errorCodeWS = this.mSession.getString("errorDesc");
                if (errorCodeWS.equalsIgnoreCase("The user is not authenticated. Reauthentication is required")) {
                    wellerixPref = new WellerixPref(TodoApp.getContext());
                    syncErrorCount = wellerixPref.getSyncErrorCount();
                    syncErrorCount++;
                    if (syncErrorCount > 1) {
                        wellerixPref.setSyncErrorCount(0);
                        logout(con);
                    } else {
                        wellerixPref.setSyncErrorCount(syncErrorCount);
                    }

                }
            }

            return Boolean.valueOf(false);

        }
        SharedPreferences.Editor todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();


        // A null response skips these writes and still returns true. A missing key throws
        // JSONException to the caller before apply, so none of the three values is saved.
        if (mSession != null) {
            todoSharedPrefs.putString(TDO_USERID, mSession.getString("userid"));
            todoSharedPrefs.putString(TDO_SOCIAL_TOKEN, this.mSession.getString("token"));
            todoSharedPrefs.putString(TDO_REFRESH_TOKEN, this.mSession.getString("refreshToken"));

            todoSharedPrefs.apply();
        }

        return Boolean.valueOf(true);
    }

    /**
     * Same login flow as validateCredentials2 without the reauthentication counter or logout. An
     * error response with neither code 4702 nor errorDesc stores an empty "errorCodeWS" message.
     */
    public Boolean validateCredentials(final String userName, final String password) throws TodoConnectionException, JSONException {
        mSession = this.mWebConnection.getSessionToken(userName, password);
        if ((this.mSession != null) && (!this.mSession.isNull("errorCode"))) {
                String errorCodeWS = null;
                if (this.mSession.getInt("errorCode") == 4702) {
                    errorCodeWS = TodoApp.getContext().getString(R.string.error_invalid_credentials2);
                } else if (!this.mSession.isNull("errorDesc"))
                    errorCodeWS = this.mSession.getString("errorDesc");
                else {
                    errorCodeWS = "";
                }
                SharedPreferences.Editor todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();
                todoSharedPrefs.putString("errorCodeWS", errorCodeWS);
                todoSharedPrefs.commit();
            return Boolean.valueOf(false);

        } else {

            // Same storage sequence as validateCredentials2: username and token are put first and
            // saved only when apply runs at the end of the session block.
            SharedPreferences.Editor todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();
            todoSharedPrefs.putString(TDO_USERNAME, userName);
            try {
                String encryptedPassword = APString.encrypt(TDO_SECRET_KEY, password);
                todoSharedPrefs.putString(TDO_USERTOKEN, encryptedPassword);
            } catch (Exception e) {
            }

            if (mSession != null) {
                todoSharedPrefs.putString(TDO_USERID, mSession.getString("userid"));
                todoSharedPrefs.putString(TDO_SESSION_TOKEN, mSession.getString("sessionToken"));
                this.serverListHash = mSession.getString("listHash");
                this.serverUserHash = mSession.getString("userHash");
                if (!this.mSession.isNull("contexttimestamp")) {
                    if (this.mSession.getString("contexttimestamp") != null && this.mSession.getString("contexttimestamp").length() > 2) {
                        this.serverContextStamp = this.mSession.getString("contexttimestamp");
                    } else {
                        this.serverContextStamp = null;
                    }
                } else {
                    this.serverContextStamp = null;
                }

                if (!this.mSession.isNull("alltasktimestamps")) {
                    if (this.mSession.getString("alltasktimestamps") != null && this.mSession.getString("alltasktimestamps").length() > 2) {
                        try {
                            this.serverTaskTimeStamps = this.mSession.getJSONObject("alltasktimestamps");
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.serverTaskTimeStamps = null;
                    }
                } else {
                    this.serverTaskTimeStamps = null;
                }
                try {
                    if (mSession != null) {
                        if (!this.mSession.isNull("alltaskitotimestamps")) {
                            if (this.mSession.getString("alltaskitotimestamps") != null && this.mSession.getString("alltaskitotimestamps").length() > 2) {
                                this.serverTaskitoTimeStamps = this.mSession.getJSONObject("alltaskitotimestamps");
                            } else {
                                this.serverTaskitoTimeStamps = null;
                            }

                        } else {
                            this.serverTaskitoTimeStamps = null;
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (!this.mSession.isNull("allnotificationtimestamps")) {
                        if (this.mSession.getString("allnotificationtimestamps") != null && this.mSession.getString("allnotificationtimestamps").length() > 2) {
                            this.serverNotificationTimeStamps = this.mSession.getJSONObject("allnotificationtimestamps");
                        } else {
                            this.serverNotificationTimeStamps = null;
                        }
                    } else {
                        this.serverNotificationTimeStamps = null;
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                if (this.mSession.has("lastresetdatatimestamp")) {
                    this.serverLastResetDate = this.mSession.getString("lastresetdatatimestamp");
                }
                todoSharedPrefs.putInt(PENDING_NOTIFICATION_COUNT, this.mSession.getInt("pendinginvitations"));
                todoSharedPrefs.apply();
            }

            return Boolean.valueOf(true);
        }
    }

    /**
     * Starts AccountActivity with the "logout" extra from the application context.
     * FLAG_ACTIVITY_NEW_TASK is needed for an activity started outside an activity context; con is
     * used only to build the intent.
     */
    public void logout(Context con) {
        Intent i = new Intent(con, AccountActivity.class);
        i.putExtra("logout", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TodoApp.getContext().startActivity(i);
    }

    /**
     * Registers an account and always returns true, so failures arrive only as an exception.
     * storeUserToken saves the password token through its own editor at once. The username on this
     * editor is saved only by the apply at the end, which a thrown error skips.
     */
    public Boolean createUser(String userName, String password, String firstName, String lastName, Boolean isBeta) throws TodoConnectionException {
        this.mSession = this.mWebConnection.createUser(userName, password, firstName, lastName, isBeta);
        SharedPreferences.Editor todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();
        todoSharedPrefs.putString(TDO_USERNAME, userName);
        storeUserToken(password);
        if (mSession != null) {
            try {
                // Any response whose text contains "error" anywhere is treated as a failure.
                if (mSession.toString().contains("error")) {
                    String errorMessage = mSession.getString("errorDesc");
                    int errorCode = mSession.getInt("errorCode");

                    // A password shorter than 6 characters overrides any server message. For
                    // example, "abc" with code 4722 still reports the short-password text. With 6
                    // or more characters, codes 4722 and 4721 map to resources and other codes
                    // keep errorDesc.
                    if (password.length() >= 6) {
                        switch (errorCode) {
                            case 4722:
                                errorMessage = TodoApp.getContext().getString(R.string.label_error_already_email);
                                break;
                            case 4721:
                                errorMessage = TodoApp.getContext().getString(R.string.label_bad_format_password);
                                break;
                            default:
                                break;
                        }
                    } else {
                        errorMessage = TodoApp.getContext().getString(R.string.label_register_account_small_password);
                    }

                    // The server's code is dropped here; the exception always carries 0 with the
                    // chosen message.
                    throw new TodoConnectionException(0, errorMessage);
                }

                todoSharedPrefs.putString(TDO_USERID, mSession.getString("userid"));
                todoSharedPrefs.putString(TDO_SESSION_TOKEN, mSession.getString("sessionToken"));
                this.serverListHash = mSession.getString("listHash");
                this.serverUserHash = mSession.getString("userHash");
                // These getString calls throw if a key is missing. The outer catch then skips the
                // timestamps and pending count, but the final apply still saves the values put
                // before the failure.
                this.serverContextStamp = mSession.getString("contexttimestamp");
                this.serverLastResetDate = mSession.getString("lastresetdatatimestamp");

                // Each timestamp object is read in its own try, so one missing set leaves that
                // field unchanged without stopping the others.
                try {
                    this.serverTaskTimeStamps = mSession.getJSONObject("alltasktimestamps");
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                try {
                    this.serverTaskitoTimeStamps = mSession.getJSONObject("alltaskitotimestamps");
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                try {
                    this.serverNotificationTimeStamps = mSession.getJSONObject("allnotificationtimestamps");
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                todoSharedPrefs.putInt(PENDING_NOTIFICATION_COUNT, mSession.getInt("pendinginvitations"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        todoSharedPrefs.apply();
        return true;
    }

    /**
     * Signs in with a third-party provider token, using the same "error" substring test, which
     * throws with the generic sign-in-failed message. On success it stores the user id, both
     * tokens, username, profile-complete flag, the userInfo JSON text and its first_name, which
     * optString turns into "" when absent.
     */
    public Boolean userAuthSocial(String activeToken, String provider) throws TodoConnectionException {
        this.mSession = this.mWebConnection.socialAuthentication(activeToken, provider);
        SharedPreferences.Editor todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();

        if (mSession != null) {
            try {
                if (mSession.toString().contains("error")) {
                    String errorMessage = TodoApp.getContext().getString(R.string.signin_failed);

                    throw new TodoConnectionException(0, errorMessage);
                }

                wellerixPref = new WellerixPref(TodoApp.getContext());
                todoSharedPrefs.putString(TDO_USERID, mSession.getString("userid"));
                todoSharedPrefs.putString(TDO_SOCIAL_TOKEN, mSession.getString("token"));
                todoSharedPrefs.putString(TDO_REFRESH_TOKEN, mSession.getString("refreshToken"));
                todoSharedPrefs.putString(TDO_USERNAME, mSession.getString("username"));
                boolean isProfileComplete = mSession.getBoolean("profileComplete");
                wellerixPref.setProfileComplete(isProfileComplete);

                JSONObject userInfo = mSession.getJSONObject("userInfo");
                todoSharedPrefs.putString(TDO_USERINFO, userInfo.toString());
                wellerixPref.setUserNameWel(userInfo.optString("first_name"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        todoSharedPrefs.apply();
        return true;
    }

    /**
     * Sends the first and last name, throws on any response containing "error", and otherwise
     * marks the profile complete locally. The user id is updated only when an "account" object is
     * present, and optString yields "" if it lacks "userid".
     */
    public Boolean completeProfile(String firstname, String lastname) throws TodoConnectionException {

        this.mSession = this.mWebConnection.completeProfile(firstname, lastname);

        SharedPreferences.Editor todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();
        if (mSession != null) {

            if (mSession.toString().contains("error")) {
                String errorMessage = TodoApp.getContext().getString(R.string.signin_failed);
                throw new TodoConnectionException(0, errorMessage);
            }

            wellerixPref = new WellerixPref(TodoApp.getContext());
            wellerixPref.setProfileComplete(true);
            JSONObject accountData = mSession.optJSONObject("account");
            if (accountData != null) {
                todoSharedPrefs.putString(TDO_USERID, accountData.optString("userid"));
            }

        }
        todoSharedPrefs.apply();

        return true;
    }

    /**
     * Returns true when the request completes; the catch only rethrows, so a connection failure
     * reaches the caller unchanged.
     */
    public Boolean sendResetPasswordEmail(String username) throws TodoConnectionException {
        try {
            this.mWebConnection.sendResetPasswordEmail(username);
            return true;
        } catch (TodoConnectionException tce) {
            throw tce;
        }
    }

    /**
     * Clears the same sync stamps and in-memory copies as removeSyncStamps, plus the username,
     * token and user id. It does not sign out of providers or remove the social and refresh
     * tokens.
     */
    public void removeSyncStampsTest() {
        SharedPreferences.Editor todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();
        todoSharedPrefs.remove(TDO_SESSION_TOKEN);
        todoSharedPrefs.remove(LIST_HASH);
        todoSharedPrefs.remove(USER_HASH);
        todoSharedPrefs.remove(CONTEXT_STAMP);
        todoSharedPrefs.remove(LAST_RESET_STAMP);
        todoSharedPrefs.remove(TASK_TIME_STAMPS);
        todoSharedPrefs.remove(TASKITO_TIME_STAMPS);
        todoSharedPrefs.remove(NOTIFICATION_TIME_STAMPS);
        todoSharedPrefs.remove(PENDING_NOTIFICATION_COUNT);
        todoSharedPrefs.remove(TDO_HAS_SYNCED);
        todoSharedPrefs.apply();
        serverListHash = null;
        serverUserHash = null;
        serverContextStamp = null;
        serverLastResetDate = null;
        serverTaskTimeStamps = null;
        serverTaskitoTimeStamps = null;
        serverNotificationTimeStamps = null;

        // The editor was already applied above; this second apply saves the three credential
        // removals.
        todoSharedPrefs.remove(TDO_USERNAME);
        todoSharedPrefs.remove(TDO_USERTOKEN);
        todoSharedPrefs.remove(TDO_USERID);
        todoSharedPrefs.apply();
    }

    /**
     * Signs out of Firebase, Facebook login and Google sign-in, building the Google client from
     * the web client id so it matches the sign-in setup. It then removes session and social
     * tokens, hashes, timestamp sets, the pending count and the has-synced flag. Username, user
     * token and user id stay.
     */
    public void removeSyncStamps() {
        SharedPreferences.Editor todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signOut();

        LoginManager.getInstance().logOut();

        GoogleSignInOptions gso = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN))
                .requestIdToken(TodoApp.getContext().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(TodoApp.getContext(), gso);
        googleSignInClient.signOut();

        todoSharedPrefs.remove(TDO_SESSION_TOKEN);
        todoSharedPrefs.remove(TDO_SOCIAL_TOKEN);
        todoSharedPrefs.remove(TDO_REFRESH_TOKEN);
        todoSharedPrefs.remove(LIST_HASH);
        todoSharedPrefs.remove(USER_HASH);
        todoSharedPrefs.remove(CONTEXT_STAMP);
        todoSharedPrefs.remove(LAST_RESET_STAMP);
        todoSharedPrefs.remove(TASK_TIME_STAMPS);
        todoSharedPrefs.remove(TASKITO_TIME_STAMPS);
        todoSharedPrefs.remove(NOTIFICATION_TIME_STAMPS);
        todoSharedPrefs.remove(PENDING_NOTIFICATION_COUNT);
        todoSharedPrefs.remove(TDO_HAS_SYNCED);
        todoSharedPrefs.apply();
        serverListHash = null;
        serverUserHash = null;
        serverContextStamp = null;
        serverLastResetDate = null;
        serverTaskTimeStamps = null;
        serverTaskitoTimeStamps = null;
        serverNotificationTimeStamps = null;
    }

    /**
     * Full sign-out: runs removeSyncStamps first, then removes the stored username, encrypted
     * token and user id.
     */
    public void removeSyncAccount() {
        removeSyncStamps();
        SharedPreferences.Editor todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();
        todoSharedPrefs.remove(TDO_USERNAME);
        todoSharedPrefs.remove(TDO_USERTOKEN);
        todoSharedPrefs.remove(TDO_USERID);
        todoSharedPrefs.apply();
    }

    /**
     * Does nothing when no sync is running. Otherwise it raises cancelSync and, when wait is true,
     * blocks in 500 ms polls until syncing is false; interruptions are swallowed, so the loop
     * keeps polling.
     */
    private void cancelSynchronization(Boolean wait) {
        if (!syncing) return;
        cancelSync = true;
        if (!wait) return;
        while (syncing) {
            try {
                Thread.sleep(500);
            } catch (final InterruptedException localInterruptedException) {
            }
        }
    }

    /**
     * Waits for any running sync to stop before clearing stamps and local data, so that run has
     * finished before the data is removed. The next sync is then started with the RESET type.
     */
    public void wipeAllSyncAndDBData() {
        cancelSynchronization(true);
        removeSyncStamps();
        TodoObject.Companion.removeAllDBData();
        syncType = SYNC_TYPE_RESET;
    }

    public void prepareFullSync() {
        removeSyncStamps();
        TodoObject.Companion.removeAllSyncIds();
        syncType = SYNC_TYPE_FULL;
    }

    /**
     * Returns null if the list still has no sync id after waiting, or if the device is offline.
     * Otherwise the server's raw delete information is returned after a subscription refresh.
     */
    public JSONObject getDeleteListInfo(TodoList list) throws TodoConnectionException {
        JSONObject result = null;
        list = waitForListToSync(list);
        if (list.getSync_id() == null || list.getSync_id().length() == 0) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        return mWebConnection.getDeleteListInfo(list.getSync_id());
    }


    /**
     * Same preconditions as getDeleteListInfo. A response without a "success" key counts as
     * success; only an explicit false, or a non-boolean value that makes getBoolean throw, returns
     * false.
     */
    public Boolean deleteList(TodoList list) throws TodoConnectionException {
        Boolean result = false;
        list = waitForListToSync(list);
        if (list.getSync_id() == null || list.getSync_id().length() == 0) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.deleteList(list.getSync_id());
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    /**
     * Takes ids directly, so unlike removeUserFromList it does not wait for a sync; it returns
     * false offline and otherwise applies the usual "success" check.
     */
    public Boolean removeUserFromList2(String userId, String listSyncID) throws TodoConnectionException {
        Boolean result = false;
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.removeUserFromList(userId, listSyncID);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    /**
     * Waits for the list's sync id, then removes the user by id, with the same "success" check as
     * deleteList.
     */
    public Boolean removeUserFromList(User u, TodoList list) throws TodoConnectionException {
        Boolean result = false;
        list = waitForListToSync(list);
        if (list.getSync_id() == null || list.getSync_id().length() == 0) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.removeUserFromList(u.getUser_id(), list.getSync_id());
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    /**
     * Id-based form of setRoleOnListForUser with no sync wait; the role is sent unchanged.
     */
    public Boolean setRoleOnListForUser2(int role, String listId, String userId) throws TodoConnectionException {
        Boolean result = false;
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.setRoleOnListForUser(role, listId, userId);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    /**
     * Waits for the list to obtain a sync id, then sets the user's role. It returns false offline,
     * without a sync id, or on an explicit "success" false.
     */
    public Boolean setRoleOnListForUser(int role, TodoList list, User u) throws TodoConnectionException {
        Boolean result = false;
        list = waitForListToSync(list);
        if (list.getSync_id() == null || list.getSync_id().length() == 0) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.setRoleOnListForUser(role, list.getSync_id(), u.getUser_id());
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    public ArrayList<User> getMembersForListTest(TodoList list) throws TodoConnectionException {
        SharedPreferences todoSharedPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        wellerixPref = new WellerixPref(TodoApp.getContext());
        TodoApp.clearUserData();
        list = waitForListToSync(list);
        if (list.getSync_id() == null || list.getSync_id().length() == 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            return null;
        }
        JSONObject response = mWebConnection.getMembersForListId(list.getSync_id());
        if (response != null && response.has("errorCode")) {
            int ec;
            String em;
            try {
                em = response.getString("errorDesc");
                ec = response.getInt("errorCode");
            } catch (JSONException e) {
                return null;
            }
            throw new TodoConnectionException(ec, em);
        }

        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }

        if (response.has("members")) {
            ArrayList<User> members = new ArrayList<User>();
            try {
                int countAdmins = 0;
                JSONArray array = response.getJSONArray("members");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    User tu = new User();
                    tu.setUser_id(data.getString("id"));
                    tu.setName(data.getString("name"));
                    // Each member starts as a regular member and takes the server's role when one
                    // is given; members whose role is 2 are counted.
                    tu.setUser_role(User.Companion.getUSER_ROLE_MEMBER());
                    if (data.has("role")) {
                        int role = data.getInt("role");
                        tu.setUser_role(role);
                        if (role == 2)
                            countAdmins = countAdmins + 1;
                    }

                    if (data.has("email")) {
                        tu.setEmail_address(data.getString("email"));
                    }
                    // The stored current-user id is compared with each member id. For the match,
                    // its "role" is saved as the current user's role; a missing role throws, which
                    // the catch below turns into a partial list.
                    if (todoSharedPrefs.getString(TDO_ME_USER_ID, null).equalsIgnoreCase(data.getString("id"))) {
                        wellerixPref.setCurrentUserRole(data.getInt("role"));
                    }
                    members.add(tu);
                    TodoApp.userData.add(tu);
                }
                // More than one role-2 member sets the flag. For example, roles 2, 2 and 1 give a
                // count of 2, so the flag becomes true.
                if (countAdmins > 1) {
                    wellerixPref.setMoreRoleMembers(true);
                } else {
                    wellerixPref.setMoreRoleMembers(false);

                }
            } catch (Exception je) {

                je.printStackTrace();
            }
            return members;
        }

        return null;
    }


    /**
     * Fetches members after waiting for a sync id and refreshing subscription data. A missing
     * "members" key returns null, while a parse failure returns the members read before it.
     */
    public ArrayList<User> getMembersForList(TodoList list) throws TodoConnectionException {
        list = waitForListToSync(list);
        if (list.getSync_id() == null || list.getSync_id().length() == 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            return null;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.getMembersForListId(list.getSync_id());
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }

        if (response.has("members")) {
            ArrayList<User> members = new ArrayList<User>();
            try {
                JSONArray array = response.getJSONArray("members");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    User tu = new User();
                    tu.setUser_id(data.getString("id"));
                    tu.setName(data.getString("name"));
                    tu.setUser_role(User.Companion.getUSER_ROLE_MEMBER());
                    if (data.has("role")) tu.setUser_role(data.getInt("role"));
                    if (data.has("email")) tu.setEmail_address(data.getString("email"));
                    members.add(tu);
                }
            } catch (JSONException je) {
            }
            return members;
        }

        return null;
    }

    public ArrayList<Invitation> pendingInvitationsForList(TodoList list) throws TodoConnectionException {
        list = waitForListToSync(list);
        if (list == null || list.getSync_id() == null || list.getSync_id().length() == 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            return null;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.getPendingInvitationsForList(list.getSync_id());
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }

        if (response.has("invitations")) {
            ArrayList<Invitation> invites = new ArrayList<Invitation>();
            try {
                JSONArray array = response.getJSONArray("invitations");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    Invitation inv = new Invitation();
                    inv.invitation_id = data.getString("invitationid");
                    if (data.has("invitee")) inv.invitee = data.getString("invitee");
                    if (data.has("inviter")) inv.inviter = data.getString("inviter");
                    // The timestamp is stored both as an int and a long, so the long field keeps
                    // values too large for the int.
                    if (data.has("timestamp")) inv.timestamp = data.getInt("timestamp");
                    if (data.has("timestamp")) inv.lTimestamp = data.getLong("timestamp");
                    if (data.has("userid")) inv.user_id = data.getString("userid");
                    if (data.has("membershiptype")) inv.invited_role = data.getInt("membershiptype");
                    if (data.has("invitedUserId")) inv.invited_userid = data.getString("invitedUserId");

                    invites.add(inv);

                    // The inviter becomes the name and the invitee the email address, so these
                    // entries mirror invitations rather than confirmed members.
                    User tu = new User();
                    tu.setName(inv.inviter);
                    tu.setEmail_address(inv.invitee);
                    tu.setUser_id(inv.user_id);
                    tu.setUser_role(inv.invited_role);
                    TodoApp.userData.add(tu);
                }
            } catch (JSONException je) {
            }
            return invites;
        }

        return null;
    }

    /**
     * Deletes by invitation id; a null id or no network returns false before any request is sent.
     */
    public Boolean deletePendingInvitation(String pendingId) throws TodoConnectionException {
        Boolean result = false;
        if (pendingId == null) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.deletePendingInvitation(pendingId);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    /**
     * Invitation-object form of the delete above; a null invitation returns false.
     */
    public Boolean deletePendingInvitation(Invitation invite) throws TodoConnectionException {
        Boolean result = false;
        if (invite == null) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.deletePendingInvitation(invite.invitation_id);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    /**
     * Changes the role offered by a pending invitation, with the same null, offline and "success"
     * checks as the delete methods.
     */
    public Boolean updatePendingInvitationWithRole(String pendingId, int role) throws TodoConnectionException {
        Boolean result = false;
        if (pendingId == null) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.updateInvitationWithRole(pendingId, role);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    /**
     * Invitation-object form of updatePendingInvitationWithRole.
     */
    public Boolean updatePendingInvitationWithRole(Invitation invite, int role) throws TodoConnectionException {
        Boolean result = false;
        if (invite == null) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.updateInvitationWithRole(invite.invitation_id, role);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    /**
     * Asks the server to send a pending invitation again; the same checks apply as for the delete
     * methods.
     */
    public Boolean resendInvitation(String pendingId) throws TodoConnectionException {
        Boolean result = false;
        if (pendingId == null) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.resendInvitation(pendingId);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    /**
     * Invitation-object form of resendInvitation.
     */
    public Boolean resendInvitation(Invitation invite) throws TodoConnectionException {
        Boolean result = false;
        if (invite == null) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.resendInvitation(invite.invitation_id);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    /**
     * Returns null when there is no sync id, no network, a JSON error, or neither "success" nor
     * "invitations". It returns "success" on success, the server's "error" text on failure, and ""
     * when the failure carries no error text.
     */
    public String sendEmailInvitationForList(TodoList list, String emailAddress, int role)
            throws TodoConnectionException {
        String result = null;
        list = waitForListToSync(list);
        if (list.getSync_id() == null || list.getSync_id().length() == 0) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.sendEmailInvitationForList(list.getSync_id(), emailAddress, role);
        try {
            if (response.has("success")) {
                if (response.getBoolean("success") == false) {
                    if (response.has("error")) {
                        return response.getString("error");
                    } else {
                        return "";
                    }
                }
                return "success";
            }
        } catch (JSONException e) {
            return result;
        }

        // When the server returns invitations instead of a success flag, they are parsed, but the
        // caller only receives "".
        if (response.has("invitations")) {
            ArrayList<Invitation> invites = new ArrayList<Invitation>();
            try {
                JSONArray array = response.getJSONArray("invitations");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    Invitation inv = new Invitation();
                    inv.invitation_id = data.getString("invitationid");
                    if (data.has("invitee")) inv.invitee = data.getString("invitee");
                    if (data.has("inviter")) inv.inviter = data.getString("inviter");
                    if (data.has("timestamp")) inv.timestamp = data.getInt("timestamp");
                    if (data.has("userid")) inv.user_id = data.getString("userid");
                    if (data.has("membershiptype")) inv.invited_role = data.getInt("membershiptype");
                    invites.add(inv);
                }
            } catch (JSONException je) {
            }

            return "";
        }

        return result;
    }

    /**
     * Blocks the calling thread, so it must not run on the main thread: syncInBackground clears
     * syncing there, and the loops would never see it change. An already-synced list is returned
     * unchanged; the result can still lack a sync id, which callers check.
     */
    protected TodoList waitForListToSync(TodoList list) {
        if (list.getSync_id() != null && list.getSync_id().length() != 0) {
            return list;
        }
        TodoList tList = list;
        Boolean listIsReallySynced = false;
        // When a sync is already running, wait for it and reload the list by local id; if that run
        // assigned a sync id, no extra sync is started.
        if (syncing) {
            while (syncing == true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            tList = TodoList.Companion.getList(list.getList_id());
            listIsReallySynced = tList.getSync_id() != null && tList.getSync_id().length() > 0;
        }

        // If no sync was running, or the finished one did not sync this list, start a background
        // sync and poll in 500 ms steps. syncInBackground returns at once if another run has
        // begun, and the loop then waits for that run.
        if (!listIsReallySynced) {
            syncInBackground();
            while (syncing) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            tList = TodoList.Companion.getList(list.getList_id());
        }
        return tList;
    }

    /**
     * Task counterpart of waitForListToSync with the same blocking rules, reloading by task id
     * after each wait.
     */
    protected TodoTask waitForTaskToSync(TodoTask task) {
        if (task.sync_id != null && task.sync_id.length() != 0) {
            return task;
        }
        TodoTask tTask = task;
        Boolean taskIsReallySynced = false;
        if (syncing) {
            while (syncing == true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            tTask = TodoTask.todoTaskForTaskId(task.task_id);
            taskIsReallySynced = tTask.sync_id != null && tTask.sync_id.length() > 0;
        }

        if (!taskIsReallySynced) {
            syncInBackground();
            while (syncing) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            tTask = TodoTask.todoTaskForTaskId(task.task_id);
        }

        return tTask;
    }

    /**
     * Does not wait for a sync, so a task without a sync id returns null at once. Each comment
     * entry is filled through updateCommentFromJSON, and a parse failure returns the comments read
     * so far.
     */
    public ArrayList<Comment> commentsForTask(TodoTask task) throws TodoConnectionException {
        if (task.sync_id == null || task.sync_id.length() == 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            return null;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.getCommentsForItemId(task.sync_id);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }

        if (response.has("comments")) {
            ArrayList<Comment> comments = new ArrayList<Comment>();
            try {
                JSONArray array = response.getJSONArray("comments");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    Comment comment = new Comment();
                    this.updateCommentFromJSON(comment, data);
                    comments.add(comment);
                }
            } catch (JSONException je) {
            }
            return comments;
        }

        return null;
    }

    public Boolean addCommentToTask(Comment comment, TodoTask task) throws TodoConnectionException {
        Boolean result = false;
        // The wait can start and block on a background sync. The check that follows returns false
        // when the waited task still has no sync id.
        task = waitForTaskToSync(task);
        if (task != null && task.sync_id == null || task != null && task.sync_id.length() == 0) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        if (task != null && comment != null) {
            // The comment text, task name and task sync id are sent; on success the server's
            // "comment" object updates the passed comment in place, including its id.
            JSONObject response = mWebConnection.addComment(comment.text, task.name, task.sync_id);
            try {
                if (response.has("success") && response.getBoolean("success") == false) {
                    return result;
                }
            } catch (JSONException e) {
                return result;
            }

            if (response.has("comment")) {
                try {
                    updateCommentFromJSON(comment, response.getJSONObject("comment"));
                } catch (JSONException je) {
                }
            }
        }

        return true;
    }

    /**
     * A comment without an id was never stored on the server, so false is returned before any
     * request is sent.
     */
    public Boolean deleteComment(Comment comment) throws TodoConnectionException {
        Boolean result = false;
        if (comment.commentId == null || comment.commentId.length() == 0) {
            return result;
        }
        if (!isNetworkAvailable()) {
            return result;
        }
        requestSubscriptionInformation();
        JSONObject response = mWebConnection.deleteComment(comment.commentId);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        return true;
    }

    /**
     * Returns null rather than false for an empty password or no network, so callers must handle
     * three outcomes.
     */
    public Boolean deleteAccount(String password) throws TodoConnectionException {
        if (password == null || password.length() == 0) {
            return null;
        }
        if (!isNetworkAvailable()) {
            return null;
        }
        requestSubscriptionInformation();
        return mWebConnection.deleteAccount(password);
    }

    /**
     * Returns null offline; otherwise it refreshes subscription data and returns the raw dashboard
     * JSON.
     */
    public JSONObject getDashboardData() throws TodoConnectionException {
        if (!isNetworkAvailable()) {
            return null;
        }
        requestSubscriptionInformation();
        return mWebConnection.getDashboardData();
    }

    /**
     * Same pattern as getDashboardData for the productivity data.
     */
    public JSONObject getUserProductivityData() throws TodoConnectionException {
        if (!isNetworkAvailable()) {
            return null;
        }
        requestSubscriptionInformation();
        return mWebConnection.getUserProductivityData();
    }

    /**
     * "commentid" is read first and is required: if it is missing, nothing is set. A failure on a
     * later field leaves the fields assigned before it in place, and the exception is swallowed.
     */
    private void updateCommentFromJSON(Comment com, JSONObject data) {
        try {
            com.commentId = data.getString("commentid");
            if (data.has("imgurl")) com.imageURL = data.getString("imgurl");
            if (data.has("canremove")) com.userCanRemove = data.getBoolean("canremove");
            if (data.has("itemid")) com.itemId = data.getString("itemid");
            if (data.has("itemname")) com.itemName = data.getString("itemname");
            if (data.has("itemtype")) com.itemType = data.getInt("itemtype");
            if (data.has("readabledate")) com.readableDate = data.getString("readabledate");
            if (data.has("text")) com.text = data.getString("text");
            if (data.has("timestamp")) com.timestamp = data.getLong("timestamp");
            if (data.has("userid")) com.userId = data.getString("userid");
            if (data.has("username")) com.userName = data.getString("username");
        } catch (JSONException je) {
        }
    }

    /**
     * Invitations addressed to the current user. The call makes no subscription refresh, and
     * unlike the list variants it also reads "listName".
     */
    public ArrayList<Invitation> getUserInvites() throws TodoConnectionException {
        if (!isNetworkAvailable()) {
            return null;
        }
        JSONObject response = mWebConnection.getUserInvites();
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }

        if (response.has("invitations")) {
            ArrayList<Invitation> invites = new ArrayList<Invitation>();
            try {
                JSONArray array = response.getJSONArray("invitations");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    Invitation inv = new Invitation();
                    inv.invitation_id = data.getString("invitationid");
                    if (data.has("invitee")) inv.invitee = data.getString("invitee");
                    if (data.has("inviter")) inv.inviter = data.getString("inviter");
                    if (data.has("timestamp")) inv.timestamp = data.getInt("timestamp");
                    if (data.has("userid")) inv.user_id = data.getString("userid");
                    if (data.has("membershiptype")) inv.invited_role = data.getInt("membershiptype");
                    if (data.has("invitedUserId")) inv.invited_userid = data.getString("invitedUserId");
                    if (data.has("listName")) inv.list_name = data.getString("listName");
                    invites.add(inv);
                }
            } catch (JSONException je) {
            }
            return invites;
        }

        return null;
    }

    /**
     * No connectivity check here; any response without an explicit false "success" counts as
     * accepted.
     */
    public Boolean acceptInvite(String inviteId) throws TodoConnectionException {
        JSONObject response = mWebConnection.acceptInvite(inviteId);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Same response rule as acceptInvite, applied to deleting the user's invitation.
     */
    public Boolean deleteInvite(String invitationId) throws TodoConnectionException {
        JSONObject response = mWebConnection.deleteInvite(invitationId);
        try {
            if (response.has("success") && response.getBoolean("success") == false) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Exposes the shared connection, so direct calls on it bypass this class's connectivity and
     * subscription checks.
     */
    public WebConnection getWebConnection() {
        return mWebConnection;
    }

    /**
     * Builds three fixed sort options with values "0", "1" and "2", in that order. getText returns
     * a CharSequence, and if the cast to String throws, the loop stops and the options built so
     * far are returned.
     */
    public ArrayList<TaskSortOrder> getSortTypeListsDummy(Activity act) {
        ArrayList<TaskSortOrder> sortList = new ArrayList<TaskSortOrder>();
        for (int i = 0; i < 3; i++) {
            try {
                JSONObject data = new JSONObject();
                TaskSortOrder sortOrder = new TaskSortOrder();
                if (i == 0) {
                    sortOrder.setName((String) act.getText(R.string.due_date_priority));
                    sortOrder.setValue(String.valueOf(0));
                }

                if (i == 1) {
                    sortOrder.setName((String) act.getText(R.string.priority_due_date));
                    sortOrder.setValue(String.valueOf(1));
                }

                if (i == 2) {
                    sortOrder.setValue(String.valueOf(2));
                    sortOrder.setName((String) act.getText(R.string.alphabetical));
                }
                sortList.add(sortOrder);
            } catch (Exception e) {
                break;
            }
        }
        return sortList;
    }

    /**
     * Builds nine fixed due-date choices with values "0" to "8", in the order none, today,
     * tomorrow, then two to six days and one week. Any exception stops the loop with the entries
     * built so far.
     */
    public ArrayList<DueDate> getDueDateDummy(Activity act) {
        ArrayList<DueDate> typeList = new ArrayList<DueDate>();
        for (int i = 0; i < 9; i++) {
            try {
                JSONObject data = new JSONObject();
                DueDate dueDate = new DueDate();
                if (i == 0) {
                    dueDate.setName(act.getString(R.string.none));
                    dueDate.setValue(String.valueOf(0));
                }
                if (i == 1) {
                    dueDate.setName(act.getString(R.string.today));
                    dueDate.setValue(String.valueOf(1));
                }
                if (i == 2) {
                    dueDate.setName(act.getString(R.string.tomorrow));
                    dueDate.setValue(String.valueOf(2));
                }
                if (i == 3) {
                    dueDate.setName(act.getString(R.string.in_two_days));
                    dueDate.setValue(String.valueOf(3));
                }
                if (i == 4) {
                    dueDate.setName(act.getString(R.string.in_three_days));
                    dueDate.setValue(String.valueOf(4));
                }
                if (i == 5) {
                    dueDate.setName(act.getString(R.string.in_four_days));
                    dueDate.setValue(String.valueOf(5));
                }
                if (i == 6) {
                    dueDate.setName(act.getString(R.string.in_five_days));
                    dueDate.setValue(String.valueOf(6));
                }
                if (i == 7) {
                    dueDate.setName(act.getString(R.string.in_six_days));
                    dueDate.setValue(String.valueOf(7));
                }
                if (i == 8) {
                    dueDate.setName(act.getString(R.string.in_one_week));
                    dueDate.setValue(String.valueOf(8));
                }
                typeList.add(dueDate);
            } catch (Exception e) {
                break;
            }
        }
        return typeList;
    }

    /**
     * Binds to the billing service with an explicit package, since implicit service intents are
     * not allowed, and keeps act for the handler. Once the service connects,
     * AlreadyPurchasedHandler checks the owned subscriptions.
     */
    public void verifiedPayment(Activity act) {
        this.act = act;

        ServiceConnection mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                AlreadyPurchasedHandler alreadyPurchasedHandler = new AlreadyPurchasedHandler();
                alreadyPurchasedHandler.execute(new Void[]{null});
            }
        };
        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        act.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }


    /**
     * Queries owned subscriptions off the main thread and applies the result on it. Only an empty
     * purchase list with response code 0 changes state, marking the subscription inactive; a
     * non-empty list leaves the flag unchanged.
     */
    private class AlreadyPurchasedHandler extends AsyncTask<Void, Void, Boolean> {
        private Bundle ownedItems = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wellerixPref = new WellerixPref(TodoApp.getContext());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (null != mService) {
                    // Billing API version 3
                    ownedItems = mService.getPurchases(3, act.getPackageName(), "subs", null);
                    return true;
                } else {
                    return false;
                }
            } catch (RemoteException localRemoteException) {

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the query failed, result is false and the short-circuit skips reading ownedItems,
            // which is still null then.
            if (result
                    && ownedItems.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> ownedSkus = ownedItems
                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                if (ownedSkus != null) {
                    if (ownedSkus.size() > 0) {
                        for (int i = 0; i < ownedSkus.size(); ++i) {
                            String purchaseData = ownedSkus.get(i);
                            try {
                                JSONObject jo = new JSONObject(purchaseData);

                                String productId = jo.getString("productId");
                                String purchaseToken = jo
                                        .getString("purchaseToken");
                                if (productId.equals("com.wellerix.todopro.android.subscription.onemonth.renewable")
                                        || productId.equals("com.wellerix.todopro.android.subscription.oneyear.renewable")) {
                                    break;
                                }


                            } catch (JSONException e) {
                            }
                        }
                    } else {
                        wellerixPref.setSuscriptionActive(false);

                    }
                }

            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * productId and token have no setter and must be assigned before execute. Success starts a
     * background sync when internet is available, and failure only logs the error code and
     * message.
     */
    public class ProcessGooglePlaySubscriptionHandler extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        String productId;
        String token;

        private int errorNumber = 0;
        private String errorMessage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                WebService.getInstance().processGooglePlayAutoRenewSubscriptionPurchase(
                        productId, token);
                return true;
            } catch (TodoConnectionException e) {
                // The connection error's code and message are kept for onPostExecute, which logs
                // them on the main thread.
                errorNumber = e.errorCode;
                errorMessage = e.errorMessage;
                Log.d("PaymentActivity", "Unable to process Google Play purchase: " + e.errorMessage);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {

                if (Utils.haveInternet(TodoApp.getContext())) {
                    WebService.getInstance().syncInBackground();
                }
            } else {
                String message = "Unable to update Todo Cloud Premium account.\n\n"
                        + "Error: "
                        + errorNumber + "\n\n" + errorMessage;
                Log.e("Error", message);
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    public Boolean metadataFunction(String rememberMe, String json, String name, String hash_id, String token, String hostName
            , String devId, String fn, String deviceType, boolean sessionToken) throws TodoConnectionException {
        this.mSession = this.mWebConnection.metadataFunction(rememberMe, json, name, hash_id, token, hostName
                , devId, fn, deviceType, sessionToken);
        Log.i("Tag", "" + mSession);

        return true;
    }

    /**
     * Returns the "token" field of the login response, or "" when the response has none, since
     * optString does not throw.
     */
    public String jwtLogin_fun(String json, boolean rememberMe) throws TodoConnectionException {

        this.mSession = this.mWebConnection.jwtlogin_fun(json, rememberMe);

        return this.mSession.optString("token");
    }

    /**
     * Same token extraction as jwtLogin_fun for the call that takes no arguments.
     */
    public String jwtLoginNew() throws TodoConnectionException {
        this.mSession = this.mWebConnection.jwtLoginNew();
        return this.mSession.optString("token");
    }

    /**
     * Returns the raw user-data response and also replaces mSession with it.
     */
    public JSONObject getUserData(String token) throws TodoConnectionException {
        this.mSession = this.mWebConnection.makeGetRequestUserData(token);
        return this.mSession;
    }

    /**
     * Returns the raw metadata response and also replaces mSession with it.
     */
    public JSONObject getMetaData(String hash_id) throws TodoConnectionException {
        this.mSession = this.mWebConnection.makeGetRequestMetaData(hash_id);
        return this.mSession;
    }

    /**
     * Always returns true; the server's answer is kept only in mSession, so callers must read it
     * there.
     */
    public Boolean updatePriority(String itemId, String level, String ordinal,
                                  String userId) throws TodoConnectionException {

        this.mSession = this.mWebConnection.updatePriority(itemId, level, ordinal, userId);
        return true;
    }

}
