/*
 * Loads a single banner ad from remote configuration into a layout. It uses either the container
 * given at construction or a fresh container appended to a parent between content. Both paths read
 * the remote config object and stop silently unless "show" is true and "ad_unit_id" is non-empty.
 * They then swap in a fixed unit id for debuggable builds, build the ad view, attach a listener
 * and request an ad. The container is made visible only when the listener reports a loaded ad.
 * Loads and failures are both sent to analytics with the platform and unit name.
 */
package com.ralvotor.app.utility;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.ads.FallbackAdView;
import app.account.RwHelper;
import com.android.viewerlib.helpers.AppUtils;
import com.ralvotor.app.activity.MyActivity;
import com.ralvotor.app.core.AppConfig;

import org.json.JSONObject;

public class BannerAdHelper {

    /**
     * adUnitId is overwritten by each load call, and the listeners read it when they fire, so the
     * logged unit name is whatever the latest call on this helper stored.
     */
    private String adUnitId = "", defaultAdUnitId = "ca-mb-app-pub-0000000000000000/0000000";
    private final Context context;
    private final RelativeLayout container;

    /**
     * This constructor leaves container null, so only addBetweenContentBanner can be used;
     * loadBannerAd adds its view to container.
     */
    public BannerAdHelper(Context context){
        this.context = context;
        this.container = null;
    }

    public BannerAdHelper(Context context, RelativeLayout container) {
        this.context = context;
        this.container = container;
        // The container stays hidden until onAdLoaded reveals it, so no empty banner space shows
        // while loading or after a failure.
        this.container.setVisibility(View.GONE);
    }

    /**
     * newContainer must not already have a parent, because the framework throws when a view that
     * is already attached elsewhere is added.
     */
    public void addBetweenContentBanner(LinearLayout parentLayout, RelativeLayout newContainer) {
        Log.d("rw: MyBannerAd: ", "addBetweenContentBannerAd");
        JSONObject customAd = AppConfig.getInstance().getRemoteConfig();
        if (customAd == null) return;
        try {
            // getBoolean and getString throw when the key is missing or has the wrong type, and
            // the catch turns that into a silent return.
            if (!customAd.getBoolean("show")) return;
            adUnitId = customAd.getString("ad_unit_id");
        } catch (Exception e) {
            return;
        }
        if (adUnitId == null || adUnitId.isEmpty()) return;
        // Debug builds still need the remote config to enable ads; only the unit id is replaced,
        // after that check.
        if (AppUtils.isDebuggable(context)) {
            adUnitId = defaultAdUnitId;
        }
        final FallbackAdView mAdView = new FallbackAdView(context);
        mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError adRequestError) {
                super.onAdFailedToLoad(adRequestError);
                Log.d("rw: MyBannerAd: ", "onAdFailedToLoad");
                String message = "Google onFailedToReceiveAd (" + adRequestError.getCode() + ")   " + adRequestError.toString();
                Log.e("rw: MyBannerAd: ", "onAdFailedToLoad:   " + message);
                try {
                    Bundle params = new Bundle();
                    params.putString("ad_platform", "google_ad_manager");
                    params.putString("ad_unit_name", adUnitId);
                    // Failures are logged with the same platform and unit parameters as
                    // impressions, under a different event name.
                    RwHelper.logEventWithBundle(context, "ad_failed", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded() {
                Log.d("rw: MyBannerAd: ", "onAdLoaded");
                newContainer.setVisibility(View.VISIBLE);
                try {
                    // This static flag is reset on every load through this path; loadBannerAd
                    // leaves it alone.
                    MyActivity.bannerShown = false;
                    Bundle params = new Bundle();
                    params.putString("ad_platform", "google_ad_manager");
                    params.putString("ad_unit_name", adUnitId);
                    RwHelper.logEventWithBundle(context, "ad_impression", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        com.google.android.gms.ads.AdRequest adRequest;
        if (AppUtils.isDebuggable(context)) {
            Log.d("rw: MyBannerAd: ", "ad isDebuggable");
            adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .build();
        } else {
            Log.d("rw: MyBannerAd: ", "ad Live");
            adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .build();
        }
        Log.d("rw: MyBannerAd: ", "ad ending");
        // Clearing first means a reused container holds only this new ad view.
        newContainer.removeAllViews();
        newContainer.addView(mAdView);
        mAdView.attachContainer(newContainer);
        mAdView.loadAd(adRequest);
        // The container is appended before the load completes; its visibility changes only later,
        // in onAdLoaded.
        parentLayout.addView(newContainer);
    }

    public void loadBannerAd() {
        Log.d("rw: MyBannerAd: ", "getBannerAd");
        JSONObject customAd = AppConfig.getInstance().getRemoteConfig();
        if (customAd == null) return;
        try {
            if (!customAd.getBoolean("show")) return;
            adUnitId = customAd.getString("ad_unit_id");
        } catch (Exception e) {
            return;
        }

        if (adUnitId == null || adUnitId.isEmpty()) return;
        if (AppUtils.isDebuggable(context)) {
            adUnitId = defaultAdUnitId;
        }
        final FallbackAdView mAdView = new FallbackAdView(context);
        mAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError adRequestError) {
                super.onAdFailedToLoad(adRequestError);
                Log.d("rw: MyBannerAd: ", "onAdFailedToLoad");
                String message = "Google onFailedToReceiveAd (" + adRequestError.getCode() + ")   " + adRequestError.toString();
                Log.e("rw: MyBannerAd: ", "onAdFailedToLoad:   " + message);
                try {
                    Bundle params = new Bundle();
                    params.putString("ad_platform", "google_ad_manager");
                    params.putString("ad_unit_name", adUnitId);
                    RwHelper.logEventWithBundle(context, "ad_failed", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("rw: MyBannerAd: ", "onAdLoaded");
                container.setVisibility(View.VISIBLE);
                try {
                    Bundle params = new Bundle();
                    params.putString("ad_platform", "google_ad_manager");
                    params.putString("ad_unit_name", adUnitId);
                    RwHelper.logEventWithBundle(context, "ad_impression", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        com.google.android.gms.ads.AdRequest adRequest;
        if (AppUtils.isDebuggable(context)) {
            Log.d("rw: MyBannerAd: ", "ad isDebuggable");
            adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .build();
        } else {
            Log.d("rw: MyBannerAd: ", "ad Live");
            adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .build();
        }
        Log.d("rw: MyBannerAd: ", "ad ending");
        // The container is not cleared here, so each call adds one more ad view to it.
        container.addView(mAdView);
        mAdView.attachContainer(container);
        mAdView.loadAd(adRequest);
    }
}
