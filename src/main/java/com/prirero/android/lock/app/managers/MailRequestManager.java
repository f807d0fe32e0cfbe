/*
 * Singleton that encrypts a MailMessage with an RSA public key and posts it as JSON to the
 * directory service's app-lock reset endpoint for the current app branding. sendEncrypt builds the
 * URL and wraps the Base64 ciphertext, branding and scheme id into a JSON body. It then enqueues
 * an asynchronous OkHttp call and reports the outcome to the MailListener.
 */
package com.prirero.android.lock.app.managers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.lock.app.data.MailMessage;
import com.prirero.android.utils.RSAEncryptionUtil;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.security.PublicKey;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MailRequestManager implements MailRequest {
    private static final String TAG = MailRequestManager.class.getSimpleName();

    private static final String TOKEN_QUERY_PARAM = "token";
    private static final String BRANDING_PARAM = "branding";
    private static final String SCHEME_PARAM = "scheme";

    /**
     * Captured once, when the singleton is created.
     */
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    private MailRequestManager() {}

    public static MailRequestManager getInstance() {
        return SingletoneHelper.INSTANCE;
    }

    @Override
    public void sendEncrypt(@NonNull String mailAddress, @NonNull MailMessage mailMessage, @NonNull String publicKeyString, @NonNull MailListener mailListener) {
        Preconditions.checkNotNull(mailAddress, "EmailAccount is NULL!");
        Preconditions.checkNotNull(mailMessage, "MailMessage is NULL!");
        Preconditions.checkNotNull(publicKeyString, "PublicKey is NULL!");
        Preconditions.checkNotNull(mailListener, "MailListener is NULL!");

        OkHttpClient client = prireRoApplication.getHttpClient();
        // Encryption failures do not stop the request; encryptMessage then returns an empty token,
        // which is posted as is.
        String encryptedMessage = encryptMessage(mailMessage, publicKeyString);
        HttpUrl.Builder urlBuilder = HttpUrl.parse(getResetAppLockUrl()).newBuilder();

        // No query parameters are added, so this is just the parsed reset URL in OkHttp's
        // normalized form.
        String url = urlBuilder.build().toString();
        JSONObject json = createJson(encryptedMessage);
        // createJson returns null only on a JSONException; then no request is sent and the
        // listener is never called.
        if (json != null) {
            RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), json.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(jsonBody)
                    .build();

            // enqueue runs the call on OkHttp's background threads, so both listener callbacks
            // arrive off the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mailListener.onDeliveredError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only exactly 200 counts as success; for example 204 or 500 reports an error
                    // with a null exception.
                    if (response.code() == 200)
                        mailListener.onDeliveredSuccess();
                    else mailListener.onDeliveredError(null);
                }
            });
        }
    }

    private String getResetAppLockUrl() {
        String serviceUrl = DirectoryService.getDirectoryServiceUrl();
        String appBranding = prireRoApplication.getAppBranding();

        // No separator is added before "app-lock", so the service URL must end in a slash: "base/"
        // with branding "demo" gives "base/app-lock/demo/reset".
        return serviceUrl + "app-lock/" + appBranding + "/reset";
    }

    @Nullable
    private JSONObject createJson(String encryptedMessage) {
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            jsonData.put(TOKEN_QUERY_PARAM, encryptedMessage);
            jsonData.put(BRANDING_PARAM, prireRoApplication.getAppBranding());
            jsonData.put(SCHEME_PARAM, prireRoApplication.getAppSchemeId());
        } catch (JSONException jse) {
            PrireRoLog.w(TAG, "createJson - " + jse.toString());
            jsonData = null;
        }
        return jsonData;
    }

    /**
     * Any exception while parsing the key or encrypting is logged and yields an empty string
     * instead of propagating.
     */
    private String encryptMessage(MailMessage mailMessage, String publicKeyAsString) {
        String encryptedMsg = "";
        try {
            PublicKey publicKey = RSAEncryptionUtil.getPublicKeyFromString(publicKeyAsString);
            // The plaintext is mailMessage.toString(); Base64.DEFAULT inserts line breaks into
            // longer output.
            encryptedMsg = Base64.encodeToString(RSAEncryptionUtil.encrypt(mailMessage.toString(), publicKey), Base64.DEFAULT);
        } catch (Exception ex) {
            PrireRoLog.e(TAG, "encryptMessage: " + ex.toString());
        }

        return encryptedMsg;
    }

    private static class SingletoneHelper {
        private static final MailRequestManager INSTANCE = new MailRequestManager();
    }
}
