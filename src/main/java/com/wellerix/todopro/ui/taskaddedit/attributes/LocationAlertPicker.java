/*
 * Lets the user pick a place for a location alert, either by typing an address or by tapping a
 * map, and returns it to the caller as the string form of a LocationAlert under
 * KEY_LOCATION_ALERT. The starting alert comes from the same intent extra. The map loads
 * asynchronously, so the search listener and the map-tap listener both reuse the shared fields
 * mMap, curMarker and locationAlert, and they create the alert lazily. Every pick replaces the
 * activity result with RESULT_OK and the latest alert. If nothing is picked, the RESULT_CANCELED
 * set at the end of onCreate is what the caller receives.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.attributes.LocationAlert;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class LocationAlertPicker extends BaseActivity {
	/**
	 * Intent extra key used for the incoming alert, which is parsed by alertFromString, and for
	 * the returned alert, which is built with toString.
	 */
	public static final String KEY_LOCATION_ALERT = "location_alert";
	
	/**
	 * Null until onMapReady has run, so the search listener must check it before adding markers or
	 * moving the camera.
	 */
	private GoogleMap mMap;
	/**
	 * The single marker for the chosen spot; it is created on the first pick and only moved after
	 * that.
	 */
	private Marker curMarker = null;
	/**
	 * True means alert on arrival; the inverted value is copied into departing when a new
	 * LocationAlert is created in this class, and into the current alert when a label is tapped.
	 */
	boolean alertWhenArriving = true;
	/**
	 * Null when the intent carried no alert and nothing has been picked yet; both pick handlers
	 * create it on demand.
	 */
	private LocationAlert locationAlert;
	
	private EditText locationField;
	TextView arriving;
	TextView leaving;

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
		// Window features have to be requested before setContentView adds content, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location_alert_picker);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle(getString(R.string.location_picker_title));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		arriving = (TextView) findViewById(R.id.arriving);
		leaving = (TextView) findViewById(R.id.leaving);
		arriving.setVisibility(View.VISIBLE);
		leaving.setVisibility(View.VISIBLE);
		
		setSupportProgressBarIndeterminateVisibility(false);
		
	    //ask user for permissions to access the location
		if (Build.VERSION.SDK_INT >= 23) {

			// only ask for these permissions on runtime when running Android 6.0 or higher
			if(!permissionsGranted()) {
				// The user hasn't granted the location permission. Show a disclosure, then request it.
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);

				// The disclosure cannot be cancelled, so the user must choose Agree or Disagree
				// before the system permission prompt can appear.
				builder.setTitle("Disclosure");
				builder.setMessage("Todo Cloud collects location data to enable Location Alerts even when the app is closed or not in use.");
				builder.setCancelable(false);
				builder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ActivityCompat.requestPermissions(getOuter(), new String[]{
							Manifest.permission.ACCESS_FINE_LOCATION
						}, 123);
					}
				});
				builder.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Disagree leaves the picker through the back behaviour; since the dialog
						// answers only after onCreate has finished, the RESULT_CANCELED set below
						// is what gets returned.
						LocationAlertPicker.super.onBackPressed();
					}
				});

				final AlertDialog dialog = builder.create();
				// The dialog's buttons exist only once it is shown, so the negative button is
				// coloured from the show listener rather than right after create.
				dialog.setOnShowListener( new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface arg0) {
						dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
					}
				});

				dialog.show();
			}
		}

		locationField = (EditText) findViewById(R.id.map_location);
		locationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Text is trimmed, so input made only of whitespace is ignored and leaves the
				// current pick unchanged.
				String geoLocation = v.getText().toString().trim();
				if (geoLocation.length() > 0) {
					Geocoder coder = new Geocoder(getOuter());
					try {
						// Up to five matches are asked for, but only the first is used; when the
						// lookup throws an IOException, nothing is changed.
						List<Address> address = coder.getFromLocationName(geoLocation, 5);
						if (null == address) {
							return false;
						}
						if (address.size() == 0) {
							return false;
						}
						Address location = address.get(0);
						double lat = location.getLatitude();
						double lng = location.getLongitude();
						
						// No alert came in the intent and none was picked yet, so a new one is
						// made, taking its direction from the current arriving/leaving choice.
						if(null == locationAlert) {
					        locationAlert = new LocationAlert();
					        locationAlert.departing = !alertWhenArriving;
						}
						locationAlert.location = new LatLng(lat,lng);
						
				        // If the map is not ready yet, the location is still stored and returned;
				        // only the marker and the camera move are skipped.
				        if(null != mMap) {
				        	if(null == curMarker) {
								curMarker = mMap.addMarker(new MarkerOptions().position(locationAlert.location));
							} else {
								curMarker.setPosition(locationAlert.location);
							}
				            // Animates to zoom level 15 over 1000 ms, centred on the geocoded
				            // point.
				            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locationAlert.location, 15), 1000, null);
						    mMap.getUiSettings().setMapToolbarEnabled(false);
				        }
						// The typed text is replaced by the address that is reverse-looked-up from
						// the coordinates, so the field shows what will be saved.
						locationAlert.address = LocationAlert.addressFromLocation(getOuter(),locationAlert.location);
				        locationField.setText(locationAlert.address);
						Intent result = new Intent();
						result.putExtra(KEY_LOCATION_ALERT, locationAlert.toString());
						// Each successful search overwrites the result, so the last pick wins when
						// the activity finishes.
						getOuter().setResult(Activity.RESULT_OK, result);
						
					} catch (IOException ex) {
						Toast.makeText(getOuter(), "Address lookup failed", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false in every case lets the editor's default action handling go
				// ahead.
				return false;
			}
		});
		
		String alertString = getIntent().getStringExtra(KEY_LOCATION_ALERT);
		if(null != alertString) {
			locationAlert = LocationAlert.alertFromString(alertString);
		} else {
			locationAlert = null;
		}
		
		SupportMapFragment mapFragment =
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The callback runs later, after onCreate has returned, which is why the pick handlers
		// above and below test mMap and curMarker for null.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				mMap = map;

				if (mMap != null) {
					try {
						// Enabling the my-location layer throws SecurityException while fine
						// location is not granted; the exception is logged and the map still works
						// without it.
						mMap.setMyLocationEnabled(true);
						mMap.getUiSettings().setMapToolbarEnabled(false);
					} catch (SecurityException ex) {
						Log.e("Tag", ex.getMessage());
					}
					mMap.setOnMapClickListener(mapClicks);
					// An alert passed in is shown at zoom 15 with its marker and address, and the
					// cursor is placed at the end of the text.
					if (null != locationAlert) {
						curMarker = mMap.addMarker(new MarkerOptions().position(locationAlert.location));
						mMap.getUiSettings().setMapToolbarEnabled(false);
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationAlert.location, 15));
						locationField.setText(locationAlert.address);
						locationField.setSelection(locationField.getText().length());
						// performClick runs whatever click handling the label has, so the saved
						// direction is shown as if the user had tapped it.
						if (locationAlert.departing) {
							leaving.performClick();
						} else {
							arriving.performClick();
						}
					} else {
						// With no alert, the camera starts at the default location and no marker
						// is placed until the user picks.
						LocationAlert location = LocationAlert.defaultLocation();
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location.location, 15));
						mMap.getUiSettings().setMapToolbarEnabled(false);
					}
				}
			}
		});
		
		// This default is set while onCreate runs, before any pick can happen, so a later
		// setResult(RESULT_OK) always replaces it.
		setResult(Activity.RESULT_CANCELED);
		MapStandIn.installIfNeeded(this, mapFragment, locationAlert != null ? locationAlert.location
				: LocationAlert.defaultLocation().location, mapClicks);

	}

	private final GoogleMap.OnMapClickListener mapClicks = new GoogleMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng latlng) {
			// Same steps as the search path: create the alert if needed, place or
			// move the marker, reverse-geocode, and set the result.
			if (null == locationAlert) {
				locationAlert = new LocationAlert();
				locationAlert.departing = !alertWhenArriving;
			}
			locationAlert.location = latlng;
			// Without a map (the stand-in) there is no marker to place.
			if (null != mMap && null == curMarker) {
				curMarker = mMap.addMarker(new MarkerOptions().position(locationAlert.location));
			} else if (null != mMap) {
				curMarker.setPosition(locationAlert.location);
			}
			locationAlert.address = LocationAlert.addressFromLocation(getOuter(), locationAlert.location);
			locationField.setText(locationAlert.address);
			Intent result = new Intent();
			result.putExtra(KEY_LOCATION_ALERT, locationAlert.toString());
			getOuter().setResult(Activity.RESULT_OK, result);

		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including Up, closes the picker with whatever result was last set.
		finish();
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Lets the anonymous listeners above reach the activity, because inside them this refers to
	 * the listener.
	 */
	private LocationAlertPicker getOuter() {
		return this;
	}

	/**
	 * Checks whether the location permission has been granted.
	 * @return True if ACCESS_FINE_LOCATION has been granted. False otherwise.
	 */
	private Boolean permissionsGranted() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Sets the direction for alerts created after this point and highlights the choice; an alert
	 * already loaded or created takes the new direction too, and the result is updated.
	 */
	public void arrivingPressed(View v) {
		alertWhenArriving = true;
		applyDirection(false);
		arriving.setTextColor(Color.BLUE);
        leaving.setTextColor(Color.BLACK);
	}
	public void leavingPressed(View v) {
        alertWhenArriving = false;
        applyDirection(true);
        arriving.setTextColor(Color.BLACK);
        leaving.setTextColor(Color.BLUE);
    }

	private void applyDirection(boolean departing) {
		if (null != locationAlert && locationAlert.departing != departing) {
			locationAlert.departing = departing;
			Intent result = new Intent();
			result.putExtra(KEY_LOCATION_ALERT, locationAlert.toString());
			setResult(Activity.RESULT_OK, result);
		}
	}

}
