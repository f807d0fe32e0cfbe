// Stand-in for Couchbase Lite 1.x (not served): called members only. A request to the local store
// ("cblite://host:port/db/..."); a Router fills in the response.
package com.couchbase.lite.router;

import com.couchbase.lite.internal.Body;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class URLConnection extends HttpURLConnection {

    private InputStream requestInputStream;
    private int status = -1;
    private String statusMessage;
    private Map<String, List<String>> responseHeaders = Collections.emptyMap();
    private byte[] responseBytes = new byte[0];
    private Body responseBody;

    public URLConnection(URL url) {
        super(url);
    }

    @Override
    public void setRequestMethod(String method) {
        this.method = method;
    }

    public void setRequestInputStream(InputStream requestInputStream) {
        this.requestInputStream = requestInputStream;
    }

    public InputStream getRequestInputStream() {
        return requestInputStream;
    }

    @Override
    public void connect() {
        // The Router does the work.
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    void setResponse(int status, String message, Map<String, List<String>> headers, byte[] bytes, Body body) {
        this.status = status;
        this.statusMessage = message;
        TreeMap<String, List<String>> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        h.putAll(headers);
        this.responseHeaders = h;
        this.responseBytes = bytes;
        this.responseBody = body;
    }

    @Override
    public int getResponseCode() {
        return status;
    }

    @Override
    public String getResponseMessage() throws IOException {
        return statusMessage;
    }

    @Override
    public String getHeaderField(String name) {
        List<String> values = responseHeaders.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return responseHeaders;
    }

    /** The parsed JSON answer, or null when the answer is not JSON (e.g. an attachment). */
    public Body getResponseBody() {
        return responseBody;
    }

    /** The parsed JSON answer as maps, lists and values, or null when the answer is not JSON. */
    public Object getResponseObject() {
        return responseBody == null ? null : responseBody.getObject();
    }

    public InputStream getResponseInputStream() {
        return new ByteArrayInputStream(responseBytes);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (status >= 400) {
            throw new IOException("Status " + status + " for " + getURL());
        }
        return getResponseInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return status >= 400 ? getResponseInputStream() : null;
    }
}
