/*
 * Wraps a native listener that a calibration provider reports to. It takes a finished fetch with a
 * path, or a failure status, each tagged with device and manufacturer, and forwards the report to
 * native code.
 */
package com.norlavik.locator;

/**
 * Native listener handed to a Java calibration provider.
 */
public class ICalibrationProviderListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ICalibrationProviderListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final ICalibrationProviderListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The flag is cleared before the native free, so a later finalize frees nothing.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_ICalibrationProviderListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof ICalibrationProviderListener) && ((ICalibrationProviderListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Only the low 32 bits of the address; equals compares the full value.
    return (int) swigCPtr;
  }

  public void notifyFetchDone(final String device, final String manufacturer, final String path) {
    indoorslocatorJNI.ICalibrationProviderListener_notifyFetchDone(swigCPtr, this, device, manufacturer, path);
  }

  public void notifyErrorStatus(final String device, final String manufacturer, final ErrorStatus status) {
    // status.swigValue() is read before the native call, so a null status throws
    // NullPointerException and nothing reaches native code.
    indoorslocatorJNI.ICalibrationProviderListener_notifyErrorStatus(swigCPtr, this, device, manufacturer, status.swigValue());
  }
}
