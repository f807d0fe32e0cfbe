/*
 * Base for V8 adapters that own an adaptee built by the subclass and turn incoming V8 functions
 * into core AsFunction callbacks through V8JsEngine.
 */
package com.prirero.android.appscripts.v8

import android.support.annotation.VisibleForTesting
import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.helpers.getClassGenericArgument

abstract class V8JsObjectAdapter<T: JsObject> protected constructor() : JsObjectAdapter<T> {

    /**
     * Initialised during the base constructor, so createAdaptee runs before subclass fields are
     * set and must not depend on them.
     */
    override var adaptee: T = createAdaptee()
        @VisibleForTesting set

    protected abstract fun createAdaptee(): T

    val jsEngine: JsEngine<V8Function, *>
        get() = V8JsEngine

    @Throws(IllegalAccessException::class, InstantiationException::class)
    private fun createAdapteeReflectionBased(): T {
        val adapteeClass = getClassGenericArgument(this);
        return adapteeClass.newInstance() as T
    }

    fun toAsFunction(callBackFunction: V8Function?): AsFunction =
            jsEngine.toAsFunction(callBackFunction)

    /**
     * Extension form, so subclass code can write fn.toAsFunction(). JvmName avoids a JVM signature
     * clash with the method above, since both take a V8Function.
     */
    @JvmName("toAsFunctionOfReceiver") fun V8Function?.toAsFunction(): AsFunction = toAsFunction(this)
}
