package com.obvevex.photos.events;

//Is fired when a provider has been selected
public class ProviderSelectedEvent {
    /**
     * Provider name as a plain string; no check on its value here.
     */
    public String provider;

    public ProviderSelectedEvent(String provider) {
        this.provider = provider;
    }
}
