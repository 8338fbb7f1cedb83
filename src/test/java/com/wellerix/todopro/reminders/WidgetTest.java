package com.wellerix.todopro.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.TodoWidget;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.signin.Screens;
import com.wellerix.todopro.ui.lists.MainActivity;
import com.wellerix.todopro.ui.tasks.TasksActivity;
import com.wellerix.todopro.util.Constants;
import com.wellerix.todopro.widget.TodoProWidget;
import com.wellerix.todopro.widget2.MyWidgetRemoteViewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import syncserver.SyncServer;

public class WidgetTest extends AppTest {
    private static final String INBOX = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.createAccount(server, "dee@example.com", "secret78");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void todoWidgetAsksForSignInThenListsTodaysTasksAndGatesExpiredSmartLists() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(TodoWidget.class, R.layout.todo_widget);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.rl_not_logged).getVisibility());
        widgets.getViewFor(id).findViewById(R.id.tv_sign_in).performClick();
        Screens.settle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertTrue(TestServer.signIn("dee@example.com", "secret78"));
        View widget = update(id);
        assertEquals(View.GONE, widget.findViewById(R.id.rl_not_logged).getVisibility());
        assertEquals("Inbox", text(widget, R.id.tv_lists));

        TodoTask today = DueReminderTest.addTask("Send invoice", System.currentTimeMillis(), 0);
        DueReminderTest.addTask("Book flights", System.currentTimeMillis() + 3 * DueReminderTest.DAY, 0);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(MyWidgetRemoteViewsService.class).create().get()
                .onGetViewFactory(new Intent(app, MyWidgetRemoteViewsService.class));
        rows.onDataSetChanged();
        assertEquals(List.of("Send invoice"), names(rows));

        widget.findViewById(R.id.iv_right).performClick(); // next list: Everything, open to an expired account
        widget = update(id);
        assertEquals(app.getString(R.string.everything), text(widget, R.id.tv_lists));
        assertEquals(View.GONE, widget.findViewById(R.id.rl_subscription).getVisibility());
        widget.findViewById(R.id.iv_right).performClick(); // the next smart list is closed to it
        widget = update(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_subscription).getVisibility());
        widget.findViewById(R.id.iv_left).performClick();
        widget = update(id);
        widget.findViewById(R.id.iv_left).performClick();
        widget = update(id);
        assertEquals("Inbox", text(widget, R.id.tv_lists));

        widget.findViewById(R.id.tv_newtask).performClick();
        Screens.settle();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(TasksActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(INBOX, add.getStringExtra(Constants.EXTRA_LIST_ID));
        assertTrue(add.getBooleanExtra("newTask", false));

        app.sendBroadcast(rowClick(today, 1)); // the task's name
        Screens.settle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(today.task_id, open.getStringExtra(Constants.EXTRA_TASK_ID));
        app.sendBroadcast(rowClick(today, 2)); // its check circle
        Screens.settle();
        assertTrue(TodoTask.todoTaskForTaskId(today.task_id).isComplete());
        rows.onDataSetChanged();
        assertEquals(List.of(), names(rows));
    }

    @Test
    public void todoProWidgetShowsAListsTasksMovesOnAddsCompletesAndOpens() throws Exception {
        assertTrue(TestServer.signIn("dee@example.com", "secret78"));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(TodoProWidget.class, R.layout.widget_layout);
        TodoTask dated = DueReminderTest.addTask("Pay the rent", System.currentTimeMillis() + DueReminderTest.HOUR, 0), undated = new TodoTask();
        undated.name = "Buy milk";
        undated.list_id = INBOX;
        TodoTask.addTask(undated, false);
        Screens.settle();
        ((android.view.ViewGroup) widgets.getViewFor(id).findViewById(R.id.widget_tasks_container)).getChildAt(0).findViewById(R.id.widget_checkbox_row).performClick();
        Screens.settle(); // the dated task's row comes first
        assertTrue(TodoTask.todoTaskForTaskId(dated.task_id).isComplete());
        assertFalse(TodoTask.todoTaskForTaskId(undated.task_id).isComplete());
        for (int i = 1; i <= 9; i++) DueReminderTest.addTask("Task " + i, System.currentTimeMillis() + i * DueReminderTest.HOUR, 0);
        Screens.settle(); // the tasks' change broadcast refreshes the widget
        View widget = widgets.getViewFor(id);
        assertEquals(8, ((android.view.ViewGroup) widget.findViewById(R.id.widget_tasks_container)).getChildCount());
        String first = text(widget, R.id.widget_list_name);

        widget.findViewById(R.id.widget_list_button).performClick();
        Screens.settle();
        assertTrue(!first.equals(text(widgets.getViewFor(id), R.id.widget_list_name)));

        View row = ((android.view.ViewGroup) widgets.getViewFor(id).findViewById(R.id.widget_tasks_container)).getChildAt(0);
        row.findViewById(R.id.widget_task_name).performClick();
        Screens.settle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        String taskId = open.getStringExtra(Constants.EXTRA_TASK_ID);
        assertNotNull(TodoTask.todoTaskForTaskId(taskId));
        row.findViewById(R.id.widget_checkbox_row).performClick();
        Screens.settle();
        assertTrue(TodoTask.todoTaskForTaskId(taskId).isComplete());

        widgets.getViewFor(id).findViewById(R.id.widget_add_button).performClick();
        Screens.settle();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(TasksActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("newTask", false));
    }

    /**
     * The widget redrawn by its provider's onUpdate (Robolectric does not apply the provider's
     * updates addressed to its ComponentName, which the list buttons send).
     */
    private View update(int id) throws Exception {
        Screens.settle();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
        Screens.settle();
        return widgets.getViewFor(id);
    }

    /** What the launcher sends for a tap on a row of TodoWidget's list: its template plus the row's fill-in. */
    private Intent rowClick(TodoTask task, int part) {
        return new Intent(app, TodoWidget.class).setAction("list_item")
                .putExtra(Constants.EXTRA_TASK_ID, task.task_id).putExtra("EDITTASK_WIDGET", part);
    }

    private List<String> names(RemoteViewsService.RemoteViewsFactory rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            RemoteViews row = rows.getViewAt(i);
            names.add(text(row.apply(app, null), R.id.widgetItemTaskNameLabel));
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
