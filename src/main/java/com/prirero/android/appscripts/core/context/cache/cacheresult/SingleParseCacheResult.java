/*
 * Base for cache results that convert their source into a string or an object through subclass
 * readers. Each form is stored in a field after its first non-null read. The public accessors turn
 * an IOException into an IllegalArgumentException that carries the debug key, while the is-checks
 * turn it into false. Calling isString before string therefore reads the source once.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.io.InputStream;

public abstract class SingleParseCacheResult<T> extends DeprecatesFileSystemMethodsCacheResult implements AsCacheResult {

    protected final T cacheSource;
    private final String cacheKeyForDebug;

    /* Cache results needs to be stored in case of multiple access */
    private String objectAsString;
    private Object convertedToObject;

    public SingleParseCacheResult(T cacheSource, String cacheKeyForDebug) {
        this.cacheSource = cacheSource;
        this.cacheKeyForDebug = cacheKeyForDebug;
    }


    @Override
    public String string() throws IllegalArgumentException {
        // Other runtime exceptions from the reader are not caught and reach the caller unchanged.
        try {
            return getAsString();
        } catch (IOException e) {
            String msg = "Unable to convert cache to String, key: " + cacheKeyForDebug;
            throw new IllegalArgumentException(msg, e);
        }
    }

    @Override
    public boolean isString() {
        boolean convertibleToString = true;
        try {
            // The result is discarded here, but a non-null value stays cached for a later string
            // call.
            getAsString();
        } catch (IOException e) {
            convertibleToString = false;
        }
        return convertibleToString;
    }

    public String getAsString() throws IOException {
        // A null result is not stored, so a read that yields null is repeated on each call.
        if(objectAsString == null) {
            objectAsString = readAsString();
        }
        return objectAsString;
    }

    protected abstract String readAsString() throws IOException;

    @Override
    public Object object() throws IllegalArgumentException {
        try{
            return getAsObject();
        } catch (IOException e) {
            String msg = "Unable to convert cache to Object, key: " + cacheKeyForDebug + ", origin is ";
            throw new IllegalArgumentException(msg, e);
        }
    }

    @Override
    public boolean isObject() {
        boolean convertableToObject = true;
        try {
            getAsObject();
        } catch (IOException e) {
            convertableToObject = false;
        }
        return convertableToObject;
    }

    public Object getAsObject() throws IOException {
        // Same rule as the string form: only a non-null object is cached.
        if(convertedToObject == null) {
            convertedToObject = readAsObject();
        }
        return convertedToObject;
    }

    protected abstract Object readAsObject() throws IOException;

    @Override
    public InputStream binary() throws IllegalArgumentException {
        try {
            // Replaces the logging default from the parent class and is not memoized, so each call
            // asks the subclass for a new stream.
            return readAsInputStream();
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to convert cache to InputStream", e);
        }
    }

    protected abstract InputStream readAsInputStream() throws IOException;

    /**
     * Shared mapper from the factory, used by subclasses both to parse and to serialise JSON.
     */
    protected ObjectMapper getObjectMapper() {
        return ObjectMapperFactory.getObjectMapper();
    }
}
