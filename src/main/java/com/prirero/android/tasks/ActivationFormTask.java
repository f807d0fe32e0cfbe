/*
 * Abstract base for tasks that POST a string map to a given endpoint. The request carries JSON
 * Accept and Content-Type headers plus branding, scheme, language and device id. doInBackground
 * returns the raw Response for subclasses to interpret.
 */
package com.prirero.android.tasks;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.helpers.DeviceHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public abstract class ActivationFormTask extends BackEndTask<Object, Void, Response> {

    /**
     * One static map is shared by every instance, and each constructor call rewrites the same six
     * keys, so the values current at the latest construction are the ones sent.
     */
    protected static Map<String, String> headers = new HashMap<>();
    protected String endpoint;
    protected Map<String, String> post;

    public ActivationFormTask(String endpoint, Map<String, String> post) {
        this.endpoint = endpoint;
        this.post = post;
        initHeaders();
    }

    /**
     * Public, and it returns the shared mutable map itself, so a caller holding it sees later
     * rewrites.
     */
    public static Map<String, String> initHeaders() {
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("branding", PrireRoApplication.getInstance().getAppBranding());
        headers.put("scheme", PrireRoApplication.getInstance().getAppSchemeId());
        headers.put("language", DeviceHelper.getSystemIso639Language());
        headers.put("deviceId", PrireRoApplication.getInstance().getDeviceUdid());
        return headers;
    }

    @Override
    protected Response doInBackground(Object... params) throws Exception {
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(endpoint, headers);
        return remoteUrlLoader.post(post);
    }

}
