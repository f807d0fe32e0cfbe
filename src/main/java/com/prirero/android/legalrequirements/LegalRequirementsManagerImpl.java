/*
 * Fetches a brand's legal requirements over HTTP from the directory service and reports the result
 * to a caller-supplied callback on the main thread. Both public lookups check their arguments and
 * pass through makeRequest, which builds the URL and Accept-Language header and enqueues the
 * request; the response is classified by status code, parsed with the shared ObjectMapper when it
 * is 200, and every callback invocation is posted through one main-looper Handler. A single
 * instance is created lazily through a holder class.
 */
package com.prirero.android.legalrequirements;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;

import com.google.common.base.Preconditions;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.data.LegalRequirements;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import timber.log.Timber;

public class LegalRequirementsManagerImpl implements LegalRequirementsManager {

    public static final String LEGAL_REQUIREMENTS_SERVICES_URL = "legal/requirements/";

    /**
     * Bound to the main looper, so posted callbacks run on the main thread whichever thread
     * delivers the HTTP result.
     */
    private Handler mainHandler;

    private LegalRequirementsManagerImpl() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static LegalRequirementsManagerImpl getInstance() {
        return LegalRequirementsManagerImpl.SingletonHelper.INSTANCE;
    }

    @Override
    public void getLegalRequirementsForBrand(@NonNull String brand, @NonNull LoadLegalRequirementsCallback callback) {
        // Throws NullPointerException on null arguments; the empty short code passed on selects
        // the brand-only URL.
        Preconditions.checkNotNull(brand, "Brand is NULL!");
        Preconditions.checkNotNull(callback, "LoadLegalRequirementsCallback is NULL!");

        //Delegate work
        makeRequest(brand, "", callback);
    }

    @Override
    public void getLegalRequirementsForBrandAndShortCode(@NonNull String brand, @NonNull String shortCode, @NonNull LoadLegalRequirementsCallback callback) {
        Preconditions.checkNotNull(brand, "Brand is NULL!");
        Preconditions.checkNotNull(shortCode, "ShortCode is NULL!");
        Preconditions.checkNotNull(callback, "LoadLegalRequirementsCallback is NULL!");

        //Delegate work
        makeRequest(brand, shortCode, callback);
    }

    @VisibleForTesting
    public void makeRequest(String brand, String shortCode, LoadLegalRequirementsCallback callback) {
        String legalRequirementsUrl = getLegalRequirementsUrl(brand, shortCode);
        // Turns the default locale into a language tag for the header, e.g. en_US becomes en-US.
        String webStandard = Locale.getDefault().toString().replace('_', '-');

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", webStandard);

        RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(legalRequirementsUrl, headers);

        // If the loader throws either caught exception, it is only logged and the callback is
        // never called.
        try {
            remoteUrlLoader.getEnqueued(null, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Network-level failures go to onDownloadFailed unchanged.
                    mainHandler.post(() -> callback.onDownloadFailed(e));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    manageResponseErrorCode(response, callback);
                }
            });
        } catch (MalformedURLException mue) {
            Timber.e(mue);
        } catch (CharacterCodingException cce) {
            Timber.e(cce);
        }
    }

    private void manageResponseErrorCode(Response response, LoadLegalRequirementsCallback callback) {
        // 200 with a non-empty list is success, 200 with an empty or unreadable body and 404 are
        // missing, 500 and every other code are failures carrying a message.
        switch (response.code()) {
            case HttpURLConnection.HTTP_OK:
                ArrayList<LegalRequirement> legalRequirements = parseResponse(response);
                // The list is fully built before the body is closed, and each branch closes the
                // body before posting.
                closeResponse(response);

                if (legalRequirements.isEmpty()) {
                    mainHandler.post(() -> callback.onDownloadMissing());
                } else {
                    mainHandler.post(() -> callback.onDownloadSuccess(legalRequirements));
                }
                break;
            case HttpURLConnection.HTTP_NOT_FOUND: // Missing
                closeResponse(response);
                mainHandler.post(() -> callback.onDownloadMissing());
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR: // Internal server error
                closeResponse(response);
                mainHandler.post(() -> callback.onDownloadFailed(new Throwable("500 - Internal Server error")));
                break;
            default:
                closeResponse(response);
                mainHandler.post(() -> callback.onDownloadFailed(new Throwable("Unknown fail reason. http code:"
                        + response.code())));
                break;
        }
    }

    @VisibleForTesting
    public String getLegalRequirementsUrl(String brand, String shortCode) {
        // With brand b and short code s this gives the directory URL plus legal/requirements/b/s;
        // an empty short code drops the trailing /s.
        return shortCode.isEmpty()
                ? DirectoryService.getDirectoryServiceUrl() + LEGAL_REQUIREMENTS_SERVICES_URL + brand
                : DirectoryService.getDirectoryServiceUrl() + LEGAL_REQUIREMENTS_SERVICES_URL + brand + "/" + shortCode;
    }

    @VisibleForTesting
    @WorkerThread
    public ArrayList<LegalRequirement> parseResponse(Response response) {
        ArrayList<LegalRequirement> legalRequirementses;

        try {
            // Reads the whole body as text and maps it to LegalRequirements.
            LegalRequirements legalRequirements = ObjectMapperFactory.getObjectMapper().readValue(response
                    .body()
                    .string(),
                    LegalRequirements.class);

            legalRequirementses = new ArrayList<>(legalRequirements.getLegalRequirements());
        } catch (Exception e) {
            Timber.e(e);
            legalRequirementses = new ArrayList<>();
        }

        return legalRequirementses;
    }

    private void closeResponse(Response response) {
        // Bodies can be null, so closing is guarded.
        if (response.body() != null) {
            response.body().close();
        }
    }


    // -- Singleton
    private static class SingletonHelper {
        /**
         * The JVM initializes this holder once, on the first getInstance call, so the single
         * instance is created lazily without explicit locking.
         */
        private static final LegalRequirementsManagerImpl INSTANCE = new LegalRequirementsManagerImpl();
    }
}
