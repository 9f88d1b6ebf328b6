/*
 * Holds a pointer to a native core object and offers the static init(), which needs no instance;
 * the remaining members release that pointer through delete() or finalization and compare wrappers
 * by it.
 */
package com.norlavik.locator;

/**
 * Entry point of the native core. init() must run once after the native library is loaded.
 */
public class IndoorsNativeCore {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected IndoorsNativeCore(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final IndoorsNativeCore obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before the native delete, so a repeated delete() or a later
        // finalize() finds the pointer already 0 and frees nothing.
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IndoorsNativeCore(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof IndoorsNativeCore) && ((IndoorsNativeCore) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public static void init() {
    indoorslocatorJNI.IndoorsNativeCore_init();
  }
}
