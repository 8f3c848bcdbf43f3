// Stand-in for the Dropbox SDK's sign-in (com.dropbox.core.android.Auth of dropbox-core-sdk 5.4.6),
// written for this app's callers: it replaces the SDK's class (stubs/ comes first on the class
// path) and keeps the two static members the app calls. There is no Dropbox sign-in page here, so
// starting the sign-in completes it at once and hands back the one access token that the stand-in
// API server (standin.dropbox.DropboxServer) knows. As with the SDK, the token is read in the
// caller's onResume (when the sign-in screen returns) through getOAuth2Token, which answers null
// until a sign-in was started.
package com.dropbox.core.android;

import android.content.Context;

import standin.dropbox.DropboxServer;

public final class Auth {
    private static volatile String sAccessToken;

    public static void startOAuth2Authentication(Context context, String appKey) {
        sAccessToken = DropboxServer.ACCESS_TOKEN;
    }

    public static String getOAuth2Token() {
        return sAccessToken;
    }
}
