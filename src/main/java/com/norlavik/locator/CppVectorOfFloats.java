/*
 * Wraps a native float vector in a Java object that holds its address and whether it must free it.
 * The public constructors allocate a new vector and take ownership, while the protected one wraps
 * an existing address with the ownership flag it is given. Each accessor forwards the address and
 * the wrapper to a native call, and floats cross as plain values, not handles.
 */
package com.norlavik.locator;

/**
 * Java handle to a native vector of floats.
 */
public class CppVectorOfFloats {
  /**
   * Native address of the vector; it becomes 0 after delete.
   */
  private long swigCPtr;
  /**
   * True only when this wrapper must free the native vector.
   */
  protected boolean swigCMemOwn;

  protected CppVectorOfFloats(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppVectorOfFloats obj) {
    // A null wrapper yields address 0, so callers can pass null through to native code.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the native free so a second delete, for example from finalize after an
        // explicit call, frees nothing.
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CppVectorOfFloats(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppVectorOfFloats) && ((CppVectorOfFloats) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Keeps only the low 32 bits of the address; equals still compares the full 64 bits.
    return (int) swigCPtr;
  }

  public CppVectorOfFloats() {
    this(indoorslocatorJNI.new_CppVectorOfFloats__SWIG_0(), true);
  }

  public CppVectorOfFloats(final long count) {
    this(indoorslocatorJNI.new_CppVectorOfFloats__SWIG_1(count), true);
  }

  public long size() {
    return indoorslocatorJNI.CppVectorOfFloats_size(swigCPtr, this);
  }

  public long capacity() {
    return indoorslocatorJNI.CppVectorOfFloats_capacity(swigCPtr, this);
  }

  public void reserve(final long n) {
    indoorslocatorJNI.CppVectorOfFloats_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return indoorslocatorJNI.CppVectorOfFloats_isEmpty(swigCPtr, this);
  }

  public void clear() {
    indoorslocatorJNI.CppVectorOfFloats_clear(swigCPtr, this);
  }

  public void add(final float element) {
    indoorslocatorJNI.CppVectorOfFloats_add(swigCPtr, this, element);
  }

  public float get(final int index) {
    return indoorslocatorJNI.CppVectorOfFloats_get(swigCPtr, this, index);
  }

  public void set(final int index, final float element) {
    indoorslocatorJNI.CppVectorOfFloats_set(swigCPtr, this, index, element);
  }
}
