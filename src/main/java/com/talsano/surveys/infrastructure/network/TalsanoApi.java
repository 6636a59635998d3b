/*
 * Talks to the survey configuration service with blocking HttpURLConnection calls, so it has to
 * run off Android's main thread. Each public method builds a path and, for posts, a JSON body
 * carrying the visitor id, then goes through request. request sends the call, reads the whole
 * response as UTF-8 text and turns any status of 400 or more into an IOException. Only loadConfig
 * uses the response body, parsing it into a ConfigResponse with Gson.
 */
package com.talsano.surveys.infrastructure.network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talsano.surveys.entities.SurveyAnswer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Blocking client of the survey configuration API (JSON over HTTP). The base URL is a setting:
 * the system property "talsano.baseUrl" (read by Talsano.init).
 */
public class TalsanoApi {
    private final Gson gson = new Gson();
    private final String baseUrl;
    private final String visitorId;

    public TalsanoApi(String baseUrl, String visitorId) {
        // Trailing slashes are cut so that appending a path that starts with a slash gives exactly
        // one slash, e.g. "host/api//" becomes "host/api". A null base URL is kept, and every
        // request then fails in request.
        this.baseUrl = baseUrl == null ? null : baseUrl.replaceAll("/+$", "");
        this.visitorId = visitorId;
    }

    public ConfigResponse loadConfig() throws IOException {
        // The visitor id is URL-encoded so that characters such as spaces or & cannot break the
        // query string.
        String json = request("GET", "/v1/config?visitor=" + URLEncoder.encode(visitorId, "UTF-8"), null);
        // Gson returns null for an empty body, so a caller can receive a null response.
        return gson.fromJson(json, ConfigResponse.class);
    }

    public void sendInstalledEvent() throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("visitor", visitorId);
        request("POST", "/v1/installed", body.toString());
    }

    public void sendAnswers(String surveyId, long pointId, String userId, List<SurveyAnswer> answers)
            throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("visitor", visitorId);
        body.addProperty("userId", userId);
        body.addProperty("surveyId", surveyId);
        body.addProperty("pointId", pointId);
        // The answer list is serialised with the entity's field names, so each entry becomes an
        // object with questionAnswerId and content.
        body.add("answers", gson.toJsonTree(answers));
        request("POST", "/v1/answers", body.toString());
    }

    private String request(String method, String path, String body) throws IOException {
        // Checked before any connection is opened, so a missing setting surfaces as the same
        // IOException type as a network failure.
        if (baseUrl == null) {
            throw new IOException("talsano.baseUrl is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Ten-second limits on connecting and on each read stop a dead server from blocking
            // the calling thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The stream is closed before getResponseCode, which then completes the exchange
                // and reads the status.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Error responses carry their body on the error stream, which may be null; read turns
            // null into an empty string.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String response = read(in);
            if (code >= 400) {
                // The message carries method, path, status and server text, e.g. "POST /v1/answers
                // failed: 500 ...".
                throw new IOException(method + " " + path + " failed: " + code + " " + response);
            }
            return response;
        } finally {
            // Runs on success and failure alike and releases the connection.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read reports the end of the stream.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
