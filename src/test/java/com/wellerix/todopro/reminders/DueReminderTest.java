package com.wellerix.todopro.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.TodoWidget;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.remote.NotificationHandler;
import com.wellerix.todopro.signin.Screens;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.ReminderOffsetDialogActivity;
import com.wellerix.todopro.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import syncserver.SyncServer;

public class DueReminderTest extends AppTest {
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    @Test
    public void reminderRingsNamesTheTaskOpensItAndEndsWhenTheTaskIsDone() throws Exception {
        SyncServer server = TestServer.start(); // signed in, so that the tap gets past the sign-in wall
        TestServer.createAccount(server, "dee@example.com", "secret78");
        assertTrue(TestServer.signIn("dee@example.com", "secret78"));
        long due = (System.currentTimeMillis() / 60000 + 120) * 60000;
        TodoTask task = addTask("Call the bank", due, 0);
        TaskEditActivity editor = editor(task);
        addReminder(editor, 2); // 15 minutes before
        Calendar moved = Calendar.getInstance(); // the due time an hour earlier, on the same day
        moved.setTimeInMillis(due - HOUR);
        int hour = moved.get(Calendar.HOUR_OF_DAY);
        moved.setTimeInMillis(due);
        moved.set(Calendar.HOUR_OF_DAY, hour);
        editor.findViewById(R.id.edit_task_due_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, moved.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor.finish();
        Screens.settle();

        ShadowAlarmManager alarms = alarms();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(moved.getTimeInMillis() - 15 * 60000, alarm.getTriggerAtMs());
        assertEquals(NotificationHandler.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(alarm);
        Screens.settle();
        Notification shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Call the bank", shown.extras.getString(Notification.EXTRA_TITLE));

        Activity main = Screens.build(shadowOf(shown.contentIntent).getSavedIntent()); // the tap
        TaskEditActivity opened = Screens.open(main, TaskEditActivity.class);
        assertEquals(task.task_id, opened.getIntent().getStringExtra(Constants.EXTRA_TASK_ID));
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        opened.findViewById(R.id.edit_task_complete).performClick();
        Screens.settle();
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue("the home-screen widget is told", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> i.getComponent() != null && TodoWidget.class.getName().equals(i.getComponent().getClassName())));

        TodoTask rent = addTask("Pay the rent", due, 0), water = addTask("Pay the water bill", due, 0); // reminded at the same second
        addReminder(editor(rent), 2);
        addReminder(editor(water), 2);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Screens.settle();
        assertEquals(List.of("Pay the rent", "Pay the water bill"), shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().stream().map(n -> n.extras.getString(Notification.EXTRA_TITLE)).filter(t -> t.startsWith("Pay")).sorted().collect(Collectors.toList()));
        server.stop();
    }

    @Test
    public void repeatingTasksReminderMovesOnAndDeletingTheTaskEndsIt() throws Exception {
        long due = (System.currentTimeMillis() / 60000 + 180) * 60000;
        TodoTask task = addTask("Water the plants", due, TodoTask.TASK_RECURRENCE_DAILY);
        TaskEditActivity editor = editor(task);
        addReminder(editor, 4); // 1 hour before
        editor.findViewById(R.id.edit_task_complete).performClick();
        Screens.settle();
        assertEquals(due + DAY - HOUR, alarms().peekNextScheduledAlarm().getTriggerAtMs());

        editor.findViewById(R.id.edit_task_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertNull(alarms().peekNextScheduledAlarm());
    }

    static TodoTask addTask(String name, long due, int recurrence) throws Exception {
        TodoTask task = new TodoTask();
        task.name = name;
        task.list_id = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";
        task.due_date = new Date(due);
        task.setHasDueTime(true);
        task.recurrence = recurrence;
        TodoTask.addTask(task, false);
        Screens.settle();
        return task;
    }

    static TaskEditActivity editor(TodoTask task) throws Exception {
        return (TaskEditActivity) Screens.build(new Intent(RuntimeEnvironment.getApplication(), TaskEditActivity.class)
                .putExtra(Constants.EXTRA_TASK_ID, task.task_id));
    }

    /** The reminder row of the task editor and the choice made in its list. */
    static void addReminder(TaskEditActivity editor, int choice) throws Exception {
        editor.findViewById(R.id.edit_task_alerts).performClick();
        ReminderOffsetDialogActivity dialog = Screens.open(editor, ReminderOffsetDialogActivity.class);
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(choice);
        Screens.back(dialog);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }
}
