/*
 * Bound Android service that delivers beacon detections to subscribed AsRadar objects along two
 * paths. In the first, onCreate binds the AltBeacon BeaconManager, and onBeaconServiceConnect
 * installs a range notifier that routes each ranged region's beacons to the radar tracking that
 * region. In the second, a raw BLE scan is wrapped in an RxJava Flowable and sampled once per
 * second, and notifyNewDevice passes each device to the radars whose region UUID matches. Both
 * paths share the subscribedRadars set; the subscribe, unsubscribe and notifyNewDevice methods
 * synchronize on it. initBleScanCallback must run before startBleScan, and clients reach the
 * instance through LocalBinder.
 */
package com.prirero.android.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.context.AsBeaconsManager;
import com.prirero.android.appscripts.core.model.AsRadar;
import com.prirero.android.bluetooth.RangedBleDevice;
import com.prirero.android.listeners.BeaconsServiceCallBack;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import timber.log.Timber;

/**
 * Targets API 18, the level that introduced BluetoothManager and BluetoothAdapter.startLeScan,
 * both used below.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@SuppressWarnings("MissingPermission")
public class BeaconsDispatcherService extends Service implements BeaconConsumer {
    protected static final String TAG = BeaconsDispatcherService.class.getSimpleName();

    // Location settings every 5 seconds minimum
    private static final long LOCATION_UPDATE_INTERVAL_IN_MILLIS = 10000;
    /**
     * Half of the regular interval: 10000 / 2 = 5000 ms.
     */
    private static final long FASTEST_LOCATION_UPDATE_INTERVAL_IN_MILLIS = LOCATION_UPDATE_INTERVAL_IN_MILLIS / 2;

    // Beacon Manager in Altbeacon lib
    protected BeaconManager beaconManager;
    /**
     * Only read when releasing resources; when true, the Bluetooth adapter is disabled there.
     */
    private boolean bluetoothStarted;

    private final PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();
    /**
     * Sampled device stream built by initBleScanCallback; it stays null until then, so
     * startBleScan depends on that call having run first.
     */
    private Flowable<RangedBleDevice> rangedBleDevices;
    private BluetoothManager bluetoothManager;
    /**
     * Active subscription to rangedBleDevices; disposing it runs the emitter's disposable, which
     * stops the LE scan.
     */
    private Disposable rangedDevicesSubscription;

    private final IBinder localBinder = new LocalBinder();

    /**
     * Radars currently receiving results; as a HashSet it holds each radar once according to
     * AsRadar equality, and setSubscribedRadars can replace it.
     */
    HashSet<AsRadar> subscribedRadars = new HashSet<>();

    public BeaconsDispatcherService() {
        // Uses the application context because a Service's own context is not attached yet while
        // its constructor runs.
        this.bluetoothManager = (BluetoothManager) prireRoApplication.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Binding on creation makes beaconManager available before clients call the ranging
        // methods.
        bindToBeaconService();
    }

    protected void bindToBeaconService() {
        try {
            beaconManager = BeaconManager.getInstanceForApplication(this);

            // Foreground scans last 5000 ms and background scans pause 50000 ms between cycles.
            beaconManager.setForegroundScanPeriod(TimeUnit.SECONDS.toMillis(5));
            beaconManager.setBackgroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(50));

            // Both the unavailable branch and any RuntimeException report through AsBeaconsManager
            // and stop the service rather than leaving it half initialized.
            if (beaconManager.checkAvailability()) {
                beaconManager.bind(this);
            } else {
                AsBeaconsManager.onInitializationError("Unable to start: likely Bluetooth is off");
                stopSelf();
            }
        } catch (RuntimeException re) {
            AsBeaconsManager.onInitializationError(re);
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrireRoLog.i(TAG, "starting BeaconsDispatcherService");

        // Service is not restarted if it has been killed by the system.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder, so all clients share this one service instance.
        return localBinder;
    }

    @Override
    public void onBeaconServiceConnect() {
        // Picks the first subscribed radar whose tracked region equals the ranged region; if none
        // matches, that batch of beacons is dropped.
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Find a radar
                AsRadar radarToNotify = null;
                for (AsRadar radar : subscribedRadars) {
                    if (radar.getTrackedRegion().equals(region)) {
                        radarToNotify = radar;
                        break;
                    }
                }

                if (radarToNotify != null) {
                    radarToNotify.notifyRangedBeacons(beacons);
                }
            }
        });
        // Registers a callback so AsBeaconsManager is told the beacon service is fully initialized
        // once ServiceManager reports the connection.
        ServiceManager.getInstance().addServiceConnectedCallBack(new BeaconsServiceCallBack() {
            @Override
            public void onServiceConnected() {
                AsBeaconsManager.onBeaconServiceFullyInitialized();
            }
        });
    }

    /**
     * Create and start new radar for given region.
     *
     * @param radar selected radar.
     */
    public void startRangingRadar(AsRadar radar) {
        Region trackedRegion = radar.getTrackedRegion();

        // do not add same region multiple times
        if (!beaconManager.getRangedRegions()
                .contains(trackedRegion)) {
            try {
                // Ranging starts before subscribing, so a RemoteException leaves the radar
                // unsubscribed and reports the error to it instead.
                beaconManager.startRangingBeaconsInRegion(trackedRegion);
                subscribeRadar(radar);
                radar.notifyStarted();
            } catch (RemoteException e) {
                radar.notifyError(e);
            }
        }

    }

    public void stopRangingRadar(AsRadar radar) {
        Region trackedRegion = radar.getTrackedRegion();
        try {
            // No check that the region was being ranged; the radar is unsubscribed and told it
            // stopped as long as the call does not throw.
            beaconManager.stopRangingBeaconsInRegion(trackedRegion);
            unsubscribeRadar(radar);
            radar.notifyStopped();
        } catch (RemoteException e) {
            radar.notifyError(e);
        }

    }

    /**
     * This method starts the Bluetooth Low Energy Scan and
     * notifies the subscribed radars whenever a device is found in the Range.
     *
     * @param asRadar the AppScripts Radar.
     */
    public void startBluetoothLowEnergyScan(AsRadar asRadar) {
        // Null checks throw NullPointerException, while the region check throws Guava's
        // VerifyException.
        Preconditions.checkNotNull(asRadar, "AsRadar is NULL!");
        Preconditions.checkNotNull(bluetoothManager, "BluetoothManager is NULL!");
        Verify.verifyNotNull(asRadar.getTrackedRegion(), "TrackedRegion is NULL!");

        // The location settings check is asynchronous, so the scan starts without waiting for its
        // result.
        displayLocationSettingsRequestIfNeeded();
        // Disposes any earlier scan so only one BLE subscription is active; radars already
        // subscribed stay in the set but now only receive devices matching the new UUID.
        stopBleScan();

        subscribeRadar(asRadar);
        UUID radarUuid = getAsRadarUuid(asRadar);
        initBleScanCallback(radarUuid);
        startBleScan();

        // Scan started successfully
        asRadar.notifyStarted();
    }

    @VisibleForTesting
    public UUID getAsRadarUuid(AsRadar asRadar) {
        // Takes the region's first identifier as a UUID, so that identifier must be present and in
        // UUID form.
        return asRadar.getTrackedRegion().getId1().toUuid();
    }

    @VisibleForTesting
    public void displayLocationSettingsRequestIfNeeded() {
        SettingsClient settingsClient = LocationServices.getSettingsClient(prireRoApplication);
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_UPDATE_INTERVAL_IN_MILLIS);
        locationRequest.setFastestInterval(FASTEST_LOCATION_UPDATE_INTERVAL_IN_MILLIS);
        // Sets the accuracy requirement of location updates
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest
                .Builder()
                .addLocationRequest(locationRequest);

        LocationSettingsRequest locationSettingsRequest = builder.build();
        settingsClient
                .checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Timber.i("BLE location settings is satisfied.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only two status codes are handled; any other failure code is ignored
                        // silently.
                        switch (((ApiException) e).getStatusCode()) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                Timber.w("BLE Location settings is not satisfied. Attempting to upgrade location settings");
                                ResolvableApiException rae = (ResolvableApiException) e;
                                // A local broadcast carries the resolvable exception, so a
                                // receiver inside the app can show the system dialog that changes
                                // the location settings.
                                Intent showRequestCheckSettings = new Intent("PrireRo#LocationSettingsRequired");
                                showRequestCheckSettings.putExtra("ResolvableApiException", rae);
                                LocalBroadcastManager.getInstance(prireRoApplication).sendBroadcast(showRequestCheckSettings);
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                // These settings cannot be changed from a dialog, so the user is
                                // only told to fix them in Settings.
                                Toast.makeText(prireRoApplication, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @VisibleForTesting
    public void subscribeRadar(AsRadar asRadar) {
        // Locks on the set itself, the same monitor used by unsubscribeRadar and notifyNewDevice.
        synchronized (subscribedRadars) {
            subscribedRadars.add(asRadar);
        }
    }

    @VisibleForTesting
    public void initBleScanCallback(UUID uuidToCompare) {
        // Flowable.create is lazy: the LE scan only starts when startBleScan subscribes, and each
        // subscription starts its own scan filtered to the one UUID.
        Flowable<RangedBleDevice> scannedDevices =
                Flowable.create(emitter -> {
                    UUID[] uuidsToScanFor = new UUID[]{uuidToCompare};
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    BluetoothAdapter.LeScanCallback scanCallback =
                            (btDevice, rssi, scanRecord) -> {
                                emitter.onNext(new RangedBleDevice(uuidToCompare, btDevice, rssi));
                            };
                    bluetoothAdapter.startLeScan(uuidsToScanFor, scanCallback);
                    // The disposable stops the scan with the same callback instance, which is
                    // needed to identify the scan to stop.
                    emitter.setDisposable(Disposables.fromAction(() -> bluetoothAdapter.stopLeScan(scanCallback)));
                }, BackpressureStrategy.LATEST);

        // Emit at most one ranged device per second
        rangedBleDevices = scannedDevices.sample(1L, TimeUnit.SECONDS);
    }

    private void notifyNewDevice(RangedBleDevice rangedBleDevice) {
        HashSet<AsRadar> radars;
        synchronized (subscribedRadars) {
            // Copies the set under the lock so radar callbacks run without holding it and cannot
            // disturb the iteration.
            radars = new HashSet<>(subscribedRadars);
        }
        // Notify all radars subscribed to this beacon
        for (AsRadar asRadar : radars) {
            UUID asRadarUUID = asRadar.getTrackedRegion().getId1().toUuid();
            // A device reaches a radar only when its UUID equals the one derived from that radar's
            // region.
            if (asRadarUUID.equals(rangedBleDevice.getUuid())) {
                asRadar.notifyRangedBle(rangedBleDevice);
            }
        }
    }

    public void stopBluetoothLowEnergyScan(AsRadar asRadar) {
        Preconditions.checkNotNull(asRadar, "AsRadar is NULL!");
        Preconditions.checkNotNull(bluetoothManager, "BluetoothManager is NULL!");

        // The shared scan stops even if other radars are still subscribed.
        unsubscribeRadar(asRadar);
        asRadar.notifyStopped();
        stopBleScan();
    }

    @VisibleForTesting
    public void startBleScan() {
        // Stream errors go to Timber.e instead of crashing the subscriber.
        rangedDevicesSubscription = rangedBleDevices.subscribe(device -> notifyNewDevice(device), Timber::e);
    }

    @VisibleForTesting
    public void stopBleScan() {
        // The null check covers calls made before any scan has started, and a second dispose has
        // no further effect.
        if (rangedDevicesSubscription != null) {
            rangedDevicesSubscription.dispose();
        }
    }

    @VisibleForTesting
    public boolean unsubscribeRadar(AsRadar asRadar) {
        synchronized (subscribedRadars) {
            // Returns whether the radar was actually subscribed.
            return subscribedRadars.remove(asRadar);
        }
    }

    @Override
    public void onDestroy() {
        PrireRoLog.i(TAG, "finishing BeaconsDispatcherService");
        // The BLE scan stops and the beacon manager unbinds before the framework teardown, and
        // AsBeaconsManager is told only afterwards.
        stopBleScan();
        if (beaconManager != null) {
            beaconManager.unbind(this);
        }
        super.onDestroy();
        AsBeaconsManager.onBeaconServiceReleased();
    }

    protected void releaseResourcesAndStopSelf() {
        // Each ranged region is stopped in turn; a failure is logged and the loop carries on with
        // the rest.
        for (Region region : beaconManager.getRangedRegions()) {
            try {
                beaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                PrireRoLog.e(TAG, "Unable to stop leaking 'Radar': " + region);
            }
        }

        beaconManager.unbind(this);
        // Clearing the notifier keeps late range callbacks from reaching radars after release.
        beaconManager.setRangeNotifier(null);

        // If the Bluetooth was Turned ON from this Service
        if (bluetoothStarted) {

            // Turn-off BLE
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            // disable returns true only when shutdown has begun, which completes asynchronously.
            boolean stopping = bluetoothAdapter.disable();
            if (stopping) {

                // Register a BroadcastReceiver that unregisters itself once Bluetooth is off
                BroadcastReceiver bluetoothOffReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                            // A missing state extra defaults to ERROR, which never equals
                            // STATE_OFF and so keeps the receiver registered.
                            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                            if (state == BluetoothAdapter.STATE_OFF) {

                                // Clean Up
                                prireRoApplication.unregisterReceiver(this);
                            }
                        }
                    }
                };
                prireRoApplication.registerReceiver(bluetoothOffReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            } else {
                PrireRoLog.e(TAG, "Unable Stop BLE");
            }
        }

        stopSelf();
    }

    @VisibleForTesting
    public void setBluetoothManager(BluetoothManager bluetoothManager) {
        this.bluetoothManager = bluetoothManager;
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can obtain the service through the
         * binder.
         */
        BeaconsDispatcherService getService() {
            // Return this instance so clients can call public methods
            return BeaconsDispatcherService.this;
        }
    }

    @VisibleForTesting
    public void setBeaconManager(BeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }

    @VisibleForTesting
    public void setSubscribedRadars(HashSet<AsRadar> subscribedRadars) {
        // Replaces the set reference, so later synchronized blocks lock on the new set.
        this.subscribedRadars = subscribedRadars;
    }
}
