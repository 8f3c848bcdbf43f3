/*
 * Callback from AlbumsAdapter when the user taps an album cover.
 */
package com.obvevex.photos.dialogs.filter_dialog_google_photos;

import com.obvevex.photos.data.model.Album;

public interface IAlbumSelectedListener {
    void onConfirm(Album album);
}
