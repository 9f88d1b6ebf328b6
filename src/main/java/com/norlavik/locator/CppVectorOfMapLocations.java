/*
 * Wraps a native vector of MapLocation values and gives Java its size, capacity and indexed
 * access. Elements go in by native address, and get hands back a non-owning wrapper that points
 * into the vector. The vector is freed by delete only when this wrapper owns it, as the public
 * constructors arrange.
 */
package com.norlavik.locator;

/**
 * Java handle to a native vector of MapLocation.
 */
public class CppVectorOfMapLocations {
  private long swigCPtr;
  /**
   * True only when this wrapper must free the native vector.
   */
  protected boolean swigCMemOwn;

  protected CppVectorOfMapLocations(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppVectorOfMapLocations obj) {
    // A null wrapper yields address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared first, so a second delete or a later finalize cannot free the vector again.
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CppVectorOfMapLocations(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppVectorOfMapLocations) && ((CppVectorOfMapLocations) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Only the low 32 bits of the address; equals compares all 64.
    return (int) swigCPtr;
  }

  public CppVectorOfMapLocations() {
    this(indoorslocatorJNI.new_CppVectorOfMapLocations__SWIG_0(), true);
  }

  public CppVectorOfMapLocations(final long count) {
    this(indoorslocatorJNI.new_CppVectorOfMapLocations__SWIG_1(count), true);
  }

  public long size() {
    return indoorslocatorJNI.CppVectorOfMapLocations_size(swigCPtr, this);
  }

  public long capacity() {
    return indoorslocatorJNI.CppVectorOfMapLocations_capacity(swigCPtr, this);
  }

  public void reserve(final long n) {
    indoorslocatorJNI.CppVectorOfMapLocations_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return indoorslocatorJNI.CppVectorOfMapLocations_isEmpty(swigCPtr, this);
  }

  public void clear() {
    indoorslocatorJNI.CppVectorOfMapLocations_clear(swigCPtr, this);
  }

  public void add(final MapLocation element) {
    // The element is handed over by address, with a null element sent as 0.
    indoorslocatorJNI.CppVectorOfMapLocations_add(swigCPtr, this, MapLocation.getCPtr(element), element);
  }

  public MapLocation get(final int index) {
    // The element stays inside the vector, so the wrapper does not own it and the vector must
    // outlive it.
    return new MapLocation(indoorslocatorJNI.CppVectorOfMapLocations_get(swigCPtr, this, index), false);
  }

  public void set(final int index, final MapLocation element) {
    // Same handover as add, with index choosing the slot to overwrite.
    indoorslocatorJNI.CppVectorOfMapLocations_set(swigCPtr, this, index, MapLocation.getCPtr(element), element);
  }
}
