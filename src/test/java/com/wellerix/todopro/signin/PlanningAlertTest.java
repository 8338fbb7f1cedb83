package com.wellerix.todopro.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.onboarding.AlarmNotificationReceiver;
import com.wellerix.todopro.onboarding.ProdPlanAlertActivity;
import com.wellerix.todopro.util.WellerixPref;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class PlanningAlertTest extends AppTest {
    private static final int[] DAY_ROWS = {0, R.id.rl_every_sun, R.id.rl_every_mon, R.id.rl_every_tue, R.id.rl_every_wed,
            R.id.rl_every_thu, R.id.rl_every_fri, R.id.rl_every_sat};

    @Test
    public void alertPostsOnTheChosenDayOnlyAndNotOnceTurnedOff() throws Exception {
        ProdPlanAlertActivity screen = (ProdPlanAlertActivity) Screens.build(new Intent(RuntimeEnvironment.getApplication(), ProdPlanAlertActivity.class));
        screen.findViewById(R.id.check_planing_alert).performClick();
        screen.findViewById(R.id.ll_planning_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        WellerixPref pref = new WellerixPref(screen);
        assertEquals("9:30 AM", pref.getOePlanAlarmTime());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(screen.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmNotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        screen.findViewById(DAY_ROWS[today % 7 + 1]).performClick(); // tomorrow only
        assertTrue(new JSONObject(pref.getOePlanAlarm()).getBoolean(new String[] {"", "sun", "mon", "tue", "wed", "thu", "fri", "sat"}[today % 7 + 1]));
        NotificationManager notifications = screen.getSystemService(NotificationManager.class);
        fire(alarm);
        assertEquals(0, shadowOf(notifications).size());

        screen.findViewById(DAY_ROWS[today]).performClick(); // and today
        fire(alarm);
        assertEquals(screen.getString(R.string.label_productivity_message),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TEXT));

        notifications.cancelAll();
        screen.findViewById(R.id.check_planing_alert).performClick(); // off
        fire(alarm);
        assertEquals(0, shadowOf(notifications).size());
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        Screens.settle();
    }
}
