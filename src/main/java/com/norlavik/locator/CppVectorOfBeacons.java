package com.norlavik.locator;

/**
 * Java handle to a native vector of toolkit beacons. Its native calls go through
 * indoorstoolkitJNI.
 */
public class CppVectorOfBeacons {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CppVectorOfBeacons(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppVectorOfBeacons obj) {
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
        indoorstoolkitJNI.delete_CppVectorOfBeacons(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppVectorOfBeacons) && ((CppVectorOfBeacons) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public long size() {
    return indoorstoolkitJNI.CppVectorOfBeacons_size(swigCPtr, this);
  }

  public Beacon get(final int index) {
    // The beacon stays inside the vector, so the wrapper does not own it.
    return new Beacon(indoorstoolkitJNI.CppVectorOfBeacons_get(swigCPtr, this, index), false);
  }
}
