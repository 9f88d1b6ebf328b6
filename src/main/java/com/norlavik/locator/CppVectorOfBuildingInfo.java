/*
 * Wraps a native vector of building records and forwards each query and update to native code with
 * its own pointer. Elements go in through add() and set() as the record's native address. They
 * come out through get() as non-owning views into the vector's storage.
 */
package com.norlavik.locator;

/**
 * Java handle to a native vector of CacheManager.BuildingInfo.
 */
public class CppVectorOfBuildingInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CppVectorOfBuildingInfo(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppVectorOfBuildingInfo obj) {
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
        // Freeing the vector invalidates every view returned by get(), since those wrappers hold
        // addresses inside it.
        indoorslocatorJNI.delete_CppVectorOfBuildingInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppVectorOfBuildingInfo) && ((CppVectorOfBuildingInfo) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public CppVectorOfBuildingInfo() {
    this(indoorslocatorJNI.new_CppVectorOfBuildingInfo__SWIG_0(), true);
  }

  public CppVectorOfBuildingInfo(final long count) {
    // count is passed unchanged to the native constructor, and the result is owned by this
    // wrapper.
    this(indoorslocatorJNI.new_CppVectorOfBuildingInfo__SWIG_1(count), true);
  }

  public long size() {
    return indoorslocatorJNI.CppVectorOfBuildingInfo_size(swigCPtr, this);
  }

  public long capacity() {
    return indoorslocatorJNI.CppVectorOfBuildingInfo_capacity(swigCPtr, this);
  }

  public void reserve(final long n) {
    indoorslocatorJNI.CppVectorOfBuildingInfo_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return indoorslocatorJNI.CppVectorOfBuildingInfo_isEmpty(swigCPtr, this);
  }

  public void clear() {
    indoorslocatorJNI.CppVectorOfBuildingInfo_clear(swigCPtr, this);
  }

  public void add(final CacheManager.BuildingInfo element) {
    // A null element is passed as address 0 through getCPtr.
    indoorslocatorJNI.CppVectorOfBuildingInfo_add(swigCPtr, this, CacheManager.BuildingInfo.getCPtr(element), element);
  }

  /**
   * The index is passed as an int even though size() reports a long.
   */
  public CacheManager.BuildingInfo get(final int index) {
    // The element stays inside the vector, so the wrapper does not own it and the vector must
    // outlive it.
    return new CacheManager.BuildingInfo(indoorslocatorJNI.CppVectorOfBuildingInfo_get(swigCPtr, this, index), false);
  }

  public void set(final int index, final CacheManager.BuildingInfo element) {
    // As with add(), the element travels as its native address together with its Java wrapper.
    indoorslocatorJNI.CppVectorOfBuildingInfo_set(swigCPtr, this, index, CacheManager.BuildingInfo.getCPtr(element), element);
  }
}
