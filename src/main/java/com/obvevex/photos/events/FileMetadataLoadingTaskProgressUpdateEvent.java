/*
 * Holds three values for file metadata progress: the item number, the total count and a
 * percentage, all supplied by the sender and not computed here.
 */
package com.obvevex.photos.events;

//Event to visualize filesystem metadata task progress
public class FileMetadataLoadingTaskProgressUpdateEvent {
    public int number;
    public int count;
    public int percentage;

    public FileMetadataLoadingTaskProgressUpdateEvent(int number, int count, int percentage) {
        this.number = number;
        this.count = count;
        this.percentage = percentage;
    }
}
