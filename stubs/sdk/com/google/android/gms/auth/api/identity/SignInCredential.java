// Stand-in for Google Identity's SignInCredential (One Tap; play-services-auth, not served / cannot
// answer here): the credential One Tap hands back: the account's id (its email), display name, an
// ID token when one was asked for, and a saved password (never, here).
package com.google.android.gms.auth.api.identity;

public final class SignInCredential {
    private final String id;
    private final String displayName;
    private final String googleIdToken;
    private final String password;

    SignInCredential(String id, String displayName, String googleIdToken, String password) {
        this.id = id;
        this.displayName = displayName;
        this.googleIdToken = googleIdToken;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }

    public String getPassword() {
        return password;
    }
}
