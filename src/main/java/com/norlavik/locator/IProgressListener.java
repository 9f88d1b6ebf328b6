/*
 * Wraps a native progress listener whose onProgressUpdate forwards done and total counts. There is
 * no director connection and no public constructor, so instances come only from the protected
 * constructor. It is the type passed to INetworkProvider.httpRequest.
 */
package com.norlavik.locator;

public class IProgressListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected IProgressListener(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final IProgressListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * The native free happens only when this wrapper owns the object, and the address is zeroed so
   * repeat calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_IProgressListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof IProgressListener) && ((IProgressListener) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public void onProgressUpdate(final long done, final long total) {
    indoorslocatorJNI.IProgressListener_onProgressUpdate(swigCPtr, this, done, total);
  }
}
