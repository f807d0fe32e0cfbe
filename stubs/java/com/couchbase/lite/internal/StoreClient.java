// Stand-in for Couchbase Lite 1.x (not served): the HTTP link to the CouchDB-compatible store that
// does the work of the stand-in classes.
package com.couchbase.lite.internal;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * Sends requests to the store at one base URL and reads JSON answers.
 */
public class StoreClient {

    public static final MediaType JSON = MediaType.parse("application/json");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.MINUTES)
            .build();

    private final HttpUrl base;

    public StoreClient(String baseUrl) {
        HttpUrl url = HttpUrl.parse(baseUrl);
        if (url == null) {
            throw new IllegalArgumentException("Bad store URL: " + baseUrl);
        }
        this.base = url;
    }

    public HttpUrl getBase() {
        return base;
    }

    public static ObjectMapper mapper() {
        return Body.MAPPER;
    }

    /** URL of a database or of a document in it. Design and local doc ids keep their slash. */
    public HttpUrl.Builder url(String db, String... path) {
        HttpUrl.Builder b = base.newBuilder().addPathSegment(db);
        for (String p : path) {
            if (p.startsWith("_design/") || p.startsWith("_local/")) {
                int slash = p.indexOf('/');
                b.addPathSegment(p.substring(0, slash)).addPathSegment(p.substring(slash + 1));
            } else {
                b.addPathSegment(p);
            }
        }
        return b;
    }

    public Response send(String method, HttpUrl url, byte[] body, MediaType type, Map<String, String> headers) throws IOException {
        RequestBody requestBody = null;
        if (body != null || HttpMethod.requiresRequestBody(method)) {
            requestBody = RequestBody.create(type != null ? type : JSON, body != null ? body : new byte[0]);
        }
        Request.Builder rb = new Request.Builder().url(url).method(method, requestBody);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                rb.header(h.getKey(), h.getValue());
            }
        }
        return CLIENT.newCall(rb.build()).execute();
    }

    /** Sends a JSON request and returns status and parsed answer. */
    public Result json(String method, HttpUrl url, Object body) throws IOException {
        byte[] bytes = body == null ? null : Body.MAPPER.writeValueAsBytes(body);
        try (Response res = send(method, url, bytes, JSON, null)) {
            byte[] answer = res.body() != null ? res.body().bytes() : new byte[0];
            Object parsed = null;
            if (answer.length > 0) {
                try {
                    parsed = Body.MAPPER.readValue(answer, Object.class);
                } catch (IOException e) {
                    parsed = null;
                }
            }
            return new Result(res.code(), parsed);
        }
    }

    public static class Result {
        public final int status;
        public final Object body;

        Result(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        public boolean ok() {
            return status >= 200 && status < 300;
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> map() {
            return body instanceof Map ? (Map<String, Object>) body : null;
        }

        public String error() {
            Map<String, Object> m = map();
            return m == null ? String.valueOf(body) : m.get("error") + ": " + m.get("reason");
        }
    }
}
