/*
 * Java proxy for a native upload-monitor listener, reached through indoorstoolkitJNI, that reports
 * an upload's start with a size and its end with a size and a success flag. The public constructor
 * allocates an owned native object and connects this Java object as its director, so overrides of
 * the two callbacks can be invoked from native code.
 */
package com.norlavik.locator;

public class IUploadMonitorListener {
  protected boolean swigCMemOwn;
  private long nativePtr;

  protected IUploadMonitorListener(long ptr, boolean own) {
    swigCMemOwn = own;
    nativePtr = ptr;
  }

  protected static long getCPtr(IUploadMonitorListener obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorstoolkitJNI.delete_IUploadMonitorListener(nativePtr);
      }
      nativePtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this call, delete and finalize only zero the pointer. The native side is told through
   * change_ownership with false.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorstoolkitJNI.IUploadMonitorListener_change_ownership(this, nativePtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorstoolkitJNI.IUploadMonitorListener_change_ownership(this, nativePtr, true);
  }

  public boolean equals(Object other) {
    return other instanceof IUploadMonitorListener && ((IUploadMonitorListener)other).nativePtr == this.nativePtr;
  }

  public int hashCode() {
    return (int)nativePtr;
  }

  public void startedUpload(long size) {
    indoorstoolkitJNI.IUploadMonitorListener_startedUpload(nativePtr, this, size);
  }

  public void finishedUpload(long size, boolean success) {
    indoorstoolkitJNI.IUploadMonitorListener_finishedUpload(nativePtr, this, size, success);
  }

  public IUploadMonitorListener() {
    this(indoorstoolkitJNI.new_IUploadMonitorListener(), true);
    indoorstoolkitJNI.IUploadMonitorListener_director_connect(this, nativePtr, swigCMemOwn, true);
  }

}
