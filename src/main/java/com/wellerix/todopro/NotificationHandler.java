/*
 * Turns scheduled task reminders into status-bar notifications using a single alarm.
 * scheduleNotifications finds the earliest pending reminder time and sets a wake-up alarm whose
 * broadcast carries that time. onReceive loads every reminder for that exact time and notifies for
 * each task that exists and is not assigned to someone else. It then starts a sync through the
 * shared service.
 */
package com.wellerix.todopro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.wellerix.todopro.activity.tasks.TodoTasksView;
import com.wellerix.todopro.database.TodoNotification;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoUser;
import com.wellerix.todopro.sync.TDOService;

import java.util.Date;

public class NotificationHandler extends BroadcastReceiver {
	public static final String TODO_NOTIFICATION_DATE_VALUE = "com.wellerix.todopro.TODO_NOTIFICATION_DATE_VALUE";
	public static final int TODO_TASK_NOTIFICATION_ID = 474747; 

	/**
	 * The alarm intent set last, kept so the next schedule can cancel it first; being static, it
	 * is known only within the current process.
	 */
	public static PendingIntent pendingIntent = null; 
	
	@Override
	public void onReceive( Context context, Intent paramIntent ) {
		// -1 marks a missing extra, since every alarm set by scheduleNotifications carries its
		// trigger time.
		long nextDateValue = paramIntent.getLongExtra( TODO_NOTIFICATION_DATE_VALUE, -1l );
		if( nextDateValue == -1l )
			Log.e( "NotificationHandler", "Received an intent that did not contain a notification date" );
		else {
			synchronized( NotificationHandler.class ) {
				NotificationManager notificationManager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
				// Only reminders whose trigger date equals the alarm's time are read.
				Cursor cursor = TodoNotification.getNotificationsForTriggerDate( new Date( nextDateValue ) );
				if( cursor != null ) {
					int count = cursor.getCount();
					for( int x=0; x<count; x++ ) {
						cursor.moveToPosition( x );
						TodoNotification curNotification = TodoNotification.notificationFromCursor( cursor );
						TodoTask notificationTask = TodoTask.todoTaskForTaskId( curNotification.task_id );
						if( notificationTask == null )
							;
						else {
							if( notificationTask.assigned_user_id != null ) {
								TodoUser meUser = TodoUser.getMeUser();
								// Tasks assigned to another user are skipped. If the current user
								// or their id is unknown, the task is notified anyway.
								if( meUser != null && meUser.user_id != null && !meUser.user_id.equalsIgnoreCase( notificationTask.assigned_user_id ) )
									continue;
							}
							
							Intent intent =new Intent( context, TodoTasksView.class );
						    intent.putExtra( "com.wellerix.todopro.TODO_NOTIFIED_TASK_ID", notificationTask.task_id );
						    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
						    // The id comes from the task id, so a later reminder for the same task
						    // replaces its notification. Because the request code matches too,
						    // FLAG_UPDATE_CURRENT reuses the tap intent and refreshes its extras.
						    int id = notificationTask.task_id.hashCode();
						    PendingIntent pendingIntent = PendingIntent.getActivity( context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT );
						
							NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( context );
							mBuilder.setTicker( notificationTask.name );
							mBuilder.setSmallIcon( R.drawable.todo_alert );
							mBuilder.setDefaults( Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE );
							mBuilder.setVibrate( new long[] {100,200,100,500 } );
							mBuilder.setAutoCancel(true);
							mBuilder.setContentTitle( notificationTask.name );
							mBuilder.setContentText( "Touch to launch Todo Cloud" );
					        mBuilder.setContentIntent( pendingIntent );
					        // Only the four named sounds set a custom sound, and any other name
					        // leaves the notification silent. The defaults cover lights and
					        // vibration only, not sound.
					        if( curNotification != null && curNotification.sound_name != null ) {
					        	String soundPath = null;
					        	if( curNotification.sound_name.compareToIgnoreCase( "bells" ) == 0 )
					        		soundPath = "android.resource://com.wellerix.todopro/2131099648";
					        	else if( curNotification.sound_name.compareToIgnoreCase( "data" ) == 0 )
					        		soundPath = "android.resource://com.wellerix.todopro/2131099649";
					        	else if( curNotification.sound_name.compareToIgnoreCase( "flute" ) == 0 )
					        		soundPath = "android.resource://com.wellerix.todopro/2131099650";
					        	else if( curNotification.sound_name.compareToIgnoreCase( "morse" ) == 0 )
					        		soundPath = "android.resource://com.wellerix.todopro/2131099651";
					        	if( soundPath != null ) {
							        Uri uriPath = Uri.parse( soundPath );
							        mBuilder.setSound( uriPath );
					        	}
					        }
							Notification notification = mBuilder.build();
							notificationManager.notify( id, notification );
						}
					}
					
					// Closed only after every row has been turned into an object.
					cursor.close();
				}
			}
			
			// Runs outside the lock and even when the cursor was null.
			TDOService.sharedInstance().synchronize();
		}
	}
	
	/**
	 * Sets one alarm for the earliest pending reminder. onReceive does not reschedule, so the next
	 * reminder is set only when this method runs again. With no pending date it returns without
	 * touching any alarm.
	 */
	public static void scheduleNotifications() {
		Date nextDate = TodoNotification.getNextNotificationDate();
		if( nextDate != null ) {
			AlarmManager alarmManager = (AlarmManager)TodoProApp.getContext().getSystemService( Context.ALARM_SERVICE );
			if( pendingIntent != null ) {
				alarmManager.cancel( pendingIntent );
				pendingIntent = null;
			}
		
			// The request code is the trigger time in milliseconds cut to an int, while the extra
			// keeps the full long value that onReceive needs.
			int id = (int)nextDate.getTime();
			Intent intent = new Intent( TodoProApp.getContext(), NotificationHandler.class );
			intent.putExtra( TODO_NOTIFICATION_DATE_VALUE, nextDate.getTime() );
			pendingIntent = PendingIntent.getBroadcast( TodoProApp.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT );
			// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
			alarmManager.set( AlarmManager.RTC_WAKEUP, nextDate.getTime(), pendingIntent );	
		}
	}

}
