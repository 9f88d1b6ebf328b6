/*
 * Wraps a native map position whose coordinates, per-axis errors, accuracy and timestamp are each
 * stored natively and reached through paired getters and setters, so a write is visible through
 * every wrapper sharing the pointer. Four public constructors create owned native objects: empty,
 * from coordinates and timestamp with or without accuracy, or from a Coordinate3D. toCoord3D
 * converts back. An overloaded equals hands value comparison to native code, while equals(Object)
 * compares pointers.
 */
package com.norlavik.locator;

/**
 * A position on a building map with its per-axis error and timestamp. Every field lives in native
 * memory.
 */
public class MapLocation {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected MapLocation(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final MapLocation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_MapLocation(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    // Collections and any caller holding the argument as an Object land here, where only swigCPtr
    // is compared, so two locations with matching fields but separate native objects are unequal.
    return ((obj instanceof MapLocation) && ((MapLocation) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Only the pointer feeds the hash, so a location keeps its hash code when its fields change,
    // which keeps it consistent with equals(Object).
    return (int) swigCPtr;
  }

  public MapLocation() {
    this(indoorslocatorJNI.new_MapLocation__SWIG_0(), true);
  }

  public MapLocation(final double x, final double y, final double z, final long timestamp, final double accuracy) {
    // accuracy is a field separate from x_error, y_error and z_error; the four-argument overload
    // below sets no accuracy from Java.
    this(indoorslocatorJNI.new_MapLocation__SWIG_1(x, y, z, timestamp, accuracy), true);
  }

  public MapLocation(final double x, final double y, final double z, final long timestamp) {
    this(indoorslocatorJNI.new_MapLocation__SWIG_2(x, y, z, timestamp), true);
  }

  public MapLocation(final Coordinate3D coordinate) {
    // A null coordinate reaches native code as pointer 0 through getCPtr.
    this(indoorslocatorJNI.new_MapLocation__SWIG_3(Coordinate3D.getCPtr(coordinate), coordinate), true);
  }

  public Coordinate3D toCoord3D() {
    // The result is wrapped with ownership, so its own delete() or finalization frees that native
    // object.
    return new Coordinate3D(indoorslocatorJNI.MapLocation_toCoord3D(swigCPtr, this), true);
  }

  /**
   * This is an overload, not an override. It is chosen only when the argument's static type is
   * MapLocation, and its result may differ from equals(Object) for the same pair.
   */
  public boolean equals(final MapLocation other) {
    return indoorslocatorJNI.MapLocation_equals(swigCPtr, this, MapLocation.getCPtr(other), other);
  }

  public void setX(final double value) {
    indoorslocatorJNI.MapLocation_x_set(swigCPtr, this, value);
  }

  public double getX() {
    return indoorslocatorJNI.MapLocation_x_get(swigCPtr, this);
  }

  public void setY(final double value) {
    indoorslocatorJNI.MapLocation_y_set(swigCPtr, this, value);
  }

  public double getY() {
    return indoorslocatorJNI.MapLocation_y_get(swigCPtr, this);
  }

  public void setZ(final double value) {
    indoorslocatorJNI.MapLocation_z_set(swigCPtr, this, value);
  }

  public double getZ() {
    return indoorslocatorJNI.MapLocation_z_get(swigCPtr, this);
  }

  public void setAccuracy(final double value) {
    indoorslocatorJNI.MapLocation_accuracy_set(swigCPtr, this, value);
  }

  public double getAccuracy() {
    return indoorslocatorJNI.MapLocation_accuracy_get(swigCPtr, this);
  }

  public void setTimestamp(final long value) {
    indoorslocatorJNI.MapLocation_timestamp_set(swigCPtr, this, value);
  }

  public long getTimestamp() {
    return indoorslocatorJNI.MapLocation_timestamp_get(swigCPtr, this);
  }

  public void setX_error(final double value) {
    indoorslocatorJNI.MapLocation_x_error_set(swigCPtr, this, value);
  }

  public double getX_error() {
    return indoorslocatorJNI.MapLocation_x_error_get(swigCPtr, this);
  }

  public void setY_error(final double value) {
    indoorslocatorJNI.MapLocation_y_error_set(swigCPtr, this, value);
  }

  public double getY_error() {
    return indoorslocatorJNI.MapLocation_y_error_get(swigCPtr, this);
  }

  public void setZ_error(final double value) {
    indoorslocatorJNI.MapLocation_z_error_set(swigCPtr, this, value);
  }

  public double getZ_error() {
    return indoorslocatorJNI.MapLocation_z_error_get(swigCPtr, this);
  }
}
