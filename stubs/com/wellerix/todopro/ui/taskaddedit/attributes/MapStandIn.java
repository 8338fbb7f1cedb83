// Stand-in for the map that Google Play services would draw (no Play services here): a plain view on which a tap picks a point.
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Where Google Play services are missing the map never loads. A plain view then takes its place:
 * a tap on it picks the point that far from the centre (the whole view spans about 2 km) and hands
 * it to the pickers' own map-click listener.
 */
class MapStandIn {

    @SuppressLint("ClickableViewAccessibility")
    static void installIfNeeded(FragmentActivity activity, SupportMapFragment map, final LatLng center,
                                final GoogleMap.OnMapClickListener clicks) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS
                || map.getView() == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) map.getView().getParent();
        View standIn = new View(activity);
        standIn.setBackgroundColor(Color.LTGRAY);
        standIn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    double dy = 0.5 - e.getY() / Math.max(v.getHeight(), 1);
                    double dx = e.getX() / Math.max(v.getWidth(), 1) - 0.5;
                    clicks.onMapClick(new LatLng(center.latitude + dy * 0.02, center.longitude + dx * 0.02));
                }
                return true;
            }
        });
        parent.addView(standIn, parent.indexOfChild(map.getView()), map.getView().getLayoutParams());
        map.getView().setVisibility(View.GONE);
    }
}
