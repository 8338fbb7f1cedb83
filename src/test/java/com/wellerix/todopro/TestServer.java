package com.wellerix.todopro;

import android.content.Context;
import android.preference.PreferenceManager;

import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.util.CredentialStore;
import com.wellerix.todopro.util.WellerixPref;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import syncserver.SyncServer;

/** Test support: the sync server stand-in on a free port, the app pointed at it, accounts and sign-in. */
public final class TestServer {

    private TestServer() {
    }

    /** Starts a server on a free port of 127.0.0.1 and points the app at it (stop it with server.stop()). */
    public static SyncServer start() throws Exception {
        SyncServer server = SyncServer.start(0);
        pointAppAt(server);
        return server;
    }

    /** Sets the TDOServiceHost setting to the server and drops the WebService kept from an earlier test. */
    public static void pointAppAt(SyncServer server) {
        WebService.sInstance = null;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TDOServiceHost", "http://127.0.0.1:" + server.port()).commit();
    }

    /** One call of the server's own API (method=<method> plus name/value pairs); the JSON reply. */
    public static JSONObject call(SyncServer server, String method, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder("method=").append(URLEncoder.encode(method, "UTF-8"));
        for (int i = 0; i + 1 < nameValues.length; i += 2)
            body.append('&').append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/sync/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(reply);
        }
        return new JSONObject(reply.toString("UTF-8"));
    }

    /** Creates an account on the server; the reply holds its userid and a sessionToken for further calls. */
    public static JSONObject createAccount(SyncServer server, String email, String password) throws Exception {
        return call(server, "createUser", "username", email, "password", password, "firstname", "Test", "lastname", "User", "emailoptin", "0");
    }

    /** Signs in through the app's own code as SignInPresenter does: credential check, stored credentials, first sync. */
    public static boolean signIn(String email, String password) throws Exception {
        Context context = TodoApp.getContext();
        WellerixPref pref = new WellerixPref(context);
        pref.setSocialLogin(false);
        if (!WebService.getInstance().validateCredentials(email, password)) return false;
        pref.setFirstStart(true);
        CredentialStore.with(context).save(email, password);
        WebService.getInstance().syncBlocking();
        return true;
    }

    /**
     * Test-only: records on the server that the account's plan is paid until the time (seconds), as a
     * verified purchase would; the server itself never makes an account paid.
     */
    public static void paidUntil(SyncServer server, String email, long seconds) throws Exception {
        java.lang.reflect.Method byEmail = SyncServer.class.getDeclaredMethod("byEmail", String.class);
        byEmail.setAccessible(true);
        Object account = byEmail.invoke(server, email);
        java.lang.reflect.Field paid = account.getClass().getDeclaredField("paidUntil");
        paid.setAccessible(true);
        synchronized (server) {
            paid.setLong(account, seconds);
        }
    }
}
