/*
 * Cache result backed by an RxJava Single. The Single comes either from the script cache provider
 * for a key or from the caller, with a key used only in messages. Each read blocks on the Single.
 * A string passes through or is parsed as JSON, and other values are serialised or returned as
 * they are. An RxCacheException, alone or inside a CompositeException, counts as no value, while a
 * composite failure without one is rethrown.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.prirero.android.functions.RxCache;

import io.reactivex.Single;
import io.reactivex.exceptions.CompositeException;
import io.rx_cache2.RxCacheException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import java8.util.stream.StreamSupport;

import timber.log.Timber;

public class RxCacheResult extends SingleParseCacheResult<Single<?>> implements AsCacheResult {

    private RxCacheResult(String cacheKey) {
        // Gets the Single from the script cache provider for this key. The same key labels error
        // messages.
        super(RxCache.Scripts.getCacheProvider(cacheKey).read(), cacheKey);
    }

    private RxCacheResult(Single<?> cacheSource, String cacheKeyForDebug) {
        super(cacheSource, cacheKeyForDebug);
    }

    @Override
    protected String readAsString() throws JsonProcessingException {
        String convertedToStringObject = null;
        try {
            // Blocks the calling thread until the Single emits or fails.
            Object cachedObject = cacheSource.blockingGet();
            if (cachedObject instanceof String) {
                convertedToStringObject = (String) cachedObject;
            } else {
                // Values that are not strings are serialised to JSON, so a cached map yields its
                // JSON text. A lone RxCacheException leaves the result null.
                convertedToStringObject = getObjectMapper().writeValueAsString(cachedObject);
            }
        } catch (RxCacheException ignore) {

        } catch (CompositeException ce) {
            /* rx-cache errors among the composite ones mean no value could be read */
            convertedToStringObject = handleCompositeException(ce);

        }
        return convertedToStringObject;
    }

    @Nullable
    private <T> T handleCompositeException(CompositeException ce) {
        // Compares exact classes, so a subclass of RxCacheException inside the composite does not
        // count as a cache miss.
        boolean hasRxCacheException = StreamSupport.stream(ce.getExceptions())
                .map(Object::getClass)
                .anyMatch(klazz -> klazz == RxCacheException.class);

        if (!hasRxCacheException) {
            // Composite failures that contain no cache error propagate unchanged to the caller.
            throw ce;
        }

        Timber.e(ce);
        return null;

    }

    @Override
    protected Object readAsObject() throws IOException {
        Object convertedToMapObject;
        try {
            convertedToMapObject = cacheSource.blockingGet();
            if (convertedToMapObject instanceof String) {
                // A cached string is parsed as JSON, so the text {"a":1} becomes a map with a
                // mapped to 1. Other values are returned without conversion.
                convertedToMapObject = getObjectMapper().readValue((String) convertedToMapObject, Object.class);
            }
        } catch (RxCacheException ignore) {
            convertedToMapObject = null;
        } catch (IllegalArgumentException iae) {
            // Wrapped as an IOException so the base class turns it into false from isObject or an
            // IllegalArgumentException from object.
            throw new IOException(iae);

        } catch (CompositeException ce) {
            /* rx-cache errors among the composite ones mean no value could be read */
            convertedToMapObject = handleCompositeException(ce);
        }
        return convertedToMapObject;
    }

    @Override
    public boolean isNull() {
        // Starts true so that a swallowed cache error reports that no value is present.
        boolean isNull = true;
        /* a read failing with RxCacheException counts as no value */
        try {
            // Not memoized: every call blocks on the Single again.
            isNull = cacheSource.blockingGet() == null;
        } catch (RxCacheException ignore) {
        } catch (CompositeException ce) {
            /* rx-cache errors among the composite ones mean no value could be read */
            handleCompositeException(ce);
        }
        return isNull;
    }

    @Override
    public ByteArrayInputStream readAsInputStream() throws JsonProcessingException {
        // Serialises the emitted value to JSON bytes on each call, so a cached string comes back
        // as a quoted JSON string, not as its raw bytes.
        byte[] bytes = getObjectMapper().writeValueAsBytes(cacheSource.blockingGet());
        return new ByteArrayInputStream(bytes);
    }

    public static RxCacheResult from(String cacheKey) {
        return new RxCacheResult(cacheKey);
    }

    public static RxCacheResult from(Single<?> cacheSource, String cacheKeyForDebug) {
        return new RxCacheResult(cacheSource, cacheKeyForDebug);
    }
}
