/*
 * Exposes a cached AsCacheResult to scripts, with every method delegating to the default bodies in
 * AsCacheResultCommonAdapter. The isNull, isObject and isString checks sit beside the object and
 * string accessors, letting scripts test the result's kind before reading it.
 */
package com.prirero.android.appscripts.v8.context.cache.cacheresult

import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.common.context.cache.cacheresult.AsCacheResultCommonAdapter
import com.prirero.android.appscripts.core.context.cache.cacheresult.AsCacheResult
import com.prirero.android.appscripts.v8.V8JsObjectAdapter
import io.alicorn.v8.annotations.JSDisableMethodAutodetect
import io.alicorn.v8.annotations.JSFunction
import java.io.File
import java.io.InputStream

/**
 * With method autodetection off, only members carrying the io.alicorn JSFunction annotation are
 * bound into the V8 object.
 */
@JSDisableMethodAutodetect
class V8AsCacheResult: V8JsObjectAdapter<AsCacheResult>(), AsCacheResultCommonAdapter<V8Function> {

    override lateinit var adaptee: AsCacheResult

    override fun createAdaptee(): AsCacheResult = super<AsCacheResultCommonAdapter>.createAdaptee()

    /**
     * Each exposed method carries both the V8 binding's and Rhino's JSFunction annotation; binary,
     * file and uri remain exposed even though marked deprecated.
     */
    @JSFunction @org.mozilla.javascript.annotations.JSFunction @Deprecated("") override fun binary(): InputStream? = super<AsCacheResultCommonAdapter>.binary()

    @JSFunction @org.mozilla.javascript.annotations.JSFunction @Deprecated("") override fun file(): File? = super<AsCacheResultCommonAdapter>.file()

    @JSFunction @org.mozilla.javascript.annotations.JSFunction override fun isNull(): Boolean = super<AsCacheResultCommonAdapter>.isNull()

    @JSFunction @org.mozilla.javascript.annotations.JSFunction override fun isObject(): Boolean = super<AsCacheResultCommonAdapter>.isObject()

    @JSFunction @org.mozilla.javascript.annotations.JSFunction override fun isString(): Boolean = super<AsCacheResultCommonAdapter>.isString()

    @JSFunction @org.mozilla.javascript.annotations.JSFunction override fun `object`(): Any? = super<AsCacheResultCommonAdapter>.`object`()

    @JSFunction @org.mozilla.javascript.annotations.JSFunction override fun string(): String? = super<AsCacheResultCommonAdapter>.string()

    @JSFunction @org.mozilla.javascript.annotations.JSFunction @Deprecated("") override fun uri(): String? = super<AsCacheResultCommonAdapter>.uri()
}
