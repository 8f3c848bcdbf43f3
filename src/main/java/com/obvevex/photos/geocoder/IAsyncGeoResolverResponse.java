/*
 * Callback interface through which a GeocoderResult is delivered.
 */
package com.obvevex.photos.geocoder;

public interface IAsyncGeoResolverResponse {
    void response(GeocoderResult result);
}
