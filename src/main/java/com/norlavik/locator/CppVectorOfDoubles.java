/*
 * Wraps a native vector of doubles, and every operation forwards this wrapper's pointer to native
 * code. Values move as primitive doubles, so get() and set() create no element wrappers and raise
 * no ownership questions.
 */
package com.norlavik.locator;

/**
 * Java handle to a native vector of doubles.
 */
public class CppVectorOfDoubles {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected CppVectorOfDoubles(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppVectorOfDoubles obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The zero-pointer check and dropping ownership before the native delete let delete() run
    // again, as finalize() does, without a second free.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CppVectorOfDoubles(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppVectorOfDoubles) && ((CppVectorOfDoubles) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    return (int) swigCPtr;
  }

  public CppVectorOfDoubles() {
    this(indoorslocatorJNI.new_CppVectorOfDoubles__SWIG_0(), true);
  }

  public CppVectorOfDoubles(final long count) {
    // count goes unchanged to the native constructor, and the new vector is owned by this wrapper.
    this(indoorslocatorJNI.new_CppVectorOfDoubles__SWIG_1(count), true);
  }

  public long size() {
    return indoorslocatorJNI.CppVectorOfDoubles_size(swigCPtr, this);
  }

  public long capacity() {
    return indoorslocatorJNI.CppVectorOfDoubles_capacity(swigCPtr, this);
  }

  public void reserve(final long n) {
    indoorslocatorJNI.CppVectorOfDoubles_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return indoorslocatorJNI.CppVectorOfDoubles_isEmpty(swigCPtr, this);
  }

  public void clear() {
    indoorslocatorJNI.CppVectorOfDoubles_clear(swigCPtr, this);
  }

  public void add(final double element) {
    indoorslocatorJNI.CppVectorOfDoubles_add(swigCPtr, this, element);
  }

  public double get(final int index) {
    // index is an int while size() and capacity() report long values.
    return indoorslocatorJNI.CppVectorOfDoubles_get(swigCPtr, this, index);
  }

  public void set(final int index, final double element) {
    indoorslocatorJNI.CppVectorOfDoubles_set(swigCPtr, this, index, element);
  }
}
