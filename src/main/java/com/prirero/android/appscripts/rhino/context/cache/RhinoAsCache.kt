/*
 * Exposes one core cache to Rhino scripts. Host code picks the cache type through initialize, and
 * scripts then cache URIs and read, write and remove entries by key. Rhino callbacks are converted
 * by toAsFunction before they reach the core cache.
 */
package com.prirero.android.appscripts.rhino.context.cache

import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.cache.AsCache
import com.prirero.android.appscripts.core.context.cache.cacheresult.AsCacheResult
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.functions.CacheFileHelper
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsCache : AsScriptableObject<AsCache>(), JsIntegrationTestHelperApiAdapter<AsCache> {
    override fun createAdaptee() = AsCache()

    override fun jsConstructor() {}

    fun initialize(cacheType: CacheFileHelper.CacheType) {
        adaptee.initialize(cacheType)
    }

    @JSFunction
    fun cacheUri(cacheParams: NativeObject?, callBack: Function?, onUpdateCallBack: Function?) {
        // Both callbacks are converted separately; the result callback comes before the update one
        // in the signature.
        adaptee.cacheUri(cacheParams, toAsFunction(callBack), toAsFunction(onUpdateCallBack))
    }

    @JSFunction
    fun get(key: String?): JsObjectAdapter<AsCacheResult>? = adaptee.get(key)

    @JSFunction
    fun put(key: String?, data: Any?, callBack: Function?) {
        adaptee.put(key, data, toAsFunction(callBack))
    }

    @JSFunction
    fun remove(key: String?): Boolean = adaptee.remove(key)
}
