/*
 * On each alarm broadcast, checks an on/off preference, reads a stored JSON schedule of weekday
 * flags and posts one reminder notification if today is scheduled. Control runs from onReceive to
 * getJsonAlert, which decides whether the day matches, and then to sendNotification, which builds
 * and posts the notification. The notification opens MainActivity when tapped. Because the
 * notification ID is fixed, a new reminder replaces any earlier one still shown.
 */
package com.wellerix.todopro.onboarding;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.lists.MainActivity;
import com.wellerix.todopro.util.WellerixPref;

import java.util.Calendar;

import org.json.JSONObject;

public class AlarmNotificationReceiver extends BroadcastReceiver {

    /**
     * Assigned at the start of every onReceive, before anything reads it.
     */
    WellerixPref wellerixPref;

    public void onReceive(Context context, Intent intent) {

        wellerixPref = new WellerixPref(context);
        // Switched off in ProdPlanAlertActivity: the daily alarm stays armed but posts nothing.
        if (!wellerixPref.getProdPlanAlert())
            return;

        // This stored string is the JSON that getJsonAlert parses; its keys are read below.
        String alarmType = wellerixPref.getOePlanAlarm();

        //Aqui recebo o alarm
        getJsonAlert(alarmType, context);

    }

    /**
     * All eight keys must be present and hold booleans. Malformed JSON or a missing or non-boolean
     * key throws, the catch below logs it, and nothing is posted for that alarm.
     */
    private void getJsonAlert(String aConfiguration, Context aContext) {

        try {
            JSONObject jsonObject = new JSONObject(aConfiguration);
            boolean mondayReminder = jsonObject.getBoolean("mon");
            boolean tuesdayReminder = jsonObject.getBoolean("tue");
            boolean wednesdayReminder = jsonObject.getBoolean("wed");
            boolean thursdayReminder = jsonObject.getBoolean("thu");
            boolean fridayReminder = jsonObject.getBoolean("fri");
            boolean saturdayReminder = jsonObject.getBoolean("sat");
            boolean sundayReminder = jsonObject.getBoolean("sun");
            boolean isSetForDay = jsonObject.getBoolean("day");

            // "day" set to true means every day, so the per-weekday flags are ignored.
            if(isSetForDay){
                sendNotification(aContext);
            }
            else {
                // DAY_OF_WEEK is taken in the device's default time zone, and it equals at most
                // one of the constants below, so at most one notification is posted per call.
                // Example: {"day":false,"mon":true,"tue":false,...} received on a Monday matches
                // only the first block.
                int dayToday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                if (mondayReminder) {

                    if (dayToday == Calendar.MONDAY) {
                        sendNotification(aContext);
                    }
                }


                if (tuesdayReminder) {

                    if (dayToday == Calendar.TUESDAY) {
                        sendNotification(aContext);
                    }
                }

                if (wednesdayReminder) {

                    if (dayToday == Calendar.WEDNESDAY) {
                        sendNotification(aContext);
                    }
                }

                if (thursdayReminder) {

                    if (dayToday == Calendar.THURSDAY) {
                        sendNotification(aContext);
                    }

                }

                if (fridayReminder) {

                    if (dayToday == Calendar.FRIDAY) {
                        sendNotification(aContext);
                    }
                }

                if (saturdayReminder) {

                    if (dayToday == Calendar.SATURDAY) {
                        sendNotification(aContext);
                    }
                }

                if (sundayReminder) {

                    if (dayToday == Calendar.SUNDAY) {
                        sendNotification(aContext);
                    }
                }
            }
        } catch (Exception e) {

            Log.e("Tag", e.getMessage());
        }
    }

    /**
     * Creates the channel if needed, builds the notification with its tap intent and posts it.
     */
    private void sendNotification(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel ID must match the one passed to the builder below. Channels exist only
            // from API 26, so older devices skip this step.
            NotificationChannel notificationChannel = new NotificationChannel("fcm_default_channel", "111", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        //Pendingintent para quando a notificação for clicada
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent;
        // If MainActivity is already in the task, the activities above it are closed instead of a
        // second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // API 23 and up adds FLAG_MUTABLE to the flags; older versions get FLAG_ONE_SHOT alone. In
        // both cases the intent can be sent only once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(context, "fcm_default_channel");

        notificationBuilder.setContentTitle(context.getString(R.string.app_name));
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle());
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        int colorId = ContextCompat.getColor(context, R.color.colorPrimary);

        notificationBuilder.setColor(colorId);//Sets the accent color to use behind the small icon in the status bar.

        String notificationMessage; //this is the separate text, which is displayed on the second line below heading
        notificationMessage = context.getString(R.string.label_productivity_message);

        notificationBuilder.setContentText(notificationMessage);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        // Lollipop up to but not including N, and N and up, both get a small and a large icon;
        // versions below Lollipop get only the small icon. The inner version test sets the same
        // icon in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT
                    > Build.VERSION_CODES.LOLLIPOP_MR1) {
                notificationBuilder.setSmallIcon(
                        R.mipmap.ic_notification_icon);
            } else {
                notificationBuilder.setSmallIcon(
                        R.mipmap.ic_notification_icon);
            }

            //set large icon
            notificationBuilder.setLargeIcon(
                    BitmapFactory.decodeResource(
                            context.getResources(),
                            R.mipmap.ic_launcher));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setSmallIcon(
                    R.mipmap.ic_notification_icon);
            notificationBuilder.setLargeIcon(
                    BitmapFactory.decodeResource(
                            context.getResources(),
                            R.mipmap.ic_launcher));
        } else {
            notificationBuilder.setSmallIcon(
                    R.mipmap.ic_notification_icon);
        }

        // A fixed ID of 0 means each post replaces the previous reminder instead of adding a new
        // one.
        int notificationId = 0;

        //send notification to notification manager
        notificationManager.notify(notificationId
                , notificationBuilder.build());
    }
}
