// Stand-in for PhotoView (com.github.chrisbanes.photoview), written for this app's callers:
// a tap anywhere on the view, x and y in view pixels.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
