package com.wellerix.todopro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.ui.search.ActiveList;
import com.wellerix.todopro.ui.signin.pay.PaymentActivity;
import com.wellerix.todopro.ui.tasks.TasksActivity;
import com.wellerix.todopro.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class ListsTabTest extends AppTest {
    private SyncServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static final String ORDER = "SELECT name FROM lists WHERE deleted = 0 ORDER BY sort_order";

    /** Long-presses the row and drags it with the finger onto the other row. */
    private static void drag(RecyclerView rv, View row, View onto) throws Exception {
        long down = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f, from = row.getTop() + row.getHeight() / 2f, to = onto.getTop() + 5;
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        row.findViewById(R.id.detail_top).performLongClick();
        for (int i = 1; i <= 20; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 20, 0));
            Ui.settle();
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, to, 0));
        Ui.settle();
    }

    @Test
    public void listsWithCountsOpenReorderSpaceAndDelete() throws Exception {
        server = TestServer.start();
        String token = Ui.account(server, "ann@example.com");
        String work = Ui.list(server, token, "Work", 1);
        String home = Ui.list(server, token, "Home", 2);
        Ui.list(server, token, "Shop", 3);
        Ui.task(server, token, "Report", work, 0, false);
        Ui.task(server, token, "Slides", work, 3, false);
        Ui.task(server, token, "Taxes", home, -2, false);
        Activity main = Ui.launch("ann@example.com");
        Ui.tab(main, R.id.nav_lists);
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Inbox", "Smart Lists", "Everything", "1", "3", "Focus", "1", "2", "Important", "Someday",
                "Add a smart list", "Lists", "Work", "2", "Home", "1", "1", "Shop", "Add a list"), Ui.texts(rv));

        Ui.row(main, "Work").findViewById(R.id.detail_top).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TasksActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Ui.rows("SELECT list_id FROM lists WHERE name = 'Work'").get(0), open.getStringExtra(Constants.EXTRA_LIST_ID));
        Ui.row(main, "Focus").findViewById(R.id.detail_top).performClick(); // unpaid account: the paywall
        assertEquals(PaymentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        drag(rv, Ui.row(main, "Shop"), Ui.row(main, "Work"));
        assertEquals(Arrays.asList("Inbox", "Shop", "Work", "Home"), Ui.rows(ORDER));
        assertTrue(TestServer.call(server, "getLists", "sessionToken", token).toString().contains("\"name\":\"Shop\",\"listid\""));

        Ui.row(main, "Add a list").performLongClick();
        Ui.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_project).performClick(); // "Add a spacer"
        Ui.settle();
        int spacers = 0;
        for (int i = 0; i < rv.getChildCount(); i++) if (rv.getChildAt(i).findViewById(R.id.spacer).isShown()) spacers++;
        assertEquals(1, spacers);

        Ui.row(main, "Home").findViewById(R.id.delete_button).performClick();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Ui.rows(ORDER).contains("Home"));
        assertFalse(Ui.texts(rv).contains("Home"));
        assertFalse(TestServer.call(server, "getLists", "sessionToken", token).toString().contains("Home"));
    }

    @Test
    public void hiddenListsLeaveTheListsTab() throws Exception {
        server = TestServer.start();
        String token = Ui.account(server, "ann@example.com");
        Ui.list(server, token, "Work", 1);
        Ui.list(server, token, "Home", 2);
        Activity main = Ui.launch("ann@example.com");
        Ui.tab(main, R.id.nav_settings);
        main.findViewById(R.id.active_list_settings).performClick();
        ActiveList active = Ui.open(main, ActiveList.class);
        RecyclerView choices = active.findViewById(R.id.select_list);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (Ui.texts(choices.getChildAt(i)).contains("Home")) choices.getChildAt(i).performClick();
        }
        Ui.settle();
        shadowOf(active).clickMenuItem(android.R.id.home);
        Ui.back(active);
        Ui.tab(main, R.id.nav_lists);
        assertTrue(Ui.texts(main.findViewById(R.id.recyclerView)).contains("Work"));
        assertFalse(Ui.texts(main.findViewById(R.id.recyclerView)).contains("Home"));
    }
}
