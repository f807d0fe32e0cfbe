/*
 * Exposes a cached result to Rhino scripts. Every script-visible method hands off to the inherited
 * default in AsCacheResultCommonAdapter, which works on the adaptee AsCacheResult. isNull,
 * isObject and isString let a script test which accessor applies before calling object, string,
 * binary, file or uri.
 */
package com.prirero.android.appscripts.rhino.context.cache.cacheresult

import com.prirero.android.appscripts.common.context.cache.cacheresult.AsCacheResultCommonAdapter
import com.prirero.android.appscripts.core.context.cache.cacheresult.AsCacheResult
import com.prirero.android.appscripts.rhino.AsScriptableObject

import io.alicorn.v8.annotations.JSFunction

import java.io.File
import java.io.InputStream

import org.mozilla.javascript.Function

class RhinoAsCacheResult : AsScriptableObject<AsCacheResult>(), AsCacheResultCommonAdapter<Function> {
    /**
     * This is a lateinit property, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var adaptee: AsCacheResult

    /**
     * Each accessor carries both the io.alicorn.v8 and the Rhino JSFunction annotations, so either
     * script binding can find it. Deprecated ones still forward.
     */
    @JSFunction
    @Deprecated("")
    @org.mozilla.javascript.annotations.JSFunction
    override fun binary(): InputStream? = super.binary()

    @JSFunction
    @Deprecated("")
    @org.mozilla.javascript.annotations.JSFunction
    override fun file(): File? = super.file()

    @JSFunction
    @org.mozilla.javascript.annotations.JSFunction
    override fun isNull(): Boolean = super.isNull()

    @JSFunction
    @org.mozilla.javascript.annotations.JSFunction
    override fun isObject(): Boolean = super.isObject()

    @JSFunction
    @org.mozilla.javascript.annotations.JSFunction
    override fun isString(): Boolean = super.isString()

    @JSFunction
    @org.mozilla.javascript.annotations.JSFunction
    override fun `object`(): Any? = super.`object`()

    @JSFunction
    @org.mozilla.javascript.annotations.JSFunction
    override fun string(): String? = super.string()

    @JSFunction
    @Deprecated("")
    @org.mozilla.javascript.annotations.JSFunction
    override fun uri(): String? = super.uri()

    override fun jsConstructor() {}

    /**
     * The class inherits createAdaptee from both supertypes, so the qualifier selects the adapter
     * interface's implementation.
     */
    override fun createAdaptee(): AsCacheResult = super<AsCacheResultCommonAdapter>.createAdaptee()
}
