package com.prirero.android.tasks.invitations;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;

import java.io.IOException;

import okhttp3.Response;

/**
 * Asks the directory service for the invitations of an e-mail account, by the account's token.
 */
public final class EmailInvitationsLoader {

    private EmailInvitationsLoader() {
    }

    /**
     * Without an event filter or the all flag.
     */
    public static Response load(String token) throws IOException {
        return load(token, null, null);
    }

    /**
     * @param eventId only the invitations to the children of this event, when given
     * @param all     all invitations, also those already activated, when given
     */
    public static Response load(String token, String eventId, Boolean all) throws IOException {
        // Every request carries the app's branding; a null eventId or all is passed to
        // fetchInvitations as it is.
        String url = DirectoryService.fetchInvitations(token,
                PrireRoApplication.getInstance().getAppBranding(), eventId, all);
        // The caller owns the returned OkHttp response and has to close it.
        return new RemoteUrlLoader(url).get();
    }
}
