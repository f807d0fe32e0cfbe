// Stand-in for Couchbase Lite 1.x (not served): called members only. Answers a local REST request by
// sending it to the store behind the Manager and copying the answer into the connection; start()
// returns when the answer is complete.
package com.couchbase.lite.router;

import com.couchbase.lite.Manager;
import com.couchbase.lite.internal.Body;
import com.couchbase.lite.internal.StoreClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Response;

public class Router {

    /** Scripts that answer local requests; their errors carry the script's own error value. */
    public interface HttpJsApiCallBack {
        interface JsErrorResultProvider {
            Object getJsErrorResult();
        }
    }

    private final Manager manager;
    private final URLConnection connection;

    public Router(Manager manager, URLConnection connection) {
        this.manager = manager;
        this.connection = connection;
    }

    public void start() {
        URL url = connection.getURL();
        StoreClient store = manager.store();
        String base = store.getBase().toString();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String path = url.getPath() == null || url.getPath().isEmpty() ? "/" : url.getPath();
        HttpUrl target = HttpUrl.parse(base + path + (url.getQuery() != null ? "?" + url.getQuery() : ""));
        try {
            byte[] body = null;
            if (connection.getRequestInputStream() != null) {
                body = readAll(connection.getRequestInputStream());
            }
            Map<String, String> headers = new HashMap<>();
            String contentType = null;
            for (Map.Entry<String, List<String>> e : connection.getRequestProperties().entrySet()) {
                if (e.getKey() == null || e.getValue() == null || e.getValue().isEmpty()) {
                    continue;
                }
                if ("content-type".equalsIgnoreCase(e.getKey())) {
                    contentType = e.getValue().get(0);
                } else {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            MediaType type = contentType != null ? MediaType.parse(contentType) : StoreClient.JSON;
            if (target == null) {
                throw new IOException("Bad local URL " + url);
            }
            // Sends the request over HTTP to the store behind the Manager and copies the answer
            // back, unlike the Couchbase Lite Router, which answers it in-process from the local
            // database.
            try (Response res = store.send(connection.getRequestMethod(), target, body, type, headers)) {
                byte[] bytes = res.body() != null ? res.body().bytes() : new byte[0];
                String resType = res.header("Content-Type", "");
                Body parsed = null;
                if ((resType.contains("json") || resType.startsWith("text/plain")) && bytes.length > 0 && !isAttachment(path)) {
                    parsed = Body.fromJson(bytes);
                }
                connection.setResponse(res.code(), res.message(), res.headers().toMultimap(), bytes, parsed);
            }
        } catch (IOException e) {
            byte[] err = ("{\"error\":\"unreachable\",\"reason\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            connection.setResponse(502, "Store unreachable", new HashMap<String, List<String>>(), err, Body.fromJson(err));
        }
    }

    public void stop() {
        // Nothing runs after start() returns.
    }

    /** /db/doc/att, /db/_design/dd/att and /db/_local/... are attachment-like (not JSON bodies). */
    static boolean isAttachment(String path) {
        String[] seg = path.replaceAll("^/+", "").split("/");
        if (seg.length < 3) {
            return false;
        }
        if ("_design".equals(seg[1])) {
            return seg.length >= 4 && !seg[3].startsWith("_");
        }
        return !seg[1].startsWith("_");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
