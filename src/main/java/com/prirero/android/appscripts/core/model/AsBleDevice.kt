/*
 * JavaScript model of a ranged Bluetooth device, filled by initialize from a RangedBleDevice. Its
 * uuid is stored as text, the device name as identifier, the RSSI as rssi, and the hardware
 * address as deviceIdentifier. Setters are private, so only initialize changes these values.
 * Unlike AsBeacon, equality includes rssi, so one device seen at different signal strengths gives
 * unequal objects.
 */
package com.prirero.android.appscripts.core.model

import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.bluetooth.RangedBleDevice

/**
 * JavaScript model for Bluetooth device ranged by us.
 *
 *
 * Also see Beacon.
 */
class AsBleDevice : JsObject, JsObjectSelfAdapter {

    /**
     * Stays null until initialize runs. Guava Objects handles null in equals and hashCode.
     */
    var uuid: String? = null
        private set
    var identifier: String? = null
        private set
    var rssi: Int = 0
        private set
    var deviceIdentifier: String? = null
        private set

    fun initialize(rangedBleDevice: RangedBleDevice) {
        val bluetoothDevice = rangedBleDevice.bluetoothDevice
        this.uuid = rangedBleDevice.uuid.toString()
        // BluetoothDevice.getName can return null, so identifier may still be null after
        // initialize.
        this.identifier = bluetoothDevice.getName()
        this.rssi = rangedBleDevice.rssi
        this.deviceIdentifier = bluetoothDevice.getAddress()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is AsBleDevice) {
            return false
        }

        // Compares the same four fields that hashCode hashes, which keeps the two consistent.
        return Objects.equal(uuid, other.uuid)
                && Objects.equal(identifier, other.identifier)
                && Objects.equal(deviceIdentifier, other.deviceIdentifier)
                && Objects.equal(rssi, other.rssi)
    }

    override fun hashCode(): Int {
        return Objects.hashCode(uuid, identifier, rssi, deviceIdentifier)
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("uuid", uuid)
                .add("identifier", identifier)
                .add("rssi", rssi)
                .add("deviceIdentifier", deviceIdentifier)
                .toString()
    }

    companion object {
        private const val serialVersionUID = 5185673716866921539L
    }

}
