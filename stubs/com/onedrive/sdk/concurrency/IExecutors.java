// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// runs SDK work in the background and hands results to callbacks on the foreground.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface IExecutors {

    void performOnBackground(Runnable runnable);

    <Result> void performOnForeground(Result result, ICallback<Result> callback);

    <Result> void performOnForeground(ClientException exception, ICallback<Result> callback);
}
