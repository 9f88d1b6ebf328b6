/*
 * Wraps a native vector of strategy pointers and gives Java its size, capacity and indexed access.
 * Strategies go in as their native addresses and come back out as new wrappers that do not own
 * them, so deleting such a wrapper never frees the strategy. The vector's own memory is freed by
 * delete only when this wrapper owns it, which the public constructors arrange.
 */
package com.norlavik.locator;

/**
 * Java handle to a native vector of strategy pointers. The strategies are not copied, so they must
 * outlive the vector.
 */
public class CppVectorOfILocatorStrategyPtrs {
  private long swigCPtr;
  /**
   * True only for vectors allocated by the public constructors, or wrapped with ownership by the
   * protected one.
   */
  protected boolean swigCMemOwn;

  protected CppVectorOfILocatorStrategyPtrs(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppVectorOfILocatorStrategyPtrs obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native free, so a repeated delete or a later finalize
        // only sees a zero address.
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CppVectorOfILocatorStrategyPtrs(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppVectorOfILocatorStrategyPtrs) && ((CppVectorOfILocatorStrategyPtrs) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Distinct addresses can share a hash after the cast to int; equals still tells them apart.
    return (int) swigCPtr;
  }

  public CppVectorOfILocatorStrategyPtrs() {
    this(indoorslocatorJNI.new_CppVectorOfILocatorStrategyPtrs__SWIG_0(), true);
  }

  public CppVectorOfILocatorStrategyPtrs(final long count) {
    this(indoorslocatorJNI.new_CppVectorOfILocatorStrategyPtrs__SWIG_1(count), true);
  }

  public long size() {
    return indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_size(swigCPtr, this);
  }

  public long capacity() {
    return indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_capacity(swigCPtr, this);
  }

  public void reserve(final long n) {
    indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_isEmpty(swigCPtr, this);
  }

  public void clear() {
    indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_clear(swigCPtr, this);
  }

  public void add(final ILocatorStrategy element) {
    // getCPtr turns a null element into address 0, which get later reports as null.
    indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_add(swigCPtr, this, ILocatorStrategy.getCPtr(element), element);
  }

  public ILocatorStrategy get(final int index) {
    // Each call builds a fresh wrapper; because equals compares addresses, two results for the
    // same slot compare equal.
    final long cPtr = indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_get(swigCPtr, this, index);
    // The vector holds pointers, so an empty slot comes back as null.
    return (cPtr == 0) ? null : new ILocatorStrategy(cPtr, false);
  }

  public void set(final int index, final ILocatorStrategy element) {
    // As with add, a null element is stored as address 0.
    indoorslocatorJNI.CppVectorOfILocatorStrategyPtrs_set(swigCPtr, this, index, ILocatorStrategy.getCPtr(element), element);
  }
}
