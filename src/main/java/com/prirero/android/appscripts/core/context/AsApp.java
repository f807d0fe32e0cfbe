/*
 * Exposes app-level values and actions to scripts. The values are build date, branding, scheme,
 * version and foreground state. The actions are activating an event with a legal-requirements
 * step, opening the landing event, showing the app lock, running scripts on a node or inside an
 * event, and launching other apps. The asynchronous actions build a Supplier that returns an
 * Object array, with the error first and the data second, and hand it with the script's callback
 * to executeAppScriptsWorkers. All event switching goes through the static activate. It posts to
 * the main looper and uses one static timestamp, shared by every instance, to drop repeated
 * requests within five seconds. The crypto and invitations adapters are created on first use and
 * then reused.
 */
package com.prirero.android.appscripts.core.context;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import java8.util.function.Supplier;

import okhttp3.Response;

import timber.log.Timber;

@SuppressWarnings("unused")
public class AsApp extends JsAwareObject {
    private static final long serialVersionUID = -4195052178384986295L;

    /**
     * Returned by getType. The field is static and not final, so assigning it changes the value
     * that every instance reports.
     */
    public static String type = "pod";

    public JsObjectAdapter<AsCrypto> crypto;
    public JsObjectAdapter<AsAppInvitations> invitations;

    /**
     * Time in milliseconds of the last activation that actually started a sync. It is written only
     * inside the main-thread runnable in activate and read before posting, which is what throttles
     * repeated activations.
     */
    private static long lastActivateExecution;

    public String getBuildDate() {
        return getApp().getAppBuildDate();
    }

    public String getTheme() {
        return getApp().getAppBranding();
    }

    public String getScheme() {
        return getApp().getAppSchemeId();
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return AppHelper.INSTANCE.getAppVersion();
    }

    public boolean isVisible() {
        return PrireRoActivity.mIsAppForeground;
    }

    public String getLandingEvent() {
        return MeDoc.getCachedMeDocument().getLandingEvent();
    }

    /**
     * Creates the adapter on the first call and returns the same one afterwards. This lets
     * runRemoteAppScript and runAppScriptInEvent reuse the invitation list cached inside its
     * AsAppInvitations.
     */
    public JsObjectAdapter<AsAppInvitations> getInvitations() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (invitations == null) {
            invitations = getJsEngine().newObject(AsAppInvitations.class);
        }
        return invitations;
    }

    public JsObjectAdapter<AsCrypto> getCrypto() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (crypto == null){
            crypto = getJsEngine().newObject(AsCrypto.class);
        }
        return crypto;
    }

    /**
     * A null or empty code is ignored without any callback or error.
     */
    public void activateEvent(final String actcode) {
        if (!Strings.isNullOrEmpty(actcode)) {
            activateOrShowLegalRequirements(actcode);
        }
    }

    /**
     * A missing cached MeDoc is handled the same as an event that is not installed, so the legal
     * requirements are fetched first.
     */
    private void activateOrShowLegalRequirements(final String activationCode) {
        PrireRoEvent installedEvent = null;
        if (MeDoc.getCachedMeDocument() != null) {
            installedEvent = MeDoc.getCachedMeDocument().getEvent(activationCode);
        }
        if (installedEvent != null) {
            // No need to look for the legal requirements of a event that is already installed, just activate it
            activate(activationCode);
        } else {
            downloadLegalRequirements(activationCode);
        }
    }

    private void downloadLegalRequirements(final String activationCode) {
        String shortCode = "";
        // The requirements are looked up by the first three characters of the code: "ABC123" gives
        // "ABC", and anything shorter than three characters gives an empty short code.
        if (!activationCode.isEmpty() && activationCode.length() >= 3) {
            shortCode = activationCode.substring(0, 3);
        }

        String brand = getApp().getAppBranding();

        // There are three outcomes. Downloaded requirements lead to the policy dialog, and
        // activation happens only if the dialog calls back. A failed download shows error 1721 and
        // does not activate. A missing result activates straight away.
        LegalRequirementsManagerImpl.getInstance()
                .getLegalRequirementsForBrandAndShortCode(brand, shortCode, new LegalRequirementsManager.LoadLegalRequirementsCallback() {
                    @Override
                    public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements) {
                        showPolicyDialog(activationCode, legalRequirements);
                    }

                    @Override
                    public void onDownloadFailed(@NonNull Throwable error) {
                        Timber.e(error.toString());
                        ErrorUiNotifier.showDialogBundled(1721, "general.operation_failed");
                    }

                    @Override
                    public void onDownloadMissing() {
                        AsApp.activate(activationCode);
                    }
                });
    }

    private void showPolicyDialog(final String activationCode, final ArrayList<LegalRequirement> legalRequirements) {
        AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
            @Override
            public void onAppVisible(FragmentManager currentFragmentManager) {
                // Looking up the tag first keeps a second policy dialog from stacking on one
                // already shown. A request that arrives while a dialog is open is dropped, with no
                // dialog for its code.
                Fragment existingEventPolicyDialog = currentFragmentManager.findFragmentByTag("event_policy_dialog");
                if (existingEventPolicyDialog == null) {
                    // Accepting the dialog is the only path from here to activate.
                    EventPolicyDialog eventPolicyDialog = EventPolicyDialog.newInstance(() -> AsApp.activate(activationCode));

                    Bundle policyDialogBundle = new Bundle();
                    policyDialogBundle.putSerializable("legal_requirements", legalRequirements);
                    eventPolicyDialog.setArguments(policyDialogBundle);
                    eventPolicyDialog.show(currentFragmentManager, "event_policy_dialog");
                }
            }
        });
    }

    public void openLandingEvent(AsFunction callBackFunction) {
        // Possible results are "No active event" when no event is active, "No landing event" when
        // none is set or the local read fails, and "Landing event not installed". Success returns
        // an empty array after activation has been requested.
        Supplier<Object[]> landingEventOpener = () -> {
            if (getApp().getActiveEvent() == null) {
                // Not in an event
                return toArray(toErrorMap("No active event"));
            } else {
                String landingEventId = null;
                try {
                    // This reads the MeDoc synchronously, while the event lookup below uses the
                    // cached copy.
                    landingEventId = MeDoc.getMeDocSync().getLandingEvent();
                } catch (LocalDbTask.LocalDbException e) {
                    // The failure is only logged. landingEventId stays null, so the caller
                    // receives "No landing event".
                    Timber.e(e);
                }
                if (landingEventId == null) {
                    // No landing event
                    return toArray(toErrorMap("No landing event"), null);
                } else {
                    MeDoc meDoc = MeDoc.getCachedMeDocument();
                    List<PrireRoEvent> allEvents = meDoc.getEventsByEventId(landingEventId);
                    // If several installed events share the landing id, the first one in the list
                    // is activated.
                    PrireRoEvent prireRoEvent = allEvents.isEmpty() ? null : allEvents.get(0);

                    if (prireRoEvent == null) {
                        return toArray(toErrorMap("Landing event not installed"), null);
                    } else {
                        AsApp.activate(prireRoEvent.getActcode());
                    }
                }
            }
            return toArray();
        };
        executeAppScriptsWorkers(landingEventOpener, callBackFunction);
    }

    public void lock(final AsFunction callbackFunction) {
        AppLockManager appLockManager = AppLockManager.getInstance();
        String error = null;
        // The lock must be both enabled and set, checked in that order. Otherwise the error text
        // goes to the callback and no lock is shown.
        if (!appLockManager.isLockEnabled()) {
            error = "App lock is not enabled!";
        } else if (!appLockManager.isLockSet()){
            error = "App lock is not set!";
        } else {
            // The lock is requested once an activity is visible. The callback below does not wait
            // for that and receives a null error right away.
            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> appLockManager.fetchLockCommand(LockCommand.SHOW_LOCK, currentFragmentManager));
        }

        executeFunctionOnCurrentEventLoop(callbackFunction, error);
    }

    /**
     * config must be non-null, because its keys are read here before the worker runs. Adapter
     * creation can throw the reflection exceptions before anything is scheduled.
     */
    public void runRemoteAppScript(Map config, @NonNull AsFunction callBackFunction) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        JsObjectAdapter<AsAppInvitations> asAppInvitationsAdapter = getInvitations();
        final AsAppInvitations asAppInvitations = asAppInvitationsAdapter.getAdaptee();

        final String actcode = CouchTyper.toString(config.get("actcode"), null);
        final String path = CouchTyper.toString(config.get("path"), null);
        final Map<String, Object> appScriptParams = CouchTyper.toMap(config.get("params"));

        // Steps: find the invitation for actcode, exchange its code for an auth key on the
        // invitation's node, build a PrireRoEvent from the node URL, event id and key, then POST
        // params to the app-script path. Every failure returns a single map whose "message" key
        // describes the step that failed.
        Supplier<Object[]> remoteScriptRunner = () -> {
            Map<String, Object> res = new HashMap<>();
            if (actcode != null && path != null) {
                List<Invitation> invitations;
                try {
                    invitations = asAppInvitations.getAppInvitations();
                } catch (Exception e) {
                    Map<String, String> error = Collections.singletonMap("message", "Unable to load invitations");
                    return toArray(error);
                }

                // The search covers nested invitations, so an actcode that appears only under a
                // parent invitation is still found.
                Invitation invite = findInvitation(invitations, actcode);
                if (invite == null) {
                    Map<String, String> error = Collections.singletonMap("message", "No invitation found with this actcode");
                    return toArray(error);
                }

                //TODO : Make network call async
                String authKey = null;
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("code", invite.actcode);

                    // This is a blocking network call made inside the worker. The auth key is read
                    // from the "auth_key" field of the JSON body.
                    Response response = PrireRoNode.activateAuth(invite.nodeUrl, invite.eid, params);
                    String responseBody = response.body().string();
                    AuthKeyResponse authKeyResponse = ObjectMapperFactory.getObjectMapper().readValue(responseBody, AuthKeyResponse.class);
                    authKey = authKeyResponse.authKey;
                } catch (Exception e) {
                    PrireRoLog.w(AsApp.class.getSimpleName(), "Unable to call /activate api on node", e);
                    Map<String, String> error = Collections.singletonMap("message", "Unable to call /activate api on node");
                    return toArray(error);
                }

                // This event is never installed or activated. It only carries the node URL and key
                // that are needed to build the script URL and authorise the request.
                PrireRoEvent prireRoEvent = new PrireRoEvent();
                prireRoEvent.setNodeUrl(invite.nodeUrl);
                prireRoEvent.setEventId(invite.eid);
                prireRoEvent.setServerAuthKey(authKey);

                String appScriptUrl = PrireRoApi.getNodeAppScriptUrl(prireRoEvent, path);

                RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(appScriptUrl, prireRoEvent, null, false);

                Map<String, Object> requestParams = new HashMap<>();
                // The script parameters are sent under a "params" key, and the body is empty when
                // none were given.
                if(appScriptParams != null) {
                    requestParams.put("params", appScriptParams);
                }

                try {
                    Response response = remoteUrlLoader.post(requestParams);
                    if (response.isSuccessful()) {
                        // A successful body is parsed as generic JSON, so the callback receives a
                        // map, list or scalar depending on what the node returned.
                        Object data = ObjectMapperFactory.getObjectMapper().readValue(response.body().byteStream(), Object.class);
                        return toArray(null, data);
                    } else {
                        Map<String, String> error = Collections.singletonMap("message", "unable to execute appscript on node");
                        return toArray(error);
                    }
                } catch (IOException e) {
                    PrireRoLog.w(AsApp.class.getSimpleName(), "Unable to execute appscript on node", e);
                    Map<String, String> error = Collections.singletonMap("message", "Unable to execute appscript on node");
                    return toArray(error);
                }

            } else {
                Map<String, String> error = Collections.singletonMap("message", "actcode or path missing from the config");
                return toArray(error);
            }
        };
        executeAppScriptsWorkers(remoteScriptRunner, callBackFunction);
    }


    /**
     * Runs a script inside the event behind an invitation, instead of on the node. config must be
     * non-null for the same reason as in runRemoteAppScript.
     */
    public void runAppScriptInEvent(Map config, @NonNull AsFunction callBackFunction) throws IllegalAccessException, InvocationTargetException, InstantiationException {
        JsObjectAdapter<AsAppInvitations> asAppInvitationsAdapter = getInvitations();
        final AsAppInvitations asAppInvitations = asAppInvitationsAdapter.getAdaptee();
        final String actcode = CouchTyper.toString(config.get("actcode"), null);
        final String appScriptPath = CouchTyper.toString(config.get("path"), null);
        final Map<String, Object> appScriptParams = CouchTyper.toMap(config.get("params"));

        Supplier<Object[]> inEventScriptRunner = () -> {
            Map<String, Object> res = new HashMap<>();
            if (actcode != null && appScriptPath != null) {
                List<Invitation> invitations;
                try {
                    invitations = asAppInvitations.getAppInvitations();
                } catch (Exception e) {
                    Map<String, String> error = Collections.singletonMap("message", "Unable to load invitations");
                    return toArray(error, null);
                }

                Invitation invite = findInvitation(invitations, actcode);
                if (invite == null) {
                    Map<String, String> error = Collections.singletonMap("message", "No invitation found with this actcode");
                    return toArray(error, null);
                }

                // The script is handed to EventHelper for the invitation's event and pid, and that
                // handler runs it through AsExecutor. Its result is discarded and any error is
                // only logged, so the script callback never sees either.
                EventHelper.onActiveEvent(invite.eid, invite.pid, prireRoEvent -> {
                    AppScriptInfo appScriptInfo = new AppScriptInfo();
                    appScriptInfo.setJsPath(appScriptPath);
                    appScriptInfo.setParams(appScriptParams);

                    AsExecutor.getInstance().runScript(appScriptInfo, new OnScriptExecutedCallBack() {
                        @Override
                        public void onSuccessResult(Object result) {
                            // do nothing
                        }

                        @Override
                        public void onErrorResult(Throwable error) {
                            PrireRoLog.e(AsApp.class.getSimpleName(), "Error at execution of AppScript", error);
                        }
                    });
                });

                // Activation is requested after the handler is registered, and the callback
                // reports success at once without waiting for the script. Activation is still
                // subject to the five-second throttle in activate.
                activate(invite.actcode);
                return toArray(null, null);

            } else {
                Map<String, String> error = Collections.singletonMap("message", "actcode or path missing from the config");
                return toArray(error);
            }
        };
        executeAppScriptsWorkers(inEventScriptRunner, callBackFunction);
    }


    public void openApp(Map config, @NonNull AsFunction callbackFunction) {
        final String url = CouchTyper.toString(config.get("url"), null);
        final String androidPackage = CouchTyper.toString(config.get("android_package"), null);

        // With no android_package, url is run as a navigation action and reported as true. With a
        // package, the app's launch intent is started. If the package has no launch intent, the
        // error "could not open app" is returned with false.
        Supplier<Object[]> appOpener = () -> {
            Map<String, Object> res = new HashMap<>();

            if(Strings.isNullOrEmpty(androidPackage)) {
                NavEventsUtils.runAction(url, new RenderValues());
                return toArray(null, true);
            } else {
                Intent launchIntent = getApp().getPackageManager().getLaunchIntentForPackage(androidPackage);
                if (launchIntent != null) {
                    getApp().startActivity(launchIntent);
                    return toArray(null, true);
                } else {
                    return toArray("could not open app", false);
                }
            }
        };

        executeAppScriptsWorkers(appOpener, callbackFunction);
    }

    @Nullable
    private Invitation findInvitation(List<Invitation> invitations, String actcode) {
        if(invitations != null) {
            for (Invitation innerInvite : invitations) {
                if (actcode.equals(innerInvite.actcode)) {
                    return innerInvite;
                } else {
                    if (innerInvite.invitations != null) {
                        innerInvite = findInvitation(innerInvite.invitations, actcode);
                        if (innerInvite != null) {
                            return innerInvite;
                        }
                    }
                }
            }
            return null;

        } else {
            return null;
        }
    }


    /**
     * Static so that dialogs, callbacks and scripts all share one throttled path into
     * SyncFragment.
     */
    public static void activate(final String actcode) {
        PrireRoEvent installedEvent = null;
        if (MeDoc.getCachedMeDocument() != null) {
            installedEvent = MeDoc.getCachedMeDocument().getEvent(actcode);
        }
        // The lookup happens on the calling thread, but the event is copied into a final variable
        // so the main-thread runnable can use it.
        final PrireRoEvent event = installedEvent;

        // Ignore activations requested within 5 seconds of the last one
        if (System.currentTimeMillis() >= lastActivateExecution + TimeUnit.SECONDS.toMillis(5)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Re-activating the event that is already active does nothing and does not
                    // update the timestamp.
                    if (event != null && event.equals(PrireRoApplication.getInstance().getActiveEvent())) {
                    // do nothing
                    } else {
                        lastActivateExecution = System.currentTimeMillis();
                        // The event list cache and the bottom navigation are cleared before the
                        // sync starts, so the UI is rebuilt for the new event.
                        EventListFragment.clearCache();
                        BottomNavUtils.remove(PrireRoApplication.getInstance().getJsFragmentManager());
                        if (event != null) {
                            // An installed event syncs from its stored data. Otherwise the raw
                            // actcode is passed on so the sync can activate the event from the
                            // code.
                            SyncFragment.startSyncFragmentWithPendingEvent(event);
                        } else {
                            SyncFragment.startSyncFragmentWithActCode(actcode, true);
                        }
                    }
                }
            });
        }
    }



    /**
     * Target type for the node's activation response. Only the "auth_key" field is mapped, into
     * authKey.
     */
    public static class AuthKeyResponse {
        @JsonProperty("auth_key")
        public String authKey;
    }
}
