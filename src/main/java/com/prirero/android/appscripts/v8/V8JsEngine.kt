/*
 * Binds the core JsEngine contract to the V8 runtime held by the V8AsExecutor singleton. Java
 * values are turned into V8 arrays and objects for calls, and callbacks are wrapped as
 * V8AsFunction. Adapters for JsObjectSelfAdapter classes are created either by name lookup or by
 * instantiating the class itself. Every conversion uses the runtime that asExecutor returns at the
 * moment of the call.
 */
package com.prirero.android.appscripts.v8

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.utils.V8ObjectUtils
import com.prirero.android.appscripts.core.AsFunctionWithResources
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.core.utils.AsObjectFactory
import com.prirero.android.appscripts.v8.utils.V8AsObjectFactory
import io.alicorn.v8.V8JavaAdapter
import io.alicorn.v8.V8JavaObjectUtils

object V8JsEngine: JsEngine<V8Function, V8Array>() {

    @Suppress("UNCHECKED_CAST")
    override val adapterInstanceFactory: AsObjectFactory<JsObjectAdapter<*>>
        get() = V8AsObjectFactory as AsObjectFactory<JsObjectAdapter<*>>

    /**
     * The executor's current runtime is captured when the wrapper is made, and later calls run
     * against that same runtime.
     */
    override fun toAsFunction(jsFunct: V8Function?): AsFunctionWithResources =
            toAsFunction(jsFunct, asExecutor.v8)

    private fun toAsFunction(jsFunct: V8Function?, initialV8Runtime: V8): AsFunctionWithResources =
            V8AsFunction(jsFunct, initialV8Runtime)

    override val asExecutor: V8AsExecutor get() = V8AsExecutor.getInstance()

    override val undefined: Any get() = V8.getUndefined()

    override val timeOutProvider = V8TimeOutProvider(this)

    /**
     * Compares by equality with V8's shared undefined value, so null is not treated as undefined.
     */
    override fun isUndefined(objToCheck: Any?): Boolean = this.undefined == objToCheck

    override fun wrapArgsToJs(vararg javaObjectsToWrap: Any): V8Array =
            V8ObjectUtils.toV8Array(asExecutor.v8, javaObjectsToWrap.toList())

    @Suppress("UNCHECKED_CAST")
    override fun wrapToJs(arg: Any?): Any? = when (arg) {
        null -> null
        is List<*> -> V8ObjectUtils.toV8Array(asExecutor.v8, arg)
        is Map<*, *> -> V8ObjectUtils.toV8Object(asExecutor.v8, arg as Map<String, *>)
        else -> arg
    }

    override fun <J : JsObjectSelfAdapter> createJsAdapter(asClass: Class<J>): JsObjectAdapter<J> {
        return createV8NameBasedOrSelfAdapter(asClass)
    }

    /**
     * A ClassNotFoundException from the name-based lookup means no separate adapter class exists,
     * so the class itself is instantiated as its own adapter.
     */
    fun <J : JsObjectSelfAdapter> createV8NameBasedOrSelfAdapter(asClass: Class<J>): JsObjectAdapter<J> {
        try {
            return createV8NameBasedAdapter(asClass)
        } catch(e: ClassNotFoundException) {
            return createV8SelfAdapter(asClass)
        }
    }

    fun <J : JsObjectSelfAdapter> createV8SelfAdapter(asClass: Class<J>): JsObjectAdapter<J> {
        return asClass.newInstance() as JsObjectAdapter<J>
    }

    private fun <J : JsObjectSelfAdapter> createV8NameBasedAdapter(asClass: Class<J>): JsObjectAdapter<J> {
        return createNameBasedJsAdapter(asClass, ".v8.", ".V8As")
    }


    override fun <J : JsObject> validateAdapterClass(adapterClass: Class<*>, asClass: Class<J>) {
        super.validateAdapterClass(adapterClass, asClass)

        // Besides the base checks, the adapter must be a V8JsObjectAdapter subclass; otherwise an
        // IllegalStateException names both classes.
        if (!V8JsObjectAdapter::class.java.isAssignableFrom(adapterClass)) {
            throw IllegalStateException(adapterClass.toString() + " adapting " + asClass + " must extends V8JsObjectAdapter")
        }
    }

    /**
     * Converts a V8 object to a Java value through V8JavaObjectUtils, using the type cache of the
     * current runtime.
     */
    fun toJavaFromJs(obj: V8Object) =
            V8JavaObjectUtils.translateJavascriptArgumentToJava(
                    Any::class.java,
                    obj,
                    asExecutor.v8,
                    V8JavaAdapter.getCacheForRuntime(asExecutor.v8))

}
