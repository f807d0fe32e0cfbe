// Stand-in for AltBeacon's BeaconTransmitter (a device, not served): called members only. It
// advertises when the device has a Bluetooth adapter that is switched on, and reports failure
// otherwise; no radio packets are sent.
package org.altbeacon.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

public class BeaconTransmitter {

    private final BeaconParser beaconParser;
    private Beacon beacon;
    private boolean started;

    public BeaconTransmitter(Context context, BeaconParser parser) {
        this.beaconParser = parser;
    }

    public void startAdvertising(Beacon beacon, AdvertiseCallback callback) {
        this.beacon = beacon;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (beaconParser == null || adapter == null || !adapter.isEnabled()) {
            started = false;
            callback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED);
            return;
        }
        started = true;
        // Success is reported at once, unlike AltBeacon, where Android's advertiser calls back
        // later.
        callback.onStartSuccess(new AdvertiseSettings.Builder().build());
    }

    public void stopAdvertising() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public Beacon getBeacon() {
        return beacon;
    }
}
