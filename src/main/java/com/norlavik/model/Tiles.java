package com.norlavik.model;

/**
 * One tile set of a floor map. A tile is 256 pixels square; tileSize scales the set, so a set with
 * twice the tile size shows the map at half the resolution.
 */
public class Tiles {
    private long id;
    private int countHorizontalTiles;
    private int countVerticalTiles;
    private int sumPixHeight;
    private int sumPixWidth;
    private int tileSize;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCountHorizontalTiles() {
        return countHorizontalTiles;
    }

    public void setCountHorizontalTiles(int countHorizontalTiles) {
        this.countHorizontalTiles = countHorizontalTiles;
    }

    public int getCountVerticalTiles() {
        return countVerticalTiles;
    }

    public void setCountVerticalTiles(int countVerticalTiles) {
        this.countVerticalTiles = countVerticalTiles;
    }

    public int getSumPixHeight() {
        return sumPixHeight;
    }

    public void setSumPixHeight(int sumPixHeight) {
        this.sumPixHeight = sumPixHeight;
    }

    public int getSumPixWidth() {
        return sumPixWidth;
    }

    public void setSumPixWidth(int sumPixWidth) {
        this.sumPixWidth = sumPixWidth;
    }

    public int getTileSize() {
        return tileSize;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }
}
