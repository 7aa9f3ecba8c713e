// Stand-in for Google Identity's BeginSignInResult (One Tap; play-services-auth, not served / cannot
// answer here): the PendingIntent that opens the (stand-in) One Tap screen.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public final class BeginSignInResult {
    private final PendingIntent pendingIntent;

    public BeginSignInResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
