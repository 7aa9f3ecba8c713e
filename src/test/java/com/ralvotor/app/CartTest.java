/*
 * Drives the cart, wallet, checkout, recharge, digicase, invite, referral, share, post-purchase
 * and deals screens under Robolectric, with each test logged in as the reader so every request
 * carries a session. The helpers split the work: http sends requests as the app or a page would,
 * and pay imitates a page's form submission. started and shown wait for the next launched screen
 * or visible dialog, and open waits for a screen's spinner to hide. Tests fetch page HTML
 * themselves and pass the server's reply straight to the activity's JavaScript bridge object.
 * setUp sets the shared session field before any test body runs.
 */
package com.ralvotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.adapter.CartAdapter;
import com.google.gson.JsonParser;
import com.ralvotor.app.activity.CartActivity;
import com.ralvotor.app.activity.CheckoutActivity;
import com.ralvotor.app.activity.DigicaseDetailActivity;
import com.ralvotor.app.activity.InviteFriendsActivity;
import com.ralvotor.app.activity.PostPurchaseActivity;
import com.ralvotor.app.activity.PublicationActivity;
import com.ralvotor.app.activity.ReferralActivity;
import com.ralvotor.app.activity.ShareAppActivity;
import com.ralvotor.app.activity.ShelfActivity;
import com.ralvotor.app.activity.UserDealsActivity;
import com.ralvotor.app.activity.WalletActivity;
import com.ralvotor.app.activity.WalletRechargeActivity;
import com.ralvotor.app.core.LoginPrefs;
import com.ralvotor.app.core.ReferralService;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area 16: cart, wallet, checkout and recharge pages, digicases, invites, referrals, sharing; logged in as the seeded reader. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Card number placed first in every body that pay builds; a caller's extra can append a second
     * card field after the page's own fields.
     */
    private static final String CARD = "4111111111111111";
    /**
     * Holds the key from setUp's login. JUnit 4 makes a new instance per test, so the field is
     * still null during the login call itself, and http sends that request without a session-key
     * header.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        Net.server();
        // The email's @ is written as %40 because the body goes out form-encoded, and http sends
        // it unchanged. The reply is parsed as a JSON object and its session_key kept.
        session = JsonParser.parseString(http("https://api.newsapp.example/v2/user/account/login",
                "login_type=email&email=reader%40paperstand.example&password=reader123")).getAsJsonObject().get("session_key").getAsString();
        // Stores the same key in the app's login preferences, so the screens opened below act as
        // this reader while http sends the key itself.
        LoginPrefs.setUserData(RuntimeEnvironment.getApplication(), session);
    }

    /** A GET (body null) or form POST to the stand-in server in this session, as the app or a page would send it. */
    private String http(String url, String body) throws Exception {
        // No method is set: the request stays GET unless setDoOutput below is called, in which
        // case HttpURLConnection sends POST.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (session != null) c.setRequestProperty("session-key", session);
        if (body != null) {
            c.setDoOutput(true);
            // The body is written raw, so callers must encode values themselves, as the recharge
            // test does with URLEncoder for ru.
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request. A status of 400 or above makes
        // getInputStream throw, so a failing reply fails the test instead of returning an error
        // body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** What a page's pay button does: posts its form's fields and a card number; the reply goes to the app's bridge. */
    private String pay(String page, String extra) throws Exception {
        // action takes the value of the first action attribute in the page. field matches only
        // inputs written as name then value, with a word-character name; inputs whose attributes
        // come in another order are skipped.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page), field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        // find must succeed before action.group(1) can be read below.
        assertTrue(action.find());
        // With fields a=1 and b=2 and an extra of "&amount=5", the body becomes
        // card=CARD&a=1&b=2&amount=5. Field values are copied as they appear in the HTML, without
        // re-encoding.
        StringBuilder body = new StringBuilder("card=" + CARD);
        while (field.find()) body.append('&').append(field.group(1)).append('=').append(field.group(2));
        // The action is a path, so it is joined to a fixed host. The extra goes last, so any field
        // it repeats follows the page's own.
        return http("https://www.newsstand.example" + action.group(1), body + extra);
    }

    /** The intent of the screen the app started next, which must be {@code type}. */
    private Intent started(Class<?> type) throws Exception {
        // A one-element array lets the lambda hand out the intent it found, since a lambda can
        // only capture effectively final locals.
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one launch,
        // and a second started call waits for a later one.
        assertTrue(Net.until(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(type.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /** The dialog on screen once it is of {@code type}. */
    private Dialog shown(Class<?> type) throws Exception {
        // Both the type and isShowing must hold, so an earlier dialog still recorded as latest, or
        // one built but not yet shown, does not end the wait.
        assertTrue(Net.until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** A screen with a spinner, opened once its content has loaded (the spinners' endless animations stop then). */
    private <T extends Activity> T open(Class<T> type, Intent i) throws Exception {
        // setup takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        T screen = Robolectric.buildActivity(type, i).setup().get();
        // The layout must have a view with the id progress_view; the screen counts as loaded once
        // that view is anything other than VISIBLE.
        assertTrue(Net.until(() -> screen.findViewById(R.id.progress_view).getVisibility() != android.view.View.VISIBLE));
        return screen;
    }

    private CartActivity openCart(Intent i) throws Exception {
        return open(CartActivity.class, i);
    }

    private static Object bridge(Activity a, String name) {
        // Treats the first child of the content frame as the WebView. The caller casts the object
        // registered under name to the activity's interface class and calls it directly.
        WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getJavascriptInterface(name);
    }

    private boolean onShelf(int volumeId) throws Exception {
        // A plain substring test on the reply, with the id quoted as a string: onShelf(50033)
        // looks for "issueid":"50033".
        return http("https://api.newsapp.example/v2/user/shelf/recentissues", null).contains("\"issueid\":\"" + volumeId + "\"");
    }

    /** From title pages: two items added, the cart opened from the toolbar badge, one removed there. */
    @Test
    public void addFromTitlePagesOpenFromBadgeAndRemoveOne() throws Exception {
        // Keeps the last title page opened, whose toolbar badge is tapped after the loop.
        PublicationActivity title = null;
        for (String id : new String[] {"1014", "1015"}) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), PublicationActivity.class).putExtra("publication_id", id);
            // Assigned to both t, which the lambda captures, and title, which outlives the loop.
            PublicationActivity t = title = Robolectric.buildActivity(PublicationActivity.class, i).setup().get();
            assertTrue(Net.until(() -> t.findViewById(R.id.ll_content).getVisibility() == android.view.View.VISIBLE));
            t.findViewById(R.id.addtocart).performClick();
            assertTrue(Net.until(() -> "Added in cart".equals(ShadowToast.getTextOfLatestToast())));
            // Clears the toast, so the second pass waits for its own message rather than finding
            // the first one's.
            ShadowToast.reset();
        }
        PublicationActivity last = title;
        assertTrue(Net.until(() -> ((TextView) last.findViewById(R.id.cartitem)).getText().length() > 0));
        last.findViewById(R.id.carticon).performClick();
        CartActivity cart = openCart(started(CartActivity.class));
        ListView list = cart.findViewById(R.id.lv_itemList);
        // Scans every row for summary 1015, the second title added; if several match, the last one
        // wins.
        int n = list.getAdapter().getCount(), row = -1;
        for (int k = 0; k < n; k++) if ("1015".equals(((CartAdapter) list.getAdapter()).items.get(k).getSummary())) row = k;
        // n >= 2 rather than n == 2, so other items already in the cart do not fail the test.
        assertTrue(n >= 2 && row >= 0);
        // The click passes a null view; it opens a dialog, and its positive button confirms the
        // removal.
        list.performItemClick(null, row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal launches the cart again, so the new CartActivity from the next started intent is
        // loaded and must show exactly one row fewer.
        ListView after = openCart(started(CartActivity.class)).findViewById(R.id.lv_itemList);
        assertEquals(n - 1, after.getAdapter().getCount());
    }

    /** Too little balance: refused and offered a recharge; the recharge page's payment credits the wallet; then the wallet pays. */
    @Test
    public void shortWalletRechargedThenPaysCart() throws Exception {
        // Adds the issue through the cart API, with the session sent both as a header and as a
        // form field.
        http("https://api.reader-app.example/v1/cart/additem/", "vol_id=50033&title_id=1013&subscription_id=1&session_key=" + session);
        CartActivity cart = openCart(new Intent(RuntimeEnvironment.getApplication(), CartActivity.class));
        cart.findViewById(R.id.btn_checkout).performClick();
        Dialog d = shown(CartActivity.WalletDialog.class);
        Button submit = d.findViewById(R.id.btn_wallet_submit);
        assertEquals("Buy more credits", submit.getText().toString());
        // substring(4) drops a four-character prefix before the amount: a text such as "INR 12.50"
        // gives 12.50.
        double total = Double.parseDouble(((TextView) d.findViewById(R.id.mtv_order_total)).getText().toString().substring(4));
        double balance = Double.parseDouble(((TextView) d.findViewById(R.id.mtv_wallet_balance)).getText().toString());
        // The recharge below pays total − balance + 10: with a total of 40.0 and a balance of 25.0
        // it sends amount=25.0, which leaves 10 over the cost.
        submit.performClick();
        WalletRechargeActivity recharge = Robolectric.buildActivity(WalletRechargeActivity.class, started(WalletRechargeActivity.class)).setup().get();
        // ru is the full return address, URL-encoded, posted with the session to renewsession to
        // get the recharge page.
        String page = http("https://www.newsstand.example/user/renewsession/", "session_key=" + session + "&ru="
                + URLEncoder.encode("https://www.newsstand.example/mywallet/recharge/src/app.android", "UTF-8"));
        ((WalletRechargeActivity.JavaScriptInterface) bridge(recharge, "RalvotorWallet")).getRechargeStatus(pay(page, "&amount=" + (total - balance + 10)));
        // After getRechargeStatus receives the payment reply, the screen is expected to finish
        // with RESULT_OK.
        assertTrue(recharge.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());

        // The same cart screen is tapped again; with the credits added, the dialog now offers to
        // pay.
        cart.findViewById(R.id.btn_checkout).performClick();
        submit = shown(CartActivity.WalletDialog.class).findViewById(R.id.btn_wallet_submit);
        assertEquals("Pay via Wallet", submit.getText().toString());
        submit.performClick();
        // Consumes the post-purchase launch; the shelf is then checked through the API.
        started(PostPurchaseActivity.class);
        assertTrue(onShelf(50033));
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ViewGroup rows = wallet.findViewById(R.id.ll_wallet_txn_details);
        // Rows are newest first: row 0 is the purchase's spend and row 1 the recharge's credit.
        // The test waits until at least two rows are drawn.
        assertTrue(Net.until(() -> rows.getChildCount() >= 2));
        assertEquals("spent", ((TextView) rows.getChildAt(0).findViewById(R.id.mtv_wallet_txn_type)).getText().toString());
        assertEquals("added", ((TextView) rows.getChildAt(1).findViewById(R.id.mtv_wallet_txn_type)).getText().toString());
    }

    /** Web checkout: the checkout page's payment buys the cart; the bridge then opens the shelf. */
    @Test
    public void webCheckoutPageBuysCart() throws Exception {
        http("https://api.reader-app.example/v1/cart/additem/", "vol_id=50036&title_id=1014&subscription_id=1&session_key=" + session);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        // The checkout page is POSTed with the session key, and its HTML must name the title added
        // above.
        String page = http("https://www.paperstand.example/m/checkoutv2?src=paperstand.android", "session_key=" + session);
        assertTrue(page.contains("Clinical Notes Quarterly"));
        ((CheckoutActivity.JavaScriptInterface) bridge(checkout, "Android")).getUserData(pay(page, ""));
        started(ShelfActivity.class);
        assertTrue(onShelf(50036));
    }

    /** A declined card buys nothing (the bridge reports it), and the wallet refuses a cart it can't cover. */
    @Test
    public void unpaidPurchasesAreRefused() throws Exception {
        // This item uses subscription_id 4, where the other tests use 1.
        http("https://api.reader-app.example/v1/cart/additem/", "vol_id=50039&title_id=1015&subscription_id=4&session_key=" + session);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class).setup().get();
        String page = http("https://www.paperstand.example/m/checkoutv2?src=paperstand.android", "session_key=" + session);
        ((CheckoutActivity.JavaScriptInterface) bridge(checkout, "Android")).getUserData(pay(page, "&card=4111111111111112"));
        // The extra adds a second card field after CARD. The bridge is expected to report the
        // refused payment with this exact toast.
        assertEquals("Unable to Purchase.", ShadowToast.getTextOfLatestToast());
        // The cart's key comes from the cart endpoint, which takes the session in its path.
        String cartKey = JsonParser.parseString(http("https://api.reader-app.example/v1/cart/get/session_key/" + session, null)).getAsJsonObject().get("cart_key").getAsString();
        String reply = http("https://api.reader-app.example/v1/user/wallet/purchase", "cart_type=carts&cart_id=" + cartKey + "&session_key=" + session);
        // Only checks that the text 1401 appears somewhere in the wallet purchase reply.
        assertTrue(reply.contains("1401"));
        // Neither the refused card nor the refused wallet purchase may put the issue on the shelf.
        assertFalse(onShelf(50039));
    }

    /** A digicase from its detail page, paid from the wallet: its titles' latest issues land on the shelf. */
    @Test
    public void digicasePaidFromWallet() throws Exception {
        // Here ru is a bare path, not the encoded full URL that the recharge test uses.
        String page = http("https://www.newsstand.example/user/renewsession/", "session_key=" + session + "&ru=/mywallet/recharge");
        // Credits 100 to the wallet before the purchase; the reply is not checked.
        pay(page, "&amount=100");
        // The first digicase of title 1010 is passed on as its JSON text, the form the detail
        // screen takes in digicaseObj.
        String digicase = JsonParser.parseString(http("https://api.library.example/v2/content/titledetail/title_id/1010/object/full", null))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("digicases").get(0).toString();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DigicaseDetailActivity.class).putExtra("digicaseObj", digicase).putExtra("default_img", "");
        DigicaseDetailActivity screen = open(DigicaseDetailActivity.class, i);
        screen.findViewById(R.id.btn_digicase_buy).performClick();
        shown(DigicaseDetailActivity.WalletDialog.class).findViewById(R.id.btn_wallet_submit).performClick();
        started(ShelfActivity.class);
        // All three issue ids must be on the shelf after the wallet purchase.
        assertTrue(onShelf(50024) && onShelf(50027) && onShelf(50030));
    }

    /** Invite by a typed email: a malformed one is refused on the spot, a new one is sent. */
    @Test
    public void inviteFriendByEmail() throws Exception {
        InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        screen.findViewById(R.id.btn_invitefriends_email).performClick();
        // The dialog is taken at once, without waiting, right after the click.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_friend_email)).setText("not-an-email");
        d.findViewById(R.id.btn_invite_by_email).performClick();
        // Checked without waiting, so the malformed address must be refused before any request.
        assertEquals("Please enter valid email id", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_friend_email)).setText("meera.k@mailbox.example");
        d.findViewById(R.id.btn_invite_by_email).performClick();
        // Sending goes through the network, so the test waits for the toast.
        assertTrue(Net.until(() -> "invitation has been sent".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The referral check finds the seeded invitation; accepting it redeems the credits and opens the wallet. */
    @Test
    public void acceptReferralRedeemsCredits() throws Exception {
        // startCommand(0, 1) passes flags 0 and start id 1. The service gets the session as
        // user_token and is expected to launch the referral screen.
        Robolectric.buildService(ReferralService.class, new Intent().putExtra("user_token", session)).create().startCommand(0, 1);
        ReferralActivity screen = Robolectric.buildActivity(ReferralActivity.class, started(ReferralActivity.class)).setup().get();
        assertEquals("Vikram Shah", ((TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());
        screen.findViewById(R.id.btn_sharecredits).performClick();
        started(WalletActivity.class);
        // The credits toast must be the latest one once the wallet screen has started.
        assertEquals("You got 50 credits", ShadowToast.getTextOfLatestToast());
    }

    /** Share the app: a named app that is installed gets the text; the share-all button opens the chooser. */
    @Test
    public void shareAppToNamedAppOrChooser() throws Exception {
        // Registers a package under the named app's id with the shadow package manager, so the
        // share screen finds it installed.
        android.content.pm.PackageInfo whatsapp = new android.content.pm.PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new android.content.pm.ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ShareAppActivity screen = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        screen.findViewById(R.id.btn_share_whatsapp).performClick();
        // Read at once, without waiting, after the click.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The shared text must include the app's own package name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(screen.getPackageName()));
        screen.findViewById(R.id.btn_share_all).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** After a purchase: go to the shelf, or email the help desk. */
    @Test
    public void postPurchaseLeadsToShelfOrHelpDesk() throws Exception {
        PostPurchaseActivity screen = Robolectric.buildActivity(PostPurchaseActivity.class).setup().get();
        screen.findViewById(R.id.btn_email_us).performClick();
        // The email button starts a chooser whose EXTRA_INTENT holds the mail intent.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // For a mailto: URI, the scheme-specific part is the bare address.
        assertEquals("helpdesk@support.example", mail.getData().getSchemeSpecificPart());
        screen.findViewById(R.id.btn_goto_shelf).performClick();
        started(ShelfActivity.class);
    }

    /** The deals page (its URL from Home's deal banner) opens with the session; its shelf button opens the shelf. */
    @Test
    public void dealsPageOpensShelf() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDealsActivity.class).putExtra("user_deals_url", "https://www.newsstand.example/user/deals");
        UserDealsActivity screen = Robolectric.buildActivity(UserDealsActivity.class, i).setup().get();
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The URL the WebView last loaded is fetched again with http to check its content.
        assertTrue(http(shadowOf(web).getLastLoadedUrl(), null).contains("Circuit Monthly"));
        // The load must have carried a userdata header that contains the session key.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("userdata").contains(session));
        ((UserDealsActivity.JavaScriptInterface) bridge(screen, "Android")).loadUserShelf();
        // The bridge's loadUserShelf is expected to launch the shelf.
        started(ShelfActivity.class);
    }
}
