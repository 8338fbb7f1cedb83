package com.wellerix.todopro.tasks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.local.helper.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import syncserver.SyncServer;

/** The user's side of the task jobs: the signed-in start, screens with results, touches, rows, the database. */
final class Ui {
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private static final Map<Activity, Object[]> callers = new HashMap<>();

    private Ui() {
    }

    /** Signs a new account in (its lists made on the server first), starts the program (Start.launch); the lists tab. */
    static Activity start(SyncServer server, String... lists) throws Exception {
        String token = TestServer.createAccount(server, "ann@example.com", "secret12").getString("sessionToken");
        for (String list : lists) {
            TestServer.call(server, "changeLists", "sessionToken", token, "addLists", "[{\"listName\":\"" + list + "\",\"tmpListId\":\"" + list + "\"}]");
        }
        assertTrue(TestServer.signIn("ann@example.com", "secret12"));
        java.lang.reflect.Method launch = com.wellerix.todopro.Start.class.getDeclaredMethod("launch");
        launch.setAccessible(true);
        Activity main = (Activity) launch.invoke(null);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_lists);
        settle();
        return main;
    }

    /** From the lists tab, the tasks screen of the named list. */
    static Activity list(Activity main, String name) throws Exception {
        View row = text(main, name);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        click(row.findViewById(R.id.detail_top));
        return open(main, com.wellerix.todopro.ui.tasks.TasksActivity.class);
    }

    private static Activity build(Intent intent) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controllers.put(c.get(), c);
        settle();
        return c.get();
    }

    /** The screen the given one started last (which must be of the given type), brought to the front. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertTrue("started " + intent, type.getName().equals(intent.getComponent().getClassName()));
        if (controllers.containsKey(from)) controllers.get(from).pause().stop();
        T next = (T) build(intent);
        callers.put(next, new Object[] {from, intent});
        return next;
    }

    /** Closes a screen that finished itself and hands its result back to the screen under it. */
    static Activity back(Activity done) throws Exception {
        settle();
        assertTrue(done + " still open", done.isFinishing());
        Object[] caller = callers.remove(done);
        Activity under = (Activity) caller[0];
        controllers.remove(done).pause().stop().destroy();
        if (controllers.containsKey(under)) controllers.get(under).restart();
        shadowOf(under).receiveResult((Intent) caller[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        if (controllers.containsKey(under)) controllers.get(under).resume();
        settle();
        return under;
    }

    /** Lets the main looper (with its clock) and the background threads run for a while. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static void click(View v) throws Exception {
        v.performClick();
        settle();
    }

    private static void touch(View v, int action, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 5, 5, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger tap on a task row (the rows read touches, not clicks). */
    static void tap(View row) throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(row, MotionEvent.ACTION_DOWN, down);
        touch(row, MotionEvent.ACTION_UP, down);
        settle();
    }

    /** A finger held on a task row past the long-press time. */
    static void hold(View row) throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(row, MotionEvent.ACTION_DOWN, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(row, MotionEvent.ACTION_UP, down);
        settle();
    }

    /** The task row (its swipe layout) showing the given name. */
    static View row(Activity a, String name) {
        View v = text(a, name);
        while (v != null && v.getId() != R.id.task && v.getId() != R.id.taskito) v = (View) v.getParent();
        assertNotNull("no row " + name + " in " + texts(a), v);
        return v;
    }

    static TextView text(Activity a, String text) {
        TextView t = text(a.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + texts(a), t);
        return t;
    }

    /** The shown view with the given text, or null. */
    static TextView text(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown, top to bottom. */
    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** A task stored as the sync would bring it (type 1 project, 7 checklist; due in days from now, null for none). */
    static com.wellerix.todopro.data.model.TodoTask task(String name, String list, Integer dueDays, int type, String parentId) {
        com.wellerix.todopro.data.model.TodoTask t = new com.wellerix.todopro.data.model.TodoTask();
        t.name = name;
        t.list_id = rows("select list_id from lists where name=?", list).get(0);
        t.task_type = type;
        t.parent_id = parentId;
        java.util.Date due = dueDays == null ? null : new java.util.Date(System.currentTimeMillis() + dueDays * 86400000L);
        if (type == 1 || type == 7) t.project_due_date = due; else t.due_date = due;
        com.wellerix.todopro.data.model.TodoTask.addTask(t, true);
        return t;
    }

    /** Each row a query gives, its columns joined with "|". */
    static List<String> rows(String sql, String... args) {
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
