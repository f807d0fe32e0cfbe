/*
 * Advertises a BLE service UUID through Android's BluetoothLeAdvertiser, with the local adapter
 * renamed after a shortened id. startAdvertising gets the Bluetooth manager and adapter from the
 * application and renames the adapter. It then builds the settings and payload, wraps the caller's
 * callback and starts advertising. A missing manager, adapter or advertiser reports onStartFailure
 * at once instead. The advertiser and the wrapped callback are kept in fields so that
 * stopAdvertising can hand the same callback back. The testing setters replace those fields or the
 * id directly.
 */
package com.prirero.android.bluetooth.virtualbeacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleEmitter implements VirtualBeaconEmitter {

    /**
     * AdvertiseSettings treats a timeout of 0 as no time limit, so advertising runs until
     * stopAdvertising is called.
     */
    public static final int BLE_TIMEOUT = 0;
    /**
     * For example, id "ABCDEFGHIJ" becomes the name "ABCDEFGH", while "AB" is used whole.
     */
    public static final int MAX_BLE_DEVICE_NAME_LENGTH = 8;
    /**
     * Taken once when the object is created, and used only to look up the Bluetooth system
     * service.
     */
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    private BluetoothLeAdvertiser bluetoothLeAdvertiser;
    private AdvertiseCallback advertiseCallback;
    private String id;
    private String uuid;


    @VisibleForTesting
    public BleEmitter(String id, String uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    public static BleEmitter newInstanceWithIdAndUuid(@NonNull String id, @NonNull String uuid) {
        // A null id or uuid throws NullPointerException here rather than later inside
        // startAdvertising.
        Preconditions.checkNotNull(id, "Id is NULL!");
        Preconditions.checkNotNull(uuid, "Uuid is NULL!");

        return new BleEmitter(id, uuid);
    }

    @Override
    public void startAdvertising(@NonNull VirtualAdvertisingCallback virtualAdvertisingCallback) {
        Preconditions.checkNotNull(virtualAdvertisingCallback, "VirtualAdvertisingCallback is NULL!");

        BluetoothManager bluetoothManager = (BluetoothManager) prireRoApplication.getSystemService(Context.BLUETOOTH_SERVICE);
        if (null != bluetoothManager){
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (null != bluetoothAdapter) {
                // Device name is limited to the first MAX_BLE_DEVICE_NAME_LENGTH chars of the ID
                bluetoothAdapter.setName(id.substring(0, Math.min(id.length(), MAX_BLE_DEVICE_NAME_LENGTH)));

                AdvertiseSettings advertiseSettings = buildAdvertiseSettings();
                AdvertiseData advertiseData = buildAdvertiseData();
                // Must run before startAdvertising below so that the advertiseCallback field is
                // non-null when passed in and when stopAdvertising later reuses it.
                initAdvertiseCallback(virtualAdvertisingCallback);

                // Stored even when null, so after a failed start stopAdvertising stays a no-op.
                bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();

                if (null != bluetoothLeAdvertiser) {
                    // The outcome arrives later through the wrapped callback, not as a return
                    // value.
                    bluetoothLeAdvertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback);
                } else {
                    virtualAdvertisingCallback.onStartFailure();
                }
            } else {
                virtualAdvertisingCallback.onStartFailure();
            }
        } else {
            virtualAdvertisingCallback.onStartFailure();
        }
    }

    @VisibleForTesting
    public AdvertiseSettings buildAdvertiseSettings() {
        AdvertiseSettings.Builder advertiseSettingsBuilder = new AdvertiseSettings.Builder();
        advertiseSettingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
        advertiseSettingsBuilder.setTimeout(BLE_TIMEOUT);
        return advertiseSettingsBuilder.build();
    }

    @VisibleForTesting
    public AdvertiseData buildAdvertiseData() {
        AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder();
        // ParcelUuid.fromString throws IllegalArgumentException if uuid is not in standard UUID
        // text form.
        advertiseDataBuilder.addServiceUuid(ParcelUuid.fromString(uuid));
        // The name set on the adapter in startAdvertising goes into the payload next to the UUID;
        // a payload too large for the advertiser ends in onStartFailure.
        advertiseDataBuilder.setIncludeDeviceName(true);
        return advertiseDataBuilder.build();
    }

    @VisibleForTesting
    public void initAdvertiseCallback(VirtualAdvertisingCallback virtualAdvertisingCallback) {
        // Replaces any earlier callback; the platform error code is dropped because the caller's
        // interface takes no arguments.
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                virtualAdvertisingCallback.onStartSuccess();
            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                virtualAdvertisingCallback.onStartFailure();
            }
        };
    }

    @Override
    public void stopAdvertising() {
        // Covers stop before start, and a start that found no advertiser.
        if (null != bluetoothLeAdvertiser && null != advertiseCallback) {
            bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
        }
    }

    @VisibleForTesting
    public void setAdvertiseCallback(AdvertiseCallback advertiseCallback) {
        this.advertiseCallback = advertiseCallback;
    }

    @VisibleForTesting
    public void setBluetoothLeAdvertiser(BluetoothLeAdvertiser bluetoothLeAdvertiser) {
        this.bluetoothLeAdvertiser = bluetoothLeAdvertiser;
    }

    @VisibleForTesting
    public void setId(String id) {
        this.id = id;
    }

}
