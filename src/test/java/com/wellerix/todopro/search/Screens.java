package com.wellerix.todopro.search;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import syncserver.SyncServer;

/** The user's side of the search and settings jobs: signed-in start, screens with results, texts, rows. */
public final class Screens {
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private static final Map<Activity, Object[]> callers = new HashMap<>();

    private Screens() {
    }

    /** Creates an account on the server, lets setup add its data, signs in and starts the app (Start.launch); the main screen. */
    public static Activity start(SyncServer server, String email, Setup setup) throws Exception {
        JSONObject account = TestServer.createAccount(server, email, "secret12");
        if (setup != null) setup.run(account.getString("sessionToken"));
        assertTrue(TestServer.signIn(email, "secret12"));
        java.lang.reflect.Method launch = com.wellerix.todopro.Start.class.getDeclaredMethod("launch");
        launch.setAccessible(true);
        Activity main = (Activity) launch.invoke(null);
        settle();
        return main;
    }

    public interface Setup {
        void run(String sessionToken) throws Exception;
    }

    static Activity build(Intent intent) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controllers.put(c.get(), c);
        settle();
        return c.get();
    }

    /** The screen the given one started last (of the given type), brought to the front. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertTrue("started " + intent, type.getName().equals(intent.getComponent().getClassName()));
        if (controllers.containsKey(from)) controllers.get(from).pause();
        T next = (T) build(intent);
        callers.put(next, new Object[] {from, intent});
        return next;
    }

    /** Closes a screen that finished itself and hands its result back to the screen under it. */
    public static Activity back(Activity done) throws Exception {
        settle();
        assertTrue(done + " still open", done.isFinishing());
        Object[] caller = callers.remove(done);
        Activity under = (Activity) caller[0];
        controllers.remove(done).pause().stop().destroy();
        shadowOf(under).receiveResult((Intent) caller[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        if (controllers.containsKey(under)) controllers.get(under).resume();
        settle();
        return under;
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

    /** Lets the main looper and the background threads run for a while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view whose text is the given one. */
    public static View find(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The row of a list (a child of the RecyclerView with the given id) showing the given text. */
    public static View row(Activity screen, int listId, String text) {
        ViewGroup list = screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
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

    /** The texts shown, top to bottom. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Each row a query gives, its columns joined with "|". */
    public static List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) b.append(i == 0 ? "" : "|").append(c.getString(i));
                rows.add(b.toString());
            }
        }
        return rows;
    }
}
