/*
 * Stand-in for the platform Geocoder's answers under Robolectric (the device's geocoding service can't
 * be had here): a Robolectric shadow of android.location.Geocoder that answers from a small table of
 * places, by nearest position (within 150 km) and by name. Registered in robolectric.properties.
 */
package standin.device;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderStandIn {
    private static final double MAX_DISTANCE_KM = 150;

    /** locality, country, country code, latitude, longitude */
    private static final Object[][] PLACES = {
            {"Berlin", "Germany", "DE", 52.5200, 13.4050},
            {"Potsdam", "Germany", "DE", 52.3906, 13.0645},
            {"Hamburg", "Germany", "DE", 53.5511, 9.9937},
            {"Munich", "Germany", "DE", 48.1351, 11.5820},
            {"Paris", "France", "FR", 48.8566, 2.3522},
            {"Lyon", "France", "FR", 45.7640, 4.8357},
            {"London", "United Kingdom", "GB", 51.5074, -0.1278},
            {"Amsterdam", "Netherlands", "NL", 52.3676, 4.9041},
            {"Vienna", "Austria", "AT", 48.2082, 16.3738},
            {"Zurich", "Switzerland", "CH", 47.3769, 8.5417},
            {"Rome", "Italy", "IT", 41.9028, 12.4964},
            {"Madrid", "Spain", "ES", 40.4168, -3.7038},
            {"Lisbon", "Portugal", "PT", 38.7223, -9.1393},
            {"New York", "United States", "US", 40.7128, -74.0060},
            {"San Francisco", "United States", "US", 37.7749, -122.4194},
            {"Toronto", "Canada", "CA", 43.6532, -79.3832},
            {"Mexico City", "Mexico", "MX", 19.4326, -99.1332},
            {"Rio de Janeiro", "Brazil", "BR", -22.9068, -43.1729},
            {"Cape Town", "South Africa", "ZA", -33.9249, 18.4241},
            {"Cairo", "Egypt", "EG", 30.0444, 31.2357},
            {"Tokyo", "Japan", "JP", 35.6762, 139.6503},
            {"Beijing", "China", "CN", 39.9042, 116.4074},
            {"Mumbai", "India", "IN", 19.0760, 72.8777},
            {"Sydney", "Australia", "AU", -33.8688, 151.2093},
    };

    @Implementation
    protected static boolean isPresent() {
        // Always true here, while the platform answers true only when a geocoding service is
        // installed.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Gives at most one address, the nearest listed place within 150 km, and doesn't reject a
        // latitude outside ±90, where the platform throws IllegalArgumentException.
        List<Address> result = new ArrayList<>();
        Object[] nearest = null;
        double nearestKm = MAX_DISTANCE_KM;
        for (Object[] place : PLACES) {
            double km = distanceKm(latitude, longitude, (Double) place[3], (Double) place[4]);
            if (km <= nearestKm) {
                nearestKm = km;
                nearest = place;
            }
        }
        if (nearest != null && maxResults > 0)
            result.add(toAddress(nearest));
        return result;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> result = new ArrayList<>();
        // A null name fails here with NullPointerException, where the platform throws
        // IllegalArgumentException.
        String wanted = locationName.trim().toLowerCase(Locale.ROOT);
        for (Object[] place : PLACES) {
            if (result.size() >= maxResults)
                break;
            if (((String) place[0]).toLowerCase(Locale.ROOT).startsWith(wanted)
                    || ((String) place[1]).toLowerCase(Locale.ROOT).equals(wanted))
                result.add(toAddress(place));
        }
        return result;
    }

    private static Address toAddress(Object[] place) {
        Address address = new Address(Locale.getDefault());
        address.setLocality((String) place[0]);
        address.setCountryName((String) place[1]);
        address.setCountryCode((String) place[2]);
        address.setLatitude((Double) place[3]);
        address.setLongitude((Double) place[4]);
        address.setAddressLine(0, place[0] + ", " + place[1]);
        return address;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
