/*
 * Stand-in for the institute's REST server, which cannot be had: a small working replacement that answers, over JSON
 * on 127.0.0.1 (a port chosen at run time), exactly the endpoints the app's service interfaces declare. It keeps its
 * data in an in-memory Store seeded from seed.json, and each route does the real work on it. Started in-process by the
 * tests and by the start command; the app reaches it through its base-URL setting (system property connect.baseUrl).
 * Routes are registered per area by the *Routes classes listed in start().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class Backend {
    public static final String BASE_URL_PROPERTY = "connect.baseUrl";
    static final Gson GSON = new Gson();

    /** A request as the routes see it: path parameters, query, headers and the body (JSON, form or multipart text). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String body;
        /** The body's bytes as sent (a multipart upload's file survives only here: body is read as UTF-8). */
        public final byte[] bytes;

        Request(String method, String path, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; a form body is read as its fields. */
        public JsonObject json() {
            if (body == null || body.isEmpty()) return new JsonObject();
            String b = body.trim();
            if (b.startsWith("{")) return new JsonParser().parse(b).getAsJsonObject();
            if (b.startsWith("--")) return new JsonObject(); // a multipart upload carries a file, not form fields
            JsonObject o = new JsonObject();
            for (String pair : b.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) o.addProperty(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
            return o;
        }

        /** A value from the path, then the query, then the body. */
        public String get(String name) {
            if (params.containsKey(name)) return params.get(name);
            if (query.containsKey(name)) return query.get(name);
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** What a route answers: a status and a JSON body, or a file's bytes and their content type. */
    public static final class Response {
        final int status;
        final String body;
        final byte[] bytes;
        final String type;

        Response(int status, String body) {
            this(status, body, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        Response(int status, String body, byte[] bytes, String type) {
            this.status = status;
            this.body = body;
            this.bytes = bytes;
            this.type = type;
        }

        /** A file served as it was kept. */
        static Response file(byte[] bytes, String type) {
            return new Response(200, "", bytes, type);
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static final class Entry {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Route route;

        Entry(String method, Pattern pattern, List<String> names, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.route = route;
        }
    }

    public final Store store;
    private final List<Entry> routes = new ArrayList<>();
    private HttpServer server;
    /** Every request served, "METHOD /path", for tests that check what the app sent. */
    public final List<String> log = new ArrayList<>();

    public Backend(Store store) {
        this.store = store;
    }

    public static Response ok(Object body) {
        return new Response(200, body instanceof JsonElement ? body.toString() : GSON.toJson(body));
    }

    public static Response status(int status, Object body) {
        return new Response(status, body instanceof JsonElement ? body.toString() : GSON.toJson(body));
    }

    /** Registers a route; {name} in the path matches one segment, read with request.params. */
    public void on(String method, String path, Route route) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuffer regex = new StringBuffer();
        while (m.find()) {
            names.add(m.group(1));
            m.appendReplacement(regex, "([^/]+)");
        }
        m.appendTail(regex);
        routes.add(new Entry(method, Pattern.compile("/?" + regex.toString().replaceFirst("^/", "") + "/?"), names, route));
    }

    /** Starts a backend with every area's routes on a free port of 127.0.0.1 and points the app at it. */
    public static Backend start() throws IOException {
        Backend backend = new Backend(Store.seeded());
        AuthRoutes.register(backend);
        LearningRoutes.register(backend);
        AnalyticsRoutes.register(backend);
        ParentRoutes.register(backend);
        AdminOneRoutes.register(backend);
        AdminParentRoutes.register(backend);
        StudentRoutes.register(backend);
        Admin2Routes.register(backend);
        MarketplaceRoutes.register(backend);
        StudentHomeRoutes.register(backend);
        StudentMiscRoutes.register(backend);
        StorePackagesRoutes.register(backend);
        QuizRoutes.register(backend);
        PracticeRoutes.register(backend);
        MeetingSdkRoutes.register(backend);
        backend.listen();
        backend.store.rebase(backend.url());
        System.setProperty(BASE_URL_PROPERTY, backend.url());
        System.setProperty(us.zoom.sdk.MeetingService.BASE_URL_PROPERTY, backend.url());
        return backend;
    }

    /** The port of the first listen(); listening again after stop() keeps it, as a restarted server does. */
    private int port;

    public void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        port = server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        InputStream body = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) body = new GZIPInputStream(body);
        Request request = new Request(method, path, read(body));
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) request.query.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }
        Response response = status(404, error("no route for " + method + " " + path));
        synchronized (this) {
            log.add(method + " " + path);
            for (Entry e : routes) {
                Matcher m = e.pattern.matcher(path);
                if (e.method.equals(method) && m.matches()) {
                    for (int i = 0; i < e.names.size(); i++) request.params.put(e.names.get(i), decode(m.group(i + 1)));
                    try {
                        response = e.route.handle(request);
                    } catch (Exception ex) {
                        response = status(500, error(String.valueOf(ex)));
                    }
                    break;
                }
            }
        }
        byte[] bytes = response.bytes;
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
