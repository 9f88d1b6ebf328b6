/*
 * Wraps one JSON item with its optional coordinates, its title and a precomputed distance in whole
 * metres, and orders places by that distance, either through natural ordering or as a Comparator
 * instance. No setters exist, and PlaceCreator works out the distance before construction.
 */
package de.rennemex.mlfbase.utility.branches;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.gson.JsonElement;

import java.util.Comparator;

public class Place implements Comparable<Place>, Comparator<Place> {
    private JsonElement item;
    /**
     * Null when the item had no usable coordinates; hasLocation and the coordinate getters check
     * it.
     */
    private Location location;
    private String title;
    private int distanceInMeters;

    public Location getLocation() {
        return location;
    }

    public boolean hasLocation() {
        return location != null;
    }

    /**
     * Returns 0.0 rather than null when there is no location, so use hasLocation to tell a missing
     * location from one at latitude 0.
     */
    public Double getLatitude(){
        return hasLocation() ? location.getLatitude() : 0.0;
    }

    public Double getLongitude(){
        return hasLocation() ? location.getLongitude() : 0.0;
    }

    public String getTitle() {
        return title;
    }

    public Place(JsonElement item, Location location, String title, int distanceInMeter) {
        this.item = item;
        this.location = location;
        this.title = title;
        this.distanceInMeters = distanceInMeter;
    }

    public int getDistanceInMeters() {
        return distanceInMeters;
    }

    public JsonElement getItem() {
        return item;
    }

    /**
     * Both comparisons sort by ascending distance, e.g. 300 m before 1200 m, so a place without a
     * location (distance 0) sorts first.
     */
    @Override
    public int compare(Place o1, Place o2) {
        return Double.compare(o1.distanceInMeters, o2.distanceInMeters);
    }

    @Override
    public int compareTo(@NonNull Place o) {
        return Float.compare(this.distanceInMeters, o.distanceInMeters);
    }

    @Override
    public String toString() {
        return "Place{" +
                ", title='" + title + '\'' +
                ", item=" + item +
                ", distanceInMeters=" + distanceInMeters +
                ", location=" + location +
                '}';
    }
}
