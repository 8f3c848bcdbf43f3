// Stand-in for PhotoView (com.github.chrisbanes.photoview), written for this app's callers:
// a tap on the photo, x and y as fractions (0..1) of the drawable.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);
}
