/*
 * Holds geocoder progress: item number, total count and a percentage, each stored exactly as
 * passed to the constructor.
 */
package com.obvevex.photos.events;

//Event to visualize geocoder task progress
public class GeoResolverProgressUpdateEvent {
    public int number;
    public int count;
    public int percentage;

    public GeoResolverProgressUpdateEvent(int number, int count, int percentage) {
        this.number = number;
        this.count = count;
        this.percentage = percentage;
    }
}
