// Stand-in for Google Sign-In's sign-in screen (play-services-auth 20.7.0), which needs Play
// services. Written for this app's callers: the "device" has one Google account, whose email is
// the system property google.signin.account. Opening this screen signs that account in (kept in
// the app's private preferences, as Play services keeps it) and returns it; with no account set
// the screen returns cancelled.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    /** The setting naming the signed-in account. */
    public static final String ACCOUNT_PROPERTY = "google.signin.account";
    /** Preferences holding the signed-in account's email (and GoogleAuthUtil's tokens). */
    public static final String PREFS = "standin_google_sign_in";
    public static final String KEY_EMAIL = "email";
    public static final String EXTRA_EMAIL = "googleSignInAccountEmail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty(ACCOUNT_PROPERTY, "").trim();
        if (email.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().clear().putString(KEY_EMAIL, email).commit();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, email));
        }
        finish();
    }
}
