package com.wellerix.todopro.data.diagnostic;

import android.content.Context;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Utils;
import com.wellerix.todopro.util.helper.SyncHelper;

public class UploadWorker extends Worker {

    private Context context;
    public static String databaseUserLogs = "sample-project/userLogs/";
    public static String databaseUserBackgroundLogs = "sample-project/OpenBackground/";
    public int counter = 0;

    public UploadWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * The first run only records a timestamp; later runs sync when flagged by the boot receiver or
     * once at least 60 minutes have passed.
     */
    @Override
    public ListenableWorker.Result doWork() {
        WellerixPref mPref = new WellerixPref(context);
        long  currentTime = System.currentTimeMillis();
        // -1 means no run has been recorded yet.
        if(mPref.getWorkerTime() == -1){
            mPref.setWorkerTime(currentTime);
        }else {
           long difference = Utils.minDifference(mPref.getWorkerTime(),currentTime);


           if (mPref.getSyncBoot()){
               mPref.setWorkerTime(currentTime);
               // The flag is cleared before syncing, so a failed sync is not retried for this
               // boot.
               mPref.setSyncBoot(false);

               getConfig();
           }else if (difference >= 60L){
               mPref.setWorkerTime(currentTime);
               getConfig();
           }

        }
        return Result.success();
    }
    public  String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    private void getConfig() {
        if (SyncHelper.Companion == null) {
            return;
        }
        if (SyncHelper.Companion.lastSyncTimeLong() == null) {
            return;
        }
        // Safe to unbox only because of the null check just above.
        long serverTimeMilisec = SyncHelper.Companion.lastSyncTimeLong();
        long getCurrentTime = System.currentTimeMillis();
        if (User.Companion.getCurrent() == null || serverTimeMilisec <= 0) {
            return;
        }

        long hours = Utils.hoursDifference(serverTimeMilisec,getCurrentTime);
        // At 4 or more hours since the last sync the token is refreshed first, then a sync
        // follows; between 3 and 3 whole hours only a sync runs.
        if(hours >= 4L){
            syncTokenExpired();
            sync();
        }else if(hours > 2L && hours < 4L){
            sync();
        }
    }
    public void sync(){
        Context mContext = TodoApp.getContext();
        // Without internet nothing happens and no retry is scheduled here.
        if (Utils.haveInternet(mContext)) {
            try {
                WebService.getInstance().syncInBackground();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void syncTokenExpired(){
        Context mContext = TodoApp.getContext();
        if (Utils.haveInternet(mContext)) {
            try {
                WebService.getInstance().forcedRefreshToken();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
