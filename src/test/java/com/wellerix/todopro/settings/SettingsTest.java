package com.wellerix.todopro.settings;

import static com.wellerix.todopro.search.Screens.row;
import static com.wellerix.todopro.search.Screens.rows;
import static com.wellerix.todopro.search.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.R;
import com.wellerix.todopro.ServedTest;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.TodoWidget;
import com.wellerix.todopro.signin.Screens;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.lists.MainActivity;
import com.wellerix.todopro.ui.search.ActiveList;
import com.wellerix.todopro.ui.settings.AccountActivity;
import com.wellerix.todopro.ui.settings.DiagnosticActivity;
import com.wellerix.todopro.ui.settings.NotificationSettingsActivity;
import com.wellerix.todopro.ui.listaddedit.attributes.EmailNotificationActivity;
import com.wellerix.todopro.ui.signin.pay.PaymentActivity;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.ui.settings.DueDateActivity;
import com.wellerix.todopro.ui.settings.SelectListActivity;
import com.wellerix.todopro.ui.settings.SortTypeActivity;
import com.wellerix.todopro.ui.settings.UseListActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskAddActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** The Settings tab: each setting changed as a user does it, then seen where the app uses it. */
public class SettingsTest extends ServedTest {
    static final String INBOX = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";
    private String token;
    private String work;
    private boolean paid;
    private String[] lists = {"Home", "Work"};

    /** Signed in with lists Work and Home, or the given lists (tasks "b task", "a task" in the last); the Settings tab shown. */
    private Activity settings() throws Exception {
        token = TestServer.createAccount(server, "sam@example.com", "secret12").getString("sessionToken");
        if (paid) com.wellerix.todopro.TestServer.paidUntil(server, "sam@example.com", System.currentTimeMillis() / 1000 + 30 * 86400);
        for (String name : lists) {
            work = TestServer.call(server, "changeLists", "sessionToken", token, "addLists", "[{\"listName\":\"" + name
                    + "\",\"tmpListId\":\"t\"}]").getJSONObject("results").getJSONArray("added").getJSONObject(0).getString("listId");
        }
        task("b task");
        task("a task");
        assertTrue(TestServer.signIn("sam@example.com", "secret12"));
        Activity main = Screens.launcher();
        tab(main, R.id.nav_settings);
        return main;
    }

    private void task(String name) throws Exception {
        TestServer.call(server, "syncTasks", "sessionToken", token, "addTasks", "[{\"tmptaskid\":\"t\",\"name\":\"" + name
                + "\",\"listid\":\"" + work + "\",\"parentid\":\"0\",\"tasktype\":0}]");
    }

    static void tab(Activity main, int item) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        Screens.settle();
    }

    /** Taps the Settings row, picks the choice showing the text on the screen it opens and returns. */
    static void pick(Activity main, int setting, Class<? extends Activity> screen, int list, String choice) throws Exception {
        main.findViewById(setting).performClick();
        Activity picker = Screens.open(main, screen);
        row(picker, list, choice).performClick();
        Screens.back(picker);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog on top. */
    static void answer(int button) throws Exception {
        android.app.Dialog top = ShadowDialog.getLatestDialog();
        (top instanceof AlertDialog ? ((AlertDialog) top).getButton(button) : ((android.app.AlertDialog) top).getButton(button)).performClick();
        Screens.settle();
    }

    @Test
    public void newTasksGoToTheDefaultListWithTheDefaultDueDate() throws Exception {
        Activity main = settings();
        pick(main, R.id.list, SelectListActivity.class, R.id.select_list, "Work");
        assertEquals("Work", text(main, R.id.tv_list));
        pick(main, R.id.rl_duedate, DueDateActivity.class, R.id.recyclerViewDueDate, main.getString(R.string.tomorrow));
        assertEquals(main.getString(R.string.tomorrow), text(main, R.id.tv_duedate));

        tab(main, R.id.nav_add_task);
        Intent started;
        do started = shadowOf(main).getNextStartedActivity(); // the Lists tab also shows the welcome screen
        while (!TaskAddActivity.class.getName().equals(started.getComponent().getClassName()));
        TaskAddActivity add = (TaskAddActivity) Screens.build(started);
        ((EditText) add.findViewById(R.id.new_task_name_input)).setText("Call Bo");
        add.onOptionsItemSelected(new RoboMenuItem().setTitle(add.getString(R.string.done)));
        Screens.settle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String[] row = rows("SELECT l.name, CAST(t.due_date AS INTEGER) FROM tasks t JOIN lists l ON l.list_id = t.list_id WHERE t.name = 'Call Bo'")
                .get(0).split("\\|");
        assertEquals("Work", row[0]);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(Long.parseLong(row[1]) * 1000);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void theWidgetShowsTheChosenList() throws Exception {
        Activity main = settings();
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(TodoWidget.class, R.layout.todo_widget);
        pick(main, R.id.list2, UseListActivity.class, R.id.recycler_use_list, "Work"); // the last list
        assertEquals("Work", text(main, R.id.tv_uselist));
        Screens.settle(); // the choice's update reaches the widget
        assertEquals("Work", ((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.tv_lists)).getText().toString());
    }

    @Test
    public void theSortOrderOrdersTheLists() throws Exception {
        Activity main = settings();
        pick(main, R.id.task_sort_order_settings, SortTypeActivity.class, R.id.recyclerViewSortType, main.getString(R.string.alphabetical));
        assertEquals(main.getString(R.string.alphabetical), text(main, R.id.tv_sort_order));
        assertEquals(Arrays.asList("a task", "b task"), names(shown("Everything")));
    }

    private static java.util.List<String> names(java.util.List<String> shown) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (String s : shown) names.add(s.substring(s.indexOf(": ") + 2));
        return names;
    }

    @Test
    public void defaultPriorityAndStarMeaningImportantReachTheServer() throws Exception {
        Activity main = settings();
        Screens.until(() -> false, 5); // the start has fetched the server's settings
        main.findViewById(R.id.tv_high).performClick();
        Screens.settle();
        main.findViewById(R.id.check_star_important).performClick();
        String bearer = TestServer.call(server, "jwtLogin", "sessionToken", token).getString("token");
        assertTrue(Screens.until(() -> {
            try {
                org.json.JSONObject user = TestServer.call(server, "getUserData", "token", bearer).getJSONObject("user_settings");
                return user.getInt("default_priority") == 1 && user.getInt("favourite") == 1; // the server's "high" is 1
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10));
    }

    @Test
    public void theTogglesAreKeptAndTheWidgetRedraws() throws Exception {
        Activity main = settings();
        WellerixPref pref = new WellerixPref(main);
        boolean sound = pref.getCheckSoundEffect(), overdue = pref.getCheckShowOverdueTask(), start = pref.getCheckUseTaskStartDates();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (int toggle : new int[] {R.id.check_soundEffect, R.id.check_showOverdueTask, R.id.check_useTaskStartDates}) {
            main.findViewById(toggle).performClick();
        }
        Screens.settle();
        assertEquals(!sound, pref.getCheckSoundEffect());
        assertEquals(!overdue, pref.getCheckShowOverdueTask());
        assertEquals(!start, pref.getCheckUseTaskStartDates());
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(sent.size() - 1).getAction());

        View switchView = main.findViewById(R.id.check_soundEffect); // a finger's tap, held longer than the knob's 100 ms slide
        long t = SystemClock.uptimeMillis();
        switchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        switchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
        Screens.settle();
        assertEquals(sound, pref.getCheckSoundEffect());
    }

    @Test
    public void listsNamedLikeTheHeaderRowsArePickedToo() throws Exception {
        lists = new String[] {"Address book", "Home", "Shopping Lists", "Work"};
        Activity main = settings();
        pick(main, R.id.list, SelectListActivity.class, R.id.select_list, "Shopping Lists");
        assertEquals("Shopping Lists", text(main, R.id.tv_list));
        pick(main, R.id.list2, UseListActivity.class, R.id.recycler_use_list, "Address book");
        assertEquals("Address book", text(main, R.id.tv_uselist));
        main.findViewById(R.id.active_list_settings).performClick();
        ActiveList active = Screens.open(main, ActiveList.class);
        row(active, R.id.select_list, "Address book").performClick();
        Screens.settle();
        shadowOf(active).clickMenuItem(android.R.id.home);
        Screens.back(active);
        assertEquals("1 " + main.getString(R.string.label_hidden), text(main, R.id.tv_active_list));
    }

    @Test
    public void hidingTheDefaultListMovesNewTasksToTheInbox() throws Exception {
        Activity main = settings();
        pick(main, R.id.list, SelectListActivity.class, R.id.select_list, "Work");
        main.findViewById(R.id.active_list_settings).performClick();
        ActiveList active = Screens.open(main, ActiveList.class);
        row(active, R.id.select_list, "Work").performClick();
        Screens.settle();
        answer(DialogInterface.BUTTON_POSITIVE);
        if (!active.isFinishing()) shadowOf(active).clickMenuItem(android.R.id.home);
        Screens.back(active);
        assertEquals("1 " + main.getString(R.string.label_hidden), text(main, R.id.tv_active_list));
        assertEquals(main.getString(R.string.inbox), text(main, R.id.tv_list));
        assertEquals(INBOX, new WellerixPref(main).getMListId());
    }

    @Test
    public void syncNowFetchesAndShowsTheLastSync() throws Exception {
        Activity main = settings();
        task("c task");
        main.findViewById(R.id.last_sync).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_circle).getVisibility());
        Screens.settle();
        Screens.settle();
        assertEquals(View.GONE, main.findViewById(R.id.progress_circle).getVisibility());
        assertEquals(main.getString(R.string.label_sync_0min), text(main, R.id.last_sync_text));
        assertEquals(1, rows("SELECT name FROM tasks WHERE name = 'c task'").size());
    }

    @Test
    public void supportTipsPrivacyAndRateOpenTheirPages() throws Exception {
        Activity main = settings();
        java.util.List<String> opened = new java.util.ArrayList<>();
        for (int row : new int[] {R.id.rl_support, R.id.rl_tips, R.id.rl_privacy, R.id.rl_review}) {
            main.findViewById(row).performClick();
            if (row == R.id.rl_review) answer(DialogInterface.BUTTON_POSITIVE);
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            opened.add(view.getData().getScheme());
        }
        assertEquals(Arrays.asList("http", "http", "https", "market"), opened);
    }

    /** Opens the Account screen from the Settings tab. */
    private static AccountActivity account(Activity main) throws Exception {
        main.findViewById(R.id.account_setting).performClick();
        return Screens.open(main, AccountActivity.class);
    }

    @Test
    public void anExpiredAccountShowsItsPlanAndThePaywallStays() throws Exception {
        Activity main = settings();
        AccountActivity account = account(main);
        assertEquals(account.getString(R.string.account_has_expired), text(account, R.id.expireHeader));
        assertEquals("sam@example.com", text(account, R.id.email));
        account.findViewById(R.id.upgrade_text).performClick();
        Screens.open(account, PaymentActivity.class).finish();
        account.finish();
        Screens.back(account);
        assertFalse(new WellerixPref(main).getSuscriptionActive());
        main.findViewById(R.id.notification_settings).performClick(); // e-mail notifications are a paid feature
        Screens.open(main, PaymentActivity.class);
    }

    @Test
    public void signOutWipesTheLocalDataAndRestarts() throws Exception {
        Activity main = settings();
        AccountActivity account = account(main);
        account.findViewById(R.id.signOut).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(account.isFinishing());
        Screens.open(account, MainActivity.class);
        assertFalse(WebService.getInstance().configured());
        assertEquals(0, rows("SELECT name FROM tasks").size());
        assertTrue(TestServer.call(server, "getSessionToken", "username", "sam@example.com", "password", "secret12").has("sessionToken"));
    }

    @Test
    public void resetSyncDataReloadsFromTheServer() throws Exception {
        Activity main = settings();
        task("c task");
        AccountActivity account = account(main);
        account.findViewById(R.id.resetSyncData).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Screens.settle();
        Screens.settle();
        assertEquals(Arrays.asList("a task", "b task", "c task"), rows("SELECT name FROM tasks ORDER BY name"));
        assertTrue(WebService.getInstance().configured());
    }

    @Test
    public void deleteAccountRemovesItOnTheServerAndSignsOut() throws Exception {
        Activity main = settings();
        AccountActivity account = account(main);
        account.findViewById(R.id.delete_text).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Screens.settle();
        assertTrue(account.isFinishing());
        assertEquals(0, rows("SELECT name FROM tasks").size());
        assertFalse(WebService.getInstance().configured());
        assertFalse(TestServer.call(server, "getSessionToken", "username", "sam@example.com", "password", "secret12").has("sessionToken"));
    }

    @Test
    public void diagnosticsShowTheDeviceAndMailTheLog() throws Exception {
        Activity main = settings();
        main.findViewById(R.id.rl_diagnostic).performClick();
        DiagnosticActivity diagnostics = Screens.open(main, DiagnosticActivity.class);
        assertEquals("Android", text(diagnostics, R.id.os_name));
        assertEquals("1.0 1", text(diagnostics, R.id.app_version) + " " + text(diagnostics, R.id.app_build));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        diagnostics.findViewById(R.id.content_email_diagnostic).performClick();
        Screens.settle();
        Intent mail = shadowOf(diagnostics).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        diagnostics.findViewById(R.id.content_email_database_diagnostic).performClick(); // "Email database and log"
        Screens.settle();
        mail = shadowOf(diagnostics).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction()); // a mail that carries the attachment
        android.net.Uri attached = mail.<android.net.Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        try (java.io.InputStream copy = diagnostics.getContentResolver().openInputStream(attached)) {
            assertEquals(diagnostics.getDatabasePath("diagnostic_data.db").length(), copy.readAllBytes().length);
        }
    }

    @Test
    public void aPaidAccountOpensEachListsMailSettingsFromTheServer() throws Exception {
        paid = true;
        Activity main = settings();
        main.findViewById(R.id.notification_settings).performClick();
        NotificationSettingsActivity notifications = Screens.open(main, NotificationSettingsActivity.class);
        Screens.settle();
        row(notifications, R.id.rv_notification_setting, "Home");
        row(notifications, R.id.rv_notification_setting, "Work").performClick();
        EmailNotificationActivity mail = Screens.open(notifications, EmailNotificationActivity.class);
        assertEquals(work, new org.json.JSONObject(mail.getIntent().getStringExtra("list_settings")).getString("listid"));

        // Opened again after the session expired on the server: it is renewed and the lists show (was the paywall).
        mail.onBackPressed();
        Screens.back(mail);
        notifications.onBackPressed();
        Screens.back(notifications);
        Screens.syncDone();
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putString("TDOSessionToken", "expired").commit();
        main.findViewById(R.id.notification_settings).performClick();
        NotificationSettingsActivity renewed = Screens.open(main, NotificationSettingsActivity.class);
        Screens.until(() -> ((android.view.ViewGroup) renewed.findViewById(R.id.rv_notification_setting)).getChildCount() > 0, 30);
        row(renewed, R.id.rv_notification_setting, "Work");
    }
}
