/*
 * Holds a native completion handle, which delete() frees only when this wrapper owns it. set()
 * passes the enum's int code to native code to report the final status.
 */
package com.norlavik.locator;

/**
 * Native completion handle of an HTTP request. set() hands the final status back to native code.
 */
public class CppAsyncResultOfNetworkStatus {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CppAsyncResultOfNetworkStatus(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppAsyncResultOfNetworkStatus obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native delete and the pointer is zeroed after it. Repeated
   * calls, including the one from finalize(), therefore free nothing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CppAsyncResultOfNetworkStatus(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppAsyncResultOfNetworkStatus) && ((CppAsyncResultOfNetworkStatus) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public void set(final NetworkStatus status) {
    // A null status throws NullPointerException in Java before any native call.
    indoorslocatorJNI.CppAsyncResultOfNetworkStatus_set(swigCPtr, this, status.swigValue());
  }
}
