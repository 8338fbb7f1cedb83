package com.wellerix.todopro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.wellerix.todopro.ServedTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartCategoryActivity;
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartEditActivity;
import com.wellerix.todopro.ui.search.DateFilterTypeActivity;
import com.wellerix.todopro.ui.search.DateMatchActivity;
import com.wellerix.todopro.ui.search.FiltersActivity;
import com.wellerix.todopro.ui.search.TagsFilterActivity;
import com.wellerix.todopro.ui.search.TaskNameFilterActivity;
import com.wellerix.todopro.ui.search.TypeFilterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class FilterTest extends ServedTest {
    private static final long NOW = System.currentTimeMillis() / 1000, DAY = 86400;
    /** Signed in (paid up) with smart lists K0, K1, ... of the given filters and the given tasks (JSON members) in list Home. */
    private Activity start(String[][] filters, String... tasks) throws Exception {
        return Screens.start(server, "ann@example.com", token -> {
            com.wellerix.todopro.TestServer.paidUntil(server, "ann@example.com", NOW + 30 * DAY);
            String home = Screens.list(server, token, "Home");
            org.json.JSONArray smart = new org.json.JSONArray();
            for (int i = 0; i < filters.length; i++) {
                smart.put(new org.json.JSONObject().put("listName", "K" + i).put("tmpListId", "s" + i).put("jsonFilter",
                        "{\"completedTasks\":{\"type\":\"all\",\"period\":\"all\"},\"filterGroups\":[" + filters[i][0] + "]}"));
            }
            TestServer.call(server, "changeSmartLists", "sessionToken", token, "addSmartLists", smart.toString());
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < tasks.length; i++) {
                all.append(i == 0 ? "[" : ",").append("{\"tmptaskid\":\"t").append(i).append("\",\"listid\":\"").append(home)
                        .append("\",").append(tasks[i]).append('}');
            }
            TestServer.call(server, "syncTasks", "sessionToken", token, "addTasks", all + "]");
        });
    }

    /** The editor's filters screen, its row tapped; the picker it opens, if any. */
    private static <T extends Activity> T pick(ListSmartEditActivity edit, int row, Class<T> picker) throws Exception {
        edit.findViewById(R.id.addFilter).performClick();
        Screens.settle();
        FiltersActivity filters = Screens.open(edit, FiltersActivity.class);
        filters.findViewById(row).performClick();
        Screens.settle();
        return picker == null ? null : Screens.open(filters, picker);
    }

    @Test
    public void smartListEditorBuildsFiltersAndTheListShowsMatchingTasks() throws Exception {
        Activity main = start(new String[0][], "\"name\":\"Buy milk\",\"tags\":\"shop\",\"duedate\":" + (NOW - 2 * DAY),
                "\"name\":\"Milk cow\",\"tags\":\"farm\",\"duedate\":" + (NOW - 2 * DAY),
                "\"name\":\"Milk list\",\"tags\":\"shop\",\"tasktype\":7,\"duedate\":" + (NOW - 2 * DAY),
                "\"name\":\"Late milk\",\"tags\":\"shop\",\"duedate\":" + (NOW + 3 * DAY),
                "\"name\":\"Buy bread\",\"tags\":\"shop\",\"duedate\":" + (NOW - 2 * DAY));
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.nav_lists);
        Screens.settle();
        Screens.row(main, R.id.recyclerView, "Add a smart list").performClick();
        Screens.settle();
        Activity category = Screens.open(main, ListSmartCategoryActivity.class);
        category.findViewById(R.id.custom_list_button).performClick();
        Screens.settle();
        ListSmartEditActivity edit = Screens.open(category, ListSmartEditActivity.class);
        ((EditText) edit.findViewById(R.id.nameField)).setText("Milk to buy");

        TaskNameFilterActivity name = pick(edit, R.id.ll_taskname, TaskNameFilterActivity.class);
        ((EditText) name.findViewById(R.id.et_search1)).setText("milk");
        name.findViewById(R.id.fab).performClick();
        Screens.back(Screens.back(name));
        TagsFilterActivity tags = pick(edit, R.id.ll_tags, TagsFilterActivity.class);
        ((android.view.View) Screens.text(tags.getWindow().getDecorView(), "shop").getParent()).performClick();
        tags.findViewById(R.id.float_done).performClick();
        Screens.back(Screens.back(tags));
        TypeFilterActivity type = pick(edit, R.id.ll_tasktype, TypeFilterActivity.class);
        type.findViewById(R.id.normal_type).performClick();
        type.findViewById(R.id.fab).performClick();
        Screens.back(Screens.back(type));
        DateFilterTypeActivity due = pick(edit, R.id.ll_duedate, DateFilterTypeActivity.class);
        due.findViewById(R.id.beforeDate).performClick();
        Screens.settle();
        DateMatchActivity date = Screens.open(due, DateMatchActivity.class);
        date.findViewById(R.id.saveButton).performClick();
        Screens.back(Screens.back(Screens.back(date)));
        List<String> rows = Screens.texts(edit.findViewById(R.id.filters));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Name contains", "\"milk\"", "Tags", "shop", "Task Type", "Normal", "Due Date")));

        shadowOf(edit).clickMenuItem(R.id.action_save);
        Screens.back(Screens.back(edit));
        assertEquals(Arrays.asList("Overdue: Buy milk"), Screens.shown("Milk to buy"));
        List<String> seen = Screens.texts(Screens.list(main, "Milk to buy").findViewById(R.id.tasks_list));
        seen.retainAll(Arrays.asList("Buy milk", "Milk cow", "Milk list", "Late milk", "Buy bread"));
        assertEquals(Arrays.asList("Buy milk"), seen);
    }

    @Test
    public void builtInListsShowTheirTasks() throws Exception {
        Activity main = Screens.start(server, "ann@example.com", token -> {
            com.wellerix.todopro.TestServer.paidUntil(server, "ann@example.com", NOW + 30 * DAY);
            String home = Screens.list(server, token, "Home");
            TestServer.call(server, "syncTasks", "sessionToken", token, "addTasks",
                    "[{\"tmptaskid\":\"a\",\"name\":\"Loose end\"},"
                    + "{\"tmptaskid\":\"b\",\"name\":\"Call bob\",\"listid\":\"" + home + "\",\"starred\":1},"
                    + "{\"tmptaskid\":\"c\",\"name\":\"Pay rent\",\"listid\":\"" + home + "\",\"duedate\":" + (NOW + DAY) + "},"
                    + "{\"tmptaskid\":\"d\",\"name\":\"Paint shed\",\"listid\":\"" + home + "\",\"duedate\":" + (NOW + 9 * DAY) + "}]");
        });
        String[][] lists = {{"Everything", "Loose end", "Call bob", "Pay rent", "Paint shed"}, {"Focus", "Pay rent"},
                {"Inbox", "Loose end"}, {"Important", "Call bob"}};
        for (String[] list : lists) {
            Activity screen = Screens.list(main, list[0]);
            List<String> seen = new ArrayList<>(Screens.texts(screen.findViewById(R.id.tasks_list)));
            seen.retainAll(Arrays.asList(lists[0]));
            List<String> expected = new ArrayList<>(Arrays.asList(list).subList(1, list.length));
            java.util.Collections.sort(seen);
            java.util.Collections.sort(expected);
            assertEquals(list[0], expected, seen);
            screen.finish();
            Screens.back(screen);
        }
    }

    @Test
    public void eachFilterKindTakesTheTasksThatMatch() throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date((NOW - DAY) * 1000));
        String[][] kinds = {
                {"{\"name\":{\"comparator\":\"and\",\"searchTerms\":[{\"contains\":false,\"text\":\"milk\"}]}}", "Buy milk"},
                {"{\"note\":{\"comparator\":\"or\",\"searchTerms\":[{\"contains\":false,\"text\":\"fresh\"}]}}", "Buy milk"},
                {"{\"tags\":{\"comparator\":\"or\",\"tags\":[\"shop\"]}}", "Buy milk"},
                {"{\"taskType\":[\"checklist\"]}", "Packing"},
                {"{\"dueDate\":{\"type\":\"before\",\"relation\":\"exact\",\"date\":\"" + day + "\"}}", "Buy milk", "Packing"}, // started counts as due
                {"{\"dueDate\":{\"type\":\"after\",\"relation\":\"relative\",\"period\":\"day\",\"value\":3}}", "Packing"},
                {"{\"startDate\":{\"type\":\"before\",\"relation\":\"exact\",\"date\":\"" + day + "\"}}", "Packing"},
                {"{\"completedDate\":{\"type\":\"before\",\"relation\":\"exact\",\"date\":\"" + day + "\"}}", "Old chore"},
                {"{\"priority\":[\"high\"]}", "Buy milk"},
                {"{\"starred\":true}", "Packing"},
                {"{\"assignment\":[\"4BD35E04-8885-4546-8AC3-A42CCDCCEALL\"]}", "Buy milk"},
                {"{\"hasLocation\":1}", "Packing"}};
        start(kinds, "\"name\":\"Buy milk\",\"note\":\"fresh\",\"tags\":\"shop\",\"priority\":1,\"assigneduserid\":\"u1\",\"duedate\":" + (NOW - 3 * DAY),
                "\"name\":\"Packing\",\"tasktype\":7,\"starred\":1,\"locationalert\":\"home\",\"startdate\":" + (NOW - 3 * DAY)
                        + ",\"duedate\":" + (NOW + 9 * DAY),
                "\"name\":\"Old chore\",\"completiondate\":" + (NOW - 3 * DAY) + ",\"duedate\":" + (NOW + DAY),
                "\"name\":\"New chore\",\"completiondate\":" + NOW);
        List<String> failures = new ArrayList<>();
        for (int i = 0; i < kinds.length; i++) {
            java.util.TreeSet<String> names = new java.util.TreeSet<>(); // a completed task is in two completed groups
            for (String shown : Screens.shown("K" + i)) names.add(shown.substring(shown.indexOf(": ") + 2));
            if (!new ArrayList<>(names).equals(Arrays.asList(kinds[i]).subList(1, kinds[i].length))) failures.add(kinds[i][0] + " shows " + Screens.shown("K" + i));
        }
        assertEquals(new ArrayList<String>(), failures);
    }
}
