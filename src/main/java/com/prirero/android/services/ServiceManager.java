/*
 * Starts, binds and stops the replication and beacons dispatcher Android services for the
 * application's active event, and passes calls through to the bound replication service.
 * ServiceManager is one lazily created instance. Callbacks registered while a service is unbound
 * are queued and run once when its connection delivers the binder, then the queue is emptied.
 * wakeup and sleep toggle a shared sleeping flag that gates flush calls and a self-rescheduling
 * handler message, so flushes only work after wakeup has run with an active event. Online-only
 * events never start the replication service, and startDocsReplication builds its own Puller for
 * them.
 */
package com.prirero.android.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.replicator.Puller;
import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.support.HttpClientFactory;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.listeners.BeaconsServiceCallBack;
import com.prirero.android.listeners.NotificationServiceCallBack;
import com.prirero.android.listeners.ReplicationServicesCallBack;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.notification.NotificationDispatcher;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.PrireRoLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ServiceManager {

    private static final String TAG = ServiceManager.class.getSimpleName();

    private final PrireRoApplication prireRoApplication;

    /**
     * Requery delay used by wakeup and as the fallback in DirectoryServiceQuerier: 5 minutes,
     * which is 300000 ms.
     */
    public static final long REQUERY_DS_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    private static ServiceManager serviceManager;

    /**
     * Set when ReplicationServiceConnection receives the binder and null until then.
     * getReplicationSettings and reloadReplicationSettings call it directly, so they need a bound
     * service.
     */
    private ReplicationService replicationService;

    private BeaconsDispatcherService beaconsDispatcher;

    /**
     * Set by loadConfigDocument; each call that has reload triggers replaces the previous
     * reference.
     */
    protected BaseAppReloadReceiver configDocUpdateReceiver;

    /**
     * Starts true, so flush calls are refused until wakeup has run with an active event.
     */
    private boolean isSleeping = true;

    protected boolean isNewEventReplicating = false;

    protected ServiceConnection replicationServiceConnection = new ReplicationServiceConnection();

    /**
     * Callbacks waiting for the replication service to bind. Being a set, adding the same callback
     * twice queues it once.
     */
    protected Set<ReplicationServicesCallBack> replicationServiceCallBacks = new HashSet<>();

    protected Set<NotificationServiceCallBack> notificationServiceCallBacks = new HashSet<>();

    protected Set<BeaconsServiceCallBack> beaconServiceCallBacks = new HashSet<>();

    public static final int ACTION_REQUERY_DS = 1;

    public static final int ACTION_RETRY_REPLICATION = 2;

    /**
     * Null when the constructor ran on a thread without a Looper; wakeup and sleep then skip
     * requery scheduling.
     */
    protected Handler directoryServiceQuerier;

    private ServiceConnection beaconsDispatcherServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stores the service, runs every queued callback, then empties the queue so later
            // registrations take the immediate path in addServiceConnectedCallBack.
            beaconsDispatcher = ((BeaconsDispatcherService.LocalBinder) service).getService();
            for (Iterator<BeaconsServiceCallBack> iterator = beaconServiceCallBacks.iterator(); iterator.hasNext(); ) {
                BeaconsServiceCallBack callBack = iterator.next();
                callBack.onServiceConnected();
            }
            beaconServiceCallBacks.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            beaconsDispatcher = null;
        }
    };

    private ServiceManager() {
        prireRoApplication = PrireRoApplication.getInstance();
        // Handler's no-argument constructor binds to the current thread's Looper and throws
        // without one, hence this check.
        if (Looper.myLooper() != null) {
            directoryServiceQuerier = new DirectoryServiceQuerier();
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ServiceManager getInstance() {
        if (ServiceManager.serviceManager == null) {
            ServiceManager.serviceManager = new ServiceManager();
        }
        return ServiceManager.serviceManager;
    }

    /**
     * When already bound the callback runs at once on the caller's thread; otherwise it waits for
     * ReplicationServiceConnection.onServiceConnected.
     */
    public void addServiceConnectedCallBack(ReplicationServicesCallBack callBack) {
        if (replicationService != null) {
            callBack.onServiceConnected();
        } else {
            replicationServiceCallBacks.add(callBack);
        }
    }

    public void addServiceConnectedCallBack(BeaconsServiceCallBack callBack) {
        if (beaconsDispatcher != null) {
            callBack.onServiceConnected();
        } else {
            beaconServiceCallBacks.add(callBack);
        }
    }

    public void flushReplications() {
        flushReplications(null);
    }

    public void flushReplications(List<String> ids) {
        // Needs both wakeup to have run and a live service; otherwise the request is only logged
        // and dropped, not retried.
        if (!isSleeping && isReplServiceConnected()) {
            replicationService.flushReplications(ids);
        } else {
            PrireRoLog.e(TAG, "App's services are sleeping: unable to flush: " + ids);
        }
    }

    public void flushReplication(ReplStreamType replicationType) {
        if (!isSleeping && isReplServiceConnected()) {
            // Flushes a single stream by wrapping its id in a one-element list.
            List<String> replicationTypeIds = new ArrayList<>();
            replicationTypeIds.add(replicationType.id);
            replicationService.flushReplications(replicationTypeIds);
        } else {
            PrireRoLog.e(TAG, "App's services are sleeping: unable to flush " + replicationType);
        }
    }

    public ReplSettings getReplicationSettings() {
        return replicationService.getReplicationSettings();
    }

    public Replication startDocsReplication(Set<String> docsToReplicate, ReplStreamType type) throws CouchbaseLiteException {
        // Using a fake Puller for an online-only app
        Replication replication;
        // Online-only events have no replication service (startReplicationService skips them), so
        // a Puller is constructed here instead of asking the service.
        if (prireRoApplication.getActiveEvent().isOnlineOnly()) {
            try {
                URL nullStateUrl = new URL("http://foo.bar");
                HttpClientFactory dummyFactory = new NetworkHelper.PrireRoHttpClientFactory();
                replication = new Puller(null, nullStateUrl, null, null, false, false, false, 0, dummyFactory, null);
            } catch (MalformedURLException e) {
                // Wrapped with status -1 so callers handle a single exception type.
                throw new CouchbaseLiteException(e, -1);
            }
        } else {
            replication = replicationService.startDocsReplication(docsToReplicate, type);
        }
        return replication;
    }

    public Map<ReplStreamType, Replication> getReplicators() {
        // An empty map instead of null when unbound, so callers can iterate without a check.
        return replicationService == null ? Collections.<ReplStreamType, Replication>emptyMap() : replicationService.getReplicators();
    }

    public ReplicationService.ReplicatorsStatus getReplicatorsStatus() {
        return replicationService == null ? null : replicationService.getReplicatorsStatus();
    }

    public boolean isSleeping() {
        return isSleeping;
    }

    public void loadConfigDocument(final ConfigDocument config) {
        try {
            if (config.isLocalNotificationsEnabled()) {
                // The immediate reload reads the active event's config document, not the config
                // argument.
                NotificationDispatcher.getInstance().reloadLocalNotifications(prireRoApplication, prireRoApplication.getActiveEvent().getConfigDoc());
                ReloadTriggers reloadTriggers = config.getLocalNotificationsReloadTriggers();
                if (reloadTriggers != null) {
                    // Each matching trigger re-runs the reload; the active event is checked again
                    // because it may have been cleared by the time the broadcast arrives.
                    configDocUpdateReceiver = new SimpleDelayedAppReloadReceiver() {
                        @Override
                        protected void onReloadTriggered() {
                            if (prireRoApplication.getActiveEvent() != null) {
                                NotificationDispatcher.getInstance().reloadLocalNotifications(prireRoApplication, prireRoApplication.getActiveEvent().getConfigDoc());
                            }
                        }
                    };
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(prireRoApplication);
                    // LocalBroadcastManager delivers only broadcasts sent within this process.
                    broadcastManager.registerReceiver(configDocUpdateReceiver, new AppReloadFilter(reloadTriggers));
                }
            }
        } catch (Exception e) {
            // Any failure, from the reload or the registration, is logged and swallowed, so the
            // receiver may or may not be registered afterwards.
            PrireRoLog.e(TAG, "Unable to load configuration document", e);
        }
    }

    public void unregisterConfigDocUpdateReceiver() {
        LocalBroadcastManager.getInstance(prireRoApplication).unregisterReceiver(configDocUpdateReceiver);
    }

    public void reloadReplicationSettings() {
        replicationService.reloadReplicationSettings();
    }

    /**
     * No-op when already sleeping. With no active event only the flag changes and the service and
     * pending messages stay as they are.
     */
    public void sleep() {
        if (!isSleeping) {
            PrireRoLog.v(TAG, "Switching to sleep mode");
            isSleeping = true;
            if (prireRoApplication.getActiveEvent() != null) {
                stopReplicationService();
                if (directoryServiceQuerier != null) {
                    // Passing null drops every pending message, which stops the requery loop.
                    directoryServiceQuerier.removeCallbacksAndMessages(null);
                }
            }
        }
    }

    /**
     * Not guarded by isSleeping: each call schedules another ACTION_REQUERY_DS message, and each
     * message reschedules itself. The flag is cleared last, well before the first delayed message
     * is handled.
     */
    public void wakeup() {
        if (prireRoApplication.getActiveEvent() != null) {
            PrireRoLog.v(TAG, "Switching to wake-up mode");
            startReplicationService();
            if (directoryServiceQuerier != null) {
                directoryServiceQuerier.sendEmptyMessageDelayed(ACTION_REQUERY_DS, REQUERY_DS_INTERVAL);
            }
            isSleeping = false;
        }
    }

    public boolean isNewEventReplicating() {
        return isNewEventReplicating;
    }

    public void setNewEventReplicating(boolean isNewEventReplicating) {
        this.isNewEventReplicating = isNewEventReplicating;
    }

    /**
     * Called from onServiceConnected; skipped when there is no active event.
     */
    private void startReplication() {
        if (prireRoApplication.getActiveEvent() != null) {
            replicationService.startReplication();
        }
    }

    public void stopBeaconsDispatcherService() {
        try {
            // unbindService throws when this connection is not bound, which is caught and logged
            // here.
            prireRoApplication.unbindService(beaconsDispatcherServiceConnection);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to unbind BeaconsDispatcherService", e);
        }
        // Runs even if unbinding threw; skipped when beaconsDispatcher is not bound.
        if (beaconsDispatcher != null) {
            beaconsDispatcher.releaseResourcesAndStopSelf();
        }
        beaconsDispatcher = null;
    }

    private void startReplicationService() {
        // Requires a non-null active event. startService keeps the service alive apart from the
        // binding; bindService delivers the binder asynchronously to replicationServiceConnection.
        if (!prireRoApplication.getActiveEvent().isOnlineOnly() && !isReplServiceConnected()) {
            Intent i = new Intent(prireRoApplication, ReplicationService.class);
            prireRoApplication.startService(i);
            prireRoApplication.bindService(i, replicationServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void stopReplicationService() {
        // onServiceDisconnected is not called on a normal unbind, so replicationService keeps its
        // reference afterwards and isReplServiceConnected then depends on the service's
        // isCleanedUp.
        if (isReplServiceConnected()) {
            try {
                prireRoApplication.unbindService(replicationServiceConnection);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to stop/unbind from ReplicationService");
            }
            prireRoApplication.stopService(new Intent(prireRoApplication, ReplicationService.class));
        }
    }

    public void startChangesFeed() {
        ChangesFeed.getInstance().startChangesFeed();
    }

    public void stopChangesFeed() {
        ChangesFeed.getInstance().stopChangesFeed();
    }

    /**
     * Not guarded: each call starts and binds the service again.
     */
    public void startBeaconsDispatcherService() {
        Intent i = new Intent(prireRoApplication, BeaconsDispatcherService.class);
        prireRoApplication.startService(i);
        prireRoApplication.bindService(i, beaconsDispatcherServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isBeaconsDispatcherStarted() {
        // Counts as started when bound or when any callback is waiting for a binding.
        return beaconsDispatcher != null || !beaconServiceCallBacks.isEmpty();
    }

    public boolean isBeaconsDispatcherStopped() {
        return beaconsDispatcher == null;
    }

    public BeaconsDispatcherService getBeaconsDispatcherService() {
        return beaconsDispatcher;
    }

    public void onOnlineOnlyChanged() {
        // startReplicationService itself does nothing when already connected, so repeated calls
        // here are harmless.
        if (prireRoApplication.getActiveEvent().isOnlineOnly()) {
            stopReplicationService();
        } else {
            startReplicationService();
        }
    }

    public boolean isReplServiceConnected() {
        // A bound reference whose service reports it is cleaned up counts as disconnected.
        return replicationService != null && !replicationService.isCleanedUp();
    }

    private final class DirectoryServiceQuerier extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving while sleeping are dropped without being rescheduled, which ends
            // the loop.
            if (prireRoApplication != null && !isSleeping) {
                switch (msg.what) {
                    case ACTION_REQUERY_DS: {
                        long requeryDsInterval;
                        if (prireRoApplication.getActiveEvent() != null && prireRoApplication.getActiveEvent().getConfigDoc() != null) {
                            // The config document gives seconds; for example 60 becomes 60000 ms,
                            // replacing the 300000 ms default.
                            long requeryDsIntervalSeconds = prireRoApplication.getActiveEvent().getConfigDoc().getRequeryDsInterval();
                            requeryDsInterval = TimeUnit.SECONDS.toMillis(requeryDsIntervalSeconds);
                        } else {
                            requeryDsInterval = REQUERY_DS_INTERVAL;
                        }
                        // Rescheduling with the current config value lets a changed interval take
                        // effect from the next cycle.
                        sendEmptyMessageDelayed(ACTION_REQUERY_DS, requeryDsInterval);
                    }
                    break;
                }
            }
        }
    }

    protected class ReplicationServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            replicationService = ((ReplicationService.LocalBinder) service).getService();
            // Replication is started before the callbacks run, so they observe a service that is
            // already replicating.
            startReplication();
            for (ReplicationServicesCallBack callBack : replicationServiceCallBacks) {
                callBack.onServiceConnected();
            }
            replicationServiceCallBacks.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the reference; callbacks registered afterwards wait for the next
            // onServiceConnected.
            replicationService = null;
        }
    }
}
