package com.wellerix.todopro.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.wellerix.todopro.R;

/**
 * Asks for a store rating once the app has been launched often and long enough. State lives in
 * the "apprater" preferences (date_firstlaunch, launch_count, dontshowagain), which the
 * onboarding's rating screen also writes.
 */
public class AppRater {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context;
    private int daysBeforePrompt = 1;
    private int launchesBeforePrompt = 7;
    private int title = R.string.rate_title, explanation = R.string.rate_explanation,
            rateNow = R.string.rate_now, later = R.string.rate_later, never = R.string.rate_never;

    public AppRater(Context context) {
        this.context = context;
    }

    /** Counts a launch with the default thresholds and phrases. */
    public static void app_launched(Context context) {
        new AppRater(context).show();
    }

    public void setDaysBeforePrompt(int days) {
        daysBeforePrompt = days;
    }

    public void setLaunchesBeforePrompt(int launches) {
        launchesBeforePrompt = launches;
    }

    /** String resource ids for the title, the text and the rate / later / never buttons. */
    public void setPhrases(int title, int explanation, int rateNow, int later, int never) {
        this.title = title;
        this.explanation = explanation;
        this.rateNow = rateNow;
        this.later = later;
        this.never = never;
    }

    /** Counts this launch and shows the dialog when both thresholds are met, unless declined. */
    public void show() {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) return;
        long now = System.currentTimeMillis();
        long launches = prefs.getLong("launch_count", 0) + 1;
        long first = prefs.getLong("date_firstlaunch", 0);
        if (first == 0) first = now;
        prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", first).apply();
        if (launches < launchesBeforePrompt || now < first + daysBeforePrompt * DAY) return;

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(explanation)
                .setPositiveButton(rateNow, (dialog, which) -> {
                    prefs.edit().putBoolean("dontshowagain", true).apply();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        // No store app on this device: nothing opens.
                    }
                })
                .setNeutralButton(later, (dialog, which) ->
                        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis()).apply())
                .setNegativeButton(never, (dialog, which) ->
                        prefs.edit().putBoolean("dontshowagain", true).apply())
                .show();
    }
}
