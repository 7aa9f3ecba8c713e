// Part of the stand-in backend server (see StubServer.java): one request, its params gathered from
// the query string, a form-encoded body and the path's key/value pairs (".../last_id/7/page/2").
package stubserver;

import com.sun.net.httpserver.Headers;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    final String method, host, path, query;
    final Headers headers;
    final byte[] body;
    /** Path segments after the matched route prefix; empty segments (double slashes) dropped. */
    List<String> rest = new ArrayList<>();
    final Map<String, String> params = new LinkedHashMap<>();

    Req(String method, String host, String rawPath, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        this.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        this.path = rawPath;
        this.query = rawQuery;
        this.headers = headers;
        this.body = body;
        if (rawQuery != null) parseForm(rawQuery);
        String type = headers.getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")))
            parseForm(new String(body, StandardCharsets.UTF_8));
    }

    static List<String> segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) if (!s.trim().isEmpty()) out.add(decode(s.replace("+", "%2B")).trim());
        return out;
    }

    /** Takes the segments after the route prefix and reads them as key/value pairs (form and query params win). */
    void setRest(List<String> rest) {
        this.rest = rest;
        for (int i = 0; i < rest.size(); i += 2)
            params.putIfAbsent(rest.get(i), i + 1 < rest.size() ? rest.get(i + 1) : "");
    }

    private void parseForm(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    String param(String key) {
        return params.get(key);
    }

    String param(String key, String def) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The session key: the session-key header, else a session_key param (form, query or path). */
    String sessionKey() {
        String h = headers.getFirst("session-key");
        return h != null && !h.isEmpty() ? h : param("session_key");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return method + " " + host + path + (query == null ? "" : "?" + query) + (body.length > 0 ? " " + Arrays.toString(params.keySet().toArray()) : "");
    }
}
