/*
 * Gives scripts one AsCache per CacheType, created through the JS engine on first request,
 * initialized with that type, and reused afterwards. The deprecated media and permanent getters
 * log an error and delegate to getData, so all three getters return the same adapter.
 */
package com.prirero.android.appscripts.core.context.cache;

import com.prirero.android.appscripts.core.JsIntegrationTestHelperApi;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.appscripts.rhino.AsConsole;
import com.prirero.android.functions.CacheFileHelper;
import com.prirero.android.utils.PrireRoLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
public class AsCaches extends JsAwareObject implements JsIntegrationTestHelperApi {
    private static final long serialVersionUID = 4355867519054317539L;

    private static final String TAG = AsCache.class.getSimpleName();

    /**
     * Read and written only inside the synchronized getCache.
     */
    private final HashMap<CacheFileHelper.CacheType, JsObjectAdapter<AsCache>> caches =
            new HashMap<>();

    @Deprecated
    public JsObjectAdapter<AsCache> getMedia()
            throws IllegalAccessException, InvocationTargetException, InstantiationException {
        PrireRoLog.e(AsConsole.TAG, "Media cache is deprecated. Data cache is used instead");
        return getData();
    }

    public JsObjectAdapter<AsCache> getData()
            throws IllegalAccessException, InvocationTargetException, InstantiationException {
        return getCache(CacheFileHelper.CacheType.DATA);
    }

    @Deprecated
    public JsObjectAdapter<AsCache> getPermanent()
            throws IllegalAccessException, InvocationTargetException, InstantiationException {
        PrireRoLog.e(AsConsole.TAG, "Permanent cache is deprecated. Data cache is used instead");
        return getData();
    }

    /**
     * Synchronized so that two concurrent first calls cannot create two AsCache instances for the
     * same type. The adapter enters the map only after initialize returns, so a failure during
     * creation leaves no entry and the next call retries.
     */
    private synchronized JsObjectAdapter<AsCache> getCache(CacheFileHelper.CacheType cacheType
    ) throws IllegalArgumentException, IllegalAccessException, InstantiationException,
            InvocationTargetException {
        JsObjectAdapter<AsCache> cacheAdapter = caches.get(cacheType);
        if (cacheAdapter == null) {
            cacheAdapter = getJsEngine().newObject(AsCache.class);
            AsCache cache = cacheAdapter.getAdaptee();
            cache.initialize(cacheType);
            caches.put(cacheType, cacheAdapter);
        }
        return cacheAdapter;
    }

    /** Helper method for testing usage from JS */
    @Override
    public boolean testClassJsIntegration() {
        return JsIntegrationTestHelperApi.super.testClassJsIntegration();
    }
}
