package com.wellerix.todopro.data.remote;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.Notification;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.ui.lists.MainActivity;
import com.wellerix.todopro.util.Constants;

import java.util.Date;

/**
 * Fires at a reminder's trigger time, posts a notification for each due task, arms the alarm for
 * the next reminder and starts a sync.
 */
public class NotificationHandler extends BroadcastReceiver {
    public static final String TODO_NOTIFICATION_DATE_VALUE = "com.wellerix.todopro.TODO_NOTIFICATION_DATE_VALUE";
    private static final String CHANNEL_ID = "task_reminders";

    @Override
    public void onReceive(Context context, Intent paramIntent) {
        long nextDateValue = paramIntent.getLongExtra(TODO_NOTIFICATION_DATE_VALUE, -1L);
        if (nextDateValue == -1L) {
            Log.e("NotificationHandler", "Received an intent that did not contain a notification date");
            return;
        }
        synchronized (NotificationHandler.class) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            Cursor cursor = Notification.Companion.getNotificationsForTriggerDate(new Date(nextDateValue));
            while (cursor.moveToNext()) {
                Notification reminder = Notification.Companion.notificationFromCursor(cursor);
                TodoTask task = TodoTask.todoTaskForTaskId(reminder.getTask_id());
                if (task == null)
                    continue;
                User me = User.Companion.getCurrent();
                // Tasks assigned to someone else are skipped
                if (task.assigned_user_id != null && task.assigned_user_id.length() > 0 && me != null && !me.getUser_id().equalsIgnoreCase(task.assigned_user_id))
                    continue;
                int id = task.task_id.hashCode();
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
                intent.putExtra(TodoApp.TODO_NOTIFIED_TASK_ID, task.task_id);
                intent.putExtra(TodoApp.TODO_NOTIFIED_TASK_ID_NUM, id);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setTicker(task.name)
                        .setContentTitle(task.name)
                        .setContentText(context.getString(R.string.app_name))
                        .setVibrate(new long[]{100, 200, 100, 500})
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);
                notificationManager.notify(id, builder.build());
            }
            cursor.close();
        }
        scheduleNotifications();
        WebService.getInstance().syncInBackground();
    }

    /**
     * Arms one wakeup alarm for the next reminder date, replacing the one armed before; with no
     * reminder left the alarm is cancelled.
     */
    public static void scheduleNotifications() {
        Context context = TodoApp.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationHandler.class);
        Date nextDate = Notification.Companion.getNextNotificationDate();
        if (nextDate == null) {
            PendingIntent armed = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (armed != null) {
                alarmManager.cancel(armed);
                armed.cancel();
            }
            return;
        }
        // Triggers are whole seconds: one due in the current second has just been posted, so the
        // next look starts a second later instead of firing it again.
        long at = Math.max(nextDate.getTime(), System.currentTimeMillis() / 1000 * 1000 + 1000);
        intent.putExtra(TODO_NOTIFICATION_DATE_VALUE, at);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, at, pendingIntent);
    }
}
