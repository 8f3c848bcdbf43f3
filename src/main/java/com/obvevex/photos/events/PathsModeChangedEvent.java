package com.obvevex.photos.events;

//Event that paths mode has been activated/deactivated
public class PathsModeChangedEvent {
}
