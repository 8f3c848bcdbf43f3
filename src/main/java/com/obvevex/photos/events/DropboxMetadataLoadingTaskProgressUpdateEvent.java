/*
 * Holds three progress values in public fields set by the constructor: the current number, the
 * total count and a percentage that the sender supplies.
 */
package com.obvevex.photos.events;

//Event to visualize dropbox metadata task progress
public class DropboxMetadataLoadingTaskProgressUpdateEvent {
    public int number;
    public int count;
    public int percentage;

    public DropboxMetadataLoadingTaskProgressUpdateEvent(int number, int count, int percentage) {
        this.number = number;
        this.count = count;
        this.percentage = percentage;
    }
}
