/*
 * Screen for choosing a task's location alert on a map. The task comes from the shared EditedTask
 * holder, and a point is chosen either by geocoding typed text or by tapping the map. Each change
 * moves the marker, fills in the address, writes the serialized alert back into
 * task.location_alert and sets RESULT_OK. The options menu picks arrival or departure and can
 * delete the alert. The result starts as RESULT_CANCELED, so leaving without a change reports a
 * cancel.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.data.model.attributes.LocationAlert;
import com.wellerix.todopro.database.TodoTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class LocationAlertPicker extends SherlockFragmentActivity {
	/**
	 * Lets the anonymous listeners below reach the activity, since inside them "this" is the
	 * listener.
	 */
	private LocationAlertPicker getOuter() {
		return this;
	}

	@Override
    public void onStart() {
        TodoProApp.onStartActivity();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        TodoProApp.onStopActivity();
    }

    /**
     * Same object as EditedTask's task, so edits here are seen by the screen that opened this one.
     */
    public TodoTask task = null;
    static final int LOCATION_ALERT_MENU_GROUP_ID = 10;

    static final int MENU_ON_ARRIVAL = 0;
    static final int MENU_ON_DEPARTURE = 1;
    static final int MENU_DELETE = 2;

    private GoogleMap map;
    private EditText locationField;
    /**
     * Working alert; it stays null until one is loaded from the task or the user picks a point.
     */
    private LocationAlert locationAlert;
    /**
     * The single marker on the map; it is created on first use and then moved instead of being
     * added again.
     */
    private Marker curMarker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.location_alert_picker);
        // Requested in the window features above, but kept hidden.
        this.setSupportProgressBarIndeterminateVisibility(false);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.edit_location);
        actionBar.setTitle(R.string.location_picker_title);

        locationField = (EditText)this.findViewById(R.id.map_location);
        locationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Blank input is ignored.
				String strLoc = v.getText().toString().trim();
				if (strLoc.length() > 0) {
					Geocoder geocoder = new Geocoder(getOuter());
					try {
						// Asks for up to five matches and uses only the first; when there is no
						// match, or the lookup throws IOException, nothing changes.
						List<Address> addresses = geocoder.getFromLocationName(strLoc, 5);
						if (addresses != null && !(addresses.size() == 0)) {
							Address location = addresses.get(0);

							double lattitude = location.getLatitude();
							double longitude = location.getLongitude();
							
							// A new alert takes its arrive/leave choice from the menu item, which
							// onCreateOptionsMenu assigns.
							if (locationAlert == null) {
								locationAlert = new LocationAlert();
								locationAlert.departing = leaveItem.isChecked();
							}
							locationAlert.location = new LatLng(lattitude, longitude);

							// When the map is missing, the marker and camera steps are skipped,
							// but the alert is still saved.
							if (map != null) {
					            if (curMarker == null) {
					        		curMarker = map.addMarker(new MarkerOptions()
					            		.position(locationAlert.location)
                                        .title(task.name));
					            }
					            else {
					            	curMarker.setPosition(locationAlert.location);
					            }
					            // Animates to zoom level 15 over 1000 ms.
					            map.animateCamera(CameraUpdateFactory.newLatLngZoom(locationAlert.location, 15), 1000, null);
							}
							// The address is looked up again from the coordinates, so the field
							// then shows the resolved address, not the text that was typed.
							locationAlert.address = LocationAlert.addressFromLocation(getOuter(), locationAlert.location);
							// Writes the alert back in string form to the shared task and marks
							// the result as changed.
							task.location_alert = locationAlert.toString();
                            locationField.setText(locationAlert.address);
							getOuter().setResult(Activity.RESULT_OK);
						}
					}
					catch(IOException e) {
					}
				}
				// Returns false, so the editor action also gets its default handling.
				return false;
			}
		});
        
        // The task must be placed in EditedTask before this screen starts; without it there is no
        // alert to show.
        task = EditedTask.getInstance().task;
        if (task != null) {
        	locationAlert = LocationAlert.alertFromString(task.location_alert);
        }
        else {
        	locationAlert = null;
        }

    	// Every map step below is skipped when no map is available.
        // the map comes when it is ready (support fragment: this activity's fragments are the support library's;
        // the map library built here is androidx's, so the cast goes through Object)
        ((SupportMapFragment) (Object) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
        public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {

        	map.setMyLocationEnabled(true);

        	// A tap works like a geocoded search, except that the camera does not move.
        	map.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
				@Override
				public void onMapClick(LatLng point) {
					if (locationAlert == null) {
						locationAlert = new LocationAlert();
						locationAlert.departing = leaveItem.isChecked();
					}
		            locationAlert.location = point;
		            if (curMarker == null) {
		        		curMarker = map.addMarker(new MarkerOptions()
		            		.position(locationAlert.location)
                            .title(task.name));
		            }
		            else {
		            	curMarker.setPosition(locationAlert.location);
		            }
					locationAlert.address = LocationAlert.addressFromLocation(getOuter(), locationAlert.location);
					task.location_alert = locationAlert.toString();
                    locationField.setText(locationAlert.address);
					getOuter().setResult(Activity.RESULT_OK);
				}            	
            });	
			
			// An existing alert is shown with its marker and address; otherwise the camera opens
			// on the default location with no marker.
			if (locationAlert != null) {
	            curMarker = map.addMarker(new MarkerOptions()
	            	.position(locationAlert.location)
                    .title(task.name));
	            map.moveCamera(CameraUpdateFactory.newLatLngZoom(locationAlert.location, 15));
	            locationField.setText(locationAlert.address);
			}
			else {
				LocationAlert tmp = LocationAlert.defaultLocation();
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(tmp.location, 15));
			}
        }
        }});

        // Set last as the default; every later edit in the listeners and menu replaces it with
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Held so that the listeners and onOptionsItemSelected can read and flip the arrive/leave
     * checkmarks.
     */
    MenuItem arriveItem = null;
    MenuItem leaveItem = null;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.location_picker, menu);
	    // The first menu item's submenu holds arrive at index 0 and leave at index 1.
	    MenuItem rootMenuItem = menu.getItem(0);
	    Menu subMenu = rootMenuItem.getSubMenu();
	    arriveItem = subMenu.getItem(0);
	    leaveItem = subMenu.getItem(1);

	    // With no alert yet, the checked states come from the menu resource.
	    if (locationAlert != null) {
			if (locationAlert.departing) {
				arriveItem.setChecked(false);
				leaveItem.setChecked(true);
			}
			else {
				arriveItem.setChecked(true);
				leaveItem.setChecked(false);
			}
	    }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	        // The two choices act as a pair: checking one clears the other, and only an existing
	        // alert is updated and saved.
	        case R.id.menu_arrive_option:
	        	item.setChecked(true);
	        	leaveItem.setChecked(false);
	        	if (locationAlert != null) {
	        		locationAlert.departing = false;
	        		task.location_alert = locationAlert.toString();
	        		getOuter().setResult(Activity.RESULT_OK);
	        	}
	        	return false;
	        case R.id.menu_leave_option:
	        	item.setChecked(true);
	        	arriveItem.setChecked(false);
	        	if (locationAlert != null) {
	        		locationAlert.departing = true;
	        		task.location_alert = locationAlert.toString();
	        		getOuter().setResult(Activity.RESULT_OK);
	        	}
	        	return false;
	        // Deleting clears the stored alert, reports RESULT_OK and closes the screen straight
	        // away.
	        case R.id.menu_delete_alert:
	        	task.location_alert = null;
	        	setResult(Activity.RESULT_OK);
		        finish();
	        	return true;
	        default:
	    		return false;
        }
	}
}
