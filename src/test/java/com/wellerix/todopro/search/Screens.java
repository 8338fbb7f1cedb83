package com.wellerix.todopro.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.UiSteps;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import syncserver.SyncServer;

/** The user's side of the search and settings jobs: signed-in start, screens with results, texts, rows. */
public final class Screens extends UiSteps {

    private Screens() {
    }

    /** Creates an account on the server, lets setup add its data, signs in and starts the app (Start.launch); the main screen. */
    public static Activity start(SyncServer server, String email, Setup setup) throws Exception {
        JSONObject account = TestServer.createAccount(server, email, "secret12");
        if (setup != null) setup.run(account.getString("sessionToken"));
        assertTrue(TestServer.signIn(email, "secret12"));
        return launch();
    }

    public interface Setup {
        void run(String sessionToken) throws Exception;
    }

    /** Adds a list on the server; its id. */
    public static String list(SyncServer server, String token, String name) throws Exception {
        return TestServer.call(server, "changeLists", "sessionToken", token, "addLists",
                "[{\"listName\":\"" + name + "\",\"tmpListId\":\"x\"}]").getJSONObject("results").getJSONArray("added")
                .getJSONObject(0).getString("listId");
    }

    /** From the lists tab, the tasks screen of the named list. */
    public static Activity list(Activity main, String name) throws Exception {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(
                com.wellerix.todopro.R.id.bottom_navigation)).setSelectedItemId(com.wellerix.todopro.R.id.nav_lists);
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        row(main, com.wellerix.todopro.R.id.recyclerView, name).findViewById(com.wellerix.todopro.R.id.detail_top).performClick();
        settle();
        return open(main, com.wellerix.todopro.ui.tasks.TasksActivity.class);
    }

    /** A finger's tap (down, up) on the view. */
    public static void tap(View v) throws InterruptedException {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
    }

    /** The first text field in the view. */
    public static android.widget.EditText edit(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** The row of a list (a child of the RecyclerView with the given id) showing the given text. */
    public static View row(Activity screen, int listId, String text) {
        ViewGroup list = screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) if (text(list.getChildAt(i), text) != null) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The tasks a smart list shows, as its screen loads them (group name: task names). */
    public static List<String> shown(String smartListName) {
        String id = rows("SELECT list_id FROM smart_lists WHERE name = ?", smartListName).get(0);
        com.wellerix.todopro.data.model.SmartListModel model = new com.wellerix.todopro.data.model.SmartListModel(id, null);
        com.wellerix.todopro.data.model.SmartListModel.Companion.setFilterFromList(
                com.wellerix.todopro.data.model.TodoList.Companion.getSmartList(id));
        model.reloadData();
        List<String> shown = new ArrayList<>();
        for (com.wellerix.todopro.data.model.TodoTaskGroup g : model.getTaskGroups()) {
            if (g.items == null) continue;
            for (g.items.moveToFirst(); !g.items.isAfterLast(); g.items.moveToNext())
                shown.add(g.name + ": " + g.items.getString(g.items.getColumnIndexOrThrow("name")));
        }
        return shown;
    }
}
