/*
 * Lets a Java subclass receive location updates from native code. The public constructor allocates
 * the native listener and connects it back to this object. Updates come in as LocationUpdate
 * handles, and the ownership methods decide whether delete and finalize free the native listener.
 */
package com.norlavik.locator;

/**
 * Receives location updates from a Locator. The public constructor connects it, so native calls
 * reach Java overrides.
 */
public class ILocationListener {
  private long swigCPtr;
  /**
   * Decides whether delete frees the native listener.
   */
  protected boolean swigCMemOwn;

  protected ILocationListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final ILocationListener obj) {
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
        indoorslocatorJNI.delete_ILocationListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means the delete below only zeroes the address.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // Native code is told the Java side no longer owns the listener, and delete and finalize stop
    // freeing it.
    swigCMemOwn = false;
    indoorslocatorJNI.ILocationListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    // Delete and finalize free the native listener again after this.
    swigCMemOwn = true;
    indoorslocatorJNI.ILocationListener_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof ILocationListener) && ((ILocationListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public void update(final LocationUpdate update) {
    // The update goes by address, with a null update sent as 0.
    indoorslocatorJNI.ILocationListener_update(swigCPtr, this, LocationUpdate.getCPtr(update), update);
  }

  public ILocationListener() {
    // this(...) leaves ownership true, so the connect call below passes true.
    this(indoorslocatorJNI.new_ILocationListener(), true);
    // Connects after this(...) has set swigCPtr, so native calls reach Java overrides.
    indoorslocatorJNI.ILocationListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
