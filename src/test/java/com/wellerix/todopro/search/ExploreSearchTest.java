package com.wellerix.todopro.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class ExploreSearchTest extends com.wellerix.todopro.AppTest {
    static void p(Object o) { System.out.println("## " + o); }
    static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static View findEdit(View v) {
        if (v instanceof android.widget.EditText) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View r = findEdit(((android.view.ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }
    static String addList(SyncServer server, String tok, String name) throws Exception {
        return TestServer.call(server, "changeLists", "sessionToken", tok, "addLists", "[{\"listName\":\"" + name + "\",\"tmpListId\":\"x\"}]")
                .getJSONObject("results").getJSONArray("added").getJSONObject(0).getString("listId");
    }
    @Test
    public void hidden() throws Exception {
        SyncServer server = TestServer.start();
        Activity main = Screens.start(server, "ann@example.com", tok -> {
            String home = addList(server, tok, "Home"), work = addList(server, tok, "Work"), misc = addList(server, tok, "Misc");
            TestServer.call(server, "syncTasks", "sessionToken", tok, "addTasks",
                    "[{\"tmptaskid\":\"a\",\"name\":\"Buy milk\",\"listid\":\"" + misc + "\"},"
                    + "{\"tmptaskid\":\"b\",\"name\":\"Home milk\",\"listid\":\"" + home + "\"}]");
        });
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        Screens.settle();
        p(Screens.texts(main.getWindow().getDecorView()));
        main.findViewById(R.id.active_list_settings).performClick();
        Screens.settle();
        Activity al = Screens.open(main, com.wellerix.todopro.ui.search.ActiveList.class);
        p(Screens.texts(al.getWindow().getDecorView()));
        Screens.row(al, R.id.select_list, "Home").performClick();
        Screens.settle();
        p("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        Screens.row(al, R.id.select_list, "Work").performClick();
        Screens.settle();
        p(Screens.rows("SELECT * FROM lists"));
        al.onBackPressed();
        Screens.back(al);
        p(Screens.texts(main.findViewById(R.id.tv_active_list)));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_search);
        Screens.settle();
        SearchView sv = main.findViewById(R.id.searchView);
        sv.setQuery("milk", false);
        Screens.settle();
        p(Screens.texts(main.findViewById(R.id.rvList)));
        server.stop();
    }
    @Test
    public void explore() throws Exception {
        SyncServer server = TestServer.start();
        Activity main = Screens.start(server, "ann@example.com", tok -> {
            String list = TestServer.call(server, "changeLists", "sessionToken", tok, "addLists", "[{\"listName\":\"Home\",\"tmpListId\":\"x\"}]")
                    .getJSONObject("results").getJSONArray("added").getJSONObject(0).getString("listId");
            org.json.JSONObject r = TestServer.call(server, "syncTasks", "sessionToken", tok, "addTasks",
                    "[{\"tmptaskid\":\"a\",\"name\":\"Buy milk\",\"listid\":\"" + list + "\",\"tags\":\"shop\"},"
                    + "{\"tmptaskid\":\"b\",\"name\":\"Call bob\",\"listid\":\"" + list + "\"},"
                    + "{\"tmptaskid\":\"c\",\"name\":\"Packing list\",\"listid\":\"" + list + "\",\"tasktype\":7}]");
            String check = r.getJSONObject("results").getJSONArray("added").getJSONObject(2).getString("taskid");
            p(TestServer.call(server, "syncTaskitos", "sessionToken", tok, "addTaskitos",
                    "[{\"tmptaskitoid\":\"i\",\"name\":\"milk powder\",\"parentid\":\"" + check + "\"}]"));
        });
        p(Screens.rows("SELECT task_id, name, list_id, type, sync_id, tags, deleted FROM tasks"));
        p(Screens.rows("SELECT * FROM tags"));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_search);
        Screens.settle();
        Intent started = shadowOf(main).getNextStartedActivity();
        p("started " + started);
        SearchView sv = main.findViewById(R.id.searchView);
        sv.setQuery("milk", false);
        Screens.settle();
        RecyclerView rv = main.findViewById(R.id.rvList);
        p(Screens.texts(rv));
        sv.setQuery("", false);
        Screens.settle();
        p(Screens.texts(rv));
        sv.setQuery("l", false);
        Screens.settle();
        p(Screens.texts(rv));
        sv.setQuery("sh", false);
        Screens.settle();
        p(Screens.texts(rv));
        sv.setQuery("milk", false);
        Screens.settle();
        View row = rv.getChildAt(1);
        p("row1 " + Screens.texts(row));
        tap(row.findViewById(R.id.swipe));
        Screens.settle();
        p("fragment tap -> " + shadowOf(main).getNextStartedActivity());
        row.findViewById(R.id.edit_button).performClick();
        Screens.settle();
        p("fragment edit -> " + shadowOf(main).getNextStartedActivity());
        View ito = rv.getChildAt(3);
        p("row3 " + Screens.texts(ito));
        ito.findViewById(R.id.taskito_title).performClick();
        Screens.settle();
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        p("dialog " + d);
        android.widget.EditText in = (android.widget.EditText) findEdit(d.getWindow().getDecorView());
        in.setText("oat milk");
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        p(Screens.texts(rv));
        p(Screens.rows("SELECT name, dirty FROM taskitos"));
        rv.getChildAt(1).findViewById(R.id.task_completion_checkbox).performClick();
        Thread.sleep(1500); Screens.settle();
        p(Screens.texts(rv));
        p(Screens.rows("SELECT name, completion_date, dirty FROM tasks"));
        sv.setQuery("bob", false);
        Screens.settle();
        p(Screens.texts(rv));
        rv.getChildAt(1).findViewById(R.id.delete_button).performClick();
        Thread.sleep(400); Screens.settle();
        p(Screens.texts(rv));
        p(Screens.rows("SELECT name, deleted FROM tasks"));
        sv.setQuery("sh", false);
        Screens.settle();
        rv.getChildAt(1).performClick();
        Screens.settle();
        p("tag -> " + shadowOf(main).getNextStartedActivity());
        shadowOf(main).clickMenuItem(R.id.action_search);
        Screens.settle();
        SearchActivity sa = Screens.open(main, SearchActivity.class);
        SearchView sv2 = sa.findViewById(R.id.searchView);
        sv2.setQuery("milk", false);
        Screens.settle();
        RecyclerView rv2 = sa.findViewById(R.id.recyclerview);
        p(Screens.texts(rv2));
        tap(rv2.getChildAt(1).findViewById(R.id.swipe));
        Screens.settle();
        p("activity tap -> " + shadowOf(sa).getNextStartedActivity());
        server.stop();
    }
}
