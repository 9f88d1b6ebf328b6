package com.norlavik.model;

import java.util.List;

/**
 * An edge of a floor that routes may not cross, given by its points in sortOrder.
 */
public class Wall extends Edge {
    private Floor floor;
    private List<EdgePoint> edgePoints;

    public void setFloor(Floor floor) {
        this.floor = floor;
    }

    public void setEdgePoints(List<EdgePoint> edgePoints) {
        this.edgePoints = edgePoints;
    }
}
