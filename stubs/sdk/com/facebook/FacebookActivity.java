// Stand-in for Facebook's login screen (facebook-common, not on the class path; Facebook cannot
// answer here): the screen LoginManager opens answers at once, as Facebook would for a signed-in
// stand-in user who grants what was asked: its result carries an AccessToken (facebook-core, real)
// made here for the app's Facebook application id, valid for 60 days. Its token names the stand-in
// user ("standin.{user id}.{random}"), as Facebook's token check would name it to the backend.
// Declare it in the manifest for the login intent to resolve.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FacebookActivity extends Activity {
    /** Extra of the request: the permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Extra of the result: the AccessToken. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private static final String STAND_IN_USER_ID = "100000000000001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        if (!permissions.contains("public_profile")) {
            permissions.add("public_profile");
        }
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder("standin." + STAND_IN_USER_ID + ".");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        Date now = new Date();
        Date expires = new Date(now.getTime() + 60L * 24 * 3600 * 1000);
        AccessToken accessToken = new AccessToken(token.toString(), FacebookSdk.getApplicationId(), STAND_IN_USER_ID,
                permissions, Collections.<String>emptyList(), Collections.<String>emptyList(),
                AccessTokenSource.WEB_VIEW, expires, now, expires);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, accessToken));
        finish();
    }
}
