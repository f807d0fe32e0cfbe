/*
 * Gives scripts an AsSettings with event listeners and property reads. Callbacks are converted
 * with toAsFunction, and object results are wrapped by jsEngine for the script.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsSettings
import org.mozilla.javascript.annotations.JSFunction

interface AsSettingsCommonAdapter<F> : JsObjectCommonAdapter<AsSettings, F> {

    override fun createAdaptee() = AsSettings()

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

    /**
     * Here props is Any?, so values that are not strings reach the adaptee. The AsActPax adapter's
     * get accepts only a String.
     */
    @JSFunction
    fun get(props: Any?) = jsEngine.wrapToJs(adaptee.get(props))

}
