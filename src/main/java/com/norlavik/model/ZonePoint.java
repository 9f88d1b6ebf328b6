package com.norlavik.model;

/**
 * One corner of a zone polygon; sortOrder gives its place along the outline.
 */
public class ZonePoint {
    private long id;
    private int sortOrder;
    private MapPoint mapPoint;

    public void setId(long id) {
        this.id = id;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public MapPoint getMapPoint() {
        return mapPoint;
    }

    public void setMapPoint(MapPoint mapPoint) {
        this.mapPoint = mapPoint;
    }
}
