/*
 * Singleton Rhino implementation of JsEngine. It supplies the adapter factory, executor and
 * timeout provider, converts Java values and callbacks for Rhino, and finds adapter classes by
 * naming convention. Converted functions and wrapped values use the context and scope of the
 * shared RhinoAsExecutor instance, so that executor must be set up before these calls.
 */
package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.AsFunctionWithResources
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.core.utils.AsObjectFactory
import com.prirero.android.appscripts.rhino.utils.RhinoAsObjectFactory

import java8.util.J8Arrays

import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

object RhinoJsEngine : JsEngine<org.mozilla.javascript.Function, Array<Any?>>() {

    // Constants ================================================================
    private val undefined_string: String = "undefined"

    override val adapterInstanceFactory = RhinoAsObjectFactory as AsObjectFactory<JsObjectAdapter<*>>
    override val asExecutor get() = RhinoAsExecutor.getInstance()
    override val timeOutProvider = RhinoTimeOutProvider(this)

    override val undefined: Any get() = Undefined.instance

    /**
     * Treats both Rhino's Undefined and the literal string "undefined" as undefined, so a script
     * value equal to that string also counts.
     */
    override fun isUndefined(objToCheck: Any?): Boolean = objToCheck == (undefined_string) || Undefined.isUndefined(objToCheck)

    override fun toAsFunction(jsFunct: org.mozilla.javascript.Function?): AsFunctionWithResources {
        // Uses the executor's context and scope as they are at call time.
        return toAsFunction(jsFunct, asExecutor.context, asExecutor.scope)
    }

    fun toAsFunction(jsFunct: org.mozilla.javascript.Function?,
                     initialContext: Context,
                     initialScope: ScriptableObject
    ): AsFunctionWithResources {
        return RhinoAsFunction(jsFunct, initialContext, initialScope)
    }

    override fun wrapArgsToJs(vararg javaObjectsToWrap: Any): Array<Any?> {
        // Each argument is wrapped through wrapToJs into an Object array with the same length and
        // order as the input.
        return J8Arrays.stream(javaObjectsToWrap)
                .map { arg: Any? -> wrapToJs(arg) }
                .toArray()
    }

    override fun wrapToJs(arg: Any?) = Context.javaToJS(arg, asExecutor.scope)

    override fun <J : JsObjectSelfAdapter> createJsAdapter(asClass: Class<J>): JsObjectAdapter<J> {
        return createRhinoNameBasedAdapter(asClass)
    }

    // Adapters live in the ".rhino." package and are prefixed with "RhinoAs"
    private fun <J : JsObjectSelfAdapter> createRhinoNameBasedAdapter(asClass: Class<J>): JsObjectAdapter<J> {
        return createNameBasedJsAdapter(asClass, ".rhino.", ".RhinoAs")
    }

    override fun <J : JsObject> validateAdapterClass(adapterClass: Class<*>, asClass: Class<J>) {
        super.validateAdapterClass(adapterClass, asClass)
        // Adds a Rhino-specific check on top of the base validation: the adapter class must extend
        // AsScriptableObject, or an IllegalStateException is thrown.
        if (!AsScriptableObject::class.java.isAssignableFrom(adapterClass))
            throw IllegalStateException("$adapterClass adapting $asClass must extends AsScriptableObject")
    }

}
