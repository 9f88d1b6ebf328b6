/*
 * Turns a JSON array of objects into Place instances by reading latitude, longitude and title
 * fields whose names are given at construction, and measures each place's distance from an
 * optional current location. create checks its inputs and maps each element through createSingle.
 * createSingle tidies and parses the coordinate strings and falls back to a Place without a
 * location on any problem, so each element that is a JSON object yields exactly one Place, in
 * input order.
 */
package de.rennemex.mlfbase.utility.branches;

import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaceCreator {
    /**
     * May be null; every parsed place then gets distance 0.
     */
    private Location currentLocation;

    private String latField, longField, titleField;

    public PlaceCreator(String latField, String longField, String titleField, Location currentLocation) {
        this.longField = longField;
        this.latField = latField;
        this.titleField = titleField;
        this.currentLocation = currentLocation;
    }

    @NonNull
    public List<Place> create(JsonArray items) {
        List<Place> locations = new ArrayList<>();
        // An empty array or any empty field name yields an empty list rather than places without
        // coordinates.
        if(CollectionUtils.isEmpty(items) || TextUtils.isEmpty(longField) || TextUtils.isEmpty(latField) || TextUtils.isEmpty(titleField)) return locations;

        for (JsonElement item : items) {
            locations.add(createSingle((JsonObject) item));
        }
        return locations;
    }

    @NonNull
    private Place createSingle(JsonObject item) {
        // Fallback result with no location, a null title and distance 0. It is returned when a
        // coordinate is missing or empty, or parsing fails.
        Place undefinedPlace = new Place(item, null, null, 0);
        try {
            String aLatitude = JsonUtils.getString(item, latField);
            String aLongitude = JsonUtils.getString(item, longField);
            String title = JsonUtils.getString(item, titleField);

            // drop the last dot when a coordinate contains more than one
            if(aLatitude != null) {
                int lastDotPos = aLatitude.lastIndexOf(".");
                if(aLatitude.indexOf(".") != lastDotPos) {
                    aLatitude = new StringBuilder(aLatitude).replace(lastDotPos, lastDotPos+1,"").toString();
                }
            }

            if(aLongitude != null) {
                int lastDotPos = aLongitude.lastIndexOf(".");
                if(aLongitude.indexOf(".") != lastDotPos) {
                    aLongitude = new StringBuilder(aLongitude).replace(lastDotPos, lastDotPos+1,"").toString();
                }
            }

            // This check runs after the dot cleanup, so it sees the tidied strings.
            if(TextUtils.isEmpty(aLatitude) || TextUtils.isEmpty(aLongitude)) return undefinedPlace;

            // The provider string is only a label on this computed Location.
            Location dest = new Location("new");
            dest.setLatitude(Double.parseDouble(aLatitude));
            dest.setLongitude(Double.parseDouble(aLongitude));
            // distanceTo returns float metres, and the cast truncates, e.g. 1234.9 becomes 1234.
            // Without a current location the place keeps its coordinates at distance 0.
            undefinedPlace = new Place(item, dest, title, this.currentLocation == null ? 0 : (int)this.currentLocation.distanceTo(dest));
        } catch (Exception e) {
        }

        return undefinedPlace;
    }

}
