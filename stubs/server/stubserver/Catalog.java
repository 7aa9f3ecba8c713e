// Part of the stand-in backend server (see StubServer.java): the catalogue read from
// stubs/data/catalog.json, and the JSON item shapes the app's parsers read (publication, publisher,
// tag, character, banner, city, language, digicase, section), built from it.
package stubserver;

import static stubserver.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Catalog {
    static final class Language { int id; String code, name, local_name; }
    static final class Publisher { int id; long views; String name, nick, email, created, language, description; }
    static final class Tag { int id, home_active; String key, name, tag_type; }
    static final class Character { int id; String key, name, type, updated_on; }
    static final class Location { int id; String city, lat, lng; }
    static final class Issue { int id, pages; String name, published; transient Title title; }
    static final class Title {
        int id, publisher, rate_count;
        boolean recurring;
        String name, type, lang, price, subscription_type, rating, content_type, desc;
        List<String> tags = new ArrayList<>(), characters = new ArrayList<>();
        List<Integer> cities = new ArrayList<>();
        JsonObject plans = new JsonObject();
        List<Issue> issues = new ArrayList<>(); // oldest first
    }
    static final class Offer { int id, title; String kind, coupon; List<String> available_on = new ArrayList<>(), detail = new ArrayList<>(); JsonObject plans = new JsonObject(); }
    static final class Digicase { int id; long gross_amount, amount; String name, description, currency; List<Integer> titles = new ArrayList<>(); }
    static final class Banner { int id; String kind, name, target_type, target_id, tag_type, content_type, display_text, description, background_color, text_color; }
    /** A reader's deals (Home's deal banner, the user deals page): offer ids, shown when newer than the banner's last close (since: epoch seconds). */
    static final class UserDeal { String email, display_text; long since; List<Integer> offers = new ArrayList<>(); }
    static final class Referral { String inviter_name, inviter_email, email; }
    static final class SeedAccount { String email, password, mobile, country_code, first_name, last_name, wallet; List<Integer> shelf = new ArrayList<>(); }
    /** A featured clip (Home's clips strip), cut by a seeded account from a page of an issue. */
    static final class ClipSeed { String email, caption; int volume, page, category_id; double x0, y0, x1, y1; }
    /** More of a seeded account's shelf: subscriptions {title, plan, days_left}, issues, archived title ids. */
    static final class ShelfSeed { String email; List<JsonObject> subscriptions = new ArrayList<>(); List<Integer> issues = new ArrayList<>(), archived = new ArrayList<>(); }
    static final class Data {
        String image_base, web_base;
        Map<String, Integer> page_sizes = new HashMap<>();
        JsonArray ad_config = new JsonArray();
        JsonObject ad_sections = new JsonObject();
        List<SeedAccount> accounts = new ArrayList<>();
        List<Language> languages = new ArrayList<>();
        List<Publisher> publishers = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        List<Character> characters = new ArrayList<>();
        List<Location> locations = new ArrayList<>();
        List<Title> titles = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
        List<Digicase> digicases = new ArrayList<>();
        List<Banner> banners = new ArrayList<>();
        Map<String, JsonArray> sections = new HashMap<>();
        List<ShelfSeed> shelf_seed = new ArrayList<>();
        List<Referral> referrals = new ArrayList<>();
        List<UserDeal> user_deals = new ArrayList<>();
        JsonArray clip_categories = new JsonArray();             // area 17: [{id, name}]
        JsonObject page_links = new JsonObject();                // area 17: volume id -> page number -> [plugin link]
        List<ClipSeed> featured_clips = new ArrayList<>();       // area 17
    }

    final Data data;
    private final Map<Integer, Issue> issues = new HashMap<>();

    Catalog(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = Json.GSON.fromJson(in, Data.class);
        }
        for (Title t : data.titles)
            for (Issue i : t.issues) {
                i.title = t;
                issues.put(i.id, i);
            }
    }

    int pageSize(String what) {
        return data.page_sizes.getOrDefault(what, 10);
    }

    // ---- look-ups

    Title title(String id) {
        for (Title t : data.titles) if (String.valueOf(t.id).equals(id)) return t;
        return null;
    }

    Issue issue(String id) {
        try {
            return issues.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Publisher publisher(String id) {
        for (Publisher p : data.publishers) if (String.valueOf(p.id).equals(id)) return p;
        return null;
    }

    Language language(String code) {
        for (Language l : data.languages) if (l.code.equals(code) || String.valueOf(l.id).equals(code) || l.name.equalsIgnoreCase(code)) return l;
        return null;
    }

    Tag tag(String key) {
        for (Tag t : data.tags) if (t.key.equalsIgnoreCase(key)) return t;
        return null;
    }

    Issue latest(Title t) {
        return t.issues.get(t.issues.size() - 1);
    }

    List<Offer> offers(Title t) {
        List<Offer> out = new ArrayList<>();
        for (Offer o : data.offers) if (o.title == t.id) out.add(o);
        return out;
    }

    /** Titles matching a filter: type, tag, tag_type, publisher, lang, city, character, deal, price (free, paid), exclude; sorted by sort (latest or recent, rating or popular, name); cut at limit. */
    List<Title> titles(Map<String, String> f) {
        List<Title> out = new ArrayList<>();
        for (Title t : data.titles) {
            if (f.containsKey("type") && !t.type.equalsIgnoreCase(f.get("type"))) continue;
            if (f.containsKey("tag") && t.tags.stream().noneMatch(k -> k.equalsIgnoreCase(f.get("tag")))) continue;
            if (f.containsKey("publisher") && !String.valueOf(t.publisher).equals(f.get("publisher"))) continue;
            if (f.containsKey("lang") && language(t.lang) != language(f.get("lang"))) continue;
            if (f.containsKey("city") && t.cities.stream().noneMatch(c -> String.valueOf(c).equals(f.get("city")) || location(c).city.equalsIgnoreCase(f.get("city")))) continue;
            if (f.containsKey("character") && t.characters.stream().noneMatch(k -> k.equalsIgnoreCase(f.get("character")))) continue;
            if ("true".equals(f.get("deal")) && offers(t).isEmpty()) continue;
            if (f.containsKey("price") && !f.get("price").equalsIgnoreCase("all") && f.get("price").equalsIgnoreCase("free") != (Double.parseDouble(t.price) == 0)) continue;
            if (String.valueOf(t.id).equals(f.get("exclude"))) continue;
            out.add(t);
        }
        String sort = f.getOrDefault("sort", "");
        if (sort.equals("latest") || sort.equals("recent")) out.sort(Comparator.comparing((Title t) -> latest(t).published).reversed());
        if (sort.equals("rating") || sort.equals("popular")) out.sort(Comparator.comparing((Title t) -> Float.parseFloat(t.rating)).reversed());
        if (sort.equals("name")) out.sort(Comparator.comparing((Title t) -> t.name));
        int limit = f.containsKey("limit") ? Integer.parseInt(f.get("limit")) : out.size();
        return out.subList(0, Math.min(limit, out.size()));
    }

    Location location(int id) {
        for (Location l : data.locations) if (l.id == id) return l;
        return null;
    }

    // ---- image URLs (served by Api.image)

    String image(String kind, Object id) {
        return data.image_base + "/" + kind + "/" + id + ".png";
    }

    JsonObject cover(int issueId) {
        return obj("600", image("cover/600", issueId), "300", image("cover/300", issueId), "150", image("cover/150", issueId));
    }

    // ---- item shapes

    /** The publication object (PublicationResponse.parsePublication), for one issue of a title. */
    JsonObject pub(Issue i) {
        Title t = i.title;
        Publisher p = publisher(String.valueOf(t.publisher));
        Language l = language(t.lang);
        JsonObject o = obj("v_id", i.id, "v_name", i.name, "t_id", String.valueOf(t.id), "t_name", t.name,
                "coverimage", cover(i.id), "v_published", i.published, "price", t.price, "type", t.type,
                "lang_id", l.id, "language", l.name, "v_content_type", t.content_type, "p_id", p.id, "p_name", p.name,
                "obj_type", "title", "subscription", t.plans.keySet().stream().anyMatch(k -> k.startsWith("months_")),
                "subscription_type", t.subscription_type, "market_price", t.plans, "market_deals", deals(t),
                "tags", tags(t), "is_archive", "0", "archive_on", "", "is_data_available", "1",
                "data_available_from", t.issues.get(0).published, "digicase_only", false, "digicases", digicases(t));
        for (Offer d : offers(t)) {
            JsonObject plan = d.plans.getAsJsonObject("issue");
            if (!"discount".equals(d.kind) || plan == null) continue;
            int pct = plan.get("value").getAsInt();
            o.addProperty("discount", pct);
            o.addProperty("discounted_price", Double.parseDouble(t.price)); // the price the deal card takes "discount" % from
            if (d.coupon != null) o.addProperty("coupon", d.coupon);
        }
        return o;
    }

    /** The detailed publication object (PublicationResponse.parseDetailedPublication). */
    JsonObject pubDetail(Issue i) {
        Title t = i.title;
        JsonObject o = pub(i);
        Tag first = t.tags.isEmpty() ? null : tag(t.tags.get(0));
        String web = data.web_base + "/goto/t/" + t.id;
        for (Map.Entry<String, JsonElement> e : obj("thumbpath", image("cover/300", i.id), "cat_id", first == null ? 0 : first.id,
                "category", first == null ? "" : first.name, "language_display", language(t.lang).local_name,
                "rating", t.rating, "recurring_subscription", t.recurring, "rate_count", t.rate_count,
                "v_count", String.valueOf(t.issues.size()), "android_dl", web, "web_url", web,
                "v_desc_html", "<p>" + i.name + " of " + t.name + ", " + i.pages + " pages.</p>",
                "t_desc_html", "<p>" + t.desc + "</p>").entrySet())
            o.add(e.getKey(), e.getValue());
        return o;
    }

    private JsonObject tags(Title t) {
        List<JsonObject> content = new ArrayList<>(), chars = new ArrayList<>();
        for (String k : t.tags) content.add(obj("key", k, "name", tag(k).name));
        for (Character c : data.characters) if (t.characters.contains(c.key)) chars.add(obj("key", c.key, "name", c.name));
        return obj("content", Json.arr(content), "character", Json.arr(chars));
    }

    /** A plan's price in cents less the title's discount offer on that plan: what the cart charges, and market_deals' discount value. */
    long netCents(Title t, String plan) {
        int pct = 0;
        for (Offer o : offers(t))
            if ("discount".equals(o.kind) && o.plans.has(plan)) pct = o.plans.getAsJsonObject(plan).get("value").getAsInt();
        return Math.round(Double.parseDouble(Json.str(t.plans, plan, t.price)) * (100 - pct));
    }

    /** market_deals: per offer kind, its detail, where it applies and each plan's value (for a discount, the plan's price after it) and message. */
    private JsonObject deals(Title t) {
        JsonObject out = new JsonObject();
        for (Offer d : offers(t)) {
            JsonObject o = obj("detail", Json.arr(d.detail), "url", data.web_base + "/offer/" + d.id, "available_on", Json.arr(d.available_on));
            for (Map.Entry<String, JsonElement> e : d.plans.entrySet()) {
                JsonObject plan = e.getValue().getAsJsonObject();
                if (d.kind.equals("complimentary")) {
                    o.add(e.getKey(), obj("msg", Json.str(plan, "msg", "")));
                } else {
                    if (d.kind.equals("discount")) o.addProperty(e.getKey(), netCents(t, e.getKey()) / 100.0);
                    else o.add(e.getKey(), plan.get("value"));
                    o.addProperty(e.getKey() + "_msg", Json.str(plan, "msg", ""));
                }
            }
            out.add(d.kind, o);
        }
        return out;
    }

    private JsonArray digicases(Title t) {
        List<JsonObject> out = new ArrayList<>();
        for (Digicase d : data.digicases) if (d.titles.contains(t.id)) out.add(digicase(d));
        return Json.arr(out);
    }

    JsonObject digicase(Digicase d) {
        return obj("id", d.id, "currency", d.currency, "name", d.name, "description", d.description, "image", image("digicase", d.id),
                "item_count", d.titles.size(), "gross_amount", d.gross_amount, "amount", d.amount);
    }

    JsonObject publisherItem(Publisher p) {
        JsonObject types = new JsonObject();
        int issueCount = 0;
        for (Title t : data.titles)
            if (t.publisher == p.id) {
                types.addProperty(t.type, types.has(t.type) ? types.get(t.type).getAsInt() + 1 : 1);
                issueCount += t.issues.size();
            }
        String mainType = types.keySet().isEmpty() ? "" : types.keySet().iterator().next();
        return obj("id", String.valueOf(p.id), "name", p.name, "email", p.email, "nick", p.nick, "created", p.created, "type", mainType,
                "fb_link", "", "twt_link", "", "logo", image("publisher", p.id), "description", p.description,
                "bg_image", image("publisher-bg", p.id), "language", language(p.language).name,
                "total_publications", String.valueOf(titles(Map.of("publisher", String.valueOf(p.id))).size()),
                "total_issues", String.valueOf(issueCount), "total_views", String.valueOf(p.views), "available_types", types,
                "android_dl", data.web_base + "/goto/p/" + p.id, "web_url", data.web_base + "/goto/p/" + p.id,
                "featured_logo", image("publisher", p.id));
    }

    JsonObject tagItem(Tag t) {
        return obj("key", t.key, "name", t.name, "tag_type", t.tag_type, "background_image", image("tag", t.key), "home_active", t.home_active);
    }

    JsonObject characterItem(Character c) {
        return obj("name", c.name, "image", image("character", c.id), "tag_id", String.valueOf(c.id), "type", c.type, "tag_key", c.key, "updated_on", c.updated_on);
    }

    JsonObject bannerItem(Banner b) {
        JsonObject o = obj("banner_url", image("banner", b.id), "target_type", b.target_type, "target_id", b.target_id,
                "tag_type", b.tag_type, "content_type", b.content_type, "name", b.name, "id", String.valueOf(b.id));
        if (b.display_text != null)
            for (Map.Entry<String, JsonElement> e : obj("display_text", b.display_text, "description", b.description,
                    "background_color", b.background_color, "text_color", b.text_color).entrySet())
                o.add(e.getKey(), e.getValue());
        return o;
    }

    JsonObject cityItem(Location l) {
        return obj("location_id", String.valueOf(l.id), "city", l.city, "latitude", l.lat, "longitude", l.lng,
                "title_count", String.valueOf(titles(Map.of("city", String.valueOf(l.id))).size()), "city_image", image("city", l.id));
    }

    /** A language with the number of titles in it (of one type when type is given). */
    JsonObject languageItem(Language l, String type) {
        Map<String, String> f = new HashMap<>(Map.of("lang", l.code));
        if (type != null) f.put("type", type);
        return obj("id", String.valueOf(l.id), "name", l.name, "local_name", l.local_name,
                "titles_count", String.valueOf(titles(f).size()), "tag_type", type == null ? "language" : type);
    }

    // ---- sections (SectionParser): built from the specs under "sections" in the data file

    /**
     * Every non-empty section of one page kind (home, type, tag, publisher, deal, publication), with
     * {name} placeholders in the specs filled from vars. stateItems gives the items that live in the
     * server's state (from: clips); it is given the section's filter. A spec with no "from" is a
     * placeholder the app fills itself (local-recommendation): kept, with no items.
     */
    List<JsonObject> sections(String kind, Map<String, String> vars, Function<Map<String, String>, List<JsonObject>> stateItems) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement spec : data.sections.getOrDefault(kind, new JsonArray())) {
            JsonObject s = fill(spec, vars).getAsJsonObject();
            Map<String, String> f = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("items").entrySet())
                if (!e.getValue().getAsString().contains("{")) f.put(e.getKey(), e.getValue().getAsString());
            List<JsonObject> items = items(f, stateItems);
            if (items.isEmpty() && f.containsKey("from")) continue;
            String viewAll = Json.str(s, "view_all_type", "");
            out.add(obj("section_id", Json.str(s, "section_id", ""), "code", Json.str(s, "code", ""), "name", Json.str(s, "name", ""),
                    "display_name", Json.str(s, "name", ""), "desc", Json.str(s, "desc", ""), "img", "",
                    "item_type", f.getOrDefault("from", ""), "content_type", f.getOrDefault("type", ""),
                    "view_all", s.has("view_all") && s.get("view_all").getAsBoolean(), "view_all_type", viewAll,
                    "view_all_data", viewAllData(viewAll, f), "item_set", Json.arr(items)));
        }
        return out;
    }

    private List<JsonObject> items(Map<String, String> f, Function<Map<String, String>, List<JsonObject>> stateItems) {
        List<JsonObject> out = new ArrayList<>();
        switch (f.getOrDefault("from", "")) {
            case "titles":
                for (Title t : titles(f)) out.add(pub(latest(t)));
                break;
            case "issues":
                Title t = title(f.get("title"));
                if (t != null)
                    for (int i = t.issues.size() - 1; i >= 0; i--) {
                        JsonObject p = pub(t.issues.get(i));
                        p.addProperty("obj_type", "volume");
                        out.add(p);
                    }
                break;
            case "publishers":
                for (Publisher p : data.publishers) out.add(publisherItem(p));
                break;
            case "tags":
                for (Tag g : data.tags) if (!f.containsKey("tag_type") || g.tag_type.equalsIgnoreCase(f.get("tag_type"))) out.add(tagItem(g));
                break;
            case "characters":
                for (Character c : data.characters) out.add(characterItem(c));
                break;
            case "banners":
                for (Banner b : data.banners) if (!f.containsKey("kind") || b.kind.equals(f.get("kind"))) out.add(bannerItem(b));
                break;
            case "cities":
                for (Location l : data.locations) out.add(cityItem(l));
                break;
            case "languages":
                for (Language l : data.languages) out.add(languageItem(l, f.get("type")));
                break;
            default:
                out.addAll(stateItems.apply(f));
        }
        return out;
    }

    /** The view-all target, or null (the key is left out) when there is none: HomeActivity skips sections whose view-all style and data repeat. */
    private JsonObject viewAllData(String type, Map<String, String> f) {
        if (type.equals("publisher") && publisher(f.get("publisher")) != null)
            return obj("publisher_id", f.get("publisher"), "publisher_name", publisher(f.get("publisher")).name);
        if (type.equals("tag") && tag(f.get("tag")) != null)
            return obj("tag_key", f.get("tag"), "tag_type", tag(f.get("tag")).tag_type,
                    "content_type", f.getOrDefault("type", tag(f.get("tag")).tag_type), "order_by", f.getOrDefault("sort", "latest"));
        if (type.equals("type")) return obj("type", f.getOrDefault("type", ""));
        return null;
    }

    private static JsonElement fill(JsonElement e, Map<String, String> vars) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), fill(x.getValue(), vars));
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            for (Map.Entry<String, String> v : vars.entrySet()) s = s.replace("{" + v.getKey() + "}", v.getValue());
            return new JsonPrimitive(s);
        }
        return e;
    }
}
