/*
 * Lets a Java subclass receive the key/value pairs put on the shared debug stream. The public
 * constructor allocates the native listener and connects it back to this object. Register it
 * through DebugStream.addListener, which hands its address to native code. The ownership methods
 * decide whether delete and finalize free it.
 */
package com.norlavik.locator;

/**
 * Receives the key/value pairs put on the DebugStream. The public constructor connects it, so
 * native calls reach Java overrides.
 */
public class IDebugStreamListener {
  private long swigCPtr;
  /**
   * Decides whether delete frees the native listener.
   */
  protected boolean swigCMemOwn;

  protected IDebugStreamListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final IDebugStreamListener obj) {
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
        indoorslocatorJNI.delete_IDebugStreamListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Ownership is cleared first so the delete that follows zeroes the address without freeing.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // Delete and finalize stop freeing the native listener, and native code is told the Java side
    // let go.
    swigCMemOwn = false;
    indoorslocatorJNI.IDebugStreamListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    // Delete and finalize free the native listener again after this.
    swigCMemOwn = true;
    indoorslocatorJNI.IDebugStreamListener_change_ownership(this, swigCPtr, true);
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof IDebugStreamListener) && ((IDebugStreamListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // The low 32 bits of the address; equals still compares all of it.
    return (int) swigCPtr;
  }

  public void valueAdded(final String key, final String value) {
    indoorslocatorJNI.IDebugStreamListener_valueAdded(swigCPtr, this, key, value);
  }

  public IDebugStreamListener() {
    // this(...) sets ownership to true, so the connect call below passes true.
    this(indoorslocatorJNI.new_IDebugStreamListener(), true);
    // Connects after this(...) has set swigCPtr, so native calls reach Java overrides.
    indoorslocatorJNI.IDebugStreamListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
