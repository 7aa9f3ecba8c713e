// Part of the stand-in backend server (see StubServer.java): the endpoints, one handler method per
// endpoint, listed in routes(). Replies follow the app's convention: HTTP 200 with
// {"status":true,...} or {"status":false,"error":{"code":N,"message":"..."}}.
// Error codes the app reads: 1001 session expired, 1102 no more pages, 1501/1503 bad email,
// 1502 account not confirmed, 1504 wrong password or code, 1506 already registered, 1507 wrong
// confirmation code.
package stubserver;

import static stubserver.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

final class Api {
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    /** Subscription plans by the id the app sends (PublicationActivity): 1 issue, 2/3/4 three/six/twelve months, 5 one month. */
    static final List<String> PLANS = List.of("", "issue", "months_3", "months_6", "months_12", "months_1");
    private final Catalog cat;
    private final State st;
    private final Map<String, byte[]> images = new HashMap<>();

    Api(Catalog cat, State st) {
        this.cat = cat;
        this.st = st;
        for (Catalog.SeedAccount a : cat.data.accounts) {
            State.Account acc = st.newAccount(a.email, a.mobile, a.password);
            acc.confirmed = true;
            acc.countryCode = a.country_code;
            acc.profile.put("first_name", a.first_name);
            acc.profile.put("last_name", a.last_name);
            if (a.wallet != null) st.wallet(acc.id).cents = Math.round(Double.parseDouble(a.wallet) * 100);
            for (int v : a.shelf) {
                State.ShelfIssue si = new State.ShelfIssue();
                si.volumeId = v;
                si.titleId = String.valueOf(cat.issue(String.valueOf(v)).title.id);
                si.via = "purchase";
                si.added = acc.created;
                st.shelf(acc.id).issues.put(v, si);
            }
        }
    }

    void routes(StubServer.Routes r) {
        // app start
        r.add("GET", "/apps-apk/temp/app_config_Ad.json", this::adConfig);          // cdn.example
        r.add("GET", "/v2/homesections", this::homeSections);
        r.add("POST", "/v2/user/session/validate", this::sessionValidate);
        // accounts and sessions
        r.add("POST", "/v2/user/account/register", this::register);
        r.add("POST", "/v2/user/account/generatesignupotp", this::signupOtp);
        r.add("POST", "/v2/user/account/confirm", this::confirm);
        r.add("POST", "/v2/user/account/login", this::login);
        r.add("POST", "/v2/user/session/destroy", this::sessionDestroy);
        // home screen (HomeActivity, MyActivity's drawer and cart badge)
        r.add("GET", "/v2/usersections", this::userSections);
        r.add("GET", "/v2/tag/gettitlesbytag", this::titlesByTag);
        r.add("GET", "/v2/content/titlesbylocation", this::titlesByLocation);
        r.add("GET", "/v1/content/getgeolocations", this::geoLocations);
        r.add("GET", "/v2/user/shelf/recentissues", this::recentIssues);
        r.add("GET", "/v2/user/profile/get", this::profile);
        r.add("GET", "/v1/cart/get", this::cart);
        r.add("POST", "/v1/user/activity/track", this::track);                     // TrackActivityPresenter
        // title screen (PublicationActivity)
        r.add("GET", "/v2/content/titledetail", this::titleDetail);
        r.add("GET", "/v2/user/favourite/check", this::favouriteCheck);
        // images
        r.add("GET", "/images", this::image);
        r.add("GET", "/read/imageapi/coverforissue", this::image);                 // www.reader / www.bookstore
        r.add("GET", "/index.php", this::webpCache);                               // webpcache.imagecdn.example
        r.add("GET", "/files", this::image);                                       // static.newsleaf.example
        new SearchApi(cat, st).routes(r);
        new NewslensApi(cat, st).routes(r);
        new AccountApi(cat, st).routes(r);
        new CatalogApi(cat, st).routes(r);
        new ShelfApi(cat, st).routes(r);
        new CartApi(cat, st).routes(r);
        new PushApi(cat, st).routes(r);
        new ClipsApi(cat, st).routes(r);
    }

    // ---- reply helpers

    static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        JsonObject out = obj("status", true);
        o.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }

    static JsonObject fail(int code, String message) {
        return obj("status", false, "error", obj("code", code, "message", message));
    }

    static JsonObject expired() {
        return fail(1001, "Your session has expired. Please log in again.");
    }

    /** The request's live session (session-key header or session_key param), or null. */
    State.Session session(Req r) {
        return st.session(r.sessionKey());
    }

    /** One page of sections: after the section named by last_id, else by page (1-based); 1102 past the end. */
    static JsonObject sectionsPage(List<JsonObject> all, Req r, int size) {
        int start = (r.intParam("page", 1) - 1) * size;
        String last = r.param("last_id");
        for (int i = 0; last != null && i < all.size(); i++)
            if (last.equals(all.get(i).get("section_id").getAsString())) start = i + 1;
        if (start < 0 || start >= all.size()) return fail(1102, "No more sections");
        return ok("data", obj("total_sections", all.size(), "sections", Json.arr(all.subList(start, Math.min(start + size, all.size())))));
    }

    /** One page of a list: the first {record} items, else page {page} (1-based) of size; 1102 past the end. */
    static JsonObject listPage(List<JsonObject> all, Req r, int size) {
        int record = r.intParam("record", 0), start = record > 0 ? 0 : (r.intParam("page", 1) - 1) * size;
        if (start < 0 || start >= all.size()) return fail(1102, "No more items");
        return ok("data", Json.arr(all.subList(start, Math.min(start + (record > 0 ? record : size), all.size()))));
    }

    /** Each title as its latest issue's publication object. */
    List<JsonObject> pubs(List<Catalog.Title> titles) {
        List<JsonObject> out = new ArrayList<>();
        for (Catalog.Title t : titles) out.add(cat.pub(cat.latest(t)));
        return out;
    }

    /** The ids in a profile field kept as the JSON array text the app sends (interests: tag ids, languages: language ids). */
    static List<String> ids(String json) {
        List<String> out = new ArrayList<>();
        if (json != null) for (JsonElement e : Json.GSON.fromJson(json, JsonArray.class)) out.add(e.getAsString());
        return out;
    }

    static String money(double x) {
        return String.format(Locale.US, "%.2f", x);
    }

    /** Items of sections that live in the state (from: clips): featured clips, or a title's clips. */
    List<JsonObject> stateItems(Map<String, String> f) {
        List<JsonObject> out = new ArrayList<>();
        if (!"clips".equals(f.get("from"))) return out;
        for (State.Clip c : st.clips.values())
            if (!c.deleted && (f.containsKey("title") ? c.titleId.equals(f.get("title")) : c.featured)) out.add(clipItem(cat, c));
        return out;
    }

    static JsonObject clipItem(Catalog cat, State.Clip c) {
        Catalog.Issue i = cat.issue(String.valueOf(c.volumeId));
        String img = cat.image("clip", c.id);
        return obj("id", String.valueOf(c.id), "x0", String.valueOf(c.x0), "y0", String.valueOf(c.y0), "x1", String.valueOf(c.x1),
                "y1", String.valueOf(c.y1), "page_id", c.volumeId + "-" + c.pageNum, "volume_id", String.valueOf(c.volumeId),
                "title_id", c.titleId, "title_type", i.title.type, "key", "clip-" + c.id, "deleted", c.deleted ? "1" : "0",
                "created", c.created, "is_featured", c.featured ? "1" : "0", "featured_on", c.featured ? c.created : "",
                "page_num", String.valueOf(c.pageNum), "title_name", i.title.name, "volume_name", i.name, "thumb_url", img,
                "original_url", img, "caption", c.caption, "cliptype", "image", "category_id", String.valueOf(c.categoryId),
                "width", String.valueOf(Math.round((c.x1 - c.x0) * 600)), "height", String.valueOf(Math.round((c.y1 - c.y0) * 800)));
    }

    // ---- app start

    Object adConfig(Req r) {
        return ok("data", cat.data.ad_config, "sections", cat.data.ad_sections);
    }

    /** GET .../v2/homesections/[last_id/{id}/page/{n}][/session_key/{key}]; the session is optional here. */
    Object homeSections(Req r) {
        return sectionsPage(cat.sections("home", Map.of(), this::stateItems), r, cat.pageSize("home"));
    }

    /** POST session_key. */
    Object sessionValidate(Req r) {
        State.Session s = st.session(r.param("session_key", r.sessionKey()));
        return s == null ? expired() : ok("data", obj("user_id", s.userId));
    }

    // ---- accounts and sessions

    /** Email sign-up (email, password, re_password) sends a confirmation code; mobile sign-up (signup_type=mobile, mobile_number, otp, token) creates a confirmed account. */
    Object register(Req r) {
        if ("mobile".equals(r.param("signup_type"))) {
            String mobile = r.param("mobile_number");
            State.Otp o = st.otps.get(r.param("token", ""));
            if (o == null || o.expires < System.currentTimeMillis() || !o.to.equals(mobile) || !o.code.equals(r.param("otp")))
                return fail(1507, "The code is wrong or has expired");
            st.otps.remove(o.token);
            if (st.accountByMobile(mobile) != null) return fail(1506, "This mobile number is already registered");
            State.Account a = st.newAccount(null, mobile, null);
            a.countryCode = r.param("country_code");
            a.confirmed = true;
            return ok();
        }
        String email = r.param("email", "");
        String password = r.param("password", "");
        if (!EMAIL.matcher(email).matches()) return fail(1503, "Please enter a valid email address");
        if (password.length() < 6) return fail(1505, "The password must have at least 6 characters");
        if (!password.equals(r.param("re_password"))) return fail(1505, "The passwords do not match");
        State.Account a = st.accountByEmail(email);
        if (a != null && a.confirmed) return fail(1506, "This email is already registered");
        if (a == null) a = st.newAccount(email, null, password);
        a.password = password;
        a.confirmCode = State.randomCode();
        st.send(email, a.confirmCode, "confirmation");
        return ok("message", "A confirmation code was sent to " + email);
    }

    /** mobile_number, country_code, src; sends a code, answers the token that goes with it. */
    Object signupOtp(Req r) {
        String mobile = r.param("mobile_number", "");
        if (!mobile.matches("\\d{6,15}")) return fail(1501, "Please enter a valid mobile number");
        if (st.accountByMobile(mobile) != null) return fail(1506, "This mobile number is already registered");
        State.Otp o = new State.Otp();
        o.token = State.randomKey();
        o.to = mobile;
        o.code = State.randomCode();
        o.purpose = "signup";
        o.expires = System.currentTimeMillis() + 10 * 60 * 1000;
        st.otps.put(o.token, o);
        st.send(mobile, o.code, "sign-up");
        return ok("token", o.token, "duration_in_sec", 600);
    }

    /** email, confirmation_code; confirms the account and starts a session. */
    Object confirm(Req r) {
        State.Account a = st.accountByEmail(r.param("email"));
        if (a == null) return fail(1501, "No account is registered with this email");
        if (a.confirmed) return fail(1507, "This account is already confirmed; please log in");
        if (a.confirmCode == null || !a.confirmCode.equals(r.param("confirmation_code"))) return fail(1507, "The confirmation code is not valid");
        a.confirmed = true;
        a.confirmCode = null;
        return ok("session_key", st.newSession(a).key, "email", a.email);
    }

    /** email or mobile_number (by login_type), then password, or otp + token from a code sent earlier. */
    Object login(Req r) {
        boolean byEmail = r.param("login_type", "email").equalsIgnoreCase("email");
        String user = byEmail ? r.param("email", "") : r.param("mobile_number", "");
        if (byEmail && !EMAIL.matcher(user).matches()) return fail(1503, "Please enter a valid email address");
        State.Account a = byEmail ? st.accountByEmail(user) : st.accountByMobile(user);
        if (a == null) return fail(1501, "No account is registered with " + user);
        if (!a.confirmed) return fail(1502, "Please confirm your account with the code sent to " + user);
        String password = r.param("password", null);
        if (password != null) {
            if (!password.equals(a.password)) return fail(1504, "The password is wrong");
        } else {
            State.Otp o = st.otps.get(r.param("token", ""));
            if (o == null || o.expires < System.currentTimeMillis() || !o.to.equals(user) || !o.code.equals(r.param("otp")))
                return fail(1504, "The code is wrong or has expired");
            st.otps.remove(o.token);
        }
        return ok("session_key", st.newSession(a).key, "email", a.email == null ? "" : a.email);
    }

    /** session_key; ends the session. */
    Object sessionDestroy(Req r) {
        State.Session s = st.session(r.param("session_key", r.sessionKey()));
        if (s == null) return expired();
        st.sessions.remove(s.key);
        return ok();
    }

    // ---- home screen

    /**
     * GET .../v2/usersections/session_key/{key}: publishers and tags, most first, counted from
     * the titles the user viewed (tracked), favoured and has on the shelf, the publishers and tags
     * viewed, and the interests chosen in the profile.
     */
    Object userSections(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        Map<String, Integer> score = new LinkedHashMap<>();
        List<Catalog.Title> titles = new ArrayList<>();
        for (State.Track t : st.tracks) {
            if (t.userId != s.userId) continue;
            JsonObject d = Json.GSON.fromJson(t.data, JsonObject.class);
            if (d.has("title_id")) titles.add(cat.title(Json.str(d, "title_id", "")));
            if (d.has("publisher_id")) score.merge("publisher/" + Json.str(d, "publisher_id", ""), 1, Integer::sum);
            if (d.has("tag_key")) score.merge("tag/" + Json.str(d, "tag_key", ""), 1, Integer::sum);
        }
        for (String id : st.favourites(s.userId)) titles.add(cat.title(id));
        for (State.ShelfIssue i : st.shelf(s.userId).issues.values()) titles.add(cat.title(i.titleId));
        for (Catalog.Title t : titles) {
            if (t == null) continue;
            score.merge("publisher/" + t.publisher, 1, Integer::sum);
            for (String k : t.tags) score.merge("tag/" + k, 1, Integer::sum);
        }
        for (String id : ids(st.accounts.get(s.userId).profile.get("interests")))
            for (Catalog.Tag g : cat.data.tags) if (String.valueOf(g.id).equals(id)) score.merge("tag/" + g.key, 1, Integer::sum);
        List<JsonObject> out = new ArrayList<>();
        score.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> {
            String[] k = e.getKey().split("/", 2);
            Catalog.Publisher p = k[0].equals("publisher") ? cat.publisher(k[1]) : null;
            Catalog.Tag g = k[0].equals("tag") ? cat.tag(k[1]) : null;
            if (p != null) out.add(obj("type", "publisher", "id", String.valueOf(p.id), "name", p.name));
            if (g != null) out.add(obj("type", "tag", "id", g.key, "name", g.name));
        });
        return ok("data", Json.arr(out.subList(0, Math.min(out.size(), cat.pageSize("list")))));
    }

    /**
     * GET .../v2/tag/gettitlesbytag/tag_key/{key}[/tag_type/{t}][/publisher_id/{id}]/type/{type}
     * [/language/{lang}][/price/{free|paid|all}][/order_by/{sort}] then /page/{n} or /record/{count}; a tag_type "language" or "character" reads the key as one (tagFilter).
     */
    Object titlesByTag(Req r) {
        Map<String, String> f = new HashMap<>();
        if (r.param("tag_key") != null) f.put(tagFilter(r.param("tag_type")), r.param("tag_key"));
        for (String[] p : new String[][] {{"type", "type"}, {"language", "lang"}, {"publisher_id", "publisher"}, {"order_by", "sort"}, {"price", "price"}})
            if (r.param(p[0]) != null && !r.param(p[0]).equals("null")) f.put(p[1], r.param(p[0]));
        return listPage(pubs(cat.titles(f)), r, cat.pageSize("list"));
    }

    /** The titles filter a tag_type names: a language, a (comic) character, else a content tag. */
    static String tagFilter(String tagType) {
        return "language".equalsIgnoreCase(tagType) ? "lang" : "character".equalsIgnoreCase(tagType) ? "character" : "tag";
    }

    /** GET .../v2/content/titlesbylocation/location/{city name or id}/page/{n}. */
    Object titlesByLocation(Req r) {
        return listPage(pubs(cat.titles(Map.of("city", r.param("location", "")))), r, cat.pageSize("list"));
    }

    /** GET .../v2/content/titledetail/title_id/{id}/object/full: the title's latest issue as a pub-detail object. */
    Object titleDetail(Req r) {
        Catalog.Title t = cat.title(r.param("title_id", ""));
        if (t == null) return fail(1102, "No such title");
        return ok("data", cat.pubDetail(cat.latest(t)));
    }

    /** GET .../v2/user/favourite/check/title_id/{id} (session in the header): whether the title is a favourite; never, with no session. */
    Object favouriteCheck(Req r) {
        State.Session s = session(r);
        return ok("data", obj("result", s != null && st.favourites(s.userId).contains(r.param("title_id", ""))));
    }

    /** GET .../v1/content/getgeolocations: every city with its number of titles. */
    Object geoLocations(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Catalog.Location l : cat.data.locations) out.add(cat.cityItem(l));
        return ok("data", Json.arr(out));
    }

    /** GET .../v2/user/shelf/recentissues/record/{n} (session in the header): the shelf's issues, last read or added first. */
    Object recentIssues(Req r) throws Exception {
        State.Session s = session(r);
        if (s == null) return expired();
        State.Shelf shelf = st.shelf(s.userId);
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), out = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a", Locale.ENGLISH);
        Map<State.ShelfIssue, Long> when = new HashMap<>();
        for (State.ShelfIssue x : shelf.issues.values()) when.put(x, x.lastRead > 0 ? x.lastRead : in.parse(x.added).getTime());
        List<State.ShelfIssue> list = new ArrayList<>(shelf.issues.values());
        list.sort(Comparator.comparing((State.ShelfIssue x) -> when.get(x)).reversed());
        List<JsonObject> data = new ArrayList<>();
        for (State.ShelfIssue x : list.subList(0, Math.max(0, Math.min(list.size(), r.intParam("record", list.size()))))) {
            Catalog.Issue i = cat.issue(String.valueOf(x.volumeId));
            State.Subscription sub = "subscription".equals(x.via) ? shelf.titles.get(x.titleId) : null;
            data.add(obj("issueid", String.valueOf(i.id), "issuename", i.name, "titleid", x.titleId, "titlename", i.title.name,
                    "subscriptionid", sub == null ? 1 : Math.max(1, PLANS.indexOf(sub.plan)), "subscription_title", sub == null ? "issue" : sub.plan,
                    "type", i.title.type, "source", x.via, "time", out.format(new Date(when.get(x))), "read", x.read, "file_type", i.title.content_type));
        }
        return ok("data", Json.arr(data));
    }

    /** GET .../v2/user/profile/get/ (session in the header). */
    Object profile(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        State.Account a = st.accounts.get(s.userId);
        JsonObject o = obj("id", String.valueOf(a.id), "email", Objects.toString(a.email, ""), "mobile_number", Objects.toString(a.mobile, ""),
                "image", a.profile.getOrDefault("image", cat.image("user", a.id)));
        for (String k : List.of("username", "first_name", "last_name", "gender", "dob", "country_name", "about"))
            o.addProperty(k, Objects.toString(a.profile.get(k), ""));
        List<JsonObject> interests = new ArrayList<>(), languages = new ArrayList<>();
        for (String id : ids(a.profile.get("interests")))
            for (Catalog.Tag g : cat.data.tags) if (String.valueOf(g.id).equals(id)) interests.add(obj("id", id, "name", g.name));
        for (String id : ids(a.profile.get("languages")))
            if (cat.language(id) != null) languages.add(obj("id", id, "name", cat.language(id).name));
        o.add("interests", Json.arr(interests));
        o.add("languages", Json.arr(languages));
        return ok("data", o);
    }

    /** GET .../v1/cart/get/session_key/{key}?src=...: the open cart, priced from the catalogue's plans less a discount offer. */
    Object cart(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        State.Cart c = st.cart(s.userId);
        JsonObject items = new JsonObject();
        double gross = 0, net = 0;
        for (Map.Entry<String, State.CartItem> e : c.items.entrySet()) {
            State.CartItem it = e.getValue();
            Catalog.Title t = cat.title(it.titleId);
            Catalog.Issue i = cat.issue(String.valueOf(it.volumeId));
            int sid = PLANS.indexOf("issue");
            try {
                sid = Math.max(1, Math.min(PLANS.size() - 1, Integer.parseInt(it.subscriptionId)));
            } catch (NumberFormatException ignored) {
            }
            String plan = PLANS.get(sid);
            JsonObject deal = null;
            for (Catalog.Offer o : cat.offers(t)) if ("discount".equals(o.kind) && o.plans.has(plan)) deal = o.plans.getAsJsonObject(plan);
            int pct = deal == null ? 0 : deal.get("value").getAsInt();
            double amount = Double.parseDouble(Json.str(t.plans, plan, t.price)), netAmount = amount * (100 - pct) / 100;
            gross += amount;
            net += netAmount;
            items.add(e.getKey(), obj("title", t.name, "volumeid", String.valueOf(it.volumeId), "titleid", it.titleId, "subscriptionid", String.valueOf(sid),
                    "type", plan.equals("issue") ? "issue" : "subscription", "amount", money(amount), "discount", money(amount - netAmount),
                    "netamount", money(netAmount), "time", it.time, "discountpercent", String.valueOf(pct), "discountscheme", deal == null ? "" : "discount",
                    "discountschemedisplayname", Json.str(deal, "msg", ""),
                    "productname", t.name + " - " + (plan.equals("issue") && i != null ? i.name : plan.substring(plan.indexOf('_') + 1) + " months")));
        }
        return ok("cart_key", c.key, "data", obj("items", items, "totalamount", money(gross), "totalnetamount", money(net)));
    }

    /** POST .../v1/user/activity/track/: activity_type, activity_data (a JSON object); logged out is tracked too (user 0). */
    Object track(Req r) {
        State.Session s = session(r);
        if (r.sessionKey() != null && s == null) return expired();
        JsonObject d = null;
        try {
            d = Json.GSON.fromJson(r.param("activity_data", ""), JsonObject.class);
        } catch (RuntimeException ignored) {
        }
        if (r.param("activity_type", "").isEmpty() || d == null) return fail(400, "activity_type and activity_data (a JSON object) are needed");
        State.Track t = new State.Track();
        t.userId = s == null ? 0 : s.userId;
        t.type = r.param("activity_type");
        t.data = d.toString();
        t.time = State.now();
        st.tracks.add(t);
        return ok();
    }

    // ---- images

    /**
     * /images/cover/{size}/{issue}.png, /images/page/{issue}/{n}.png, /images/{kind}/{id}.png,
     * /read/imageapi/coverforissue/{issue}/{type}[/{size}], and any other image path (a placeholder
     * of its own colour).
     */
    Object image(Req r) {
        List<String> s = Req.segments(r.path);
        String key = String.join("/", s);
        byte[] png = images.get(key);
        if (png == null) {
            png = draw(s);
            images.put(key, png);
        }
        return png;
    }

    private byte[] draw(List<String> s) {
        String last = s.get(s.size() - 1).replaceFirst("\\.(png|jpe?g|webp)$", "");
        if (s.size() >= 4 && s.get(0).equals("images") && s.get(1).equals("cover")) return cover(cat.issue(last), size(s.get(2), 600));
        if (s.size() >= 4 && s.get(2).equals("coverforissue")) {
            Catalog.Issue i = cat.issue(s.get(3));
            if (i != null) return cover(i, s.size() > 5 ? size(s.get(5), 300) : 300);
        }
        if (s.size() == 4 && s.get(0).equals("images") && s.get(1).equals("page") && cat.issue(s.get(2)) != null)
            return Png.draw(600, 800, Png.seed(s.get(2) + "/" + last), Png.CIRCLE, 0.5 + (size(last, 1) % 5) / 10.0);
        String kind = s.size() > 1 ? s.get(s.size() - 2) : "";
        int shape = kind.startsWith("publisher") ? Png.SQUARE : kind.equals("tag") ? Png.DIAMOND : kind.equals("character") ? Png.CIRCLE
                : kind.equals("banner") ? Png.BAR : kind.equals("city") ? Png.TRIANGLE : Png.CIRCLE;
        int w = kind.equals("banner") || kind.endsWith("-bg") ? 720 : 300, h = kind.equals("banner") || kind.endsWith("-bg") ? 320 : 300;
        return Png.draw(w, h, Png.seed(String.join("/", s)), shape, 0.5);
    }

    /** A cover: the title's colour, a shape by its type, the shape's size by the issue's place. */
    private byte[] cover(Catalog.Issue i, int w) {
        if (i == null) return Png.draw(w, w * 4 / 3, 0, Png.SQUARE, 0);
        List<String> types = List.of("newspaper", "magazine", "book", "comic", "journal");
        int shape = new int[] {Png.BAR, Png.CIRCLE, Png.TRIANGLE, Png.DIAMOND, Png.SQUARE}[Math.max(0, types.indexOf(i.title.type))];
        return Png.draw(w, w * 4 / 3, i.title.id, shape, 0.4 + 0.6 * (i.title.issues.indexOf(i) + 1) / i.title.issues.size());
    }

    private static int size(String s, int def) {
        try {
            return Math.max(16, Math.min(1200, Integer.parseInt(s)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** webpcache.imagecdn.example/index.php?in={url}: the image at the inner URL (as PNG; the app's decoder takes it). */
    Object webpCache(Req r) throws Exception {
        String in = r.param("in");
        if (in == null) return fail(400, "in: missing");
        java.net.URI u = new java.net.URI(in);
        return image(new Req("GET", u.getHost(), u.getRawPath(), u.getRawQuery(), r.headers, new byte[0]));
    }
}
