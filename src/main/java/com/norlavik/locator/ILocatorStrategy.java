/*
 * Holds only a native strategy address and an ownership flag, with no operations beyond lifetime
 * and identity.
 */
package com.norlavik.locator;

/**
 * Opaque handle to a native localization strategy. Instances come only from StrategyFactory
 * vectors.
 */
public class ILocatorStrategy {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ILocatorStrategy(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final ILocatorStrategy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Wrappers from CppVectorOfILocatorStrategyPtrs.get are created non-owning, so for them this
   * only zeroes the address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_ILocatorStrategy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof ILocatorStrategy) && ((ILocatorStrategy) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Only the low 32 bits of the address; equals compares all 64.
    return (int) swigCPtr;
  }
}
