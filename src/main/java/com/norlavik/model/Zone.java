package com.norlavik.model;

import java.util.List;

/**
 * A named polygon on a floor. Only the floor's id and level are set on the floor a zone is read
 * with.
 */
public class Zone {

    /**
     * Stored in the zone table's zonetype column by ordinal, so the order must not change.
     */
    public enum ZoneType {
        POI, Inbound, DeadZone
    }

    private long id;
    private String name;
    private String description;
    private double speed;
    private Floor floor;
    private List<ZonePoint> zonePoints;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public Floor getFloor() {
        return floor;
    }

    public void setFloor(Floor floor) {
        this.floor = floor;
    }

    public List<ZonePoint> getZonePoints() {
        return zonePoints;
    }

    public void setZonePoints(List<ZonePoint> zonePoints) {
        this.zonePoints = zonePoints;
    }
}
