// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// logs to android.util.Log.
package com.onedrive.sdk.logger;

import android.util.Log;

public class DefaultLogger implements ILogger {

    private static final String TAG = "OneDriveSDK";

    @Override
    public void logDebug(final String message) {
        Log.d(TAG, message);
    }

    @Override
    public void logError(final String message, final Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
