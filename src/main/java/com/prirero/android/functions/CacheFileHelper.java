/*
 * Caches remote URLs per active event, either as files in a universal-image-loader DiskCache or as
 * strings in an RxCache Provider, and tracks one loading task per URL. Both cache overloads go
 * through cacheAndTrackLoading, which checks the parameters, optionally shows a LoadingFragment,
 * gets a dispatcher from UrlCacher's task tracker and starts the backend routine only when the URL
 * has no running task. Each backend reports through the caller's CacheParams and, when finished,
 * removes the tracker entry and calls onLoadingComplete. The other static methods and CacheType
 * find or build the per-event directories and caches.
 */
package com.prirero.android.functions;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.google.common.base.Verify;
import com.google.common.base.VerifyException;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.function.Consumer4;

import io.reactivecache2.Provider;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import java8.util.Objects;
import java8.util.function.Supplier;

import timber.log.Timber;

public class CacheFileHelper {
    protected static final PrireRoApplication app = PrireRoApplication.getInstance();
    private static final String TAG = CacheFileHelper.class.getSimpleName();

    /**
     * Synchronized on the class together with both cache overloads, so these steps never
     * interleave between callers; a null params object or URL raises VerifyException.
     */
    public synchronized static <T> void cacheAndTrackLoading(
        CacheParams cacheParams,
        T cacheContainer,
        Consumer4<CacheParams, T, UrlCacher.CacheTaskTracker<UrlCacher.LoadingStatusReceiver>,
            UrlCacher.LoadingStatusDispatcher<UrlCacher.LoadingStatusReceiver>> cacher)
        throws VerifyException {

        Verify.verifyNotNull(cacheParams);
        Verify.verifyNotNull(cacheParams.getUriToCache());
        String urlToCache = cacheParams.getUriToCache();
        boolean showLoadingIndicator = cacheParams.getShowLoadingIndicator();
        String loadingTitle = cacheParams.getLoadingTitle();

        UrlCacher.CacheTaskTracker<UrlCacher.LoadingStatusReceiver> cacheTaskTracker =
            UrlCacher.getCacheTaskTracker();
        // Read before getLoadingDispatcher is called, so it reflects only tasks registered by
        // earlier calls.
        boolean cacheTaskAlreadyRunning = cacheTaskTracker.isLoadingDispatcherExists(urlToCache);

        UrlCacher.LoadingStatusDispatcher<UrlCacher.LoadingStatusReceiver> loadingDispatcher;
        if (showLoadingIndicator) {
            // Each call that wants an indicator adds its own LoadingFragment and gets a dispatcher
            // for it keyed by the URL, even when the task is already running.
            LoadingFragment loadingFragment = LoadingFragment.newInstance(false, loadingTitle);
            FragmentHelper.addLoadingFragment(loadingFragment);
            loadingDispatcher = cacheTaskTracker.getLoadingDispatcher(urlToCache, loadingFragment);
        } else {
            loadingDispatcher = UrlCacher.LoadingStatusDispatcher.getEmpty();
        }

        // For a URL already in progress nothing is started, so this call's CacheParams receive no
        // callbacks.
        if (!cacheTaskAlreadyRunning) {
            cacher.accept(cacheParams, cacheContainer, cacheTaskTracker, loadingDispatcher);
        }
    }

    public synchronized static void cache(CacheParams cacheParams, DiskCache diskCache)
        throws VerifyException {
        cacheAndTrackLoading(cacheParams, diskCache,
            (params, cache, tracker, dispatcher) -> cacheInner(params, cache, tracker, dispatcher));
    }

    public synchronized static void cache(CacheParams<Single<String>> cacheParams, Provider<String> cacheProvider)
        throws VerifyException {
        cacheAndTrackLoading(cacheParams, cacheProvider,
            (params, provider, tracker, dispatcher) -> cacheWithRxCacheInner(params, provider, tracker, dispatcher));
    }

    /**
     * Callbacks here run on the io scheduler thread, since nothing switches threads with
     * observeOn.
     */
    private static void cacheInner(
        CacheParams cacheParams,
        DiskCache diskCache, UrlCacher.CacheTaskTracker<UrlCacher.LoadingStatusReceiver> cacheTaskTracker,
        UrlCacher.LoadingStatusDispatcher<UrlCacher.LoadingStatusReceiver> loadingDispatcher) {
        String urlToCache = cacheParams.getUriToCache();

        UrlCacher.CacheUriParams cacheUriParams =
            new UrlCacher.CacheUriParams(urlToCache, loadingDispatcher, diskCache);

        // If get yields null (RxJava 2 turns that into a NullPointerException) or
        // FileHelper.validate throws, the error branch below runs instead.
        Single.just(urlToCache)
            .subscribeOn(Schedulers.io())
            .map(diskCache::get)
            .doOnSuccess(FileHelper::validate)
            .subscribe(
                existingFile -> {
                    // The tracker entry is dropped before the callbacks run; onLoadingComplete's
                    // result tells the params whether the loading fragment was still showing.
                    cacheTaskTracker.removeDispatcher(urlToCache);
                    boolean loadingFragmentIsActive = loadingDispatcher.onLoadingComplete();
                    cacheParams.onSuccess(existingFile, loadingFragmentIsActive);

                    // After serving the cached file, getCacheUpdate is asked for a newer copy;
                    // NO_UPDATE is filtered out so onUpdate fires only for a real replacement, and
                    // update errors are only logged.
                    Single.just(cacheUriParams)
                        .map(UrlCacher::getCacheUpdate)
                        .filter(f -> f != UrlCacher.NO_UPDATE)
                        .doOnSuccess(FileHelper::validate)
                        .subscribe(cacheFile -> cacheParams.onUpdate(cacheFile),
                            (Consumer<Throwable>) e ->
                                PrireRoLog.w(TAG, "Unable to update " + urlToCache + "; " + e));
                },
                nfe -> {
                    // Miss or invalid entry: fetch through getCachedFile, report success the same
                    // way, or pass any failure to handleCachingError.
                    Single.just(cacheUriParams)
                        .map(UrlCacher::getCachedFile)
                        .doOnSuccess(FileHelper::validate)
                        .subscribe(cachedFile -> {
                                cacheTaskTracker.removeDispatcher(urlToCache);
                                boolean loadingFragmentIsActive = loadingDispatcher.onLoadingComplete();
                                cacheParams.onSuccess(cachedFile, loadingFragmentIsActive);
                            },
                            t -> handleCachingError(loadingDispatcher, cacheParams, cacheTaskTracker, t));
                }
            );
    }

    /**
     * Hands the caller a lazy Single at once, and separately pushes a fresher value to onUpdate
     * when the cache already held one.
     */
    private static void cacheWithRxCacheInner(
        CacheParams<Single<String>> cacheParams, Provider<String> cacheProvider,
        UrlCacher.CacheTaskTracker<UrlCacher.LoadingStatusReceiver> cacheTaskTracker,
        UrlCacher.LoadingStatusDispatcher<UrlCacher.LoadingStatusReceiver> loadingDispatcher) {

        String urlToCache = cacheParams.getUriToCache();
        // share().singleOrError() lets subscribers that arrive while a read is in flight reuse it
        // rather than start another; the URL read below is shared the same way.
        Single<String> readCache = cacheProvider.read().toObservable().share().singleOrError();

        Single<String> urlRead = UrlCacher.readUrlIfNewETagSingle(urlToCache).subscribeOn(Schedulers.io())
                                                                             .toObservable().share().singleOrError();

        // loadingFragmentIsActive is always true on this path, because the dispatcher is not
        // consulted before onSuccess.
        Single<String> successCase = urlRead.compose(cacheProvider.readWithLoader());
        cacheParams.onSuccess(successCase, true);

        // When the cache was empty the fetched value already went to onSuccess, so only a real update is passed on here
        Single<String> updateCase = Single.zip(urlRead, readCache.onErrorReturnItem("nullObj"), (newFromUrl, oldFromCache) -> {
            if (oldFromCache == "nullObj")
                throw new IllegalStateException("Cache was empty and url data was already passed in OnSuccess");
            return newFromUrl;
        });

        // Any failure other than HTTP 304 is logged as a warning, including the
        // IllegalStateException thrown above for an empty cache.
        updateCase.subscribe(newFromUrl -> cacheParams.onUpdate(Single.just(newFromUrl)), t -> {
            if (!eTagNotModified(t))
                Timber.w(t, "Unable to update cache for uri: " + urlToCache);
        });

        // Cleanup follows the cache read, not the URL fetch: whether that read succeeds or fails,
        // the tracker entry is removed and loading is completed. The raw Consumer type lets one
        // lambda serve as both callbacks.
        Consumer cleanUp = ignored -> {
            cacheTaskTracker.removeDispatcher(urlToCache);
            loadingDispatcher.onLoadingComplete();
        };

        readCache.subscribe(cleanUp, cleanUp);
    }

    private static boolean eTagNotModified(Throwable t) {
        return t instanceof UrlLoader.HttpException && ((UrlLoader.HttpException) t).getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    public static File getInternalEventCacheSubDir(String subFolderName) throws IOException {
        return createSubDir(subFolderName, getInternalEventCacheDir());
    }

    public static File getInternalEventPermanentSubDir(String subFolderName) throws IOException {
        return createSubDir(subFolderName, getInternalEventPermanentDir());
    }

    @NonNull
    private static File createSubDir(String subFolderName, File internalCacheDir) throws IOException {
        File jsDataCacheDir = new File(internalCacheDir, subFolderName);
        if (!jsDataCacheDir.exists() && !jsDataCacheDir.mkdir()) {
            throw new IOException("Unable to create dir: " + jsDataCacheDir);
        }

        return jsDataCacheDir;
    }

    public static File getETagsCacheDirectory() throws IOException {
        File internalEventPermanentCacheDir = getInternalEventPermanentDir();
        return internalEventPermanentCacheDir;
    }

    public static File getInternalEventCacheDir() throws IOException {
        return getInternalEventCacheDir(app.getActiveEvent());
    }

    /**
     * Lives under the app's cache directory, which Android may clear;
     * MeDoc.getEventUniqueCacheDirName gives each event its own folder. A null event or a failed
     * mkdir raises IOException.
     */
    public static File getInternalEventCacheDir(PrireRoEvent event) throws IOException {
        if (event == null) {
            throw new IOException("Unable to create event cache dir, event is null");
        }

        File internalCacheDir = app.getCacheDir();
        File eventCacheDir = new File(internalCacheDir, MeDoc.getEventUniqueCacheDirName(event));
        if (!eventCacheDir.exists() && !eventCacheDir.mkdir()) {
            throw new IOException("Unable to create event cache dir: " + eventCacheDir);
        }

        return eventCacheDir;
    }

    public static File getInternalEventPermanentDir() throws IOException {
        return getInternalEventPermanentDir(app.getActiveEvent());
    }

    /**
     * Context.getDir creates the private directory when needed, so no mkdir is done here.
     */
    public static File getInternalEventPermanentDir(PrireRoEvent event) throws IOException {
        if (event == null) {
            throw new IOException("Unable to create event permanent dir, event is null");
        }

        return app.getDir(MeDoc.getEventUniqueCacheDirName(event), Context.MODE_PRIVATE);
    }

    /**
     * Shared failure path: log, drop the tracker entry, then pass onLoadingComplete's result to
     * onFail.
     */
    private static void handleCachingError(
        UrlCacher.LoadingStatusDispatcher<UrlCacher.LoadingStatusReceiver> loadingDispatcher,
        CacheParams cacheParams,
        UrlCacher.CacheTaskTracker<UrlCacher.LoadingStatusReceiver> cacheTaskTracker, Throwable t) {
        String urlToCache = cacheParams.getUriToCache();
        PrireRoLog.e(TAG, "File not cached: " + urlToCache, t);
        cacheTaskTracker.removeDispatcher(urlToCache);
        cacheParams.onFail(t, loadingDispatcher.onLoadingComplete());
    }

    /**
     * T is the cached payload: File for the DiskCache path, Single<String> for the Provider path.
     */
    public interface CacheParams<T> {
        String getUriToCache();

        void onSuccess(T cacheSource, boolean loadingFragmentIsActive);

        void onUpdate(T cacheSource);

        void onFail(Throwable t, boolean loadingFragmentIsActive);

        boolean getShowLoadingIndicator();

        String getLoadingTitle();
    }

    public enum CacheType {
        /**
         * PERMANENT is unbounded under the event's permanent directory; DATA and MEDIA are LRU
         * caches under the event cache directory, capped by getExternalCacheSizeLimit.
         */
        PERMANENT(() -> getUnlimitedDiskCache(Dirs.PERMANENT)),
        DATA(() -> getLruDiskCache(Dirs.DATA)),
        MEDIA(() -> getLruDiskCache(Dirs.MEDIA));

        private final Supplier<DiskCache> perEventCacheCreator;
        private DiskCache diskCache;
        private PrireRoEvent event;

        CacheType(Supplier<DiskCache> perEventCacheCreator) {
            this.perEventCacheCreator = perEventCacheCreator;
        }

        /**
         * Objects.equals treats two nulls as equal, so with no active event at the start the cache
         * is never built and null is returned. Moving to a null event later also yields null,
         * because the directory getters throw and the creators catch it. A failed build stays
         * cached as null until the event changes.
         */
        public DiskCache getDiskCache() {
            PrireRoEvent activeEvent = PrireRoApplication.getInstance().getActiveEvent();

            if (!Objects.equals(event, activeEvent)) {
                event = activeEvent;
                diskCache = perEventCacheCreator.get();
            }

            return diskCache;
        }

        private static UnlimitedDiskCache getUnlimitedDiskCache(String permanentCacheFolderName) {
            UnlimitedDiskCache cache;

            try {
                File eventPermanentCacheDir = getInternalEventPermanentSubDir(permanentCacheFolderName);
                cache = new UnlimitedDiskCache(eventPermanentCacheDir);
            } catch (IOException e) {
                PrireRoLog.e(TAG, "Unable to create JS data cache", e);
                cache = null;
            }

            return cache;
        }

        private static DiskCache getLruDiskCache(String cacheFolderName) {
            LruDiskCache cache;

            try {
                cache = new LruDiskCache(
                    getInternalEventCacheSubDir(cacheFolderName),
                    null,
                    DefaultConfigurationFactory.createFileNameGenerator(),
                    getExternalCacheSizeLimit(),
                    0);
            } catch (IOException e) {
                PrireRoLog.e(TAG, "Unable to create JS data cache", e);
                cache = null;
            }

            return cache;
        }

        /**
         * Above 2 GB of usable external space the cap is 1 GB, otherwise half the free space: 10
         * GB free gives 1073741824 bytes, 1.5 GB gives 0.75 GB, and 0 gives 0.
         */
        private static long getExternalCacheSizeLimit() {
            final long oneGigabyte = 1024 * 1024 * 1024;
            final long twoGigabytes = oneGigabyte * 2;

            File environmentExternalStorageDirectory = Environment.getExternalStorageDirectory();
            long availableSpace = environmentExternalStorageDirectory.getUsableSpace();
            long cacheSizeLimit;
            if (availableSpace != 0 && availableSpace > twoGigabytes) {
                //Video is pretty big compared to small images so we don't want to max out too
                // quick, especially for external
                cacheSizeLimit = oneGigabyte;
            } else {
                //For devices with less than 2 gigs, no good reason to flush out all user files.
                // Make sure the cache is less than half of their space though or we can't cache
                // anything
                cacheSizeLimit = availableSpace / 2;
            }

            return cacheSizeLimit;
        }


        private static final class Dirs {
            private static final String PERMANENT = "js_permanent_cache";
            private static final String DATA = "js_data_cache";
            private static final String MEDIA = "js_media_cache";

        }
    }
}
