package com.wellerix.todopro.onboarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.wellerix.todopro.data.remote.LocationAlertHandler;
import com.wellerix.todopro.data.remote.NotificationHandler;

/**
 * Restarts PlanningAlertService after the device boots, since alarms set through AlarmManager are
 * cleared on reboot.
 */
public class BootReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent = new Intent(context, PlanningAlertService.class);
        // Any start failure is swallowed, so the boot toast below still shows.
        try {
            context.startService(startServiceIntent);
        } catch (Exception e) {
        }
        // Alarms and proximity alerts do not survive a reboot: arm the task reminders again.
        NotificationHandler.scheduleNotifications();
        // None of the saved proximity alerts is registered after a boot: forget them, so that all are added again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(LocationAlertHandler.TODO_SCHEDULED_PROXIMITY_ALERTS).commit();
        LocationAlertHandler.scheduleLocationAlerts();
        Toast.makeText(context,"Booting Completed", Toast.LENGTH_LONG).show();
    } //onReceive()

} //class BOOT Receiver
