/*
 * Declares asynchronous loading of legal requirements for a brand, optionally narrowed by a short
 * code, with each outcome reported through a callback as a list, as missing, or as a failure.
 */
package com.prirero.android.legalrequirements;

import android.support.annotation.NonNull;

import com.prirero.android.legalrequirements.data.LegalRequirement;

import java.util.ArrayList;

public interface LegalRequirementsManager {

    void getLegalRequirementsForBrand(@NonNull String brand, @NonNull LoadLegalRequirementsCallback callback);

    void getLegalRequirementsForBrandAndShortCode(@NonNull String brand, @NonNull String shortCode, @NonNull LoadLegalRequirementsCallback callback);

    interface LoadLegalRequirementsCallback {

        void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements);

        void onDownloadMissing(); //Missing if the client has not requirements defined

        /**
         * Receives the cause when loading ends in neither success nor missing.
         */
        void onDownloadFailed(@NonNull Throwable throwable);
    }
}
