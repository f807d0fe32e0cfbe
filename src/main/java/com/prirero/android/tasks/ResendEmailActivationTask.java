/*
 * Resends an activation request: the first argument is the email and the second turns on legacy
 * mode, which posts to activateByEmail instead of requestInvitations. Both requests send the same
 * body of email, system language, app branding, scheme and strict flag. A connection failure
 * becomes error 1136, and any response received goes through the parent's validateLegacy check.
 */
package com.prirero.android.tasks;

import com.prirero.android.api.PrireRoDS;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ResendEmailActivationTask extends ActivateByEmailTask {
    @Override
    protected Void doInBackground(Object... values) throws Exception {

        String email = CouchTyper.toString(values[0]);
        Boolean legacyMode = CouchTyper.toBoolean(values[1]);

        Map<String, Object> post = new HashMap<>();
        post.put("email", email);
        post.put("language", DeviceHelper.getSystemIso639Language());
        post.put("branding", mApp.getAppBranding());
        post.put("scheme", mApp.getAppSchemeId());
        post.put("strict", true);

        Response response;
        try {
            if (legacyMode) {
                response = PrireRoDS.activateByEmail(post);
            } else {
                response = PrireRoDS.requestInvitations(post);
            }
        } catch (IOException e) {
            throw new BackEndException(1136, "instantiation.activation_connectivity_problem", e);
        }

        super.validateLegacy(response);

        return null;
    }
}
