/*
 * Event type that carries no data and has only a no-argument constructor.
 */
package com.obvevex.photos.events.storage_access_events;

class RequestStorageAccessTreeEvent
{
    public RequestStorageAccessTreeEvent()
    {
    }
}
