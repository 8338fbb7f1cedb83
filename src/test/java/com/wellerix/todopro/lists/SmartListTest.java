package com.wellerix.todopro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartCategoryActivity;
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartEditActivity;
import com.wellerix.todopro.ui.lists.CompletedTaskActivity;
import com.wellerix.todopro.ui.lists.ExcludeListsActivity;
import com.wellerix.todopro.ui.lists.SelectListsActivity;
import com.wellerix.todopro.ui.search.FiltersActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class SmartListTest extends AppTest {
    private SyncServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static JSONObject filter(String name) throws Exception {
        return new JSONObject(Ui.rows("SELECT json_filter_string FROM smart_lists WHERE name = ?", name).get(0));
    }

    private static void addFilter(ListSmartEditActivity edit, int row) throws Exception {
        edit.findViewById(R.id.addFilter).performClick();
        FiltersActivity filters = Ui.open(edit, FiltersActivity.class);
        filters.findViewById(row).performClick();
        Ui.back(filters);
    }

    private static ListSmartEditActivity edit(Activity main, String name, int n) throws Exception {
        Ui.row(main, name, n).findViewById(R.id.edit_button).performClick();
        return Ui.open(main, ListSmartEditActivity.class);
    }

    /** The editor's include-completed picker: completed tasks only, of the given period row. */
    private static void completedOnly(ListSmartEditActivity edit, int period) throws Exception {
        edit.findViewById(R.id.completedContainer).performClick();
        CompletedTaskActivity completed = Ui.open(edit, CompletedTaskActivity.class);
        completed.findViewById(R.id.completed_only).performClick();
        completed.findViewById(period).performClick();
        shadowOf(completed).clickMenuItem(android.R.id.home);
        Ui.back(completed);
    }

    @Test
    public void smartListsFromASuggestionAndFromScratch() throws Exception {
        server = TestServer.start();
        String token = Ui.account(server, "ann@example.com");
        String work = Ui.list(server, token, "Work", 1);
        Activity main = Ui.launch("ann@example.com");
        Ui.tab(main, R.id.nav_lists);

        Ui.row(main, "Add a smart list").performClick();
        ListSmartCategoryActivity category = Ui.open(main, ListSmartCategoryActivity.class);
        ((View) Ui.text(category.getWindow().getDecorView(), "Today").getParent()).performClick();
        Ui.back(category);

        Ui.row(main, "Add a smart list").performClick();
        category = Ui.open(main, ListSmartCategoryActivity.class);
        category.findViewById(R.id.custom_list_button).performClick();
        ListSmartEditActivity edit = Ui.open(category, ListSmartEditActivity.class);
        ((EditText) edit.findViewById(R.id.nameField)).setText("Urgent");
        addFilter(edit, R.id.ll_starred);
        addFilter(edit, R.id.ll_priority);
        assertTrue(Ui.texts(edit.findViewById(R.id.filters)).containsAll(Arrays.asList("Starred", "Yes", "Priority", "none")));
        edit.findViewById(R.id.includeListsContainer).performClick();
        ExcludeListsActivity include = Ui.open(edit, ExcludeListsActivity.class);
        ((RecyclerView) include.findViewById(R.id.list)).getChildAt(1).performClick(); // Work
        shadowOf(include).clickMenuItem(android.R.id.home);
        Ui.back(include);
        edit.findViewById(R.id.saveTasksToContainer).performClick();
        SelectListsActivity target = Ui.open(edit, SelectListsActivity.class);
        RecyclerView targets = target.findViewById(R.id.recyclerView);
        targets.getChildAt(targets.getChildCount() - 1).performClick(); // Work
        Ui.back(target);
        List<String> shown = Ui.texts(edit.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("New Smart List", "All but 1 list", "Work")));
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.back(edit);
        Ui.back(category);

        assertEquals(Arrays.asList("Everything", "Focus", "Important", "Someday", "Today", "Urgent"),
                Ui.rows("SELECT name FROM smart_lists ORDER BY sort_order"));
        assertEquals("{\"dueDate\":{\"type\":\"is\",\"relation\":\"relative\",\"period\":\"day\",\"value\":0}}",
                filter("Today").getJSONArray("filterGroups").getString(0));
        JSONObject urgent = filter("Urgent");
        assertEquals("{\"starred\":true,\"priority\":[\"none\"]}", urgent.getJSONArray("filterGroups").getString(0));
        assertEquals("[\"" + work + "\"]", urgent.getJSONArray("excludeLists").toString());
        assertEquals(work, urgent.getString("defaultList"));
        assertTrue(Ui.texts(main.findViewById(R.id.recyclerView)).containsAll(Arrays.asList("Today", "Urgent")));
        assertTrue(TestServer.call(server, "getSmartLists", "sessionToken", token).toString().contains("Urgent"));

        // Work, the list new tasks are saved to, taken off the lists and picked again through the confirm dialog.
        edit = edit(main, "Urgent", 0);
        edit.findViewById(R.id.saveTasksToContainer).performClick();
        target = Ui.open(edit, SelectListsActivity.class);
        targets = target.findViewById(R.id.recyclerView);
        targets.getChildAt(targets.getChildCount() - 1).performClick(); // Work
        Ui.back(target);
        edit.findViewById(R.id.includeListsContainer).performClick();
        include = Ui.open(edit, ExcludeListsActivity.class);
        RecyclerView lists = include.findViewById(R.id.list);
        lists.getChildAt(1).performClick(); // Work off
        Ui.settle();
        lists.getChildAt(1).performClick(); // Work on
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        shadowOf(include).clickMenuItem(android.R.id.home);
        Ui.back(include);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.back(edit);
        assertEquals("[\"" + work + "\"]", filter("Urgent").getJSONArray("excludeLists").toString());
    }

    @Test
    public void editDuplicateAndRestoreSmartLists() throws Exception {
        server = TestServer.start();
        String token = Ui.account(server, "ann@example.com");
        TestServer.call(server, "syncTasks", "sessionToken", token, "addTasks", "[{\"tmptaskid\":\"t\",\"name\":\"Filed taxes\",\"listid\":\"0\","
                + "\"parentid\":\"0\",\"completiondate\":" + (System.currentTimeMillis() / 1000 - 2 * 86400) + "}]");
        Activity main = Ui.launch("ann@example.com");
        Ui.tab(main, R.id.nav_lists);

        ListSmartEditActivity edit = edit(main, "Important", 0);
        LinearLayout rows = edit.findViewById(R.id.filters);
        assertEquals(Arrays.asList("Starred", "Yes", "Delete"), Ui.texts(rows));
        rows.getChildAt(0).performClick(); // starred: yes -> no
        completedOnly(edit, R.id.completed_yesterday);
        assertTrue(Ui.texts(edit.getWindow().getDecorView()).contains("Completed only"));
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.back(edit);
        JSONObject important = filter("Important");
        assertEquals("{\"starred\":false}", important.getJSONArray("filterGroups").getString(0));
        assertEquals("{\"type\":\"completed\",\"period\":\"1day\"}", important.getJSONObject("completedTasks").toString());

        edit = edit(main, "Important", 0);
        edit.findViewById(R.id.duplicate).performClick();
        Ui.back(edit);
        assertEquals(important.toString(), filter("Important copy").toString());

        edit = edit(main, "Important", 1); // the copy keeps the icon, so it is shown as Important too
        ((LinearLayout) edit.findViewById(R.id.filters)).getChildAt(0).findViewWithTag("remove").performClick();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.back(edit);
        assertEquals("[]", filter("Important copy").getJSONArray("filterGroups").toString());

        edit = edit(main, "Everything", 0); // change Everything to completed tasks only, then restore it
        completedOnly(edit, R.id.completed_1week_ago);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.back(edit);
        assertEquals("completed", filter("Everything").getJSONObject("completedTasks").getString("type"));
        Ui.row(main, "Everything").findViewById(R.id.detail_top).performClick();
        Activity everything = Ui.open(main, com.wellerix.todopro.ui.tasks.TasksActivity.class);
        ((View) Ui.text(everything.getWindow().getDecorView(), "Show completed tasks").getParent()).performClick();
        Ui.settle();
        assertTrue(Ui.texts(everything.findViewById(R.id.tasks_list)).contains("Filed taxes"));
        everything.finish();
        Ui.back(everything);
        edit = edit(main, "Everything", 0);
        edit.findViewById(R.id.restore).performClick();
        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        if (!edit.isFinishing()) shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.back(edit);
        assertEquals("{\"type\":\"all\",\"period\":\"2weeks\"}", filter("Everything").getJSONObject("completedTasks").toString());
        assertEquals(Arrays.asList("Everything", "Focus", "Important", "Important copy", "Someday"),
                Ui.rows("SELECT name FROM smart_lists ORDER BY sort_order, name"));
    }

    @Test
    public void aSmartListFromAnotherDeviceShowsItsFiltersAndTakesTheCompletedChoice() throws Exception {
        server = TestServer.start();
        String token = Ui.account(server, "ann@example.com");
        TestServer.call(server, "changeSmartLists", "sessionToken", token, "addSmartLists", "[{\"listName\":\"Errands\",\"tmpListId\":\"e\","
                + "\"jsonFilter\":\"{\\\"filterGroups\\\":[{\\\"assignment\\\":[\\\"ME\\\"],\\\"starred\\\":true}]}\"}]");
        Activity main = Ui.launch("ann@example.com");
        Ui.tab(main, R.id.nav_lists);

        ListSmartEditActivity edit = edit(main, "Errands", 0); // one group of two filters, no completed-tasks setting
        List<String> rows = Ui.texts(edit.findViewById(R.id.filters));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Assigned to", "Starred")));
        completedOnly(edit, R.id.completed_yesterday);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Ui.back(edit);
        assertEquals("{\"type\":\"completed\",\"period\":\"1day\"}", filter("Errands").getJSONObject("completedTasks").toString());
    }
}
