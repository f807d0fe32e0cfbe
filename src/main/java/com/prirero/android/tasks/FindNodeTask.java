/*
 * Looks up the back-end node for an activation code and returns its details as a NodeInfo.
 * doInBackground sends the code's first three characters as an event code, together with the
 * device's local IP, then reads the body once. validate returns only for a successful response;
 * for any other response it throws a BackEndException whose number and message key come from the
 * parsed error code or from the HTTP status. The isStandardPlusActivation field is set from
 * params[1] before validate runs, and it picks which message keys the DS error codes map to.
 */
package com.prirero.android.tasks;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.api.PrireRoDS;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.dto.ServiceErrorInfo;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import timber.log.Timber;

public class FindNodeTask extends BackEndTask<String, Void, NodeInfo> {

    protected static final String TAG = FindNodeTask.class.getSimpleName();

    protected final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

    private boolean isStandardPlusActivation;

    @Override
    protected NodeInfo doInBackground(String... params) throws Exception {
        String activationCode = params[0];
        // The event code is the first three characters, so "ABC123" gives "ABC". A code shorter
        // than three characters makes substring throw.
        String eventCode = activationCode.substring(0, 3);
        // Boolean.valueOf gives true only for the text "true" in any letter case; any other value,
        // including null, counts as a standard activation.
        isStandardPlusActivation = Boolean.valueOf(params[1]);

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("localip", NetworkHelper.getIpAddress());

        Response response;
        try {
            response = PrireRoDS.findNode(eventCode, queryParams);
        } catch (IOException e) {
            // A failed request means no answer came from the server, so it gets its own
            // connectivity code, 1116.
            throw new BackEndException(1116, "instantiation.activation_connectivity_problem", e);
        }

        // 4 cases possible if got result from ds
        // - when response is unsuccessful
        // - when response is successful but it's not possible to parse Json
        // - when node info is received but it's not full or empty
        // - node info can be received and seems to be OK.

        String responseString;

        try {
            // The body is read into a string once and reused for both the error parse and the
            // NodeInfo parse, because an OkHttp body can be consumed only once.
            responseString = response.body().string();
        } catch (IOException e) {
            throw new BackEndException(1103, "instantiation.activation_assistance", e);
        }

        // It must run before the parse below, so an error body is never read as NodeInfo.
        validate(responseString, response, activationCode);

        NodeInfo nodeInfo;
        try {
            nodeInfo = objectMapper.readValue(responseString, NodeInfo.class);
        }
        catch (Exception e) {
            throw new BackEndException(1103, "instantiation.activation_assistance", e);
        }

        String nodeInfoReceivedMsg = "Received Node's info from DS: " + nodeInfo;
        PrireRoLog.v(TAG, nodeInfoReceivedMsg);
        ReportingUtils.leaveBreadcrumb(nodeInfoReceivedMsg);
        // The reporting username is set from the server's values before the completeness check, so
        // reports carry these identifiers even when the check below fails.
        ReportingUtils.setUsername(ReportingUtils.UserName.fromEventAndActivationCode(nodeInfo.getEventId(), nodeInfo.getActivationCode()));

        // A parsed NodeInfo with no event id or no node URL cannot be used, so it is rejected with
        // 1104.
        if(Strings.isNullOrEmpty(nodeInfo.getEventId()) || Strings.isNullOrEmpty(nodeInfo.getNodeUrl()))
            throw new BackEndException(1104, "instantiation.activation_assistance");

        // The code the user entered replaces any activation code the server sent back. The
        // username above still used the server's value.
        nodeInfo.setActivationCode(activationCode);

        return nodeInfo;
    }

    /**
     * It returns silently for 2xx responses and throws in every other case. It first tries to read
     * a DS error code from the body, and falls back to the HTTP status when there is none.
     */
    private void validate(String responseString, Response result, String activationCode) throws BackEndException {
        if(result.isSuccessful())
            return;

        int statusCode = result.code();

        PrireRoLog.e(TAG, "Error from DS. activationCode: " + activationCode + ", status: " + result.message());

        ServiceErrorInfo errorInfo = null;
        try {
            errorInfo = objectMapper.readValue(responseString,  ServiceErrorInfo.class);
        } catch (Exception e){
            // A body that cannot be parsed leaves errorInfo null, so the status-code mapping below
            // handles it.
            Timber.e(e, "Unable to parse error response");
        }

        if (errorInfo == null || !errorInfo.isErrorCodePresent()) {
            // An example: a 502 with an HTML body gives 1112, a 404 gives 1115 with the
            // invalid-code key, and a 403 falls to the default 1110.
            switch (statusCode) {
                case 504:
                    throw new BackEndException(1111, "instantiation.activation_assistance");
                case 502:
                    throw new BackEndException(1112, "instantiation.activation_assistance");
                case 500:
                    throw new BackEndException(1113, "instantiation.activation_assistance");
                case 404:
                    throw new BackEndException(1115, "instantiation.invalid_activation_code");
                default:
                    throw new BackEndException(1110, "instantiation.activation_assistance");
            }
        }

        PrireRoLog.e(TAG, "Error from DS. 'error_code' = " + errorInfo.getErrorCode() + ", text = " + errorInfo.getErrorText());
        // Both mappings turn DS codes 2000, 2001 and 2003 into 1114, 1118 and 1119; only the
        // message key shown to the user differs.
        if (isStandardPlusActivation) {
            throwStandardPlusActivationError(errorInfo.getErrorCode());
        } else {
            throwStandardActivationError(errorInfo.getErrorCode());
        }
    }

    private void throwStandardActivationError(int errorCode) throws FindNodeTask.BackEndException {
        switch (errorCode) {
            case 2000:
                throw new BackEndException(1114, "instantiation.activation_assistance_noretry");
            case 2001:
                throw new BackEndException(1118, "instantiation.invalid_activation_code");
            case 2003:
                throw new BackEndException(1119, "instantiation.activation_assistance_noretry");
            default:
                // A DS code not listed here is passed through unchanged as the exception code, so
                // 2005 becomes code 2005.
                throw new BackEndException(errorCode, "instantiation.activation_assistance");
        }
    }

    private void throwStandardPlusActivationError(int errorCode) throws FindNodeTask.BackEndException {
        switch (errorCode) {
            case 2000:
                throw new BackEndException(1114, "instantiation.activation_wrong_information");
            case 2001:
                throw new BackEndException(1118, "instantiation.activation_wrong_information");
            case 2003:
                throw new BackEndException(1119, "instantiation.activation_wrong_information");
            default:
                throw new BackEndException(errorCode, "instantiation.activation_assistance");
        }
    }
}
