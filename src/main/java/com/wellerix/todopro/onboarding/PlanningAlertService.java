package com.wellerix.todopro.onboarding;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.wellerix.todopro.util.WellerixPref;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Arms the daily planning alarm again from the saved time ("h:mm AM"), as ProdPlanAlertActivity
 * set it, when the planning alert is on.
 */
public class PlanningAlertService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WellerixPref wellerixPref = new WellerixPref(this);
        Matcher time = Pattern.compile("(\\d+):(\\d+) ?([AP]M)").matcher(wellerixPref.getOePlanAlarmTime());
        if (wellerixPref.getProdPlanAlert() && time.find()) {
            Calendar alarmStartTime = Calendar.getInstance();
            alarmStartTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.group(1)) % 12 + (time.group(3).equals("PM") ? 12 : 0));
            alarmStartTime.set(Calendar.MINUTE, Integer.parseInt(time.group(2)));
            // A time already past today starts tomorrow, so the alarm does not fire at once.
            if (alarmStartTime.before(Calendar.getInstance()))
                alarmStartTime.add(Calendar.DAY_OF_MONTH, 1);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmNotificationReceiver.class), PendingIntent.FLAG_MUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
