/*
 * Receives the chosen filter value and its display caption from the sheet.
 */
package com.obvevex.photos.dialogs.filter_dialog_google_photos;

public interface IGooglePhotosFilterListener {
    void onInputConfirmed(String filter, String filterCaption);
}
