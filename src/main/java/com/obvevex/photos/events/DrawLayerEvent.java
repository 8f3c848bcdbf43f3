/*
 * Event that holds a KML file URI in a public field.
 */
package com.obvevex.photos.events;

import android.net.Uri;

public class DrawLayerEvent {
    public Uri mKMLFileUri;

    public DrawLayerEvent(Uri KMLFileUri) {
        mKMLFileUri = KMLFileUri;
    }
}
