// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// builds requests for one item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.options.Option;

import java.util.List;

/**
 * Only these four calls exist here; the SDK's builder also offers children, content and thumbnails
 * requests.
 */
public class ItemRequestBuilder implements IItemRequestBuilder {

    private final String mRequestUrl;
    private final IOneDriveClient mClient;

    public ItemRequestBuilder(final String requestUrl, final IOneDriveClient client) {
        mRequestUrl = requestUrl;
        mClient = client;
    }

    @Override
    public ItemRequest buildRequest() {
        return buildRequest(null);
    }

    @Override
    public ItemRequest buildRequest(final List<Option> options) {
        return new ItemRequest(mRequestUrl, mClient, options);
    }

    @Override
    public IItemRequestBuilder getItemWithPath(final String path) {
        return new ItemRequestBuilder(mRequestUrl + ":" + path + ":", mClient);
    }

    @Override
    public DeltaRequestBuilder getDelta(final String token) {
        return new DeltaRequestBuilder(mRequestUrl + "/view.delta", mClient, token);
    }
}
