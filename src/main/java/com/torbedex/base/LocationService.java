/*
 * Answers location questions from the system LocationManager without asking for updates. It tells
 * whether the GPS or the network provider is on, and reads the last fix either provider has
 * cached. Each coordinate getter looks the fix up again, trying GPS before network, and returns 0
 * when neither has one.
 */
package com.torbedex.base;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads whether location is on and the last known position.
 */
public class LocationService {

    private final LocationManager locationManager;

    public LocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        Location location = getLastLocation();
        // A missing fix yields 0, the same value as a real position on the equator.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLastLocation();
        return location == null ? 0 : location.getLongitude();
    }

    @SuppressWarnings("MissingPermission")
    private Location getLastLocation() {
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
