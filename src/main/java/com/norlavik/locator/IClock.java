/*
 * Wraps a native clock that gives the current time in milliseconds and a name for the clock.
 */
package com.norlavik.locator;

/**
 * A native clock. Instances come from native code or from a subclass such as MockClock.
 */
public class IClock {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected IClock(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final IClock obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native clock only when this wrapper owns it; otherwise it only zeroes the address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IClock(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof IClock) && ((IClock) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public java.math.BigInteger nowInMilliseconds() {
    // The time arrives as a BigInteger; convert with longValueExact to get an exception instead of
    // silent truncation if it does not fit a long.
    return indoorslocatorJNI.IClock_nowInMilliseconds(swigCPtr, this);
  }

  public String getClockName() {
    return indoorslocatorJNI.IClock_getClockName(swigCPtr, this);
  }
}
