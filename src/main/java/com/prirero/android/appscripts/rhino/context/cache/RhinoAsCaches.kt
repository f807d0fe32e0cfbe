/*
 * Groups the caches for scripts. Each getter reads one cache from the core caches object and casts
 * it to the Rhino cache wrapper, so scripts reach RhinoAsCache methods through properties.
 */
package com.prirero.android.appscripts.rhino.context.cache

import com.prirero.android.appscripts.core.context.cache.AsCaches
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.annotations.JSGetter
import java.lang.reflect.InvocationTargetException

class RhinoAsCaches : AsScriptableObject<AsCaches>(), JsIntegrationTestHelperApiAdapter<AsCaches> {
    override fun createAdaptee() = AsCaches()

    override fun jsConstructor() {}

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getData(): RhinoAsCache = adaptee.data as RhinoAsCache

    /**
     * media and permanent are deprecated, which leaves data as the only undeprecated cache.
     */
    @Deprecated("")
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getMedia(): RhinoAsCache = adaptee.media as RhinoAsCache

    @Deprecated("")
    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getPermanent(): RhinoAsCache = adaptee.permanent as RhinoAsCache
}
