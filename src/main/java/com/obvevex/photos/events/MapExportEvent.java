package com.obvevex.photos.events;

//Event to visualize that the map should be exported to a file
public class MapExportEvent {
    /**
     * Export type as a plain string; no check on its value here.
     */
    public String type;

    public MapExportEvent(String type) {
        this.type = type;
    }
}
