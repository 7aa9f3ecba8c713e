// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, not served / cannot answer here):
// makes the client whose sign-in intent opens the stand-in sign-in screen (SignInHubActivity), and
// reads the signed-in account back from that screen's result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    /** The status code of a sign-in that the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        Set<Scope> scopes = new HashSet<>();
        long expiresAt = System.currentTimeMillis() / 1000 + 3600;
        // GoogleSignInAccount (real, play-services-base): id, ID token, email, display name, given
        // name, family name, photo, expiry (s), obfuscated identifier, granted scopes.
        return Tasks.forResult(GoogleSignInAccount.zaa(id,
                data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN),
                data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME),
                null, null, null, expiresAt, id, scopes));
    }
}
