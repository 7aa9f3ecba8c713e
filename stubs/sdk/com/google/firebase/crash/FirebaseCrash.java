// Stand-in for the Firebase Crash SDK's FirebaseCrash (not served / cannot answer here): crash-report
// log lines are recorded to Logcat only.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i("FirebaseCrash", message);
    }
}
