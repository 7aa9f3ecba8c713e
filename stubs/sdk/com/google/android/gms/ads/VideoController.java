// Stand-in for Google Mobile Ads' VideoController (not served / cannot answer here): the controller
// of an ad's video; no ad (so no video) is ever shown.
package com.google.android.gms.ads;

public final class VideoController {
    public VideoController() {
    }
}
