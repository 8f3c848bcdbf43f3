package com.obvevex.photos.events;

//Is fired after the data of the current DataHolder has been refreshed
public class DataChangedEvent {
    public boolean fromDetailsView = false;
    public boolean fromSubsetView = false;
    public boolean skipSort = false;

    public DataChangedEvent(boolean fromDetailsView, boolean fromSubsetView, boolean skipSort) {
        this.fromDetailsView = fromDetailsView;
        this.fromSubsetView = fromSubsetView;
        this.skipSort = skipSort;
    }

    /**
     * Leaves all three flags false, so sorting is not skipped.
     */
    public DataChangedEvent() {

    }
}
