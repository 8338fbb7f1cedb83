/*
 * Lets the user choose a place, either by typing an address that is geocoded when the field's
 * editor action fires, or by tapping the map. Both paths move one shared marker and put a readable
 * address into the field. Both also set RESULT_OK with "lattitude", "longitude" and "Address"
 * extras. onCreate first sets RESULT_CANCELED, so leaving without a pick reports a cancel, and
 * each later pick replaces the previous result. The map reference stays null until the
 * asynchronous map callback assigns it, so the typed-address path checks it before touching the
 * marker or camera.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.data.model.attributes.LocationAlert;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class LocationPicker extends SherlockFragmentActivity {

	static final int LOCATION_PICKER_MENU_GROUP_ID = 11;
	static final int MENU_ON_ARRIVAL = 0;
	static final int MENU_ON_DEPARTURE = 1;
	static final int MENU_DELETE = 2;
	/**
	 * Null until onMapReady runs; a typed address can be handled before then.
	 */
	private GoogleMap map;
	/**
	 * Created on the first pick by either path and moved afterwards, so the map never shows more
	 * than one marker from this activity.
	 */
	private Marker curMarker = null;
	private EditText locationField;
	
	/**
	 * Gives the anonymous listeners the activity itself as their Context and as the target of
	 * setResult.
	 */
	private LocationPicker getOuter() {
		return this;
	}
	
	/**
	 * The application is told of the start before the superclass runs and of the stop after it, so
	 * the two calls bracket this activity's visible period.
	 */
	@Override
	public void onStart() { TodoProApp.onStartActivity(); super.onStart(); }
	
	@Override
	public void onStop() { super.onStop(); TodoProApp.onStopActivity(); }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.location_alert_picker);
		setSupportProgressBarIndeterminateVisibility(false);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.edit_location);
		actionBar.setTitle(R.string.location_picker_title);
		
		locationField = (EditText)findViewById(R.id.map_location);
		locationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
	    		String strLoc = v.getText().toString().trim();
	    		// Blank or whitespace-only input is ignored, and the current result stays as it
	    		// was.
	    		if (strLoc.length() > 0) {
		            Geocoder geocoder = new Geocoder(getOuter());
		            try {
		                // Up to five matches are requested, but only the first one is used.
		                List<Address> addresses = geocoder.getFromLocationName(strLoc, 5);
		                // With no match nothing changes: no marker, no new text and no new result.
		                if (addresses != null && !addresses.isEmpty()) {
		                    Address location = addresses.get(0);
		                    double lattitude = location.getLatitude();
		                    double longitude = location.getLongitude();
		                    LatLng latlng = new LatLng(lattitude, longitude);
		    		        // If the map is not ready yet, the marker and camera steps are
		    		        // skipped, but the address text and the result are still set below.
		    		        if (map != null) {
		    		        	if (curMarker == null)
		    		        		curMarker = map.addMarker(new MarkerOptions().position(latlng));
		    		        	else
		    		        		curMarker.setPosition(latlng);
		    		        	// Zooms to street level (15) over 1000 ms, with no completion
		    		        	// callback.
		    		        	map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15), 1000, null);
		    		        }
	                        // The typed text is replaced by the address derived from the geocoded
	                        // point, so the field shows what was actually picked.
	                        String readableAddress = LocationAlert.addressFromLocation(getOuter(), latlng);
	                        locationField.setText(readableAddress);
	                        Intent resultsIntent = new Intent();
	                        resultsIntent.putExtra("lattitude", lattitude);
	                        resultsIntent.putExtra("longitude", longitude);
	                        resultsIntent.putExtra("Address", readableAddress);
	    		        	// The result is only recorded here; the activity stays open until the
	    		        	// user leaves it.
	    		        	getOuter().setResult(Activity.RESULT_OK, resultsIntent);
		                }
		             } catch (IOException ex) {
		                 // A failed lookup shows a short toast and leaves the marker and result
		                 // unchanged.
		                 Toast.makeText(getOuter(), "Address lookup failed", Toast.LENGTH_SHORT).show();
		             }
		         }
	    		
	    		// Returning false does not consume the action, so the editor still gets its
	    		// default handling.
	    		return false;
			}
			
		});
		
        // the map comes when it is ready (support fragment: this activity's fragments are the support library's;
        // the map library built here is androidx's, so the cast goes through Object)
        ((SupportMapFragment) (Object) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
        public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Listeners are attached only once a non-null map has been delivered.
        if (map != null) {
        	map.setMyLocationEnabled(true);
	        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng point) {
					
					// Tapping shares the marker with the typed-address path, so the latest pick
					// from either path wins.
					if (curMarker == null)
		        		curMarker = map.addMarker(new MarkerOptions().position(point));
		        	else
		        		curMarker.setPosition(point);

	                String readableAddress = LocationAlert.addressFromLocation(getOuter(), point);
	                locationField.setText(readableAddress);
	                Intent resultsIntent = new Intent();
	                resultsIntent.putExtra("lattitude", point.latitude);
	                resultsIntent.putExtra("longitude", point.longitude);
	                resultsIntent.putExtra("Address", readableAddress);
		        	getOuter().setResult(Activity.RESULT_OK, resultsIntent);
					
				}
			});
	        
			// The map starts centred on the default location at zoom 15, without animation, and
			// without adding a marker or changing the result.
			LocationAlert tmp = LocationAlert.defaultLocation();
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(tmp.location, 15));
        }
        }});

		// This runs right after the listeners are registered, before any pick can happen; each
		// later pick replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		
	}
	
	/**
	 * Only the home button is handled; finishing returns whatever result the last pick set.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				processed = true;
				break;
		}
		return processed;
	}
	
}
