/*
 * Collects invitations from every account stored in the cached MeDoc, querying email accounts with
 * their token and third-party accounts at their own endpoint, then merges the results. Subclasses
 * implement getAll for scripts and use toMaps to turn the merged invitations into plain maps with
 * Jackson.
 */
package com.prirero.android.appscripts.core.context;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.tasks.ActivationFormTask;
import com.prirero.android.tasks.invitations.EmailInvitationsLoader;
import com.prirero.android.tasks.invitations.TplInvitationsLoader;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

public abstract class AsInvitations extends JsAwareObject {
    private static final String TAG = AsInvitations.class.getSimpleName();

    /**
     * Merged result of loadInvitations: the invitations from all accounts and the last SSO token
     * seen.
     */
    public class AsInvitationResponse {
        List<Invitation> invitations;
        String ssoToken;

        public AsInvitationResponse(List<Invitation> invitations, String ssoToken) {
            this.invitations = invitations;
            this.ssoToken = ssoToken;
        }
    }

    /**
     * Sends one blocking request per account, in the order of the account map. Invitations pass
     * through a HashSet, so duplicates by Invitation's equals and hashCode collapse into one and
     * the returned list has no fixed order. When several accounts return an SSO token, the last
     * one wins. Accounts of other types are skipped, and a parsing exception from any account
     * propagates and ends the whole load.
     */
    protected AsInvitationResponse loadInvitations(String eventId, Boolean all) throws Exception {
        Set<Invitation> invitations = new HashSet<>();
        String ssoToken = null;

        for (MeDoc.AccountType account : MeDoc.getCachedMeDocument().getAccounts().values()) {
            Response response;
            if (account.getType() == MeDoc.AccountType.Type.Email) {
                response = EmailInvitationsLoader.load(account.token, eventId, all);
                // An unsuccessful email response is skipped without error, which leaves that
                // account's invitations out.
                if (response.isSuccessful()) {
                    InvitationResponse invitationResponse = ObjectMapperFactory.getObjectMapper().readValue(response.body().string(), InvitationResponse.class);
                    if (invitationResponse != null && invitationResponse.ssoToken != null) {
                        ssoToken = invitationResponse.ssoToken;
                    }
                    if (invitationResponse != null && invitationResponse.invitations != null) {
                        invitations.addAll(invitationResponse.invitations);
                    }
                }
            } else if (account.getType() == MeDoc.AccountType.Type.ThirdPartyClient) {
                Map<String, String> headers = ActivationFormTask.initHeaders();
                if (eventId != null) {
                    // Writes into the cached account's own credentials map, so the parent_event
                    // entry stays there for later requests with this account.
                    account.credentials.put("parent_event", eventId);
                }

                response = TplInvitationsLoader.load(account.endpoint, headers, account.credentials);
                InvitationResponse invitationResponse = TplInvitationsLoader.parseResponse(response);
                if (invitationResponse.ssoToken != null) {
                    ssoToken = invitationResponse.ssoToken;
                }
                if (invitationResponse.invitations != null) {
                    invitations.addAll(invitationResponse.invitations);
                }
            }
        }

        return new AsInvitationResponse(new ArrayList<>(invitations), ssoToken);
    }

    protected List<Map<String, Object>> toMaps(List<Invitation> invitations) {
        List<Map<String, Object>> res = new ArrayList<>();

        for (Invitation invitation : invitations) {
            res.add(toMap(invitation));
        }
        return res;
    }

    /**
     * Jackson's convertValue turns the invitation's serialized properties into a Map, using the
     * shared ObjectMapper's configuration.
     */
    protected Map<String, Object> toMap(Invitation invitation) {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        Map<String, Object> res = mapper.convertValue(invitation, Map.class);

        return res;
    }


    /**
     * Implementations report their result through callBackFunction, as AsEventInvitations does,
     * not through a return value.
     */
    public abstract void getAll(Map requestParams, @NonNull AsFunction callBackFunction);
}
