package com.wellerix.todopro.data.diagnostic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.SystemClock;

/**
 * Wraps one repeating alarm that fires the given PendingIntent; run() holds the work itself.
 */
public abstract class Job implements Runnable{

    private AlarmManager alarmManager;
    private PendingIntent intent;
    private long interval;

    public Job(AlarmManager alarmManager, PendingIntent intent, long interval){
        this.alarmManager = alarmManager;
        this.intent = intent;
        this.interval = interval;
    }

    public void start(){
        // The first firing is immediate, then repeats every interval milliseconds, waking the
        // device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, intent);
    }

    public void stop(){
        alarmManager.cancel(intent);
    }
    public void start2(){
        // Here interval is used as the wall-clock trigger time in epoch milliseconds, repeating
        // daily, not as a period.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP , interval, AlarmManager.INTERVAL_DAY,intent);
    }

}
