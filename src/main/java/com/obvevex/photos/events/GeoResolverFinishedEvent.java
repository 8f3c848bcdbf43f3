package com.obvevex.photos.events;

// Is fired after the geo task has finished
public class GeoResolverFinishedEvent {
    /**
     * Private with no getter, so subscribers cannot read it.
     */
    private Boolean somethingChanged;

    public GeoResolverFinishedEvent(Boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
    }
}
