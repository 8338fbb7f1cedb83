package com.wellerix.todopro.data.diagnostic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.wellerix.todopro.util.WellerixPref;

/**
 * On any broadcast it only flags the next UploadWorker run to sync right away.
 */
public class RefreshTokenReceiver extends BroadcastReceiver {

	public static final String TAG = "RefreshTokenReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		WellerixPref mPref = new WellerixPref(context);
		Log.i("RefreshTokenReceiver", "Start Service Receiver Called ");
		// Flag the next worker run to check for a sync right away
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Both branches do the same thing; the SDK check changes nothing.
			mPref.setSyncBoot(true);
		} else {

			mPref.setSyncBoot(true);
		}
	}
}
