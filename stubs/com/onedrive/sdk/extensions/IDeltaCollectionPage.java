// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// one page of a delta listing.
package com.onedrive.sdk.extensions;

import java.util.List;

public interface IDeltaCollectionPage {

    List<Item> getCurrentPage();

    /**
     * @return the request builder for the next page, or null on the last page.
     */
    DeltaRequestBuilder getNextPage();
}
