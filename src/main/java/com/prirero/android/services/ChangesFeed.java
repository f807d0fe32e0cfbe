/*
 * Listens to the active event's device Couchbase Lite database and turns each document change into
 * local broadcasts, after first applying side effects for certain document ids and fp_type values.
 * startChangesFeed starts three repeating timers, stores the device database and registers the one
 * shared change listener on it; stopChangesFeed cancels the timers and removes the listener from
 * that stored database. For each change, handleSpecialCase updates app state before
 * broadcastChange sends a DocChangedIntent keyed by document id and, when fp_type is present, a
 * second one keyed by that type. A nested Handler re-posts its own messages to emit 1-, 3- and
 * 5-minute timer broadcasts.
 */
package com.prirero.android.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.couchbase.lite.Database;
import com.couchbase.lite.DocumentChange;
import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.appreload.AppReloadIntent;
import com.prirero.android.appreload.intents.DocChangedIntent;
import com.prirero.android.helpers.ActivatedPersonExtensionsHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.ActivatedPersonExtensions;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.ConfigDocument;
import com.prirero.android.models.EventDocument;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.SettingsDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.notification.NotificationDispatcher;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.WebViewPool;
import com.prirero.android.utils.websockets.WebSocketManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Handles Couch Database changes in order to dispatch local events based on db modification.
 */
public class ChangesFeed {

    /**
     * Read once when the class is initialised, so the application instance must already exist
     * before ChangesFeed is first touched; TimerHandler relies on it too.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = ChangesFeed.class.getSimpleName();

    /**
     * Message codes used as msg.what in TimerHandler and in removeMessages; their values happen to
     * equal the minute counts but are only used as identifiers.
     */
    private static final int ONE_MIN_TIMER_MSG = 1;
    private static final int THREE_MIN_TIMER_MSG = 3;
    private static final int FIVE_MIN_TIMER_MSG = 5;

    /**
     * Intervals in minutes, converted to milliseconds with TimeUnit each time a message is posted.
     */
    private static final int ONE_MINUTE = 1;
    private static final int THREE_MINUTES = 3;
    private static final int FIVE_MINUTES = 5;

    private final LocalBroadcastManager broadcastManager;
    private final TimerHandler timerHandler;
    private ServiceManager serviceManager;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ChangesFeed instance;
    /**
     * Kept from the last start so stop removes the listener from the same database it was added
     * to.
     */
    private PrireRoDatabase db;

    public static ChangesFeed getInstance() {
        if (instance == null) {
            instance = new ChangesFeed();
        }
        return instance;
    }

    /**
     * Default constructor, set variables.
     */
    public ChangesFeed() {
        broadcastManager = LocalBroadcastManager.getInstance(mApp);
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // this constructor must run on a thread that has one; timer messages are delivered on that
        // thread.
        timerHandler = new TimerHandler();
        serviceManager = ServiceManager.getInstance();
    }

    public void startChangesFeed() {

        PrireRoLog.i(TAG, "Starts the changes feed service");
        // startTimers clears pending timer messages first, so calling start again does not create
        // duplicate timers.
        startTimers();

        db = getDeviceDatabase();
        // Removing before adding means a repeated start on the same database re-registers the
        // shared listener instead of attaching it a second time.
        removeChangeListener(db);
        addChangeListener(db);
    }

    private PrireRoDatabase getDeviceDatabase() {
        return mApp.getActiveEvent().getDeviceDatabase();
    }

    private void addChangeListener(PrireRoDatabase db) {

        db.getDatabase().addChangeListener(changeListener);

    }

    public void stopChangesFeed() {

        stopTimers();
        // If stop runs before any start, db is still null and the null check in
        // removeChangeListener makes this a no-op.
        removeChangeListener(db);

    }

    private void removeChangeListener(PrireRoDatabase db) {

        if (db != null) {
            db.getDatabase().removeChangeListener(changeListener);
        }

    }

    /**
     * Handle a DocumentChange from the _changes feed. It runs the special case handling and then broadcasts
     * the change as a regular Intent for LocalBroadcastManager, by doc id and, if present, by fp_type.
     *
     * @param change {@link DocumentChange} broadcasted notification
     */
    @SuppressWarnings({"unchecked"})
    protected void broadcastChange(DocumentChange change) throws ExecutionException {

        // Runs first so state such as translations, config or the activated person is already
        // updated when receivers handle the DocChangedIntent.
        handleSpecialCase(change);

        String docId = change.getDocumentId();
        // The null check below covers a revision that returns no properties; in that case only the
        // id broadcast is sent.
        HashMap<String, Object> changedDoc = (HashMap<String, Object>) change.getAddedRevision().getProperties();

        Intent idIntent = new DocChangedIntent(docId, changedDoc);
        broadcastManager.sendBroadcast(idIntent);
        // Example: a doc "abc" with fp_type "Person" yields two broadcasts, one addressed by "abc"
        // and one by the type; without fp_type only the id broadcast is sent and the miss is
        // logged.
        if (changedDoc != null && changedDoc.get("fp_type") != null) {
            String fpType = CouchTyper.toString(changedDoc.get("fp_type"));
            Intent typeIntent = new DocChangedIntent(fpType, docId, changedDoc);
            broadcastManager.sendBroadcast(typeIntent);
        } else {
            PrireRoLog.i(TAG, "Changed doc has no fp_type: " + docId);
        }
    }

    /**
     * Handle special cases where is necessary to perform some additional changes
     */
    @SuppressWarnings({"unchecked", "ThrowableInstanceNeverThrown"})
    protected void handleSpecialCase(DocumentChange change) throws ExecutionException {
        // Assumes an active event with an activated person; the person id is read once for the
        // Person and photo checks further down.
        PrireRoEvent activeEvent = mApp.getActiveEvent();
        String currentPerson = activeEvent.getActivatedPerson().getId();

        String changeDocId = change.getDocumentId();
        Map<String, Object> newDocumentMap = change.getAddedRevision().getProperties();

        // Ids are compared case-insensitively, and the replsettings, i18n, config and event-id
        // branches are exclusive; only other ids reach the theme, settings and fp_type handling.
        if (changeDocId.equalsIgnoreCase("replsettings")) {

            serviceManager.reloadReplicationSettings();

        } else if (changeDocId.equalsIgnoreCase("i18n")) {

            activeEvent.setTranslationDocument(newDocumentMap);
            // Receivers of this reload intent see the new translation document because it is
            // stored first.
            broadcastManager.sendBroadcast(new AppReloadIntent("i18n_updated"));

        } else if (changeDocId.equalsIgnoreCase("config")) {

            // The config is stored before updateNotifications, which reads it back from the active
            // event, and before the websocket check, which may depend on it.
            ConfigDocument configDoc = ObjectMapperFactory.getObjectMapper().convertValue(newDocumentMap, ConfigDocument.class);
            activeEvent.setConfigDoc(configDoc);

            updateNotifications();

            WebSocketManager.getInstance().openIfEnabled();

        } else if (changeDocId.equalsIgnoreCase(activeEvent.getEventId())) {

            // A change to the document whose id equals the active event id refreshes the event
            // document, parent event and category.
            EventDocument eventDoc = ObjectMapperFactory.getObjectMapper().convertValue(newDocumentMap, EventDocument.class);
            activeEvent.setEventDoc(eventDoc);
            activeEvent.setParentEvent(eventDoc.getParentEvent());
            // set category id.
            activeEvent.setCategoryId(eventDoc.getCategoryId());
            try {
                // Both calls share one try, so if the image path calculation throws,
                // MeDoc.getAndSaveAsync is skipped for this change.
                activeEvent.calculateEventImageFilePath();
                MeDoc.getAndSaveAsync();
            } catch (DatabaseAccessException | DatabaseOperationException e) {
                PrireRoLog.w(TAG, "Unable to calculate event image's local file for current event: " + activeEvent.getEventId(), e);
            }

            PrireRoLog.i(TAG, "event document updated!");

        } else {
            // A separate if, not part of the chain below, so a theme document also continues
            // through the settings and fp_type checks and is logged there if it has no fp_type.
            if (changeDocId.equalsIgnoreCase("theme")) {
                ThemeHelper themeHelper = ThemeHelper.getInstance();
                JsonNode theme = ObjectMapperFactory.getObjectMapper().convertValue(newDocumentMap, JsonNode.class);
                EventTheme currentTheme = new EventTheme(theme, false);
                themeHelper.loadEventTheme(currentTheme);

                // Notify listeners that theme was updated
                Intent intent = new Intent("com.prirero.android.services.ChangesFeed.THEME_UPDATED_ACTION");
                LocalBroadcastManager.getInstance(mApp).sendBroadcast(intent);

            }

            // A "settings" document is only applied when the event manifest declares context
            // settings; otherwise it falls through to the fp_type checks.
            if (activeEvent.getEventManifest().getContextSettings() != null && changeDocId.equalsIgnoreCase("settings")) {

                SettingsDocument settingsDocument = SettingsDocument.newInstance(newDocumentMap);
                activeEvent.setSettingsDocument(settingsDocument);
                // Makes the new settings available to rendering under the "settings" key.
                RenderValues.addGlobalMapping("settings", settingsDocument.asMap());

            } else if (activeEvent.getEventManifest().getContextActivatedPersonExtensions() != null && changeDocId.equalsIgnoreCase("activatedperson_extensions")) {

                ActivatedPersonExtensions ape = ObjectMapperFactory.getObjectMapper().convertValue(newDocumentMap, ActivatedPersonExtensions.class);

                // Existing listeners are cleared before registering the new values so old
                // registrations do not accumulate across updates.
                ActivatedPersonExtensionsHelper.clearListeners();
                ActivatedPersonExtensionsHelper.updateActivatedPersonExtensionsAndRegisterListeners(ape.getDsValues());


            } else if (AppScripts.INSTANCE.appScriptsEnabled()
                    && changeDocId.equalsIgnoreCase("appscripts")) {
                AppScripts.INSTANCE.setSources(newDocumentMap);
            } else if (newDocumentMap.get("fp_type") == null) {
                PrireRoLog.i(TAG, "At special case handling: doc without fp_type: " + changeDocId);
            } else {
                // The raw fp_type value is cast to String here, while broadcastChange converts it
                // through CouchTyper.
                PrireRoApi.FpType fpType = PrireRoApi.FpType.fromString((String) newDocumentMap.get("fp_type"));

                if (fpType == PrireRoApi.FpType.FlushWebViewPool) {
                    PrireRoLog.v(TAG, "Flushing webview pool");
                    WebViewPool.getInstance().flush();
                } else {
                    // Only presence is checked, so any non-null local_notification value,
                    // including false, triggers a notification reload.
                    final boolean localNotification = newDocumentMap.get("local_notification") != null;

                    if (fpType == PrireRoApi.FpType.LocalNotification || localNotification) {
                        updateNotifications();
                    }

                    if (fpType == PrireRoApi.FpType.NavDocument) {
                        //Save new nav doc into global nav docs cache
                        Map<String, Map<String, Object>> allCachedNavs = mApp.getAllNavs();
                        // Puts the new navigation document into the map returned by getAllNavs,
                        // keyed by document id, replacing any earlier entry.
                        allCachedNavs.put(changeDocId, newDocumentMap);
                    }

                    if (fpType == PrireRoApi.FpType.PersonPhoto) {
                        /*remove cached image from uil*/
                        final String personPhotoFile = changeDocId + "/" + "photo";
                        // Example: for doc "p42" the key is the event's local database URL
                        // followed by "/p42/photo"; it must match the URI used when the image was
                        // loaded, or the stale bitmap stays in the memory cache.
                        final String personPhotoUri = PrireRoApi.getEventLocalDatabaseUrl(activeEvent) + "/" + personPhotoFile;
                        MemoryCacheUtils.removeFromCache(personPhotoUri, ImageLoader.getInstance().getMemoryCache());
                    }

                    if (fpType == PrireRoApi.FpType.Person) {
                        // Person documents for anyone other than the activated person get no extra
                        // handling here.
                        if (changeDocId.equalsIgnoreCase(currentPerson)) {
                            /*if current active person is updated*/
                            ActivatedPerson activatedPerson = activeEvent.getActivatedPerson();
                            // The merged instance replaces the one held by the event before the
                            // reload broadcast so receivers read the new data.
                            activatedPerson = ActivatedPerson.updateInstance(activatedPerson, newDocumentMap);
                            activeEvent.setActivatedPerson(activatedPerson);
                            broadcastManager.sendBroadcast(new AppReloadIntent("activatedperson_updated"));
                        }
                    }


                    // Checked for every fp_type except FlushWebViewPool, independent of the
                    // branches above; for activated person "p42" it matches the document
                    // "p42-photo".
                    if (changeDocId.equalsIgnoreCase(currentPerson + "-photo")) {
                        broadcastManager.sendBroadcast(new AppReloadIntent("activatedperson_updated"));
                    }

                }
            }
        }


    }

    /**
     * Does nothing when the active event has no config document yet.
     */
    protected void updateNotifications() {
        ConfigDocument cfg = mApp.getActiveEvent().getConfigDoc();
        if (cfg != null) {
            NotificationDispatcher.getInstance().reloadLocalNotifications(PrireRoApplication.getInstance(), cfg);
        }

    }

    /**
     * CouchDb changeListener. Fired when _changes update is available.
     */
    private Database.ChangeListener changeListener = new Database.ChangeListener() {

        @Override
        @SuppressWarnings("ThrowableInstanceNeverThrown")
        public void changed(Database.ChangeEvent event) throws ExecutionException {

            // Changes are handled in delivery order; an ExecutionException from one change
            // propagates and the remaining changes in this event are not processed.
            for (DocumentChange documentChange : event.getChanges()) {
                PrireRoLog.v(TAG, "Document change: " + documentChange.getDocumentId() + ", rev: " + documentChange.getRevisionId());

                broadcastChange(documentChange);

            }
        }
    };

    public void startTimers() {
        stopTimers();

        // Each timer fires first after one full interval, with no immediate tick on start.
        timerHandler.sendEmptyMessageDelayed(ONE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(ONE_MINUTE));
        timerHandler.sendEmptyMessageDelayed(THREE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(THREE_MINUTES));
        timerHandler.sendEmptyMessageDelayed(FIVE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(FIVE_MINUTES));
    }

    /**
     * Removes only pending messages; a handleMessage already running still re-posts its timer.
     */
    public void stopTimers() {
        timerHandler.removeMessages(ONE_MIN_TIMER_MSG);
        timerHandler.removeMessages(THREE_MIN_TIMER_MSG);
        timerHandler.removeMessages(FIVE_MIN_TIMER_MSG);
    }

    /**
     * Static nested class, so it holds no reference to a ChangesFeed instance and keeps its own
     * broadcast manager.
     */
    static class TimerHandler extends Handler {

        private final LocalBroadcastManager broadcastManager;

        TimerHandler() {
            broadcastManager = LocalBroadcastManager.getInstance(mApp);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case broadcasts and then re-posts the same code, so every timer repeats until
            // stopTimers removes its pending message; unknown codes are ignored.
            switch (msg.what) {
                case ONE_MIN_TIMER_MSG: {
                    broadcastManager.sendBroadcast(new AppReloadIntent("1min_timer"));
                    // Reposted after the broadcast, so each period is the interval plus the time
                    // spent handling the message.
                    sendEmptyMessageDelayed(ONE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(ONE_MINUTE));
                    break;
                }
                case THREE_MIN_TIMER_MSG: {
                    broadcastManager.sendBroadcast(new AppReloadIntent("3min_timer"));
                    sendEmptyMessageDelayed(THREE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(THREE_MINUTES));
                    break;
                }

                case FIVE_MIN_TIMER_MSG: {
                    broadcastManager.sendBroadcast(new AppReloadIntent("5min_timer"));
                    sendEmptyMessageDelayed(FIVE_MIN_TIMER_MSG, TimeUnit.MINUTES.toMillis(FIVE_MINUTES));
                    break;
                }
            }
        }
    }

}
