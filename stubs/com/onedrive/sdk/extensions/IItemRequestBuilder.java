// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// builds requests for one item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.options.Option;

import java.util.List;

public interface IItemRequestBuilder {

    ItemRequest buildRequest();

    ItemRequest buildRequest(List<Option> options);

    /**
     * The item at a path below this one, e.g. "/Pictures": /drive/root:/Pictures:
     */
    IItemRequestBuilder getItemWithPath(String path);

    /**
     * Changes below this item: {item}/view.delta (from the start when token is null).
     */
    DeltaRequestBuilder getDelta(String token);
}
