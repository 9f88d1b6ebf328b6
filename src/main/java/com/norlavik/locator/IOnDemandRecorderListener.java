/*
 * Java side of a native on-demand recorder listener that adds no callbacks of its own. It only
 * creates the native object, connects it to this instance, moves ownership and releases it. Calls
 * go through indoorstoolkitJNI.
 */
package com.norlavik.locator;

public class IOnDemandRecorderListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected IOnDemandRecorderListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final IOnDemandRecorderListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorstoolkitJNI.delete_IOnDemandRecorderListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is dropped first, so delete zeroes the address without freeing the native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // After release, only the native side is responsible for freeing the object.
    indoorstoolkitJNI.IOnDemandRecorderListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorstoolkitJNI.IOnDemandRecorderListener_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof IOnDemandRecorderListener) && ((IOnDemandRecorderListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public IOnDemandRecorderListener() {
    // The native object is created first and then connected with its address and ownership.
    this(indoorstoolkitJNI.new_IOnDemandRecorderListener(), true);
    indoorstoolkitJNI.IOnDemandRecorderListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
