package com.obvevex.photos.events;

import com.obvevex.photos.data.holder.DataHolderSingleton;

//Is fired after the data of a DataHolder has been refreshed
public class RefreshFinishedEvent {
    private DataHolderSingleton.DataHolder dataHolder;

    public RefreshFinishedEvent(DataHolderSingleton.DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    /**
     * Compares by reference, so only the very same DataHolder instance matches, not an equal one.
     */
    public Boolean isForMe(DataHolderSingleton.DataHolder dataHolder) {
        return dataHolder == this.dataHolder;
    }
}
