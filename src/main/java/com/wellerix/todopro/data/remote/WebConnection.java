package com.wellerix.todopro.data.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wellerix.todopro.TodoApp;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Client of the sync server: the protocol of sync.TDOConnection (form POST with method=<name> to
 * <TDOServiceHost>/sync/, one JSON object back) for the calls of the current code. Error replies
 * are returned as parsed JSON; only transport and parse failures throw.
 */
public class WebConnection {

    public static final String TDO_SERVICE_HOST = "TDOServiceHost";
    public static final String TDO_SERVER_HOST = "https://api.example";
    public static final int TDO_CLIENT_ERROR_UNKNOWN = 1;
    public static final int TDO_CLIENT_ERROR_NO_CONNECTION = 2;

    /** Null: the application context at the time of each request. */
    private final Context mContext;

    public WebConnection() {
        this(null);
    }

    public WebConnection(Context context) {
        mContext = context;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext != null ? mContext : TodoApp.getContext());
    }

    private static List<BasicNameValuePair> params(String method, String... keyValues) {
        List<BasicNameValuePair> p = new ArrayList<>();
        p.add(new BasicNameValuePair("method", method));
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) p.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        }
        return p;
    }

    private JSONObject call(String method, String... keyValues) throws TodoConnectionException {
        return makeRequest(params(method, keyValues));
    }

    private JSONObject callWithStamps(String method, JSONObject stamps, String... keyValues) throws TodoConnectionException {
        List<BasicNameValuePair> p = params(method, keyValues);
        if (stamps != null) {
            Iterator<String> iter = stamps.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                p.add(new BasicNameValuePair(key, stamps.optString(key)));
            }
        }
        return makeRequest(p);
    }

    public JSONObject getSessionToken(String userName, String password) throws TodoConnectionException {
        return call("getSessionToken", "username", userName, "password", password);
    }

    public JSONObject createUser(String userName, String password, String firstName, String lastName, Boolean emailOptIn) throws TodoConnectionException {
        return call("createUser", "username", userName, "password", password, "firstname", firstName,
                "lastname", lastName, "emailoptin", emailOptIn ? "1" : "0");
    }

    public JSONObject sendResetPasswordEmail(String userName) throws TodoConnectionException {
        return call("sendResetPasswordEmail", "username", userName);
    }

    public JSONObject socialAuthentication(String token, String provider) throws TodoConnectionException {
        return call("socialAuthentication", "token", token, "provider", provider);
    }

    public JSONObject completeProfile(String firstName, String lastName) throws TodoConnectionException {
        return call("completeProfile", "token", prefs().getString(WebService.TDO_SOCIAL_TOKEN, null),
                "firstname", firstName, "lastname", lastName);
    }

    public JSONObject refreshToken() throws TodoConnectionException {
        return call("refreshToken", "refreshToken", prefs().getString(WebService.TDO_REFRESH_TOKEN, null));
    }

    public Boolean deleteAccount(String userId) throws TodoConnectionException {
        return call("deleteAccount", "userid", userId).optBoolean("success");
    }

    public JSONObject getSyncInformation() throws TodoConnectionException {
        return call("getSyncInformation");
    }

    public JSONObject processGooglePlayAutorenewPurchaseToken(String token) throws TodoConnectionException {
        return call("processGooglePlayAutorenewPurchaseToken", "token", token);
    }

    public JSONObject processGooglePlayAutorenewSubscriptionPurchase(String productId, String token) throws TodoConnectionException {
        return call("processGooglePlayAutorenewSubscriptionPurchase", "productId", productId, "token", token);
    }

    public JSONObject getLists() throws TodoConnectionException {
        return call("getLists");
    }

    public JSONObject changeLists(String add, String update, String delete, String inboxUpdate) throws TodoConnectionException {
        return call("changeLists", "addLists", add, "updateLists", update, "deleteLists", delete, "updateInbox", inboxUpdate);
    }

    public JSONObject getSmartLists() throws TodoConnectionException {
        return call("getSmartLists");
    }

    public JSONObject changeSmartLists(String add, String update, String delete) throws TodoConnectionException {
        return call("changeSmartLists", "addSmartLists", add, "updateSmartLists", update, "deleteSmartLists", delete);
    }

    public JSONObject getUsers() throws TodoConnectionException {
        return call("getUsers");
    }

    public JSONObject syncContexts(String add, String update, String delete, String timeStamp) throws TodoConnectionException {
        return call("syncContexts", "addContexts", add, "updateContexts", update, "deleteContexts", delete, "contexttimestamp", timeStamp);
    }

    public JSONObject syncTasks(String add, String update, String delete, JSONObject stamps) throws TodoConnectionException {
        return callWithStamps("syncTasks", stamps, "addTasks", add, "updateTasks", update, "deleteTasks", delete);
    }

    public JSONObject syncTaskitos(String add, String update, String delete, JSONObject stamps) throws TodoConnectionException {
        return callWithStamps("syncTaskitos", stamps, "addTaskitos", add, "updateTaskitos", update, "deleteTaskitos", delete);
    }

    public JSONObject syncNotifications(String add, String update, String delete, JSONObject stamps) throws TodoConnectionException {
        return callWithStamps("syncNotifications", stamps, "addNotifications", add, "updateNotifications", update, "deleteNotifications", delete);
    }

    public JSONObject getDeleteListInfo(String listId) throws TodoConnectionException {
        return call("getDeleteListInfo", "listid", listId);
    }

    public JSONObject deleteList(String listId) throws TodoConnectionException {
        return call("deleteList", "listid", listId);
    }

    public JSONObject getMembersForListId(String listId) throws TodoConnectionException {
        return call("getMembersAndRoles", "listid", listId);
    }

    public JSONObject setRoleOnListForUser(int role, String listId, String userId) throws TodoConnectionException {
        return call("changeRole", "listid", listId, "uid", userId, "role", String.valueOf(role));
    }

    public JSONObject removeUserFromList(String userId, String listId) throws TodoConnectionException {
        return call("changeRole", "listid", listId, "uid", userId, "role", "remove");
    }

    public JSONObject getPendingInvitationsForList(String listId) throws TodoConnectionException {
        return call("getInvitationsForList", "listid", listId);
    }

    public JSONObject deletePendingInvitation(String invitationId) throws TodoConnectionException {
        return call("deleteInvite", "invitationid", invitationId);
    }

    public JSONObject updateInvitationWithRole(String invitationId, int role) throws TodoConnectionException {
        return call("updateInvite", "invitationid", invitationId, "role", String.valueOf(role));
    }

    public JSONObject resendInvitation(String invitationId) throws TodoConnectionException {
        return call("resendInvite", "invitationid", invitationId);
    }

    public JSONObject sendEmailInvitationForList(String listId, String email, int role) throws TodoConnectionException {
        return call("emailInvites", "listid", listId, "email", email, "role", String.valueOf(role));
    }

    public JSONObject getUserInvites() throws TodoConnectionException {
        return call("getUserInvites");
    }

    public JSONObject acceptInvite(String invitationId) throws TodoConnectionException {
        return call("acceptInvite", "invitationid", invitationId);
    }

    public JSONObject deleteInvite(String invitationId) throws TodoConnectionException {
        return call("deleteInvite", "invitationid", invitationId);
    }

    public JSONObject getCommentsForItemId(String taskId) throws TodoConnectionException {
        return call("getCommentsForObject", "itemid", taskId, "itemtype", "7");
    }

    public JSONObject addComment(String text, String taskName, String taskId) throws TodoConnectionException {
        return call("postComment", "itemid", taskId, "comment", text, "itemname", taskName, "itemtype", "7");
    }

    public JSONObject deleteComment(String commentId) throws TodoConnectionException {
        return call("removeComment", "commentid", commentId);
    }

    public JSONObject updateNotificationSettings(ArrayList<BasicNameValuePair> parameters) throws TodoConnectionException {
        return makeRequest(new ArrayList<>(parameters));
    }

    public JSONObject applyNotificationSettingsToAllLists() throws TodoConnectionException {
        return call("applyNotificationSettingsToAllLists");
    }

    public JSONObject getEmailNotificationInfo() throws TodoConnectionException {
        return call("getEmailNotificationInfo");
    }

    public JSONObject getDashboardData() throws TodoConnectionException {
        return call("getDashboardData");
    }

    public JSONObject getUserProductivityData() throws TodoConnectionException {
        return call("getUserProductivityData");
    }

    public JSONObject jwtlogin_fun(String email, boolean rememberMe) throws TodoConnectionException {
        return call("jwtLogin", "username", email, "rememberMe", rememberMe ? "1" : "0");
    }

    public JSONObject jwtLoginNew() throws TodoConnectionException {
        return call("jwtLogin", "username", prefs().getString(WebService.TDO_USERNAME, null));
    }

    public JSONObject makeGetRequestUserData(String token) throws TodoConnectionException {
        return call("getUserData", "token", token);
    }

    public JSONObject makeGetRequestMetaData(String token) throws TodoConnectionException {
        return call("getMetaData", "token", token);
    }

    public JSONObject updatePriority(String userId, String priority, String starImportant, String token) throws TodoConnectionException {
        return call("updatePriority", "userid", userId, "default_priority", priority, "favourite", starImportant, "token", token);
    }

    public JSONObject metadataFunction(String organizing, String prioritizing, String remembering, String finishing,
                                       String prodFam, String whenPlan, String planTime, String planDueDate,
                                       String token, boolean skipOnboarding) throws TodoConnectionException {
        return call("postMetaData", "organizing", organizing, "prioritizing", prioritizing, "remembering", remembering,
                "finishing", finishing, "productivity_familiarity", prodFam, "when_plan", whenPlan, "plan_time", planTime,
                "plan_due_date", planDueDate, "token", token, "skip_onboarding", skipOnboarding ? "1" : "");
    }

    private JSONObject makeRequest(List<BasicNameValuePair> parameters) throws TodoConnectionException {
        String host = prefs().getString(TDO_SERVICE_HOST, "");
        if (host == null || host.length() == 0) host = TDO_SERVER_HOST;
        String session = prefs().getString(WebService.TDO_SESSION_TOKEN, null);
        if (session != null) parameters.add(new BasicNameValuePair("sessionToken", session));
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (BasicNameValuePair pair : parameters) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(host + "/sync/").openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new TodoConnectionException(status, connection.getResponseMessage());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            }
            return new JSONObject(reply.toString("UTF-8"));
        } catch (UnknownHostException | SocketTimeoutException | ConnectException | NoRouteToHostException e) {
            throw new TodoConnectionException(TDO_CLIENT_ERROR_NO_CONNECTION, e.getMessage());
        } catch (IOException | JSONException e) {
            throw new TodoConnectionException(TDO_CLIENT_ERROR_UNKNOWN, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
