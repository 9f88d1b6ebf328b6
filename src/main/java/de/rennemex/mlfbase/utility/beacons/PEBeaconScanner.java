/*
 * Application-wide scanner that monitors region boundaries for a set of beacons and, if asked,
 * also ranges inside entered regions. Callers get the single instance, call Initialize with
 * context, listener and beacons, then start(), which binds to the library. The library then calls
 * onBeaconServiceConnect, which installs notifiers and starts monitoring one region per distinct
 * first identifier. stop() unbinds and clears the manager and context, so Initialize must run
 * again before the next start().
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class PEBeaconScanner implements BeaconConsumer {

    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    private static PEBeaconScanner singleton;

    private WeakReference<Context> weakContext;
    private BackgroundPowerSaver backgroundPowerSaver;
    private BeaconManager beaconManager;
    private BeaconScannerListener iBeaconScanner;
    private List<Region> regions;
    private HashMap<String, PeBeacon> beacons;
    /**
     * Ranging starts on region entry and stops on exit only when this flag is set.
     */
    private boolean doRanging = false; // false -> only boundaries are scanned!

    public static PEBeaconScanner getInstance() {
        if (singleton == null) {
            singleton = new PEBeaconScanner();
        }
        return singleton;
    }

    /**
     * Must run before start(); it replaces the listener, beacons and regions and reconfigures the
     * manager.
     */
    public void Initialize(Context ctxt, BeaconScannerListener iBeaconScanner,
                           List<PeBeacon> beacons, boolean doRanging) {
        this.weakContext = new WeakReference<>(ctxt);
        this.iBeaconScanner = iBeaconScanner;
        this.doRanging = doRanging;

        this.beacons = new HashMap<>();

        if (beacons != null) {
            for (PeBeacon beacon : beacons) {
                // Beacons are deduplicated by formatted id; the first one with a given id is kept.
                if (!this.beacons.containsKey(beacon.getIdFormatted())) {
                    this.beacons.put(beacon.getIdFormatted(), beacon);
                }
            }
        }

        initRegions();
        initBeaconManager();
    }

    /**
     * Returns false without binding unless Initialize supplied a context, a listener and at least
     * one beacon, and stop() has not cleared it since.
     */
    public boolean start() {
        if (beaconManager != null && iBeaconScanner != null && weakContext != null
                && beacons != null && !beacons.isEmpty()) {
            beaconManager.bind(this);
            return true;
        } else {
            Logger.LogDebug("BEACON SCANNER IS NOT INITIALIZED / NOT REGISTRED !!!");
            return false;
        }
    }

    public void stop() {
        if (beaconManager != null) {
            beaconManager.unbind(this);
            beaconManager = null;
            // Clearing the context makes start() return false until Initialize is called again.
            weakContext = null;
        }
    }

    /**
     * Regions are built per distinct id1 with id2 and id3 left open. Example: beacons A/1/1, A/1/2
     * and B/2/1 yield two regions, A and B.
     */
    private void initRegions() {
        regions = new ArrayList<>();

        if (beacons != null) {

            List<String> regionsIds = new ArrayList<>();

            for (String key : beacons.keySet()) {
                if (!regionsIds.contains(beacons.get(key).getId1())) {
                    regionsIds.add(beacons.get(key).getId1());
                    regions.add(new Region(beacons.get(key).getId1(),
                            Identifier.parse(beacons.get(key).getId1()),
                            null,
                            null));
                }
            }
        }
    }

    /**
     * Unbinds first if this singleton is still bound from an earlier Initialize, so reinitialising
     * starts from an unbound state.
     */
    private void initBeaconManager() {
        beaconManager = BeaconManager.getInstanceForApplication(weakContext.get());

        if (beaconManager != null && beaconManager.isBound(this)) {
            beaconManager.unbind(this);
        }

        beaconManager.getBeaconParsers().add(new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        beaconManager.setBackgroundMode(false);

        // Adds a 5-second pause between foreground scan cycles; the other scan timings keep
        // whatever the manager already has.
        beaconManager.setForegroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(5));

        backgroundPowerSaver = new BackgroundPowerSaver(weakContext.get());
    }

    /**
     * Called by the library after binding; boundary events always reach the listener, while
     * ranging depends on doRanging.
     */
    @Override
    public void onBeaconServiceConnect() {

        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                iBeaconScanner.didEnterRegion(region);

                if (doRanging) {
                    try {
                        beaconManager.startRangingBeaconsInRegion(region);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void didExitRegion(Region region) {
                iBeaconScanner.didExitRegion(region);

                if (doRanging) {
                    try {
                        beaconManager.stopRangingBeaconsInRegion(region);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                iBeaconScanner.didDetermineStateForRegion(state, region);
            }
        });

        if (doRanging) {
            beaconManager.setRangeNotifier(new RangeNotifier() {
                @Override
                public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                    // Empty batches are dropped so the listener only sees sightings.
                    if (beacons.size() > 0) {
                        iBeaconScanner.didRangeBeaconsInRegion(beacons, region);
                    }
                }
            });
        }
        try {
            // A RemoteException on one region is logged and skips monitoring for every region
            // after it.
            for (Region oneRegion : regions) {
                beaconManager.startMonitoringBeaconsInRegion(oneRegion);
            }
        } catch (RemoteException e) {
            Logger.LogError(e.getMessage());
        }
    }

    @Override
    public Context getApplicationContext() {
        // Throws after stop(), since stop() sets weakContext to null.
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
