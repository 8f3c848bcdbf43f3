package com.obvevex.photos.events;

//Event to visualize magic dots have changed
public class MagicDotsChangedEvent {
}
