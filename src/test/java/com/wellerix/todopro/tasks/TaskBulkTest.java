package com.wellerix.todopro.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.wellerix.todopro.ServedTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.ui.signin.pay.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class TaskBulkTest extends ServedTest {
    /** Holds the first row, taps the others to select them, then taps an action on a page of the action bar. */
    static void bulk(Activity tasks, int page, int action, String... names) throws Exception {
        Ui.hold(Ui.row(tasks, names[0]));
        for (int i = 1; i < names.length; i++) Ui.tap(Ui.row(tasks, names[i]));
        View gotIt = Ui.text(tasks.getWindow().getDecorView(), "Got it");
        if (gotIt != null) Ui.click(gotIt);
        ViewPager pager = tasks.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        Ui.settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(action);
            if (button != null && button.isShown()) {
                Ui.click(button);
                return;
            }
        }
        throw new AssertionError("no action on page " + page);
    }

    private static String rows() {
        return Ui.rows("select t.name, date(t.due_date, 'unixepoch', 'localtime'), t.starred, t.priority, t.type, l.name, p.name"
                + " from tasks t join lists l on t.list_id = l.list_id left join tasks p on t.parent_id = p.task_id"
                + " where t.deleted = 0 order by t.name, t.due_date").toString();
    }

    private static String day(int days) {
        return Ui.rows("select date('now', 'localtime', '" + days + " days')").get(0);
    }

    @Test
    public void editSelectedTasks() throws Exception {
        Activity main = Ui.start(server, "Work", "Home");
        Ui.task("Buy milk", "Work", 0, 0, null);
        Ui.task("Pay rent", "Work", 0, 0, null);
        Ui.task("Call Bob", "Work", 0, 0, null);
        Ui.task("Move house", "Work", 5, 1, null);
        Ui.task("Plan trip", "Work", 5, 0, null);
        Activity tasks = Ui.list(main, "Work");

        bulk(tasks, 0, R.id.set_tomorrow, "Buy milk", "Pay rent");
        bulk(tasks, 1, R.id.important, "Buy milk", "Pay rent");
        bulk(tasks, 3, R.id.high_priority, "Buy milk", "Pay rent");
        bulk(tasks, 2, R.id.postpone, "Buy milk", "Pay rent");
        bulk(tasks, 1, R.id.duplicate, "Pay rent");
        String later = day(2);
        assertTrue(rows(), rows().contains("Buy milk|" + later + "|1|3|0|Work|null, Call Bob"));
        assertTrue(rows(), rows().contains("Pay rent|" + later + "|1|3|0|Work|null, Pay rent|" + later + "|1|3|0|Work|null"));

        bulk(tasks, 2, R.id.move_to_project, "Call Bob");
        Dialog projects = ShadowDialog.getLatestDialog();
        Ui.click(Ui.text(projects.getWindow().getDecorView(), "Move house"));
        bulk(tasks, 0, R.id.list, "Buy milk");
        android.widget.ListView lists = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View home = Ui.text(lists, "Home");
        while (home.getParent() != lists) home = (View) home.getParent();
        shadowOf(lists).performItemClick(lists.indexOfChild(home));
        Ui.settle();
        assertTrue(rows(), rows().contains("Buy milk|" + later + "|1|3|0|Home|null, Call Bob|" + day(0) + "|0|0|0|Work|Move house"));

        bulk(tasks, 2, R.id.create_checklist, "Plan trip");
        bulk(tasks, 1, R.id.delete, "Pay rent");
        Ui.click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("[Pay rent|0, Plan trip|7]", Ui.rows("select name, type from tasks where name in ('Pay rent', 'Plan trip')"
                + " and deleted = 0 order by name").toString());

        // Tags and assignment are paid features: this unpaid account gets the paywall.
        bulk(tasks, 1, R.id.tags, "Move house");
        assertEquals(PaymentActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());

        // A long-pressed checklist item stays selected, so the panel's delete takes it and only it.
        TodoTask trip = Ui.task("Trip", "Home", null, 7, null);
        for (String name : new String[] {"Passport", "Tickets"}) {
            TodoTaskito item = new TodoTaskito();
            item.name = name;
            item.parent_id = trip.task_id;
            TodoTaskito.addTaskito(item, true);
        }
        Activity checklist = Ui.list(main, "Home");
        Ui.tap(Ui.row(checklist, "Trip"));
        Ui.hold(Ui.text(checklist, "Passport"));
        ViewPager pager = checklist.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        Ui.settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View delete = pager.getChildAt(i).findViewById(R.id.delete);
            if (delete != null && delete.isShown()) Ui.click(delete);
        }
        assertEquals("[Tickets]", Ui.rows("select name from taskitos where deleted = 0").toString());
    }
}
