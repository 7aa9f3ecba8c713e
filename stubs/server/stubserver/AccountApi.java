// Part of the stand-in backend server (see StubServer.java): the account endpoints beyond
// register / confirm / login / destroy (Api.java): codes sent again, login OTPs, social sign-in,
// password reset, mobile linking, profile lookups and updates, and web login by QR code.
// Codes "sent" go to the server's outbox and log (State.send), never fixed.
package stubserver;

import static stubserver.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class AccountApi {
    private static final Pattern NAME = Pattern.compile("^[a-zA-Z]+(([',. -][a-zA-Z ])?[a-zA-Z]*)*$");
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9._]{3,30}");
    private static final long OTP_TTL = 10 * 60 * 1000, QR_TTL = 5 * 60 * 1000;
    private final Catalog cat;
    private final State st;

    AccountApi(Catalog cat, State st) {
        this.cat = cat;
        this.st = st;
    }

    void routes(StubServer.Routes r) {
        r.add("POST", "/v2/user/account/generatemobileotp", this::linkOtp);
        r.add("POST", "/v2/user/account/verifyuserotp", this::linkVerify);
        r.add("POST", "/v2/user/account/getverificationcode", this::resendCode);
        r.add("POST", "/v2/user/account/generateotp", this::loginOtp);
        r.add("POST", "/v2/user/session/start", this::sessionStart);
        r.add("POST", "/v2/user/account/requestnewpassword", this::requestPassword);
        r.add("POST", "/v2/user/account/resetpassword", this::resetPassword);
        r.add("GET", "/v1/user/profile/getlookup", this::lookup);
        r.add("POST", "/v1/user/profile/updateinterest", this::updateInterest);
        r.add("POST", "/v1/user/profile/setusername", this::setUsername);
        r.add("POST", "/v1/user/profile/updateuserimage", this::updateImage);
        r.add("POST", "/v1/user/profile/updateuserdata", this::updateData);
        r.add("GET", "/images/user", this::userImage);                                  // an uploaded picture
        r.add("GET", "/v2/user/account/getqrcode", this::qrCode);                       // the website's QR code
        r.add("GET", "/v2/user/account/qrcodestatus", this::qrStatus);                  // the website polls it
        r.add("POST", "/v2/user/account/setqrcodedetails", this::qrLogin);
    }

    State.Account account(Req r) {
        State.Session s = st.session(r.sessionKey());
        return s == null ? null : st.accounts.get(s.userId);
    }

    /** A new one-time code for to (an email or a mobile number), sent there; its token in the reply. */
    State.Otp otp(String to, String purpose) {
        State.Otp o = new State.Otp();
        o.token = State.randomKey();
        o.to = to;
        o.code = State.randomCode();
        o.purpose = purpose;
        o.expires = System.currentTimeMillis() + OTP_TTL;
        st.otps.put(o.token, o);
        st.send(to, o.code, purpose);
        return o;
    }

    /** The live code sent to to for purpose under token, if code matches; it is used up. */
    boolean useOtp(String token, String to, String purpose, String code) {
        State.Otp o = st.otps.get(token == null ? "" : token);
        if (o == null || o.expires < System.currentTimeMillis() || !o.to.equals(to) || !o.purpose.equals(purpose) || !o.code.equals(code))
            return false;
        st.otps.remove(o.token);
        return true;
    }

    // ---- mobile number linking

    /** mobile_number, country_code (session in the header); sends a code to the number. */
    Object linkOtp(Req r) {
        State.Account a = account(r);
        if (a == null) return Api.expired();
        String mobile = r.param("mobile_number", "");
        if (!mobile.matches("\\d{10}")) return Api.fail(1501, "Please enter a valid mobile number");
        State.Account other = st.accountByMobile(mobile);
        if (other != null && other != a) return Api.fail(1506, "This mobile number is linked with another account");
        return Api.ok("token", otp(mobile, "link").token);
    }

    /** mobile_number, country_code, otp, token; links the number to the account. */
    Object linkVerify(Req r) {
        State.Account a = account(r);
        if (a == null) return Api.expired();
        String mobile = r.param("mobile_number", "");
        if (!useOtp(r.param("token"), mobile, "link", r.param("otp"))) return Api.fail(1504, "The OTP is wrong or has expired");
        a.mobile = mobile;
        a.countryCode = r.param("country_code");
        return Api.ok();
    }

    // ---- codes and OTPs for login

    /** email; sends a new confirmation code to an account not yet confirmed. */
    Object resendCode(Req r) {
        State.Account a = st.accountByEmail(r.param("email"));
        if (a == null) return Api.fail(1501, "No account is registered with this email");
        if (a.confirmed) return Api.fail(1507, "This account is already confirmed; please log in");
        a.confirmCode = State.randomCode();
        st.send(a.email, a.confirmCode, "confirmation");
        return Api.ok("message", "A confirmation code was sent to " + a.email);
    }

    /** email or mobile_number (by login_type); sends a login code to a confirmed account. */
    Object loginOtp(Req r) {
        boolean byEmail = r.param("login_type", "email").equalsIgnoreCase("email");
        String user = byEmail ? r.param("email", "") : r.param("mobile_number", "");
        State.Account a = byEmail ? st.accountByEmail(user) : st.accountByMobile(user);
        if (a == null) return Api.fail(1501, "No account is registered with " + user);
        if (!a.confirmed) return Api.fail(1502, "Please confirm your account with the code sent to " + user);
        return Api.ok("token", otp(user, "login").token, "duration_in_sec", OTP_TTL / 1000);
    }

    /**
     * provider (google: access_token is the ID token, a JWT whose payload names the account;
     * facebook: the stand-in's access token, "standin.{user id}.{random}", names the Facebook user), access_token; the account it names,
     * made on first sign-in, gets a session.
     */
    Object sessionStart(Req r) {
        String provider = r.param("provider", ""), token = r.param("access_token", "");
        if (token.isEmpty()) return Api.fail(1504, "No access token");
        String subject, email = null;
        if (provider.equalsIgnoreCase("google")) {
            JsonObject claims;
            try {
                claims = Json.GSON.fromJson(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8), JsonObject.class);
            } catch (RuntimeException e) {
                return Api.fail(1504, "The Google ID token is not valid");
            }
            if (!"https://accounts.google.com".equals(Json.str(claims, "iss", "")) || Long.parseLong(Json.str(claims, "exp", "0")) * 1000 < System.currentTimeMillis()
                    || !Api.EMAIL.matcher(Json.str(claims, "email", "")).matches())
                return Api.fail(1504, "The Google ID token is not valid or has expired");
            subject = "google:" + Json.str(claims, "sub", "");
            email = Json.str(claims, "email", "");
        } else if (provider.equalsIgnoreCase("facebook")) {
            String[] part = token.split("\\.");
            if (part.length != 3 || !part[0].equals("standin")) return Api.fail(1504, "The Facebook access token is not valid");
            subject = "facebook:" + part[1];
        } else {
            return Api.fail(1504, "Unknown provider " + provider);
        }
        Integer id = st.socialLogins.get(subject);
        State.Account a = id != null ? st.accounts.get(id) : email != null ? st.accountByEmail(email) : null;
        if (a == null) a = st.newAccount(email, null, null);
        a.confirmed = true;
        st.socialLogins.put(subject, a.id);
        return Api.ok("session_key", st.newSession(a).key, "email", a.email == null ? "" : a.email);
    }

    // ---- password reset

    /** email; sends a reset code. */
    Object requestPassword(Req r) {
        State.Account a = st.accountByEmail(r.param("email"));
        if (a == null) return Api.fail(1501, "No account is registered with this email");
        a.resetCode = State.randomCode();
        st.send(a.email, a.resetCode, "password reset");
        return Api.ok();
    }

    /** email, confirmation_code, password; sets the new password. */
    Object resetPassword(Req r) {
        State.Account a = st.accountByEmail(r.param("email"));
        if (a == null) return Api.fail(1501, "No account is registered with this email");
        if (a.resetCode == null || !a.resetCode.equals(r.param("confirmation_code"))) return Api.fail(1507, "The code is not valid");
        if (r.param("password", "").length() < 6) return Api.fail(1505, "The password must have at least 6 characters");
        a.password = r.param("password");
        a.resetCode = null;
        a.confirmed = true;
        return Api.ok();
    }

    // ---- profile

    /** GET .../getlookup/session_key/{key}/lookup_type/{interest,language,country}: the lists asked for. */
    Object lookup(Req r) {
        if (account(r) == null) return Api.expired();
        List<String> types = List.of(r.param("lookup_type", "").split(","));
        JsonObject data = new JsonObject();
        if (types.contains("country")) {
            List<JsonObject> countries = new ArrayList<>();
            for (String iso : Locale.getISOCountries()) countries.add(obj("iso", iso, "name", new Locale("", iso).getDisplayCountry(Locale.ENGLISH)));
            countries.sort((x, y) -> Json.str(x, "name", "").compareTo(Json.str(y, "name", "")));
            data.add("countries", Json.arr(countries));
        }
        if (types.contains("interest")) {
            List<JsonObject> interests = new ArrayList<>();
            for (Catalog.Tag g : cat.data.tags) interests.add(obj("id", String.valueOf(g.id), "name", g.name));
            data.add("interests", Json.arr(interests));
        }
        if (types.contains("language")) {
            List<JsonObject> languages = new ArrayList<>();
            for (Catalog.Language l : cat.data.languages) languages.add(obj("id", String.valueOf(l.id), "name", l.name));
            data.add("languages", Json.arr(languages));
        }
        return Api.ok("data", data);
    }

    /** interest_type (cat: interests, tag ids; lang: languages, language ids), interests (a JSON array of ids). */
    Object updateInterest(Req r) {
        State.Account a = account(r);
        if (a == null) return Api.expired();
        String type = r.param("interest_type", "");
        if (!type.equals("cat") && !type.equals("lang")) return Api.fail(400, "interest_type must be cat or lang");
        JsonArray ids;
        try {
            ids = Json.GSON.fromJson(r.param("interests", ""), JsonArray.class);
        } catch (RuntimeException e) {
            ids = null;
        }
        if (ids == null) return Api.fail(400, "interests must be a JSON array of ids");
        for (JsonElement e : ids) {
            String id = e.getAsString();
            boolean known = false;
            if (type.equals("cat")) for (Catalog.Tag g : cat.data.tags) known |= String.valueOf(g.id).equals(id);
            else known = cat.language(id) != null && String.valueOf(cat.language(id).id).equals(id);
            if (!known) return Api.fail(400, "Unknown id " + id);
        }
        a.profile.put(type.equals("cat") ? "interests" : "languages", ids.toString());
        return Api.ok();
    }

    /** username; unique, 3 to 30 letters, digits, dots or underscores. */
    Object setUsername(Req r) {
        State.Account a = account(r);
        if (a == null) return Api.expired();
        String name = r.param("username", "");
        if (!USERNAME.matcher(name).matches()) return Api.fail(400, "A username has 3 to 30 letters, digits, dots or underscores");
        for (State.Account x : st.accounts.values())
            if (x != a && name.equalsIgnoreCase(x.profile.get("username"))) return Api.fail(1506, "This username is taken");
        a.profile.put("username", name);
        return Api.ok();
    }

    /** user_image (Base64 of a PNG or JPEG, line breaks allowed); the profile's image becomes it. */
    Object updateImage(Req r) {
        State.Account a = account(r);
        if (a == null) return Api.expired();
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(r.param("user_image", ""));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        boolean png = img.length > 8 && (img[0] & 0xff) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
        boolean jpeg = img.length > 3 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
        if (!png && !jpeg) return Api.fail(400, "user_image must be a PNG or JPEG image");
        String file = a.id + "-" + st.nextId() + ".png";
        st.pictures.put(file, img);
        a.profile.put("image", cat.image("user", file.replace(".png", "")));
        return Api.ok();
    }

    /** GET /images/user/{id}-{n}.png: the picture the user uploaded; any other, a placeholder as Api draws it. */
    Object userImage(Req r) {
        List<String> s = Req.segments(r.path);
        byte[] img = st.pictures.get(s.get(s.size() - 1));
        return img != null ? img : Png.draw(300, 300, Png.seed(String.join("/", s)), Png.CIRCLE, 0.5);
    }

    /** one field: first_name, last_name, gender, dob (yyyy-MM-dd, not in the future), about or country_iso. */
    Object updateData(Req r) {
        State.Account a = account(r);
        if (a == null) return Api.expired();
        for (String k : List.of("first_name", "last_name", "gender", "dob", "about", "country_iso")) {
            String v = r.param(k);
            if (v == null) continue;
            if (k.endsWith("_name") && !NAME.matcher(v).matches()) return Api.fail(400, "Only letters are allowed in a name");
            if (k.equals("gender") && !List.of("male", "female", "other").contains(v)) return Api.fail(400, "gender must be male, female or other");
            if (k.equals("dob")) {
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                    f.setLenient(false);
                    if (f.parse(v).after(new Date())) return Api.fail(400, "The date of birth is in the future");
                } catch (ParseException e) {
                    return Api.fail(400, "dob must be yyyy-MM-dd");
                }
            }
            if (k.equals("country_iso")) {
                if (!List.of(Locale.getISOCountries()).contains(v)) return Api.fail(400, "Unknown country " + v);
                a.profile.put("country_name", new Locale("", v).getDisplayCountry(Locale.ENGLISH));
            }
            a.profile.put(k, v);
            return Api.ok();
        }
        return Api.fail(400, "No profile field given");
    }

    // ---- web login by QR code

    /** The website's login page asks for a code to show as a QR code. */
    Object qrCode(Req r) {
        State.QrCode q = new State.QrCode();
        q.code = State.randomKey();
        q.expires = System.currentTimeMillis() + QR_TTL;
        st.qrCodes.put(q.code, q);
        return Api.ok("data", obj("code_key", q.code, "expires_in_sec", QR_TTL / 1000));
    }

    /** GET .../qrcodestatus/code_key/{code}: the website polls it; once scanned, its session. */
    Object qrStatus(Req r) {
        State.QrCode q = st.qrCodes.get(r.param("code_key", ""));
        if (q == null) return Api.fail(1504, "Unknown code");
        State.Account a = q.userId == 0 ? null : st.accounts.get(q.userId);
        return Api.ok("data", obj("logged_in", a != null, "session_key", q.webSession, "email", a == null ? null : a.email));
    }

    /** session_key, code_key (the scanned text), app_version, app_package: logs the website in as the app's user. */
    Object qrLogin(Req r) {
        State.Account a = account(r);
        if (a == null) return Api.expired();
        State.QrCode q = st.qrCodes.get(r.param("code_key", ""));
        if (q == null || q.userId != 0 || q.expires < System.currentTimeMillis()) return Api.fail(1504, "The QR code is not valid or has expired");
        q.userId = a.id;
        q.webSession = st.newSession(a).key;
        return Api.ok();
    }
}
