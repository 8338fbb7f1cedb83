/*
 * Lets the user choose a place for a task, either by typing an address or by tapping a map. A
 * typed search sets an activity result with latitude, longitude and address extras. A map tap only
 * records readableAddress, which save() writes into the task's type_data when the user presses Up
 * and a task id was passed. The asynchronous map callback and the editor listener share mMap and
 * curMarker.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.attributes.LocationAlert;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.Constants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class LocationPicker extends BaseActivity {
	
	private GoogleMap mMap;
	private Marker curMarker = null;
	
	private EditText locationField;
	/**
	 * Text prefilled from the "location" extra; it is only displayed here and is not geocoded.
	 */
	private String locationBefore = null;
	/**
	 * Loaded from EXTRA_TASK_ID; when it stays null, Up just closes the screen without saving.
	 */
	private TodoTask task = null;

	/**
	 * Set only by map taps, never by the typed search, so only a tapped location is saved into the
	 * task.
	 */
	String readableAddress = null;

    @Override
    public void onStart() {
        TodoApp.onStartActivity();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        TodoApp.onStopActivity();

    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// This request must come before setContentView adds content to the window.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		// Reuses the alert picker's layout, which provides the map fragment and the address field.
		setContentView(R.layout.location_alert_picker);

		//ask user for permissions to access the location
		if (Build.VERSION.SDK_INT >= 23) {

			// only ask for these permissions on runtime when running Android 6.0 or higher
			if(!permissionsGranted()) {
				// The user hasn't granted the location permission. Request it.
				ActivityCompat.requestPermissions(getOuter(), new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION
				}, 123);
			}

		}
				
		setSupportProgressBarIndeterminateVisibility(false);

		if(getIntent().hasExtra(Constants.EXTRA_TASK_ID)){
			task = TodoTask.todoTaskForTaskId(getIntent().getStringExtra(Constants.EXTRA_TASK_ID));
		}
		if(getIntent().hasExtra("location")){
			locationBefore = getIntent().getStringExtra("location");
		}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.task_editor_action_location);

		actionBar.setTitle(R.string.location_picker_title);

		locationField = (EditText) findViewById(R.id.map_location);
		
		if(locationBefore != null)
		{
			locationField.setText(locationBefore);
			// Places the cursor after the prefilled text.
			locationField.setSelection(locationField.getText().length());
		}
		
		locationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String geoLocation = v.getText().toString().trim();
				if (geoLocation.length() > 0) {
					Geocoder coder = new Geocoder(getOuter());
					try {
						// Up to five matches are asked for and only the first is used; an
						// IOException is logged and changes nothing.
						List<Address> address = coder.getFromLocationName(geoLocation, 5);
						if (null == address) {
							return false;
						}
						if (null != address && address.size() > 0) {
							Address location = address.get(0);
							double lat = location.getLatitude();
							double lng = location.getLongitude();
							LatLng locationObj = new LatLng(lat, lng);
							if (null != mMap) {
								if (null == curMarker) {
									curMarker = mMap.addMarker(new MarkerOptions().position(locationObj));
								} else {
									curMarker.setPosition(locationObj);
								}
								// Animates to zoom level 15 over 1000 ms; when the map is not
								// ready, only the field and the result are updated.
								mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locationObj, 15), 1000, null);
								mMap.getUiSettings().setMapToolbarEnabled(false);
							}
							String addressStr = LocationAlert.addressFromLocation(getOuter(), locationObj);
							locationField.setText(addressStr);
							Intent result = new Intent();
							// Callers must read these exact keys, including the "lattitude"
							// spelling and the capitalised "Address".
							result.putExtra("lattitude", lat);
							result.putExtra("longitude", lng);
							result.putExtra("Address", addressStr);
							getOuter().setResult(Activity.RESULT_OK, result);
						}
					} catch (IOException ex) {
						Log.e("Tag", ex.getMessage());
						Toast.makeText(getOuter(), "Address lookup failed", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false lets the editor's default action go ahead whether or not a match
				// was found.
				return false;
			}
		});
		
		SupportMapFragment mapFragment =
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				mMap = map;

				if (mMap != null) {
					try {
						// Throws SecurityException while fine location is not granted; it is
						// logged and the map keeps working.
						mMap.setMyLocationEnabled(true);
					} catch (SecurityException ex) {
						Log.e("Tag", ex.getMessage());
					}
					mMap.setOnMapClickListener(mapClicks);

					// The camera always starts at the default location, even when a location was
					// passed in.
					LocationAlert location = LocationAlert.defaultLocation();
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location.location, 15));
					mMap.getUiSettings().setMapToolbarEnabled(false);
				}
			}
		});
		
		MapStandIn.installIfNeeded(this, mapFragment, LocationAlert.defaultLocation().location, mapClicks);
		setResult(Activity.RESULT_CANCELED);

	}

	private final GoogleMap.OnMapClickListener mapClicks = new GoogleMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng latlng) {
			// Without a map (the stand-in) there is no marker to place.
			if (null != mMap && null == curMarker) {
				curMarker = mMap.addMarker(new MarkerOptions().position(latlng));
			} else if (null != mMap) {
				curMarker.setPosition(latlng);
			}
			// Only the field and readableAddress change here; no activity result
			// is set, so a tap alone returns RESULT_CANCELED.
			readableAddress = LocationAlert.addressFromLocation(getOuter(), latlng);
			locationField.setText(readableAddress);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only Up is handled; other items return false so other handlers can take them.
		if(item.getItemId() == android.R.id.home)
		{
			// Saves only after a map tap has produced a non-empty address for a loaded task.
			if(readableAddress != null && ! readableAddress.isEmpty() && task != null)
			{
				save();
			}				
				
			finish();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Wraps the address in a type block; for example, "1 Main St" becomes "---- Task Type:
	 * Location ----\nlocation: 1 Main St\n---- End Task Type ----". It then marks the task for
	 * pushing and updates it, passing whether parent_id is set.
	 */
	private void save(){
		String typeData = "---- Task Type: Location ----\n";
		
		typeData += String.format("location: %s\n",readableAddress);
		
		
		typeData += "---- End Task Type ----";
		
		// task types 1 and 7 keep their type; all others become a location task (5)
		if( task.task_type != TodoTask.TASK_TYPE_PROJECT &&
			task.task_type != TodoTask.TASK_TYPE_CHECKLIST)
		{
			task.task_type = 5;
		}
		
		task.type_data = typeData;
		
		task.pushToServer = true;
		
		if(task.parent_id != null)
			TodoTask.updateTask(task, true);
		else
			TodoTask.updateTask(task, false);
	}

	private LocationPicker getOuter() {
		return this;
	}

	/**
	 * Checks whether the location permission has been granted.
	 * @return True if ACCESS_FINE_LOCATION has been granted. False otherwise.
	 */
	private Boolean permissionsGranted() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

}
