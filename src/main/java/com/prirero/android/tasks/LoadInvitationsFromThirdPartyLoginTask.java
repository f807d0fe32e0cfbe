/*
 * Posts a third-party login form to an endpoint and reads the invitations in the reply.
 * doInBackground stores the parsed TplInvitationResponse in a field, which onSuccess reads
 * afterwards. When the response succeeded and parsed, the account is stored in MeDoc, and success
 * runs on the main thread. Otherwise failed gets the HTTP status, or 0 when an exception occurred.
 */
package com.prirero.android.tasks;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.tasks.invitations.TplInvitationsLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

import okhttp3.Response;

public abstract class LoadInvitationsFromThirdPartyLoginTask extends ActivationFormTask {
    /**
     * This is written on the background thread and read in onSuccess, so it relies on
     * doInBackground finishing first.
     */
    private TplInvitationResponse invitationResponse;

    public LoadInvitationsFromThirdPartyLoginTask(String endpoint, Map<String, String> post) {
        super(endpoint, post);
    }

    @Override
    protected Response doInBackground(Object... params) throws Exception {
        Response response = TplInvitationsLoader.load(endpoint, headers, post);
        invitationResponse = TplInvitationsLoader.parseResponse(response);

        return response;
    }

    @Override
    protected void onSuccess(Response response) {
        // A successful status is not enough; the parse may have produced null, and that counts as
        // a failure too.
        if (response.isSuccessful() && invitationResponse != null) {
            MeDoc.get().subscribe((meDoc) -> {
                // success is called only after the account has been stored, and it is switched to
                // the main thread first.
                meDoc.storeThirdPartyLoginAccount(invitationResponse.accountName, endpoint, post)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> success(invitationResponse));
            });
        } else {
            failed(response.code());
        }
    }

    @Override
    protected void onError(Throwable t) {
        // 0 marks a failure that has no HTTP status, such as a thrown exception.
        failed(0);
    }

    protected abstract void failed(int statusCode);

    protected abstract void success(InvitationResponse invitationResponse);

    public static class TplInvitationResponse extends InvitationResponse {
        /**
         * This holds the "account_name" JSON field, which is used to name the stored account.
         */
        @JsonProperty("account_name")
        public String accountName;
    }
}
