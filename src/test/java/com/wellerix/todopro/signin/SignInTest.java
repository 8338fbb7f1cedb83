package com.wellerix.todopro.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.signin.SignInActivity;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;
import com.wellerix.todopro.util.CredentialStore;
import com.wellerix.todopro.util.WellerixPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import syncserver.SyncServer;

public class SignInTest extends AppTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.createAccount(server, "ann@example.com", "secret12");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInFormRefusesAWrongPasswordThenSignsIn() throws Exception {
        Activity main = Screens.launcher();
        PayCheckActivity wall = Screens.open(main, PayCheckActivity.class);
        wall.findViewById(R.id.sign_in).performClick();
        SignInActivity form = Screens.open(wall, SignInActivity.class);

        submit(form, "ann@example.com", "wrong-one");
        assertTrue(Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.label_signedfailed), shadowOf(refused).getTitle().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(WebService.getInstance().configured());

        submit(form, "ann@example.com", "secret12");
        assertTrue(Screens.until(form::isFinishing, 40));
        Activity back = Screens.back(form);
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertTrue(WebService.getInstance().configured());
        assertEquals("ann@example.com", CredentialStore.with(RuntimeEnvironment.getApplication()).get().getEmail());
    }

    @Test
    public void signUpFormCreatesTheAccountOnTheServer() throws Exception {
        PayCheckActivity wall = Screens.open(Screens.launcher(), PayCheckActivity.class);
        wall.findViewById(R.id.sign_up).performClick();
        SignInActivity form = Screens.open(wall, SignInActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_header_reg).getVisibility());
        assertEquals(form.getString(R.string.label_get_started), ((Button) form.findViewById(R.id.submit2)).getText().toString());

        ((EditText) form.findViewById(R.id.firstName)).setText("Bea");
        ((EditText) form.findViewById(R.id.lastName)).setText("Stone");
        submit(form, "bea@example.com", "secret34");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the disclosure: Agree
        assertTrue(Screens.until(form::isFinishing, 40));
        assertEquals(Activity.RESULT_OK, shadowOf(Screens.back(form)).getResultCode());
        assertTrue(WebService.getInstance().configured());
        assertEquals("Bea", new WellerixPref(form).getUserNameWel());
        assertTrue(TestServer.call(server, "getSessionToken", "username", "bea@example.com", "password", "secret34").has("sessionToken"));
    }

    @Test
    public void signedInButOfflineWipesTheAccountAndStartsOver() throws Exception {
        PayCheckActivity wall = Screens.open(Screens.launcher(), PayCheckActivity.class);
        wall.findViewById(R.id.sign_in).performClick();
        SignInActivity form = Screens.open(wall, SignInActivity.class);
        submit(form, "ann@example.com", "secret12");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(form);
        assertTrue(Screens.until(() -> !prefs.getString("TDOUsername", "").isEmpty(), 20));
        shadowOf(form.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertTrue(Screens.until(form::isFinishing, 40));
        assertEquals(151, shadowOf(form).getResultCode());

        Screens.back(form);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.label_nointernet), shadowOf(offline).getMessage().toString());
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.until(() -> !prefs.contains("TDOUsername") && !prefs.contains("TDOUserId"), 20));
        assertFalse(WebService.getInstance().configured());
        assertFalse(wall.isFinishing());
    }

    @Test
    public void socialButtonsEndInTheirFailurePathsAndNobodyIsSignedIn() throws Exception {
        PayCheckActivity wall = Screens.open(Screens.launcher(), PayCheckActivity.class);
        wall.findViewById(R.id.sign_in).performClick();
        SignInActivity form = Screens.open(wall, SignInActivity.class);

        form.findViewById(R.id.google_signIn).performClick();
        ShadowActivity.IntentForResult google = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        form.findViewById(R.id.apple_signIn).performClick();
        form.findViewById(R.id.facebook_signIn).performClick();
        Screens.settle();

        assertFalse(form.isFinishing());
        assertEquals(View.VISIBLE, form.findViewById(R.id.submit2).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_profile_incomplete).getVisibility());
        assertFalse(WebService.getInstance().configured());
    }

    static void submit(Activity form, String email, String password) {
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.submit2).performClick();
    }
}
