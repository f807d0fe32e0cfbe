/*
 * Wraps an AsBleDevice so scripts can read its uuid, identifier, rssi and deviceIdentifier through
 * getters that query the adaptee on each access. There is no setter or initializer here. Identity,
 * hashing and text follow the adaptee.
 */
package com.prirero.android.appscripts.rhino.model

import com.prirero.android.appscripts.core.model.AsBleDevice
import com.prirero.android.appscripts.rhino.AsScriptableObject

import org.mozilla.javascript.annotations.JSGetter

class RhinoAsBleDevice : AsScriptableObject<AsBleDevice>() {
    override fun createAdaptee(): AsBleDevice = AsBleDevice()

    override fun jsConstructor() {}

    /**
     * Getter for uuid
     */
    @get:JSGetter
    val uuid: String?
        get() = adaptee.uuid

    /**
     * Getter for identifier
     */
    @get:JSGetter
    val identifier: String?
        get() = adaptee.identifier

    /**
     * Getter for rssi
     */
    @get:JSGetter
    val rssi: Int
        get() = adaptee.rssi

    /**
     * Getter for deviceIdentifier
     */
    @get:JSGetter
    val deviceIdentifier: String?
        get() = adaptee.deviceIdentifier

    /**
     * Two wrappers are equal when their adaptees are equal. A non-wrapper argument is always
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RhinoAsBleDevice) return false

        return adaptee == other.adaptee
    }

    /**
     * This uses the adaptee hash to stay consistent with equals.
     */
    override fun hashCode(): Int {
        return adaptee.hashCode()
    }

    override fun toString(): String {
        return adaptee.toString()
    }
}
