// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the SDK's diagnostic logger.
package com.onedrive.sdk.logger;

public interface ILogger {

    void logDebug(String message);

    void logError(String message, Throwable throwable);
}
