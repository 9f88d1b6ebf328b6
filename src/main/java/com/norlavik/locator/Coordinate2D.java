/*
 * Wraps a native 2D point. Constructors allocate the point natively and take ownership, and
 * getters and geometry calls pass the pointer to native code. rotate and the polar and Cartesian
 * conversions return newly owned points. The derived wrapper and its base each keep their own
 * pointer, and delete() frees the native object once before clearing both.
 */
package com.norlavik.locator;

/**
 * A native 2D point. The constructor pointer is converted to its CppCoordinateND_2 base for the
 * superclass.
 */
public class Coordinate2D extends CppCoordinateND_2 {
  /**
   * Address of the native Coordinate2D; the base class keeps the upcast address separately.
   */
  private long swigCPtr;

  protected Coordinate2D(final long cPtr, final boolean cMemoryOwn) {
    super(indoorslocatorJNI.Coordinate2D_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final Coordinate2D obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // swigCMemOwn is the field inherited from the base. Clearing it here makes super.delete()
      // below skip its own native delete while it still zeroes the base pointer.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_Coordinate2D(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof Coordinate2D) && ((Coordinate2D) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Keeps only the low 32 bits of the address, so wrappers that are equal by address share a
    // hash.
    return (int) swigCPtr;
  }

  public Coordinate2D() {
    this(indoorslocatorJNI.new_Coordinate2D__SWIG_0(), true);
  }

  public Coordinate2D(final double x, final double y) {
    this(indoorslocatorJNI.new_Coordinate2D__SWIG_1(x, y), true);
  }

  public double getX() {
    return indoorslocatorJNI.Coordinate2D_getX(swigCPtr, this);
  }

  public double getY() {
    return indoorslocatorJNI.Coordinate2D_getY(swigCPtr, this);
  }

  public double distance(final Coordinate2D other) {
    return indoorslocatorJNI.Coordinate2D_distance(swigCPtr, this, Coordinate2D.getCPtr(other), other);
  }

  /**
   * Each of these returns a new owned Coordinate2D; this one is left unchanged.
   */
  public Coordinate2D rotate(final double angle) {
    return new Coordinate2D(indoorslocatorJNI.Coordinate2D_rotate(swigCPtr, this, angle), true);
  }

  public Coordinate2D toPolarCoordinate() {
    return new Coordinate2D(indoorslocatorJNI.Coordinate2D_toPolarCoordinate(swigCPtr, this), true);
  }

  public Coordinate2D toCartesianCoordinate() {
    return new Coordinate2D(indoorslocatorJNI.Coordinate2D_toCartesianCoordinate(swigCPtr, this), true);
  }

  /**
   * Compares the coordinates in native code, whereas equals(Object) compares addresses.
   */
  public boolean equals(final Coordinate2D other) {
    // Overloads are chosen by static type, so a Coordinate2D held in an Object variable goes to
    // the address comparison instead. A null other is sent as address 0.
    return indoorslocatorJNI.Coordinate2D_equals(swigCPtr, this, Coordinate2D.getCPtr(other), other);
  }
}
