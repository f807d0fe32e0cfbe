/*
 * Base class for cache results that supplies default bodies for the three deprecated file-system
 * accessors. Each body logs an error and returns null, so a subclass only overrides the accessors
 * it still supports.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import com.prirero.android.appscripts.rhino.AsConsole;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.InputStream;

/**
 * Abstract because the string, object and null reads are left to subclasses.
 */
public abstract class DeprecatesFileSystemMethodsCacheResult implements AsCacheResult {
    /* Deprecated file system accessors: they only log an error and return null */
    @Override
    @Deprecated
    public String uri() {
        PrireRoLog.e(AsConsole.TAG, "cacheResult.uri() is deprecated. Null is returned.");
        return null;
    }

    @Override
    @Deprecated
    public File file() {
        PrireRoLog.e(AsConsole.TAG, "cacheResult.file() is deprecated. Null is returned.");
        return null;
    }

    @Override
    @Deprecated
    public InputStream binary() throws IllegalArgumentException {
        PrireRoLog.e(AsConsole.TAG, "cacheResult.binary() is deprecated. Null is returned.");
        return null;
    }
}
