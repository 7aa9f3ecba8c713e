// Stand-in for Google Mobile Ads' VideoOptions (not served / cannot answer here): video settings
// an ad view keeps; the code sets and reads them only.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }
}
