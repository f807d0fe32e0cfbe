/*
 * Base class for Rhino scriptable objects that wrap a JsObject adaptee, which the subclass builds
 * through createAdaptee when this object is constructed. The class name reported to Rhino is the
 * Java simple class name, and Rhino callbacks become AsFunction values through RhinoJsEngine.
 */
package com.prirero.android.appscripts.rhino

import android.support.annotation.VisibleForTesting

import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.helpers.getClassGenericArgument

import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject

abstract class AsScriptableObject<T : JsObject> : ScriptableObject(), JsObjectAdapter<T> {

    private val undefined_string = "undefined"

    @set:VisibleForTesting
    override var adaptee: T = createAdaptee()

    protected abstract fun createAdaptee(): T

    abstract fun jsConstructor()

    @Throws(IllegalAccessException::class, InstantiationException::class)
    private fun createAdapteeReflectionBased(): T {
        val genericTParamClazz = getClassGenericArgument<Any>()
        val adaptee = genericTParamClazz.newInstance() as T
        return adaptee
    }

    override fun getClassName(): String = javaClass.simpleName

    val jsEngine: JsEngine<org.mozilla.javascript.Function,*>
        get() = RhinoJsEngine

    fun toAsFunction(callBackFunction: Function?): AsFunction {
        val adaptedFunction : AsFunction = jsEngine.toAsFunction(callBackFunction)
        return adaptedFunction
    }

    /**
     * JvmName avoids a JVM signature clash with toAsFunction(Function) above, which takes the same
     * single parameter.
     */
    @JvmName("toAsFunctionOfReceiver") fun Function?.toAsFunction(): AsFunction = toAsFunction(this)

    companion object {

        private const val serialVersionUID = -62713799962997448L
    }

}
