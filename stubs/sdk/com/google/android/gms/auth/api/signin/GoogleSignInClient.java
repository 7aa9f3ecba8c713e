// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth, not served / cannot answer
// here): its sign-in intent opens the stand-in sign-in screen (SignInHubActivity), asking for an
// ID token for the options' server client id when the options request one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(activity, SignInHubActivity.class);
        if (options != null && options.isIdTokenRequested()) {
            intent.putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        }
        return intent;
    }
}
