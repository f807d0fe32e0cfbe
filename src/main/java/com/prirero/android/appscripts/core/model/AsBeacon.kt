/*
 * JavaScript model of a beacon, filled by initialize from an AltBeacon Beacon. The first
 * identifier becomes the UUID string, the second and third become major and minor, and distance
 * and RSSI are copied too. Equality and hash code use only uuid, major and minor, so two readings
 * of one beacon with different RSSI or accuracy compare equal.
 */
package com.prirero.android.appscripts.core.model

import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import org.altbeacon.beacon.Beacon

/**
 * Beacon JS model object.
 *
 *
 * Also see RangedBleDevice
 */
class AsBeacon : JsObject, JsObjectSelfAdapter {

    /**
     * Must be set by initialize before equals, hashCode or toString read it. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var uuid: String
    var accuracy: Double = 0.0
    var rssi: Int = 0
    var major: Int = 0
    var minor: Int = 0
    lateinit var proximity: String

    fun initialize(altBeacon: Beacon) {
        uuid = altBeacon.getId1().toUuidString()
        major = altBeacon.getId2().toInt()
        minor = altBeacon.getId3().toInt()
        // proximity is not computed, always "na"
        proximity = "na"
        accuracy = altBeacon.getDistance()
        rssi = altBeacon.getRssi()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AsBeacon) {
            return false
        }

        // Matches hashCode's three fields, so equal beacons always share a hash code.
        return Objects.equal(uuid, other.uuid) && Objects.equal(major, other.major)
                && Objects.equal(minor, other.minor)
    }

    override fun hashCode(): Int {
        return Objects.hashCode(uuid, major, minor)
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("uuid", uuid)
                .add("major", major)
                .add("minor", minor)
                .add("proximity", proximity)
                .add("accuracy", accuracy)
                .add("rssi", rssi)
                .toString()
    }

    companion object {
        private const val serialVersionUID = 3382359378408199078L
    }
}
