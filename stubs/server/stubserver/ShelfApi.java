// Part of the stand-in backend server (see StubServer.java): the shelf and the reader (area 15).
// A user's shelf is State.Shelf: titles subscribed (Subscription), issues owned (ShelfIssue, bought
// or from a subscription), and the titles archived. The reader's page list and page files are
// served only in full to an owner (an issue on the shelf, an active subscription, a free title);
// anyone else gets the preview pages (PREVIEW_PAGES). Seeded from "shelf_seed" in the data file.
package stubserver;

import static stubserver.Api.fail;
import static stubserver.Api.ok;
import static stubserver.Json.obj;

import com.google.gson.JsonObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ShelfApi {
    /** Pages of an issue that anyone may read (the reader's preview). */
    static final int PREVIEW_PAGES = 2;
    private final Catalog cat;
    private final State st;

    ShelfApi(Catalog cat, State st) {
        this.cat = cat;
        this.st = st;
        for (Catalog.ShelfSeed seed : cat.data.shelf_seed) {
            State.Account a = st.accountByEmail(seed.email);
            State.Shelf shelf = st.shelf(a.id);
            for (JsonObject s : seed.subscriptions) {
                State.Subscription sub = new State.Subscription();
                sub.titleId = Json.str(s, "title", "");
                sub.plan = Json.str(s, "plan", "free");
                long end = System.currentTimeMillis() + s.get("days_left").getAsLong() * State.DAY;
                sub.end = format(end);
                sub.start = format(end - (sub.plan.startsWith("months_") ? Integer.parseInt(sub.plan.substring(7)) * 30 : 365) * State.DAY);
                shelf.titles.put(sub.titleId, sub);
            }
            for (int v : seed.issues) {
                State.ShelfIssue si = new State.ShelfIssue();
                si.volumeId = v;
                si.titleId = String.valueOf(cat.issue(String.valueOf(v)).title.id);
                si.via = shelf.titles.containsKey(si.titleId) ? "subscription" : "purchase";
                si.added = a.created;
                shelf.issues.put(v, si);
            }
            for (int t : seed.archived) shelf.archived.add(String.valueOf(t));
        }
    }

    void routes(StubServer.Routes r) {
        r.add("GET", "/v2/user/shelf/titles", this::titles);                   // the shelf's titles and its tabs' lists
        r.add("POST", "/v2/user/shelf/archivetitle", this::archiveTitle);
        r.add("POST", "/v2/user/shelf/unarchivetitle", this::unarchiveTitle);
        r.add("POST", "/v1/user/shelf/subscribe", this::subscribe);
        r.add("POST", "/v1/user/shelf/unsubscribe", this::unsubscribe);
        r.add("GET", "/v2/user/shelf/titleissues", this::titleIssues);
        r.add("POST", "/v1/user/shelf/archiveissue", this::archiveIssue);
        r.add("GET", "/v1/viewer/getpages", this::pages);                      // the reader's page list
        r.add("GET", "/v1/viewer/getpage", this::page);                        // a page file
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static boolean free(Catalog.Title t) {
        return Double.parseDouble(t.price) == 0;
    }

    static boolean active(State.Subscription sub) {
        return sub != null && parse(sub.end) > System.currentTimeMillis();
    }

    /** Whether the user may read the whole issue: it is on the shelf, its title is free or subscribed. */
    boolean owns(State.Session s, Catalog.Issue i) {
        if (free(i.title)) return true;
        if (s == null) return false;
        State.Shelf shelf = st.shelf(s.userId);
        return shelf.issues.containsKey(i.id) || active(shelf.titles.get(String.valueOf(i.title.id)));
    }

    /** The shelf's title ids: subscribed first, then those of the issues owned. */
    static Set<String> titleIds(State.Shelf shelf) {
        Set<String> ids = new LinkedHashSet<>(shelf.titles.keySet());
        for (State.ShelfIssue x : shelf.issues.values()) ids.add(x.titleId);
        return ids;
    }

    /** A title's issues on the shelf (not archived), newest first. */
    List<State.ShelfIssue> issuesOf(State.Shelf shelf, Catalog.Title t) {
        List<State.ShelfIssue> out = new ArrayList<>();
        for (int n = t.issues.size() - 1; n >= 0; n--) {
            State.ShelfIssue x = shelf.issues.get(t.issues.get(n).id);
            if (x != null && !x.archived) out.add(x);
        }
        return out;
    }

    JsonObject issueItem(State.ShelfIssue x) {
        Catalog.Issue i = cat.issue(String.valueOf(x.volumeId));
        return obj("v_id", String.valueOf(i.id), "v_name", i.name, "v_published", i.published, "via", x.via, "added_on", x.added,
                "coverimage", cat.cover(i.id), "v_content_type", i.title.content_type);
    }

    /** One page of a list (page 1-based, of size); 1102 past the end; an empty first page is an empty list. */
    static Object pageOf(List<JsonObject> all, int page, int size) {
        int start = (page - 1) * size;
        if (start < 0 || (start > 0 && start >= all.size())) return fail(1102, "No more items");
        return ok("data", Json.arr(all.subList(Math.min(start, all.size()), Math.min(start + size, all.size()))));
    }

    /**
     * GET .../v2/user/shelf/titles[/type/{type}][/status/0][/page/{n}] (session in the header): the
     * shelf's titles of a type, archived ones with status 0, each with its issues on the shelf.
     */
    Object titles(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        State.Shelf shelf = st.shelf(s.userId);
        boolean archived = "0".equals(r.param("status"));
        List<JsonObject> all = new ArrayList<>();
        for (String id : titleIds(shelf)) {
            Catalog.Title t = cat.title(id);
            if (shelf.archived.contains(id) != archived || (r.param("type") != null && !t.type.equalsIgnoreCase(r.param("type")))) continue;
            List<JsonObject> issues = new ArrayList<>();
            for (State.ShelfIssue x : issuesOf(shelf, t)) issues.add(issueItem(x));
            State.Subscription sub = shelf.titles.get(id);
            JsonObject o = obj("t_id", id, "t_name", t.name, "t_type", t.type, "subscribed", active(sub), "total_issues", issues.size(),
                    "subscription_type", free(t) ? "free" : "paid", "issues", Json.arr(issues));
            if (sub != null) {
                o.addProperty("start_date", sub.start);
                o.addProperty("end_date", sub.end);
            }
            all.add(o);
        }
        return pageOf(all, r.intParam("page", 1), cat.pageSize("shelf"));
    }

    /** The title of the request's title_id when it is on the user's shelf, else null. */
    Catalog.Title shelfTitle(State.Shelf shelf, Req r) {
        String id = r.param("title_id", "");
        return titleIds(shelf).contains(id) ? cat.title(id) : null;
    }

    /** POST session_key, title_id: moves a shelf title to the archive. */
    Object archiveTitle(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        State.Shelf shelf = st.shelf(s.userId);
        Catalog.Title t = shelfTitle(shelf, r);
        if (t == null || !shelf.archived.add(String.valueOf(t.id))) return fail(1104, "This title is not on your shelf");
        return ok();
    }

    /** POST session_key, title_id: brings an archived title back to the shelf. */
    Object unarchiveTitle(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        if (!st.shelf(s.userId).archived.remove(r.param("title_id", ""))) return fail(1104, "This title is not in your archive");
        return ok();
    }

    /** POST session_key, title_id: subscribes to a free title for a year (its latest issue comes to the shelf); a paid title must be bought. */
    Object subscribe(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        Catalog.Title t = cat.title(r.param("title_id", ""));
        if (t == null) return fail(1102, "No such title");
        if (!free(t)) return fail(1105, "This title is paid: buy a subscription");
        State.Shelf shelf = st.shelf(s.userId);
        State.Subscription sub = new State.Subscription();
        sub.titleId = String.valueOf(t.id);
        sub.plan = "free";
        sub.start = State.now();
        sub.end = format(System.currentTimeMillis() + 365 * State.DAY);
        shelf.titles.put(sub.titleId, sub);
        Catalog.Issue latest = cat.latest(t);
        if (!shelf.issues.containsKey(latest.id)) {
            State.ShelfIssue si = new State.ShelfIssue();
            si.volumeId = latest.id;
            si.titleId = sub.titleId;
            si.via = "subscription";
            si.added = sub.start;
            shelf.issues.put(latest.id, si);
        }
        return ok("data", obj("result", true));
    }

    /** POST session_key, title_id: ends a free title's subscription now (its issues stay on the shelf). */
    Object unsubscribe(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        State.Subscription sub = st.shelf(s.userId).titles.get(r.param("title_id", ""));
        if (!active(sub) || !free(cat.title(sub.titleId))) return fail(1104, "No free subscription to end");
        sub.end = State.now();
        return ok("data", obj("result", true));
    }

    /**
     * GET .../titleissues/title_id/{id}[/status/{0 read, 1 unread}]/record/{size}/page/{n}:
     * the title's issues on the shelf, newest first.
     */
    Object titleIssues(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        State.Shelf shelf = st.shelf(s.userId);
        Catalog.Title t = shelfTitle(shelf, r);
        if (t == null) return fail(1102, "This title is not on your shelf");
        String status = r.param("status");
        List<JsonObject> all = new ArrayList<>();
        for (State.ShelfIssue x : issuesOf(shelf, t))
            if (status == null || x.read == status.equals("0")) all.add(issueItem(x));
        return pageOf(all, r.intParam("page", 1), r.intParam("record", 40));
    }

    /** POST session_key, vol_id, subscription_id: takes an issue off the shelf's lists (it stays owned). */
    Object archiveIssue(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        State.ShelfIssue x = st.shelf(s.userId).issues.get(r.intParam("vol_id", 0));
        if (x == null) return fail(1104, "This issue is not on your shelf");
        x.archived = true;
        return ok();
    }



    /**
     * GET {reader base}v1/viewer/getpages/vol_id/{id} (the reader's session in the header): the
     * pages the user may read, each {page_num, page_key, url, links}; all of them for an owner
     * (whose read is recorded on the shelf), else the preview pages.
     */
    Object pages(Req r) {
        Catalog.Issue i = cat.issue(r.param("vol_id", ""));
        if (i == null) return fail(1102, "No such issue");
        State.Session s = st.session(r.sessionKey());
        boolean full = owns(s, i);
        State.ShelfIssue x = s == null ? null : st.shelf(s.userId).issues.get(i.id);
        if (x != null) {
            x.read = true;
            x.lastRead = System.currentTimeMillis();
        }
        List<JsonObject> pages = new ArrayList<>();
        JsonObject links = cat.data.page_links.getAsJsonObject(String.valueOf(i.id)); // the plugin's links, by page
        for (int n = 1; n <= (full ? i.pages : Math.min(PREVIEW_PAGES, i.pages)); n++)
            pages.add(obj("page_num", n, "page_key", i.id + "-" + n, "url", "https://" + r.host + "/v1/viewer/getpage/vol_id/" + i.id + "/page_num/" + n,
                    "links", links == null || !links.has(String.valueOf(n)) ? Json.arr(List.of()) : links.get(String.valueOf(n))));
        return ok("data", obj("volume_id", String.valueOf(i.id), "total_pages", i.pages, "preview", !full, "pages", Json.arr(pages)));
    }

    /** GET .../v1/viewer/getpage/vol_id/{id}/page_num/{n}: the page's image (PNG), for an owner or a preview page; else HTTP 403. */
    Object page(Req r) {
        Catalog.Issue i = cat.issue(r.param("vol_id", ""));
        int n = r.intParam("page_num", 0);
        if (i == null || n < 1 || n > i.pages) return obj("http_code", 404, "status", false, "error", obj("code", 1102, "message", "No such page"));
        if (n > PREVIEW_PAGES && !owns(st.session(r.sessionKey()), i))
            return obj("http_code", 403, "status", false, "error", obj("code", 1106, "message", "Buy this issue to read it in full"));
        return Png.draw(600, 800, Png.seed(i.id + "/" + n), Png.CIRCLE, 0.5 + (n % 5) / 10.0);
    }
}
