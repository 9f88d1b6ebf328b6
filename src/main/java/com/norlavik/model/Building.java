/*
 * Plain mutable bean for one building: its identity, geographic origin, rotation and floors. It
 * holds no logic, so each getter returns what its setter last stored, and getFloors returns the
 * held map itself, so a change made through it changes the building.
 */
package com.norlavik.model;

import java.util.HashMap;

/**
 * A building as read from its map database. Coordinates inside it are millimetres; the geo origin
 * is in microdegrees.
 */
public class Building {
    private long id;
    private String name;
    private String description;
    /**
     * At one microdegree per unit, latitude ±90° is ±90,000,000 and longitude ±180° is
     * ±180,000,000, both well within int range.
     */
    private int latOrigin;
    private int lonOrigin;
    private float rotation;
    /**
     * Floors keyed by their level.
     */
    private HashMap<Integer, Floor> floors;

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

    public int getLatOrigin() {
        return latOrigin;
    }

    public void setLatOrigin(int latOrigin) {
        this.latOrigin = latOrigin;
    }

    public int getLonOrigin() {
        return lonOrigin;
    }

    public void setLonOrigin(int lonOrigin) {
        this.lonOrigin = lonOrigin;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * This is null until setFloors is called, and get on a level with no entry returns null.
     */
    public HashMap<Integer, Floor> getFloors() {
        return floors;
    }

    public void setFloors(HashMap<Integer, Floor> floors) {
        this.floors = floors;
    }
}
