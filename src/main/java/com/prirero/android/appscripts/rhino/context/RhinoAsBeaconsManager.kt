/*
 * Bridges scripts to an AsBeaconsManager. Scripts can create and remove radars and virtual
 * beacons, initialize and shut down detection, and register listeners for detection being enabled
 * or disabled. The create methods return Rhino wrapper objects. Scripts pass those same wrappers
 * back to removeRadar and stopVirtualBeacon, so a script must keep the reference to undo a
 * creation.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsBeaconsManager
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.appscripts.rhino.model.RhinoAsRadar
import com.prirero.android.appscripts.rhino.model.RhinoAsVirtualBeacon
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsBeaconsManager : AsScriptableObject<AsBeaconsManager>() {
    override fun createAdaptee() = AsBeaconsManager()

    @JSFunction
    @Suppress("UNUSED")
    fun createRadar(radarData: NativeObject?): RhinoAsRadar? = adaptee.createRadar(radarData as MutableMap<String, Any?>?) as RhinoAsRadar

    @JSFunction
    @Suppress("UNUSED")
    fun createVirtualBeacon(virtualBeaconData: NativeObject?): RhinoAsVirtualBeacon? = adaptee.createVirtualBeacon(virtualBeaconData as MutableMap<String, Any?>?) as RhinoAsVirtualBeacon

    @JSFunction
    @Suppress("UNUSED")
    fun removeRadar(radarToRemove: RhinoAsRadar?) {
        adaptee.removeRadar(radarToRemove)
    }

    @JSFunction
    @Suppress("UNUSED")
    fun stopVirtualBeacon(asVirtualBeacon: RhinoAsVirtualBeacon?) {
        adaptee.stopVirtualBeacon(asVirtualBeacon)
    }

    @JSFunction
    @Suppress("UNUSED")
    fun initialize(initData: NativeObject?, callbackFunc: Function?) {
        // Map<String, Any> is an unchecked cast, so non-String keys from the script reach the
        // adaptee unnoticed.
        adaptee.initialize(initData as Map<String, Any>?, toAsFunction(callbackFunc))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun shutdown(callbackFunc: Function?) {
        adaptee.shutdown(toAsFunction(callbackFunc))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun setDetectionEnabledListener(callbackFunc: Function?) {
        adaptee.setDetectionEnabledListener(toAsFunction(callbackFunc))
    }

    @JSFunction
    @Suppress("UNUSED")
    fun setDetectionDisabledListener(callbackFunc: Function?) {
        adaptee.setDetectionDisabledListener(toAsFunction(callbackFunc))
    }

    override fun jsConstructor() {
    }
}
