/*
 * Holds the viewer's process-wide configuration in one lazily created singleton and routes actions
 * on volumes, login and storage to the library, session and download helpers. Most settings have
 * two layers: an in-memory field and a value persisted through the static PrefStore. Setters write
 * both layers, and getters fall back to the stored value when the field holds its "unset" value
 * (null, false or 0). init must run before any method that touches prefStore or appContext. Login
 * state lives apart in plain SharedPreferences files, and doLogin and doLogout reset the
 * SessionManager session alongside them.
 */
package com.android.viewerlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.viewerlib.activity.PdfViewerActivity;
import com.android.viewerlib.epubviewer.EpubViewerActivity;
import com.android.viewerlib.session.SessionManager;
import com.android.viewerlib.session.SessionSyncTask;
import com.android.viewerlib.lastreads.LastReadsLoader;
import com.android.viewerlib.storage.PathUtils;
import com.android.viewerlib.helpers.AppUtils;
import com.android.viewerlib.serviceManager.DownloadManager;
import com.android.viewerlib.serviceManager.DownloadServiceActivity;
import com.android.viewerlib.utility.AnalyticsTracker;
import com.android.viewerlib.utility.LibraryManager;
import com.android.viewerlib.utility.Logger;
import com.android.viewerlib.utility.PrefStore;
import com.android.viewerlib.utility.Volume;

import java.io.File;
import java.util.ArrayList;

/**
 * Class that provides access to all the settings for the Viewer
 */
public class ViewerSettings {

    /**
     * The two strings are joined with no separator, so the tag reads
     * "com.android.viewerlibcom.android.viewerlib.ViewerSettings".
     */
    private static final String TAG = "com.android.viewerlib" + ViewerSettings.class.getCanonicalName();
    /**
     * Set only by init; null until then, so getLibMuPdfPath and loadMuPdfLibrary depend on init
     * having run.
     */
    private static Context appContext;
    /**
     * Static and shared by every instance. It stays null until init, so any getter or setter that
     * reads or writes it before init throws NullPointerException.
     */
    private static PrefStore prefStore;
    /**
     * Created on first getInstance call and never replaced afterwards.
     */
    private static ViewerSettings instance;

    /**
     * Passed by init to saveDomainKey. That call stores it only when nothing is stored yet under
     * its pref name.
     */
    private static String domainKey = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100955898322c04c5e9fdf700ef687485cee1b73ca6068a13e61fba7a8a46cbaa54bb0bcae7da80a0e93dd29c78ddcd8c399d785e7328146ef7c192026872cc3266dc25a8e907d6fdd56ebf2b9b373c9c28a56267e53063cb03e1f961764ee4594f00138fce40465baceed6cbc798ce3190d72d7843338ab7fe6798d3c272cb00184dabb43f012c8294c2ddc1ec51cdc8219e31093a34b4f02dab71dd666e4488f1d365ba001932b0145cfb72bee4ddcb71238b370cfa178ec6e9969808aec18af6bfa162a093ba093ef79e8dce88d17712ca0edb547ef19829eb0d7ed0a30af422fd3200eaa0980f6285fa119f26a57060bd652685dafab9c01754cdbc8d0153230203010001";
    /**
     * Passed by init to saveApiDomainKey under the same first-write-only rule.
     */
    private static String apiDomainKey = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100d3a2317ab9ab3ecc95db0b27bf3129bf477a0763b79c4a6f8bbbd6f38333e25550dd869d66d712bb845ed005c49e997035e4552698bb6317a02c202d6d8bbf40e57304311bf4d6db2aee4d2ac9bb40d70da022c07c2041392f2e82cfcc11cf3190799a75e1bffed925d58f9862b3df4affea40d033a6d769382f29dbd560bc68a20044e6dc3e6e439d7b993cd89dcd7116bf6a29d596463b506fb46afa18f500f5cc795b268d108c573f3da29806705eed6c271354ef3b14b9dafa7cd423e27815a220e3da7f8ece2fb9513bb9cebc6f2cd3070aaec39bd57b90c6661439cc46842e50f6c9be98982c6bbcf61e1eee67009d5643555e80569c73568d3e0024cd0203010001";
    /**
     * Passed by init to saveMobiDomainKey under the same first-write-only rule.
     */
    private static String mobiDomainKey = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100a2fe91e176bc44718b728c6dc36d372b7c3f3bd94bd06a21511f2a685459369a65ce10a9612a9d26c5bc8f452eb8a8147fc6b8fbdcd606416d1d7ecab8fe920170035213e523f89f38076a452571597d483d8d82e7a97bea2ad7c39289974f328cfc992968ed0eb5bcf2936528dbe507e4ec3c433caea4900eca6d3c5a06171627db1b566c3089a1aa0b9ecc3e2fcb1d34cfab449db33797f2e101f4468519c7991e33f3bedc81eda6d3d9786d9f1b60e41f856d2cf28819def8e0a4dd5c17213f4705107c36776dcfa27514a379b3b619f9278a27cb16b819f2ef6cb5afb3e5d45cd8fe0e8660443fd9a926c3d347df842c88cb4e5f22788d2df2bd70c773cf0203010001";

    // config settings
    private String analyticsId, masterAnalyticsId = null;
    /**
     * In-memory token; while non-null, getRWToken returns it instead of the stored login pref.
     * doLogin resets it to null.
     */
    private String rwToken = null;
    private String sourceTag = "pagestand";
    private String storageFolder = "filestorage";
    private String storageFolderFallback = "filestorage";
    private String packageDir = "package_dir";
    private boolean clipbookEnabled = false;
    private boolean clipEnabled = true;
    public int retentionDays = 7;
    public int interstitialAdPerVolume = 10;
    public int interstitialAdAfterSeconds = 90;
    public int interstitialAdAfterSwipe = 2;
    private String epaperBannerAdId = null;
    private String epaperInterstitialAdId = null;
    private Boolean loginEnabled =true;
    private Boolean hdViewerEnabled = false;
    private Boolean hdButtonShown = true;
    private String epaperUrl = null, applinkUrl = null;
    /**
     * The chained assignment runs in field order, so ratingEnabled is set to false and that same
     * false becomes infiniteTrackingEnabled.
     */
    private Boolean ratingEnabled, infiniteTrackingEnabled = ratingEnabled = false;
    public int infiniteTrackAfterSeconds = 10;
    /**
     * Copies infiniteTrackingEnabled at construction, so it starts as false; nothing shown here
     * changes it later.
     */
    private Boolean infiniteReadingOnWl = infiniteTrackingEnabled;
    private String infiniteElKey = null;
    private String infiniteInstitutionRef = "pagestand";
    /**
     * Cache for getLoginClass; filled either by setLoginClass or by a lookup of the stored class
     * name.
     */
    private Class loginClass = null;

    // --- Pref names as strings
    private String analyticsIdKey = "analytics_id_pref_name";
    /**
     * Pref names under which the setters persist values; the matching getters read the same names
     * as their fallback.
     */
    private String epaperBannerAdIdKey = "epaper_banner_ad_id_pref_name";
    private String epaperInterstitialAdIdKey = "epaper_interstitial_ad_id_pref_name";
    private String loginEnabledKey = "login_enabled_pref_name";
    private String loginClassKey = "login_class_pref_name";
    private String clipbookEnabledKey = "is_clipbook_enabled_pref_name";
    private String clipEnabledKey = "is_clip_enabled_pref_name";
    private String hdViewerEnabledKey = "HDViewerEnabled_pref_name";
    private String hdButtonKey = "show_hdbutton_pref_name";
    private String epaperUrlKey = "epaper_url_pref_name";
    private String applinkUrlKey = "applink_url_pref_name";
    private String ratingEnabledKey = "rating_enabled_pref_name";

    // --- libviewer specific variables
    private boolean trialModeEnabled = false;
    /**
     * These runtime-only flags have no pref fallback, so their values last only until the process
     * ends.
     */
    private boolean debugModeEnabled = false;
    private boolean progressEnabled = true;
    private boolean showBannerAd = true;
    private boolean showInterstitialAd = true;
    private String appName = "Pagestand";
    /**
     * Defaults used only when nothing is stored under the matching API-base pref; the stored value
     * takes priority here.
     */
    private String guestApiBase = "https://api.pagestand.example/";
    private String loggedInApiBase = "https://api.pagestand.example/";
    private String postApiBase = "https://api.pagestand.example/";

    /**
     * Provides access to the global viewer instance
     *
     * @return instance of the {@link ViewerSettings} class
     */
    public static ViewerSettings getInstance() {
        // Lazy creation with no synchronization. Every instance method that writes through
        // getInstance() updates this single object.
        if (instance == null)
            instance = new ViewerSettings();
        return instance;
    }

    private String getPrefCollectionId(Context context){
        // Reads from the "viewer_collection_pref" file opened in mode 0 (private). The result is
        // null when no id has been stored.
        Logger.debug(TAG, " getPrefCollectionId >>>>>>>>>>>>>>> ");
        SharedPreferences prefs = context.getSharedPreferences("viewer_collection_pref",
                0);
        String collection_id = prefs.getString("viewer_collection_id", null);
        Logger.debug(TAG, " getPrefCollectionId >>>>>>>>>>>>>>> viewer_collection_id "+ collection_id);
        return collection_id;
    }

    private String getPrefCollectionToken(Context context) {
        // Same file as the collection id. The token itself is never logged, only "null" or "***".
        Logger.debug(TAG, " getPrefCollectionToken >>>>>>>>>>>>>>> ");
        SharedPreferences prefs = context.getSharedPreferences("viewer_collection_pref",
                0);
        String token = prefs.getString("viewer_collection_token", null);
        Logger.debug(TAG, " getPrefCollectionToken >>>>>>>>>>>>>>> token "+ (token == null ? "null" : "***"));
        return token;
    }

    private String getPrefRWToken(Context context) {
        // Reads the stored login token from "viewer_login_pref". savePrefRWToken writes this entry
        // and clearPrefRWToken empties it.
        Logger.debug(TAG, " getPrefRWToken >>>>>>>>>>>>>>> ");
        SharedPreferences prefs = context.getSharedPreferences("viewer_login_pref",
                0);
        String rwToken = prefs.getString("viewer_rw_token", null);
        Logger.debug(TAG, " getPrefRWToken >>>>>>>>>>>>>>> rwtoken "+ (rwToken == null ? "null" : "***"));
        return rwToken;
    }

    /**
     * Get the application context
     *
     * @return the context
     */
    public static Context getAppContext() {
        // Returns the context captured by init; it stays null until init runs.
        return appContext;
    }

    /**
     * Initialize the Viewer
     *
     * @param context the android context
     */
    public static void init(Context context) {
        // Order matters: prefStore must exist before the three save*Key calls, since each of them
        // reads prefStore first.
        appContext = context;
        LibraryManager.init(appContext);
        prefStore = new PrefStore(appContext);
        // Each save call writes only when the stored value is null or empty, so calling init on
        // every launch leaves an earlier stored key unchanged.
        saveApiDomainKey(apiDomainKey);
        saveDomainKey(domainKey);
        saveMobiDomainKey(mobiDomainKey);
    }

    private void clearPrefRWToken(Context context){
        // clear() wipes the whole "viewer_login_pref" file, not just the token entry. commit()
        // writes synchronously, and its boolean result is ignored.
        Logger.debug(TAG, " clearPrefRWToken >>>>>>>>>>>>>>> ");
        SharedPreferences prefs = context.getSharedPreferences("viewer_login_pref",
                0);
        prefs.edit().clear().commit();
    }

    private void startSessionSync(Context context) {
        // Runs the session sync as an async task; callers do not wait for it to finish.
        new SessionSyncTask(context).execute();
    }

    private void savePrefRWToken(Context context,String rwToken) {
        // commit() makes the token readable by getPrefRWToken as soon as this returns.
        Logger.debug(TAG, " savePrefRWToken >>>>>>>>>>>>>>> rwtoken "+ (rwToken == null ? "null" : "***"));
        SharedPreferences prefs = context.getSharedPreferences("viewer_login_pref", 0);
        prefs.edit().putString("viewer_rw_token", rwToken).commit();
    }

    public static void saveApiDomainKey(String api_dkey){
        // Writes only when nothing is stored or the stored string is empty. For example, a second
        // call with a different key leaves the first stored key in place.
        if(prefStore.getString("ralvotor.api.public.key.pref") ==null  || prefStore.getString("ralvotor.api.public.key.pref").isEmpty()){
            Logger.debug("public_key pininig saving","savePagestandApiDomainKey  >>"+api_dkey);
            prefStore.putString("ralvotor.api.public.key.pref",api_dkey);
        }
    }

    public static void saveDomainKey(String dkey){
        // Same first-write-only rule as saveApiDomainKey, under its own pref name.
        if(prefStore.getString("ralvotor.public.key.pref") ==null  || prefStore.getString("ralvotor.public.key.pref").isEmpty()){
            Logger.debug("public_key pininig saving","savePagestandDomainKey  >>"+dkey);
            prefStore.putString("ralvotor.public.key.pref",dkey);
        }
    }

    public static void saveMobiDomainKey(String mobi_dkey){
        // Same first-write-only rule, under the mobi pref name.
        if(prefStore.getString("ralvotor.mobi.public.key.pref") ==null  || prefStore.getString("ralvotor.mobi.public.key.pref").isEmpty()){
            Logger.debug("public_key pininig saving","savePagestandMobiDomainKey  >>"+mobi_dkey);
            prefStore.putString("ralvotor.mobi.public.key.pref",mobi_dkey);
        }
    }


    public Boolean getInfiniteReadingOnWl() {
        // A false field means "unset": the stored pref then decides the result. Because the field
        // starts false, this currently always returns the stored value.
        if (!getInstance().infiniteReadingOnWl)
            return prefStore.getBoolean("infinite_reading_on_wl_pref_name");
        return infiniteReadingOnWl;
    }

    public void setRatingEnabled(Boolean isRatingEnabled) {
        // Setting for the runtime
        ViewerSettings.getInstance().ratingEnabled = isRatingEnabled;
        // Setting for next application launch
        prefStore.putBoolean(ratingEnabledKey, isRatingEnabled);
    }

    public int getInfiniteTrackAfterSeconds() {
        // Zero means "unset": for example, after the public field is set to 0 the stored int is
        // returned; otherwise the field value (default 10) wins.
        if (infiniteTrackAfterSeconds == 0)
            return prefStore.getInt("infinite_track_read_after_seconds_pref_name");
        return infiniteTrackAfterSeconds;
    }

    public void setStorageFolderFallback(String storageFolderFallback) {
        // Runtime only; nothing persists this value.
        getInstance().storageFolderFallback = storageFolderFallback;
    }

    public String getInfiniteElKey() {
        // With the field starting null, the stored key is returned unless something assigns the
        // field.
        if (infiniteElKey == null)
            return prefStore.getString("infinite_el_key_pref_name");
        return infiniteElKey;
    }

    public void setStorageFolder(String storageFolder) {
        getInstance().storageFolder = storageFolder;
    }

    public void setHdButtonShown(boolean hdButtonShown) {
        // Stored too, since getHdButtonShown reads the pref once the field is false.
        getInstance().hdButtonShown = hdButtonShown;
        prefStore.putBoolean(hdButtonKey, hdButtonShown);
    }

    public int getInterstitialAdAfterSeconds() {
        // The default of 90 is non-zero, so the pref is read only after the field becomes 0, for
        // example through setInterstitialAdAfterSeconds(0).
        if (interstitialAdAfterSeconds == 0)
            return prefStore.getInt("interstitial_ad_after_seconds_pref");
        return interstitialAdAfterSeconds;
    }

    public void setSourceTag(String tag) {
        getInstance().sourceTag = tag;
    }

    public int getInterstitialAdAfterSwipe() {
        // Same zero-means-unset fallback; the default is 2 swipes.
        if (interstitialAdAfterSwipe == 0)
            return prefStore.getInt("interstitial_ad_after_swipe_pref");
        return interstitialAdAfterSwipe;
    }

    public void resetLibrary() {
        LibraryManager.reset();
    }

    public ArrayList<Volume> getLastReads(Context context) {
        // Builds a new loader on every call, so each call loads the list afresh.
        LastReadsLoader loader = new LastReadsLoader(context);
        ArrayList<Volume> lastreads = loader.load();
        return lastreads;
    }

    public int getInterstitialAdPerVolume() {
        // Same zero-means-unset fallback; the default is 10.
        if (interstitialAdPerVolume == 0)
            return prefStore.getInt("interstitial_ad_per_volume_pref");
        return interstitialAdPerVolume;
    }

    public void refreshLibrary() {
        LibraryManager.refresh();
    }

    public String getLoggedInApiBase() {
        // Reversed priority: a stored base URL, once present, wins over the field.
        // setLoggedInApiBase writes both.
        if (prefStore.getString("loggedin.get.api.base.pref") != null)
            return prefStore.getString("loggedin.get.api.base.pref");
        return loggedInApiBase;
    }

    public Class getLoginClass() {
        // The class is resolved from its stored name only once, and later calls return the cached
        // Class. The result is null when no name is stored or Class.forName cannot find it.
        if (loginClass == null) {
            String loginClassName = prefStore.getString(loginClassKey);
            if (loginClassName == null)
                return null;
            try {
                loginClass = Class.forName(loginClassName);
            } catch (ClassNotFoundException e) {
                loginClass = null;
                return loginClass;
            }
            return loginClass;
        } else {
            return loginClass;
        }
    }

    public Boolean getLoginEnabled() {
        // The field starts true, so the pref is consulted only after setLoginEnabled(false) or
        // another change sets the field to false.
        if (!loginEnabled)
            return prefStore.getBoolean(loginEnabledKey);
        return loginEnabled;
    }

    public String getMasterAnalyticsId() {
        // The field starts null, so the stored id is returned unless the field is assigned.
        if (masterAnalyticsId == null)
            return prefStore.getString("master_analytics_id_pref_name");
        return masterAnalyticsId;
    }

    public String getPostApiBase() {
        // As with the other API bases, a stored value takes priority over the field.
        if (prefStore.getString("post.api.base.pref") != null)
            return prefStore.getString("post.api.base.pref");
        return postApiBase;
    }

    public String getRWToken(Context context) {
        Logger.debug(TAG, " getRWToken >>>>>>>>>>>>>>> ");
        String rw_token=null;
        // The in-memory token wins. After doLogin nulls it, the token comes from the login pref
        // file instead.
        if(rwToken!=null){
            rw_token = rwToken;
        }else{
            rw_token = getPrefRWToken(context);
        }
        Logger.debug(TAG, " getRWToken >>>>>>>>>>>>>>> rwToken "+ (rw_token == null ? "null" : "***"));
        return rw_token;
    }

    public Boolean getRatingEnabled() {
        // The field starts false, so until setRatingEnabled(true) runs in this process, the stored
        // flag decides.
        if (!getInstance().ratingEnabled)
            return prefStore.getBoolean(ratingEnabledKey);
        return ratingEnabled;
    }

    public String getStorageFolderFallback() {
        return storageFolderFallback;
    }

    public String getStorageFolder() {
        return storageFolder;
    }

    public String getPackageDir() {
        return packageDir;
    }

    public Boolean getShowBannerAd() {
        // The field starts true, so the pref is read only once the field has become false.
        if (!getInstance().showBannerAd)
            return prefStore.getBoolean("show_banner_ad_pref_name");
        return showBannerAd;
    }

    public Boolean getShowInterstitialAd() {
        // Same fallback rule as getShowBannerAd, with its own pref name.
        if (!getInstance().showInterstitialAd)
            return prefStore.getBoolean("show_interstitial_ad_pref_name");
        return showInterstitialAd;
    }

    public boolean isProgressEnabled() {
        return progressEnabled;
    }


    public String getLibMuPdfPath() {
        // Returns the expected library path only when loadMuPdfLibrary reports success; otherwise
        // the result is null.
        Boolean loadMuPdf = ViewerSettings.getInstance().loadMuPdfLibrary();
        if (loadMuPdf)
            return PathUtils.getLibraryDir(ViewerSettings.getAppContext())+"libmupdf_java.so";

        return null;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public Boolean getHdButtonShown() {
        // Whenever getHdViewerEnabled is false, this yields false regardless of the button's own
        // field or pref.
        if (getInstance().getHdViewerEnabled()) {
            if (!hdButtonShown)
                return prefStore.getBoolean(hdButtonKey);
            return hdButtonShown;
        }
        return false;
    }

    public String getUserSession(Context context) {
        // The user counts as logged in whenever any token is found, in memory or stored. Without
        // one, the result is an empty string, not null.
        boolean isUserLogged = ViewerSettings.getInstance().getRWToken(context) != null;
        if (isUserLogged)
            return SessionManager.getSession();
        return "";
    }

    public Boolean getClipEnabled() {
        // The field starts true, so the pref matters only after the field is set to false.
        if (!clipEnabled)
            return prefStore.getBoolean(clipEnabledKey);
        return clipEnabled;
    }

    public void setRetentionDays(int days) {
        // The field is assigned before the purge and the reload, so either call sees the new value
        // if it reads it. The purge runs before the reload.
        retentionDays = days;
        LibraryManager.purgeExpiredVolumes();
        LibraryManager.reloadVolumes();
    }

    public Boolean getClipbookEnabled() {
        // The field starts false, so the stored flag decides until setClipbookEnabled(true) runs.
        if (!clipbookEnabled)
            return prefStore.getBoolean(clipbookEnabledKey);
        return clipbookEnabled;
    }

    public void clearStorage(Context context) {
        File root =
                new File(PathUtils.getStorageDir(context));
        // Deletes each entry inside the storage directory but keeps the directory itself.
        if (root.exists()) {
            for (String i : root.list()) {
                File file = new File(root, i);
                AppUtils.deleteRecursively(file);
            }
        }

        // Clear every known volume
        ArrayList<Volume> volumes = Volume.getVolumes();
        // After the files are gone, each known Volume is cleared, so in-memory volume state
        // matches the emptied disk.
        if (volumes != null) {
            for (int i=0; i< volumes.size(); i++) {
                volumes.get(i).clear();
            }
        }

        // A failure while clearing downloads is logged and swallowed, so the earlier deletions
        // stand and the caller sees no exception.
        try {
            DownloadManager mgr = new DownloadManager();
            mgr.clearDownloads();
        } catch (Exception e) {
            Logger.error(TAG, " Exception >>>>>>> message "+ e.getMessage() );
        }


    }

    public Boolean loadMuPdfLibrary() {
        // The library directory plus the fixed file name. If that file exists, the method returns
        // true without loading it.
        String libPath1 = PathUtils.getLibraryDir(ViewerSettings.getAppContext())+"libmupdf_java.so";
        if (new File(libPath1).exists())
            return true;

        // Reached only when the file was absent; the else branch then tries System.loadLibrary.
        // Any Error raised, such as UnsatisfiedLinkError, turns into false.
        try {
            File lib = new File(libPath1);
            if (lib.exists()) {
                Logger.debug(TAG, "libName " + "/system/lib/mupdf_java" + " file not exists");
                System.load(libPath1);
            } else {
                Logger.debug(TAG, "libPath1 " + "mupdf_java" + " file not exists");
                System.loadLibrary("mupdf_java");
            }
        } catch (Error e) {
            return false;
        }
        return true;
    }

    public void saveVolumeList(ArrayList<String> uris) {
        // Thin delegation; LibraryManager owns the volume list.
        LibraryManager.saveVolumeList(uris);
    }

    public void dispatchVolumeToDb(String id, String filename, boolean encrypted, String url,
                                   String appName, boolean autoDownload, String volume_name, String volume_cover, String book_title, String book_author) {
        Logger.log(TAG + " dispatchVolumeToDB");
        // Passes every argument through unchanged to LibraryManager.
        LibraryManager.dispatchVolumeToDb(id, filename, encrypted, url, appName, autoDownload, volume_name, volume_cover, book_title,book_author);
    }

    public void openVolume(final Context context, String type, String id, Boolean autodownload) {
        // The auto-download flag is set, and a session sync is started if a login session exists,
        // before the type check. Both happen even when the type is neither pdf nor epub and no
        // activity opens.
        LibraryManager.setAutoDownload(autodownload);
        boolean loginSessionExist = AppUtils.getLoginSession(context) != null;
        if (loginSessionExist) {
            startSessionSync(context);
        }
        // The type is matched case-insensitively, so "PDF" or "Epub" work. A null type throws
        // NullPointerException.
        if (type.equalsIgnoreCase("pdf")) {
            Intent i = new Intent(context, PdfViewerActivity.class);
            if (autodownload)
                i.putExtra("readingmode", "preview");
            i.putExtra("volume_id", id);
            // Soft decode is the inverse of loadMuPdfLibrary. For example, a missing native
            // library gives is_soft_decode true, and the intent gets viewer_type "SD".
            boolean is_soft_decode =true;
            if(!ViewerSettings.getInstance().loadMuPdfLibrary()){
                is_soft_decode = true;
            }else {
                is_soft_decode = false;
            }
            if (is_soft_decode) {
                i.putExtra("viewer_type", "SD");
            }
            context.startActivity(i);
        } else if (type.equalsIgnoreCase("epub")) {
            Intent i = new Intent(context, EpubViewerActivity.class);
            // When autodownload is true, the intent also asks for preview reading mode, as in the
            // pdf branch.
            if (autodownload)
                i.putExtra("readingmode", "preview");
            i.putExtra("volume_id", id);
            context.startActivity(i);
        }
    }
    public void doLogin(final Context context,String rwToken) {
        Logger.debug(TAG, " dologin >>>>>>>>>>>>>>> token "+ (rwToken == null ? "null" : "***"));
        // The in-memory token is cleared so getRWToken reads the newly saved pref. The old session
        // is dropped before the sync starts, so the sync runs under the new token.
        getInstance().rwToken = null;
        savePrefRWToken(context,rwToken);
        SessionManager.clearSession();
        startSessionSync(context);
    }

    public void startDownloadService(final Context context) {
        // Launches an activity, so the context must be able to start activities.
        Intent intent = new Intent(context, DownloadServiceActivity.class);
        context.startActivity(intent);
    }

    public void doLogout(final Context context) {
        Logger.debug(TAG, " dologout >>>>>>>>>>>>>>> ");
        // Only the stored token is cleared, not the in-memory rwToken field; after doLogin that
        // field is already null.
        clearPrefRWToken(context);
        SessionManager.clearSession();
    }

    public void downloadViewer(String id, String filename, boolean encrypted, String url,
                               String appName, String volume_name, String volume_cover, String book_title, String book_author) {
        Logger.log(TAG + " downloadViewer");
        // The download is queued only when the native PDF library is available, and it always
        // passes autoDownload as true. Otherwise the call does nothing.
        if (ViewerSettings.getInstance().loadMuPdfLibrary()) {
            LibraryManager.downloadVolume(id, filename, encrypted, url, appName, true, volume_name, volume_cover, book_title,book_author);
        }
    }

    public void setClipbookEnabled(boolean clipbookEnabled) {
        // Stored as well, because getClipbookEnabled falls back to the pref whenever the field is
        // false.
        getInstance().clipbookEnabled = clipbookEnabled;
        prefStore.putBoolean(clipbookEnabledKey, clipbookEnabled);
    }

    public String getApplinkUrl() {
        // The field starts null, so the stored URL is returned unless the field is assigned.
        if (applinkUrl == null)
            return prefStore.getString(applinkUrlKey);
        return applinkUrl;
    }

    public String getAppName() {
        // The default name is non-null, so the stored name is read only when the field is null.
        if (appName == null)
            return prefStore.getString("app_name_pref");
        return appName;
    }

    public void setAnalyticsId(Context context, String analyticsId) {
        // The field is set before AnalyticsTracker.init runs, so a read of getAnalyticsId during
        // that init gets the new id from memory.
        getInstance().analyticsId = analyticsId;
        AnalyticsTracker.init(context);
        prefStore.putString(analyticsIdKey, analyticsId);
    }

    public String getAnalyticsId() {
        if (analyticsId == null)
            return prefStore.getString(analyticsIdKey);
        return analyticsId;
    }

    public void setDebugModeEnabled(boolean enabled) {
        getInstance().debugModeEnabled = enabled;
    }

    public String getCollectionId(Context context) {
        // Always reads the pref file; this value has no in-memory field.
        Logger.debug(TAG, " getCollectionId >>>>>>>>>>>>>>> ");
        String collection_id = getPrefCollectionId(context);
        Logger.debug(TAG, " getCollectionId >>>>>>>>>>>>>>> collectionId "+ collection_id);
        return collection_id;
    }

    public void setTrialModeEnabled(boolean enabled) {
        getInstance().trialModeEnabled = enabled;
    }

    public String getCollectionToken(Context context) {
        Logger.debug(TAG, " getCollectionToken >>>>>>>>>>>>>>> ");
        // Always reads the pref; the token is masked in the log.
        String token = getPrefCollectionToken(context);
        Logger.debug(TAG, " getCollectionToken >>>>>>>>>>>>>>> token "+ (token == null ? "null" : "***"));
        return token;
    }

    public void setEpaperBannerAdId(String bId) {
        // Both layers are written, so getEpaperBannerAdId keeps returning this id after a restart.
        getInstance().epaperBannerAdId = bId;
        prefStore.putString(epaperBannerAdIdKey, bId);
    }

    public String getStorageDir(Context context){
        // Same directory that clearStorage empties.
        return PathUtils.getStorageDir(context);
    }

    public void setEpaperInterstitialAdId(String iId) {
        // Both layers are written; getEpaperInterstitialAdId reads the pref while the field is
        // null.
        getInstance().epaperInterstitialAdId = iId;
        prefStore.putString(epaperInterstitialAdIdKey, iId);
    }

    public Boolean getDebugModeEnabled() {
        return debugModeEnabled;
    }

    public void setGuestApiBase(String guestApiBase) {
        // Writes to this instance rather than through getInstance(). The stored pref then
        // overrides the field in getGuestApiBase.
        this.guestApiBase = guestApiBase;
        prefStore.putString("guest.get.api.base.pref", guestApiBase);
    }

    public Boolean getTrialModeEnabled() {
        return trialModeEnabled;
    }

    public void setHdViewerEnabled(boolean hdViewerEnabled) {
        // Persisted so getHdViewerEnabled and getHdButtonShown see it after a restart.
        getInstance().hdViewerEnabled = hdViewerEnabled;
        prefStore.putBoolean(hdViewerEnabledKey, hdViewerEnabled);
    }

    public String getEpaperBannerAdId() {
        if (epaperBannerAdId == null)
            return prefStore.getString(epaperBannerAdIdKey);
        return epaperBannerAdId;
    }

    public void setInterstitialAdAfterSeconds(int seconds) {
        getInstance().interstitialAdAfterSeconds = seconds;
        // Persists the field value just assigned. Storing 0 makes the getter fall back to this
        // same stored 0.
        prefStore.putInt("interstitial_ad_after_seconds_pref", interstitialAdAfterSeconds);
    }

    public String getEpaperInterstitialAdId() {
        if (epaperInterstitialAdId == null)
            return prefStore.getString(epaperInterstitialAdIdKey);
        return epaperInterstitialAdId;
    }

    public void setInterstitialAdAfterSwipe(int swipe) {
        getInstance().interstitialAdAfterSwipe = swipe;
        // Same double write; the getter treats 0 as unset.
        prefStore.putInt("interstitial_ad_after_swipe_pref", interstitialAdAfterSwipe);
    }

    public String getEpaperUrl() {
        // The field starts null, so the stored URL is returned unless the field is assigned.
        if (epaperUrl == null)
            return prefStore.getString(epaperUrlKey);
        return epaperUrl;
    }

    public void setInterstitialAdPerVolume(int volumes) {
        // Same double write as the other interstitial setters.
        getInstance().interstitialAdPerVolume = volumes;
        prefStore.putInt("interstitial_ad_per_volume_pref", interstitialAdPerVolume);
    }

    public String getGuestApiBase() {
        // Priority goes to the stored base, then the field default.
        if (prefStore.getString("guest.get.api.base.pref") != null)
            return prefStore.getString("guest.get.api.base.pref");
        return guestApiBase;
    }

    public void setLoggedInApiBase(String loggedInApiBase) {
        this.loggedInApiBase = loggedInApiBase;
        prefStore.putString("loggedin.get.api.base.pref", loggedInApiBase);
    }

    public Boolean getHdViewerEnabled() {
        // The field starts false, so the stored flag decides until setHdViewerEnabled(true) runs
        // in this process.
        if (!hdViewerEnabled)
            return prefStore.getBoolean(hdViewerEnabledKey);
        return hdViewerEnabled;
    }

    public void setLoginClass(Class loginClass) {
        // loginClass must be non-null: getName() on null throws NullPointerException, after the
        // field has already been set.
        this.loginClass = loginClass;
        // Stored by name so that Class.forName can load it again
        prefStore.putString(loginClassKey, loginClass.getName());
    }

    public Boolean getInfiniteTrackingEnabled() {
        // The field starts false, so the stored tracking flag decides.
        if (!getInstance().infiniteTrackingEnabled)
            return prefStore.getBoolean("infinite_enable_tracking_pref_name");
        return infiniteTrackingEnabled;
    }

    public void setLoginEnabled(boolean enabled) {
        // The field and the pref are updated together, so getLoginEnabled reads the pref whenever
        // the field is false.
        getInstance().loginEnabled = enabled;
        prefStore.putBoolean(loginEnabledKey, enabled);
    }

    public String getInfiniteInstitutionRef() {
        // The default is non-null, so the stored reference is read only if the field is null.
        if (infiniteInstitutionRef == null)
            return prefStore.getString("infinite.institution.reference.pref.name");
        return infiniteInstitutionRef;
    }

    public void setPostApiBase(String postApiBase) {
        // Writes to this instance and the pref; getPostApiBase then prefers the stored value.
        this.postApiBase = postApiBase;
        prefStore.putString("post.api.base.pref", postApiBase);
    }
}
