package com.obvevex.photos.events;

//Event to visualize that map heatmap size has changed
public class MapHeatmapSizeChangedEvent {
}
