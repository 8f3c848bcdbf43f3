// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// signs an account in and out.
package com.onedrive.sdk.authentication;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

public interface IAuthenticator {

    /**
     * @return null when no account is signed in.
     */
    IAccountInfo getAccountInfo();

    void init(IExecutors executors, IHttpProvider httpProvider, Activity activity, ILogger logger);

    IAccountInfo login(String emailAddressHint) throws ClientException;

    IAccountInfo loginSilent() throws ClientException;

    void logout(ICallback<Void> logoutCallback);

    void logout() throws ClientException;
}
