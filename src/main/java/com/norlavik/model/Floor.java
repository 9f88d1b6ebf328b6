/*
 * Mutable bean for one floor: its level, its extent and origin, the map that supplies its tile
 * sets, and its walls. Nothing here is computed, since each field holds what its setter last
 * received. getDefaultMap and getWalls return the held objects, so changing them changes the
 * floor.
 */
package com.norlavik.model;

import java.util.List;

/**
 * One floor of a building with its map and walls. Its extent and origin are in millimetres.
 */
public class Floor {
    private long id;
    private String name;
    private String description;
    /**
     * LabelPainterLayer compares a candidate's z against this level, so both must use the same
     * floor numbering.
     */
    private int level;
    private int mmHeight;
    private int mmWidth;
    /**
     * These origin fields are int millimetres, so they reach about ±2,147 km before overflowing.
     */
    private int mmLeftOrigin;
    private int mmTopOrigin;
    private DefaultMap defaultMap;
    private List<Wall> walls;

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

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMmHeight(int mmHeight) {
        this.mmHeight = mmHeight;
    }

    public void setMmWidth(int mmWidth) {
        this.mmWidth = mmWidth;
    }

    public int getMmLeftOrigin() {
        return mmLeftOrigin;
    }

    public void setMmLeftOrigin(int mmLeftOrigin) {
        this.mmLeftOrigin = mmLeftOrigin;
    }

    public int getMmTopOrigin() {
        return mmTopOrigin;
    }

    public void setMmTopOrigin(int mmTopOrigin) {
        this.mmTopOrigin = mmTopOrigin;
    }

    public DefaultMap getDefaultMap() {
        return defaultMap;
    }

    public void setDefaultMap(DefaultMap defaultMap) {
        this.defaultMap = defaultMap;
    }

    public List<Wall> getWalls() {
        return walls;
    }

    public void setWalls(List<Wall> walls) {
        this.walls = walls;
    }
}
