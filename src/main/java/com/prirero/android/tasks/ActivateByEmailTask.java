/*
 * Builds a request from the email, the device language, the app branding and the scheme id, and
 * posts it to the directory service. A legacy flag picks which of two calls sends it.
 * doInBackground gathers the input and sends it, then hands the reply to validateLegacy, which
 * returns quietly on success and otherwise always throws a BackEndException. validateLegacy first
 * maps an error code taken from the JSON body, then falls back to the HTTP status. A connection
 * failure during the send becomes code 1136 before validation ever runs.
 */
package com.prirero.android.tasks;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDS;
import com.prirero.android.dto.ServiceErrorInfo;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import timber.log.Timber;

public class ActivateByEmailTask extends BackEndTask<Object, Void, Void> {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = ActivateByEmailTask.class.getSimpleName();

    protected static final String EMAIL_PARAM = "email";
    protected static final String LANGUAGE_PARAM = "language";
    protected static final String BRANDING_PARAM = "branding";
    protected static final String SCHEME_PARAM = "scheme";

    @Override
    protected Void doInBackground(Object... params) throws Exception {
        // params[0] is the email and params[1] the legacy flag, so callers must pass both values
        // in that order.
        String email = CouchTyper.toString(params[0]);
        Boolean legacyMode = CouchTyper.toBoolean(params[1]);
        Map<String, Object> post = new HashMap<>();
        post.put(EMAIL_PARAM, email);
        post.put(LANGUAGE_PARAM, DeviceHelper.getSystemIso639Language());
        post.put(BRANDING_PARAM, mApp.getAppBranding());
        post.put(SCHEME_PARAM, mApp.getAppSchemeId());

        Response response;
        try {
            // true sends the map to activateByEmail and false sends it to requestInvitations; both
            // calls receive the same four fields.
            if (legacyMode) {
                response = PrireRoDS.activateByEmail(post);
            } else {
                response = PrireRoDS.requestInvitations(post);
            }
        } catch (IOException e) {
            // Only IOException from the send is mapped here, to UI code 1136 with the connectivity
            // message key.
            throw new BackEndException(1136, "instantiation.activation_connectivity_problem", e);
        }

        // Runs for both endpoints despite its name, so reaching return null means the reply was
        // successful.
        validateLegacy(response);

        return null;
    }

    /**
     * Old activation mechanics
     * @param result
     * @throws BackEndException
     */
    protected void validateLegacy(Response result) throws BackEndException {
        // Success returns early; every path after this line ends in a throw.
        if (result != null && result.isSuccessful()) return;

        PrireRoLog.e(TAG, "Error from DS. Status code: "
                + result.code() + ", status : "
                + result.message());

        // If reading the body fails, responseString stays null and the parse below fails and is
        // logged, so errorInfo stays null and the status switch decides.
        String responseString = null;
        try {
            responseString = result.body().string();
        } catch (IOException e) {
            Timber.e("Unable to get response string", e);
        }

        ServiceErrorInfo errorInfo = null;
        try {
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            errorInfo = mapper.readValue(responseString, ServiceErrorInfo.class);
        } catch (Exception e) {
            Timber.e("Unable to parse error response", e);
        }

        // A service error code takes priority over the HTTP status. For example, error_code 2002
        // is shown as UI code 1134 with email_not_found, the same as a plain 404. Any unlisted
        // code is passed through as the UI code with the activation_assistance key.
        if (errorInfo != null && errorInfo.isErrorCodePresent()) {
            PrireRoLog.e(TAG, "Error from DS. 'error_code' = " + errorInfo.getErrorCode() + ", text = " + errorInfo.getErrorText());
            switch (errorInfo.getErrorCode()) {
                case 1707:
                    throw new BackEndException(1707, "account.email.unknown_email");
                case 1702:
                    throw new BackEndException(1702, "account.email.token_failed");
                case 2002:
                    throw new BackEndException(1134, "instantiation.email_not_found");
                default:
                    throw new BackEndException(errorInfo.getErrorCode(), "instantiation.activation_assistance");
            }
        }

        // Reached only when the body carried no usable error code. For example, status 400 gives
        // 1135 with email_not_found, and an unlisted status such as 503 gives 1132.
        switch (result.code()) {
            case 404:
                throw new BackEndException(1134, "instantiation.email_not_found");
            case 502:
                throw new BackEndException(1133, "instantiation.activation_assistance");
            case 400:
                throw new BackEndException(1135, "instantiation.email_not_found");
            case 500:
                throw new BackEndException(1131, "instantiation.activation_assistance");
            case 504: // Gateway timeout
                throw new BackEndException(1130, "instantiation.activation_assistance");
            default:
                throw new BackEndException(1132, "instantiation.activation_assistance");
        }

    }

}
