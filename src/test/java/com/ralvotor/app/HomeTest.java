/*
 * Robolectric tests of the Home screen's paged feed and of the screens that its sections, cards,
 * drawer, shortcuts and banners start. setUp starts the server and clears the static item cache
 * and cached profile, and openHome builds Home and waits for the first section in ll_content.
 * find() searches a view tree for exact text, and section() and card() use it to locate feed
 * sections and cards. tap() empties the queue of started intents before a click, so the intent it
 * returns is the one that click started. Tests reach each state by logging in, seeding
 * SharedPreferences, granting permissions, feeding location fixes or setting the push API's status
 * before Home is built.
 */
package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.account.ItemCache;
import app.account.ProfilePresenter;
import app.account.RwHelper;
import com.android.viewerlib.activity.PdfViewerActivity;
import com.ralvotor.app.activity.CartActivity;
import com.ralvotor.app.activity.ClipGalleryActivity;
import com.ralvotor.app.activity.FavouritesActivity;
import com.ralvotor.app.activity.HomeActivity;
import com.ralvotor.app.activity.LinkMobileNumberActivity;
import com.ralvotor.app.activity.LoginActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.UserDealsActivity;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.OfferDetails;
import com.ralvotor.app.utility.RalvotorApplication;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.PushApi;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Both fields are reassigned by every openHome call, so a test that opens Home twice works
     * with the second instance.
     */
    private HomeActivity home;
    private LinearLayout content;

    @Before
    public void setUp() throws Exception {
        Net.server();
        // A fresh empty list, so feed items cached in this static list by an earlier test are not
        // shown.
        ItemCache.items = new ArrayList<>();
        ProfilePresenter.sProfile = null;
    }

    private void openHome() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        content = home.findViewById(R.id.ll_content);
        // The first section in ll_content means the first page of the feed has arrived.
        assertTrue(Net.until(() -> content.getChildCount() > 0));
    }

    /** Scrolls to the feed's end until the server has no further page. */
    private void scrollToEnd() throws Exception {
        View scroll = home.findViewById(R.id.svMain);
        // At most 8 rounds, so the loop still ends if a page keeps adding sections.
        for (int page = 0; page < 8; page++) {
            // A page's sections arrive before its task ends; a scroll before then requests nothing.
            Net.until(() -> home.findViewById(R.id.progress_view).getVisibility() == View.GONE
                    && home.findViewById(R.id.ll_scrollLoading).getVisibility() == View.GONE && !scroll.isLayoutRequested());
            // For example, with 5 sections shown, a scroll that adds none makes the wait below
            // return false and the method return.
            int n = content.getChildCount();
            // Scrolling to the content's full height reaches the bottom, which is what asks the
            // feed for its next page.
            scroll.scrollTo(0, content.getHeight());
            if (!Net.until(() -> content.getChildCount() > n)) return;
        }
    }

    private static TextView find(View v, String text) {
        // Depth-first search that returns the first TextView whose text equals the given text
        // exactly, or null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The feed section that shows the text. */
    private View section(String text) throws Exception {
        // A one-element array lets the lambda store its find, since it cannot assign a local
        // variable.
        View[] found = new View[1];
        Net.until(() -> {
            for (int i = 0; i < content.getChildCount(); i++)
                if (find(content.getChildAt(i), text) != null) found[0] = content.getChildAt(i);
            return found[0] != null;
        });
        // Throws with the text instead of returning null, so a failed test names the missing
        // section.
        if (found[0] == null) throw new AssertionError("no section shows " + text);
        return found[0];
    }

    /** The card of a section's gallery that shows the text. */
    private View card(String section, String text) throws Exception {
        // llTitles holds a section's cards.
        LinearLayout cards = section(section).findViewById(R.id.llTitles);
        for (int k = 0; k < cards.getChildCount(); k++)
            if (find(cards.getChildAt(k), text) != null) return cards.getChildAt(k);
        throw new AssertionError("no card shows " + text);
    }

    private Intent tap(View v, Class<?> screen) {
        assertNotNull(v);
        while (shadowOf(home).getNextStartedActivity() != null) continue;
        v.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // A null screen skips the class check for intents whose target is checked by the caller or
        // has no component.
        if (screen != null) assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The drawer row at a position, bound by the drawer's own adapter. */
    private View row(RecyclerView menu, int position) {
        RecyclerView.Adapter a = menu.getAdapter();
        // Creates and binds a holder straight from the adapter, so a row exists at any position
        // whether or not the drawer has laid it out.
        RecyclerView.ViewHolder h = a.createViewHolder(menu, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    private void logIn() throws Exception {
        // Logs in as the default reader whose name and deals the drawer and banner tests expect.
        logIn("reader@paperstand.example");
    }

    private void logIn(String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText("reader123");
        login.findViewById(R.id.btn_login).performClick();
        // Login runs without blocking, so the test waits until LoginPrefs holds user data.
        assertTrue(Net.until(() -> LoginPrefs.getUserData(RuntimeEnvironment.getApplication()) != null));
    }

    /** A failed first page (the server down) stops Home's spinner and shows that there is nothing to show. */
    @Test
    public void failedHomeLoadShowsTheEmptyState() throws Exception {
        try {
            // The status is set before Home is built, so the first page request already fails.
            PushApi.status("down");
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertTrue(Net.until(() -> home.findViewById(R.id.no_data_text).getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, home.findViewById(R.id.progress_view).getVisibility());
        } finally {
            // Resetting in finally keeps the server usable for later tests even if an assertion
            // above fails.
            PushApi.status(null);
        }
    }

    /** Home shows the first page; scrolling to the end loads the next pages until the server's 1102. */
    @Test
    public void scrollingLoadsEveryPageOfSections() throws Exception {
        openHome();
        int first = content.getChildCount();
        scrollToEnd();
        assertTrue(content.getChildCount() > first);
        // Each title must show somewhere in the feed, so all these sections have arrived across
        // the pages.
        for (String s : new String[] {"Today's Newspapers", "Deals", "Technology Magazines", "Publishers", "New comics every month",
                "From Inkwell Books", "Comic Characters", "Science Journals", "Recommended for You", "Offers on Titles", "Travel"})
            section(s);
        assertNotNull(content.findViewById(R.id.vpFeaturedSlider));
        assertNotNull(content.findViewById(R.id.ivBanner));
        int all = content.getChildCount();
        // Scrolling back to the top and then to the bottom once all pages are in must start no
        // further load and add no sections.
        home.findViewById(R.id.svMain).scrollTo(0, 0);
        home.findViewById(R.id.svMain).scrollTo(0, content.getHeight());
        assertEquals(View.GONE, home.findViewById(R.id.ll_scrollLoading).getVisibility());
        assertEquals(all, content.getChildCount());
    }

    /** After enough launches the second page brings the rating card; its sad face opens feedback and counts as rated. */
    @Test
    public void ratingCardComesWithTheSecondPage() throws Exception {
        // Written before Home is built, so Home reads this launch count when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("erd_rating", 0).edit().putInt("KEY_LAUNCH_TIMES", 20).commit();
        openHome();
        View scroll = home.findViewById(R.id.svMain);
        assertTrue(Net.until(() -> {
            // Scrolls again on each check until a later page adds the rating card's sad face.
            scroll.scrollTo(0, content.getHeight());
            return content.findViewById(R.id.iv_sad) != null;
        }));
        tap(content.findViewById(R.id.iv_sad), com.ralvotor.app.activity.FeedbackActivity.class);
        // The tap must store KEY_WAS_RATED as true, so the card counts as answered.
        assertTrue(home.getSharedPreferences("erd_rating", 0).getBoolean("KEY_WAS_RATED", false));
    }

    /** A reader with no mobile number is not asked at the first start; days after it, the second page offers to link one. */
    @Test
    public void readerWithoutMobileIsOfferedToLinkOne() throws Exception {
        logIn("ravi12@paperstand.example");
        openHome();
        assertTrue(Net.until(() -> ProfilePresenter.sProfile != null));
        scrollToEnd();
        // After every page has loaded, there must be no dialog at all, or one with a different
        // title.
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(none == null || !"Password Less Login".contentEquals(shadowOf(none).getTitle()));
        // Sets the stored first-hit date to 0, the earliest value, so the "days after the first
        // start" case this test's comment names holds on the next open.
        RuntimeEnvironment.getApplication().getSharedPreferences("RW_MOBILE_LINK", 0).edit().putLong("RW_MOBILE_FIRST_HIT_DATE", 0L).commit();
        // Clears the cache again so the second Home loads its pages from the server.
        ItemCache.items = new ArrayList<>();
        openHome();
        View scroll = home.findViewById(R.id.svMain);
        assertTrue(Net.until(() -> {
            scroll.scrollTo(0, content.getHeight());
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && "Password Less Login".contentEquals(shadowOf(d).getTitle());
        }));
        while (shadowOf(home).getNextStartedActivity() != null) continue;
        // The queue was emptied just before, so the intent waited for below comes from this
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        // The link screen is started after the click, not during it, so the intent is stored in an
        // array while waiting.
        assertTrue(Net.until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null));
        assertEquals(LinkMobileNumberActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** Each kind of tap in the feed starts its screen with the extras that screen reads. */
    @Test
    public void feedTapsOpenTheirScreens() throws Exception {
        openHome();
        scrollToEnd();
        View news = section("Today's Newspapers");
        TextView card = news.findViewById(R.id.tvTitle);
        // The card's click puts the whole publication, as an OfferDetails, under "publication".
        Intent i = tap(news.findViewById(R.id.cv), com.ralvotor.app.activity.PublicationActivity.class);
        assertEquals(card.getText().toString(), ((OfferDetails) i.getSerializableExtra("publication")).getTermsUrl());
        i = tap(news.findViewById(R.id.tv_see_more), com.ralvotor.app.activity.TitleListActivity.class);
        assertEquals("news", i.getStringExtra("tag_key"));
        assertEquals("newspaper", i.getStringExtra("type"));
        i = tap(section("Deals").findViewById(R.id.cv), com.ralvotor.app.activity.PublicationActivity.class);
        assertEquals(((OfferDetails) i.getSerializableExtra("publication")).getName(), i.getStringExtra("publication_id"));
        // find returns the name's TextView; its parent is the publisher's card, whose image takes
        // the tap.
        View publisher = (View) find(section("Publishers"), "Harbor Lane Media").getParent();
        i = tap(publisher.findViewById(R.id.iv_productImage), com.ralvotor.app.activity.PublisherActivity.class);
        assertEquals("101", i.getStringExtra("publisher_id"));
        i = tap((View) find(section("Travel"), "Travel").getParent(), com.ralvotor.app.activity.TitleListActivity.class);
        assertEquals("travel", i.getStringExtra("tag_key"));
        assertEquals("magazine", i.getStringExtra("type"));
        View character = (View) find(section("Comic Characters"), "Captain Comet").getParent();
        i = tap(character.findViewById(R.id.iv_productImage), com.ralvotor.app.activity.TitleListActivity.class);
        assertEquals("captain-comet", i.getStringExtra("tag_key"));
        assertEquals("character", i.getStringExtra("tag_type"));
        // The whole comics section takes the tap and opens the type screen for comics.
        i = tap(section("New comics every month"), com.ralvotor.app.activity.TypeActivity.class);
        assertEquals("comic", i.getStringExtra("type"));
        List<View> banners = new ArrayList<>();
        // Collects the sections with a banner image except the comics one, in feed order: the
        // first must open a publisher and the second a web page.
        for (int k = 0; k < content.getChildCount(); k++)
            if (content.getChildAt(k).findViewById(R.id.ivBanner) != null && find(content.getChildAt(k), "New comics every month") == null)
                banners.add(content.getChildAt(k));
        i = tap(banners.get(0), com.ralvotor.app.activity.PublisherActivity.class);
        assertEquals("104", i.getStringExtra("publisher_id"));
        i = tap(banners.get(1), com.ralvotor.app.activity.WebActivity.class);
        assertEquals("https://www.paperstack.example/help/offline", i.getStringExtra("url"));
        assertTrue(i.getBooleanExtra("open_web_view", false));
        i = tap(content.findViewById(R.id.ivSliderChild), com.ralvotor.app.activity.PublicationActivity.class);
        assertEquals("1004", i.getStringExtra("publication_id"));
        // cvNewspaper sits outside ll_content, so it is looked up from the activity.
        i = tap(home.findViewById(R.id.cvNewspaper), com.ralvotor.app.activity.TypeActivity.class);
        assertEquals("newspaper", i.getStringExtra("type"));
    }

    /** The drawer shows the logged-in reader's name, and each item opens its screen. */
    @Test
    public void drawerShowsProfileAndOpensEachItem() throws Exception {
        logIn();
        openHome();
        ((DrawerLayout) home.findViewById(R.id.DrawerLayout)).openDrawer(GravityCompat.START, false);
        RecyclerView menu = home.findViewById(R.id.RecyclerView);
        // Row 0 is the header, and it shows the reader's name only after the profile loads.
        assertTrue(Net.until(() -> "Asha Rao".contentEquals(((TextView) row(menu, 0).findViewById(R.id.name)).getText())));
        String[] screens = {"HomeActivity", "LastReadActivity", "AllClipsActivity", null, "WebLoginWithQRCode", null, "FeedbackActivity",
                "ShareAppActivity", "AboutActivity"};
        for (int k = 0; k < screens.length; k++) {
            // Items start at row 1, so row k + 1 matches screens[k]; null entries skip the class
            // check.
            Intent i = tap(row(menu, k + 1).findViewById(R.id.llItem), null);
            if (screens[k] != null) assertEquals("com.ralvotor.app.activity." + screens[k], i.getComponent().getClassName());
            // Item 5 opens a store link, so only its URI scheme is checked.
            if (k == 5) assertEquals("market", i.getData().getScheme());
        }
    }

    /** Reading a free issue from the feed first asks for the storage permission; once granted, the issue opens in the reader. */
    @Test
    public void readingAnIssueAsksStoragePermissionFirst() throws Exception {
        logIn();
        openHome();
        View free = card("Today's Newspapers", "Free");
        while (shadowOf(home).getNextStartedActivity() != null) continue;
        ((Toolbar) free.findViewById(R.id.card_toolbar)).getMenu().performIdentifierAction(R.id.card_read, 0);
        assertEquals(101, shadowOf(home).getLastRequestedPermission().requestCode);
        // Nothing is started until the permission result comes back.
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Result 0 is PERMISSION_GRANTED; the grant above makes the permission check agree with
        // this result.
        home.onRequestPermissionsResult(101, new String[] {Manifest.permission.READ_MEDIA_IMAGES}, new int[] {0});
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.viewerlib.activity.PdfViewerActivity", reader.getComponent().getClassName());
        // The free newspaper card opens issue 50009 in the reader.
        assertEquals("50009", reader.getStringExtra("volume_id"));
    }

    /** Once location is allowed, Home adds the newspapers of the city nearest the device's last network fix as its second section. */
    @Test
    public void nearbyCityNewspapersFollowTheLocation() throws Exception {
        openHome();
        // Home asks for location as soon as it opens, with request code 1212.
        assertEquals(1212, shadowOf(home).getLastRequestedPermission().requestCode);
        Location pune = new Location(LocationManager.NETWORK_PROVIDER);
        pune.setLatitude(18.53);
        pune.setLongitude(73.85);
        // The simulated fix becomes the network provider's last known location, which Home reads
        // once the permission result arrives.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(pune);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(1212, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        // Index 1 is the feed's second section, so the nearby city's newspapers must be placed
        // directly after the first one.
        assertTrue(Net.until(() -> find(content.getChildAt(1), "Newspapers near Pune") != null));
    }

    /** A deal card tells its coupon offer, and its menu copies the coupon. */
    @Test
    public void dealCardCopiesItsCoupon() throws Exception {
        openHome();
        View deal = card("Deals", "Circuit Monthly");
        assertEquals("Apply CIRCUIT10 code to get 10% off on 1 year subscription", ((TextView) deal.findViewById(R.id.tvDealMsg)).getText().toString());
        ((Toolbar) deal.findViewById(R.id.card_toolbar)).getMenu().performIdentifierAction(R.id.card_copy_coupon_code, 0);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CIRCUIT10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A discounted title (Circuit Monthly, 10% off an issue) shows one price after the discount on its card, deal card, title page and in the cart. */
    @Test
    public void discountedPriceIsTheSameFromCardsToCart() throws Exception {
        logIn("ravi12@paperstand.example");
        openHome();
        scrollToEnd();
        // Worked price: INR 50.00 less 10% is INR 45.00, shown after the full price with two
        // spaces between them.
        assertEquals("INR 50.00  INR 45.00", ((TextView) card("Technology Magazines", "Circuit Monthly").findViewById(R.id.tvPrice)).getText().toString());
        View deal = card("Deals", "Circuit Monthly");
        // \s matches any single whitespace character, so the deal card may separate the two prices
        // with a space or a line break.
        assertTrue(((TextView) deal.findViewById(R.id.tvPrice)).getText().toString().matches("INR 50.00\\sINR 45.00"));
        // tap returns the deal card's intent, and the title page is built from it.
        PublicationActivity title = Robolectric.buildActivity(PublicationActivity.class, tap(deal.findViewById(R.id.cv), PublicationActivity.class)).setup().get();
        TextView issue = title.findViewById(R.id.single_issue);
        assertTrue(Net.until(() -> issue.getText().toString().matches("Single Issue INR 50.00\\s45.00")));
        title.findViewById(R.id.addtocart).performClick();
        // The toast is the signal that the server accepted the cart item.
        assertTrue(Net.until(() -> "Added in cart".equals(ShadowToast.getTextOfLatestToast())));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        ListView rows = cart.findViewById(R.id.lv_itemList);
        // The cart must hold exactly the one title added.
        assertTrue(Net.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_item_price)).getText().toString().matches("INR 50.00\\sINR 45.00"));
    }

    /** Home's clips strip shows the featured clips from the data; a tap opens that clip in the clip gallery. */
    @Test
    public void clipsStripOpensAFeaturedClip() throws Exception {
        openHome();
        scrollToEnd();
        LinearLayout clips = section("Featured Clips").findViewById(R.id.llClips);
        // The data has two featured clips, so the strip holds two cards.
        assertEquals(2, clips.getChildCount());
        ClipGalleryActivity gallery = Robolectric.buildActivity(ClipGalleryActivity.class, tap(clips.getChildAt(0).findViewById(R.id.cv), ClipGalleryActivity.class)).setup().get();
        ViewPager pager = gallery.findViewById(R.id.clipPager);
        assertTrue(Net.until(() -> pager.getChildCount() > 0));
        assertEquals("12 Mar 2024", ((TextView) pager.getChildAt(0).findViewById(R.id.tvVolume)).getText().toString());
    }

    /** A reader with a deal: Home's banner shows the server's text, opens that reader's deals page and closes; a reader without one sees none. */
    @Test
    public void dealBannerOpensTheReadersDealsAndCloses() throws Exception {
        SharedPreferences deals = RuntimeEnvironment.getApplication().getSharedPreferences("deal_pref", 0);
        // Clears any deal timestamp left by earlier tests before Home decides whether to show the
        // banner.
        deals.edit().clear().commit();
        logIn();
        openHome();
        View banner = home.findViewById(R.id.rl_bottom_deals);
        TextView text = home.findViewById(R.id.tv_bouquet_deals);
        assertTrue(Net.until(() -> banner.getVisibility() == View.VISIBLE));
        assertEquals("Asha, 2 deals picked for you", text.getText().toString());
        UserDealsActivity page = Robolectric.buildActivity(UserDealsActivity.class, tap(text, UserDealsActivity.class)).setup().get();
        // The deals page's content view has the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        URLConnection c = new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Fetches the WebView's last URL again with the same userdata header it was sent, so the
        // check sees what the page got for this reader.
        c.setRequestProperty("userdata", shadowOf(web).getLastAdditionalHttpHeaders().get("userdata"));
        String shown = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(shown.contains("Circuit Monthly") && shown.contains("The Lantern Keeper"));
        home.findViewById(R.id.iv_bouquet_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Closing the banner hides it and stores a non-zero deal_timestamp.
        assertTrue(deals.getLong("deal_timestamp", 0) > 0);
        deals.edit().clear().commit();
        logIn("ravi12@paperstand.example");
        openHome();
        // For a reader without a deal, Home still stores a timestamp while keeping the banner
        // hidden.
        assertTrue(Net.until(() -> deals.getLong("deal_timestamp", 0) > 0));
        assertEquals(View.GONE, home.findViewById(R.id.rl_bottom_deals).getVisibility());
    }

    /** A logged-in reader's Home shows the shelf's recent issues (from the server's shelf) in the pager. */
    @Test
    public void recentIssuesPagerShowsTheShelf() throws Exception {
        logIn();
        openHome();
        ViewPager pager = home.findViewById(R.id.subscribedEpaperVP);
        // Waits for both the adapter and a bound page showing a title view.
        assertTrue(Net.until(() -> pager.getAdapter() != null && pager.findViewById(R.id.titleTV) != null));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeShelfRL).getVisibility());
        assertTrue(pager.getAdapter().getCount() >= 3);
        assertTrue(((TextView) pager.findViewById(R.id.titleTV)).getText().length() > 0);
    }

    /** A logged-in reader's shortcuts open their screens; "For you" shows once the server has the reader's sections. */
    @Test
    public void readerShortcutsOpenTheirScreens() throws Exception {
        // Clears the static config set by any earlier test before this login.
        RwHelper.setConfigJson(null);
        logIn();
        openHome();
        View nav = home.findViewById(R.id.llUserNavigation);
        // The "For you" row shows only once the reader's sections have come back from the server.
        assertTrue(Net.until(() -> home.findViewById(R.id.llRecommendation).getVisibility() == View.VISIBLE));
        String[][] shortcuts = {{"Favourites", "FavouritesActivity"}, {"My Clips", "MyClipsActivity"}, {"Notifications", "NotificationActivity"},
                {"My Shelf", "ShelfActivity"}, {"Wallet", "WalletActivity"}, {"For you", "RecommendationActivity"}};
        for (String[] s : shortcuts)
            assertEquals("com.ralvotor.app.activity." + s[1], tap(find(nav, s[0]), null).getComponent().getClassName());
    }

    /** A title added to the cart from the feed shows on the toolbar's cart badge, counted from the server's cart. */
    @Test
    public void cartBadgeShowsTheServersCartCount() throws Exception {
        logIn();
        openHome();
        section("Today's Newspapers");
        Toolbar[] card = new Toolbar[1];
        assertTrue(Net.until(() -> {
            for (int i = 0; i < content.getChildCount() && card[0] == null; i++) {
                Toolbar t = content.getChildAt(i).findViewById(R.id.card_toolbar);
                // Takes the first card whose menu has a visible add-to-cart item; cards without
                // that item are passed over.
                if (t != null && t.getMenu().findItem(R.id.card_addToCart) != null && t.getMenu().findItem(R.id.card_addToCart).isVisible()) card[0] = t;
            }
            return card[0] != null;
        }));
        card[0].getMenu().performIdentifierAction(R.id.card_addToCart, 0);
        // The badge view may be added late, and it shows "1" only after the server's cart count
        // arrives.
        assertTrue(Net.until(() -> home.findViewById(R.id.cartitem) != null
                && "1".contentEquals(((TextView) home.findViewById(R.id.cartitem)).getText())));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_cart_item).getVisibility());
    }

    /** A screen that finishes in onCreate (favourites, logged out) goes through onPostCreate and onDestroy without a crash. */
    @Test
    public void screenFinishedInOnCreateClosesCleanly() {
        // Runs only create, postCreate and destroy, with no start or resume, the order a screen
        // that finishes in onCreate goes through.
        FavouritesActivity f = Robolectric.buildActivity(FavouritesActivity.class).create().postCreate(null).destroy().get();
        assertTrue(f.isFinishing());
    }

    /** The logged-in reader reads a free Hindi comic (Vikram the Brave) from its title page's Read button. */
    private void readFreeComic() throws Exception {
        // Granted up front, so the Read button does not stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        logIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PublicationActivity.class).putExtra("publication_id", "1012");
        PublicationActivity title = Robolectric.buildActivity(PublicationActivity.class, i).setup().get();
        assertTrue(Net.until(() -> title.findViewById(R.id.btn_pdf).getVisibility() == View.VISIBLE));
        title.findViewById(R.id.btn_pdf).performClick();
        // The reader is built from the intent that the Read button started.
        PdfViewerActivity reader = Robolectric.buildActivity(PdfViewerActivity.class, shadowOf(title).getNextStartedActivity()).setup().get();
        // "Page 1 of" appears once the issue's pages have loaded.
        assertTrue(Net.until(() -> ((TextView) reader.findViewById(R.id.viewer_page_info)).getText().toString().startsWith("Page 1 of")));
    }

    /** After an issue is read, Home's second section is Continue Reading with that issue; its tap opens the issue again. */
    @Test
    public void continueReadingShowsTheIssueRead() throws Exception {
        readFreeComic();
        openHome();
        View card = card("Continue Reading", "Vikram the Brave");
        // The Continue Reading section must be the feed's second child.
        assertEquals(content.getChildAt(1), section("Continue Reading"));
        Intent i = tap(card.findViewById(R.id.cv), PdfViewerActivity.class);
        // The card reopens the same issue that readFreeComic read, volume 50030.
        assertEquals("50030", i.getStringExtra("volume_id"));
    }

    /** Each read of an issue counts once toward the reader's interests, however many reads came before. */
    @Test
    public void eachReadCountsOnceTowardInterests() throws Exception {
        readFreeComic();
        assertTrue(Net.until(() -> interests() > 0));
        int once = interests();
        readFreeComic();
        // Worked: if one read writes 3 rows, the second read must bring the count to 6.
        assertTrue(Net.until(() -> interests() >= 2 * once));
        // Idling the main looper runs any pending work, so a late extra write would show in the
        // exact check that follows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * once, interests());
    }

    private static int interests() {
        // Counts every row of the user_interest table in the app's cache database.
        return (int) DatabaseUtils.longForQuery(RalvotorApplication.cache.getReadableDatabase(), "SELECT count(*) FROM user_interest", null);
    }

    /** Titles of the tag, type and language read most show as "Based on Your Reading". */
    @Test
    public void recommendationsShowTitles() throws Exception {
        readFreeComic();
        openHome();
        assertTrue(Net.until(() -> find(content, "Based on Your Reading") != null));
        // card() throws unless each of these titles has a card in the section.
        for (String s : new String[] {"Vikram the Brave", "Toofan Express", "Shakti Squad"}) card("Based on Your Reading", s);
    }

    /** The toolbar's search icon opens the search box. */
    @Test
    public void searchIconOpensSearchBox() throws Exception {
        openHome();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The search action's view exists only after the toolbar menu is inflated.
        assertTrue(Net.until(() -> home.findViewById(R.id.action_search) != null));
        home.findViewById(R.id.action_search).performClick();
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        assertTrue(search.isActionViewExpanded());
        // Expanded and not iconified means the search box is open for typing.
        assertFalse(((SearchView) search.getActionView()).isIconified());
    }
}
