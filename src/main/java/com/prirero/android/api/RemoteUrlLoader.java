/*
 * Wraps one URL with a fixed set of headers and makes blocking or queued HTTP calls through
 * OkHttp. The constructor builds those headers once: the caller's headers, or JSON Accept and
 * Content-Type defaults when none are given, and then server auth headers for the URL and event,
 * which replace any header with the same name. Object bodies are serialized to JSON bytes with the
 * shared ObjectMapper, and file bodies are sent with a couchdb media type. The indefiniteTimeout
 * flag fixed at construction decides, on every call, between the application's shared client and a
 * client without timeouts.
 */
package com.prirero.android.api;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.patched.RemoteBufferedInputStream;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;
import java.util.HashMap;
import java.util.Map;

import java8.util.stream.StreamSupport;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RemoteUrlLoader {

    protected final PrireRoApplication prireRoApplication;
    protected final String url;
    protected final Headers headers;
    protected final MediaType jsonMediaType;
    private final boolean indefiniteTimeout;

    public RemoteUrlLoader(final String url, final Map<String, String> headers) {
        this(url, headers, false);
    }

    public RemoteUrlLoader(final String url, final Map<String, String> headers, boolean indefiniteTimeout) {
        // When no event is given, the application's active event is used.
        this(url, PrireRoApplication.getInstance().getActiveEvent(), headers, indefiniteTimeout);
    }

    public RemoteUrlLoader(String url, PrireRoEvent event, Map<String, String> headers, boolean indefiniteTimeout) {
        prireRoApplication = PrireRoApplication.getInstance();
        // This media type is used for every byte and object body; file bodies use a different one.
        jsonMediaType = MediaType.parse("application/json; charset=utf-8");

        this.url = url;
        this.indefiniteTimeout = indefiniteTimeout;

        Headers.Builder builder = new Headers.Builder();
        // The defaults apply only when no headers are given. A caller's map replaces them
        // entirely, so it must supply its own Content-Type if one is needed.
        if (headers == null || headers.isEmpty()) {
            builder.add("Accept", "application/json");
            builder.add("Content-Type", "application/json");
        } else {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }

        Map<String, String> serverAuthHeaders = NetworkHelper.getServerAuthHeaders(url, event);
        // set replaces values already present, so an auth header overrides a caller header of the
        // same name.
        StreamSupport.stream(serverAuthHeaders.entrySet())
                .forEach(e -> builder.set(e.getKey(), e.getValue()));

        this.headers = builder.build();
    }

    public RemoteUrlLoader(final String url) {
        this(url, (Map<String, String>) null);
    }


    public RemoteBufferedInputStream getInputStream(final Map<String, String> queryParams) throws IOException {
        final Response response = get(queryParams);
        if (!response.isSuccessful()) {
            // The unsuccessful response is closed before throwing so that its connection is
            // released. On success, the returned stream takes over the response.
            response.close();
            throw new UrlLoader.HttpException(response.code(), response.message());
        }
        return RemoteBufferedInputStream.fromResponse(response);
    }

    public RemoteBufferedInputStream getInputStream() throws UrlLoader.HttpException, IOException {
        return getInputStream(null);
    }

    /**
     * Blocks the calling thread, and the caller must close the returned Response.
     */
    public Response get(final Map<String, String> queryParams) throws IOException {
        final Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, queryParams))
                .get()
                .headers(headers)
                .build();

        final Response response = getHttpClient().newCall(request).execute();
        return response;
    }

    protected OkHttpClient getHttpClient() {
        // When the flag is set, each call asks NetworkHelper for a client without timeouts;
        // otherwise every call shares the application's client.
        return indefiniteTimeout ? NetworkHelper.newOkHttpClientNoTimeout() : prireRoApplication.getHttpClient();
    }

    public Response get() throws IOException {
        // The cast selects the Map overload, because a bare null would match both get(Map) and
        // get(Class).
        return get((Map<String, String>) null);
    }

    public <T> T get(final Class<T> klass) throws IOException {
        // A non-success status throws HttpException from getInputStream before any parsing starts.
        return ObjectMapperFactory.getObjectMapper().readValue(getInputStream(), klass);
    }

    /**
     * Returns the response whatever its status code; the caller checks the status and closes the
     * response.
     */
    public Response head(final Map<String, String> queryParams) throws IOException {
        final Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, queryParams))
                .head()
                .headers(headers)
                .build();

        final Response response = getHttpClient().newCall(request).execute();
        return response;
    }

    public Response head() throws IOException {
        return head(null);
    }

    public Response post(File fileToSend) throws IOException {

        // The file is sent under a couchdb media type rather than as JSON.
        MediaType couchDbMediaType = MediaType.parse("database/couchdb");
        RequestBody body = RequestBody.create(couchDbMediaType, fileToSend);
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .headers(headers)
                .build();
        return getHttpClient().newCall(request).execute();
    }

    public Response post() throws IOException {
        // An empty map serializes to {}, so this posts an empty JSON object.
        return post(new HashMap<String, Object>());
    }

    /**
     * Overloads are chosen by static type, so a File or byte[] held in an Object variable lands
     * here and is serialized as JSON.
     */
    public Response post(Object pojoBody) throws IOException {
        byte[] bytes = ObjectMapperFactory.getObjectMapper().writeValueAsBytes(pojoBody);
        return post(bytes);
    }

    public Response post(ByteArrayOutputStream baos) throws IOException {
        // The stream's bytes are sent as they are, under the JSON media type.
        byte[] bytes = baos.toByteArray();
        return post(bytes);
    }

    public Response post(byte[] bytes) throws IOException {
        // Every byte body is labelled as UTF-8 JSON.
        RequestBody body = RequestBody.create(jsonMediaType, bytes);
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .headers(headers)
                .build();
        return getHttpClient().newCall(request).execute();
    }

    public Response put(Object pojoBody) throws IOException {
        // Serializes the object to JSON bytes exactly as post(Object) does, then sends them with
        // PUT.
        byte[] bytes = ObjectMapperFactory.getObjectMapper().writeValueAsBytes(pojoBody);
        return put(bytes);
    }

    public Response put(ByteArrayOutputStream baos) throws IOException {
        byte[] bytes = baos.toByteArray();
        return put(bytes);
    }

    public Response put(byte[] bytes) throws IOException {
        RequestBody body = RequestBody.create(jsonMediaType, bytes);
        final Request request = new Request.Builder()
                .url(url)
                .put(body)
                .headers(headers)
                .build();
        return getHttpClient().newCall(request).execute();
    }

    public Response put(File fileToSend) throws IOException {
        // Sends the file with the couchdb media type, as post(File) does, but with PUT.
        MediaType couchDbMediaType = MediaType.parse("database/couchdb");
        RequestBody body = RequestBody.create(couchDbMediaType, fileToSend);
        final Request request = new Request.Builder()
                .url(url)
                .put(body)
                .headers(headers)
                .build();
        return getHttpClient().newCall(request).execute();
    }

    /**
     * Enqueues a GET request; the result is delivered asynchronously to the callback.
     *
     * @param queryParams the query parameters to append to the url
     * @param responseCallback the callback receiving the response
     */
    public void getEnqueued(final Map<String, String> queryParams, Callback responseCallback) throws MalformedURLException, CharacterCodingException {
        // Building the URL can throw before anything is sent. The callback then runs on an OkHttp
        // dispatcher thread, not on the main thread.
        final Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, queryParams))
                .get()
                .headers(headers)
                .build();

        getHttpClient().newCall(request).enqueue(responseCallback);
    }

    public void postEnqueued(final Map<String, String> queryParams, RequestBody requestBody, Callback responseCallback) throws MalformedURLException, CharacterCodingException {
        // A POST needs a request body, so a null body is replaced by a form with one empty part.
        if (requestBody == null) {
            requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("", "").build();
        }
        final Request request = new Request.Builder()
                .url(UrlUtils.buildQueryParams(url, queryParams))
                .post(requestBody)
                .headers(headers)
                .build();

        getHttpClient().newCall(request).enqueue(responseCallback);
    }
}
