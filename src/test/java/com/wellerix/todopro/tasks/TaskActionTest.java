package com.wellerix.todopro.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wellerix.todopro.ServedTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.ui.taskaddedit.TaskViewContactActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.LocationPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class TaskActionTest extends ServedTest {
    /** A task with an action, in the type_data blocks the task editor writes. */
    private static void action(String name, int type, String kind, String lines) {
        TodoTask t = Ui.task(name, "Work", 0, type, null);
        if (type != TodoTask.TASK_TYPE_PROJECT) t.task_type = type;
        t.type_data = "---- Task Type: " + kind + " ----\n" + lines + "---- End Task Type ----";
        TodoTask.updateTask(t, false);
    }

    private static Intent run(Activity tasks, String name) throws Exception {
        Ui.click(Ui.row(tasks, name).findViewById(R.id.contact_icon));
        return shadowOf(tasks).getNextStartedActivity();
    }

    @Test
    public void runTheActionsOfTasksFromTheList() throws Exception {
        Activity main = Ui.start(server, "Work");
        action("Read news", TodoTask.TASK_TYPE_URL, "URL", "contact: example.com/news\nurl: example.com/news\n");
        action("Call Bob", TodoTask.TASK_TYPE_CALL, "Call", "contact: 5551234567\nother: 5551234567\n");
        action("Meet Ann", TodoTask.TASK_TYPE_CALL, "Call", "contact: Ann Lee\nid: 7\nemail home: ann@example.com\nhome: 555 0101\n");
        action("Visit shop", TodoTask.TASK_TYPE_VISIT, "Location", "location: 1 Main St\n");
        action("Site plan", TodoTask.TASK_TYPE_PROJECT, "URL", "contact: example.com/plan\nurl: example.com/plan\n");
        Activity tasks = Ui.list(main, "Work");

        Intent web = run(tasks, "Read news");
        assertEquals(Intent.ACTION_VIEW + " http://example.com/news", web.getAction() + " " + web.getData());
        Intent dial = run(tasks, "Call Bob");
        assertEquals(Intent.ACTION_DIAL + " tel:5551234567", dial.getAction() + " " + dial.getData());
        Intent plan = run(tasks, "Site plan");
        assertEquals("http://example.com/plan", String.valueOf(plan.getData()));

        Intent card = run(tasks, "Meet Ann");
        assertEquals(TaskViewContactActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("Ann Lee|555 0101|ann@example.com|7", card.getStringExtra("name") + "|" + card.getStringExtra("phone")
                + "|" + card.getStringExtra("email") + "|" + card.getStringExtra("id"));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_CONTACTS);
        Activity contact = org.robolectric.Robolectric.buildActivity(TaskViewContactActivity.class, card).setup().get();
        contact.findViewById(R.id.rl_share_contact).performClick(); // the card goes out as content the mail app may read
        Ui.settle();
        Intent share = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri sent = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", sent.getScheme());
        try (java.io.InputStream vcard = contact.getContentResolver().openInputStream(sent)) {
            assertTrue(new String(vcard.readAllBytes()).contains("Ann Lee"));
        }
        Intent place = run(tasks, "Visit shop");
        assertEquals(LocationPicker.class.getName(), place.getComponent().getClassName());
        assertEquals("1 Main St", place.getStringExtra("location"));
        LocationPicker picker = org.robolectric.Robolectric.buildActivity(LocationPicker.class, place).setup().get();
        assertTrue(Ui.texts(picker).contains("1 Main St"));
    }
}
