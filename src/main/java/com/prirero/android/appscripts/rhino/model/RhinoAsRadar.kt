/*
 * Gives scripts control over an AsRadar. Scripts can call start and stop, and they can add or
 * remove listeners for named events. Host code sets the tracked region through
 * initializeTrackedRegion, which is not annotated for scripts. Equality, hashing and text delegate
 * to the adaptee.
 */
package com.prirero.android.appscripts.rhino.model

import android.support.annotation.VisibleForTesting

import com.prirero.android.appscripts.core.model.AsRadar
import com.prirero.android.appscripts.rhino.AsScriptableObject

import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsRadar : AsScriptableObject<AsRadar>() {
    override fun createAdaptee(): AsRadar = AsRadar()

    override fun jsConstructor() {}

    /**
     * All three arguments are nullable and passed through untouched, so any null handling is done
     * in AsRadar.
     */
    fun initializeTrackedRegion(radarId: String?, beaconUuid: String?, shouldMonitorBtle: Boolean?) = adaptee.initializeTrackedRegion(radarId, beaconUuid, shouldMonitorBtle)

    @JSFunction
    fun start() = adaptee.start()

    @JSFunction
    fun stop() = adaptee.stop()

    /**
     * The Rhino Function, possibly null, is converted by toAsFunction before the adaptee stores
     * it. The adaptee's nullable String result is returned to the script as-is.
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
     * Getter for trackedUuid
     */
    @get:JSGetter
    @get:VisibleForTesting
    val trackedUuid: String?
        get() = adaptee.trackedUuid

    /**
     * This returns the adaptee's text, so scripts and logs see the radar's own description.
     */
    override fun toString(): String {
        return adaptee.toString()
    }

    /**
     * The identity check comes first, then adaptee equality for another RhinoAsRadar.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RhinoAsRadar) return false

        return adaptee == other.adaptee
    }

    override fun hashCode(): Int {
        return adaptee.hashCode()
    }
}
