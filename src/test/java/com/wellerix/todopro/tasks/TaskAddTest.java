package com.wellerix.todopro.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.wellerix.todopro.ServedTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.ui.signin.pay.PaymentActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskAddActivity;
import com.wellerix.todopro.ui.tasks.TasksActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class TaskAddTest extends ServedTest {
    private static void type(EditText field, String... names) throws Exception {
        for (String name : names) {
            field.setText(name);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Ui.settle();
        }
    }

    @Test
    public void addTasksChecklistItemsAndSubtasks() throws Exception {
        Activity main = Ui.start(server, "Work");
        Activity tasks = Ui.list(main, "Work");
        Ui.click(tasks.findViewById(R.id.add_task_btn));
        TaskAddActivity add = Ui.open(tasks, TaskAddActivity.class);
        type(add.findViewById(R.id.new_task_name_input), "Buy milk", "Call Bob", "Pay rent", "");
        Ui.back(add);
        assertTrue(Ui.texts(tasks.findViewById(R.id.tasks_list)).containsAll(Arrays.asList("Buy milk", "Call Bob", "Pay rent")));
        assertEquals(3, Ui.rows("select 1 from tasks where sync_id is not null").size());

        Ui.click(tasks.findViewById(R.id.plus_button));
        Dialog choice = ShadowDialog.getLatestDialog();
        Ui.click(choice.findViewById(R.id.add_checklist));
        add = Ui.open(tasks, TaskAddActivity.class);
        type(add.findViewById(R.id.new_task_name_input), "Trip");
        Activity trip = Ui.open(add, TasksActivity.class);
        Ui.click(trip.findViewById(R.id.btn_add_task));
        Dialog items = ShadowDialog.getLatestDialog();
        type(items.findViewById(R.id.new_taskito_name_input), "Passport", "Tickets", "");
        assertTrue(Ui.texts(trip).containsAll(Arrays.asList("Trip", "Passport", "Tickets")));
        assertEquals("[Passport, Tickets]", Ui.rows("select name from taskitos order by name").toString());

        // A project is a paid feature: this unpaid account gets the paywall.
        Ui.click(tasks.findViewById(R.id.plus_button));
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.add_project));
        assertEquals(PaymentActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());

        Ui.task("Move house", "Work", 3, 1, null);
        Activity projects = Ui.list(main, "Work");
        Ui.tap(Ui.row(projects, "Move house"));
        Ui.click(projects.findViewById(R.id.btn_add_task));
        add = Ui.open(projects, TaskAddActivity.class);
        type(add.findViewById(R.id.new_task_name_input), "Pack boxes", "Book van");
        Ui.click(add.findViewById(R.id.btn_done));
        Ui.back(add);
        assertTrue(Ui.texts(projects.findViewById(R.id.recyclerView)).containsAll(Arrays.asList("Pack boxes", "Book van")));
        assertEquals("[Book van|Move house, Pack boxes|Move house]", Ui.rows("select t.name, p.name from tasks t join tasks p"
                + " on t.parent_id = p.task_id order by t.name").toString());
    }
}
