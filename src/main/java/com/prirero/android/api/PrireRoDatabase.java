package com.prirero.android.api;

import android.support.annotation.Nullable;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.internal.Body;
import com.couchbase.lite.internal.RevisionInternal;
import com.couchbase.lite.router.Router;
import com.couchbase.lite.router.URLConnection;
import com.couchbase.lite.router.URLStreamHandlerFactory;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.patched.RemoteBufferedInputStream;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.function.Consumer;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Higher level class to perform common CRUD operations on a PrireRo database.
 * Uses the CBL API for internal processing if the target server is local
 * Uses couchDB REST API via OkHttp for remote server
 */
public class PrireRoDatabase implements RxDatabase {
    static {
        URLStreamHandlerFactory.registerSelfIgnoreError();
    }

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final MediaType mJsonMediaType = MediaType.parse("application/json");
    protected static final Manager mManager = mApp.getCouchbaseManager();
    protected static final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();
    private static final String TAG = PrireRoDatabase.class.getSimpleName();

    protected final String databaseName;
    protected final OkHttpClient httpClient;
    protected final PrireRoServer prireRoServer;
    /**
     * Null for remote servers, and also for local servers whose database could not be opened;
     * every *Local method dereferences it directly.
     */
    protected final @Nullable Database localDatabase;

    /**
     * Only a local server gets a database handle. Any exception while opening it is swallowed, so
     * a failure shows up later as a null localDatabase rather than here.
     */
    public PrireRoDatabase(PrireRoServer server, String databaseName) {
        this.databaseName = databaseName;
        this.httpClient = mApp.getHttpClient();
        this.prireRoServer = server;

        Database db = null;
        try {
            if (prireRoServer.isLocal()) {
                db = mManager.getDatabase(this.databaseName);
            }
        } catch (Exception e) {
            // the local database stays null if it can't be opened
        }
        this.localDatabase = db;
    }

    public long getLastSequenceNumber() {
        return localDatabase.getLastSequenceNumber();
    }

    /**
     * Rethrows the mapper's IllegalArgumentException as an IOException, so conversion failures
     * reach callers through the same checked exception as I/O failures.
     */
    private <T> T convertValue(Object fromValue, Class<T> toValueType) throws IOException {
        try {
            return mMapper.convertValue(fromValue, toValueType);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public <T> T convertValue(Object fromValue, TypeReference<?> toValueTypeRef) throws IOException {
        try {
            return mMapper.convertValue(fromValue, toValueTypeRef);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /**
     * Creates a document, through the CBL API for a local server or the couchDB REST API otherwise.
     */
    public <T extends PrireRoDocument> T create(final T doc) throws DatabaseOperationException, IOException {
        // The local branch returns the instance filled in by createDocumentLocal. The remote
        // branch mutates doc in place, so either way the caller gets the same object back with id
        // and revision set.
        T result = doc;

        if (prireRoServer.isLocal()) {
            result = createDocumentLocal(doc);
        } else {
            String json = mMapper.writeValueAsString(doc);

            JsonNode node;
            // With no id, the document is POSTed and the server assigns one. With an id, it is PUT
            // to that id's URL.
            if (doc.getId() == null) {
                node = createDocument(json);
            } else {
                node = createDocument(doc.getId(), json);
            }

            // Reads the id and rev fields of the CouchDB create response, for example
            // {"ok":true,"id":"a1","rev":"1-x"}, and sets them on doc.
            doc.setId(node.get("id").asText());
            doc.setRevision(node.get("rev").asText());
        }

        return result;
    }

    /**
     * Reactive {@link #create(PrireRoDocument)}
     */
    public <T extends PrireRoDocument> Single<T> createR(final T doc) {
        // fromCallable defers the blocking create until subscription, and subscribeOn moves that
        // work, including any network call, onto the computation scheduler.
        return Single.fromCallable(() -> create(doc))
                .subscribeOn(Schedulers.computation());
    }

    /**
     * Fire and forget version of {@link #create(PrireRoDocument)}
     */
    public <T extends PrireRoDocument> void createAsync(final T doc) {
        // Results are discarded and errors are only logged through Timber.
        createR(doc).subscribe(
                d -> {
                },
                Timber::e
        );
    }

    /**
     * Creates a document. Arguments are specified in typical couchDB format.
     */
    public Map<String, Object> create(final Map<String, Object> doc) throws DatabaseOperationException, IOException {
        Map<String, Object> result;

        if (prireRoServer.isLocal()) {
            result = createDocumentLocal(doc);
        } else {
            String json = mMapper.writeValueAsString(doc);

            JsonNode node;
            // A missing or empty "_id" both lead to POST, so the server generates the id.
            if (Strings.isNullOrEmpty((String) doc.get("_id"))) {
                node = createDocument(json);
            } else {
                node = createDocument((String) doc.get("_id"), json);
            }

            // The input map may be immutable, so the new _id and _rev are written through
            // modifyDoc, which may return a different map from the one passed in.
            result = modifyDoc(doc, d -> {
                d.put("_id", node.get("id").asText());
                d.put("_rev", node.get("rev").asText());
            });
        }

        return result;
    }

    /**
     * Applies docUpdater in place when the map allows it. If the map throws
     * UnsupportedOperationException, the updater is run again on a mutable HashMap copy and that
     * copy is returned. Callers must therefore use the returned map, not the argument.
     */
    private Map<String, Object> modifyDoc(Map<String, Object> possibleImmutableDoc, Consumer<Map<String, Object>> docUpdater) {
        try {
            docUpdater.accept(possibleImmutableDoc);
        } catch (UnsupportedOperationException e) {
            Map<String, Object> mutableDoc = new HashMap<>(possibleImmutableDoc);
            docUpdater.accept(mutableDoc);
            possibleImmutableDoc = mutableDoc;
        }
        return possibleImmutableDoc;
    }

    /**
     * Reactive {@link #create(Map)}
     */
    public Single<Map<String, Object>> createR(final Map<String, Object> doc) {
        return Single.fromCallable(() -> create(doc))
                .subscribeOn(Schedulers.computation());
    }

    /**
     * Fire and forget version of {@link #create(Map)}
     */
    public <T extends PrireRoDocument> void createAsync(final Map<String, Object> doc) {
        // Subscribes without an error handler, so a failed create is not logged here.
        createR(doc).subscribe(
                d -> {
                }
        );
    }

    /**
     * Create document using REST API
     */
    private JsonNode createDocument(final String json) throws DatabaseOperationException, IOException {
        RequestBody body = RequestBody.create(mJsonMediaType, json);
        // POST goes to the database URL itself, for example base/dbname, with no document segment.
        String docUrl = getUrlBuilder().toUrlString();
        Request req = prireRoServer.getRequestBuilder()
                .url(docUrl)
                .post(body)
                .build();

        Response res;

        try {
            res = httpClient.newCall(req).execute();
        } catch (IOException e) {
            throw new DatabaseOperationException("Unable to perform create request", e);
        }

        // Only 201 Created counts as success. Any other code, including 202 Accepted, throws with
        // the response body text in the message.
        if (res.code() != HttpURLConnection.HTTP_CREATED) {
            throw new DatabaseOperationException("Status code " + res.code() + ": " + res.body().string());
        }

        // The body has not been consumed on this path, so it can still be parsed as the create
        // result.
        return mMapper.readValue(res.body().byteStream(), JsonNode.class);
    }

    /**
     * Create document using REST API
     */
    private JsonNode createDocument(String docId, final String json) throws DatabaseOperationException, IOException {
        RequestBody body = RequestBody.create(mJsonMediaType, json);
        // PUT to base/dbname/docId creates the document under the caller's id.
        String docUrl = getUrlBuilder().pathSegment(docId).toUrlString();
        Request req = prireRoServer.getRequestBuilder()
                .url(docUrl)
                .put(body)
                .build();

        Response res;

        try {
            res = httpClient.newCall(req).execute();
        } catch (IOException e) {
            throw new DatabaseOperationException("Unable to perform create request", e);
        }

        if (res.code() != HttpURLConnection.HTTP_CREATED) {
            throw new DatabaseOperationException("Status code " + res.code() + ": " + res.body().string());
        }

        return mMapper.readValue(res.body().byteStream(), JsonNode.class);
    }


    /**
     * Creates a document using the CBL API
     */
    private <T extends PrireRoDocument> T createDocumentLocal(T doc) throws DatabaseOperationException, IOException {
        String rev = null;
        // Round-trips the typed document through Jackson so its serialized field names, such as
        // _id and _rev, can be read generically.
        JsonNode node = convertValue(doc, JsonNode.class);
        // path().asText() yields "" rather than null when _id is absent, so in practice the
        // empty-length check below is what triggers id generation.
        String id = node.path("_id").asText();
        if (node.has("_rev")) {
            rev = node.path("_rev").asText();
        }

        // _deleted defaults to false when absent or not a boolean.
        boolean isDeleted = node.path("_deleted").asBoolean(false);

        if (id == null || id.length() == 0) {
            id = Database.generateDocumentId();
        }

        try {
            // The JSON tree is converted to a Map to form the Couchbase Lite body. The document's
            // own _rev, if any, is passed separately as the parent revision.
            Body docBody = new Body(convertValue(node, Map.class));
            RevisionInternal revision = new RevisionInternal(id, null, isDeleted, localDatabase);
            revision.setBody(docBody);

            revision = localDatabase.putRevision(revision, rev, false);
            doc.setId(revision.getDocId());
            doc.setRevision(revision.getRevId());
            return doc;
        } catch (CouchbaseLiteException cb) {
            // CouchbaseLiteException is caught first to give save failures their own message. Any
            // other exception, including a null localDatabase, is reported as a create failure.
            throw new DatabaseOperationException("Unable to save document", cb);
        } catch (Exception e) {
            throw new DatabaseOperationException("Unable to create document", e);
        }
    }

    /**
     * Creates a document using the CBL API
     * Assumes that document structure is specified in typical couchDB format
     */
    private Map<String, Object> createDocumentLocal(Map<String, Object> doc) throws DatabaseOperationException {
        // CouchTyper yields null for missing values, so an absent _id or _rev stays null here. An
        // absent _id leads to a generated id, and an absent _rev means no parent revision.
        String id = CouchTyper.toString(doc.get("_id"), null);
        String rev = CouchTyper.toString(doc.get("_rev"), null);
        // _deleted is read through its string form, so both true and "true" mark the revision as
        // deleted. Null or any other value gives false.
        boolean isDeleted = Boolean.parseBoolean(CouchTyper.toString(doc.get("_deleted"), null));

        if (id == null || id.length() == 0) {
            id = Database.generateDocumentId();
        }

        try {
            Body docBody = new Body(doc);
            RevisionInternal revision = new RevisionInternal(id, null, isDeleted, localDatabase);
            revision.setBody(docBody);

            // Ids with the _local prefix, for example "_local/checkpoint", are stored through the
            // local-document API. All other ids go through putRevision.
            boolean isLocalDoc = id.startsWith("_local");

            if (isLocalDoc) {
                revision = localDatabase.putLocalRevision(revision, rev);
            } else {
                revision = localDatabase.putRevision(revision, rev, false);
            }

            // Returns the properties of the stored revision rather than the input map, so the
            // result carries the id and rev the database assigned.
            HashMap<String, Object> newDoc = revision.getProperties();
            return newDoc;
        } catch (CouchbaseLiteException cb) {
            throw new DatabaseOperationException("Unable to save document", cb);
        } catch (Exception e) {
            throw new DatabaseOperationException("Unable to create document", e);
        }
    }

    /**
     * Deletes a document in the database
     */
    public void delete(final PrireRoDocument prireRoDoc) throws DatabaseOperationException, IOException {
        // Deletes by id only, so any revision held in the object is ignored and the rev to delete
        // is looked up from the database.
        this.delete(prireRoDoc.getId());
    }

    /**
     * Deletes a document in the database.
     */
    public Completable deleteR(PrireRoDocument prireRoDoc) {
        // Completable carries only completion or error. The work runs on the computation scheduler
        // once subscribed.
        return Completable.fromAction(() -> this.delete(prireRoDoc))
                .subscribeOn(Schedulers.computation());
    }

    /**
     * Deletes a document in the database.
     */
    public void deleteAsync(PrireRoDocument prireRoDoc) {
        deleteR(prireRoDoc).subscribe(
                () -> {
                }
        );
    }

    /**
     * Deletes a document, locally or with a soft delete on a remote server.
     */
    public void delete(final String docId) throws DatabaseOperationException, IOException {
        if (prireRoServer.isLocal()) {
            deleteLocal(docId);
        } else {
            // The remote default is a soft delete: the document is fetched, marked "_deleted" and
            // written back, so it keeps the current rev. A hard DELETE fetches the current rev and
            // sends it as a parameter.
            this.delete(docId, true);
        }
    }

    /**
     * Delete a document.
     *
     * @param soft: If true, performs a "soft delete", i.e. adds a "_deleted" field
     */
    public void delete(String docId, boolean soft) throws DatabaseOperationException, IOException {
        if (!soft) {
            // A hard delete needs the current rev. The document is fetched first, and its _rev is
            // sent as the rev query parameter of the DELETE.
            Map<String, Object> current = get(Map.class, docId);
            String docUrl = getUrlBuilder().pathSegment(docId).queryParam("rev", (String) current.get("_rev")).toUrlString();
            Request req = prireRoServer.getRequestBuilder()
                    .url(docUrl)
                    .delete()
                    .build();

            Response res;

            try {
                res = httpClient.newCall(req).execute();
            } catch (IOException e) {
                throw new DatabaseOperationException("Unable to perform delete request", e);
            }

            // Only 200 OK counts as success. Any other code, such as 409 Conflict, throws with the
            // server's body text.
            if (res.code() != HttpURLConnection.HTTP_OK) {
                throw new DatabaseOperationException("Status code " + res.code() + ": " + res.body().string());
            }
        } else {
            // The soft delete goes through update(Map), which requires the fetched document to
            // contain _id and _rev and writes the document back with _deleted set to true.
            Map<String, Object> doc = get(Map.class, docId);
            doc.put("_deleted", true);
            update(doc);
        }
    }

    /**
     * Delete a document using the local database, using softDelete, i.e. adds field "_deleted"
     */
    public void deleteLocal(final String docId) throws DatabaseOperationException, IOException {
        // Reads the current revision with no extra content options. A null result means the id is
        // unknown, and that is reported as an exception.
        RevisionInternal rev = localDatabase.getDocumentWithIDAndRev(docId, null, EnumSet.noneOf(Database.TDContentOptions.class));
        if (null == rev) {
            throw new DatabaseOperationException("Unable to delete document " + docId + ": not found");
        }

        // The fetched properties carry the revision's own _rev, if any, which updateDocumentLocal
        // uses as the parent revision of the deletion.
        Map<String, Object> doc = rev.getProperties();
        doc.put("_deleted", true);
        updateDocumentLocal(docId, doc);
    }

    /**
     * Retrieves an object by id and casts to the provided class.
     * Specific Local / Remote implementation to be chosen at runtime depending on server host
     */
    public <T> T get(Class<T> klass, String docId) throws DatabaseOperationException, IOException {
        if (prireRoServer.isLocal()) {
            return getLocal(klass, docId);
        } else {
            String docUrl = getUrlBuilder()
                    .pathSegment(docId)
                    .toUrlString();

            Request req = prireRoServer.getRequestBuilder()
                    .url(docUrl)
                    .get()
                    .build();

            Response res;

            try {
                res = httpClient.newCall(req).execute();
            } catch (IOException e) {
                throw new DatabaseOperationException("Unable to perform get request", e);
            }

            // Any status other than 200, including 404 for a missing document, throws with the
            // body text.
            if (res.code() != HttpURLConnection.HTTP_OK) {
                throw new DatabaseOperationException("Status code " + res.code() + ": " + res.body().string());
            }

            // The JSON body is mapped straight onto klass. With Map.class the result keeps _id and
            // _rev as plain keys, which the delete methods rely on.
            T doc = mMapper.readValue(res.body().byteStream(), klass);
            return doc;
        }
    }

    /**
     * Reactive version of {@link #get(Class, String)}
     */
    @Override
    public <T> Single<T> getR(Class<T> klass, String docId) {
        return Single.fromCallable(() -> get(klass, docId))
                .subscribeOn(Schedulers.computation());
    }

    public InputStream getAttachment(String docId, String attachementId) throws IOException {
        if (prireRoServer.isLocal()) {
            return getAttachmentLocal(docId, attachementId);
        } else {
            // The URL has the form base/dbname/docId/attachmentId.
            String attachmentUrl = getUrlBuilder().pathSegment(docId).pathSegment(attachementId).toUrlString();

            Request req = prireRoServer.getRequestBuilder()
                .url(attachmentUrl)
                .get()
                .build();

            Response res = httpClient.newCall(req).execute();

            if (res.code() != HttpURLConnection.HTTP_OK) {
                throw new DatabaseOperationException("Status code " + res.code() + ": " + res.body().string());
            }

            // The returned stream reads the open response body, so the caller must close it to
            // release the connection.
            return new BufferedInputStream(res.body().byteStream());
        }
    }

    public InputStream getAttachmentLocal(String docId, String attachmentId) throws DatabaseOperationException {
        try {
            // TDIncludeAttachments is requested so the revision carries attachment data. Its
            // sequence number is then used to look the attachment up.
            RevisionInternal revision = localDatabase.getDocumentWithIDAndRev(docId, null, EnumSet.of(Database.TDContentOptions.TDIncludeAttachments));
            if (null == revision) {
                throw new DatabaseOperationException("Document not found");
            }
            com.couchbase.lite.Attachment attachment = localDatabase.getAttachmentForSequence(revision.getSequence(), attachmentId);
            return attachment.getContent();
        } catch (CouchbaseLiteException cb) {
            throw new DatabaseOperationException("Attachment not found", cb);
        }
    }

    public List<com.couchbase.lite.Attachment> getAttachmentsLocal(String docId) throws DatabaseOperationException {
        RevisionInternal revision = localDatabase.getDocumentWithIDAndRev(docId, null, EnumSet.of(Database.TDContentOptions.TDIncludeAttachments));

        if (revision == null) {
            throw new DatabaseOperationException("Document not found");
        }

        // Existence is checked through the internal revision API above, but the list itself comes
        // from the public Document API's current revision.
        return localDatabase.getDocument(docId).getCurrentRevision().getAttachments();
    }

    public void addAttachment(String docId, String attachmentId, String rev, String attachmentContentType, InputStream inputStream) throws DatabaseOperationException, IOException {
        if (prireRoServer.isLocal()) {
            // The local branch ignores rev and attaches to whatever revision is current.
            addAttachmentLocal(docId, attachmentId, attachmentContentType, inputStream);
        } else {
            // Reads the whole attachment into memory before sending, because the request body is
            // built from a byte array.
            byte[] bodyBytes = ByteStreams.toByteArray(inputStream);
            RequestBody body = RequestBody.create(MediaType.parse(attachmentContentType), bodyBytes);
            // The rev query parameter names the revision the attachment is added to.
            String attachmentUrl = getUrlBuilder().pathSegment(docId).pathSegment(attachmentId).queryParam("rev", rev).toUrlString();
            Request req = prireRoServer.getRequestBuilder()
                .url(attachmentUrl)
                .put(body)
                .build();

            Response res;

            try {
                res = httpClient.newCall(req).execute();
            } catch (IOException e) {
                throw new DatabaseOperationException("Unable to perform upload attachment request", e);
            }

            // Only 201 Created counts as success.
            if (res.code() != HttpURLConnection.HTTP_CREATED) {
                throw new DatabaseOperationException("Status code " + res.code() + ": " + res.body().string());
            }
        }
    }

    public void addAttachmentLocal(String docId, String attachmentId, String attachmentContentType, InputStream inputStream) throws DatabaseOperationException {
        // getDocument is called outside the try block, so its outcome is not covered by the
        // CouchbaseLiteException handler below.
        Document document = localDatabase.getDocument(docId);

        try {
            SavedRevision currentRevision = document.getCurrentRevision();

            if (currentRevision == null) {
                throw new DatabaseOperationException("No current revision found for doc: " + docId);
            }

            // Creates a child of the current revision, sets the attachment on it and saves it,
            // which adds one new revision to the document.
            UnsavedRevision revision = currentRevision.createRevision();

            revision.setAttachment(attachmentId, attachmentContentType, inputStream);

            revision.save();
        } catch (CouchbaseLiteException e) {
            throw new DatabaseOperationException("Unable to add attachment: " + attachmentId + " to doc: " + docId, e);
        }
    }

    public com.couchbase.lite.Attachment getAttachmentLocalDB(String docId, String attachmentId) throws DatabaseOperationException {
        try {
            RevisionInternal revision = localDatabase.getDocumentWithIDAndRev(docId, null, EnumSet.of(Database.TDContentOptions.TDIncludeAttachments));

            if (null == revision) {
                throw new DatabaseOperationException("Document not found: " + docId);
            }

            // Returns the Attachment object itself, unlike getAttachmentLocal, which returns only
            // its content stream.
            com.couchbase.lite.Attachment attachment = localDatabase.getAttachmentForSequence(revision.getSequence(), attachmentId);

            return attachment;
        } catch (CouchbaseLiteException cb) {
            throw new DatabaseOperationException("Attachment not found. Doc: " + docId, cb);
        }
    }

    /**
     * Returns couchDB metadata for this database
     */
    public <T> T getDatabaseInfo(Class<T> klass) throws IOException {
        if (prireRoServer.isLocal()) {
            return getDatabaseInfoLocal(klass);
        } else {
            // GET on the bare database URL returns the database's metadata.
            String docUrl = getUrlBuilder().toUrlString();

            Request req = prireRoServer.getRequestBuilder()
                    .url(docUrl)
                    .get()
                    .build();

            Response res = httpClient.newCall(req).execute();

            if (res.code() != HttpURLConnection.HTTP_OK) {
                throw new DatabaseOperationException("Status code " + res.code() + ": " + res.body().string());
            }

            T doc = mMapper.readValue(res.body().byteStream(), klass);
            return doc;
        }
    }

    /**
     * Returns couchDB metadata for this DB, using the CBL API
     */
    public <T> T getDatabaseInfoLocal(Class<T> klass) throws IOException {
        // Builds a map with CouchDB's database-info keys so the same klass can be filled from
        // either a local or a remote server.
        Map<String, Object> result = new HashMap<String, Object>();

        int num_docs = localDatabase.getDocumentCount();
        long update_seq = localDatabase.getLastSequenceNumber();
        // The database start time is multiplied by 1000 before being stored under
        // instance_start_time. For example, 1500 becomes 1500000.
        long instanceStartTimeMicroseconds = localDatabase.getStartTime() * 1000;

        result.put("db_name", localDatabase.getName());
        result.put("db_uuid", localDatabase.publicUUID());
        result.put("doc_count", num_docs);
        result.put("update_seq", update_seq);
        result.put("disk_size", localDatabase.totalDataSize());
        result.put("instance_start_time", instanceStartTimeMicroseconds);

        // Conversion errors surface as IOException through convertValue.
        return convertValue(result, klass);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public Database getDatabase() {
        return localDatabase;
    }

    public String getHost() {
        return prireRoServer.getHost();
    }

    /**
     * Retrieves an object by id and casts to the provided class (using local DB)
     */
    public <T> T getLocal(Class<T> klass, String docId) throws DatabaseOperationException, IOException {
        // The _local prefix selects the local-document store, matching how
        // createDocumentLocal(Map) stores such ids.
        boolean isLocalDoc = docId.startsWith("_local");

        RevisionInternal revision;
        if (isLocalDoc) {
            revision = localDatabase.getLocalDocument(docId, null);
        } else {
            revision = localDatabase.getDocumentWithIDAndRev(docId, null, EnumSet.noneOf(Database.TDContentOptions.class));
        }

        if (null == revision) {
            throw new DatabaseOperationException("Document not found " + docId);
        }

        // The stored properties are converted to klass through Jackson, so klass must match the
        // document's JSON shape.
        return convertValue(revision.getProperties(), klass);
    }

    public DbResponse getRequestDbResponse(UrlBuilder builder, String method, InputStream data, Map<String, String> headers) throws IOException {
        if (prireRoServer.isLocal()) {
            return getRequestDbResponseLocal(builder, method, data, headers);
        } else {
            Response response = getResponse(builder, method, data, headers);
            // The open OkHttp Response is wrapped, and its body is read later through
            // RemoteDbResponse.
            return new RemoteDbResponse(this, response);
        }
    }

    public DbResponse getRequestDbResponseLocal(UrlBuilder builder, String method, InputStream data, Map<String, String> headers) throws IOException {
        URLConnection conn = getRequestLocal(builder, method, data, headers);
        return new LocalDbResponse(this, conn);
    }

    public URLConnection getRequestLocal(UrlBuilder builder, String method, InputStream data, Map<String, String> headers) throws IOException {
        String requestUrl = builder.toUrlString().replaceFirst("https", "http").replaceFirst("http", "cblite");
        URL url = new URL(requestUrl);
        URLConnection conn = (URLConnection) url.openConnection();
        // Output is enabled before the method and headers are set.
        conn.setDoOutput(true);
        conn.setRequestMethod(method);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // Server headers are set after the caller's headers, so a server header overrides a caller
        // header of the same name.
        Headers serverHeaders = prireRoServer.getHeaders();
        for (String headerName : serverHeaders.names()) {
            conn.setRequestProperty(headerName, serverHeaders.get(headerName));
        }

        if (data != null) {
            conn.setDoInput(true);
            conn.setRequestInputStream(data);
        }

        // The router processes the request against the manager between start and stop, and the
        // caller then reads the status, headers and body from conn.
        Router rt = new Router(mManager, conn);
        rt.start();
        rt.stop();

        // The request stream is closed here, so callers must not reuse data after this call.
        if (null != data) {
            data.close();
        }

        return conn;
    }

    public InputStream getStream(UrlBuilder builder, String method, InputStream data, Map<String, String> headers) throws UrlLoader.HttpException, IOException {
        if (prireRoServer.isLocal()) {
            return getStreamLocal(builder, method, data, headers);
        } else {
            Response res = getResponse(builder, method, data, headers);
            return getStreamRemoteInner(res);
        }
    }

    private RemoteBufferedInputStream getStreamRemoteInner(Response res) throws IOException {
        // On failure the response is closed before throwing, so no connection stays open. On
        // success the stream owns the response.
        if (!res.isSuccessful()) {
            res.close();
            throw new UrlLoader.HttpException(res.code(), res.message());
        }

        return RemoteBufferedInputStream.fromResponse(res);
    }

    public Object getObject(UrlBuilder builder, String method, InputStream data, Map<String, String> headers) throws IOException {
        return getObject(builder, method, data, headers, new RawObjectTypeReference());
    }

    public <T> T getObject(UrlBuilder builder, String method, InputStream data, Map<String, String> headers, TypeReference<T> typeReference) throws IOException {
        if (prireRoServer.isLocal()) {
            return getObjectLocal(builder, method, data, headers, typeReference);
        }

        Response res = getResponse(builder, method, data, headers);
        // Accepts any 2xx or 3xx status. For example, 304 goes on to parsing, while 404 closes the
        // response and throws.
        if (res.code() < 200 || res.code() >= 400) {
            res.close();
            throw new UrlLoader.HttpException(res.code(), res.message());
        }
        return getResponseObject(res, typeReference);
    }

    @Nullable
    private <T> T getResponseObject(Response res, TypeReference<T> typeReference) throws IOException {
        // The mapper is obtained from the factory at each call instead of using the static
        // mMapper.
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

        // Read the whole body first so the raw response can be logged if parsing fails
        byte[] resBytes = res.body().bytes();
        T o;

        try {
            // A body that does not parse is logged together with its URL and raw text, and null is
            // returned instead of throwing.
            o = mapper.readValue(resBytes, typeReference);
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to parse response from " + res.request().url().toString() + ", response: " + new String(resBytes), e);
            o = null;
        }

        return o;
    }

    private Response getResponse(UrlBuilder builder, String method, InputStream data, Map<String, String> headers) throws IOException {
        String requestUrl = builder.toUrlString();
        RequestBody body;
        // The whole request stream is decoded as UTF-8 text and always sent as application/json,
        // whatever content type the caller passes in headers.
        if (data != null) {
            body = RequestBody.create(mJsonMediaType, CharStreams.toString(new InputStreamReader(data, Charsets.UTF_8)));
        } else {
            body = null;
        }

        // Starts from the server headers, and the caller's headers are appended with add. A name
        // present in both is sent twice, not replaced.
        Headers.Builder headerBuilder = prireRoServer.getHeaders().newBuilder();

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        // The header set is built from the server headers plus the caller's, because
        // Request.Builder.headers replaces all headers set earlier. With data null the body is
        // null, which OkHttp accepts for GET but rejects for methods such as POST or PUT.
        Request req = prireRoServer.getRequestBuilder()
            .url(requestUrl)
            .method(method, body)
            .headers(headerBuilder.build())
            .build();

        return httpClient.newCall(req).execute();
    }

    public InputStream getStreamLocal(UrlBuilder builder, String method, InputStream data, Map<String, String> headers) throws UrlLoader.HttpException, IOException {
        URLConnection conn = getRequestLocal(builder, method, data, headers);
        return getStreamLocalInner(conn);
    }

    private InputStream getStreamLocalInner(URLConnection conn) throws UrlLoader.HttpException, IOException {
        int responseCode = conn.getResponseCode();

        // Same 200–399 success range as the remote getObject. The error detail prefers the
        // router's JSON body and falls back to the status message.
        if (responseCode < 200 || responseCode >= 400) {
            String s = conn.getResponseBody() != null ? conn.getResponseBody().getJSONString() : conn.getResponseMessage();
            throw new UrlLoader.HttpException(responseCode, conn.getResponseMessage(), conn.getRequestMethod(), conn.getURL().toString(), s);
        }

        // A router-produced JSON body is served from its bytes. Otherwise the raw output of the
        // connection is streamed.
        return conn.getResponseBody() == null ? RemoteBufferedInputStream.fromURLConnection(conn) : new ByteArrayInputStream(conn.getResponseBody().getJson());
    }

    private Object getObjectLocal(UrlBuilder builder, String method, InputStream data, Map<String, String> headers) throws IOException {
        return getObjectLocal(builder, method, data, headers, new RawObjectTypeReference());
    }

    public <T> T getObjectLocal(UrlBuilder builder, String method, InputStream data, Map<String, String> headers, TypeReference<T> typeReference) throws IOException {
        URLConnection conn = getRequestLocal(builder, method, data, headers);
        return getObjectLocalInner(conn, typeReference);
    }

    private Object getObjectLocal(URLConnection conn) throws IOException {
        return getObjectLocalInner(conn, new RawObjectTypeReference());
    }

    /**
     * Shared by getObjectLocal and LocalDbResponse, so both apply the same status check and
     * parsing rules.
     */
    public <T> T getObjectLocalInner(URLConnection conn, TypeReference<T> typeReference) throws IOException {
        int responseCode = conn.getResponseCode();

        if (responseCode < 200 || responseCode >= 400) {
            String s = conn.getResponseBody() != null ? conn.getResponseBody().getJSONString() : conn.getResponseMessage();
            throw new UrlLoader.HttpException(responseCode, conn.getResponseMessage(), conn.getRequestMethod(), conn.getURL().toString(), s);
        }

        // When the router already produced an object, it is converted only if a concrete type was
        // asked for. RawObjectTypeReference has type Object, so the object is returned unchanged.
        Object responseObject = conn.getResponseObject();
        if (responseObject != null) {
            if (typeReference.getType() != Object.class) {
                responseObject = ObjectMapperFactory.getObjectMapper().convertValue(responseObject, typeReference);
            }
        } else {
            // With no ready-made object, the body is parsed from JSON bytes or from the connection
            // stream. A parse failure is logged and gives null, and the stream is closed in every
            // case.
            InputStream is = conn.getResponseBody() == null ? RemoteBufferedInputStream.fromURLConnection(conn) : new ByteArrayInputStream(conn.getResponseBody().getJson());
            try {
                responseObject = ObjectMapperFactory.getObjectMapper().readValue(is, typeReference);
            } catch (final Exception e) {
                PrireRoLog.w(TAG, "Unable to parse object, url: " + conn.getURL(), e);
                responseObject = null;
            } finally {
                if (is != null) is.close();
            }
        }
        return (T) responseObject;
    }

    public int getPort() {
        return prireRoServer.getPort();
    }

    public void replaceUUIDs() {
        if (null != localDatabase) {
            localDatabase.replaceUUIDs();
        }
    }

    public <T extends PrireRoDocument> T update(final T doc) throws DatabaseOperationException, IOException {
        String id = doc.getId();
        String rev = doc.getRevision();
        // Both id and revision are required, because the write names its parent revision and needs
        // the target URL.
        if (id == null || rev == null) {
            throw new DatabaseOperationException("Error updating document: Id and rev must not be null");
        }

        JsonNode node;
        // The local branch returns a map shaped like CouchDB's update response ({"id","rev","ok"})
        // as a JsonNode, so both branches can read the new rev the same way.
        node = prireRoServer.isLocal() ?
                updateDocumentLocal(id, convertValue(doc, Map.class)) :
                updateDocument(id, mMapper.writeValueAsString(doc));

        // Only the revision is updated on doc. Its id stays as it was.
        doc.setRevision(node.get("rev").asText());
        return doc;
    }

    /**
     * Reactive version of {@link #update(PrireRoDocument)}
     */
    public <T extends PrireRoDocument> Single<T> updateR(final T doc) {
        return Single.fromCallable(() -> update(doc))
                .subscribeOn(Schedulers.computation());
    }

    /**
     * Fire and forget version of update(PrireRoDocument)
     */
    public <T extends PrireRoDocument> void updateAsync(final T doc) {
        updateR(doc).subscribe(
                d -> {
                }
        );
    }

    public Map<String, Object> update(final Map<String, Object> doc) throws DatabaseOperationException, IOException {
        // The casts fail with ClassCastException if _id or _rev is present but not a String.
        String id = (String) doc.get("_id");
        String rev = (String) doc.get("_rev");

        if (id == null || rev == null) {
            throw new DatabaseOperationException("Error updating document: Id and rev must not be null");
        }

        JsonNode node;
        node = prireRoServer.isLocal() ?
                updateDocumentLocal(id, convertValue(doc, Map.class)) :
                updateDocument(id, mMapper.writeValueAsString(doc));

        // The new _rev is written through modifyDoc, so an immutable input map gives back a
        // mutable copy.
        Map<String, Object> updatedDoc = modifyDoc(doc, d -> d.put("_rev", node.get("rev").asText()));

        return updatedDoc;
    }

    /**
     * Reactive version of {@link #update(Map)}
     */
    public Single<Map<String, Object>> updateR(final Map<String, Object> doc) {
        return Single.fromCallable(() -> update(doc))
                .subscribeOn(Schedulers.computation());
    }

    /**
     * Fire and forget version of update(Map)
     */
    public void updateAsync(final Map<String, Object> doc) {
        updateR(doc).subscribe(
                d -> {
                }
        );
    }

    private JsonNode updateDocument(final String docId, final String json) throws DatabaseOperationException, IOException {
        RequestBody body = RequestBody.create(mJsonMediaType, json);
        String docUrl = getUrlBuilder()
                .pathSegment(docId)
                .toUrlString();

        Request req = prireRoServer.getRequestBuilder()
                .url(docUrl)
                .put(body)
                .build();

        Response res;

        try {
            res = httpClient.newCall(req).execute();
        } catch (IOException e) {
            throw new DatabaseOperationException("Unable to perform update request", e);
        }

        int statusCode = res.code();
        // Either 200 or 201 counts as a successful update. On other codes the body is read as text
        // for the error message.
        if (statusCode != HttpURLConnection.HTTP_CREATED && statusCode != HttpURLConnection.HTTP_OK) {
            String respBody = res.body().string();
            throw new DatabaseOperationException("Unable to update doc: status code " + statusCode + " : " + respBody);
        }

        return mMapper.readValue(res.body().byteStream(), JsonNode.class);
    }

    private JsonNode updateDocumentLocal(String docId, Map<String, Object> doc) throws DatabaseOperationException, IOException {
        try {
            String rev = (String) doc.get("_rev");
            // A truthy _deleted turns the write into a deletion revision. The same path serves
            // deleteLocal's soft delete.
            boolean isDeleting = CouchTyper.toBoolean(doc.get("_deleted"), false);
            Map<String, Object> result = new HashMap<String, Object>();
            RevisionInternal revision = new RevisionInternal(docId, null, isDeleting, localDatabase);
            revision.setBody(new Body(doc));

            // The _rev read from the map is passed as the parent revision. A stale rev makes
            // putRevision throw, and that is rethrown as DatabaseOperationException.
            RevisionInternal update = localDatabase.putRevision(revision, rev, false);

            result.put("id", update.getDocId());
            result.put("rev", update.getRevId());
            result.put("ok", true);

            return convertValue(result, JsonNode.class);
        } catch (CouchbaseLiteException cbe) {
            throw new DatabaseOperationException("Failed to update document", cbe);
        } catch (IllegalArgumentException iae) {
            throw new IOException("Result can't be converted to json", iae);
        }
    }

    public static String generateDocumentId() {
        return Database.generateDocumentId();
    }

    public UrlBuilder getUrlBuilder() {
        // Appends the database name as one path segment to the server's base URL, for example
        // base/dbname. All per-document URLs in this class start from here.
        return prireRoServer.getUrlBuilder().pathSegment(databaseName);
    }

    public UrlBuilder getDbHostUrlBuilder() {
        return prireRoServer.getUrlBuilder();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("databaseName", databaseName)
                .add("prireRoServer", prireRoServer)
                .toString();
    }

    /**
     * Adapts a routed cblite connection to DbResponse. Body access is delegated back to the outer
     * class, so local and remote bodies follow the same parsing rules.
     */
    private static class LocalDbResponse implements DbResponse {
        private final PrireRoDatabase db;
        private final URLConnection cblUrlConnection;

        public LocalDbResponse(PrireRoDatabase db, URLConnection cblUrlConnection) {
            this.db = db;
            this.cblUrlConnection = cblUrlConnection;
        }

        @Override
        public int getStatusCode() {
            return cblUrlConnection.getResponseCode();
        }

        @Override
        public @Nullable String getStatusMessage() {
            String responseMessage;
            try {
                responseMessage = cblUrlConnection.getResponseMessage();
            } catch (IOException e) {
                // A failure to read the message is logged and reported as null instead of being
                // thrown.
                PrireRoLog.e(TAG, "Unable to get status message of request to " + cblUrlConnection.getURL(), e);
                responseMessage = null;
            }
            return responseMessage;
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return cblUrlConnection.getHeaderFields();
        }

        @Override
        public Object getResponseObject() throws IOException {
            return db.getObjectLocal(cblUrlConnection);
        }

        @Override
        public InputStream getResponseInputStream() throws IOException {
            return db.getStreamLocalInner(cblUrlConnection);
        }
    }

    /**
     * Adapts an OkHttp Response to DbResponse. Each body accessor consumes the response body, so
     * only one of them can be used on an instance.
     */
    private static class RemoteDbResponse implements DbResponse {
        private final PrireRoDatabase db;
        private final Response response;

        public RemoteDbResponse(PrireRoDatabase db, Response response) {
            this.db = db;
            this.response = response;
        }

        @Override
        public int getStatusCode() {
            return response.code();
        }

        @Override
        public @Nullable String getStatusMessage() {
            return response.message();
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            // toMultimap groups repeated headers under one name as a list.
            return response.headers().toMultimap();
        }

        @Override
        public Object getResponseObject() throws IOException {
            // Parses with the raw Object type, so JSON objects come back as maps and arrays as
            // lists, and unparsable bodies give null.
            return db.getResponseObject(response, new RawObjectTypeReference());
        }

        @Override
        public InputStream getResponseInputStream() throws IOException {
            return db.getStreamRemoteInner(response);
        }
    }

    /**
     * An empty subclass that pins the type argument to Object. getObjectLocalInner checks for this
     * type and then skips the conversion step.
     */
    public static class RawObjectTypeReference extends TypeReference<Object> {

    }
}
