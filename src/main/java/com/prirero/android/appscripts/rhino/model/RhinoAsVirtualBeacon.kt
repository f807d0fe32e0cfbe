/*
 * Wraps an AsVirtualBeacon. Scripts can reach only start, stop, the listener methods and the
 * getters. Host code configures the beacon through initialize, setMajor, setMinor,
 * advertiseWithBle and advertiseWithBeacon, which carry no JSFunction annotation. Unlike the other
 * model wrappers, it does not override equals, hashCode or toString.
 */
package com.prirero.android.appscripts.rhino.model

import android.support.annotation.VisibleForTesting

import com.prirero.android.appscripts.core.model.AsVirtualBeacon
import com.prirero.android.appscripts.rhino.AsScriptableObject

import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsVirtualBeacon : AsScriptableObject<AsVirtualBeacon>() {
    override fun createAdaptee(): AsVirtualBeacon = AsVirtualBeacon()

    override fun jsConstructor() {}

    /**
     * This reads the adaptee's flag on every access and holds no copy.
     */
    @get:JSGetter
    val isBTLE: Boolean
        get() = adaptee.isBTLE

    @get:JSGetter
    val isAdvertising: Boolean
        get() = adaptee.isAdvertising

    /**
     * The id and uuid are nullable and forwarded unchanged.
     */
    fun initialize(id: String?, uuid: String?) = adaptee.initialize(id, uuid)

    /**
     * Major is taken as a String here, unlike the Int major read from RhinoAsBeacon, so the
     * adaptee handles any conversion.
     */
    fun setMajor(major: String?) = adaptee.setMajor(major)

    fun setMinor(minor: String?) = adaptee.setMinor(minor)

    fun advertiseWithBle() = adaptee.advertiseWithBle()

    fun advertiseWithBeacon() = adaptee.advertiseWithBeacon()


    @JSFunction
    fun start() = adaptee.start()

    /**
     * This stays public only for tests. Without JSFunction, scripts cannot call it.
     */
    @VisibleForTesting
    fun startBeaconAdvertising() = adaptee.startBeaconAdvertising()

    @VisibleForTesting
    fun startBleAdvertising() = adaptee.startBleAdvertising()


    @JSFunction
    fun stop() = adaptee.stop()

    @VisibleForTesting
    fun stopBeaconAdvertising() = adaptee.stopBeaconAdvertising()

    @VisibleForTesting
    fun stopBleAdvertising() = adaptee.stopBleAdvertising()

    /**
     * The script callback is converted by toAsFunction before registration, as in RhinoAsRadar.
     */
    @JSFunction
    fun addEventListener(eventString: String?, function: Function?): String? {
        return adaptee.addEventListener(eventString, toAsFunction(function))
    }

    @JSFunction
    fun removeEventListener(listenerId: String?): Boolean = adaptee.removeEventListener(listenerId)

    @JSFunction
    fun removeAllEventListeners(): Boolean = adaptee.removeAllEventListeners()

    /**
     * This is readable from scripts, and VisibleForTesting also marks it for test inspection.
     */
    @get:JSGetter
    @get:VisibleForTesting
    val advertisedUuid: String?
        get() = adaptee.advertisedUuid
}
