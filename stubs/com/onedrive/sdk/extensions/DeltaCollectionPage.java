// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// one page of a delta listing, read from the answer's "value" and "@odata.nextLink".
package com.onedrive.sdk.extensions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a page from a delta answer. A missing "value" gives an empty item list, and an absent or
 * null nextLink gives no next-page builder; when present, the builder carries no token.
 */
public class DeltaCollectionPage implements IDeltaCollectionPage {

    private final List<Item> mItems;
    private final DeltaRequestBuilder mNextPage;

    public DeltaCollectionPage(final List<Item> items, final DeltaRequestBuilder nextPage) {
        mItems = items;
        mNextPage = nextPage;
    }

    static DeltaCollectionPage fromJson(final JSONObject json, final IOneDriveClient client) throws JSONException {
        List<Item> items = new ArrayList<>();
        JSONArray value = json.optJSONArray("value");
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                items.add(Item.fromJson(value.getJSONObject(i)));
            }
        }
        String nextLink = json.isNull("@odata.nextLink") ? null : json.getString("@odata.nextLink");
        return new DeltaCollectionPage(items, nextLink != null ? new DeltaRequestBuilder(nextLink, client, null) : null);
    }

    @Override
    public List<Item> getCurrentPage() {
        return mItems;
    }

    @Override
    public DeltaRequestBuilder getNextPage() {
        return mNextPage;
    }
}
