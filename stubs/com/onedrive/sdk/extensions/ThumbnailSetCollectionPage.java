// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// an item's expanded thumbnail sets.
package com.onedrive.sdk.extensions;

import java.util.List;

public class ThumbnailSetCollectionPage {

    private final List<ThumbnailSet> mSets;

    public ThumbnailSetCollectionPage(final List<ThumbnailSet> sets) {
        mSets = sets;
    }

    public List<ThumbnailSet> getCurrentPage() {
        return mSets;
    }
}
