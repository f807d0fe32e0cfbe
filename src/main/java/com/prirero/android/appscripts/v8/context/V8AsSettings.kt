/*
 * Exposes an AsSettings to V8 scripts: each member forwards to the default body in
 * AsSettingsCommonAdapter, with V8Function as the callback type, and the class adds only Rhino's
 * JSFunction marks. Unlike the single-property get in the act-pax adapter, get here takes a props
 * value of any type.
 */
package com.prirero.android.appscripts.v8.context

import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.common.context.AsSettingsCommonAdapter
import com.prirero.android.appscripts.core.context.AsSettings
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

import org.mozilla.javascript.annotations.JSFunction

class V8AsSettings : V8JsObjectAdapter<AsSettings>(), AsSettingsCommonAdapter<V8Function> {

    override fun createAdaptee() = super<AsSettingsCommonAdapter>.createAdaptee()

    @JSFunction
    override fun toObject() = super<AsSettingsCommonAdapter>.toObject()

    /**
     * props is typed Any?, so scripts may pass whatever shape the shared adapter accepts.
     */
    @JSFunction
    override fun get(props: Any?) = super<AsSettingsCommonAdapter>.get(props)

    @JSFunction
    override fun addEventListener(event: String?, function: V8Function?) = super<AsSettingsCommonAdapter>.addEventListener(event, function)

    /**
     * Remove an event listener

     * @param listenerId is the value returned from addEventListener
     */
    @JSFunction
    override fun removeEventListener(listenerId: String?) = super<AsSettingsCommonAdapter>.removeEventListener(listenerId)

    /**
     * Remove all event listeners
     */
    @JSFunction
    override fun removeAllEventListeners() = super<AsSettingsCommonAdapter>.removeAllEventListeners()
}
