/*
 * Tracks one sighting of a beacon at a proximity, with an expiry time. Identity is the formatted
 * "beacon/proximity" string fixed in the constructor, so equals and hashCode ignore timing.
 * setExpired stores a period in minutes and computes the deadline; reSetExpired moves it forward
 * by the same period from now.
 */
package de.rennemex.mlfbase.utility.beacons;

import java.text.SimpleDateFormat;

public class BeaconState {

    /**
     * Creation time in epoch milliseconds.
     */
    public long last;
    /**
     * Fixed at construction; used for equals, hashCode and toString.
     */
    public String formatted;

    private PeBeacon beacon;
    private ProximityState proximityState;
    private int discoverPeriod; // in minutes;
    /**
     * Epoch millisecond deadline; stays 0 until setExpired is called.
     */
    private long expired;

    public int getDiscoverPeriod() {
        return discoverPeriod;
    }

    public ProximityState getProximityState() {
        return proximityState;
    }

    public PeBeacon getBeacon() {
        return beacon;
    }

    public String getId1() {
        return beacon.getId1();
    }

    public String getId2() {
        return beacon.getId2();
    }

    public String getId3() {
        return beacon.getId3();
    }

    public void setExpired(int periodInMinutes) {
        this.discoverPeriod = periodInMinutes;
        reSetExpired();
    }

    public void reSetExpired() {
        // Example: a 5-minute period gives now + 5 * 60 * 1000 = now + 300000 ms.
        expired = System.currentTimeMillis() + discoverPeriod * 60 * 1000;
    }

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("HH:mm:ss");

    public BeaconState(PeBeacon beacon, ProximityState proximityState) {
        this.proximityState = proximityState;
        this.beacon = beacon;

        last = System.currentTimeMillis();

        formatted = getFormatted(beacon, proximityState);
    }

    public String getBeaconFormatted() {
        return beacon.getIdFormatted();
    }

    /**
     * True before setExpired is ever called, since expired is still 0.
     */
    public boolean isExpired() {
        return expired < System.currentTimeMillis();
    }

    public String getFormatted() {
        return String.format("%s/%s", beacon.getIdFormatted(), proximityState.toString());
    }

    public static String getFormatted(PeBeacon peBeacon, ProximityState prox) {
        return String.format("%s/%s", peBeacon.getIdFormatted(), prox);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BeaconState that = (BeaconState) o;
        // The same beacon at NEAR and at FAR gives two distinct states, while two states of one
        // beacon and proximity are equal whatever their expiry.
        return formatted.equals(that.formatted);
    }

    @Override
    public int hashCode() {
        return formatted.hashCode();
    }

    @Override
    public String toString() {
        return formatted + " Expired:" + FORMAT.format(expired);
    }

}
