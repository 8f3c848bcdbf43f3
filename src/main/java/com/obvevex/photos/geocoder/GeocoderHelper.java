/*
 * Looks up places with the platform Geocoder in the default locale. geocode maps coordinates to
 * the first address's country and locality, and reverseGeocode maps a place name to its
 * coordinates. Both return null when nothing is found.
 */
package com.obvevex.photos.geocoder;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.MyApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocoderHelper {
    public static GeocoderResult geocode(LatLng latLng) throws IOException {
        return clientSideGeoCoder(latLng);
    }

    private static GeocoderResult clientSideGeoCoder(LatLng latLng) throws IOException {
        GeocoderResult result = null;
        Geocoder geocoder = new Geocoder(MyApplication.get(), Locale.getDefault());
        // Requests at most one address. A null or empty list gives a null result, and an
        // IOException passes to the caller.
        List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        if (addresses != null && addresses.size() > 0) {
            String country = addresses.get(0).getCountryName();
            String locality = addresses.get(0).getLocality();
            result = new GeocoderResult(country, locality);
        }
        return result;
    }

    /**
     * Reports whether one fixed coordinate pair resolves to an address, which serves as a check
     * that geocoding works; exceptions propagate.
     */
    public static boolean test() throws Exception {
        return GeocoderHelper.geocode(new LatLng(37.4220, -122.0841)) != null;
    }

    public static LatLng reverseGeocode(String value) {
        try {
            Geocoder geocoder = new Geocoder(MyApplication.get(), Locale.getDefault());
            List<Address> addressList = geocoder.getFromLocationName(value, 1);
            // An IOException is swallowed, so it returns null just like no match or a first result
            // without a latitude or longitude.
            if (addressList != null && addressList.size() > 0 && addressList.get(0).hasLatitude() && addressList.get(0).hasLongitude())
                return new LatLng(addressList.get(0).getLatitude(), addressList.get(0).getLongitude());
        } catch (IOException ignored) {
        }
        return null;
    }
}
