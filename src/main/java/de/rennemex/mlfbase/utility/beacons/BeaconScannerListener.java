package de.rennemex.mlfbase.utility.beacons;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

/**
 * Callbacks forwarded by both scanners; the ranging callback is invoked only with non-empty beacon
 * collections.
 */
public interface BeaconScannerListener {

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);

    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
