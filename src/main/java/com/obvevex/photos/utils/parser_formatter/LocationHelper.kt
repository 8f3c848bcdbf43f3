/*
 * Builds display strings for coordinates, altitude and geocoder results, and splits the country
 * back out of a combined location string.
 */
package com.obvevex.photos.utils.parser_formatter

import com.google.android.gms.maps.model.LatLng
import com.obvevex.photos.geocoder.GeocoderResult

object LocationHelper {

    @JvmStatic
    fun formatGPSLocationString(position: LatLng?): String {
        // Uses the default string form of each Double, so no rounding is applied.
        return if (position != null) String.format("%s,%s", position.latitude, position.longitude) else ""
    }

    @JvmStatic
    fun formatAltitude(altitude: Double?): String {
        return if (altitude != null) String.format("%sm", altitude) else ""
    }

    @JvmStatic
    fun getLocationString(result: GeocoderResult?): String? {
        return if (result == null) {
            null
        } else if (result.locality != null && result.country != null && result.country.isNotEmpty()) {
            String.format("%s, %s", result.country, result.locality)
        } else if (result.country != null && result.country.isNotEmpty()) {
            result.country
        } else if (result.locality != null) {
            result.locality
        } else null
    }

    @JvmStatic
    fun containsBothCountryAndLocation(countryName: String?): Boolean {
        return countryName != null && countryName.contains(", ")
    }

    @JvmStatic
    fun getCountryFromResolvedLocation(countryName: String): String {
        // Splitting "Country, Town" gives ["Country", "Town"]; a string without the separator
        // comes back whole.
        return countryName.split(", ")[0]
    }
}
