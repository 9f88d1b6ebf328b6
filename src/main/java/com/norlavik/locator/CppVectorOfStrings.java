/*
 * Wraps a native vector of strings, with elements crossing as Java Strings rather than as
 * per-element handles. The public constructors allocate a new vector owned by this wrapper, and
 * delete frees it once. The other methods forward the address and the wrapper to a native call.
 */
package com.norlavik.locator;

/**
 * Java handle to a native vector of strings.
 */
public class CppVectorOfStrings {
  private long swigCPtr;
  /**
   * True only when this wrapper must free the native vector.
   */
  protected boolean swigCMemOwn;

  protected CppVectorOfStrings(final long cPtr, final boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(final CppVectorOfStrings obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the native free so repeated delete calls, including the one from
        // finalize, free nothing more.
        swigCMemOwn = false;
        indoorslocatorJNI.delete_CppVectorOfStrings(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    return ((obj instanceof CppVectorOfStrings) && ((CppVectorOfStrings) obj).swigCPtr == swigCPtr);
  }

  @Override
  public int hashCode() {
    // Keeps the low 32 bits of the address; equals still compares the whole value.
    return (int) swigCPtr;
  }

  public CppVectorOfStrings() {
    this(indoorslocatorJNI.new_CppVectorOfStrings__SWIG_0(), true);
  }

  public CppVectorOfStrings(final long count) {
    this(indoorslocatorJNI.new_CppVectorOfStrings__SWIG_1(count), true);
  }

  public long size() {
    return indoorslocatorJNI.CppVectorOfStrings_size(swigCPtr, this);
  }

  public long capacity() {
    return indoorslocatorJNI.CppVectorOfStrings_capacity(swigCPtr, this);
  }

  public void reserve(final long n) {
    indoorslocatorJNI.CppVectorOfStrings_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return indoorslocatorJNI.CppVectorOfStrings_isEmpty(swigCPtr, this);
  }

  public void clear() {
    indoorslocatorJNI.CppVectorOfStrings_clear(swigCPtr, this);
  }

  public void add(final String element) {
    // The element is passed as a Java String; there is no wrapper for it to outlive.
    indoorslocatorJNI.CppVectorOfStrings_add(swigCPtr, this, element);
  }

  public String get(final int index) {
    // Returns a Java String rather than a handle, so the result stays usable after the vector is
    // deleted.
    return indoorslocatorJNI.CppVectorOfStrings_get(swigCPtr, this, index);
  }

  public void set(final int index, final String element) {
    indoorslocatorJNI.CppVectorOfStrings_set(swigCPtr, this, index, element);
  }
}
