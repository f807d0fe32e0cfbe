// Stand-in for AltBeacon's BeaconManager (a device, not served): called members only. Binding
// connects at once; the beacons that the scanner would see are handed in with
// onBeaconsScanned, and each ranged region whose identifiers match is told through the range
// notifier.
package org.altbeacon.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BeaconManager {

    private static BeaconManager instance;

    private final Set<Region> rangedRegions = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Set<BeaconConsumer> consumers = new LinkedHashSet<>();
    private RangeNotifier rangeNotifier;
    private long foregroundScanPeriod;
    private long backgroundBetweenScanPeriod;

    protected BeaconManager(Context context) {
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager(context);
        }
        return instance;
    }

    public void setForegroundScanPeriod(long period) {
        foregroundScanPeriod = period;
    }

    public void setBackgroundBetweenScanPeriod(long period) {
        backgroundBetweenScanPeriod = period;
    }

    /** True when the device has a Bluetooth adapter and it is switched on. */
    public boolean checkAvailability() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void bind(BeaconConsumer consumer) {
        synchronized (consumers) {
            consumers.add(consumer);
        }
        consumer.onBeaconServiceConnect();
    }

    public void unbind(BeaconConsumer consumer) {
        synchronized (consumers) {
            consumers.remove(consumer);
        }
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    public Collection<Region> getRangedRegions() {
        synchronized (rangedRegions) {
            return new ArrayList<>(rangedRegions);
        }
    }

    public void startRangingBeaconsInRegion(Region region) throws android.os.RemoteException {
        // Ranging starts even when no consumer is bound, unlike AltBeacon, which throws
        // RemoteException until the service is connected.
        rangedRegions.add(region);
    }

    public void stopRangingBeaconsInRegion(Region region) throws android.os.RemoteException {
        rangedRegions.remove(region);
    }

    /** What the scanner saw in one scan period. */
    public void onBeaconsScanned(Collection<Beacon> beacons) {
        RangeNotifier notifier = rangeNotifier;
        if (notifier == null) {
            return;
        }
        for (Region region : getRangedRegions()) {
            List<Beacon> inRegion = new ArrayList<>();
            for (Beacon beacon : beacons) {
                if (region.matchesBeacon(beacon)) {
                    inRegion.add(beacon);
                }
            }
            notifier.didRangeBeaconsInRegion(inRegion, region);
        }
    }
}
