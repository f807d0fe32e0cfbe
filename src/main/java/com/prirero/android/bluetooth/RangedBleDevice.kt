/*
 * Immutable record pairing a Bluetooth device with a UUID and its RSSI reading.
 */
package com.prirero.android.bluetooth

import android.bluetooth.BluetoothDevice
import java.util.UUID

data class RangedBleDevice(
    val uuid: UUID,
    val bluetoothDevice: BluetoothDevice,
    val rssi: Int
)
