/*
 * Wraps a native listener that a sensor provider reports to, forwarding each SensorData handle to
 * native code by address.
 */
package com.norlavik.locator;

/**
 * Native listener handed to a Java sensor provider.
 */
public class ISensorProviderListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ISensorProviderListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final ISensorProviderListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Frees the native listener only when this wrapper owns it; otherwise it only zeroes the
    // address.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_ISensorProviderListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof ISensorProviderListener) && ((ISensorProviderListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Only the low 32 bits of the address; equals compares the full value.
    return (int) swigCPtr;
  }

  public void gotData(final SensorData data) {
    // The data goes by address, with a null data sent as 0.
    indoorslocatorJNI.ISensorProviderListener_gotData(swigCPtr, this, SensorData.getCPtr(data), data);
  }
}
