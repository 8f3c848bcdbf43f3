// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the signed-in account.
package com.onedrive.sdk.authentication;

public interface IAccountInfo {

    AccountType getAccountType();

    String getAccessToken();

    /**
     * The API base URL, e.g. https://api.onedrive.com/v1.0 (no trailing slash).
     */
    String getServiceRoot();
}
