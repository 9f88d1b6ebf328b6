/*
 * Static geometry helpers that turn between global locations and local planar offsets, measure
 * distances and convert angles, each computed natively through indoorslocatorJNI. Every method
 * that returns a Coordinate2D or GlobalLocation wraps a new native result with ownership true, so
 * the caller's wrapper frees it. The instance parts (pointer, ownership flag, delete) only matter
 * for objects from the public constructor, since none of the helpers need an instance.
 */
package com.norlavik.locator;

public class GeoLocationUtil {
    private long swigCPtr;
    /**
     * Only instances from the public constructor set this, and then delete() frees the native
     * object.
     */
    protected boolean swigCMemOwn;
    
    protected GeoLocationUtil(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }
    
    protected static long getCPtr(GeoLocationUtil obj) {
        long l = obj == null ? 0 : obj.swigCPtr;
        return l;
    }
    
    protected void finalize() {
        this.delete();
    }
    
    public synchronized void delete() {
        // Repeat delete() calls find the pointer zeroed and return at once.
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                indoorslocatorJNI.delete_GeoLocationUtil(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof GeoLocationUtil) {
            boolean result = ((GeoLocationUtil)obj).swigCPtr == this.swigCPtr;
            return result;
        }
        return false;
    }
    
    public int hashCode() {
        return (int)this.swigCPtr;
    }
    
    public static Coordinate2D toDistanceBearing(Coordinate2D deltaEastNorth) {
        // The argument is passed by native address; a null argument reaches the native side as
        // address 0.
        return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_toDistanceBearing(Coordinate2D.getCPtr(deltaEastNorth), deltaEastNorth), true);
    }
    
    public static Coordinate2D toDeltaEastNorth(Coordinate2D distanceBearing) {
        return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_toDeltaEastNorth(Coordinate2D.getCPtr(distanceBearing), distanceBearing), true);
    }
    
    public static Coordinate2D getRadiiOfCurvature(double latitude) {
        return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_getRadiiOfCurvature(latitude), true);
    }
    
    public static GlobalLocation transformFlat(GlobalLocation origin, Coordinate2D offset) {
        // Builds a GlobalLocation from an origin plus a planar offset; transformSphere and
        // transformCosine take the same arguments and differ only in the native routine called.
        return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_transformFlat(GlobalLocation.getCPtr(origin), origin, Coordinate2D.getCPtr(offset), offset), true);
    }
    
    public static GlobalLocation transformSphere(GlobalLocation origin, Coordinate2D offset) {
        return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_transformSphere(GlobalLocation.getCPtr(origin), origin, Coordinate2D.getCPtr(offset), offset), true);
    }
    
    public static GlobalLocation transformCosine(GlobalLocation origin, Coordinate2D offset) {
        return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_transformCosine(GlobalLocation.getCPtr(origin), origin, Coordinate2D.getCPtr(offset), offset), true);
    }
    
    public static Coordinate2D retransformFlat(GlobalLocation origin, GlobalLocation location, boolean precise) {
        // The precise flag is handed to the native routine unchanged; the result is a new owned
        // Coordinate2D.
        return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_retransformFlat(GlobalLocation.getCPtr(origin), origin, GlobalLocation.getCPtr(location), location, precise), true);
    }
    
    public static Coordinate2D distanceFlat(GlobalLocation from, GlobalLocation to) {
        // Two-argument overload that calls a separate native entry point and passes no precise
        // flag.
        return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_distanceFlat__SWIG_0(GlobalLocation.getCPtr(from), from, GlobalLocation.getCPtr(to), to), true);
    }
    
    public static Coordinate2D distanceFlat(GlobalLocation from, GlobalLocation to, boolean precise) {
        return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_distanceFlat__SWIG_1(GlobalLocation.getCPtr(from), from, GlobalLocation.getCPtr(to), to, precise), true);
    }
    
    public static double distanceHaversine(GlobalLocation from, GlobalLocation to) {
        // Returns a plain double, so no native result needs freeing, unlike the
        // coordinate-returning helpers.
        double d = indoorslocatorJNI.GeoLocationUtil_distanceHaversine(GlobalLocation.getCPtr(from), from, GlobalLocation.getCPtr(to), to);
        return d;
    }
    
    public static double distanceCosine(GlobalLocation from, GlobalLocation to) {
        double d = indoorslocatorJNI.GeoLocationUtil_distanceCosine(GlobalLocation.getCPtr(from), from, GlobalLocation.getCPtr(to), to);
        return d;
    }
    
    public static GlobalLocation toGlobalLocation(Coordinate3D coordinate, GlobalLocation reference, int offsetX, int offsetY, float rotation) {
        // Pairs a building-space Coordinate3D with a reference location, integer offsets and a
        // rotation to produce an owned GlobalLocation; toBuildingCoordinate takes a location, a
        // reference and a rotation and returns a Coordinate2D.
        return new GlobalLocation(indoorslocatorJNI.GeoLocationUtil_toGlobalLocation(Coordinate3D.getCPtr(coordinate), coordinate, GlobalLocation.getCPtr(reference), reference, offsetX, offsetY, rotation), true);
    }
    
    public static Coordinate2D toBuildingCoordinate(GlobalLocation location, GlobalLocation reference, float rotation) {
        return new Coordinate2D(indoorslocatorJNI.GeoLocationUtil_toBuildingCoordinate(GlobalLocation.getCPtr(location), location, GlobalLocation.getCPtr(reference), reference, rotation), true);
    }
    
    public static double toRadians(double degrees) {
        // Both angle conversions run natively even though they return plain doubles.
        double d = indoorslocatorJNI.GeoLocationUtil_toRadians(degrees);
        return d;
    }
    
    public static double toDegrees(double radians) {
        double d = indoorslocatorJNI.GeoLocationUtil_toDegrees(radians);
        return d;
    }
    
    public GeoLocationUtil() {
        this(indoorslocatorJNI.new_GeoLocationUtil(), true);
    }
}
