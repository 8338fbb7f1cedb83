package com.wellerix.todopro.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.wellerix.todopro.ServedTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class TaskCompleteDeleteTest extends ServedTest {
    private static String state(String name) {
        return Ui.rows("select completion_date > 0, date(due_date, 'unixepoch', 'localtime') from tasks where name=? order by completion_date", name).toString();
    }

    /** Taps the round check box of a row and lets its animation run out. */
    private static void check(Activity screen, String name, int box) throws Exception {
        Ui.click(Ui.row(screen, name).findViewById(box));
        Ui.settle();
    }

    @Test
    public void completeWithUndoRepeatAndChecklistItems() throws Exception {
        Activity main = Ui.start(server, "Work");
        Ui.task("Buy milk", "Work", 0, 0, null);
        TodoTask rent = Ui.task("Pay rent", "Work", 0, 0, null);
        rent.recurrence = TodoTask.TASK_RECURRENCE_WEEKLY;
        TodoTask.updateTask(rent, false);
        TodoTask trip = Ui.task("Trip", "Work", 2, 7, null);
        TodoTaskito passport = new TodoTaskito();
        passport.name = "Passport";
        passport.parent_id = trip.task_id;
        TodoTaskito.addTaskito(passport, true);
        String today = Ui.rows("select date('now', 'localtime')").get(0);
        String nextWeek = Ui.rows("select date('now', 'localtime', '+7 days')").get(0);
        Activity tasks = Ui.list(main, "Work");

        check(tasks, "Buy milk", R.id.task_completion_checkbox);
        assertEquals("[1|" + today + "]", state("Buy milk"));
        Ui.click(Ui.text(tasks, tasks.getString(R.string.undo)));
        assertEquals("[0|" + today + "]", state("Buy milk"));
        check(tasks, "Buy milk", R.id.task_completion_checkbox);
        check(tasks, "Buy milk", R.id.task_completion_checkbox);
        assertEquals("completed, then opened again", "[0|" + today + "]", state("Buy milk"));

        check(tasks, "Pay rent", R.id.task_completion_checkbox);
        assertEquals("the repeating task moves on a week; a completed copy stays",
                "[0|" + nextWeek + ", 1|" + today + "]", state("Pay rent"));

        Ui.tap(Ui.row(tasks, "Trip"));
        check(tasks, "Passport", R.id.taskito_completion_checkbox);
        assertEquals("[1]", Ui.rows("select completion_date > 0 from taskitos").toString());
        Ui.click(Ui.text(tasks, tasks.getString(R.string.undo)));
        assertEquals("[0]", Ui.rows("select completion_date > 0 from taskitos").toString());
    }

    @Test
    public void deleteTakesSubtasksAndItems() throws Exception {
        Activity main = Ui.start(server, "Work");
        TodoTask project = Ui.task("Move house", "Work", 1, 1, null);
        Ui.task("Pack boxes", "Work", 1, 0, project.task_id);
        TodoTask trip = Ui.task("Trip", "Work", 2, 7, null);
        TodoTaskito passport = new TodoTaskito();
        passport.name = "Passport";
        passport.parent_id = trip.task_id;
        TodoTaskito.addTaskito(passport, true);
        Ui.task("Buy milk", "Work", 0, 0, null);
        Activity tasks = Ui.list(main, "Work");

        for (String name : new String[] {"Move house", "Trip"}) {
            Ui.click(Ui.row(tasks, name).findViewById(R.id.delete_button));
            Ui.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        assertEquals("[Buy milk]", Ui.rows("select name from tasks where deleted = 0").toString());
        assertEquals("[]", Ui.rows("select name from taskitos where deleted = 0").toString());
        assertFalse(Ui.texts(tasks).contains("Pack boxes"));
        assertTrue(Ui.texts(tasks).contains("Buy milk"));
    }
}
