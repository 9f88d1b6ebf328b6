/*
 * Computes a route between two map points on given floors using LocatorManager's routing manager
 * and returns it as a Java list. The task can be called directly through computePath or submitted
 * to an executor, since call only delegates to computePath.
 */
package com.norlavik.path;

import com.norlavik.locator.Coordinate3D;
import com.norlavik.locator.CppVectorOfCoordinate3D;
import com.norlavik.model.Floor;
import com.norlavik.model.MapPoint;
import com.norlavik.service.localization.LocatorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Raw Callable, so call exposes the List<Coordinate3D> result only as Object.
 */
public class PathTask implements Callable {

    private MapPoint startPoint;
    private MapPoint endPoint;
    private Floor startFloor;
    private Floor endFloor;
    private LocatorManager pathService;

    @Override
    public Object call() {
        return computePath();
    }

    public PathTask(MapPoint startPoint, MapPoint endPoint, Floor startFloor, Floor endFloor, LocatorManager pathService) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.startFloor = startFloor;
        this.endFloor = endFloor;
        this.pathService = pathService;
    }

    public List<Coordinate3D> computePath() {
        // start of the path
        Coordinate3D sourcePathStart = new Coordinate3D(startPoint.getX(), startPoint.getY(),
                                                        startFloor.getLevel());

        // end of the path
        Coordinate3D destPathEnd = new Coordinate3D(endPoint.getX(), endPoint.getY(),
                                                    endFloor.getLevel());
        // Each endpoint is the point's x and y with the floor level as the third coordinate.
        CppVectorOfCoordinate3D allPathPoints = pathService.getRoutingManager()
                                                           .calculatePath(sourcePathStart,
                                                                          destPathEnd);

        List<Coordinate3D> path = new ArrayList<>();
        // Copies the points from the returned vector into an ArrayList in path order; an empty
        // vector gives an empty list.
        long size = allPathPoints.size();
        for (int i = 0; i < size; i++) {
            path.add(i, allPathPoints.get(i));
        }
        return path;
    }
}
