package com.norlavik.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * The map of a floor: its tile sets keyed by tile size. A tile set of size s shows
 * s * mmPerPixelBase millimetres per pixel.
 */
public class DefaultMap {
    private long id;
    private int maxTileSize;
    private double mmPerPixelBase;
    private HashMap<Integer, Tiles> tiles;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMaxTileSize() {
        return maxTileSize;
    }

    public void setMaxTileSize(int maxTileSize) {
        this.maxTileSize = maxTileSize;
    }

    public double getMmPerPixelBase() {
        return mmPerPixelBase;
    }

    public void setMmPerPixelBase(double mmPerPixelBase) {
        this.mmPerPixelBase = mmPerPixelBase;
    }

    public HashMap<Integer, Tiles> getTiles() {
        return tiles;
    }

    public void setTiles(HashMap<Integer, Tiles> tiles) {
        this.tiles = tiles;
    }

    /**
     * Sets maxTileSize to the largest tile size present, so it names the coarsest tile set.
     */
    public void updateMaxTileSize() {
        maxTileSize = Collections.max(tiles.keySet());
    }

    /**
     * Returns the coarsest tile set that still shows at most mmPerPixel millimetres per pixel, or
     * the finest set when none is that fine. So 0 gives the finest set and Double.MAX_VALUE the
     * coarsest.
     */
    public com.norlavik.library.model.Tiles getFittingResolution(double mmPerPixel) {
        Tiles fitting = null;
        // ascending tile size, i.e. from the finest to the coarsest set
        for (Tiles candidate : new TreeMap<Integer, Tiles>(tiles).values()) {
            if (fitting == null || candidate.getTileSize() * mmPerPixelBase <= mmPerPixel) {
                fitting = candidate;
            }
        }
        return fitting == null ? null : new com.norlavik.library.model.Tiles(fitting, mmPerPixelBase);
    }
}
