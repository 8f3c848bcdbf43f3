// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// GETs one page of a delta listing ({"value":[items], "@odata.nextLink":..}) and parses it.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.http.BaseRequest;
import com.onedrive.sdk.options.Option;

import java.util.List;

public class DeltaRequest extends BaseRequest {

    public DeltaRequest(final String requestUrl, final IOneDriveClient client, final List<Option> options) {
        super(requestUrl, client, options);
    }

    public DeltaRequest select(final String value) {
        addQueryOption("$select", value);
        return this;
    }

    public DeltaRequest expand(final String value) {
        addQueryOption("$expand", value);
        return this;
    }

    public void get(final ICallback<IDeltaCollectionPage> callback) {
        send(response -> DeltaCollectionPage.fromJson(response, getClient()), callback);
    }

    public IDeltaCollectionPage get() throws ClientException {
        return send(response -> DeltaCollectionPage.fromJson(response, getClient()));
    }
}
