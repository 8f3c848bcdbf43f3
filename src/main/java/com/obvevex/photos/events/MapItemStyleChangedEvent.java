package com.obvevex.photos.events;

//Event to visualize that map item style has changed
public class MapItemStyleChangedEvent {
}
