/*
 * Java side of a native beacon-measurement listener. The public constructor creates the native
 * object and connects it back to this instance, so native code can call updateBeaconList and
 * finishedUploads here, where subclasses may override them. Called from Java, those methods
 * forward to the native implementation through indoorstoolkitJNI. swigReleaseOwnership and
 * swigTakeOwnership move responsibility for freeing between the two sides.
 */
package com.norlavik.locator;

public class IBeaconMeasureControllerListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected IBeaconMeasureControllerListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final IBeaconMeasureControllerListener obj) {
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
        indoorstoolkitJNI.delete_IBeaconMeasureControllerListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared first, so delete only drops the address and leaves the native object
   * alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // After release, delete and finalize no longer free the native object, and the native side is
    // told of the change.
    swigCMemOwn = false;
    indoorstoolkitJNI.IBeaconMeasureControllerListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorstoolkitJNI.IBeaconMeasureControllerListener_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof IBeaconMeasureControllerListener) && ((IBeaconMeasureControllerListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public void updateBeaconList(final CppVectorOfBeacons beaconList) {
    // A null list is sent as address 0 together with the null reference.
    indoorstoolkitJNI.IBeaconMeasureControllerListener_updateBeaconList(swigCPtr, this,
            CppVectorOfBeacons.getCPtr(beaconList), beaconList);
  }

  public void finishedUploads(final boolean allUploaded) {
    indoorstoolkitJNI.IBeaconMeasureControllerListener_finishedUploads(swigCPtr, this, allUploaded);
  }

  public IBeaconMeasureControllerListener() {
    // The native object has to exist before connecting, because director_connect receives its
    // address and current ownership.
    this(indoorstoolkitJNI.new_IBeaconMeasureControllerListener(), true);
    indoorstoolkitJNI.IBeaconMeasureControllerListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
