// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// a signed-in client.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

public interface IOneDriveClient {

    /**
     * The signed-in account's default drive (/drive).
     */
    DriveRequestBuilder getDrive();

    IAuthenticator getAuthenticator();

    IExecutors getExecutors();

    IHttpProvider getHttpProvider();

    ILogger getLogger();
}
