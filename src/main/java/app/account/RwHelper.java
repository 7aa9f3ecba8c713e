/*
 * Gathers static helpers used across the app: analytics logging to Firebase and AnalyticsTracker,
 * image loading and bitmap work, date parsing and relative-time text, screen-based layout values,
 * permission and network checks, and package info lookups. A few static fields hold process-wide
 * state shared by these methods. analytics is created by whichever logging method runs first.
 * cachedWidthPx is computed once by getThumbnailWidth and reused by getColumnCount. configJson is
 * set, cleared and read only through its three accessors.
 */
package app.account;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.viewerlib.helpers.AppUtils;
import com.android.viewerlib.utility.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvotor.app.R;
import com.ralvotor.app.activity.CartActivity;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.ArticleItem;
import com.ralvotor.app.core.HomeSection;
import com.ralvotor.app.fcm.FcmHelper;
import com.ralvotor.app.utility.AnalyticsTracker;
import com.ralvotor.app.utility.DeviceIdProvider;
import com.ralvotor.app.utility.PreferenceStore;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RwHelper {

    /**
     * Overwritten by every getColumnCount call and by getThumbnailWidth's first computation, so it
     * only holds the most recent reading.
     */
    private static DisplayMetrics displayMetrics;
    /**
     * Zero means not yet computed. getThumbnailWidth fills it once, and nothing here resets it, so
     * a later density change is not picked up.
     */
    private static int cachedWidthPx;

    private static JSONObject configJson;
    public static boolean enabled;

    /**
     * Shared FirebaseAnalytics instance, created from the Context passed to the first logging
     * method that runs.
     */
    private static FirebaseAnalytics analytics;

    public static boolean isAppDebuggable(Context context){
        // Returns false both for a non-debuggable package and when the package lookup throws.
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            boolean apppDebuggable = (0 != (packageManager.getApplicationInfo(context.getPackageName(), 0).flags &=  ApplicationInfo.FLAG_DEBUGGABLE));

            if(apppDebuggable) {
                result = true;
            } else {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isDateInFuture(String dateEndTime)
    {
        //sample dateEndTime = "Nov 05, 2019"
        String pattern = "MMM dd, yyyy";
        // Parses in the default locale and time zone, so "Nov 05, 2019" becomes midnight at the
        // start of that day and the method turns false as that day begins. Null or unparseable
        // input gives false rather than an exception.
        Date date = parseDate(dateEndTime, pattern);
        if(date != null) {
            return new Date().before(date);
        }
        return false;
    }

    public static boolean isDateInFutureAlt(String dateEndTime)
    {
        //sample dateEndTime = "Nov 05, 2019"
        String pattern = "MMM dd, yyyy";
        // Same pattern and parsing as isDateInFuture, so both methods always return the same
        // answer for the same input.
        Date date = parseDate(dateEndTime, pattern);
        if(date != null) {
            return new Date().before(date);
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only checks that an active network exists; a null from getActiveNetworkInfo is the only
        // false case.
        return activeNetworkInfo != null;
    }

    public static void loadImage(final Context context, String imgUrl, ImageView imageView, ProgressBar progressBar) {
        // A null or empty URL returns at once, leaving the progress bar visible.
        if (imgUrl == null || imgUrl.isEmpty()) {
            return;
        }
        imgUrl = imgUrl.replace("http://", "https://");

        PicassoLoadTask loader = new PicassoLoadTask(imgUrl, imageView, progressBar);

        // Posting to the main looper makes Picasso's into call run on the UI thread even when
        // loadImage is called from a background thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(loader);
    }

    public static void checkNamesNotEmpty(final Context context, JSONArray arr, String url) {
        if (arr == null || arr.length() == 0)
            return;

        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject item = arr.getJSONObject(i);
                // getString throws when name is missing. The exception is caught for each item, so
                // the loop moves on to the next one.
                String name = item.getString("name");
                if (name != null && !name.equalsIgnoreCase(""))
                {
                    name.isEmpty();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void logFirebaseEvent(Context context, String eventName) {
        // Null or empty names are dropped. Unlike logEventWithBundle, the name is not sanitized,
        // and an empty Bundle is sent.
        if (eventName == null || eventName.equalsIgnoreCase("") || eventName.isEmpty())
            return;

        if (analytics == null)
            analytics = FirebaseAnalytics.getInstance(context);

        Bundle params = new Bundle();
        Log.d("firebase event >> ", eventName);
        analytics.logEvent(eventName, params);
    }

    public static String sanitizeEventName(String name) {
        if (name == null) {
            return null;
        }

        // Replace hyphens with underscores
        name = name.replace("-", "_");

        // Truncate to 30 characters max
        int maxLength = Math.min(30, name.length());
        // Truncating before filtering means removed characters are not made up for: a name whose
        // first 30 characters include two spaces comes out 28 long.
        String sanitized = name.substring(0, maxLength);

        Log.d("RWHelper", sanitized +" "+ sanitized.replaceAll("[^A-Za-z0-9_]", ""));
        // Keep only letters, numbers, and underscores
        return sanitized.replaceAll("[^A-Za-z0-9_]", "");
    }

    public static void verifyNames(final Context context, JSONArray arr, String url) {
        if (arr == null || arr.length() == 0)
            return;

        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject item = arr.getJSONObject(i);
                String name = item.getString("name");
                // Stops at the first item whose name is empty; items before it have already been
                // read.
                if (name == null || name.equalsIgnoreCase("") || name.isEmpty()) {
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void validateContentJson(final Context context, String json, String url){
        if (json != null && url != null) {
            try {
                // A missing language array throws before content is read. Every JSONException is
                // swallowed here, so the caller never sees a failure.
                JSONObject jsonObject = new JSONObject(json);
                JSONArray arr = jsonObject.getJSONArray("language");
                verifyNames(context, arr, url);

                arr = jsonObject.getJSONArray("content");
                checkNamesNotEmpty(context, arr, url);

            } catch (JSONException ex) {
            }
        }
    }

    public static void validateEmptyString(final Context context, String item, String task) {
        if (item != null && !item.equalsIgnoreCase("") && item.isEmpty()) {

        }
    }


    public static void saveUserPref(final Context context, String uid) {

        PreferenceStore store = new PreferenceStore(context, "userPref");
        String myuid = store.getString(PreferenceStore.userIdKey);
        // Writes only when nothing is stored yet or the stored id differs from uid; the comparison
        // is case-sensitive.
        if (myuid == null || !myuid.equals(uid)) {
            store.putString(PreferenceStore.userIdKey, uid);
        }
    }


    public static boolean hasStoragePermission(Context context){
        boolean result = true;
        // API 33 and above defers to AppUtils.hasMediaPermission. API 23 to 32 needs both
        // external-storage permissions granted. Below 23 the result stays true, because runtime
        // permissions start at API 23.
        if (Build.VERSION.SDK_INT >= 33 &&
                !AppUtils.hasMediaPermission(context)) {
            result = false;
        }
        else if ((Build.VERSION.SDK_INT > 22) && (Build.VERSION.SDK_INT < 33)) {
            int permissionCheckRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionCheckWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if ((permissionCheckRead != PackageManager.PERMISSION_GRANTED)
                    || (permissionCheckWrite != PackageManager.PERMISSION_GRANTED)) {
                result =  false;
            }
        }
        return result;
    }


        public static Bitmap cropBitmapHalf(Bitmap bitmap) {

        if (bitmap == null)
            return null;

        Bitmap cropped = null;

        int originalWidth = bitmap.getWidth();
        // Keeps a top strip whose height is half the width: a 1000x1600 bitmap yields 1000x500.
        // When the source is shorter than that, or the width is 1 so the height is 0, createBitmap
        // throws, and the method logs the error and returns null.
        int newHeight = originalWidth / 2;

        try {
            cropped = Bitmap.createBitmap(bitmap, 0,
                    0, originalWidth, newHeight);

        } catch (OutOfMemoryError exp) {
            Logger.log("RWHelper:: OutOfMemoryError " + exp.getMessage());

        } catch (Exception exp) {
            Logger.log("RWHelper:: Exception " + exp.getMessage());

        }
        return cropped;
    }


    public static int dpToPx(Context context, int dp)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Truncates rather than rounds: 3 dp at density 2.625 is 7.875 and returns 7.
        return (int) (dp * density);
    }

// -------------------------------------------------------------------------------------------------

    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }

        // Views with no layout params, or params that carry no margins, are left unchanged.
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
        // The params object was changed in place, so a layout pass has to be requested for the new
        // margins to take effect.
        view.requestLayout();
    }

    /**
     * Stores false unless notifications are already on, so an existing choice is kept.
     */
    public static void resetFcmPreference(final  Context context) {
        FcmHelper fcmHelper = new FcmHelper(context);
        if(!fcmHelper.getGcmEnabled()) {
            fcmHelper.setGcmEnabled(Boolean.FALSE);
        }
    }

    public static void setConfigJson(JSONObject config) {
        configJson = config;
    }

        public static void showPermissionDialog(final Context context) {
            // The dialog needs a Context that can show windows, such as an Activity.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Permission Access");
            alertDialogBuilder.setMessage("To continue, go to settings and turn on permission")
                    .setCancelable(true)
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI makes the settings screen open on this app's own
                            // details page.
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }


    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    private static Date parseDate(String dateStr, String format)
    {
        // Uses the default locale and time zone. A null string or a ParseException gives null,
        // which both isDateInFuture variants turn into false.
        if (dateStr == null) {
            return null;
        }

        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static void logEventWithBundle(Context context, String inp, Bundle params) {
        if (analytics == null)
            analytics = FirebaseAnalytics.getInstance(context);
        // Unlike logFirebaseEvent, the name is sanitized first and there is no empty check, so
        // hyphens and punctuation are fixed up here.
        inp = sanitizeEventName(inp);
        analytics.logEvent(inp, params);
    }

    public static void clearConfigJson() {
        configJson = null;
    }

    // Sends the event to the tracker and logs it to Firebase as "ga_event".
    public static void logGaEvent(Context context, String category, String action, String label, int value) {
        AnalyticsTracker.init(context);
        AnalyticsTracker.trackEvent(category, action, label, value);
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }

        // The same four values go to both trackers, and the Firebase event name stays "ga_event"
        // whatever the category.
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        params.putLong("value", value);
        analytics.logEvent("ga_event", params);
    }

    public static void logScreenView(Context context, String screenName) {
        AnalyticsTracker.init(context);
        AnalyticsTracker.trackPageView(screenName);
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }

        // Firebase records the screen as a view_content event with item_category "screen", while
        // the tracker records a page view.
        Bundle params = new Bundle();
        params.putString("item_category", "screen");
        params.putString("item_name", screenName);
        analytics.logEvent("view_content", params);
    }

    public static void trackPurchases(CartActivity context, HomeSection homeSection, ArrayList<ArticleItem> carts) {
        if (carts == null || carts.isEmpty())
            return;
        ArticleItem cart;
        // Each cart item becomes its own purchase action, all sharing the home section id as
        // transaction id, and each is then handed to the activity's purchaseItem.
        for (int i = 0; i < carts.size(); i++) {
            cart = carts.get(i);
            String slug = cart.getSlug();
            // The product name joins category and author with a hyphen: category Sports and author
            // Staff give "Sports-Staff".
            String group1 = cart.getCategory() + "-" + cart.getAuthor();
            com.google.android.gms.analytics.ecommerce.Product action = new com.google.android.gms.analytics.ecommerce.Product();
            action.setName(group1);
            action.setId(slug);
            action.setCategory(cart.getDate());
            action.setPrice(Double.parseDouble(cart.getImageUrl()));
            action.setQuantity(1);

            com.google.android.gms.analytics.ecommerce.ProductAction acb = new com.google.android.gms.analytics.ecommerce.ProductAction("purchase");
            acb.setTransactionId(homeSection.getId());
            AnalyticsTracker.trackTransaction(action, acb);

            context.purchaseItem(cart.getTitle(), cart.getSummary(), cart.getAuthor());
        }
    }

    public static int getColumnCount(Context context)
    {
        int result = 3;
        displayMetrics = getDisplayMetrics2(context);
        // Screens at densityDpi 213 keep the default of 3. Otherwise the width minus 20 px is
        // divided by the thumbnail width and truncated: 1080 px at density 3.0 gives 1060 / 300 =
        // 3.53, so 3 columns.
        if (displayMetrics.densityDpi != 213) {
            float actualWidth = (float) displayMetrics.widthPixels - 20;
            float widthOnHadWidth = getThumbnailWidth(context);
            result = (int) (actualWidth / widthOnHadWidth);
        }
        return result;
    }

    public static String getImageUrlForSize(String urls, String value) {
        String result = null;
        try {
            JSONObject image_urls = new JSONObject(urls);
            // value picks exactly one of the keys 600, 300 or 150. Any other value, a missing key
            // or an unparseable urls string gives null. A null value throws NullPointerException
            // once a checked key is present, and that exception is not caught.
            if (image_urls.has("600") && (value.equals("600"))) {
                result = image_urls.getString("600");
            } else if (image_urls.has("300") && (value.equals("300"))) {
                result = image_urls.getString("300");
            } else if (image_urls.has("150") && (value.equals("150"))) {
                result = image_urls.getString("150");
            }
        } catch (JSONException ignored) {
        }
        return result;
    }

    public static String currentTimestamp() {
        // Day, month, four-digit year, then a 24-hour time, in the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return format.format(new Date());
    }

    public static String getDeviceIdentifier(Context context) {
        String result = null;
        try {
            // Any exception from DeviceIdProvider is printed and turned into a null result.
            String deviceId = new DeviceIdProvider(context).getDeviceId();
            result = deviceId;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String buildCheckoutUrl(String url, String id) {
        // Null url or id gives null. Otherwise the result is url?ru=<checkout
        // page>/id?source=newsstand.android with no encoding, so a second ? follows the id
        // directly.
        if (url == null || id == null)
            return null;

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?ru=");
        sb.append("https://www.newsstand.example/read/digicasecheckout/show/");
        sb.append(id);
        sb.append("?source=newsstand.android");
        return sb.toString();
    }

    public static String getSenderId(Context context) {
        return context.getResources().getString(R.string.FIREBASE_NOTIFICATION_SENDER_ID);
    }

    public static JSONObject getConfigJson() {
        return configJson;
    }

    public static String formatRelativeTime(Date date) {
        Date now = new Date();
        // A null date throws NullPointerException here. With a 1000 ms minimum resolution, spans
        // are reported in whole seconds or larger units.
        long time = date.getTime();
        now.getTime();
        // 262144 is the abbreviated relative format flag
        return (String) DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), 1000L, 262144);
    }

    public static DisplayMetrics getDisplayMetrics2(Context context){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Reads fresh metrics from the default display on every call; the Context must provide the
        // window service.
        manager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getThumbnailWidth(Context context)
    {
        // Density maps to fixed pixel widths in steps: 2.75 is at least 2.0 but below 3.0, so it
        // gets 200. The densityDpi 213 case gets 50 * 2.6 = 130. The first result is cached and
        // returned on every later call.
        if (cachedWidthPx == 0) {
            displayMetrics = getDisplayMetrics2(context);

            if (displayMetrics.densityDpi == 213) {
                float width = 50.0F * 2.6F;
                cachedWidthPx = (int)width;
            } else {
                float dpi = displayMetrics.density;
                if (dpi >= 4.0F) {
                    float width = 400.0F;
                    cachedWidthPx = (int)width;
                }
                else if (dpi>= 3.0F) {
                    float width = 300.0F;
                    cachedWidthPx = (int)width;
                }
                else if (dpi >= 2.0F) {
                    float width = 200.0F;
                    cachedWidthPx = (int)width;
                }
                else if (dpi >= 1.5F) {
                    float width = 150.0F;
                    cachedWidthPx = (int)width;
                }
                else if (dpi >= 1.0F) {
                    float width = 100.0F;
                    cachedWidthPx = (int)width;
                }
                else {
                    float width = 50.0F;
                    cachedWidthPx = (int)width;
                }
            }
        }
        return cachedWidthPx;
    }

    public static CharSequence getRelativeTimeFromUtc(String createdAt) {

        CharSequence result = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // createdAt is read as UTC, re-rendered as text in the device time zone and parsed
            // back in that zone, then shown relative to now at one-second resolution, such as "5
            // minutes ago". Null or malformed input is caught and leaves the empty default.
            Date date = sdf.parse(createdAt);


            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            sourceFormat.setTimeZone(TimeZone.getDefault());

            String parsedDate = sourceFormat.format(date);

            SimpleDateFormat readableFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            readableFormat.setTimeZone(TimeZone.getDefault());

            Date date2 = readableFormat.parse(parsedDate);

            long timestamp = date2.getTime();


           result = DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


// -------------------------------------------------------------------------------------------------

    public static String reformatDate(String inp) {
        if (inp == null)
            return null;
        String result = null;
        try {
            // Turns "yyyy-MM-dd kk:mm:ss" text into "MMM dd, yyyy" in the default locale, the same
            // shape isDateInFuture parses. Failures print and return null.
            Date date1 = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(inp);
            result = new SimpleDateFormat("MMM dd, yyyy").format(date1);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // -1 marks a failed package lookup.
        int version = -1;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return version;
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        // An empty string marks a failed package lookup.
        String name = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return name;
    }

    public static int getGridScale(int inp) {
        // Below 1280 gives 2, 1280 to 1919 gives 3, and 1920 or more gives 4, so 1600 gives 3.
        int result = 2;
        if (inp >= 1280) {
            result = 3;
            if (inp >= 1920) {
                result = 4;
            }
        }
        return result;
    }

    public static Bitmap downloadBitmap(String inp) {
        Log.d("RWHelper", "file src>>>" + inp);
        // Performs network I/O, so it must run off the main thread. The whole body is buffered
        // before decoding. Any exception, or a body that does not decode to an image, returns
        // null, and the connection manager is shut down in finally on every path.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            URL url = new URL(inp);
            HttpGet request = new HttpGet(url.toURI());
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

            InputStream inputStream = bufHttpEntity.getContent();
            Bitmap output = BitmapFactory.decodeStream(inputStream);
            if (output != null) {
                return Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight());
            }
            else {
                Log.d("RWHelper", "error in creating bitmap");
                return null;
            }
        } catch (Exception e) {
            Log.d("RWHelper", "exception in bitmap >>>" + e.toString());
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static int calcPageCount(int inp)
    {
        // Integer division already truncates before floor runs: 600 gives 2, anything below 280
        // gives 0, and negative inputs round toward zero.
        return (int)Math.floor(inp / 280);
    }

    public static String toWebpCacheUrl(String url) {
        if (url != null && !url.isEmpty() && url.contains(".")) {
            try {
                // The extension is everything after the last dot in the whole string, so a query
                // after the extension stops the match: "image.png?x=1" yields ".png?x=1".
                String extension = url.substring(url.lastIndexOf(".")).toLowerCase();

                // WebP Cache Handling for PNG
                if (extension.equalsIgnoreCase(".png") && AppConfig.getInstance().isPngWebpEnabled()) {
                    // The original URL is encoded as the in parameter of the cache service. This
                    // happens only when the matching AppConfig switch is on, and other URLs come
                    // back unchanged.
                    url = "https://webpcache.imagecdn.example/index.php?in=" + URLEncoder.encode(url, "UTF-8");
                }

                // WebP Cache Handling for JPG/JPEG
                else if ((extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".jpeg"))
                        && AppConfig.getInstance().isJpegWebpEnabled()) {
                    url = "https://webpcache.imagecdn.example/index.php?in=" + URLEncoder.encode(url, "UTF-8");
                }
            } catch (Exception e) {
                // If encoding fails, return the original URL
                return url;
            }
        }

        Log.d("RWHelper", "getWebpcacheUrl() url >>>" + url);
        return url;
    }

    public static void stubMessage(String src) {
    }

    public static void stubContextMessage(Context context, String src) {
    }

    public static void stubNotice(Context context, String src) {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static void logCategoryEvent(Context context, String category, String action) {
        // The fixed string "category" becomes the tracker category and the category argument
        // becomes the label, with value 0.
        logGaEvent(context, "category", action, category, 0);
    }

    public static void logAvailabilityEvent(Context context, String availableOn, String action) {
        // The fixed string "availability" becomes the category and availableOn becomes the label,
        // with value 0.
        logGaEvent(context, "availability", action, availableOn, 0);
    }

}
