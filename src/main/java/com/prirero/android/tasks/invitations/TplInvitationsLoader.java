package com.prirero.android.tasks.invitations;

import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.tasks.LoadInvitationsFromThirdPartyLoginTask.TplInvitationResponse;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/**
 * Posts a third-party login's credentials to its endpoint, which answers with the account's
 * invitations.
 */
public final class TplInvitationsLoader {

    private static final String TAG = TplInvitationsLoader.class.getSimpleName();

    private TplInvitationsLoader() {
    }

    public static Response load(String endpoint, Map<String, String> headers, Map<String, String> post) throws IOException {
        // The caller owns the returned response and has to close it, or hand it to parseResponse,
        // which reads and closes the body.
        return new RemoteUrlLoader(endpoint, headers).post(post);
    }

    /**
     * Reads the body whatever the status; null when it is not an invitations answer.
     */
    public static TplInvitationResponse parseResponse(Response response) {
        try {
            // The status is not checked, so error answers are parsed too; string() reads and
            // closes the body, so it can be read only once.
            return ObjectMapperFactory.getObjectMapper().readValue(response.body().string(), TplInvitationResponse.class);
        } catch (Exception e) {
            PrireRoLog.w(TAG, "Unable to read the third-party login's answer: " + e.getMessage());
            return null;
        }
    }
}
