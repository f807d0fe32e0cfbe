/*
 * Gives scripts read-only access to an AsSubSettings through toObject and get, with both results
 * wrapped by jsEngine.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsSubSettings
import org.mozilla.javascript.annotations.JSFunction

interface AsSubSettingsCommonAdapter<F> : JsObjectCommonAdapter<AsSubSettings, F> {

    /**
     * The adaptee is built from an empty map.
     */
    override fun createAdaptee() = AsSubSettings(mapOf())

    @JSFunction
    fun toObject() = jsEngine.wrapToJs(adaptee.toObject())

    @JSFunction
    fun get(props: Any?) = jsEngine.wrapToJs(adaptee.get(props))

}
