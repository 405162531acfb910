/*
 * Returns the first last-known fix from the enabled location providers as a CellInfo of float
 * latitude and longitude. It returns null when the context or the service is missing, when no
 * provider has a fix, or when permission is denied.
 */
package com.bd.sdk.opensdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from the location service's providers.
 */
public class LocationHelper {

    public static CellInfo getLocation(Context context) {
        if (context == null) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            // getProviders(true) lists only enabled providers, and the first one with a non-null
            // fix wins, so provider order decides the result.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new CellInfo((float) location.getLatitude(), (float) location.getLongitude());
                }
            }
        } catch (SecurityException ignored) {
            // no location permission
        }
        return null;
    }
}
