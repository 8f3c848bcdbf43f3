package com.obvevex.photos.events;

import javax.annotation.Nullable;

//Is fired to request switching the data provider
public class SwitchDataProviderRequestEvent {

    public String provider;

    /**
     * provider may be null, as the annotation allows.
     */
    public SwitchDataProviderRequestEvent(@Nullable String provider) {
        this.provider = provider;
    }
}
