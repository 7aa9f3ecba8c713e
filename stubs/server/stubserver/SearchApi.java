// Part of the stand-in backend server (see StubServer.java): catalogue search. Searches the data
// file's titles and issues for real: every word of the query must appear in an item's text (title
// name, publisher, type, language, tags, characters; an issue adds its own name). Facet filters
// narrow the items; each facet's counts are taken with the other facets' filters applied.
package stubserver;

import static stubserver.Api.fail;
import static stubserver.Api.ok;
import static stubserver.Json.obj;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class SearchApi {
    /** Results a page: more than the 12 the results screen holds before it pages on scroll. */
    static final int PAGE = 20;
    static final List<String> FACETS = List.of("types", "categories", "languages", "characters", "price_range", "publishers");
    private final Catalog cat;

    SearchApi(Catalog cat, State st) {
        this.cat = cat;
    }

    void routes(StubServer.Routes r) {
        r.add("GET", "/v2/advsearch/global", this::search);
        r.add("GET", "/v1/suggest/keyword", this::suggest);
    }

    /** One result: an issue (volume), or a title when issue is null. */
    private static final class Hit {
        final Catalog.Title title;
        final Catalog.Issue issue;
        Hit(Catalog.Title title, Catalog.Issue issue) {
            this.title = title;
            this.issue = issue;
        }
    }

    static List<String> words(String q) {
        List<String> out = new ArrayList<>();
        for (String w : q.toLowerCase(Locale.ROOT).split("[\\s+,]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    private String text(Catalog.Title t) {
        StringBuilder b = new StringBuilder(t.name).append(' ').append(t.type).append(' ').append(cat.language(t.lang).name);
        b.append(' ').append(cat.publisher(String.valueOf(t.publisher)).name);
        for (String k : t.tags) b.append(' ').append(cat.tag(k).name);
        for (Catalog.Character c : cat.data.characters) if (t.characters.contains(c.key)) b.append(' ').append(c.name);
        return b.toString().toLowerCase(Locale.ROOT);
    }

    /** The facet values of a title: facet -> its keys. */
    private Map<String, List<String>> values(Catalog.Title t) {
        double price = Double.parseDouble(t.price);
        return Map.of("types", List.of(t.type), "categories", t.tags, "languages", List.of(cat.language(t.lang).code),
                "characters", t.characters, "price_range", List.of(priceRange(price)), "publishers", List.of(String.valueOf(t.publisher)));
    }

    static String priceRange(double price) {
        return price <= 0 ? "free" : price <= 50 ? "1-50" : price <= 200 ? "51-200" : "201-1000";
    }

    private String display(String facet, String key) {
        switch (facet) {
            case "types": return key.substring(0, 1).toUpperCase(Locale.ROOT) + key.substring(1) + "s";
            case "categories": return cat.tag(key).name;
            case "languages": return cat.language(key).name;
            case "characters":
                for (Catalog.Character c : cat.data.characters) if (c.key.equals(key)) return c.name;
                return key;
            case "price_range": return key.equals("free") ? "Free" : "INR " + key.replace("-", " - ");
            default: return cat.publisher(key).name;
        }
    }

    /** Whether the title passes every selected filter but the one named skip (values within a facet are alternatives). */
    private boolean passes(Catalog.Title t, Map<String, Set<String>> filters, String skip) {
        Map<String, List<String>> v = values(t);
        for (Map.Entry<String, Set<String>> f : filters.entrySet())
            if (!f.getKey().equals(skip) && v.get(f.getKey()).stream().noneMatch(f.getValue()::contains)) return false;
        return true;
    }

    /** GET .../v2/advsearch/global/query/{q}[/page/{n}][/{facet}/{a,b}...][/sort_by/{s}]/aggregate/yes. */
    Object search(Req r) {
        List<String> words = words(r.param("query", ""));
        Map<String, Set<String>> filters = new LinkedHashMap<>();
        for (String f : FACETS) {
            String v = r.param(f);
            if (v != null && !v.isEmpty()) filters.put(f, new LinkedHashSet<>(Arrays.asList(v.replace('+', ' ').split(","))));
        }
        List<Hit> matched = new ArrayList<>();
        for (Catalog.Title t : cat.data.titles) {
            String text = text(t);
            if (words.isEmpty()) continue;
            if (words.stream().allMatch(text::contains)) matched.add(new Hit(t, null));
            for (int i = t.issues.size() - 1; i >= 0; i--) {
                Catalog.Issue is = t.issues.get(i);
                String all = text + " " + is.name.toLowerCase(Locale.ROOT);
                if (words.stream().allMatch(all::contains)) matched.add(new Hit(t, is));
            }
        }
        List<Hit> hits = new ArrayList<>();
        for (Hit h : matched) if (passes(h.title, filters, "")) hits.add(h);
        hits.sort(order(r.param("sort_by", "rel"), words));
        JsonObject aggregate = new JsonObject();
        for (String f : FACETS) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Hit h : matched) for (String k : values(h.title).get(f)) counts.putIfAbsent(k, 0);
            for (Hit h : matched) if (passes(h.title, filters, f)) for (String k : values(h.title).get(f)) counts.merge(k, 1, Integer::sum);
            if (counts.isEmpty()) continue;
            JsonObject vals = new JsonObject();
            counts.forEach((k, n) -> vals.add(k, obj("key", k, "display_name", display(f, k), "doc_count", n)));
            aggregate.add(f, obj("display_name", display(f) , "values", vals));
        }
        int page = r.intParam("page", 1), start = (page - 1) * PAGE;
        if (page > 1 && start >= hits.size()) return fail(1102, "No more results");
        List<JsonObject> data = new ArrayList<>();
        for (Hit h : hits.subList(Math.min(start, hits.size()), Math.min(start + PAGE, hits.size()))) {
            JsonObject p = cat.pub(h.issue == null ? cat.latest(h.title) : h.issue);
            p.addProperty("obj_type", h.issue == null ? "title" : "volume");
            data.add(p);
        }
        return ok("total", hits.size(), "data", Json.arr(data), "aggregate", aggregate);
    }

    private static String display(String facet) {
        return Map.of("types", "Type", "categories", "Category", "languages", "Language", "characters", "Character",
                "price_range", "Price", "publishers", "Publisher").get(facet);
    }

    private Comparator<Hit> order(String sort, List<String> words) {
        Function<Hit, String> published = h -> h.issue == null ? cat.latest(h.title).published : h.issue.published;
        Comparator<Hit> newest = Comparator.comparing(published).reversed();
        switch (sort) {
            case "popularity": return Comparator.comparing((Hit h) -> -h.title.rate_count).thenComparing(newest);
            case "created": return newest;
            case "price-l2h": return Comparator.comparing((Hit h) -> Double.parseDouble(h.title.price)).thenComparing(newest);
            case "price-h2l": return Comparator.comparing((Hit h) -> -Double.parseDouble(h.title.price)).thenComparing(newest);
            default: // relevancy: words in the title's own name first, a title before its issues
                return Comparator.comparing((Hit h) -> -words.stream().filter(h.title.name.toLowerCase(Locale.ROOT)::contains).count())
                        .thenComparing(h -> h.title.id).thenComparing(h -> h.issue == null ? 0 : 1).thenComparing(newest);
        }
    }

    /**
     * GET .../v1/suggest/keyword/query/{text}: names of titles, publishers, tags and
     * characters in which each word of the text starts a word; when none, "dym" holds the names
     * nearest to the text (at most two letters off a word).
     */
    Object suggest(Req r) {
        List<String> words = words(r.param("query", ""));
        List<String> names = new ArrayList<>();
        for (Catalog.Title t : cat.data.titles) names.add(t.name);
        for (Catalog.Publisher p : cat.data.publishers) names.add(p.name);
        for (Catalog.Tag g : cat.data.tags) names.add(g.name);
        for (Catalog.Character c : cat.data.characters) names.add(c.name);
        List<String> data = new ArrayList<>(), dym = new ArrayList<>();
        for (String n : names) {
            List<String> nw = words(n);
            if (!words.isEmpty() && words.stream().allMatch(w -> nw.stream().anyMatch(x -> x.startsWith(w))) && !data.contains(n)) data.add(n);
            else if (!words.isEmpty() && words.stream().allMatch(w -> nw.stream().anyMatch(x -> distance(x, w) <= 2)) && !dym.contains(n)) dym.add(n);
        }
        return ok("data", Json.arr(data.subList(0, Math.min(8, data.size()))), "dym", Json.arr(data.isEmpty() ? dym : List.of()));
    }

    /** Levenshtein distance. */
    static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }
}
