/*
 * Reads a JSON document from a URL, merges templated fields into it, writes it back, and then
 * uploads a file as an attachment at the revision that write returned. Parameters are read and the
 * URL is rendered on the calling thread. The network work runs in a SimpleTask's doInBackground,
 * and onSuccess and onError dispatch the matching "on" actions. A local server is reached through
 * the Couchbase Lite router on the active event's local database, and any other server through
 * OkHttp with auth headers. One RenderValues instance is shared throughout: response data stored
 * in it can be referenced by later templates, including event targets.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.stream.StreamSupport;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SaveAttachFunction extends PrireRoFunction {
    /**
     * Captured once when the class loads, so the application instance must already exist by then.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = SaveAttachFunction.class.getSimpleName();

    @Override
    public void execute(Fragment frg) {
        final RenderValues rv = new RenderValues();
        // Expected keys are url, headers (string values), body, attach (name and filepath) and on
        // (a list of event/target maps). A null params map throws here on the calling thread,
        // before any task starts.
        final Map<String, Object> params = getParameters();
        // Rendered before any response has been stored in rv, so the URL template cannot refer to
        // status_code, body or error.
        final String url = MustacheHelper.execute((String) params.get("url"), rv);
        final Map<String, Object> headers = (Map<String, Object>) params.get("headers");
        final Map<String, Object> body = (Map<String, Object>) params.get("body");
        final Map<String, Object> attach = (Map<String, Object>) params.get("attach");
        final List<Map<String, String>> events = (List<Map<String,String>>) params.get("on");

        new SimpleTask() {
            @Override
            protected void doInBackground() throws Exception {
                final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                final OkHttpClient client = mApp.getHttpClient();
                // headerParams feeds the local router and okHeaders feeds the OkHttp requests;
                // both receive the same templated pairs. A non-string header value throws
                // ClassCastException inside doInBackground, failing the task.
                final Map<String, String> headerParams = new HashMap<String,String>();
                final Headers.Builder okHeaders = new Headers.Builder();
                if (headers != null) {
                    for (final Map.Entry<String, Object> entry: headers.entrySet()) {
                        final String key = MustacheHelper.execute(entry.getKey(), rv);
                        final String value = MustacheHelper.execute((String)entry.getValue(), rv);
                        headerParams.put(key, value);
                        okHeaders.add(key, value);
                    }
                }
                
                final URL requestURL = new URL(url);
                final PrireRoServer server = new PrireRoServer(requestURL);

                // The same three steps follow on either branch: a GET of the document, a PUT of
                // the merged document, and a PUT of the attachment at the returned revision.
                if (server.isLocal()) {
                    String eventDb = PrireRoApi.getEventLocalDatabaseName(mApp.getActiveEvent());
                    String subPath = requestURL.getPath().replace(eventDb + "/", "");
                    PrireRoDatabase db = server.openDatabase(eventDb);
                    // The full request URL is passed to the router, with headerParams as the
                    // request headers.
                    final com.couchbase.lite.router.URLConnection conn = db.getRequestLocal(UrlBuilder.fromUrl(requestURL), "GET", null, headerParams);
                    final String response = conn.getResponseBody().getJSONString();
                    rv.put("status_code", conn.getResponseCode());
                    rv.put("localized_status_code", conn.getResponseMessage());
                    rv.put("headers", conn.getHeaderFields());
                    rv.put("body", response);
                    final Map<String, Object> doc;
                    // Both 2xx and 3xx count as success, and the body must then be a JSON object.
                    // Any other code stores the raw body under "error" and starts from an empty
                    // map, so a 404 leads to a PUT containing only the configured body fields.
                    if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 400) {
                        doc = mapper.readValue(response, Map.class);
                    } else {
                        rv.put("error", response);
                        doc = new HashMap<String, Object>();
                    }
                    // Keys and values are rendered against rv after the response was stored, so a
                    // value may reference status_code or body. Every value passes through
                    // String.valueOf, so numbers and booleans are written back as strings, and
                    // each key replaces any fetched field of the same name.
                    if (body != null) {
                        for (final Map.Entry<String, Object> entry: body.entrySet()) {
                            final String key = MustacheHelper.execute(entry.getKey(), rv);
                            final String value = MustacheHelper.execute(String.valueOf(entry.getValue()), rv);
                            doc.put(key, value);
                        }
                    }
                    final String docAsString = mapper.writeValueAsString(doc);

                    // The merged document goes back to the same URL with the same headers, so
                    // fetched fields the body does not override are sent back unchanged.
                    final com.couchbase.lite.router.URLConnection connPut = db.getRequestLocal(UrlBuilder.fromUrl(requestURL), "PUT", new ByteArrayInputStream(docAsString.getBytes("UTF-8")), headerParams);

                    if (connPut.getResponseCode() < 200 || connPut.getResponseCode() >= 400) {
                        throw new Exception("Failed to PUT doc: " + connPut.getResponseCode() + ", local url: " + requestURL);
                    }
                    // The reply must be a JSON object with a boolean "ok" and a string "rev"; a
                    // missing "ok" throws NullPointerException when it is unboxed, which fails the
                    // task.
                    final Map<String, Object> putResponseObject = mapper.readValue(connPut.getResponseBody().getJson(), Map.class);
                    if (!(Boolean) putResponseObject.get("ok")) {
                        throw new Exception("Server replied non-ok status");
                    } else {
                        final String rev = (String)putResponseObject.get("rev");
                        // Example: url .../db/doc1, name photo.jpg and rev 2-abc give
                        // .../db/doc1/photo.jpg?rev=2-abc. The name is appended without any
                        // encoding.
                        final String attachUrl = url + "/" + attach.get("name") + "?rev="+rev;
                        final String filename = (String)attach.get("filepath");
                        final String filemime = "image/jpeg";

                        // Added to the shared headerParams only after the document PUT, so only
                        // the attachment request carries this Content-Type.
                        headerParams.put("Content-Type", filemime);
                        final com.couchbase.lite.router.URLConnection connPutAttach = db.getRequestLocal(UrlBuilder.fromUrl(new URL(attachUrl)), "PUT", new FileInputStream(new File(filename)), headerParams);
                        final int attachResponseCode = connPutAttach.getResponseCode();
                        if (attachResponseCode < 200 || attachResponseCode >= 400) {
                            throw new Exception("Failed to PUT attachment to remote url: Error code: " + attachResponseCode);
                        }
                    } 
                } else {
                    // The same builder is reused for the GET and both PUTs, so every remote
                    // request carries this header plus the auth headers below.
                    okHeaders.add("Content-Type", "application/json");
                    
                    final PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
                    // Auth headers are derived from the rendered url and the active event. They
                    // are appended with add, so a name already supplied in params is sent twice
                    // rather than replaced.
                    StreamSupport.stream(NetworkHelper.getServerAuthHeaders(url, event).entrySet())
                        .forEach(e -> okHeaders.add(e.getKey(), e.getValue()));
                        
                    Request getRequest = new Request.Builder()
                        .url(requestURL)
                        .headers(okHeaders.build())
                        .get()
                        .build();
                    Response getResponse = client.newCall(getRequest).execute();
                    // The body is read fully into a string. Response headers are flattened to one
                    // value per name.
                    final String response = getResponse.body().string();
                    int responseCode = getResponse.code();
                    final Map<String, String> responseHeaders = new HashMap<>();
                    for (final String headerName: getResponse.headers().names()) {
                        responseHeaders.put(headerName, getResponse.header(headerName));
                    }
                    
                    rv.put("status_code", responseCode);
                    rv.put("localized_status_code", getResponse.message());
                    rv.put("headers", responseHeaders);
                    rv.put("body", response);
                    final Map<String, Object> doc;
                    // Same success rule as the local branch: 2xx and 3xx parse the body as a JSON
                    // object, anything else stores the body as error and starts from an empty
                    // document.
                    if (responseCode >= 200 && responseCode < 400) {
                        doc = mapper.readValue(response, Map.class);
                    } else {
                        rv.put("error", response);
                        doc = new HashMap<String, Object>();
                    }
                    // As on the local path, body entries are rendered against the just-stored
                    // response and written as strings, overriding fetched fields.
                    if (body != null) {
                        for (final Map.Entry<String, Object> entry: body.entrySet()) {
                            final String key = MustacheHelper.execute(entry.getKey(), rv);
                            final String value = MustacheHelper.execute(String.valueOf(entry.getValue()), rv);
                            doc.put(key, value);
                        }
                    }
                    final String docAsString = mapper.writeValueAsString(doc);
                    
                    // Built from the url string, while the GET used the parsed URL; both point at
                    // the same document.
                    Request putRequest = new Request.Builder()
                        .url(url)
                        .headers(okHeaders.build())
                        .put(RequestBody.create(MediaType.parse("application/json"), docAsString))
                        .build();
                    Response putResponse = client.newCall(putRequest).execute();
                    final int responseCodePUT = putResponse.code();

                    if (responseCodePUT < 200 || responseCodePUT >= 400) {
                        throw new Exception("Failed to PUT doc: " + responseCodePUT + ", remote url: " + requestURL);
                    }
                    // The reply must contain a boolean "ok" and a string "rev", which locate the
                    // attachment's target revision.
                    final Map<String, Object> putResponseObject = mapper.readValue(putResponse.body().byteStream(), Map.class);
                    if (!(Boolean) putResponseObject.get("ok")) {
                        throw new Exception("Server replied non-ok status");
                    } else {
                        final String rev = (String)putResponseObject.get("rev");
                        final String attachUrl = url + "/" + attach.get("name") + "?rev=" + rev;
                        final String filename = (String)attach.get("filepath");
                        final String filemime = "image/jpeg";

                        // The file is sent from disk as the request body under the fixed
                        // image/jpeg media type, to the same name and rev composition as the local
                        // path.
                        Request putRequestFile = new Request.Builder()
                                .url(attachUrl)
                                .headers(okHeaders.build())
                                .put(RequestBody.create(MediaType.parse(filemime), new File(filename)))
                                .build();
                        Response putResponseFile = client.newCall(putRequestFile).execute();
                        final int responseCodePUTFile = putResponseFile.code();

                        if (responseCodePUTFile < 200 || responseCodePUTFile >= 400) {
                            throw new Exception("Failed to PUT attachment: " + responseCodePUTFile + ", remote url: " + attachUrl);
                        }
                    }
                }
            }

            // Stores the throwable's message under "error", replacing any response body stored
            // earlier, so failure targets can render it.
            @Override
            protected void onError(Throwable t) {
                PrireRoLog.w(TAG, "Unable to save attachment", t);
                rv.put("error", t.getMessage());
                executeEvents("failure");
            }

            @Override
            protected void onSuccess() {
                executeEvents("success");
            }

            // Every "on" entry whose "event" matches ignoring case runs, in list order. Its target
            // is rendered against rv, parsed as a PrireRoUri and executed against the fragment
            // captured from execute. Entries without "event", or a null list, are skipped.
            @SuppressWarnings("unchecked")
            protected void executeEvents(String event) {
                if (events == null) {
                    return;
                }
                for (Map<String, String> action : events) {
                    String type = action.get("event");
                    if (type != null && type.equalsIgnoreCase(event)) {
                        String target = action.get("target");
                        target = MustacheHelper.execute(target, rv);
                        PrireRoUri uri = PrireRoUri.parse(target);
                        uri.getFunction().execute(frg);
                    }
                }
            }
        }.execute();
    }
}
