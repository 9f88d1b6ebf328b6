/*
 * Wraps a native listener that a location provider reports to. It takes either a GlobalLocation or
 * a MapLocation through two overloads, plus status changes, and forwards each to native code.
 */
package com.norlavik.locator;

/**
 * Native listener handed to a Java location provider. equals and hashCode go by the native
 * address, so a fresh wrapper of the same listener finds the stored one.
 */
public class ILocationProviderListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ILocationProviderListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final ILocationProviderListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native listener only when this wrapper owns it; otherwise it only zeroes the
   * address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_ILocationProviderListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof ILocationProviderListener) && ((ILocationProviderListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public void updateLocation(final GlobalLocation location) {
    // Overloads are chosen by the argument's compile-time type and each reaches its own native
    // entry point; a null location is sent as address 0.
    indoorslocatorJNI.ILocationProviderListener_updateLocation__SWIG_0(swigCPtr, this, GlobalLocation.getCPtr(location), location);
  }

  public void updateLocation(final MapLocation location) {
    indoorslocatorJNI.ILocationProviderListener_updateLocation__SWIG_1(swigCPtr, this, MapLocation.getCPtr(location), location);
  }

  public void notifyLocationStatus(final LocationStatus status) {
    // status.swigValue() runs first, so a null status throws NullPointerException.
    indoorslocatorJNI.ILocationProviderListener_notifyLocationStatus(swigCPtr, this, status.swigValue());
  }
}
