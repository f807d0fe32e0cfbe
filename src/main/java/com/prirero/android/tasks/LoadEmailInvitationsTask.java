/*
 * Fetches the invitations for an email account using its stored token and parses them into an
 * InvitationResponse. A 401 marks the account as expired in MeDoc and fails with
 * InvitationTokenExpired. Any other non-success response shows an error dialog and fails. On
 * success the expired flag is cleared before the body is parsed. Connection failures and token
 * expiry leave the task as InvitationException with short messages.
 */
package com.prirero.android.tasks;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.exceptions.InvitationException;
import com.prirero.android.api.exceptions.InvitationTokenExpired;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.tasks.invitations.EmailInvitationsLoader;
import com.prirero.android.utils.ObjectMapperFactory;

import java.net.ConnectException;

import okhttp3.Response;

public abstract class LoadEmailInvitationsTask extends AsyncTask<Object, Void, InvitationResponse> {
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    private String email;
    private String token;

    public LoadEmailInvitationsTask(String email, String token) {
        this.email = email;
        this.token = token;
    }

    @Override
    protected InvitationResponse doInBackground(Object... params) throws Exception {
        try {
            Response response = EmailInvitationsLoader.load(token);

            if (response.code() == 401) {
                // The MeDoc update runs whenever the subscription delivers. The exception below is
                // thrown straight away, without waiting for the save.
                MeDoc.get().subscribe(meDoc -> {
                    meDoc.getAccounts().get(email).expired = true;
                    meDoc.saveAsync();
                });
                throw new InvitationTokenExpired("Account is expired");
            }

            if (!response.isSuccessful()) {
                ErrorUiNotifier.showDialogBundled(1701, "account.email.invitations_failed");
                throw new InvitationException("Unable to fetch invitations");
            }

            MeDoc.get().subscribe(meDoc -> {
                // The entry is changed and saved only when it exists and is marked expired, so a
                // normal success causes no write.
                if (meDoc.getAccounts().get(email) != null && meDoc.getAccounts().get(email).expired) {
                    meDoc.getAccounts().get(email).expired = false;
                    meDoc.saveAsync();
                }
            });

            String responseData = response.body().string();
            return ObjectMapperFactory.getObjectMapper().readValue(responseData, InvitationResponse.class);
        } catch (ConnectException e) {
            throw new InvitationException("no connection");
        } catch (InvitationTokenExpired e) { // skip parent exception
            // The expiry case leaves the task as a plain InvitationException with the message
            // "token expired".
            throw new InvitationException("token expired");
        }
    }
}
