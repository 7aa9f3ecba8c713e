/*
 * Base screen that subclasses extend to get a navigation drawer, toolbar, cart action view, banner
 * ads, storage-permission-gated downloads and a multi-app share chooser. A subclass sets a content
 * view holding the toolbar, RecyclerView and DrawerLayout ids, then calls initActivity or
 * initActivityWithDrawer, which finds those views, builds the drawer toggle and registers a cart
 * broadcast receiver. onResume and onPause call closeDrawer, so that init call must come first,
 * normally in onCreate. loadUserData rebuilds the drawer menu from login state when the drawer
 * opens, the screen resumes, or a profile or logout callback arrives. Cart count, cart items, the
 * banner flag and a one-time init flag are static, so every instance shares them.
 */
package com.ralvotor.app.activity;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.viewerlib.helpers.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.ralvotor.app.R;
import com.ralvotor.app.core.AccountInfo;
import com.ralvotor.app.core.ApiRequest;
import com.ralvotor.app.core.AppConfig;
import com.ralvotor.app.core.ArticleItem;
import com.ralvotor.app.core.HomeSection;
import com.ralvotor.app.core.LoadCallback;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.PublicationInfo;
import com.ralvotor.app.utility.AdManagerBanner;
import com.ralvotor.app.utility.BannerAdHelper;
import com.ralvotor.app.utility.NetCoreEvents;
import com.ralvotor.app.utility.NotificationDao;

import app.account.AnalyticsTracker;
import app.account.CartController;
import app.account.ProfilePresenter;
import app.account.RwHelper;
import app.adapter.HomeMenuAdapter;
import app.listener.BooleanListener;
import app.listener.DataListener;
import app.listener.DetailListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces so that helpers built with this, such as ProfilePresenter
 * and CartController, can report profile, cart and logout results back to the screen.
 */
public class MyActivity extends AppCompatActivity implements DataListener, BooleanListener, DetailListener, LoadCallback {
    /**
     * Shared by all instances, so a newly opened screen starts from the last known count. The
     * value "0" never makes the badge visible in showCartCount.
     */
    protected static String cartCountText = "0";
    /**
     * Set by showBannerAdLayout and cleared in every onResume. Because it is static, one screen's
     * between-content banner blocks another screen's until that screen resumes.
     */
    public static Boolean bannerShown = false;
    /**
     * Replaced wholesale by onDetail with the loaded items and by onOpen with an empty list, never
     * appended to.
     */
    protected static ArrayList<ArticleItem> cartItems = new ArrayList<ArticleItem>();
    /**
     * Share texts a subclass fills before calling shareViaIntents. smsText goes to MMS, to
     * WhatsApp when there is no image, and to the Skype path.
     */
    protected String smsText, shareCaption;
    /**
     * When non-null, WhatsApp gets this file as a JPEG stream, so it must sit under a path that
     * the package's ".fileprovider" authority exposes. Otherwise FileProvider.getUriForFile
     * throws.
     */
    protected File shareImage;
    /**
     * Static, so NetCoreEvents.initUserEmail runs once per process, not once per screen.
     */
    private static boolean initialized = false;
    private ProfilePresenter accountHelper;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private MyActivity.CartUpdateReceiver cartReceiver;
    private MyActivity activity;
    /**
     * Holds the profile shown in the drawer. loadUserData refreshes it from
     * ProfilePresenter.sProfile whenever the user is logged in.
     */
    protected ApiRequest currentUser;
    /**
     * sessionId is read from LoginPrefs in onResume. Non-null means logged in, and that decides
     * whether the cart action is inflated and the cart reloaded.
     */
    private String userLabel, userEmail, sessionId, userImageUrl;
    private RecyclerView.Adapter menuAdapter;
    private String[] menuTitles;
    private int[] menuIcons;
    /**
     * Created in setupDrawer and dismissed in onResult. Nothing in this class shows it.
     */
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Kept so that showToastShort and showToastLong can replace the text of a toast still on
     * screen instead of stacking new ones.
     */
    public Toast toast;
    protected Toolbar toolbar;
    protected LinearLayout cartLayout;
    protected LinearLayout cartBadgeLayout;
    protected TextView cartCountView, cartBadgeText;
    protected ImageView cartIcon, cartBadgeIcon;
    /**
     * Stops the cart menu from being inflated twice when onCreateOptionsMenu and
     * onPrepareOptionsMenu both run. onResume resets it so the next menu pass rebuilds the cart
     * view.
     */
    protected Boolean menuInflated = false;
    protected String chooserTitle = "Share Via", emailSubject = "", emailBody = "", twitterText = "", facebookText = "", whatsappText = "";

    /**
     * True once any cart result (onDetail or onOpen) has arrived. Only then does setupCartMenu
     * write the stored count into a freshly inflated view.
     */
    Boolean cartCountLoaded = false;
    // ── Pending permission state ─────────────────────────────────────────────
    // Set before requesting storage permission; consumed in onRequestPermissionsResult
    private boolean drawerOnly = false;
    /**
     * The request methods set exactly one of the two mode flags true, so a grant opens either the
     * single item or the batch, never both.
     */
    private boolean pendingSingleMode     = false;
    private AccountInfo pendingSingleDownload;
    private boolean pendingBatchMode      = false;
    private PublicationInfo pendingBatchDownload;

    /**
     * Must run once per instance, because the field keeps only the latest receiver and only that
     * one is unregistered in onDestroy. On Android 13 and later the receiver is registered
     * non-exported, so other apps' broadcasts cannot reach it.
     */
    private void registerCartReceiver() {
        cartReceiver = new MyActivity.CartUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("com.ralvotor.app.notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(cartReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(cartReceiver, intentFilter);
    }

    /**
     * A screen that never called initActivity has no receiver, so onDestroy skips unregistering
     * instead of throwing.
     */
    private void unregisterCartReceiver() {
        if (cartReceiver != null)
            unregisterReceiver(cartReceiver);
    }

    /**
     * Depends on activity being set and, in toolbar mode, on setupToolbar having already assigned
     * toolbar. initActivityWithDrawer calls things in that order. Both toggle variants call
     * loadUserData whenever the drawer opens.
     */
    private void setupDrawer() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        recyclerView.setHasFixedSize(true);
        userLabel = "";
        userEmail = "";
        drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        accountHelper = new ProfilePresenter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (drawerOnly) {
            // No toolbar — create toggle with no toolbar association
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    R.string.open_drawer, R.string.close_drawer) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    MyActivity.this.onDrawerOpened();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }
            };
            // With the indicator disabled, drawerToggle.onOptionsItemSelected returns false for
            // the home button. The click then reaches the android.R.id.home case and calls
            // onBackPressed.
            drawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.open_drawer, R.string.close_drawer) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    MyActivity.this.onDrawerOpened();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }
            };
            // With the indicator enabled, the toggle consumes home clicks to open or close the
            // drawer, so the android.R.id.home back case is not reached.
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
        drawerLayout.setDrawerListener(drawerToggle);
        // Draws the indicator to match the drawer's current open or closed state. onPostCreate
        // repeats this after state restore.
        drawerToggle.syncState();
    }

    /**
     * Only a logged-in user (non-null sessionId) gets the cart action view, and this method caches
     * its count, layout and icon views. For a logged-out user menuInflated stays false, so each
     * later menu pass calls this again.
     */
    private void setupCartMenu(Menu menu) {
        if (sessionId != null) {
            menuInflated = true;
            getMenuInflater().inflate(R.menu.cart, menu);
            menu.findItem(R.id.action_cart).setActionView(R.layout.actionbar_cart);
            FrameLayout view1 = (FrameLayout) menu.findItem(R.id.action_cart).getActionView();
            cartLayout = (LinearLayout) view1.findViewById(R.id.ll_cart_item);
            cartCountView = (TextView) view1.findViewById(R.id.cartitem);
            cartIcon = (ImageView) view1.findViewById(R.id.carticon);
            // Without a loaded result the layout's default text is kept rather than a stale static
            // count.
            if (cartCountLoaded) cartCountView.setText(cartCountText);
            cartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the cart is refused offline with a toast. SINGLE_TOP reuses a
                    // CartActivity already on top of the stack.
                    if (RwHelper.isNetworkAvailable(activity)) {
                        Intent intent = new Intent(context, CartActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        MyActivity.this.startActivity(intent);
                    } else {
                        showToastShort("No Network");
                    }
                }
            });
        } else {
            menu.removeItem(R.id.action_cart);
        }
    }

    private void onDrawerOpened() {
        // load user data after drawer is open
        loadUserData();
    }

    /**
     * Uses the cached static profile when present. If it is null, reloadProfile is requested, but
     * currentUser is still null on this pass, so the previous label and email stay until onItem or
     * onNewItem call this method again.
     */
    private void loadUserData() {
        if (LoginPrefs.getUserData(context) != null) {
            currentUser = ProfilePresenter.sProfile;
            if (currentUser == null) accountHelper.reloadProfile();
            if (currentUser != null) {
                if (!TextUtils.isEmpty(currentUser.getQueryString()) && !currentUser.getQueryString().equalsIgnoreCase("null")) {
                    userEmail = currentUser.getQueryString();
                } else if (!TextUtils.isEmpty(currentUser.getUrl()) && !currentUser.getUrl().equalsIgnoreCase("null")) {
                    userEmail = currentUser.getUrl();
                }
                userImageUrl = RwHelper.toWebpCacheUrl(currentUser.getToken());
                userLabel = accountHelper.getDisplayName(currentUser);
                RwHelper.saveUserPref(context, currentUser.getTag());
            }
        } else {
            // Logged-out state: the adapter receives a "Login" label and the marker "default"
            // instead of an image URL.
            userEmail = "";
            userLabel = "Login";
            userImageUrl = "default";
        }

        if (!initialized) {
            initialized = true;
            NetCoreEvents.initUserEmail(context);
        }

        // Build the menu items
        buildMenuItems();

        // A new adapter is built on every call from the freshly built arrays, so the drawer always
        // reflects the current login state.
        menuAdapter = new HomeMenuAdapter(menuTitles, menuIcons, userLabel, userEmail, userImageUrl, this);
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * menuTitles and menuIcons are parallel arrays of equal length, 9 when logged in and 8 when
     * not, and an icon of 0 means no icon. The QR entry is inserted at index 4 when logged in, so
     * every later position shifts by one between the two lists.
     */
    private void buildMenuItems() {
        // The load listener from AppConfig runs before login state is read, whenever one is
        // registered.
        if (AppConfig.getInstance().getLoadListener() != null)
            AppConfig.getInstance().getLoadListener().load();
        Boolean logged = LoginPrefs.getUserData(context) != null;
        if (logged) {
            menuTitles = new String[]{"Home","Last reads (Offline)", "All Clips", "My Downloads", "Web login with QR code", "Rate Us", "Feedback", "Share", "About"};
            menuIcons = new int[]{R.drawable.home, R.drawable.offline, R.drawable.clips, R.drawable.downloads, R.drawable.qr_code, 0, 0, 0, 0};
        } else {
            menuTitles = new String[]{"Home","Last reads (Offline)", "All Clips", "My Downloads", "Rate Us", "Feedback", "Share", "About"};
            menuIcons = new int[]{R.drawable.home, R.drawable.offline, R.drawable.clips, R.drawable.downloads, 0, 0, 0, 0};
        }
    }

    /**
     * Requires a Toolbar with id toolbar in the content view. After setSupportActionBar,
     * getSupportActionBar returns the action bar wrapping it.
     */
    private void setupToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A null title falls back to "Ralvotor".
        if (title == null) title = "Ralvotor";
        getSupportActionBar().setTitle(title);
        // Shows the up arrow. In toolbar mode the enabled drawer indicator draws the drawer icon
        // in its place.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * The parameter shadows the static field. The value "0" leaves the layout as it is, and only
     * onDetail hides it for an empty cart. For example "3" makes the layout visible, sets its text
     * to "3" and plays the flip animator for 1000 ms on it.
     */
    private void showCartCount(String cartCountText) {
        if (cartCountView != null && !cartCountText.equalsIgnoreCase("0")) {
            if (cartLayout != null) {
                cartLayout.setVisibility(View.VISIBLE);
                cartCountView.setText(cartCountText);
                AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.flip);
                set.setTarget(cartLayout);
                set.setDuration(1000);
                set.start();
            }
        }
        // The icon is re-enabled in every case, including a zero count.
        if (cartIcon != null) cartIcon.setEnabled(true);
    }

    /**
     * Always passes drawerOnly = true, so screens using this get a toggle with no toolbar binding
     * and a disabled indicator.
     */
    protected void initActivity(String title) {
        initActivityWithDrawer(title, true);
    }

    /**
     * context and activity are assigned first because setupDrawer builds the ProgressDialog from
     * activity. The toolbar comes before the drawer because the toolbar-mode toggle binds to it.
     */
    protected void initActivityWithDrawer(String title, boolean drawerOnly) {
        context = this;
        activity = this;
        this.drawerOnly = drawerOnly;
        setupToolbar(title);
        setupDrawer();
        registerCartReceiver();
    }

    /**
     * Rebuilds the drawer header and menu when a pending callback arrives.
     */
    @Override
    public void onPending() {
        loadUserData();
    }

    /**
     * drawerLayout exists only after initActivity or initActivityWithDrawer has run. onResume and
     * onPause both call this.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    /**
     * Create Dynamic link.
     */
    public String createDynamicLink(String link) {
        // Starts as the input link, so any failure below returns the original link unchanged.
        String dynamicLinkUri = link;
        try {
            DynamicLink.Builder dLinkBulder = FirebaseDynamicLinks.getInstance()
                    .createDynamicLink();
            dLinkBulder.setLink(Uri.parse(link));
            String referrerUID = AppConfig.getInstance().getUserToken();
            dLinkBulder.setDomainUriPrefix(referrerUID);
            dLinkBulder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build());

            // buildDynamicLink assembles a long link on the device from the builder's parts, with
            // no network request.
            Uri dynamicLink = dLinkBulder.buildDynamicLink().getUri();
            Log.d("PublicationActivity", "dynamicLinkUri: " + dynamicLink);
            dynamicLinkUri = dynamicLink.toString();
        } catch (Exception e) {
        }
        return dynamicLinkUri;
    }

    /**
     * Logs an analytics event before opening the feedback screen.
     */
    public void openFeedback() {
        RwHelper.logGaEvent(context, "feedback", "clicked", "HomeActivity", 0);
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    /**
     * Opens the store page for this package through a market: URI. If no app can handle it, the
     * ActivityNotFoundException is swallowed and nothing opens.
     */
    public void openRateUs() {
        if (RwHelper.isNetworkAvailable(activity)) {
            RwHelper.logGaEvent(context, "rate", "clicked", "HomeActivity", 0);
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
            }
        } else {
            RwHelper.showToast(context, "No Network");
        }
    }

    @Override
    public void onDetail(HomeSection homeSection) {
        // A null section leaves the previous count and items untouched. The displayed count is the
        // number of items, e.g. 3 items give "3"; an empty cart hides the badge.
        if (homeSection != null) {
            cartCountLoaded = true;
            cartItems = homeSection.getItems();
            cartCountText = String.valueOf(cartItems.size());
            // Hides the layout for an empty cart. The following showCartCount("0") does not make
            // it visible again.
            if (cartItems.isEmpty() && cartLayout != null) cartLayout.setVisibility(View.GONE);
            showCartCount(cartCountText);
        }
    }


    /**
     * Offline calls return without touching the stored count. Online, a CartController built with
     * this screen loads the cart.
     */
    public void checkCartStatus() {
        if (!RwHelper.isNetworkAvailable(activity)) return;
        new CartController(this).loadCart();
    }

    // ── Batch download permission ─────────────────────────────────────────────

    /**
     * Requests storage/media permission; once granted, the pending publication is
     * handed to {@link AnalyticsTracker#openPurchaseFlow} in onRequestPermissionsResult.
     */
    public void requestBatchDownloadPermission(PublicationInfo publicationInfo) {
        // The target is stored before asking because the answer arrives later in
        // onRequestPermissionsResult. The mode flags are flipped so that only the batch path runs
        // on a grant.
        pendingBatchDownload = publicationInfo;
        pendingSingleMode     = false;
        pendingBatchMode      = true;
        // On Android 13 and later READ_MEDIA_IMAGES is requested. When a rationale is due, only
        // the permission dialog is shown and no request is made, so nothing proceeds until a later
        // call. An already granted permission is requested again, which reports the grant at once
        // and moves on to the purchase flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!AppUtils.hasMediaPermission(this)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                    RwHelper.showPermissionDialog(context);
                } else {
                    ActivityCompat.requestPermissions(MyActivity.this,
                            new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101);
                }
            } else {
                ActivityCompat.requestPermissions(MyActivity.this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101);
            }
        } else {
            // Older versions ask for both external storage permissions under the same request code
            // 101. Any exception from the request is swallowed.
            try {
                ActivityCompat.requestPermissions(MyActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } catch (Exception ignored) {}
        }
    }

    // ── Single issue download permission ──────────────────────────────────────

    /**
     * Request storage/media permission then call {@link AnalyticsTracker#openVolume}
     * on success.
     */
    public void requestSingleDownloadPermission(AccountInfo accountInfo) {
        // Mirrors the batch request but marks single mode, so a grant opens this one item through
        // openVolume.
        pendingSingleDownload = accountInfo;
        pendingSingleMode     = true;
        pendingBatchMode      = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!AppUtils.hasMediaPermission(this)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                    RwHelper.showPermissionDialog(context);
                } else {
                    ActivityCompat.requestPermissions(MyActivity.this,
                            new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101);
                }
            } else {
                ActivityCompat.requestPermissions(MyActivity.this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101);
            }
        } else {
            try {
                ActivityCompat.requestPermissions(MyActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 101 is shared by both download paths, and the pending mode flags tell them
        // apart. Only the first result is checked, which on older versions is
        // READ_EXTERNAL_STORAGE.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The null check means a grant with no pending item does nothing.
                if (pendingSingleMode && pendingSingleDownload != null) {
                    // Proceed to open the downloaded / free issue via AnalyticsTracker
                    new AnalyticsTracker(context).openVolume(
                            pendingSingleDownload.getUserId(),
                            pendingSingleDownload.isVerified(),
                            pendingSingleDownload.getAvatarUrl(),
                            pendingSingleDownload.getEmail(),
                            pendingSingleDownload.getDisplayName());
                } else if (pendingBatchMode && pendingBatchDownload != null) {
                    new AnalyticsTracker(context).openPurchaseFlow(
                            pendingBatchDownload.getName(),
                            pendingBatchDownload.getSubtitle(),
                            pendingBatchDownload.isPaid(),
                            pendingBatchDownload.getCoverUrl(),
                            pendingBatchDownload.getAuthor(),
                            pendingBatchDownload.getSlug(),
                            pendingBatchDownload.getDescription(),
                            pendingBatchDownload.getLanguage(),
                            pendingBatchDownload.getIssueDate()
                    );
                }
            } else {
                // A denial, or an empty result from a cancelled request, shows the permission
                // dialog.
                Log.d("permission >>", "write >> revoked");
                RwHelper.showPermissionDialog(context);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onNewItem(ApiRequest user) {
        // The profile is stored, then the drawer is rebuilt.
        this.currentUser = user;
        loadUserData();
    }

    @Override
    public void onOpen() {
        // Resets to an empty cart. showCartCount with "0" leaves the badge layout as it is and
        // only re-enables the icon.
        cartCountLoaded = true;
        cartItems = new ArrayList<ArticleItem>();
        showCartCount(String.valueOf(0));
    }

    @Override
    public void onItem(ApiRequest apiRequest) {
        // The profile is stored in ProfilePresenter first, because loadUserData reads the static
        // sProfile. A null result still rebuilds the drawer from whatever is cached.
        if (apiRequest != null) {
            ProfilePresenter.setProfile(apiRequest);
            this.currentUser = apiRequest;
        }
        loadUserData();
    }

    @Override
    public void onUpdate(JSONObject response) {

    }

    @Override
    public void onData(JSONObject response) {

    }

    /**
     * Handles the logout outcome. On success the stored login is cleared and the cached profile
     * dropped, so loadUserData shows the "Login" state. sessionId is only refreshed in the next
     * onResume.
     */
    @Override
    public void onResult(Boolean result) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (result) {
            LoginPrefs.clearLoginInfo(context);
            ProfilePresenter.sProfile = null;
            loadUserData();
            showToastShort("logged out");
        } else {
            showToastShort("Unable to log out");
        }
    }

    @Override
    public void onValidated(Boolean isCart) {
        if (isCart) {
            Intent intent = new Intent(context, CartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else {
            showToastShort("Added in cart");
            checkCartStatus();
        }
    }

    @Override
    public void onLoaded(JSONObject response, Boolean shouldGoToCart) {
        try {
            int code = response.getInt("code");
            String message = response.getString("message");
            if (code == 1202 && message.equalsIgnoreCase("Item already exists in cart") && shouldGoToCart) {
                Intent intent = new Intent(context, CartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } else {
                showToastShort(response.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showBannerAdLayout(LinearLayout llBannerAdParent) {
        // The shared flag allows at most one between-content banner until the next onResume. It is
        // set before the ad is added, so a failure inside addBetweenContentBanner still counts as
        // shown.
        if (llBannerAdParent != null && !bannerShown) {
            BannerAdHelper bah = new BannerAdHelper(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent. Only the inner rlBannerAdContent container is handed on to
            // the helper.
            RelativeLayout rlBannerAdContent = (RelativeLayout) inflater.inflate(R.layout.banner_ad_content, null);
            RelativeLayout relativeLayout = (RelativeLayout) rlBannerAdContent.findViewById(R.id.rlBannerAdContent);
            bannerShown = true;
            bah.addBetweenContentBanner(llBannerAdParent, relativeLayout);
        }
    }

    public void showCoordinatorBannerAd(CoordinatorLayout coordinatorLayout, RelativeLayout bannerAdView, String bannerAdUnit, String defaultAdUnit) {
        // Old ad views are cleared first, and the coordinator gets a 48 dp bottom margin to make
        // room for the banner. Any exception is logged, and no ad is loaded.
        try {
            Log.d("MyBannerAdManagerAds ", "showBannerAd ");
            bannerAdView.removeAllViews();
            RwHelper.setViewMargins(coordinatorLayout, 0, 0, 0, RwHelper.dpToPx(context, 48));
            AdManagerBanner adManagerBanner = new AdManagerBanner(context, bannerAdView, bannerAdUnit, defaultAdUnit);
            adManagerBanner.loadBannerAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInlineBannerAd(LinearLayout llBannerAdParent, String bannerAdUnit, String defaultAdUnit) {
        // A null parent returns before any inflation.
        if (llBannerAdParent == null) return;
        try {
            Log.d("MyBannerAdManagerAds ", "showBannerAd ");
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout rlBannerAdContent = (RelativeLayout) inflater.inflate(R.layout.banner_ad_content, null);
            RelativeLayout bannerAdViewContainer = (RelativeLayout) rlBannerAdContent.findViewById(R.id.rlBannerAdContent);
            AdManagerBanner adManagerBanner = new AdManagerBanner(context, bannerAdViewContainer, bannerAdUnit, defaultAdUnit);
            adManagerBanner.addBannerToLayout(llBannerAdParent, bannerAdViewContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConditionalBannerAd(CoordinatorLayout coordinatorLayout, RelativeLayout rlBannerAd) {
        // The banner loads only when the remote config exists and its "show" key is true. A
        // missing key throws inside the try, so no banner is shown.
        JSONObject remoteConfig = AppConfig.getInstance().getRemoteConfig();
        if (remoteConfig != null) {
            try {
                boolean shouldShow = remoteConfig.getBoolean("show");
                if (shouldShow) {
                    Log.d("MyBannerAd ", "showBannerAd ");
                    rlBannerAd.removeAllViews();
                    RwHelper.setViewMargins(coordinatorLayout, 0, 0, 0, RwHelper.dpToPx(context, 48));
                    BannerAdHelper bannerAdHelper = new BannerAdHelper(context, rlBannerAd);
                    bannerAdHelper.loadBannerAd();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void showToastLong(String text) {
        // Reuses the live toast when its view is on screen. When getView returns null, as it does
        // for plain text toasts on newer Android versions, a new toast is made every time.
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void showToastShort(String text) {
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Logs a Firebase SHARE event whose item id and content type are the two arguments.
     */
    public void logShareEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, name);
        RwHelper.logEventWithBundle(context, FirebaseAnalytics.Event.SHARE, bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the click. See the indicator notes in
        // setupDrawer for when it consumes home.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_search:
                RwHelper.showToast(context, "search clicked");
                return true;
            case R.id.action_shelf_icon:
                Intent intent = new Intent(context, ShelfActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the cart view only when the current pass has not already done so.
        if (!menuInflated) setupCartMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on every menu invalidation. A logged-in user triggers a network cart reload and a
        // notification badge refresh, while a logged-out user just redraws the cached count.
        super.onPrepareOptionsMenu(menu);
        if (!menuInflated) setupCartMenu(menu);
        if (sessionId != null) checkCartStatus();
        else showCartCount(cartCountText);
        if (sessionId != null) {
            updateCartBadge();
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any toast still showing, so it does not stay on screen after the screen leaves
        // view.
        if (toast != null)
            toast.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the banner and menu flags so that a fresh banner and cart view can be built. It
        // then re-reads login state, closes the drawer and rebuilds the drawer menu.
        bannerShown = menuInflated = false;
        invalidateOptionsMenu();
        this.sessionId = LoginPrefs.getUserData(context);
        closeDrawer();
        loadUserData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The drawer is closed on pause, so the screen never returns with it open.
        closeDrawer();
    }

    @Override
    public void onDone() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver before the superclass teardown.
        unregisterCartReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred. A screen that
        // finished in onCreate before initActivity has no toggle.
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Consumes the hardware menu key so that it does nothing on these screens.
        if (keycode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keycode, e);
    }

    /**
     * The chooser's base is the email intent, and the text/plain senders found by PackageManager
     * add labelled extra targets. Apps are matched by package-name substring. Finding any package
     * containing "skype" aborts the whole chooser and hands off to shareViaSkype.
     */
    public void shareViaIntents() {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(this.emailBody));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.emailSubject);
        emailIntent.setType("message/rfc822");

        PackageManager pm = this.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, chooserTitle);

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List intentList = new ArrayList<>();

        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("skype")) {
                shareViaSkype();
                return;
            }
            if (packageName.contains("android.email")) {
                // An email app becomes the fixed package of the base email intent instead of an
                // extra entry.
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") ||
                    packageName.contains("android.gm") || packageName.contains("whatsapp")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);

                // WhatsApp gets the image plus whatsappText when shareImage is set. The read-URI
                // grant lets it open the FileProvider URI.
                if (packageName.contains("whatsapp") && shareImage != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, whatsappText);
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", shareImage));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("image/jpeg");
                } else {
                    intent.setType("text/plain");

                    if (packageName.contains("twitter")) {
                        intent.putExtra(Intent.EXTRA_TEXT, twitterText);
                    } else if (packageName.contains("facebook")) {
                        intent.putExtra(Intent.EXTRA_TEXT, facebookText);
                    } else if (packageName.contains("mms")) {
                        intent.putExtra(Intent.EXTRA_TEXT, smsText);
                    } else if (packageName.contains("whatsapp")) {
                        intent.putExtra(Intent.EXTRA_TEXT, smsText);
                    } else if (packageName.contains("android.gm")) {
                        // Gmail gets the HTML email body and subject, with message/rfc822
                        // replacing text/plain.
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
                        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                        intent.setType("message/rfc822");
                    }
                }
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        // The text values are already copied into the intents, so they are cleared for the next
        // share. The Skype return above exits before this line.
        smsText = twitterText = facebookText = emailBody = emailSubject = "";
        // Convert intentList to array
        LabeledIntent[] extraIntents = (LabeledIntent[]) intentList.toArray(new LabeledIntent[intentList.size()]);

        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
    }

    public void shareViaSkype() {
        Log.d("skype share", "shareViaSkype start");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The chooser is started from the application context, so NEW_TASK is needed on both
        // intents.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, smsText);
        Intent chooser = Intent.createChooser(shareIntent, "Share via");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getApplicationContext().startActivity(chooser);
        Log.d("skype share", "shareViaSkype end");

    }

    /**
     * Inner class so that it can call updateCartBadge on its enclosing screen when the app's
     * notification broadcast arrives.
     */
    public class CartUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ralvotor.app.notification")) {
                updateCartBadge();
            }
        }
    }

    /**
     * Counts unread notifications through NotificationDao and writes the number even when it is
     * zero; for example, two unread give "2". It writes only when cartBadgeText is set and then
     * shows cartBadgeLayout, so both must be assigned together.
     */
    public void updateCartBadge(){
        NotificationDao ndao = new NotificationDao ();
        int count = ndao.countUnread();
        if (cartBadgeText != null) {
            cartBadgeLayout.setVisibility(View.VISIBLE);
            cartBadgeText.setText( "" + count);
        }
        if (cartBadgeIcon != null) cartBadgeIcon.setEnabled(true);

    }
}
