package com.wellerix.todopro.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.signin.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import syncserver.SyncServer;

public class AccountTest extends AppTest {

    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        Flow.quiet();
        server.stop();
    }

    private SignInActivity form(int button) throws Exception {
        Activity wall = Flow.launch();
        wall.findViewById(button).performClick();
        return Flow.open(wall, SignInActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static boolean dialogShown() {
        return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
    }

    /** Presses the positive button of the dialog on top and forgets it. */
    private static void ok() throws Exception {
        Flow.waitFor(AccountTest::dialogShown);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.waitFor(() -> true);
        ShadowAlertDialog.reset();
    }

    /** The message of the dialog the form shows once the server has answered, or null when the form closes. */
    private static String answer(SignInActivity form) throws Exception {
        Flow.waitFor(() -> form.isFinishing() || dialogShown());
        return form.isFinishing() ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void createAccountRefusesAnAddressInUseThenCreatesIt() throws Exception {
        TestServer.createAccount(server, "bob@example.com", "secret1");
        SignInActivity form = form(R.id.sign_up);
        type(form, R.id.firstName, "Ann");
        type(form, R.id.lastName, "Lee");
        type(form, R.id.email, "bob@example.com");
        type(form, R.id.password, "secret1");
        form.findViewById(R.id.submit2).performClick();
        ok();
        assertEquals(form.getString(R.string.label_error_already_email), answer(form));
        ok();
        form.finish();

        form = form(R.id.sign_up);
        type(form, R.id.firstName, "Ann");
        type(form, R.id.lastName, "Lee");
        type(form, R.id.email, "ann@example.com");
        type(form, R.id.password, "secret1");
        form.findViewById(R.id.submit2).performClick();
        ok();
        assertNull(answer(form));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(WebService.getInstance().configured());
        assertFalse(TestServer.call(server, "getSessionToken", "username", "ann@example.com", "password", "secret1").has("errorCode"));
        assertEquals("Inbox", Flow.rows("SELECT name FROM lists WHERE list_id = ?", "9F6338F5-94C7-4B04-8E24-8F829UNFILED").get(0));
    }

    @Test
    public void signInRefusesAWrongPasswordThenSignsInAndSyncs() throws Exception {
        String token = TestServer.createAccount(server, "ann@example.com", "secret1").getString("sessionToken");
        TestServer.call(server, "changeLists", "sessionToken", token, "addLists", "[{\"listName\":\"Garden\",\"tmpListId\":\"g\"}]");
        SignInActivity form = form(R.id.sign_in);
        type(form, R.id.email, "ann@example.com");
        type(form, R.id.password, "wrong-one");
        form.findViewById(R.id.submit2).performClick();
        assertEquals(form.getString(R.string.error_invalid_credentials2), answer(form));
        assertFalse(WebService.getInstance().configured());
        ok();

        type(form, R.id.password, "secret1");
        form.findViewById(R.id.submit2).performClick();
        assertNull(answer(form));
        assertTrue(WebService.getInstance().configured());
        assertEquals(1, Flow.rows("SELECT name FROM lists WHERE name = 'Garden' AND sync_id IS NOT NULL").size());
    }

    @Test
    public void forgottenPasswordSendsTheResetMail() throws Exception {
        TestServer.createAccount(server, "ann@example.com", "secret1");
        SignInActivity form = form(R.id.sign_in);
        form.findViewById(R.id.label_forgot_password).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.dialogEmailEt)).setText("ann@example.com");
        ShadowAlertDialog.reset();
        ask.findViewById(R.id.dialogOkBtn).performClick();
        assertEquals(form.getString(R.string.label_check_email_reset), answer(form));
        assertEquals(1, server.outbox.size());
        assertTrue(server.outbox.get(0).startsWith("ann@example.com: reset"));
    }
}
