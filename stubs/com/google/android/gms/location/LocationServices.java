/*
 * Stand-in for Play services' LocationServices (Play services can't run under Robolectric): the fused
 * client answers with the newest last known position of Android's LocationManager providers.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Tasks;

public class LocationServices {
    @SuppressLint("MissingPermission")
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return () -> {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            }
            return Tasks.forResult(newest);
        };
    }
}
