/*
 * Lets a Java subclass receive heading changes from native code. The public constructor allocates
 * the native listener and connects it back to this object. Headings arrive as floats through
 * onOrientationChange, and the ownership methods decide whether delete and finalize free the
 * native listener.
 */
package com.norlavik.locator;

/**
 * Receives heading changes in radians from an InformationHub. The public constructor connects it,
 * so native calls reach Java overrides.
 */
public class IOrientationListener {
  private long swigCPtr;
  /**
   * Decides whether delete frees the native listener.
   */
  protected boolean swigCMemOwn;

  protected IOrientationListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final IOrientationListener obj) {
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
        indoorslocatorJNI.delete_IOrientationListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes the delete below only zero the address.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // Delete and finalize stop freeing the native listener, and native code is told the Java side
    // let go.
    swigCMemOwn = false;
    indoorslocatorJNI.IOrientationListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    // Delete and finalize free the native listener again after this.
    swigCMemOwn = true;
    indoorslocatorJNI.IOrientationListener_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof IOrientationListener) && ((IOrientationListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public void onOrientationChange(final float orientation) {
    // The heading is passed as a float, with no conversion on the Java side.
    indoorslocatorJNI.IOrientationListener_onOrientationChange(swigCPtr, this, orientation);
  }

  public IOrientationListener() {
    // this(...) leaves ownership true, so the connect call below passes true.
    this(indoorslocatorJNI.new_IOrientationListener(), true);
    // Connects after this(...) has set swigCPtr, so native calls reach Java overrides.
    indoorslocatorJNI.IOrientationListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
