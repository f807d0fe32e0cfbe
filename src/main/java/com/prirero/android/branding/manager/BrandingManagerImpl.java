/*
 * Looks up brandings as a single process-wide instance against a remote service whose base URL
 * comes from a system property or a default. checkIfBrandingExist requests the base URL plus the
 * name and reports success only for status 200. getBrandingSplashImage downloads a tablet or phone
 * background image stored under that name and decodes it to a Bitmap. The current branding name
 * lives only in memory, starts empty, and counts as active whenever it is non-empty.
 */
package com.prirero.android.branding.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class BrandingManagerImpl implements BrandingManager {

    /** The system property {@link #BRANDING_SERVICE_PROPERTY} sets another branding service. */
    public static final String BRANDING_SERVICE_PROPERTY = "branding.service";
    /**
     * Read once, when the class is initialized; setting the property afterwards has no effect.
     * Names are appended directly, so the value must end with a slash.
     */
    public static final String BRANDING_SERVICE = System.getProperty(BRANDING_SERVICE_PROPERTY, "https://branding.example/api/v1/appservice/branding/");
    public static final String BRANDING_SPLASH_URL_TABLET = "/assets/branding/background_tablet.png";
    public static final String BRANDING_SPLASH_URL_PHONE = "/assets/branding/background_phone.png";
    /**
     * Any other status, such as 404 or 500, is reported as a missing branding.
     */
    public static final int BRANDING_EXIST_CODE = 200;

    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    /**
     * Captured when the singleton is created; the tablet or phone choice of splash URL never
     * changes after that.
     */
    private boolean isTablet = prireRoApplication.isTablet();
    /**
     * Must not be set to null, since isRebrandingActivation calls isEmpty on it.
     */
    private String branding = "";

    private BrandingManagerImpl() {
    }

    @Override
    public void checkIfBrandingExist(@NonNull String rebranding, @NonNull final CheckBrandingCallback checkBrandingCallback) {
        final OkHttpClient httpClient = prireRoApplication.getHttpClient();
        final Request request = new Request.Builder()
                .url(BRANDING_SERVICE + rebranding)
                .build();

        // Both the network failure path and the non-200 path end in onFailure, so callers cannot
        // tell them apart.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                checkBrandingCallback.onFailure();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.code() != BRANDING_EXIST_CODE) {
                    checkBrandingCallback.onFailure(); // Branding doesn't exist
                } else {
                    checkBrandingCallback.onSuccess(); // Branding exist
                }
            }
        });
    }

    @Override
    public void setRebranding(String rebranding) {
        this.branding = rebranding;
    }

    @Override
    public String getRebranding() {
        return branding;
    }

    @Override
    public boolean isRebrandingActivation() {
        return !branding.isEmpty();
    }

    @Override
    public void getBrandingSplashImage(@NonNull String rebranding, @NonNull BrandingSplashCallback brandingSplashCallback) {
        Preconditions.checkNotNull(rebranding, "Branding is NULL!");
        Preconditions.checkNotNull(brandingSplashCallback, "BrandingSplashCallback is NULL!");
        downloadSplashImage(rebranding, brandingSplashCallback);
    }

    @VisibleForTesting
    public void downloadSplashImage(String rebranding, final BrandingSplashCallback brandingSplashCallback) {
        String downloadSplashScreenUrl = generateDownloadSplashScreenUrl(rebranding);
        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(downloadSplashScreenUrl, null);
        try {
            remoteUrlLoader.getEnqueued(null, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    brandingSplashCallback.onFailure();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // The status code is not checked; an error body that is not an image makes
                    // decodeStream return null, which leads to onFailure.
                    InputStream inputStream = response.body().byteStream();
                    Bitmap brandingSplash = BitmapFactory.decodeStream(inputStream);
                    if (null != brandingSplash) {
                        brandingSplashCallback.onLoad(brandingSplash);
                    } else {
                        brandingSplashCallback.onFailure();
                    }
                }
            });
        } catch (MalformedURLException mue) {
            Timber.e(mue);
        } catch (CharacterCodingException cce) {
            Timber.e(cce);
        }
    }


    private String generateDownloadSplashScreenUrl(String branding) {
        // For example, on a tablet the name "acme" gives BRANDING_SERVICE +
        // "acme/assets/branding/background_tablet.png".
        return isTablet ? BRANDING_SERVICE + branding + BRANDING_SPLASH_URL_TABLET : BRANDING_SERVICE + branding + BRANDING_SPLASH_URL_PHONE;
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, which creates the
     * single instance.
     */
    private static class SingletonHelper {
        private static final BrandingManagerImpl INSTANCE = new BrandingManagerImpl();
    }

    public static BrandingManagerImpl getInstance() {
        return SingletonHelper.INSTANCE;
    }

}
