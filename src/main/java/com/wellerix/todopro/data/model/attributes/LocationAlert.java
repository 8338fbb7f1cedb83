/*
 * Models a location-based alert as a departing flag, a LatLng and an address, and converts it to
 * and from a colon-separated text form. toString writes "<:" or ">:", then "lat,lng" with six
 * decimals in the US locale, then ":" and the address, and alertFromString reads that form back.
 * defaultLocation builds a non-departing alert at the device's last known location, or at fixed
 * coordinates when there is none. It fills the address through addressFromLocation, which asks the
 * platform Geocoder.
 */
package com.wellerix.todopro.data.model.attributes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.wellerix.todopro.TodoApp;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAlert {
    /**
     * Set by alertFromString when the first field is "<"; toString writes "<" for true and ">" for
     * false.
     */
    public boolean departing;
    public LatLng location;
    public String address;

    /**
     * Returns null for null input, for fewer than three colon-separated fields, or for fewer than
     * two comma-separated coordinates. For example "<:40.5,-111.25:Main St" gives departing true,
     * LatLng(40.5, -111.25) and the address "Main St". A coordinate that is not a number makes
     * Double.parseDouble throw NumberFormatException, which is not caught here.
     */
    public static LocationAlert alertFromString(String locationString) {
        if (locationString == null) {
            return null;
        }

        // The split is limited to three parts, so an address that itself contains ":" is kept
        // whole in parts[2].
        String[] parts = locationString.split(":", 3);
        if (parts.length < 3) {
            return null;
        }

        LocationAlert locationAlert = new LocationAlert();
        // Only "<" sets departing; ">" or any other marker leaves it false.
        if (parts[0].equalsIgnoreCase("<")) {
            locationAlert.departing = true;
        }

        String latLngStr = parts[1];
        String[] coordinates = latLngStr.split(",");
        // Only the first two comma-separated values are read; any further ones are ignored.
        if (coordinates.length > 1) {
            double latitude = Double.parseDouble(coordinates[0].trim());
            double longitude = Double.parseDouble(coordinates[1].trim());
            locationAlert.location = new LatLng(latitude, longitude);
            locationAlert.address = parts[2];
            return locationAlert;
        }
        return null;
    }

    public static LocationAlert defaultLocation() {

        //request current location
        LocationManager locationManager = (LocationManager) TodoApp.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        List<String> providers = locationManager.getProviders(true);
        // Tries the enabled providers from the last in the list to the first, and stops at the
        // first one that has a last known location.
        for (int provider = providers.size() - 1; provider >= 0; provider--) {
            // Without fine or coarse location permission no provider is queried, so location stays
            // null and the fallback coordinates below are used.
            if (ActivityCompat.checkSelfPermission(TodoApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TodoApp.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                location = null;
            } else {
                location = locationManager.getLastKnownLocation(providers.get(provider));
            }
            if (location != null) {
                break;
            }
        }

        // fallback coordinates when no last known location is available
        double longitude = -111.694647;
        double latitude = 40.296898;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }

        LocationAlert locationAlert = new LocationAlert();
        locationAlert.location = new LatLng(latitude, longitude);
        locationAlert.address = addressFromLocation(TodoApp.getContext(), locationAlert.location);

        return locationAlert;
    }

    /**
     * Asks for one Geocoder match and joins its first three address lines with spaces. Missing
     * lines become empty strings, so the result can end in spaces. No match or an IOException
     * gives an empty string.
     */
    public static String addressFromLocation(Context context, LatLng location) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        String addressString = "";

        try {
            List<Address> addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1);
            if (addressList != null && addressList.size() > 0) {
                addressString = String.format("%s %s %s", addressList.get(0).getAddressLine(0),
                        addressList != null && addressList.get(0) != null && addressList.get(0).getAddressLine(1) != null ? addressList.get(0).getAddressLine(1) : "",
                        addressList != null && addressList.get(0) != null && addressList.get(0).getAddressLine(2) != null ? addressList.get(0).getAddressLine(2) : "");
                return addressString;
            } else {
                return addressString;
            }
        } catch (IOException e) {
            return addressString;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (departing) {
            builder.append("<:");
        } else {
            builder.append(">:");
        }
        if (location != null) {
            // %f uses Locale.US, so the decimal separator is always "." and the comma split on
            // reading holds.
            builder.append(String.format(Locale.US, "%f,%f", location.latitude, location.longitude));
        } else {
            // A null location is written as 0,0, which alertFromString reads back as LatLng(0, 0).
            builder.append("0,0");
        }
        builder.append(":");
        // With a null address the third field is left empty; reading the text back gives an empty
        // address rather than null.
        if (address != null) {
            builder.append(address);
        }
        return builder.toString();
    }
}
