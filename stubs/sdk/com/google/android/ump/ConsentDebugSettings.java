// Stand-in for the User Messaging Platform's ConsentDebugSettings (not served / cannot answer here):
// debug settings for a consent request; they carry nothing here.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    private ConsentDebugSettings() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
