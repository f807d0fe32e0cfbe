/*
 * Downloads remote or local URIs into a Universal Image Loader DiskCache, or reads remote text,
 * and skips the transfer when a stored ETag still matches. The cacheFile path sends the stored
 * ETag as If-None-Match, compares it with the ETag the stream reports, and turns a 304 into either
 * the old cached file or the NO_UPDATE marker. ETags live in the UrlETags singleton, which is
 * scoped to the application's active event. Files are keyed there by cache file name and text by
 * raw URL. CacheTaskTracker and LoadingStatusDispatcher let several receivers share one URL's
 * progress callbacks and one cancellation flag.
 */
package com.prirero.android.helpers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.CharStreams;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.patched.RemoteBufferedInputStream;

import io.reactivex.Single;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

public class UrlCacher {

    protected static final String TAG = PrireRoApplication.class.getSimpleName();
    /**
     * Marker that getCacheUpdate returns when nothing changed; it names no cache entry, so callers
     * compare against it by reference instead of testing exists().
     */
    public static final File NO_UPDATE = new File("NO_UPDATE");

    /*
     * Progress feedback
     */
    protected static final CacheTaskTracker<LoadingStatusReceiver> cacheTaskTracker = new CacheTaskTracker<>();
    /**
     * Its callback always returns true, so a copy through it is never cancelled and its progress
     * goes nowhere.
     */
    public static final FullCopyListener fullCopyListener = new FullCopyListener();


    /*
     * Checking cache validity
     */
    public static boolean isFileCached(String videoUrlString, DiskCache diskCache) {
        // Whether the URI counts as cached depends only on whether its mapped file exists on disk.
        File locallyCachedFile = diskCache.get(videoUrlString);
        return locallyCachedFile.exists();
    }

    /*
     * Cache update only if the ETag changed
     */
    /* Extended api */
    @Nullable
    public static File getCacheUpdate(CacheUriParams cacheUriParams) throws IOException {
        return getCacheUpdate(cacheUriParams.getUriString(), cacheUriParams.getCopyListener(), cacheUriParams.getDiskCache());
    }

    @Nullable
    public static File getCacheUpdate(String uriString, IoUtils.CopyListener copyListener, DiskCache diskCache) throws IOException {
        // Passing true makes an unchanged resource yield NO_UPDATE instead of the old cached file.
        File cachedFileUpdate = cacheFile(uriString, diskCache, copyListener, true);
        return cachedFileUpdate;
    }


    /*
     * Get cached file urls full version
     */
    /* Extended api */
    @NonNull
    public static File getCachedFile(CacheUriParams cacheUriParams) throws IOException {
        return getCachedFile(cacheUriParams.getUriString(), cacheUriParams.getCopyListener(), cacheUriParams.getDiskCache());
    }

    /* Normal. Dispatch loading progress to caller*/
    @NonNull
    public static File getCachedFile(String uriString, IoUtils.CopyListener copyListener, DiskCache diskCache) throws IOException {
        // Passing false makes an unchanged resource yield the previously cached file, so callers
        // get the existing copy rather than a marker.
        File locallyCachedFile = cacheFile(uriString, diskCache, copyListener, false);
        return locallyCachedFile;
    }

    /* Legacy api. cache to default cache and don't dispatch progress */
    @NonNull
    public static File getCachedFile(String uriString) throws IOException {
        return getCachedFile(uriString, fullCopyListener);
    }

    /* Legacy api. cache to default cache */
    @NonNull
    public static File getCachedFile(String uriString, IoUtils.CopyListener copyListener) throws IOException {
        DiskCache mediaCache = CacheFileHelper.CacheType.MEDIA.getDiskCache();
        return getCachedFile(uriString, copyListener, mediaCache);
    }


    /*
     * Get remote String using cache to reduce traffic
     */
    @NonNull
    public static Single<String> readUrlIfNewETagSingle(String url) {
        // The request runs only when the Single is subscribed, on the subscriber's scheduler. An
        // unchanged ETag arrives in onError as an HttpException with status 304.
        return Single.fromCallable(() -> readUrlIfNewETag(url));
    }


    /*
     * Implementation
     */
    private static String readUrlIfNewETag(String uriString) throws UrlLoader.HttpException, IOException {

        UriScheme uriScheme = UriScheme.fromUriString(uriString);
        // Only HTTP and HTTPS are accepted because the ETag comes from the remote stream; file and
        // other schemes fail fast with IllegalArgumentException.
        if (uriScheme != UriScheme.HTTP && uriScheme != UriScheme.HTTPS) {
            throw new IllegalArgumentException("invalid url: " + uriString);
        }

        UrlETags eTags = UrlETags.getInstance();
        String oldETag = eTags.get(uriString);

        ImmutableMap<String, String> headers;
        // A known ETag is sent as If-None-Match so the server can answer without a body.
        if (oldETag != null) {
            headers = ImmutableMap.of("If-None-Match", oldETag);
        } else {
            headers = ImmutableMap.of();
        }
        UrlLoader urlLoader = new UrlLoader(uriString, headers);

        InputStream is = urlLoader.getInputStream();
        String eTag;
        // Only RemoteBufferedInputStream exposes the response ETag; any other stream is treated as
        // having none, so its content is read in full every time.
        if (is instanceof RemoteBufferedInputStream) {
            eTag = ((RemoteBufferedInputStream) is).getETag();
        } else {
            eTag = null;
        }

        // Covers a server that ignores If-None-Match but returns the same ETag. The body is
        // discarded and the caller sees a 304 as if the server had sent one.
        if (oldETag != null && oldETag.equals(eTag)) {
            IoUtils.closeSilently(is);
            throw new UrlLoader.HttpException(304, "eTag not changed: " + eTag);
        }

        // Reads the whole body into memory as UTF-8.
        String stringResult = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));

        // Stored under the raw URL, unlike file caching which uses the cache file name. A null
        // ETag is not stored.
        if (eTag != null) {
            eTags.add(uriString, eTag);
        }
        return stringResult ;
    }

    @NonNull
    private static File cacheFile(String uriString, DiskCache diskCache, IoUtils.CopyListener copyListener, boolean newFilesOnly) throws IOException {
        // The previous ETag is found through the cached file's name, the same key cacheFileInner
        // writes after a save. If FileHelper rejects the file, oldETag is null and a full download
        // follows.
        File oldCachedFile = diskCache.get(uriString);
        String oldETag = UrlETags.getInstance().get(oldCachedFile);

        File file;
        try {
            file = cacheFileInner(uriString, oldETag, diskCache, copyListener);
        } catch (UrlLoader.HttpException e) {
            // A 304 is not an error here, including the one cacheFileInner raises on a local ETag
            // match; any other status propagates to the caller.
            if (e.getStatusCode() == 304) {
                file = newFilesOnly ? NO_UPDATE : oldCachedFile;
            } else {
                throw e;
            }
        }
        return file;
    }

    @NonNull
    private static File cacheFileInner(String uriString, String oldETag,
                                       DiskCache diskCache,
                                       IoUtils.CopyListener copyListener)
            throws IOException {
        InputStream is;
        String eTag;
        
        UriScheme fileUriScheme = UriScheme.fromUriString(uriString);
        switch (fileUriScheme) {
            case HTTP:
            case HTTPS: {
                ImmutableMap<String, String> headers;
                if (oldETag != null) {
                    headers = ImmutableMap.of("If-None-Match", oldETag);
                } else {
                    headers = ImmutableMap.of();
                }
                UrlLoader urlLoader = new UrlLoader(uriString, headers);

                is = urlLoader.getInputStream();
                if (is instanceof RemoteBufferedInputStream) {
                    eTag = ((RemoteBufferedInputStream) is).getETag();
                } else {
                    eTag = null;
                }
                break;
            }

            // For local paths the file length serves as the ETag. A 1024-byte file gives "1024",
            // so a later file with the same byte count counts as unchanged and is not copied
            // again.
            case FILE: {
                File localFile = new File(uriString);
                is = new FileInputStream(uriString);
                eTag = String.valueOf(localFile.length());
                break;
                
            }
            // Any other scheme cannot be cached here.
            default: {
                throw new MalformedURLException("Unable to parse URI's scheme : " + uriString);
            }
        }

        if (oldETag != null && oldETag.equals(eTag)) {
            IoUtils.closeSilently(is);
            throw new UrlLoader.HttpException(304, "eTag not changed: " + eTag);
        }

        // The copy listener receives progress during save. A false result from save becomes an
        // IOException before any ETag is recorded.
        if (!diskCache.save(uriString, is, copyListener)) {
            throw new IOException("Unable to cache " + uriString);
        }

        File locallyCachedFile = diskCache.get(uriString);

        if (eTag != null) {
            // Keyed by the cached file's name so cacheFile can find it through UrlETags.get(File).
            // This changes memory only until saveToStorage is called.
            UrlETags.getInstance().add(locallyCachedFile.getName(), eTag);
        }
        return locallyCachedFile;

    }

    private static class FullCopyListener implements IoUtils.CopyListener {
        @Override
        public boolean onBytesCopied(int current, int total) {
            return true;
        }
    }


    /*
     * Changes depending on given event
     */
    public static class UrlETags {
        private final String eTagFileName = "eTag_rx";
        private final Properties eTaggedFiles = new Properties();
        private final PrireRoEvent event;

        /**
         * One registry per active event; getInstance replaces it and reloads it from storage
         * whenever the active event differs from the one it was built for.
         */
        private static UrlETags instance;

        private UrlETags(PrireRoEvent event) {
            this.event = event;
        }

        /**
         * Throws IOException when no event is active, so cacheFile and readUrlIfNewETag both fail
         * in that state.
         */
        public static UrlETags getInstance() throws IOException {
            PrireRoApplication application = PrireRoApplication.getInstance();
            PrireRoEvent activeEvent = application.getActiveEvent();
            if (activeEvent == null) throw new IOException("Unable to create etags registry for null event");

            if (instance == null || !instance.event.equals(activeEvent)) {
                instance = new UrlETags(activeEvent);
                instance.initFromStorage();
            }

            if (!activeEvent.equals(instance.event)) {
            }

            return instance;
        }

        public void add(String cacheKey, String eTag) {
            eTaggedFiles.setProperty(cacheKey, eTag);
        }

        /**
         * Returns true only when the key was present.
         */
        public boolean remove(String fileName) {
            Object old = eTaggedFiles.remove(fileName);
            if (old != null) {
                return true;
            }
            return false;
        }

        public boolean remove(File file) {
            return remove(file.getName());
        }


        @Nullable
        public String get(String cacheKey) {
            return eTaggedFiles.getProperty(cacheKey);
        }

        @Nullable
        public String get(File file) {
            // A file that FileHelper judges invalid has no ETag.
            if (!FileHelper.isValid(file)) return null;
            return get(file.getName());
        }

        /*
         * File storage functions
         */
        public void initFromStorage() throws IOException {
            // A missing file leaves the registry as it is; loaded entries are added to any already
            // in memory.
            File eTagsFile = getETagsFile();
            if (eTagsFile.exists()) {
                InputStream eTagsFileStream = new FileInputStream(eTagsFile);
                eTaggedFiles.load(eTagsFileStream);
                eTagsFileStream.close();
            }
        }

        public void saveToStorage() throws IOException {
            // Rewrites the whole ETag file from the current in-memory entries.
            OutputStream eTagsFileStream = new FileOutputStream(getETagsFile());
            eTaggedFiles.store(eTagsFileStream, "");
            eTagsFileStream.close();
        }

        private File getETagsFile() throws IOException {
            File individualCacheDirectory = CacheFileHelper.getETagsCacheDirectory();
            File eTagsFile = new File(individualCacheDirectory, eTagFileName);
            return eTagsFile;
        }
    }



    /*
     * Prevents parallel cache tasks on the same url
     */
    public static final class CacheTaskTracker<T extends LoadingStatusReceiver> {
        /**
         * Holds one dispatcher per URL while that URL is loading; every access goes through the
         * synchronized methods below.
         */
        private HashMap<String, LoadingStatusDispatcher<T>> activeDispatchers = new HashMap<>();

        private CacheTaskTracker() {
            // Prevent instantiation
        }

        public synchronized LoadingStatusDispatcher<T> getLoadingDispatcher(String urlToLoad, T loadingFragment) {
            // A second request for a URL that is already loading joins the existing dispatcher
            // instead of starting a new one. attach then points progress at the newest receiver
            // only and hands it the same cancellation flag.
            LoadingStatusDispatcher<T> loadingStatusDispatcher = activeDispatchers.get(urlToLoad);
            // Currently not loading.
            if (loadingStatusDispatcher == null) {
                loadingStatusDispatcher = new LoadingStatusDispatcher<>();
                activeDispatchers.put(urlToLoad, loadingStatusDispatcher);
            }
            // Attach dispatcher to loading fragment
            loadingStatusDispatcher.attach(loadingFragment);

            return loadingStatusDispatcher;
        }

        public synchronized void removeDispatcher(String loadedUrl) {
            // Must be called when loading ends; otherwise later requests reuse the finished
            // dispatcher and whatever state its cancellation flag holds.
            activeDispatchers.remove(loadedUrl);
        }

        public synchronized boolean isLoadingDispatcherExists(String urlToCache) {
            return activeDispatchers.containsKey(urlToCache);
        }
    }


    public interface LoadingStatusReceiver {
        void onBytesLoaded(int current, int total);

        boolean onLoadingComplete();

        void setCancellationTracker(AtomicBoolean cancellationTracker);
    }

    public static class LoadingStatusDispatcher<T extends LoadingStatusReceiver> implements IoUtils.CopyListener {
        /**
         * Held weakly so the dispatcher does not keep a finished fragment alive. It is set only by
         * attach, which must run before any progress callback.
         */
        private WeakReference<T> uiFeedbackerRef;
        /**
         * Shared with every attached receiver; once a receiver sets it, the next onBytesCopied
         * returns false and the copy stops.
         */
        private AtomicBoolean cancellationTracker = new AtomicBoolean();

        /**
         * Shared instance for loads with no receiver. It never cancels and reports completion as
         * handled.
         */
        public static LoadingStatusDispatcher empty = new NoReceiverDispatcher();

        @Override
        public boolean onBytesCopied(int current, int total) {
            LoadingStatusReceiver uiFeedbacker = uiFeedbackerRef.get();
            // Dispatch to a listening fragment
            if (uiFeedbacker != null) {
                uiFeedbacker.onBytesLoaded(current, total);
            }

            // Keep copying unless cancellation was requested
            return !isCancellationRequested();
        }

        public boolean onLoadingComplete() {
            LoadingStatusReceiver uiFeedbacker = uiFeedbackerRef.get();
            // If the receiver has been collected, completion is reported as not handled.
            if (uiFeedbacker == null) return false;
            else return uiFeedbacker.onLoadingComplete();
        }

        public boolean isCancellationRequested() {
            return cancellationTracker.get();
        }

        public void attach(T newUiFeedBacker) {
            uiFeedbackerRef = new WeakReference<>(newUiFeedBacker);
            newUiFeedBacker.setCancellationTracker(cancellationTracker);
        }

        @Deprecated
        @Nullable
        private T getLoadingStatusReceiver() {
            return uiFeedbackerRef.get();
        }

        /**
         * Hands out the same raw-typed empty instance for any receiver type.
         */
        public static <T extends LoadingStatusReceiver> LoadingStatusDispatcher<T> getEmpty() {
            return empty;
        }


        private static class NoReceiverDispatcher extends LoadingStatusDispatcher {
            @Override
            public boolean onBytesCopied(int current, int total) {
                return true;
            }

            @Override
            public boolean onLoadingComplete() {
                return true;
            }

            @Override
            public boolean isCancellationRequested() {
                return false;
            }
        }
    }

    public static class CacheUriParams {
        private final IoUtils.CopyListener copyListener;
        private final String uriString;
        private final DiskCache diskCache;
        private final Map<String, String> documentHeaders;

        public CacheUriParams(String uriString, IoUtils.CopyListener copyListener, DiskCache diskCache) {
            this.uriString = uriString;
            this.copyListener = copyListener;
            this.diskCache = diskCache;
            // With this constructor, getDocumentHeaders returns null.
            this.documentHeaders = null;
        }

        public CacheUriParams(String uriString, IoUtils.CopyListener copyListener, DiskCache diskCache, Map<String, String> documentHeaders) {
            this.uriString = uriString;
            this.copyListener = copyListener;
            this.diskCache = diskCache;
            this.documentHeaders = documentHeaders;
        }


        public String getUriString() {
            return uriString;
        }

        public IoUtils.CopyListener getCopyListener() {
            return copyListener;
        }

        public DiskCache getDiskCache() {
            return diskCache;
        }

        public Map<String, String> getDocumentHeaders() {
            return documentHeaders;
        }
    }


    public static CacheTaskTracker<LoadingStatusReceiver> getCacheTaskTracker() {
        return cacheTaskTracker;
    }

    public static String urlToCacheKey(String url) throws UnsupportedEncodingException {
        String[] split = url.split("/");

        String cacheFileName = split[split.length - 1] + "_" + url.hashCode();
        return cacheFileName;
    }


}
