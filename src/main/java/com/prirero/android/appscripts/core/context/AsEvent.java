/*
 * Exposes the active event to app scripts: lazily built helper objects, analytics tracking, in-app
 * broadcasts, opening the parent event, online-only flags and websocket signal listeners. Each
 * helper getter creates its JsObjectAdapter through getJsEngine() on first use and keeps it in a
 * public field, so later calls on the same instance return the same adapter; getLock is the
 * exception. Asynchronous operations put their work in a Supplier that returns an Object array,
 * then pass it with the script's callback to executeAppScriptsWorkers. The event identifiers and
 * the shared object are static, so every instance sees the same values.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.intents.InAppNotificationIntent;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.context.cache.AsCaches;
import com.prirero.android.dialogs.SimpleDialog;
import com.prirero.android.helpers.CollectionHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.CustomEvent;
import com.prirero.android.utils.websockets.WebSocketManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import java8.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AsEvent extends JsAwareObject {

    private static final long serialVersionUID = -6392418988346946772L;

    private static final String TAG = AsEvent.class.getSimpleName();

    /**
     * Static, so a value set here is what every instance's getters return; nothing in this class
     * assigns these identifiers.
     */
    public static String eid;
    public static String appeid;
    public static String uuid;
    public static String actcode;
    public static String shortcode;
    public static String pid;

    /**
     * Cached adapters, each filled on the first call of its matching getter and reused afterwards;
     * a null field means that getter has not run yet on this instance.
     */
    public JsObjectAdapter<AsCaches> caches;
    public JsObjectAdapter<AsActPax> actPax;
    public JsObjectAdapter<AsSettings> settings;
    public JsObjectAdapter<AsDatabase> db;
    public JsObjectAdapter<AsMustache> mustache;
    public JsObjectAdapter<AsDatetime> datetime;
    public JsObjectAdapter<AsInternationalization> i18n;
    public JsObjectAdapter<AsNode> node;
    public JsObjectAdapter<AsUi> ui;
    public JsObjectAdapter<AsLock> lock;
    public JsObjectAdapter<AsLocalNotifications> localNotifications;
    public JsObjectAdapter<AsEventInvitations> invitations;

    /**
     * One object for the whole process across all instances; the first getShared caller creates
     * it, and only cleanShared resets it.
     */
    public static Object shared;

    /**
     * On the first call the script engine builds the adapter, and later calls return the stored
     * one; the settings, actPax, db, ui, datetime, i18n, node, localNotifications, mustache and
     * invitations getters follow the same pattern.
     */
    public JsObjectAdapter<AsCaches> getCaches() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (caches == null) {
            caches = getJsEngine().newObject(AsCaches.class);
        }
        return caches;
    }

    /**
     * Removes the active event through RemoveEventAndResetUiTask; the dialog, whose title and text
     * come from the title and body entries of removalMessage, is shown only from onSuccess.
     */
    public void revokeAccess(Map removalMessage) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        RemoveEventTask.RemoveEventAndResetUiTask removeEventAndResetUiTask = new RemoveEventTask.RemoveEventAndResetUiTask() {
            @Override
            protected void onSuccess(Boolean removingActiveEvent) {
                super.onSuccess(removingActiveEvent);
                String title = CouchTyper.toString(removalMessage.get("title"));
                String message = CouchTyper.toString(removalMessage.get("body"));

                new SimpleDialog().showSelf(title, message);
            }
        };
        removeEventAndResetUiTask.safelyExecute(getActiveEvent());
    }

    /**
     * Returns true only when message is non-empty, props is non-null and every entry could be put
     * into a JSONObject; a JSONException on any entry returns false before anything is sent. Keys
     * are cast to String, so props must use string keys.
     */
    public boolean track(String message, Map props) {
        boolean trackSuccessfull = false;

        if (isTrackCompliant(message, props)) {
            JSONObject propsJson = new JSONObject();

            for (Object key : props.keySet()) {
                Object value = props.get(key);

                try {
                    propsJson.put((String) key, value);
                } catch (JSONException jse) {
                    PrireRoLog.w(TAG, "track - json exception: " + jse.toString());
                    return false;
                }
            }

            // Makes sure the analytics services are running before the event is added; when all
            // are already started, this call is skipped.
            if (!AnalyticManager.getInstance().isAllServicesStarted()) {
                AnalyticManager.getInstance().startServices(PrireRoApplication.getInstance().getApplicationContext());
            }

            AnalyticManager.getInstance().add(new CustomEvent(message, propsJson));
            return true;
        }
        return trackSuccessfull;
    }

    /**
     * Logs which precondition failed; an empty message is rejected even when props is present,
     * e.g. track("", {}) logs the message warning and returns false.
     */
    private boolean isTrackCompliant(String message, Map props) {
        boolean compliant = false;

        if (message != null && !message.isEmpty()) {
            if (props == null) {
                PrireRoLog.w(TAG, "track - properties are null!");
            } else {
                compliant = true;
            }
        } else {
            PrireRoLog.w(TAG, "track - message is NULL or empty!");
        }
        return compliant;
    }

    public JsObjectAdapter<AsSettings> getSettings() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (settings == null) {
            settings = getJsEngine().newObject(AsSettings.class);
        }
        return settings;
    }

    public JsObjectAdapter<AsActPax> getActPax() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (actPax == null) {
            actPax = getJsEngine().newObject(AsActPax.class);
        }
        return actPax;
    }

    public JsObjectAdapter<AsDatabase> getDb() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (db == null) {
            db = getJsEngine().newObject(AsDatabase.class);
        }
        return db;
    }

    public JsObjectAdapter<AsUi> getUi() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (ui == null) {
            ui = getJsEngine().newObject(AsUi.class);
        }
        return ui;
    }

    public JsObjectAdapter<AsLock> getLock() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // a new lock object is created on every call
        return getJsEngine().newObject(AsLock.class);
    }

    public JsObjectAdapter<AsDatetime> getDatetime() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (datetime == null) {
            datetime = getJsEngine().newObject(AsDatetime.class);
        }
        return datetime;
    }

    public JsObjectAdapter<AsInternationalization> getI18n() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (i18n == null) {
            i18n = getJsEngine().newObject(AsInternationalization.class);
        }
        return i18n;
    }

    public JsObjectAdapter<AsNode> getNode() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (node == null) {
            node = getJsEngine().newObject(AsNode.class);
        }
        return node;
    }

    public JsObjectAdapter<AsLocalNotifications> getLocalNotifications() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (localNotifications == null) {
            localNotifications = getJsEngine().newObject(AsLocalNotifications.class);
        }
        return localNotifications;
    }

    /**
     * The broadcast stays inside the app process. The data, after CollectionHelper.nullToEmpty, is
     * copied into a new HashMap, so later changes to the script's map do not reach the intent.
     */
    public void sendInAppNotification(String name, Map data) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(PrireRoApplication.getInstance());
        manager.sendBroadcast(new InAppNotificationIntent(name, new HashMap<String, Object>(CollectionHelper.nullToEmpty(data))));
    }

    public JsObjectAdapter<AsMustache> getMustache() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (mustache == null) {
            mustache = getJsEngine().newObject(AsMustache.class);
        }
        return mustache;
    }

    public JsObjectAdapter<AsEventInvitations> getInvitations() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (invitations == null) {
            invitations = getJsEngine().newObject(AsEventInvitations.class);
        }
        return invitations;
    }

    /**
     * Builds the shared object with the supplier only when none exists; later suppliers are
     * ignored, so a caller expecting another type still gets the first caller's object and the
     * unchecked cast fails where that object is used.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T> T getShared(Supplier<T> newSharedObjectConstructor) {
        if (shared == null) {
            shared = newSharedObjectConstructor.get();
        }
        return (T) shared;
    }

    /**
     * Drops the shared object so the next getShared call builds a new one.
     */
    public static void cleanShared() {
        AsEvent.shared = null;
    }

    public String getEid() {
        return eid;
    }

    public String getAppeid() {
        return appeid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getActcode() {
        return actcode;
    }

    public String getShortcode() {
        return shortcode;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Reads the active event's parent id, looks it up in the cached MeDoc and activates the parent
     * by its actcode. The callback gets an error map when there is no active event, no parent id,
     * or no installed parent, and an empty result once activation has started.
     */
    public void openParentEvent(AsFunction callBackFunction) {
        Supplier<Object[]> parentEventOpener = () -> {
            Object[] result;
            String parentEventId = null;
            PrireRoEvent prireRoEvent = null;

            if (getActiveEvent() == null) {
                result = toArray(toErrorMap("No active event"));
            } else {
                parentEventId = getActiveEvent().getEventDoc().getParentEvent() != null ?
                        getActiveEvent().getEventDoc().getParentEvent() : null;

                if (parentEventId == null) {
                    result = toArray(toErrorMap("No parent event"));
                } else {
                    MeDoc meDoc = MeDoc.getCachedMeDocument();

                    // When several installed events share the parent id, only the first one found
                    // is activated.
                    if (!meDoc.getEventsByEventId(parentEventId).isEmpty()) {
                        prireRoEvent = meDoc.getEventsByEventId(parentEventId).get(0);
                    }

                    if (prireRoEvent == null) {
                        result = toArray(toErrorMap("Parent event not installed"));
                    } else {
                        AsApp.activate(prireRoEvent.getActcode());
                        // An empty array, with no error slot, signals success to the script.
                        result = toArray();
                    }
                }
            }
            return result;
        };
        executeAppScriptsWorkers(parentEventOpener, callBackFunction);
    }

    public boolean isUsingInstantActivation() {
        return !getActiveEvent().isInitialLoadCompleted();
    }

    public boolean isInOnlineOnlyMode() {
        return getActiveEvent().isOnlineOnly();
    }

    /**
     * Sets whether the active event replicates while in online-only mode, saves the MeDoc
     * and notifies the services of the change.
     * @param replicate whether replication is enabled for the active event
     */
    public void replicate(boolean replicate) {
        getActiveEvent().setReplicateInOnlineOnly(replicate);
        MeDoc.getAndSaveAsync();
        ServiceManager.getInstance().onOnlineOnlyChanged();
    }

    /**
     * True when the active event has a parent id and the cached MeDoc holds at least one event
     * with that id; false when there is no active event.
     */
    public boolean isParentEventActivated() {
        boolean activated = false;
        if (getActiveEvent() != null) {
            String parentEventId = getActiveEvent().getEventDoc().getParentEvent();
            if (parentEventId != null && !MeDoc.getCachedMeDocument().getEventsByEventId(parentEventId).isEmpty()) {
                activated = true;
            }
        }
        return activated;
    }

    /**
     * Registers a websocket listener whose id is signalType + "/" + appScriptPath, e.g. "chat" and
     * "scripts/onChat.js" give "chat/scripts/onChat.js". Each received signal of that type runs
     * the script with the signal map as its params. The callback always gets a null error and {ok:
     * "true"}, where ok is the string "true".
     */
    public void addSignalListener(String signalType, String appScriptPath, @NonNull AsFunction callBackFunction) {
        Supplier<Object[]> signalListenerAdder = () -> {
            Map<String, String> error = null;
            Map<String, Object> resp;

            final String listenerId = signalType + "/" + appScriptPath;
            WebSocketManager.getInstance().addAppWebSocketListener(new WebSocketManager.AppWebSocketListener(listenerId, signalType) {
                @Override
                protected void onSignalReceived(Map signal) {
                    AppScriptInfo appScriptInfo = new AppScriptInfo();
                    appScriptInfo.setJsPath(appScriptPath);
                    appScriptInfo.setParams(signal);

                    // Script success results are ignored; errors are only logged.
                    AsExecutor.getInstance().runScript(appScriptInfo, new OnScriptExecutedCallBack() {
                        @Override
                        public void onSuccessResult(Object resultObj) {

                        }

                        @Override
                        public void onErrorResult(Throwable error) {
                            Timber.w(error);
                        }
                    });
                }
            });
            resp = ImmutableMap.of("ok", "true");

            return toArray(error, resp);
        };
        executeAppScriptsWorkers(signalListenerAdder, callBackFunction);
    }

    /**
     * Passes a new listener with the same id and type that addSignalListener builds for this pair,
     * so removal needs the same signalType and appScriptPath that were used to add it.
     */
    public void removeSignalListener(String signalType, String appScriptPath, @NonNull AsFunction callBackFunction) {
        Supplier<Object[]> signalListenerRemover = () -> {
            Map<String, String> error = null;
            Map<String, Object> resp;

            final String listenerId = signalType + "/" + appScriptPath;
            WebSocketManager.getInstance().removeAppWebSocketListener(new WebSocketManager.AppWebSocketListener(listenerId, signalType));
            resp = ImmutableMap.of("ok", "true");

            return toArray(error, resp);
        };
        executeAppScriptsWorkers(signalListenerRemover, callBackFunction);
    }

    /**
     * Forwards the signal map to WebSocketManager unchanged and reports a null error with {ok:
     * "true"}.
     */
    public void sendSignal(Map signal, @NonNull AsFunction callBackFunction) {
        Supplier<Object[]> signalSender = () -> {
            WebSocketManager.getInstance().sendSignal(signal);

            Map<String, Object> resp = ImmutableMap.of("ok", "true");

            return toArray(null, resp);
        };
        executeAppScriptsWorkers(signalSender, callBackFunction);
    }

    /**
     * May return null; openParentEvent and isParentEventActivated check for that case.
     */
    private PrireRoEvent getActiveEvent() {
        return getApp().getActiveEvent();
    }
}
