package com.obvevex.photos.events;

//Event to reset zoom of images
public class ResetZoomEvent {
}
