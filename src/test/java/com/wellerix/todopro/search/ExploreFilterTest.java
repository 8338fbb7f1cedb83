package com.wellerix.todopro.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartCategoryActivity;
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartEditActivity;
import com.wellerix.todopro.ui.search.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class ExploreFilterTest extends com.wellerix.todopro.AppTest {
    static void p(Object o) { System.out.println("## " + o); }

    static FiltersActivity addFilter(ListSmartEditActivity edit) throws Exception {
        edit.findViewById(R.id.addFilter).performClick();
        Screens.settle();
        return Screens.open(edit, FiltersActivity.class);
    }
    @Test
    public void pickers() throws Exception {
        SyncServer server = TestServer.start();
        long now = System.currentTimeMillis() / 1000;
        Activity main = Screens.start(server, "ann@example.com", tok -> {
            String home = ExploreSearchTest.addList(server, tok, "Home");
            TestServer.call(server, "syncTasks", "sessionToken", tok, "addTasks",
                    "[{\"tmptaskid\":\"a\",\"name\":\"Buy milk\",\"listid\":\"" + home + "\",\"tags\":\"shop\",\"priority\":1,\"starred\":1},"
                    + "{\"tmptaskid\":\"b\",\"name\":\"Milk cow\",\"listid\":\"" + home + "\",\"tags\":\"farm\"},"
                    + "{\"tmptaskid\":\"c\",\"name\":\"Milk list\",\"listid\":\"" + home + "\",\"tags\":\"shop\",\"tasktype\":7}]");
        });
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_lists);
        Screens.settle();
        shadowOf(main).getNextStartedActivity();
        Screens.row(main, R.id.recyclerView, "Add a smart list").performClick();
        Screens.settle();
        Activity cat = Screens.open(main, ListSmartCategoryActivity.class);
        cat.findViewById(R.id.custom_list_button).performClick();
        Screens.settle();
        ListSmartEditActivity edit = Screens.open(cat, ListSmartEditActivity.class);
        ((EditText) edit.findViewById(R.id.nameField)).setText("Picked");
        FiltersActivity f = addFilter(edit);
        f.findViewById(R.id.ll_taskname).performClick(); Screens.settle();
        TaskNameFilterActivity tn = Screens.open(f, TaskNameFilterActivity.class);
        ((EditText) tn.findViewById(R.id.et_search1)).setText("milk");
        tn.findViewById(R.id.fab).performClick();
        Screens.back(tn); Screens.back(f);
        f = addFilter(edit);
        f.findViewById(R.id.ll_tags).performClick(); Screens.settle();
        TagsFilterActivity tg = Screens.open(f, TagsFilterActivity.class);
        p(Screens.texts(tg.getWindow().getDecorView()));
        ((View) Screens.find(tg.getWindow().getDecorView(), "shop").getParent()).performClick();
        tg.findViewById(R.id.float_done).performClick();
        Screens.back(tg); Screens.back(f);
        f = addFilter(edit);
        f.findViewById(R.id.ll_tasktype).performClick(); Screens.settle();
        TypeFilterActivity ty = Screens.open(f, TypeFilterActivity.class);
        ty.findViewById(R.id.normal_type).performClick();
        ty.findViewById(R.id.fab).performClick();
        Screens.back(ty); Screens.back(f);
        f = addFilter(edit);
        f.findViewById(R.id.ll_starred).performClick();
        Screens.back(f);
        f = addFilter(edit);
        f.findViewById(R.id.ll_priority).performClick();
        Screens.back(f);
        p(Screens.texts(edit.findViewById(R.id.filters)));
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Screens.settle();
        Screens.back(edit);
        p(Screens.shown("Picked"));
        server.stop();
    }
    @Test
    public void explore() throws Exception {
        SyncServer server = TestServer.start();
        long now = System.currentTimeMillis() / 1000;
        Activity main = Screens.start(server, "ann@example.com", tok -> {
            String home = ExploreSearchTest.addList(server, tok, "Home");
            TestServer.call(server, "syncTasks", "sessionToken", tok, "addTasks",
                    "[{\"tmptaskid\":\"a\",\"name\":\"Old task\",\"listid\":\"" + home + "\",\"duedate\":" + (now - 3 * 86400) + "},"
                    + "{\"tmptaskid\":\"b\",\"name\":\"Future task\",\"listid\":\"" + home + "\",\"duedate\":" + (now + 3 * 86400) + "},"
                    + "{\"tmptaskid\":\"c\",\"name\":\"No date\",\"listid\":\"" + home + "\"}]");
        });
        p(Screens.rows("SELECT name, due_date, start_date, type FROM tasks"));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_lists);
        Screens.settle();
        shadowOf(main).getNextStartedActivity();
        p(Screens.texts(main.findViewById(R.id.recyclerView)));
        Screens.row(main, R.id.recyclerView, "Add a smart list").performClick();
        Screens.settle();
        Activity cat = Screens.open(main, ListSmartCategoryActivity.class);
        cat.findViewById(R.id.custom_list_button).performClick();
        Screens.settle();
        ListSmartEditActivity edit = Screens.open(cat, ListSmartEditActivity.class);
        ((EditText) edit.findViewById(R.id.nameField)).setText("Overdue mine");
        edit.findViewById(R.id.addFilter).performClick();
        Screens.settle();
        FiltersActivity f = Screens.open(edit, FiltersActivity.class);
        f.findViewById(R.id.ll_duedate).performClick();
        Screens.settle();
        DateFilterTypeActivity dt = Screens.open(f, DateFilterTypeActivity.class);
        dt.findViewById(R.id.beforeDate).performClick();
        Screens.settle();
        DateMatchActivity dm = Screens.open(dt, DateMatchActivity.class);
        p(Screens.texts(dm.getWindow().getDecorView()));
        dm.findViewById(R.id.saveButton).performClick();
        Screens.back(dm);
        Screens.back(dt);
        Screens.back(f);
        p(Screens.texts(edit.findViewById(R.id.filters)));
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Screens.settle();
        Screens.back(edit);
        p(Screens.rows("SELECT name, json_filter_string FROM smart_lists"));
        p(Screens.texts(main.findViewById(R.id.recyclerView)));
        p(Screens.shown("Overdue mine"));
        p(Screens.shown("Everything"));
        p(Screens.shown("Focus"));
        server.stop();
    }
}
