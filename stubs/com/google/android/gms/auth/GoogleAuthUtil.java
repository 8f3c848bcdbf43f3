// Stand-in for GoogleAuthUtil (play-services-auth-base 18.0.4), which needs Play services.
// Written for this app's callers and google-api-client-android's GoogleAccountCredential: the
// signed-in account (see SignInHubActivity) gets one OAuth2 access token per scope, kept until
// clearToken or sign-out; other accounts get GoogleAuthException. As the real one, it refuses to
// run on the main thread.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {

    private static final String TOKEN_KEY_PREFIX = "token ";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, account.name, scope);
    }

    public static synchronized String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        SharedPreferences prefs = context.getSharedPreferences(SignInHubActivity.PREFS, Context.MODE_PRIVATE);
        if (accountName == null || !accountName.equals(prefs.getString(SignInHubActivity.KEY_EMAIL, null))) {
            throw new GoogleAuthException("BadUsername");
        }
        String token = prefs.getString(TOKEN_KEY_PREFIX + scope, null);
        if (token == null) {
            token = "ya29.standin-" + UUID.randomUUID();
            prefs.edit().putString(TOKEN_KEY_PREFIX + scope, token).commit();
        }
        return token;
    }

    /** Forgets the token, so the next getToken hands out a new one. */
    public static synchronized void clearToken(Context context, String token) throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException {
        SharedPreferences prefs = context.getSharedPreferences(SignInHubActivity.PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(TOKEN_KEY_PREFIX) && entry.getValue().equals(token)) {
                prefs.edit().remove(entry.getKey()).commit();
            }
        }
    }
}
