/*
 * Keeps the system's proximity alerts in step with tasks that carry location alerts, and posts a
 * notification when one of them fires. scheduleLocationAlerts reads the alerts it scheduled
 * earlier from a JSON array in shared preferences. It removes those whose task is gone, deleted,
 * completed or has changed its alert, registers new alerts for the remaining tasks, and saves the
 * result back. onReceive is the broadcast target of those alerts: it reloads the task, checks that
 * the crossing direction matches the alert, and notifies. Both paths lock on the class, so a
 * broadcast never interleaves with a reschedule.
 */
package com.wellerix.todopro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.wellerix.todopro.activity.tasks.TodoTasksView;
import com.wellerix.todopro.data.model.attributes.LocationAlert;
import com.wellerix.todopro.database.TodoTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationAlertHandler extends BroadcastReceiver {
	public static final int TODO_TASK_NOTIFICATION_ID = 47;
	/**
	 * Preference key for the JSON array of {alertId, taskId, locationAlert} objects that records
	 * what is currently registered.
	 */
	public static final String TODO_SCHEDULED_PROXIMITY_ALERTS = "com.wellerix.todopro.TODO_SCHEDULED_PROXIMITY_ALERTS";

	public static PendingIntent pendingIntent = null;

	/**
	 * Maps task ids to notification ids by list position; it is static and in memory only, so it
	 * starts over empty in each new process.
	 */
	public static ArrayList<String> notifiedTasks = null; 
	
	@Override
	public void onReceive( Context context, Intent paramIntent ) {
		synchronized( LocationAlertHandler.class ) {
			// "entering" is the key the location service uses for the proximity direction: true on
			// entering the circle, false on leaving.
			Boolean proximityEntering = paramIntent.getBooleanExtra( "entering", false );
			String taskId = paramIntent.getStringExtra( "com.wellerix.todopro.TODO_NOTIFIED_TASK_ID" );
			// The task id is the only extra set when the alert is registered, so without it
			// nothing can be looked up.
			if( taskId == null )
				Log.e( "LocationAlertHandler", "Received a location alert intent that did not contain a task id" );
			else {
				TodoTask alertTask = TodoTask.todoTaskForTaskId( taskId );
				if( alertTask == null )
					Log.e( "LocationAlertHandler", "Could not read location alerted task, aborting notification" );
				else {
					if( alertTask.location_alert == null ) {
						Log.e( "LocationAlertHandler", "Location Alert task did not actually have a location alert on it, aborting notification" );
					}
					else if( alertTask.deleted ) {
						Log.e( "LocationAlertHandler", "Location Alert task is a deleted task and we should not notify on it, aborting notification" );
					}
					else if( alertTask.completion_date != null ) {
						Log.e( "LocationAlertHandler", "Location Alert task is a completed task and we should not notify on it, aborting notification" );
					}
					else {
						LocationAlert tla = LocationAlert.alertFromString( alertTask.location_alert );
						if( tla == null )
							Log.e( "LocationAlertHandler", "Location Alert task's location alert could not be parsed, aborting notification" );
						else {
							// Notifies only when the direction matches the alert: a departing
							// alert needs entering false, an arriving alert needs entering true.
							// For example, departing true with entering true is skipped.
							if( tla.departing == proximityEntering )
								;// Disregard this one
							else {
								Intent intent =new Intent( context, TodoTasksView.class );
							    intent.putExtra( "com.wellerix.todopro.TODO_NOTIFIED_TASK_ID", alertTask.task_id );
							    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
							    // Using the current time as the request code together with
							    // FLAG_CANCEL_CURRENT gives each notification its own tap intent.
							    int id = (int)System.currentTimeMillis();
							    PendingIntent pendingIntent = PendingIntent.getActivity( context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT );
							
								NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( context );
								mBuilder.setTicker( alertTask.name );
								mBuilder.setSmallIcon( R.drawable.todo_alert );
								mBuilder.setDefaults( Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE );
								mBuilder.setVibrate( new long[] {100,200,100,500 } );
								mBuilder.setContentTitle( alertTask.name );
								mBuilder.setContentText( "Touch to launch Todo Cloud" );
						        mBuilder.setContentIntent( pendingIntent );
						        Uri uri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
						        mBuilder.setSound( uri );
								mBuilder.setAutoCancel( true );
						
								if( notifiedTasks == null )
									notifiedTasks = new ArrayList<String>();
								
								// The notification id is the task's position in the list: the
								// first task notified gets 0 and the next gets 1. A repeat alert
								// for the same task reuses its id, so it replaces the earlier
								// notification.
								int taskIndex = notifiedTasks.indexOf( alertTask.task_id );
								if( taskIndex == -1 ) {
									notifiedTasks.add( alertTask.task_id );
									// After the add, the task sits at the last position, size
									// minus one.
									taskIndex = notifiedTasks.indexOf( alertTask.task_id );
								}
								
								Notification notification = mBuilder.build();
								NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
								notificationManager.notify( taskIndex, notification );						
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Pairs one scheduled alert's request code and its alert text with the PendingIntent rebuilt
	 * from them, so stale alerts can be found and removed.
	 */
	public static class LocationAlertHolder {
		public int alertId;
		public String locationAlert;
		public PendingIntent pendingIntent;
	}

	/**
	 * Must run after tasks or their alerts change. Registrations are kept only while the task and
	 * its alert text stay the same; anything else is removed and registered again.
	 */
	public static void scheduleLocationAlerts() {
		LocationManager locationManager = (LocationManager)TodoProApp.getContext().getSystemService( Context.LOCATION_SERVICE );
		if( locationManager != null ) {
			synchronized( LocationAlertHandler.class ) {
				JSONArray scheduledAlerts = null;
				HashMap<String,LocationAlertHolder> alertsMap = new HashMap<String,LocationAlertHolder>();
				
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( TodoProApp.getContext() );
				if( sharedPref.contains( TODO_SCHEDULED_PROXIMITY_ALERTS ) ) {
					String alertsString = sharedPref.getString( TODO_SCHEDULED_PROXIMITY_ALERTS, null );
					if( alertsString != null ) {
						try {
							// A malformed stored string is treated as if nothing had been
							// scheduled.
							scheduledAlerts = new JSONArray( alertsString );
						}
						catch( JSONException e ) {
						}
					}
				}
				
				if( scheduledAlerts != null ) {
					for( int x=0; x<scheduledAlerts.length(); x++ ) {
						// A bad entry is skipped, and because it is left out of the map it is
						// dropped from storage on the next save.
						try {
							JSONObject jsonList = scheduledAlerts.getJSONObject( x );
							int alertId = jsonList.getInt( "alertId" );
							String taskId = jsonList.getString( "taskId" );
							String locationAlert = jsonList.getString( "locationAlert" );
							
							Intent intent = new Intent( TodoProApp.getContext(), LocationAlertHandler.class );
							intent.putExtra( "com.wellerix.todopro.TODO_NOTIFIED_TASK_ID", taskId );
							// The same target class and request code as at registration give an
							// equal PendingIntent, which lets removeProximityAlert cancel the
							// original registration.
							PendingIntent pIntent = PendingIntent.getBroadcast( TodoProApp.getContext(), alertId, intent, PendingIntent.FLAG_UPDATE_CURRENT );
							
							LocationAlertHolder holder = new LocationAlertHolder();
							holder.locationAlert = locationAlert;
							holder.pendingIntent = pIntent;
							holder.alertId = alertId;
							// Keyed by task id, so if the stored array repeats a task, the later
							// entry wins.
							alertsMap.put( taskId, holder );
						}
					    catch( JSONException e ) {
					    }
					}
				}
				
				
				if( alertsMap.size() > 0 ) {
					// Stale keys are gathered first and removed afterwards, since removing from
					// the map while iterating its key set would break the iterator.
					ArrayList<String> alertsToRemove = new ArrayList<String>();
					Iterator<String> i = alertsMap.keySet().iterator();
					while( i.hasNext() ) {
						String key = i.next();
						LocationAlertHolder holder = alertsMap.get( key );
						Boolean removeIntent = false;
						TodoTask task = TodoTask.todoTaskForTaskId( key );
						if( task == null )
							removeIntent = true;
						else if( task.deleted )
							removeIntent = true;
						else if( task.completion_date != null )
							removeIntent = true;
						else if( task.location_alert == null )
							removeIntent = true;
						else if( !task.location_alert.equals( holder.locationAlert ) )
							removeIntent = true;
						if( removeIntent )
							alertsToRemove.add( key );
					}
					
					for( int x=0; x<alertsToRemove.size(); x++ ) {
						String key = alertsToRemove.get( x );
						LocationAlertHolder holder = alertsMap.get( key );
						locationManager.removeProximityAlert( holder.pendingIntent );
						alertsMap.remove( key );
					}
				}
				
				// Only tasks not already in the map are registered, so alerts that are still valid
				// keep their original request codes.
				ArrayList<TodoTask> tasks = TodoTask.tasksWithLocationAlerts();
				int nextAlertId = (int)System.currentTimeMillis();
				for( int x=0; x<tasks.size(); x++ ) {
					TodoTask alertTask = tasks.get( x );
					if( !alertsMap.containsKey( alertTask.task_id ) ) {
						if( alertTask.location_alert == null )
							;
						else {
							LocationAlert tla = LocationAlert.alertFromString( alertTask.location_alert );
							if( tla != null ) {
								// Request code starts at the truncated current time and rises by one
								// per alert; it is saved as alertId so the PendingIntent can be
								// rebuilt later for removal.
								int id = nextAlertId++;
								Intent intent = new Intent( TodoProApp.getContext(), LocationAlertHandler.class );
								intent.putExtra( "com.wellerix.todopro.TODO_NOTIFIED_TASK_ID", alertTask.task_id );
								PendingIntent pIntent = PendingIntent.getBroadcast( TodoProApp.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT );
								if( pIntent != null ) {
									// Radius of 50 metres, and an expiration of -1 means the alert
									// never expires.
									locationManager.addProximityAlert( tla.location.latitude, tla.location.longitude, 50.0f, -1l, pIntent );
									LocationAlertHolder holder = new LocationAlertHolder();
									holder.locationAlert = alertTask.location_alert;
									holder.pendingIntent = pIntent;
									holder.alertId = id;
									alertsMap.put( alertTask.task_id, holder );
								}
							}
						}
					}
				}
				
				// The stored array is rebuilt from the map alone, so it lists exactly the alerts
				// that remain registered.
				scheduledAlerts = new JSONArray();
				if( alertsMap.size() > 0 ) {
					Iterator<String> i = alertsMap.keySet().iterator();
					while( i.hasNext() ) {
						String key = i.next();
						LocationAlertHolder holder = alertsMap.get( key );
					    try {
					    	JSONObject alertObject = new JSONObject();
					    	alertObject.put( "alertId", holder.alertId );
					    	alertObject.put( "taskId", key );
					    	alertObject.put( "locationAlert", holder.locationAlert );
					    	scheduledAlerts.put( alertObject );
					    }
					    catch( JSONException e ) {
					    }
					}
				}
				SharedPreferences.Editor editor = sharedPref.edit();
				// An empty result removes the key instead of storing an empty array.
				if( scheduledAlerts.length() > 0 ) {
					String scheduledAlertsString = scheduledAlerts.toString();
					if( scheduledAlertsString == null || scheduledAlertsString.length() <= 0 )
						editor.remove( TODO_SCHEDULED_PROXIMITY_ALERTS );
					else
						editor.putString( TODO_SCHEDULED_PROXIMITY_ALERTS, scheduledAlertsString );
					editor.commit();
				}
				else {
					editor.remove( TODO_SCHEDULED_PROXIMITY_ALERTS );
					editor.commit();
				}
			}
		}
	}

}
