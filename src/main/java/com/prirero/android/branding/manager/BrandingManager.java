/*
 * Declares checks that a named branding exists remotely, storage of the current branding name, and
 * loading of its splash image. Results come back asynchronously through the two nested callback
 * interfaces.
 */
package com.prirero.android.branding.manager;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public interface BrandingManager {
    void checkIfBrandingExist(@NonNull String branding, @NonNull CheckBrandingCallback checkBrandingCallback);

    void setRebranding(String branding);

    String getRebranding();

    boolean isRebrandingActivation();

    void getBrandingSplashImage(String branding, @NonNull BrandingSplashCallback brandingSplashCallback);

    interface CheckBrandingCallback {
        void onFailure();

        void onSuccess();
    }

    interface BrandingSplashCallback {
        void onFailure();

        void onLoad(Bitmap brandingSplash);
    }
}
