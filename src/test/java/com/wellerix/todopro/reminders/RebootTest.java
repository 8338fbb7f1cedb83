package com.wellerix.todopro.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.data.model.Notification;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.remote.NotificationHandler;
import com.wellerix.todopro.onboarding.AlarmNotificationReceiver;
import com.wellerix.todopro.onboarding.PlanningAlertService;
import com.wellerix.todopro.signin.Screens;
import com.wellerix.todopro.util.WellerixPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RebootTest extends AppTest {

    @Test
    public void afterABootTheRemindersAndThePlanningAlertAreArmedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
    }
}
