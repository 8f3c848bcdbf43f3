package com.obvevex.photos.events;

//Event to visualize that the map permission has been granted
public class MapPermissionGrantedEvent {
}
