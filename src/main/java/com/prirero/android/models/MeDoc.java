/*
 * Holds the app's single "me" document: the events the user has joined, login accounts, lock data
 * per event, and markers such as the last and landing event. Loading goes through a cached RxJava
 * Single. It reads a key-value store first and falls back to the Couchbase Lite database
 * "dbdev-prirero", creating an empty document there when none is found, and the result is kept in
 * the static instance. Saving writes the key-value copy first and then the Couchbase copy off the
 * main thread. When a key-value write fails, that copy is dropped so later loads do not prefer it
 * over the database. Events are keyed by event id, or by "eventId-personId" when that id already
 * belongs to another person.
 */
package com.prirero.android.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.support.FileDirUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MeDoc extends PrireRoDocument {

    private static final long serialVersionUID = -4317172683510934104L;
    public static final String DOCUMENT_ID = "me";

    /**
     * Shared cached document, set by a successful get() load and by getMeDocSync; the key-value
     * save writes it and validateSaveState requires it. Null until one of those loads succeeds.
     */
    protected static MeDoc instance;

    @Deprecated
    public static MeDoc getCachedMeDocument() {
        // Returns null until a load has set the cached instance; it starts no load itself.
        return instance;
    }

    public static Single<MeDoc> get() {
        // Subscribers share one cached result until the field is reset; the load runs on the io
        // scheduler once the first subscriber arrives.
        return meDocSingle;
    }

    /**
     * Loads the document and then starts a save of it; a load failure is only logged.
     */
    public static void getAndSaveAsync() {
        get().subscribe(MeDoc::saveAsync, t -> PrireRoLog.e(TAG, "Unable to load Me Doc.", t));
    }

    @WorkerThread
    public static MeDoc getMeDocKeyValueSync() throws KeyValueDb.KeyValueDbException {
        // Returns the cached instance without touching storage; otherwise reads the "me" entry
        // from the key-value store.
        return instance != null ? instance : keyValueDb.get(DOCUMENT_ID, MeDoc.class);
    }

    @Deprecated
    @WorkerThread
    public static MeDoc getMeDocSync() throws LocalDbTask.LocalDbException {
        // A key-value failure is logged and treated like a missing entry, so the Couchbase read
        // below still runs.
        if (instance == null) {
            try {
                instance = getMeDocKeyValueSync();
            } catch (KeyValueDb.KeyValueDbException e) {
                Timber.e("Unable to load me doc from key value databsee", e);
            }
        }
        // The Couchbase fallback also creates the document when absent and copies it into the
        // key-value store.
        if (instance == null) {
            instance = getCblMeDoc();
        }
        return instance;
    }

    /**
     * A DatabaseOperationException from the read is taken to mean the document is absent, so a new
     * empty one with id "me" is created. Read failures give code 1220 and create failures 1226 or
     * 1225, each wrapped in LocalDbException.
     */
    private static MeDoc getCblMeDoc() throws LocalDbTask.LocalDbException {
        MeDoc localDoc;
        try {
            localDoc = getCblPrireRoDb().get(MeDoc.class, DOCUMENT_ID);
        } catch (DatabaseOperationException docNotFound) {
            localDoc = new MeDoc();
            localDoc.setId(DOCUMENT_ID);
            try {
                getCblPrireRoDb().create(localDoc);
            } catch (DatabaseOperationException e) {
                throw new LocalDbTask.LocalDbException(1226, "general.startup_failed", e);
            } catch (IOException ioe) {
                throw new LocalDbTask.LocalDbException(1225, "general.startup_failed", ioe);
            }
        } catch (IOException ioe) {
            throw new LocalDbTask.LocalDbException(1220, "general.startup_failed", ioe);
        }
        try {
            // Mirrors the loaded or new document into the key-value store so the next load can
            // skip Couchbase; failure here is only logged and the document is still returned.
            keyValueDb.put(DOCUMENT_ID, localDoc);
        } catch (KeyValueDb.KeyValueDbException e) {
            Timber.e("unable to save me document in key value database", e);
        }
        return localDoc;
    }

    /**
     * Opens "dbdev-prirero" lazily and reuses it afterwards. It throws IllegalStateException when
     * the application has no device server yet.
     */
    public static PrireRoDatabase getCblPrireRoDb() throws LocalDbTask.LocalDbException {
        if (cblPrireRoDb == null) {
            PrireRoServer conn = prireRoApplication.getDeviceServer();

            if (conn == null) {
                throw new IllegalStateException("No CouchbaseConnection present.");
            }
            try {
                cblPrireRoDb = conn.openDatabase("dbdev-prirero", true);
            } catch (DatabaseAccessException e) {
                throw new LocalDbTask.LocalDbException(1203, "general.startup_failed", e);
            }
        }
        return cblPrireRoDb;
    }

    /**
     * Example: the map holds "42" for person A. For event 42 of person B the plain key belongs to
     * someone else and "42" is present, so the result is "42-B". For event 43 of person C, with
     * neither "43" nor "43-C" stored, the result stays "43".
     */
    public String getEventLocalDatabaseKey(PrireRoEvent event) {
        Map<String, PrireRoEvent> events = getEvents();

        String currentEid = event.getEventId();
        String currentPid = event.getPersonId();
        String composedKey =  currentEid + "-" + currentPid;

        // Use the composed key when the plain event id is missing or stored for another person,
        // as long as either key is already known.
        if (!events.containsKey(currentEid) || !events.get(currentEid).getPersonId().equals(currentPid)) {
            if (events.containsKey(composedKey)) {
                currentEid = composedKey;
            } else if (events.containsKey(currentEid)) {
                currentEid = composedKey;
            }
        }
        return currentEid;
    }

    /**
     * Same "eventId-personId" form as the composed map key, e.g. event 42 and person 7 give
     * "42-7", so each person's copy of an event gets its own directory.
     */
    public static String getEventUniqueCacheDirName(PrireRoEvent event) {
        return event.getEventId() + "-" + event.getPersonId();
    }


    protected static final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    protected static final String TAG = MeDoc.class.getSimpleName();
    /**
     * Opened lazily by getCblPrireRoDb and reused afterwards.
     */
    private static PrireRoDatabase cblPrireRoDb;
    /**
     * Building the chain runs nothing, so it can be declared before keyValueDb; the store is first
     * touched when a subscriber starts the load.
     */
    private static Single<MeDoc> meDocSingle = createMeDocSingle();

    private static Single<MeDoc> createMeDocSingle() {
        // In RxJava 2 a null returned by the callable becomes an error, so a missing key-value
        // entry also falls through to getCblMeDoc. If that fallback fails too, the field is
        // replaced with a fresh Single so the next get() retries instead of replaying the cached
        // error. Subscribers already holding the old Single still receive that error.
        return Single.fromCallable(MeDoc::getMeDocKeyValueSync)
                .onErrorReturn(e -> getCblMeDoc())
                .doOnSuccess(newMeDoc -> instance = newMeDoc)
                .doOnError(e -> meDocSingle = createMeDocSingle())
                .cache()
                .subscribeOn(Schedulers.io());
    }
    /**
     * Holds the fast copy of the document under DOCUMENT_ID.
     */
    private static final KeyValueDb keyValueDb = new KeyValueDb("MeDatabase");

    /**
     * Keyed by getEventLocalDatabaseKey; may be null after deserialization, so it is read through
     * getEvents.
     */
    @JsonProperty("events")
    private Map<String, PrireRoEvent> eventMap;

    @JsonProperty("accounts")
    private Map<String, AccountType> accountsMap;

    /**
     * A key into eventMap, not an event id; removeEvent clears it when that entry goes.
     */
    @JsonProperty("last_event")
    private String lastEventKey;

    @JsonProperty("public_app_code")
    private String publicAppCode;

    @JsonProperty("locked_events")
    private Map<String, LockData> lockedEvents;

    /**
     * Holds whatever setLandingEvent was given; it is not checked against eventMap.
     */
    @JsonProperty("landing_event")
    String landingEvent;

    /**
     * Instances come from Jackson, getCblMeDoc or newInstanceForTesting.
     */
    private MeDoc() {
        // private default constructor
    }

    public boolean hasEventsOrAccounts() {
        return !getEvents().isEmpty() || !getAccounts().isEmpty();
    }

    @JsonIgnore
    public Map<String, PrireRoEvent> getEvents() {
        // Created on first use and kept, so entries callers add to the returned map are written by
        // a later save. LinkedHashMap keeps insertion order for the scans below.
        if (eventMap == null) {
            eventMap = new LinkedHashMap<>();
        }
        return eventMap;
    }

    @JsonIgnore
    public Map<String, AccountType> getAccounts() {
        if (accountsMap == null) {
            accountsMap = new LinkedHashMap<>();
        }
        return accountsMap;
    }

    @JsonIgnore
    public PrireRoEvent getLastEvent() {
        // Null when no last event is set or its key is no longer in the map.
        return getEvents().get(lastEventKey);
    }

    @JsonIgnore
    public void putEvent(PrireRoEvent ev) {
        // An event whose id and person match an entry replaces it; an event sharing only the id
        // goes under the composed key.
        getEvents().put(getEventLocalDatabaseKey(ev), ev);
    }

    @JsonIgnore
    public void removeEvent(PrireRoEvent ev) throws CouchbaseLiteException, IOException {
        // Deletes the per-event database, settings and files, then the map entry. Only the
        // in-memory map changes here, so the removal reaches storage through a later save().
        prireRoApplication.getDeviceServer().deleteDatabase(PrireRoApi.getEventLocalDatabaseName(ev));
        ev.getEventSettingsDb().deleteAll();
        // Computed while the entry is still in the map, since the key depends on the map's
        // contents.
        String eventLocalDatabaseKey = getEventLocalDatabaseKey(ev);
        getEvents().remove(eventLocalDatabaseKey);
        if (eventLocalDatabaseKey.equals(lastEventKey)) {
            lastEventKey = null;
        }
        SharedPreferences prefs =
            prireRoApplication.getSharedPreferences("last_seq", Context.MODE_PRIVATE);
        // The "last_seq" preferences use the same key as eventMap, so only this event's saved
        // sequence is dropped.
        prefs.edit().remove(eventLocalDatabaseKey).apply();

        FileDirUtils.deleteRecursive(CacheFileHelper.getInternalEventCacheDir(ev));
        FileDirUtils.deleteRecursive(CacheFileHelper.getInternalEventPermanentDir(ev));
    }

    public boolean eventExists(PrireRoEvent ev) {
        // getEvents never returns null. Matching relies on PrireRoEvent.equals.
        return getEvents() != null && getEvents().containsValue(ev);
    }

    public PrireRoEvent getEvent(String eventId, String personId) {
        // Linear scan; returns the first match in map order, or null.
        for (PrireRoEvent event : getEvents().values()) {
            if (event.getEventId().equals(eventId) && event.getPersonId().equals(personId)) {
                return event;
            }
        }
        return null;
    }

    public PrireRoEvent getEvent(String actcode) {
        for (PrireRoEvent event : getEvents().values()) {
            // Case-insensitive; the first match in map order wins.
            if (event.getActcode().equalsIgnoreCase(actcode)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Collects every entry with this id, one per person when the id is shared; returns an empty
     * list when none match.
     */
    public List<PrireRoEvent> getEventsByEventId(String eventId) {
        List<PrireRoEvent> eventList = new ArrayList<>();
        for (PrireRoEvent event : getEvents().values()) {
            if (event.getEventId().equals(eventId)) {
                eventList.add(event);
            }
        }
        return eventList;
    }

    public Completable storeEmailAccount(String email, String token) throws LocalDbTask.LocalDbException {
        // Keyed by email, so storing the same address again replaces the earlier account and
        // token. The returned Completable is already running, because save subscribes to it
        // itself.
        getAccounts().put(email, AccountType.createEmailAccount(email, token));
        return save();
    }

    public Completable storeThirdPartyLoginAccount(String id, String endpoint, Map<String, String> credentials)
        throws LocalDbTask.LocalDbException {

        // Storing the same id again replaces the earlier account.
        getAccounts().put(id, AccountType.createThirdPartyLoginAccount(id, endpoint, credentials));
        return save();
    }

    public Completable storeLockCode(PrireRoEvent event, LockData lockedInfo) throws LocalDbTask.LocalDbException {
        // Keyed by event id and person id joined without a separator, e.g. "42" and "7" give
        // "427"; getLockData builds the same key.
        getLockedEvents().put(event.getEventId() + event.getPersonId(), lockedInfo);
        return save();
    }

    public LockData getLockData(PrireRoEvent event) throws LocalDbTask.LocalDbException {

        return getLockedEvents().get(event.getEventId() + event.getPersonId());
    }

    /**
     * Writes the static instance, not this, under DOCUMENT_ID. Locking on this serializes the
     * write with saveMeDocumentCbl on the same object.
     */
    private void saveMeDocKeyValue() throws KeyValueDb.KeyValueDbException {
        synchronized (this) {
            keyValueDb.put(DOCUMENT_ID, instance);
        }
    }

    private void validateSaveState() throws IllegalStateException, IllegalArgumentException {
        // Rejects a save before any document has loaded, or one made on the main thread; threads
        // without a Looper pass the second check.
        if (instance == null) {
            throw new IllegalStateException("Failed to locate current document instance");
        }
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("This method must be called from a non-ui thread.");
        }
    }

    /**
     * On DatabaseOperationException the stored copy is reloaded, logged beside this one, its
     * revision copied onto this object, and the write tried once more. An IOException maps to
     * 1225, and a failed reload or retry to 1226.
     */
    private void saveMeDocumentCbl() throws LocalDbTask.LocalDbException, IllegalStateException, IllegalArgumentException {
        validateSaveState();
        synchronized (this) {
            try {
                saveMeDocCblInner();
            } catch (DatabaseOperationException dbe) {
                MeDoc meDocFromDb;
                try {
                    meDocFromDb = getCblPrireRoDb().get(MeDoc.class, DOCUMENT_ID);
                    PrireRoLog.w(TAG, "app's Me Doc: " + this + "\n, Me doc from DB: " + meDocFromDb, dbe);
                } catch (IOException e) {
                    PrireRoLog.w(TAG, "Unable to get me doc from db for error logging", e);
                    throw new LocalDbTask.LocalDbException(1226, "general.startup_failed", dbe);
                }
                // With the stored revision, the retry writes this object's fields over the stored
                // content.
                setRevision(meDocFromDb.getRevision());

                try {
                    saveMeDocCblInner();
                } catch (IOException e) {
                    throw new LocalDbTask.LocalDbException(1226, "general.startup_failed", e);
                }
            } catch (IOException ioe) {
                throw new LocalDbTask.LocalDbException(1225, "general.startup_failed", ioe);
            }
            // Reached only after the Couchbase write succeeded.
            try {
                saveMeDocKeyValue();
            } catch (KeyValueDb.KeyValueDbException e) {
                Timber.e("unable to save me doc in key value database", e);
                try {
                    // A stale key-value copy would be read before Couchbase by the next load, so
                    // it is removed. A removal failure is already logged and reported inside
                    // removeMeFromKeyValue, so it is ignored here.
                    removeMeFromKeyValue();
                } catch (KeyValueDb.KeyValueDbException ignored) {
                }
            }
        }

    }

    private void saveMeDocCblInner() throws IOException {
        // isNew chooses between creating and updating the stored document.
        if (isNew()) {
            getCblPrireRoDb().create(this);
        } else {
            getCblPrireRoDb().update(this);
        }
    }

    /**
     * Rethrowing makes handleKeyValueSaveError stop before its Couchbase save.
     */
    private void removeMeFromKeyValue() throws KeyValueDb.KeyValueDbException {
        try {
            keyValueDb.remove(DOCUMENT_ID);
        } catch (KeyValueDb.KeyValueDbException removeEx) {
            String removeMsg = "Unable to remove me doc. Skipping save to couch";
            Timber.e(removeMsg);
            ReportingUtils.logHandledException(removeEx, removeMsg);
            throw removeEx;
        }
    }

    /**
     * The key-value write runs on the io scheduler. share lets the internal subscription below and
     * a caller's subscription run one write between them while it is in progress.
     */
    public Completable save() {
        Completable saveCompletable = Completable.fromAction(this::saveMeDocKeyValue)
                .subscribeOn(Schedulers.io())
                .toObservable()
                .share()
                .ignoreElements();

        // Subscribing here starts the save even if the caller never subscribes. On success the
        // Couchbase save follows, and its errors are logged and not passed to the returned
        // Completable.
        saveCompletable.subscribe(() -> {
            try {
                saveMeDocumentCbl();
            } catch (Exception ex) {
                PrireRoLog.e(TAG, "Unable to save Me Doc to couch.", ex);
            }
        }, e -> {
            try {
                handleKeyValueSaveError(e);
            } catch (Exception ex) {
                PrireRoLog.e(TAG, "Unable to save Me Doc.", ex);
            }
        });
        return saveCompletable;
    }

    /**
     * Removal comes first so the stale key-value copy cannot shadow the Couchbase one; if removal
     * fails, its exception skips the Couchbase save. A Couchbase failure is logged, reported and
     * rethrown.
     */
    private void handleKeyValueSaveError(Throwable e) throws KeyValueDb.KeyValueDbException, LocalDbTask.LocalDbException {
        Timber.e("Unable to save me doc to Key-Value db");
        ReportingUtils.logHandledException(e, "Unable to save me doc to Key-Value db");
        try {
            removeMeFromKeyValue();
            saveMeDocumentCbl();
        } catch (LocalDbTask.LocalDbException couchSaveEx) {
            String couchSaveMsg = "Unable to save me doc to couch";
            Timber.e(couchSaveMsg);
            ReportingUtils.logHandledException(couchSaveEx, couchSaveMsg);
            throw couchSaveEx;
        }
    }

    public void saveAsync() {
        // Empty success handler; errors are only logged.
        save().subscribe(() -> {
        }, t -> PrireRoLog.e(TAG, "Unable to asynchronously save Me Doc.", t));
    }

    @JsonIgnore
    public void setLastEvent(PrireRoEvent event) {
        // Stores the map key rather than the event id, so it matches entries kept under a composed
        // key.
        lastEventKey = getEventLocalDatabaseKey(event);
    }

    @JsonIgnore
    public void setLastEventKey(String key) {
        lastEventKey = key;
    }

    @JsonIgnore
    public void setPublicAppCode(String publicAppCode) {
        this.publicAppCode = publicAppCode;
    }

    @JsonIgnore
    public String getPublicAppCode() {
        return publicAppCode;
    }

    @JsonIgnore
    public void setLandingEvent(String eid) {
        landingEvent = eid;
    }

    @JsonIgnore
    public String getLandingEvent() {
        return landingEvent;
    }

    @Override
    public String toString() {
        // Accounts and locked events are left out of the text.
        return MoreObjects.toStringHelper(this)
                .add("Id", getId())
                .add("Revision", getRevision())
                .add("eventMap", eventMap)
                .add("lastEventKey", lastEventKey)
                .toString();
    }


    public Map<String, LockData> getLockedEvents() {
        // Created lazily like getEvents, so callers can add to it directly.
        if (lockedEvents == null) {
            lockedEvents = new LinkedHashMap<>();
        }

        return lockedEvents;
    }

    @SuppressWarnings("unused")
    @VisibleForTesting
    public static MeDoc newInstanceForTesting() {
        // Bypasses loading, so the result is not stored in instance.
        return new MeDoc();
    }

    @SuppressWarnings("unused")
    @VisibleForTesting
    public void setLockedEvents(Map<String, LockData> lockedEvents) {
        this.lockedEvents = lockedEvents;
    }


    /**
     * One login account in the accounts map; Jackson maps each public field to its JSON name.
     */
    public static class AccountType implements Serializable {

        @JsonProperty("type")
        public String type;
        @JsonProperty("id")
        public String id;
        @JsonProperty("token")
        public String token;
        @JsonProperty("credentials")
        public Map<String, String> credentials;
        @JsonProperty("endpoint")
        public String endpoint;
        @JsonProperty("expired")
        public boolean expired;
        @JsonProperty("branding")
        public String branding;

        @JsonIgnore
        public Type getType() {
            // Unrecognized or null type strings map to Unknown.
            return Type.fromString(type);
        }

        public static AccountType createEmailAccount(String email, String token) {
            AccountType accountType = new AccountType();
            // Matches Type.Email's id, so getType returns Email.
            accountType.type = "email";
            accountType.id = email;
            accountType.token = token;
            // Branding is read from the application at creation time.
            accountType.branding = prireRoApplication.getAppBranding();
            return accountType;
        }

        public static AccountType createThirdPartyLoginAccount(String id, String endpoint, Map<String, String> credentials) {
            AccountType accountType = new AccountType();
            // Matches ThirdPartyClient's id, so getType returns ThirdPartyClient.
            accountType.type = "third_party_client";
            accountType.id = id;
            accountType.endpoint = endpoint;
            accountType.credentials = credentials;
            accountType.branding = prireRoApplication.getAppBranding();
            return accountType;
        }

        public enum Type implements Serializable {
            Email("email"),
            AccountLogin("account_login"),
            ThirdPartyClient("third_party_client"),
            Unknown("unknown");

            public String id;

            Type(String id) {
                this.id = id;
            }

            public static Type fromString(String type) {
                // Linear search, e.g. "account_login" gives AccountLogin, while "sms" or null
                // gives Unknown.
                for (Type current : Type.values()) {
                    if (current.id.equals(type)) {
                        return current;
                    }
                }
                return Unknown;
            }


        }
    }
}
