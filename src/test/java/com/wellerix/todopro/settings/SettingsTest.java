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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.TodoWidget;
import com.wellerix.todopro.signin.Screens;
import com.wellerix.todopro.ui.search.ActiveList;
import com.wellerix.todopro.ui.settings.DueDateActivity;
import com.wellerix.todopro.ui.settings.SelectListActivity;
import com.wellerix.todopro.ui.settings.SortTypeActivity;
import com.wellerix.todopro.ui.settings.UseListActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

import syncserver.SyncServer;

/** The Settings tab: each setting changed as a user does it, then seen where the app uses it. */
public class SettingsTest extends AppTest {
    static final String INBOX = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";
    private SyncServer server;
    private String token;
    private String work;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signed in with lists Work and Home (tasks "b task", "a task" in Work); the Settings tab shown. */
    private Activity settings() throws Exception {
        token = TestServer.createAccount(server, "sam@example.com", "secret12").getString("sessionToken");
        for (String name : new String[] {"Home", "Work"}) {
            work = TestServer.call(server, "changeLists", "sessionToken", token, "addLists", "[{\"listName\":\"" + name
                    + "\",\"tmpListId\":\"t\"}]").getJSONObject("results").getJSONArray("added").getJSONObject(0).getString("listId");
        }
        task("b task");
        task("a task");
        assertTrue(TestServer.signIn("sam@example.com", "secret12"));
        Activity main = Screens.launch();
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
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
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
        TaskAddActivity add = Screens.open(main, TaskAddActivity.class);
        ((EditText) add.findViewById(R.id.new_task_name_input)).setText("Call Bo");
        add.onOptionsItemSelected(new RoboMenuItem().setTitle(add.getString(R.string.done)));
        Screens.settle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String[] row = rows("SELECT l.name, t.due_date FROM tasks t JOIN lists l ON l.list_id = t.list_id WHERE t.name = 'Call Bo'")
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
        pick(main, R.id.list2, UseListActivity.class, R.id.recycler_use_list, "Work");
        assertEquals("Work", text(main, R.id.tv_uselist));
        shadowOf(manager).getAppWidgetProviderFor(id).onUpdate(main, manager, new int[] {id});
        Screens.settle();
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
        main.findViewById(R.id.tv_high).performClick();
        Screens.settle();
        main.findViewById(R.id.check_star_important).performClick();
        Screens.settle();
        String bearer = TestServer.call(server, "jwtLogin", "sessionToken", token).getString("token");
        org.json.JSONObject user = TestServer.call(server, "getUserData", "token", bearer).getJSONObject("user_settings");
        assertEquals(1, user.getInt("default_priority")); // the server's "high"
        assertEquals(1, user.getInt("favourite"));
    }

    @Test
    public void theTogglesAreKeptAndTheWidgetRedraws() throws Exception {
        Activity main = settings();
        com.wellerix.todopro.util.WellerixPref pref = new com.wellerix.todopro.util.WellerixPref(main);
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
        assertEquals(INBOX, new com.wellerix.todopro.util.WellerixPref(main).getMListId());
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
}
