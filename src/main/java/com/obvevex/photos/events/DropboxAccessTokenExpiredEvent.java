package com.obvevex.photos.events;

//Event to visualize that dropbox access token has expired
public class DropboxAccessTokenExpiredEvent {
}
