package com.obvevex.photos.events;

//Event to update loading indicators
public class UpdateLoadingIndicatorEvent {
}
