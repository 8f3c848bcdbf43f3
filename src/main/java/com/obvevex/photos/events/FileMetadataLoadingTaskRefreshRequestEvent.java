package com.obvevex.photos.events;

//Event to request next loading task run
public class FileMetadataLoadingTaskRefreshRequestEvent {
}
