/*
 * Lists invitations related to the active event for app scripts, taken either from installed child
 * events on the device or from the invitation servers of the accounts on the device.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.function.Supplier;

public class AsEventInvitations extends AsInvitations {

    @Override
    public void getAll(Map requestParams, @NonNull AsFunction callBackFunction) {
        Supplier<Object[]> allInvitationsCallable = () -> {
            // Read with a default of false; when true, the answer comes from locally installed
            // events only and no network request is made.
            boolean installedInstances = CouchTyper.toBoolean(requestParams.get("installed_instances"), false);

            if (installedInstances) {
                List<Invitation> invitations = new ArrayList<>();

                try {
                    // Installed children are events whose parent id equals the active event's id,
                    // and each one becomes an invitation. A LocalDbException from the synchronous
                    // MeDoc read gives an error instead of a partial list.
                    for (PrireRoEvent prireRoEvent : MeDoc.getMeDocSync().getEvents().values()) {
                        if (getApp().getActiveEvent().getEventId().equals(prireRoEvent.getParentEvent())) {
                            invitations.add(prireRoEvent.toInvitation());
                        }
                    }

                    return toArray(null, ImmutableMap.of("invitations", toMaps(invitations)));
                } catch (LocalDbTask.LocalDbException e) {
                    return toArray(toErrorMap("Unable to get installed events"));
                }
            } else if (MeDoc.getCachedMeDocument().getAccounts().isEmpty()) {
                return toArray(toErrorMap("No account registered on the device"));
            } else {
                try {
                    // all is passed as null. Any exception from any account's request or parsing
                    // discards the whole result and reports one generic error.
                    AsInvitationResponse asInvitationResponse = loadInvitations(getApp().getActiveEvent().getEventId(), null);
                    List<Invitation> invitations = asInvitationResponse.invitations;

                    Map<String, Object> res = new HashMap<>();
                    res.put("invitations", toMaps(invitations));

                    // sso_token is in the response only when some account returned one.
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
}
