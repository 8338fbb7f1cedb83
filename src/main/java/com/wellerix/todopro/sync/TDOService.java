/*
 * Keeps a local database of lists, users, contexts, tasks, subtasks, taskitos and notifications in
 * step with a sync server, through one shared TDOService that wraps a single TDOConnection.
 * Credentials, the session token, subscription values and stored copies of the server's hashes,
 * stamps and timestamp maps live in the default SharedPreferences, while the newest server values
 * sit in instance fields between calls. synchronize() runs _performSync on a background thread: it
 * refreshes the session and stamps through _getSyncInformation, compares stored against server
 * values, then handles lists, users, contexts, tasks, subtasks, taskitos and notifications in that
 * fixed order. Each step pushes dirty local rows and applies the server's per-item results and
 * actions. Progress and errors reach listeners as local broadcasts, and the list, comment and
 * invitation calls outside the sync wait for an object to get a server id before they contact the
 * server.
 */
package com.wellerix.todopro.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.wellerix.todopro.LocationAlertHandler;
import com.wellerix.todopro.NotificationHandler;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.data.remote.IconCacheHandler;
import com.wellerix.todopro.database.TodoComment;
import com.wellerix.todopro.database.TodoContext;
import com.wellerix.todopro.database.TodoInvitation;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoNotification;
import com.wellerix.todopro.database.TodoObject;
import com.wellerix.todopro.database.TodoTag;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskito;
import com.wellerix.todopro.database.TodoUser;
import com.wellerix.todopro.utils.APDate;
import com.wellerix.todopro.util.APString;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDOService {

    /**
     * Created lazily by sharedInstance and then reused, so every caller of sharedInstance shares
     * the cached server stamps, the synchronizing flag and the single connection held below.
     */
    private static  TDOService _sharedInstance = null;
    
    /**
     * Server list hash from the latest session or sync-information response. _performSync compares
     * it with the value stored under TDO_LIST_HASH to decide whether lists are fetched, and
     * _syncLists writes it to preferences once the list step finishes. Null means the server sent
     * none.
     */
    private String serverListHash = null;
    /**
     * Server user hash, handled like the list hash: _performSync compares it with TDO_USER_HASH,
     * and _syncUsers writes it back after the user step.
     */
    private String serverUserHash = null;
    /**
     * Server context stamp. A difference from TDO_CONTEXT_STAMP makes _performSync run the context
     * step, and _syncContexts replaces it with the stamp returned by the context request.
     */
    private String serverContextStamp = null;
    /**
     * Server reset stamp, compared in _performSync with TDO_LAST_RESET_STAMP to detect that the
     * account data was reset on the server side.
     */
    private String serverlastResetDate = null;
    /**
     * Server task timestamp map, compared key by key in _performSync with the copy stored as JSON
     * text under TDO_JSON_TASK_TIME_STAMPS; _syncTasks replaces it with the map from its own
     * reply.
     */
    private JSONObject serverTaskTimeStamps = null;
    /**
     * Taskito counterpart of the task map. Besides the login and sync-information calls, the reply
     * to _syncTasks can refresh it, and that happens before the taskito step compares it.
     */
    private JSONObject serverTaskitoTimeStamps  = null;
    /**
     * Notification counterpart of the task map. _syncTasks may refresh it as well, so the
     * notification step compares against the value from the latest task reply when one carried it.
     */
    private JSONObject serverNotificationTimeStamps = null;
    /**
     * True from the moment synchronize accepts a request until the sync thread's finally block
     * clears it. volatile so the 500 ms polling loops running on other threads see the sync
     * thread's change.
     */
    private volatile Boolean synchronizing = false;
    /**
     * Cleared whenever synchronize starts a sync and set when cancelSynchronization is called
     * during one.
     */
    private Boolean cancelSync = false;
    /**
     * Holds one of the SYNC_TYPE values. wipeAllSyncAndDBData and prepareFullSync raise it, and
     * endSyncMessage and errorSyncMessage set it back to normal. While it is full or reset,
     * _performSync accepts a changed server reset stamp instead of stopping with a server-reset
     * broadcast.
     */
    private int syncType = SYNC_TYPE_NORMAL;
    /**
     * Created once in the constructor and used for every server request this service makes.
     */
    private TDOConnection _tdoConnection = null;
    /**
     * When true, a sync that runs to its end also reprocesses tags on all tasks. This class never
     * resets it, so it stays on until a caller clears it.
     */
    public Boolean processAllTags = false;
    
    /**
     * Normal incremental sync, restored after every sync that ends with the finished or the error
     * broadcast.
     */
    private static final int SYNC_TYPE_NORMAL = 0;
    /**
     * Set by prepareFullSync after the stored sync stamps are removed.
     */
    private static final int SYNC_TYPE_FULL = 1;
    /**
     * Set by wipeAllSyncAndDBData after local data and stored sync stamps are removed.
     */
    private static final int SYNC_TYPE_RESET = 2;
        
    /**
     * Preference keys for the account. configured() reports true only when both the username and
     * the token under these keys are non-empty.
     */
    public static final String TDO_USERNAME = "TDOUsername";
    /**
     * Legacy key. configured() moves any value found here into TDO_USERTOKEN in encrypted form and
     * then deletes this key.
     */
    public static final String TDO_FORMER_PASSWORD = "TDOPassword";  //  old stuff
    /**
     * validateCredentials and storeUserToken put the user's password here after encrypting it with
     * TDO_SECRET_KEY; getUserToken decrypts it for the re-login inside _getSyncInformation.
     */
    public static final String TDO_USERTOKEN = "TDOToken";  //  This is now the encrypted account token    
    /**
     * Written from every session or sync-information response that carries a session token, and
     * removed by removeSyncStamps.
     */
    public static final String TDO_SESSION_TOKEN = "TDOSessionToken"; 
    /**
     * Server user id saved at login. Once the app is configured, validateCredentials refuses a
     * login whose session reports a different id.
     */
    public static final String TDO_USERID = "TDOUserId"; 
    /**
     * Id taken from the "me" entry of the users reply and saved by _syncUsers.
     */
    public static final String TDO_ME_USER_ID = "TDOMeUserId";
    /**
     * Keys for the stored copies of the server's hashes and stamps. removeSyncStamps deletes them
     * all, so the next sync treats every category as never synced.
     */
    public static final String TDO_LIST_HASH = "TDOListHash";
    public static final String TDO_USER_HASH = "TDOUserHash";
    public static final String TDO_CONTEXT_STAMP = "TDOContextStamp"; 
    public static final String TDO_LAST_RESET_STAMP = "TDOLastResetStamp";
    /**
     * The three timestamp maps are stored as JSON text and parsed again in _performSync; stored
     * text that fails to parse is treated as no map, without the first-sync flag being set.
     */
    public static final String TDO_JSON_TASK_TIME_STAMPS = "TDOJSONTaskTimeStamps";
    public static final String TDO_JSON_TASKITO_TIME_STAMPS = "TDOJSONTaskitoTimeStamps";
    public static final String TDO_JSON_NOTIFICATION_TIME_STAMPS = "TDOJSONNotificationTimeStamps";
    /**
     * Pending invitation count from the latest session or sync-information response;
     * hasPendingInvitations only tests it against zero.
     */
    public static final String TDO_PENDING_NOTIFICATION_COUNT = "TDOPendingNotificationCount";
    /**
     * Epoch milliseconds of the last sync that ran to its end. 0 or absent means no sync has
     * finished yet, which lastSyncTime reports as null.
     */
    public static final String TDO_LAST_SYNC = "TDOLastSyncDateMillis";
    public static final String TDO_SYNC_MESSAGE_MESSAGE = "com.wellerix.todo.TDO_SYNC_MESSAGE_MESSAGE";
    public static final String TDO_SYNC_MESSAGE_ERROR = "com.wellerix.todo.TDO_SYNC_MESSAGE_ERROR";
    /**
     * Deleted together with the other sync stamps in removeSyncStamps.
     */
    public static final String TDO_HAS_SYNCED = "TDO_HAS_SYNCED";

    /**
     * Subscription preference keys, written through the setters below, which
     * updateSubscriptionInformationFromJSON calls after a server reply.
     */
    public static final String TDO_SUBSCRIPTION_LEVEL = "TDOSubscriptionLevel";
    public static final String TDO_SUBSCRIPTION_EXPIRATION_DATE = "TDOSubscriptionExpirationDate";
    public static final String TDO_SUBSCRIPTION_PAYMENT_SERVICE = "TDOSubscriptionPaymentService";

    /**
     * Subscription level codes as received in the server's subscriptionLevel field. EXPIRED also
     * serves as the default when no level is stored or the field is missing.
     */
    public static final int TDO_SUBSCRIPTION_LEVEL_EXPIRED = 0;
    public static final int TDO_SUBSCRIPTION_LEVEL_UNKNOWN = 1;
    public static final int TDO_SUBSCRIPTION_LEVEL_TRIAL = 2;
    public static final int TDO_SUBSCRIPTION_LEVEL_PROMO = 3;
    public static final int TDO_SUBSCRIPTION_LEVEL_PAID = 4;
    public static final int TDO_SUBSCRIPTION_LEVEL_MIGRATED = 5;
    public static final int TDO_SUBSCRIPTION_LEVEL_PRO = 6;

    public static final String TDO_EXPIRED_SUB_NEXT_SYNC_DATE = "TDOExpiredSubscriptionNextSyncDate";

    public static final long TDO_SUBSCRIPTION_EXPIRATION_FUDGE_FACTOR = 60;

    /**
     * Payment service codes as received in the server's subscriptionPaymentService field. UNKNOWN
     * (0) is the default both when the field is missing and when nothing is stored.
     */
    public static final int TDO_SUB_PAYMENT_SERVICE_UNKNOWN = 0;
    public static final int TDO_SUB_PAYMENT_SERVICE_STRIPE = 1;
    public static final int TDO_SUB_PAYMENT_SERVICE_IAP = 2;
    public static final int TDO_SUB_PAYMENT_SERVICE_PAYPAL = 3;
    public static final int TDO_SUB_PAYMENT_SERVICE_IAP_AUTO = 4;
    
    /**
     * Key passed to APString.encrypt and APString.decrypt for the stored token in configured,
     * getUserToken, storeUserToken and validateCredentials.
     */
    public static final String TDO_SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * Private, so instances come only from sharedInstance. Builds the connection used for every
     * later request.
     */
    private TDOService() {
        super();
        _tdoConnection = new TDOConnection();    
    }

    /**
     * synchronized on the class so two threads calling at the same moment cannot both see null and
     * each build an instance with its own separate state.
     */
    synchronized public static TDOService sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new TDOService();
        }

        return _sharedInstance;
    }
    
    /**
     * Reports whether a username and a stored token exist. Before checking, a value under the
     * legacy password key is encrypted, saved as the token and removed in one commit; if
     * encryption throws, nothing is written and the migration is tried again on the next call.
     */
    public Boolean configured() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        String oldstuff = sharedPref.getString(TDOService.TDO_FORMER_PASSWORD, null);
        if (oldstuff != null) {   //  transfer it, it was a legacy user of prior versions.
            try {
                String newStuff = APString.encrypt(TDOService.TDO_SECRET_KEY, oldstuff);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(TDOService.TDO_USERTOKEN, newStuff);
                editor.remove(TDOService.TDO_FORMER_PASSWORD);
                editor.commit();
            }
            catch (Exception e) { }
        }
        
        // Missing keys read as empty strings, so an account that was removed fails the length
        // checks. Example: username "a" with no stored token gives a token of length 0 and returns
        // false.
        String userName = sharedPref.getString(TDOService.TDO_USERNAME, "");
        String password = sharedPref.getString(TDOService.TDO_USERTOKEN, "");
        if ((userName.length() >= 1) && (password.length() >= 1)) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Reads the time recorded at the end of _performSync. Absence and 0 both give null, which
     * _performSync also uses to recognise a device that has never completed a sync.
     */
    public Date lastSyncTime() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        long syncMillis = sharedPref.getLong(TDOService.TDO_LAST_SYNC, 0);
        if (syncMillis == 0) {
            return null;
        }
        else {
            return new Date(syncMillis);
        }
    }
    
    /**
     * Any non-zero stored count, including a negative one, counts as pending.
     */
    public boolean hasPendingInvitations() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        int pendingCount = sharedPref.getInt(TDOService.TDO_PENDING_NOTIFICATION_COUNT, 0);
        if (pendingCount == 0) {
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Decrypts the stored token for use as the login password. If decryption throws for any
     * reason, the empty string is returned instead of an exception.
     */
    public String getUserToken(SharedPreferences sharedPref) {
        String crypted = sharedPref.getString(TDO_USERTOKEN, null);
        String s = "";
        try {
            s = APString.decrypt(TDOService.TDO_SECRET_KEY, crypted);
        }
        catch (Exception e) { }
        
        return s;
    }

    /**
     * Puts the encrypted token into the caller's editor without committing, so the caller must
     * commit. If encryption throws, the editor is left without a token.
     */
    public void storeUserToken(String token, SharedPreferences.Editor editor) {
        try {
            String newStuff = APString.encrypt(TDOService.TDO_SECRET_KEY, token);
            editor.putString(TDOService.TDO_USERTOKEN, newStuff);
        }
        catch (Exception e) { }
    }

    /**
     * Returns the stored level, or TDO_SUBSCRIPTION_LEVEL_EXPIRED when none has been saved.
     */
    public int subscriptionLevel() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        int level = sharedPref.getInt(TDOService.TDO_SUBSCRIPTION_LEVEL, TDOService.TDO_SUBSCRIPTION_LEVEL_EXPIRED);

        return level;
    }

    public void setSubscriptionLevel(int level) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(TDOService.TDO_SUBSCRIPTION_LEVEL, level);
        editor.commit();
    }

    /**
     * A stored expiration of 0, or none at all, means not expired; otherwise the stored
     * millisecond time is compared with the current clock. Example: a stored time 1,000 ms before
     * now gives true, one 1,000 ms after now gives false.
     */
    public Boolean subscriptionIsExpired() {
        Boolean expired = true;
        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        long dateValue = sharedPref.getLong(TDOService.TDO_SUBSCRIPTION_EXPIRATION_DATE, 0);
        if (dateValue == 0) {  //  No expiration date stored, so not expired
            expired = false;
        }
        else {
            long curMill = System.currentTimeMillis();
            if (dateValue < curMill) {
                expired = true;
            }
            else {
                expired = false;
            }
        }

        return expired;
    }

    /**
     * Unlike subscriptionIsExpired, a missing value is not special-cased here, so the result is
     * then the Date for 0 milliseconds after the epoch.
     */
    public Date subscriptionExpiration() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        long dateValue = sharedPref.getLong(TDOService.TDO_SUBSCRIPTION_EXPIRATION_DATE, 0);

        return new Date(dateValue);
    }

    /**
     * Stores the expiration as epoch milliseconds, the form subscriptionIsExpired compares with
     * the clock.
     */
    public void setSubscriptionExpiration(Date expirationDate) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(TDOService.TDO_SUBSCRIPTION_EXPIRATION_DATE, expirationDate.getTime());
        editor.commit();
    }

    public int subscriptionPaymentService() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        int service = sharedPref.getInt(TDOService.TDO_SUBSCRIPTION_PAYMENT_SERVICE, TDOService.TDO_SUB_PAYMENT_SERVICE_UNKNOWN);

        return service;
    }

    public void setSubscriptionPaymentService(int service) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(TDOService.TDO_SUBSCRIPTION_PAYMENT_SERVICE, service);
        editor.commit();
    }

    /**
     * Asks the server for sync information and applies only its subscription fields; connection
     * errors propagate to the caller. The list, comment and invitation calls below run this before
     * their own request, so the stored subscription is refreshed each time they act.
     */
    public void requestSubscriptionInformation() throws TDOConnectionException {
        JSONObject result = _tdoConnection.getSyncInformation();
        if (result != null) {
            updateSubscriptionInformationFromJSON(result);
        }
    }

    /**
     * Stores level, expiration and payment service together, and only when the expiration field is
     * present. A reply without it leaves all three stored values unchanged even if it carried a
     * level. A JSONException while reading also leaves them unchanged, because the setters run
     * after every read has finished.
     */
    private void updateSubscriptionInformationFromJSON(JSONObject subscriptionResult) {
        try {

            if (subscriptionResult != null) {
                // Defaults for absent fields: the expired level, the -1 marker meaning no
                // expiration was sent, and payment service 0.
                int subscriptionLevel = TDOService.TDO_SUBSCRIPTION_LEVEL_EXPIRED;
                long secondsToExpiration = -1;
                int subPaymentService = 0;
                if (subscriptionResult.has("subscriptionLevel")) {
                    subscriptionLevel = subscriptionResult.getInt("subscriptionLevel");
                }
                if (subscriptionResult.has("subscriptionExpirationSecondsFromNow")) {
                    secondsToExpiration = subscriptionResult.getLong("subscriptionExpirationSecondsFromNow");
                }
                if (subscriptionResult.has("subscriptionPaymentService")) {
                    subPaymentService = subscriptionResult.getInt("subscriptionPaymentService");
                }
    
                //  secondsToExpiration stays -1 when the server sent no expiration information
                if (secondsToExpiration == -1) {
                    Log.i("TDOService:updateSubscriptionInformation", "No subscription expiration information available.");
                }
                else {
                    // secondsToExpiration is a long, so the product is computed in long
                    // arithmetic. Example: 86,400 seconds gives an expiration 86,400,000 ms after
                    // now; a negative value other than -1 gives a time in the past, which
                    // subscriptionIsExpired then reports as expired.
                    Date expirationDate = new Date((new Date().getTime()) + (1000 * secondsToExpiration));
                    setSubscriptionLevel(subscriptionLevel);
                    setSubscriptionExpiration(expirationDate);
                    setSubscriptionPaymentService(subPaymentService);
                }
            }
        }
        catch (JSONException jse) {
        }

    }

    /**
     * Passes the product id and purchase token straight to the connection; failures arrive as
     * TDOConnectionException.
     */
    public void processGooglePlayAutorenewSubscriptionPurchase(String productId, String token) throws TDOConnectionException {
        _tdoConnection.processGooglePlayAutorenewSubscriptionPurchase(productId, token);
    }
    
    /**
     * Logs in with the given credentials and stores them with the session data. If the app was
     * already configured, a session must come back and report the stored user id, so a different
     * account cannot sign in over existing local data. Returns false when that id check cannot
     * read the user id, rethrows other connection errors, and returns true after a migration or
     * maintenance error without storing anything.
     */
    public Boolean validateCredentials(String userName, String password) throws TDOConnectionException {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        // Read before anything is written, because the username and token stored below would
        // otherwise make every login look like a re-login.
        Boolean previouslyConfigured = configured();

        SharedPreferences.Editor editor;
            
        try {
            // Everything below depends on this reply; an exception here skips every write in the
            // method.
            JSONObject session = _tdoConnection.getSessionToken(userName, password);
            if (previouslyConfigured) {
                //  If the client previously had login information, make sure that the userId in creds matches that in the client
                if (session == null) {
                    throw(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_NO_SESSION, "Client has no session"));
                }
                else {
                    String userId = session.getString("userid");

                    String prevUserId = sharedPref.getString(TDO_USERID, "");
                    // Exact string comparison. An empty stored id, meaning none was ever saved,
                    // also fails against any real id and raises the mismatch error.
                    if (userId.compareTo(prevUserId) != 0) {
                        throw(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_USERID_MISMATCH, "UserId did not match"));
                    }
                }
            }
            // The username and encrypted password are saved before the session fields and
            // committed inside the inner try. If encryption throws, that commit is skipped, and
            // the username is then persisted only by the later commits, which run only when a
            // session arrived.
            editor = sharedPref.edit();
            editor.putString(TDOService.TDO_USERNAME, userName);

            try {
                String encypted = APString.encrypt(TDOService.TDO_SECRET_KEY, password);
                editor.putString(TDOService.TDO_USERTOKEN, encypted);
                editor.commit();
            }
            catch (Exception e) { }
            
            // Each session field is read in its own try so that a missing field drops only that
            // field. Missing hashes, stamps and timestamp maps are set to null in memory.
            if (session != null) {
                try {
                    String userID = session.getString("userid");
                    editor.putString(TDO_USERID, userID);
                }
                catch (JSONException e) {
                }
                try {
                    String sessionToken = session.getString("sessionToken");
                    editor.putString(TDO_SESSION_TOKEN, sessionToken);
                }
                catch (JSONException e) {
                }
                // Hashes and stamps go only to the in-memory fields here; the matching sync steps
                // write them to preferences after they finish, so a stored stamp is updated only
                // after its category has been processed.
                try {
                    String listHash = session.getString("listHash");
                    serverListHash = listHash;
                }
                catch (JSONException e) {
                    serverListHash = null;
                }
                try {
                    String userHash = session.getString("userHash");
                    serverUserHash = userHash;
                }
                catch (JSONException e) {
                    serverUserHash = null;
                }

                try {
                    String contextStamp = session.getString("contexttimestamp");
                    serverContextStamp = contextStamp;
                }
                catch (JSONException e) {
                    serverContextStamp = null;
                }
                try {
                    String lastDateReset = session.getString("lastresetdatatimestamp");
                    serverlastResetDate = lastDateReset;
                }
                catch (JSONException e) {
                    serverlastResetDate = null;
                }
                
                // Timestamp maps are kept as JSONObjects in memory; they reach preferences only
                // when the matching sync step stores the map from its own reply.
                try {
                    JSONObject taskTimeStamps = session.getJSONObject("alltasktimestamps");
                    serverTaskTimeStamps = taskTimeStamps;
                }
                catch (JSONException e) {
                    serverTaskTimeStamps = null;
                }
                try {
                    JSONObject taskitoTimeStamps = session.getJSONObject("alltaskitotimestamps");
                    serverTaskitoTimeStamps = taskitoTimeStamps;
                }
                catch (JSONException e) {
                    serverTaskitoTimeStamps = null;
                }
                try {
                    JSONObject notificationTimeStamps = session.getJSONObject("allnotificationtimestamps");
                    serverNotificationTimeStamps = notificationTimeStamps;
                }
                catch (JSONException e) {
                    serverNotificationTimeStamps = null;    
                }
            
                // This commit also persists the user id and session token put above; the final
                // commit below covers a session without a pending count.
                try {
                    int pendingInvitationCount = session.getInt("pendinginvitations");
                    editor.putInt(TDOService.TDO_PENDING_NOTIFICATION_COUNT, pendingInvitationCount);
                    editor.commit();
                }
                catch (JSONException e) {
                }
    
                editor.commit();
            }                    
        }
        catch (TDOConnectionException tce) {
            // These two codes come from getSessionToken before anything is stored, so swallowing
            // them leaves preferences untouched and the method still returns true.
            if ((tce.errorCode != TDOConnection.TDO_SERVER_CODE_USER_BEING_MIGRATED) && (tce.errorCode != TDOConnection.TDO_SERVER_CODE_MAINTENANCE_CODE)) {  //  Ignore account migration and maintenance
                throw(tce);
            }
        }
        catch (JSONException jse) {
            // Only the user id read in the re-login check can reach this catch, since every other
            // read in the try has its own handler.
            return false;
        }
        
        return true;
    }
    
    /**
     * Creates the account on the server, then stores the username and encrypted password and
     * commits them before reading the session, so they are saved even when no session comes back.
     * Session fields are applied as in validateCredentials; a connection error is rethrown
     * unchanged and nothing is stored.
     */
    public Boolean createUser(String userName, String password, String firstName, String lastName, Boolean emailOptIn) throws TDOConnectionException {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        
        try {
            JSONObject session = _tdoConnection.createUser(userName, password, firstName, lastName, emailOptIn);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(TDO_USERNAME, userName);
            // storeUserToken only puts the value; the commit on the next line persists it.
            storeUserToken(password, editor);
            editor.commit();

            // The user id, session token and pending count put in this block are persisted by the
            // commits at its end.
            if (session != null) {
                try {
                    String userID = session.getString("userid");
                    editor.putString(TDO_USERID, userID);
                }
                catch (JSONException e) {
                }
                try {
                    String sessionToken = session.getString("sessionToken");
                    editor.putString(TDO_SESSION_TOKEN, sessionToken);
                }
                catch (JSONException e) {
                }
                try {
                    String listHash = session.getString("listHash");
                    serverListHash = listHash;
                }
                catch (JSONException e) {
                    serverListHash = null;
                }
                try {
                    String userHash = session.getString("userHash");
                    serverUserHash = userHash;
                }
                catch (JSONException e) {
                    serverUserHash = null;
                }

                try {
                    String contextStamp = session.getString("contexttimestamp");
                    serverContextStamp = contextStamp;
                }
                catch (JSONException e) {
                    serverContextStamp = null;
                }
                try {
                    String lastDateReset = session.getString("lastresetdatatimestamp");
                    serverlastResetDate = lastDateReset;
                }
                catch (JSONException e) {
                    serverlastResetDate = null;
                }
                
                try {
                    JSONObject taskTimeStamps = session.getJSONObject("alltasktimestamps");
                    serverTaskTimeStamps = taskTimeStamps;
                }
                catch (JSONException e) {
                    serverTaskTimeStamps = null;
                }
                try {
                    JSONObject taskitoTimeStamps = session.getJSONObject("alltaskitotimestamps");
                    serverTaskitoTimeStamps = taskitoTimeStamps;
                }
                catch (JSONException e) {
                    serverTaskitoTimeStamps = null;
                }
                try {
                    JSONObject notificationTimeStamps = session.getJSONObject("allnotificationtimestamps");
                    serverNotificationTimeStamps = notificationTimeStamps;
                }
                catch (JSONException e) {
                    serverNotificationTimeStamps = null;    
                }
            
                try {
                    int pendingInvitationCount = session.getInt("pendinginvitations");
                    editor.putInt(TDO_PENDING_NOTIFICATION_COUNT, pendingInvitationCount);
                    editor.commit();
                }
                catch (JSONException e) {
                }
    
                editor.commit();
            }                    
        }
        catch (TDOConnectionException tce) {
            throw(tce);
        }
                
        return true;
    }

    /**
     * Success returns true; a failure reaches the caller as the rethrown exception, never as
     * false.
     */
    public Boolean sendResetPasswordEmail(String email) throws TDOConnectionException {
        try {
            _tdoConnection.sendResetPasswordEmail(email);
        }
        catch (TDOConnectionException tce) {
            throw(tce);
        }

        return true;
    }

    /**
     * Clears every stored server stamp and the session token, together with their in-memory
     * copies, but keeps the username, token, user id and last sync time. With nothing stored, the
     * next _performSync fetches lists and users and runs contexts, tasks, taskitos and
     * notifications on their first-sync path.
     */
    public void removeSyncStamps() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(TDO_SESSION_TOKEN);
        editor.remove(TDO_LIST_HASH);
        editor.remove(TDO_USER_HASH);
        editor.remove(TDO_CONTEXT_STAMP);
        editor.remove(TDO_LAST_RESET_STAMP);
        editor.remove(TDO_JSON_TASK_TIME_STAMPS);
        editor.remove(TDO_JSON_TASKITO_TIME_STAMPS);
        editor.remove(TDO_JSON_NOTIFICATION_TIME_STAMPS);
        editor.remove(TDO_PENDING_NOTIFICATION_COUNT);
        editor.remove(TDO_HAS_SYNCED);
        editor.commit();
    
        serverListHash = null;
        serverUserHash = null;
        serverContextStamp = null;
        serverlastResetDate = null;
        serverTaskTimeStamps = null;
        serverTaskitoTimeStamps = null;
        serverNotificationTimeStamps = null;
    }
    
    /**
     * Forgets the account: sync stamps first, then username, token and user id. Subscription
     * values, the last sync time and TDO_ME_USER_ID stay in place.
     */
    public void removeSyncAccount() {
        removeSyncStamps();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(TDO_USERNAME);
        editor.remove(TDO_USERTOKEN);
        editor.remove(TDO_USERID);
        editor.commit();
    }
    
    /**
     * Starts _performSync on a new thread and returns at once. The method is synchronized so the
     * check and set of the flag cannot interleave between callers; a call made while a sync is
     * running does nothing. The finally block clears the flag even if the sync throws, which
     * releases every polling waiter.
     */
    public synchronized void synchronize() {
        if (!synchronizing) {
            cancelSync = false;
            synchronizing = true;
            
            Thread syncThread;
            syncThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        _performSync(); 
                    }
                    finally {
                        synchronizing = false;
                    }
                }
            });
            
            syncThread.start();
        }
    }
    
    /**
     * Marks the running sync as cancelled. With wait true the caller then polls every 500 ms until
     * the sync thread clears the flag, so it blocks for as long as that sync takes. Does nothing
     * when no sync is running.
     */
    public void cancelSynchronization(Boolean wait) {
        if (synchronizing) {
            cancelSync = true;
            
            if (wait) {
                while (synchronizing) {
                    try {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ie) {
                    }
                }
            }
        }
    }
    
    /**
     * Waits for any running sync to end before deleting stamps and local data, so the sync thread
     * is not writing rows while they are removed. The reset type then lets the next sync accept
     * the server's reset stamp instead of reporting a server reset.
     */
    public void wipeAllSyncAndDBData() {
        cancelSynchronization(true);
        removeSyncStamps();
        TodoObject.removeAllDBData();
        
        syncType = SYNC_TYPE_RESET;
    }
    
    public void prepareFullSync() {
        removeSyncStamps();
        TodoObject.removeAllSyncIds();
        
        syncType = SYNC_TYPE_FULL;
    }
        
    /**
     * Broadcast at the start of every _performSync, before the network check, so listeners see a
     * start even for syncs that fail immediately.
     */
    private void startSyncMessage() {
        Intent intent = new Intent("todo-sync-started");
        LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
    }
    
    /**
     * Progress text for listeners, sent before the connection attempt and before each step that
     * runs.
     */
    private void sendSyncMessage(String syncMessage) {
        Intent intent = new Intent("todo-sync-message");
        intent.putExtra(TDO_SYNC_MESSAGE_MESSAGE, syncMessage);
        LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
    }

    /**
     * Sent when a normal sync on a device that has synced before finds a changed server reset
     * stamp; that sync then stops without the finished broadcast.
     */
    private void sendServerResetMessage() {
        Intent intent = new Intent("todo-sync-server-reset-message");
        LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
    }
    
    
    /**
     * Signals a completed sync, refreshes home screen widgets and sets the sync type back to
     * normal, so a full or reset request applies to one completed sync only.
     */
    private void endSyncMessage() {
        Intent intent = new Intent("todo-sync-finished");
        LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
        TodoProApp.updateHomeScreenWidgets();
        syncType = SYNC_TYPE_NORMAL;
    }

    /**
     * Reports a failed sync with its code and text, and also sets the sync type back to normal.
     */
    private void errorSyncMessage(int error, String message) {
        Intent intent = new Intent("todo-sync-error");
        intent.putExtra(TDO_SYNC_MESSAGE_ERROR, error);
        intent.putExtra(TDO_SYNC_MESSAGE_MESSAGE, message);        
        LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
        syncType = SYNC_TYPE_NORMAL;
    }
    
    
    /**
     * Refreshes the session and the server stamps. A not-authenticated or bad-session error
     * triggers a fresh login with the stored username and decrypted token, retried while the
     * server reports migration or maintenance; any other error is rethrown. Values from whichever
     * reply arrives are copied into the fields, and the session token, pending count and
     * subscription data into preferences. Returns true or throws.
     */
    private Boolean _getSyncInformation(TDOConnection tdoConnection) throws TDOConnectionException {
    
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
        
        JSONObject result = null;
        try {
            result = tdoConnection.getSyncInformation();
        }
        catch (TDOConnectionException tde) { 
            if ((tde.errorCode == TDOConnection.TDO_SERVER_USER_NOT_AUTHENTICATED) || (tde.errorCode == TDOConnection.TDO_SERVER_BAD_SESSION)) {  // not logged in, try to get a session token
                String userName = sharedPref.getString(TDO_USERNAME, "");
                String password = getUserToken(sharedPref);
                // Up to five login attempts with a one-second pause after each of the first four.
                // Example: failures at retryCount 0 to 3 sleep and retry; a fifth failure, at
                // retryCount 4, is rethrown.
                int retryCount = 0;
                while (retryCount < 5) {
                    try {
                        // The retry goes through the service's own connection field; the parameter
                        // is used only for the first request.
                        result = _tdoConnection.getSessionToken(userName, password);
                        break;
                    }
                    catch (TDOConnectionException tce) {
                        if ((tce.errorCode == TDOConnection.TDO_SERVER_CODE_USER_BEING_MIGRATED) || (tce.errorCode == TDOConnection.TDO_SERVER_CODE_USER_MAINTENANCE)) {
                            if (retryCount < 4) {
                                try {
                                    Thread.sleep(1000);
                                }
                                catch (InterruptedException ie) {
                                }
                                retryCount = retryCount + 1;
                            }
                            else {
                                throw(tce);
                            }
                        }
                        else {
                            throw(tce);
                        }
                    }
                }
            }
            else {
                throw(tde);
            }
        }
                
        // Here a missing string field keeps the value already in memory, unlike the login paths,
        // which set it to null; a missing timestamp map still becomes null.
        if (result != null) {
            try {
                // Stored in its own commit as soon as it is read, before the remaining fields are
                // parsed.
                String sessionToken = result.getString("sessionToken");
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(TDO_SESSION_TOKEN, sessionToken);
                editor.commit();
            }
            catch (JSONException e) {
            }
            // List and user hashes, like the context and reset stamps, stay in memory until their
            // sync step stores them.
            try {
                String listHash = result.getString("listHash");
                serverListHash = listHash;
            }
            catch (JSONException e) {
            }
            try {
                String userHash = result.getString("userHash");
                serverUserHash = userHash;
            }
            catch (JSONException e) {
            }
            try {
                String contextStamp = result.getString("contexttimestamp");
                serverContextStamp = contextStamp;
            }
            catch (JSONException e) {
            }
            try {
                String lastDateReset = result.getString("lastresetdatatimestamp");
                serverlastResetDate = lastDateReset;
            }
            catch (JSONException e) {
            }
            
            // A map missing from the reply becomes null, and _performSync then requests that
            // category whenever a stored map exists.
            try {
                JSONObject taskTimeStamps = result.getJSONObject("alltasktimestamps");
                serverTaskTimeStamps = taskTimeStamps;
            }
            catch (JSONException e) {
                serverTaskTimeStamps = null;
            }
            try {
                JSONObject taskitoTimeStamps = result.getJSONObject("alltaskitotimestamps");
                serverTaskitoTimeStamps = taskitoTimeStamps;
            }
            catch (JSONException e) {
                serverTaskitoTimeStamps = null;
            }
            try {
                JSONObject notificationTimeStamps = result.getJSONObject("allnotificationtimestamps");
                serverNotificationTimeStamps = notificationTimeStamps;
            }
            catch (JSONException e) {
                serverNotificationTimeStamps = null;    
            }
            
            // The pending count is saved even when other fields were missing;
            // hasPendingInvitations reads it.
            try {
                int pendingInvitationCount = result.getInt("pendinginvitations");
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt(TDO_PENDING_NOTIFICATION_COUNT, pendingInvitationCount);
                editor.commit();
            }
            catch (JSONException e) {
            }

            // The same reply also carries the subscription fields, so a sync refreshes the
            // subscription without a separate request.
            updateSubscriptionInformationFromJSON(result);            
        }
        
        return true;
    }

    private Boolean handleTDOConnectionException(TDOConnectionException tdce) {
        Boolean success = false;
        
        if (tdce.errorCode == TDOConnection.TDO_SERVER_CODE_USER_BEING_MIGRATED) {  // account is being migrated
            if (synchronizing) {
                errorSyncMessage(TDOConnection.TDO_SERVER_CODE_USER_BEING_MIGRATED, "The user account is being migrated");
            }
        }
        else if (tdce.errorCode == TDOConnection.TDO_SERVER_CODE_USER_MAINTENANCE) {  // account maintenance
            if (synchronizing) {
                errorSyncMessage(TDOConnection.TDO_SERVER_CODE_USER_MAINTENANCE, "The user account is being maintained");
            }
        }
        else if (tdce.errorCode == TDOConnection.TDO_CLIENT_ERROR_PROTOCOL_UPDATE) {     // Protocol version is wrong
            if (synchronizing) {
                errorSyncMessage(TDOConnection.TDO_CLIENT_ERROR_PROTOCOL_UPDATE, "The protocol is out of date, you need to update to a new version");
            }
        }
        else if (tdce.errorCode == 4714) {     // 04714: Premium account has expired
            if (synchronizing) {
                errorSyncMessage(4714, "The user premium account has expired");
            }
        }
        else if (tdce.errorCode == TDOConnection.TDO_CLIENT_ERROR_NO_CONNECTION) {     //  Unable to connect to the todocloud service
            if (synchronizing) {
                errorSyncMessage(TDOConnection.TDO_CLIENT_ERROR_NO_CONNECTION, "Unable to connect to the Todo Cloud Service");
            }
        }
        else if (tdce.errorCode == TDOConnection.TDO_SERVER_BAD_USERNAME_OR_PASSWORD) {  //  Name or password is incorrect;
            if (synchronizing) {
                errorSyncMessage(TDOConnection.TDO_SERVER_BAD_USERNAME_OR_PASSWORD, "The users name or password is incorrect");
            }
        }
        else {
            // Codes without a fixed text are forwarded with the exception's own code and message.
            if (synchronizing) {
                errorSyncMessage(tdce.errorCode, tdce.errorMessage);
            }
        }
        
        return success;
    }
    
    /**
     * Runs one sync on the background thread. After the network check and the sync-information
     * refresh it handles the server reset stamp, then syncs lists, users, contexts, tasks,
     * subtasks, taskitos and notifications in that order; a connection error in any step is
     * broadcast and ends the sync. Only a sync that reaches the end sends the finished broadcast,
     * reschedules notifications and location alerts, and records the last sync time.
     */
    private void _performSync() {
        Log.i("TDOService","******** Starting a sync ***********");
        
        startSyncMessage();
        
        sendSyncMessage("Connecting...");
        
        // Same test as isNetworkAvailable: an active network that reports itself connected.
        Boolean networkIsAvailable = false;
        ConnectivityManager cm =
            (ConnectivityManager)TodoProApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                if (ni.isConnected()) {
                    networkIsAvailable = true;
                }
            }
        }

        // Without a network only the no-connection error is broadcast; nothing else runs and the
        // last sync time is left as it was.
        if (!networkIsAvailable) {
            handleTDOConnectionException(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_NO_CONNECTION, "Network is not available"));
        }
        else {
            Log.i("TDOService","Reading server synchronization data...");        

            try {
                _getSyncInformation(_tdoConnection);
            }
            catch (TDOConnectionException tce) {
                handleTDOConnectionException(tce);
                return;                  //  Can't even get sync info, cancels all sync operations  
            }
    
            Log.i("TDOService","Comparing time stamps...");
            
            // lastResetStamp defaults to the empty string, so on a device that never stored a
            // stamp any non-null server stamp counts as a reset. Example: stored "" and server "X"
            // differ, but lastSyncTime() is null before the first completed sync, so the else
            // branch simply stores "X". A null server stamp means no reset.
            Boolean dataWasReset = false;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
            String lastResetStamp = sharedPref.getString(TDO_LAST_RESET_STAMP, "");
            if ((lastResetStamp == null) || (serverlastResetDate == null)) {
                //  There is no data
                dataWasReset = false;
            }
            else if (lastResetStamp.compareTo(serverlastResetDate) != 0) {
                dataWasReset = true;
            }
            
            if (dataWasReset) {
                // A reset found during a normal sync on a device that has synced before is handed
                // to the UI and stops this sync. The stored stamp is not updated, so later normal
                // syncs stop here too until a full or reset sync accepts the new stamp.
                if ((syncType != SYNC_TYPE_FULL) && (syncType != SYNC_TYPE_RESET) && (lastSyncTime()!= null)) {
                    sendServerResetMessage();
                    return;
                }
                else {
                    // Accepting the reset: the server stamp becomes the stored one, so later syncs
                    // compare against it.
                    SharedPreferences.Editor prefEditor = sharedPref.edit();
                    if (serverlastResetDate != null) {
                        prefEditor.putString(TDO_LAST_RESET_STAMP, serverlastResetDate);
                    }
                    else {
                        prefEditor.remove(TDO_LAST_RESET_STAMP);
                    }
                    prefEditor.commit();
                }
            }

            // Lists are fetched when no hash is stored or the stored hash differs from the
            // server's; dirty local lists alone lead to a push without a fetch. Lists come first
            // because the user and task steps look lists up by server id.
            String storedListHash = sharedPref.getString(TDO_LIST_HASH, null);
            Boolean requestServerLists = false;
            if (storedListHash == null) {
                requestServerLists = true;
            }
            else if (storedListHash.compareTo(serverListHash) != 0) {
                requestServerLists = true;
            }
    
            if (requestServerLists || TodoList.hasDirtyListsModifiedBeforeDate(null)) {
                sendSyncMessage("Synchronizing Lists...");
                Log.i("TDOService", "Synchronizing Lists...");

                try {
                    _syncLists(requestServerLists);
                }
                catch (TDOConnectionException tce) {
                    handleTDOConnectionException(tce);
                    return;
                }
            }
            else {
                Log.i("TDOService", "No lists needing sync");
            }    
    
            // Users have no local edits to push, so only a missing or changed hash triggers this
            // step.
            String storedUserHash = sharedPref.getString(TDO_USER_HASH, null);
            Boolean requestServerUsers = false;
            if (storedUserHash == null) {
                requestServerUsers = true;
            }
            else if (storedUserHash.compareTo(serverUserHash) != 0) {
                requestServerUsers = true;
            }
    
            // The flag is passed on so _syncUsers performs the merge; when it is false the step is
            // skipped entirely.
            if (requestServerUsers) {
                sendSyncMessage("Synchronizing Users...");
                Log.i("TDOService", "Synchronizing Users...");
                try {
                    _syncUsers(requestServerUsers);
                }
                catch (TDOConnectionException tce) {
                    handleTDOConnectionException(tce);
                    return;
                }
            }
            else {
                Log.i("TDOService", "No users needing sync");
            }
    
            // No stored context stamp means contexts have never been synced; the first-sync path
            // then downloads before it pushes, and the stored stamp (null in that case) is what
            // gets sent.
            Boolean isFirstSync = false;
            String storedContextStamp = sharedPref.getString(TDO_CONTEXT_STAMP, null);
            if (storedContextStamp == null) {
                isFirstSync = true;
            }
            
            Boolean requestServerContexts = false;
            if (storedContextStamp == null) {
                requestServerContexts = true;
            }
            else if (storedContextStamp.compareTo(serverContextStamp) != 0) {
                requestServerContexts = true;
            }
    
            // Contexts run when the stamps differ or any context is dirty; tasks run after them
            // because task payloads refer to contexts by server id.
            if (requestServerContexts || TodoContext.hasDirtyContexts()) {
                sendSyncMessage("Synchronizing Contexts...");
                Log.i("TDOService", "Synchronizing Contexts...");
                
                try {
                    _syncContexts(storedContextStamp, isFirstSync);
                }
                catch (TDOConnectionException tce) {
                    handleTDOConnectionException(tce);
                    return;
                }
            }
            else {
                Log.i("TDOService", "No contexts needing sync");
            }
            
            // Decides whether the server has task changes by comparing the stored timestamp map
            // with the server's. Stored text that fails to parse leaves the map null without
            // setting isFirstSync, so tasks are then requested with no stamps while dirty tasks
            // are still pushed.
            Boolean requestServerTasks = false;
            isFirstSync = false;
            JSONObject taskTimeStamps = null;
    
            String jsonTaskTimeStamps = sharedPref.getString(TDO_JSON_TASK_TIME_STAMPS, null);
            if (jsonTaskTimeStamps == null) {
                isFirstSync = true;
            }
            else {
                try {
                    taskTimeStamps = new JSONObject(jsonTaskTimeStamps);
                }
                catch (JSONException e) {
                }
            }
        
            // Neither side has a map, so nothing needs fetching; dirty tasks can still trigger the
            // step below.
            if ((taskTimeStamps == null) && (serverTaskTimeStamps == null)) {
                requestServerTasks = false;    //  Same
            }
            else if (taskTimeStamps == null) {
                requestServerTasks = true;
            }                
            else if (serverTaskTimeStamps == null) {
                requestServerTasks = true;
            }
            else {
                try {
                    // Maps of different sizes always differ. Otherwise each stored key is looked
                    // up in the server map, and a key missing there makes getString throw, which
                    // the catch treats as a change. Example: stored {"a":"5"} against server
                    // {"a":"6"} requests tasks; identical maps do not.
                    if (taskTimeStamps.length() != serverTaskTimeStamps.length()) {
                        requestServerTasks = true;
                    }
                    else {
                        Iterator<?> keys = taskTimeStamps.keys();
                        while (keys.hasNext()) {
                            String key = (String)keys.next();
                            String storedTimeStamp = taskTimeStamps.getString(key);
                            String serverTimeStamp = serverTaskTimeStamps.getString(key);
                            if ((storedTimeStamp == null) || (serverTimeStamp == null)) {
                                requestServerTasks = true;
                            }
                            else if (storedTimeStamp.compareTo(serverTimeStamp) == 0) {
                                
                            }
                            else {
                                requestServerTasks = true;
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    requestServerTasks = true;
                }
            }
            
            // The first pass reads dirty rows with allDirtyTasks(false); on a first sync it
            // downloads only and then pushes through the second call made inside _syncTasks.
            if (requestServerTasks || TodoTask.hasDirtyTasks()) {
                sendSyncMessage("Synchronizing Tasks...");
                Log.i("TDOService", "Synchronizing Tasks...");
                try {
                    _syncTasks(taskTimeStamps, false, isFirstSync);
                }
                catch (TDOConnectionException tce) {
                    handleTDOConnectionException(tce);
                    return;
                }
            }
            else {
                Log.i("TDOService", "No tasks needing sync");
            }
            
    
            // This pass reads dirty rows with allDirtyTasks(true) and runs only when
            // hasDirtySubtasks is true. It reuses the stamps and first-sync flag read before the
            // task pass, not the ones the task pass stored.
            if (TodoTask.hasDirtySubtasks()) {
                sendSyncMessage("Synchronizing Projects...");
                Log.i("TDOService", "Synchronizing Subtasks...");
                try {
                    _syncTasks(taskTimeStamps, true, isFirstSync);
                }
                catch (TDOConnectionException tce) {
                    handleTDOConnectionException(tce);
                    return;
                }
            }
            else {
                Log.i("TDOService", "No subtasks needing sync");
            }

            //  Time to sync taskitos stored in the database.
            Boolean requestServerTaskitos = false;
            // Same decision as for tasks, using the taskito maps. serverTaskitoTimeStamps may
            // already have been replaced by the task reply.
            isFirstSync = false;
            JSONObject taskitoTimeStamps = null;
    
            String jsonTaskitoTimeStamps = sharedPref.getString(TDO_JSON_TASKITO_TIME_STAMPS, null);
            if (jsonTaskitoTimeStamps == null) {
                isFirstSync = true;
            }
            else {
                try {
                    taskitoTimeStamps = new JSONObject(jsonTaskitoTimeStamps);
                }
                catch (JSONException e) {
                }
            }
        
            if ((taskitoTimeStamps == null) && (serverTaskitoTimeStamps == null)) {
                requestServerTaskitos = false;    //  Same
            }
            else if (taskitoTimeStamps == null) {
                requestServerTaskitos = true;
            }    
            else if (serverTaskitoTimeStamps == null) {
                requestServerTaskitos = true;
            }
            else {
                try {
                    if (taskitoTimeStamps.length() != serverTaskitoTimeStamps.length()) {
                        requestServerTaskitos = true;
                    }
                    else {
                        Iterator<?> keys = taskitoTimeStamps.keys();
                        while (keys.hasNext()) {
                            String key = (String)keys.next();
                            String storedTimeStamp = taskitoTimeStamps.getString(key);
                            String serverTimeStamp = serverTaskitoTimeStamps.getString(key);
                            if ((storedTimeStamp == null) || (serverTimeStamp == null)) {
                                requestServerTaskitos = true;
                            }
                            else if (storedTimeStamp.compareTo(serverTimeStamp) == 0) {
                                
                            }
                            else {
                                requestServerTaskitos = true;
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    requestServerTaskitos = true;
                }
            }
            
            // Runs when the maps differ or any taskito is dirty.
            if (requestServerTaskitos || TodoTaskito.hasDirtyTaskitos()) {
                sendSyncMessage("Synchronizing Checklists...");
                Log.i("TDOService", "Synchronizing Checklist subtasks...");
                try {
                    _syncTaskitos(taskitoTimeStamps, isFirstSync);
                }
                catch (TDOConnectionException tce) {
                    handleTDOConnectionException(tce);
                    return;
                }
            }
            else {
                Log.i("TDOService", "No checklist subtasks needing sync");
            }

            //  Finally sync notifications
            Boolean requestServerNotifications = false;
            // Notifications use the same rule. They come last because their update actions look
            // tasks up by server id, which the task passes have just assigned.
            isFirstSync = false;
            JSONObject notificationTimeStamps = null;
            
            String jsonNotificationTimeStamps = sharedPref.getString(TDO_JSON_NOTIFICATION_TIME_STAMPS, null);
            if (jsonNotificationTimeStamps == null) {
                isFirstSync = true;
            }
            else {
                try {
                    notificationTimeStamps = new JSONObject(jsonNotificationTimeStamps);
                }
                catch (JSONException e) {
                }
            }
            
            if ((serverNotificationTimeStamps == null) && (notificationTimeStamps == null)) {
                requestServerNotifications = false;    //  Same
            }
            else if (notificationTimeStamps == null) {
                requestServerNotifications = true;
            }
            else if (serverNotificationTimeStamps == null) {
                requestServerNotifications = true;
            }
            else {
                try {
                    if (notificationTimeStamps.length() != serverNotificationTimeStamps.length()) {
                        requestServerNotifications = true;
                    }
                    else {
                        Iterator<?> keys = notificationTimeStamps.keys();
                        while (keys.hasNext()) {
                            String key = (String)keys.next();
                            String storedTimeStamp = notificationTimeStamps.getString(key);
                            String serverTimeStamp = serverNotificationTimeStamps.getString(key);
                            if ((storedTimeStamp == null) || (serverTimeStamp == null)) {
                                requestServerNotifications = true;
                            }
                            else if (storedTimeStamp.compareTo(serverTimeStamp) == 0) {
                                
                            }
                            else {
                                requestServerNotifications = true;
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    requestServerNotifications = true;
                }
                
            }
            
            // Runs when the maps differ or any notification is dirty.
            if (requestServerNotifications || TodoNotification.hasDirtyNotifications()) {
                sendSyncMessage("Synchronizing Notifications...");
                Log.i("TDOService", "Synchronizing notifications...");
                try {
                    _syncNotifications(notificationTimeStamps, isFirstSync);
                }
                catch (TDOConnectionException tce) {
                    handleTDOConnectionException(tce);
                    return;
                }
            }
            else {
                Log.i("TDOService", "No notifications needing sync");
            }

            // The finished broadcast and widget refresh come before notification and alert
            // scheduling, so listeners hear of the end before those run.
            endSyncMessage();
            
            Log.i("TDOService", "Scheduling notifications...");
            // Scheduling runs only after a complete sync; a sync that stopped early leaves the
            // existing schedules as they were.
            NotificationHandler.scheduleNotifications();

            Log.i("TDOService", "Scheduling location alerts...");
            LocationAlertHandler.scheduleLocationAlerts();
            
            if (processAllTags) {
                Log.i("TDOService", "Processing all tasks for tags...");
                TodoTag.processTagsOnAllTasks();
            }
            
            // Recorded last, so lastSyncTime stays null, and a changed reset stamp is accepted
            // without a broadcast, until one sync has run to this point.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(TDO_LAST_SYNC, System.currentTimeMillis());
            editor.commit();
            
            Log.i("TDOService","******** Done syncrhonizing ***********");
        }
        
    }
    
    /**
     * Builds a list payload: local id as tmpListId, server id as listId when known, name, and
     * color when set. Returns null for a null list or a JSON error, and callers then skip that
     * list.
     */
    private JSONObject jsonObjectFromList(TodoList list) {
        JSONObject jsonObject = null;

        if (list == null) {
            //  Do nothing
        }
        else {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("listName",list.name);
                if (list.list_id != null) {
                    jsonObject.put("tmpListId",list.list_id);
                }
                if (list.sync_id != null) {
                    jsonObject.put("listId",list.sync_id);
                }
                if (list.color != null) {
                    jsonObject.put("color", list.color);
                }
            }
            catch (JSONException e) {
                jsonObject = null;
            }
        
        }
        
        return jsonObject;
    }    
    
    /**
     * Works in two phases. When the list hash changed, server lists are merged into the local
     * table: clean local lists take the server name and color, unknown lists are added, and synced
     * local lists the server no longer returns are removed unless already marked deleted. Then, if
     * any list is dirty, local changes are pushed and the server's per-list results applied. The
     * list hash is stored last.
     */
    private void _syncLists(Boolean requestServerLists) throws TDOConnectionException {
        
        if (requestServerLists) {
            // Only lists with a server id enter the map, so lists created locally and not yet
            // pushed are never removed by the clean-up below.
            TodoList[] lists = TodoList.getAllLists(true, false);
            HashMap<String, TodoList> listHashMap = new HashMap<String, TodoList>();
            
            if (lists != null) {
                for (int x=0; x < lists.length; x++) {
                    TodoList curList = lists[x];
                    
                    //cache the lists for fast lookup
                    if (curList.sync_id != null) {
                        listHashMap.put(curList.sync_id, curList);
                    }
                }
            }
            
            JSONObject jsonObject = null;
            try {
                jsonObject = _tdoConnection.getLists();
            }
            catch (TDOConnectionException tce) {
                throw(tce);
            }
            
            if (jsonObject == null) {
                throw(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_UNKNOWN, "Encountered a null JSON Object"));
            }
            
            try {
                JSONArray array = jsonObject.getJSONArray("lists");
                
                // Each server list must carry name and listid; a missing one throws and ends the
                // step as an unknown client error.
                for (int index=0; index < array.length(); index++) {
                    JSONObject jsonList = array.getJSONObject(index);
                    
                    String listName = jsonList.getString("name");
                    String listId = jsonList.getString("listid");
                    // Default color when the server sends none, so an existing list with another
                    // color is set to this one.
                    String listColor = "0,0,0";
                    if (jsonList.has("color")) {
                        listColor = jsonList.getString("color");
                    }
                    
                    if (listHashMap.containsKey(listId)) {
                        //  Update
                        Boolean updateObject = false;
                        TodoList curList = listHashMap.get(listId);
                        // A dirty list keeps its local edits for the push phase, and it is still
                        // taken out of the map below, so it survives the clean-up.
                        if (curList.dirty) {
                            //  Never update a dirty list
                        }
                        else {
                            if (curList.name.compareTo(listName) != 0) {
                                curList.name = listName;
                                updateObject = true;
                            }
                            // A local list without a color always receives the server's value.
                            if ((curList.color == null) || (curList.color.compareTo(listColor)!=0)) {
                                curList.color = listColor;
                                updateObject = true;
                            }
                            
                            // A clean list is rewritten only when its name or color actually
                            // changed.
                            if (updateObject) {
                                curList.dirty = false;
                                if (TodoList.updateList(curList) == false) {
                                    Log.e("TDOService", "Failed to update the list "+curList.name);
                                }
                            }
                        }
                        
                        listHashMap.remove(listId);         //  Remove it so that it doesnt get deleted below
                    }
                    else {
                        //  Add to the database
                        TodoList aList = new TodoList();
                        aList.name = listName;
                        aList.sync_id = listId;
                        aList.color = listColor;
                        aList.deleted = false;
                        aList.dirty = false;
                        // A failed insert is logged and the merge continues with the next server
                        // list.
                        if (TodoList.addList(aList) == false) {
                            Log.e("TDOService", "Failed to add the list "+aList.name);
                        }
                    }
                }
            }                
            catch (org.json.JSONException jse) {
                // A malformed reply aborts the step before any local list is removed.
                throw(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_UNKNOWN, jse.getMessage()));
            }
            
            //  Remove any lists remaining in the hash map
            Set<String> setOfKeys = listHashMap.keySet();
            Iterator<String> it = setOfKeys.iterator();
            while (it.hasNext()) {
                String key = it.next();     
                TodoList list = listHashMap.get(key);
                if (!list.deleted) {   //  Lists already marked deleted stay, others are removed from the DB
                    TodoList.removeListFromDatabase(list);
                }
            }
        }

        // hasDirtyListsModifiedBeforeDate(null) decides whether to push. The loop then classifies
        // every list getAllLists returns, apart from the one list_id it skips, without checking
        // its dirty flag.
        if (TodoList.hasDirtyListsModifiedBeforeDate(null)) {
            String addListString = null;
            String modListString = null;
            String delListString = null;
            
            // Read again so the lists added or changed by the merge above are included.
            TodoList lists[] = TodoList.getAllLists(true, false);
            JSONArray addArray = new JSONArray();
            JSONArray modArray = new JSONArray();
            JSONArray delArray = new JSONArray();
            
            if (lists != null) {
                for (int x=0; x < lists.length; x++) {
                    TodoList curList = lists[x];
                    
                    if (curList.list_id.equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED")) {
                        //  Dont sync the fake unfiled list.
                    }
                    else {
                        // A deleted list that never reached the server is just marked clean
                        // locally; a deleted list with a server id goes into the delete group.
                        if (curList.deleted) {
                            if (curList.sync_id == null) {
                                curList.dirty = false;
                                TodoList.updateList(curList);
                            }
                            else {
                                JSONObject jsonTask = jsonObjectFromList(curList);
                                if (jsonTask != null) {
                                    delArray.put(jsonTask);
                                }
                            }
                        }
                        else {
                            // A list without a server id is new to the server; one with an id is
                            // sent as a modification.
                            if (curList.sync_id == null) {
                                JSONObject jsonTask = jsonObjectFromList(curList);
                                if (jsonTask != null) {
                                    addArray.put(jsonTask);
                                }
                            }
                            else {
                                JSONObject jsonTask = jsonObjectFromList(curList);
                                if (jsonTask != null) {
                                    modArray.put(jsonTask);
                                }
                            }
                        }
                    }
                }
                
                // Empty groups are sent as null strings rather than empty arrays.
                if (addArray.length() > 0) {
                    addListString = addArray.toString();
                }
                if (modArray.length() > 0) {
                    modListString = modArray.toString();
                }
                if (delArray.length() > 0) {
                    delListString = delArray.toString();
                }
            }
            
            JSONObject jsonObject = null;
            try {
                // One request carries additions, modifications and deletions; the reply reports
                // results for each group separately.
                jsonObject = _tdoConnection.changeLists(addListString, modListString, delListString);
            }
            catch (TDOConnectionException tce) {
                throw(tce);
            }
            
            // A null reply counts as a decoding failure and aborts the sync.
            if (jsonObject == null) {
                throw(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_FAILED_DECODING, "Encountered a null json object"));
            }
            
            try {
                if (jsonObject.has("results")) {
                    JSONObject results = jsonObject.getJSONObject("results");
                    // A missing or empty results object leaves every pushed list as it was
                    // locally, so the same changes are offered again on the next push.
                    if ((results != null) && (results.length() > 0)) {
                        
                        if (results.has("added")) {
                            JSONArray addedResults = results.getJSONArray("added");
                            for (int index=0; index < addedResults.length(); index++) {
                                JSONObject addedTask = addedResults.getJSONObject(index);
                                
                                // A per-item failure is logged and its local row is not touched,
                                // so the next push sends it again.
                                if (addedTask.has("errorCode")) {
                                    int errorCode = addedTask.getInt("errorCode");
                                    String errorDesc = addedTask.getString("errorDesc");
                                    
                                    String listName = null;
                                    if (addedTask.has("tmpListId")) {
                                        String listId = addedTask.getString("tmpListId");
                                        TodoList aList = TodoList.todoListForListId(listId);
                                        listName = aList.name;
                                    }

                                    if (listName != null) {
                                        Log.e("TDOService","Failed to add list: "+listName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                    }
                                    else {
                                        Log.e("TDOService","Failed to add list with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                    }
                                }
                                else {                        
                                    String listId = null;
                                    String tmpListId = null;
                                    if (addedTask.has("listId")) {
                                        listId = addedTask.getString("listId");
                                    }
                                    if (addedTask.has("tmpListId")) {
                                        tmpListId = addedTask.getString("tmpListId");
                                    }
                                    
                                    // The reply echoes the local id as tmpListId, which finds the
                                    // local row so it can take its new server id and be marked
                                    // clean.
                                    if ((listId != null) && (tmpListId != null)) {
                                        TodoList localList = TodoList.todoListForListId(tmpListId);
                                        if (localList != null) {
                                            localList.sync_id = listId;
                                            localList.dirty = false;
                                            TodoList.updateList(localList);
                                        }                                        
                                    }
                                    
                                }
                                
                            }             
                        }
                        
                        if (results.has("updated")) {
                            JSONArray updatedResults = results.getJSONArray("updated");
                            for (int index=0; index < updatedResults.length(); index++) {
                                JSONObject updatedTask = updatedResults.getJSONObject(index);
                                
                                if (updatedTask.has("errorCode")) {
                                    int errorCode = updatedTask.getInt("errorCode");
                                    String errorDesc = updatedTask.getString("errorDesc");
                                    
                                    String listName = null;
                                    if (updatedTask.has("listId")) {
                                        String listId = updatedTask.getString("listId");
                                        TodoList aList = TodoList.todoListForSyncId(listId);
                                        listName = aList.name;
                                    }

                                    if (listName != null) {
                                        Log.e("TDOService","Failed to update list: "+listName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                    }
                                    else {
                                        Log.e("TDOService","Failed to update list with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                    }
                                }
                                else{
                                    String listId = null;
                                    if (updatedTask.has("listId")) {
                                        listId = updatedTask.getString("listId");
                                    }

                                    // A confirmed modification only clears the dirty flag.
                                    if (listId != null) {
                                        TodoList localList = TodoList.todoListForSyncId(listId);
                                        if (localList != null) {
                                            localList.dirty = false;
                                            TodoList.updateList(localList);
                                        }                                        
                                    }                                    
                                }
                            }             
                        }
                        
                        if (results.has("deleted")) {
                            JSONArray deletedResults = results.getJSONArray("deleted");
                            for (int index=0; index < deletedResults.length(); index++) {
                                JSONObject deletedTask = deletedResults.getJSONObject(index);
                                
                                if (deletedTask.has("errorCode")) {
                                    int errorCode = deletedTask.getInt("errorCode");
                                    String errorDesc = deletedTask.getString("errorDesc");
                                    
                                    String listName = null;
                                    if (deletedTask.has("listId")) {
                                        String listId = deletedTask.getString("listId");
                                        TodoList aList = TodoList.todoListForSyncId(listId);
                                        listName = aList.name;
                                    }

                                    if (listName != null) {
                                        Log.e("TDOService","Failed to delete List: "+listName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                    }    
                                    else {
                                        Log.e("TDOService","Failed to delete List with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                    }
                                }
                                else {
                                    String listId = null;
                                    if (deletedTask.has("listId")) {
                                        listId = deletedTask.getString("listId");
                                    }

                                    // A confirmed deletion keeps the row but marks it deleted and
                                    // clean.
                                    if (listId != null) {
                                        TodoList localList = TodoList.todoListForSyncId(listId);
                                        if (localList != null) {
                                            localList.dirty = false;
                                            localList.deleted = true;
                                            TodoList.updateList(localList);
                                        }                                        
                                    }                                    
                                    
                                }
                            }             
                        }                

                    }
                }
            }
            catch (JSONException e) {
            }

            // The change request returns a fresh list hash. When it is missing the field becomes
            // null and nothing is stored below, so the older stored hash stays and differs from
            // the server's next time.
            try {
                serverListHash = jsonObject.getString("listHash");
            }
            catch (JSONException e) {
                serverListHash = null;
            }
            
        }
        
        // After a fetch without a push this is still the hash from the sync information, matching
        // the lists just merged.
        if (serverListHash != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(TDO_LIST_HASH, serverListHash);
            editor.commit();
        }
    }

///////////////////////
// BEGIN TASKITO
//////////////////////    

    private void _syncTaskitos(JSONObject taskitoTimeStamps, Boolean isFirstSync) throws TDOConnectionException {
        // Pushes dirty taskitos and applies the server's reply. On a first sync nothing is pushed:
        // the request carries only the given stamps, the reply's results and actions are applied
        // and its stamps stored, and the method then calls itself once with isFirstSync false to
        // push local changes against the new stamps. The second call passes false, so it does not
        // recurse again.
        String addTaskString = null;
        String modTaskString = null;
        String delTaskString = null;

        if (!isFirstSync) {
                
            // Each dirty row is classified: deleted with a server id goes to the delete group,
            // deleted without one is left out and stays as it is, no server id means add, anything
            // else means modify.
            Cursor dirtyTaskitos = TodoTaskito.allDirtyTaskitos();
            JSONArray addArray = new JSONArray();
            JSONArray modArray = new JSONArray();
            JSONArray delArray = new JSONArray();
                
            if (dirtyTaskitos != null) {
                int taskitosCount = dirtyTaskitos.getCount();
                    
                for (int x=0; x < taskitosCount; x++) {
                    TodoTaskito curTaskito;
                    dirtyTaskitos.moveToPosition(x);
                      
                    curTaskito = TodoTaskito.taskitoFromCursor(dirtyTaskitos);
                      
                    // A payload builder failure returns null and skips only that row; the loop
                    // goes on to the next one.
                    if (curTaskito.deleted) {
                        if (curTaskito.sync_id != null) { // it was deleted and on server, anything else doesn't matter
                            JSONObject jsonTask = jsonObjectFromTaskito(curTaskito);
                            if (jsonTask != null) {
                                delArray.put(jsonTask);
                            }
                        }
                    }
                    else if (curTaskito.sync_id == null) { //  Null means it was added, and not yet deleted
                        JSONObject jsonTask = jsonObjectFromTaskito(curTaskito);
                        if (jsonTask != null) {
                            addArray.put(jsonTask);
                        }
                    }
                    else { //  sync Id exists and was not deleted, so it has already been added and is not deleted so it must have been modified
                        JSONObject jsonTask = jsonObjectFromTaskito(curTaskito);
                        if (jsonTask != null) {
                            modArray.put(jsonTask);
                        }
                    }
                }
                dirtyTaskitos.close();
            }
                
            // Empty groups are sent as null strings rather than empty arrays.
            if (addArray.length() > 0) {
                addTaskString = addArray.toString();
            }
            if (modArray.length() > 0) {
                modTaskString = modArray.toString();
            }
            if (delArray.length() > 0) {
                delTaskString = delArray.toString();
            }
        
        }

        JSONObject jsonObject = null;
        try {
            // The stamps passed in travel with the change groups; the reply holds results for the
            // pushed items and actions for changes made on the server.
            jsonObject = _tdoConnection.syncTaskitos(addTaskString, modTaskString, delTaskString, taskitoTimeStamps);
        }
        catch (TDOConnectionException tce) {
            throw(tce);
        }
              
        if (jsonObject == null) {
            throw(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_FAILED_DECODING, "Encountered a null json object"));
        }
              
        try {
            if (jsonObject.has("results")) {
                JSONObject results = jsonObject.getJSONObject("results");
                if ((results != null) && (results.length() > 0)) {
                    if (results.has("added")) {
                        JSONArray addedResults = results.getJSONArray("added");
                        for (int index=0; index < addedResults.length(); index++) {
                            JSONObject addedTask = addedResults.getJSONObject(index);
                            
                            // Taskito replies use lowercase errorcode and errordesc keys, unlike
                            // the list replies.
                            if (addedTask.has("errorcode")) {
                                int errorCode = addedTask.getInt("errorcode");
                                String errorDesc = addedTask.getString("errordesc");
                                
                                String taskName = null;
                                if (addedTask.has("tmptaskitoid")) {
                                    String taskId = addedTask.getString("tmptaskitoid");
                                    TodoTaskito aTask = TodoTaskito.todoTaskitoForTaskId(taskId);
                                    taskName = aTask.name;
                                }    

                                if (taskName != null) {
                                    Log.e("TDOService","Failed to add checklist subtask: "+taskName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                                else {
                                    Log.e("TDOService","Failed to add checklist subtask with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                            
                            }
                            else {                        
                                String taskId = null;
                                String tmpTaskId = null;
                                if (addedTask.has("taskitoid")) {
                                    taskId = addedTask.getString("taskitoid");
                                }
                                if (addedTask.has("tmptaskitoid")) {
                                    tmpTaskId = addedTask.getString("tmptaskitoid");
                                }
                                
                                // A confirmed add is matched through the echoed local id and takes
                                // the server id.
                                if ((taskId != null) && (tmpTaskId != null)) {
                                    TodoTaskito localTask = TodoTaskito.todoTaskitoForTaskId(tmpTaskId);
                                    if (localTask != null) {
                                        localTask.sync_id = taskId;
                                        localTask.dirty = false;
                                        TodoTaskito.updateTaskito(localTask, true);
                                    }                                        
                                }
                            }                                
                        }
                    }              
                    if (results.has("updated")) {
                        JSONArray updatedResults = results.getJSONArray("updated");
                        for (int index=0; index < updatedResults.length(); index++) {
                            JSONObject updatedTask = updatedResults.getJSONObject(index);
                                
                            if (updatedTask.has("errorcode")) {
                                int errorCode = updatedTask.getInt("errorcode");
                                String errorDesc = updatedTask.getString("errordesc");
                                
                                String taskName = null;
                                if (updatedTask.has("taskitoid")) {
                                    String taskId = updatedTask.getString("taskitoid");
                                    TodoTaskito aTask = TodoTaskito.todoTaskitoForSyncId(taskId);
                                    taskName = aTask.name;
                                }    

                                if (taskName != null) {
                                    Log.e("TDOService","Failed to update checklist subtask: "+taskName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }    
                                else {
                                    Log.e("TDOService","Failed to update checklist subtask with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                            }
                            else if (updatedTask.has("taskitoid")){
                                String taskId = null;
                                if (updatedTask.has("taskitoid")) {
                                    taskId = updatedTask.getString("taskitoid");
                                }
                                
                                if (taskId != null) {
                                    TodoTaskito localTask = TodoTaskito.todoTaskitoForSyncId(taskId);
                                    if (localTask != null) {
                                        localTask.dirty = false;
                                        TodoTaskito.updateTaskito(localTask, true);
                                    }                                        
                                }                                    
                            }    
                        }             
                    }
                        
                    if (results.has("deleted")) {
                        JSONArray deletedResults = results.getJSONArray("deleted");
                        for (int index=0; index < deletedResults.length(); index++) {
                            JSONObject deletedTask = deletedResults.getJSONObject(index);
                                
                            if (deletedTask.has("errorcode")) {
                                int errorCode = deletedTask.getInt("errorcode");
                                String errorDesc = deletedTask.getString("errordesc");
                                    
                                String taskName = null;
                                if (deletedTask.has("taskitoid")) {
                                    String taskId = deletedTask.getString("taskitoid");
                                    TodoTaskito aTask = TodoTaskito.todoTaskitoForSyncId(taskId);
                                    taskName = aTask.name;
                                }    

                                if (taskName != null) {
                                    Log.e("TDOService","Failed to delete Task: "+taskName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }    
                                else {
                                    Log.e("TDOService","Failed to delete Task  with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                                
                            }
                            else {
                                String taskId = null;
                                if (deletedTask.has("taskitoid")) {
                                    taskId = deletedTask.getString("taskitoid");
                                }
                                
                                if (taskId != null) {
                                    TodoTaskito localTask = TodoTaskito.todoTaskitoForSyncId(taskId);
                                    if (localTask != null) {
                                        localTask.dirty = false;
                                        localTask.deleted = true;
                                        TodoTaskito.updateTaskito(localTask, true);
                                    }                                        
                                }                                    
                            }
                        }             
                    }                
                }
            }
        }
        catch (JSONException e) {
        }
            
              
        // Actions carry the server's own changes. Updates skip dirty local taskitos so their edits
        // survive until pushed, unknown ids create new rows, and deletes apply even to dirty rows.
        // A missing taskitoid throws and ends action handling for the rest of this reply.
        try {
            if (jsonObject.has("actions")) {
                JSONObject actions = jsonObject.getJSONObject("actions");
                if ((actions != null) && (actions.length() > 0)) {
                    if (actions.has("update")) {
                        JSONArray updateActions = actions.getJSONArray("update");
                        for (int index=0; index < updateActions.length(); index++) {
                            JSONObject jsonTask = updateActions.getJSONObject(index);
                            String serverTaskId = jsonTask.getString("taskitoid");
                            
                            if (serverTaskId != null) {
                                TodoTaskito taskToUpdate = TodoTaskito.todoTaskitoForSyncId(serverTaskId);
                                if (taskToUpdate != null) {
                                    if (taskToUpdate.dirty) {
                                        //  Never mess with dirty tasks
                                    }
                                    else {
                                        updateTaskitoWithJSONObject(taskToUpdate, jsonTask);
                                        TodoTaskito.updateTaskito(taskToUpdate, true);
                                    }
                                }
                                else {
                                    TodoTaskito taskToAdd = new TodoTaskito();
                                    updateTaskitoWithJSONObject(taskToAdd, jsonTask);
                                    
                                    // The new row takes its server id, name, parent, completion
                                    // and sort order from the JSON.
                                    TodoTaskito.addTaskito(taskToAdd, true);
                                }
                            }
                        }
                    }
                        
                    if (actions.has("delete")) {
                        JSONArray deleteActions = actions.getJSONArray("delete");
                        for (int index=0; index < deleteActions.length(); index++) {
                            JSONObject jsonTask = deleteActions.getJSONObject(index);
                            String serverTaskId = jsonTask.getString("taskitoid");
                            
                            if (serverTaskId != null) {
                                TodoTaskito taskToDelete = TodoTaskito.todoTaskitoForSyncId(serverTaskId);
                                if (taskToDelete != null) {
                                    //  It is ok to delete a dirty task, the delete is the intent
                                    taskToDelete.dirty = false;
                                    TodoTaskito.deleteTaskito(taskToDelete);
                                }                            
                                else {
                                    Log.e("TDOService","Server asked Todo to delete a checklist subtask that cannot be found");
                                }
                            }
                        }
                    }                
                }
            }                                    
        }
        catch (JSONException e) {
        }
                
        // The reply's taskito stamps replace the field. When absent the field becomes null, the
        // stored copy keeps its old value, and the second pass of a first sync then sends null
        // stamps.
        try {
            JSONObject tasktimestamps = jsonObject.getJSONObject("alltaskitotimestamps");
            serverTaskitoTimeStamps = tasktimestamps;
        }
        catch (JSONException e) {
            serverTaskitoTimeStamps = null;
        }

        if (serverTaskitoTimeStamps != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            String serverTaskTimeStamps = serverTaskitoTimeStamps.toString();
            editor.putString(TDO_JSON_TASKITO_TIME_STAMPS, serverTaskTimeStamps);
            editor.commit();
        }
        
        // Second pass after a first-sync download, now with the server stamps just received.
        if (isFirstSync) {
            _syncTaskitos(serverTaskitoTimeStamps, false);
        }

    }
    
    
    /**
     * Builds a taskito payload. The parent is sent by its server id only when the parent task has
     * one; for a taskito without a parent, putting null removes the key under org.json, so
     * parentid is absent in both of those cases. Completion is sent in whole seconds, 0 when not
     * completed.
     */
    private JSONObject jsonObjectFromTaskito(TodoTaskito taskito) {
        JSONObject jsonObject = null;

        if (taskito == null) {
        }
        else {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("name",taskito.name);
                if (taskito.taskito_id != null) {
                    jsonObject.put("tmptaskitoid", taskito.taskito_id);
                }
                if (taskito.sync_id != null) {
                    jsonObject.put("taskitoid", taskito.sync_id);
                }
                if (taskito.parent_id != null) {
                    TodoTask parent = TodoTask.todoTaskForTaskId(taskito.parent_id);
                    if ((parent != null) && (parent.sync_id != null)) {
                        jsonObject.put("parentid", parent.sync_id);
                    }
                }    
                else {
                    jsonObject.put("parentid", null);
                }

                if (taskito.completion_date != null) {
                    // Milliseconds to seconds, truncated. Example: 1,500,999 ms is sent as 1,500.
                    long date = taskito.completion_date.getTime() / 1000;
                    jsonObject.put("completiondate", date);
                }
                else {
                    jsonObject.put("completiondate", 0);
                }
                // Sent under sort_order, the key updateTaskitoWithJSONObject reads back.
                jsonObject.put("sort_order", taskito.sort_order);
            }
            catch (JSONException e) {
                jsonObject = null;
            }        
        }
        
        return jsonObject;
    }    

    /**
     * Copies server taskito fields onto the object. A missing or unknown parent id clears the
     * parent, a completion date of 0 or none clears completion, and sort order defaults to 0. A
     * JSON error stops the copy midway and keeps the fields already set.
     */
    private void updateTaskitoWithJSONObject(TodoTaskito taskito, JSONObject jsonObject) {

        try {
            if (jsonObject.has("name")) {
                String taskName = jsonObject.getString("name");
                taskito.name = taskName;
            }
            else if (taskito.name == null) {       //  Always make sure that tasks have a name
                taskito.name = "Unknown";
            }
        
            // The parent is resolved from its server id to the local task id; an id with no local
            // task leaves the taskito without a parent.
            if (jsonObject.has("parentid")){
                String parentid = jsonObject.getString("parentid");
                TodoTask parentTask = TodoTask.todoTaskForSyncId(parentid);
                if (parentTask != null) {
                    taskito.parent_id = parentTask.task_id;
                }
                else {
                    taskito.parent_id = null;
                }
            }
            else {
                taskito.parent_id = null;
            }

            if (jsonObject.has("taskitoid")){
                String syndId = jsonObject.getString("taskitoid");
                taskito.sync_id = syndId;
            }
            
            if (jsonObject.has("completiondate")) {
                long dateValue = jsonObject.getLong("completiondate");
                if (dateValue > 0) {
                    // Seconds from the server back to milliseconds: 1,500 becomes 1,500,000.
                    taskito.completion_date = new Date(dateValue * 1000);
                }
                else {
                    taskito.completion_date = null;    
                }
            }
            else {
                taskito.completion_date = null;
            }

            if (jsonObject.has("sort_order")) {
                int value = jsonObject.getInt("sort_order");
                taskito.sort_order = value;
            }
            else {
                taskito.sort_order = 0;
            }
        }
        catch (JSONException e) {
        }
    }        
    
    
///////////////////////
// END TASKITO
//////////////////////    
    
//  isFirstSync tells the method to do nothing with dirty data, and only take stuff from the cloud    
    private void _syncTasks(JSONObject taskTimeStamps, Boolean syncSubtasks, Boolean isFirstSync) throws TDOConnectionException {
        String addTaskString = null;
        String modTaskString = null;
        String delTaskString = null;

        if (!isFirstSync) {            
            Cursor dirtyTasks = null;
            // allDirtyTasks(false) for the main pass and allDirtyTasks(true) for the subtask pass.
            if (syncSubtasks == false) {   
                dirtyTasks = TodoTask.allDirtyTasks(false);
            }
            else {
                dirtyTasks = TodoTask.allDirtyTasks(true);
            }
    
            JSONArray addArray = new JSONArray();
            JSONArray modArray = new JSONArray();
            JSONArray delArray = new JSONArray();
        
            if (dirtyTasks != null) {
                int taskCount = dirtyTasks.getCount();
            
                for (int x=0; x < taskCount; x++) {
                    TodoTask curTask;
                    dirtyTasks.moveToPosition(x);
                
                    curTask = TodoTask.todoTaskFromCursor(dirtyTasks);
                
                    // A deleted task that never reached the server is left out of the request and
                    // stays as it is locally.
                    if (curTask.deleted) {
                        if (curTask.sync_id != null) { // it was deleted and on server, anything else doesn't matter
                            JSONObject jsonTask = jsonObjectFromTask(curTask);
                            if (jsonTask != null) {
                                delArray.put(jsonTask);
                            }
                        }
                    }
                    else if (curTask.sync_id == null) { //  Null means it was added, and not yet deleted
                        JSONObject jsonTask = jsonObjectFromTask(curTask);
                        if (jsonTask != null) {
                            addArray.put(jsonTask);
                        }
                    }
                    else { //  sync Id exists and was not deleted, so it has already been added and is not deleted so it must have been modified
                        JSONObject jsonTask = jsonObjectFromTask(curTask);
                        if (jsonTask != null) {
                            modArray.put(jsonTask);
                        }
                    }
                }
                dirtyTasks.close();
            }
        
            if (addArray.length() > 0) {
                addTaskString = addArray.toString();
            }
            if (modArray.length() > 0) {
                modTaskString = modArray.toString();
            }
            if (delArray.length() > 0) {
                delTaskString = delArray.toString();
            }
        }
        
        JSONObject jsonObject = null;
        try {
            jsonObject = _tdoConnection.syncTasks(addTaskString, modTaskString, delTaskString, taskTimeStamps);
        }
        catch (TDOConnectionException tce) {
            throw(tce);
        }
        
        if (jsonObject == null) {
            throw(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_UNKNOWN, "Encountered a null json Object"));
        }
        
        try {
            if (jsonObject.has("results")) {
                JSONObject results = jsonObject.getJSONObject("results");
                if ((results != null) && (results.length() > 0)) {
                    
                    if (results.has("added")) {
                        JSONArray addedResults = results.getJSONArray("added");
                        for (int index=0; index < addedResults.length(); index++) {
                            JSONObject addedTask = addedResults.getJSONObject(index);
                            
                            // The echoed tmptaskid is used only to name the failed task in the
                            // log.
                            if (addedTask.has("errorcode")) {
                                int errorCode = addedTask.getInt("errorcode");
                                String errorDesc = addedTask.getString("errordesc");
                                
                                String taskName = null;
                                if (addedTask.has("tmptaskid")) {
                                    String taskId = addedTask.getString("tmptaskid");
                                    TodoTask aTask = TodoTask.todoTaskForTaskId(taskId);
                                    taskName = aTask.name;
                                }    

                                if (taskName != null) {
                                    Log.e("TDOService","Failed to add Task: "+taskName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                                else {
                                    Log.e("TDOService","Failed to add Task  with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                                
                            }
                            else {                        
                                String taskId = null;
                                String tmpTaskId = null;
                                if (addedTask.has("taskid")) {
                                    taskId = addedTask.getString("taskid");
                                }
                                if (addedTask.has("tmptaskid")) {
                                    tmpTaskId = addedTask.getString("tmptaskid");
                                }
                                
                                // The echoed local id finds the row, which takes the server id and
                                // is marked clean.
                                if ((taskId != null) && (tmpTaskId != null)) {
                                    TodoTask localTask = TodoTask.todoTaskForTaskId(tmpTaskId);
                                    if (localTask != null) {
                                        localTask.sync_id = taskId;
                                        localTask.dirty = false;
                                        TodoTask.updateTask(localTask, true);
                                    }                                        
                                }
                            }                                
                        }
                    }              
                    
                    if (results.has("updated")) {
                        JSONArray updatedResults = results.getJSONArray("updated");
                        for (int index=0; index < updatedResults.length(); index++) {
                            JSONObject updatedTask = updatedResults.getJSONObject(index);
                            
                            if (updatedTask.has("errorcode")) {
                                int errorCode = updatedTask.getInt("errorcode");
                                String errorDesc = updatedTask.getString("errordesc");
                                
                                String taskName = null;
                                if (updatedTask.has("taskid")) {
                                    String taskId = updatedTask.getString("taskid");
                                    TodoTask aTask = TodoTask.todoTaskForSyncId(taskId);
                                    taskName = aTask.name;
                                }    

                                if (taskName != null) {
                                    Log.e("TDOService","Failed to update Task: "+taskName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                                else {
                                    Log.e("TDOService","Failed to update Task  with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                                
                            }
                            else {
                                String taskId = null;
                                if (updatedTask.has("taskid")) {
                                    taskId = updatedTask.getString("taskid");
                                }
                                
                                if (taskId != null) {
                                    TodoTask localTask = TodoTask.todoTaskForSyncId(taskId);
                                    if (localTask != null) {
                                        // The server may assign a different id on update; the
                                        // local row follows it so later lookups by server id find
                                        // it.
                                        if (updatedTask.has("new-taskid")) {
                                            localTask.sync_id = updatedTask.getString("new-taskid");
                                        }
                                        localTask.dirty = false;
                                        TodoTask.updateTask(localTask, true);
                                    }                                        
                                }
                                
                            }
                        }             
                    }
                    
                    if (results.has("deleted")) {
                        JSONArray deletedResults = results.getJSONArray("deleted");
                        for (int index=0; index < deletedResults.length(); index++) {
                            JSONObject deletedTask = deletedResults.getJSONObject(index);
                            
                            if (deletedTask.has("errorcode")) {
                                int errorCode = deletedTask.getInt("errorcode");
                                String errorDesc = deletedTask.getString("errordesc");
                                
                                String taskName = null;
                                if (deletedTask.has("taskid")) {
                                    String taskId = deletedTask.getString("taskid");
                                    TodoTask aTask = TodoTask.todoTaskForSyncId(taskId);
                                    taskName = aTask.name;
                                }    
    
                                if (taskName != null) {
                                    Log.e("TDOService","Failed to delete Task: "+taskName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }    
                                else {
                                    Log.e("TDOService","Failed to delete Task  with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }

                            }
                            else {
                                String taskId = null;
                                if (deletedTask.has("taskid")) {
                                    taskId = deletedTask.getString("taskid");
                                }
                                
                                // A confirmed deletion marks the row deleted and clean rather than
                                // removing it.
                                if (taskId != null) {
                                    TodoTask localTask = TodoTask.todoTaskForSyncId(taskId);
                                    if (localTask != null) {
                                        localTask.dirty = false;
                                        localTask.deleted = true;
                                        TodoTask.updateTask(localTask, true);
                                    }                                        
                                }                                    
                            }                                
                        }             
                    }
                }
            }
                
        }
        catch (JSONException e) {
        }

        
        try {
            if (jsonObject.has("actions")) {
                JSONObject actions = jsonObject.getJSONObject("actions");
                if ((actions != null) && (actions.length() > 0)) {
                    if (actions.has("update")) {
                        JSONArray updateActions = actions.getJSONArray("update");
                        for (int index=0; index < updateActions.length(); index++) {
                            JSONObject jsonTask = updateActions.getJSONObject(index);
                            // getString throws when taskid is missing, which ends action handling
                            // for the rest of this reply.
                            String serverTaskId = jsonTask.getString("taskid");
                            
                            if (serverTaskId != null) {
                                TodoTask taskToUpdate = TodoTask.todoTaskForSyncId(serverTaskId);
                                if (taskToUpdate != null) {
                                    if (taskToUpdate.dirty) {
                                        //  Never mess with dirty tasks
                                    }
                                    else {
                                        updateTaskWithJSONObject(taskToUpdate, jsonTask);
                                        TodoTask.updateTask(taskToUpdate, true);
                                        TodoTag.processTagStringForTask(taskToUpdate.tag_string, taskToUpdate);
                                    }
                                }
                                else {
                                    // A task unknown locally is built entirely from the JSON, so
                                    // fields the JSON lacks take the defaults set by
                                    // updateTaskWithJSONObject.
                                    TodoTask taskToAdd = new TodoTask();
                                    updateTaskWithJSONObject(taskToAdd, jsonTask);
                                    
                                    TodoTask.addTask(taskToAdd, true);
                                    TodoTag.processTagStringForTask(taskToAdd.tag_string, taskToAdd);
                                }
                            }
                        }
                    }
                    
                    if (actions.has("delete")) {
                        JSONArray deleteActions = actions.getJSONArray("delete");
                        for (int index=0; index < deleteActions.length(); index++) {
                            JSONObject jsonTask = deleteActions.getJSONObject(index);
                            String serverTaskId = jsonTask.getString("taskid");
                            
                            if (serverTaskId != null) {
                                TodoTask taskToDelete = TodoTask.todoTaskForSyncId(serverTaskId);
                                if (taskToDelete != null) {
                                    //  It is ok to delete a dirty task, the delete is the intent
                                    taskToDelete.dirty = false;
                                    TodoTask.deleteTask(taskToDelete);
                                }                            
                                else {
                                    Log.e("TDOService","Server asked Todo to delete a task that cannot be found");
                                }
                            }
                        }
                    }                
                }
            }                    
        }
        catch (JSONException e) {
        }
        
        
        // Task stamps must be present for anything to be stored. The taskito and notification maps
        // are refreshed in memory only when present and keep their earlier values otherwise.
        try {
            JSONObject tasktimestamps = jsonObject.getJSONObject("alltasktimestamps");
            serverTaskTimeStamps = tasktimestamps;
        }
        catch (JSONException e) {
            serverTaskTimeStamps = null;
        }
        try {
            JSONObject taskitotimestamps = jsonObject.getJSONObject("alltaskitotimestamps");
            serverTaskitoTimeStamps = taskitotimestamps;
        }
        catch (JSONException e) {
        }
        try {
            JSONObject notificationtimestamps = jsonObject.getJSONObject("allnotificationtimestamps");
            serverNotificationTimeStamps = notificationtimestamps;
        }
        catch (JSONException e) {
        }        

        // The local name shadows the field, hence the explicit this.
        if (serverTaskTimeStamps != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            String serverTaskTimeStamps = this.serverTaskTimeStamps.toString();
            editor.putString(TDO_JSON_TASK_TIME_STAMPS, serverTaskTimeStamps);
            editor.commit();
        }    

        // Second pass after a first-sync download, carrying the same syncSubtasks value.
        if (isFirstSync) {
            _syncTasks(serverTaskTimeStamps, syncSubtasks, false);
        }
    }    

    /**
     * Builds a task payload. Projects take priority, due date, start date and star from their
     * project fields; other tasks use the plain ones. Lists, contexts and parents are sent as
     * server ids with "0" when there is no reference, except that a parent which exists but has no
     * server id is left out.
     */
    private JSONObject jsonObjectFromTask(TodoTask task) {
        JSONObject jsonObject = null;
        
        if (task == null) {
        }
        else {
            jsonObject = new JSONObject();
            try {
                if (task.task_id != null) {
                    jsonObject.put("tmptaskid", task.task_id);
                }
                
                if (task.sync_id != null) {
                    jsonObject.put("taskid", task.sync_id);
                }

                jsonObject.put("name",task.name);
                
                //  Convert local priority values to the server priority values
                int localPriority = 0;
                if (task.isProject()) {
                    localPriority = task.project_priority;
                }
                else {
                    localPriority = task.priority;
                }
                // Local priorities 1, 2 and 3 map to server values 9, 5 and 1; anything else,
                // including 0, is sent as 0. updateTaskWithJSONObject applies the inverse mapping.
                switch (localPriority) {
                    case 1 : 
                        jsonObject.put("priority",9);
                        break;
                    case 2 : 
                        jsonObject.put("priority",5);
                        break;                        
                    case 3 : 
                        jsonObject.put("priority",1);
                        break;
                    default:
                        jsonObject.put("priority",0);    
                }

                
                if (task.isProject()) {
                    //  Send due date to the cloud
                    if (task.project_due_date != null) {
                        // A due date with a time is sent as its exact second; a date-only value
                        // first goes through APDate.denormalizeDateToMidnightGMT, and
                        // duedatehastime tells the two apart. No due date is sent as 0.
                        if (task.hasProjectDueTime()) {
                            long dueDate = task.project_due_date.getTime() / 1000;
                            jsonObject.put("duedate", dueDate);
                            jsonObject.put("duedatehastime", 1);
                        }
                        else {
                            Date gmtDate = APDate.denormalizeDateToMidnightGMT(task.project_due_date);
                            long dueDate = gmtDate.getTime() / 1000;
                            jsonObject.put("duedate", dueDate);
                            jsonObject.put("duedatehastime", 0);
                        }
                    }
                    else {
                        jsonObject.put("duedate", 0);
                        jsonObject.put("duedatehastime", 0);
                    }
                }
                else {
                    //  Send due date to the cloud
                    if (task.due_date != null) {
                        if (task.hasDueTime()) {
                            // Example: 1,700,000,000,123 ms is sent as 1,700,000,000 seconds with
                            // duedatehastime 1.
                            long dueDate = task.due_date.getTime() / 1000;
                            jsonObject.put("duedate", dueDate);
                            jsonObject.put("duedatehastime", 1);
                        }
                        else {
                            Date gmtDate = APDate.denormalizeDateToMidnightGMT(task.due_date);
                            long dueDate = gmtDate.getTime() / 1000;
                            jsonObject.put("duedate", dueDate);
                            jsonObject.put("duedatehastime", 0);
                        }
                    }
                    else {
                        jsonObject.put("duedate", 0);
                        jsonObject.put("duedatehastime", 0);
                    }
                }                
                
                // Completion goes out in whole seconds, 0 when the task is not completed.
                if (task.completion_date != null) {
                    long date = task.completion_date.getTime() / 1000;
                    jsonObject.put("completiondate", date);
                }
                else {
                    jsonObject.put("completiondate", 0);
                }
                
                // A null note removes the key under org.json's put rules, so the payload then has
                // no note field.
                jsonObject.put("note",task.note);
                
                // An unset list and a list without a server id both send "0".
                if (task.list_id != null) {
                    TodoList list = TodoList.todoListForListId(task.list_id);
                    if ((list != null) && (list.sync_id != null)) {
                        jsonObject.put("listid",list.sync_id);
                    }
                    else {
                        jsonObject.put("listid","0");
                    }
                }
                else {
                    jsonObject.put("listid","0");
                }
                
                // Same rule for contexts: no context, or one without a server id, sends "0".
                if (task.context_id != null) {
                    TodoContext context = TodoContext.todoContextForContextId(task.context_id);
                    if ((context != null) && (context.sync_id != null)) {
                        jsonObject.put("contextid", context.sync_id);
                    }
                    else {
                        jsonObject.put("contextid", "0");
                    }
                }
                else {
                    jsonObject.put("contextid", "0");
                }

                if (task.isProject()) {
                    if (task.project_starred) {
                        jsonObject.put("starred", 1);
                    }
                    else {
                        jsonObject.put("starred", 0);
                    }
                }
                else {
                    if (task.starred) {
                        jsonObject.put("starred", 1);
                    }
                    else {
                        jsonObject.put("starred", 0);
                    }
                }

                String tagString = TodoTag.tagStringForTask(task);
                if ((tagString !=null) && (tagString.length() > 0)) {
                    jsonObject.put("tags", tagString);
                }
                else {
                    jsonObject.put("tags", null);
                }
                
                // Sent as sortorder, while updateTaskWithJSONObject reads sort_order.
                jsonObject.put("sortorder", task.sort_order);
                if (task.parent_id != null) {
                    TodoTask parent = TodoTask.todoTaskForTaskId(task.parent_id);
                    if ((parent != null) && (parent.sync_id != null)) {
                        jsonObject.put("parentid",parent.sync_id);
                    }    
                }
                else {
                    // "0" marks a task without a parent; a parent that exists but has no server id
                    // is omitted instead.
                    jsonObject.put("parentid", "0");
                }

                // tasktypedata is sent only for task types other than TASK_TYPE_NORMAL that have
                // data.
                jsonObject.put("tasktype", task.task_type);
                if ((task.task_type != TodoTask.TASK_TYPE_NORMAL) && (task.type_data != null)) {
                    jsonObject.put("tasktypedata", task.type_data);
                }
                else {
                    jsonObject.put("tasktypedata", null);
                }

                // Recurrence goes out as repeattype and advancedrepeat; the reverse mapping reads
                // recurrence_type and advanced_recurrence_string.
                jsonObject.put("repeattype", task.recurrence);
                jsonObject.put("advancedrepeat",task.advanced_recurrence);

                // Start dates are always date-only and pass through denormalizeDateToMidnightGMT;
                // no start date is sent as 0.
                if (task.isProject()) {
                    if (task.project_start_date != null) {
                        Date gmtDate = APDate.denormalizeDateToMidnightGMT(task.project_start_date);
                        long dueDate = gmtDate.getTime() / 1000;
                        jsonObject.put("startdate", dueDate);
                    }
                    else {
                        jsonObject.put("startdate", 0);
                    }
                }
                else {
                    if (task.start_date != null) {
                        Date gmtDate = APDate.denormalizeDateToMidnightGMT(task.start_date);
                        long dueDate = gmtDate.getTime() / 1000;
                        jsonObject.put("startdate", dueDate);
                    }
                    else {
                        jsonObject.put("startdate", 0);
                    }
                }
                
                // A null assignee removes the key; a missing location alert is sent as an empty
                // string.
                jsonObject.put("assigneduserid", task.assigned_user_id);
                if (task.location_alert != null) {
                    jsonObject.put("locationalert", task.location_alert);
                }
                else {
                    jsonObject.put("locationalert","");
                }
            }
            catch (JSONException e) {
                // A JSON error returns null, and the caller skips the task.
                jsonObject = null;
            }        
        }
        
        return jsonObject;
    }
    
    /**
     * Copies server fields onto a local task. Most fields absent from the JSON are reset to empty
     * values, but a missing name, listid, taskid or task_type leaves the current value, and a task
     * with no name gets "Unknown". Several incoming keys differ from those jsonObjectFromTask
     * sends, such as sort_order, recurrence_type and location_alert. A JSON error stops the copy
     * and keeps earlier fields.
     */
    private void updateTaskWithJSONObject(TodoTask task, JSONObject jsonObject) {

        try {
            if (jsonObject.has("name")) {
                String taskName = jsonObject.getString("name");
                task.name = taskName;
            }
            else if (task.name == null) {       //  Always make sure that tasks have a name
                task.name = "Unknown";
            }
            
            if (jsonObject.has("listid")){
                String listId = jsonObject.getString("listid");
                // An unknown server list id detaches the task from any list.
                TodoList list = TodoList.todoListForSyncId(listId);
                if (list != null) {
                    task.list_id = list.list_id;
                }
                else {
                    task.list_id = null;    
                }
            }
      
            if (jsonObject.has("parentid")){
                String parentid = jsonObject.getString("parentid");
                TodoTask parentTask = TodoTask.todoTaskForSyncId(parentid);
                if (parentTask != null) {
                    task.parent_id = parentTask.task_id;
                }
                else {
                    task.parent_id = null;    
                }
            }
            else {
                task.parent_id = null;
            }
        
            // The server id is taken from the JSON when present, which gives tasks new to this
            // device their id before they are added.
            if (jsonObject.has("taskid")){
                String syndId = jsonObject.getString("taskid");
                task.sync_id = syndId;
            }
        
            if (jsonObject.has("contextid")) {
                String contextID = jsonObject.getString("contextid");
                TodoContext context = TodoContext.todoContextForSyncId(contextID);
                if (context != null) {
                    task.context_id = context.context_id;
                }
                else {
                    task.context_id = null;
                }
            }
            else {
                task.context_id = null;
            }
            
            if (jsonObject.has("tags")) {
                String tags = jsonObject.getString("tags");
                task.tag_string = tags;
            }
            else {
                task.tag_string = null;
            }
        
            // task_type is applied before the date, priority and star fields, each of which
            // branches on isProject() for the same task.
            if (jsonObject.has("task_type")) {
                int intValue = jsonObject.getInt("task_type");
                task.task_type = intValue;
                if (jsonObject.has("type_data")) {
                    String typeData = jsonObject.getString("type_data");
                    task.type_data = typeData;
                }
            }            
            
            if (jsonObject.has("duedate")) {
                long dueDate = jsonObject.getLong("duedate");
                Date newDueDate = null;
                Boolean dueDateHasTime = false;
                
                // duedatehastime is read only for a positive due date. Example: 1,700,000,000
                // becomes 1,700,000,000,000 ms and, without the time flag, is then passed through
                // APDate.normalizeDateFromGMTDate. A value of 0 leaves the due date null.
                if (dueDate > 0) {
                    
                    if (jsonObject.has("duedatehastime")) {
                        dueDateHasTime = (jsonObject.getInt("duedatehastime") > 0);
                    }                
                    
                    newDueDate = new Date(dueDate * 1000);
                    if (dueDateHasTime == false) {
                        newDueDate = APDate.normalizeDateFromGMTDate(newDueDate);
                    }
                    
                }

                // Both branches set the has-time flag with the same setHasDueTime call, for
                // projects and plain tasks alike.
                if (task.isProject()) {
                    task.project_due_date = newDueDate;
                    task.setHasDueTime(dueDateHasTime);
                }
                else {
                    task.due_date = newDueDate;
                    task.setHasDueTime(dueDateHasTime);
                }
                
            }
            else {
                if (task.isProject()) {
                    task.project_due_date = null;    
                }
                else {
                    task.due_date = null;    
                }
                task.setHasDueTime(false);
            }

            if (jsonObject.has("startdate")) {
                long startDate = jsonObject.getLong("startdate");
                Date newStartDate = null;
                
                // Start dates are treated as date-only and normalized from GMT, the reverse of the
                // outgoing conversion.
                if (startDate > 0) {
                    newStartDate = new Date(startDate * 1000);
                    newStartDate = APDate.normalizeDateFromGMTDate(newStartDate);
                }

                if (task.isProject()) {
                    task.project_start_date = newStartDate;
                }
                else {
                    task.start_date = newStartDate;
                }
                
            }
            else {
                if (task.isProject()) {
                    task.project_start_date = null;    
                }
                else {
                    task.start_date = null;    
                }
            }
            
        
            // Seconds to milliseconds; 0 or a missing value clears completion.
            if (jsonObject.has("completiondate")) {
                long dateValue = jsonObject.getLong("completiondate");
                if (dateValue > 0) {
                    task.completion_date = new Date(dateValue * 1000);
                }
                else {
                    task.completion_date = null;    
                }
            }
            else {
                task.completion_date = null;
            }
        
            // A missing recurrence becomes 0 and a missing advanced rule becomes null.
            if (jsonObject.has("recurrence_type")) {
                task.recurrence = jsonObject.getInt("recurrence_type");
            }
            else {
                task.recurrence = 0;
            }
                
            if (jsonObject.has("advanced_recurrence_string")) {
                task.advanced_recurrence = jsonObject.getString("advanced_recurrence_string");
            }
            else {
                task.advanced_recurrence = null;
            }
        
            if (jsonObject.has("note")) {
                String taskNote = jsonObject.getString("note");
                task.note = taskNote;
            }
            else {
                task.note = null;
            }
        
            if (jsonObject.has("priority")) {
                //  Convert server priority values to the local priority values
                int priorityValue = jsonObject.getInt("priority");
                int localPriority = 0;
                // Server 9, 5 and 1 become local 1, 2 and 3; 0 and any other value become 0.
                switch (priorityValue) {
                    case 0:
                        localPriority = 0;
                        break;
                    case 1:
                        localPriority = 3;
                        break;
                    case 5:
                        localPriority = 2;
                        break;
                    case 9:
                        localPriority = 1;
                        break;
                    default:
                        break;
                }
                
                if (task.isProject()) {
                    task.project_priority = localPriority;
                }
                else {
                    task.priority = localPriority;
                }
            }
            else {
                if (task.isProject()) {
                    task.project_priority = 0;
                }
                else {
                    task.priority = 0;
                }
            }
        
            if (jsonObject.has("starred")) {
                Boolean starValue = false;
                // getString returns numbers and booleans as text, so 0 and false in either form
                // clear the star and any other value sets it.
                String starString = jsonObject.getString("starred");
                if (starString.equals("0") || starString.equals("false")) {
                    starValue = false;
                }
                else {
                	starValue = true;
                }
                
                if (task.isProject()) {
                    task.project_starred = starValue;
                }
                else {
                    task.starred = starValue;
                }
            }
            else {
                if (task.isProject()) {
                    task.project_starred = false;    
                }
                else {
                    task.starred = false;    
                }
            }
            
            if (jsonObject.has("sort_order")) {
                int sortOrderValue = jsonObject.getInt("sort_order");
                task.sort_order = sortOrderValue;
            }
            else {
                task.sort_order = 0;
            }
            
            // The assignee is replaced from the JSON, and cleared when the key is absent.
            if (jsonObject.has("assigneduserid")) {
                String assignedUserId = jsonObject.getString("assigneduserid");
                task.assigned_user_id = assignedUserId;
            }
            else {
                task.assigned_user_id = null;
            }
            
            // The comment count comes only from the server; jsonObjectFromTask never sends it.
            if (jsonObject.has("commentcount")) {
                int commentCount = jsonObject.getInt("commentcount");
                task.comment_count = commentCount;
            }
            else {
                task.comment_count = 0;
            }            
            
            // Read from location_alert, while the outgoing payload uses locationalert.
            if (jsonObject.has("location_alert")) {
                String locationAlert = jsonObject.getString("location_alert");
                task.location_alert = locationAlert;
            }
            else {
                task.location_alert = null;
            }

        }
        catch (JSONException e) {
			e.printStackTrace();
        }
    }    
    
    
    /**
     * Notification counterpart of _syncTaskitos with the same first-sync recursion. Server updates
     * are applied only when the notification's task is known locally by server id, and they
     * overwrite local rows without checking the dirty flag.
     */
    private void _syncNotifications(JSONObject timeStamps, Boolean isFirstSync) throws TDOConnectionException {
        String addString = null;
        String modString = null;
        String delString = null;

        if (!isFirstSync) {
                
            Cursor dirtyNotifications = TodoNotification.allDirtyNotifications();
            JSONArray addArray = new JSONArray();
            JSONArray modArray = new JSONArray();
            JSONArray delArray = new JSONArray();
                
            if (dirtyNotifications != null) {
                int count = dirtyNotifications.getCount();
                    
                for (int x=0; x < count; x++) {
                    TodoNotification curNotification;
                    dirtyNotifications.moveToPosition(x);
                      
                    curNotification = TodoNotification.notificationFromCursor(dirtyNotifications);
                      
                    // Same classification as for tasks: deleted rows without a server id are left
                    // out and stay as they are.
                    if (curNotification.deleted) {
                        if (curNotification.sync_id != null) { // it was deleted and on server, anything else doesn't matter
                            JSONObject jsonTask = jsonObjectFromNotification(curNotification);
                            if (jsonTask != null) {
                                delArray.put(jsonTask);
                            }
                        }
                    }
                    else if (curNotification.sync_id == null) { //  Null means it was added, and not yet deleted
                        JSONObject jsonTask = jsonObjectFromNotification(curNotification);
                        if (jsonTask != null) {
                            addArray.put(jsonTask);
                        }
                    }
                    else { //  sync Id exists and was not deleted, so it has already been added and is not deleted so it must have been modified
                        JSONObject jsonTask = jsonObjectFromNotification(curNotification);
                        if (jsonTask != null) {
                            modArray.put(jsonTask);
                        }
                    }
                }
                dirtyNotifications.close();
            }
                
            if (addArray.length() > 0) {
                addString = addArray.toString();
            }
            if (modArray.length() > 0) {
                modString = modArray.toString();
            }
            if (delArray.length() > 0) {
                delString = delArray.toString();
            }
        
        }
        
        JSONObject jsonObject = null;
        try {
            jsonObject = _tdoConnection.syncNotifications(addString, modString, delString, timeStamps);
        }
        catch (TDOConnectionException tce) {
            throw(tce);
        }
        
        if (jsonObject == null) {
            throw(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_UNKNOWN, "Encountered a null json Object"));
        }
        
        try {
            if (jsonObject.has("results")) {
                JSONObject results = jsonObject.getJSONObject("results");
                if ((results != null) && (results.length() > 0)) {
                    
                    if (results.has("added")) {
                        JSONArray addedResults = results.getJSONArray("added");
                        for (int index=0; index < addedResults.length(); index++) {
                            JSONObject addedNotification = addedResults.getJSONObject(index);
                            
                            if (addedNotification.has("errorcode")) {
                                int errorCode = addedNotification.getInt("errorcode");
                                String errorDesc = addedNotification.getString("errordesc");
                                
                                // The failed notification is named in the log through its task,
                                // when both can be found locally.
                                String taskName = null;
                                if (addedNotification.has("tmpnotificationid")) {
                                    String notificationId = addedNotification.getString("tmpnotificationid");
                                    TodoNotification aNotification = TodoNotification.todoNotificationForNotificationId(notificationId);
                                    if (aNotification != null) {
                                        TodoTask aTask = TodoTask.todoTaskForTaskId(aNotification.task_id);
                                        if (aTask != null) {
                                            taskName = aTask.name;
                                        }
                                    }
                                }    

                                if (taskName != null) {
                                    Log.e("TDOService","Failed to add Notification for task: "+taskName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                                else {
                                    Log.e("TDOService","Failed to add Notification with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                            
                            }
                            else {                        
                                String notificationId = null;
                                String tmpNotificationId = null;
                                if (addedNotification.has("notificationid")) {
                                    notificationId = addedNotification.getString("notificationid");
                                }
                                if (addedNotification.has("tmpnotificationid")) {
                                    tmpNotificationId = addedNotification.getString("tmpnotificationid");
                                }
                                
                                // The echoed local id finds the row, which takes the server id and
                                // is marked clean.
                                if ((notificationId != null) && (tmpNotificationId != null)) {
                                    TodoNotification localNotification = TodoNotification.todoNotificationForNotificationId(tmpNotificationId);
                                    if (localNotification != null) {
                                        localNotification.sync_id = notificationId;
                                        localNotification.dirty = false;
                                        TodoNotification.updateNotification(localNotification);
                                    }                                        
                                }
                            }                                
                        }
                    }              
                    if (results.has("updated")) {
                        JSONArray updatedResults = results.getJSONArray("updated");
                        for (int index=0; index < updatedResults.length(); index++) {
                            JSONObject updatedNotification = updatedResults.getJSONObject(index);
                                
                            if (updatedNotification.has("errorcode")) {
                                int errorCode = updatedNotification.getInt("errorcode");
                                String errorDesc = updatedNotification.getString("errordesc");
                                
                                String taskName = null;
                                if (updatedNotification.has("notificationid")) {
                                    String notificationId = updatedNotification.getString("notificationid");
                                    TodoNotification aNotification = TodoNotification.todoNotificationForSyncId(notificationId);
                                    if (aNotification != null) {
                                        TodoTask aTask = TodoTask.todoTaskForTaskId(aNotification.task_id);
                                        if (aTask != null) {
                                            taskName = aTask.name;
                                        }
                                    }
                                }    

                                if (taskName != null) {
                                    Log.e("TDOService","Failed to update Notification for task: "+taskName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }    
                                else {
                                    Log.e("TDOService","Failed to update Notification with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                            }
                            else {
                                String notificationId = null;
                                if (updatedNotification.has("notificationid")) {
                                    notificationId = updatedNotification.getString("notificationid");
                                }
                                
                                // A confirmed modification only clears the dirty flag.
                                if (notificationId != null) {
                                    TodoNotification localNotification = TodoNotification.todoNotificationForSyncId(notificationId);
                                    if (localNotification != null) {
                                        localNotification.dirty = false;
                                        TodoNotification.updateNotification(localNotification);
                                    }                                        
                                }                                    
                            }
                        }             
                    }
                        
                    if (results.has("deleted")) {
                        JSONArray deletedResults = results.getJSONArray("deleted");
                        for (int index=0; index < deletedResults.length(); index++) {
                            JSONObject deletedNotification = deletedResults.getJSONObject(index);
                                
                            if (deletedNotification.has("errorcode")) {
                                int errorCode = deletedNotification.getInt("errorcode");
                                String errorDesc = deletedNotification.getString("errordesc");
                                    
                                String taskName = null;
                                if (deletedNotification.has("notificationid")) {
                                    String notificationId = deletedNotification.getString("notificationid");
                                    TodoNotification aNotification = TodoNotification.todoNotificationForSyncId(notificationId);
                                    if (aNotification != null) {
                                        TodoTask aTask = TodoTask.todoTaskForTaskId(aNotification.task_id);
                                        if (aTask != null) {
                                            taskName = aTask.name;
                                        }
                                    }
                                }    

                                if (taskName != null) {
                                    Log.e("TDOService","Failed to delete Notification on task: "+taskName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }    
                                else {
                                    Log.e("TDOService","Failed to delete Notification with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                                
                            }
                            else {
                                String notificationId = null;
                                if (deletedNotification.has("notificationid")) {
                                    notificationId = deletedNotification.getString("notificationid");
                                }
                                
                                // A confirmed deletion keeps the row but marks it deleted and
                                // clean.
                                if (notificationId != null) {
                                    TodoNotification localNotification = TodoNotification.todoNotificationForSyncId(notificationId);
                                    if (localNotification != null) {
                                        localNotification.dirty = false;
                                        localNotification.deleted = true;
                                        TodoNotification.updateNotification(localNotification);
                                    }                                        
                                }
                            }
                        }             
                    }                
                }
            }
        }
        catch (JSONException e) {
        }
            
              
        try {
            if (jsonObject.has("actions")) {
                JSONObject actions = jsonObject.getJSONObject("actions");
                if ((actions != null) && (actions.length() > 0)) {
                    if (actions.has("update")) {
                        JSONArray updateActions = actions.getJSONArray("update");
                        for (int index=0; index < updateActions.length(); index++) {
                            JSONObject jsonNotification = updateActions.getJSONObject(index);
                            // Both ids are read with getString, so a missing key throws and ends
                            // action handling for the rest of this reply.
                            String serverNotificationId = jsonNotification.getString("notificationid");
                            String serverTaskId = jsonNotification.getString("taskid");
                            
                            if ((serverNotificationId != null) && (serverTaskId != null)) {
                                TodoTask taskForNotification = TodoTask.todoTaskForSyncId(serverTaskId);
                                // Skipped when the task is not found locally by server id; this
                                // check happens before the notification is looked up.
                                if (taskForNotification == null) {
                                    Log.e("TDOService","Task for notification update could not be found, aborting update");
                                }
                                else {
                                    TodoNotification notificationToUpdate = TodoNotification.todoNotificationForSyncId(serverNotificationId);
                                    if (notificationToUpdate != null) {
                                        // Existing notifications are overwritten from the server
                                        // copy; unknown ones are added as new rows.
                                        updateNotificationWithJSONObject(notificationToUpdate, jsonNotification);
                                        TodoNotification.updateNotification(notificationToUpdate);
                                    }
                                    else {
                                        TodoNotification newNotification = new TodoNotification();
                                        updateNotificationWithJSONObject(newNotification, jsonNotification);
                                        
                                        TodoNotification.addNotification(newNotification);
                                    }
                                }
                            }
                        }
                    }
                        
                    if (actions.has("delete")) {
                        JSONArray deleteActions = actions.getJSONArray("delete");
                        for (int index=0; index < deleteActions.length(); index++) {
                            JSONObject jsonNotification = deleteActions.getJSONObject(index);
                            String serverNotificationId = jsonNotification.getString("notificationid");
                            
                            if (serverNotificationId != null) {
                                TodoNotification notificationToDelete = TodoNotification.todoNotificationForSyncId(serverNotificationId);
                                if (notificationToDelete != null) {
                                    //  It is ok to delete a dirty notification, the delete is the intent
                                    notificationToDelete.dirty = false;
                                    TodoNotification.deleteNotification(notificationToDelete);
                                }                            
                                else {
                                    Log.e("TDOService","Server asked Todo to delete a notification that cannot be found");
                                }
                            }
                        }
                    }                
                }
            }                                    
        }
        catch (JSONException e) {
        }
                
        // The reply's notification stamps replace the field; when absent the field becomes null
        // and the stored copy keeps its old value.
        try {
            JSONObject notificationimestamps = jsonObject.getJSONObject("allnotificationtimestamps");
            serverNotificationTimeStamps = notificationimestamps;
        }
        catch (JSONException e) {
            serverNotificationTimeStamps = null;
        }

        if (serverNotificationTimeStamps != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            String serverNotificationTimeStamps = this.serverNotificationTimeStamps.toString();
            editor.putString(TDO_JSON_NOTIFICATION_TIME_STAMPS, serverNotificationTimeStamps);
            editor.commit();
        }
        
        if (isFirstSync) {
            _syncNotifications(serverNotificationTimeStamps, false);
        }

    }
    
    /**
     * Builds a notification payload. A task without a server id, or no task, is sent as numeric 0;
     * a missing sound is sent as "none"; the trigger date goes as seconds; a null date and a zero
     * offset remove their keys.
     */
    private JSONObject jsonObjectFromNotification(TodoNotification notification) {
        JSONObject jsonObject = null;

        if (notification == null) {
        }
        else {
            jsonObject = new JSONObject();
            try {
                
                if (notification.notification_id != null) {
                    jsonObject.put("tmpnotificationid", notification.notification_id);
                }
                if (notification.sync_id != null) {
                    jsonObject.put("notificationid", notification.sync_id);
                }
                
                if (notification.task_id != null) {
                    TodoTask notificationTask = TodoTask.todoTaskForTaskId(notification.task_id);
                    if ((notificationTask != null) && (notificationTask.sync_id != null)) {
                        jsonObject.put("taskid", notificationTask.sync_id);
                    }
                    else {
                        // Numeric 0 here, unlike the string "0" used for missing references in
                        // task payloads.
                        jsonObject.put("taskid", 0);
                    }
                }
                else {
                    jsonObject.put("taskid", 0);
                }
                
                // A missing sound name is sent as "none".
                if (notification.sound_name != null) {
                    jsonObject.put("sound_name", notification.sound_name);
                }
                else {
                    jsonObject.put("sound_name", "none");
                }
                
                if (notification.trigger_date != null) {
                    long triggerDate = notification.trigger_date.getTime() / 1000;
                    jsonObject.put("triggerdate", triggerDate);
                }
                else {
                    // Putting null removes the key, so a notification without a trigger date has
                    // no triggerdate field.
                    jsonObject.put("triggerdate", null);
                }
                
                // An offset of 0 is treated as unset and removed from the payload.
                if (notification.trigger_offset != 0) {
                    jsonObject.put("triggeroffset", notification.trigger_offset);
                }
                else {
                    jsonObject.put("triggeroffset", null);
                }
                
            }
            catch (JSONException e) {
                jsonObject = null;
            }        
        }
        
        return jsonObject;

    }            

    /**
     * Copies server fields onto a notification. An unknown taskid leaves task_id as it was, a
     * missing sound becomes "None", trigger dates convert seconds to milliseconds with 0 meaning
     * none, and a missing offset becomes 0.
     */
    private void updateNotificationWithJSONObject(TodoNotification notification, JSONObject jsonObject) {

        try {

            if (jsonObject.has("taskid")){
                String taskId = jsonObject.getString("taskid");
                // The task is resolved by server id; when no local task matches, the notification
                // keeps its current task.
                TodoTask aTask = TodoTask.todoTaskForSyncId(taskId);
                if (aTask != null) {
                    notification.task_id = aTask.task_id;
                }
            }
        
            if (jsonObject.has("notificationid")){
                String notificationId = jsonObject.getString("notificationid");
                notification.sync_id = notificationId;
            }

            if (jsonObject.has("sound_name")){
                String soundName = jsonObject.getString("sound_name");
                notification.sound_name = soundName;
            }
            else {
                notification.sound_name = "None";
            }
        
            if (jsonObject.has("triggerdate")) {
                long triggerDate = jsonObject.getLong("triggerdate");
                Date newTriggerDate = null;
                
                // Seconds to milliseconds: 1,000 becomes 1,000,000; 0 or less gives no trigger
                // date.
                if (triggerDate > 0) {
                    newTriggerDate = new Date(triggerDate * 1000);
                }
                notification.trigger_date = newTriggerDate;
            }
            else {
                notification.trigger_date = null;
            }

            if (jsonObject.has("triggeroffset")) {
                long triggerOffset = jsonObject.getLong("triggeroffset");
                notification.trigger_offset = triggerOffset;
            }
            else {
                notification.trigger_offset = 0;
            }
        }
        catch (JSONException e) {
        }
    }        

    
//  SUBSCRIPTION-TYPE CALLS
    
    public JSONObject getDeleteListInfo(TodoList list) throws TDOConnectionException {
        // Returns the server's delete information for a list, or null when the list still has no
        // server id after waiting for a sync or when no network is available. The caller blocks
        // while _waitForListToSync waits.
        JSONObject object = null;
        TodoList theList = _waitForListToSync(list);
        // The subscription refresh and the request run only when both the server id and a network
        // are available.
        if ((theList.sync_id != null) && (theList.sync_id.length() != 0) && (isNetworkAvailable())) {
            requestSubscriptionInformation();
            object = _tdoConnection.getDeleteListInfo(theList.sync_id);
        }
        
        return object;    
    }
    
    /**
     * Deletes a shared list on the server. Returns false without a server id, without a network,
     * or when the reply's success value is false or unreadable; a reply without success counts as
     * true. Connection errors propagate.
     */
    public Boolean deleteList(TodoList list) throws TDOConnectionException {
        TodoList theList = _waitForListToSync(list);
        
        if ((theList.sync_id == null) || (theList.sync_id.length() == 0)) {      //  Can't send if it does not have a cloud id
            return false;
        }

        if (!isNetworkAvailable()) {
            return false;
        }
        
        // Refreshes the stored subscription before the list request.
        requestSubscriptionInformation();

        JSONObject responseObject = _tdoConnection.deleteList(theList.sync_id);
        try {
            // Only an explicit false in success counts as failure.
            if (responseObject.has("success") && (responseObject.getBoolean("success") == false)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }

        return true;    
    }
    
    /**
     * Same checks as deleteList, sending the user's id and the list's server id.
     */
    public Boolean removeUserFromList(TodoUser user, TodoList list) throws TDOConnectionException {
        TodoList theList = _waitForListToSync(list);

        if ((theList.sync_id == null) || (theList.sync_id.length() == 0)) {      //  Can't send if it does not have a cloud id
            return false;
        }

        if (!isNetworkAvailable()) {
            return false;
        }

        requestSubscriptionInformation();

        JSONObject responseObject = _tdoConnection.removeUserFromList(user.user_id, theList.sync_id);
        try {
            if (responseObject.has("success") && (responseObject.getBoolean("success") == false)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Same checks as deleteList, sending the role, the list's server id and the user id.
     */
    public Boolean setRoleOnListForUser(int role, TodoList aList, TodoUser user) throws TDOConnectionException {
        TodoList theList = _waitForListToSync(aList);

        if ((theList.sync_id == null) || (theList.sync_id.length() == 0)) {      //  Can't send if it does not have a cloud id
            return false;
        }
        
        if (!isNetworkAvailable()) {
            return false;
        }
        
        requestSubscriptionInformation();

        JSONObject responseObject = _tdoConnection.setRoleOnListForUser(role, theList.sync_id, user.user_id);
        try {
            if (responseObject.has("success") && (responseObject.getBoolean("success") == false)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }

        return true;    
    }

    /**
     * Returns null when the list has no server id, there is no network, or the server reports
     * failure; otherwise the members from the reply. A reply without members also gives null.
     */
    public ArrayList<TodoUser> getMembersForList(TodoList aList) throws TDOConnectionException {
        ArrayList<TodoUser> users = null;

        TodoList theList = _waitForListToSync(aList);

        if ((theList.sync_id == null) || (theList.sync_id.length() == 0)) {      //  Can't send if it does not have a cloud id
            return users;
        }

        if (!isNetworkAvailable()) {
            return users;
        }

        requestSubscriptionInformation();
        
        JSONObject response = _tdoConnection.getMembersForListId(theList.sync_id);

        try {
            // A success value that is false or unreadable returns null.
            if (response.has("success") && (response.getBoolean("success") == false)) {
                return users;
            }
        } catch (JSONException e) {
            return users;
        }

        // A JSON error inside the loop keeps the members read so far.
        if (response.has("members")) {
            users = new ArrayList<TodoUser>();
            try {
                JSONArray serverMembers = response.getJSONArray("members");
                for (int x=0; x < serverMembers.length(); x++) {
                    JSONObject jsonUser = serverMembers.getJSONObject(x);
                    
                    TodoUser aUser = new TodoUser();
                    // id and name are required for each member; a missing one throws and ends the
                    // loop.
                    aUser.user_id = jsonUser.getString("id");
                    aUser.name = jsonUser.getString("name");
                    // A member without a role gets role 1.
                    aUser.user_role = 1;
                    if (jsonUser.has("role")) {
                        aUser.user_role = jsonUser.getInt("role");
                    }
                    if (jsonUser.has("email")) {
                        aUser.email_address = jsonUser.getString("email");
                    }

                    users.add(aUser);
                }
            } catch (JSONException e) { }
        }

        return users;
    }
    
    /**
     * Returns null under the same conditions as getMembersForList; otherwise the list's pending
     * invitations.
     */
    public ArrayList<TodoInvitation> pendingInvitationsForList(TodoList aList) throws TDOConnectionException {
        ArrayList<TodoInvitation> invitations = null;
        
        TodoList theList = _waitForListToSync(aList);

        if ((theList.sync_id == null) || (theList.sync_id.length() == 0)) {      //  Can't send if it does not have a cloud id
            return invitations;
        }

        if (!isNetworkAvailable()) {
            return invitations;
        }

        requestSubscriptionInformation();
        
        JSONObject response = _tdoConnection.getPendingInvitationsForList(theList.sync_id);

        try {
            if (response.has("success") && (response.getBoolean("success") == false)) {
                return invitations;
            }
        } catch (JSONException e) {
            return invitations;
        }

        if (response.has("invitations")) {
            invitations = new ArrayList<TodoInvitation>();
            try {
                JSONArray serverInvitations = response.getJSONArray("invitations");
                for (int x=0; x < serverInvitations.length(); x++) {
                    JSONObject jsonUser = serverInvitations.getJSONObject(x);
                    
                    TodoInvitation invite = new TodoInvitation();
                    // invitationid is required for each entry; other fields are copied when
                    // present, and a JSON error keeps the invitations read so far.
                    invite.invitation_id = jsonUser.getString("invitationid");
                    if (jsonUser.has("invitee")) {
                        invite.invitee = jsonUser.getString("invitee");
                    }
                    if (jsonUser.has("inviter")) {
                        invite.inviter = jsonUser.getString("inviter");
                    }
                    if (jsonUser.has("timestamp")) {
                        invite.timestamp = jsonUser.getInt("timestamp");
                    }
                    if (jsonUser.has("userid")) {
                        invite.user_id = jsonUser.getString("userid");
                    }
                    if (jsonUser.has("membershiptype")) {
                        invite.invited_role = jsonUser.getInt("membershiptype");
                    }
                    if (jsonUser.has("invitedUserId")) {
                        invite.invited_userid = jsonUser.getString("invitedUserId");
                    }
                    
                    invitations.add(invite);
                }
            } catch (JSONException e) { }
        }
        
        return invitations;
    }

    /**
     * Needs only the invitation's id, so no list sync is waited for; a null invitation or no
     * network returns false.
     */
    public Boolean deletePendingInvitation(TodoInvitation invitation) throws TDOConnectionException {
        if (invitation == null) {
            return false;
        }

        if (!isNetworkAvailable()) {
            return  false;
        }
        
        requestSubscriptionInformation();
        
        JSONObject responseObject = _tdoConnection.deletePendingInvitation(invitation.invitation_id);
        try {
            if (responseObject.has("success") && (responseObject.getBoolean("success") == false)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Same checks as deletePendingInvitation, sending the new role.
     */
    public Boolean updatePendingInvitationWithRole(TodoInvitation invitation, int newRole) throws TDOConnectionException {
        if (invitation == null) {
            return false;
        }

        if (!isNetworkAvailable()) {
            return  false;
        }
        
        requestSubscriptionInformation();
        
        JSONObject responseObject = _tdoConnection.updateInvitationWithRole(invitation.invitation_id, newRole);
        try {
            if (responseObject.has("success") && (responseObject.getBoolean("success") == false)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
        
    }

    /**
     * Same checks as deletePendingInvitation, asking the server to send the invitation again.
     */
    public Boolean resendInvitation(TodoInvitation invitation) throws TDOConnectionException {
        if (invitation == null) {
            return false;
        }

        if (!isNetworkAvailable()) {
            return  false;
        }
        
        requestSubscriptionInformation();
        
        JSONObject responseObject = _tdoConnection.resendInvitation(invitation.invitation_id);
        try {
            if (responseObject.has("success") && (responseObject.getBoolean("success") == false)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Sends an email invitation and returns the invitations in the reply, or null on the same
     * failures as pendingInvitationsForList.
     */
    public ArrayList<TodoInvitation> sendEmailInvitationForList(TodoList aList, String emailAddress, int role) throws TDOConnectionException {
        ArrayList<TodoInvitation> invitations = null;
    
        TodoList theList = _waitForListToSync(aList);
        
        if ((theList.sync_id == null) || (theList.sync_id.length() == 0)) {      //  Can't send if it does not have a cloud id
            return invitations;
        }
    
        if (!isNetworkAvailable()) {
            return invitations;
        }
        
        requestSubscriptionInformation();
           
        // Unlike the pending-invitation parser, the loop below does not read invitedUserId.
        JSONObject response = _tdoConnection.sendEmailInvitationForList(theList.sync_id, emailAddress, role);

        try {
            if (response.has("success") && (response.getBoolean("success") == false)) {
                return invitations;
            }
        } catch (JSONException e) {
            return invitations;
        }
               
        if (response.has("invitations")) {
            invitations = new ArrayList<TodoInvitation>();
            try {
                JSONArray serverInvitations = response.getJSONArray("invitations");
                for (int x=0; x < serverInvitations.length(); x++) {
                    JSONObject jsonUser = serverInvitations.getJSONObject(x);
                    
                    TodoInvitation invite = new TodoInvitation();
                    invite.invitation_id = jsonUser.getString("invitationid");
                    if (jsonUser.has("invitee")) {
                        invite.invitee = jsonUser.getString("invitee");
                    }
                    if (jsonUser.has("inviter")) {
                        invite.inviter = jsonUser.getString("inviter");
                    }
                    if (jsonUser.has("timestamp")) {
                        invite.timestamp = jsonUser.getInt("timestamp");
                    }
                    if (jsonUser.has("userid")) {
                        invite.user_id = jsonUser.getString("userid");
                    }
                    if (jsonUser.has("membershiptype")) {
                        invite.invited_role = jsonUser.getInt("membershiptype");
                    }
                    
                    invitations.add(invite);
                }
            } catch (JSONException e) { }
        }
        
        return invitations;
    }

    
//  INTERNAL
	
    public static Boolean isNetworkAvailable() {
    	// True only when an active network exists and reports itself connected.
    	Boolean networkIsAvailable = false;
    	
		ConnectivityManager cm =
	        (ConnectivityManager)TodoProApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				if (ni.isConnected()) {
					networkIsAvailable = true;
				}
			}
		}
        
		return networkIsAvailable;
    }
    
    /**
     * Returns a copy of the list that has a server id when one can be obtained. If the list lacks
     * one and a sync is running, waits for it and reloads the list; if there is still no id, or no
     * sync was running, starts a sync, waits for it and reloads again. Polls every 500 ms on the
     * calling thread, so the caller blocks for the whole sync.
     */
    protected TodoList _waitForListToSync(TodoList list) {
        TodoList theList = list;
        
        if ((list.sync_id == null) || (list.sync_id.length() == 0)) {      //  Can't send if it does not have a cloud id
            Boolean foundSyncId = false;
            
            if (synchronizing) {
                while (synchronizing) {
                    try {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ie) {
                    }
                }
                
                // Reloaded by local id to pick up the server id stored by the sync.
                theList = TodoList.todoListForListId(list.list_id);
                if ((theList.sync_id != null) && (theList.sync_id.length() > 0)) {
                    foundSyncId = true;
                }
            }
    
            if (!foundSyncId) {
                // synchronize returns at once, so the loop below waits for the new sync; if
                // another sync started meanwhile, the call does nothing and the loop waits for
                // that one.
                synchronize();
                
                while (synchronizing) {
                    try {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ie) {
                    }
                }
    
                theList = TodoList.todoListForListId(list.list_id);
            }
    
        }
        
        return theList;
    }

    /**
     * Task counterpart of _waitForListToSync, reloading by local task id.
     */
    protected TodoTask _waitForTaskToSync(TodoTask task) {
        TodoTask theTask = task;
        
        if ((task.sync_id == null) || (task.sync_id.length() == 0)) {      //  Can't do anything if it does not have a cloud id
            Boolean foundSyncId = false;
            
            if (synchronizing) {
                while (synchronizing) {
                    try {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ie) {
                    }
                }
                
                theTask = TodoTask.todoTaskForTaskId(task.task_id);
                if ((theTask.sync_id != null) && (theTask.sync_id.length() > 0)) {
                    foundSyncId = true;
                }
            }
    
            if (!foundSyncId) {
                synchronize();
                
                while (synchronizing) {
                    try {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ie) {
                    }
                }
    
                theTask = TodoTask.todoTaskForTaskId(task.task_id);
            }
    
        }
        
        return theTask;
    }

 //  USER METHODS  

    private void _syncUsers(Boolean requestServerUsers) throws TDOConnectionException {
        
        // Merges the server's users into the local table. Local users are indexed by id, the
        // reply's users and its "me" entry are combined, each one is updated or added along with
        // its list memberships, and local users missing from the reply are deleted. User icons are
        // then refreshed and the user hash stored.
        if (requestServerUsers) {
            Cursor users = TodoUser.allUsers();
            HashMap<String, TodoUser> userHashMap = new HashMap<String, TodoUser>();
            
            if (users != null) {
                // Every local user enters the map, keyed by user id, for lookups during the merge.
                int userCount = users.getCount();
                for (int x=0; x < userCount; x++) {
                    users.moveToPosition(x);
                    TodoUser curUser = TodoUser.todoUserFromCursor(users);
                    
                    //cache the users for fast lookup
                    userHashMap.put(curUser.user_id, curUser);

                }
                users.close();
            }
            
            JSONObject jsonObject = null;
            try {
                jsonObject = _tdoConnection.getUsers();
            }
            catch (TDOConnectionException tce) {
                throw(tce);
            }
            
            if (jsonObject == null) {
                throw(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_UNKNOWN, "Encountered a null JSON Object"));
            }
            
            try {
                JSONObject jsonUsers = null;
                // A missing or non-object users value is treated as an empty set; the "me" entry
                // may still add one user.
                if (jsonObject.has("users")) {
                    try {
                        jsonUsers = jsonObject.getJSONObject("users");
                    }
                    catch (JSONException e) { 
                        jsonUsers = new JSONObject();
                    }
                }
                else {
                    jsonUsers = new JSONObject();
                }
                // The current user is merged into the set under its id, and that id is saved as
                // TDO_ME_USER_ID.
                if (jsonObject.has("me")) {
                    JSONObject meObject = jsonObject.getJSONObject("me");
                    if (meObject.has("id")) {
                        String myId = meObject.getString("id");
                        jsonUsers.put(myId, meObject);
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString(TDO_ME_USER_ID, myId);
                        editor.commit();
                    }
                }
                //update the cloud users, this is a dictionary keyed by user id
                Iterator<?> keys = jsonUsers.keys();
                while (keys.hasNext()) {
                    String key = (String)keys.next();

                    JSONObject jsonUser = jsonUsers.getJSONObject(key);
                                        
                    String userId = jsonUser.getString("id");
                    String userName = jsonUser.getString("name");
                    String userImageUrl = null;
                    // imgurl_2x, when present, replaces imgurl.
                    if (jsonUser.has("imgurl")) {
                        userImageUrl = jsonUser.getString("imgurl");
                    }
                    if (jsonUser.has("imgurl_2x")) {
                        userImageUrl = jsonUser.getString("imgurl_2x");
                    }
                    
                    JSONArray userLists = null;
                    if (jsonUser.has("lists")) {
                        userLists = jsonUser.getJSONArray("lists");
                    }
                    
                    TodoUser aUser = null;
                    if (userHashMap.containsKey(userId)) {
                        //  Update
                        Boolean updateObject = false;
                        aUser = userHashMap.get(userId);
                        
                        // Only a changed name or image URL triggers a database update.
                        if (!aUser.name.equals(userName)) {
                            aUser.name = userName;
                            updateObject = true;
                        }
                        // A server user without an image clears any stored URL.
                        if (userImageUrl == null) {
                            if (aUser.imgURL != null) {
                                aUser.imgURL = null;
                                updateObject = true;
                            }
                        }
                        else if (userImageUrl.equals(aUser.imgURL) == false) {
                            aUser.imgURL = userImageUrl;
                            updateObject = true;
                        }
                        
                        if (updateObject) {
                            Log.d("TDOService", "Update the user: "+aUser.name);
                            TodoUser.updateUser(aUser);
                        }
                        
                        userHashMap.remove(userId);         //  Remove this from the list so it won't be deleted below
                    }
                    else {
                        // Users new to this device are added with name, id and image URL.
                        aUser = new TodoUser();
                        aUser.name = userName;
                        aUser.user_id = userId;
                        aUser.imgURL = userImageUrl;
                        TodoUser.addUser(aUser);    
                    }
                    
                    //  update the user list memberships
                    ArrayList<String> localListMemberships = TodoUser.allListMembershipsForUser(aUser);
                    
                    // Memberships are reconciled against the server's list ids mapped to local
                    // lists. Example: local memberships {L1, L2} and server lists resolving to
                    // {L2, L3} add L3, keep L2 and remove L1. Server list ids with no local list
                    // are ignored, which is why lists sync before users.
                    if (userLists != null) {
                        for (int x=0; x < userLists.length(); x++) {
                            String listId = userLists.getString(x);
                            
                            TodoList localList = TodoList.todoListForSyncId(listId);
                            if (localList != null) {
                                if (localListMemberships.contains(localList.list_id)) {
                                    localListMemberships.remove(localList.list_id);   //  remove it from the list
                                }
                                else {
                                    
                                    TodoUser.addListMembershipForUser(localList.list_id, aUser.user_id);    
                                }
                            }
                        
                        }
                    }
                    
                    //  Remove any extra list memberships
                    for (int x=0; x < localListMemberships.size(); x++) {
                        // Whatever is left in the local membership list was not in the server's
                        // reply.
                        String listId = localListMemberships.get(x);
                        TodoUser.removeListMembershipForUser(listId, aUser.user_id);
                    }
                    
                }
            }
            catch (org.json.JSONException jse) {
                // A malformed reply aborts with an unknown client error before any user is
                // deleted.
                throw(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_UNKNOWN, jse.getMessage()));
             }
            
            //  Remove any users remaining in the hashmap
           for (TodoUser user : userHashMap.values()) {
                // Users the server no longer returned are deleted.
                TodoUser.deleteUser(user);
            }
           
           // Icons are refreshed after the user set has changed.
           IconCacheHandler.updateAllIconsNow();
        }

        // Reached only when the merge finished; a merge that throws leaves the old hash, so the
        // next sync fetches users again.
        if (serverUserHash != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(TDO_USER_HASH, serverUserHash);
            editor.commit();
        }
    }

// CONTEXT METHODS
    private void _syncContexts(String timeStamp, Boolean isFirstSync) throws TDOConnectionException {
        // Context counterpart of _syncTaskitos with the same first-sync recursion, but the server
        // state is a single string stamp. Server updates overwrite local contexts without checking
        // the dirty flag and mark them clean.
        String addString = null;
        String modString = null;
        String delString = null;

        if (!isFirstSync) {
                
            // Same classification as for tasks: deleted rows without a server id are left out and
            // stay as they are.
            Cursor dirtyContexts = TodoContext.allDirtyContexts();
            JSONArray addArray = new JSONArray();
            JSONArray modArray = new JSONArray();
            JSONArray delArray = new JSONArray();
                
            if (dirtyContexts != null) {
                int count = dirtyContexts.getCount();
                    
                for (int x=0; x < count; x++) {
                    TodoContext curContext;
                    dirtyContexts.moveToPosition(x);
                      
                    curContext = TodoContext.todoContextFromCursor(dirtyContexts);
                      
                    // A deleted context is sent only if the server already knows it.
                    if (curContext.deleted) {
                        if (curContext.sync_id != null) { // it was deleted and on server, anything else doesn't matter
                            JSONObject jsonContext = jsonObjectFromContext(curContext);
                            if (jsonContext != null) {
                                delArray.put(jsonContext);
                            }
                        }
                    }
                    else if (curContext.sync_id == null) { //  Null means it was added, and not yet deleted
                        JSONObject jsonContext = jsonObjectFromContext(curContext);
                        if (jsonContext != null) {
                            addArray.put(jsonContext);
                        }
                    }
                    else { //  sync Id exists and was not deleted, so it has already been added and is not deleted so it must have been modified
                        JSONObject jsonContext = jsonObjectFromContext(curContext);
                        if (jsonContext != null) {
                            modArray.put(jsonContext);
                        }
                    }
                }
                dirtyContexts.close();
            }
                
            if (addArray.length() > 0) {
                addString = addArray.toString();
            }
            if (modArray.length() > 0) {
                modString = modArray.toString();
            }
            if (delArray.length() > 0) {
                delString = delArray.toString();
            }
        
        }
        
        JSONObject jsonObject = null;
        try {
            // The stamp passed in is sent with the change groups.
            jsonObject = _tdoConnection.syncContexts(addString, modString, delString, timeStamp);
        }
        catch (TDOConnectionException tce) {
            throw(tce);
        }
        
        if (jsonObject == null) {
            throw(new TDOConnectionException(TDOConnection.TDO_CLIENT_ERROR_UNKNOWN, "Encountered a null json Object"));
        }
        
        try {
            if (jsonObject.has("results")) {
                JSONObject results = jsonObject.getJSONObject("results");
                if ((results != null) && (results.length() > 0)) {
                    
                    if (results.has("added")) {
                        JSONArray addedResults = results.getJSONArray("added");
                        for (int index=0; index < addedResults.length(); index++) {
                            JSONObject addedContext = addedResults.getJSONObject(index);
                            
                            // Failures are logged with the context's name when the echoed id finds
                            // it locally.
                            if (addedContext.has("errorcode")) {
                                int errorCode = addedContext.getInt("errorcode");
                                String errorDesc = addedContext.getString("errordesc");
                                
                                String contextName = null;
                                if (addedContext.has("tmpcontextid")) {
                                    String contextId = addedContext.getString("tmpcontextid");
                                    TodoContext aContext = TodoContext.todoContextForContextId(contextId);
                                    if (aContext != null) {
                                        contextName = aContext.name;
                                    }
                                }    

                                if (contextName != null) {
                                    Log.e("TDOService","Failed to add Context: "+contextName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                                else {
                                    Log.e("TDOService","Failed to add Context with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                            
                            }
                            else {                        
                                String contextId = null;
                                String tmpContextId = null;
                                if (addedContext.has("contextid")) {
                                    contextId = addedContext.getString("contextid");
                                }
                                if (addedContext.has("tmpcontextid")) {
                                    tmpContextId = addedContext.getString("tmpcontextid");
                                }
                                
                                // The echoed local id finds the row, which takes the server id and
                                // is marked clean.
                                if ((contextId != null) && (tmpContextId != null)) {
                                    TodoContext localContext = TodoContext.todoContextForContextId(tmpContextId);
                                    if (localContext != null) {
                                        localContext.sync_id = contextId;
                                        localContext.dirty = false;
                                        TodoContext.updateContext(localContext);
                                    }                                        
                                }
                            }                                
                        }
                    }              
                    if (results.has("updated")) {
                        JSONArray updatedResults = results.getJSONArray("updated");
                        for (int index=0; index < updatedResults.length(); index++) {
                            JSONObject updatedContext = updatedResults.getJSONObject(index);
                                
                            if (updatedContext.has("errorcode")) {
                                int errorCode = updatedContext.getInt("errorcode");
                                String errorDesc = updatedContext.getString("errordesc");
                                
                                String contextName = null;
                                if (updatedContext.has("contextid")) {
                                    String contextId = updatedContext.getString("contextid");
                                    TodoContext aContext = TodoContext.todoContextForSyncId(contextId);
                                    if (aContext != null) {
                                        contextName = aContext.name;
                                    }
                                }    

                                if (contextName != null) {
                                    Log.e("TDOService","Failed to update Context: "+contextName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }    
                                else {
                                    Log.e("TDOService","Failed to update Context with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                            }
                            else {
                                String contextId = null;
                                if (updatedContext.has("contextid")) {
                                    contextId = updatedContext.getString("contextid");
                                }
                                
                                // A confirmed modification only clears the dirty flag.
                                if (contextId != null) {
                                    TodoContext localContext = TodoContext.todoContextForSyncId(contextId);
                                    if (localContext != null) {
                                        localContext.dirty = false;
                                        TodoContext.updateContext(localContext);
                                    }                                        
                                }
                            }
                                
                        }             
                    }
                        
                    if (results.has("deleted")) {
                        JSONArray deletedResults = results.getJSONArray("deleted");
                        for (int index=0; index < deletedResults.length(); index++) {
                            JSONObject deletedContext = deletedResults.getJSONObject(index);
                                
                            if (deletedContext.has("errorcode")) {
                                int errorCode = deletedContext.getInt("errorcode");
                                String errorDesc = deletedContext.getString("errordesc");
                                    
                                String contextName = null;
                                if (deletedContext.has("contextid")) {
                                    String contextId = deletedContext.getString("contextid");
                                    TodoContext aContext = TodoContext.todoContextForSyncId(contextId);
                                    if (aContext != null) {
                                        contextName = aContext.name;
                                    }
                                }    

                                if (contextName != null) {
                                    Log.e("TDOService","Failed to delete Context: "+contextName+" with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }    
                                else {
                                    Log.e("TDOService","Failed to delete Context with Error "+String.valueOf(errorCode)+" "+errorDesc);
                                }
                                
                            }
                            else {
                                String contextId = null;
                                if (deletedContext.has("contextid")) {
                                    contextId = deletedContext.getString("contextid");
                                }
                                
                                // A confirmed deletion keeps the row but marks it deleted and
                                // clean.
                                if (contextId != null) {
                                    TodoContext localContext = TodoContext.todoContextForSyncId(contextId);
                                    if (localContext != null) {
                                        localContext.dirty = false;
                                        localContext.deleted = true;
                                        TodoContext.updateContext(localContext);
                                    }                                        
                                }
                            }
                        }             
                    }                
                }
            }
        }
        catch (JSONException e) {
        }
            
              
        try {
            if (jsonObject.has("actions")) {
                JSONObject actions = jsonObject.getJSONObject("actions");
                if ((actions != null) && (actions.length() > 0)) {
                    if (actions.has("update")) {
                        JSONArray updateActions = actions.getJSONArray("update");
                        for (int index=0; index < updateActions.length(); index++) {
                            JSONObject jsonContext = updateActions.getJSONObject(index);
                            String serverContextId = jsonContext.getString("contextid");
                            
                            // Unlike tasks and taskitos, a dirty local context is overwritten here
                            // and marked clean.
                            if (serverContextId != null) {
                                TodoContext contextToUpdate = TodoContext.todoContextForSyncId(serverContextId);
                                if (contextToUpdate != null) {
                                    updateContextWithJSONObject(contextToUpdate, jsonContext);
                                    contextToUpdate.dirty = false;
                                    TodoContext.updateContext(contextToUpdate);
                                }
                                else {
                                    TodoContext newContext = new TodoContext();
                                    updateContextWithJSONObject(newContext, jsonContext);
                                    // Contexts new to this device arrive clean with their server
                                    // id.
                                    newContext.dirty = false;
                                    TodoContext.addContext(newContext);
                                }
                            }
                        }
                    }
                        
                    // Deletes remove the local context even when it is dirty; a missing contextid
                    // throws and ends action handling.
                    if (actions.has("delete")) {
                        JSONArray deleteActions = actions.getJSONArray("delete");
                        for (int index=0; index < deleteActions.length(); index++) {
                            JSONObject jsonContext = deleteActions.getJSONObject(index);
                            String serverContextId = jsonContext.getString("contextid");
                            
                            if (serverContextId != null) {
                                TodoContext contextToDelete = TodoContext.todoContextForSyncId(serverContextId);
                                if (contextToDelete != null) {
                                    //  It is ok to delete a dirty context, the delete is the intent
                                    contextToDelete.dirty = false;
                                    TodoContext.deleteContext(contextToDelete);
                                }                            
                                else {
                                    Log.e("TDOService","Server asked Todo to delete a context that cannot be found");
                                }
                            }
                        }
                    }                
                }
            }                    
                
        }
        catch (JSONException e) {
        }
                
        // A reply without a stamp clears the field and leaves the stored stamp untouched.
        try {
            String contextStamp = jsonObject.getString("contexttimestamp");
            serverContextStamp = contextStamp;
        }
        catch (JSONException e) {
            serverContextStamp = null;    
        }

        if (serverContextStamp != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(TDO_CONTEXT_STAMP, serverContextStamp);
            editor.commit();
        }
        
        if (isFirstSync) {
            // Second pass after the first-sync download, using the stamp just received.
            _syncContexts(serverContextStamp, false);
        }
    }
    
    /**
     * Builds a context payload: local id, server id when known, and name.
     */
    private JSONObject jsonObjectFromContext(TodoContext context) {
        JSONObject jsonObject = null;
        
        if (context == null) {
        }
        else {
            jsonObject = new JSONObject();
            try {
                if (context.context_id != null){
                    jsonObject.put("tmpcontextid", context.context_id);
                }
                
                if (context.sync_id != null) {
                    jsonObject.put("contextid", context.sync_id);
                }
                
                jsonObject.put("name",context.name);                
            }
            catch (JSONException e) {
                jsonObject = null;
            }        
        }
        
        return jsonObject;
    }    
    
    /**
     * Copies the server id and name when present; other fields are left alone.
     */
    private void updateContextWithJSONObject(TodoContext context, JSONObject jsonObject) {

        try {
            if (jsonObject.has("contextid")){
                String contextId = jsonObject.getString("contextid");
                context.sync_id = contextId;
            }

            if (jsonObject.has("name")){
                String contextName = jsonObject.getString("name");
                context.name = contextName;
            }
        }
        catch (JSONException e) {
        }
    }        

// COMMENT METHODS
    
    public ArrayList<TodoComment> commentsForTask(TodoTask aTask) throws TDOConnectionException {
        // Fetches comments for a task that already has a server id; unlike addCommentToTask it
        // does not wait for a sync. Returns null without an id, without a network or when the
        // server reports failure; otherwise the parsed comments, keeping those read before any
        // JSON error.
        ArrayList<TodoComment> comments = null;
        
        // A task still without a server id returns null at once instead of starting a sync.
        if ((aTask.sync_id == null) || (aTask.sync_id.length() == 0)) {      //  Can't send if it does not have a cloud id
            return comments;
        }
        
        if (!isNetworkAvailable()) {
            return comments;
        }

        requestSubscriptionInformation();
        
        JSONObject response = _tdoConnection.getCommentsForItemId(aTask.sync_id);

        try {
            if (response.has("success") && (response.getBoolean("success") == false)) {
                return comments;
            }
        } catch (JSONException e) {
            return comments;
        }

        if (response.has("comments")) {
            comments = new ArrayList<TodoComment>();
            try {
                JSONArray serverComments = response.getJSONArray("comments");
                for (int x=0; x < serverComments.length(); x++) {
                    JSONObject jsonComment = serverComments.getJSONObject(x);
                    
                    TodoComment comment = new TodoComment();
                    updateCommentFromJSON(comment, jsonComment);

                    comments.add(comment);
                }
            } catch (JSONException e) { }
        }
        
        return comments;
    }        

    /**
     * Waits for the task to get a server id, then posts the comment text with the task's name and
     * server id. On success the server's copy of the comment, when returned, fills in the passed
     * object's id and other fields.
     */
    public Boolean addCommentToTask(TodoComment comment, TodoTask task) throws TDOConnectionException {
        TodoTask theTask = _waitForTaskToSync(task);

        if ((theTask.sync_id == null) || (theTask.sync_id.length() == 0)) {      //  Can't send if it does not have a cloud id
            return false;
        }

        if (!isNetworkAvailable()) {
            return false;
        }

        requestSubscriptionInformation();
        
        // The task name travels with the text and the task's server id.
        JSONObject responseObject = _tdoConnection.addComment(comment.text, theTask.name, theTask.sync_id); 
        
        try {
            if (responseObject.has("success") && (responseObject.getBoolean("success") == false)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        
        // A successful reply without a comment object still returns true, leaving the passed
        // comment unchanged.
        if (responseObject.has("comment")) {
            try {
                JSONObject jsonComment = responseObject.getJSONObject("comment");
                updateCommentFromJSON(comment, jsonComment);
            } catch (JSONException e) { }
        }
        
        return true;
    }

    
    /**
     * Requires a server comment id; returns false without one, without a network, or when the
     * reply reports failure.
     */
    public Boolean deleteComment(TodoComment comment) throws TDOConnectionException {
        if ((comment.commentId == null) || (comment.commentId.length() == 0)) {      //  Can't send if it does not have a cloud id
            return false;
        }

        if (!isNetworkAvailable()) {
            return  false;
        }
        
        requestSubscriptionInformation();
        
        JSONObject responseObject = _tdoConnection.deleteComment(comment.commentId);
        try {
            if (responseObject.has("success") && (responseObject.getBoolean("success") == false)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }

        return true;    
    }
    
    /**
     * Copies a server comment onto the object; commentid is read first and is required.
     */
    private void updateCommentFromJSON(TodoComment comment, JSONObject jsonObject) {
        try {
            // When commentid is missing the exception skips every other field; the remaining
            // fields are copied only when present.
            comment.commentId = jsonObject.getString("commentid");
            
            if (jsonObject.has("imgurl")) {
                comment.imageURL = jsonObject.getString("imgurl");
            }
            if (jsonObject.has("canremove")) {
                comment.userCanRemove = jsonObject.getBoolean("canremove");
            }
            if (jsonObject.has("itemid")) {
                comment.itemId = jsonObject.getString("itemid");
            }
            if (jsonObject.has("itemname")) {
                comment.itemName = jsonObject.getString("itemname");
            }
            if (jsonObject.has("itemtype")) {
                comment.itemType = jsonObject.getInt("itemtype");
            }
            if (jsonObject.has("readabledate")) {
                comment.readableDate = jsonObject.getString("readabledate");
            }
            if (jsonObject.has("text")) {
                comment.text = jsonObject.getString("text");
            }
            if (jsonObject.has("timestamp")) {
                comment.timestamp = jsonObject.getLong("timestamp");
            }
            if (jsonObject.has("userid")) {
                comment.userId = jsonObject.getString("userid");
            }
            if (jsonObject.has("username")) {
                comment.userName = jsonObject.getString("username");
            }
        }
        catch (JSONException e) {
        }
    }

 //  User Invitation Actions
    public ArrayList<TodoInvitation> getUserInvites() throws TDOConnectionException {
        // Fetches the user's own invitations, including the list name. Unlike the list-scoped
        // calls it does not refresh subscription information first, and it returns null without a
        // network or when the server reports failure.
        ArrayList<TodoInvitation> invitations = null;
        
        if (!isNetworkAvailable()) {
            return invitations;
        }
        
        // No list id is involved, so nothing waits for a sync.
        JSONObject response = _tdoConnection.getUserInvites();

        try {
            if (response.has("success") && (response.getBoolean("success") == false)) {
                return invitations;
            }
        } catch (JSONException e) {
            return invitations;
        }

        if (response.has("invitations")) {
            invitations = new ArrayList<TodoInvitation>();
            try {
                JSONArray serverInvitations = response.getJSONArray("invitations");
                for (int x=0; x < serverInvitations.length(); x++) {
                    JSONObject jsonUser = serverInvitations.getJSONObject(x);
                    
                    TodoInvitation invite = new TodoInvitation();
                    invite.invitation_id = jsonUser.getString("invitationid");
                    if (jsonUser.has("invitee")) {
                        invite.invitee = jsonUser.getString("invitee");
                    }
                    if (jsonUser.has("inviter")) {
                        invite.inviter = jsonUser.getString("inviter");
                    }
                    if (jsonUser.has("timestamp")) {
                        invite.timestamp = jsonUser.getInt("timestamp");
                    }
                    if (jsonUser.has("userid")) {
                        invite.user_id = jsonUser.getString("userid");
                    }
                    if (jsonUser.has("membershiptype")) {
                        invite.invited_role = jsonUser.getInt("membershiptype");
                    }
                    if (jsonUser.has("invitedUserId")) {
                        invite.invited_userid = jsonUser.getString("invitedUserId");
                    }
                    if (jsonUser.has("listName")) {
                        invite.list_name = jsonUser.getString("listName");
                    }

                    invitations.add(invite);
                }
            } catch (JSONException e) { }
        }

        return invitations;
    }

    /**
     * Sends the acceptance without a network check; returns false only for an explicit false or
     * unreadable success value.
     */
    public Boolean acceptInvite(String invitationId) throws TDOConnectionException {
        JSONObject responseObject = _tdoConnection.acceptInvite(invitationId); 

        try {
            if (responseObject.has("success") && (responseObject.getBoolean("success") == false)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Same pattern as acceptInvite, declining the invitation instead.
     */
    public Boolean deleteInvite(String invitationId) throws TDOConnectionException {
        JSONObject responseObject = _tdoConnection.deleteInvite(invitationId); 

        try {
            if (responseObject.has("success") && (responseObject.getBoolean("success") == false)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }
}
