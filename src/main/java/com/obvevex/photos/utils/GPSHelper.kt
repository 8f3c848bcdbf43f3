/*
 * Decides whether the device can currently get a location. It returns null when no location
 * service exists and false when location is switched off system-wide. Otherwise it checks the GPS
 * provider or, on devices without GPS hardware, the network and passive providers.
 */
package com.obvevex.photos.utils

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.util.Log

object GPSHelper {

    /**
     * Returns true if the GPS is enabled or NULL if no location service is available
     */
    @JvmStatic
    fun isGPSEnabled(context: Context): Boolean? {
        Log.d("GPSHelper", "Checking if GPS is enabled...")

        val systemService = context.getSystemService(Context.LOCATION_SERVICE)
        if (systemService == null) {
            Log.d("GPSHelper", "NO location services found")
            return null
        } else {
            Log.d("GPSHelper", "Location services found")
            val packageManager = context.packageManager
            val locationManager = systemService as LocationManager
            // From Android 9 (P), LocationManager.isLocationEnabled reflects the master switch.
            // Earlier versions read the LOCATION_MODE secure setting, where 0 means off and is
            // also the default when the setting is unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !locationManager.isLocationEnabled) {
                Log.d("GPSHelper", "Location services are DISABLED")
                return false
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && Settings.Secure.getInt(
                    context.contentResolver,
                    Settings.Secure.LOCATION_MODE,
                    0
                ) == 0
            ) {
                Log.d("GPSHelper", "Location services are DISABLED (PRE P)")
                return false
            }

            // check if phone has GPS module at all:
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                Log.d("GPSHelper", "HAS GPS module")
                // On a device with GPS hardware only the GPS provider counts, so network location
                // alone yields false.
                if (locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)
                ) {
                    Log.d("GPSHelper", "GPS IS ENABLED")
                    return true
                } else {
                    Log.d("GPSHelper", "GPS IS DISABLED")

                }
            } else {
                Log.d("GPSHelper", "HAS NO GPS module")
                // Without GPS hardware, either the network or the passive provider being enabled
                // is enough.
                if (locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager
                        .isProviderEnabled(LocationManager.PASSIVE_PROVIDER)
                ) {
                    Log.d("GPSHelper", "OTHER PROVIDER IS ENABLED")
                    return true
                } else {
                    Log.d("GPSHelper", "OTHER PROVIDER IS DISABLED")

                }
            }
            // Reached when the provider or providers checked above are disabled.
            return false
        }
    }
}
