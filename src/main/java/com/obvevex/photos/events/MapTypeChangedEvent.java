package com.obvevex.photos.events;

//Event to visualize that map type has changed
public class MapTypeChangedEvent {
}
