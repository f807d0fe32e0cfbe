/*
 * Advertises an iBeacon-layout frame through the AltBeacon library's BeaconTransmitter. The
 * constructors build a Beacon from the id as Bluetooth name, the uuid as first identifier, and
 * major and minor as second and third identifiers, with a fixed manufacturer code and tx power.
 * They also build a BeaconParser from the fixed layout. startAdvertising creates a fresh
 * transmitter from the application context and parser on each call and forwards its start result
 * to the caller's callback. stopAdvertising stops the most recently created transmitter, if there
 * is one.
 */
package com.prirero.android.bluetooth.virtualbeacon;

import android.annotation.TargetApi;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class IBeaconEmitter implements VirtualBeaconEmitter {

    /**
     * In AltBeacon layout syntax, m: names bytes that must match, i: marks identifier byte ranges
     * (16, 2 and 2 bytes), and p: marks the power byte.
     */
    public static final String BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    public static final int BEACON_MANUFACTURER = 0x004C;
    /**
     * Written into the byte that the layout's p: field marks.
     */
    public static final int BEACON_TX_POWER = -56;
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    private Beacon beacon;
    private BeaconParser beaconParser;
    private BeaconTransmitter beaconTransmitter;



    @VisibleForTesting
    public IBeaconEmitter(String id, String uuid) {
        // Major and minor default to "0" when only an id and uuid are given.
        beacon = new Beacon.Builder()
                    .setBluetoothName(id)
                    .setId1(uuid)
                    .setId2("0")
                    .setId3("0")
                    .setManufacturer(BEACON_MANUFACTURER)
                    .setTxPower(BEACON_TX_POWER)
                    .build();

        beaconParser = new BeaconParser()
                .setBeaconLayout(BEACON_LAYOUT);
    }

    @VisibleForTesting
    public IBeaconEmitter(String id, String uuid, String major, String minor) {
        beacon = new Beacon.Builder()
                .setBluetoothName(id)
                .setId1(uuid)
                .setId2(major)
                .setId3(minor)
                .setManufacturer(BEACON_MANUFACTURER)
                .setTxPower(BEACON_TX_POWER)
                .build();

        beaconParser = new BeaconParser()
                .setBeaconLayout(BEACON_LAYOUT);
    }

    /**
     * Leaves beacon and parser null, so setBeacon and setBeaconParser must be called before
     * startAdvertising.
     */
    private IBeaconEmitter() {
    }

    /**
     * A null argument throws NullPointerException here instead of failing inside the Beacon
     * builder.
     */
    public static IBeaconEmitter newInstanceWithIdAndUuid(@NonNull String id, @NonNull String uuid) {
        Preconditions.checkNotNull(id, "Id is NULL!");
        Preconditions.checkNotNull(uuid, "Uuid is NULL!");

        return new IBeaconEmitter(id, uuid);
    }

    public static IBeaconEmitter newInstanceWithIdUuidMajorAndMinor(@NonNull String id, @NonNull String uuid, @NonNull String major, @NonNull String minor) {
        Preconditions.checkNotNull(id, "Id is NULL!");
        Preconditions.checkNotNull(uuid, "Uuid is NULL!");
        Preconditions.checkNotNull(major, "Major is NULL!");
        Preconditions.checkNotNull(minor, "Minor is NULL!");

        return new IBeaconEmitter(id, uuid, major, minor);
    }

    @VisibleForTesting
    public static IBeaconEmitter newEmptyInstanceForTesting() {
        return new IBeaconEmitter();
    }

    @Override
    public void startAdvertising(@NonNull final VirtualAdvertisingCallback virtualAdvertisingCallback) {
        Preconditions.checkNotNull(virtualAdvertisingCallback, "VirtualAdvertisingCallback is NULL!");

        // Each call overwrites the field, so stopAdvertising reaches only the transmitter from the
        // latest start.
        beaconTransmitter = new BeaconTransmitter(prireRoApplication, beaconParser);

        beaconTransmitter.startAdvertising(beacon, new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                virtualAdvertisingCallback.onStartSuccess();
            }

            @Override
            public void onStartFailure(int errorCode) {
                // The error code is dropped; the caller only learns that the start failed.
                virtualAdvertisingCallback.onStartFailure();
            }
        });
    }

    @Override
    public void stopAdvertising() {
        if (null != beaconTransmitter) {
            beaconTransmitter.stopAdvertising();
        }
    }

    @VisibleForTesting
    public void setBeaconParser(BeaconParser beaconParser) {
        this.beaconParser = beaconParser;
    }

    @VisibleForTesting
    public void setBeaconTransmitter(BeaconTransmitter beaconTransmitter) {
        this.beaconTransmitter = beaconTransmitter;
    }

    @VisibleForTesting
    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

}
