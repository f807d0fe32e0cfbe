/*
 * Exposes the active event's local database to app scripts. Each asynchronous operation wraps its
 * database work in a Supplier that returns an (error, result) pair from toArray. That Supplier is
 * handed to executeAppScriptsWorkers together with the script callback. The database is looked up
 * through the active event inside each Supplier, so the work targets whichever event is active
 * when it runs. Document listeners are delegated to the shared JsChangeTracker. Raw requests go
 * through requestLocal, which serializes any body to UTF-8 JSON and times the call. Replication
 * blocks its worker, polling once per second until the replicator stops or the device goes
 * offline.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableMap;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.api.DbResponse;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.CharacterCodingException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import java8.util.function.Supplier;

import timber.log.Timber;

/**
 * Javascript API for the event database.
 */
public class AsDatabase extends JsAwareObject {

    private static final long serialVersionUID = 2629583079154560765L;

    /**
     * Log tag used for the request timing log and the deprecation messages.
     */
    private static final String TAG = AsDatabase.class.getSimpleName();
    
    /**
     * Both addDocListener and removeDocListener go through this single instance, so an id returned
     * by one can be removed by the other.
     */
    public static JsChangeTracker getJsDocChangeTracker() {
        return JsChangeTracker.getInstance();
    }

    /**
     * Nothing is cached: every call resolves the active event again, so a change of event takes
     * effect on the next operation.
     */
    private PrireRoDatabase getDeviceDatabase() {
        return getApp().getActiveEvent().getEventDatabase();
    }

    /**
     * @return database name
     */
    public String getName() {
        return getDeviceDatabase().getDatabaseName();
    }

    /**
     * @return database absolute path
     */
    public String getUrl() throws CharacterCodingException {
        // This string is also the base that requestLocal appends request paths to. Encoding it can
        // throw CharacterCodingException.
        return getDeviceDatabase().getUrlBuilder().toUrlString();
    }

    /**
     * Registers a listener for document Id change
     *
     * @param docIdToListen  id of the doc to listen on
     * @param jsListenerFunction   event listener with the following signature (err) => {}
     * @return id associated to the listener
     */
    public String addDocListener(String docIdToListen, @NonNull AsFunction jsListenerFunction) {
        // The returned id is the handle to pass to removeDocListener later.
        return getJsDocChangeTracker().addJsListener(docIdToListen, jsListenerFunction);
    }

    public void removeDocListener(String docListenerId) {
        getJsDocChangeTracker().removeJsListener(docListenerId);
    }

    /**
     * @deprecated
     * Use addDocListener instead
     *
     * @param fpTypeToListen type to listen on
     * @param jsListenerFunction event listener with the following signature (err) => {}
     * @return id associated to the listener
     */
    public String addFpTypeListener(String fpTypeToListen, @NonNull AsFunction jsListenerFunction) {
        // The fp type string is used as a document id, so this listens for changes to the document
        // whose id equals that string.
        return addDocListener(fpTypeToListen, jsListenerFunction);
    }

    /**
     * @deprecated
     * use removeDocListener instead
     *
     * @param fpTypeListenerId id to remove
     */
    public void removeFpTypeListener(String fpTypeListenerId) {
        removeDocListener(fpTypeListenerId);
    }

    /**
     * Saves an attachment on a document
     *
     * @param document   the document "id" and "rev"
     * @param attachment the attachment "name", "contentType" and "file" stream
     * @param callBackFunction event listener with the following signature (err, res) => {}
     */
    public void saveAttachment(final Map document, final Map attachment, @NonNull final AsFunction callBackFunction) {

        // Any exception inside the try, including the VerifyException thrown by a missing field
        // and a ClassCastException from a wrongly typed value, ends up as err.message. In that
        // case the response stays null.
        Supplier<Object[]> attachmentSaver = () -> {
            ImmutableMap<String, String> response = null;
            Map<String, String> err = null;

            try {
                String docId = (String) document.get("id");
                String rev = (String) document.get("rev");
                String attachmentName = (String) attachment.get("name");
                String contentType = (String) attachment.get("contentType");
                InputStream data = (InputStream)attachment.get("file");

                Verify.verifyNotNull(docId, "Unable to save: no doc id found");
                Verify.verifyNotNull(rev, "Unable to save: no revision found");
                Verify.verifyNotNull(attachmentName, "Unable to save: no attachment id found");
                Verify.verifyNotNull(data, "Unable to save: no content to save");
                Verify.verifyNotNull(contentType, "Unable to save: content type is missing");

                // The supplied rev must match the document's current revision for the database
                // layer to accept the attachment.
                getDeviceDatabase().addAttachment( docId, attachmentName, rev, contentType, data);

                // The new revision is read back from the stored document rather than taken from
                // addAttachment, so the caller receives the revision now current in the database.
                String newRev = getDeviceDatabase().getDatabase().getDocument(docId).getCurrentRevisionId();
                if (newRev != null) {
                    response = ImmutableMap.of("id", docId, "rev", newRev);
                } else {
                    err = Collections.singletonMap("message", "document revision is NULL");
                }
            } catch (Exception e) {
                err = Collections.singletonMap("message", e.getMessage());
            }
            // The error comes first and the result second, matching the (err, res) callback
            // signature.
            return toArray(err, response);
        };
        
        executeAppScriptsWorkers(attachmentSaver, callBackFunction);
    }

    /**
     * Make some custom request to the DB
     *
     * @param requestParameters      Parameters used to make the request
     * @param callBackFunction event listener with the following signature (err) => {}
     */
    public void request(final Object /* Map or String */ requestParameters, @NonNull final AsFunction callBackFunction) {

        // Accepts either a bare path string, which is sent as a GET with no headers or body, or a
        // map with method, headers, path, body and query. For example, "_all_docs" requests the
        // database URL followed by "/_all_docs".
        Supplier<Object[]> requester = () -> {
            PrireRoDatabase db = getDeviceDatabase();
            Map<String, String> err = null;
            Map resp = new HashMap<String, Object>();
            String method, path = null;
            Map headers = null ;
            Map body = null;
            Map query = null;
            Map props = null ;

            if (requestParameters instanceof String) {
                path = CouchTyper.toString(requestParameters);
            } else {
                props = (Map) requestParameters;
            }

            try {
                if (props != null) {
                    // A missing or empty method falls back to GET.
                    if (CouchTyper.toString(props.get("method")).equals("")) {
                        method = "GET";
                    } else {
                        method = CouchTyper.toString(props.get("method"));

                    }
                    headers = (Map) props.get("headers");
                    path = CouchTyper.toString(props.get("path"));
                    body = (Map) props.get("body");
                    query = CouchTyper.toNullableMap(props.get("query"));
                } else {
                    method = "GET";
                }

                // The query map is appended after the path. For example, path "_changes" with
                // query {since: 3} becomes "_changes?" followed by UrlUtils' encoding of that map.
                if (query != null) {
                    path = path + "?" + UrlUtils.mapToQueryParams(query);
                }

                // The status, headers and body are returned even for error statuses.
                DbResponse dbResponse = requestLocal(db, method, headers, path, body);
                resp.put("statusCode", dbResponse.getStatusCode());
                resp.put("headers", dbResponse.getHeaders());
                resp.put("body", dbResponse.getResponseObject());

                // For a status of 400 or higher the callback receives both an err holding the
                // status code as a string and the full response map.
                if(dbResponse.getStatusCode() >= 400) {
                    err = Collections.singletonMap("statusCode",  String.valueOf(dbResponse.getStatusCode()));
                }
            } catch (Exception e) {
                // A malformed URL, a wrongly typed property or an I/O failure lands here. resp is
                // then still the empty map created above.
                Timber.w(e, "Unable to execute ctx.event.db.request");
                err = Collections.singletonMap("message", e.getMessage());
            }
            return toArray(err, resp);
        };
        executeAppScriptsWorkers(requester, callBackFunction);
    }

    /**
     * get a document
     *
     * @param id   the document id
     * @param options   query options (unused)
     * @param callBackFunction   event listener with the following signature (err, doc) => {}
     */
    public void get(final String id,  final Map options,  @NonNull final AsFunction callBackFunction) {
        Supplier<Object[]> docObtainer = () -> {
            Map<String, String> err = null;
            Map doc = null;
            try {
                doc = getDeviceDatabase().get(Map.class, id);
            } catch (DatabaseOperationException e) {
                // Every DatabaseOperationException is reported in the CouchDB-style
                // not_found/missing shape, whatever its actual cause.
                err = ImmutableMap.of("error", "not_found", "reason", "missing");
            } catch (IOException | NullPointerException e) {
                // Other runtime exceptions are not caught here and propagate out of the Supplier.
                err = toErrorMap(e);
            }
            return toArray(err, doc);
        };
        executeAppScriptsWorkers(docObtainer, callBackFunction);
    }

    protected boolean isNewDoc(Map dbDoc) {
        return dbDoc.containsKey("_rev");
    }

    /**
     * insert a document
     *
     * @param document  the actual document to save
     * @param options  query options (unused)
     * @param callBackFunction   event listener with the following signature (err, res) => {}
     */
    public void insert(final  Map document, final  Map options, @NonNull final AsFunction callBackFunction) {
        Supplier<Object[]> docIserter = () -> {
            Map<String, String> err = null;
            Map newDoc = null;
            try {
                // create returns the stored document. Only its _id and _rev are passed back to the
                // script.
                newDoc = getDeviceDatabase().create(document);
            } catch (IOException | NullPointerException e) {
                Timber.w(e, "Unable to insert doc");
                err = toErrorMap(e);
            }
            return toArray(err, newDoc != null ? ImmutableMap.of("id", newDoc.get("_id"), "rev", newDoc.get("_rev")) : null);
        };
        executeAppScriptsWorkers(docIserter, callBackFunction);
    }

    /**
     * destroy  a document
     *
     * @param id   the doc id to destroy
     * @param options  query options (unused)
     * @param callBackFunction   event listener with the following signature (err, res) => {}
     */
    public void destroy(final  String id, final  Map options, @NonNull final AsFunction callBackFunction) {
        Supplier<Object[]> docDestroyer = () -> {
            Map<String, String> err = null;
            Map okResponse = null;
            try {
                // The document is deleted by id alone; no revision is passed.
                getDeviceDatabase().delete(id);
                okResponse = ImmutableMap.of("ok", "true");
            } catch (IOException | NullPointerException e) {
                err = toErrorMap(e);
            }
            return toArray(err, okResponse);
        };
        executeAppScriptsWorkers(docDestroyer, callBackFunction);
    }

    /**
     * Query the view conveniently
     *
     * @param designDocId   the design document Id
     * @param viewName  the view name of the view
     * @param jsQueryParams       the query parameters
     * @param callBackFunction   callback event handler with the following signature (error, results) => {}
     */
    public void view(final String designDocId, final String viewName, final Map jsQueryParams, @NonNull
                     final AsFunction callBackFunction)  {

        Supplier<Object[]> viewFunctionCaller = () -> {
            // Script query values are converted to strings first. Each one then becomes a query
            // parameter on the view URL.
            Map<String, String> queryParams = UrlUtils.fromJsToStringQueryParams(jsQueryParams);
            Map<String, String> err = null;
            Map resp = new HashMap<String, Object>();
            try {
                PrireRoDatabase db = getDeviceDatabase();

                // For example, design "app" and view "byType" produce the database URL followed by
                // /_design/app/_view/byType.
                UrlBuilder urlBuilder = db.getUrlBuilder()
                        .pathSegment("_design")
                        .pathSegment(designDocId)
                        .pathSegment("_view")
                        .pathSegment(viewName);
                for (Map.Entry<String, String> queryParam : queryParams.entrySet()) {
                    urlBuilder.queryParam(queryParam.getKey(), queryParam.getValue());
                }
                // Any failure, including a non-2xx response that getObject turns into an
                // exception, becomes err. resp then stays an empty map.
                resp = db.getObject(urlBuilder, "GET", null, null, new TypeReference<Map>(){});
            } catch (Exception e) {
                err = toErrorMap(e);
            }
            return toArray(err, resp);
        };
        executeAppScriptsWorkers(viewFunctionCaller, callBackFunction);
    }

    /**
     * Query the list conveniently
     *
     * @param designDocId   the design document Id
     * @param viewName      the view name, supports reduced view
     * @param listFuncName  the list function name
     * @param jsQueryParams the query parameters
     * @param callBackFunction   callback event handler with the following signature (error, results) => {}
     */
    public void list(final String designDocId, final String viewName, final String listFuncName, final Map jsQueryParams, @NonNull
                     final AsFunction callBackFunction) {
        Supplier<Object[]> listFunctionCaller = () -> {
            Map<String, String> queryParams = UrlUtils.fromJsToStringQueryParams(jsQueryParams);
            Map<String, String> err = null;
            Map resp = new HashMap<String, Object>();
            try {
                PrireRoDatabase db = getDeviceDatabase();

                // The list function comes before the view name. For example, list "csv" over view
                // "byType" in design "app" gives /_design/app/_list/csv/byType.
                UrlBuilder urlBuilder = db.getUrlBuilder()
                        .pathSegment("_design")
                        .pathSegment(designDocId)
                        .pathSegment("_list")
                        .pathSegment(listFuncName)
                        .pathSegment(viewName);
                for (Map.Entry<String, String> queryParam : queryParams.entrySet()) {
                    urlBuilder.queryParam(queryParam.getKey(), queryParam.getValue());
                }
                resp = db.getObject(urlBuilder, "GET", null, null,
                        new TypeReference<Map>(){});
            } catch (Exception e) {
                err = toErrorMap(e);
            }
            return toArray(err, resp);
        };
        executeAppScriptsWorkers(listFunctionCaller, callBackFunction);
    }

    public void replicate(Map props, AsFunction callBackFunction)  {
        Supplier<Object[]> replicationRunner = () -> {
            Map<String, String> err = null;
            Map resp = new HashMap<String, Object>();

            // Only the exact value "upstream" changes direction. Any other mode, including an
            // unknown one, is passed on as downstream.
            Object modeObj = props.get("mode");
            String mode = "downstream";

            if (modeObj != null) {
                mode = CouchTyper.toString(modeObj);
            }

            Object docIdsObj = props.get("doc_ids");

            if (docIdsObj == null) {
                // doc ids is mandatory
                err = ImmutableMap.of("message",  "Param doc_ids is mandatory");
                // Returns before any replication starts, with an empty response map.
                return toArray(err, resp);
            }

            // Duplicates are removed for the replicator, but the response echoes the list exactly
            // as given.
            List<String> docIds = CouchTyper.toList(docIdsObj);

            try {
                // Blocks this worker thread until replication finishes, stops or fails.
                replicateAndWait(mode, new HashSet<>(docIds));
                resp.put("doc_ids", docIds);
            } catch (CouchbaseLiteException | InterruptedException | IOException e) {
                Timber.e("unable to replicate");
                err = toErrorMap(e);
            }
            return toArray(err, resp);
        };
        executeAppScriptsWorkers(replicationRunner, callBackFunction);
    }

    /**
     * Same request as requestLocal, but only the body is returned, converted to a map or null.
     */
    private Map<String, Object> responseRequestLocal(PrireRoDatabase db, String method, Map<String, String> headers, String path,
                                                     Map<String, Object> body) throws Exception {
        DbResponse dbResponse = requestLocal(db, method, headers, path, body);
        Object resp = dbResponse.getResponseObject();

        return CouchTyper.toNullableMap(resp);
    }

    private DbResponse requestLocal(PrireRoDatabase db, String method, Map<String, String> headers, String path,
                                    Map<String, Object> body) throws Exception {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        // The path is joined to the database URL with a slash, so it must be relative. For
        // example, "doc1" gives the database URL followed by "/doc1".
        UrlBuilder queryUrl = UrlBuilder.fromUrl(new URL(getUrl() + "/" + path));

        Date d1 = new Date();

        ByteArrayInputStream dataIs = null;

        // Without a body the data stream stays null and no payload is sent.
        if (body != null) {
            String postString = mapper.writeValueAsString(body);
            dataIs = new ByteArrayInputStream(postString.getBytes("UTF-8"));
        }
        DbResponse result = db.getRequestDbResponse(queryUrl, method, dataIs, headers);
        Date d2 = new Date();

        // The elapsed time covers only the database call, measured with wall-clock dates.
        PrireRoLog.i(TAG, "requestLocal for appscripts: " + queryUrl.toUrlString()
                + " took " + (d2.getTime() - d1.getTime()) + " ms");

        return result;
    }

    @Deprecated
    public String addEventListener(String eventName, @NonNull AsFunction eventListener) {
        // Kept so older scripts still find the method. It returns a null listener id and registers
        // nothing.
        PrireRoLog.e(TAG, "db.addEventListener() is deprecated. Doing nothing...");
        return null;
    }

    @Deprecated
    public void removeEventListener(String listenerId) {
        PrireRoLog.e(TAG, "db.removeEventListener() is deprecated. Doing nothing...");
    }

    @Deprecated
    public void removeAllEventListeners() {
        PrireRoLog.e(TAG, "db.removeAllEventListeners() is deprecated. Doing nothing...");
    }

    /**
     * A null stream type is passed for anything but "upstream", leaving the default direction to
     * ServiceManager.
     */
    private static void replicateAndWait(String mode, HashSet<String> uniqueDocIds) throws CouchbaseLiteException, InterruptedException, IOException {
        ReplStreamType replStreamType = null;
        if ("upstream".equals(mode)) {
            replStreamType = ReplStreamType.UPSTREAM;
        }
        Replication replicator = ServiceManager.getInstance().startDocsReplication(uniqueDocIds, replStreamType);
        // poll until the replication ends, giving up when the device goes offline
        while (replicator.isRunning()) {
            // Connectivity is checked on every poll; going offline stops the replicator and ends
            // the wait.
            if (!NetworkHelper.isOnline()) {
                replicator.stop();
                break;
            }
            // An interrupt during this sleep propagates as InterruptedException to replicate,
            // which reports it as an error.
            Thread.sleep(TimeUnit.SECONDS.toMillis(1));
        }

        // Being offline after the loop counts as failure even when the replicator reported no
        // error. In that case the IOException has a null cause.
        if (replicator.getLastError() != null || !NetworkHelper.isOnline()) {
            throw new IOException("Replication failed", replicator.getLastError());
        }
    }
}
