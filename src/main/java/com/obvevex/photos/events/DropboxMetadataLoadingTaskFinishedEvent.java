package com.obvevex.photos.events;

//Event to visualize that dropbox metadata loading task has finished
public class DropboxMetadataLoadingTaskFinishedEvent {
    /**
     * Boxed, so it can be null besides true or false.
     */
    public Boolean somethingChanged;

    public DropboxMetadataLoadingTaskFinishedEvent(Boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
    }

}
