// Stand-in for Google Mobile Ads' AdListener (not served / cannot answer here): the callbacks an ad
// view reports to; the stand-in ad views only ever call onAdFailedToLoad (ads never fill).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }
}
