// Stand-in for GoogleSignInClient (play-services-auth 20.7.0), which needs Play services. Written
// for this app's callers: the sign-in intent opens the stand-in sign-in screen; signing out
// forgets the account and its tokens.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Activity mActivity;

    GoogleSignInClient(Activity activity) {
        mActivity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(mActivity, SignInHubActivity.class);
    }

    public Task<Void> signOut() {
        mActivity.getSharedPreferences(SignInHubActivity.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        return Tasks.forResult(null);
    }
}
