/*
 * Script-facing cache API. cacheUri runs on a worker task: it builds JsCacheParams from a script
 * map, derives a cache key from the URI and passes both to CacheFileHelper, which reports back
 * through the params' onSuccess, onFail and onUpdate hooks to the script callbacks. get wraps an
 * RxCacheResult for a key in a JS adapter. put writes a value through the RxCache provider on a
 * worker and hands any error to its callback. remove evicts on the calling thread. initialize
 * stores the disk cache of a CacheType, and AsCaches calls it when it creates each instance.
 */
package com.prirero.android.appscripts.core.context.cache;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Verify;
import com.google.common.collect.ImmutableMap;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsPendingFunction;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.appscripts.core.JsIntegrationTestHelperApi;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.appscripts.core.context.cache.cacheresult.AsCacheResult;
import com.prirero.android.appscripts.core.context.cache.cacheresult.RxCacheResult;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.functions.RxCache;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.concurrent.VoidCallable;

import io.reactivecache2.Provider;
import io.reactivex.Single;

import java.util.Map;

import java8.util.function.Supplier;

@SuppressWarnings("WeakerAccess")
public class AsCache extends JsAwareObject implements JsIntegrationTestHelperApi {
    private static final long serialVersionUID = 8776402931262493500L;

    private static final String TAG = AsCache.class.getSimpleName();

    private DiskCache diskCache;

    public void initialize(final @NonNull CacheFileHelper.CacheType cacheType) {
        this.diskCache = cacheType.getDiskCache();
    }

    /**
     * Returns at once, because parsing and caching happen in the worker task; failures inside that
     * task reach the script only through callBack, not as exceptions to the caller.
     */
    public void cacheUri(final Map cacheParams, @NonNull final AsFunction callBack,
            @NonNull final AsFunction onUpdateCallBack) {
        VoidCallable uriCaher = () -> {
            // Both callbacks are converted before the try, so the catch block can already report
            // through cacheCallBack.
            final AsPendingFunction cacheCallBack = toPendingFunction(callBack);
            final AsPendingFunction fileUpdatedCallBack = toPendingFunction(onUpdateCallBack);
            try {
                JsCacheParams jsCacheParams =
                        new JsCacheParams(cacheParams, cacheCallBack, fileUpdatedCallBack);
                String cacheKey = UrlCacher.urlToCacheKey(jsCacheParams.getUriToCache());
                Provider<String> cacheProvider = RxCache.Scripts.getCacheProvider(cacheKey);
                CacheFileHelper.cache(jsCacheParams, cacheProvider);
            } catch (RuntimeException e) {
                PrireRoLog.e(TAG, "Unable to cacheUri: ", e);
                cacheCallBack.trigger(e);
            }
        };
        executeAppScriptsWorkers(uriCaher);
    }

    /**
     * Builds the result through getCacheResult, which tests can override, then wraps it in a JS
     * adapter typed as AsCacheResult so scripts can call its methods.
     */
    public JsObjectAdapter<AsCacheResult> get(final String cacheKey) {
        AsCacheResult cacheResult = getCacheResult(cacheKey);
        JsObjectAdapter<AsCacheResult> jsAdapter =
                getJsEngine().newJsAdapter(cacheResult, AsCacheResult.class);
        return jsAdapter;
    }

    @NonNull
    @VisibleForTesting
    public AsCacheResult getCacheResult(String cacheKey) {
        return RxCacheResult.from(cacheKey);
    }

    /**
     * A null value deletes the key instead of storing it. In that branch callBackFunction is never
     * invoked and the outcome of remove is discarded.
     */
    public void put(final String cacheKey, final Object dataToCache,
            @NonNull final AsFunction callBackFunction) {
        if (dataToCache != null) {
            Supplier<Object[]> keyValueCacher = () -> {
                Provider<Object> cacheProvider = RxCache.Scripts.getCacheProvider(cacheKey);
                // The provider's replace transformer stores dataToCache under the key once the
                // Single is subscribed.
                Single<Object> writeCacheSingle =
                        Single.just(dataToCache).compose(cacheProvider.replace());
                Map<String, String> error = null;
                try {
                    // Blocks the worker until the write completes or fails, so the callback runs
                    // only after a definite outcome.
                    writeCacheSingle.blockingGet();
                } catch (Exception e) {
                    error = toErrorMap(e);
                }
                // error stays null when the write succeeds and otherwise holds toErrorMap's map
                // for the exception. It is the only value handed to toArray for the callback.
                return toArray(error);
            };
            executeAppScriptsWorkers(keyValueCacher, callBackFunction);
        } else {
            remove(cacheKey);
        }
    }

    /**
     * Completable.blockingGet returns the error instead of throwing it, so a failed eviction
     * yields false rather than an exception. It blocks the calling thread.
     */
    public boolean remove(final String cacheKey) {
        Throwable evictError = RxCache.Scripts.getCacheProvider(cacheKey).evict().blockingGet();
        return evictError == null;
    }

    /** Helper method for testing usage from JS */
    @Override
    public boolean testClassJsIntegration() {
        return JsIntegrationTestHelperApi.super.testClassJsIntegration();
    }

    /**
     * Carries the script's options and callbacks into CacheFileHelper and turns its outcomes into
     * script callback calls. onSuccess and onUpdate wrap the cached source in an AsCacheResult
     * adapter, while onFail forwards only the throwable.
     */
    public static class JsCacheParams implements CacheFileHelper.CacheParams<Single<String>> {
        private static final String SHOW_LOADING_SCREEN_KEY = "show_loading_screen";
        private static final String LOADING_TITLE_KEY = "loading_title";
        private static final String URI_TO_CACHE = "uri";
        private static final String CACHE_RESULT = "cacheResult";
        private static final String COMPLETED_WITH_LOADING_UI = "completedWithLoadingUi";

        private final String uriToCache;
        private final AsPendingFunction onFileCallBack;
        private final AsPendingFunction fileUpdatedCallBack;
        private boolean showLoadingIndicator;
        private String loadingTitle;

        /**
         * Only the uri conversion sits outside a try, so an exception from it propagates to
         * cacheUri's catch. Failures reading the loading flag or title are logged, leaving those
         * fields at false and null.
         */
        public JsCacheParams(final Map cacheParams, final AsPendingFunction onFileCallBack,
                final AsPendingFunction fileUpdatedCallBack) throws RuntimeException {
            Verify.verifyNotNull(cacheParams);
            this.uriToCache = CouchTyper.toString(cacheParams.get(URI_TO_CACHE));
            this.onFileCallBack = onFileCallBack;
            this.fileUpdatedCallBack = fileUpdatedCallBack;
            try {
                this.showLoadingIndicator =
                        CouchTyper.toBoolean(cacheParams.get(SHOW_LOADING_SCREEN_KEY));
            } catch (RuntimeException e) {
                PrireRoLog.e(TAG, "Unable to read " + SHOW_LOADING_SCREEN_KEY, e);
            }
            try {
                this.loadingTitle = CouchTyper.toString(cacheParams.get(LOADING_TITLE_KEY));
            } catch (RuntimeException e) {
                PrireRoLog.e(TAG, "Unable to read " + LOADING_TITLE_KEY, e);
            }
        }

        @Override
        public String getUriToCache() {
            return uriToCache;
        }

        @Override
        public boolean getShowLoadingIndicator() {
            return showLoadingIndicator;
        }

        @Override
        public String getLoadingTitle() {
            return loadingTitle;
        }

        @Override
        public void onSuccess(Single<String> cacheSource, boolean loadingFragmentIsActive) {
            RxCacheResult cacheResult = RxCacheResult.from(cacheSource, uriToCache);
            JsObjectAdapter<AsCacheResult> cacheResultAdapter =
                    getJsEngine().newJsAdapter(cacheResult, AsCacheResult.class);
            // The null first argument is the empty error slot, the same slot onFail fills. The map
            // gives the script the result adapter and whether the loading UI was active, e.g.
            // cacheResult mapped to the adapter and completedWithLoadingUi mapped to true.
            onFileCallBack.trigger(null, ImmutableMap.of(
                    CACHE_RESULT, cacheResultAdapter,
                    COMPLETED_WITH_LOADING_UI, Boolean.valueOf(loadingFragmentIsActive)
            ));
        }

        @Override
        public void onFail(Throwable t, boolean loadingFragmentIsActive) {
            // loadingFragmentIsActive is not forwarded; the script receives only the throwable.
            onFileCallBack.trigger(t);
        }

        @Override
        public void onUpdate(Single<String> cacheSource) {
            RxCacheResult cacheResult = RxCacheResult.from(cacheSource, uriToCache);
            JsObjectAdapter<AsCacheResult> cacheResultAdapter =
                    getJsEngine().newJsAdapter(cacheResult, AsCacheResult.class);
            // Fires the separate update callback, using the same null error slot but without the
            // loading-UI flag.
            fileUpdatedCallBack.trigger(null, ImmutableMap.of(CACHE_RESULT, cacheResultAdapter));
        }

        @SuppressWarnings("unchecked")
        private JsEngine<?, ?> getJsEngine() {
            return JsEngine.getInstance();
        }
    }
}
