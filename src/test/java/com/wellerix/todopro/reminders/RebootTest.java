package com.wellerix.todopro.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.location.LocationManager;
import android.content.Intent;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.data.model.Notification;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.remote.LocationAlertHandler;
import com.wellerix.todopro.data.remote.NotificationHandler;
import com.wellerix.todopro.onboarding.AlarmNotificationReceiver;
import com.wellerix.todopro.onboarding.PlanningAlertService;
import com.wellerix.todopro.signin.Screens;
import com.wellerix.todopro.util.WellerixPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RebootTest extends AppTest {

    /** The device's proximity alerts (Robolectric keeps none): those that are registered. */
    @Implements(LocationManager.class)
    public static class ProximityAlerts extends ShadowLocationManager {
        static final List<PendingIntent> registered = new ArrayList<>();

        @Implementation
        protected void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
            registered.add(intent);
        }
    }

    @Test
    @Config(shadows = ProximityAlerts.class)
    public void afterABootTheRemindersAndThePlanningAlertAreArmedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        TodoTask stamps = new TodoTask();
        stamps.name = "Buy stamps";
        stamps.location_alert = ">:48.856600,2.352200:Post office";
        TodoTask.addTask(stamps, false);
        LocationAlertHandler.scheduleLocationAlerts();
        assertEquals(1, ProximityAlerts.registered.size());
        ProximityAlerts.registered.clear(); // a boot forgets them
        long due = (System.currentTimeMillis() / 60000 + 90) * 60000;
        TodoTask task = DueReminderTest.addTask("Pay the rent", due, 0);
        Notification reminder = new Notification();
        reminder.setTrigger_offset(1800);
        reminder.setDirty(true);
        ArrayList<Notification> reminders = new ArrayList<>();
        reminders.add(reminder);
        Notification.Companion.saveNotificationsForTask(task, reminders, false);
        WellerixPref pref = new WellerixPref(app);
        pref.setProdPlanAlert(true);
        pref.setOePlanAlarmTime("7:05 PM");

        ShadowAlarmManager alarms = DueReminderTest.alarms();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) app.getSystemService(AlarmManager.class).cancel(a.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.settle();
        assertTrue("the next background run syncs at once", pref.getSyncBoot());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlanningAlertService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PlanningAlertService.class, started).create().startCommand(0, 1);

        Map<String, ShadowAlarmManager.ScheduledAlarm> armed = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            armed.put(shadowOf(a.operation).getSavedIntent().getComponent().getClassName(), a);
        }
        assertEquals(due - 1800_000, armed.get(NotificationHandler.class.getName()).getTriggerAtMs());
        Calendar planning = Calendar.getInstance();
        planning.setTimeInMillis(armed.get(AlarmNotificationReceiver.class.getName()).getTriggerAtMs());
        assertEquals(19, planning.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, planning.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, armed.get(AlarmNotificationReceiver.class.getName()).getIntervalMs());
        assertEquals(1, ProximityAlerts.registered.size());
        assertEquals(stamps.task_id, shadowOf(ProximityAlerts.registered.get(0)).getSavedIntent().getStringExtra("com.wellerix.todopro.TODO_NOTIFIED_TASK_ID"));
    }
}
