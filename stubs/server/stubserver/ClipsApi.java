// Part of the stand-in backend server (see StubServer.java): clips and clipbooks (area 17), kept per
// user in State.clips / State.clipbooks. The reader's clip tools (com.android.viewerlib.clips: clip
// categories, create, a volume's clips) and its page list (with each page's plugin links), the
// app's clip lists (recent, a title's, a user's, one clip) and clipbooks (list with a clip's place
// in each, create, rename, delete, add/remove a clip, a clipbook's clips). Featured clips (Home) are
// seeded from "featured_clips" in the data file.
// Error codes: 1001 session expired, 1102 no more clips, 1401 no such clip or clipbook (of this
// user), 1402 bad clip data, 1403 the issue is not the user's to read.
package stubserver;

import static stubserver.Api.expired;
import static stubserver.Api.fail;
import static stubserver.Api.ok;
import static stubserver.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class ClipsApi {
    private final Catalog cat;
    private final State st;

    ClipsApi(Catalog cat, State st) {
        this.cat = cat;
        this.st = st;
        for (Catalog.ClipSeed f : cat.data.featured_clips) {
            State.Clip c = new State.Clip();
            c.id = st.nextId();
            c.userId = st.accountByEmail(f.email).id;
            c.volumeId = f.volume;
            c.pageNum = f.page;
            c.titleId = String.valueOf(cat.issue(String.valueOf(f.volume)).title.id);
            c.x0 = f.x0;
            c.y0 = f.y0;
            c.x1 = f.x1;
            c.y1 = f.y1;
            c.caption = f.caption;
            c.categoryId = f.category_id;
            c.created = State.now();
            c.featured = true;
            st.clips.put(c.id, c);
        }
    }

    void routes(StubServer.Routes r) {
        r.add("GET", "/v1/clip/getcategories", this::categories);              // reader: CategoryLoader
        r.add("POST", "/v1/clip/create", this::create);                         // reader: CreateClipActivity
        r.add("GET", "/v1/clip/get", this::clips);                              // reader ClipsActivity
        r.add("GET", "/v1/clip/getdetail", this::detail);
        r.add("POST", "/v1/clip/delete", this::delete);                         // ClipListAdapter
        r.add("GET", "/v2/clipbook/getallbyuser", this::clipbooks);
        r.add("POST", "/v1/clipbook/addclip", this::addClip);
        r.add("POST", "/v1/clipbook/removeclip", this::removeClip);
        r.add("POST", "/v1/clipbook/create", this::createClipbook);
        r.add("POST", "/v1/clipbook/update", this::renameClipbook);
        r.add("POST", "/v1/clipbook/delete", this::deleteClipbook);             // ClipbookListAdapter
        r.add("GET", "/v1/clipbook/listclips", this::clipbookClips);
    }

    State.Session session(Req r) {
        return st.session(r.sessionKey());
    }

    /** Whether the user may read the issue: on the shelf, a subscribed title, or a free title. */
    boolean canRead(int userId, Catalog.Issue i) {
        State.Shelf shelf = st.shelf(userId);
        return "free".equals(i.title.subscription_type) || shelf.issues.containsKey(i.id) || shelf.titles.containsKey(String.valueOf(i.title.id));
    }


    /** GET .../v1/clip/getcategories: [{id, name}]. */
    Object categories(Req r) {
        return ok("data", cat.data.clip_categories);
    }

    /** POST .../v1/clip/create: session_key, page_key ({volume}-{page}), x0, y0, x1, y1 (fractions of the page), caption?, category_id?. */
    Object create(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        String[] key = r.param("page_key", "").split("-");
        Catalog.Issue i = key.length == 2 ? cat.issue(key[0]) : null;
        State.Clip c = new State.Clip();
        try {
            c.pageNum = Integer.parseInt(key[1]);
            c.x0 = Double.parseDouble(r.param("x0"));
            c.y0 = Double.parseDouble(r.param("y0"));
            c.x1 = Double.parseDouble(r.param("x1"));
            c.y1 = Double.parseDouble(r.param("y1"));
            c.categoryId = r.intParam("category_id", 0);
        } catch (RuntimeException e) {
            return fail(1402, "page_key, x0, y0, x1 and y1 are needed");
        }
        if (i == null || c.pageNum < 1 || c.pageNum > i.pages) return fail(1402, "No such page");
        if (c.x0 < 0 || c.y0 < 0 || c.x1 > 1 || c.y1 > 1 || c.x0 >= c.x1 || c.y0 >= c.y1) return fail(1402, "The clip is outside the page");
        boolean known = c.categoryId == 0;
        for (JsonElement e : cat.data.clip_categories) known |= e.getAsJsonObject().get("id").getAsInt() == c.categoryId;
        if (!known) return fail(1402, "No such category");
        if (!canRead(s.userId, i)) return fail(1403, "This issue is not on your shelf");
        c.id = st.nextId();
        c.userId = s.userId;
        c.volumeId = i.id;
        c.titleId = String.valueOf(i.title.id);
        c.caption = r.param("caption", "");
        c.created = State.now();
        st.clips.put(c.id, c);
        return ok("data", obj("clipid", String.valueOf(c.id), "key", "clip-" + c.id));
    }

    /**
     * GET .../v1/clip/get[/vol_id/{id}][/user_id/{id}][/title_id/{id}][/clip_id/{cursor}][/type/{type}][/record/{n}]:
     * clips newest first, those older than the cursor clip; 1102 when none is left.
     */
    Object clips(Req r) {
        List<JsonObject> out = new ArrayList<>();
        List<State.Clip> all = new ArrayList<>(st.clips.values());
        int cursor = r.intParam("clip_id", Integer.MAX_VALUE), max = r.intParam("record", cat.pageSize("clips"));
        for (int k = all.size() - 1; k >= 0 && out.size() < max; k--) {
            State.Clip c = all.get(k);
            if (c.deleted || c.id >= cursor || !match(r, "vol_id", String.valueOf(c.volumeId)) || !match(r, "user_id", String.valueOf(c.userId))
                    || !match(r, "title_id", c.titleId) || !match(r, "type", cat.issue(String.valueOf(c.volumeId)).title.type)) continue;
            out.add(Api.clipItem(cat, c));
        }
        return out.isEmpty() ? fail(1102, "No more clips") : ok("data", obj("clips", Json.arr(out)));
    }

    private static boolean match(Req r, String key, String value) {
        return r.param(key) == null || r.param(key).equalsIgnoreCase(value);
    }

    /** GET .../v1/clip/getdetail/clip_id/{id}: the clip. */
    Object detail(Req r) {
        State.Clip c = st.clips.get(r.intParam("clip_id", 0));
        return c == null || c.deleted ? fail(1401, "No such clip") : ok("data", Api.clipItem(cat, c));
    }

    /** The session user's clip named by the clip_id param, or null. */
    State.Clip ownClip(State.Session s, Req r) {
        State.Clip c = st.clips.get(r.intParam("clip_id", 0));
        return c == null || c.deleted || c.userId != s.userId ? null : c;
    }

    /** The session user's clipbook named by the clipbook_id param, or null. */
    State.Clipbook ownClipbook(State.Session s, Req r) {
        State.Clipbook b = st.clipbooks.get(r.intParam("clipbook_id", 0));
        return b == null || b.userId != s.userId ? null : b;
    }

    /** POST .../v1/clip/delete: session_key, clip_id (the user's own); it leaves every clipbook too. */
    Object delete(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        State.Clip c = ownClip(s, r);
        if (c == null) return fail(1401, "No such clip");
        c.deleted = true;
        for (State.Clipbook b : st.clipbooks.values()) b.clipIds.remove(c.id);
        return ok();
    }

    /** GET .../v2/clipbook/getallbyuser[/clip_id/{id}] (session in the header): the user's clipbooks, each saying whether the clip is in it. */
    Object clipbooks(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        int clipId = r.intParam("clip_id", 0);
        List<JsonObject> out = new ArrayList<>();
        for (State.Clipbook b : st.clipbooks.values()) {
            if (b.userId != s.userId) continue;
            State.Clip last = null;
            for (int id : b.clipIds) last = st.clips.get(id);
            out.add(obj("clipbook_id", String.valueOf(b.id), "name", b.name, "slug", b.name.toLowerCase().replaceAll("[^a-z0-9]+", "-"),
                    "description", b.description, "category_id", "0", "already_added", b.clipIds.contains(clipId),
                    "total_clips", String.valueOf(b.clipIds.size()), "category_name", "", "latest_clip_thumburl", last == null ? "" : cat.image("clip", last.id)));
        }
        return ok("data", Json.arr(out));
    }

    /** POST .../v1/clipbook/addclip: session_key, clip_id (any live clip), clipbook_id (the user's). */
    Object addClip(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        State.Clipbook b = ownClipbook(s, r);
        State.Clip c = st.clips.get(r.intParam("clip_id", 0));
        if (b == null || c == null || c.deleted) return fail(1401, "No such clip or clipbook");
        b.clipIds.add(c.id);
        return ok();
    }

    /** POST .../v1/clipbook/removeclip: session_key, clip_id, clipbook_id (the user's, holding the clip). */
    Object removeClip(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        State.Clipbook b = ownClipbook(s, r);
        if (b == null || !b.clipIds.remove(r.intParam("clip_id", 0))) return fail(1401, "The clip is not in this clipbook");
        return ok();
    }

    /** POST .../v1/clipbook/create: session_key, name (not blank, not the name of another of the user's clipbooks). */
    Object createClipbook(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        String name = r.param("name", "").trim();
        JsonObject bad = checkName(s, name, 0);
        if (bad != null) return bad;
        State.Clipbook b = new State.Clipbook();
        b.id = st.nextId();
        b.userId = s.userId;
        b.name = name;
        b.description = "";
        b.created = State.now();
        st.clipbooks.put(b.id, b);
        return ok("data", obj("clipbook_id", String.valueOf(b.id)));
    }

    private JsonObject checkName(State.Session s, String name, int self) {
        if (name.isEmpty()) return fail(1402, "Please enter clipbook name");
        for (State.Clipbook b : st.clipbooks.values())
            if (b.userId == s.userId && b.id != self && b.name.equalsIgnoreCase(name)) return fail(1402, "You have a clipbook of this name");
        return null;
    }

    /** POST .../v1/clipbook/update: session_key, clipbook_id (the user's), name. */
    Object renameClipbook(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        State.Clipbook b = ownClipbook(s, r);
        if (b == null) return fail(1401, "No such clipbook");
        String name = r.param("name", "").trim();
        JsonObject bad = checkName(s, name, b.id);
        if (bad != null) return bad;
        b.name = name;
        return ok();
    }

    /** POST .../v1/clipbook/delete: session_key, clipbook_id (the user's); its clips stay. */
    Object deleteClipbook(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        State.Clipbook b = ownClipbook(s, r);
        if (b == null) return fail(1401, "No such clipbook");
        st.clipbooks.remove(b.id);
        return ok();
    }

    /** GET .../v1/clipbook/listclips/clipbook_id/{id}/page/{n} (session in the header): the user's clipbook's clips, page n; 1102 past the end. */
    Object clipbookClips(Req r) {
        State.Session s = session(r);
        if (s == null) return expired();
        State.Clipbook b = ownClipbook(s, r);
        if (b == null) return fail(1401, "No such clipbook");
        List<JsonObject> all = new ArrayList<>();
        for (int id : b.clipIds) all.add(Api.clipItem(cat, st.clips.get(id)));
        return Api.listPage(all, r, cat.pageSize("clips"));
    }
}
