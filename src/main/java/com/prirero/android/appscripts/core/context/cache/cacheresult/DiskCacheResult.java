/*
 * Cache result backed by a file on disk. The factory hands back the shared empty result when the
 * file fails the helper's validity check. Otherwise it wraps the file, and the base class reads it
 * lazily as UTF-8 text or as JSON. It replaces the logging defaults for file and uri and returns
 * the file and its URI directly.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import android.support.annotation.NonNull;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.prirero.android.helpers.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DiskCacheResult extends SingleParseCacheResult<File> {

    public static final AsCacheResult emptyCacheResult = NullCacheResult.INSTANCE;

    private DiskCacheResult(File cachedFile) {
        super(cachedFile, "file-based-cache");
    }

    /**
     * Check if the file is valid and return the CacheResult or {@link #emptyCacheResult}.
     * @return CacheResult constructed from file or {@link #emptyCacheResult} if file is not valid
     */
    public static AsCacheResult from(File cachedFile) {
        AsCacheResult result;
        // Checked before construction, so every DiskCacheResult instance wraps a file that passed
        // the validity check.
        if (FileHelper.isValid(cachedFile)) {
            result = new DiskCacheResult(cachedFile);
        } else {
            result = emptyCacheResult;
        }
        return result;
    }

    @Override
    protected String readAsString() throws IOException {
        return Files.toString(cacheSource, Charsets.UTF_8);
    }

    @Override
    protected Object readAsObject() throws IOException {
        // Parses the whole file as JSON into generic types, so a JSON object becomes a map and an
        // array becomes a list.
        return getObjectMapper().readValue(cacheSource, Object.class);
    }

    @Override
    public String uri() {
        // Built from the file's absolute path, giving a file: URI.
        return cacheSource.toURI().toString();
    }

    @Override
    public File file() {
        return cacheSource;
    }

    @Override
    @NonNull
    protected FileInputStream readAsInputStream() throws FileNotFoundException {
        // Opens a new stream on each call. The caller owns it and must close it.
        return new FileInputStream(cacheSource);
    }

    @Override
    public boolean isNull() {
        return this == emptyCacheResult;
    }

    @Override
    public String toString() {
        return "DiskCacheResult: " + cacheSource.toString();
    }
}
