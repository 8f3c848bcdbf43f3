// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers.
// A plain sign-in service: login signs one personal (Microsoft) account in at once, without any
// UI, and keeps it where the SDK does (SharedPreferences "DisambiguationAuthenticatorPrefs", key
// "accountType", which the app reads to tell whether OneDrive is connected); logout clears it.
// Settings (system properties): onedrive.api.base = API base URL (default
// https://api.onedrive.com/v1.0), onedrive.access.token = bearer token sent with each request
// (default: a random token made at sign-in).
package com.onedrive.sdk.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

import java.util.Arrays;
import java.util.UUID;

public class DisambiguationAuthenticator implements IAuthenticator {

    private static final String DISAMBIGUATION_AUTHENTICATOR_PREFS = "DisambiguationAuthenticatorPrefs";
    public static final String ACCOUNT_TYPE_KEY = "accountType";
    private static final String ACCESS_TOKEN_KEY = "accessToken";

    public static final String SERVICE_ROOT_PROPERTY = "onedrive.api.base";
    public static final String DEFAULT_SERVICE_ROOT = "https://api.onedrive.com/v1.0";
    public static final String ACCESS_TOKEN_PROPERTY = "onedrive.access.token";

    private final MSAAuthenticator mMSAAuthenticator;

    private IExecutors mExecutors;
    private Context mContext;
    private ILogger mLogger;

    /**
     * Only the personal-account registration is used: this stand-in signs in no work account.
     */
    public DisambiguationAuthenticator(final MSAAuthenticator msaAuthenticator, final ADALAuthenticator adalAuthenticator) {
        mMSAAuthenticator = msaAuthenticator;
    }

    @Override
    public synchronized void init(final IExecutors executors, final IHttpProvider httpProvider, final Activity activity, final ILogger logger) {
        mExecutors = executors;
        mContext = activity.getApplicationContext();
        mLogger = logger;
    }

    private synchronized SharedPreferences getPrefs() {
        if (mContext == null) {
            throw new IllegalStateException("init must be called first");
        }
        return mContext.getSharedPreferences(DISAMBIGUATION_AUTHENTICATOR_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored account, read each time, so a logout through another authenticator instance
     * signs this one out too.
     */
    @Override
    public IAccountInfo getAccountInfo() {
        SharedPreferences prefs = getPrefs();
        String accountType = prefs.getString(ACCOUNT_TYPE_KEY, null);
        if (accountType == null) {
            return null;
        }
        return new AccountInfo(AccountType.valueOf(accountType), prefs.getString(ACCESS_TOKEN_KEY, null));
    }

    @Override
    public IAccountInfo loginSilent() throws ClientException {
        IAccountInfo accountInfo = getAccountInfo();
        mLogger.logDebug("Silent login " + (accountInfo != null ? "found " + accountInfo.getAccountType() : "found no account"));
        return accountInfo;
    }

    @Override
    public IAccountInfo login(final String emailAddressHint) throws ClientException {
        String token = System.getProperty(ACCESS_TOKEN_PROPERTY);
        if (token == null || token.isEmpty()) {
            token = UUID.randomUUID().toString();
        }
        mLogger.logDebug("Signing in a " + AccountType.MicrosoftAccount + " for client " + mMSAAuthenticator.getClientId()
                + " with scopes " + Arrays.toString(mMSAAuthenticator.getScopes()));
        boolean stored = getPrefs().edit()
                .putString(ACCOUNT_TYPE_KEY, AccountType.MicrosoftAccount.toString())
                .putString(ACCESS_TOKEN_KEY, token)
                .commit();
        if (!stored) {
            throw new ClientException("Unable to store the signed-in account", null);
        }
        return getAccountInfo();
    }

    @Override
    public void logout(final ICallback<Void> logoutCallback) {
        mExecutors.performOnBackground(() -> {
            try {
                logout();
                mExecutors.performOnForeground((Void) null, logoutCallback);
            } catch (final ClientException e) {
                mExecutors.performOnForeground(e, logoutCallback);
            }
        });
    }

    @Override
    public void logout() throws ClientException {
        mLogger.logDebug("Signing out");
        if (!getPrefs().edit().remove(ACCOUNT_TYPE_KEY).remove(ACCESS_TOKEN_KEY).commit()) {
            throw new ClientException("Unable to clear the signed-in account", null);
        }
    }

    private static class AccountInfo implements IAccountInfo {

        private final AccountType mAccountType;
        private final String mAccessToken;

        AccountInfo(final AccountType accountType, final String accessToken) {
            mAccountType = accountType;
            mAccessToken = accessToken;
        }

        @Override
        public AccountType getAccountType() {
            return mAccountType;
        }

        @Override
        public String getAccessToken() {
            return mAccessToken;
        }

        @Override
        public String getServiceRoot() {
            String root = System.getProperty(SERVICE_ROOT_PROPERTY, DEFAULT_SERVICE_ROOT);
            return root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
        }
    }
}
