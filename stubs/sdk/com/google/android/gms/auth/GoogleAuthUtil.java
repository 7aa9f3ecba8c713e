// Stand-in for Google auth's GoogleAuthUtil (play-services-auth, not served / cannot answer here):
// answers as Play services would for a signed-in account whose consent is already given: an
// OAuth access token for the account and scope, made here (random, opaque).
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.security.SecureRandom;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new IllegalArgumentException("Account name cannot be null or empty");
        }
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder("standin.");
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
