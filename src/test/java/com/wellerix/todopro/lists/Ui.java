package com.wellerix.todopro.lists;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.UiSteps;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import syncserver.SyncServer;

/** The user's side of the list jobs: the signed-in start, moving between screens with results, rows, the database. */
final class Ui extends UiSteps {

    private Ui() {
    }

    /** Creates an account on the server (as if made on another device); its session token. */
    static String account(SyncServer server, String email) throws Exception {
        return TestServer.createAccount(server, email, "secret12").getString("sessionToken");
    }

    /** Signs the account in and starts the program (Start.launch); the main screen. */
    static Activity launch(String email) throws Exception {
        assertTrue(TestServer.signIn(email, "secret12"));
        return launch();
    }

    /** A new account signed in, the program started; the main screen. */
    static Activity start(SyncServer server, String email) throws Exception {
        account(server, email);
        return launch(email);
    }

    /** Adds a list on the server for the account; its sync id. */
    static String list(SyncServer server, String token, String name, int sortOrder) throws Exception {
        return TestServer.call(server, "changeLists", "sessionToken", token, "addLists", "[{\"listName\":\"" + name
                + "\",\"tmpListId\":\"t\",\"sortOrder\":\"" + sortOrder + "\"}]")
                .getJSONObject("results").getJSONArray("added").getJSONObject(0).getString("listId");
    }

    /** Adds a task on the server in the given list (sync id, "0" for the Inbox), due in that many days (null: no date). */
    static void task(SyncServer server, String token, String name, String listId, Integer dueInDays, boolean completed) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        TestServer.call(server, "syncTasks", "sessionToken", token, "addTasks", "[{\"tmptaskid\":\"t\",\"name\":\"" + name
                + "\",\"listid\":\"" + listId + "\",\"parentid\":\"0\",\"tasktype\":0"
                + (dueInDays == null ? "" : ",\"duedate\":" + (now + dueInDays * 86400L))
                + (completed ? ",\"completiondate\":" + now : "") + "}]");
    }

    /** The row of the lists screen showing the given name. */
    static View row(Activity main, String name) {
        return row(main, name, 0);
    }

    /** The n-th row (from 0) of the lists screen showing the given name. */
    static View row(Activity main, String name, int n) {
        RecyclerView rv = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            for (int id : new int[] {R.id.list_name, R.id.add_text, R.id.header_name}) {
                TextView t = rv.getChildAt(i).findViewById(id);
                if (t != null && t.isShown() && name.equals(t.getText().toString().trim()) && n-- == 0) return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + texts(main.getWindow().getDecorView()));
    }

    /** Taps a tab of the bottom navigation. */
    static void tab(Activity main, int item) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        settle();
        shadowOf(main).getNextStartedActivity(); // the Lists tab may also start the onboarding
    }

    /** Pulls the view down with a finger, as for pull-to-refresh. */
    static void pull(View view) throws Exception {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, 610, 0));
        // Robolectric draws no frames, so the spinner's animation is ended by hand; its end starts the refresh.
        Field circle = view.getClass().getDeclaredField("mCircleView");
        circle.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle.get(view));
        settle();
    }

    /** Taps the given button of the dialog on top. */
    static void answer(int button) throws Exception {
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(button).performClick();
        else ((android.app.AlertDialog) d).getButton(button).performClick();
        settle();
    }
}
