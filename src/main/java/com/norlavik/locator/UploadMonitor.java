/*
 * Native upload monitor tied to a network manager. triggerUpload and getPendingUploads return the
 * native long result unchanged, and setListener registers a listener by address plus object. The
 * same delete and ownership pattern applies.
 */
package com.norlavik.locator;

public class UploadMonitor {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected UploadMonitor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(UploadMonitor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Ownership is cleared before the native free, so a later finalize does not free again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorstoolkitJNI.delete_UploadMonitor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public boolean equals(Object obj) {
    return (obj instanceof UploadMonitor) && (((UploadMonitor)obj).swigCPtr == swigCPtr);
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public UploadMonitor(NetworkManager network_manager) {
    this(indoorstoolkitJNI.new_UploadMonitor(NetworkManager.getCPtr(network_manager), network_manager), true);
  }
  
  public long triggerUpload() {
    return indoorstoolkitJNI.UploadMonitor_triggerUpload(swigCPtr, this);
  }
  
  public long getPendingUploads() {
    return indoorstoolkitJNI.UploadMonitor_getPendingUploads(swigCPtr, this);
  }
  
  public void setListener(IUploadMonitorListener observer) {
    // A null observer is sent as address 0, and the Java observer is passed alongside its address.
    indoorstoolkitJNI.UploadMonitor_setListener(swigCPtr, this, IUploadMonitorListener.getCPtr(observer), observer);
  }
  
}
