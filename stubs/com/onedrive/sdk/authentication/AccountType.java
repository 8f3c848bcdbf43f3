// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the kinds of account the SDK signs in.
package com.onedrive.sdk.authentication;

public enum AccountType {
    MicrosoftAccount,
    ActiveDirectory
}
