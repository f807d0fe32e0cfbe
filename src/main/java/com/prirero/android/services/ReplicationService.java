/*
 * Runs database replication for the active event as a bound service, and does all of its work on
 * one background handler thread driven by Action messages. START loads the replication settings
 * and queues a FLUSH. FLUSH starts or restarts one replicator per stream type, and each run posts
 * a delayed REPLICATE message so the cycle repeats. A shared change listener hands each replicator
 * event to a single-thread executor. That executor tracks repeated errors, works out one overall
 * sync status and tells the registered listeners. STOP, posted from onDestroy, stops every
 * replicator, shuts the executor and quits the thread.
 */
package com.prirero.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Manager;
import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Objects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.listeners.ReplicatorsStatusListener;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.ReplicationData;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ReplicationService extends Service {

    /**
     * Maps replicator statuses onto a ranked scale used to pick one status for the whole event.
     * The ranks are IDLE 0, STOPPED 1, ACTIVE 2 and OFFLINE 3, so a higher rank wins. UNDEFINED is
     * -1, so it never wins over any real status.
     */
    public enum EventSyncStatus {
        REPLICATION_IDLE(Replication.ReplicationStatus.REPLICATION_IDLE, 0),
        REPLICATION_STOPPED(Replication.ReplicationStatus.REPLICATION_STOPPED, 1),
        REPLICATION_ACTIVE(Replication.ReplicationStatus.REPLICATION_ACTIVE, 2),
        REPLICATION_OFFLINE(Replication.ReplicationStatus.REPLICATION_OFFLINE, 3),
        UNDEFINED(null, -1);

        private final Replication.ReplicationStatus replicationStatus;
        private final int statusPriority;

        EventSyncStatus(Replication.ReplicationStatus replicationStatus, int statusPriority) {
            this.replicationStatus = replicationStatus;
            this.statusPriority = statusPriority;
        }

        /**
         * Scans the constants in declaration order for an identical status. A null status matches
         * UNDEFINED, because it is the only constant holding null, and any status not listed also
         * falls back to UNDEFINED.
         */
        public static EventSyncStatus from(@Nullable Replication.ReplicationStatus replicationStatus) {
            for (EventSyncStatus status : EventSyncStatus.values()) {
                if (status.replicationStatus == replicationStatus) {
                    return status;
                }
            }

            return UNDEFINED;
        }

        public Replication.ReplicationStatus getReplicationStatus() {
            return replicationStatus;
        }

        /**
         * Strictly greater, so equal ranks return false; for example
         * ACTIVE.hasHigherPriority(ACTIVE) is false.
         */
        public boolean hasHigherPriority(EventSyncStatus that) {
            return this.statusPriority > that.statusPriority;
        }
    }

    protected static final String TAG = ReplicationService.class.getSimpleName();

    /**
     * Static, so it is captured once when the class loads and every service instance shares the
     * same application object.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    /**
     * Static and concurrent: listeners are added or removed through ReplicatorsStatus while the
     * notifier executor iterates over them, and they outlive any one service instance.
     */
    protected static final ConcurrentHashMap<String, ReplicatorsStatusListener> mListeners = new ConcurrentHashMap<>();
    protected final IBinder mBinder = new LocalBinder();
    /**
     * One replicator per stream type. A key can hold null after stopAndRemoveReplicator or a
     * failed start, and every reader here skips null values.
     */
    protected Map<ReplStreamType, Replication> mReplicators = Collections.synchronizedMap(new HashMap<ReplStreamType, Replication>());

    protected ReplSettings mReplSettings;
    protected String mRemoteDatabase;
    protected String mNodeDbUuid;

    protected ReplicatorsStatus mReplicatorsStatus;

    protected ReplicationHandler replicationHandler;
    protected HandlerThread mHandlerThread;

    protected ObjectMapper mMapper;
    private boolean cleanedUp;
    protected ConnectivityManager connectivityManager;

    /**
     * Holds only the most recent on-demand loader subscription; each new on-demand run overwrites
     * it.
     */
    private Disposable onDemandDisposable;
    private ExecutorService replicationStateChangedNotifierExecutor;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mMapper = ObjectMapperFactory.getObjectMapper();

        // Every Action message is handled on this one background thread, so settings loading,
        // flushing and scheduling never run at the same time.
        mHandlerThread = new HandlerThread("ReplicationHandler", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();

        replicationHandler = new ReplicationHandler(mHandlerThread.getLooper());

        mReplicatorsStatus = new ReplicatorsStatus();

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A single thread, so replicator change events are processed one at a time in the order
        // they were submitted.
        replicationStateChangedNotifierExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        PrireRoLog.i(TAG, "Replication Service started: " + this);
        // If the system kills the process, the service is not recreated until it is started or
        // bound again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending FLUSH, REPLICATE and RELOAD messages are dropped first, so the STOP posted next
        // is the only message left in the queue. STOP then runs on the handler thread after this
        // method has already returned.
        replicationHandler.removeCallbacksAndMessages(null);

        if (onDemandDisposable != null) {
            onDemandDisposable.dispose();
        }

        Message stopMsg = Message.obtain(replicationHandler, Action.STOP.value);
        replicationHandler.sendMessage(stopMsg);

        super.onDestroy();
    }

    public void startReplication() {
        // Only posts START; settings are loaded and replicators started later, on the handler
        // thread.
        Message startMsg = replicationHandler.obtainMessage(Action.START.value);
        startMsg.sendToTarget();
    }

    public boolean reloadReplicationSettings() {
        return replicationHandler.sendEmptyMessage(Action.RELOAD.value);
    }

    public boolean flushReplications() {
        // An empty message carries an empty data bundle, so the FLUSH handler finds no ids and
        // flushes the default set of stream types.
        return replicationHandler.sendEmptyMessage(Action.FLUSH.value);
    }

    /**
     * A null or empty list ends in the same default flush as the no-argument overload. Otherwise
     * only the stream types named by the ids are flushed.
     */
    public void flushReplications(List<String> ids) {
        if (replicationHandler == null) {
            PrireRoLog.e(TAG, "Unable to flush replication: replication thread handler is null");
        } else {
            Message flushMsg = replicationHandler.obtainMessage(Action.FLUSH.value);
            Bundle bndl = new Bundle();
            if (ids != null) {
                bndl.putStringArray("ids", ids.toArray(new String[ids.size()]));
            }

            flushMsg.setData(bndl);
            flushMsg.sendToTarget();
        }
    }

    public ReplSettings getReplicationSettings() {
        return mReplSettings;
    }

    public Map<ReplStreamType, Replication> getReplicators() {
        return mReplicators;
    }

    public ReplicatorsStatus getReplicatorsStatus() {
        return mReplicatorsStatus;
    }

    /**
     * Load ReplSettings document from the database
     */
    protected void loadReplSettings() {

        // Without an active event there is nothing to replicate, so this returns and any settings
        // loaded before stay in place.
        if (mApp.getActiveEvent() == null) {
            return;
        }

        try {
            PrireRoDatabase eventDatabase = mApp.getActiveEvent().getEventDatabase();
            // When the event has no open local database yet, it is opened through the device
            // server and cached on the event. Without a device server, loading stops here.
            if (eventDatabase == null) {
                if (mApp.getDeviceServer() == null) {
                    return;
                }
                final String eventDatabaseName = PrireRoApi.getEventLocalDatabaseName(mApp.getActiveEvent());
                try {
                    eventDatabase = mApp.getDeviceServer().openDatabase(eventDatabaseName, true);
                    mApp.getActiveEvent().setDeviceDatabase(eventDatabase);
                } catch (DatabaseAccessException e) {
                    throw new LocalDbTask.LocalDbException(1481, "general.operation_failed", e);
                }
            }


            ReplSettings settings;
            try {
                // A missing or unreadable settings document does not stop replication; defaults
                // are used instead.
                settings = eventDatabase.get(ReplSettings.class, "replsettings");
            } catch (DatabaseOperationException e) {
                Timber.w("Unable to load replsettings doc in the db, use default values");
                settings = ReplSettings.newInstanceWithDefaultValues();
            }

            // On the first load the settings are only stored. The remote URL and node database
            // uuid are recorded only in the else branch, so the first reload compares them against
            // their initial null values.
            if (mReplSettings == null) {
                mReplSettings = settings;

            } else {
                // Check if replication settings are changed - and reload replicator(s),
                // so new options are applied. If not restarted, options are not applied

                boolean replTypeChanged = !mReplSettings.getType().equals(settings.getType());
                // Switching between the two replication schemas stops the replicators of the
                // schema being left. Enabling the setting stops GLOBAL and PERSONAL, and disabling
                // it stops SYNCSTREAM. Their keys are kept with null values.
                boolean rcouchSyncChanged = mReplSettings.isRcouchSyncEnabled() != settings.isRcouchSyncEnabled();
                if (rcouchSyncChanged) {
                    if (settings.isRcouchSyncEnabled()) {
                        // check if we are switching from old replication schema to new
                        stopAndRemoveReplicator(ReplStreamType.GLOBAL, mReplicators.get(ReplStreamType.GLOBAL));
                        stopAndRemoveReplicator(ReplStreamType.PERSONAL, mReplicators.get(ReplStreamType.PERSONAL));
                    } else {
                        stopAndRemoveReplicator(ReplStreamType.SYNCSTREAM, mReplicators.get(ReplStreamType.SYNCSTREAM));
                    }

                    mApp.getActiveEvent().setRcouchSyncEnabled(settings.isRcouchSyncEnabled());
                }

                // Also remote database location can change - in case if domain name of the server is changed,
                // push/pull replication needs to be restarted
                PrireRoEvent ev = mApp.getActiveEvent();
                String newNodeDatabaseUrl = PrireRoApi.getNodeDatabaseUrl(ev);
                // The check compares against the URL stored on the previous reload; storing the
                // new value right away makes the next reload compare against this one.
                boolean replTargetChanged = !newNodeDatabaseUrl.equals(mRemoteDatabase);
                mRemoteDatabase = newNodeDatabaseUrl;

                // if remote database uuid changed (that's because event is reloaded with another remote database)
                boolean remoteDbChanged = !Objects.equal(ev.getNodeDbUuid(), mNodeDbUuid);
                mNodeDbUuid = ev.getNodeDbUuid();

                // Below options are applied to replicator(s), so they have to restart
                boolean settingsChanged =
                        !(Objects.equal(mReplSettings.isBulkGet(), settings.isBulkGet())
                                && Objects.equal(mReplSettings.isIgnoreRemoved(), settings.isIgnoreRemoved())
                                && Objects.equal(mReplSettings.getBatchSize(), settings.getBatchSize()));

                // The FLUSH is only queued on this same handler thread. It therefore runs after
                // mReplSettings has been replaced below, so the restarted replicators pick up the
                // new settings.
                if (replTypeChanged || replTargetChanged || remoteDbChanged || rcouchSyncChanged || settingsChanged) {
                    flushReplications();
                }

                mReplSettings = settings;
            }
        } catch (IOException e) {
            PrireRoLog.w(TAG, "Failed to load replication settings", e);
        }
    }

    protected void runReplication(ReplStreamType replStream, Action action) {
        // ON_DEMAND runs only after the event's initial load has completed. Before that the
        // request is dropped without being rescheduled, and the next FLUSH tries again.
        if (replStream != ReplStreamType.ON_DEMAND) {
            performSafeReplication(replStream, action);
        } else if (mApp.getActiveEvent() != null && mApp.getActiveEvent().isInitialLoadCompleted()) {
            performOnDemandReplication(replStream, action);
        }
    }

    protected void performSafeReplication(ReplStreamType replStream, Action action) {
        performSafeReplication(replStream, null, action);
    }

    /**
     * Data of one error of one replicator. Used for managing behaviour of error's notifications.
     */
    private static class ErrorReplicationData {
        /**
         * Three minutes, in milliseconds (180000), measured on the elapsed-since-boot clock.
         */
        private static final long PERSISTENT_ERROR_INTERVAL = TimeUnit.MINUTES.toMillis(3);

        public final Throwable error;

        private final long errorTimeSinceBoot;
        private final int docsToReplicate;

        public final boolean anyDocLoaded;

        /**
         * Create error replication data object
         *
         * @param error                error
         * @param errorTimeSinceBoot   time since phone boot occurrence of this error
         * @param docsToReplicate      docs to replicate from this moment of occurrence of this error
         * @param anyDocSuccessfullyLoaded any doc was successfully loaded by the replicator
         */
        private ErrorReplicationData(Throwable error, long errorTimeSinceBoot, int docsToReplicate, boolean anyDocSuccessfullyLoaded) {
            this.error = error;
            this.errorTimeSinceBoot = errorTimeSinceBoot;
            this.docsToReplicate = docsToReplicate;
            this.anyDocLoaded = anyDocSuccessfullyLoaded;
        }

        /**
         * Create instance from single replicator object, that has last error field itself,
         * but doesn't have variable to store time of error occurrence
         *
         * @param replication Single replicator object with 'getLastError' method
         * @return data of error
         */
        public static ErrorReplicationData from(Replication replication) {
            Throwable lastError = replication.getLastError();
            // Docs still waiting are the changes seen minus the changes completed. For example,
            // 120 changes with 20 completed gives 100 docs to replicate.
            int docsToReplicate = replication.getChangesCount() - replication.getCompletedChangesCount();
            boolean anyDocLoaded = replication.getCompletedChangesCount() != 0;
            // elapsedRealtime counts since boot and is not affected by wall-clock changes, so the
            // interval check below cannot be skewed by the user changing the time.
            long nowSinceBoot = SystemClock.elapsedRealtime();
            return new ErrorReplicationData(lastError, nowSinceBoot, docsToReplicate, anyDocLoaded);
        }

        /**
         * Check is an error persistent or not - that should be determined by error's repeating in replications,
         * how many docs to replicate and last time when this error occurred.
         *
         * @param oldError data of previous occurrence on replication's error
         * @return True - if error is persistent, False otherwise
         */
        public boolean isPersistentError(ErrorReplicationData oldError) {
            // All conditions must hold. Both records carry an error with an equal stack trace,
            // more than three minutes passed, the backlog did not shrink, and docs remain. For
            // example, old at 1,000,000 ms with 100 docs and new at 1,200,000 ms with 100 docs
            // gives 1,200,000 > 1,180,000, so the error is persistent. With 90 docs left, or at
            // 1,100,000 ms, it is not.
            return hasError()
                    && oldError != null && oldError.hasError()
                    && Arrays.equals(getStackTrace(), oldError.getStackTrace())
                    && errorTimeSinceBoot > PERSISTENT_ERROR_INTERVAL + oldError.errorTimeSinceBoot
                    && docsToReplicate >= oldError.docsToReplicate
                    && docsToReplicate != 0;
        }

        /**
         * Check if docs to replicate number is less than in old error instance.
         *
         * @param lastErrorReplData old error instance
         * @return True - this error instance has less docs to replicate than old instance, False otherwise
         */
        public boolean hasLessDocToReplicate(ErrorReplicationData lastErrorReplData) {
            // True when nothing is stored yet. Otherwise the backlog must have shrunk and at least
            // one doc must have loaded, which shows the replicator made progress despite the
            // error.
            return lastErrorReplData == null || (docsToReplicate < lastErrorReplData.docsToReplicate && anyDocLoaded);
        }

        public boolean hasError() {
            return error != null;
        }

        @Nullable
        private StackTraceElement[] getStackTrace() {
            return error == null ? null : error.getStackTrace();
        }
    }

    /**
     * Summary of replications status
     */
    private static class ReplicationsSummary {
        private final int replicatedDocs;
        private final int totalDocs;

        private final EventSyncStatus eventSyncStatus;

        private final boolean isContinuous;

        private ReplicationsSummary(int replicatedDocs,
                                    int totalDocs,
                                    EventSyncStatus eventSyncStatus, boolean isContinuous) {
            this.replicatedDocs = replicatedDocs;
            this.totalDocs = totalDocs;
            this.eventSyncStatus = eventSyncStatus;
            this.isContinuous = isContinuous;
        }

        /**
         * Any doc was loaded by the current replicators
         *
         * @return result
         */
        public boolean anyDocLoaded() {
            // Counts completed changes summed over all replicators; zero means none of them has
            // completed anything yet.
            return replicatedDocs != 0;
        }
    }

    public class ReplicatorsStatus {

        protected final String TAG = ReplicatorsStatus.class.getSimpleName();

        /**
         * Starts as ACTIVE, so the first summary with any other status is reported to listeners as
         * a change.
         */
        protected EventSyncStatus currentEventSyncStatus = EventSyncStatus.REPLICATION_ACTIVE;

        /**
         * Keyed first by stream type, then by the error's stack trace array. Arrays hash by
         * identity, so lookups go through findErrorKey.
         */
        protected Map<ReplStreamType, Map<StackTraceElement[], ErrorReplicationData>> lastReplicationErrors = new HashMap<>();

        private final Replication.ChangeListener changeListener = new Replication.ChangeListener() {
            @Override
            public void changed(Replication.ChangeEvent event) {
                Replication replication = event.getSource();
                // The stream type comes from the replication id; replicators that are not tracked
                // may map to a type this class does not know.
                final ReplStreamType type = ReplStreamType.from(replication.getReplicationID());

                // State change processing is performed on a separate executor thread
                if (!replicationStateChangedNotifierExecutor.isShutdown()) {
                    replicationStateChangedNotifierExecutor.submit(new Runnable() {
                        @Override
                        public void run() {

                            Map<StackTraceElement[], ErrorReplicationData> replTypeErrors = lastReplicationErrors.get(type);
                            if (replTypeErrors == null) {
                                replTypeErrors = new HashMap<>();
                                lastReplicationErrors.put(type, replTypeErrors);
                            }

                            // A record is built on every event, with or without an error. Its
                            // stack trace is null when there is no error, and then serves as a
                            // null key.
                            ErrorReplicationData errorReplData = ErrorReplicationData.from(replication);
                            StackTraceElement[] errorKey = findErrorKey(replTypeErrors, errorReplData.getStackTrace());
                            ErrorReplicationData lastErrorReplData = replTypeErrors.get(errorKey);

                            // Errors are handled specially only while the device is online and the
                            // initial replication is still running. In every other case, including
                            // offline errors or errors after the initial replication, the event
                            // falls through to the normal status and progress notifications.
                            if (errorReplData.hasError()
                                    // if replication error occurred, but internet connection is absent, shows nothing,
                                    && NetworkHelper.isOnline()
                                    // Except of case when event is loaded
                                    && !mApp.getActiveEvent().isInitialReplicationCompleted()) {

                                if (!errorReplData.isPersistentError(lastErrorReplData)) {
                                    // Don't notify about non persistent errors - just save it, but accumulate until there is more docs to load
                                    if (errorReplData.hasLessDocToReplicate(lastErrorReplData)) {
                                        replTypeErrors.put(errorKey, errorReplData);
                                    }
                                } else {
                                    // If error is still persistent, just notify about it and don't spam with replication progress notifications
                                    for (ReplicatorsStatusListener listener : mListeners.values()) {
                                        listener.onPersistentReplicationError(errorReplData.error, type);
                                    }
                                }

                            } else {
                                // A replicator that loaded something clears the error history of
                                // its stream type, so a later error has to stay unresolved for
                                // another three minutes before it counts as persistent.
                                if (errorReplData.anyDocLoaded) {
                                    // If any doc was loaded, clear last replication errors of this stream type
                                    lastReplicationErrors.remove(type);
                                }

                                notifyReplicationRelatedListeners(type, replication);
                            }
                        }
                    });
                } else {
                    PrireRoLog.w(TAG, "Unable to notify replication state's change after service is down: " + type + ", state: " + replication.getStatus());
                }
            }
        };

        /**
         * The same listener instance is shared by all replicators; the type argument does not
         * affect registration.
         */
        public void setUpChangeListener(ReplStreamType type, Replication replication) {
            replication.addChangeListener(changeListener);
        }

        /**
         * Arrays use identity equality as map keys, so this finds the existing key with equal
         * elements. If none matches, the given trace is returned and becomes a new key.
         */
        private StackTraceElement[] findErrorKey(Map<StackTraceElement[], ErrorReplicationData> errors, StackTraceElement[] trace) {
            for (StackTraceElement[] key : errors.keySet()) {
                if (Arrays.equals(key, trace)) {
                    return key;
                }
            }
            return trace;
        }

        /**
         * Notifies about all states that can occur after single replication's state changed.
         * <p>
         * Note: This method should be called ONLY from 'replicationStateChangedNotifierExecutor' thread.
         *
         * @param type        obtained from registered replicator
         * @param replication obtained from registered replicator
         * @see Replication.ChangeListener
         */
        @WorkerThread
        public void notifyReplicationRelatedListeners(ReplStreamType type, Replication replication) {
            for (ReplicatorsStatusListener listener : mListeners.values()) {
                listener.onSingleReplicationStatusChanged(type, replication);
            }

            ReplicationsSummary summary = getCurrentReplicationsSummary();

            if (currentEventSyncStatus != summary.eventSyncStatus) {
                currentEventSyncStatus = summary.eventSyncStatus;

                for (ReplicatorsStatusListener listener : mListeners.values()) {
                    listener.onEventSyncStatusChanged(currentEventSyncStatus);
                }
            }

            // Finished means something loaded and the overall status is no higher than STOPPED,
            // that is IDLE, STOPPED or UNDEFINED. Continuous replicators never settle there, so
            // they also count as finished when they report OFFLINE with docs loaded.
            boolean replicationsFinished = summary.anyDocLoaded() && !currentEventSyncStatus.hasHigherPriority(EventSyncStatus.REPLICATION_STOPPED);
            boolean continuousReplicationsFinished = summary.isContinuous && summary.anyDocLoaded() && currentEventSyncStatus == EventSyncStatus.REPLICATION_OFFLINE;
            if (replicationsFinished || continuousReplicationsFinished) {
                PrireRoEvent activeEvent = mApp.getActiveEvent();

                //
                // Replication consists of 2 steps: "initial replication" - which is performed once, and
                // "consequent replications" - that are performed in endless loop by the replication service.
                //
                if (!activeEvent.isInitialReplicationCompleted()) {
                    try {
                        // "Initial replication" is considered as complete ONLY if database contains all mandatory docs -
                        // configuration, navigation docs, translations
                        validateMandatoryDocsExistence();

                        // Mark initial replication as completed and persist it
                        activeEvent.setInitialReplicationCompleted(true);
                        // The flag is set in memory before the asynchronous save. If the save
                        // fails, it is reset to false, and the listeners are not told that the
                        // replications finished.
                        MeDoc.get()
                                .flatMapCompletable(meDoc -> meDoc.save())
                                .subscribe(() -> {
                                    // Listeners are notified only after the doc has been saved
                                    for (ReplicatorsStatusListener listener : mListeners.values()) {
                                        listener.onAllReplicationsFinished();

                                        lastReplicationErrors.clear();
                                    }
                                }, e -> {
                                    activeEvent.setInitialReplicationCompleted(false);
                                    Timber.e(e, "Unable to save me doc after initial replication");
                                });
                    } catch (IOException e) {
                        PrireRoLog.w(TAG, "Some mandatory docs are missing, replication falsely marked as completed. Ignoring... ", e);
                    }
                } else {
                    for (ReplicatorsStatusListener listener : mListeners.values()) {
                        listener.onAllReplicationsFinished();
                    }
                }
            }

            // Progress is reported only after at least one doc has completed, which avoids sending
            // 0 of N to the listeners.
            if (summary.anyDocLoaded()) {
                for (ReplicatorsStatusListener listener : mListeners.values()) {
                    listener.onProgressChanged(summary.replicatedDocs, summary.totalDocs);
                }
            }
        }

        /**
         * Check that all necessary mandatory docs exist in database
         *
         * @throws IOException Throws on database errors or if any mandatory document is missing
         */
        @WorkerThread
        public void validateMandatoryDocsExistence() throws IOException {
            final PrireRoEvent event = mApp.getActiveEvent();
            final PrireRoDatabase db = event.getDeviceDatabase();

            // Each get serves only as an existence check; its result is discarded and a missing
            // document surfaces as the IOException declared above.
            db.get(ConfigDocument.class, "config");

            db.get(NavDoc.class, "nav_spotman");

            db.get(Map.class, "i18n");

            // The required home navigation document depends on the event manifest. nav_home is
            // required when a home blocks config is present, and nav_home1 is required when it is
            // not.
            if (event.getEventManifest().getHomeBlocksConfig() != null) {
                db.get(NavDoc.class, "nav_home");
            } else {
                db.get(NavDoc.class, "nav_home1");
            }
        }

        public synchronized void addListener(String listenerId, ReplicatorsStatusListener listener) {
            mListeners.put(listenerId, listener);
        }

        public EventSyncStatus getCurrentEventSyncStatus() {
            return currentEventSyncStatus;
        }

        public Map<ReplStreamType, Replication> getReplicators() {
            return mReplicators;
        }

        public void removeListener(String listenerId) {
            mListeners.remove(listenerId);
        }

        public ReplicationsSummary getCurrentReplicationsSummary() {
            int replicatedDocs = 0;
            int totalDocs = 0;
            // Starts at IDLE and keeps the highest-ranked status seen. For example, GLOBAL ACTIVE
            // and PERSONAL IDLE give ACTIVE. If any replicator has a last error, the result
            // becomes OFFLINE, and that is not undone by later replicators in the loop.
            EventSyncStatus finalSyncStatus = EventSyncStatus.REPLICATION_IDLE;
            boolean isContinuous = false;
            for (Replication replication : mReplicators.values()) {
                if (replication != null) {
                    replicatedDocs += replication.getCompletedChangesCount();
                    totalDocs += replication.getChangesCount();
                    isContinuous = isContinuous || replication.isContinuous();

                    EventSyncStatus replSyncStatus = EventSyncStatus.from(replication.getStatus());
                    if (replSyncStatus.hasHigherPriority(finalSyncStatus)) {
                        finalSyncStatus = replSyncStatus;
                    }

                    // if any of replications has error, sync is not complete (offline)
                    if (replication.getLastError() != null) {
                        finalSyncStatus = EventSyncStatus.REPLICATION_OFFLINE;
                    }
                }
            }

            // No active network overrides everything else with OFFLINE, even when all replicators
            // report ACTIVE.
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
                    finalSyncStatus = EventSyncStatus.REPLICATION_OFFLINE;
                }
            }

            return new ReplicationsSummary(replicatedDocs, totalDocs, finalSyncStatus, isContinuous);
        }
    }

    protected void performSafeReplication(ReplStreamType replStream, Set<String> docsToReplicate, Action action) {
        // Null and UNKNOWN stream types are logged and dropped without scheduling a next run, so
        // that stream stays idle until a later FLUSH.
        if (replStream == null || replStream == ReplStreamType.UNKNOWN) {
            PrireRoLog.e(TAG, "Unsupported ReplStreamType: " + replStream + ", skipping...");
            return;
        }

        try {
            // Any pending REPLICATE for this stream is removed first so the stream never has two
            // cycles queued. Enum constants are single instances, so matching the message object
            // by identity finds it.
            unscheduleNextReplication(replStream);

            // Perform replication
            performReplication(replStream, docsToReplicate);

            // And schedule next replication iteration after interval.
            scheduleNextReplication(replStream);

        } catch (Exception e) {

            String s = action != null ? action.name() : "Replication";
            PrireRoLog.w(TAG, s + " failed on Replication's stream type: " + replStream + " , retrying replication in 2 seconds", e);

            // A failed run retries after 2 seconds through a REPLICATE message, which re-enters
            // runReplication. For ON_DEMAND, that reloads the document list before retrying.
            Message reTryReplicationMsg = Message.obtain(replicationHandler, Action.REPLICATE.value, replStream);
            replicationHandler.sendMessageDelayed(reTryReplicationMsg, TimeUnit.SECONDS.toMillis(2));
        }
    }

    private void performOnDemandReplication(ReplStreamType replStream, Action action) {
        ConfigDocument configDoc = mApp.getActiveEvent().getConfigDoc();
        // When on-demand replication is missing or disabled, nothing is scheduled, so ON_DEMAND
        // stays stopped until the next FLUSH.
        if (configDoc == null || !configDoc.isOnDemandReplicationEnabled()) {
            return;
        }

        onDemandDisposable = configDoc.getOnDemandReplicationSourceLoader().load()
                .subscribe(docsToReplicateData -> {
                    Set<String> docsToReplicate = new HashSet<>();
                    // Each row of the loader result contributes its "key" value as a document id;
                    // rows without a key are skipped, and the set removes duplicate ids.
                    for (Map<String, Object> map : docsToReplicateData) {
                        String docId = (String) map.get("key");
                        if (docId != null) {
                            docsToReplicate.add(docId);
                        }
                    }

                    performSafeReplication(replStream, docsToReplicate, action);
                }, e -> {
                    Timber.e(e);
                    // When loading the document list fails, the stream is rescheduled at the
                    // normal interval rather than retried after 2 seconds.
                    scheduleNextReplication(replStream);
                });
    }

    protected void performReplication(ReplStreamType replStream, Set<String> docsToReplicate) throws Exception {

        Replication repl = mReplicators.get(replStream);

        // First of all, determine if replicator should be restarted
        boolean isRestartRequired = false;
        if (repl != null) {

            // Replicator is considered running only if it's running and active (or idle for continuous ones)
            boolean isReplicationRunning = repl.isRunning() &&
                    (repl.getStatus() == Replication.ReplicationStatus.REPLICATION_ACTIVE
                            || repl.isContinuous() && repl.getStatus() == Replication.ReplicationStatus.REPLICATION_IDLE);

            // if it's a continuous replication, but now we need to do periodic one
            boolean isSwitchFromContToRepeatedRequired = repl.isContinuous() && !ReplicationData.ReplicationType.fromString(mReplSettings.getType()).isContinuous();

            isRestartRequired = !isReplicationRunning || isSwitchFromContToRepeatedRequired;

            if (isRestartRequired) {
                repl.stop();
            }
        }

        // For ON_DEMAND, a new set of document ids takes effect only here, when the replicator is
        // created or restarted.
        if (repl == null || isRestartRequired) {
            // if there is no replicator with a required stream type yet - start one!
            Replication replicator;

            if (replStream != ReplStreamType.ON_DEMAND) {
                replicator = startReplication(replStream);
            } else {
                replicator = startOnDemandReplication(replStream, docsToReplicate);
            }

            // The result may be null when the replication data is invalid; the null is stored, so
            // the next cycle sees no replicator and tries again.
            addReplicator(replStream, replicator);
        }
    }

    protected void scheduleNextReplication(ReplStreamType docType) {

        // Take a randomized pause between replications
        int randomInterval = new Random().nextInt(mReplSettings.getRepeatInterval());
        final long nextReplDelay = TimeUnit.SECONDS.toMillis(mReplSettings.getRepeatInterval() + randomInterval);

        // Next replication is triggered by a delayed message to the handler thread
        final Message msg = Message.obtain(replicationHandler, Action.REPLICATE.value, docType);
        // After STOP clears the handler field, scheduling only logs, which ends the replication
        // cycle.
        if (replicationHandler != null) {
            replicationHandler.sendMessageDelayed(msg, nextReplDelay);
        } else {
            PrireRoLog.e(TAG, "Unable to scheduleNextReplication: replication thread handler is NULL");
        }
    }

    protected void unscheduleNextReplication(ReplStreamType type) {
        if (replicationHandler != null) {
            replicationHandler.removeMessages(Action.REPLICATE.value, type);
        } else {
            PrireRoLog.e(TAG, "Unable to unscheduleNextReplication: replication thread handler is NULL");
        }
    }

    public Replication startDocsReplication(Set<String> docsToReplicate, ReplStreamType type) throws CouchbaseLiteException {

        // A one-shot run for explicit document ids. It returns null when there is nothing to
        // replicate or no active event. The replicator it starts is not stored in mReplicators, so
        // the change listener is not attached to it.
        if (docsToReplicate == null || docsToReplicate.isEmpty() || mApp.getActiveEvent() == null) {
            return null;
        }

        ReplicationData oneShotReplData = ReplicationData.forDocIds(mReplSettings, type, docsToReplicate, mApp.getActiveEvent());
        return startReplication(oneShotReplData);
    }

    protected Replication startOnDemandReplication(ReplStreamType replicationStream, Set<String> docsToReplicate) throws Exception {
        final ReplicationData replicationData = ReplicationData.forStreamTypeAndDocIds(mReplSettings, replicationStream, docsToReplicate, mApp.getActiveEvent());
        return startReplication(replicationData);
    }

    protected Replication startReplication(ReplStreamType replStream) throws Exception {
        final ReplicationData replicationData = ReplicationData.forStreamType(mReplSettings, replStream, mApp.getActiveEvent());
        return startReplication(replicationData);
    }

    private Replication startReplication(ReplicationData replData) throws CouchbaseLiteException {
        // Invalid replication data starts nothing and gives null to the caller.
        if (!replData.isValid()) {
            return null;
        }

        // Jackson turns the replication data bean into the parameter map that the Couchbase Lite
        // Manager accepts for building a replicator.
        Map<String, Object> replParams = mMapper.convertValue(replData, Map.class);

        Manager couchManager = mApp.getCouchbaseManager();
        Replication replicator = couchManager.getReplicator(replParams);

        // Auth headers are set before start so that the first requests already carry them.
        replicator.setHeaders(getAuthHeaders());
        replicator.start();
        return replicator;
    }

    private Map<String, Object> getAuthHeaders() {
        // The double cast reinterprets the header map's generic types without copying it.
        return (Map<String, Object>) (Map) NetworkHelper.getServerAuthHeaders(mApp.getActiveEvent());
    }

    public boolean isCleanedUp() {
        return cleanedUp;
    }

    private void addReplicator(ReplStreamType replStream, Replication replicator) {
        mReplicators.put(replStream, replicator);
        if (replicator != null) {
            mReplicatorsStatus.setUpChangeListener(replStream, replicator);
        }
    }

    private void stopAndRemoveReplicator(ReplStreamType type, Replication repl) {
        if (repl != null) {
            repl.stop();
        }

        // The key is kept with a null value instead of being removed. Readers skip nulls, and
        // performReplication treats null as having no replicator.
        mReplicators.put(type, null);
    }

    /**
     * Binder class
     */
    public class LocalBinder extends Binder {
        /**
         * Binding works only within the same process, since the caller receives the service object
         * itself.
         */
        public ReplicationService getService() {
            return ReplicationService.this;
        }
    }

    /**
     * Handle all messages in a singleton thread
     */
    protected class ReplicationHandler extends Handler {

        public ReplicationHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {

            final Action action = Action.from(msg.what);
            PrireRoLog.v(TAG, "Doing " + action);

            switch (action) {
                case FLUSH:
                    // Before settings are loaded, FLUSH does nothing and nothing gets scheduled.
                    if (mReplSettings != null) {

                        List<ReplStreamType> streamTypesToFlush;
                        String[] replIds = msg.getData().getStringArray("ids");
                        // Without ids, the default stream types depend on the schema. The rcouch
                        // sync schema flushes SYNCSTREAM, UPSTREAM and ON_DEMAND, and the older
                        // schema flushes GLOBAL, PERSONAL, UPSTREAM and ON_DEMAND.
                        if (replIds == null || replIds.length == 0) {
                            // No ids given: flush default replication's stream types
                            streamTypesToFlush = mReplSettings.isRcouchSyncEnabled()
                                    ? Arrays.asList(ReplStreamType.SYNCSTREAM, ReplStreamType.UPSTREAM, ReplStreamType.ON_DEMAND)
                                    : Arrays.asList(ReplStreamType.GLOBAL, ReplStreamType.PERSONAL, ReplStreamType.UPSTREAM, ReplStreamType.ON_DEMAND);

                        } else {

                            // Otherwise flush only the stream types of the given ids
                            streamTypesToFlush = new ArrayList<>();
                            for (String id : replIds) {
                                ReplStreamType type = ReplStreamType.from(id);
                                // Ids that map to no known stream type are ignored instead of
                                // failing the whole flush.
                                if (type == ReplStreamType.UNKNOWN) {
                                    continue;
                                }
                                streamTypesToFlush.add(type);
                            }
                        }

                        for (ReplStreamType type : streamTypesToFlush) {

                            // if rcouch_sync enabled (new replication schema is used),
                            // skip (global, personal) replication types,
                            // for rcouch_sync disabled, skip syncstream
                            if (mReplSettings.isRcouchSyncEnabled() &&
                                    (type.equals(ReplStreamType.GLOBAL) || type.equals(ReplStreamType.PERSONAL))
                                    || !mReplSettings.isRcouchSyncEnabled() && type.equals(ReplStreamType.SYNCSTREAM)) {
                                continue;

                            }

                            runReplication(type, action);
                        }
                    }
                    break;

                case RELOAD:
                    loadReplSettings();
                    break;

                case REPLICATE:
                    ReplStreamType docType = (ReplStreamType) msg.obj;
                    runReplication(docType, action);
                    break;

                case START:
                    loadReplSettings();
                    // Drops any FLUSH already queued, then queues exactly one, so repeated START
                    // messages lead to a single flush.
                    removeMessages(Action.FLUSH.value);
                    flushReplications();
                    break;

                case STOP:
                    // Clears the queue and the handler field. After this, scheduling and
                    // unscheduling only log, and messages still being sent find no handler field
                    // to post to.
                    removeCallbacksAndMessages(null);
                    replicationHandler = null;

                    for (Replication replicator : mReplicators.values()) {
                        if (replicator != null) {
                            try {
                                replicator.stop();
                            } catch (IllegalStateException e) {
                                // The replicator's database may already be closed (e.g. after an event switch);
                                // failing to stop it can be ignored.
                                PrireRoLog.w("Unable to stop replicator. Was event switched or removed?", e);
                            }
                        }
                    }

                    // After shutdown, the change listener logs late replicator events instead of
                    // submitting them.
                    replicationStateChangedNotifierExecutor.shutdown();
                    mReplicators.clear();
                    PrireRoLog.i(TAG, "Replication Service stopped: " + this);
                    cleanedUp = true;

                    // Quitting the looper ends this handler thread, so no message is handled after
                    // STOP.
                    mHandlerThread.quit();
                    mHandlerThread = null;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * All possible messages, that service can handle
     */
    public enum Action {
        FLUSH(1),
        RELOAD(2),
        REPLICATE(3),
        START(4),
        STOP(5);

        public int value;

        Action(int val) {
            this.value = val;
        }

        /**
         * Maps a message code back to its Action and returns null when no constant has that code.
         */
        public static Action from(int val) {
            for (Action action : values()) {
                if (action.value == val) {
                    return action;
                }
            }

            return null;
        }
    }
}
