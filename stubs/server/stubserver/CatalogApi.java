// Part of the stand-in backend server (see StubServer.java): the catalogue's endpoints (area 14):
// type, tag, deal, title and publisher sections, title lists, a title's issues, an issue's detail,
// bundles, favourites, ratings, shelf checks, cities' titles. Also the least of two endpoints other
// areas own, used by the title page: cart add and the shelf's subscribe / unsubscribe.
package stubserver;

import static stubserver.Api.fail;
import static stubserver.Api.listPage;
import static stubserver.Api.ok;
import static stubserver.Api.sectionsPage;
import static stubserver.Json.obj;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CatalogApi {
    private final Catalog cat;
    private final State st;

    CatalogApi(Catalog cat, State st) {
        this.cat = cat;
        this.st = st;
    }

    void routes(StubServer.Routes r) {
        r.add("GET", "/v2/typesections", this::typeSections);
        r.add("GET", "/v2/tag/gettagsections", this::tagSections);
        r.add("GET", "/v2/dealsections", this::dealSections);
        r.add("GET", "/v2/publicationsections", this::publicationSections);
        r.add("GET", "/v2/publishersections", this::publisherSections);
        r.add("GET", "/v1/tag/gettagsbypublisher", this::publisherTags);
        r.add("GET", "/v2/content/browse", this::browse);
        r.add("GET", "/v2/tag/usertitlesbytag", this::userTitlesByTag);
        r.add("GET", "/v2/content/userpublishertitles", this::userPublisherTitles);
        r.add("GET", "/v2/content/publishertitles", this::publisherTitles);
        r.add("GET", "/v1/content/languagebytype", this::languagesByType);
        r.add("GET", "/v2/content/titlevolumes", this::titleVolumes);
        r.add("GET", "/v2/content/volumedetail", this::volumeDetail);
        r.add("GET", "/v2/content/gettitlesbygeolocation", this::titlesByGeo);
        r.add("GET", "/v2/digicase/detail", this::digicaseDetail);
        r.add("GET", "/v2/user/favourite/get", this::favourites);
        r.add("POST", "/v1/user/favourite/mark", r2 -> markFavourite(r2, true));
        r.add("POST", "/v1/user/favourite/unmark", r2 -> markFavourite(r2, false));
        r.add("GET", "/v2/user/shelf/issubscribed", this::isSubscribed);
        r.add("GET", "/v2/user/shelf/isissueexists", this::issueExists);
        r.add("POST", "/v1/user/activity/dorate", this::rate);
    }

    /** GET .../v2/typesections/type/{type}[/last_id/{id}]. */
    Object typeSections(Req r) {
        return sectionsPage(cat.sections("type", Map.of("type", r.param("type", "")), f -> List.of()), r, cat.pageSize("sections"));
    }

    /** GET .../v2/tag/gettagsections/tag_key/{key}/tag_type/{type}[/last_id/{id}]. */
    Object tagSections(Req r) {
        Catalog.Tag t = cat.tag(r.param("tag_key", ""));
        if (t == null) return fail(1102, "No such tag");
        Map<String, String> vars = Map.of("tag", t.key, "tag_name", t.name, "tag_type", r.param("tag_type", t.tag_type));
        return sectionsPage(cat.sections("tag", vars, f -> List.of()), r, cat.pageSize("sections"));
    }

    /** GET .../v2/dealsections[/last_id/{id}]. */
    Object dealSections(Req r) {
        return sectionsPage(cat.sections("deal", Map.of(), f -> List.of()), r, cat.pageSize("sections"));
    }

    /** GET .../v2/publicationsections/title_id/{id}[/last_id/{id}]: the title's issues, its publisher's and similar titles, its clips. */
    Object publicationSections(Req r) {
        Catalog.Title t = cat.title(r.param("title_id", ""));
        if (t == null) return fail(1102, "No such title");
        Map<String, String> vars = Map.of("title", String.valueOf(t.id), "publisher", String.valueOf(t.publisher),
                "publisher_name", cat.publisher(String.valueOf(t.publisher)).name, "type", t.type);
        return sectionsPage(cat.sections("publication", vars, f -> new ArrayList<>()), r, cat.pageSize("sections"));
    }

    /** GET .../v2/publishersections/publisher_id/{id}: the publisher (its title count per type, as "newspapers": "2") and a gallery per content type it has. */
    Object publisherSections(Req r) {
        Catalog.Publisher p = cat.publisher(r.param("publisher_id", ""));
        if (p == null) return fail(1102, "No such publisher");
        JsonObject item = cat.publisherItem(p), types = new JsonObject();
        item.getAsJsonObject("available_types").entrySet().forEach(e -> types.addProperty(e.getKey() + "s", e.getValue().getAsString()));
        item.add("available_types", types);
        return ok("data", obj("publisher", item,
                "sections", Json.arr(cat.sections("publisher", Map.of("publisher", String.valueOf(p.id)), f -> List.of()))));
    }

    /** GET .../v1/tag/gettagsbypublisher/publisher_id/{id}/tag_type/{type}: the tags of the publisher's titles of that type. */
    Object publisherTags(Req r) {
        Set<String> keys = new LinkedHashSet<>();
        for (Catalog.Title t : cat.titles(Map.of("publisher", r.param("publisher_id", ""), "type", r.param("tag_type", "")))) keys.addAll(t.tags);
        List<JsonObject> out = new ArrayList<>();
        for (String k : keys) out.add(cat.tagItem(cat.tag(k)));
        return out.isEmpty() ? fail(1102, "No tags") : ok("data", Json.arr(out));
    }

    /** Title filters from the path's type, language, price and order_by segments. */
    private static Map<String, String> filters(Req r) {
        Map<String, String> f = new HashMap<>();
        for (String[] p : new String[][] {{"type", "type"}, {"language", "lang"}, {"price", "price"}, {"order_by", "sort"}})
            if (r.param(p[0]) != null && !r.param(p[0]).equals("null")) f.put(p[1], r.param(p[0]));
        return f;
    }

    /** GET .../v2/content/browse/type/{type}[/price/{p}][/order_by/{o}]/page/{n}: every language. */
    Object browse(Req r) {
        return listPage(pubs(cat.titles(filters(r))), r, cat.pageSize("list"));
    }

    /** GET .../v2/tag/usertitlesbytag/tag_key/{key}/tag_type/{type}/record/{n}: the tag's titles, the user's favourites first. */
    Object userTitlesByTag(Req r) {
        Map<String, String> f = new HashMap<>(Map.of(Api.tagFilter(r.param("tag_type")), r.param("tag_key", "")));
        return listPage(pubs(userFirst(r, cat.titles(f))), r, cat.pageSize("list"));
    }

    /** GET .../v2/content/userpublishertitles/publisher_id/{id}/record/{n}: the publisher's titles, the user's favourites first. */
    Object userPublisherTitles(Req r) {
        return listPage(pubs(userFirst(r, cat.titles(Map.of("publisher", r.param("publisher_id", ""))))), r, cat.pageSize("list"));
    }

    private List<Catalog.Title> userFirst(Req r, List<Catalog.Title> titles) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return titles;
        List<Catalog.Title> out = new ArrayList<>();
        for (Catalog.Title t : titles) if (st.favourites(s.userId).contains(String.valueOf(t.id))) out.add(t);
        for (Catalog.Title t : titles) if (!out.contains(t)) out.add(t);
        return out;
    }

    /** GET .../v2/content/publishertitles/publisher_id/{id}/type/{type}/page/{n}. */
    Object publisherTitles(Req r) {
        Map<String, String> f = filters(r);
        f.put("publisher", r.param("publisher_id", ""));
        return listPage(pubs(cat.titles(f)), r, cat.pageSize("list"));
    }

    /** GET .../v1/content/languagebytype/type/{type}: the languages with titles of that type. */
    Object languagesByType(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Catalog.Language l : cat.data.languages) {
            JsonObject o = cat.languageItem(l, r.param("type", ""));
            if (!o.get("titles_count").getAsString().equals("0")) out.add(o);
        }
        return ok("data", Json.arr(out));
    }

    /** GET .../v2/content/titlevolumes/title_id/{id}/page/{n}: the title's issues, newest first. */
    Object titleVolumes(Req r) {
        Catalog.Title t = cat.title(r.param("title_id", ""));
        if (t == null) return fail(1102, "No such title");
        List<JsonObject> out = new ArrayList<>();
        for (int i = t.issues.size() - 1; i >= 0; i--) {
            JsonObject p = cat.pub(t.issues.get(i));
            p.addProperty("obj_type", "volume");
            out.add(p);
        }
        return listPage(out, r, cat.pageSize("list"));
    }

    /** GET .../v2/content/volumedetail/volume_id/{id}/object/full: one issue as a pub-detail object. */
    Object volumeDetail(Req r) {
        Catalog.Issue i = cat.issue(r.param("volume_id", ""));
        if (i == null) return fail(1102, "No such issue");
        JsonObject o = cat.pubDetail(i);
        o.addProperty("obj_type", "volume");
        return ok("data", o);
    }

    /** GET .../v2/content/gettitlesbygeolocation/location_id/{id}/record/{n}. */
    Object titlesByGeo(Req r) {
        return listPage(pubs(cat.titles(Map.of("city", r.param("location_id", "")))), r, cat.pageSize("list"));
    }

    /** GET .../v2/digicase/detail/digicase_id/{id}: the bundle's titles. */
    Object digicaseDetail(Req r) {
        for (Catalog.Digicase d : cat.data.digicases)
            if (String.valueOf(d.id).equals(r.param("digicase_id"))) {
                List<Catalog.Title> titles = new ArrayList<>();
                for (int id : d.titles) titles.add(cat.title(String.valueOf(id)));
                JsonObject data = cat.digicase(d);
                data.add("titles", Json.arr(pubs(titles)));
                return ok("data", data);
            }
        return fail(1102, "No such bundle");
    }

    /** GET .../v2/user/favourite/get/page/{n} (session in the header): the favourite titles, last marked first. */
    Object favourites(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        List<Catalog.Title> titles = new ArrayList<>();
        for (String id : st.favourites(s.userId)) titles.add(0, cat.title(id));
        return listPage(pubs(titles), r, cat.pageSize("list"));
    }

    /** POST session_key, title_id: marks or unmarks a favourite; result tells that the change was made. */
    Object markFavourite(Req r, boolean mark) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        Catalog.Title t = cat.title(r.param("title_id", ""));
        if (t == null) return fail(1102, "No such title");
        Set<String> fav = st.favourites(s.userId);
        return ok("data", obj("result", mark ? fav.add(String.valueOf(t.id)) : fav.remove(String.valueOf(t.id))));
    }

    /** The user's live subscription to a title, or null. */
    private State.Subscription subscription(int userId, String titleId) {
        State.Subscription sub = st.shelf(userId).titles.get(titleId);
        return sub == null || (sub.end != null && !ShelfApi.active(sub)) ? null : sub;
    }

    /** GET .../v2/user/shelf/issubscribed/title_id/{id}: whether the user subscribes, with the last subscription's dates. */
    Object isSubscribed(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        State.Subscription last = st.shelf(s.userId).titles.get(r.param("title_id", ""));
        return ok("data", obj("subscribed", subscription(s.userId, r.param("title_id", "")) != null,
                "start_date", last == null ? null : last.start, "end_date", last == null ? null : last.end));
    }

    /** GET .../v2/user/shelf/isissueexists/vol_id/{id}: whether the user owns the issue (bought, or in a paid plan or free title subscribed). */
    Object issueExists(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        Catalog.Issue i = cat.issue(r.param("vol_id", ""));
        if (i == null) return fail(1102, "No such issue");
        State.Subscription sub = subscription(s.userId, String.valueOf(i.title.id));
        boolean owned = st.shelf(s.userId).issues.containsKey(i.id)
                || sub != null && (sub.plan.startsWith("months_") || "free".equals(i.title.subscription_type));
        return ok("data", obj("result", owned));
    }

    /** POST session_key, title_id, rating (1-5): the user's rating replaces an earlier one; answers the new rounded average and count. */
    Object rate(Req r) {
        State.Session s = st.session(r.sessionKey());
        if (s == null) return Api.expired();
        Catalog.Title t = cat.title(r.param("title_id", ""));
        int stars = r.intParam("rating", 0);
        if (t == null || stars < 1 || stars > 5) return fail(400, "title_id and a rating of 1 to 5 are needed");
        Map<Integer, Integer> mine = st.ratings.computeIfAbsent(String.valueOf(t.id), k -> new HashMap<>());
        mine.put(s.userId, stars);
        double sum = Double.parseDouble(t.rating) * t.rate_count;
        for (int v : mine.values()) sum += v;
        int count = t.rate_count + mine.size();
        return ok("data", obj("result", true, "rating", (int) Math.round(sum / count), "rate_count", count));
    }



    private List<JsonObject> pubs(List<Catalog.Title> titles) {
        List<JsonObject> out = new ArrayList<>();
        for (Catalog.Title t : titles) out.add(cat.pub(cat.latest(t)));
        return out;
    }
}
