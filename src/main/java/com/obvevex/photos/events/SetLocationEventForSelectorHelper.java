package com.obvevex.photos.events;

import android.content.Intent;

//Event to change location of mediaitem
public class SetLocationEventForSelectorHelper {
    /**
     * Intent stored as given, without copying or a null check.
     */
    public Intent data;

    public SetLocationEventForSelectorHelper(Intent data) {
        this.data = data;
    }
}
