// Part of the stand-in backend server (see StubServer.java): the endpoints, one handler method per
// endpoint, listed in routes(). Replies follow the app's convention: HTTP 200 with
// {"status":true,...} or {"status":false,"error":{"code":N,"message":"..."}}.
// Error codes the app reads: 1001 session expired, 1102 no more pages, 1501/1503 bad email,
// 1502 account not confirmed, 1504 wrong password or code, 1506 already registered, 1507 wrong
// confirmation code.
package stubserver;

import static stubserver.Json.obj;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Api {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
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
        }
    }

    void routes(StubServer.Routes r) {
        // app start
        r.add("GET", "/apps-apk/temp/app_config_Ad.json", this::adConfig);          // cdn.example
        r.add("GET", "/v2/homesections", this::homeSections);                       // E1
        r.add("POST", "/v2/user/session/validate", this::sessionValidate);          // E2
        // accounts and sessions
        r.add("POST", "/v2/user/account/register", this::register);                // E35, E36
        r.add("POST", "/v2/user/account/generatesignupotp", this::signupOtp);       // E37
        r.add("POST", "/v2/user/account/confirm", this::confirm);                  // E38
        r.add("POST", "/v2/user/account/login", this::login);                      // E34
        r.add("POST", "/v2/user/session/destroy", this::sessionDestroy);           // E44
        // images
        r.add("GET", "/images", this::image);
        r.add("GET", "/read/imageapi/coverforissue", this::image);                 // www.reader / www.bookstore
        r.add("GET", "/index.php", this::webpCache);                               // webpcache.imagecdn.example
        r.add("GET", "/files", this::image);                                       // static.newsleaf.example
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

    /** Items of sections that live in the state (from: clips): featured clips, or a title's clips. */
    List<JsonObject> stateItems(Map<String, String> f) {
        List<JsonObject> out = new ArrayList<>();
        if (!"clips".equals(f.get("from"))) return out;
        for (State.Clip c : st.clips.values())
            if (!c.deleted && (f.containsKey("title") ? c.titleId.equals(f.get("title")) : c.featured)) out.add(clipItem(c));
        return out;
    }

    JsonObject clipItem(State.Clip c) {
        Catalog.Issue i = cat.issue(String.valueOf(c.volumeId));
        String img = cat.image("clip", c.id);
        return obj("id", String.valueOf(c.id), "x0", String.valueOf(c.x0), "y0", String.valueOf(c.y0), "x1", String.valueOf(c.x1),
                "y1", String.valueOf(c.y1), "page_id", c.volumeId + "-" + c.pageNum, "volume_id", String.valueOf(c.volumeId),
                "title_id", c.titleId, "title_type", i.title.type, "key", "clip-" + c.id, "deleted", c.deleted ? "1" : "0",
                "created", c.created, "is_featured", c.featured ? "1" : "0", "featured_on", c.featured ? c.created : "",
                "page_num", String.valueOf(c.pageNum), "title_name", i.title.name, "volume_name", i.name, "thumb_url", img,
                "original_url", img, "caption", c.caption, "cliptype", "image", "category_id", "0",
                "width", String.valueOf(Math.round((c.x1 - c.x0) * 600)), "height", String.valueOf(Math.round((c.y1 - c.y0) * 800)));
    }

    // ---- app start

    Object adConfig(Req r) {
        return ok("data", cat.data.ad_config);
    }

    /** E1: GET .../v2/homesections/[last_id/{id}/page/{n}][/session_key/{key}]; the session is optional here. */
    Object homeSections(Req r) {
        return sectionsPage(cat.sections("home", Map.of(), this::stateItems), r, cat.pageSize("home"));
    }

    /** E2: POST session_key. */
    Object sessionValidate(Req r) {
        State.Session s = st.session(r.param("session_key", r.sessionKey()));
        return s == null ? expired() : ok("data", obj("user_id", s.userId));
    }

    // ---- accounts and sessions

    /** E35 (email, password, re_password) sends a confirmation code; E36 (signup_type=mobile, mobile_number, otp, token) creates a confirmed account. */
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

    /** E37: mobile_number, country_code, src; sends a code, answers the token that goes with it. */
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

    /** E38: email, confirmation_code; confirms the account and starts a session. */
    Object confirm(Req r) {
        State.Account a = st.accountByEmail(r.param("email"));
        if (a == null) return fail(1501, "No account is registered with this email");
        if (a.confirmed) return fail(1507, "This account is already confirmed; please log in");
        if (a.confirmCode == null || !a.confirmCode.equals(r.param("confirmation_code"))) return fail(1507, "The confirmation code is not valid");
        a.confirmed = true;
        a.confirmCode = null;
        return ok("session_key", st.newSession(a).key, "email", a.email);
    }

    /** E34: email or mobile_number (by login_type), then password, or otp + token from a code sent earlier. */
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

    /** E44: session_key; ends the session. */
    Object sessionDestroy(Req r) {
        State.Session s = st.session(r.param("session_key", r.sessionKey()));
        if (s == null) return expired();
        st.sessions.remove(s.key);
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
