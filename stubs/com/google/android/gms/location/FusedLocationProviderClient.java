/*
 * Stand-in for Play services' fused location client (Play services can't run under Robolectric):
 * only the member this app calls. The position comes from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;

public interface FusedLocationProviderClient {
    Task<Location> getLastLocation();
}
