// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the client and the Builder that signs in (silently if an account is stored, else a new sign-in)
// and then hands the client to the callback on the main thread.
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

/**
 * fromConfig copies four parts and no serializer, which the SDK's client also takes from its
 * config.
 */
public class OneDriveClient implements IOneDriveClient {

    private IAuthenticator mAuthenticator;
    private IExecutors mExecutors;
    private IHttpProvider mHttpProvider;
    private ILogger mLogger;

    protected OneDriveClient() {
    }

    @Override
    public DriveRequestBuilder getDrive() {
        // The URL stays relative and gets the account's service root only when a request is sent;
        // the SDK's client prefixes the service root here.
        return new DriveRequestBuilder("/drive", this);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    @Override
    public IExecutors getExecutors() {
        return mExecutors;
    }

    @Override
    public IHttpProvider getHttpProvider() {
        return mHttpProvider;
    }

    @Override
    public ILogger getLogger() {
        return mLogger;
    }

    public static class Builder {

        private final OneDriveClient mClient = new OneDriveClient();

        public Builder fromConfig(final IClientConfig clientConfig) {
            mClient.mAuthenticator = clientConfig.getAuthenticator();
            mClient.mExecutors = clientConfig.getExecutors();
            mClient.mHttpProvider = clientConfig.getHttpProvider();
            mClient.mLogger = clientConfig.getLogger();
            return this;
        }

        public void loginAndBuildClient(final Activity activity, final ICallback<IOneDriveClient> callback) {
            final IExecutors executors = mClient.getExecutors();
            executors.performOnBackground(() -> {
                try {
                    executors.performOnForeground(loginAndBuildClient(activity), callback);
                } catch (final ClientException e) {
                    executors.performOnForeground(e, callback);
                }
            });
        }

        public IOneDriveClient loginAndBuildClient(final Activity activity) throws ClientException {
            IAuthenticator authenticator = mClient.getAuthenticator();
            authenticator.init(mClient.getExecutors(), mClient.getHttpProvider(), activity, mClient.getLogger());
            if (authenticator.loginSilent() == null && authenticator.login(null) == null) {
                throw new ClientException("Unable to authenticate silently or interactively", null);
            }
            return mClient;
        }
    }
}
