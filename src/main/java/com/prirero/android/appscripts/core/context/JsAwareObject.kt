/*
 * Base class for objects exposed to JavaScript. It gives subclasses helpers that go through the
 * shared engine: building error maps, testing for JavaScript null or undefined, and wrapping
 * callbacks as pending or listener functions. The engine is fetched from JsEngine.getInstance() on
 * every access.
 */
package com.prirero.android.appscripts.core.context

import android.support.annotation.VisibleForTesting
import android.util.Log
import com.google.common.base.Strings
import com.google.common.collect.ImmutableMap
import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.AsListenerFunction
import com.prirero.android.appscripts.core.AsPendingFunction
import com.prirero.android.appscripts.core.JsEngine

open class JsAwareObject : JsThreadsAwareObject(), JsObjectSelfAdapter {

    /**
     * Starts as the adapter the parent class supplies and can be replaced later.
     */
    override var adaptee: JsObjectSelfAdapter = super.adaptee

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    val jsEngine: JsEngine<Any, *>
        get() = JsEngine.getInstance()

    protected fun toErrorMap(e: Exception): ImmutableMap<String, String> {
        // A null message becomes an empty string, so the map never holds null, which ImmutableMap
        // rejects. The stack trace text comes from Android's Log.
        return ImmutableMap.of("message", Strings.nullToEmpty(e.message), "stackTrace", Log.getStackTraceString(e))
    }

    protected fun toErrorMap(errorMsg: String): ImmutableMap<String, String> {
        return ImmutableMap.of("message", errorMsg)
    }

    /**
     * Returns true in case object is javascript null or undefined
     */
    protected fun isNullOrUndefined(objectFromJS: Any?): Boolean {
        // The Kotlin null check runs first, so the engine is asked only about non-null values.
        return objectFromJS == null || jsEngine.isUndefined(objectFromJS)
    }

    protected fun toPendingFunction(callBack: AsFunction): AsPendingFunction {
        return jsEngine.toPendingFunction(callBack)
    }

    protected fun toListenerFunction(listener: AsFunction): AsListenerFunction {
        return jsEngine.toListenerFunction(listener)
    }
}
