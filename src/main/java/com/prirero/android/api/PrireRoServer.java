package com.prirero.android.api;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.google.common.base.MoreObjects;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PrireRoServer {

    //region Constants
    private static final int NO_PORT_SPECIFIED = -1;
    private static final String TAG = PrireRoServer.class.getSimpleName();
    //endregion

    //region Fields
    protected static final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    /**
     * Captured once at class load; createLocalDatabase re-reads the manager from the application
     * instead.
     */
    protected static final Manager couchbaseManager = prireRoApplication.getCouchbaseManager();
    protected final OkHttpClient httpClient;
    protected final Headers httpHeaders;
    protected final boolean isLocal;
    protected String host;
    protected int port;
    protected final String scheme;
    //endregion

    //region Constructors

    /**
     * Creates a new PrireRoServer instance for the specified url.
     * If the url is local no header will be set since no authentication
     * will be made towards the server.
     *
     * @param url The url to connect to.
     */
    public PrireRoServer(URL url) {
        // URL.getPort returns -1 when no port is given, which matches NO_PORT_SPECIFIED and
        // selects the scheme default.
        this(url.getProtocol(), url.getHost(), url.getPort());
    }

    /**
     * Creates a new PrireRoServer instance for the specified url.
     * If the url is local no header will be set since no authentication
     * will be made towards the server.
     *
     * @param url The url to connect to.
     */
    public PrireRoServer(URL url, PrireRoEvent eventWithAuthHeaders) {
        this(url.getProtocol(), url.getHost(), url.getPort(), eventWithAuthHeaders);
    }

    /**
     * Creates a PrireRoServer instance
     *
     * @param host The host to set for this prireRoServer.
     * @param port The port to set for this prireRoServer.
     */
    public PrireRoServer(String scheme, String host, int port) {
        // Uses the event active at construction time; a later event switch does not refresh these
        // headers.
        this(scheme, host, port, prireRoApplication.getActiveEvent());
    }

    /**
     * Creates a PrireRoServer instance
     *
     * @param host The host to set for this prireRoServer.
     * @param port The port to set for this prireRoServer.
     */
    public PrireRoServer(String scheme, String host, int port, PrireRoEvent eventWithAuthHeaders) {
        this(scheme, host, port, NetworkHelper.getServerAuthHeaders(eventWithAuthHeaders));
    }

    /**
     * Creates a PrireRoServer instance
     *
     * @param host The host to set for this prireRoServer.
     * @param port The port to set for this prireRoServer.
     */
    public PrireRoServer(String scheme, String host, int port, Map<String, String> serverAuthHeaders) {
        this.host = host;
        this.port = port;
        this.scheme = scheme;

        this.isLocal = NetworkHelper.isLocalIpAddress(host);
        this.httpClient = prireRoApplication.getHttpClient();
        // Local hosts get no auth headers at all; remote hosts send the event's server auth
        // headers with every request.
        this.httpHeaders = !isLocal ? Headers.of(serverAuthHeaders) : Headers.of();
    }

    //endregion

    //region Create Database

    /**
     * Creates a database in this PrireRoServer by the specified name.
     *
     * @param name The name of the database to create in this PrireRoServer.
     */
    public boolean createDatabase(String name) throws DatabaseAccessException {
        boolean created;

        if (isLocal) {
            created = createLocalDatabase(name);
        }
        else {
            try {
                // A PUT on the database path creates it; only 201 counts as success, so an
                // existing database returns false.
                String createDbUrl = getUrlBuilder().pathSegment(name).toUrlString();
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), "");
                Request req = getRequestBuilder().url(createDbUrl).put(body).build();
                // The response is never closed here.
                Response res = httpClient.newCall(req).execute();

                created = res.code() == HttpURLConnection.HTTP_CREATED;
            }
            catch (IOException io) {
                throw new DatabaseAccessException("Unable to connect to server", io);
            }
        }

        return created;
    }

    public boolean createLocalDatabase(String name) throws DatabaseAccessException {
        Manager mgr = prireRoApplication.getCouchbaseManager();
        // getDatabase creates the database if it is missing; a null result is treated as a
        // failure.
        Database database = mgr.getDatabase(name);

        if (database == null) throw new DatabaseAccessException("Unable to create database: " + name);

        return true;
    }

    //endregion

    //region Delete Database

    /**
     * Deletes the local database with the specified name
     *
     * @param name The name of the database to delete
     * @return True if this server is local; otherwise, false.
     */
    public boolean deleteDatabase(String name) throws CouchbaseLiteException, IOException {
        boolean deleted;

        if (isLocal) {
            // Fetched without opening so that deletion does not first open the database.
            Database db = couchbaseManager.getDatabaseWithoutOpeningForDeletion(name);

            if (db != null) {
                try {
                   db.delete();
                } catch (IllegalStateException e) {
                    // If the database object refuses deletion, the file at its path is removed
                    // directly; a missing file counts as deleted.
                    PrireRoLog.e(TAG, "Unable to deleted CBL db, trying to clean files directly", e);
                    String dbFileName = db.getPath();
                    File dbFile = new File(dbFileName);

                    if (dbFile.exists()) {
                        boolean dbDeleted = dbFile.delete();

                        if (!dbDeleted) {
                            throw new IOException("DB can't be deleted: " + name);
                        }
                    }
                }
            }

            // Local servers report true even when no database of that name existed.
            deleted = true;
        }
        else {
            deleted = false;
        }

        return deleted;
    }

    //endregion

    /**
     * Gets the headers to use when connecting to the server.
     *
     * @return The headers to use when connecting to the server.
     */
    public Headers getHeaders() {
        return httpHeaders;
    }

    /**
     * Gets the host to connect to.
     *
     * @return The host to connect to.
     */
    public String getHost() {
        return host;
    }

    /**
     * Gets the port to connect on.
     *
     * @return The port to connect on.
     */
    public int getPort() {
        return port;
    }

    /**
     * Gets a value indicating whether this PrireRoServer is local or remote.
     *
     * @return True if this PrireRoServer is local; otherwise, false.
     */
    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Sets the host to connect to.
     *
     * @param host The host to connect to.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Sets the port to connect on.
     *
     * @param port The port to connect on.
     */
    public void setPort(int port) {
        this.port = port;
    }

    //region Open Database

    /**
     * Opens the database by the specified name for this PrireRoServer.
     *
     * @param name The name of the database to open.
     */
    public PrireRoDatabase openDatabase(String name)
            throws DatabaseAccessException {
        return openDatabase(name, false);
    }

    /**
     * Opens the database by the specified name for this PrireRoServer.
     *
     * @param name The name of the database to open.
     */
    public PrireRoDatabase openDatabase(String name, boolean create)
            throws DatabaseAccessException {
        PrireRoDatabase database;

        if (isLocal) {
            database = openLocalDatabase(name, create);
        }
        else {
            // Remote server
            try {
                String dbUrl = getUrlBuilder().pathSegment(name).toUrlString();
                Request req = getRequestBuilder().url(dbUrl).get().build();
                Response res = httpClient.newCall(req).execute();

                // On 404 with create set, the database is created and a handle is returned; any
                // other non-200 fails with the body text.
                if (create && res.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                    createDatabase(name);
                }
                else if (res.code() != HttpURLConnection.HTTP_OK) {
                    // Reading the body here consumes and closes it before the exception is thrown.
                    throw new DatabaseAccessException("HTTP status code " + res.code() + ": " + res.body().string());
                }

                // Close the response if it exists
                if (res.body() != null) res.body().close();

                database = new PrireRoDatabase(this, name);
            }
            catch (IOException io) {
                throw new DatabaseAccessException("Unable to connect to server", io);
            }
        }

        return database;
    }

    /**
     * Opens the local database by the specified name for this PrireRoServer.
     *
     * @param name The name of the database to open.
     */
    public PrireRoDatabase openLocalDatabase(String name, boolean create) throws DatabaseAccessException, IllegalStateException {
        try {
            Database db;

            if (!create) {
                // Without create, a missing database yields null and fails below rather than being
                // created.
                db = couchbaseManager.getExistingDatabase(name);
            }
            else {
                db = couchbaseManager.getDatabase(name);
            }

            if (db == null) throw new IllegalStateException("Unable to open database");

            return new PrireRoDatabase(this, name);
        }
        catch (Exception e) {
            // Every failure, including the null-database IllegalStateException above, is wrapped
            // as DatabaseAccessException.
            throw new DatabaseAccessException("Unable to connect to local DB: " + name, e);
        }
    }

    //endregion

    public void closeDatabase(PrireRoDatabase prireRoDatabase) {
        if (prireRoDatabase != null)
            closeDatabase(prireRoDatabase.getDatabaseName());
    }

    public void closeDatabase(String name) {
        // Stops at the first match by name; the database is forgotten by the manager rather than
        // deleted.
        for (Database db : couchbaseManager.allOpenDatabases()) {
            if (db.getName().equals(name)) {
                couchbaseManager.forgetDatabase(db);
                break;
            }
        }
    }

    /**
     * Creates a request builder that has
     * the correct headers in it.
     *
     * @return The request builder with headers added.
     */
    Request.Builder getRequestBuilder() {
        return new Request.Builder ()
                .headers(httpHeaders);
    }

    /**
     * Creates the base URL builder for this prirero server.
     *
     * @return The base url where all calls are built from.
     */
    UrlBuilder getUrlBuilder() {
        // If no port is specified, the default port should be used.
        // If not the specified port.
        return port != NO_PORT_SPECIFIED
                ? UrlBuilder.forHost(scheme, host, port)
                : UrlBuilder.forHost(scheme, host);
    }

    /**
     * Generate a string representation of this object.
     * @return A string representation of this object.
     */
    @Override
    public String toString () {
        return MoreObjects
            .toStringHelper(this)
            .add("Host", host)
            .add("Port", port)
            .add("Local", isLocal)
            .toString();
    }
}
