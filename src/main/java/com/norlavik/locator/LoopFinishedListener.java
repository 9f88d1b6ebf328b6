/*
 * Callback object for a native loop-finished event. The public constructor creates the native
 * listener and connects it, so native code can call back into this Java object, including
 * overrides of onLoopFinished in subclasses. Ownership can move between Java and native code with
 * swigReleaseOwnership and swigTakeOwnership, and delete frees the native object only while the
 * Java side owns it.
 */
package com.norlavik.locator;

public class LoopFinishedListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected LoopFinishedListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(LoopFinishedListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_LoopFinishedListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Clearing ownership first means delete only resets the pointer and leaves the native object
   * alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
public void swigReleaseOwnership() {
    swigCMemOwn = false;
    indoorslocatorJNI.LoopFinishedListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    indoorslocatorJNI.LoopFinishedListener_change_ownership(this, swigCPtr, true);
  }
  
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof LoopFinishedListener)
      equal = ((LoopFinishedListener)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public void onLoopFinished() {
    indoorslocatorJNI.LoopFinishedListener_onLoopFinished(swigCPtr, this);
  }
  
  public LoopFinishedListener() {
    this(indoorslocatorJNI.new_LoopFinishedListener(), true);
    indoorslocatorJNI.LoopFinishedListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
}
