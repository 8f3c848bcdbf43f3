/*
 * Callback that gives the item to fix together with the nearest neighbouring item that has a
 * position.
 */
package com.obvevex.photos.dialogs.location_fixer_dialog;

import com.obvevex.photos.data.model.MediaItem;

public interface INearestPhotoPositionDeterminedListener {
    void nearestPositionDetermined(MediaItem itemToFix, MediaItem nearestItem);
}
