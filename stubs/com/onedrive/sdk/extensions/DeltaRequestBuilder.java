// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// builds a delta request (the first page, or the page a nextLink names).
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.options.Option;
import com.onedrive.sdk.options.QueryOption;

import java.util.ArrayList;
import java.util.List;

public class DeltaRequestBuilder {

    private final String mRequestUrl;
    private final IOneDriveClient mClient;
    private final String mToken;

    public DeltaRequestBuilder(final String requestUrl, final IOneDriveClient client, final String token) {
        mRequestUrl = requestUrl;
        mClient = client;
        mToken = token;
    }

    public DeltaRequest buildRequest() {
        return buildRequest(null);
    }

    public DeltaRequest buildRequest(final List<Option> options) {
        List<Option> allOptions = new ArrayList<>();
        if (options != null) {
            allOptions.addAll(options);
        }
        if (mToken != null) {
            allOptions.add(new QueryOption("token", mToken));
        }
        return new DeltaRequest(mRequestUrl, mClient, allOptions);
    }
}
