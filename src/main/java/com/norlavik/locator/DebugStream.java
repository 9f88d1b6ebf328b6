/*
 * Gives Java access to one shared native debug stream. getInstance returns a wrapper that does not
 * own the stream, put sends a key/value pair to it, and listeners are added or removed by their
 * native address.
 */
package com.norlavik.locator;

/**
 * The process-wide native debug stream. getInstance wraps the shared native instance without
 * owning it.
 */
public class DebugStream {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DebugStream(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final DebugStream obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * For wrappers from getInstance the ownership flag is false, so this only zeroes the address and
   * leaves the shared stream alive.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_DebugStream(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof DebugStream) && ((DebugStream) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Only the low 32 bits of the address; equals compares the full value.
    return (int) swigCPtr;
  }

  public static DebugStream getInstance() {
    final long cPtr = indoorslocatorJNI.DebugStream_getInstance();
    // Returns null when native code reports no instance, and otherwise a new wrapper on each call,
    // equal to the others because equals compares addresses.
    return (cPtr == 0) ? null : new DebugStream(cPtr, false);
  }

  public void put(final String key, final String value) {
    indoorslocatorJNI.DebugStream_put(swigCPtr, this, key, value);
  }

  public void addListener(final IDebugStreamListener listener) {
    // A null listener is passed as address 0.
    indoorslocatorJNI.DebugStream_addListener(swigCPtr, this, IDebugStreamListener.getCPtr(listener), listener);
  }

  public void removeListener(final IDebugStreamListener listener) {
    indoorslocatorJNI.DebugStream_removeListener(swigCPtr, this, IDebugStreamListener.getCPtr(listener), listener);
  }
}
