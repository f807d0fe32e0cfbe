/*
 * Exposes a core sub-settings object to Rhino scripts, forwarding get and toObject to the shared
 * sub-settings adapter logic. Unlike the other wrappers here, its adaptee is a mutable lateinit
 * property.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsSubSettingsCommonAdapter
import com.prirero.android.appscripts.core.context.AsSubSettings
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsSubSettings : AsScriptableObject<AsSubSettings>(), AsSubSettingsCommonAdapter<Function> {
    /**
     * As a lateinit property, reading it before any assignment throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var adaptee: AsSubSettings

    override fun createAdaptee(): AsSubSettings = super<AsSubSettingsCommonAdapter>.createAdaptee()

    override fun jsConstructor() {}

    @JSFunction
    override fun get(props: Any?) = super<AsSubSettingsCommonAdapter>.get(props)

    @JSFunction
    override fun toObject(): Any? = super.toObject()
}
