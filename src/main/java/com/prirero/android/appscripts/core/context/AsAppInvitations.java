/*
 * Loads and caches invitations for scripts. getAll always reloads the list through loadInvitations
 * and returns it with any SSO token to the script callback. getAppInvitations returns the cached
 * list and loads it only when nothing is cached yet. Both methods write the same field, so a
 * getAll call also refreshes what AsApp later searches.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.function.Supplier;

public class AsAppInvitations extends AsInvitations {
    /**
     * Null until the first successful load. After that, getAll replaces it on every call and
     * getAppInvitations reuses it.
     */
    private List<Invitation> invitations;

    @Override
    public void getAll(Map requestParams, @NonNull AsFunction callBackFunction) {
        Supplier<Object[]> allInvitationsCallable = () -> {
            // When no account is registered, the error is returned without calling
            // loadInvitations.
            if (MeDoc.getCachedMeDocument().getAccounts().isEmpty()) {
                return toArray(toErrorMap("No account registered on the device"));
            } else {
                AsInvitationResponse asInvitationResponse;
                try {
                    asInvitationResponse = loadInvitations(null, true);
                    invitations = asInvitationResponse.invitations;

                    Map<String, Object> res = new HashMap<>();
                    res.put("invitations", toMaps(invitations));
                    // "sso_token" is added only when the response carries one, so scripts must
                    // treat it as optional.
                    if (asInvitationResponse.ssoToken != null) {
                        res.put("sso_token", asInvitationResponse.ssoToken);
                    }
                    return toArray(null, res);
                } catch (Exception e) {
                    return toArray(toErrorMap("Impossible to load invitations"));
                }
            }
        };

        executeAppScriptsWorkers(allInvitationsCallable, callBackFunction);
    }

    /**
     * Marked for worker threads because a cache miss makes it call loadInvitations before it
     * returns.
     */
    @WorkerThread
    public List<Invitation> getAppInvitations() throws Exception {
        if (invitations == null) {
            AsInvitationResponse asInvitationResponse = loadInvitations(null, true);
            invitations = asInvitationResponse.invitations;
        }
        return invitations;
    }
}
