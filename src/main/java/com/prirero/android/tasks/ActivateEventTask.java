/*
 * Switches the app's active event. onPreExecute remembers the outgoing event. doInBackground then
 * tears down script and nav state from that event, records the new event in the MeDoc, opens the
 * event's local database and its remote node database, publishes the event and the remote server
 * on the application, and starts a DirectoryServiceTask. onSuccess stops the service manager's
 * changes feed, clears caches tied to the old event (render mappings, web views, spot views,
 * listeners, the image memory cache) and closes the previous event's device database.
 */
package com.prirero.android.tasks;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsGlobalEventHandlers;
import com.prirero.android.helpers.ActivatedPersonExtensionsHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.ui.views.SpotManFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.WebViewPool;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class ActivateEventTask extends LocalDbTask<PrireRoEvent, Void, Void> {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final ServiceManager mSmgr = ServiceManager.getInstance();
    protected static final String TAG = ActivateEventTask.class.getSimpleName();
    /**
     * Captured in onPreExecute before doInBackground replaces the active event, so onSuccess can
     * still close that event's device database.
     */
    private PrireRoEvent previousEvent;

    @Override
    protected void onPreExecute() {
        previousEvent = mApp.getActiveEvent();
    }

    /**
     * Called from doInBackground before setActiveEvent, so getActiveEvent() here still returns the
     * old event. Unload scripts run only when such an event exists and app scripts are enabled.
     */
    @WorkerThread
    protected void onPreviousEventCleanup() throws ExecutionException {
        // unregister current js objects and handlers
        if (mApp.getActiveEvent() != null && AppScripts.INSTANCE.appScriptsEnabled()) {
            new AsGlobalEventHandlers().executeOnUnloadScripts();
            AppScripts.INSTANCE.initValues();
        }
        Context activityContext = mApp.getJsActivityContext();
        if (activityContext != null && activityContext instanceof PrireRoActivity) {
            ((PrireRoActivity)activityContext).unregisterFromHomeConfigChanges();
        }
        // The script executor is reset unconditionally, even when no event was active.
        AsExecutor.reInitInstanceStatic();

        // save earlier persisted ETags
        try {
            // A failure to save the ETags is logged at info level and does not stop the switch.
            UrlCacher.UrlETags.getInstance().saveToStorage();
        } catch (IOException e) {
            PrireRoLog.i(TAG, "Unable to save eTags", e);
        }
        // Empties the nav map that FetchAllNavsTask fills, so navs of the old event are not served
        // for the new one.
        mApp.getAllNavs().clear();
    }

    @Override
    protected Void doInBackground(PrireRoEvent... params) throws Exception {

        // Retrieve MeDoc from database
        final MeDoc me = MeDoc.getMeDocSync();

        // Cleanup runs after the MeDoc is loaded but before anything about the new event is
        // written.
        onPreviousEventCleanup();
        final PrireRoEvent event = params[0];
        PrireRoServer deviceServer = mApp.getDeviceServer();

        // Update me doc to set active event
        MeDoc.get().doOnSubscribe(md -> {
            // These changes are made to the MeDoc loaded above when the MeDoc.get() stream is
            // subscribed. The emitted doc is then saved, and blockingAwait holds this worker
            // thread until the save finishes, rethrowing any save error.
            me.putEvent(event);
            me.setLastEvent(event);
        }).flatMapCompletable(MeDoc::save).blockingAwait();
        PrireRoLog.v(TAG, "Updated event " + event.getEventId() + " on dbdev-prirero/me");

        String eventDatabaseName = PrireRoApi.getEventLocalDatabaseName(event);
        PrireRoDatabase eventDb;

        try {
            // A failure here becomes LocalDbException 1481 and stops the switch before any
            // application state changes.
            eventDb = deviceServer.openDatabase(eventDatabaseName, true);
        } catch (DatabaseAccessException e) {
            throw new LocalDbTask.LocalDbException(1481, "general.operation_failed", e);
        }

        event.setDeviceDatabase(eventDb);

        // A malformed node URL throws here, which also aborts the switch before setActiveEvent.
        PrireRoServer remoteServer = new PrireRoServer(new URL(event.getNodeUrl()), event);
        String remoteDbName = "dbnode-ev-" + event.getEventId();
        PrireRoDatabase eventRemoteDb;
        try {
            // If the remote database cannot be opened, a handle for the same name is built
            // directly, so a remote open failure does not abort the switch.
            eventRemoteDb = remoteServer.openDatabase(remoteDbName, false);
        } catch (DatabaseAccessException e) {
            eventRemoteDb = new PrireRoDatabase(remoteServer, remoteDbName);
        }

        event.setEventRemoteDatabase(eventRemoteDb);
        mApp.setRemoteServer(remoteServer);

        // From here getActiveEvent returns the new event; the DirectoryServiceTask started below
        // reads it and throws if it is null.
        mApp.setActiveEvent(event);

        ReportingUtils.setUsername(event.getReportingUsername());
        WebViewPool.getInstance().flush();

        // Update nav hostname from Directory Service if needed
        new DirectoryServiceTask().execute();

        return null;
    }

    @Override
    protected void onSuccess(Void result) {
        super.onSuccess(result);

        // The service manager is put to sleep and its changes feed stopped before the
        // event-specific caches are cleared.
        mSmgr.sleep();

        mSmgr.stopChangesFeed();

        // Clear cached render mappings for translatable strings
        RenderValues.clearGlobalMappingsAndActivatedPersonExtension();

        // Flush cached views
        WebViewPool.getInstance().flush();

        SpotManFragmentView.cleanSpotManViewsCache();
        mSmgr.unregisterConfigDocUpdateReceiver();

        ActivatedPersonExtensionsHelper.clearListeners();

        // If the image loader was never initialized it is configured now; otherwise only its
        // memory cache is dropped.
        if (!ImageLoader.getInstance().isInited()) {
            PrireRoApplication.getInstance().updateUniversalImageLoaderConfig();
        } else {
            ImageLoader.getInstance().clearMemoryCache();
        }

        // previousEvent is null when no event was active before this switch, and then no database
        // is closed.
        if (previousEvent != null) {
            mApp.getDeviceServer().closeDatabase(previousEvent.getDeviceDatabase());
        }
        // Reset navigation title info
        mApp.setLastNavFragmentUri(null);
    }
}
