/*
 * Wraps a native future of a network status. Each query forwards this wrapper's pointer to native
 * code, and wait_for and get() map the returned int codes back to FutureStatus and NetworkStatus
 * constants.
 */
package com.norlavik.locator;

/**
 * Native future of a NetworkStatus. get() blocks until the result is there.
 */
public class CppFutureOfNetworkStatus {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CppFutureOfNetworkStatus(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppFutureOfNetworkStatus obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Releases the native future only while this wrapper owns it. Ownership drops before the native
   * call, so later calls and finalize() do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CppFutureOfNetworkStatus(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppFutureOfNetworkStatus) && ((CppFutureOfNetworkStatus) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public CppFutureOfNetworkStatus() {
    this(indoorslocatorJNI.new_CppFutureOfNetworkStatus__SWIG_0(), true);
  }

  public CppFutureOfNetworkStatus(final SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__NetworkStatus_t_t future) {
    // Builds a new owned native future from the handle carried by future.
    this(indoorslocatorJNI.new_CppFutureOfNetworkStatus__SWIG_1(SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__NetworkStatus_t_t.getCPtr(future)), true);
  }

  public boolean valid() {
    return indoorslocatorJNI.CppFutureOfNetworkStatus_valid(swigCPtr, this);
  }

  public FutureStatus wait_for(final long timeoutMs) {
    return FutureStatus.swigToEnum(indoorslocatorJNI.CppFutureOfNetworkStatus_wait_for(swigCPtr, this, timeoutMs));
  }

  public NetworkStatus get() {
    // NetworkStatus.swigToEnum turns the native int into a constant; this wrapper does no checking
    // of its own.
    return NetworkStatus.swigToEnum(indoorslocatorJNI.CppFutureOfNetworkStatus_get(swigCPtr, this));
  }

  public void wait_complete() {
    indoorslocatorJNI.CppFutureOfNetworkStatus_wait_complete(swigCPtr, this);
  }
}
