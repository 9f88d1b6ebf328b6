/*
 * Identifies a beacon by its three id strings, built either from strings or from an AltBeacon
 * Beacon. The formatted "id1/id2/id3" form is computed once in each constructor and drives
 * equality, hashing, toString, region names and article lookup. The static formatBeacon overloads
 * give callers the same form for raw beacons.
 */
package de.rennemex.mlfbase.utility.beacons;

import org.altbeacon.beacon.Beacon;

public class PeBeacon {
    /**
     * Fixed at construction; the ids have no setters, so it cannot fall out of step with them.
     */
    private String idFormatted;
    private String id1 = "";
    private String id2 = "";
    private String id3 = "";

    public PeBeacon(String id1, String id2, String id3) {
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.idFormatted = getFormattedBeacon();
    }

    public PeBeacon(Beacon beacon) {
        // Missing identifiers become empty strings and are later printed as "-".
        this.id1 = beacon.getId1() != null ? beacon.getId1().toString() : "";
        this.id2 = beacon.getId2() != null ? beacon.getId2().toString() : "";
        this.id3 = beacon.getId3() != null ? beacon.getId3().toString() : "";

        this.idFormatted = getFormattedBeacon();
    }

    public String getId1() {
        return id1;
    }

    public String getId2() {
        return id2;
    }

    public String getId3() {
        return id3;
    }

    public String getIdFormatted() {
        return idFormatted;
    }

    private String getFormattedBeacon() {
        // A null id1 gives an empty formatted id; otherwise null id2 or id3 are treated as empty.
        return getId1() == null ? "" : formatBeacon(getId1().toString(),
                getId2() == null ? "" : getId2().toString(),
                getId3() == null ? "" : getId3().toString());
    }

    public static String formatBeacon(Beacon beacon) {
        return beacon.getId1() == null ? "" : formatBeacon(beacon.getId1().toString(),
                beacon.getId2() == null ? "" : beacon.getId2().toString(),
                beacon.getId3() == null ? "" : beacon.getId3().toString());
    }

    /**
     * Empty id2 or id3 print as "-": e.g. ("abc", "", "7") gives "abc/-/-" only if id3 is also
     * empty, and here gives "abc/-/7".
     */
    public static String formatBeacon(String id1, String id2, String id3) {
        return String.format("%s/%s/%s", id1, id2.equals("") ? "-" : id2, id3.equals("") ? "-" : id3);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof PeBeacon) {
            PeBeacon beacon = (PeBeacon) o;
            // Beacons are equal when their formatted ids match exactly, including letter case.
            return beacon.idFormatted.equals(this.idFormatted);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return idFormatted.hashCode();
    }

    @Override
    public String toString() {
        return idFormatted;
    }
}
