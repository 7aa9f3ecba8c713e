// Stand-in for Firebase App Indexing's FirebaseAppIndex (not served / cannot answer here): content
// handed to update() is recorded to Logcat only; the returned task completes at once.
package com.google.firebase.appindexing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseAppIndex {
    private static FirebaseAppIndex instance;

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAppIndex() {
            };
        }
        return instance;
    }

    public Task<Void> update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            Log.i("FirebaseAppIndex", "Indexable recorded (not sent): " + indexable);
        }
        return Tasks.forResult(null);
    }
}
