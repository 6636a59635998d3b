package com.talsano.surveys.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * STAND-IN for the survey SDK's configuration server (com.talsano.surveys TalsanoApi), which cannot
 * be had. JSON over HTTP on 127.0.0.1, on a port chosen at run time, started in-process. It serves
 * the surveys of a seed file (surveys-seed.json beside this file), tells whether a visitor's install
 * is still unreported, records installs, and checks and records the answers sent. Started by the
 * tests and the start command; start() points the SDK at it.
 *   GET  /v1/config?visitor=ID  -> {"surveys": [...], "installing": bool}
 *   POST /v1/installed {visitor}
 *   POST /v1/answers   {visitor, userId, surveyId, pointId, answers: [{questionAnswerId, content}]}
 */
public final class TalsanoServer {
    public static final String BASE_URL_PROPERTY = "talsano.baseUrl";
    /** The seed file on the class path (stubs/ JSON files are resources of the build). */
    public static final String SEED = "/com/talsano/surveys/server/surveys-seed.json";

    private final HttpServer server;
    private final JsonArray surveys;
    private final Set<String> installed = Collections.synchronizedSet(new HashSet<>());
    private final List<JsonObject> answers = Collections.synchronizedList(new ArrayList<>());

    private TalsanoServer(JsonArray surveys) throws IOException {
        this.surveys = surveys;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    /** Starts it with the seed file and points the SDK at it (system property talsano.baseUrl). */
    public static TalsanoServer start() throws IOException {
        try (Reader reader = new InputStreamReader(TalsanoServer.class.getResourceAsStream(SEED), StandardCharsets.UTF_8)) {
            return start(reader);
        }
    }

    public static TalsanoServer start(File seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            return start(reader);
        }
    }

    private static TalsanoServer start(Reader seed) throws IOException {
        TalsanoServer server = new TalsanoServer(new JsonParser().parse(seed).getAsJsonObject().getAsJsonArray("surveys"));
        System.setProperty(BASE_URL_PROPERTY, server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The answers received, each as sent: {visitor, userId, surveyId, pointId, answers}. */
    public List<JsonObject> answers() {
        synchronized (answers) {
            return new ArrayList<>(answers);
        }
    }

    public Set<String> installedVisitors() {
        synchronized (installed) {
            return new HashSet<>(installed);
        }
    }

    public void stop() {
        if (baseUrl().equals(System.getProperty(BASE_URL_PROPERTY))) {
            System.clearProperty(BASE_URL_PROPERTY);
        }
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(method) && "/v1/config".equals(path)) {
                String visitor = query(exchange, "visitor");
                if (visitor == null || visitor.isEmpty()) {
                    send(exchange, 400, error("visitor is required"));
                    return;
                }
                JsonObject config = new JsonObject();
                config.add("surveys", surveys);
                config.addProperty("installing", !installed.contains(visitor));
                send(exchange, 200, config);
            } else if ("POST".equals(method) && "/v1/installed".equals(path)) {
                JsonObject body = body(exchange);
                if (!body.has("visitor")) {
                    send(exchange, 400, error("visitor is required"));
                    return;
                }
                installed.add(body.get("visitor").getAsString());
                JsonObject ok = new JsonObject();
                ok.addProperty("installed", true);
                send(exchange, 200, ok);
            } else if ("POST".equals(method) && "/v1/answers".equals(path)) {
                JsonObject body = body(exchange);
                String problem = checkAnswer(body);
                if (problem != null) {
                    send(exchange, 400, error(problem));
                    return;
                }
                answers.add(body);
                JsonObject ok = new JsonObject();
                ok.addProperty("recorded", answers.size());
                send(exchange, 201, ok);
            } else {
                send(exchange, 404, error("no such endpoint: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("bad request: " + e.getMessage()));
        }
    }

    /** The survey, its point and every chosen option must exist in the seed. */
    private String checkAnswer(JsonObject body) {
        JsonObject point = null;
        for (JsonElement survey : surveys) {
            if (survey.getAsJsonObject().get("id").getAsString().equals(body.get("surveyId").getAsString())) {
                for (JsonElement p : survey.getAsJsonObject().getAsJsonArray("points")) {
                    if (p.getAsJsonObject().get("id").getAsLong() == body.get("pointId").getAsLong()) {
                        point = p.getAsJsonObject();
                    }
                }
            }
        }
        if (point == null) {
            return "unknown survey or point";
        }
        JsonArray given = body.getAsJsonArray("answers");
        if (given == null || given.size() == 0) {
            return "no answer";
        }
        for (JsonElement answer : given) {
            long id = answer.getAsJsonObject().get("questionAnswerId").getAsLong();
            boolean known = false;
            for (JsonElement option : point.getAsJsonArray("answers")) {
                known |= option.getAsJsonObject().get("id").getAsLong() == id;
            }
            if (!known) {
                return "unknown answer " + id + " for point " + point.get("id");
            }
        }
        return null;
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return null;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JsonParser().parse(out.toString("UTF-8")).getAsJsonObject();
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int code, JsonObject json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
