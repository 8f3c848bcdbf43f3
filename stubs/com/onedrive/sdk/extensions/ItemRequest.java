// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// GETs one item (with $select/$expand) and parses it.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.http.BaseRequest;
import com.onedrive.sdk.options.Option;

import java.util.List;

public class ItemRequest extends BaseRequest {

    public ItemRequest(final String requestUrl, final IOneDriveClient client, final List<Option> options) {
        super(requestUrl, client, options);
    }

    public ItemRequest select(final String value) {
        addQueryOption("$select", value);
        return this;
    }

    public ItemRequest expand(final String value) {
        addQueryOption("$expand", value);
        return this;
    }

    public void get(final ICallback<Item> callback) {
        send(Item::fromJson, callback);
    }

    public Item get() throws ClientException {
        return send(Item::fromJson);
    }
}
