package com.wellerix.todopro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Handle on the tour guide's preference file; the tours seen so far are kept in TourData.
 */
public class TourGuidePref {

    private final SharedPreferences prefs;

    public TourGuidePref(Context context) {
        prefs = context.getSharedPreferences("tourguide", Context.MODE_PRIVATE);
    }
}
