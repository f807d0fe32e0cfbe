/*
 * Exposes AsSubSettings to scripts through the V8 adapter base, with every member forwarding to
 * the default body in AsSubSettingsCommonAdapter.
 */
package com.prirero.android.appscripts.v8.context

import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.common.context.AsSubSettingsCommonAdapter
import com.prirero.android.appscripts.core.context.AsSubSettings
import com.prirero.android.appscripts.v8.V8JsObjectAdapter
import org.mozilla.javascript.annotations.JSFunction

class V8AsSubSettings: V8JsObjectAdapter<AsSubSettings>(), AsSubSettingsCommonAdapter<V8Function> {

    override lateinit var adaptee: AsSubSettings

    /**
     * The qualified super call explicitly selects the common adapter's default rather than
     * anything inherited from V8JsObjectAdapter.
     */
    override fun createAdaptee(): AsSubSettings = super<AsSubSettingsCommonAdapter>.createAdaptee()

    @JSFunction
    override fun get(props: Any?): Any? = super<AsSubSettingsCommonAdapter>.get(props)

    @JSFunction
    override fun toObject(): Any? = super<AsSubSettingsCommonAdapter>.toObject()
}
