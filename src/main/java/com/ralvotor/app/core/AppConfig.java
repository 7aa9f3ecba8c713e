/*
 * Keeps app-wide settings in one lazily created shared instance: ad unit ids, analytics id, user
 * token, retry count, page size, refresh interval, on/off flags for ads, tracking and
 * notifications, login and premium state, a raw remote config object and per-screen ad slots.
 * Callers read and write the fields through accessors, and setters store values as given without
 * checks. parseSections turns a JSON object into a ConfigSections tree, which getSections then
 * returns.
 */
package com.ralvotor.app.core;

import org.json.JSONObject;

import app.parser.SiteSettings;

public class AppConfig {

    private static AppConfig instance;

    /**
     * Builds the shared instance on its first call and returns that same object on later calls, so
     * every caller going through here sees one set of values.
     */
    public static AppConfig getInstance() {
        if(instance == null)
            instance = new AppConfig();
        return instance;
    }

    /**
     * Starts logged out and not premium, with retries at 0, page size 90 and refresh interval 5,
     * and with ads, tracking and notifications switched on.
     */
    public AppConfig(){
        this.loggedIn = Boolean.FALSE;
        this.premium = Boolean.FALSE;
        this.bannerAdId = "YOUR_BANNER_AD_UNIT_ID";
        this.interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        this.retryCount = 0;
        this.pageSize = 90;
        this.refreshInterval = 5;
        this.adsEnabled = true;
        this.trackingEnabled = true;
        this.analyticsId = "YOUR_ANALYTICS_TRACKING_ID";
        this.notifications = true;
        this.userToken = "";
    }

    private String bannerAdId, interstitialAdId, analyticsId,userToken;
    private int retryCount, pageSize,refreshInterval;
    private boolean adsEnabled, trackingEnabled, notifications;
    /**
     * Boxed, but the constructor gives both a value and their setters take primitive booleans, so
     * isPremium and isLoggedIn never return null.
     */
    private Boolean premium,loggedIn;
    private SiteSettings loadListener;
    private JSONObject remoteConfig;
    /**
     * Null until parseSections runs, so getSections returns null before then.
     */
    private ConfigSections sections;

    public void setLoadListener(SiteSettings loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public ConfigSections getSections() {
        return sections;
    }

    public String getBannerAdId() {
        return bannerAdId;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public String getInterstitialAdId() {
        return interstitialAdId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getPageSize() {
        return pageSize;

    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    /**
     * Null until setRemoteConfig is called; the object is stored and returned by reference.
     */
    public JSONObject getRemoteConfig() {
        return remoteConfig;
    }

    public SiteSettings getLoadListener() {
        return loadListener;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public boolean isNotifications() {
        return notifications;
    }

    public Boolean isLoggedIn() {
        return loggedIn;
    }

    public Boolean isPremium() {
        return premium;
    }

    /**
     * Replaces any earlier sections with a new ConfigSections built from the given object, which
     * must not be null because that constructor reads child objects from it.
     */
    public void parseSections(JSONObject object) {
        this.sections = new ConfigSections(object);
    }

    public void setBannerAdId(String bannerAdId) {
        this.bannerAdId = bannerAdId;
    }

    public void setDebugLogging(boolean debugLogging) {
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setAnalyticsId(String analyticsId) {
        this.analyticsId = analyticsId;
    }

    public void setInterstitialAdId(String interstitialAdId) {
        this.interstitialAdId = interstitialAdId;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public void setRemoteConfig(JSONObject remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public void onConfigUpdated(JSONObject jsonObject) {
    }

    public void onSessionRestored(JSONObject jsonObject) {
    }

    // WebP cache flags for PNG and JPEG images; off unless set.
    private boolean pngWebpEnabled, jpegWebpEnabled;

    public boolean isPngWebpEnabled() {
        return pngWebpEnabled;
    }

    public boolean isJpegWebpEnabled() {
        return jpegWebpEnabled;
    }
}
