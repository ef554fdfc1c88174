package com.melvabex.canvisauto;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

/**
 * GPSTracker is a class which listens to the phone's GPS location updates
 * and keeps the last fix for the GPS and GP2 script commands.
 */
public class GPSTracker implements LocationListener {

    /** Private static Tag constant for logging. */
    private static final String TAG = "CANvis.GPSTracker";

    /** True when a new fix arrived; the script commands clear it after reading. */
    public boolean locationChanged = false;

    /** Private Location member variable with the last fix, or null before the first one. */
    private Location location = null;

    /**
     * Constructor for objects of type GPSTracker.
     *
     * @param context The context (activity) to get the LocationManager
     */
    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } catch (SecurityException e) {
            Log.v(TAG, e.getMessage());
        }
    }

    /**
     * Called with each new GPS fix.
     *
     * @param newLocation the new location
     */
    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
        locationChanged = true;
    }

    /**
     * Get the latitude of the last fix.
     *
     * @return latitude in degrees, or 0 before the first fix
     */
    public float getLatitude() {
        if (location == null)
            return 0;
        return (float)location.getLatitude();
    }

    /**
     * Get the longitude of the last fix.
     *
     * @return longitude in degrees, or 0 before the first fix
     */
    public float getLongitude() {
        if (location == null)
            return 0;
        return (float)location.getLongitude();
    }
}
