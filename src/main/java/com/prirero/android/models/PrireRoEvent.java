/*
 * Holds one activated event as a Jackson-mapped document: the event and person identity, server
 * credentials, node address, manifest and bootstrap settings, plus the event description used for
 * names, dates and the image. A second group of transient fields holds runtime state that other
 * code fills in after loading: local and remote databases, navigation and config documents, the
 * activated person and per-folder reactive caches. getEventDatabase returns the device database
 * once initialLoadCompleted is true and the remote database before that, and getRxDatabase wraps
 * the remote one in CacheIfErrorRxDatabase. Two instances are equal when their event id and person
 * id match.
 */
package com.prirero.android.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.CacheIfErrorRxDatabase;
import com.prirero.android.api.KeyValueDb;
import com.prirero.android.api.RxDatabase;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.BottomNavDoc;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.UrlUtils;

import io.reactivecache2.ReactiveCache;
import io.victoralbertos.jolyglot.JacksonSpeaker;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import timber.log.Timber;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class PrireRoEvent extends PrireRoDocument {

    private static final int EPOCH_START = 0;
    /**
     * Epoch zero (0 ms) is what getStartDateTime and getEndDateTime return when the description
     * has no usable time, so a millisecond value of 0 from toInvitation means the time is unknown.
     */
    public static final DateTime UNKNOWN_DATE_TIME = new DateTime(EPOCH_START);

    private static final long serialVersionUID = 703213544719977930L;
    /**
     * Jackson writes JSON values straight into this field, so the trailing-slash trimming in
     * setNodeUrl applies only to values set from code.
     */
    @JsonProperty("cloudinstance")
    protected String nodeUrl;
    @JsonProperty("parent_event")
    protected String parentEvent;
    @JsonProperty("pid")
    protected String personId;
    @JsonProperty("shortcode")
    protected String shortcode;
    @JsonProperty("event_uuid")
    protected String activationUuid;
    @JsonProperty("category_id")
    protected String categoryId;
    @JsonProperty("eid")
    protected String eventId;
    @JsonProperty("actcode")
    protected String actcode;
    /**
     * Sent as the X-Auth-Key header by getServerAuthHeaders; hasAuthKey treats both null and "" as
     * absent.
     */
    @JsonProperty("auth_key")
    protected String serverAuthKey;
    @JsonProperty("private_key")
    protected String privateKey;

    /**
     * Filled by calculateEventImageFilePath with the attachment key plus ".blob"; it keeps its old
     * value when the attachment is missing.
     */
    @JsonProperty("event_image_local_file_name")
    protected String eventImageLocalFileName;

    public String getEventImageLocalFileName() {
        return eventImageLocalFileName;
    }

    public void setEventImageLocalFileName(final String eventImageLocalFileName) {
        this.eventImageLocalFileName = eventImageLocalFileName;
    }

    /**
     * Check if instant activation is allowed
     *
     * @return True if event can be instantly activated
     */
    public boolean isInstantActivationAllowed() {
        // Only the presence of an "instant-activation" manifest entry counts, not its contents;
        // with no manifest, getEventManifest returns an empty one and this is false.
        return getEventManifest().getInstantActivation() != null ;
    }

    @JsonProperty("locked")
    protected boolean isLocked;

    @JsonProperty("description")
    protected EventDescriptionMap eventDescription;
    @JsonProperty("kickbacks")
    protected Set<String> kickbacks;
    @JsonProperty("pax_name")
    protected PaxName paxName;
    @JsonProperty("manifest")
    protected EventManifest manifest;
    @JsonProperty("bootstrap_config")
    protected BootstrapConfig bootstrapConfig;
    @JsonProperty("rcouch_sync_enabled")
    protected boolean rcouchSyncEnabled;

    @JsonProperty("replicate_online_only_event")
    boolean replicateInOnlineOnly;

    /**
     * Defaults to true when the JSON lacks the key. While it is false, getEventDatabase uses the
     * remote database instead of the device one.
     */
    @JsonProperty("initial_load_completed")
    boolean initialLoadCompleted = true;

    @JsonProperty("initial_replication_completed")
    boolean initialReplicationCompleted = false;

    @JsonProperty("loaded_kickbacks")
    boolean kickbacksLoaded = false;

    /**
     * Excluded from JSON, so each instance read from JSON starts with this flag false.
     */
    @JsonIgnore
    boolean eventDataInitialized;

    public boolean isEventDataInitialized() {
        return eventDataInitialized;
    }

    public void setEventDataInitialized(boolean eventDataInitialized) {
        this.eventDataInitialized = eventDataInitialized;
    }

    public boolean isOnlineOnly() {
        // Example: with an "online-only-native-apps" entry and replicateInOnlineOnly false this is
        // true; setting replicateInOnlineOnly to true makes it false while the manifest stays the
        // same.
        return isOnlineOnlyEvent() && !isReplicateInOnlineOnly();
    }

    private boolean isOnlineOnlyEvent() {
        return getEventManifest().getOnlineOnly() != null;
    }

    /* Pseudo transient properties */
    protected transient KeyValueDb eventSettingsDb;
    protected transient SpotManNavDoc spotManDoc;
    protected transient BottomNavDoc bottomNavDoc;
    protected transient PrireRoDatabase deviceDatabase;
    protected transient EventDocument eventDoc;
    protected transient ConfigDocument configDoc;
    protected transient ActivatedPerson activatedPerson;
    protected transient List<String> beforeStarts;
    public transient boolean beforeStartExecuted;
    protected transient String startWith;
    protected transient Map<String, Object> translationDocument;
    private transient PrireRoDatabase eventRemoteDatabase;
    private transient Map<String, ReactiveCache> reactiveCaches = new HashMap<>();

    /**
     * The getter and setter use a boxed Boolean over a primitive field, so the setter's argument
     * must not be null: unboxing null throws NullPointerException.
     */
    public Boolean isInitialLoadCompleted() {
        return initialLoadCompleted;
    }

    @JsonIgnore
    public void setInitialLoadCompleted(Boolean initialLoadCompleted) {
        this.initialLoadCompleted = initialLoadCompleted;
    }

    public boolean isInitialReplicationCompleted() {
        return initialReplicationCompleted;
    }

    public void setInitialReplicationCompleted(boolean initialReplicationCompleted) {
        this.initialReplicationCompleted = initialReplicationCompleted;
    }

    public boolean isKickbacksLoaded() {
        return kickbacksLoaded;
    }

    public void setKickbacksLoaded(boolean kickbacksLoaded) {
        this.kickbacksLoaded = kickbacksLoaded;
    }

    @JsonIgnore
    public ActivatedPerson getActivatedPerson() {
        // Creates an empty person on first access so this never returns null. This path bypasses
        // setActivatedPerson, so RenderValues, the pax name and the reporting name are not
        // updated.
        if (activatedPerson == null)
            activatedPerson = ActivatedPerson.newInstance(new LinkedHashMap<>());
        return activatedPerson;
    }

    @JsonIgnore
    public BootstrapConfig getBootstrapConfig() {
        return bootstrapConfig;
    }

    @JsonIgnore
    public String getServerAuthKey() {
        return serverAuthKey;
    }

    @JsonIgnore
    private transient String eventXPrireRoId;

    @JsonIgnore
    @NonNull
    public String getEventXPrireRoId() {
        // Computed once and cached. Example: pid "p1" with uuid "u9" gives "p1/u9"; a null uuid
        // gives "p1"; a null pid and a null uuid give "NA". Changing the person id or uuid later
        // does not change the cached value.
        if (eventXPrireRoId == null)
            eventXPrireRoId = MoreObjects.firstNonNull(getActivationUuid() != null ? getPersonId() + "/" + getActivationUuid() : getPersonId(), "NA");
        return eventXPrireRoId;
    }

    @JsonIgnore
    public Map<String, String> getServerAuthHeaders() {
        // ImmutableMap.of rejects null values, so the auth key must be set before this is called.
        // getEventXPrireRoId never returns null.
        return ImmutableMap.of(
                "X-Auth-Key", getServerAuthKey(),
                "X-PrireRo-ID", getEventXPrireRoId(),
                "User-Agent",  PrireRoApplication.getInstance().getUserAgent()
        );
    }

    @JsonIgnore
    public List<String> getBeforeStarts() {
        return beforeStarts;
    }

    @JsonIgnore
    public boolean isBeforeStartExecuted() {
        return beforeStartExecuted;
    }

    @JsonIgnore
    public ConfigDocument getConfigDoc() {
        return configDoc;
    }

    @JsonIgnore
    public EventDocument getEventDoc() {
        if (eventDoc == null)
            eventDoc = new EventDocument();
        return eventDoc;
    }

    /**
     * @return RxDatabase instance used to query the event database with rxjava.
     * <p>
     * isInitialLoadCompleted tells whether the local db can be used or the remote version
     * should be used instead.
     */
    public RxDatabase getRxDatabase() {
        // Before the initial load completes this is the remote database, and wrapping it lets
        // queries fall back to cached results when they fail.
        RxDatabase db = getEventDatabase();
        if (!isInitialLoadCompleted()) {
            //Decorate the database with CacheIfErrorRxDatabase.
            db = new CacheIfErrorRxDatabase(db);
        }
        return db;
    }

    /**
     * @return Instance of (@PrireRoDatabase) that will be used for all event requests
     */
    @JsonIgnore
    public PrireRoDatabase getEventDatabase() {
        // Either field may still be null if it has not been set or opened; getOrOpenDeviceDatabase
        // opens the device side on demand.
        return isInitialLoadCompleted() ? deviceDatabase : eventRemoteDatabase;
    }

    /**
     * Returns the ReactiveCache for a specific cacheFolderName, creating it on first use.
     *
     * @param cacheFolderName name of folder in which cached responses will be stored
     */
    @Nullable
    public ReactiveCache getReactiveCache(String cacheFolderName) {
        // The transient map is null after Java deserialization, so it is recreated here.
        if (reactiveCaches == null)
            reactiveCaches = new HashMap<>();
        // The result is memoized per folder name. A failed creation stores null under that name,
        // so later calls return null without trying again.
        if (!reactiveCaches.containsKey(cacheFolderName))
            reactiveCaches.put(cacheFolderName, getReactiveCacheInner(cacheFolderName));

        return reactiveCaches.get(cacheFolderName);
    }

    @Nullable
    private ReactiveCache getReactiveCacheInner(String cacheFolderName) {
        ReactiveCache cache;
        try {
            // The cache lives in a per-event subdirectory and uses the app's shared ObjectMapper
            // through the Jackson adapter, so cached objects follow the same JSON mapping as
            // documents.
            final File rxCacheSubDir = CacheFileHelper.getInternalEventCacheSubDir(cacheFolderName);
            final JacksonSpeaker prireroJacksonJolyglot = new JacksonSpeaker(ObjectMapperFactory.getObjectMapper());
            cache = new ReactiveCache.Builder()
                    .using(rxCacheSubDir, prireroJacksonJolyglot);
        } catch (Exception e) {
            // Any failure, including directory creation, is logged, and the method yields null
            // instead of throwing.
            Timber.e("Unable to create folder for rx-cache", e);
            cache = null;
        }
        return cache;
    }


    /**
     * @return Instance of (@PrireRoDatabase) that represents event database on device
     */
    @JsonIgnore
    @Deprecated
    public PrireRoDatabase getDeviceDatabase() {
        // Unlike getOrOpenDeviceDatabase, this returns null when nothing has been opened or set.
        return deviceDatabase;
    }

    @JsonIgnore
    public KeyValueDb getEventSettingsDb() {
        if (eventSettingsDb == null)
            eventSettingsDb = new KeyValueDb(getEventId());
        return eventSettingsDb;
    }

    @JsonIgnore
    public EventDescriptionMap getEventDescription() {
        // When the field is null a new empty map is returned each time and not stored, so entries
        // put into it are lost.
        return eventDescription != null ? eventDescription : new EventDescriptionMap();
    }

    @JsonIgnore
    public DateTime getStartDateTime() {
        // The description holds seconds; for example start_time 1000 becomes 1,000,000 ms. When
        // CouchTyper yields null, the result is UNKNOWN_DATE_TIME.
        final Long startTimeSeconds = CouchTyper.toLong(getEventDescription().get("start_time"));
        return startTimeSeconds != null ? new DateTime(TimeUnit.SECONDS.toMillis(startTimeSeconds)) : UNKNOWN_DATE_TIME;
    }

    @JsonIgnore
    public DateTime getEndDateTime() {
        final Long eventEndSeconds = CouchTyper.toLong(getEventDescription().get("end_time"));
        return eventEndSeconds != null ? new DateTime(TimeUnit.SECONDS.toMillis(eventEndSeconds)) : UNKNOWN_DATE_TIME;
    }

    @JsonIgnore
    public String getActcode() {
        return actcode;
    }

    @JsonIgnore
    @NonNull
    public PaxName getPaxName() {
        // The fallback PaxName has null names, which print as "" through getStringName. It is not
        // stored, so changes to it are lost.
        return paxName != null ? paxName : new PaxName();
    }

    @JsonIgnore
    public String getShortCode() {
        return shortcode;
    }

    @JsonIgnore
    public String getEventId() {
        return eventId;
    }

    public boolean isDbEncrypted() {
        // No bootstrap config counts as encrypted. A config that lacks db_encryption counts as not
        // encrypted, because isDbEncryption maps null to false.
        if(bootstrapConfig == null) return true;

        return bootstrapConfig.isDbEncryption();
    }

    public Set<String> getKickbacks() {
        return kickbacks;
    }

    @JsonIgnore
    public ReportingUtils.UserName getReportingUsername() {
        return new ReportingUtils.UserName(getEventId(), getPersonId(), getActivationUuid());
    }

    @JsonIgnore
    @NonNull
    public EventManifest getEventManifest() {
        // The empty fallback makes every manifest entry null, so presence checks such as
        // isOnlineOnlyEvent read false.
        return manifest != null ? manifest : new EventManifest();
    }

    @JsonIgnore
    public String getNodeApiUrl() {
        // Relies on nodeUrl having no trailing slash. Example: setNodeUrl("x/") stores "x" and
        // this returns "x/api/v1/".
        return nodeUrl + "/api/v1/";
    }

    @JsonIgnore
    public String getNodeUrl() {
        return nodeUrl;
    }

    @JsonIgnore
    public String getPersonId() {
        return personId;
    }

    @JsonIgnore
    public String getPrivateKey() {
        return privateKey;
    }

    @JsonIgnore
    public boolean isRcouchSyncEnabled() {
        return rcouchSyncEnabled;
    }

    @JsonIgnore
    public SpotManNavDoc getSpotManDoc() {
        return spotManDoc;
    }

    @JsonIgnore
    public BottomNavDoc getBottomNavDoc() {
        return bottomNavDoc;
    }

    @JsonIgnore
    public String getStartWith() {
        return startWith;
    }

    @JsonIgnore
    public Map<String, Object> getTranslationDocument() {
        return translationDocument;
    }

    @JsonIgnore
    public String getActivationUuid() {
        return activationUuid;
    }

    @JsonIgnore
    public boolean hasAuthKey() {
        return !Strings.isNullOrEmpty(serverAuthKey);
    }

    public boolean isLocked() {
        return isLocked;
    }

    private transient SettingsDocument settingsDocument;

    @NonNull
    public SettingsDocument getSettingsDocument() {
        // Falls back to SettingsDocument.emptySettings() so callers never receive null.
        return settingsDocument != null ? settingsDocument : SettingsDocument.emptySettings();
    }

    public void setSettingsDocument(SettingsDocument settingsDocument) {
        this.settingsDocument = settingsDocument;
    }

    /* ACCESSORS */
    @JsonIgnore
    public void setActivatedPerson(ActivatedPerson activatedPerson) {
        // A null argument is ignored and the previous person is kept.
        if (activatedPerson != null) {
            this.activatedPerson = activatedPerson;
            RenderValues.setActivatedPerson(activatedPerson);
            // The pax name is rebuilt before the reporting name is set, because the reporting step
            // reads getPaxName.
            sePaxName(activatedPerson.getFName(), activatedPerson.getLName());
            // Starts an asynchronous save of the person's document, so this setter has side
            // effects beyond this object.
            MeDoc.getAndSaveAsync();

            //Set UserName when reporting to API.
            ReportingUtils.setUserNameDescription(getPaxName().getStringUserName());
        }
    }

    @JsonIgnore
    public void setServerAuthKey(String key) {
        this.serverAuthKey = key;
    }

    @JsonIgnore
    public void setActcode(String actcode) {
        this.actcode = actcode;
    }

    @JsonIgnore
    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    @JsonIgnore
    public void setBeforeStarts(List<String> beforeStarts) {
        this.beforeStarts = beforeStarts;
    }

    @JsonIgnore
    public void setBootstrapConfig(BootstrapConfig bsconfig) {
        this.bootstrapConfig = bsconfig;
    }

    @JsonIgnore
    public void setBeforeStartExecuted(boolean beforeStartHasBeenExecuted) {
        this.beforeStartExecuted = beforeStartHasBeenExecuted;
    }

    @JsonIgnore
    public void setConfigDoc(ConfigDocument configDoc) {
        this.configDoc = configDoc;
    }

    public void setEventDoc(EventDocument eventDoc) {
        this.eventDoc = eventDoc;
        // Keeps eventDescription in step with the event document. A null document clears eventDoc
        // but leaves the old description in place.
        if (eventDoc != null)
            eventDescription = eventDoc.getDescription();
    }

    @JsonIgnore
    public void setDeviceDatabase(PrireRoDatabase deviceDatabase) {
        this.deviceDatabase = deviceDatabase;
    }

    @JsonIgnore
    public void setEventId(String eid) {
        this.eventId = eid;
    }

    @JsonIgnore
    public void setKickbacks(Set<String> kickbacks) {
        this.kickbacks = kickbacks;
    }

    @JsonIgnore
    public void setManifest(EventManifest manifest) {
        this.manifest = manifest;
    }

    @JsonIgnore
    public void setNodeUrl(String url) {
        // Only one trailing slash is removed, so "a//" becomes "a/". A null url throws
        // NullPointerException at endsWith.
        this.nodeUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    @JsonIgnore
    public void sePaxName(Object fname, Object lname) {
        // Each name may be a plain String or a Map of localized values; PaxName.getStringName
        // resolves both forms.
        this.paxName = new PaxName(fname, lname);
    }

    @JsonIgnore
    public void setPersonId(String id) {
        this.personId = id;
    }

    @JsonIgnore
    public void setPrivateKey(String key) {
        this.privateKey = key;
    }

    @JsonIgnore
    public void setRcouchSyncEnabled(boolean rcouchSyncEnabled) {
        this.rcouchSyncEnabled = rcouchSyncEnabled;
    }

    @JsonIgnore
    public void setSpotManDoc(SpotManNavDoc doc) {
        this.spotManDoc = doc;
    }

    @JsonIgnore
    public void setBottomNavDoc(BottomNavDoc doc) {
        this.bottomNavDoc = doc;
    }

    @JsonIgnore
    public void setStartWith(String startWith) {
        this.startWith = startWith;
    }

    @JsonIgnore
    public void setTranslationDocument(Map<String, Object> td) {
        translationDocument = td;
    }

    @JsonIgnore
    public void setActivationUuid(String activationUuid) {
        this.activationUuid = activationUuid;
    }

    @JsonIgnore
    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    @JsonIgnore
    public String getNodeDbUuid() {
        // Null when there is no manifest or the manifest has no db_uuid.
        return getEventManifest().getNodeDbUuid();
    }

    @JsonIgnore
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @JsonIgnore
    public String getCategoryId() {
        return categoryId;
    }

    @JsonIgnore
    public String getParentEvent() {
        return parentEvent;
    }

    @JsonIgnore
    public void setParentEvent(String parentEvent) {
        this.parentEvent = parentEvent;
    }

    @JsonIgnore
    public String getTimeZone() {
        // Null when the description has no "timezone" entry.
        return CouchTyper.toString(getEventDescription().get("timezone"), null);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cloudInstance", nodeUrl)
                .add("eid", eventId)
                .add("pid", personId)
                .add("initialLoadCompleted", initialLoadCompleted)
                .toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Uses instanceof, so a subclass instance can equal a PrireRoEvent with the same ids.
        // hashCode uses the same two fields to stay consistent.
        if (!(obj instanceof PrireRoEvent)) return false;
        PrireRoEvent other = (PrireRoEvent) obj;
        return Objects.equal(eventId, other.eventId) && Objects.equal(personId, other.personId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(eventId, personId);
    }

    /**
     * Holds first and last names as raw JSON values, either a String or a Map of localized values.
     */
    public static class PaxName implements Serializable {
        @JsonProperty("fname")
        public Object fname;
        @JsonProperty("lname")
        public Object lname;

        public PaxName() {
        }

        public PaxName(Object fname, Object lname) {
            this.fname = fname;
            this.lname = lname;
        }

        @JsonIgnore
        public Object getFirstName() {
            return getStringName(fname);
        }

        @JsonIgnore
        public Object getLastName() {
            return getStringName(lname);
        }

        @NonNull
        private String getStringName(Object name) {
            String nameString;
            // A String is returned unchanged. A Map is resolved to the current or event locale
            // through TrHelper. Anything else, null included, becomes "". With both names null,
            // getStringUserName therefore returns a single space.
            if (name instanceof String) {
                nameString = CouchTyper.toString(name);
            } else if (name instanceof Map) {
                nameString = TrHelper.getInstance().getStringByCurrentOrEventLocale(CouchTyper.toMap(name));
            } else {
                nameString = "";
            }
            return nameString;
        }

        public String getStringUserName() {
            return getFirstName() + " " + getLastName();
        }

        @Override
        public String toString() {
            return getStringUserName();
        }
    }

    public void setEventRemoteDatabase(final PrireRoDatabase eventRemoteDatabase) {
        this.eventRemoteDatabase = eventRemoteDatabase;
    }

    public PrireRoDatabase getEventRemoteDatabase() {
        return eventRemoteDatabase;
    }

    @WorkerThread
    public synchronized void calculateEventImageFilePath() throws DatabaseAccessException, DatabaseOperationException {
        final PrireRoDatabase deviceDatabase = getOrOpenDeviceDatabase();
        // The attachment lives on the document whose id is the event id, under the description's
        // "img" value with its leading slash removed.
        final Attachment attachment = deviceDatabase.getAttachmentLocalDB(getEventId(), getEventImageDbAttachmentName());
        if (attachment != null) {
            setEventImageLocalFileName(attachment.getKey() + ".blob");
            try {
                // getContent opens a stream only to be closed. Failures while closing are ignored
                // because only the key is needed.
                attachment.getContent().close();
            } catch (IOException | CouchbaseLiteException ignored) {
                //It doesn't matter, we just close the connections.
            }
        }
    }
    public PrireRoDatabase getOrOpenDeviceDatabase() throws DatabaseAccessException {
        // Opens the database lazily under the name PrireRoApi derives from this event. The open
        // failure propagates as DatabaseAccessException.
        if (deviceDatabase == null) {
            deviceDatabase = PrireRoApplication.getInstance().getDeviceServer().openDatabase(PrireRoApi.getEventLocalDatabaseName(this));
        }
        return deviceDatabase;
    }

    @NonNull
    public String getEventImageDbAttachmentName() {
        // Example: an "img" value of "/images/a.png" gives the attachment name "images/a.png".
        return UrlUtils.removeLeadingSlash(eventImageUrlEnding());
    }

    public String getEventName() {
        // Picks the "title" entry of the description for the system language.
        return TrHelper.getInstance().findWithSystemLanguage("title", getEventDescription());
    }

    protected String eventImageUrlEnding(){
        return TrHelper.getInstance().findWithSystemLanguage("img", getEventDescription());
    }

    /**
     * Class for storing size of the event
     */
    public static class EventSize {
        // in megabytes
        public long dbSize;
        public long attachmentSize;
    }

    /**
     * Obtain this event's size (db and attachments)
     *
     * @return EventSize
     */
    @WorkerThread
    public EventSize getEventSize() {
        final EventSize eventSize = new EventSize();
        // Each file is divided by 1 MiB before summing, so three files of 0.9 MB each add 0. A
        // file that does not exist adds 0 because File.length returns 0 for it.
        eventSize.dbSize = getFolderSize(new File(PrireRoApplication.getInstance().getExternalFilesDir("db") + "/" + PrireRoApi.getEventLocalDatabaseName(this) + ".cblite")) / (1024 * 1024);
        eventSize.dbSize += getFolderSize(new File(PrireRoApplication.getInstance().getExternalFilesDir("db") + "/" + PrireRoApi.getEventLocalDatabaseName(this) + ".cblite" + "-shm")) / (1024 * 1024);
        eventSize.dbSize += getFolderSize(new File(PrireRoApplication.getInstance().getExternalFilesDir("db") + "/" + PrireRoApi.getEventLocalDatabaseName(this) + ".cblite" + "-wal")) / (1024 * 1024);
        // Attachments are in a folder named like the database file without the ".cblite" suffix,
        // and its size is summed recursively.
        eventSize.attachmentSize += getFolderSize(new File(PrireRoApplication.getInstance().getExternalFilesDir("db") + "/" + PrireRoApi.getEventLocalDatabaseName(this))) / (1024 * 1024);
        return eventSize;
    }

    private static long getFolderSize(File f) {
        long size = 0;
        // Recurses into directories and adds the length of each file found.
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

    public static class BootstrapConfig implements Serializable {
        @JsonProperty("db_snapshot")
        protected Map<String, Object> dSnapshot;

        @JsonProperty("db_encryption")
        protected Boolean dbEncryption;

        public Map<String, Object> getDbSnapshot() {
            return dSnapshot;
        }

        public void setDbSnapshot(Map<String, Object> dSnapshot) {
            this.dSnapshot = dSnapshot;
        }

        /**
         * A missing db_encryption value reads as false.
         */
        public Boolean isDbEncryption() {
            return dbEncryption == null ? false : dbEncryption;
        }

        public void setDbEncryption(Boolean dbEncryption) {
            this.dbEncryption = dbEncryption;
        }
    }

    public Invitation toInvitation() {
        // The times are passed in milliseconds, with 0 for unknown. The raw title, subtitle and
        // venue objects are passed alongside the localized event name.
        Invitation invitation = new Invitation(getActcode(), getEventId(), getPersonId(), getEventName(),
                getStartDateTime().getMillis(), getEndDateTime().getMillis(), getNodeUrl(),
                getCategoryId(),
                this.getEventDescription().get("title"),
                this.getEventDescription().get("subtitle"),
                this.getEventDescription().get("venue"));

        return invitation;
    }

    public enum EventTimeStatus {
        SELECTED("SELECTED"),
        CURRENT("CURRENT"),
        UPCOMING("UPCOMING"),
        PAST("PAST"),
        UNKNOWN("UNKNOWN");

        private final String statusString;

        EventTimeStatus(String status) {
            statusString = status;
        }

        /**
         * Matching ignores case, so "current" gives CURRENT. An unmatched or null string gives
         * PAST, not UNKNOWN.
         */
        public static EventTimeStatus fromString(String statusString) {
            for (EventTimeStatus status : EventTimeStatus.values()) {
                if (status.statusString.equalsIgnoreCase(statusString))
                    return status;
            }
            return PAST;
        }

        public String getStatusString() {
            return statusString;
        }
    }

    /**
     * Two description maps are equal when their "event_key" entries match, whatever else they
     * hold; two maps without that key are also equal. hashCode uses the same key.
     */
    public static class EventDescriptionMap extends LinkedHashMap<String, Object> {

        private static final long serialVersionUID = 2701906535528674280L;

        public EventDescriptionMap() {
            super();
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(this.get("event_key"));
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof EventDescriptionMap)) {
                return false;
            }
            EventDescriptionMap that = (EventDescriptionMap) obj;
            return Objects.equal(this.get("event_key"), that.get("event_key"));
        }
    }

    /**
     * A runtime-only flag: it is transient and ignored by Jackson, so it is false on every
     * restored instance.
     */
    @JsonIgnore
    private transient boolean activating;

    public void setActivating(boolean activating) {
        this.activating = activating;
    }

    public boolean isActivating() {
        return activating;
    }

    public void setReplicateInOnlineOnly(boolean replicateInOnlineOnly) {
        this.replicateInOnlineOnly = replicateInOnlineOnly;
    }

    public boolean isReplicateInOnlineOnly() {
        return replicateInOnlineOnly;
    }


    /**
     * Single entry of the event manifest (requirements and version)
     */
    @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class ManifestEntry implements Serializable {
        private static final long serialVersionUID = -3825842194251254387L;
        @JsonIgnore
        protected transient Map<String, String> mRequires;
        @JsonIgnore
        protected transient String mVersion;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ManifestEntry)) {
                return false;
            }
            ManifestEntry that = (ManifestEntry) obj;
            return Objects.equal(mRequires, that.mRequires)
                    && Objects.equal(mVersion, that.mVersion);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(mRequires, mVersion);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("mRequires", mRequires)
                    .add("mVersion", mVersion)
                    .omitNullValues()
                    .toString();
        }
    }

    /**
     * Internal Event manifest that user for configuring the app
     */
    @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class EventManifest implements Serializable {
        private static final long serialVersionUID = -3781691953362164224L;
        @JsonProperty("db_uuid")
        protected String nodeDbUuid;

        @JsonProperty("activation-flow")
        protected ManifestEntry activationFlow;
        @JsonProperty("appscripts")
        protected ManifestEntry appScripts;
        @JsonProperty("context-activatedperson_extensions")
        protected ManifestEntry contextActivatedPersonExtensions;
        @JsonProperty("context-fpvault")
        protected ManifestEntry contextFpVault;
        @JsonProperty("context-settings")
        protected ManifestEntry contextSettings;

        @JsonProperty("event-access-validation")
        protected ManifestEntry eventAccessValidation;

        @JsonProperty("event-lock")
        protected ManifestEntry eventLock;


        @JsonProperty("pax-photo")
        protected ManifestEntry paxPhoto;

        @JsonProperty("timezone-configuration")
        protected ManifestEntry timezoneConfiguration;

        @JsonProperty("home-blocks")
        protected ManifestEntry homeBlocksConfig;

        @JsonProperty("ibeacons")
        protected ManifestEntry ibeacons;

        @JsonProperty("online-only-native-apps")
        public ManifestEntry onlineOnly;

        @JsonProperty("instant-activation")
        public ManifestEntry instantActivation;

        public ManifestEntry getOnlineOnly() {
            return onlineOnly;
        }

        public ManifestEntry getInstantActivation() {
            return instantActivation;
        }

        public ManifestEntry getEventAccessValidation() {
            return eventAccessValidation;
        }

        public void setEventAccessValidation(ManifestEntry eventAccessValidation) {
            this.eventAccessValidation = eventAccessValidation;
        }

        public ManifestEntry getIbeacons() {
            return ibeacons;
        }

        public void setIbeacons(ManifestEntry ibeacons) {
            this.ibeacons = ibeacons;
        }

        public ManifestEntry getActivationFlow() {
            return activationFlow;
        }

        public void setActivationFlow(ManifestEntry activationFlow) {
            this.activationFlow = activationFlow;
        }

        public ManifestEntry getAppScripts() {
            return appScripts;
        }

        public void setAppScripts(ManifestEntry appScripts) {
            this.appScripts = appScripts;
        }

        public ManifestEntry getContextActivatedPersonExtensions() {
            return contextActivatedPersonExtensions;
        }

        public void setContextActivatedPersonExtensions(ManifestEntry contextActivatedPersonExtensions) {
            this.contextActivatedPersonExtensions = contextActivatedPersonExtensions;
        }

        public ManifestEntry getContextFpVault() {
            return contextFpVault;
        }

        public void setContextFpVault(ManifestEntry contextFpVault) {
            this.contextFpVault = contextFpVault;
        }

        public ManifestEntry getContextSettings() {
            return contextSettings;
        }

        public void setContextSettings(ManifestEntry contextSettings) {
            this.contextSettings = contextSettings;
        }

        public ManifestEntry getPaxPhoto() {
            return paxPhoto;
        }

        public void setPaxPhoto(ManifestEntry photo) {
            this.paxPhoto = photo;
        }

        @Nullable
        public ManifestEntry getEventTimezoneConfiguration() {
            return timezoneConfiguration;
        }

        public void setTimezoneConfiguration(ManifestEntry timezoneConfiguration) {
            this.timezoneConfiguration = timezoneConfiguration;
        }

        public ManifestEntry getHomeBlocksConfig() {
            return homeBlocksConfig;
        }

        public void setHomeBlocksConfig(ManifestEntry homeBlocksConfig) {
            this.homeBlocksConfig = homeBlocksConfig;
        }

        public ManifestEntry getEventLockConfiguration() {
            return eventLock;
        }
        public void setEventLockConfiguration(ManifestEntry eventLock) { this.eventLock = eventLock;}

        public String getNodeDbUuid() {
            return nodeDbUuid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof EventManifest)) return false;
            EventManifest that = (EventManifest) o;
            // Compares all fourteen mapped fields.
            return Objects.equal(nodeDbUuid, that.nodeDbUuid)
                    && Objects.equal(activationFlow, that.activationFlow)
                    && Objects.equal(appScripts, that.appScripts)
                    && Objects.equal(contextActivatedPersonExtensions, that.contextActivatedPersonExtensions)
                    && Objects.equal(contextFpVault, that.contextFpVault)
                    && Objects.equal(contextSettings, that.contextSettings)
                    && Objects.equal(paxPhoto, that.paxPhoto)
                    && Objects.equal(timezoneConfiguration, that.timezoneConfiguration)
                    && Objects.equal(homeBlocksConfig, that.homeBlocksConfig)
                    && Objects.equal(eventLock, that.eventLock)
                    && Objects.equal(ibeacons, that.ibeacons)
                    && Objects.equal(eventAccessValidation, that.eventAccessValidation)
                    && Objects.equal(instantActivation, that.instantActivation)
                    && Objects.equal(onlineOnly, that.onlineOnly);
        }

        @Override
        public int hashCode() {
            // Hashes twelve of the fields that equals compares, so manifests that are equal still
            // hash equally.
            return Objects.hashCode(nodeDbUuid,
                    activationFlow,
                    appScripts,
                    contextActivatedPersonExtensions,
                    contextFpVault,
                    contextSettings,
                    paxPhoto,
                    timezoneConfiguration,
                    homeBlocksConfig,
                    eventLock,
                    ibeacons,
                    eventAccessValidation);
        }


        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("nodeDbUuid", nodeDbUuid)
                    .add("activationFlow", activationFlow)
                    .add("appScripts", appScripts)
                    .add("contextActivatedPersonExtensions", contextActivatedPersonExtensions)
                    .add("contextFpVault", contextFpVault)
                    .add("contextSettings", contextSettings)
                    .add("paxPhoto", paxPhoto)
                    .add("timezoneConfiguration", timezoneConfiguration)
                    .add("homeBlocksConfig", homeBlocksConfig)
                    .add("eventLock", eventLock)
                    .add("ibeacons", ibeacons)
                    .add("eventAccessValidation", eventAccessValidation)
                    .omitNullValues()
                    .toString();
        }
    }
}
