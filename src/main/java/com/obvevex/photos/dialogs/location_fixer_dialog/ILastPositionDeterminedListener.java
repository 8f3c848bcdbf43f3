/*
 * Callbacks for a device location lookup: a position for a media item, missing permission, or an
 * error.
 */
package com.obvevex.photos.dialogs.location_fixer_dialog;

import com.google.android.gms.maps.model.LatLng;
import com.obvevex.photos.data.model.MediaItem;

public interface ILastPositionDeterminedListener {
    void lastPositionDetermined(MediaItem _mediaItem, LatLng position);
    void permissionDenied();
    void error(Exception e);
}
