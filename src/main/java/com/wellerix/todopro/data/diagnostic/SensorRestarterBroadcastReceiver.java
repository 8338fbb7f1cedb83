package com.wellerix.todopro.data.diagnostic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // From Android O only a log line is written; the service is started on older versions
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Log.i("Info" , ">= Build.VERSION_CODES.O");

        }else {
            context.startService(new Intent(context, SensorService.class));

        }    }

}
