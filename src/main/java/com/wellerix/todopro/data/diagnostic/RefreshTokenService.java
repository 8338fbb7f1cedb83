package com.wellerix.todopro.data.diagnostic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import com.wellerix.todopro.data.remote.WebConnection;
import com.wellerix.todopro.util.helper.SyncHelper;

public class RefreshTokenService  extends Service {

    public static final String TAG = RefreshTokenService.class.getSimpleName();
    private WebConnection mWebConnection;

    public static final String ACTION_SYNC = "ACTION_SYNC";
    public static final String ACTION_CONNECTIVITY = "com.todopro.ACTION_CONNECTIVITY";

    private boolean isNetworkConnected = true;

    private WakeLock wakeLock;

    // sync interval 3h
    private long INTERVAL;


    private JobSync jobSync;

    Handler HN = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 3 hours = 3 * 3,600,000 = 10,800,000 ms.
        INTERVAL = AlarmManager.INTERVAL_HOUR * 3;
        initJobs();
        // The alarm is set on every service creation; its first firing is immediate.
        jobSync.start();
    }


    private void initJobs()
    {
        PendingIntent SYNC_JOB_PI = getActionIntent(ACTION_SYNC);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        jobSync = new JobSync(am, SYNC_JOB_PI, INTERVAL);

    }

    private PendingIntent getActionIntent(String action)
    {
        Intent intent = new ActionIntent(action, this, RefreshTokenService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 a mutability flag is given explicitly; the same request code 0 and the
            // same intent reuse one PendingIntent.
            return PendingIntent.getService(this , 0 , intent , PendingIntent.FLAG_MUTABLE);
        }else {
            return PendingIntent.getService(this, 0, intent, 0);
        }
    }

    private class JobSync extends Job
    {
        public JobSync(AlarmManager alarmManager, PendingIntent intent, long interval)
        {
            super(alarmManager,intent,interval);
        }

        @Override
        public void run() {
            try {
                // A partial wake lock keeps the CPU running during the token refresh and is
                // released in finally even on failure.
                getLock().acquire();
                mWebConnection = new WebConnection(RefreshTokenService.this);
                SyncHelper mSyncHelper = new SyncHelper(mWebConnection);
                mSyncHelper.refreshToken();
                Log.v(TAG, "JobSync");
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                getLock().release();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null)
        {
            Log.w(TAG, "null intent supplied. service restarted.");
        }
        else if (ACTION_SYNC.equals(intent.getAction()))
        {
            Log.v(TAG, "service sync command is started");
            // Each ACTION_SYNC alarm starts a new thread that shares the same JobSync and wake
            // lock.
            Thread jobSyncThread = new Thread(jobSync,"HolderName sync job");
            jobSyncThread.start();
        }
        else if(ACTION_CONNECTIVITY.equals(intent.getAction()))
        {
            // EXTRA_NO_CONNECTIVITY is true when the connection was lost; missing means connected.
            boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            updateNetworkConnectionState(noConnection);

        }

        super.onStartCommand(intent, startId, startId);
        // Sticky: after being killed the service may be restarted with a null intent, which is
        // only logged.
        return START_STICKY; // run until explicitly stopped.
    }


    private void updateNetworkConnectionState(boolean noConnection)
    {
        // The alarm is restarted only on the change from disconnected to connected, not on every
        // connected broadcast.
        if(!isNetworkConnected && !noConnection)
        {
            Log.v(TAG, "network connection is restored");
            jobSync.start();
        }
        else if(noConnection)
        {
            Log.v(TAG, "network connection is lost");
            jobSync.stop();
        }
        isNetworkConnected = !noConnection;
    }



    /**
     * Synchronized so that concurrent job threads create only one wake lock.
     */
    private synchronized WakeLock getLock() {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }
        return wakeLock;
    }

}
