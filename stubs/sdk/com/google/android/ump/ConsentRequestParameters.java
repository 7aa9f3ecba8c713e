// Stand-in for the User Messaging Platform's ConsentRequestParameters (not served / cannot answer
// here): the parameters of a consent info update; they carry nothing here.
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
