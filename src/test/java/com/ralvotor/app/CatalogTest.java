package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvotor.app.activity.*;
import com.ralvotor.app.core.LoginPrefs;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** The catalogue's screens, reached with the extras their callers send, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    @Before
    public void setUp() throws Exception {
        Net.server();
    }

    static JsonObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A new confirmed account, logged in (its session stored as the login screen stores it); answers the session key. */
    static String newUser() throws Exception {
        String email = "u" + System.nanoTime() + "@catalog.example", base = "https://api.paperstand.example/v2/user/account/";
        post(base + "register/", "email=" + email + "&password=secret1&re_password=secret1");
        String key = post(base + "confirm/", "email=" + email + "&confirmation_code=" + StubServer.sentCode(email)).get("session_key").getAsString();
        LoginPrefs.setUserData(RuntimeEnvironment.getApplication(), key);
        return key;
    }

    static Intent intent(Class<?> screen, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int k = 0; k < extras.length; k += 2)
            if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (int) (Integer) extras[k + 1]);
            else if (extras[k + 1] instanceof Boolean) i.putExtra((String) extras[k], (boolean) (Boolean) extras[k + 1]);
            else i.putExtra((String) extras[k], (String) extras[k + 1]);
        return i;
    }

    static <T extends Activity> T open(Class<T> screen, Intent i) {
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The first view under root whose text is text (and id is id, unless 0), or null. */
    static View text(View root, String text, int id) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && (id == 0 || root.getId() == id)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = text(((ViewGroup) root).getChildAt(i), text, id);
                if (v != null) return v;
            }
        return null;
    }

    static View shown(Activity a, String s) {
        return text(a.getWindow().getDecorView(), s, 0);
    }

    static int gridCount(Activity a) {
        GridView g = a.findViewById(R.id.gvIssues);
        return g.getAdapter() == null ? 0 : g.getAdapter().getCount();
    }

    /** The name the first card of a screen's title grid shows. */
    static String firstTitle(Activity a) {
        GridView g = a.findViewById(R.id.gvIssues);
        return ((TextView) g.getAdapter().getView(0, null, g).findViewById(R.id.tvTitle)).getText().toString();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Home's "Magazines" card opens the type's home; its categories open a tag's home with its sections. */
    @Test
    public void typeHomeOpensTagHome() throws Exception {
        TypeActivity type = open(TypeActivity.class, intent(TypeActivity.class, "type", "magazine"));
        View decor = type.getWindow().getDecorView();
        assertTrue(Net.until(() -> text(decor, "Technology", R.id.tvCategorySelectorItem) != null));
        assertNotNull(shown(type, "Top Rated"));
        ((View) text(decor, "Technology", R.id.tvCategorySelectorItem).getParent()).performClick();
        Intent i = next(type);
        assertEquals(TagActivity.class.getName(), i.getComponent().getClassName());
        TagActivity tag = open(TagActivity.class, i);
        assertTrue(Net.until(() -> shown(tag, "Latest in Technology") != null));
    }

    static Spinner spinner(View root) {
        if (root instanceof Spinner) return (Spinner) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Spinner v = spinner(((ViewGroup) root).getChildAt(i));
            if (v != null) return v;
        }
        return null;
    }

    /** The type spinner in the bar switches the type's home to another type, also while the first type's sections are on their way. */
    @Test
    public void typeSpinnerSwitchesType() throws Exception {
        TypeActivity type = open(TypeActivity.class, intent(TypeActivity.class, "type", "magazine"));
        assertTrue(Net.until(() -> shown(type, "Technology") != null));
        spinner(type.findViewById(R.id.toolbar)).setSelection(2);
        assertTrue(Net.until(() -> shown(type, "Self Help") != null));
        TypeActivity early = open(TypeActivity.class, intent(TypeActivity.class, "type", "magazine"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        early.onNavigationItemSelected(2, 0);
        assertTrue(Net.until(() -> shown(early, "Self Help") != null));
        assertNull(shown(early, "Technology"));
    }

    /** A tag's home loads its next page of sections when scrolled. */
    @Test
    public void tagHomePagesOnScroll() throws Exception {
        TagActivity tag = open(TagActivity.class, intent(TagActivity.class, "tag_key", "news", "tag_type", "newspaper",
                "type", "newspaper", "tag_display_name", "News", "home_active", 1));
        assertTrue(Net.until(() -> shown(tag, "Free in News") != null));
        assertTrue(shown(tag, "News A to Z") == null);
        assertTrue(Net.until(() -> !tag.findViewById(R.id.svMain).isLayoutRequested()));
        tag.findViewById(R.id.svMain).scrollTo(0, 10000);
        assertTrue(Net.until(() -> shown(tag, "News A to Z") != null));
    }

    /** A tag with no home of its own goes to its title list; it narrows by language, then by price to none (no free Marathi title), which it says. */
    @Test
    public void tagWithoutHomeListsTitlesByPrice() throws Exception {
        TagActivity tag = Robolectric.buildActivity(TagActivity.class, intent(TagActivity.class, "tag_key", "news", "tag_type", "newspaper",
                "type", "newspaper", "tag_display_name", "News", "home_active", 0)).create().get();
        assertTrue(tag.isFinishing());
        TitleListActivity list = open(TitleListActivity.class, next(tag));
        // A filter chosen while a page is loading is dropped, so each waits for the list to have paged to its end.
        Net.Cond settled = () -> !(Boolean) field(list, "loading") && !((app.account.TitleListLoader) field(list, "listLoader")).canLoadMore();
        assertTrue(Net.until(() -> gridCount(list) == 3 && settled.ok()));
        Spinner langs = list.findViewById(R.id.spinnerLanguages);
        assertTrue(Net.until(() -> langs.getAdapter().getCount() == 4));
        langs.setSelection(3);
        assertTrue(Net.until(() -> gridCount(list) == 1 && settled.ok()));
        ((Spinner) list.findViewById(R.id.spinnerPrice)).setSelection(2);
        TextView none = list.findViewById(R.id.no_data_text);
        assertTrue(Net.until(() -> none.getVisibility() == View.VISIBLE));
        assertEquals("No Publications", none.getText().toString());
    }

    /** The title page shows its plan prices; a plan added to the cart changes the cart badge. */
    @Test
    public void titlePlanGoesToCart() throws Exception {
        newUser();
        PublicationActivity page = open(PublicationActivity.class, intent(PublicationActivity.class, "publication_id", "1001"));
        Button single = page.findViewById(R.id.single_issue);
        assertTrue(Net.until(() -> single.getText().toString().contains("INR 5.00")));
        page.findViewById(R.id.year_sub).performClick();
        page.findViewById(R.id.addtocart).performClick();
        assertTrue(Net.until(() -> shown(page, "1") != null && shown(page, "1").getId() == R.id.cartitem));
    }

    /** The title page offers Read for an issue on the user's shelf, and only Preview to a user who has not bought it. */
    @Test
    public void titleReadOnlyWhenOwned() throws Exception {
        String key = post("https://api.paperstand.example/v2/user/account/login/", "login_type=email&email=reader@paperstand.example&password=reader123")
                .get("session_key").getAsString();
        LoginPrefs.setUserData(RuntimeEnvironment.getApplication(), key);
        PublicationActivity owned = open(PublicationActivity.class, intent(PublicationActivity.class, "publication_id", "1001"));
        Button read = owned.findViewById(R.id.btn_pdf);
        assertTrue(Net.until(() -> read.getVisibility() == View.VISIBLE));
        assertEquals("Read", read.getText().toString());
        newUser();
        PublicationActivity other = open(PublicationActivity.class, intent(PublicationActivity.class, "publication_id", "1001"));
        Button preview = other.findViewById(R.id.btn_pdf);
        assertTrue(Net.until(() -> preview.getVisibility() == View.VISIBLE));
        assertEquals("Preview", preview.getText().toString());
    }

    /** A title's offer shows its detail as a link to the offer's page. */
    @Test
    public void titleOfferLinksToItsPage() throws Exception {
        PublicationActivity page = open(PublicationActivity.class, intent(PublicationActivity.class, "publication_id", "1004"));
        ViewGroup offers = page.findViewById(R.id.ll_discount_offers);
        TextView[] detail = new TextView[1];
        assertTrue(Net.until(() -> {
            for (int i = 0; i < offers.getChildCount(); i++)
                if (offers.getChildAt(i) instanceof TextView && ((TextView) offers.getChildAt(i)).getText() instanceof Spanned)
                    detail[0] = (TextView) offers.getChildAt(i);
            return detail[0] != null;
        }));
        Spanned text = (Spanned) detail[0].getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(detail[0]);
        Intent web = next(page);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.paperstack.example/offer/1", web.getStringExtra("url"));
    }

    /** Favouriting and rating a title on its page; Favourites then lists it by name. */
    @Test
    public void favouriteAndRateTitle() throws Exception {
        newUser();
        PublicationActivity page = open(PublicationActivity.class, intent(PublicationActivity.class, "publication_id", "1004"));
        View fav = page.findViewById(R.id.iv_favourite);
        assertTrue(Net.until(() -> fav.getVisibility() == View.VISIBLE));
        fav.performClick();
        page.findViewById(R.id.rating_layout).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RatingBar) d.findViewById(R.id.ratingBar)).setRating(5);
        d.findViewById(R.id.button1).performClick();
        TextView count = page.findViewById(R.id.tv_avgrating);
        assertTrue(Net.until(() -> count.getText().toString().equals(" (45)")));
        FavouritesActivity favs = open(FavouritesActivity.class, intent(FavouritesActivity.class));
        assertTrue(Net.until(() -> gridCount(favs) == 1));
        assertEquals("Circuit Monthly", firstTitle(favs));
    }

    /** A character's page (opened as Home's character gallery opens it) lists the titles that have that character. */
    @Test
    public void characterPageListsItsTitles() throws Exception {
        TitleListActivity list = open(TitleListActivity.class, intent(TitleListActivity.class, "tag_type", "character", "tag_key", "inspector-owl",
                "type", "comic", "tag_display_name", "Inspector Owl"));
        assertTrue(Net.until(() -> gridCount(list) == 1));
        assertEquals("Moonlight Detectives", firstTitle(list));
    }

    /** A free title is subscribed and unsubscribed from its page. */
    @Test
    public void subscribeFreeTitle() throws Exception {
        newUser();
        PublicationActivity page = open(PublicationActivity.class, intent(PublicationActivity.class, "publication_id", "1003"));
        View sub = page.findViewById(R.id.btn_subscribe), unsub = page.findViewById(R.id.btn_unsubscribe);
        assertTrue(Net.until(() -> sub.getVisibility() == View.VISIBLE));
        sub.performClick();
        assertTrue(Net.until(() -> unsub.getVisibility() == View.VISIBLE && sub.getVisibility() == View.GONE));
        unsub.performClick();
        assertTrue(Net.until(() -> sub.getVisibility() == View.VISIBLE));
    }

    /** The title page's publisher link opens the publisher: a section per type with tag chips; a chip lists the publisher's titles of that tag. */
    @Test
    public void publisherTypeTag() throws Exception {
        PublicationActivity page = open(PublicationActivity.class, intent(PublicationActivity.class, "publication_id", "1010"));
        TextView name = page.findViewById(R.id.tv_pname);
        assertTrue(Net.until(() -> name.getText().toString().equals("Inkwell Books")));
        name.performClick();
        PublisherActivity pub = open(PublisherActivity.class, next(page));
        assertTrue(Net.until(() -> shown(pub, "Superhero") != null));
        shown(pub, "Superhero").performClick();
        PublisherTitleActivity titles = open(PublisherTitleActivity.class, next(pub));
        assertTrue(Net.until(() -> gridCount(titles) == 2));
    }

    /** All issues of a title; one of them opens its issue page with cover, price and description. */
    @Test
    public void allIssuesThenOneIssue() throws Exception {
        AllIssuesActivity all = open(AllIssuesActivity.class, intent(AllIssuesActivity.class, "title_id", "1001", "title_name", "The Harbor Ledger"));
        assertTrue(Net.until(() -> gridCount(all) == 3));
        GridView g = all.findViewById(R.id.gvIssues);
        g.getAdapter().getView(0, null, g).findViewById(R.id.cv).performClick();
        VolumeActivity vol = open(VolumeActivity.class, next(all));
        TextView desc = vol.findViewById(R.id.tv_issue_description);
        assertTrue(Net.until(() -> desc.getText().toString().startsWith("12 Mar 2024 of The Harbor Ledger")));
        assertEquals("INR 5.00", ((TextView) vol.findViewById(R.id.tv_price)).getText().toString());
    }

    /** An issue not bought offers buy and preview, not read (the shelf check answers no); buying, after logging in while the issue shows, puts it in the cart. */
    @Test
    public void unboughtIssueIsBoughtThroughCart() throws Exception {
        VolumeActivity vol = open(VolumeActivity.class, intent(VolumeActivity.class, "volume_id", "50002"));
        View buy = vol.findViewById(R.id.btn_buy);
        assertTrue(Net.until(() -> buy.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, vol.findViewById(R.id.btn_pdf).getVisibility());
        newUser();
        buy.performClick();
        assertTrue(Net.until(() -> "Item added in cart".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
    }

    /** The deals page shows its deal sections. */
    @Test
    public void dealsShowSections() throws Exception {
        DealActivity deals = open(DealActivity.class, intent(DealActivity.class));
        assertTrue(Net.until(() -> shown(deals, "All Deals") != null));
    }

    /** A title's page offers the bundles it is in; a bundle's details list the bundle's titles. */
    @Test
    public void bundleListsTitles() throws Exception {
        newUser();
        PublicationActivity page = open(PublicationActivity.class, intent(PublicationActivity.class, "publication_id", "1010"));
        ViewGroup box = page.findViewById(R.id.ll_digicase_container);
        assertTrue(Net.until(() -> box.getChildCount() == 1));
        box.getChildAt(0).findViewById(R.id.btn_digicase_details).performClick();
        DigicaseDetailActivity d = open(DigicaseDetailActivity.class, next(page));
        GridView g = d.findViewById(R.id.gvIssues);
        assertTrue(Net.until(() -> g.getAdapter() != null && g.getAdapter().getCount() == 3));
    }

    /** Recommendations: a row per publisher and tag drawn from what the user favoured. */
    @Test
    public void recommendationsFromFavourites() throws Exception {
        String key = newUser();
        post("https://api.library.example/v1/user/favourite/mark/", "session_key=" + key + "&title_id=1010");
        // Not made visible: its spinner, hidden once the recommendations arrive, still starts itself when the window attaches and
        // loops unseen; on the host each of its frames schedules the next, so setup()'s idle() would never return.
        RecommendationActivity rec = Robolectric.buildActivity(RecommendationActivity.class, intent(RecommendationActivity.class))
                .create().start().resume().get();
        assertTrue(Net.until(() -> shown(rec, "Inkwell Books") != null));
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The newspapers' map entry opens the map: a marker per city of the data file; tapping Delhi's lists Delhi's titles. */
    @Test
    public void mapCityTitles() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.content.pm.ConfigurationInfo gpu = new android.content.pm.ConfigurationInfo();
        gpu.reqGlEsVersion = 0x20000; // a device's OpenGL ES 2 (the host reports none)
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gpu);
        TypeActivity type = open(TypeActivity.class, intent(TypeActivity.class, "type", "newspaper"));
        assertTrue(Net.until(() -> shown(type, "Top Rated") != null));
        assertTrue(Net.until(() -> !type.findViewById(R.id.svMain).isLayoutRequested()));
        type.findViewById(R.id.svMain).scrollTo(0, 10000);
        assertTrue(Net.until(() -> type.findViewById(R.id.ll_map_img_container) != null));
        type.findViewById(R.id.ll_map_img_container).performClick();
        MapActivity map = open(MapActivity.class, next(type));
        assertTrue(Net.until(() -> field(map, "googleMap") != null && ((java.util.List<?>) field(field(map, "googleMap"), "markers")).size() == 5));
        Object gm = field(map, "googleMap");
        for (Object m : (java.util.List<?>) field(gm, "markers"))
            if (((com.google.android.gms.maps.model.Marker) m).getPosition().latitude == 28.6139)
                ((com.google.android.gms.maps.GoogleMap.OnMarkerClickListener) field(gm, "onMarkerClickListener")).onMarkerClick((com.google.android.gms.maps.model.Marker) m);
        LocationDetailActivity city = open(LocationDetailActivity.class, next(map));
        GridView g = city.findViewById(R.id.gvExpanded);
        assertTrue(Net.until(() -> g.getAdapter() != null && g.getAdapter().getCount() == 2));
    }
}
