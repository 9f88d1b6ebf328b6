/*
 * Base wrapper of a native 3D point. Coordinate3D hands it the upcast address and clears the
 * shared ownership flag before delegating, so the native object is freed only once.
 */
package com.norlavik.locator;

/**
 * Native base of Coordinate3D.
 */
public class CppCoordinateND_3 {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CppCoordinateND_3(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppCoordinateND_3 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * A second call finds a zero pointer and returns. An owned object is freed once, with the flag
   * dropped before the native call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CppCoordinateND_3(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppCoordinateND_3) && ((CppCoordinateND_3) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public CppCoordinateND_3() {
    this(indoorslocatorJNI.new_CppCoordinateND_3(), true);
  }
}
