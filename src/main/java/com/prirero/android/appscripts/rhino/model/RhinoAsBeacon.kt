/*
 * Wraps an AsBeacon for Rhino scripts and exposes its fields as read-only getters. Host code fills
 * it through initialize with an AltBeacon Beacon. Each getter reads the adaptee on every access,
 * so values reflect the adaptee's current state. Equality, hashing and text all delegate to the
 * adaptee, so wrappers around equal beacons behave as one key in sets and maps.
 */
package com.prirero.android.appscripts.rhino.model

import com.prirero.android.appscripts.core.model.AsBeacon
import com.prirero.android.appscripts.rhino.AsScriptableObject

import org.altbeacon.beacon.Beacon
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsBeacon : AsScriptableObject<AsBeacon>() {
    override fun createAdaptee(): AsBeacon = AsBeacon()

    override fun jsConstructor() {}

    /**
     * API call, forwarded to adaptee
     */
    fun initialize(altBeacon: Beacon) = adaptee.initialize(altBeacon)

    /**
     * Getter for uuid
     */
    @get:JSGetter
    val uuid: String?
        get() = adaptee.uuid

    /**
     * Getter for major
     */
    @get:JSGetter
    val major: Int
        get() = adaptee.major

    /**
     * Getter for minor
     */
    @get:JSGetter
    val minor: Int
        get() = adaptee.minor

    /**
     * Getter for proximity
     */
    @get:JSGetter
    val proximity: String?
        get() = adaptee.proximity

    /**
     * Getter for accuracy
     */
    @get:JSGetter
    val accuracy: Double
        get() = adaptee.accuracy

    /**
     * Getter for rssi
     */
    @get:JSGetter
    val rssi: Int
        get() = adaptee.rssi

    /**
     * Only another RhinoAsBeacon can match. A bare AsBeacon with an equal value still compares
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RhinoAsBeacon) return false

        return adaptee == other.adaptee
    }

    /**
     * This mirrors equals by hashing only the adaptee, so equal wrappers give equal hashes
     * whenever AsBeacon keeps that contract.
     */
    override fun hashCode(): Int {
        return adaptee.hashCode()
    }

    override fun toString(): String {
        return adaptee.toString()
    }
}
