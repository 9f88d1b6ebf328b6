/*
 * Wraps a native location result and reads each value from native memory on every getter call,
 * caching nothing in Java. Its three public constructors build a new native object, either from
 * position, timestamp, zones and validity with or without per-axis errors, or from another update.
 * The wrapper owns the result and frees it through delete() or finalization.
 */
package com.norlavik.locator;

/**
 * One position reported by the Locator, in metres, with the zones entered, left and currently
 * occupied.
 */
public class LocationUpdate {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected LocationUpdate(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final LocationUpdate obj) {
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
        indoorslocatorJNI.delete_LocationUpdate(swigCPtr);
      }
      // The pointer is zeroed even for a wrapper that never owned the memory, so later getter
      // calls pass 0 to native code.
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    // Equality is pointer identity: updates built separately with identical values are unequal,
    // and every deleted wrapper compares equal to every other at pointer 0.
    return ((obj instanceof LocationUpdate) && ((LocationUpdate) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // The cast keeps the low 32 bits of the pointer, so equal wrappers share a hash code while
    // distinct pointers may collide.
    return (int) swigCPtr;
  }

  public LocationUpdate(final Coordinate3D position, final long timestamp, final ZoneUpdate zones, final double errorX,
          final double errorY, final double errorZ, final boolean validPosition) {
    this(indoorslocatorJNI.new_LocationUpdate__SWIG_0(Coordinate3D.getCPtr(position), position, timestamp,
            ZoneUpdate.getCPtr(zones), zones, errorX, errorY, errorZ, validPosition), true);
  }

  public LocationUpdate(final Coordinate3D position, final long timestamp, final ZoneUpdate zones,
          final boolean validPosition) {
    // Without error arguments, the error getters report whatever the native object holds for them.
    this(indoorslocatorJNI.new_LocationUpdate__SWIG_1(Coordinate3D.getCPtr(position), position, timestamp,
            ZoneUpdate.getCPtr(zones), zones, validPosition), true);
  }

  public LocationUpdate(final LocationUpdate other) {
    this(indoorslocatorJNI.new_LocationUpdate__SWIG_2(LocationUpdate.getCPtr(other), other), true);
  }

  /**
   * The coordinate getters do not consult this flag, so a caller must check it before using getX,
   * getY or getZ.
   */
  public boolean isValidPosition() {
    return indoorslocatorJNI.LocationUpdate_isValidPosition(swigCPtr, this);
  }

  public double getX() {
    return indoorslocatorJNI.LocationUpdate_getX(swigCPtr, this);
  }

  public double getY() {
    return indoorslocatorJNI.LocationUpdate_getY(swigCPtr, this);
  }

  public double getZ() {
    return indoorslocatorJNI.LocationUpdate_getZ(swigCPtr, this);
  }

  public double getErrorX() {
    return indoorslocatorJNI.LocationUpdate_getErrorX(swigCPtr, this);
  }

  public double getErrorY() {
    return indoorslocatorJNI.LocationUpdate_getErrorY(swigCPtr, this);
  }

  public double getErrorZ() {
    return indoorslocatorJNI.LocationUpdate_getErrorZ(swigCPtr, this);
  }

  public long getTimestamp() {
    return indoorslocatorJNI.LocationUpdate_getTimestamp(swigCPtr, this);
  }

  /**
   * The zone getters return a new vector each, owned by the returned wrapper, so it stays valid
   * after this update is gone.
   */
  public CppVectorOfStrings getNewZones() {
    return new CppVectorOfStrings(indoorslocatorJNI.LocationUpdate_getNewZones(swigCPtr, this), true);
  }

  public CppVectorOfStrings getLeftZones() {
    return new CppVectorOfStrings(indoorslocatorJNI.LocationUpdate_getLeftZones(swigCPtr, this), true);
  }

  public CppVectorOfStrings getCurrentZones() {
    return new CppVectorOfStrings(indoorslocatorJNI.LocationUpdate_getCurrentZones(swigCPtr, this), true);
  }
}
