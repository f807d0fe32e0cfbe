/*
 * A script-facing virtual beacon that advertises either as an iBeacon-style emitter or as a BLE
 * emitter. The mode is chosen by advertiseWithBle or advertiseWithBeacon before start. Emitter
 * callbacks set isAdvertising and fire START or ERROR, and stop fires STOP for each emitter that
 * exists. initialize, and optionally setMajor and setMinor, must come before start. Listeners are
 * kept per BeaconEvent and delivered synchronously.
 */
package com.prirero.android.appscripts.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.appscripts.core.AsListenerFunction;
import com.prirero.android.appscripts.core.context.JsAwareObject;
import com.prirero.android.bluetooth.virtualbeacon.BleEmitter;
import com.prirero.android.bluetooth.virtualbeacon.IBeaconEmitter;
import com.prirero.android.bluetooth.virtualbeacon.VirtualBeaconEmitter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AsVirtualBeacon extends JsAwareObject {

    private static final long serialVersionUID = 179071933796701943L;

    /**
     * Empty strings act as "not set": startBeaconAdvertising treats an empty major or minor as
     * absent.
     */
    private String id = "";
    private String uuid = "";
    private String major = "";
    private String minor = "";
    /**
     * Becomes true only in an emitter's success callback, and is reset by a start failure or by
     * stop.
     */
    private boolean isAdvertising;
    /**
     * False by default, so start uses beacon mode unless advertiseWithBle was called.
     */
    private boolean isAdvertisingWithBle;

    private IBeaconEmitter iBeaconEmitter;
    private BleEmitter bleEmitter;

    /**
     * Not final, so the test setter can replace it. Any replacement must hold a set for every
     * BeaconEvent, or notifyEventListeners fails on the missing key.
     */
    private HashMap<BeaconEvent, Set<AsListenerFunction>> eventListeners = new HashMap<>();

    public AsVirtualBeacon() {
        for (BeaconEvent beaconEvent : BeaconEvent.values()) {
            Set<AsListenerFunction> concurrentSet = Collections.newSetFromMap(new ConcurrentHashMap<AsListenerFunction, Boolean>());
            eventListeners.put(beaconEvent, concurrentSet);
        }
    }

    /**
     * checkNotNull throws NullPointerException on null and otherwise returns the value, which is
     * then stored.
     */
    public void initialize(String id, String uuid) {
        this.id = Preconditions.checkNotNull(id, "Id is NULL!");
        this.uuid = Preconditions.checkNotNull(uuid, "Uuid is NULL!");
    }

    public void setMajor(String major) {
        this.major = Preconditions.checkNotNull(major, "Major is NULL!");
    }

    public void setMinor(String minor) {
        this.minor = Preconditions.checkNotNull(minor, "Minor is NULL!");
    }

    public void advertiseWithBle() {
        this.isAdvertisingWithBle = true;
    }

    public void advertiseWithBeacon() {
        this.isAdvertisingWithBle = false;
    }

    /**
     * For example, advertiseWithBle() then start() creates a BleEmitter. With no mode call,
     * start() goes to startBeaconAdvertising.
     */
    public void start() {
        if (isAdvertisingWithBle)
            startBleAdvertising();
        else
            startBeaconAdvertising();
    }

    @VisibleForTesting
    public void startBeaconAdvertising() {
        // Both values are needed: with only major set, the id-and-uuid emitter is built and major
        // is not advertised.
        if (!major.isEmpty() && !minor.isEmpty()) {
            iBeaconEmitter = IBeaconEmitter.newInstanceWithIdUuidMajorAndMinor(id, uuid, major, minor);
        } else {
            iBeaconEmitter = IBeaconEmitter.newInstanceWithIdAndUuid(id, uuid);
        }
        // Each call builds a new emitter and replaces the field, so stop reaches only the most
        // recent beacon emitter.
        iBeaconEmitter.startAdvertising(new VirtualBeaconEmitter.VirtualAdvertisingCallback() {
            @Override
            public void onStartSuccess() {
                isAdvertising = true;
                notifyStarted();
            }

            @Override
            public void onStartFailure() {
                isAdvertising = false;
                notifyError("Start Beacon Advertising failed");
            }
        });
    }

    @VisibleForTesting
    public void startBleAdvertising() {
        // The flag is checked again because this method is public. Calling it directly in beacon
        // mode does nothing, whereas startBeaconAdvertising has no such guard. Major and minor are
        // not used in BLE mode.
        if (isAdvertisingWithBle) {
            bleEmitter = BleEmitter.newInstanceWithIdAndUuid(id, uuid);
            bleEmitter.startAdvertising(new VirtualBeaconEmitter.VirtualAdvertisingCallback() {
                @Override
                public void onStartSuccess() {
                    isAdvertising = true;
                    notifyStarted();
                }

                @Override
                public void onStartFailure() {
                    isAdvertising = false;
                    notifyError("Start BLE Advertising failed");
                }
            });
        }
    }

    /**
     * Both emitters are stopped; each one that exists sends its own STOP, so two STOP events fire
     * if both were created. isAdvertising is reset here.
     */
    public void stop() {
        stopBeaconAdvertising();
        stopBleAdvertising();
        isAdvertising = false;
    }

    @VisibleForTesting
    public void stopBeaconAdvertising() {
        // A STOP fires only if an emitter was created. The reference is kept after stopping, so
        // calling stop again fires STOP again.
        if (iBeaconEmitter != null) {
            iBeaconEmitter.stopAdvertising();
            notifyStopped();
        }
    }

    @VisibleForTesting
    public void stopBleAdvertising() {
        if (bleEmitter != null) {
            bleEmitter.stopAdvertising();
            notifyStopped();
        }
    }

    /**
     * Same rules as the radar: the event name is validated first, and the returned id is what
     * removeEventListener takes.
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
     * Searches every event's set, since a listener id does not record which event it was
     * registered for.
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
     * Empties each set but keeps it in the map, so listeners can be registered again afterwards.
     */
    public boolean removeAllEventListeners() {
        for (Set<AsListenerFunction> listenersPerEventType : eventListeners.values()) {
            listenersPerEventType.clear();
        }

        return true;
    }

    /**
     * Reports the chosen mode, not whether advertising is running; use isAdvertising for that.
     */
    public boolean isBTLE() {
        return isAdvertisingWithBle;
    }

    public boolean isAdvertising() {
        return isAdvertising;
    }

    @VisibleForTesting
    void notifyStarted() {
        notifyEventListeners(BeaconEvent.START, null);
    }

    @VisibleForTesting
    void notifyStopped() {
        notifyEventListeners(BeaconEvent.STOP, null);
    }

    @VisibleForTesting
    void notifyError(Object error) {
        notifyEventListeners(BeaconEvent.ERROR, error);
    }

    /**
     * Runs on the calling thread, which for START and ERROR is whatever thread the emitter uses
     * for its callbacks.
     */
    private void notifyEventListeners(BeaconEvent beaconEvent, Object callBackFunctionArgument) {
        Set<AsListenerFunction> firedEventListeners = eventListeners.get(beaconEvent);

        for (AsListenerFunction firedEventListener : firedEventListeners) {
            firedEventListener.trigger(callBackFunctionArgument);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Test utils
    ///////////////////////////////////////////////////////////////////////////

    @VisibleForTesting
    public void setAdvertisingWithBle(boolean advertisingWithBle) {
        // These test setters skip the null checks in initialize, setMajor and setMinor.
        isAdvertisingWithBle = advertisingWithBle;
    }

    @VisibleForTesting
    public void setId(String id) {
        this.id = id;
    }

    @VisibleForTesting
    public String getId() {
        return id;
    }

    @VisibleForTesting
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @VisibleForTesting
    public String getAdvertisedUuid() {
        return uuid;
    }

    @VisibleForTesting
    public void setBleEmitter(BleEmitter bleEmitter) {
        this.bleEmitter = bleEmitter;
    }

    @VisibleForTesting
    public void setIBeaconEmitter(IBeaconEmitter iBeaconEmitter) {
        this.iBeaconEmitter = iBeaconEmitter;
    }

    @VisibleForTesting
    public void setEventListeners(HashMap<BeaconEvent, Set<AsListenerFunction>> eventListeners) {
        this.eventListeners = eventListeners;
    }

    @VisibleForTesting
    public HashMap<BeaconEvent, Set<AsListenerFunction>> getEventListeners() {
        return eventListeners;
    }
}
