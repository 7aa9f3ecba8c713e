// Stand-in for Google Mobile Ads' AdRequest (not served / cannot answer here): an ad request; it
// carries nothing, since no ad server is reached.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
