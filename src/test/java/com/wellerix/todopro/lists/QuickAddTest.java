package com.wellerix.todopro.lists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.ui.taskaddedit.TaskAddActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class QuickAddTest extends AppTest {
    private SyncServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static void add(Activity main, String... names) throws Exception {
        Ui.tab(main, R.id.nav_add_task);
        TaskAddActivity add = Ui.open(main, TaskAddActivity.class);
        for (String name : names) {
            ((EditText) add.findViewById(R.id.new_task_name_input)).setText(name);
            add.onOptionsItemSelected(new RoboMenuItem().setTitle(add.getString(R.string.done))); // the Done button
            Ui.settle();
        }
        if (!add.isFinishing()) add.finish();
        Ui.back(add);
    }

    @Test
    public void quickAddGoesToTheDefaultList() throws Exception {
        server = TestServer.start();
        Ui.account(server, "ann@example.com");
        Activity main = Ui.launch("ann@example.com");
        add(main, "Milk", "Eggs");
        assertEquals(Arrays.asList("Milk|9F6338F5-94C7-4B04-8E24-8F829UNFILED", "Eggs|9F6338F5-94C7-4B04-8E24-8F829UNFILED"),
                Ui.rows("SELECT name, list_id FROM tasks ORDER BY name DESC"));
    }
}
