/*
 * Java side of a native position receiver with three calls: onStart, onUpdate carrying a
 * Coordinate2D, floor and accuracy, and onStop. The public constructor creates the native object
 * and connects it to this instance, so native code can reach these methods and subclasses may
 * override them. Calling them from Java forwards to the native receiver through indoorslocatorJNI.
 * Ownership can move either way with swigReleaseOwnership and swigTakeOwnership, which decides
 * whether delete frees the native object.
 */
package com.norlavik.locator;

public class IFrontendPositionReceiver {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected IFrontendPositionReceiver(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final IFrontendPositionReceiver obj) {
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
        indoorslocatorJNI.delete_IFrontendPositionReceiver(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * With ownership cleared, the delete that follows only zeroes the address.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.IFrontendPositionReceiver_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    // Taking ownership means delete and finalize free the native object from now on.
    swigCMemOwn = true;
    indoorslocatorJNI.IFrontendPositionReceiver_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof IFrontendPositionReceiver) && ((IFrontendPositionReceiver) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public void onStart() {
    indoorslocatorJNI.IFrontendPositionReceiver_onStart(swigCPtr, this);
  }

  /**
   * Passes a position update to the native receiver.
   * 
   * @param position
   *          current position in the form of Coordinate2D
   * @param floor
   *          floor number
   * @param accuracy
   *          corresponding positioning accuracy
   */
  public void onUpdate(final Coordinate2D position, final int floor, final int accuracy) {
    // A null position is sent as address 0 together with the null reference.
    indoorslocatorJNI.IFrontendPositionReceiver_onUpdate(swigCPtr, this, Coordinate2D.getCPtr(position), position,
            floor, accuracy);
  }

  public void onStop() {
    indoorslocatorJNI.IFrontendPositionReceiver_onStop(swigCPtr, this);
  }

  public IFrontendPositionReceiver() {
    // The native object is created first, because director_connect needs its address.
    this(indoorslocatorJNI.new_IFrontendPositionReceiver(), true);
    indoorslocatorJNI.IFrontendPositionReceiver_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
