package com.wellerix.todopro.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.signin.Screens;
import com.wellerix.todopro.ui.settings.BadgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import syncserver.SyncServer;

public class BadgeTest extends AppTest {
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.createAccount(server, "eve@example.com", "secret90");
        assertTrue(TestServer.signIn("eve@example.com", "secret90"));
        // A launcher that shows badge counts
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), launcher);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void badgeCountsWhatTheSettingChooses() throws Exception {
        DueReminderTest.addTask("Overdue one", System.currentTimeMillis() - 2 * DueReminderTest.DAY, 0);
        java.util.Calendar tonight = java.util.Calendar.getInstance();
        tonight.set(java.util.Calendar.HOUR_OF_DAY, 23);
        tonight.set(java.util.Calendar.MINUTE, 59);
        DueReminderTest.addTask("Due tonight", tonight.getTimeInMillis(), 0);
        DueReminderTest.addTask("Due later", System.currentTimeMillis() + 3 * DueReminderTest.DAY, 0);
        Activity main = Screens.launcher();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        Screens.settle();

        assertEquals(2, choose(main, 1)); // due and overdue tasks
        assertEquals(1, choose(main, 2)); // overdue tasks
        assertEquals(0, choose(main, 0)); // no badge
    }

    /** Opens the app badge setting, picks the row at the position; the count the launcher was sent. */
    private int choose(Activity main, int position) throws Exception {
        main.findViewById(R.id.rl_badge).performClick();
        BadgeActivity badge = Screens.open(main, BadgeActivity.class);
        RecyclerView rows = badge.findViewById(R.id.appbadge_list);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.back(badge);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE.equals(sent.get(i).getAction())) return sent.get(i).getIntExtra("badge_count", -1);
        }
        throw new AssertionError("no badge count sent");
    }
}
