// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the result callback of an asynchronous SDK call.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<Result> {

    void success(Result result);

    void failure(ClientException ex);
}
