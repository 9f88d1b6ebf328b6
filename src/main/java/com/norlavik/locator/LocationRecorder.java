/*
 * Proxy for a native location recorder that can only be built from an existing pointer, since its
 * sole constructor is protected. start, stop and the upload-interval and building-ID setters
 * forward to indoorslocatorJNI. Its ownership flag is private and set only by that constructor.
 */
package com.norlavik.locator;

public class LocationRecorder {
  private boolean ownsNativeMemory;
  private long nativePtr;

  protected LocationRecorder(long ptr, boolean own) {
    ownsNativeMemory = own;
    nativePtr = ptr;
  }

  protected static long getCPtr(LocationRecorder obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (ownsNativeMemory) {
        ownsNativeMemory = false;
        // The native free happens only while owned, and the flag is cleared first, so delete and
        // finalize free the object at most once.
        indoorslocatorJNI.delete_LocationRecorder(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public boolean equals(Object other) {
    return other instanceof LocationRecorder && ((LocationRecorder)other).nativePtr == this.nativePtr;
  }

  public int hashCode() {
    return (int)nativePtr;
  }

  public void start() {
    indoorslocatorJNI.LocationRecorder_start(nativePtr, this);
  }

  public void stop() {
    indoorslocatorJNI.LocationRecorder_stop(nativePtr, this);
  }

  public void setUploadInterval(int intervalMs) {
    // The int is passed to native code unchanged, with no range check on the Java side.
    indoorslocatorJNI.LocationRecorder_setUploadInterval(nativePtr, this, intervalMs);
  }

  public void setBuildingID(long bid) {
    indoorslocatorJNI.LocationRecorder_setBuildingID(nativePtr, this, bid);
  }

}
