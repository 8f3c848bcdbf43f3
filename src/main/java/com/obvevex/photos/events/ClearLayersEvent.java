package com.obvevex.photos.events;

//Event to clear all layers
public class ClearLayersEvent {
}
