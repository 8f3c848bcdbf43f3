// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the app's registration for personal (Microsoft) accounts; DisambiguationAuthenticator signs in.
package com.onedrive.sdk.authentication;

public abstract class MSAAuthenticator {

    public abstract String getClientId();

    public abstract String[] getScopes();
}
