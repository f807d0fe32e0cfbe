/*
 * Asks the directory service for the nearest node of the active event and reconciles the event
 * with it. If the reply revokes app access, the event is removed and the event list is shown once
 * an activity is visible. Otherwise the node's app manifest is fetched by posting the app's own
 * manifest; it is stored on the event if it differs, and the event's node URL is switched if the
 * node changed, which reloads replication settings and the script node info. getNodeManifest and
 * validate turn node errors into BackEndException, which the IOException handler in doInBackground
 * logs and swallows. An unsuccessful nearest-node reply changes nothing.
 */
package com.prirero.android.tasks;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Objects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDS;
import com.prirero.android.appscripts.core.context.AsNode;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dto.EventInfo;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.dto.ServiceErrorInfo;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.EventHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

import timber.log.Timber;

public class DirectoryServiceTask extends SimpleTask {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();
    protected static final String TAG = DirectoryServiceTask.class.getSimpleName();

    @Override
    protected void doInBackground() throws Exception {
        // Requires an active event; ActivateEventTask starts this task only after calling
        // setActiveEvent.
        PrireRoEvent event = mApp.getActiveEvent();
        if (event == null) {
            throw new IllegalStateException("No active event found!");
        }
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<>();

        // The device's local IP is sent as the localip query parameter.
        queryParams.put("localip", NetworkHelper.getIpAddress());

        Response nearestNodeResponse = PrireRoDS.getNearestNode(mApp.getActiveEvent(), queryParams);
        // A non-success status is ignored without logging or throwing.
        if (nearestNodeResponse.isSuccessful()) {
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            NodeInfo nodeInfo = mapper.readValue(nearestNodeResponse.body().byteStream(), NodeInfo.class);

            if (nodeInfo.isRevokeAppAccess()) {
                // Revoked access runs a RemoveEventAndClearUiTask through safelyExecute. After it
                // succeeds, the event list fragment is displayed through
                // AppHelper.onActivityVisible.
                EventHelper.onActiveEvent(event, (e) -> new RemoveEventTask.RemoveEventAndClearUiTask() {
                    @Override
                    protected void onSuccess(Boolean removingActiveEvent) {
                        super.onSuccess(removingActiveEvent);

                        AppHelper.INSTANCE.onActivityVisible(fm ->
                                FragmentHelper.displayEventListFragment(fm)
                        );
                    }
                }.safelyExecute(e));
            } else {
                try {
                    PrireRoEvent.EventManifest nodeManifest = getNodeManifest(nodeInfo.getNodeUrl(), nodeInfo.getEventId());
                    // Guava's Objects.equal tolerates null on either side. A changed manifest is
                    // saved to the MeDoc asynchronously, even if the node URL turns out to be
                    // unchanged.
                    if (!Objects.equal(nodeManifest, event.getEventManifest())) {
                        PrireRoLog.d(TAG, "Apps' Manifest changed: "+event.getEventManifest()+" -> "+nodeManifest);
                        event.setManifest(nodeManifest);
                        MeDoc.getAndSaveAsync();
                    }
                    // When the URL is unchanged the method returns early, so replication settings
                    // and node info are left alone.
                    if (nodeInfo.getNodeUrl().equals(event.getNodeUrl())) {
                        PrireRoLog.v(TAG, "Nothing to update: new url the same: " + nodeInfo.getNodeUrl());
                        return;
                    }
                    event.setNodeUrl(nodeInfo.getNodeUrl());

                    // Runs after setNodeUrl, so the new URL is already on the event when settings
                    // are reloaded.
                    ServiceManager.getInstance().reloadReplicationSettings();
                    AsNode.setNodeInfo(PrireRoApi.getNodeApiEventUrl(event),nodeManifest.getNodeDbUuid());

                    MeDoc.getAndSaveAsync();
                    PrireRoLog.v(TAG, "Event document updated to new cloud instance: " + event.getNodeUrl());

                } catch (IOException ioe) {
                    PrireRoLog.e(TAG, "skipping invalid node",ioe);
                }

            }

        }
    }

    /**
     * Posts {"app_manifest": <app manifest>} with JSON headers and the server auth headers of the
     * active event, then reads the appManifest field of the reply.
     */
    protected PrireRoEvent.EventManifest getNodeManifest(String nodeUrl, String eventId) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.putAll(NetworkHelper.getServerAuthHeaders(mApp.getActiveEvent()));

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_manifest", mApp.getAppManifest());

        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(PrireRoApi.getValidateNodeWithAppManifestUrl(nodeUrl, eventId), headers);
        Response nodeResponse = remoteUrlLoader.post(params);
        // The body is read into a string once, so validate and the parse below share that same
        // text.
        String responseString = nodeResponse.body().string();
        validate(responseString, nodeResponse, eventId);

        EventInfo nodeManifestContainer = mMapper.readValue(responseString, EventInfo.class);
        return nodeManifestContainer.getAppManifest();
    }

    /**
     * Returns on success; otherwise it logs and reports the failure, then always throws. A node
     * error code takes priority over the status. For example, error_code 2103 gives UI code 1151
     * with manifest_incompatibility, the same as status 405 or 412, and any unknown code passes
     * through with activation_assistance.
     */
    private void validate(String responseString,  Response nodeResponse, String eventId) throws BackEndTask.BackEndException {
        if (nodeResponse.isSuccessful()) return;

        int statusCode = nodeResponse.code();
        ServiceErrorInfo errorInfo = null;
        try {
            errorInfo = mMapper.readValue(responseString, ServiceErrorInfo.class);
        } catch (Exception e) {
            Timber.e("Unable to parse error response", e);
        }

        String errorMsg = "Error at updating manifest for eventId: " + eventId + ", status code: " + statusCode + ", status message : " + nodeResponse.message() + ", error message: " + errorInfo;
        PrireRoLog.e(TAG, errorMsg);
        ReportingUtils.logHandledException(new IllegalStateException(errorMsg));

        if (errorInfo != null && errorInfo.isErrorCodePresent()) {
            PrireRoLog.e(TAG, "Error from Node. 'error_code' = " + errorInfo.getErrorCode() + ", text = " + errorInfo.getErrorText());
            switch (errorInfo.getErrorCode()) {
                case 2100:
                    throw new BackEndTask.BackEndException(1152, "instantiation.invalid_activation_code");
                case 2101:
                    throw new BackEndTask.BackEndException(1150, "instantiation.invalid_activation_code");
                case 2102:
                    throw new BackEndTask.BackEndException(1153, "instantiation.activation_assistance_noretry");

                case 2103:
                    throw new BackEndTask.BackEndException(1151, "instantiation.manifest_incompatibility");
                case 2104:
                    throw new BackEndTask.BackEndException(1171, "instantiation.invalid_activation_code");
                default:
                    throw new BackEndTask.BackEndException(errorInfo.getErrorCode(), "instantiation.activation_assistance");
            }

        }

        // For example, status 401 without a parsable error code gives 1152 with
        // invalid_activation_code, and an unlisted status such as 503 gives the default 1154.
        switch (statusCode) {
            case 400:
                throw new BackEndTask.BackEndException(1150, "instantiation.invalid_activation_code");
            case 401:
                throw new BackEndTask.BackEndException(1152, "instantiation.invalid_activation_code");
            case 405:
            case 412: // incompatible manifests
                throw new BackEndTask.BackEndException(1151, "instantiation.manifest_incompatibility");
            case 500: // internal error
                throw new BackEndTask.BackEndException(1158, "instantiation.activation_assistance");
            case 502: // bad gateway
                throw new BackEndTask.BackEndException(1157, "instantiation.activation_assistance");
            case 504: // gateway timeout
                throw new BackEndTask.BackEndException(1156, "instantiation.activation_assistance");
            default:
                throw new BackEndTask.BackEndException(1154, "instantiation.activation_assistance");
        }
    }
}
