// Stand-in for Google auth's UserRecoverableAuthException (play-services-auth, not served / cannot
// answer here): an auth error the user can resolve through the intent it carries; the stand-in
// GoogleAuthUtil never needs one.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends Exception {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
