// Stand-in for the Google Maps SDK (play-services-maps 19.2.0) under Robolectric, written for this
// app's callers, android-maps-utils 3.1.1 and the library's own option classes (MarkerOptions,
// GroundOverlayOptions, Cap ... call the IObjectWrapper constructor and zza() when parcelled): an
// image for a marker or overlay that is only described, never drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class BitmapDescriptor {

    private final String mDescription;
    private final Object mSource; // a Bitmap, a resource id or a default-marker hue
    private IObjectWrapper mWrapper;

    public BitmapDescriptor(IObjectWrapper wrapper) {
        mDescription = "wrapped";
        mSource = null;
        mWrapper = wrapper;
    }

    BitmapDescriptor(String description, Object source) {
        mDescription = description;
        mSource = source;
    }

    public final IObjectWrapper zza() {
        if (mWrapper == null) {
            mWrapper = ObjectWrapper.wrap(mSource);
        }
        return mWrapper;
    }

    /** The bitmap given to BitmapDescriptorFactory.fromBitmap, else null (not in the real SDK). */
    public Bitmap getBitmap() {
        return mSource instanceof Bitmap ? (Bitmap) mSource : null;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor[" + mDescription + "]";
    }
}
