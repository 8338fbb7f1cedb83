/*
 * Registers platform proximity alerts for tasks that carry a location alert, and shows a
 * notification when one fires. scheduleLocationAlerts loads the alerts it registered before from a
 * JSON list in shared preferences, removes any whose task no longer matches, registers the missing
 * ones with LocationManager and saves the resulting list. Each registration sends a broadcast to
 * this receiver carrying the task id, and onReceive checks the task again before notifying. Both
 * methods hold the class lock, so a reconcile and a notification never run at the same time.
 */
package com.wellerix.todopro.data.remote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.attributes.LocationAlert;
import com.wellerix.todopro.ui.lists.MainActivity;
import com.wellerix.todopro.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationAlertHandler extends BroadcastReceiver {

    /**
     * Pairs a registered broadcast intent with its request code and the location alert string it
     * was built from, so a later pass can tell whether the task's alert has changed.
     */
    public static class LocationAlertHolder {
        public PendingIntent pendingIntent;
        public int alertId;
        public String locationAlert;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        synchronized(LocationAlertHandler.class)
        {
            // The platform adds this extra to say whether the device entered or left the area; a
            // missing extra reads as leaving.
            Boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
            String taskId = intent.getStringExtra("com.wellerix.todopro.TODO_NOTIFIED_TASK_ID");

            if (taskId==null){
                Log.e("LocationAlertHandler", "Received a location alert intent that did not contain a task id");
                return;
            }

            // The task is read again from storage because it may have been deleted, completed or
            // edited since the alert was registered.
            TodoTask task = TodoTask.todoTaskForTaskId(taskId);

            if (task == null){
                Log.e("LocationAlertHandler", "Could not read location alerted task, aborting notification");
                return;
            }

            if (task.location_alert == null){
                Log.e("LocationAlertHandler", "Location Alert task did not actually have a location alert on it, aborting notification");
                return;
            }

            if (task.deleted){
                Log.e("LocationAlertHandler", "Location Alert task is a deleted task and we should not notify on it, aborting notification");
                return;
            }

            if (task.completion_date != null){
                Log.e("LocationAlertHandler", "Location Alert task is a completed task and we should not notify on it, aborting notification");
                return;
            }

            LocationAlert locationAlert = LocationAlert.alertFromString(task.location_alert);

            if (locationAlert == null){
                Log.e("LocationAlertHandler", "Location Alert task's location alert could not be parsed, aborting notification");
                return;
            }

            // The alert fires in both directions, so the direction is filtered here. An alert with
            // departing true notifies only when entering is false, and one with departing false
            // only when entering is true.
            if (locationAlert.departing == entering){
                return; // Only notify for the direction the alert was set for
            }

            // notifiedTasks is static, so it lasts only as long as the process; each task's index
            // in it becomes its notification id.
            if (notifiedTasks == null){
                notifiedTasks = new ArrayList<String>();
            }

            // Reusing the index means a repeated alert for the same task replaces its earlier
            // notification instead of adding another.
            int taskidx = notifiedTasks.indexOf(task.task_id);
            if (taskidx == -1){
                notifiedTasks.add(task.task_id);
                taskidx = notifiedTasks.indexOf(task.task_id);
            }

            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.putExtra("com.wellerix.todopro.TODO_NOTIFIED_TASK_ID", task.task_id);
            notificationIntent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
            notificationIntent.putExtra(TodoApp.TODO_NOTIFIED_TASK_ID_NUM, taskidx);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it the
            // new intent, rather than stacking another copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The clock-based request code gives each notification its own PendingIntent, so
            // FLAG_CANCEL_CURRENT does not cancel the one held by an earlier notification.
            int pendingIntentId = (int)System.currentTimeMillis();
            PendingIntent contentIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(context, pendingIntentId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
            }else{
                contentIntent = PendingIntent.getActivity(context, pendingIntentId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            // Channels exist only from Android O onward; creating the channel again with the same
            // id does not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("location_alerts", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            NotificationCompat.Builder b = new NotificationCompat.Builder(context, "location_alerts");
            b.setTicker(task.name);
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
                b.setColor(context.getResources().getColor(R.color.icon_color3));
                b.setSmallIcon(R.drawable.icon_notification);
                b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            }
            else {
                b.setSmallIcon(R.drawable.ic_notification);
            }
            b.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
            // Alternates off and on times in milliseconds: wait 100, vibrate 200, wait 100,
            // vibrate 500.
            b.setVibrate(new long[] {100, 200, 100, 500});
            b.setContentTitle(context.getResources().getString(R.string.app_name));
            b.setContentText(task.name);
            b.setContentIntent(contentIntent);
            b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // Auto-cancel removes the notification once it is tapped.
            b.setAutoCancel(true);

            Notification notification = b.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(taskidx, notification);

        }
    }

    public static final String TODO_SCHEDULED_PROXIMITY_ALERTS = "com.wellerix.todopro.TODO_SCHEDULED_PROXIMITY_ALERTS";
    public static final int TODO_TASK_NOTIFICATION_ID = 47;

    public static PendingIntent pendingIntent;

    /**
     * Reconciles in three passes: rebuild the saved registrations, drop those whose task changed,
     * then register each qualifying task that is still missing.
     */
    public static void scheduleLocationAlerts(){
        synchronized(LocationAlertHandler.class) {
            LocationManager locationManager = (LocationManager) TodoApp.getContext().getSystemService(Context.LOCATION_SERVICE);
            // Without a location service nothing is changed, including the saved list.
            if (locationManager == null)
                return;

            HashMap<String, LocationAlertHolder> alertLookup = new HashMap<String, LocationAlertHolder>();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());

            JSONArray savedAlerts = null;
            if (prefs.contains(TODO_SCHEDULED_PROXIMITY_ALERTS)){
                String alertJson = prefs.getString(TODO_SCHEDULED_PROXIMITY_ALERTS, null);
                if (alertJson != null){
                    try {
                        // JSON that cannot be parsed is logged and treated as if nothing had been
                        // saved.
                        savedAlerts = new JSONArray(alertJson);
                    } catch (JSONException e) {
                        Log.e("Tag","");
                    }
                }
            }

            if (savedAlerts != null) {
                for (int i = 0; i < savedAlerts.length(); i++) {
                    JSONObject jsonAlert = null;
                    try {
                        jsonAlert = savedAlerts.getJSONObject(i);
                        int alertId = jsonAlert.getInt("alertId");
                        String taskId = jsonAlert.getString("taskId");
                        String locationAler = jsonAlert.getString("locationAlert");

                        // Rebuilding the intent with the same component and request code gives a
                        // PendingIntent equal to the registered one, because extras are not part
                        // of that match. That equality is what lets removeProximityAlert find it
                        // below.
                        Intent intent = new Intent(TodoApp.getContext(), LocationAlertHandler.class);
                        intent.putExtra("com.wellerix.todopro.TODO_NOTIFIED_TASK_ID", taskId);

                        PendingIntent pendingIntent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            pendingIntent = PendingIntent.getBroadcast(TodoApp.getContext(), alertId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(TodoApp.getContext(), alertId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        LocationAlertHolder holder = new LocationAlertHolder();
                        holder.locationAlert = locationAler;
                        holder.pendingIntent = pendingIntent;
                        holder.alertId = alertId;
                        // Entries are keyed by task id, so a task listed twice keeps only its last
                        // entry; an entry missing a field throws JSONException and is skipped.
                        alertLookup.put(taskId, holder);

                    } catch (JSONException e) {

                    }


                }
            }

            // Now, validate that we're still good on our local geofence list

            if (alertLookup.size() > 0){
                ArrayList<String> alertsToRemove = new ArrayList<String>();
                Set<String> keys = alertLookup.keySet();
                for (String key : keys) {
                    LocationAlertHolder a = alertLookup.get(key);

                    // An alert stays only if its task exists, is neither deleted nor completed,
                    // and still has the exact location alert string it was registered with.
                    Boolean validAlert = false;

                    TodoTask task = TodoTask.todoTaskForTaskId(key);
                    if (task == null){
                        validAlert = false;
                    }else {
                        if (task.deleted){
                            validAlert = false;
                        }else {
                            if (task.completion_date != null) {
                                validAlert = false;
                            }else {
                                if (task.location_alert == null) {
                                    validAlert = false;
                                } else {
                                    if (task.location_alert.equals(a.locationAlert)) {
                                        validAlert = true;
                                    } else {
                                        // Values don't match
                                        validAlert = false;
                                    }
                                }
                            }
                        }
                    }

                    if (!validAlert){
                        // Hum... so something happened here and the alert as scheduled does nto match the DB
                        // Let's remove it here and we'll readd it properly below
                        alertsToRemove.add(key);
                    }
                }

                // Removal runs in its own loop because removing map entries while iterating keySet
                // would throw ConcurrentModificationException.
                for (int i=0;i<alertsToRemove.size();i++){
                    String key = alertsToRemove.get(i);
                    LocationAlertHolder a = alertLookup.get(key);
                    locationManager.removeProximityAlert(a.pendingIntent);
                    // A task whose alert only changed is registered again in the next pass, since
                    // it is no longer in alertLookup.
                    alertLookup.remove(key);
                }
            }

            // Now, ensure that we are looking valid

            ArrayList<TodoTask> tasksWithLocation = TodoTask.tasksWithLocationAlerts();


            // Only tasks not already registered are added, so an unchanged alert keeps its
            // original registration and id.
            for (int i = 0; i < tasksWithLocation.size(); i++){
                TodoTask task = tasksWithLocation.get(i);
                if (!alertLookup.containsKey(task.task_id)){

                    if (task.location_alert == null){
                        continue; // Is this even possible?
                    }

                    LocationAlert locationAlert = LocationAlert.alertFromString(task.location_alert);
                    // A string that does not parse into an alert is skipped here and tried again
                    // on the next call.
                    if (locationAlert==null){
                        continue;
                    }

                    // The request code taken from the clock is stepped past any id already held,
                    // so FLAG_UPDATE_CURRENT does not overwrite another alert's extras.
                    int alertId = (int)System.currentTimeMillis();
                    // For example, with a clock value of 5000 and ids 5000 and 5001 already held,
                    // the loop settles on 5002.
                    while (alertIdInUse(alertLookup, alertId)) {
                        alertId++;
                    }

                    Intent intent = new Intent(TodoApp.getContext(), LocationAlertHandler.class);
                    intent.putExtra("com.wellerix.todopro.TODO_NOTIFIED_TASK_ID", task.task_id);

                    PendingIntent pendingIntent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingIntent = PendingIntent.getBroadcast(TodoApp.getContext(), alertId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    }else{
                        pendingIntent = PendingIntent.getBroadcast(TodoApp.getContext(), alertId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    if (pendingIntent == null){
                        continue;
                    }

                    // Returning here skips the write-back, so the saved list keeps its earlier
                    // contents, including alerts removed above.
                    if (ActivityCompat.checkSelfPermission(TodoApp.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(TodoApp.getContext(),     android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // No location permission: stop scheduling
                        return;
                    }
                    // The area is a 50 metre radius around the alert's coordinates, and an
                    // expiration of -1 keeps the alert until it is removed.
                    locationManager.addProximityAlert(locationAlert.location.latitude, locationAlert.location.longitude, 50, -1, pendingIntent);

                    LocationAlertHolder geo = new LocationAlertHolder();
                    geo.locationAlert = task.location_alert;
                    geo.pendingIntent = pendingIntent;
                    geo.alertId = alertId;
                    alertLookup.put(task.task_id, geo);
                }
            }

            // Write them back out
            JSONArray toSave = new JSONArray();
            // Each entry is saved with alertId, taskId and locationAlert, the same keys the load
            // step reads.
            if (alertLookup.size() > 0){
                Set<String> keys = alertLookup.keySet();
                for (String key : keys) {
                    LocationAlertHolder geo = alertLookup.get(key);
                    try {
                        JSONObject jsonAlert = new JSONObject();
                        jsonAlert.put("alertId", geo.alertId);
                        jsonAlert.put("taskId", key);
                        jsonAlert.put("locationAlert", geo.locationAlert);
                        toSave.put(jsonAlert);
                    }catch (JSONException  e){

                    }
                }
            }

            SharedPreferences.Editor ed = prefs.edit();
            // An empty map removes the key so the next call loads nothing. commit writes
            // synchronously, before the lock is released.
            if (toSave.length() > 0){
                String temp = toSave.toString();
                if (temp!=null && temp.length() > 0) {
                    ed.putString(TODO_SCHEDULED_PROXIMITY_ALERTS, toSave.toString());
                }else{
                    ed.remove(TODO_SCHEDULED_PROXIMITY_ALERTS);
                }
                ed.commit();
            }else{
                ed.remove(TODO_SCHEDULED_PROXIMITY_ALERTS);
                ed.commit();
            }
        }
        return;
    }

    /**
     * A linear scan over the held registrations that runs once per candidate id, so its cost grows
     * with the number of alerts.
     */
    private static boolean alertIdInUse(HashMap<String, LocationAlertHolder> alertLookup, int alertId) {
        for (LocationAlertHolder holder : alertLookup.values()) {
            if (holder.alertId == alertId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filled lazily by onReceive, which appends each new task id once.
     */
    public static ArrayList<String> notifiedTasks;

}
