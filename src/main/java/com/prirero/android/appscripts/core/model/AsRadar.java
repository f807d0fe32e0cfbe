/*
 * Tracks one beacon region for scripts and keeps a set of listener callbacks for each BeaconEvent.
 * initializeTrackedRegion must run first: it sets the region and whether BLE scanning is wanted.
 * start and stop pass this radar to the beacon dispatcher service, if ServiceManager provides one.
 * Ranged beacons or BLE devices handed to notifyRangedBeacons or notifyRangedBle are wrapped as
 * script objects on the AsExecutor event loop and delivered to RANGE listeners. START, STOP and
 * ERROR go out synchronously on the caller's thread.
 */
package com.prirero.android.appscripts.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsListenerFunction;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.bluetooth.RangedBleDevice;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalTime;

public class AsRadar extends JsAwareObject {

    private static final String TAG = AsRadar.class.getSimpleName();

    private static final long serialVersionUID = 6114801890112915085L;
    /**
     * Filled with one empty set per BeaconEvent in the constructor and never changed structurally
     * afterwards, so get never returns null here; only the sets inside it change.
     */
    private final HashMap<BeaconEvent, Set<AsListenerFunction>> eventListeners = new HashMap<>();
    private Region trackedRegion;
    private boolean scanningBtleEnabled;

    public AsRadar() {
        for (BeaconEvent beaconEvent : BeaconEvent.values()) {
            // A set backed by ConcurrentHashMap has weakly consistent iteration, so listeners can
            // be added or removed while notifyEventListeners is looping, without a
            // ConcurrentModificationException.
            Set<AsListenerFunction> concurrentSet = Collections.newSetFromMap(new ConcurrentHashMap<AsListenerFunction, Boolean>());
            eventListeners.put(beaconEvent, concurrentSet);
        }
    }

    /**
     * The flag is a Boolean, so a null can be rejected rather than unboxed. The null second and
     * third identifiers leave major and minor open, so the region matches any beacon with this
     * UUID.
     */
    public void initializeTrackedRegion(String radarId, String beaconUuid, Boolean shouldMonitorBtle) {
        Preconditions.checkNotNull(radarId, "RadarId is NULL!");
        Preconditions.checkNotNull(beaconUuid, "BeaconUuid is NULL!");
        Preconditions.checkNotNull(shouldMonitorBtle, "ShouldMonitorBtle is NULL!");
        trackedRegion = new Region(radarId, Identifier.parse(beaconUuid), null, null);
        scanningBtleEnabled = shouldMonitorBtle;
    }

    public Region getTrackedRegion() {
        return trackedRegion;
    }

    /**
     * Region's unique id is the radarId passed to initializeTrackedRegion, not beaconUuid, and it
     * throws if the region has not been initialized.
     */
    @VisibleForTesting
    @NotNull
    public String getTrackedUuid() {
        //noinspection ConstantConditions
        return getTrackedRegion().getUniqueId();
    }

    /**
     * Ranging starts first, then the BLE scan, which runs only if initialization enabled it.
     * Without a ServiceManager or dispatcher service, both steps quietly do nothing.
     */
    public void start() {
        startBeaconRadar();
        startBleRadar();
    }

    private void startBeaconRadar() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        if (serviceManager != null && serviceManager.getBeaconsDispatcherService() != null) {
            serviceManager.getBeaconsDispatcherService().startRangingRadar(this);
        }
    }

    private void startBleRadar() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        // scanningBtleEnabled stays false until initializeTrackedRegion sets it, so a radar that
        // was never initialized never starts a BLE scan.
        if (serviceManager != null && serviceManager.getBeaconsDispatcherService() != null && scanningBtleEnabled) {
            serviceManager.getBeaconsDispatcherService().startBluetoothLowEnergyScan(this);
        }
    }

    public void stop() {
        stopBeaconRadar();
        stopBleRadar();
    }

    /**
     * As in the start path, the dispatcher service itself is null-checked here.
     */
    private void stopBeaconRadar() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        if (serviceManager != null && serviceManager.getBeaconsDispatcherService() != null) {
            serviceManager.getBeaconsDispatcherService().stopRangingRadar(this);
        }
    }

    private void stopBleRadar() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        // The flag is read again at stop time. It changes only in initializeTrackedRegion, so stop
        // matches start unless the radar is re-initialized in between.
        if (serviceManager != null && serviceManager.getBeaconsDispatcherService() != null && scanningBtleEnabled) {
            serviceManager.getBeaconsDispatcherService().stopBluetoothLowEnergyScan(this);
        }
    }

    /**
     * The event name is checked before the function, so an unknown name such as "ranged" throws
     * even when function is null. The returned id is the key that removeEventListener expects.
     */
    public String addEventListener(String eventString, @NonNull AsFunction function) {
        BeaconEvent beaconEvent = BeaconEvent.fromEventString(eventString);
        if (beaconEvent == BeaconEvent.UNDEFINED) {
            throw new IllegalArgumentException("Unknown event: " + eventString);
        }

        if (function == null) {
            throw new IllegalArgumentException("function is required");
        }

        final AsListenerFunction pendingListener = toListenerFunction(function);
        Set<AsListenerFunction> asListeners = eventListeners.get(beaconEvent);

        asListeners.add(pendingListener);

        return pendingListener.getId();
    }

    /**
     * Ids are not grouped by event, so every event's set is searched in BeaconEvent order until a
     * match is found.
     */
    public boolean removeEventListener(String listenerId) {
        for (Set<AsListenerFunction> listenersPerEventType : eventListeners.values()) {
            for (Iterator<AsListenerFunction> listenersIterator = listenersPerEventType.iterator(); listenersIterator.hasNext(); ) {
                AsListenerFunction listener = listenersIterator.next();
                if (listener.getId().equals(listenerId)) {
                    // Remove the first Id-matching listener and stop searching.
                    listenersIterator.remove();
                    return true;
                }
            }
        }

        return true;
    }

    /**
     * Only the contents are cleared; the per-event sets stay in the map, so later addEventListener
     * and notify calls still find them.
     */
    public boolean removeAllEventListeners() {
        for (Set<AsListenerFunction> listenersPerEventType : eventListeners.values()) {
            listenersPerEventType.clear();
        }

        return true;
    }

    public void notifyStarted() {
        notifyEventListeners(BeaconEvent.START, null);
    }

    public void notifyStopped() {
        notifyEventListeners(BeaconEvent.STOP, null);
    }

    public void notifyError(Object error) {
        notifyEventListeners(BeaconEvent.ERROR, error);
    }

    /**
     * Runs deferred on the event loop, so altBeacons is read only when the task runs. RANGE
     * listeners get a list of adapters in the collection's order; an empty collection still
     * produces an empty-list notification.
     */
    public void notifyRangedBeacons(final Collection<Beacon> altBeacons) {
        VoidCallable beaconNotifier = () -> {
            try {
                List<JsObjectAdapter<AsBeacon>> asBeacons = new ArrayList<>(altBeacons.size());
                for (Beacon altBeacon : altBeacons) {
                    JsObjectAdapter<AsBeacon> asBeaconAdapter = getJsEngine().newObject(AsBeacon.class);
                    AsBeacon asBeacon = asBeaconAdapter.getAdaptee();
                    asBeacon.initialize(altBeacon);
                    asBeacons.add(asBeaconAdapter);
                }
                if (PrireRoLog.isShowAppLogs()) {
                    StringBuilder majorsBuilder = new StringBuilder();
                    for (Beacon beacon : altBeacons) {
                        // Two beacons whose second identifiers are 5 and 7 produce "Ranged
                        // beacons: 2, 5, 7 : " followed by the current time.
                        majorsBuilder.append(", ").append(beacon.getId2());
                    }
                    PrireRoLog.i(TAG, "Ranged beacons: " + altBeacons.size() + majorsBuilder.toString() + " : " + LocalTime.now());
                }

                notifyEventListeners(BeaconEvent.RANGE, asBeacons);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to pass in range beacons to radar's listeners: " + this, e);
                notifyError(e);
            }
        };
        AsExecutor.getInstance().executeOnEventLoop(beaconNotifier);
    }

    /**
     * RANGE listeners receive a single device adapter here, not a list, so each RANGE callback
     * must handle both argument shapes.
     */
    public void notifyRangedBle(final RangedBleDevice rangedBleDevice) {
        VoidCallable bleNotifier = () -> {
            try {
                if (PrireRoLog.isShowAppLogs()) {
                    PrireRoLog.i(TAG, "Ranged BLE: " + rangedBleDevice + " " + LocalTime.now());
                }
                JsObjectAdapter<AsBleDevice> asBleDeviceAdapter = getJsEngine().newObject(AsBleDevice.class);
                AsBleDevice asBleDevice = asBleDeviceAdapter.getAdaptee();
                asBleDevice.initialize(rangedBleDevice);
                notifyEventListeners(BeaconEvent.RANGE, asBleDeviceAdapter);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to pass in range BLE device to radar's listeners: " + this, e);
                notifyError(e);
            }
        };
        AsExecutor.getInstance().executeOnEventLoop(bleNotifier);
    }

    /**
     * Listeners run synchronously in set order. An exception from trigger stops the loop and
     * reaches the caller, which for the ranging tasks is their catch block.
     */
    protected void notifyEventListeners(BeaconEvent beaconEvent, Object callBackFunctionArgument) {
        Set<AsListenerFunction> firedEventListeners = eventListeners.get(beaconEvent);

        for (AsListenerFunction firedEventListener : firedEventListeners) {
            firedEventListener.trigger(callBackFunctionArgument);
        }
    }

    @Override
    public String toString() {
        // eventListeners.size() counts event types, which is always 5 from the constructor, not
        // the number of registered listeners.
        return MoreObjects.toStringHelper(this)
                .add("trackedRegion", trackedRegion)
                .add("eventListeners size", eventListeners.size())
                .toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Identity depends only on the tracked region, so two radars with equal regions are equal
        // whatever their listeners. Both radars must have been initialized.
        return this == obj
                || obj != null && getClass() == obj.getClass()
                && trackedRegion.equals(((AsRadar) obj).trackedRegion);
    }

    @Override
    public int hashCode() {
        return trackedRegion.hashCode();
    }

}
