package com.obvevex.photos.events;

//Event to visualize that local file metadata loading task has finished
public class FileMetadataLoadingTaskFinishedEvent {
    /**
     * Boxed, so it can be null besides true or false.
     */
    public Boolean somethingChanged;

    public FileMetadataLoadingTaskFinishedEvent(Boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
    }

}
