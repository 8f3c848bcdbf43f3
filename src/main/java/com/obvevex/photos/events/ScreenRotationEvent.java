package com.obvevex.photos.events;

//Is fired when the screenRotation returns a change.
public class ScreenRotationEvent {
    /**
     * Orientation value passed on unchanged from the sender.
     */
    public int orientation;

    public ScreenRotationEvent(int orientation) {
        this.orientation = orientation;
    }
}
