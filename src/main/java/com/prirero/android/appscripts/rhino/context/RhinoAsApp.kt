/*
 * Wraps a core AsApp so Rhino scripts can read app state as JS properties through @JSGetter and
 * call app actions as JS functions. Each action converts script arguments before forwarding them.
 * NativeObject configs are cast to Map, which works because Rhino's NativeObject implements Map.
 * Function callbacks are wrapped by toAsFunction. The invitations and crypto getters downcast what
 * the adaptee returns, so those objects must be the Rhino wrappers from this package.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsApp
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsApp : AsScriptableObject<AsApp>() {
    override fun createAdaptee() = AsApp()

    @JSGetter
    @Suppress("UNUSED")
    fun getBuildDate() = adaptee.buildDate

    @JSGetter
    @Suppress("UNUSED")
    fun getTheme() = adaptee.theme

    @JSGetter
    @Suppress("UNUSED")
    fun getScheme() = adaptee.scheme

    @JSGetter
    @Suppress("UNUSED")
    fun getType() = adaptee.type

    @JSGetter
    @Suppress("UNUSED")
    fun getVersion() = adaptee.version

    @JSGetter
    @Suppress("UNUSED")
    fun isVisible() = adaptee.isVisible

    @JSGetter
    @Suppress("UNUSED")
    fun getLandingEvent() = adaptee.landingEvent

    @JSGetter
    @Suppress("UNUSED")
    fun getInvitations() = adaptee.getInvitations() as RhinoAsAppInvitations

    @JSGetter
    @Suppress("UNUSED")
    fun getCrypto() = adaptee.getCrypto() as RhinoAsCrypto

    @JSFunction
    @Suppress("UNUSED")
    fun activateEvent(actcode: String?) {
        adaptee.activateEvent(actcode)
    }

    @JSFunction
    @Suppress("UNUSED")
    fun openLandingEvent(callBackFunction: Function?) {
        adaptee.openLandingEvent(toAsFunction(callBackFunction))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun lock(callbackFunction: Function?) {
        adaptee.lock(toAsFunction(callbackFunction))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun runRemoteAppScript(config: NativeObject?, callBackFunction: Function?) {
        // A null config stays null through the nullable cast. A NativeObject passes unchanged as a
        // Map, so the adaptee reads the script's keys directly.
        adaptee.runRemoteAppScript(config as Map<*, *>?, toAsFunction(callBackFunction))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun runAppScriptInEvent(config: NativeObject?, callBackFunction: Function?) {
        adaptee.runAppScriptInEvent(config as Map<*, *>?, toAsFunction(callBackFunction))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun openApp(config: NativeObject?, callbackFunction: Function?) {
        adaptee.openApp(config as Map<*, *>?, toAsFunction(callbackFunction))
    }

    override fun jsConstructor() {
    }

    companion object {
        /**
         * Compiled to a static final field on RhinoAsApp, which Java serialization reads as the
         * stream version. ScriptableObject is Serializable.
         */
        const val serialVersionUID = 8240135773079472051L
    }
}
