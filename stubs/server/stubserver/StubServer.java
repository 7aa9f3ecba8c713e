// Stand-in for the app's backend API, which can't be had: a small server written from the app's
// callers, answering every host in stubs/hosts on 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP).
// Each reply is computed from the request, the catalogue in stubs/data/catalog.json (Catalog) and
// the state it keeps in memory while it runs (State); endpoints are in Api, images in Png.
// Routing is by path (the Host header is in Req for a path that differs by host); path segments
// after a route's prefix are read as key/value params, like the app's URLs (".../page/2").
// System properties: stubs.ip (the loopback address to listen on; default 127.0.0.1), stubs.keystore (PKCS12, password "changeit", made by tools/cert.sh),
// stubs.data (the data file; default stubs/data/catalog.json).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Marks the running server JVM-wide (tests may load this class in more than one class loader). */
    private static final String RUNNING = "stubserver.running";
    private static final char[] PASSWORD = "changeit".toCharArray();

    interface Handler {
        Object handle(Req r) throws Exception; // a JsonElement (sent as JSON), byte[] (a PNG) or String (an HTML page)
    }

    static final class Route {
        final String method;
        final List<String> prefix;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.prefix = Req.segments(path);
            this.handler = handler;
        }
    }

    static final class Routes {
        final List<Route> list = new ArrayList<>();

        void add(String method, String path, Handler h) {
            list.add(new Route(method, path, h));
        }
    }

    private final State state;
    private final Routes routes = new Routes();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    private StubServer(Map<String, String> outbox) throws Exception {
        state = new State(outbox);
        new Api(new Catalog(Paths.get(System.getProperty("stubs.data", "stubs/data/catalog.json"))), state).routes(routes);
    }

    /** Starts the server once per JVM; later calls do nothing while it runs. */
    public static synchronized void start() {
        if (System.getProperties().get(RUNNING) != null) return;
        try {
            Map<String, String> outbox = Collections.synchronizedMap(new HashMap<>());
            StubServer s = new StubServer(outbox);
            s.listen();
            Map<String, Object> running = new HashMap<>();
            running.put("stop", (Runnable) s::close);
            running.put("outbox", outbox);
            System.getProperties().put(RUNNING, running);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static synchronized void stop() {
        Object running = System.getProperties().remove(RUNNING);
        if (running instanceof Map) ((Runnable) ((Map<?, ?>) running).get("stop")).run();
    }

    /** The last code (confirmation code, OTP) the running server "sent" to an email or mobile number, or null. */
    @SuppressWarnings("unchecked")
    public static String sentCode(String to) {
        Object running = System.getProperties().get(RUNNING);
        return running instanceof Map ? ((Map<String, String>) ((Map<?, ?>) running).get("outbox")).get(to) : null;
    }

    public static void main(String[] args) {
        start();
        System.out.println("stubserver: listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
    }

    private void listen() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        InetAddress lo = InetAddress.getByName(System.getProperty("stubs.ip", "127.0.0.1"));
        https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        for (HttpServer s : new HttpServer[] {https, http}) {
            s.createContext("/", this::exchange);
            s.setExecutor(pool);
            s.start();
        }
    }

    private void close() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    private void exchange(HttpExchange x) {
        try {
            URI u = x.getRequestURI();
            Req r = new Req(x.getRequestMethod(), x.getRequestHeaders().getFirst("Host"), u.getRawPath(), u.getRawQuery(),
                    x.getRequestHeaders(), Req.readAll(x.getRequestBody()));
            Route route = PushApi.statusReply(r) != null ? new Route(r.method, "/", PushApi::statusReply) : match(r);
            int code = 200;
            Object out;
            if (route == null) {
                code = 404;
                out = Api.fail(404, "No such endpoint: " + r.method + " " + r.path);
            } else {
                try {
                    synchronized (state) {
                        out = route.handler.handle(r);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 500;
                    out = Api.fail(1000, "Server error: " + e);
                }
            }
            if (out instanceof JsonObject && ((JsonObject) out).has("http_code")) code = ((JsonObject) out).remove("http_code").getAsInt(); // a refusal's HTTP status
            byte[] bytes;
            if (out instanceof byte[]) {
                bytes = (byte[]) out;
                x.getResponseHeaders().set("Content-Type", "image/png");
                x.getResponseHeaders().set("Cache-Control", "max-age=86400");
            } else if (out instanceof String) {
                bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            } else {
                bytes = Json.GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            System.out.println("stubserver: " + r + " -> " + code + (out instanceof JsonObject ? " " + summary((JsonObject) out) : ""));
            x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    private static String summary(JsonObject o) {
        return o.has("error") ? "error " + o.get("error") : "status " + o.get("status");
    }

    /** The route whose method matches and whose path is the longest prefix of the request's; it gets the rest as params. */
    private Route match(Req r) {
        List<String> segs = Req.segments(r.path);
        Route best = null;
        for (Route rt : routes.list)
            if (rt.method.equals(r.method) && segs.size() >= rt.prefix.size() && segs.subList(0, rt.prefix.size()).equals(rt.prefix)
                    && (best == null || rt.prefix.size() > best.prefix.size()))
                best = rt;
        if (best != null) r.setRest(new ArrayList<>(segs.subList(best.prefix.size(), segs.size())));
        return best;
    }
}
