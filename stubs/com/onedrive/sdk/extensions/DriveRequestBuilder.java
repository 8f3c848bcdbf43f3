// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// builds requests under a drive.
package com.onedrive.sdk.extensions;

public class DriveRequestBuilder {

    private final String mRequestUrl;
    private final IOneDriveClient mClient;

    public DriveRequestBuilder(final String requestUrl, final IOneDriveClient client) {
        mRequestUrl = requestUrl;
        mClient = client;
    }

    /**
     * The item with this id: /drive/items/{id}.
     */
    public IItemRequestBuilder getItems(final String id) {
        return new ItemRequestBuilder(mRequestUrl + "/items/" + id, mClient);
    }

    /**
     * The drive's root folder: /drive/root.
     */
    public IItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(mRequestUrl + "/root", mClient);
    }
}
