/*
 * Lets a Java subclass receive context changes from native code. The public constructor allocates
 * the native listener and connects it back to this object. The ownership methods decide whether
 * delete and finalize free the native object, and update forwards a context type with its active
 * and changed flags.
 */
package com.norlavik.locator;

/**
 * Receives context changes. The public constructor connects it, so native calls reach Java
 * overrides.
 */
public class IContextListener {
  private long swigCPtr;
  /**
   * Decides whether delete frees the native listener; the ownership methods switch it.
   */
  protected boolean swigCMemOwn;

  protected IContextListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final IContextListener obj) {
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
        indoorslocatorJNI.delete_IContextListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes the following delete only zero the address.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // After this, delete and finalize no longer free the native listener, and native code is told
    // the same.
    swigCMemOwn = false;
    indoorslocatorJNI.IContextListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    // Makes delete and finalize free the native listener again.
    swigCMemOwn = true;
    indoorslocatorJNI.IContextListener_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof IContextListener) && ((IContextListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public void update(final ContextType type, final boolean active, final boolean changed) {
    // type.swigValue() runs before the native call, so a null type throws NullPointerException.
    indoorslocatorJNI.IContextListener_update(swigCPtr, this, type.swigValue(), active, changed);
  }

  public IContextListener() {
    // this(...) leaves ownership true, which is the value the connect call below passes on.
    this(indoorslocatorJNI.new_IContextListener(), true);
    // Connects after this(...) has set swigCPtr, so native calls reach Java overrides.
    indoorslocatorJNI.IContextListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
