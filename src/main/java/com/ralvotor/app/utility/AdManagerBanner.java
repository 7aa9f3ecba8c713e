/*
 * Builds a Google Ad Manager banner at runtime from the ad unit id and the "width,height" size
 * string given to the constructor, puts it in a layout and requests one ad. Both public methods
 * follow the same steps: pick the ad unit, parse the size, create a FallbackAdManagerView, attach
 * a listener, add the view to a layout, then load. The listener makes bannerContainer visible when
 * an ad arrives and logs an ad_impression or ad_failed event through RwHelper, tagged with the ad
 * unit. loadBannerAd places the view straight into the constructor's container, while
 * addBannerToLayout clears a separate adLayout, fills it and appends it to a LinearLayout.
 */
package com.ralvotor.app.utility;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ads.FallbackAdManagerView;
import app.account.RwHelper;
import com.android.viewerlib.helpers.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public class AdManagerBanner {
    private final RelativeLayout bannerContainer;
    private final Context context;
    /**
     * Starts as a non-empty placeholder so the guard in each load method passes on the first call,
     * and each load then replaces it with adUnit. If adUnit is null or empty, that first load
     * still runs with it, but every later call fails the guard and does nothing.
     */
    private String currentAdUnit = "/6499/example/banner";
    private String adUnit;
    /**
     * Expected as "width,height", e.g. "320,50" becomes new AdSize(320, 50).
     */
    private String adSizes;

    public AdManagerBanner(Context context, RelativeLayout linearLayout, String adUnit1, String adSize) {
        this.context = context;
        this.bannerContainer = linearLayout;
        this.adUnit = adUnit1;
        this.adSizes = adSize;
    }

    /**
     * Each call creates a new ad view and adds it to bannerContainer without removing earlier
     * ones, so repeated calls stack banners in the same container.
     */
    public void loadBannerAd() {
        if (currentAdUnit != null && !currentAdUnit.isEmpty()) {
            if (AppUtils.isDebuggable(context)) {
                // Both build types end up using the ad unit passed to the constructor.
                currentAdUnit = adUnit;
            } else {
                currentAdUnit = adUnit;
            }
            Log.e("rw: MyBannerAd: ", "getBannerAd: " + currentAdUnit);
            FallbackAdManagerView mAdView = new FallbackAdManagerView(context);
            // sizes are given as "width,height"
            String[] sizesString = adSizes.split("[,]");
            // A size string without a comma throws ArrayIndexOutOfBoundsException at
            // sizesString[1], and a non-numeric part throws NumberFormatException. Neither is
            // caught here. Parts after the second are ignored, so "320,50,x" still gives 320 by
            // 50.
            int width = Integer.parseInt(sizesString[0]);
            int height = Integer.parseInt(sizesString[1]);


            mAdView.setAdSizes(new AdSize(width, height));
            mAdView.setAdUnitId(currentAdUnit);
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.d("rw: MyBannerAd: ", "onAdFailedToLoad");
                    String error = "Google onFailedToReceiveAd (" + loadAdError.getCode() + ")   " + loadAdError
                            .toString();
                    Log.e("rw: MyBannerAd: ", "onAdFailedToLoad:   " + error);

                    try {
                        Bundle params = new Bundle();
                        params.putString("ad_platform", "google_ad_manager");
                        // currentAdUnit is read when the callback fires, not when the listener is
                        // built. It holds adUnit by then, since it was reassigned before the load.
                        params.putString("ad_unit_name", currentAdUnit);
                        RwHelper.logEventWithBundle(context, "ad_failed", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                    Log.d("rw: MyBannerAd: ", "onAdLoaded");
                    // The container is shown only on success, so after a failed load it keeps
                    // whatever visibility the caller gave it.
                    bannerContainer.setVisibility(View.VISIBLE);

                    try {
                        Bundle params = new Bundle();
                        params.putString("ad_platform", "google_ad_manager");
                        params.putString("ad_unit_name", currentAdUnit);
                        RwHelper.logEventWithBundle(context, "ad_impression", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onAdClosed() {
                }
            };
            mAdView.setAdListener(adListener);

            Log.d("rw: MyBannerAd: ", "ad isDebuggable");
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

            Log.d("rw: MyBannerAd: ", "ad ending");
            // attachContainer gets the same layout the view was just added to. Loading starts only
            // after the view and its listener are fully set up.
            bannerContainer.addView(mAdView);
            mAdView.attachContainer(bannerContainer);
            mAdView.loadAdWithRequest(adRequest);


        }
    }

    /**
     * adLayout must not already have a parent, because ViewGroup.addView throws
     * IllegalStateException for a child that has one. A success still reveals the constructor's
     * bannerContainer, not adLayout.
     */
    public void addBannerToLayout(LinearLayout linearLayout, RelativeLayout adLayout) {
        if (currentAdUnit != null && !currentAdUnit.isEmpty()) {
            if (AppUtils.isDebuggable(context)) {
                currentAdUnit = adUnit;
            } else {
                currentAdUnit = adUnit;
            }
            // A one-slot array holds the request built in the debuggable branch below. Both
            // branches build a plain request with no extra options.
            AdManagerAdRequest[] adRequests = new AdManagerAdRequest[1];
            FallbackAdManagerView mAdView = new FallbackAdManagerView(context);
            // sizes are given as "width,height"
            String[] sizesString = adSizes.split("[,]");
            int width = Integer.parseInt(sizesString[0]);
            int height = Integer.parseInt(sizesString[1]);
            Log.e("rw: MyBannerAd: ", "getBannerAd: " + currentAdUnit);
            mAdView.setAdSizes(new AdSize(width, height));
            mAdView.setAdUnitId(currentAdUnit);
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.d("rw: MyBannerAd: ", "onAdFailedToLoad");
                    String error = "Google onFailedToReceiveAd (" + loadAdError.getCode() + ")   " + loadAdError
                            .toString();
                    Log.e("rw: MyBannerAd: ", "onAdFailedToLoad:   " + error);

                    try {
                        Bundle params = new Bundle();
                        params.putString("ad_platform", "google_ad_manager");
                        params.putString("ad_unit_name", currentAdUnit);
                        RwHelper.logEventWithBundle(context, "ad_failed", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                    Log.d("rw: MyBannerAd: ", "onAdLoaded");
                    bannerContainer.setVisibility(View.VISIBLE);

                    try {
                        Bundle params = new Bundle();
                        params.putString("ad_platform", "google_ad_manager");
                        params.putString("ad_unit_name", currentAdUnit);
                        RwHelper.logEventWithBundle(context, "ad_impression", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onAdClosed() {
                }
            };
            mAdView.setAdListener(adListener);

            if (AppUtils.isDebuggable(context)) {
                Log.d("rw: MyBannerAd: ", "ad isDebuggable");
                adRequests[0] = new AdManagerAdRequest.Builder().build();
            } else {
                Log.d("rw: MyBannerAd: ", "ad Live");
                adRequests[0] = new AdManagerAdRequest.Builder().build();
            }

            Log.d("rw: MyBannerAd: ", "ad ending");
            // Clearing adLayout first keeps a single ad view in it, even if this layout was filled
            // by an earlier call.
            adLayout.removeAllViews();
            adLayout.addView(mAdView);
            mAdView.attachContainer(adLayout);
            mAdView.loadAdWithRequest(adRequests[0]);
            Log.d("onAdFailedToLoad", " " + currentAdUnit);

            linearLayout.addView(adLayout);
        }

    }
}
