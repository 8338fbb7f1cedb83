package com.wellerix.todopro.tasks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.UiSteps;

import java.time.Duration;
import java.util.List;

import syncserver.SyncServer;

/** The user's side of the task jobs: the signed-in start, screens with results, touches, rows, the database. */
final class Ui extends UiSteps {

    private Ui() {
    }

    /** Signs a new account in (its lists made on the server first), starts the program (Start.launch); the lists tab. */
    static Activity start(SyncServer server, String... lists) throws Exception {
        String token = TestServer.createAccount(server, "ann@example.com", "secret12").getString("sessionToken");
        for (String list : lists) {
            TestServer.call(server, "changeLists", "sessionToken", token, "addLists", "[{\"listName\":\"" + list + "\",\"tmpListId\":\"" + list + "\"}]");
        }
        assertTrue(TestServer.signIn("ann@example.com", "secret12"));
        Activity main = launch();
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

    /** The texts shown, top to bottom. */
    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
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
}
