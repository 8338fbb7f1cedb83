package com.wellerix.todopro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.ui.home.HomeTasksActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class HomeTest extends AppTest {
    private SyncServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardCountsOpenTheirTasksAndRefreshStops() throws Exception {
        server = TestServer.start();
        String token = Ui.account(server, "ann@example.com");
        String work = Ui.list(server, token, "Work", 1);
        String home = Ui.list(server, token, "Home", 2);
        Ui.task(server, token, "Report", work, 0, false);
        Ui.task(server, token, "Slides", work, 0, false);
        Ui.task(server, token, "Dentist", "0", 1, false);
        Ui.task(server, token, "Paint", home, 3, false);
        Ui.task(server, token, "Taxes", home, -2, false);
        Ui.task(server, token, "Read", work, null, false);

        Activity main = Ui.launch("ann@example.com");
        assertEquals("2", text(main, R.id.tvTasksDueTodayCount));
        assertEquals("1", text(main, R.id.tvTasksDueTomorrowCount));
        assertEquals("1", text(main, R.id.tvTaskDueSevenDaysCount));
        assertEquals("1 items in 1 lists", text(main, R.id.tvOverDueCount));
        assertEquals("1 items in 1 lists", text(main, R.id.tvSomedayCount));
        assertEquals("6", text(main, R.id.tvTaskCreated30DaysCount));

        main.findViewById(R.id.llDueToday).performClick();
        HomeTasksActivity today = Ui.open(main, HomeTasksActivity.class);
        List<String> shown = Ui.texts(today.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Tasks due today") && shown.contains("Report") && shown.contains("Slides"));
        assertFalse(shown.contains("Taxes"));
        today.finish();
        Ui.back(today);
        main.findViewById(R.id.llParentOverdue).performClick();
        HomeTasksActivity overdue = Ui.open(main, HomeTasksActivity.class);
        shown = Ui.texts(overdue.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Taxes") && !shown.contains("Report"));
        overdue.finish();
        Ui.back(overdue);

        Ui.task(server, token, "Call", work, 0, false); // added on another device
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_layout);
        Ui.pull(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals("7", text(main, R.id.tvTaskCreated30DaysCount));

        // "Tomorrow" ends at tomorrow's midnight and "next seven days" after day six.
        for (int days : new int[] {2, 8}) {
            TodoTask later = new TodoTask();
            later.name = "In " + days + " days";
            later.list_id = Ui.rows("SELECT list_id FROM lists WHERE name = 'Home'").get(0);
            later.due_date = new Date(System.currentTimeMillis() + days * 86400000L);
            TodoTask.addTask(later, true);
        }
        main.findViewById(R.id.llDueTomorrow).performClick();
        HomeTasksActivity tomorrow = Ui.open(main, HomeTasksActivity.class);
        shown = Ui.texts(tomorrow.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Dentist") && !shown.contains("In 2 days"));
        tomorrow.finish();
        Ui.back(tomorrow); // the dashboard counts again
        assertEquals("1", text(main, R.id.tvTasksDueTomorrowCount));
        assertEquals("2", text(main, R.id.tvTaskDueSevenDaysCount));
    }
}
