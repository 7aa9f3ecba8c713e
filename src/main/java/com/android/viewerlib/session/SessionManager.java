package com.android.viewerlib.session;

/**
 * Holds the reader's session: the login token once SessionSyncTask has checked it with the
 * backend. Null while logged out or not yet checked.
 */
public class SessionManager {

    private static String session;

    public static String getSession() {
        return session;
    }

    public static void setSession(String token) {
        session = token;
    }

    public static void clearSession() {
        session = null;
    }
}
