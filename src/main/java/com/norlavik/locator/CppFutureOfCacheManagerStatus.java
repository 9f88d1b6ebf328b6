/*
 * Wraps a native future of a cache-request outcome. Each query forwards this wrapper's pointer to
 * native code and maps the int code it gets back to a Java enum.
 */
package com.norlavik.locator;

/**
 * Native future of a CacheManagerStatus. get() blocks until the result is there.
 */
public class CppFutureOfCacheManagerStatus {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CppFutureOfCacheManagerStatus(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppFutureOfCacheManagerStatus obj) {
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
        indoorslocatorJNI.delete_CppFutureOfCacheManagerStatus(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppFutureOfCacheManagerStatus) && ((CppFutureOfCacheManagerStatus) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public CppFutureOfCacheManagerStatus() {
    this(indoorslocatorJNI.new_CppFutureOfCacheManagerStatus__SWIG_0(), true);
  }

  public CppFutureOfCacheManagerStatus(final SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t future) {
    // Builds a new owned native future from the handle carried by future; this wrapper frees it on
    // delete().
    this(indoorslocatorJNI.new_CppFutureOfCacheManagerStatus__SWIG_1(SWIGTYPE_p_std__shared_ptrT_indoors__IFutureT_indoors__CacheManagerStatus_t_t.getCPtr(future)), true);
  }

  public boolean valid() {
    return indoorslocatorJNI.CppFutureOfCacheManagerStatus_valid(swigCPtr, this);
  }

  public FutureStatus wait_for(final long timeoutMs) {
    // timeoutMs is passed unchanged to native code, and the returned code is mapped to a
    // FutureStatus constant.
    return FutureStatus.swigToEnum(indoorslocatorJNI.CppFutureOfCacheManagerStatus_wait_for(swigCPtr, this, timeoutMs));
  }

  public CacheManagerStatus get() {
    // The returned code must be 0 to 4. Any other value, such as 5, makes
    // CacheManagerStatus.swigToEnum throw IllegalArgumentException.
    return CacheManagerStatus.swigToEnum(indoorslocatorJNI.CppFutureOfCacheManagerStatus_get(swigCPtr, this));
  }

  public void wait_complete() {
    // Returns nothing; the outcome is read separately through get().
    indoorslocatorJNI.CppFutureOfCacheManagerStatus_wait_complete(swigCPtr, this);
  }
}
