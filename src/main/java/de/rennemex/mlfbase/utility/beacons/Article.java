/*
 * Holds one treasure-hunt article: its number, the proximity at which it counts as found, the
 * message to show, and a PeBeacon built from the three id strings.
 */
package de.rennemex.mlfbase.utility.beacons;

public class Article {
    private String articleNumber;
    private ProximityState proximityState;
    private String foundMessage;
    private PeBeacon beacon;

    public String getFoundMessage() {
        return foundMessage;
    }

    public PeBeacon getBeacon() {
        return beacon;
    }

    /**
     * Formatted id in "id1/id2/id3" form; BeaconUtil upper-cases it to key the article map.
     */
    public String getFormatedBeacon() {
        return beacon.getIdFormatted();
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public ProximityState getProximityState() {
        return proximityState;
    }

    public Article(String articleNumber, ProximityState proximityState, String id1, String id2, String id3, String foundMessage) {
        this.articleNumber = articleNumber;
        this.proximityState = proximityState;
        this.foundMessage = foundMessage;
        // The beacon is created here, so two articles with the same ids get equal but separate
        // PeBeacon objects.
        this.beacon = new PeBeacon(id1, id2, id3);
    }
}
