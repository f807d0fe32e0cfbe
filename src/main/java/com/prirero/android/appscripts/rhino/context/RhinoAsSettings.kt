/*
 * Exposes the core settings object to Rhino scripts. Each @JSFunction method forwards a script
 * call to the adaptee, either through the shared settings adapter logic or through the base
 * scriptable object. Script listener functions are passed along as Rhino Function values.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsSettingsCommonAdapter
import com.prirero.android.appscripts.core.context.AsSettings
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsSettings : AsScriptableObject<AsSettings>(), AsSettingsCommonAdapter<Function> {
    /**
     * The qualified super call picks the AsSettingsCommonAdapter implementation, because more than
     * one supertype declares this member.
     */
    override fun createAdaptee(): AsSettings = super<AsSettingsCommonAdapter>.createAdaptee()

    override fun jsConstructor() {}

    @JSFunction
    override fun get(props: Any?) = super<AsSettingsCommonAdapter>.get(props)

    @JSFunction
    override fun addEventListener(event: String?, listener: Function?): String? =
            super.addEventListener(event, listener)

    @JSFunction
    override fun removeEventListener(listenerId: String?) = super.removeEventListener(listenerId)

    @JSFunction
    override fun removeAllEventListeners() = super.removeAllEventListeners()

    @JSFunction
    override fun toObject(): Any? = super.toObject()
}
