/*
 * Base for a script runtime: it converts Java values into engine values, turns engine functions
 * into AsFunctionWithResources, and builds adapter objects that expose JsObjectSelfAdapter
 * instances to scripts. The companion holds one process-wide engine, chosen on the first
 * getInstance call from the "enableV8" preference. Adapters come from jsAdapterCreator, which
 * defaults to the subclass's createJsAdapter, and newJsAdapter then sets the adaptee. Pending,
 * listener and change-listener functions are bound to the executor's current event-loop service at
 * creation.
 */
package com.prirero.android.appscripts.core

import android.annotation.SuppressLint
import android.preference.PreferenceManager
import android.support.annotation.VisibleForTesting

import com.google.common.base.MoreObjects
import com.prirero.android.PrireRoApplication
import com.prirero.android.appscripts.core.changetracker.AsChangesListenerFunction
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.core.utils.AsObjectFactory
import com.prirero.android.appscripts.rhino.RhinoJsEngine
import com.prirero.android.appscripts.rhino.TimeOutProvider
import com.prirero.android.appscripts.v8.V8JsEngine
import com.prirero.android.helpers.getClassGenericArgument

import java.util.concurrent.ExecutionException

import timber.log.Timber

abstract class JsEngine<out F, A> {

    abstract fun wrapToJs(arg: Any?): Any?
    abstract fun wrapArgsToJs(vararg javaObjectsToWrap: Any): A
    /**
     * UnsafeVariance lets the out-projected F appear as a parameter; the argument may be null.
     */
    abstract fun toAsFunction(jsFunct: @UnsafeVariance F?): AsFunctionWithResources

    abstract val undefined: Any

    abstract fun isUndefined(objToCheck: Any?): Boolean

    abstract val adapterInstanceFactory: AsObjectFactory<JsObjectAdapter<*>>

    abstract val timeOutProvider: TimeOutProvider<@UnsafeVariance F>

    protected abstract fun <J : JsObjectSelfAdapter> createJsAdapter(asClass: Class<J>): JsObjectAdapter<J>
    abstract val asExecutor : AsExecutor

    /**
     * Delegates to createJsAdapter, giving tests a value to restore after replacing
     * jsAdapterCreator.
     */
    val defaultJsAdapterCreator: (Class<JsObjectSelfAdapter>) -> JsObjectAdapter<JsObjectSelfAdapter> = {
        createJsAdapter(it)
    }
    /**
     * Replacing this changes what newObject and newJsAdapter return for every class.
     */
    var jsAdapterCreator: (Class<JsObjectSelfAdapter>) -> JsObjectAdapter<JsObjectSelfAdapter> = defaultJsAdapterCreator
        @VisibleForTesting set

    @Throws(ExecutionException::class)
    fun reInitExecutor() = asExecutor.reInitInstance()

    /**
     * The event-loop service is read now and kept by the AsPendingFunction, so each later trigger
     * runs on that service.
     */
    fun toPendingFunction(asFunction: AsFunction) =
            AsPendingFunction(asFunction, asExecutor.currentEventLoopExecutorService)

    fun toListenerFunction(asFunction: AsFunction) =
            AsListenerFunction(asFunction, asExecutor.currentEventLoopExecutorService)

    fun toChangesListener(asFunction: AsFunction, name: String) =
            AsChangesListenerFunction(asFunction, name,asExecutor.currentEventLoopExecutorService)

    /**
     * Both casts are unchecked because of erasure; a creator returning the wrong adapter type
     * fails only where the adaptee is used.
     */
    fun <J : JsObjectSelfAdapter> newObject(asClass: Class<J>) =
            jsAdapterCreator(asClass as Class<JsObjectSelfAdapter>) as JsObjectAdapter<J>

    @JvmOverloads
    @SuppressLint("VisibleForTests")
    fun <J : JsObjectSelfAdapter> newJsAdapter(asObjectToAdapt: J, asClassToAdapt: Class<J> = asObjectToAdapt.javaClass): JsObjectAdapter<J> {

        val jsAdapter = newObject(asClassToAdapt)
        jsAdapter.adaptee = asObjectToAdapt
        return jsAdapter
    }

    protected fun <J : JsObjectSelfAdapter> createNameBasedJsAdapter(
            asClass: Class<J>,
            jsAdapterSubPackage: String,
            jsAdapterClassPrefix: String): JsObjectAdapter<J> {

        val asLogicClasName = asClass.canonicalName

        // Example: a.core.b.AsFoo with ".js." and ".JsAs" becomes a.js.b.JsAsFoo. Every occurrence
        // is replaced, so a ".As" elsewhere in the package also changes, and anonymous or local
        // classes, which have no canonical name, fail here.
        val adapterClassName = asLogicClasName
                .replace(".core.", jsAdapterSubPackage)
                .replace(".As", jsAdapterClassPrefix)

        // Throws ClassNotFoundException when no class has the derived name.
        val adapterClass = Class.forName(adapterClassName)
        validateAdapterClass(adapterClass, asClass)
        val jsAdapter = adapterInstanceFactory.newObject(adapterClass as Class<JsObjectAdapter<*>>) as JsObjectAdapter<J>

        return jsAdapter
    }

    protected open fun <J : JsObject> validateAdapterClass(adapterClass: Class<*>, asClass: Class<J>) {

        // Exact equality with the adapter's generic argument, so an adapter for a supertype or
        // subtype of asClass is rejected.
        val adaptedASClass = adapterClass.getClassGenericArgument()

        if (asClass != adaptedASClass)
            throw IllegalStateException("$adapterClass is not adapting $asClass, but $adaptedASClass")
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this).add("id", hashCode()).toString()
    }

    companion object {

        @JvmStatic
        fun getInstance(): JsEngine<Any, *> {

            // Unchecked cast; the first call triggers engine selection.
            @Suppress("UNCHECKED_CAST")
            val jsEngine = jsEngine as JsEngine<Any, *>
            return jsEngine
        }

        private var _jsEngine: JsEngine<*, *>? = null

        private var jsEngine: JsEngine<*, *>
            get() {

                val _jsEngine = _jsEngine
                // The backing field is read once into a local. When it is null, the engine is
                // chosen, stored and returned through the getter, which then finds it set.
                return if (_jsEngine == null) {

                    // Needs PrireRoApplication's instance; a missing preference reads as false,
                    // which selects RhinoJsEngine.
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
                    val useV8 = sharedPreferences.getBoolean("enableV8", false)

                    JsEngine._jsEngine = if (useV8) {
                        V8JsEngine
                    } else {
                        RhinoJsEngine
                    }

                    // Runs after the field is set, so this read of jsEngine returns the chosen
                    // engine.
                    Timber.w("JS runtime is " + jsEngine)
                    JsEngine.jsEngine
                } else {
                    _jsEngine
                }
            }
            private set(value) {
                _jsEngine = value
            }

        /**
         * After this call, getInstance returns the test engine, and the preference is not
         * consulted.
         */
        @VisibleForTesting
        fun setJsEngineForTests(testJsEngine: JsEngine<*, *>) {
            jsEngine = testJsEngine
        }
    }
}
