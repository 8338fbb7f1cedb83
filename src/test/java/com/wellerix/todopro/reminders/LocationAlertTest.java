package com.wellerix.todopro.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.remote.LocationAlertHandler;
import com.wellerix.todopro.signin.Screens;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.LocationAlertPicker;
import com.wellerix.todopro.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.stream.Collectors;

public class LocationAlertTest extends AppTest {

    @Test
    @Config(shadows = RebootTest.ProximityAlerts.class)
    public void arrivingAtThePlacePostsTheTaskLeavingItDoesNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TodoTask task = DueReminderTest.addTask("Buy stamps", System.currentTimeMillis() + DueReminderTest.DAY, 0);
        TaskEditActivity editor = DueReminderTest.editor(task);
        editor.findViewById(R.id.edit_task_location_alert).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(LocationAlertPicker.class.getName(), picker.getComponent().getClassName());
        shadowOf(editor).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra(LocationAlertPicker.KEY_LOCATION_ALERT, ">:48.856600,2.352200:Post office"));
        Screens.settle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getString(LocationAlertHandler.TODO_SCHEDULED_PROXIMITY_ALERTS, "").contains(task.task_id));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        app.sendBroadcast(proximity(task, false));
        Screens.settle();
        assertEquals(0, shadowOf(notifications).size());
        app.sendBroadcast(proximity(task, true));
        Screens.settle();
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Buy stamps", shown.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));
        assertEquals(task.task_id, shadowOf(shown.contentIntent).getSavedIntent().getStringExtra(Constants.EXTRA_TASK_ID));

        RebootTest.ProximityAlerts.registered.clear(); // two tasks scheduled in one pass each get their own alert
        TodoTask letters = new TodoTask(), parcel = new TodoTask();
        letters.name = "Post letters";
        letters.location_alert = ">:48.856600,2.352200:Post office";
        parcel.name = "Fetch the parcel";
        parcel.location_alert = ">:48.860600,2.337600:Depot";
        TodoTask.addTask(letters, false);
        TodoTask.addTask(parcel, false);
        LocationAlertHandler.scheduleLocationAlerts();
        assertEquals(Set.of(letters.task_id, parcel.task_id), RebootTest.ProximityAlerts.registered.stream()
                .map(p -> shadowOf(p).getSavedIntent().getStringExtra("com.wellerix.todopro.TODO_NOTIFIED_TASK_ID")).collect(Collectors.toSet()));
    }

    /** What the system sends when the device enters or leaves the alert's circle. */
    private static Intent proximity(TodoTask task, boolean entering) {
        return new Intent(RuntimeEnvironment.getApplication(), LocationAlertHandler.class)
                .putExtra("com.wellerix.todopro.TODO_NOTIFIED_TASK_ID", task.task_id)
                .putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering);
    }
}
