// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// a configuration with the default executors, HTTP provider and logger, made once each on demand.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.DisambiguationAuthenticator;
import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.DefaultExecutors;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.http.DefaultHttpProvider;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.DefaultLogger;
import com.onedrive.sdk.logger.ILogger;

public abstract class DefaultClientConfig implements IClientConfig {

    private ILogger mLogger;
    private IExecutors mExecutors;
    private IHttpProvider mHttpProvider;

    /**
     * The authenticator signs in either kind of account; this stand-in signs in a personal
     * (Microsoft) account.
     */
    public static IClientConfig createWithAuthenticators(final MSAAuthenticator msaAuthenticator,
                                                         final ADALAuthenticator adalAuthenticator) {
        final IAuthenticator authenticator = new DisambiguationAuthenticator(msaAuthenticator, adalAuthenticator);
        return new DefaultClientConfig() {
            @Override
            public IAuthenticator getAuthenticator() {
                return authenticator;
            }
        };
    }

    @Override
    public synchronized ILogger getLogger() {
        if (mLogger == null) {
            mLogger = new DefaultLogger();
        }
        return mLogger;
    }

    @Override
    public synchronized IExecutors getExecutors() {
        if (mExecutors == null) {
            mExecutors = new DefaultExecutors(getLogger());
        }
        return mExecutors;
    }

    @Override
    public synchronized IHttpProvider getHttpProvider() {
        if (mHttpProvider == null) {
            mHttpProvider = new DefaultHttpProvider(getLogger());
        }
        return mHttpProvider;
    }
}
