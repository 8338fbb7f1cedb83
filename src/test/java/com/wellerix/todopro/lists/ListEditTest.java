package com.wellerix.todopro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.ui.listaddedit.attributes.DefaultDueDateActivity;
import com.wellerix.todopro.ui.listaddedit.attributes.IconPickerActivity;
import com.wellerix.todopro.ui.listaddedit.regular.ListEditActivity;
import com.wellerix.todopro.ui.settings.SortTypeActivitySmart;
import com.wellerix.todopro.ui.signin.pay.PaymentActivity;
import com.wellerix.todopro.ui.tasks.EditInboxActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class ListEditTest extends AppTest {
    private SyncServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the n-th of the seven circles of a colour palette. */
    private static void tapColour(View palette, int n) {
        long t = SystemClock.uptimeMillis();
        float x = palette.getWidth() / 7f * (n + 0.5f), y = palette.getHeight() / 2f;
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static final String LISTS = "SELECT name, sort_order, color, icon, sort_type, default_due_date FROM lists WHERE name != 'Inbox' ORDER BY sort_order";

    @Test
    public void newListsTakeTheirSettingsAndAnEmptyNameBecomesNewList() throws Exception {
        server = TestServer.start();
        String token = Ui.account(server, "ann@example.com");
        Activity main = Ui.launch("ann@example.com");
        Ui.tab(main, R.id.nav_lists);

        Ui.row(main, "Add a list").performClick();
        ListEditActivity edit = Ui.open(main, ListEditActivity.class);
        ((EditText) edit.findViewById(R.id.nameField)).setText("Groceries");
        tapColour(edit.findViewById(R.id.colorPallete), 2); // red
        edit.findViewById(R.id.iconContainer).performClick();
        IconPickerActivity icons = Ui.open(edit, IconPickerActivity.class);
        RecyclerView grid = icons.findViewById(R.id.recyclerView);
        assertEquals(6, grid.getAdapter().getItemCount());
        grid.getChildAt(2).performClick(); // list_shopping
        Ui.back(icons);
        edit.findViewById(R.id.defaultDueDate).performClick();
        DefaultDueDateActivity due = Ui.open(edit, DefaultDueDateActivity.class);
        due.findViewById(R.id.tomorrow).performClick();
        Ui.back(due);
        edit.findViewById(R.id.sortContainer).performClick();
        SortTypeActivitySmart sort = Ui.open(edit, SortTypeActivitySmart.class);
        RecyclerView types = sort.findViewById(R.id.recyclerViewSortType);
        types.getChildAt(types.getChildCount() - 1).performClick(); // Alphabetical
        Ui.back(sort);
        edit.findViewById(R.id.emailNotifs).performClick(); // unpaid account: the paywall
        assertEquals(PaymentActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.back(edit);

        Ui.row(main, "Add a list").performClick();
        edit = Ui.open(main, ListEditActivity.class);
        ((EditText) edit.findViewById(R.id.nameField)).setText("  ");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.back(edit);

        assertEquals("Groceries|1|245,68,57|list_shopping|2|2", Ui.rows(LISTS).get(0));
        assertTrue(Ui.rows(LISTS).get(1), Ui.rows(LISTS).get(1).startsWith("New List|2|"));
        assertTrue(Ui.texts(main.findViewById(R.id.recyclerView)).containsAll(Arrays.asList("Groceries", "New List")));
        String onServer = TestServer.call(server, "getLists", "sessionToken", token).toString();
        assertTrue(onServer, onServer.contains("\"name\":\"Groceries\"") && onServer.contains("\"iconName\":\"list-shopping\""));

        Ui.row(main, "Groceries").findViewById(R.id.edit_button).performClick(); // its editor, turned (recreated), saved
        ActivityController<ListEditActivity> turned = Robolectric.buildActivity(ListEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate();
        shadowOf(turned.get()).clickMenuItem(R.id.action_save);
        Ui.settle();
        assertEquals("2|2", Ui.rows("SELECT sort_type, default_due_date FROM lists WHERE name = 'Groceries'").get(0));
    }

    @Test
    public void editListAndInboxColour() throws Exception {
        server = TestServer.start();
        String token = Ui.account(server, "ann@example.com");
        Ui.list(server, token, "Work", 1);
        Activity main = Ui.launch("ann@example.com");
        Ui.tab(main, R.id.nav_lists);

        Ui.row(main, "Work").findViewById(R.id.edit_button).performClick();
        ListEditActivity edit = Ui.open(main, ListEditActivity.class);
        assertEquals("Work", ((EditText) edit.findViewById(R.id.nameField)).getText().toString());
        ((EditText) edit.findViewById(R.id.nameField)).setText("Office");
        tapColour(edit.findViewById(R.id.colorPallete), 5); // green
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.back(edit);

        Ui.row(main, "Inbox").findViewById(R.id.edit_button).performClick();
        EditInboxActivity inbox = Ui.open(main, EditInboxActivity.class);
        tapColour(inbox.findViewById(R.id.color), 3); // orange
        shadowOf(inbox).clickMenuItem(R.id.action_save);
        Ui.back(inbox);

        assertEquals(Arrays.asList("Inbox|255,153,3", "Office|78,175,82"), Ui.rows("SELECT name, color FROM lists ORDER BY sort_order"));
        assertTrue(Ui.texts(main.findViewById(R.id.recyclerView)).contains("Office"));
        String onServer = TestServer.call(server, "getLists", "sessionToken", token).toString();
        assertTrue(onServer, onServer.contains("\"name\":\"Office\"") && onServer.contains("\"color\":\"255,153,3\""));
    }
}
