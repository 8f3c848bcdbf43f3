/*
 * Holds the country name and locality taken from one geocoder address.
 */
package com.obvevex.photos.geocoder;

public class GeocoderResult {
    public String country;
    public String locality;

    public GeocoderResult(String country, String locality) {
        this.country = country;
        this.locality = locality;
    }
}
