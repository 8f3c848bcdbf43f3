package com.obvevex.photos.events;

//Event to visualize that map item size has changed
public class MapItemSizeChangedEvent {
}
