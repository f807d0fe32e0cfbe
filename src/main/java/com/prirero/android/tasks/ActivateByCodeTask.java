/*
 * Runs activation in a fixed order. It posts the activation code and app data to the node and
 * reads the body once, then validate turns any non-2xx reply into a BackEndException. A body that
 * mentions blockers goes to the subclass hook. Otherwise the EventInfo is merged into a new or
 * existing PrireRoEvent, and createEventDocument may download a database snapshot (up to five
 * attempts) before opening the event's local database. After that, validateEventAccess may run a
 * remote access script, and last, an analytics event is recorded for codes not seen before. The
 * application's active event is set and cleared around template rendering and the access check,
 * and snapshot copy progress comes back through onBytesCopied.
 */
package com.prirero.android.tasks;

import com.couchbase.lite.Misc;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.dto.BlockersInfo;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.dto.ServiceErrorInfo;
import com.prirero.android.dto.appscripts.AccessCheckInfo;
import com.prirero.android.dto.appscripts.ScriptResultInfo;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.gcm.content.MessageInfo;
import com.prirero.android.prirero.android.metadata.UiErrorsCodes;
import com.prirero.android.prirero.android.metadata.UiErrorsCodes.Db;
import com.prirero.android.prirero.android.metadata.UiErrorsCodes.Network;
import com.prirero.android.prirero.android.metadata.UiErrorsCodes.Node;
import com.prirero.android.utils.DbSnapshotUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.ActivationEvent;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.Response;

import timber.log.Timber;

/**
 * Activates an event on a node by activation code and returns the local PrireRoEvent, or null when
 * the node answers with blockers. Every failure is thrown as a BackEndException carrying a
 * UiErrorsCodes value and a UI message key. It also receives download progress while the db
 * snapshot is copied.
 */
public abstract class ActivateByCodeTask extends BackEndTask<NodeInfo, Integer, PrireRoEvent> implements IoUtils.CopyListener {
    protected static final String TAG = ActivateByCodeTask.class.getSimpleName();

    /**
     * These are the keys of the JSON-style map that doInBackground sends to PrireRoNode.activate.
     */
    private static final String CODE_PARAM = "code";
    private static final String APP_MANIFEST_PARAM = "app_manifest";
    private static final String LANGUAGE_PARAM = "language";
    private static final String PAX_FIELD_PARAM = "pax_field";
    private static final String PAX_VALUE_PARAM = "pax_value";
    private static final String AGREED_BLOCKERS_PARAM = "agreed_blockers";
    private final PrireRoApplication prireRoApplication;
    private final ObjectMapper objectMapper;

    /**
     * The application and the mapper are captured once, at construction, and reused by every step
     * of this task.
     */
    public ActivateByCodeTask() {
        prireRoApplication = PrireRoApplication.getInstance();
        objectMapper = ObjectMapperFactory.getObjectMapper();
    }

    @Override
    protected PrireRoEvent doInBackground(NodeInfo... nodeInfos) throws IOException {
        // Only the first NodeInfo is used, and any others are ignored. An empty call fails with
        // ArrayIndexOutOfBoundsException before any request is made.
        final NodeInfo nodeInfo = nodeInfos[0];
        Map<String, Object> params = new HashMap<>();
        params.put(CODE_PARAM, nodeInfo.getActivationCode());
        params.put(APP_MANIFEST_PARAM, prireRoApplication.getAppManifest());
        params.put(LANGUAGE_PARAM, DeviceHelper.getSystemIso639Language());
        params.put(AGREED_BLOCKERS_PARAM, nodeInfo.isBlockersAgreed());
        // getActivationPlus() must be non-null here, or the task fails before contacting the node.
        params.put(PAX_FIELD_PARAM, nodeInfo.getActivationPlus().getPaxField());
        params.put(PAX_VALUE_PARAM, nodeInfo.getActivationPlus().getPaxValue());

        Response activationResult;
        // SSLException extends IOException, so it must be caught first. Every other I/O failure,
        // including a timeout, becomes ActivationRequestExpired (0x487).
        try {
            activationResult = PrireRoNode.activate(nodeInfo, params);
        } catch (SSLException e) {
            throw new BackEndTask.BackEndException(Node.ActivationInvalidSSLError,
                    "instantiation.activation_assistance_noretry", e);
        } catch (IOException e) {
            throw new BackEndTask.BackEndException(Node.ActivationRequestExpired,
                    "instantiation.activation_connectivity_problem", e);
        }

        String activationResultBody;
        try {
            // The whole body is read into a string once, and that single string is what validate
            // and both parsers below use.
            activationResultBody = activationResult.body().string();
        } catch (IOException e) {
            throw new BackEndTask.BackEndException(Node.ActivationDeserializationFailed,
                    "instantiation.activation_assistance", e);
        }


        // Returns normally only for a 2xx response; every other status ends in a thrown
        // BackEndException.
        validate(activationResultBody, activationResult, nodeInfo);

        PrireRoEvent eventToActivate = null;
        // This is a plain substring test on the raw body, so any successful body containing the
        // text "blockers" takes this branch, and the method then returns null. A parse failure
        // here is not wrapped and leaves as the IOException that doInBackground declares.
        if(activationResultBody.contains("blockers")) {
            BlockersInfo blockersInfo = objectMapper.readValue(activationResultBody, BlockersInfo.class);
            onBlockersReceived(blockersInfo);
        } else {
            EventInfo eventInfo;
            try {
                eventInfo = objectMapper.readValue(activationResultBody, EventInfo.class);
            } catch (Exception e) {
                throw new BackEndTask.BackEndException(Node.ActivationDeserializationFailed,
                        "instantiation.activation_assistance", e);
            }

            PrireRoLog.v(TAG, "Activated event info: " + eventInfo);

            // The event document and its local database are created before the access check. A
            // restricted result is therefore thrown after the database has been opened.
            eventToActivate = createEventDocument(nodeInfo.getNodeUrl(), eventInfo,
                    nodeInfo.getActivationCode());

            validateEventAccess(eventToActivate);

            // This is reached only when no earlier step threw, so analytics are recorded only for
            // activations that passed access validation.
            trackAnalyticActivationEventIfNotInstalled(eventToActivate);
        }

        return eventToActivate;
    }

    /**
     * Called from doInBackground with the parsed blockers; doInBackground then returns null.
     */
    protected abstract void onBlockersReceived(BlockersInfo blockersInfo);

    /**
     * Matches codes against every event in MeDoc, ignoring case. equalsIgnoreCase returns false
     * for an event whose code is null, so such events never count as a match. Only a
     * LocalDbException from reading MeDoc is caught, and it is just logged, so it does not fail
     * the activation.
     */
    private void trackAnalyticActivationEventIfNotInstalled(PrireRoEvent eventToActivate) {
        try {
            MeDoc meDoc = MeDoc.getMeDocSync();
            boolean eventAlreadyActivated = false;
            for(PrireRoEvent oldEvent : meDoc.getEvents().values()) {
                if(eventToActivate.getActcode().equalsIgnoreCase(oldEvent.getActcode())) {
                    eventAlreadyActivated = true;
                    break;
                }
            }

            if(!eventAlreadyActivated) {
                AnalyticManager.getInstance()
                        .add(new ActivationEvent(eventToActivate.getEventId(), eventToActivate.getPersonId(),
                                PrireRoApplication.getInstance().getAppBranding()));
            }
        } catch (LocalDbTask.LocalDbException localDbException) {
            Timber.e(localDbException);
        }
    }

    /**
     * A successful response makes this a no-op. On failure, a parsable error_code from the node
     * takes priority over the HTTP status, e.g. a 400 reply whose body carries 0x835 still becomes
     * ActivationInvalidActCode. A body that cannot be parsed is only logged, and the method falls
     * through to the status mapping.
     */
    private void validate(String activationResultBody, Response activationResult, NodeInfo nodeInfo) throws BackEndTask.BackEndException {
        if(!activationResult.isSuccessful()) {
            int activationStatusCode = activationResult.code();
            PrireRoLog.e(TAG, "Error at activation on node: " +
                    " code: " + nodeInfo.getActivationCode() +
                    ", status code: " + activationStatusCode +
                    ", status message : " + activationResult.message());

            ServiceErrorInfo activationErrorInfo = null;
            try {
                activationErrorInfo = objectMapper.readValue(activationResultBody, ServiceErrorInfo.class);
            } catch (Exception e) {
                Timber.e("Unable to parse error response", e);
            }

            if(activationErrorInfo != null && activationErrorInfo.isErrorCodePresent()) {
                PrireRoLog.e(TAG, "Error from Node. " +
                        "'error_code' = " + activationErrorInfo.getErrorCode() +
                        ", text = " + activationErrorInfo.getErrorText());

                //translate error code from node
                switch (activationErrorInfo.getErrorCode()) {
                    //invalid identifier, invalid act code
                    case UiErrorsCodes.Interpreter.Node.InvalidIdentifier:
                        // The case labels spell out UiErrorsCodes.Interpreter.Node because the
                        // unqualified Node is the imported top-level group. For example, node code
                        // 0x834 becomes ActivationFailedWithInvalidIdentifier 0x480.
                        throw new BackEndTask.BackEndException(Node.ActivationFailedWithInvalidIdentifier,
                                "instantiation.invalid_activation_code");

                    case UiErrorsCodes.Interpreter.Node.InvalidActCode:
                        throw new BackEndTask.BackEndException(Node.ActivationInvalidActCode,
                                "instantiation.invalid_activation_code");

                    case UiErrorsCodes.Interpreter.Node.InconsistentAccountState:
                        throw new BackEndTask.BackEndException(Node.ActivationFailedWithInconsistentAccountState,
                                "instantiation.activation_assistance_noretry");

                    case UiErrorsCodes.Interpreter.Node.ManifestIncompatibility:
                        throw new BackEndTask.BackEndException(Node.ActivationResponseManifestError,
                                "instantiation.manifest_incompatibility");

                    // A user cancel becomes ActivationUserCanceledError (0x493), but it is shown
                    // with the invalid-code message key.
                    case UiErrorsCodes.Interpreter.Node.UserCanceled:
                        throw new BackEndTask.BackEndException(Node.ActivationUserCanceledError,
                                "instantiation.invalid_activation_code");

                    case UiErrorsCodes.Interpreter.Node.InvalidPaxData:
                        // The UI code thrown here is the node's own value, 0x839, not a value from
                        // the top-level Node group.
                        throw new BackEndTask.BackEndException(UiErrorsCodes.Interpreter.Node.InvalidPaxData,
                                "instantiation.activation_wrong_information");
                    // Any other node error_code is passed through unchanged as the UI code, so the
                    // UI can receive values that are not in UiErrorsCodes.
                    default:
                        throw new BackEndTask.BackEndException(activationErrorInfo.getErrorCode(),
                                "instantiation.activation_assistance");
                }
            }

            // This is used only when the body carried no error_code. Statuses 401 → 0x480, 400 →
            // 0x47E, 405/412 → 0x47F, 500 → 0x486, 502 → 0x485 and 504 → 0x484; anything else
            // gives 0x482.
            switch(activationStatusCode){
                case 401:
                    throw new BackEndTask.BackEndException(Node.ActivationFailedWithInvalidIdentifier,
                            "instantiation.invalid_activation_code");
                case 400:
                    throw new BackEndTask.BackEndException(Node.ActivationInvalidActCode,
                            "instantiation.invalid_activation_code");
                case 405:
                case 412:
                    throw new BackEndTask.BackEndException(Node.ActivationResponseManifestError,
                            "instantiation.manifest_incompatibility");
                case 500:
                    throw new BackEndTask.BackEndException(Node.ActivationInternalServerError,
                            "instantiation.activation_assistance");
                case 502:
                    throw new BackEndTask.BackEndException(Node.ActivationServerDown,
                            "instantiation.activation_assistance");
                case 504:
                    throw new BackEndTask.BackEndException(Node.ActivationTimeOut,
                            "instantiation.activation_assistance");
                default:
                    throw new BackEndTask.BackEndException(Node.ActivationFailedWithUnknownServerFailure,
                            "instantiation.activation_assistance");
            }
        }
    }

    /**
     * Runs only when the event manifest defines event access validation. The event is made the
     * application's active event while the script URL is built and called, and it is cleared only
     * at the end of the successful path.
     */
    private void validateEventAccess(PrireRoEvent eventToActivate) throws BackEndTask.BackEndException {
        if(eventToActivate.getEventManifest().getEventAccessValidation() != null) {
            prireRoApplication.setActiveEvent(eventToActivate);
            String validationAppScriptName = "event-access-validation/event-access-restrictions";
            String validationAppScriptUrl = PrireRoApi.getNodeAppScriptUrl(eventToActivate, validationAppScriptName);

            Response accessCheckResult;
            try{
                RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(validationAppScriptUrl);

                // The posted body has the shape {"params": {"eid": <event id>, "pid": <person
                // id>}}.
                Map<String, String> activationParamsValues = new HashMap<>();
                activationParamsValues.put("eid", eventToActivate.getEventId());
                activationParamsValues.put("pid", eventToActivate.getPersonId());

                Map<String, Object> activationParam = new HashMap<>();
                activationParam.put("params", activationParamsValues);

                accessCheckResult = remoteUrlLoader.post(activationParam);
            } catch (SocketTimeoutException ste) {
                throw new BackEndTask.BackEndException(Network.HTTPTimeOut,
                        "instantiation.activation_connectivity_problem", ste);
            } catch(IOException ex) {
                throw new BackEndTask.BackEndException(Node.ActivationAccessCheckError,
                        "instantiation.activation_connectivity_problem", ex);
            }

            // A non-2xx reply from the script is a generic access-check error, separate from a
            // restriction reported inside the result body.
            if(!accessCheckResult.isSuccessful()) {
                PrireRoLog.e(TAG,
                        "Unable to check access right." +
                        " Status code: " + accessCheckResult.code() +
                        ", status message: " + accessCheckResult.message() +
                        " at url: " + validationAppScriptUrl);

                throw new BackEndTask.BackEndException(Node.ActivationAccessCheckError,
                        "instantiation.activation_assistance");
            }

            String accessDetails;
            try {
                accessDetails = accessCheckResult.body().string();
            } catch (IOException e) {
                throw new BackEndTask.BackEndException(Node.ActivationAccessCheckDeserializationFailed,
                        "instantiation.activation_assistance", e);
            }

            AccessCheckInfo accessCheckInfo;
            try {
                accessCheckInfo = objectMapper.readValue(accessDetails, AccessCheckInfo.class);
            } catch (Exception e) {
                throw new BackEndTask.BackEndException(Node.ActivationAccessCheckDeserializationFailed,
                        "instantiation.activation_assistance", e);
            }

            // A SUCCESSFUL status passes. Any other status that is not UNDEFINED and comes with
            // result data becomes ActivationAccessRestricted (0x495), carrying the script's own
            // message title and body instead of a message key. Every remaining case is a generic
            // check error that carries the raw script result.
            if(accessCheckInfo.getScriptResultStatus() != ScriptResultInfo.ScriptResultStatus.SUCCESSFUL){
                if(accessCheckInfo.getScriptResultStatus() != ScriptResultInfo.ScriptResultStatus.UNDEFINED
                        && accessCheckInfo.hasResultData() ) {

                    MessageInfo messageInfo = accessCheckInfo.getScriptResult()
                            .getMessageInfo();

                    throw new BackEndTask.BackEndException(Node.ActivationAccessRestricted,
                            messageInfo.getTitle(), messageInfo.getBody());
                } else {
                    throw new BackEndTask.BackEndException(Node.ActivationAccessCheckError,
                            "instantiation.activation_assistance",
                            new IllegalArgumentException(
                                    "Unable to process validation error message: " +
                                            accessCheckInfo.getScriptRawResultObj()));
                }
            }

            prireRoApplication.setActiveEvent(null);
        }
    }


    /**
     * Creates new PrireRoEvent or updates existing one with specified data and opens its
     * local database.
     * @param nodeUrl URL, on which the event was discovered
     * @param eventInfo activation result
     * @param activationCode Activation code, used for discovering event
     * @return the PrireRoEvent document
     */
    private PrireRoEvent createEventDocument(String nodeUrl, EventInfo eventInfo, String activationCode) throws IOException {
        // Reuses the MeDoc event whose event id and person id both match, ignoring case; otherwise
        // it starts a new event marked as not yet initially loaded. A reused event keeps its
        // stored fields except those overwritten below.
        MeDoc me = MeDoc.getMeDocSync();
        PrireRoServer conn = prireRoApplication.getDeviceServer();

        String eventId = eventInfo.getEventId();
        String personId = eventInfo.getPersonId();
        PrireRoEvent eventToActivate = null;
        for(PrireRoEvent event : me.getEvents().values()) {
            String eid = event.getEventId();
            String pid = event.getPersonId();
            if (eid.equalsIgnoreCase(eventId) && pid.equalsIgnoreCase(personId)) {
                eventToActivate = event;
                break;
            }
        }

        //null if the document doesn't exist yet
        if(eventToActivate == null) {
            eventToActivate = new PrireRoEvent();
            eventToActivate.setInitialLoadCompleted(false);
        }
        // Every server-supplied field overwrites the stored one, even when the reply leaves it
        // null.
        eventToActivate.setServerAuthKey(eventInfo.getAuthenticationKey());
        eventToActivate.setNodeUrl(nodeUrl);
        eventToActivate.setEventId(eventId);
        eventToActivate.setManifest(eventInfo.getAppManifest());
        eventToActivate.setPersonId(personId);
        eventToActivate.setPrivateKey(eventInfo.getPrivateKey());
        eventToActivate.setKickbacks(eventInfo.getKickbacks());
        eventToActivate.setBeforeStarts(eventInfo.getBeforeStarts());
        eventToActivate.setStartWith(eventInfo.getStartWith());
        eventToActivate.setBootstrapConfig(eventInfo.getBootstrapConfig());
        eventToActivate.setActcode(activationCode);
        // The short code is the first three characters of the activation code, e.g. "ABC12345"
        // gives "ABC". Codes shorter than three characters throw StringIndexOutOfBoundsException.
        eventToActivate.setShortcode(activationCode.substring(0, 3));
        eventToActivate.setRcouchSyncEnabled(eventInfo.getReplsettings().isRcouchSyncEnabled());

        // The server's UUID is preferred. Otherwise a fresh UUID is used with its dashes removed,
        // so the 36-character form becomes 32 characters.
        String activationUuid = (eventInfo.getActivationUuid() != null) ?
                eventInfo.getActivationUuid() : Misc.TDCreateUUID().replace("-", "");
        eventToActivate.setActivationUuid(activationUuid);

        // Determine local database name and open database for the new event
        String databaseName = PrireRoApi.getEventLocalDatabaseName(eventToActivate);

        ReportingUtils.setUsername(eventToActivate.getReportingUsername());

        boolean preCalculatedDbAvailable = (eventToActivate.getBootstrapConfig() != null
                && eventToActivate.getBootstrapConfig().getDbSnapshot() != null);

        // The snapshot is downloaded only when one is configured and instant activation is not
        // allowed. Each attempt takes the PreCalculatedDbLoading lock and releases it in finally.
        // After five failed attempts the loop ends without throwing, and the database is opened
        // anyway.
        if(preCalculatedDbAvailable && !eventToActivate.isInstantActivationAllowed()) {
            boolean isPrecalculatedDbLoaded = false;
            for (int attempt = 1; !isPrecalculatedDbLoaded && attempt <= 5; ++attempt) {
                DeviceHelper.DataLoadingLock lock = DeviceHelper.getLock(prireRoApplication.getApplicationContext(),
                        "PreCalculatedDbLoading");
                try {
                    // The event is active only while the URL template is rendered with
                    // RenderValues, and it is cleared before the download begins.
                    prireRoApplication.setActiveEvent(eventToActivate);
                    String urlTemplate = CouchTyper.toString(eventToActivate.getBootstrapConfig().getDbSnapshot().get("url"));
                    String url = MustacheHelper.execute(urlTemplate, new RenderValues());
                    PrireRoLog.i(TAG, "db snapshot url is: " + url);
                    prireRoApplication.setActiveEvent(null);
                    File dbDirectory = prireRoApplication.getExternalFilesDir("db");
                    // Removing any old database before each download, and again after a failed
                    // attempt, keeps the next attempt from starting on a partial copy.
                    DbSnapshotUtils.removeOldDb(databaseName);
                    // Passing this as the copy listener sends download progress to onBytesCopied.
                    DbSnapshotUtils.loadPreCalculatedDb(url, dbDirectory, eventToActivate, this);

                    // Even a reused event is marked as not initially loaded once a snapshot
                    // replaces its database.
                    eventToActivate.setInitialLoadCompleted(false);
                    isPrecalculatedDbLoaded = true;
                } catch (Exception e) {
                    DbSnapshotUtils.removeOldDb(databaseName);
                    String msg = "Impossible to load pre-calculated db. Attempt " + attempt;
                    PrireRoLog.e(TAG, msg, e);
                    ReportingUtils.leaveBreadcrumb(msg + ". Caused by " + e);
                    ReportingUtils.logHandledException(e);
                } finally {
                    lock.releaseIfHeld();
                }
            }
        }

        PrireRoDatabase eventDb;
        try {
            eventDb = conn.openDatabase(databaseName, true);
            // UUID replacement depends only on a snapshot being configured, not on whether the
            // download ran or succeeded.
            if(preCalculatedDbAvailable) {
                eventDb.replaceUUIDs();
            }
        } catch (DatabaseAccessException e) {
            // A failure to open the local database becomes Db.CreateEventDbFailed (0x4B4).
            throw new BackEndTask.BackEndException(Db.CreateEventDbFailed,
                    "instantiation.activation_assistance", e);
        }
        eventToActivate.setDeviceDatabase(eventDb);

        return eventToActivate;
    }

    /**
     * Multiplying with 100L keeps the product in a long, so current = 30,000,000 gives
     * 3,000,000,000 without int overflow. For example, 512 of 2048 bytes gives 25. A total of zero
     * throws ArithmeticException. Returning true tells the copier to keep copying.
     */
    @Override
    public boolean onBytesCopied(int current, int total) {
        int progress = (int)(100L * current / total);
        publishProgress(progress);
        return true;
    }
}
