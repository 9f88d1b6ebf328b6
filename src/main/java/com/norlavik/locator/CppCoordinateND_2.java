/*
 * Base wrapper of a native 2D point. Subclasses pass it the upcast address and share its protected
 * ownership flag, which decides whether delete() frees the native object.
 */
package com.norlavik.locator;

/**
 * Native base of Coordinate2D.
 */
public class CppCoordinateND_2 {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CppCoordinateND_2(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppCoordinateND_2 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Once the pointer is zero, later calls do nothing. After a subclass delete the flag is already
   * false, so only the pointer is cleared here.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CppCoordinateND_2(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppCoordinateND_2) && ((CppCoordinateND_2) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public CppCoordinateND_2() {
    this(indoorslocatorJNI.new_CppCoordinateND_2(), true);
  }
}
