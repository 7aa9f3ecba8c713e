// Stand-in for Google Sign-In's sign-in screen (not served / cannot answer here): the screen that
// Google Sign-In and One Tap open answers at once, as for a device with Play services and a
// signed-in Google account: the device's first Google account (AccountManager, type "com.google"),
// else a stand-in account. Its result carries the account's id, email and name and, when a server
// client id was asked for, an ID token for it (an unsigned JWT made here: iss, aud, sub, email,
// name, iat, exp). Declare it in the manifest for the sign-in intents to resolve.
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SignInHubActivity extends Activity {
    /** Extra of the request: the server client id the ID token is for (none: no ID token). */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    /** Extras of the result. */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ID_TOKEN = "idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = "stand-in.user@example.com";
        try {
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            if (accounts.length > 0) {
                email = accounts[0].name;
            }
        } catch (SecurityException ignored) {
            // No permission to list accounts: the stand-in account answers.
        }
        String local = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        String displayName = local.replace('.', ' ');
        String id = subjectFor(email);

        Intent result = new Intent();
        result.putExtra(EXTRA_ID, id);
        result.putExtra(EXTRA_EMAIL, email);
        result.putExtra(EXTRA_DISPLAY_NAME, displayName);
        String audience = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (audience != null) {
            result.putExtra(EXTRA_ID_TOKEN, idToken(audience, id, email, displayName));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** A stable numeric account id (21 digits) made from the email. */
    private static String subjectFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("1");
            for (int i = 0; sb.length() < 21; i++) {
                sb.append((digest[i] & 0xff) % 10);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String idToken(String audience, String id, String email, String name) {
        long now = System.currentTimeMillis() / 1000;
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", audience)
                    .put("sub", id)
                    .put("email", email)
                    .put("email_verified", true)
                    .put("name", name)
                    .put("iat", now)
                    .put("exp", now + 3600);
            return base64(header.toString()) + "." + base64(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
