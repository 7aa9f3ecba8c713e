// Part of the stand-in backend server (see StubServer.java): cart, wallet, purchases, the web
// checkout and recharge pages, invites and referrals (area 16). A purchase happens only when paid:
// from the wallet's balance, or by the payment made on a checkout or recharge page (the pages'
// pay buttons post to this server, which stands in for the payment gateway behind them, and hand
// the reply to the app's JavaScript bridge). Paid issues land on the user's shelf. A reader's deals
// ("user_deals" in the data file) show on Home's deal banner and the user deals page.
package stubserver;

import static stubserver.Api.fail;
import static stubserver.Api.money;
import static stubserver.Api.ok;
import static stubserver.Json.obj;

import com.google.gson.JsonObject;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class CartApi {
    /** Credits each side of a redeemed invitation gets (ReferralActivity: "You got 50 credits"). */
    static final long REFERRAL_CENTS = 5000;
    private final Catalog cat;
    private final State st;

    CartApi(Catalog cat, State st) {
        this.cat = cat;
        this.st = st;
        for (Catalog.Referral f : cat.data.referrals) {
            State.Invitation i = new State.Invitation();
            i.id = st.nextId();
            i.fromName = f.inviter_name;
            i.fromEmail = f.inviter_email;
            i.email = f.email;
            i.time = State.now();
            st.invitations.add(i);
        }
    }

    void routes(StubServer.Routes r) {
        r.add("POST", "/v1/cart/additem", this::addItem);
        r.add("POST", "/v1/cart/removeitem", this::removeItem);
        r.add("GET", "/v2/user/wallet/get", this::wallet);
        r.add("GET", "/v2/user/wallet/history", this::history);
        r.add("POST", "/v1/user/wallet/purchase", this::walletPurchase);
        r.add("POST", "/v1/user/wallet/digicasepurchase", this::digicasePurchase);
        r.add("POST", "/v2/user/session/generatelink", this::generateLink);
        r.add("GET", "/user/weblogin", this::webLogin);                            // the web-login link
        r.add("POST", "/user/renewsession", this::renewSession);                   // WalletRechargeActivity
        r.add("POST", "/m/checkoutv2", this::checkoutPage);                        // CheckoutActivity (cart)
        r.add("POST", "/m/checkoutv2/pay", this::checkoutPay);
        r.add("POST", "/mywallet/recharge/pay", this::rechargePay);
        r.add("POST", "/read/digicasecheckout/pay", this::digicasePay);
        r.add("POST", "/v1/user/invite/send", this::inviteSend);                   // InviteFriendsActivity
        r.add("GET", "/v2/user/invite/checkreferrel", this::checkReferrals);
        r.add("POST", "/v1/user/invite/redeemcredits", this::redeemCredits);       // ReferralActivity
        r.add("GET", "/v2/user/deals/check", this::checkDeals);                    // HomePresenter.checkBouquet
        r.add("GET", "/user/deals", this::dealsPage);                              // UserDealsActivity
        r.add("POST", "/v2/device/reportwebpageerror", this::pageError);           // CheckoutActivity
    }

    // ---- cart

    /** session_key, vol_id, title_id, subscription_id (plan index); 1202 when the same item is already in the cart. */
    Object addItem(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        Catalog.Title t = cat.title(r.param("title_id", ""));
        Catalog.Issue i = cat.issue(r.param("vol_id", ""));
        if (t == null || i == null || i.title != t) return fail(1201, "No such item");
        String sub = r.param("subscription_id", "1");
        State.Cart c = st.cart(s.userId);
        for (State.CartItem x : c.items.values())
            if (x.volumeId == i.id && x.titleId.equals(t.id + "") && x.subscriptionId.equals(sub)) return fail(1202, "Item already exists in cart");
        State.CartItem it = new State.CartItem();
        it.volumeId = i.id;
        it.titleId = String.valueOf(t.id);
        it.subscriptionId = sub;
        it.time = System.currentTimeMillis() / 1000;
        c.items.put("item" + st.nextId(), it);
        return ok();
    }

    /** session_key, cart_id (the cart_key of the cart reply), item_id (an item key). */
    Object removeItem(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        State.Cart c = st.cart(s.userId);
        if (!c.key.equals(r.param("cart_id")) || c.items.remove(r.param("item_id", "")) == null) return fail(1203, "No such item in the cart");
        return ok();
    }

    /** The plan of a cart item (Api.PLANS, by the subscription id the app sent). */
    static String plan(State.CartItem it) {
        int sid = 1;
        try {
            sid = Math.max(1, Math.min(Api.PLANS.size() - 1, Integer.parseInt(it.subscriptionId)));
        } catch (NumberFormatException ignored) {
        }
        return Api.PLANS.get(sid);
    }

    /** An item's net price in cents, as the cart prices it: the plan's price less a discount offer. */
    long cents(State.CartItem it) {
        return cat.netCents(cat.title(it.titleId), plan(it));
    }

    long total(State.Cart c) {
        long sum = 0;
        for (State.CartItem it : c.items.values()) sum += cents(it);
        return sum;
    }

    /** Puts what was paid for on the shelf: an issue, or a subscription (and its latest issue); empties the cart. */
    void deliver(int userId, State.Cart c) {
        State.Shelf shelf = st.shelf(userId);
        for (State.CartItem it : c.items.values()) {
            String plan = plan(it);
            if (!plan.equals("issue")) {
                State.Subscription sub = new State.Subscription();
                sub.titleId = it.titleId;
                sub.plan = plan;
                sub.start = State.now();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.MONTH, Integer.parseInt(plan.substring(plan.indexOf('_') + 1)));
                sub.end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime());
                shelf.titles.put(it.titleId, sub);
            }
            shelve(shelf, plan.equals("issue") ? it.volumeId : cat.latest(cat.title(it.titleId)).id, plan.equals("issue") ? "purchase" : "subscription");
        }
        c.items.clear();
        c.key = State.randomKey();
    }

    void shelve(State.Shelf shelf, int volumeId, String via) {
        if (shelf.issues.containsKey(volumeId)) return;
        State.ShelfIssue si = new State.ShelfIssue();
        si.volumeId = volumeId;
        si.titleId = String.valueOf(cat.issue(String.valueOf(volumeId)).title.id);
        si.via = via;
        si.added = State.now();
        shelf.issues.put(volumeId, si);
    }

    // ---- wallet

    /** Books a wallet transaction (txn_type "spent" or "added") and changes the balance. */
    void book(int userId, long cents, String type, String mode) {
        State.Wallet w = st.wallet(userId);
        State.Txn t = new State.Txn();
        t.prevCents = w.cents;
        t.cents = cents;
        t.type = type;
        t.mode = mode;
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        t.time = utc.format(new java.util.Date());
        w.cents += type.equals("spent") ? -cents : cents;
        w.history.add(t);
    }

    /** GET (session in the header): the balance. */
    Object wallet(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        return ok("data", obj("user_id", String.valueOf(s.userId), "id", String.valueOf(s.userId), "amount", money(st.wallet(s.userId).cents / 100.0)));
    }

    /** GET (session in the header): the transactions, latest first. */
    Object history(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        List<Object> out = new ArrayList<>();
        for (State.Txn t : st.wallet(s.userId).history)
            out.add(0, obj("amount", money(t.cents / 100.0), "prev_amount", money(t.prevCents / 100.0), "txn_type", t.type, "txn_ref_mode", t.mode, "time", t.time));
        return ok("data", Json.arr(out));
    }

    /** session_key, cart_id, cart_type=carts: pays the whole cart from the balance, or 1401 when the balance is short. */
    Object walletPurchase(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        State.Cart c = st.cart(s.userId);
        if (!"carts".equals(r.param("cart_type")) || !c.key.equals(r.param("cart_id")) || c.items.isEmpty()) return fail(1203, "No such cart");
        long due = total(c);
        if (st.wallet(s.userId).cents < due) return fail(1401, "Your wallet balance is too low");
        book(s.userId, due, "spent", "cart purchase");
        deliver(s.userId, c);
        return ok();
    }

    /** session_key, digicase_id: pays a digicase from the balance (its gross_amount, in hundredths), shelving each title's latest issue. */
    Object digicasePurchase(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        Catalog.Digicase d = digicase(r.param("digicase_id", ""));
        if (d == null) return fail(1204, "No such digicase");
        if (st.wallet(s.userId).cents < d.gross_amount) return fail(1401, "Your wallet balance is too low");
        book(s.userId, d.gross_amount, "spent", "digicase " + d.name);
        for (int id : d.titles) shelve(st.shelf(s.userId), cat.latest(cat.title(String.valueOf(id))).id, "purchase");
        return ok();
    }


    Catalog.Digicase digicase(String id) {
        for (Catalog.Digicase d : cat.data.digicases) if (String.valueOf(d.id).equals(id)) return d;
        return null;
    }

    // ---- web pages (checkout, recharge): plain HTML, their pay buttons post here and hand the reply to the app's bridge

    /** POST (session in the header): a one-time link that opens a web page (its ru param) in this session. */
    Object generateLink(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        String token = State.randomKey();
        st.webLinks.put(token, s.key);
        return ok("data", obj("link", "https://www.newsstand.example/user/weblogin/token/" + token));
    }

    /** The web-login link: GET /user/weblogin/token/{t}?ru={page}: the page, once per token. */
    Object webLogin(Req r) {
        State.Session s = st.session(st.webLinks.remove(r.param("token", "")));
        return s == null ? page("Link expired", "<p>This link has expired.</p>") : page(s, r.param("ru", ""));
    }

    /** WalletRechargeActivity: POST session_key, ru (the recharge page's URL): the page in this session. */
    Object renewSession(Req r) {
        State.Session s = session(r);
        return s == null ? page("Please log in", "<p>Your session has expired.</p>") : page(s, r.param("ru", ""));
    }

    /** The page a return URL names: the recharge page, or a digicase's checkout page. */
    Object page(State.Session s, String ru) {
        String path = URI.create(ru.replace(" ", "%20")).getPath();
        if (path != null && path.startsWith("/mywallet/recharge"))
            return page("Recharge wallet", "<p>Balance: " + money(st.wallet(s.userId).cents / 100.0) + " credits</p>"
                    + form("/mywallet/recharge/pay", s, "RalvotorWallet.getRechargeStatus", "<label>Credits <input name=\"amount\" value=\"100\"></label>"));
        Catalog.Digicase d = path != null && path.startsWith("/read/digicasecheckout/show/") ? digicase(path.substring(path.lastIndexOf('/') + 1)) : null;
        if (d != null)
            return page("Checkout", "<p>" + d.name + ": INR " + money(d.gross_amount / 100.0) + "</p>"
                    + form("/read/digicasecheckout/pay", s, "Android.onDigiCasePurchase", "<input type=\"hidden\" name=\"digicase_id\" value=\"" + d.id + "\">"));
        return page("Not found", "<p>No such page.</p>");
    }

    /** CheckoutActivity: POST session_key: the cart's checkout page. */
    Object checkoutPage(Req r) {
        State.Session s = session(r);
        if (s == null) return page("Please log in", "<p>Your session has expired.</p>");
        State.Cart c = st.cart(s.userId);
        StringBuilder rows = new StringBuilder();
        for (State.CartItem it : c.items.values()) rows.append("<li>").append(cat.title(it.titleId).name).append(" (").append(plan(it)).append("): INR ").append(money(cents(it) / 100.0)).append("</li>");
        return page("Checkout", "<ul>" + rows + "</ul><p>Total: INR " + money(total(c) / 100.0) + "</p>"
                + form("/m/checkoutv2/pay", s, "Android.getUserData", "<input type=\"hidden\" name=\"cart_id\" value=\"" + c.key + "\">"));
    }

    /** The checkout page's pay button: session_key, cart_id, card: the card pays the cart's total. */
    Object checkoutPay(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        State.Cart c = st.cart(s.userId);
        if (!c.key.equals(r.param("cart_id")) || c.items.isEmpty()) return fail(1203, "No such cart");
        if (!card(r)) return fail(1402, "The card was declined");
        deliver(s.userId, c);
        return ok();
    }

    /** The digicase checkout page's pay button: session_key, digicase_id, card. */
    Object digicasePay(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        Catalog.Digicase d = digicase(r.param("digicase_id", ""));
        if (d == null) return fail(1204, "No such digicase");
        if (!card(r)) return fail(1402, "The card was declined");
        for (int id : d.titles) shelve(st.shelf(s.userId), cat.latest(cat.title(String.valueOf(id))).id, "purchase");
        return ok();
    }

    /** The recharge page's pay button: session_key, amount (credits), card: the card pays, the wallet is credited. */
    Object rechargePay(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        long cents;
        try {
            cents = Math.round(Double.parseDouble(r.param("amount", "")) * 100);
        } catch (NumberFormatException e) {
            cents = 0;
        }
        if (cents <= 0) return fail(1403, "Please enter the credits to buy");
        if (!card(r)) return fail(1402, "The card was declined");
        book(s.userId, cents, "added", "recharge");
        return ok("data", obj("credits", money(cents / 100.0)));
    }

    /** A card number the gateway stand-in accepts: 12 to 19 digits passing the Luhn check. */
    static boolean card(Req r) {
        String n = r.param("card", "").replaceAll("[ -]", "");
        if (!n.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    /** A pay form: posts its fields and a card number here, then hands the JSON reply to the bridge method named. */
    static String form(String action, State.Session s, String bridge, String fields) {
        return "<form id=\"pay\" method=\"post\" action=\"" + action + "\"><input type=\"hidden\" name=\"session_key\" value=\"" + s.key + "\">"
                + fields + "<label>Card number <input name=\"card\"></label><button type=\"submit\">Pay</button></form>"
                + "<script>document.getElementById('pay').onsubmit=function(e){e.preventDefault();"
                + "fetch(this.action,{method:'POST',body:new URLSearchParams(new FormData(this))}).then(function(r){return r.text();})"
                + ".then(function(t){" + bridge + "(t);});};</script>";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** CheckoutActivity's page errors: web_url, error_code, description, app_package, app_version, device_data; kept. */
    Object pageError(Req r) {
        if (r.param("web_url") == null || r.param("error_code") == null) return fail(400, "web_url and error_code are needed");
        st.pageErrors.add(r.param("error_code") + " " + r.param("web_url") + " " + r.param("description", "") + " (" + r.param("app_package", "") + " " + r.param("app_version", "") + ")");
        return ok();
    }

    // ---- invites and referrals

    /** InviteFriendsActivity: session_key, email, platform: 1301 already a member, 1302 already invited. */
    Object inviteSend(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        String email = r.param("email", "");
        if (!Api.EMAIL.matcher(email).matches()) return fail(1503, "Please enter a valid email address");
        if (st.accountByEmail(email) != null) return fail(1301, "Already a member");
        for (State.Invitation i : st.invitations) if (i.fromUserId == s.userId && i.email.equalsIgnoreCase(email)) return fail(1302, "Already invited");
        State.Account a = st.accounts.get(s.userId);
        State.Invitation i = new State.Invitation();
        i.id = st.nextId();
        i.fromUserId = a.id;
        i.fromName = (a.profile.getOrDefault("first_name", "") + " " + a.profile.getOrDefault("last_name", "")).trim();
        i.fromEmail = a.email;
        i.email = email;
        i.time = State.now();
        st.invitations.add(i);
        System.out.println("stubserver: sent invitation " + i.id + " from " + a.email + " to " + email);
        return ok();
    }

    /** GET (session in the header): the invitations sent to this user's email and not yet redeemed. */
    Object checkReferrals(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        String email = st.accounts.get(s.userId).email;
        List<Object> out = new ArrayList<>();
        for (State.Invitation i : st.invitations)
            if (!i.redeemed && i.email.equalsIgnoreCase(String.valueOf(email)))
                out.add(obj("invitation_id", String.valueOf(i.id), "name", i.fromName, "image", cat.image("user", i.fromUserId), "email", i.fromEmail));
        return ok("data", Json.arr(out));
    }

    /** ReferralActivity: session_key, invitation_id: accepts one's invitation; the invitee (and an inviter with an account) get the credits. */
    Object redeemCredits(Req r) {
        State.Session s = session(r);
        if (s == null) return Api.expired();
        String email = st.accounts.get(s.userId).email;
        for (State.Invitation i : st.invitations)
            if (String.valueOf(i.id).equals(r.param("invitation_id")) && !i.redeemed && i.email.equalsIgnoreCase(String.valueOf(email))) {
                i.redeemed = true;
                book(s.userId, REFERRAL_CENTS, "added", "referral");
                if (st.accounts.containsKey(i.fromUserId)) book(i.fromUserId, REFERRAL_CENTS, "added", "referral");
                return ok();
            }
        return fail(1303, "No such invitation");
    }

    /** The session user's deals from the data file, or null. */
    private Catalog.UserDeal userDeal(State.Session s) {
        if (s == null) return null;
        for (Catalog.UserDeal d : cat.data.user_deals) if (d.email.equalsIgnoreCase(st.accounts.get(s.userId).email)) return d;
        return null;
    }

    /**
     * Home's deal banner: GET .../v2/user/deals/check/session_key/{key}/timestamp/{seconds}: the banner's text, the user
     * deals page and link type "internal" when the user has deals newer than the timestamp (when the banner was closed).
     */
    Object checkDeals(Req r) {
        Catalog.UserDeal d = userDeal(session(r));
        if (d == null || Long.parseLong(r.param("timestamp", "0")) >= d.since) return fail(1102, "No new deals");
        return ok("display_text", d.display_text, "data", cat.data.web_base + "/user/deals", "link_type", "internal");
    }

    /** UserDealsActivity: the deals page (userdata header: the session JSON): the user's deals; its button opens the shelf through the bridge. */
    Object dealsPage(Req r) {
        String userdata = r.headers.getFirst("userdata");
        Catalog.UserDeal d = userDeal(userdata == null ? session(r) : st.session(Json.str(Json.GSON.fromJson(userdata, JsonObject.class), "session_key", "")));
        StringBuilder b = new StringBuilder("<ul>");
        for (Catalog.Offer o : cat.data.offers)
            if (d != null && d.offers.contains(o.id)) b.append("<li>").append(cat.title(String.valueOf(o.title)).name).append(": ").append(String.join(", ", o.detail)).append("</li>");
        return page("Your deals", (d == null ? "<p>No deals for you right now.</p>" : b + "</ul>") + "<button onclick=\"Android.loadUserShelf()\">My shelf</button>");
    }

    /** The request's live session (session-key header or session_key param), or null. */
    State.Session session(Req r) {
        return st.session(r.sessionKey());
    }
}
