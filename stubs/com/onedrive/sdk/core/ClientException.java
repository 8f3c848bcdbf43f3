// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the error every failed SDK call reports (unchecked, as in the SDK).
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {

    public ClientException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
