package com.wellerix.todopro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.ServedTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.util.Constants;
import com.wellerix.todopro.ui.search.SearchActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
import com.wellerix.todopro.ui.tasks.TasksActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class SearchTest extends ServedTest {
    /** Signed in (paid up) with tasks "Buy milk" (tag shop), "Call bob", checklist "Packing list" holding "milk powder" and "Spare key" in no list. */
    private Activity start() throws Exception {
        return Screens.start(server, "ann@example.com", token -> {
            com.wellerix.todopro.TestServer.paidUntil(server, "ann@example.com", System.currentTimeMillis() / 1000 + 30 * 86400);
            String home = Screens.list(server, token, "Home");
            String check = TestServer.call(server, "syncTasks", "sessionToken", token, "addTasks",
                    "[{\"tmptaskid\":\"a\",\"name\":\"Buy milk\",\"listid\":\"" + home + "\",\"tags\":\"shop\"},"
                    + "{\"tmptaskid\":\"b\",\"name\":\"Call bob\",\"listid\":\"" + home + "\"},"
                    + "{\"tmptaskid\":\"c\",\"name\":\"Packing list\",\"listid\":\"" + home + "\",\"tasktype\":7},"
                    + "{\"tmptaskid\":\"d\",\"name\":\"Spare key\",\"listid\":\"0\"}]")
                    .getJSONObject("results").getJSONArray("added").getJSONObject(2).getString("taskid");
            TestServer.call(server, "syncTaskitos", "sessionToken", token, "addTaskitos",
                    "[{\"tmptaskitoid\":\"i\",\"name\":\"milk powder\",\"parentid\":\"" + check + "\"}]");
        });
    }

    private static void search(Activity screen, String text) throws Exception {
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery(text, false);
        Screens.settle();
    }

    @Test
    public void searchTabFindsTasksChecklistItemsAndTags() throws Exception {
        Activity main = start();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_search);
        Screens.settle();
        RecyclerView results = main.findViewById(R.id.rvList);
        search(main, "");
        assertEquals(Arrays.asList(), Screens.texts(results));
        search(main, "key"); // a task in no list is found too
        assertEquals(Arrays.asList("Tasks", "Spare key"), Screens.texts(results));
        search(main, "milk");
        assertEquals(Arrays.asList("Tasks", "Buy milk", "Checklist Items", "milk powder"), Screens.texts(results));

        Screens.tap(Screens.row(main, R.id.rvList, "Buy milk").findViewById(R.id.swipe));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Screens.rows("SELECT task_id FROM tasks WHERE name = 'Buy milk'").get(0), edit.getStringExtra(Constants.EXTRA_TASK_ID));

        Screens.row(main, R.id.rvList, "milk powder").findViewById(R.id.taskito_title).performClick();
        Screens.settle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.edit(rename.getWindow().getDecorView()).setText("oat milk");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals(Arrays.asList("Tasks", "Buy milk", "Checklist Items", "oat milk"), Screens.texts(results));
        assertEquals(Arrays.asList("oat milk"), Screens.rows("SELECT name FROM taskitos"));

        search(main, "sh");
        assertEquals(Arrays.asList("Tags", "shop"), Screens.texts(results));
        Screens.row(main, R.id.rvList, "shop").performClick();
        Screens.settle();
        List<String> tagged = Screens.texts(Screens.open(main, TasksActivity.class).findViewById(R.id.tasks_list));
        assertTrue(tagged.toString(), tagged.contains("Buy milk") && !tagged.contains("Call bob"));

        // Lists kept out of use (two, the tagged task in the first) hide their tasks from the tag view too.
        for (String list : Screens.rows("SELECT list_id FROM lists ORDER BY name = 'Home' DESC LIMIT 2")) {
            ActiveListData.instance(main).setCurrentActiveList(list);
        }
        Screens.row(main, R.id.rvList, "shop").performClick();
        Screens.settle();
        tagged = Screens.texts(Screens.open(main, TasksActivity.class).findViewById(R.id.tasks_list));
        assertFalse(tagged.toString(), tagged.contains("Buy milk"));
    }

    @Test
    public void searchScreenCompletesDeletesAndOpensResults() throws Exception {
        Activity main = start();
        Activity home = Screens.list(main, "Home");
        shadowOf(home).clickMenuItem(R.id.action_search);
        Screens.settle();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity screen = Screens.open(main, SearchActivity.class);
        RecyclerView results = screen.findViewById(R.id.recyclerview);
        search(screen, "");
        assertEquals(Arrays.asList(), Screens.texts(results));
        search(screen, "key");
        assertEquals(Arrays.asList("Tasks", "Spare key"), Screens.texts(results));
        search(screen, "l");
        assertEquals(Arrays.asList("Tasks", "Buy milk", "Call bob", "Checklist Items", "milk powder", "Checklist", "Packing list", "1"),
                Screens.texts(results));

        Screens.tap(Screens.row(screen, R.id.recyclerview, "Packing list").findViewById(R.id.swipe));
        Intent checklist = shadowOf(screen).getNextStartedActivity();
        assertEquals(TasksActivity.class.getName(), checklist.getComponent().getClassName());
        Screens.row(screen, R.id.recyclerview, "Call bob").findViewById(R.id.edit_button).performClick();
        assertEquals(TaskEditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Screens.row(screen, R.id.recyclerview, "Buy milk").findViewById(R.id.task_completion_checkbox).performClick();
        Thread.sleep(1500);
        Screens.settle();
        Screens.row(screen, R.id.recyclerview, "Call bob").findViewById(R.id.delete_button).performClick();
        Thread.sleep(400);
        Screens.settle();
        assertTrue(Screens.rows("SELECT completion_date FROM tasks WHERE name = 'Buy milk'").get(0).compareTo("0") > 0);
        assertEquals(Arrays.asList("1"), Screens.rows("SELECT deleted FROM tasks WHERE name = 'Call bob'"));
        search(screen, "l");
        assertFalse(Screens.texts(results).contains("Call bob"));
        assertTrue(Screens.texts(results).contains("Buy milk"));
    }
}
