package com.wellerix.todopro.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.timessquare.CalendarCellView;
import com.wellerix.todopro.ServedTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.util.APDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class TaskListTest extends ServedTest {
    /** The calendar's cell for the given day. */
    private static View cell(View view, Date day) throws Exception {
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth()) {
            java.lang.reflect.Method date = view.getTag().getClass().getMethod("getDate");
            date.setAccessible(true);
            if (APDate.comparateDates((Date) date.invoke(view.getTag()), day) == 0) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void groupsBySortOrderAndFiltersByCalendarDays() throws Exception {
        Activity main = Ui.start(server, "Work");
        Ui.task("Old bill", "Work", -2, 0, null);
        Ui.task("Buy milk", "Work", 0, 0, null);
        Ui.task("Call Bob", "Work", 1, 0, null);
        Ui.task("Some day", "Work", null, 0, null);
        TodoTask done = Ui.task("Done one", "Work", 0, 0, null);
        TodoTask.completeTaskNow(done);
        Activity tasks = Ui.list(main, "Work");
        List<String> shown = Ui.texts(tasks.findViewById(R.id.tasks_list));
        List<String> order = Arrays.asList("Overdue", "Old bill", "Today", "Buy milk", "Tomorrow", "Call Bob", "Someday", "Some day",
                "Completed", "Done one");
        int last = -1;
        for (String s : order) {
            assertTrue(s + " after the one before it in " + shown, shown.indexOf(s) > last);
            last = shown.indexOf(s);
        }

        shadowOf(tasks).clickMenuItem(R.id.action_filter);
        Ui.settle();
        View calendar = tasks.findViewById(R.id.calendar_exp);
        assertTrue(calendar.isShown());
        Ui.click(cell(calendar, new Date(System.currentTimeMillis() + 86400000L)));
        shown = Ui.texts(tasks.findViewById(R.id.tasks_list));
        assertTrue(shown.contains("Call Bob"));
        assertFalse(shown.contains("Buy milk") || shown.contains("Old bill"));
        TaskBulkTest.bulk(tasks, 1, R.id.important, "Call Bob"); // an action from the panel keeps the chosen day
        shown = Ui.texts(tasks.findViewById(R.id.tasks_list));
        assertTrue(shown.contains("Call Bob"));
        assertFalse(shown.contains("Buy milk") || shown.contains("Old bill"));
        Ui.click(tasks.findViewById(R.id.tv_clear));
        shown = Ui.texts(tasks.findViewById(R.id.tasks_list));
        assertTrue(shown.containsAll(Arrays.asList("Buy milk", "Old bill", "Call Bob")));
        assertEquals("", new com.wellerix.todopro.util.WellerixPref(tasks).getJSONFilter());
    }
}
