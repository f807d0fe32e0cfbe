/*
 * Lets scripts use an AsActPax through Rhino @JSFunction methods that pass each call on to the
 * adaptee. Callbacks of the engine type F go through toAsFunction first, and the results of
 * toObject and get are wrapped by jsEngine before they return to the script.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsActPax
import org.mozilla.javascript.annotations.JSFunction

interface AsActPaxCommonAdapter<F> : JsObjectCommonAdapter<AsActPax, F> {

    override fun createAdaptee() = AsActPax()

    /**
     * The adaptee's return value goes back to the script unwrapped, unlike toObject and get.
     */
    @JSFunction
    fun addEventListener(event: String?, function: F?) = adaptee.addEventListener(event, toAsFunction(function))

    @JSFunction
    fun removeEventListener(listenerId: String?) {
        adaptee.removeEventListener(listenerId)
    }

    @JSFunction
    fun removeAllEventListeners() {
        adaptee.removeAllEventListeners()
    }

    @JSFunction
    fun toObject() = jsEngine.wrapToJs(adaptee.toObject())

    @JSFunction
    fun get(prop: String?) = jsEngine.wrapToJs(adaptee.get(prop))

}
