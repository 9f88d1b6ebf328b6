/*
 * Wraps the AltBeacon BeaconManager to range a fixed set of beacons for one feature and forward
 * results to a BeaconScannerListener. The constructor turns the beacons into regions and
 * configures the shared manager. start() binds this consumer, the library then calls
 * onBeaconServiceConnect, which installs notifiers and starts ranging. stop() undoes that and
 * drops the manager. The context is held weakly and the three service methods delegate to it.
 * Calls must run constructor, start, stop in that order; afterwards the instance cannot be started
 * again.
 */
package de.rennemex.mlfbase.utility.beacons;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import de.rennemex.mlfbase.utility.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class BeaconScanner implements BeaconConsumer {

    private static final boolean START_MONITORING = false;

    /**
     * Weak so the scanner does not keep a caller's Context alive; the service delegates below
     * dereference it without a check.
     */
    private WeakReference<Context> weakContext;
    private BackgroundPowerSaver backgroundPowerSaver;
    private BeaconManager beaconManager;
    private BeaconScannerListener iBeaconScanner;
    private List<Region> regions;
    private List<PeBeacon> beacons;

    /**
     * When false, onBeaconServiceConnect installs no range notifier and starts no ranging, and
     * stop() skips stopping ranging.
     */
    private boolean shouldTrackRangeNotifications = false;
    private String featureName;
    /**
     * Kept so stop() can remove exactly these notifiers from the shared manager.
     */
    private MonitorNotifier monitorNotifier;
    private RangeNotifier rangeNotifier;

    /**
     * Scanning does not begin here; it starts only after start() binds and the library calls
     * onBeaconServiceConnect.
     */
    public BeaconScanner(Context ctxt, BeaconScannerListener iBeaconScanner, String featureName, List<PeBeacon> beacons, boolean shouldTrackRangeNotifications) {
        this.weakContext = new WeakReference<>(ctxt);
        this.iBeaconScanner = iBeaconScanner;
        this.beacons = beacons;
        this.featureName = featureName;
        this.shouldTrackRangeNotifications = shouldTrackRangeNotifications;

        initRegions();

        initBeaconManager();
    }

    /**
     * A missing listener is only logged; binding still proceeds.
     */
    public void start() {
        if (iBeaconScanner == null) {
            Logger.LogDebug("BEACON SCANNER IS NOT REGISTRED !!!");
        }

        // Throws if called after stop(), because stop() sets beaconManager to null.
        beaconManager.bind(this);
    }

    public void stop() {
        if (beaconManager != null) {
            // Ranging is stopped only if it was started, i.e. range tracking is on and the service
            // is still bound.
            if (shouldTrackRangeNotifications && beaconManager.isBound(this)) {
                try {
                    if (!regions.isEmpty()) {
                        for (Region oneRegion : regions) {
                            beaconManager.stopRangingBeaconsInRegion(oneRegion);
                        }
                    } else {
                        // Rebuilds the same catch-all region used in onBeaconServiceConnect so
                        // that ranging is stopped as well.
                        beaconManager.stopRangingBeaconsInRegion(new Region(featureName + " Ranging",
                                null,
                                null,
                                null));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Only this scanner's notifiers go; the manager is shared with the beacon service.
            beaconManager.removeMonitorNotifier(monitorNotifier);
            beaconManager.removeRangeNotifier(rangeNotifier);
            beaconManager.unbind(this);
            // Nulling makes a second stop() a no-op and turns isBound and setBackgroundMode into
            // no-ops.
            beaconManager = null;
        }
    }

    /**
     * One region per beacon; a null or empty beacon list leaves regions empty, which later selects
     * the catch-all fallback region.
     */
    private void initRegions() {
        regions = new ArrayList<>();
        if (beacons != null) {
            for (PeBeacon beacon : beacons) {
                regions.add(BeaconUtil.createRegion(beacon));
            }
        }
    }

    public boolean isBound() {
        return beaconManager != null && beaconManager.isBound(this);
    }

    public void setBackgroundMode(boolean isBackgroundMode) {
        if (beaconManager != null)
            beaconManager.setBackgroundMode(isBackgroundMode);
    }

    /**
     * Foreground cycles scan 2 s then pause 0.5 s; background cycles scan 120 s then pause 1 s.
     */
    private void initBeaconManager() {
        beaconManager = BeaconManager.getInstanceForApplication(weakContext.get());
        // Each call adds another parser to the manager's list, so identifiers are parsed with the
        // given layout.
        beaconManager.getBeaconParsers().add(new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        beaconManager.setBackgroundMode(false);
        beaconManager.setForegroundScanPeriod(2 * 1000);
        beaconManager.setBackgroundScanPeriod(120 * 1000);
        beaconManager.setForegroundBetweenScanPeriod(500);
        beaconManager.setBackgroundBetweenScanPeriod(1000);

        // The library's power saver switches background mode as the app enters or leaves the
        // foreground; it must stay referenced to work.
        backgroundPowerSaver = new BackgroundPowerSaver(weakContext.get());
    }

    /**
     * Called by the library once binding completes; the monitor notifier starts ranging on region
     * entry and stops it on exit.
     */
    @Override
    public void onBeaconServiceConnect() {

        // Assigned inline so stop() can later remove this same instance.
        beaconManager.setMonitorNotifier(monitorNotifier = new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                iBeaconScanner.didEnterRegion(region);

                try {
                    beaconManager.startRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {
                iBeaconScanner.didExitRegion(region);

                try {
                    beaconManager.stopRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                iBeaconScanner.didDetermineStateForRegion(state, region);
            }
        });

        if (shouldTrackRangeNotifications) {
            beaconManager.setRangeNotifier(rangeNotifier = new RangeNotifier() {
                @Override
                public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                    // Empty or null batches are dropped, so the listener only ever sees at least
                    // one beacon.
                    if (beacons != null && beacons.size() > 0) {
                        iBeaconScanner.didRangeBeaconsInRegion(beacons, region);
                    }
                }
            });
        }
        try {
            if (shouldTrackRangeNotifications) {
                if (!regions.isEmpty()) {
                    for (Region oneRegion : regions) {
                        beaconManager.startRangingBeaconsInRegion(oneRegion);
                    }
                } else {
                    // All identifiers null, so this region matches any beacon the parsers
                    // recognise.
                    Region fallbackRegion = new Region(featureName + " Ranging",
                            null,
                            null,
                            null);
                    beaconManager.startRangingBeaconsInRegion(fallbackRegion);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getApplicationContext() {
        // Throws if the referenced context has already been garbage collected.
        return weakContext.get().getApplicationContext();
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        weakContext.get().unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return weakContext.get().bindService(intent, serviceConnection, i);
    }

}
