/*
 * Exposes an AsCacheResult to scripts by forwarding each call to the adaptee, so the result can be
 * checked for null, string or object and read. Each exposed method carries both the V8 binding and
 * the Rhino JSFunction annotations, so either runtime can bind the same interface. Only object()
 * converts its value: it passes the adaptee's object through jsEngine.wrapToJs. The other getters
 * return the adaptee's values directly.
 */
package com.prirero.android.appscripts.common.context.cache.cacheresult

import com.prirero.android.appscripts.common.context.JsObjectCommonAdapter
import com.prirero.android.appscripts.core.context.cache.cacheresult.AsCacheResult
import com.prirero.android.appscripts.core.context.cache.cacheresult.NullCacheResult

import io.alicorn.v8.annotations.JSDisableMethodAutodetect
import io.alicorn.v8.annotations.JSFunction

import java.io.File
import java.io.InputStream

@JSDisableMethodAutodetect
interface AsCacheResultCommonAdapter<F> : JsObjectCommonAdapter<AsCacheResult, F> {

    @JSFunction
    @org.mozilla.javascript.annotations.JSFunction
    fun isNull(): Boolean {
        return adaptee.isNull
    }

    @JSFunction
    @org.mozilla.javascript.annotations.JSFunction
    fun isString(): Boolean {
        return adaptee.isString
    }

    @JSFunction
    @org.mozilla.javascript.annotations.JSFunction
    fun `object`(): Any? {
        val javaObject = adaptee.`object`()
        // Wrapping turns the plain Java object into the active engine's representation, so scripts
        // get a usable value instead of a raw host object.
        val jsObject = jsEngine.wrapToJs(javaObject)
        return jsObject
    }

    @JSFunction
    @org.mozilla.javascript.annotations.JSFunction
    fun string(): String? {
        return adaptee.string()
    }


    @JSFunction
    @org.mozilla.javascript.annotations.JSFunction
    fun isObject(): Boolean {
        return adaptee.isObject
    }


    @JSFunction
    @Deprecated("")
    @org.mozilla.javascript.annotations.JSFunction
    fun file(): File? {
        return adaptee.file()
    }


    @JSFunction
    @Deprecated("")
    @org.mozilla.javascript.annotations.JSFunction
    fun binary(): InputStream? {
        return adaptee.binary()
    }

    @JSFunction
    @Deprecated("")
    @org.mozilla.javascript.annotations.JSFunction
    fun uri(): String? {
        return adaptee.uri()

    }

    /**
     * Supplies NullCacheResult as the adaptee this interface creates, so a fresh adapter answers
     * as a null result.
     */
    override fun createAdaptee(): AsCacheResult {
        return NullCacheResult
    }
}
