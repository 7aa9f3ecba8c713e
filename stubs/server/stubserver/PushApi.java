// Part of the stand-in backend server (see StubServer.java): push registration (FcmHelper), the
// push detail GETs (GCMNotificationBuilder), deep links (DeepLinkPresenter), feedback
// (FeedbackActivity), and the server-status setting: status("deprecated") makes every api.* call
// answer error 1200 (API deprecated), status("down") error 1000 (server down), as ApiClient reads them.
// What the app registered and sent is also kept in a JVM-wide map (seen(key)) that tests read.
package stubserver;

import static stubserver.Api.expired;
import static stubserver.Api.fail;
import static stubserver.Api.ok;
import static stubserver.Json.obj;

import com.google.gson.JsonObject;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PushApi {
    private static final String STATUS = "stubs.status", SEEN = "stubserver.push";
    private final Catalog cat;
    private final State st;

    PushApi(Catalog cat, State st) {
        this.cat = cat;
        this.st = st;
    }

    void routes(StubServer.Routes r) {
        r.add("POST", "/v1/gcm/registerdevice", this::registerDevice);             // FcmHelper
        r.add("POST", "/v1/gcm/associateuser", this::associate);
        r.add("POST", "/v1/gcm/disassociateuser", this::dissociate);
        r.add("POST", "/v2/deeplink/android", this::deepLink);
        r.add("POST", "/v1/feedback/sendfromdevice", this::feedback);
    }

    /** Sets how the server answers: "deprecated", "down", or null for normal service. */
    public static void status(String s) {
        if (s == null) System.clearProperty(STATUS);
        else System.setProperty(STATUS, s);
    }

    /** The reply every api.* call gets while a status is set (images still load), else null. */
    static Object statusReply(Req r) {
        String s = System.getProperty(STATUS);
        if (s == null || !r.host.startsWith("api.") || r.path.startsWith("/images")) return null;
        return "down".equals(s) ? fail(1000, "The service is down for maintenance") : fail(1200, "This version of the app is no longer supported; please update");
    }

    /** What the app last registered or sent: "device:{token}" gives the user id tied to it (0: none), "feedback:{email}" the message. */
    public static String seen(String key) {
        return seenMap().get(key);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, String> seenMap() {
        return (Map<String, String>) System.getProperties().computeIfAbsent(SEEN, k -> Collections.synchronizedMap(new HashMap<>()));
    }

    private void keep(State.Registration g) {
        seenMap().put("device:" + g.token, String.valueOf(g.userId));
    }

    /** POST .../v1/gcm/registerdevice[/session_key/{key}]: regId, device_info, type; the device is tied to the session's user (none without one). */
    Object registerDevice(Req r) {
        String token = r.param("regId", "");
        if (token.isEmpty()) return fail(400, "regId is needed");
        State.Session s = st.session(r.sessionKey());
        State.Registration g = st.registrations.computeIfAbsent(token, k -> new State.Registration());
        g.token = token;
        g.device = r.param("device_info", "");
        g.time = State.now();
        g.userId = s == null ? 0 : s.userId;
        keep(g);
        return ok();
    }

    /** POST .../v1/gcm/associateuser/session_key/{key}: regId; ties a registered device to the session's user. */
    Object associate(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return expired();
        State.Registration g = st.registrations.get(r.param("regId", ""));
        if (g == null) return fail(404, "This device is not registered");
        g.userId = s.userId;
        keep(g);
        return ok();
    }

    /** POST .../v1/gcm/disassociateuser/session_key/{key}: regId; unties the device (the session may be ending). */
    Object dissociate(Req r) {
        State.Registration g = st.registrations.get(r.param("regId", ""));
        if (g == null) return fail(404, "This device is not registered");
        State.Session s = st.session(r.sessionKey());
        if (s != null && g.userId != 0 && g.userId != s.userId) return fail(403, "This device belongs to another user");
        g.userId = 0;
        keep(g);
        return ok();
    }


    /**
     * web_url, a link of the web site: / (home), /goto/t/{title}, /goto/p/{publisher}, /goto/i/{title} (all issues),
     * /goto/v/{issue}, /goto/read/{issue}, /goto/c/{clip}, /goto/tag/{type}/{key}, /goto/{type}s, /goto/deals, /goto/shelf.
     */
    Object deepLink(Req r) throws Exception {
        String path = new URI(r.param("web_url", "")).getRawPath();
        List<String> s = Req.segments(path == null ? "" : path);
        if (s.isEmpty()) return ok("data", obj("screen_name", "home"));
        String id = s.size() > 2 ? s.get(2) : null, screen = null;
        if (s.get(0).equals("goto") && s.size() == 3) {
            switch (s.get(1)) {
                case "t": screen = cat.title(id) == null ? null : "publication"; break;
                case "p": screen = cat.publisher(id) == null ? null : "publisher"; break;
                case "i": screen = cat.title(id) == null ? null : "all_issues"; break;
                case "v": screen = cat.issue(id) == null ? null : "volume"; break;
                case "read": screen = cat.issue(id) == null ? null : "viewer_read"; break;
                case "c": screen = id.matches("\\d{1,9}") && st.clips.containsKey(Integer.valueOf(id)) ? "clip" : null; break;
                default:
            }
        } else if (s.get(0).equals("goto") && s.size() == 4 && s.get(1).equals("tag") && cat.tag(s.get(3)) != null) {
            return ok("data", obj("screen_name", "tag", "target_id", s.get(2), "tag_key", s.get(3)));
        } else if (s.get(0).equals("goto") && s.size() == 2) {
            String type = s.get(1).replaceFirst("s$", "");
            if (s.get(1).equals("deals") || s.get(1).equals("shelf")) screen = s.get(1).equals("deals") ? "deal" : "shelf";
            else if (cat.data.titles.stream().anyMatch(t -> t.type.equals(type))) return ok("data", obj("screen_name", "type", "target_id", type));
        }
        if (screen == null) return fail(404, "No screen for this link");
        JsonObject d = obj("screen_name", screen);
        if (id != null) d.addProperty("target_id", id);
        return ok("data", d);
    }

    /** POST .../v1/feedback/sendfromdevice: feedback_type, feedback_text ({message}), device_data, user_data ({email_address, rw_token?}). */
    Object feedback(Req r) {
        JsonObject text, user;
        try {
            text = Json.GSON.fromJson(r.param("feedback_text", ""), JsonObject.class);
            user = Json.GSON.fromJson(r.param("user_data", ""), JsonObject.class);
        } catch (RuntimeException e) {
            return fail(400, "feedback_text and user_data must be JSON objects");
        }
        String message = Json.str(text, "message", "").trim(), email = Json.str(user, "email_address", "");
        if (message.isEmpty()) return fail(400, "Please enter feedback");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(1503, "Please enter a valid email address");
        State.Session s = st.session(Json.str(user, "rw_token", null));
        State.Feedback f = new State.Feedback();
        f.type = r.param("feedback_type", "Other");
        f.message = message;
        f.email = email;
        f.device = r.param("device_data", "");
        f.userId = s == null ? 0 : s.userId;
        f.time = State.now();
        st.feedback.add(f);
        seenMap().put("feedback:" + email, message);
        return ok();
    }
}
