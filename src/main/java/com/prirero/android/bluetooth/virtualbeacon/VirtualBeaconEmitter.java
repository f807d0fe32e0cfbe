/*
 * Shared contract for beacon emitters: start advertising with a callback that reports success or
 * failure, and stop advertising.
 */
package com.prirero.android.bluetooth.virtualbeacon;

import android.support.annotation.NonNull;

public interface VirtualBeaconEmitter {

    void startAdvertising(@NonNull VirtualAdvertisingCallback virtualAdvertisingCallback);

    void stopAdvertising();

    interface VirtualAdvertisingCallback {
        void onStartSuccess();

        void onStartFailure();
    }

}
