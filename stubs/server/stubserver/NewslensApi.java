// Part of the stand-in backend server (see StubServer.java): the NewsLens service (the app's
// app/api/ApiService.kt, on api.newsapp.example). An image's entities are those whose labels
// (stubs/data/newslens.json) are words of the uploaded file's name or of the image URL; stories
// are the data file's stories of the asked type tagged with any of the chosen entities.
// Replies are the service's own shapes: {"entities":[{name,type}]} and {"isSuccess",stories}.
package stubserver;

import static stubserver.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NewslensApi {
    private static final Pattern FILENAME = Pattern.compile("name=\"imagefile\"; filename=\"([^\"]*)\"");
    private final JsonArray entities, stories;

    NewslensApi(Catalog cat, State st) {
        try {
            JsonObject d = Json.GSON.fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data",
                    "stubs/data/catalog.json")).resolveSibling("newslens.json")), StandardCharsets.UTF_8), JsonObject.class);
            entities = d.getAsJsonArray("entities");
            stories = d.getAsJsonArray("stories");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void routes(StubServer.Routes r) {
        r.add("POST", "/v1/newslens/upload", this::upload);       // ApiService.uploadImage
        r.add("GET", "/v1/newslens/search", this::search);        // ApiService.searchSuggestions
        r.add("POST", "/v1/newslens/stories", this::stories);     // ApiService.fetchEnabledNews
        r.add("POST", "/v1/newslens/news", this::stories);        // ApiService.fetchNews
    }

    /** Multipart "imagefile": the entities named by the file's name (none for an empty part). */
    Object upload(Req r) {
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        Matcher m = FILENAME.matcher(body);
        if (!m.find()) return Api.fail(400, "No image file");
        int start = body.indexOf("\r\n\r\n", m.end()) + 4, end = body.indexOf("\r\n--", start);
        return found(end > start ? m.group(1) : "");
    }

    /** image_url: the entities named by the URL's file name. */
    Object search(Req r) {
        String url = r.param("image_url", "");
        return found(url.substring(url.lastIndexOf('/') + 1).replaceFirst("[?#].*", ""));
    }

    private JsonObject found(String name) {
        Set<String> words = new LinkedHashSet<>(Arrays.asList(name.toLowerCase(Locale.ROOT).replaceFirst("\\.[a-z]+$", "").split("[^a-z0-9]+")));
        JsonArray out = new JsonArray();
        for (JsonElement e : entities) {
            JsonObject en = e.getAsJsonObject();
            for (JsonElement l : en.getAsJsonArray("labels"))
                if (words.contains(l.getAsString())) {
                    out.add(obj("name", en.get("name"), "type", en.get("type")));
                    break;
                }
        }
        // The words searched for go back as a query lens, as the service does with what it read.
        if (out.size() > 0) out.add(obj("name", String.join(" ", words).trim(), "type", "SEARCH QUERY"));
        return obj("entities", out);
    }

    /** {type} of story; form field json (a NewsLensData); Authorization header. Most matching entities first, then newest. */
    Object stories(Req r) {
        String token = r.headers.getFirst("Authorization");
        if (token == null || token.isEmpty()) return obj("isSuccess", false, "message", "Not authorised");
        String type = r.rest.isEmpty() ? "" : r.rest.get(0);
        Set<String> names = new HashSet<>();
        JsonObject q = Json.GSON.fromJson(r.param("json", "{}"), JsonObject.class);
        if (q.has("entities"))
            for (JsonElement e : q.getAsJsonArray("entities")) names.add(e.getAsJsonObject().get("name").getAsString());
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : stories) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("type").getAsString().equals(type) && matches(s, names) > 0) hits.add(s);
        }
        hits.sort(Comparator.comparingInt((JsonObject s) -> -matches(s, names)).thenComparingLong(s -> -s.get("date").getAsLong()));
        return obj("isSuccess", true, "stories", Json.arr(hits));
    }

    private static int matches(JsonObject story, Set<String> names) {
        int n = 0;
        for (JsonElement e : story.getAsJsonArray("entities")) if (names.contains(e.getAsString())) n++;
        return n;
    }
}
