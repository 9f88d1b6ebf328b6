/*
 * Wraps a native 3D point in the same way as the 2D class. Allocation is native and owned, getters
 * forward the pointer, and delete() frees the derived object once before the base clears its
 * pointer.
 */
package com.norlavik.locator;

/**
 * A native 3D point. The constructor pointer is converted to its CppCoordinateND_3 base for the
 * superclass.
 */
public class Coordinate3D extends CppCoordinateND_3 {
  private long swigCPtr;

  protected Coordinate3D(final long cPtr, final boolean cMemoryOwn) {
    super(indoorslocatorJNI.Coordinate3D_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final Coordinate3D obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Clearing the inherited ownership flag first means the base delete() does not free the
      // object a second time.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_Coordinate3D(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof Coordinate3D) && ((Coordinate3D) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Truncates the address to int, which keeps hashCode consistent with the address-based equals.
    return (int) swigCPtr;
  }

  public Coordinate3D() {
    this(indoorslocatorJNI.new_Coordinate3D__SWIG_0(), true);
  }

  public Coordinate3D(final double x, final double y, final double z) {
    this(indoorslocatorJNI.new_Coordinate3D__SWIG_1(x, y, z), true);
  }

  public double getX() {
    return indoorslocatorJNI.Coordinate3D_getX(swigCPtr, this);
  }

  public double getY() {
    return indoorslocatorJNI.Coordinate3D_getY(swigCPtr, this);
  }

  public double getZ() {
    return indoorslocatorJNI.Coordinate3D_getZ(swigCPtr, this);
  }

  /**
   * Compares the coordinates in native code, whereas equals(Object) compares addresses.
   */
  public boolean equals(final Coordinate3D other) {
    // A null other is sent as address 0. Because this is an overload, callers typed as Object
    // reach equals(Object) instead.
    return indoorslocatorJNI.Coordinate3D_equals(swigCPtr, this, Coordinate3D.getCPtr(other), other);
  }
}
