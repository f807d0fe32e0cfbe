/*
 * Adapts a Rhino Function to the engine's AsFunction contract, calling it with the Context and
 * scope captured when the adapter is created.
 */
package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.BaseAsFunction

import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject

class RhinoAsFunction(
        private val functionToCall: Function?,
        private val initialContext: Context,
        private val initialScope: ScriptableObject
)

    : BaseAsFunction<Array<Any?>> {

    override fun freeResources() {
        // no-op
    }

    override val jsEngine: RhinoJsEngine get() = RhinoJsEngine

    override fun callInner(params: Array<Any?>): Any? {
        // A null function yields null, and the captured scope serves as both the call scope and
        // this.
        return functionToCall?.call(initialContext, initialScope, initialScope, params)
    }

}
