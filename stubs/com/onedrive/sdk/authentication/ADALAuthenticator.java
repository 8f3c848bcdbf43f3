// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), written for this app's callers:
// the app's registration for work/school (Azure AD) accounts; DisambiguationAuthenticator signs in.
package com.onedrive.sdk.authentication;

public abstract class ADALAuthenticator {

    public abstract String getClientId();

    protected abstract String getRedirectUrl();
}
